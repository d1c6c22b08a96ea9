/*
 * Runs the ring-toss game's money flow against the role held by RoleSystem: it checks for and
 * charges a fixed entry fee and credits winnings. At round end it passes the stats to TitleSystem
 * and shows a short toast, working out net gain on the assumption that ENTRY_FEE was paid.
 */
package com.game.dream.system;

import com.game.dream.GameEngine;
import com.game.dream.bean.RoleInfo;

/**
 * 套圈玩法：门票、开局扣费、发放银两。
 */
public class RingTossSystem {

    public static final int ENTRY_FEE      = 200;
    public static final int RINGS_PER_ROUND = 10;

    /**
     * Eager singleton, created when the class loads.
     */
    private static RingTossSystem instance = new RingTossSystem();

    public static RingTossSystem getInstance() {
        return instance;
    }

    private RingTossSystem() {
    }

    /** 是否有银两支付门票 */
    public boolean canAffordEntry() {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        return role != null && role.getMoney() >= ENTRY_FEE;
    }

    /** 支付门票并扣银两，成功返回 true */
    public boolean payEntry() {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        // A null role or short funds charges nothing; 150 silver fails, while 200 passes and
        // leaves 0.
        if (role == null || role.getMoney() < ENTRY_FEE) {
            return false;
        }
        role.setMoney(role.getMoney() - ENTRY_FEE);
        return true;
    }

    /** 发放银两，非正数忽略 */
    public void awardSilver(int amount) {
        // Awards of zero or less are ignored, so this never lowers money; a null role drops the
        // award.
        if (amount <= 0) {
            return;
        }
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (role != null) {
            role.setMoney(role.getMoney() + amount);
        }
    }

    /** 一局结束：称号统计 + 简短结算提示 */
    public void onRoundFinished(int hits, int silverWon, int farHits) {
        TitleSystem.getInstance().onRingTossRound(hits, silverWon, farHits);
        // Net gain is winnings minus the fee: 350 won shows 150. Winnings of 200 or less fall to
        // the hit toast, or no toast without hits.
        if (silverWon > ENTRY_FEE) {
            GameEngine.getInstance().showCenterToast(
                "\u672c\u5c40\u51c0\u8d5a " + (silverWon - ENTRY_FEE) + " \u94f6", 2200L);
        } else if (hits > 0) {
            GameEngine.getInstance().showCenterToast(
                "\u5957\u4e2d " + hits + " \u6b21\uff0c\u5f97 " + silverWon + " \u94f6", 2200L);
        }
    }
}
