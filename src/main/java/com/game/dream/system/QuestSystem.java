/*
 * Keeps the current save's quest records. A quest exists once accepted, starts at stage 0 and
 * is completed when it advances past its last stage; the records are the save's own, so they are
 * saved and loaded with it.
 */
package com.game.dream.system;

import com.game.dream.bean.QuestInfo;
import com.game.dream.bean.SaveInfo;
import com.game.dream.quest.SideQuest005;
import com.game.dream.quest.SideQuest006;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务系统。
 */
public class QuestSystem {

    private static QuestSystem instance;

    public static QuestSystem getInstance() {
        if (instance == null) {
            instance = new QuestSystem();
        }
        return instance;
    }

    /** 各支线的阶段数：6、7、10 一步完成，8、9 两步 */
    private static int stageCount(int questId) {
        return questId == SideQuest005.QUEST_ID || questId == SideQuest006.QUEST_ID ? 2 : 1;
    }

    private List<QuestInfo> quests() {
        SaveInfo save = SaveSystem.getInstance().getSaveInfo();
        return save != null ? save.getQuests() : new ArrayList<>();
    }

    /** 未接取时为 null；返回的是可直接修改的存档记录 */
    public QuestInfo getQuestById(int questId) {
        for (QuestInfo quest : quests()) {
            if (quest.getQuestId() == questId) {
                return quest;
            }
        }
        return null;
    }

    public void acceptQuest(int questId) {
        if (getQuestById(questId) == null) {
            quests().add(new QuestInfo(questId, stageCount(questId), System.currentTimeMillis()));
        }
    }

    public void advanceQuestStage(int questId) {
        QuestInfo quest = getQuestById(questId);
        if (quest == null || quest.isCompleted()) {
            return;
        }
        quest.setStage(quest.getStage() + 1);
        if (quest.getStage() >= quest.getStageCount()) {
            quest.setCompleted(true);
        }
    }
}
