/*
 * Lists the pond outlines that PondShapeUtil tests, stamps and draws.
 */
package com.game.dream.map.pond;

/** 程序化池塘拓扑类型（非图片贴图）。 */
public enum PondShapeType {
    OVAL,
    CIRCLE,
    ROUND_RECT,
    ROUND_PENTAGON,
    ROUND_HEXAGON
}
