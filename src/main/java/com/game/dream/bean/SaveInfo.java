/*
 * One saved game, written to its slot as JSON by SaveSystem: the role, where it stands, the game
 * clock, when the slot was last written, its quests, skills, bag and worn equipment, the title
 * progress and the records the minigame systems keep. The sub-records may be null in an older file;
 * their systems create them on first use, and the list getters and the title progress's getter
 * create empty ones.
 */
package com.game.dream.bean;

import com.game.dream.system.MapSystem;

import java.util.ArrayList;
import java.util.List;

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
    private TitleProgressInfo titleProgressInfo;
    private List<QuestInfo> quests;
    private List<SkillInfo> skills;
    private List<ItemInfo> bagItems;
    private List<EquipItemInfo> bagEquips;
    private List<TreasureMapItemInfo> bagTreasureMaps;
    private List<EquipItemInfo> wornEquips;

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

    public TitleProgressInfo getTitleProgressInfo() {
        if (titleProgressInfo == null) {
            titleProgressInfo = new TitleProgressInfo();
        }
        return titleProgressInfo;
    }

    public List<QuestInfo> getQuests() {
        if (quests == null) {
            quests = new ArrayList<>();
        }
        return quests;
    }

    public List<SkillInfo> getSkills() {
        if (skills == null) {
            skills = new ArrayList<>();
        }
        return skills;
    }

    public List<ItemInfo> getBagItems() {
        if (bagItems == null) {
            bagItems = new ArrayList<>();
        }
        return bagItems;
    }

    public List<EquipItemInfo> getBagEquips() {
        if (bagEquips == null) {
            bagEquips = new ArrayList<>();
        }
        return bagEquips;
    }

    public List<TreasureMapItemInfo> getBagTreasureMaps() {
        if (bagTreasureMaps == null) {
            bagTreasureMaps = new ArrayList<>();
        }
        return bagTreasureMaps;
    }

    public List<EquipItemInfo> getWornEquips() {
        if (wornEquips == null) {
            wornEquips = new ArrayList<>();
        }
        return wornEquips;
    }
}
