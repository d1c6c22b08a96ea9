/*
 * Holds the immutable definition of one title: its id, display name, rarity, hidden flag, hint,
 * and the UnlockRule that decides when a player earns it. Every field is set once in the
 * constructor.
 */
package com.game.dream.title;

import com.game.dream.enums.TitleRarity;

/**
 * 称号静态定义。
 */
public class TitleDef {
    public final String id;
    public final String displayName;
    public final TitleRarity rarity;
    /** 隐藏称号 */
    public final boolean hidden;
    public final String hint;
    public final UnlockRule rule;

    public TitleDef(String id, String displayName, TitleRarity rarity,
                    boolean hidden, String hint, UnlockRule rule) {
        this.id = id;
        this.displayName = displayName;
        this.rarity = rarity;
        this.hidden = hidden;
        this.hint = hint;
        this.rule = rule;
    }
}
