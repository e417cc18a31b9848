/*
 * Routes the plugin's commands: cf and cfex open the main coin-flip menu for holders of
 * privara.use, while cfadmin, gated by privara.admin, reloads the configuration or reports the
 * plugin version and the number of waiting games. Only players are accepted as senders. Messages
 * to a player go through sendMessage, which prepends the configurable prefix and turns ampersand
 * codes into chat colours.
 */
package com.privara.plugin.commands;

import com.privara.plugin.PrivaRa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CommandHandler implements CommandExecutor, TabCompleter {
    
    private final PrivaRa plugin;
    
    public CommandHandler(PrivaRa plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders get a coloured reply without the prefix, because
        // sendMessage only takes a Player.
        if (!(sender instanceof Player)) {
            sender.sendMessage(colorize("&cThis command can only be used by players!"));
            return true;
        }
        
        Player player = (Player) sender;
        
        if (command.getName().equalsIgnoreCase("cf") || command.getName().equalsIgnoreCase("cfex")) {
            if (!player.hasPermission("privara.use")) {
                sendMessage(player, "&cYou don't have permission to use this command!");
                return true;
            }
            
            plugin.getGUIManager().openMainGUI(player);
            return true;
        }
        
        if (command.getName().equalsIgnoreCase("cfadmin")) {
            if (!player.hasPermission("privara.admin")) {
                sendMessage(player, "&cYou don't have permission to use this command!");
                return true;
            }
            
            if (args.length == 0) {
                sendAdminHelp(player);
                return true;
            }
            
            if (args[0].equalsIgnoreCase("reload")) {
                plugin.reloadConfig();
                sendMessage(player, "&aConfiguration reloaded successfully!");
                return true;
            }
            
            if (args[0].equalsIgnoreCase("info")) {
                sendMessage(player, "&6PrivaRa v" + plugin.getDescription().getVersion());
                sendMessage(player, "&eActive games: &a" + plugin.getGameManager().getWaitingGames().size());
                return true;
            }
            
            // "help" has no branch of its own, so it and any unknown subcommand fall through to
            // here and show the same list.
            sendAdminHelp(player);
            return true;
        }
        
        // Returning false for any other command name makes Bukkit print that command's usage text.
        return false;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // Only the first argument of cfadmin is completed. Every other case returns the empty
        // list, which gives no suggestions instead of Bukkit's default of online player names.
        if (command.getName().equalsIgnoreCase("cfadmin") && args.length == 1) {
            completions.addAll(Arrays.asList("reload", "info", "help"));
        }
        
        return completions;
    }
    
    private void sendAdminHelp(Player player) {
        sendMessage(player, "&6&lPrivaRa Admin Commands:");
        sendMessage(player, "&e/cfadmin reload &7- Reload configuration");
        sendMessage(player, "&e/cfadmin info &7- View plugin information");
        sendMessage(player, "&e/cfadmin help &7- Show this help message");
    }
    
    private void sendMessage(Player player, String message) {
        // The prefix comes from messages.prefix and falls back to a gold tag when the key is
        // missing. It is read on each call, so a reload changes it at once.
        String prefix = plugin.getConfig().getString("messages.prefix", "&6[PrivaRa] &r");
        player.sendMessage(colorize(prefix + message));
    }
    
    private String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
