/*
 * The saved role: name, level and experience, money on hand (purse) and in the bank, and hit
 * points and attack. Plain accessors only; RoleSystem applies the rules.
 */
package com.game.dream.bean;

/**
 * 角色存档信息。
 */
public class RoleInfo {
    private String name;
    private int level = 1;
    private long exp;
    /** 身上银两 */
    private long money;
    /** 钱庄存银 */
    private long bankMoney;
    private int hp;
    private int maxHp;
    private int attack;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public long getBankMoney() {
        return bankMoney;
    }

    public void setBankMoney(long bankMoney) {
        this.bankMoney = bankMoney;
    }

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    public int getAttack() {
        return attack;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }
}
