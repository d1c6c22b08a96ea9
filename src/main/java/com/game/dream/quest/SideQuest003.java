/*
 * Handles talks with one NPC for a side quest that gives the sword-qi skill book.
 * handleQuestConversation claims only that NPC and then picks one of three dialogs: the quest is
 * completed, the player already knows the skill, or the player is offered the book. Accepting the
 * offer adds the book to the bag. If the weapon slot is empty, it also creates and equips a
 * level-10 sword, and the text that describes the sword feeds the notification and the choice of
 * thank-you line. Both the skill-known branch and a successful gift go through markCompleted.
 */
package com.game.dream.quest;

import com.game.dream.GameEngine;
import com.game.dream.bean.QuestInfo;
import com.game.dream.bean.SkillInfo;
import com.game.dream.enums.SkillType;
import com.game.dream.item.EquipCreator;
import com.game.dream.item.EquipmentItem;
import com.game.dream.item.Item;
import com.game.dream.item.ItemCreator;
import com.game.dream.npc.Npc;
import com.game.dream.panel.MessagePanel;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.QuestSystem;
import com.game.dream.system.SkillSystem;
import com.game.dream.ui.CenterNotification;
import com.game.dream.ui.DialogBox;

import java.util.Arrays;

/**
 * 支线003：清风赠书
 * 赠予剑气技能书；若少侠尚未佩戴武器，另赠一把十级无级别剑并自动装备。
 */
public class SideQuest003 implements ISideQuest {

    /**
     * Only an NPC with this id is handled; any other NPC makes handleQuestConversation return
     * false.
     */
    public static final int NPC_ID = 100111;
    public static final int QUEST_ID = 6;

    @Override
    public String getSideQuestName() {
        return "清风赠书";
    }

    @Override
    public boolean handleQuestConversation(Npc npc) {
        // Returning false lets the caller try another side quest for this NPC.
        if (npc.getId() != NPC_ID) {
            return false;
        }
        handleQingFengConversation(npc);
        return true;
    }

    private void handleQingFengConversation(Npc npc) {
        QuestSystem questSystem = QuestSystem.getInstance();
        QuestInfo quest = questSystem.getQuestById(QUEST_ID);
        if (quest != null && quest.isCompleted()) {
            GameEngine.getInstance().showDialog(npc.getName(),
                    "剑气心法已赠予少侠。佩剑在手，挥剑即可发出剑气，勤加修炼便是。",
                    Arrays.asList("告辞"), null);
            return;
        }
        // A player who has learned the skill at level 1 or higher gets no book, but the quest is
        // still recorded as done.
        SkillInfo swordQi = SkillSystem.getInstance().getPlayerSkill(SkillType.MAIN_SwordQi);
        if (swordQi != null && swordQi.getLevel() >= 1) {
            markCompleted(questSystem);
            GameEngine.getInstance().showDialog(npc.getName(),
                    "少侠已通晓剑气，贫道便不多言了。佩剑在手，方可施展。",
                    Arrays.asList("告辞"), null);
            return;
        }
        String message = "少侠初入江湖，村外妖兽横行。贫道这里有一本剑气心法，赠予少侠。"
                + "收入行囊后使用，即可学会剑气。记得先佩上一把剑，无剑则剑气难发。";
        GameEngine.getInstance().showDialog(npc.getName(), message,
                Arrays.asList("领取剑气技能书", "下次再说"),
                new DialogBox.DialogListener() {
                    @Override
                    public void onOptionSelected(int optionIndex) {
                        // Only the first option gives the book; "下次再说" closes the dialog and
                        // leaves the quest open.
                        if (optionIndex == 0) {
                            giveSwordQiBook(npc);
                        }
                    }
                });
    }

    private void giveSwordQiBook(Npc npc) {
        Item book = ItemCreator.createSkillBook(SkillType.MAIN_SwordQi);
        boolean added = ItemSystem.getInstance().addItem(book, 1);
        // The gift stops on a full bag before the quest is marked, so the player can come back and
        // claim again.
        if (!added) {
            GameEngine.getInstance().showCenterToast("背包已满，请先整理后再来领取", 2000);
            return;
        }
        String extraMsg = "";
        // The sword comes only after the book is in the bag and only while the weapon slot is
        // empty. If the sword cannot be placed, the book is kept and the quest is still completed.
        if (ItemSystem.getInstance().getEquippedItem(EquipmentItem.Slot.WEAPON) == null) {
            extraMsg = giveStarterSword();
        }
        markCompleted(QuestSystem.getInstance());
        GameEngine.getInstance().addMessage("获得 " + book.getName(), MessagePanel.MessageType.ITEM);
        GameEngine.getInstance().showNotification("获得物品", "获得" + book.getName() + extraMsg,
                CenterNotification.Type.INFO);
        String thanks;
        // An empty extraMsg means no sword was given, whether the slot was full, creation returned
        // null or the bag was full, and it picks the shorter thanks.
        if (extraMsg.isEmpty()) {
            thanks = "拿去吧。打开背包使用技能书，便可学会剑气。少侠珍重。";
        } else {
            thanks = "少侠尚未佩剑，贫道另赠一把十级无级别剑。佩上剑再用技能书，即可施展剑气。";
        }
        GameEngine.getInstance().showDialog(npc.getName(), thanks,
                Arrays.asList("多谢道长"), null);
    }

    private String giveStarterSword() {
        EquipCreator.EquipCreatorExtraInfo extraInfo = new EquipCreator.EquipCreatorExtraInfo();
        extraInfo.isWuJiBie = true;
        // Requests equipment level 10 for the weapon slot with the isWuJiBie flag set.
        EquipmentItem sword = EquipCreator.createEquip(10, EquipmentItem.Slot.WEAPON, extraInfo);
        if (sword == null) {
            return "";
        }
        boolean added = ItemSystem.getInstance().addItem(sword, 1);
        if (!added) {
            GameEngine.getInstance().showCenterToast("背包已满，无级别剑未能放入", 2000);
            return "";
        }
        // The sword is equipped right after it is added, which fills the slot checked in
        // giveSwordQiBook.
        ItemSystem.getInstance().equipItem(sword);
        GameEngine.getInstance().addMessage("获得 " + sword.getName(), MessagePanel.MessageType.ITEM);
        // The leading "、" joins the sword name onto the notification text, giving "获得" + book name
        // + "、" + sword name.
        return "、" + sword.getName();
    }

    /**
     * Creates the quest record when absent, then advances it one stage unless it is already
     * completed, so repeated calls never push a completed quest further.
     */
    private void markCompleted(QuestSystem questSystem) {
        if (questSystem.getQuestById(QUEST_ID) == null) {
            questSystem.acceptQuest(QUEST_ID);
        }
        QuestInfo quest = questSystem.getQuestById(QUEST_ID);
        if (quest != null && !quest.isCompleted()) {
            questSystem.advanceQuestStage(QUEST_ID);
        }
    }
}
