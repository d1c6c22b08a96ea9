/*
 * The player's skills, each with the name shown in the game.
 */
package com.game.dream.enums;

public enum SkillType {
    MAIN_SwordQi("剑气"),
    MAIN_JinGangHuTi("金刚护体"),
    MAIN_MiaoShouHuiChun("妙手回春");

    private final String displayName;

    SkillType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
