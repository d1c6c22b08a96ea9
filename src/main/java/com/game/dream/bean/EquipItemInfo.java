/*
 * The saved form of one piece of equipment: besides the item record, its slot, level, attack and
 * hit, and whether it has no level requirement (无级别).
 */
package com.game.dream.bean;

import com.game.dream.item.Item;

/**
 * 装备存档记录。
 */
public class EquipItemInfo extends ItemInfo {
    private String slot;
    private int level;
    private int attack;
    private int hit;
    private boolean wuJiBie;

    public EquipItemInfo(int id, String name, String slot, int level, int attack, int hit, boolean wuJiBie) {
        super(id, name, Item.Type.EQUIPMENT.name(), 1);
        this.slot = slot;
        this.level = level;
        this.attack = attack;
        this.hit = hit;
        this.wuJiBie = wuJiBie;
    }

    public String getSlot() {
        return slot;
    }

    public int getLevel() {
        return level;
    }

    public int getAttack() {
        return attack;
    }

    public int getHit() {
        return hit;
    }
}
