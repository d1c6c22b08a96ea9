/*
 * A skill book: using it from the bag teaches its skill, and is used up only when the skill was
 * not known yet.
 */
package com.game.dream.item;

import com.game.dream.enums.SkillType;
import com.game.dream.system.SkillSystem;

/**
 * 技能书。
 */
public class SkillBookItem extends Item {

    private final SkillType skillType;

    public SkillBookItem(int id, SkillType skillType) {
        super(id, skillType.getDisplayName() + "技能书", "使用后学会「" + skillType.getDisplayName() + "」。",
                Type.SKILL_BOOK, Rarity.Rarity_3, 1, 2000);
        this.skillType = skillType;
    }

    public SkillType getSkillType() {
        return skillType;
    }

    @Override
    public boolean use() {
        return SkillSystem.getInstance().learnSkill(skillType);
    }
}
