/*
 * Chooses colours for sword rendering: the blade and glow colours step with weapon level at
 * thresholds 20, 40, 60, 80 and 100. The qi colour takes the blade colour for the weapon's level
 * and shifts it by a value derived from the weapon's attack, hit and id.
 */
package com.game.dream.utils;

import android.graphics.Color;

import com.game.dream.bean.EquipItemInfo;
import com.game.dream.item.EquipmentItem;

/**
 * 剑的展示色：剑刃随等级变色、剑气随武器数值略变。
 */
public final class SwordLook {

    private SwordLook() {
    }

    /**
     * 剑刃主色，随武器等级变化
     */
    public static int bladeColor(int weaponLevel) {
        if (weaponLevel >= 100) {
            return Color.rgb(255, 215, 0);
        }
        if (weaponLevel >= 80) {
            return Color.rgb(255, 165, 0);
        }
        if (weaponLevel >= 60) {
            return Color.rgb(200, 150, 255);
        }
        if (weaponLevel >= 40) {
            return Color.rgb(100, 200, 255);
        }
        if (weaponLevel >= 20) {
            return Color.rgb(180, 230, 200);
        }
        return Color.rgb(220, 220, 240);
    }

    /**
     * 剑刃外发光色
     */
    public static int glowArgb(int weaponLevel) {
        if (weaponLevel >= 100) {
            return Color.argb(120, 255, 200, 0);
        }
        if (weaponLevel >= 80) {
            return Color.argb(110, 255, 180, 0);
        }
        if (weaponLevel >= 60) {
            return Color.argb(100, 180, 100, 255);
        }
        if (weaponLevel >= 40) {
            return Color.argb(90, 80, 180, 255);
        }
        if (weaponLevel >= 20) {
            return Color.argb(80, 150, 220, 180);
        }
        return Color.argb(70, 200, 200, 255);
    }

    /**
     * 剑气颜色：以等级主色为底，随武器数值微调
     */
    public static int qiColor(EquipmentItem weapon) {
        // Without a weapon or its info, the level is 1 and the seed is 0, so the colour is the
        // base blade colour with a tint of h = −20.
        int level = 1;
        int seed = 0;
        if (weapon != null && weapon.getEquipItemInfo() != null) {
            EquipItemInfo info = weapon.getEquipItemInfo();
            level = Math.max(1, info.getLevel());
            seed = info.getAttack() * 31 + info.getHit() * 17 + info.getId();
        }
        return tint(bladeColor(level), seed);
    }

    /**
     * For a non-negative seed, h lies in −20 to 20: red rises by h, green by h / 2, and blue falls
     * by h. For example, seed 1723 gives 1723 % 41 = 1, so h = −19, and level-45 base (100, 200,
     * 255) becomes (81, 191, 255).
     */
    private static int tint(int base, int seed) {
        int h = (seed % 41) - 20;
        int r = clamp(Color.red(base) + h);
        int g = clamp(Color.green(base) + h / 2);
        int b = clamp(Color.blue(base) - h);
        return Color.rgb(r, g, b);
    }

    private static int clamp(int v) {
        // The floor of 40 keeps every channel at least slightly lit.
        return Math.max(40, Math.min(255, v));
    }
}
