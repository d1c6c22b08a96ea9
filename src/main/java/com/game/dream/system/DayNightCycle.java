/*
 * The game clock: seconds into the current game day, advanced by real time so that one game day
 * passes in five real minutes, and wrapping to 0 at midnight.
 */
package com.game.dream.system;

/**
 * 昼夜循环。
 */
public class DayNightCycle {

    public static final float DAY_SECONDS = 86400f;
    /** 每真实毫秒推进的游戏秒数：5 分钟一天 */
    public static final float GAME_SECONDS_PER_MS = DAY_SECONDS / (5 * 60 * 1000f);

    private float gameTimeSeconds;

    public DayNightCycle(float gameTimeSeconds) {
        this.gameTimeSeconds = gameTimeSeconds;
    }

    public void update(long deltaMs) {
        gameTimeSeconds = (gameTimeSeconds + deltaMs * GAME_SECONDS_PER_MS) % DAY_SECONDS;
    }

    public float getGameTimeSeconds() {
        return gameTimeSeconds;
    }
}
