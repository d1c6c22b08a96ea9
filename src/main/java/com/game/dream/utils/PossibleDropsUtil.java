/*
 * Fills an enemy's drop pool by scene level: the village fields (1), the undersea maze (3) and the
 * dragon palace gate (4). It only adds to the pool and never asks the enemy for its list, which is
 * what calls it.
 */
package com.game.dream.utils;

import com.game.dream.enemy.Enemy;
import com.game.dream.item.EquipCreator;
import com.game.dream.item.ItemCreator;

/**
 * 各场景的可能掉落。
 */
public final class PossibleDropsUtil {

    private PossibleDropsUtil() {
    }

    public static void addPossibleDrops_sceneLevel1(Enemy enemy) {
        enemy.addPossibleDrop(ItemCreator.createBuildEquipIron(10));
        enemy.addPossibleDrop(ItemCreator.createGemstone(1));
        enemy.addPossibleDrop(ItemCreator.createXiLianStone(10));
        enemy.addPossibleDrop(ItemCreator.createCaptureCharm());
    }

    public static void addPossibleDrops_sceneLevel3(Enemy enemy) {
        enemy.addPossibleDrop(ItemCreator.createBuildEquipIron(30));
        enemy.addPossibleDrop(ItemCreator.createGemstone(2));
        enemy.addPossibleDrop(ItemCreator.createXiLianStone(30));
        enemy.addPossibleDrop(EquipCreator.createEquip(30, null));
    }

    public static void addPossibleDrops_sceneLevel4(Enemy enemy) {
        enemy.addPossibleDrop(ItemCreator.createBuildEquipIron(40));
        enemy.addPossibleDrop(ItemCreator.createGemstone(3));
        enemy.addPossibleDrop(ItemCreator.createBuildEquipBook(40, null));
        enemy.addPossibleDrop(EquipCreator.createEquip(40, null));
    }
}
