/*
 * Handles talks with one NPC for a side quest that sells one of two skill books for 5000 gold. A
 * completed quest gets a closing dialog only. Otherwise a donate prompt checks the gold and then
 * opens a second dialog to choose the book. giveChosenBook checks the gold again, adds the book,
 * deducts the gold only when the add succeeds, and then marks the quest done. The step that sets
 * up the quest and advances its stage is the same as in the sword-qi quest.
 */
package com.game.dream.quest;

import com.game.dream.GameEngine;
import com.game.dream.bean.QuestInfo;
import com.game.dream.bean.RoleInfo;
import com.game.dream.enums.SkillType;
import com.game.dream.item.Item;
import com.game.dream.item.ItemCreator;
import com.game.dream.npc.Npc;
import com.game.dream.panel.MessagePanel;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.QuestSystem;
import com.game.dream.system.RoleSystem;
import com.game.dream.ui.CenterNotification;
import com.game.dream.ui.DialogBox;

import java.util.Arrays;

/**
 * 支线004：慧能化缘
 * 花费5000金币，慧能给二选一心法（金刚护体/妙手回春），
 * 金刚护体可护体减伤，妙手回春可疗伤回血。
 */
public class SideQuest004 implements ISideQuest {

    public static final int NPC_ID = 100112;
    public static final int QUEST_ID = 7;
    /**
     * Gold price checked twice and deducted once in giveChosenBook.
     */
    private static final int ALMS = 5000;

    @Override
    public String getSideQuestName() {
        return "慧能化缘";
    }

    @Override
    public boolean handleQuestConversation(Npc npc) {
        // Other NPC ids return false so the caller can offer the NPC to another quest handler.
        if (npc.getId() != NPC_ID) {
            return false;
        }
        handleHuiNengConversation(npc);
        return true;
    }

    private void handleHuiNengConversation(Npc npc) {
        QuestInfo quest = QuestSystem.getInstance().getQuestById(QUEST_ID);
        if (quest != null && quest.isCompleted()) {
            GameEngine.getInstance().showDialog(npc.getName(),
                    "阿弥陀佛。少侠的善缘，贫僧已记下。心法既赠，好生修持。",
                    Arrays.asList("告辞"), null);
            return;
        }
        String message = "阿弥陀佛。贫僧化缘修缮寺庙，少侠可愿布施五千金？";
        GameEngine.getInstance().showDialog(npc.getName(), message,
                Arrays.asList("布施5000金币", "这次就算了"),
                new DialogBox.DialogListener() {
                    @Override
                    public void onOptionSelected(int optionIndex) {
                        if (optionIndex == 0) {
                            RoleInfo role = RoleSystem.getInstance().getRoleInfo();
                            // This early check only decides whether to show the book choice; no
                            // gold is taken here.
                            if (role.getMoney() < ALMS) {
                                GameEngine.getInstance().showCenterToast("金钱不足，需要" + ALMS, 2000);
                                return;
                            }
                            showBookChoice(npc);
                        }
                    }
                });
    }

    private void showBookChoice(Npc npc) {
        GameEngine.getInstance().showDialog(npc.getName(),
                "善哉善哉，施主与我有缘，贫僧有金刚护体、妙手回春两本心法，可择一相赠。"
                        + "金刚护体可护身减伤，妙手回春可疗伤回血。少侠择一即可。",
                Arrays.asList("金刚护体技能书", "妙手回春技能书"),
                new DialogBox.DialogListener() {
                    @Override
                    public void onOptionSelected(int optionIndex) {
                        SkillType type;
                        // Index 0 maps to MAIN_JinGangHuTi, and every other index maps to
                        // MAIN_MiaoShouHuiChun.
                        if (optionIndex == 0) {
                            type = SkillType.MAIN_JinGangHuTi;
                        } else {
                            type = SkillType.MAIN_MiaoShouHuiChun;
                        }
                        giveChosenBook(npc, type);
                    }
                });
    }

    private void giveChosenBook(Npc npc, SkillType skillType) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        // Gold is checked again at the moment of giving, because the amount is read fresh after
        // the second dialog.
        if (role.getMoney() < ALMS) {
            GameEngine.getInstance().showCenterToast("金钱不足，需要" + ALMS, 2000);
            return;
        }
        Item book = ItemCreator.createSkillBook(skillType);
        boolean added = ItemSystem.getInstance().addItem(book, 1);
        // A full bag returns before any gold is deducted or the quest is marked, so the offer can
        // be repeated.
        if (!added) {
            GameEngine.getInstance().showCenterToast("背包已满，请先整理后再来", 2000);
            return;
        }
        // Gold is taken only after the book is in the bag, for example 7200 becomes 2200.
        role.setMoney(role.getMoney() - ALMS);
        markCompleted();
        GameEngine.getInstance().addMessage("获得 " + book.getName(), MessagePanel.MessageType.ITEM);
        GameEngine.getInstance().showNotification("获得物品", "获得" + book.getName(), CenterNotification.Type.INFO);
        GameEngine.getInstance().showDialog(npc.getName(),
                "拿去吧。打开背包使用技能书即可学会。阿弥陀佛，少侠珍重。",
                Arrays.asList("多谢大师"), null);
    }

    /**
     * Creates the quest record when absent and advances one stage only if it is not completed.
     */
    private void markCompleted() {
        QuestSystem questSystem = QuestSystem.getInstance();
        if (questSystem.getQuestById(QUEST_ID) == null) {
            questSystem.acceptQuest(QUEST_ID);
        }
        QuestInfo quest = questSystem.getQuestById(QUEST_ID);
        if (quest != null && !quest.isCompleted()) {
            questSystem.advanceQuestStage(QUEST_ID);
        }
    }
}
