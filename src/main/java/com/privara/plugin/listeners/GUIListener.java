/*
 * Handles clicks in the three coin-flip menus, telling them apart by comparing the open view's
 * title with the configured titles. The main menu either starts bet entry or joins another
 * player's waiting game. The mode menu records player-versus-player or house play, and the side
 * menu creates the game. The pending bet in the game manager links these steps with ChatListener:
 * 0 means an amount is awaited in chat, and a positive value has already been withdrawn and is
 * refunded if the flow is abandoned. A joined game, or a created house game, is handed to
 * CoinFlipAnimation.
 */
package com.privara.plugin.listeners;

import com.privara.plugin.PrivaRa;
import com.privara.plugin.managers.CoinFlipAnimation;
import com.privara.plugin.models.Game;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GUIListener implements Listener {
    
    private final PrivaRa plugin;
    
    public GUIListener(PrivaRa plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        
        // Titles are read from the configuration on every click rather than cached.
        String mainTitle = colorize(plugin.getConfig().getString("gui.title"));
        String modeTitle = colorize(plugin.getConfig().getString("gui.create-game-title"));
        String sideTitle = colorize(plugin.getConfig().getString("gui.side-selection-title"));
        
        if (!title.equals(mainTitle) && !title.equals(modeTitle) && !title.equals(sideTitle)) {
            return;
        }
        
        // Every click in one of these menus is cancelled, so items cannot be moved by clicking,
        // even on slots ignored below.
        event.setCancelled(true);
        
        if (event.getCurrentItem() == null || !event.getCurrentItem().hasItemMeta()) {
            return;
        }
        
        if (title.equals(mainTitle)) {
            handleMainGUIClick(player, event.getRawSlot());
        } else if (title.equals(modeTitle)) {
            handleModeGUIClick(player, event.getRawSlot());
        } else if (title.equals(sideTitle)) {
            handleSideGUIClick(player, event.getRawSlot());
        }
    }
    
    private void handleMainGUIClick(Player player, int slot) {
        // Slot 53 starts game creation: the menu closes and the player is asked to type an amount
        // in chat.
        if (slot == 53) {
            if (plugin.getGameManager().isPlayerInGame(player.getUniqueId())) {
                sendMessage(player, "&cYou are already in a game!");
                return;
            }
            
            player.closeInventory();
            sendMessage(player, plugin.getConfig().getString("messages.enter-amount"));
            
            // A bet typed earlier and not yet played is given back before a new amount is asked for
            double pendingAmount = getPendingAmount(player);
            if (pendingAmount > 0) {
                plugin.getEconomy().depositPlayer(player, pendingAmount);
            }
            // Setting 0 rather than removing the entry is what puts the player into amount entry
            // for ChatListener.
            plugin.getGameManager().setPendingBet(player.getUniqueId(), 0.0);
            return;
        }
        
        // Any other slot below 53 indexes the waiting games that this player did not create.
        if (slot < 53) {
            List<Game> waitingGames = plugin.getGameManager().getWaitingGames();
            // This bound counts the full list, own games included, so it can pass while the loop
            // finds nothing. For example, with waiting games [own, B, C], slot 0 picks B and slot
            // 1 picks C, while slot 2 passes this check but leaves game null.
            if (slot >= waitingGames.size()) {
                return;
            }
            
            Game game = null;
            int index = 0;
            for (Game g : waitingGames) {
                if (g.getCreatorId().equals(player.getUniqueId())) {
                    continue;
                }
                if (index == slot) {
                    game = g;
                    break;
                }
                index++;
            }
            
            if (game == null) {
                return;
            }
            
            // The balance is checked before anything is withdrawn, and nothing changes if it falls
            // short.
            double balance = plugin.getEconomy().getBalance(player);
            if (balance < game.getBetAmount()) {
                sendMessage(player, plugin.getConfig().getString("messages.insufficient-funds")
                        .replace("%player_balance%", String.valueOf(balance))
                        .replace("%required_amount%", String.valueOf(game.getBetAmount())));
                return;
            }
            
            if (plugin.getGameManager().isPlayerInGame(player.getUniqueId())) {
                sendMessage(player, "&cYou are already in a game!");
                return;
            }
            
            // The joiner's stake is taken here. The creator's stake was withdrawn in ChatListener
            // when the amount was typed.
            plugin.getEconomy().withdrawPlayer(player, game.getBetAmount());
            
            game.setOpponentId(player.getUniqueId());
            game.setOpponentName(player.getName());
            game.setStatus(Game.GameStatus.STARTING);
            
            player.closeInventory();
            sendMessage(player, plugin.getConfig().getString("messages.game-joined"));
            
            // The creator may be offline. The game still starts, and only the notice is skipped.
            Player creator = plugin.getServer().getPlayer(game.getCreatorId());
            if (creator != null && creator.isOnline()) {
                sendMessage(creator, plugin.getConfig().getString("messages.game-starting"));
            }
            
            new CoinFlipAnimation(plugin, game).start();
        }
    }
    
    private void handleModeGUIClick(Player player, int slot) {
        // Slot 11 picks player versus player and slot 15 the house. Other slots do nothing.
        if (slot == 11) {
            if (!plugin.getConfig().getBoolean("game-modes.player-vs-player.enabled", true)) {
                sendMessage(player, plugin.getConfig().getString("messages.pvp-disabled"));
                player.closeInventory();
                // Read the bet before it is removed so it can be refunded
                double pendingAmount = getPendingAmount(player);
                plugin.getGameManager().removePendingBet(player.getUniqueId());
                
                if (pendingAmount > 0) {
                    plugin.getEconomy().depositPlayer(player, pendingAmount);
                }
                return;
            }
            
            // The chosen mode is held in the game manager until a side is picked.
            plugin.getGameManager().setPendingMode(player.getUniqueId(), Game.GameMode.PLAYER_VS_PLAYER);
            plugin.getGUIManager().openSideSelectionGUI(player);
            
        } else if (slot == 15) {
            if (!plugin.getConfig().getBoolean("game-modes.ai-house.enabled", true)) {
                sendMessage(player, plugin.getConfig().getString("messages.ai-disabled"));
                player.closeInventory();
                // Read the bet before it is removed so it can be refunded
                double pendingAmount = getPendingAmount(player);
                plugin.getGameManager().removePendingBet(player.getUniqueId());
                
                if (pendingAmount > 0) {
                    plugin.getEconomy().depositPlayer(player, pendingAmount);
                }
                return;
            }
            
            plugin.getGameManager().setPendingMode(player.getUniqueId(), Game.GameMode.AI_HOUSE);
            plugin.getGUIManager().openSideSelectionGUI(player);
        }
    }
    
    private void handleSideGUIClick(Player player, int slot) {
        Game.CoinSide side = null;
        
        // The side menu uses the same two slots: 11 for heads and 15 for tails.
        if (slot == 11) {
            side = Game.CoinSide.HEADS;
        } else if (slot == 15) {
            side = Game.CoinSide.TAILS;
        }
        
        if (side == null) {
            return;
        }
        
        double amount = getPendingAmount(player);
        Game.GameMode mode = plugin.getGameManager().getPendingMode(player.getUniqueId());
        
        // Without a stored mode or a positive withdrawn amount there is nothing to create, so the
        // menu is only closed.
        if (mode == null || amount <= 0) {
            player.closeInventory();
            return;
        }
        
        player.closeInventory();
        
        // Only a house game that was actually created is started here. A player-versus-player game
        // stays in the waiting list until another player joins it from the main menu.
        Game game = plugin.getGameManager().createGame(player.getUniqueId(), player.getName(), amount, mode, side);
        
        if (mode == Game.GameMode.AI_HOUSE) {
            if (game != null) {
                game.setStatus(Game.GameStatus.STARTING);
                sendMessage(player, plugin.getConfig().getString("messages.game-starting"));
                new CoinFlipAnimation(plugin, game).start();
            }
        } else {
            sendMessage(player, plugin.getConfig().getString("messages.game-created"));
        }
    }
    
    private double getPendingAmount(Player player) {
        return plugin.getGameManager().getPendingBet(player.getUniqueId());
    }
    
    private void sendMessage(Player player, String message) {
        String prefix = plugin.getConfig().getString("messages.prefix", "&6[PrivaRa] &r");
        player.sendMessage(colorize(prefix + message));
    }
    
    private String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
