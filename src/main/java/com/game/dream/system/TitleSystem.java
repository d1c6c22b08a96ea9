/*
 * Keeps the current save's title progress: counters, visited maps, flags, the unlocked titles and
 * the worn one. The progress lives inside the loaded save, so loading a slot or starting a new game
 * switches it; with no save loaded counters read 0 and nothing is unlocked. Each hook records what
 * its event tells and checks the catalog's rules at once, so a streak that later falls back is not
 * missed. Titles without a rule are granted by the hook whose event they name. Every unlock shows
 * a centre notification.
 */
package com.game.dream.system;

import com.game.dream.GameEngine;
import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.SaveInfo;
import com.game.dream.bean.TitleProgressInfo;
import com.game.dream.title.TitleCatalog;
import com.game.dream.title.TitleDef;
import com.game.dream.title.TitleIds;
import com.game.dream.title.TitleStats;
import com.game.dream.ui.CenterNotification;

/**
 * 称号系统。
 */
public class TitleSystem {

    private static TitleSystem instance;

    /** 刚结算这一局的净输赢，供紧接着的 onGambleComeback 推算本局之前的当日净额 */
    private long lastBetNet;

    public static TitleSystem getInstance() {
        if (instance == null) {
            instance = new TitleSystem();
        }
        return instance;
    }

    /** 未载入存档时为 null */
    private TitleProgressInfo progress() {
        SaveInfo save = SaveSystem.getInstance().getSaveInfo();
        return save != null ? save.getTitleProgressInfo() : null;
    }

    /** 解锁图鉴中规则已满足的称号 */
    public void evaluateRules() {
        TitleProgressInfo p = progress();
        if (p == null) {
            return;
        }
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        for (TitleDef def : TitleCatalog.all()) {
            if (def.rule != null && def.rule.isSatisfied(p, role)) {
                unlock(p, def.id);
            }
        }
    }

    /** 未获得时加入并提示 */
    private void unlock(TitleProgressInfo p, String titleId) {
        if (p.isUnlocked(titleId)) {
            return;
        }
        p.getUnlockedTitleIds().add(titleId);
        if (GameEngine.getInstance() != null) {
            GameEngine.getInstance().showNotification("获得称号", TitleCatalog.get(titleId).displayName,
                    CenterNotification.Type.INFO);
        }
    }

    public boolean isUnlocked(String titleId) {
        TitleProgressInfo p = progress();
        return p != null && p.isUnlocked(titleId);
    }

    /** 未佩戴为 null */
    public String getEquippedTitleId() {
        TitleProgressInfo p = progress();
        return p != null ? p.getEquippedTitleId() : null;
    }

    /** 佩戴称号的名字；未佩戴为 null */
    public String getEquippedDisplayName() {
        TitleDef def = TitleCatalog.get(getEquippedTitleId());
        return def != null ? def.displayName : null;
    }

    /** 只能佩戴已获得的称号 */
    public void equip(String titleId) {
        TitleProgressInfo p = progress();
        if (p != null && p.isUnlocked(titleId)) {
            p.setEquippedTitleId(titleId);
        }
    }

    public void unequip() {
        TitleProgressInfo p = progress();
        if (p != null) {
            p.setEquippedTitleId(null);
        }
    }

    /** 未载入存档时为 0 */
    public long getCounter(String key) {
        TitleProgressInfo p = progress();
        return p != null ? p.getCounter(key) : 0L;
    }

    /** 计数器加 delta 后检查规则 */
    private void count(String key, long delta) {
        TitleProgressInfo p = progress();
        if (p != null) {
            p.addCounter(key, delta);
            evaluateRules();
        }
    }

    public void onGhostPathClear() {
        count(TitleStats.GHOST_PATH_CLEAR, 1);
    }

    /** 一局押大小：押大连押，押小则连押归零；开出七点得「七点通杀活证」 */
    public void onGambleBet(boolean betBig, int diceSum, boolean win, int net, int stake) {
        lastBetNet = net;
        TitleProgressInfo p = progress();
        if (p == null) {
            return;
        }
        p.addCounter(TitleStats.GAMBLE_BETS, 1);
        if (win) {
            p.addCounter(TitleStats.GAMBLE_WINS, 1);
        }
        p.setCounter(TitleStats.GAMBLE_BIG_ONLY, betBig ? p.getCounter(TitleStats.GAMBLE_BIG_ONLY) + 1 : 0);
        if (diceSum == 7) {
            p.addCounter(TitleStats.GAMBLE_SEVEN, 1);
            unlock(p, TitleIds.SEVEN_EATER);
        }
        evaluateRules();
    }

    /** 当日净输赢（已计入本局）：记最高值；由负回到不负即翻盘 */
    public void onGambleComeback(long dailyNetSilver) {
        TitleProgressInfo p = progress();
        if (p == null) {
            return;
        }
        if (dailyNetSilver > p.getCounter(TitleStats.GAMBLE_NET_WIN_DAY)) {
            p.setCounter(TitleStats.GAMBLE_NET_WIN_DAY, dailyNetSilver);
        }
        // A new day's net starts at 0, so a loss carried from the day before never counts.
        if (dailyNetSilver >= 0 && dailyNetSilver - lastBetNet < 0) {
            unlock(p, TitleIds.GAMBLE_COMEBACK);
        }
        evaluateRules();
    }

    public void onStockTrade() {
        count(TitleStats.STOCK_TRADE, 1);
    }

    public void onStockDividend() {
        count(TitleStats.STOCK_DIVIDEND, 1);
    }

    public void onLotteryBuy() {
        count(TitleStats.LOTTERY_BUY, 1);
    }

    /** 开奖结果（未中为 0）；头彩得「八百万梦」「烟花散尽」 */
    public void onLotteryPrize(long prize, boolean jackpot) {
        TitleProgressInfo p = progress();
        if (p == null) {
            return;
        }
        if (prize > 0) {
            p.addCounter(TitleStats.LOTTERY_PRIZE, 1);
        }
        if (jackpot) {
            unlock(p, TitleIds.EIGHT_MILLION_DREAM);
            unlock(p, TitleIds.LEGEND_JACKPOT);
        }
        evaluateRules();
    }

    public void onRingTossRound(int hits, int silverWon, int farHits) {
        TitleProgressInfo p = progress();
        if (p == null) {
            return;
        }
        p.addCounter(TitleStats.RING_TOSS_GAMES, 1);
        p.addCounter(TitleStats.RING_TOSS_HITS, hits);
        p.addCounter(TitleStats.RING_TOSS_FAR, farHits);
        evaluateRules();
    }

    /** 进入地图 */
    public void onMapVisit(int mapId) {
        TitleProgressInfo p = progress();
        if (p != null) {
            p.visitMap(mapId);
            evaluateRules();
        }
    }

    public void onEnemyKill() {
        count(TitleStats.KILLS, 1);
    }

    /** 同一地图内瞬移成功 */
    public void onLocalTeleport() {
        count(TitleStats.TELEPORT, 1);
    }
}
