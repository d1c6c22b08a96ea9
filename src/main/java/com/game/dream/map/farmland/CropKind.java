/*
 * Lists the eight crop kinds that fields are assigned and then drawn as.
 */
package com.game.dream.map.farmland;

/**
 * 田地作物类型（8 种）。
 */
public enum CropKind {
    RICE,      // 稻谷
    CABBAGE,   // 白菜
    RADISH,    // 萝卜
    TOMATO,    // 番茄
    CORN,      // 玉米
    EGGPLANT,  // 茄子
    PEPPER,    // 辣椒
    CUCUMBER   // 黄瓜
}
