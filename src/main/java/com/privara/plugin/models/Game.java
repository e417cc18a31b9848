/*
 * Holds one coin-flip bet: creator, stake, mode and chosen side are fixed at construction, while
 * opponent and status start unset or WAITING and are filled in later through setters. The
 * opponent's side is never stored but derived from the creator's side.
 */
package com.privara.plugin.models;

import java.util.UUID;

public class Game {
    
    /**
     * The constructor always starts a game in WAITING; any other value arrives only through
     * setStatus.
     */
    public enum GameStatus {
        WAITING,
        STARTING,
        IN_PROGRESS,
        COMPLETED,
        CANCELLED
    }
    
    public enum GameMode {
        PLAYER_VS_PLAYER,
        AI_HOUSE
    }
    
    public enum CoinSide {
        HEADS,
        TAILS
    }
    
    private final UUID gameId;
    private final UUID creatorId;
    private final String creatorName;
    private final double betAmount;
    private final GameMode gameMode;
    private final CoinSide creatorSide;
    /**
     * Stays null until a caller sets it; nothing here links it to the status.
     */
    private UUID opponentId;
    private String opponentName;
    private GameStatus status;
    /**
     * Wall-clock milliseconds taken once in the constructor; no setter changes it.
     */
    private long createdTime;
    
    public Game(UUID creatorId, String creatorName, double betAmount, GameMode gameMode, CoinSide creatorSide) {
        // Random for each new game, so identical arguments still yield distinct ids.
        this.gameId = UUID.randomUUID();
        this.creatorId = creatorId;
        this.creatorName = creatorName;
        this.betAmount = betAmount;
        this.gameMode = gameMode;
        this.creatorSide = creatorSide;
        this.status = GameStatus.WAITING;
        this.createdTime = System.currentTimeMillis();
    }
    
    public UUID getGameId() {
        return gameId;
    }
    
    public UUID getCreatorId() {
        return creatorId;
    }
    
    public String getCreatorName() {
        return creatorName;
    }
    
    public double getBetAmount() {
        return betAmount;
    }
    
    public GameMode getGameMode() {
        return gameMode;
    }
    
    public CoinSide getCreatorSide() {
        return creatorSide;
    }
    
    public UUID getOpponentId() {
        return opponentId;
    }
    
    public void setOpponentId(UUID opponentId) {
        this.opponentId = opponentId;
    }
    
    public String getOpponentName() {
        return opponentName;
    }
    
    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }
    
    public GameStatus getStatus() {
        return status;
    }
    
    public void setStatus(GameStatus status) {
        this.status = status;
    }
    
    public long getCreatedTime() {
        return createdTime;
    }
    
    /**
     * HEADS gives TAILS and TAILS gives HEADS; a null creatorSide also yields HEADS.
     */
    public CoinSide getOpponentSide() {
        return creatorSide == CoinSide.HEADS ? CoinSide.TAILS : CoinSide.HEADS;
    }
}
