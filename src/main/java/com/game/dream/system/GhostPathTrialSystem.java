/*
 * Derives a ghost-path session's scroll speed from the number of successful clears, which is kept
 * as the title system counter "ghost_path_clear". onCleared advances that counter through the
 * title system, so each clear makes the next session faster until the speed cap is reached.
 */
package com.game.dream.system;

/**
 * 鬼影寻路试炼：连续通关累计速度倍率，并与称号进度绑定。
 */
public class GhostPathTrialSystem {

    /** 未通关前的基线滚动速度 */
    public static final float BASE_SCROLL_SPEED = 195f;
    /** 每累计一次通关增加的速度 */
    public static final float SCROLL_SPEED_PER_CLEAR = 28f;
    public static final float MAX_SCROLL_SPEED = 480f;
    /** 本局需跑完的世界坐标长度 */
    public static final float CLEAR_SCROLL_DISTANCE = 7500f;

    public static final int MAX_HEARTS = 3;

    private static final GhostPathTrialSystem INSTANCE = new GhostPathTrialSystem();

    public static GhostPathTrialSystem getInstance() {
        return INSTANCE;
    }

    private GhostPathTrialSystem() {
    }

    /** 与称号计数一致：成功通关次数 */
    public long getClearCount() {
        return TitleSystem.getInstance().getCounter("ghost_path_clear");
    }

    /** 本次开局滚动速度（根据累计通关递增，封顶） */
    public float getSessionScrollSpeed() {
        // Example: 0 clears give 195, 10 clears give 475, and 11 clears would give 503 but are
        // capped to 480.
        float s = BASE_SCROLL_SPEED + getClearCount() * SCROLL_SPEED_PER_CLEAR;
        return Math.min(MAX_SCROLL_SPEED, s);
    }

    /** 面板展示：第几档速度（从 1 开始） */
    public int getSpeedTierForDisplay() {
        // This number is not capped, so tier 12 and above all run at 480.
        return (int) getClearCount() + 1;
    }

    public void onCleared() {
        TitleSystem.getInstance().onGhostPathClear();
    }
}
