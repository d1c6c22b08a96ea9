/*
 * Gives the current role, which lives inside the loaded save, so loading a slot or starting a new
 * game switches the role with it. Null when no save is loaded.
 */
package com.game.dream.system;

import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.SaveInfo;

/**
 * 角色系统。
 */
public class RoleSystem {

    public static final long START_MONEY = 10000L;
    public static final int START_MAX_HP = 100;
    public static final int START_ATTACK = 10;

    private static RoleSystem instance;

    public static RoleSystem getInstance() {
        if (instance == null) {
            instance = new RoleSystem();
        }
        return instance;
    }

    public RoleInfo getRoleInfo() {
        SaveInfo save = SaveSystem.getInstance().getSaveInfo();
        return save != null ? save.getRoleInfo() : null;
    }

    /** 新角色：1 级，10000 银，满血 */
    public static RoleInfo createNewRole(String name) {
        RoleInfo role = new RoleInfo();
        role.setName(name);
        role.setLevel(1);
        role.setMoney(START_MONEY);
        role.setMaxHp(START_MAX_HP);
        role.setHp(START_MAX_HP);
        role.setAttack(START_ATTACK);
        return role;
    }
}
