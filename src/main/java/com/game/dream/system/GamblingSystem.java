/*
 * Enforces gambling house rules on saved state: fixed stake tiers, a cap on net loss per game day,
 * and a level gate for the high-roller table. Every read of the daily record goes through getInfo,
 * which creates the record if absent and zeroes the running total when the game day has changed.
 * Stakes come out through withdrawStake and winnings go into the purse through depositWinnings.
 * Callers report each round's net change with recordNetResult so the cap checks can see it.
 */
package com.game.dream.system;

import com.game.dream.bean.GamblingInfo;
import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.SaveInfo;

/**
 * 赌坊规则：固定赌注档位、每日净亏损上限与高玩场等级限制。
 */
public class GamblingSystem {

    public static final int STAKE_LEISURE = 500;
    public static final int STAKE_NORMAL = 2000;
    public static final int STAKE_HIGH = 10000;
    /** 每日净亏损上限（银币）；净赢不计入亏损上限 */
    public static final long DAILY_MAX_NET_LOSS = 50000L;

    /** 高玩场：主角等级下限 */
    public static final int MIN_LEVEL_HIGH_ROLLER = 15;

    /**
     * Created on the first getInstance call.
     */
    private static GamblingSystem instance;

    public static GamblingSystem getInstance() {
        if (instance == null) {
            instance = new GamblingSystem();
        }
        return instance;
    }

    /**
     * Returns null when no save is loaded, so the cap checks report "not capped" and the net total
     * reads as zero.
     */
    private GamblingInfo getInfo() {
        SaveInfo saveInfo = SaveSystem.getInstance().getSaveInfo();
        if (saveInfo == null) {
            return null;
        }
        if (saveInfo.getGamblingInfo() == null) {
            saveInfo.setGamblingInfo(new GamblingInfo());
        }
        GamblingInfo info = saveInfo.getGamblingInfo();
        syncGameDay(info);
        return info;
    }

    /**
     * The day comes from the stock market system's game day, not wall time. A day change discards
     * the previous day's net total.
     */
    private void syncGameDay(GamblingInfo info) {
        int day = StockMarketSystem.getInstance().getGameDay();
        if (info.getRecordedGameDay() != day) {
            info.setRecordedGameDay(day);
            info.setDailyNetSilver(0L);
        }
    }

    /** 今日净亏损已达上限（不允许再玩） */
    public boolean isDailyLossCapped() {
        GamblingInfo info = getInfo();
        if (info == null) {
            return false;
        }
        // The cap is inclusive: a net of exactly -50000 already blocks play.
        return info.getDailyNetSilver() <= -DAILY_MAX_NET_LOSS;
    }

    /** 再输掉 stake 若一律按输计是否会超过每日亏损上限 */
    public boolean wouldExceedDailyLossCap(int stake) {
        GamblingInfo info = getInfo();
        if (info == null) {
            return false;
        }
        // Example: a net of -45000 with stake 10000 gives -55000, which exceeds the cap. Stake
        // 5000 gives -50000, which does not, but after that loss isDailyLossCapped reports true.
        long worstNet = info.getDailyNetSilver() - stake;
        return worstNet < -DAILY_MAX_NET_LOSS;
    }

    public long getDailyNetSilver() {
        GamblingInfo info = getInfo();
        return info != null ? info.getDailyNetSilver() : 0L;
    }

    public long getSpendableSilver() {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        return role.getMoney() + role.getBankMoney();
    }

    public boolean canAfford(int stake) {
        return stake > 0 && getSpendableSilver() >= stake;
    }

    public boolean canUseHighRoller() {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        return role != null && role.getLevel() >= MIN_LEVEL_HIGH_ROLLER;
    }

    /**
     * 从银行→钱袋扣除本金；不足（银+袋合计）则失败。
     */
    public boolean withdrawStake(int stake) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (stake > role.getMoney() + role.getBankMoney()) {
            return false;
        }
        // The bank is drained first and only the remainder comes from the purse. Example: bank
        // 300, purse 1000 and stake 500 leave bank 0 and purse 800.
        long deficit = stake;
        long fromBank = Math.min(role.getBankMoney(), deficit);
        role.setBankMoney(role.getBankMoney() - fromBank);
        deficit -= fromBank;
        if (deficit > 0) {
            role.setMoney(role.getMoney() - deficit);
        }
        return true;
    }

    /** 把赢得的银币款入钱袋 */
    public void depositWinnings(long amount) {
        if (amount <= 0) {
            return;
        }
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        role.setMoney(role.getMoney() + amount);
    }

    public void recordNetResult(long netSilverChange) {
        GamblingInfo info = getInfo();
        if (info == null) {
            return;
        }
        // Positive values (wins) offset earlier losses, so after a win more can be lost later the
        // same day.
        info.setDailyNetSilver(info.getDailyNetSilver() + netSilverChange);
    }
}
