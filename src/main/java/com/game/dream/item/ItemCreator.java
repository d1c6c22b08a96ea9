/*
 * Makes the game's items. Each kind has a fixed id, or an id that encodes its level (and slot), so
 * that createById can rebuild a saved bag slot. Equipment and treasure maps carry more than an id
 * and are rebuilt from their own records instead.
 */
package com.game.dream.item;

import com.game.dream.enums.SkillType;
import com.game.dream.utils.TreasureMapUtil;

import java.util.Random;

/**
 * 道具生成。
 */
public class ItemCreator {

    /**
     * The fixed ids and the bases split the id space into separate ranges, so createById can tell
     * a kind from its id alone; levelled kinds add the level to their base, for example level 7
     * iron is 220000 + 7 = 220007.
     */
    public static final int CAPTURE_CHARM_ID = 210001;
    public static final int BUILD_IRON_BASE = 220000;
    public static final int BUILD_BOOK_BASE = 230000;
    public static final int GEMSTONE_BASE = 240000;
    public static final int XILIAN_BASE = 250000;
    public static final int ZHEN_CUN_LING_ID = 270001;
    public static final int SKILL_BOOK_BASE = 300000;
    public static final int RULAI_VOLUME1_ID = 300101;

    private static final Random RANDOM = new Random();

    private ItemCreator() {
    }

    public static Item createSkillBook(SkillType type) {
        // The id is the base plus the enum ordinal, so reordering SkillType changes which skill a
        // saved id rebuilds into; MAIN_JinGangHuTi, ordinal 1, gets 300001.
        return new SkillBookItem(SKILL_BOOK_BASE + type.ordinal(), type);
    }

    public static Item createCaptureCharm() {
        return new Item(CAPTURE_CHARM_ID, "捕捉符", "对虚弱的怪物使用，可将其驯服为宠物。",
                Item.Type.CONSUMABLE, Item.Rarity.Rarity_2, 99, 200);
    }

    public static Item createRuLaiShenZhangVolume1() {
        return new Item(RULAI_VOLUME1_ID, "《如来神掌》上册", "老丐珍藏的掌法秘籍上册。",
                Item.Type.SPECIAL, Item.Rarity.Rarity_5, 1, 38888);
    }

    public static Item createZhenCunLing() {
        return new Item(ZHEN_CUN_LING_ID, "镇村令", "清溪村的镇村之令，交还村长。",
                Item.Type.QUEST, Item.Rarity.Rarity_3, 1, 0);
    }

    /** 可能为 null：没有可埋宝的地图时 */
    public static Item createTreasureMap() {
        // Callers must handle null here, since no treasure map can be made when no map can hold
        // buried treasure.
        return TreasureMapUtil.createRandomMap();
    }

    public static Item createBuildEquipIron(int level) {
        return new Item(BUILD_IRON_BASE + level, level + "级精铁", "打造装备的材料。",
                Item.Type.MATERIAL, Item.Rarity.Rarity_2, 99, level * 20);
    }

    /** slot 为 null 时随机部位 */
    public static Item createBuildEquipBook(int level, EquipmentItem.Slot slot) {
        EquipmentItem.Slot s = slot != null ? slot
                : EquipmentItem.Slot.values()[RANDOM.nextInt(EquipmentItem.Slot.values().length)];
        // The id packs level and slot as level * 10 + ordinal, so level 3 ARMOR (ordinal 1) is
        // 230000 + 30 + 1 = 230031, and createById splits that back with / 10 and % 10.
        return new Item(BUILD_BOOK_BASE + level * 10 + s.ordinal(), level + "级" + s.getDisplayName() + "打造书",
                "打造" + s.getDisplayName() + "的图谱。", Item.Type.MATERIAL, Item.Rarity.Rarity_3, 99, level * 30);
    }

    public static Item createGemstone(int level) {
        return new Item(GEMSTONE_BASE + level, level + "级宝石", "可镶嵌在装备上。",
                Item.Type.MATERIAL, Item.Rarity.Rarity_3, 99, level * 500);
    }

    public static Item createXiLianStone(int level) {
        return new Item(XILIAN_BASE + level, level + "级洗炼石", "重洗装备属性的材料。",
                Item.Type.MATERIAL, Item.Rarity.Rarity_3, 99, level * 25);
    }

    /** 按 id 重建存档里的道具；未知 id 返回 null */
    public static Item createById(int id) {
        // The fixed single ids are matched first, and the first of them lies inside the range of
        // no base, so no range test below can claim it.
        if (id == CAPTURE_CHARM_ID) {
            return createCaptureCharm();
        }
        if (id == ZHEN_CUN_LING_ID) {
            return createZhenCunLing();
        }
        if (id == RULAI_VOLUME1_ID) {
            return createRuLaiShenZhangVolume1();
        }
        // Only ordinals that exist in SkillType are accepted, so the skill book range grows with
        // the enum and stops well short of 300101.
        if (id >= SKILL_BOOK_BASE && id < SKILL_BOOK_BASE + SkillType.values().length) {
            return createSkillBook(SkillType.values()[id - SKILL_BOOK_BASE]);
        }
        // The strict > rejects the bare base, so level 0 iron never comes back; every id up to the
        // next base counts as iron.
        if (id > BUILD_IRON_BASE && id < BUILD_BOOK_BASE) {
            return createBuildEquipIron(id - BUILD_IRON_BASE);
        }
        if (id > BUILD_BOOK_BASE && id < GEMSTONE_BASE) {
            int code = id - BUILD_BOOK_BASE;
            // Decoding example: 230031 gives code 31, which yields level 3 and slot index 1,
            // ARMOR.
            return createBuildEquipBook(code / 10, EquipmentItem.Slot.values()[code % 10]);
        }
        if (id > GEMSTONE_BASE && id < XILIAN_BASE) {
            return createGemstone(id - GEMSTONE_BASE);
        }
        // The wash stone range ends at the treasure map id, so that id and anything above it is
        // not rebuilt here.
        if (id > XILIAN_BASE && id < TreasureMapItem.ITEM_ID) {
            return createXiLianStone(id - XILIAN_BASE);
        }
        // Any id matched by none of the checks, such as 0 or a bare base like 240000, yields null.
        return null;
    }
}
