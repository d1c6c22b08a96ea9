/*
 * A piece of equipment, worn in one slot; its stats live in its EquipItemInfo. Each piece takes a
 * bag slot of its own.
 */
package com.game.dream.item;

import com.game.dream.bean.EquipItemInfo;

/**
 * 装备。
 */
public class EquipmentItem extends Item {

    public enum Slot {
        WEAPON("剑"), ARMOR("甲"), HELMET("盔"), BOOTS("靴");

        private final String displayName;

        Slot(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final EquipItemInfo equipItemInfo;

    public EquipmentItem(EquipItemInfo info) {
        super(info.getId(), info.getName(), info.getLevel() + "级装备，攻击 " + info.getAttack() + "，命中 " + info.getHit(),
                Type.EQUIPMENT, Rarity.Rarity_2, 1, info.getLevel() * 100);
        this.equipItemInfo = info;
    }

    public EquipItemInfo getEquipItemInfo() {
        return equipItemInfo;
    }

    public Slot getSlot() {
        return Slot.valueOf(equipItemInfo.getSlot());
    }
}
