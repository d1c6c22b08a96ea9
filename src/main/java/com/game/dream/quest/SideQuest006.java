/*
 * Runs a side quest around a beggar NPC whose conversation branches on quest state held in
 * QuestSystem. Small alms only accept the quest. Large alms paid before completion accept it, move
 * it from stage 0 to 1 and open a book offer. After completion, large alms are a plain donation.
 * The offer ends either by paying BOOK_PRICE or by handing over all money; both grant the item and
 * run every remaining stage to completion. Money lives in RoleSystem, and the two static methods
 * recompute the NPC's quest marker from the stored quest.
 */
package com.game.dream.quest;

import com.game.dream.GameEngine;
import com.game.dream.bean.QuestInfo;
import com.game.dream.bean.RoleInfo;
import com.game.dream.item.Item;
import com.game.dream.item.ItemCreator;
import com.game.dream.npc.Npc;
import com.game.dream.panel.MessagePanel;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.MapSystem;
import com.game.dream.system.NpcSystem;
import com.game.dream.system.QuestSystem;
import com.game.dream.system.RoleSystem;
import com.game.dream.ui.CenterNotification;
import com.game.dream.ui.DialogBox;

import java.util.Arrays;
import java.util.List;

/**
 * 支线任务：老丐化缘。
 */
public class SideQuest006 implements ISideQuest {

    /**
     * Key for every QuestSystem lookup, accept and stage advance in this class.
     */
    public static final int QUEST_ID = 9;
    public static final int NPC_ID = 100121;

    /**
     * ALMS_SMALL never advances the quest; only ALMS_LARGE paid before completion leads on to the
     * book offer.
     */
    private static final int ALMS_SMALL = 500;
    private static final int ALMS_LARGE = 5000;
    private static final int BOOK_PRICE = 38888;

    @Override
    public String getSideQuestName() {
        return "老丐化缘";
    }

    @Override
    public boolean handleQuestConversation(Npc npc) {
        // Returning false for any other NPC lets the caller try other quests; true means this
        // class has taken over the dialog.
        if (npc.getId() != NPC_ID) {
            return false;
        }
        handleBeggarConversation(npc);
        return true;
    }

    /**
     * The beggar shows a quest marker while the quest is unaccepted (null) or not yet completed;
     * the loop stops at the first matching id, so any later duplicate is left as it was.
     */
    public static void applyToQingxiNpcs(List<Npc> npcList) {
        if (npcList == null) return;
        QuestInfo quest = QuestSystem.getInstance().getQuestById(QUEST_ID);
        for (Npc npc : npcList) {
            if (npc.getId() == NPC_ID) {
                npc.setHasQuest(quest == null || !quest.isCompleted());
                break;
            }
        }
    }

    /**
     * Same marker rule as applyToQingxiNpcs, applied to the live NPC; nothing happens if it is not
     * found.
     */
    public static void syncWorld() {
        Npc beggar = NpcSystem.getInstance().findNpc(MapSystem.MAP_QINGXI, NPC_ID);
        if (beggar == null) return;
        QuestInfo quest = QuestSystem.getInstance().getQuestById(QUEST_ID);
        beggar.setHasQuest(quest == null || !quest.isCompleted());
    }

    private void handleBeggarConversation(Npc npc) {
        QuestInfo quest = QuestSystem.getInstance().getQuestById(QUEST_ID);
        // An active quest at stage 1 or higher means the large alms were already paid, so the
        // player returns straight to the offer without paying again.
        if (quest != null && quest.isActive() && quest.getStage() >= 1 && !quest.isCompleted()) {
            showBookOffer(npc);
            return;
        }
        showAlmsDialog(npc);
    }

    private void showAlmsDialog(Npc npc) {
        GameEngine.getInstance().showDialog(
            npc.getName(),
            "这位少侠，行行好，给点钱吧，可怜可怜我这把老骨头。",
            Arrays.asList("给500", "给5000", "不给了"),
            new DialogBox.DialogListener() {
                @Override
                public void onOptionSelected(int optionIndex) {
                    // Index 2 ("不给了") and any other index close the dialog with no effect.
                    if (optionIndex == 0) {
                        giveSmallAlms(npc);
                    } else if (optionIndex == 1) {
                        giveLargeAlms(npc);
                    }
                }
            }
        );
    }

    private void giveSmallAlms(Npc npc) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        // Returning here leaves both money and quest state untouched.
        if (role.getMoney() < ALMS_SMALL) {
            GameEngine.getInstance().showCenterToast("金钱不足，需要" + ALMS_SMALL, 2000);
            return;
        }
        RoleSystem.getInstance().removeMoney(ALMS_SMALL);
        // The quest is created only when missing, so repeated small gifts never reset or advance
        // it.
        ensureAccepted();
        GameEngine.getInstance().showDialog(
            npc.getName(),
            "多谢少侠！少侠真是大好人，改日一定好好报答。",
            Arrays.asList("不客气"),
            null
        );
    }

    private void giveLargeAlms(Npc npc) {
        QuestInfo quest = QuestSystem.getInstance().getQuestById(QUEST_ID);
        // Once completed, the 5000 is taken as a donation only; quest state and the marker are not
        // changed.
        if (quest != null && quest.isCompleted()) {
            RoleInfo role = RoleSystem.getInstance().getRoleInfo();
            if (role.getMoney() < ALMS_LARGE) {
                GameEngine.getInstance().showCenterToast("金钱不足，需要" + ALMS_LARGE, 2000);
                return;
            }
            RoleSystem.getInstance().removeMoney(ALMS_LARGE);
            GameEngine.getInstance().showDialog(
                npc.getName(),
                "多谢少侠！少侠真是大好人。",
                Arrays.asList("不客气"),
                null
            );
            return;
        }

        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (role.getMoney() < ALMS_LARGE) {
            GameEngine.getInstance().showCenterToast("金钱不足，需要" + ALMS_LARGE, 2000);
            return;
        }

        // Order matters: advanceToBookOffer needs an existing active quest, which ensureAccepted
        // supplies. Example: with 6000 money the player keeps 1000 and the quest moves to stage 1.
        RoleSystem.getInstance().removeMoney(ALMS_LARGE);
        ensureAccepted();
        advanceToBookOffer();
        showBookOffer(npc);
    }

    private void showBookOffer(Npc npc) {
        GameEngine.getInstance().showDialog(
            npc.getName(),
            "哎呀！少侠这一出手，老汉就知道你绝非凡人。看你这相貌骨骼，便是万中无一的武学奇才！老汉深藏一本《如来神掌》，你我有缘。这无价之宝不要98888，也不要68888，只要38888，就可以带回家！",
            Arrays.asList("38888拿下", "算了我不要了", "我没这么多钱啊"),
            new DialogBox.DialogListener() {
                @Override
                public void onOptionSelected(int optionIndex) {
                    if (optionIndex == 0) {
                        buyBookAtPrice(npc);
                    } else if (optionIndex == 1) {
                        showUninterested(npc);
                    } else if (optionIndex == 2) {
                        showGiveAllOffer(npc);
                    }
                }
            }
        );
    }

    private void buyBookAtPrice(Npc npc) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (role.getMoney() < BOOK_PRICE) {
            GameEngine.getInstance().showCenterToast("金钱不足，需要" + BOOK_PRICE, 2000);
            return;
        }
        // The book is added before money is removed, so a full bag returns early and the player
        // keeps the 38888.
        if (!tryGiveBook()) return;
        RoleSystem.getInstance().removeMoney(BOOK_PRICE);
        completeQuest(npc);
        GameEngine.getInstance().showDialog(
            npc.getName(),
            "成交！少侠好眼力，这本上册你拿去好好参详。记住，真传只在口授，书里的东西嘛……呵呵。",
            Arrays.asList("我收下了"),
            null
        );
    }

    private void showGiveAllOffer(Npc npc) {
        GameEngine.getInstance().showDialog(
            npc.getName(),
            "没那么多也没关系，你有多少给多少，今日就当交个朋友。",
            Arrays.asList("把身上所有钱给他", "算了我不要了"),
            new DialogBox.DialogListener() {
                @Override
                public void onOptionSelected(int optionIndex) {
                    if (optionIndex == 0) {
                        giveAllMoneyForBook(npc);
                    } else {
                        // Covers index 1 and any other value.
                        showUninterested(npc);
                    }
                }
            }
        );
    }

    private void giveAllMoneyForBook(Npc npc) {
        // Needs no balance check: the book is granted whatever the player holds.
        if (!tryGiveBook()) return;
        // The balance becomes zero however large it was, so 12000 and 0 both end at 0.
        RoleSystem.getInstance().getRoleInfo().setMoney(0L);
        completeQuest(npc);
        GameEngine.getInstance().showDialog(
            npc.getName(),
            "痛快！少侠倾囊相授这份缘法，这本《如来神掌》上册便归你了。",
            Arrays.asList("我收下了"),
            null
        );
    }

    private void showUninterested(Npc npc) {
        GameEngine.getInstance().showDialog(
            npc.getName(),
            "小伙子不识货啊……这可是万中无一的机缘，错过可惜。",
            Arrays.asList("告辞"),
            null
        );
    }

    private boolean tryGiveBook() {
        Item book = ItemCreator.createRuLaiShenZhangVolume1();
        // On failure the toast shows and false is returned; callers then skip payment and
        // completion.
        boolean added = ItemSystem.getInstance().addItem(book, 1);
        if (!added) {
            GameEngine.getInstance().showCenterToast("背包已满，请先整理后再来", 2000);
            return false;
        }
        GameEngine.getInstance().addMessage("获得 " + book.getName(),
            MessagePanel.MessageType.ITEM);
        GameEngine.getInstance().showNotification("获得物品", "获得" + book.getName(),
            CenterNotification.Type.INFO);
        return true;
    }

    private void ensureAccepted() {
        QuestSystem questSystem = QuestSystem.getInstance();
        if (questSystem.getQuestById(QUEST_ID) == null) {
            questSystem.acceptQuest(QUEST_ID);
        }
    }

    private void advanceToBookOffer() {
        QuestInfo quest = QuestSystem.getInstance().getQuestById(QUEST_ID);
        // Advances only from stage 0, so a repeat call cannot push the quest past the offer stage.
        if (quest != null && quest.isActive() && quest.getStage() == 0) {
            QuestSystem.getInstance().advanceQuestStage(QUEST_ID);
        }
    }

    private void completeQuest(Npc npc) {
        QuestSystem questSystem = QuestSystem.getInstance();
        // Ensures a quest record exists, so a purchase reached without prior acceptance still has
        // something to complete.
        ensureAccepted();
        QuestInfo quest = questSystem.getQuestById(QUEST_ID);
        if (quest != null && quest.isActive()) {
            // Advance through all remaining stages until the quest is no longer active
            while (quest.isActive()) {
                questSystem.advanceQuestStage(QUEST_ID);
            }
        }
        // Clears the marker at once instead of waiting for the next syncWorld or
        // applyToQingxiNpcs.
        npc.setHasQuest(false);
        GameEngine.getInstance().showNotification("任务完成", "老丐化缘完成",
            CenterNotification.Type.QUEST_COMPLETE);
    }
}
