/*
 * Charges a fixed fee from money on hand to start a surf-ride round and adds the silver picked up
 * back to money on hand when the round ends. Paying, awarding and the result toast all go through
 * one eagerly created instance. A missing role makes payment fail and makes the award do nothing.
 */
package com.game.dream.system;

import com.game.dream.GameEngine;
import com.game.dream.bean.RoleInfo;

/**
 * 踏浪小游戏：付费入场，结算时将本局捞起的碎银计入身上。
 */
public class SurfRideSystem {

    private static SurfRideSystem instance = new SurfRideSystem();
    /** 本局总时长上限（毫秒） */
    public static final long MAX_ROUND_MS = 3 * 60 * 1000L;
    public static final int ENTRY_FEE = 2000;
    public static final int MAX_HEARTS = 5;

    public static SurfRideSystem getInstance() {
        return instance;
    }

    private SurfRideSystem() {
    }

    public boolean canAffordEntry() {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        return role != null && role.getMoney() >= ENTRY_FEE;
    }

    /** 从身上扣除入场费；成功返回 true */
    public boolean payEntry() {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (role == null || role.getMoney() < ENTRY_FEE) {
            return false;
        }
        role.setMoney(role.getMoney() - ENTRY_FEE);
        return true;
    }

    /** 将本局收集到的碎银计入身上。 */
    public void awardSessionSilver(int amount) {
        if (amount <= 0) {
            return;
        }
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (role != null) {
            role.setMoney(role.getMoney() + amount);
        }
    }

    /** 结算本局碎银并提示本局结果 */
    public void onRoundFinished(int distanceM, int silverPicked, boolean timeout, int heartsLeft) {
        awardSessionSilver(silverPicked);
        // A timeout takes priority over losing all hearts. A round that ends with hearts left and
        // time remaining gets the third heading.
        String head = timeout ? "时间到" : (heartsLeft <= 0 ? "落水" : "收队");
        GameEngine.getInstance().showCenterToast(head + " · 冲程 " + distanceM + " m · 捞起 " + silverPicked + " 银", 2600L);
    }
}
