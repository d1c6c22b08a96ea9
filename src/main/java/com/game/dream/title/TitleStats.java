/*
 * Defines the string keys of the per-player progress counters. An UnlockRule names one of these
 * through Builder.counter, reads it back with TitleProgressInfo.getCounter, and compares the
 * result against its minimum.
 */
package com.game.dream.title;

/**
 * 称号进度计数器 key 常量。
 */
public final class TitleStats {
    private TitleStats() {}

    /**
     * As with title ids, the string value is the key, and several values differ from their
     * constant names. For example, KILLS maps to enemy_kills and CRAFT maps to craft_count.
     */
    public static final String KILLS = "enemy_kills";
    public static final String DEATHS = "deaths";
    public static final String INN_DAYS = "inn_days";
    public static final String INN_REST = "inn_rest";
    public static final String TELEPORT = "teleport";
    public static final String CRAFT = "craft_count";
    /**
     * The value is plural (stock_trades) while the constant name is singular.
     */
    public static final String STOCK_TRADE = "stock_trades";
    public static final String STOCK_DIVIDEND = "stock_dividend";
    public static final String POTION_USE = "potion_use";
    public static final String HONGXIANG = "hongxiang";
    public static final String PET_HEAL = "pet_heal";
    public static final String LEVEL_PEAK = "level_peak";
    public static final String YAMEN_TALK = "yamen_talk";
    public static final String COACH_TRAVEL = "coach_travel";
    public static final String SHOP_BUY = "shop_buy";
    /**
     * The value is shop_open, not shop_window, so code reading this counter must use shop_open.
     */
    public static final String SHOP_WINDOW = "shop_open";
    public static final String MENGPO_TALK = "mengpo_talk";
    public static final String NPC_HEAL = "npc_heal";
    public static final String RING_TOSS_GAMES = "ring_toss_games";
    public static final String RING_TOSS_HITS = "ring_toss_hits";
    public static final String RING_TOSS_FAR = "ring_toss_far_hits";
    public static final String PET_CAPTURE = "pet_capture";
    public static final String LOTTERY_BUY = "lottery_buy";
    public static final String LOTTERY_PRIZE = "lottery_prize";
    public static final String BANK_DEPOSIT = "bank_deposit";
    public static final String DASH_COUNT = "dash_count";
    public static final String WAREHOUSE_EXPAND = "warehouse_expand";
    /**
     * The value says clear where the constant name says WIN.
     */
    public static final String ILLUSION_WIN = "illusion_clear";
    public static final String GAMBLE_BETS = "gamble_bets";
    /**
     * The value names a peak, while the constant name says DAY.
     */
    public static final String GAMBLE_NET_WIN_DAY = "gamble_net_win_peak";
    public static final String GAMBLE_WINS = "gamble_wins";
    public static final String GAMBLE_SEVEN = "gamble_seven";
    /**
     * The value names a streak rather than the BIG_ONLY of the constant name.
     */
    public static final String GAMBLE_BIG_ONLY = "gamble_big_streak";
    public static final String GHOST_PATH_CLEAR = "ghost_path_clear";
    public static final String SOUL_RETURN = "soul_return";
    public static final String GALLERY_VISIT = "gallery_visit";
}
