/*
 * Captures the bet amount that a player types into chat after choosing to create a game in the
 * menu. While the player is awaiting entry, the message is swallowed, parsed and checked against
 * the configured limits and the player's balance. A valid amount is withdrawn and stored as the
 * pending bet, and the game-mode menu is then opened on the main server thread.
 */
package com.privara.plugin.listeners;

import com.privara.plugin.PrivaRa;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    
    private final PrivaRa plugin;
    
    public ChatListener(PrivaRa plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Running at LOWEST priority sets the cancellation before other chat listeners handle the
     * event.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        
        // An amount is taken only while none has been withdrawn yet (the pending bet is still 0).
        if (!plugin.getGameManager().hasPendingBet(player.getUniqueId())
                || plugin.getGameManager().getPendingBet(player.getUniqueId()) > 0) {
            return;
        }
        
        event.setCancelled(true);
        
        String message = event.getMessage().trim();
        double amount;
        
        // An unparsable message leaves the pending bet at 0, so the player stays in amount entry
        // and the next chat line is tried again. The NaN and limit checks below do the same.
        try {
            amount = Double.parseDouble(message);
        } catch (NumberFormatException e) {
            sendMessage(player, plugin.getConfig().getString("messages.invalid-amount"));
            return;
        }
        
        // parseDouble accepts text such as "NaN", and NaN compares false against both limits, so
        // it is rejected here explicitly.
        if (Double.isNaN(amount) || Double.isInfinite(amount)) {
            sendMessage(player, plugin.getConfig().getString("messages.invalid-amount"));
            return;
        }
        
        // With the defaults, typing 50 fails the 100.0 minimum and typing 2000000 fails the
        // 1000000.0 maximum. Both bounds are inclusive.
        double minBet = plugin.getConfig().getDouble("economy.minimum-bet", 100.0);
        double maxBet = plugin.getConfig().getDouble("economy.maximum-bet", 1000000.0);
        
        if (amount < minBet) {
            sendMessage(player, plugin.getConfig().getString("messages.bet-too-low")
                    .replace("%min_bet%", String.valueOf(minBet)));
            return;
        }
        
        if (amount > maxBet) {
            sendMessage(player, plugin.getConfig().getString("messages.bet-too-high")
                    .replace("%max_bet%", String.valueOf(maxBet)));
            return;
        }
        
        double balance = plugin.getEconomy().getBalance(player);
        if (balance < amount) {
            sendMessage(player, plugin.getConfig().getString("messages.insufficient-funds")
                    .replace("%player_balance%", String.valueOf(balance))
                    .replace("%required_amount%", String.valueOf(amount)));
            // Unlike the checks above, a shortfall clears the pending entry, which ends amount
            // entry so later chat passes through normally.
            plugin.getGameManager().removePendingBet(player.getUniqueId());
            return;
        }
        
        plugin.getEconomy().withdrawPlayer(player, amount);
        plugin.getGameManager().setPendingBet(player.getUniqueId(), amount);
        
        // The chat event arrives off the main thread, so the menu is opened through the scheduler
        // on a later server tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            plugin.getGUIManager().openGameModeGUI(player);
        });
    }
    
    private void sendMessage(Player player, String message) {
        String prefix = plugin.getConfig().getString("messages.prefix", "&6[PrivaRa] &r");
        player.sendMessage(colorize(prefix + message));
    }
    
    private String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
