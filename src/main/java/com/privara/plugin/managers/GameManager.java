/*
 * Keeps the in-memory state of coin-flip games: active games keyed by game id, plus each player's
 * pending bet amount and chosen mode, held while they go through the menus before a game exists.
 * createGame turns those pending choices into a game and clears them, and lookups scan the active
 * games by status and mode. cancelAllGames refunds stakes through the economy and empties all
 * three maps.
 */
package com.privara.plugin.managers;

import com.privara.plugin.PrivaRa;
import com.privara.plugin.models.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameManager {

    private final PrivaRa plugin;
    private final Map<UUID, Game> activeGames;
    private final Map<UUID, Double> pendingBets;
    private final Map<UUID, Game.GameMode> pendingModes;

    public GameManager(PrivaRa plugin) {
        this.plugin = plugin;
        this.activeGames = new ConcurrentHashMap<>();
        this.pendingBets = new ConcurrentHashMap<>();
        this.pendingModes = new ConcurrentHashMap<>();
    }

    public void setPendingBet(UUID playerId, double amount) {
        pendingBets.put(playerId, amount);
    }

    public boolean hasPendingBet(UUID playerId) {
        return pendingBets.containsKey(playerId);
    }

    /**
     * Returns 0.0 when there is no pending bet, so use hasPendingBet to tell that apart from a
     * stored zero.
     */
    public double getPendingBet(UUID playerId) {
        return pendingBets.getOrDefault(playerId, 0.0);
    }

    public void removePendingBet(UUID playerId) {
        pendingBets.remove(playerId);
    }

    public void setPendingMode(UUID playerId, Game.GameMode mode) {
        pendingModes.put(playerId, mode);
    }

    public Game.GameMode getPendingMode(UUID playerId) {
        // Returns null when no mode is pending.
        return pendingModes.get(playerId);
    }

    public void removePendingMode(UUID playerId) {
        pendingModes.remove(playerId);
    }

    public Game createGame(UUID playerId, String playerName, double amount, Game.GameMode mode, Game.CoinSide side) {
        Game game = new Game(playerId, playerName, amount, mode, side);
        activeGames.put(game.getGameId(), game);
        // Clearing the pending entries keeps cancelAllGames from refunding the same stake twice,
        // once through the game and once as a pending bet.
        removePendingBet(playerId);
        removePendingMode(playerId);
        return game;
    }

    public Game getGameByCreator(UUID playerId) {
        // Scans every game and returns the first WAITING one by this creator in map order, or
        // null. A game that is already in progress is not found.
        for (Game game : activeGames.values()) {
            if (game.getCreatorId().equals(playerId) && game.getStatus() == Game.GameStatus.WAITING) {
                return game;
            }
        }
        return null;
    }

    public List<Game> getWaitingGames() {
        List<Game> waitingGames = new ArrayList<>();
        for (Game game : activeGames.values()) {
            // House-mode games are left out, so only player-vs-player games are listed.
            if (game.getStatus() == Game.GameStatus.WAITING && game.getGameMode() == Game.GameMode.PLAYER_VS_PLAYER) {
                waitingGames.add(game);
            }
        }
        return waitingGames;
    }

    public Game getGame(UUID gameId) {
        return activeGames.get(gameId);
    }

    public void removeGame(UUID gameId) {
        activeGames.remove(gameId);
    }

    /**
     * Refunds the stakes of WAITING games and pending bets, to players online or not.
     * IN_PROGRESS games get no refund here.
     */
    public void cancelAllGames() {
        // Iterates over a snapshot of the values, then clears the map.
        for (Game game : new ArrayList<>(activeGames.values())) {
            if (game.getStatus() == Game.GameStatus.WAITING) {
                plugin.getEconomy().depositPlayer(plugin.getServer().getOfflinePlayer(game.getCreatorId()), game.getBetAmount());
            }
        }
        activeGames.clear();

        for (Map.Entry<UUID, Double> entry : pendingBets.entrySet()) {
            plugin.getEconomy().depositPlayer(plugin.getServer().getOfflinePlayer(entry.getKey()), entry.getValue());
        }
        pendingBets.clear();
        pendingModes.clear();
    }

    public boolean isPlayerInGame(UUID playerId) {
        for (Game game : activeGames.values()) {
            if (game.getCreatorId().equals(playerId) || (game.getOpponentId() != null && game.getOpponentId().equals(playerId))) {
                // WAITING and IN_PROGRESS games both count, so a player stays busy from creating a
                // game until it is settled.
                if (game.getStatus() != Game.GameStatus.COMPLETED && game.getStatus() != Game.GameStatus.CANCELLED) {
                    return true;
                }
            }
        }
        return false;
    }
}
