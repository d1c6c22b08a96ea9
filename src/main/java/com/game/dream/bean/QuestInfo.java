/*
 * The saved record of one accepted quest: its id, the stage it has reached out of how many, when
 * it was accepted, and whether it is completed. QuestSystem hands out and changes these records
 * in place.
 */
package com.game.dream.bean;

/**
 * 任务记录。
 */
public class QuestInfo {
    private int questId;
    private int stage;
    private int stageCount;
    private boolean completed;
    private long acceptTime;

    public QuestInfo() {
    }

    public QuestInfo(int questId, int stageCount, long acceptTime) {
        this.questId = questId;
        this.stageCount = stageCount;
        this.acceptTime = acceptTime;
    }

    public int getQuestId() {
        return questId;
    }

    public int getStage() {
        return stage;
    }

    public int getStageCount() {
        return stageCount;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /** 已接取且未完成 */
    public boolean isActive() {
        return !completed;
    }

    public long getAcceptTime() {
        return acceptTime;
    }
}
