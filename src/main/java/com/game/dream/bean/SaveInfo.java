/*
 * One saved game, written to its slot as JSON by SaveSystem: the role, where it stands, the game
 * clock, when the slot was last written, and the records the minigame systems keep. The
 * sub-records may be null in an older file; their systems create them on first use.
 */
package com.game.dream.bean;

import com.game.dream.system.MapSystem;

/**
 * 存档内容。
 */
public class SaveInfo {
    private RoleInfo roleInfo;
    private int mapId = MapSystem.MAP_QINGXI;
    private float playerX;
    private float playerY;
    private float gameTimeSeconds = 8 * 3600f;
    private long updatedAt;
    private GamblingInfo gamblingInfo;
    private StockMarketInfo stockMarketInfo;
    private LotteryInfo lotteryInfo;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public float getPlayerX() {
        return playerX;
    }

    public void setPlayerX(float playerX) {
        this.playerX = playerX;
    }

    public float getPlayerY() {
        return playerY;
    }

    public void setPlayerY(float playerY) {
        this.playerY = playerY;
    }

    public float getGameTimeSeconds() {
        return gameTimeSeconds;
    }

    public void setGameTimeSeconds(float gameTimeSeconds) {
        this.gameTimeSeconds = gameTimeSeconds;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public GamblingInfo getGamblingInfo() {
        return gamblingInfo;
    }

    public void setGamblingInfo(GamblingInfo gamblingInfo) {
        this.gamblingInfo = gamblingInfo;
    }

    public StockMarketInfo getStockMarketInfo() {
        return stockMarketInfo;
    }

    public void setStockMarketInfo(StockMarketInfo stockMarketInfo) {
        this.stockMarketInfo = stockMarketInfo;
    }

    public LotteryInfo getLotteryInfo() {
        return lotteryInfo;
    }

    public void setLotteryInfo(LotteryInfo lotteryInfo) {
        this.lotteryInfo = lotteryInfo;
    }
}
