/*
 * The player's learned skills, kept in the current save. A skill book teaches its skill at level
 * 1. Sword qi can be cast in the surf ride only with a weapon worn.
 */
package com.game.dream.system;

import com.game.dream.bean.SaveInfo;
import com.game.dream.bean.SkillInfo;
import com.game.dream.enums.SkillType;
import com.game.dream.item.EquipmentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 技能系统。
 */
public class SkillSystem {

    private static SkillSystem instance;

    public static SkillSystem getInstance() {
        if (instance == null) {
            instance = new SkillSystem();
        }
        return instance;
    }

    private List<SkillInfo> skills() {
        SaveInfo save = SaveSystem.getInstance().getSaveInfo();
        return save != null ? save.getSkills() : new ArrayList<>();
    }

    /** 未学会时为 null */
    public SkillInfo getPlayerSkill(SkillType type) {
        for (SkillInfo skill : skills()) {
            if (skill.getSkillType() == type) {
                return skill;
            }
        }
        return null;
    }

    /** 学会技能（1 级）；已会则返回 false */
    public boolean learnSkill(SkillType type) {
        if (getPlayerSkill(type) != null) {
            return false;
        }
        skills().add(new SkillInfo(type, 1));
        return true;
    }

    /** 已学剑气且佩剑时返回剑气等级，否则 0 */
    public int tryCastSwordQiForSurfOverlay() {
        SkillInfo swordQi = getPlayerSkill(SkillType.MAIN_SwordQi);
        if (swordQi == null || ItemSystem.getInstance().getEquippedItem(EquipmentItem.Slot.WEAPON) == null) {
            return 0;
        }
        return swordQi.getLevel();
    }
}
