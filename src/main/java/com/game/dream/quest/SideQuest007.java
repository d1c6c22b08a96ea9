/*
 * Runs a village trial quest: the chief NPC offers it, a token is placed in a maze while it is
 * active, and handing the token back grants experience and treasure maps. No instance fields hold
 * progress; every entry point rereads the quest record from QuestSystem and the token count from
 * ItemSystem. The usual order is: a conversation accepts the quest, maze setup calls
 * onQingxiMazeInitialized, tryCollectToken moves the token into the bag, and a later conversation
 * turns it in. applyToQingxiNpcs and syncWorld keep the chief's quest marker in step with the
 * quest state.
 */
package com.game.dream.quest;

import com.game.dream.GameEngine;
import com.game.dream.bean.QuestInfo;
import com.game.dream.item.Item;
import com.game.dream.item.ItemCreator;
import com.game.dream.npc.MazeToken;
import com.game.dream.npc.Npc;
import com.game.dream.panel.MessagePanel;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.MapSystem;
import com.game.dream.system.MazeSystem;
import com.game.dream.system.NpcSystem;
import com.game.dream.system.QuestSystem;
import com.game.dream.system.RoleSystem;
import com.game.dream.ui.CenterNotification;
import com.game.dream.ui.DialogBox;

import java.util.Arrays;
import java.util.List;

/** 支线任务007：迷雾试炼（清溪村长 NPC 100101）。 */
public class SideQuest007 implements ISideQuest {

    public static final int QUEST_ID = 10;
    public static final int NPC_ID = 100101;

    private static final String TOKEN_NAME = "镇村令";
    private static final int EXP_REWARD = 10000;
    /**
     * Number of treasure maps attempted on turn-in; also used by the bag-space check.
     */
    private static final int MAP_REWARD = 3;

    @Override
    public String getSideQuestName() {
        return "迷雾试炼";
    }

    /**
     * Returns false for any other NPC, leaving it untouched; true means the chief's dialog was
     * opened.
     */
    @Override
    public boolean handleQuestConversation(Npc npc) {
        if (npc.getId() != NPC_ID) {
            return false;
        }
        handleChiefConversation(npc);
        return true;
    }

    public static void applyToQingxiNpcs(List<Npc> npcList) {
        if (npcList == null) {
            return;
        }
        QuestInfo quest = QuestSystem.getInstance().getQuestById(QUEST_ID);
        for (Npc npc : npcList) {
            if (npc.getId() == NPC_ID) {
                // The marker shows while the quest is unaccepted or in progress and clears only
                // once it is completed.
                npc.setHasQuest(quest == null || !quest.isCompleted());
                // Only the first matching NPC in the list is updated.
                return;
            }
        }
    }

    public static void syncWorld() {
        Npc chief = NpcSystem.getInstance().findNpc(MapSystem.MAP_QINGXI, NPC_ID);
        if (chief == null) {
            return;
        }
        QuestInfo quest = QuestSystem.getInstance().getQuestById(QUEST_ID);
        chief.setHasQuest(quest == null || !quest.isCompleted());
    }

    /**
     * Placement is gated by shouldPlaceToken, so a completed quest or a token already in the bag
     * leaves the maze without one.
     */
    public static void onQingxiMazeInitialized(int[][] mapData) {
        if (!shouldPlaceToken()) {
            return;
        }
        MazeSystem.getInstance().placeVillageToken(mapData);
    }

    /**
     * Returns false when there is no token to take or the quest no longer wants one; true means
     * the pickup was handled, even if the bag was full.
     */
    public static boolean tryCollectToken() {
        MazeToken token = MazeSystem.getInstance().getVillageToken();
        if (token == null || token.isCollected()) {
            return false;
        }
        if (!shouldPlaceToken()) {
            return false;
        }
        Item item = ItemCreator.createZhenCunLing();
        boolean added = ItemSystem.getInstance().addItem(item, 1);
        // On a full bag the token is not marked collected, so the player can come back and take it
        // after clearing space.
        if (!added) {
            GameEngine.getInstance().showCenterToast("背包已满，整理后再来取镇村令", 2000);
            return true;
        }
        token.setCollected(true);
        GameEngine.getInstance().addMessage("获得 " + TOKEN_NAME, MessagePanel.MessageType.ITEM);
        GameEngine.getInstance().showNotification("获得物品", "获得镇村令，回去交给村长", CenterNotification.Type.INFO);
        GameEngine.getInstance().showCenterToast("取得镇村令，回去交给村长", 2200);
        return true;
    }

    /**
     * True only while the quest is active and unfinished and the bag holds no token, which
     * prevents a second token from being placed or collected.
     */
    private static boolean shouldPlaceToken() {
        QuestInfo quest = QuestSystem.getInstance().getQuestById(QUEST_ID);
        return quest != null && quest.isActive()
                && !quest.isCompleted()
                && ItemSystem.getInstance().getItemCountByName(TOKEN_NAME) <= 0;
    }

    /**
     * Branches are checked in order: completed, not yet accepted, token held, then accepted
     * without the token.
     */
    private void handleChiefConversation(final Npc npc) {
        QuestInfo quest = QuestSystem.getInstance().getQuestById(QUEST_ID);
        boolean hasToken = ItemSystem.getInstance().getItemCountByName(TOKEN_NAME) > 0;
        if (quest != null && quest.isCompleted()) {
            GameEngine.getInstance().showDialog(npc.getName(),
                    "少侠已过迷雾试炼。迷宫仍在，有胆量随时可去。",
                    Arrays.asList("探索迷宫", "告辞"),
                    mazeOrLeaveListener());
            return;
        }
        if (quest == null) {
            GameEngine.getInstance().showDialog(npc.getName(),
                    "少侠初入清溪。村外迷雾迷宫危机四伏，深处石台上有我家祖传镇村令。能取回来，便算过了迷雾试炼。",
                    Arrays.asList("接受试炼", "探索迷宫", "不了"),
                    new DialogBox.DialogListener() {
                        @Override
                        public void onOptionSelected(int optionIndex) {
                            if (optionIndex == 0) {
                                acceptQuest(npc);
                            } else if (optionIndex == 1) {
                                enterMaze();
                            }
                        }
                    });
            return;
        }
        if (hasToken) {
            GameEngine.getInstance().showDialog(npc.getName(),
                    "这气息……果然是镇村令。少侠把令牌交还于我，试炼便过了。",
                    Arrays.asList("交还镇村令", "探索迷宫", "不了"),
                    new DialogBox.DialogListener() {
                        @Override
                        public void onOptionSelected(int optionIndex) {
                            if (optionIndex == 0) {
                                turnInToken(npc);
                            } else if (optionIndex == 1) {
                                enterMaze();
                            }
                        }
                    });
            return;
        }
        // Accepted but no token yet; the second option only shows a reminder and never changes
        // state.
        GameEngine.getInstance().showDialog(npc.getName(),
                "镇村令在迷宫深处、靠近出口的石台上。取回再来见我。迷宫可从我这里进入。",
                Arrays.asList("探索迷宫", "我找到镇村令了", "不了"),
                new DialogBox.DialogListener() {
                    @Override
                    public void onOptionSelected(int optionIndex) {
                        if (optionIndex == 0) {
                            enterMaze();
                        } else if (optionIndex == 1) {
                            GameEngine.getInstance().showCenterToast("你还没有镇村令", 2000);
                        }
                    }
                });
    }

    /**
     * The accept call is skipped if a quest record already exists, so a repeated accept does not
     * create a second one.
     */
    private void acceptQuest(final Npc npc) {
        QuestSystem questSystem = QuestSystem.getInstance();
        if (questSystem.getQuestById(QUEST_ID) == null) {
            questSystem.acceptQuest(QUEST_ID);
        }
        npc.setHasQuest(true);
        GameEngine.getInstance().showNotification("任务接取", "进入迷雾迷宫，取回镇村令", CenterNotification.Type.INFO);
        GameEngine.getInstance().showDialog(npc.getName(),
                "好。进迷宫后往深处走，出口附近有一座石台，令牌就在上面。活着回来才算数。",
                Arrays.asList("这就去", "稍后再去"),
                new DialogBox.DialogListener() {
                    @Override
                    public void onOptionSelected(int optionIndex) {
                        if (optionIndex == 0) {
                            enterMaze();
                        }
                    }
                });
    }

    private void turnInToken(final Npc npc) {
        // Checked again because the listener runs after the check made when the dialog opened, and
        // the bag may have changed in between.
        if (ItemSystem.getInstance().getItemCountByName(TOKEN_NAME) <= 0) {
            GameEngine.getInstance().showCenterToast("你还没有镇村令", 2000);
            return;
        }
        // Adds one slot for the token that is removed before the maps are added. Example: max 20,
        // size 18 gives 2 + 1 = 3, which passes; size 19 gives 1 + 1 = 2, below 3, so the turn-in
        // is refused.
        if (ItemSystem.getInstance().getMaxSize() - ItemSystem.getInstance().getSize() + 1 < MAP_REWARD) {
            GameEngine.getInstance().showCenterToast("背包空间不足，至少再空出两格以放下藏宝图", 2200);
            return;
        }
        // The token is removed before the maps are added so its slot counts toward the space the
        // check above assumed.
        ItemSystem.getInstance().removeItem(TOKEN_NAME, 1);
        RoleSystem.getInstance().addExperience(EXP_REWARD);
        int mapsGiven = 0;
        // Counts only maps that were both created and added, so the reported count can be lower
        // than MAP_REWARD, for example x2 if one map is null.
        for (int i = 0; i < MAP_REWARD; i++) {
            Item map = ItemCreator.createTreasureMap();
            if (map != null && ItemSystem.getInstance().addItem(map, 1)) {
                mapsGiven++;
            }
        }
        // The quest is completed even when fewer maps than MAP_REWARD were given.
        completeQuest(npc);
        GameEngine.getInstance().addMessage("获得经验 " + EXP_REWARD, MessagePanel.MessageType.INFO);
        if (mapsGiven > 0) {
            GameEngine.getInstance().addMessage("获得藏宝图 x" + mapsGiven, MessagePanel.MessageType.ITEM);
        }
        GameEngine.getInstance().showNotification("任务完成",
                "迷雾试炼完成，获得" + EXP_REWARD + "经验、藏宝图x" + mapsGiven,
                CenterNotification.Type.QUEST_COMPLETE);
        GameEngine.getInstance().showDialog(npc.getName(),
                "好！少侠有胆有识。这是本村薄礼：修行心得，再加几张藏宝图。迷宫以后还想闯，随时来找我。",
                Arrays.asList("探索迷宫", "告辞"),
                mazeOrLeaveListener());
    }

    private DialogBox.DialogListener mazeOrLeaveListener() {
        return new DialogBox.DialogListener() {
            @Override
            public void onOptionSelected(int optionIndex) {
                if (optionIndex == 0) {
                    enterMaze();
                }
            }
        };
    }

    private void enterMaze() {
        GameEngine.getInstance().teleportToMap(MapSystem.MAP_QINGXI_MAZE);
    }

    /**
     * Creates the quest record if it is missing, then advances it until it is no longer active.
     * The loop relies on advanceQuestStage eventually ending the active state.
     */
    private void completeQuest(Npc npc) {
        QuestSystem questSystem = QuestSystem.getInstance();
        if (questSystem.getQuestById(QUEST_ID) == null) {
            questSystem.acceptQuest(QUEST_ID);
        }
        QuestInfo quest = questSystem.getQuestById(QUEST_ID);
        if (quest != null && quest.isActive()) {
            while (quest.isActive()) {
                questSystem.advanceQuestStage(QUEST_ID);
            }
        }
        // Clears the marker at once, without waiting for applyToQingxiNpcs or syncWorld.
        npc.setHasQuest(false);
    }
}
