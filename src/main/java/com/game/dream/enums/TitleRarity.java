/*
 * Defines the title rarity tiers and maps each one to a fixed ARGB colour.
 */
package com.game.dream.enums;

public enum TitleRarity {
    FAN,
    MING,
    QI,
    LEGEND,
    HIDDEN;

    /**
     * The top byte is alpha, and every result uses 0xFF, so all colours are fully opaque.
     */
    public int getColorArgb() {
        switch (this) {
            case FAN:
                return 0xFFFFF4C8;
            case MING:
                return 0xFF82FFAA;
            case QI:
                return 0xFF96D2FF;
            case LEGEND:
                return 0xFFFFE650;
            // HIDDEN shares the default branch's colour.
            case HIDDEN:
            default:
                return 0xFFF0B4FF;
        }
    }
}
