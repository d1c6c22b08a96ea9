/*
 * Saved lottery state kept as plain fields with accessors: the player's ticket number and the draw
 * round it belongs to, the current round and how far into it the period has run, and a record of
 * the most recent draw and its settlement. Only the elapsed-time setter enforces a rule; every
 * other value is stored exactly as given, so keeping the round numbers consistent with each other
 * is left to callers.
 */
package com.game.dream.bean;

public class LotteryInfo {
    /** 号码牌号码 */
    private int ticketNumber;
    /** 号码牌对应周期 */
    private int ticketDrawRound;
    /** 当前开奖周期索引 */
    private int currentDrawRound;
    /** 当前周期已过时间（毫秒，不小于 0） */
    private long periodElapsedMs;

    /** 上次开奖号码 */
    private int lastWinningNumber;
    /** 上次开奖周期 */
    private int lastDrawRound;
    /** 上次已结算开奖周期 */
    private int lastSettledDrawRound;
    /** 上次玩家号码 */
    private int lastPlayerNumber;
    /** 上次奖金 */
    private long lastPrizeSilver;


    public int getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(int ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public int getTicketDrawRound() {
        return ticketDrawRound;
    }

    public void setTicketDrawRound(int ticketDrawRound) {
        this.ticketDrawRound = ticketDrawRound;
    }

    public int getCurrentDrawRound() {
        return currentDrawRound;
    }

    public void setCurrentDrawRound(int currentDrawRound) {
        this.currentDrawRound = currentDrawRound;
    }

    public long getPeriodElapsedMs() {
        return periodElapsedMs;
    }

    /**
     * Negative input is clamped to zero: setPeriodElapsedMs(-500) stores 0, so the getter never
     * returns a negative value, while values of zero or more are stored unchanged.
     */
    public void setPeriodElapsedMs(long periodElapsedMs) {
        this.periodElapsedMs = Math.max(0L, periodElapsedMs);
    }

    public int getLastWinningNumber() {
        return lastWinningNumber;
    }

    public void setLastWinningNumber(int lastWinningNumber) {
        this.lastWinningNumber = lastWinningNumber;
    }

    public int getLastDrawRound() {
        return lastDrawRound;
    }

    public void setLastDrawRound(int lastDrawRound) {
        this.lastDrawRound = lastDrawRound;
    }

    public int getLastSettledDrawRound() {
        return lastSettledDrawRound;
    }

    public void setLastSettledDrawRound(int lastSettledDrawRound) {
        this.lastSettledDrawRound = lastSettledDrawRound;
    }

    public int getLastPlayerNumber() {
        return lastPlayerNumber;
    }

    public void setLastPlayerNumber(int lastPlayerNumber) {
        this.lastPlayerNumber = lastPlayerNumber;
    }

    public long getLastPrizeSilver() {
        return lastPrizeSilver;
    }

    public void setLastPrizeSilver(long lastPrizeSilver) {
        this.lastPrizeSilver = lastPrizeSilver;
    }
}
