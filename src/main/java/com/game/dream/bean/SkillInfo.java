/*
 * A learned skill and its level, saved with the game.
 */
package com.game.dream.bean;

import com.game.dream.enums.SkillType;

/**
 * 技能记录。
 */
public class SkillInfo {
    private SkillType skillType;
    private int level;

    public SkillInfo() {
    }

    public SkillInfo(SkillType skillType, int level) {
        this.skillType = skillType;
        this.level = level;
    }

    public SkillType getSkillType() {
        return skillType;
    }

    public int getLevel() {
        return level;
    }
}
