/*
 * Saved gambling-table state: a signed running net of silver for the day and the game day that
 * total belongs to, both read and written through plain accessors.
 */
package com.game.dream.bean;

/**
 * 赌桌存档信息。
 */
public class GamblingInfo {
    /** 今日净银两：正数=净赚，负数=净亏 */
    private long dailyNetSilver;
    /** 记录时的游戏天数 */
    private int recordedGameDay;

    public int getRecordedGameDay() {
        return recordedGameDay;
    }

    public void setRecordedGameDay(int recordedGameDay) {
        this.recordedGameDay = recordedGameDay;
    }

    public long getDailyNetSilver() {
        return dailyNetSilver;
    }

    public void setDailyNetSilver(long dailyNetSilver) {
        this.dailyNetSilver = dailyNetSilver;
    }
}
