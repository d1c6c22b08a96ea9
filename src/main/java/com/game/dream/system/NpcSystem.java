/*
 * Holds each map's NPC list. A list is built the first time its map is asked for and kept until
 * reset, so the side quests can rebuild or trim it; 清溪村's list goes through the quests'
 * decorations when it is built. reset drops every list, so a loaded or new game starts from the
 * definitions.
 */
package com.game.dream.system;

import com.game.dream.enums.NpcType;
import com.game.dream.npc.Npc;
import com.game.dream.quest.SideQuest003;
import com.game.dream.quest.SideQuest004;
import com.game.dream.quest.SideQuest005;
import com.game.dream.quest.SideQuest006;
import com.game.dream.quest.SideQuest007;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NPC 系统。
 */
public class NpcSystem {

    /**
     * Ids of the NPCs this class builds itself; the Qingxi quest NPCs take their ids from their
     * quest classes. findNpc and removeNpc look NPCs up by these ids.
     */
    public static final int QINGXI_COACHMAN_ID = 100131;
    public static final int JINLING_COACHMAN_ID = 100201;
    public static final int GAMBLER_ID = 100202;
    public static final int STOCK_KEEPER_ID = 100203;
    public static final int LOTTERY_KEEPER_ID = 100204;
    public static final int GUZHENG_PLAYER_ID = 100205;
    public static final int KEYBOARD_PLAYER_ID = 100206;
    public static final int BOATMAN_ID = 100207;
    public static final int GHOST_CLERK_ID = 100208;

    private static NpcSystem instance;
    /**
     * Lists by map id; the same mutable lists are handed to callers, so their edits last until
     * reset.
     */
    private final Map<Integer, List<Npc>> lists = new HashMap<>();

    public static NpcSystem getInstance() {
        if (instance == null) {
            instance = new NpcSystem();
        }
        return instance;
    }

    public void reset() {
        // The next getMapNpcList call rebuilds from the definitions; lists that callers still hold
        // are no longer the ones kept here.
        lists.clear();
    }

    /** 从不返回 null；首次访问时生成 */
    public List<Npc> getMapNpcList(int mapId) {
        List<Npc> list = lists.get(mapId);
        if (list == null) {
            // An unknown map id gets an empty list, which is cached too, so anything later added
            // to it stays.
            list = build(mapId);
            lists.put(mapId, list);
        }
        return list;
    }

    /** 未生成时返回 null */
    public List<Npc> peekMapNpcList(int mapId) {
        // Does not build, so a caller can see whether a map's list exists without running the
        // quest decorations.
        return lists.get(mapId);
    }

    public void replaceMapNpcList(int mapId, List<Npc> list) {
        // The given list is stored as it is, and later changes to it by the caller show up here.
        lists.put(mapId, list);
    }

    public void removeNpc(int mapId, int npcId) {
        // Removes every NPC with that id; the list is built first if needed, so the removal holds
        // until reset.
        getMapNpcList(mapId).removeIf(npc -> npc.getId() == npcId);
    }

    public Npc findNpc(int mapId, int npcId) {
        // Returns the first NPC with that id, or null; this can also build the list.
        for (Npc npc : getMapNpcList(mapId)) {
            if (npc.getId() == npcId) {
                return npc;
            }
        }
        return null;
    }

    private List<Npc> build(int mapId) {
        List<Npc> list = new ArrayList<>();
        if (mapId == MapSystem.MAP_QINGXI) {
            // Positions are given as floats.
            list.add(new Npc(SideQuest007.NPC_ID, "村长", NpcType.VILLAGE_ELDER, 5080f, 4860f));
            list.add(new Npc(SideQuest005.XIAO_HUA_ID, "小花", NpcType.CHILD_GIRL, 4400f, 5400f));
            list.add(new Npc(SideQuest003.NPC_ID, "清风", NpcType.TAOIST, 5500f, 4560f));
            list.add(new Npc(SideQuest004.NPC_ID, "慧能", NpcType.MONK, 4560f, 4560f));
            list.add(new Npc(SideQuest006.NPC_ID, "老丐", NpcType.BEGGAR, 5600f, 5500f));
            list.add(new Npc(QINGXI_COACHMAN_ID, "车夫", NpcType.COACHMAN, 5160f, 5080f));
            // The quest hooks run after all six NPCs exist, in the order 005, 006, 007, so each
            // hook sees the changes made by the ones before it.
            SideQuest005.decorateQingxiNpcs(list);
            SideQuest006.applyToQingxiNpcs(list);
            SideQuest007.applyToQingxiNpcs(list);
        } else if (mapId == MapSystem.MAP_JINLING) {
            // The Jinling list has no quest decoration.
            list.add(new Npc(JINLING_COACHMAN_ID, "车夫", NpcType.COACHMAN, 30240f, 29880f));
            list.add(new Npc(GAMBLER_ID, "钱麻子", NpcType.GAMBLER, 29400f, 29500f));
            list.add(new Npc(STOCK_KEEPER_ID, "沈簿首", NpcType.MERCHANT, 29700f, 29500f));
            list.add(new Npc(LOTTERY_KEEPER_ID, "彩票掌柜", NpcType.MERCHANT, 30300f, 29500f));
            list.add(new Npc(GUZHENG_PLAYER_ID, "疏影", NpcType.ENTERTAINER, 29400f, 30400f));
            list.add(new Npc(KEYBOARD_PLAYER_ID, "蔚莱", NpcType.ENTERTAINER, 29700f, 30400f));
            list.add(new Npc(BOATMAN_ID, "老艄公", NpcType.BOATMAN, 30600f, 29500f));
            list.add(new Npc(GHOST_CLERK_ID, "阴司书吏", NpcType.GHOST_CLERK, 29300f, 29900f));
        }
        return list;
    }
}
