/*
 * Gives the current role, which lives inside the loaded save, so loading a slot or starting a new
 * game switches the role with it (null when no save is loaded), and applies its rules: money taken
 * from the purse, and experience that raises the level, each level needing 200 more than the one
 * before and bringing more HP and attack.
 */
package com.game.dream.system;

import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.SaveInfo;

/**
 * 角色系统。
 */
public class RoleSystem {

    public static final long START_MONEY = 10000L;
    public static final int START_MAX_HP = 1000;
    public static final int START_ATTACK = 100;
    public static final int EXP_PER_LEVEL = 200;
    public static final int HP_PER_LEVEL = 500;
    public static final int ATTACK_PER_LEVEL = 100;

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

    /** 从身上扣钱（调用方已检查够不够） */
    public void removeMoney(int amount) {
        RoleInfo role = getRoleInfo();
        role.setMoney(role.getMoney() - amount);
    }

    /** 升到 n+1 级需要 n×200 经验；升级回满血，并查看等级称号 */
    public void addExperience(int exp) {
        RoleInfo role = getRoleInfo();
        int levelBefore = role.getLevel();
        role.setExp(role.getExp() + exp);
        while (role.getExp() >= (long) role.getLevel() * EXP_PER_LEVEL) {
            role.setExp(role.getExp() - (long) role.getLevel() * EXP_PER_LEVEL);
            role.setLevel(role.getLevel() + 1);
            role.setMaxHp(role.getMaxHp() + HP_PER_LEVEL);
            role.setAttack(role.getAttack() + ATTACK_PER_LEVEL);
            role.setHp(role.getMaxHp());
        }
        if (role.getLevel() > levelBefore) {
            TitleSystem.getInstance().evaluateRules();
        }
    }
}
