/*
 * Sorts NPCs into six display categories for the world map list and orders them. Each category has
 * a fixed sort position and label. resolve applies precedence rules before it looks at NpcType,
 * and compareForWorldMapList sorts by category position and then by name.
 */
package com.game.dream.utils;

import com.game.dream.enums.NpcType;
import com.game.dream.npc.Npc;

/**
 * 将 NPC 按功能归类（用于世界地图 NPC 列表与分类筛选），并给出排序与标签
 */
public final class NpcListCategoryUtil {

    public enum Category {
        QUEST(0, "任务"),
        TRANSPORT(1, "传送"),
        SERVICE(2, "商店·服务"),
        OFFICIAL(3, "官府·剧情"),
        NIGHT(4, "夜间"),
        RESIDENT(5, "居民");

        /**
         * sortOrder is the only key used for ordering between categories. The label is the display
         * text.
         */
        public final int sortOrder;
        public final String label;

        Category(int sortOrder, String label) {
            this.sortOrder = sortOrder;
            this.label = label;
        }
    }

    private NpcListCategoryUtil() {
    }

    /**
     * 有任务时优先归为「任务」，仅夜间出现的归为「夜间」，否则按 NpcType 归类
     */
    public static Category resolve(Npc npc) {
        // A null NPC or a null type falls into RESIDENT, and so does any type not listed below.
        if (npc == null) {
            return Category.RESIDENT;
        }
        // Precedence is fixed: an NPC with a quest is QUEST even when it is night-only, and a
        // night-only NPC is NIGHT whatever its type.
        if (npc.hasQuest()) {
            return Category.QUEST;
        }
        if (npc.isNightOnly()) {
            return Category.NIGHT;
        }
        NpcType t = npc.getNpcType();
        if (t == null) {
            return Category.RESIDENT;
        }
        switch (t) {
            case MERCHANT:
            case PHARMACIST:
            case TAVERN_KEEPER:
            case GAMBLER:
            case MONK:
            case TAOIST:
            case BLACKSMITH:
            case CRAFTSMAN:
            case SERVANT:
            case ENTERTAINER:
            case DOCTOR:
                return Category.SERVICE;
            case STATION_MASTER:
            case BOATMAN:
            case COACHMAN:
            case GHOST_CLERK:
                return Category.TRANSPORT;
            case PREFECT:
            case MAGISTRATE_CLERK:
            case SOLDIER:
            case WANDERER:
            case SWORDSMAN:
            case SCHOLAR:
            case YAMEN_RUNNER:
            case VILLAGE_ELDER:
            case NIGHT_WATCH:
            case JUDGE_YANLUO:
            case JUDGE_CUI:
            case GHOST_OFFICER_WHITE:
            case GHOST_OFFICER_BLACK:
            case REALM_ATTENDANT:
            case MENG_PO:
            case LOST_SOUL:
            case HORSE_FACE:
            case COW_HEAD:
                return Category.OFFICIAL;
            default:
                return Category.RESIDENT;
        }
    }

    /**
     * 先按分类顺序排序，同类再按名称排序；null 排在最后
     */
    public static int compareForWorldMapList(Npc a, Npc b) {
        // Null NPCs go last, and two nulls compare as equal.
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        // resolve runs on every comparison, so a change in quest or night state changes the order.
        int c = Integer.compare(resolve(a).sortOrder, resolve(b).sortOrder);
        if (c != 0) {
            return c;
        }
        // A null name counts as the empty string, which places it first within its category.
        // String.compareTo compares by UTF-16 code unit, not by locale.
        String na = a.getName() != null ? a.getName() : "";
        String nb = b.getName() != null ? b.getName() : "";
        return na.compareTo(nb);
    }
}
