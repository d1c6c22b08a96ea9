/*
 * Makes equipment of a given level: a random slot when none is asked for, attack and hit that grow
 * with the level, and a name such as "10级无级别剑".
 */
package com.game.dream.item;

import com.game.dream.bean.EquipItemInfo;

import java.util.Random;

/**
 * 装备生成。
 */
public class EquipCreator {

    public static class EquipCreatorExtraInfo {
        /** 无级别：不限佩戴等级 */
        public boolean isWuJiBie;
    }

    private static final int EQUIP_ID_BASE = 400000;
    private static final Random RANDOM = new Random();

    private EquipCreator() {
    }

    /** slot 为 null 时随机部位 */
    public static EquipmentItem createEquip(int level, EquipmentItem.Slot slot) {
        return createEquip(level, slot, null);
    }

    public static EquipmentItem createEquip(int level, EquipmentItem.Slot slot, EquipCreatorExtraInfo extra) {
        EquipmentItem.Slot s = slot != null ? slot
                : EquipmentItem.Slot.values()[RANDOM.nextInt(EquipmentItem.Slot.values().length)];
        boolean wuJiBie = extra != null && extra.isWuJiBie;
        String name = level + "级" + (wuJiBie ? "无级别" : "") + s.getDisplayName();
        int attack = level * 5 + RANDOM.nextInt(level + 1);
        int hit = level * 2 + RANDOM.nextInt(level + 1);
        int id = EQUIP_ID_BASE + RANDOM.nextInt(100000);
        return new EquipmentItem(new EquipItemInfo(id, name, s.name(), level, attack, hit, wuJiBie));
    }
}
