/*
 * Collects the string ids of the titles as compile-time constants, so definitions and other code
 * refer to a title by one shared value instead of retyped literals. The string value, not the
 * constant name, is what a TitleDef carries in its id field. Several names differ from their
 * values, so search by value when tracing a stored id.
 */
package com.game.dream.title;

/**
 * 称号 id 常量。
 */
public final class TitleIds {
    /**
     * The private constructor stops instantiation, so the class only exposes static constants.
     */
    private TitleIds() {}

    /**
     * Values are lowercase snake_case and all distinct. Two constants with the same value could
     * not be told apart by any lookup on the string.
     */
    public static final String NORTH_SOUTH = "north_south";
    public static final String EAST_GATE = "east_gate";
    public static final String FOOTPRINT = "footprint";
    public static final String YANLUO_WALKER = "yanluo_walker";
    public static final String MING_GUARD = "ming_guard";
    public static final String MAZE_THREE = "maze_three";
    public static final String HELL_RUNNER = "hell_runner";
    public static final String COACH_WANDER = "coach_wander";
    public static final String MANUAL_LEVEL = "manual_level";
    public static final String LEVEL_TEN = "level_ten";
    public static final String LEVEL_THIRTY = "level_thirty";
    public static final String LEVEL_FIFTY = "level_fifty";
    public static final String DASH_WIND = "dash_wind";
    public static final String PET_RENAME = "pet_rename";
    public static final String TAVERN_BATTLE = "tavern_battle";
    public static final String YAMEN_PEN = "yamen_pen";
    public static final String YELLOW_SPRING = "yellow_spring";
    public static final String WEST_GHOST = "west_ghost";
    public static final String RED_LANTERN = "red_lantern";
    public static final String BEGGAR_MEMORY = "beggar_memory";
    public static final String SHEN_STUDENT = "shen_student";
    public static final String MONSTER_FRIEND = "monster_friend";
    public static final String ASSIST_GURU = "assist_guru";
    public static final String WATER_MAZE_2 = "water_maze_2";
    public static final String ILLUSION_CUT = "illusion_cut";
    public static final String WATER_MAZE_3 = "water_maze_3";
    public static final String INN_SNORE = "inn_snore";
    public static final String TICKET_STUB = "ticket_stub";
    public static final String HELL_FOUR = "hell_four";
    public static final String QI_COACH = "qi_coach";
    public static final String QI_TELEPORT = "qi_teleport";
    public static final String QI_BOSS_HUNTER = "qi_boss_hunter";
    public static final String SEABED_DEEP = "seabed_deep";
    public static final String YUELAI_STONE = "yuelai_stone";
    public static final String DAODONG_RICE = "daodong_rice";
    public static final String NANJIANG_POISON = "nanjiang_poison";
    public static final String LONGQUAN_GUEST = "longquan_guest";
    public static final String DONGHAI_LISTENER = "donghai_listener";
    public static final String XIBU_CAMEL = "xibu_camel";
    public static final String JINLING_GUEST = "jinling_guest";
    public static final String JINLING_FOUR = "jinling_four";
    public static final String PEIYUAN_DISCIPLE = "peiyuan_disciple";
    public static final String TAOQUAN_GUEST = "taoquan_guest";
    public static final String HONGXIANG_FRIEND = "hongxiang_friend";
    public static final String CHIEF_FRIEND = "chief_friend";
    public static final String VET_FRIEND = "vet_friend";
    public static final String CUICAN_EYE = "cuican_eye";
    public static final String SHUYING_FAN = "shuying_fan";
    public static final String CANGJING_READER = "cangjing_reader";
    public static final String QINGXI_OUT = "qingxi_out";
    public static final String TAOQUAN_SHARP = "taoquan_sharp";
    public static final String OUYE_HAMMER = "ouye_hammer";
    public static final String MING_MERCHANT = "ming_merchant";
    public static final String SLAYER = "slayer";
    public static final String DEATH_SEEKER = "death_seeker";
    public static final String ONLY_LOOK = "only_look";
    public static final String PRACTICE_HARD = "practice_hard";
    public static final String POOR_BRAVE = "poor_brave";
    public static final String POTION_LOVER = "potion_lover";
    public static final String SILVER_TONGUE = "silver_tongue";
    public static final String ZUI_XIAN_FAN = "zui_xian_fan";
    public static final String ILLUSION_ADDICT = "illusion_addict";
    public static final String MENGPO_NO = "mengpo_no";
    public static final String BANK_NIGHT = "bank_night";
    public static final String WORLD_MAP = "world_map";
    public static final String MINIMAP_WALK = "minimap_walk";
    public static final String FOUR_CORNER = "four_corner";
    public static final String MIRROR_SHRIMP = "mirror_shrimp";
    public static final String RETURN_SOUL = "return_soul";
    public static final String DAWN_TRAIN = "dawn_train";
    public static final String SEVEN_EATER = "seven_eater";
    public static final String GENERAL_STORE = "general_store";
    public static final String BAG_HEAVEN = "bag_heaven";
    public static final String SHOP_KING_PIN = "shop_king_pin";
    public static final String XUANJI_DISCIPLE = "xuanji_disciple";
    public static final String HUICHUN_PILL = "huichun_pill";
    public static final String PET_LEGION = "pet_legion";
    public static final String PRISON_BIRD = "prison_bird";
    public static final String TILI_BROKEN = "tili_broken";
    public static final String CAPTURE_HAND = "capture_hand";
    public static final String CAPTURE_FAIL = "capture_fail";
    /**
     * The value has an extra _streak suffix that the constant name lacks.
     */
    public static final String LOTTERY_LOSING = "lottery_losing_streak";
    public static final String LEGEND_TYRANT = "legend_tyrant";
    public static final String LEGEND_KILLER = "legend_killer";
    public static final String LEGEND_JACKPOT = "legend_jackpot";
    public static final String BUILD_EQUIP = "build_equip";
    public static final String EQUIP_SELL = "equip_sell";
    public static final String FAN_DUCK = "fan_duck";
    public static final String FAN_ROOSTER = "fan_rooster";
    public static final String GHOST_NIGHT = "ghost_night";
    public static final String HEALER = "healer";
    public static final String HUOLI_FULL = "huoli_full";
    public static final String NETHER_STEP = "nether_step";
    public static final String QIANMA_DEBT = "qianma_debt";
    public static final String QIANMA_UNLUCK = "qianma_unluck";
    public static final String RICH_NO_MORE = "rich_no_more";
    /**
     * The value adds a _flip suffix that is not in the constant name.
     */
    public static final String SKILL_PAGE = "skill_page_flip";
    public static final String SOUL_GUEST = "soul_guest";
    public static final String STOCK_WHALE = "stock_whale";
    public static final String TAOQUAN_RING_KING = "taoquan_ring_king";
    public static final String THREE_MIN_HERO = "three_min_hero";

    // 隐藏称号
    public static final String HIDDEN_WUMING = "hidden_wuming";
    public static final String HIDDEN_POINT_SEVEN_GOD = "hidden_point_seven_god";
    /**
     * The value shares no words with the constant name, so renaming must leave the string as it
     * is.
     */
    public static final String HIDDEN_JACKPOT_AFTER = "hidden_firework_ash";
    public static final String HIDDEN_DREAMER = "hidden_dreamer";
    /**
     * The value says never_gamble where the constant name says NEVER_BET.
     */
    public static final String HIDDEN_NEVER_BET = "hidden_never_gamble";
    /**
     * Here the name and the value agree apart from case.
     */
    public static final String HIDDEN_WINDOW_SHOP = "hidden_window_shop";

    /**
     * The ids from here on sit after the hidden group but carry no hidden_ prefix. Their position
     * in the file has no effect on behaviour.
     */
    public static final String JIANGHU_NEW = "jianghu_new";
    public static final String STALL_BROWSE = "stall_browse";
    public static final String CORAL_LOST = "coral_lost";
    public static final String UNDERSEA_PEARL = "undersea_pearl";
    public static final String EIGHT_MILLION_DREAM = "eight_million_dream";
    public static final String FIREWORK_JOY = "firework_joy";
    public static final String HALL_WANDER = "hall_wander";
    public static final String SHAREHOLDER = "shareholder";
    public static final String GUIDE_KING = "guide_king";
    public static final String CHASE_FALL = "chase_fall";
    public static final String GHOST_PATH_PASS = "ghost_path_pass";
    public static final String DICE_EYES = "dice_eyes";
    public static final String QING_MAZE = "qing_maze";
    public static final String GAMBLE_COMEBACK = "gamble_comeback";
    public static final String DIVIDEND_LORD = "dividend_lord";
    public static final String EMPTY_WATCH = "empty_watch";
    public static final String BIG_ONLY = "big_only";
}
