/*
 * Runs a side quest in which the player finds a lost cat for an NPC and is paid in capture charms.
 * Talks with XIAO_HUA_ID and XIAO_JU_ID are routed to handlers that read the quest's QuestInfo
 * from QuestSystem and branch on whether it is null, its stage and whether it is completed.
 * Whenever the quest state changes, the NPC list of map 1001 is rebuilt through
 * decorateQingxiNpcs, which removes and re-adds both cats. During stage 0 the orange cat stands at
 * a seeded map-edge point, and otherwise at a fixed village point. The stage advances once when
 * the cat is found and once more when the reward is handed over.
 */
package com.game.dream.quest;

import com.game.dream.GameEngine;
import com.game.dream.bean.QuestInfo;
import com.game.dream.enums.NpcType;
import com.game.dream.item.Item;
import com.game.dream.item.ItemCreator;
import com.game.dream.npc.AnimalNpc;
import com.game.dream.npc.Npc;
import com.game.dream.panel.MessagePanel;
import com.game.dream.map.MapGenerator;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.MapSystem;
import com.game.dream.system.NpcSystem;
import com.game.dream.system.QuestSystem;
import com.game.dream.ui.CenterNotification;
import com.game.dream.ui.DialogBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 支线任务5：走失的小橘
 * 小花的请求：帮她找到走失的小猫小橘
 */
public class SideQuest005 implements ISideQuest {
    // NPC ID
    public static final int XIAO_HUA_ID = 100104; // 清溪村-小花
    public static final int XIAO_JU_ID = 100197;   // 清溪村-小橘（走失橘猫）
    public static final int XIAO_LI_ID = 100198;   // 清溪村-小狸（家猫，小花身边）

    public static final int QUEST_ID = 8;

    /** 村内小狸的默认位置（世界坐标） */
    private static final float VILLAGE_XIAO_LI_X = 4320f;
    private static final float VILLAGE_XIAO_LI_Y = 5520f;
    /** 村内小橘猫固定位置（任务前与完成后一致，位置不变） */
    private static final float VILLAGE_XIAO_JU_X = 4485f;
    private static final float VILLAGE_XIAO_JU_Y = 5445f;

    /**
     * Number of capture charms added in one addItem call and quoted in both reward messages.
     */
    private static final int CHARM_REWARD = 5;

    @Override
    public String getSideQuestName() {
        return "走失的小橘";
    }

    @Override
    public boolean handleQuestConversation(Npc partner) {
        // Only these two IDs are handled here; any other NPC, XIAO_LI_ID included, gets false so
        // the caller sees the talk as unhandled.
        if (partner.getId() == XIAO_HUA_ID) {
            handleXiaoHuaConversation(partner);
            return true;
        } else if (partner.getId() == XIAO_JU_ID) {
            handleXiaoJuConversation(partner);
            return true;
        }
        return false;
    }

    /**
     * 重新整理清溪村已加载的 NPC 列表：小橘与小狸。
     */
    public static void syncWorld() {
        // Works on a copy and swaps it back through replaceMapNpcList; when this peek finds no
        // loaded list, nothing is rebuilt.
        List<Npc> raw = NpcSystem.getInstance().peekMapNpcList(MapSystem.MAP_QINGXI);
        if (raw == null) {
            return;
        }
        List<Npc> list = new ArrayList<>(raw);
        decorateQingxiNpcs(list);
        NpcSystem.getInstance().replaceMapNpcList(MapSystem.MAP_QINGXI, list);
    }

    /**
     * 小橘、小狸在清溪村 NPC 列表中补位或对齐状态
     */
    public static void decorateQingxiNpcs(List<Npc> npcList) {
        if (npcList == null) {
            return;
        }
        QuestSystem qs = QuestSystem.getInstance();
        QuestInfo questInfo = qs.getQuestById(QUEST_ID);
        // True only while the quest exists, is active and is still at stage 0, meaning the cat has
        // not been found yet; this alone decides whether the cat goes to the map edge.
        boolean xiaoJuLost = questInfo != null && questInfo.isActive() && questInfo.getStage() == 0;

        List<Npc> base = new ArrayList<>();
        Npc xiaoHua = null;
        for (Npc n : npcList) {
            // Dropping both cat IDs here means repeated calls leave exactly one of each cat rather
            // than stacking duplicates.
            if (n.getId() == XIAO_JU_ID || n.getId() == XIAO_LI_ID) {
                continue; // 由下方单独注入
            }
            if (n.getId() == XIAO_HUA_ID) {
                xiaoHua = n;
            }
            base.add(n);
        }
        // The list is cleared and refilled in place, so the caller's own reference holds the
        // result.
        npcList.clear();
        npcList.addAll(base);

        if (xiaoHua != null) {
            // The quest marker stays on before acceptance and throughout the quest, and goes off
            // only once the quest is completed.
            xiaoHua.setHasQuest(questInfo == null || !questInfo.isCompleted());
        }

        // XIAO_LI_ID is always re-added at its fixed village point, whatever the quest state.
        AnimalNpc xiaoLi = new AnimalNpc(XIAO_LI_ID, "小狸", NpcType.CAT, VILLAGE_XIAO_LI_X, VILLAGE_XIAO_LI_Y);
        xiaoLi.setCatCoat(AnimalNpc.CatCoat.TABBY_GREY_WHITE);
        npcList.add(xiaoLi);

        if (xiaoJuLost) {
            // Seeding with the accept time makes pickEdgePosition return the same point on every
            // rebuild, so the cat does not move after a reload; with no accept time the clock is
            // used and the point changes on each call.
            long seed = (questInfo != null && questInfo.getAcceptTime() > 0) ? questInfo.getAcceptTime() : System.currentTimeMillis();
            float[] pos = pickEdgePosition(seed);
            AnimalNpc xiaoJu = new AnimalNpc(XIAO_JU_ID, "小橘", NpcType.CAT, pos[0], pos[1]);
            xiaoJu.setCatCoat(AnimalNpc.CatCoat.ORANGE_WHITE);
            xiaoJu.setHasQuest(true);
            npcList.add(xiaoJu);
        } else {
            // Before acceptance and after the cat is found it sits at the fixed village point,
            // which is how a cat removed from the edge reappears at home on the next rebuild.
            AnimalNpc xiaoJu = new AnimalNpc(XIAO_JU_ID, "小橘", NpcType.CAT, VILLAGE_XIAO_JU_X, VILLAGE_XIAO_JU_Y);
            xiaoJu.setCatCoat(AnimalNpc.CatCoat.ORANGE_WHITE);
            npcList.add(xiaoJu);
        }
    }

    private void handleXiaoHuaConversation(Npc npc) {
        QuestSystem questSystem = QuestSystem.getInstance();
        QuestInfo questInfo = questSystem.getQuestById(QUEST_ID);

        // The checks run in quest order: completed, not yet accepted, still searching, then cat
        // found with the reward pending.
        if (questInfo != null && questInfo.isCompleted()) {
            GameEngine.getInstance().showDialog(
                    npc.getName(),
                    "小橘再也不乱跑了。捕捉符要是用完了，可以去杂货商人那里买，拿去驯服村外的怪物当宠物。",
                    java.util.Arrays.asList("那就好"),
                    null
            );
            npc.setHasQuest(false);
            return;
        }

        if (questInfo == null) {
            GameEngine.getInstance().showDialog(
                    npc.getName(),
                    "大哥哥，我家小猫小橘不见了。村子里找遍了都没有，会不会跑到村外去了？我不敢出村，你能不能帮我找找？",
                    java.util.Arrays.asList("我去找", "等会儿再说"),
                    new DialogBox.DialogListener() {
                        @Override
                        public void onOptionSelected(int optionIndex) {
                            if (optionIndex == 0) {
                                // Only the first option accepts; the second just closes the dialog
                                // and leaves the quest unaccepted.
                                acceptAndSpawn(npc);
                            }
                        }
                    }
            );
            return;
        }

        if (questInfo.getStage() == 0) {
            GameEngine.getInstance().showDialog(
                    npc.getName(),
                    "小橘还没回来……它最喜欢往远处跑，会不会已经跑到村外很靠边的地方去了？",
                    java.util.Arrays.asList("我再去找找"),
                    null
            );
            return;
        }

        // Reached only when the quest exists, is not completed and its stage is no longer 0.
        GameEngine.getInstance().showDialog(
                npc.getName(),
                "真的是小橘！谢谢大哥哥！这是我家的捕捉符，一共五张，送给你。捕捉符可以用来驯服怪物，把它们变成自己的宠物。",
                java.util.Arrays.asList("收下捕捉符"),
                new DialogBox.DialogListener() {
                    @Override
                    public void onOptionSelected(int optionIndex) {
                        giveReward(npc);
                    }
                }
        );
    }

    private void acceptAndSpawn(Npc npc) {
        QuestSystem questSystem = QuestSystem.getInstance();
        // Keeps the quest from being accepted twice if it already exists when the option is
        // chosen.
        if (questSystem.getQuestById(QUEST_ID) == null) {
            questSystem.acceptQuest(QUEST_ID);
        }
        QuestInfo questInfo = questSystem.getQuestById(QUEST_ID);
        npc.setHasQuest(true);

        // Rebuilding the list here puts the cat at its edge point at once rather than waiting for
        // the next syncWorld.
        spawnXiaoJuIfNeeded(questInfo);

        GameEngine.getInstance().showNotification(
                "任务接取",
                "去清溪村外靠近地图边缘的地方寻找小橘",
                CenterNotification.Type.INFO
        );
        GameEngine.getInstance().showDialog(
                npc.getName(),
                "谢谢大哥哥！小橘一身橘色，很好认的。村外好大，它大概跑到靠边的地方去了。",
                java.util.Arrays.asList("交给我"),
                null
        );
    }

    private void handleXiaoJuConversation(Npc npc) {
        QuestSystem questSystem = QuestSystem.getInstance();
        QuestInfo questInfo = questSystem.getQuestById(QUEST_ID);

        // Only a player who is still searching can pick up the cat; in any other state it just
        // meows.
        if (questInfo != null && !questInfo.isCompleted() && questInfo.getStage() == 0) {
            GameEngine.getInstance().showDialog(
                    "小橘",
                    "喵呜……（橘猫往你腿上蹭了蹭，看起来又饿又怕，像是认出来带它回家的人）",
                    java.util.Arrays.asList("带它回小花身边"),
                    new DialogBox.DialogListener() {
                        @Override
                        public void onOptionSelected(int optionIndex) {
                            // Once the stage is past 0, the cat is removed from the edge, and any
                            // later rebuild places it at the village point.
                            QuestSystem.getInstance().advanceQuestStage(QUEST_ID);
                            NpcSystem.getInstance().removeNpc(MapSystem.MAP_QINGXI, XIAO_JU_ID);
                            GameEngine.getInstance().showNotification(
                                    "找到小橘",
                                    "快把小橘带回给小花",
                                    CenterNotification.Type.INFO
                            );
                        }
                    }
            );
            return;
        }

        GameEngine.getInstance().showDialog(
                "小橘",
                "喵~",
                java.util.Arrays.asList("离开"),
                null
        );
    }

    private void giveReward(Npc npc) {
        QuestSystem questSystem = QuestSystem.getInstance();
        QuestInfo questInfo = questSystem.getQuestById(QUEST_ID);
        // Prevents the reward from being paid twice if the reward dialog is answered after
        // completion.
        if (questInfo == null || questInfo.isCompleted()) {
            return;
        }

        Item charm = ItemCreator.createCaptureCharm();
        boolean ok = ItemSystem.getInstance().addItem(charm, CHARM_REWARD);
        // With a full bag nothing advances and the marker stays, so talking to the NPC again
        // reaches the reward branch and retries.
        if (!ok) {
            GameEngine.getInstance().showCenterToast("背包已满，请先整理后再来领取", 2000);
            return;
        }

        // State changes only after the charms were actually added.
        questSystem.advanceQuestStage(QUEST_ID);
        npc.setHasQuest(false);
        GameEngine.getInstance().addMessage(
                "获得捕捉符 x" + CHARM_REWARD,
                MessagePanel.MessageType.ITEM
        );
        GameEngine.getInstance().showNotification(
                "任务完成",
                "走失的小橘完成，获得捕捉符x" + CHARM_REWARD,
                CenterNotification.Type.QUEST_COMPLETE
        );
        GameEngine.getInstance().showDialog(
                npc.getName(),
                "拿好哦。先把怪物打得差不多，再用捕捉，小橘以后会给大哥哥加油的。",
                java.util.Arrays.asList("谢谢小花"),
                null
        );
    }

    /** 按任务状态重新整理清溪村 NPC 列表，放置小橘 */
    private static void spawnXiaoJuIfNeeded(QuestInfo questInfo) {
        // Copies the map's list before decorating; where the cat is placed comes from the quest
        // lookup inside decorateQingxiNpcs.
        List<Npc> list = new ArrayList<>(NpcSystem.getInstance().getMapNpcList(MapSystem.MAP_QINGXI));
        decorateQingxiNpcs(list);
        NpcSystem.getInstance().replaceMapNpcList(MapSystem.MAP_QINGXI, list);
    }

    /**
     * 在地图边缘区域选择可走点（与地图边界保持一点距离）
     */
    private static float[] pickEdgePosition(long seed) {
        // A fixed seed yields the same random sequence, hence the same chosen point.
        Random rand = new Random(seed);
        int mapW = MapGenerator.QINGXI_SIZE;
        int mapH = MapGenerator.QINGXI_SIZE;
        int tileSize = MapGenerator.TILE_SIZE;
        // 20 × 6 = 120, the inset kept from every map border.
        int margin = tileSize * 6; // 约 120px，避免卡在边界墙格子
        int band = 650; // 边缘带宽

        // Up to 48 tries, each picking a side and then a point in a band 650 wide inset by the
        // margin; on the left side, for example, x falls in [120, 770) and y in [120, 9880).
        for (int i = 0; i < 48; i++) {
            int side = rand.nextInt(4);
            float x;
            float y;
            switch (side) {
                case 0: // left
                    x = margin + rand.nextFloat() * band;
                    y = margin + rand.nextFloat() * (mapH - margin * 2);
                    break;
                case 1: // right
                    // Mirrors the left side, so x falls in (9230, 9880].
                    x = mapW - margin - rand.nextFloat() * band;
                    y = margin + rand.nextFloat() * (mapH - margin * 2);
                    break;
                case 2: // top
                    x = margin + rand.nextFloat() * (mapW - margin * 2);
                    y = margin + rand.nextFloat() * band;
                    break;
                default: // bottom
                    x = margin + rand.nextFloat() * (mapW - margin * 2);
                    y = mapH - margin - rand.nextFloat() * band;
                    break;
            }
            // The first walkable candidate wins; if all 48 fail, the method returns (200, 200),
            // which is 120 + 20 × 4 and is not checked.
            if (isWalkable(x, y)) {
                return new float[]{x, y};
            }
        }

        // 兜底：返回一个稳定可出生点（避免极端情况下找不到边缘可走点）
        return new float[]{margin + tileSize * 4f, margin + tileSize * 4f};
    }

    private static boolean isWalkable(float worldX, float worldY) {
        com.game.dream.bean.MapInfo mapInfo = MapSystem.getInstance().getMapInfo(MapSystem.MAP_QINGXI);
        if (mapInfo == null || mapInfo.getMapData() == null) {
            // With no map data every point counts as walkable, so the first candidate is taken.
            return true;
        }
        int[][] data = mapInfo.getMapData();
        int tileSize = MapGenerator.TILE_SIZE;
        // Example: the village point (4485, 5445) maps to tile (224, 272), and since the grid is
        // indexed row first it is read as data[272][224].
        int tileX = (int) (worldX / tileSize);
        int tileY = (int) (worldY / tileSize);
        // Tiles outside the grid are rejected; the width bound is taken from row 0's length.
        if (tileY < 0 || tileX < 0 || tileY >= data.length || tileX >= data[0].length) {
            return false;
        }
        // Four terrain codes block movement; every other value is walkable.
        int t = data[tileY][tileX];
        // 这些地形类型不可走
        return t != MapGenerator.TILE_TREE && t != MapGenerator.TILE_WATER && t != MapGenerator.TILE_WALL && t != MapGenerator.TILE_ROCK;
    }
}
