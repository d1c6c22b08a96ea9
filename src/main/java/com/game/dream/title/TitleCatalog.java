/*
 * Builds a fixed, in-memory table of title definitions once, when the class is first initialized,
 * and serves it through two static read-only lookups. The static initializer runs `registerAll`,
 * which appends every `TitleDef` to an ordered list. It then copies that list into an id-keyed
 * map, so `all()` yields titles in registration order and `get` finds one by id. Each entry pairs
 * an id, display name, rarity, hidden flag and description with an optional `UnlockRule` built
 * from map, counter, flag or level conditions. Nothing changes either collection after
 * initialization.
 */
package com.game.dream.title;

import com.game.dream.enums.TitleRarity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is final and has a private constructor, so it is only a holder for static state. Its
 * collections are filled exactly once, by the static initializer below, before any caller can
 * reach `all()` or `get`.
 */
public final class TitleCatalog {
    /**
     * Holds every definition in the order `register` was called. The whole catalog therefore
     * follows the source order of `registerAll`, and reordering those calls changes what `all()`
     * returns.
     */
    private static final List<TitleDef> ALL = new ArrayList<TitleDef>();
    /**
     * Indexes the same `TitleDef` objects by id. It is filled only from `ALL` after registration
     * ends. If two definitions ever shared an id, both would remain in `ALL`, but the map would
     * keep only the later one.
     */
    private static final Map<String, TitleDef> BY_ID = new HashMap<String, TitleDef>();

    static {
        // Registration must come before the indexing loop. If the loop ran first it would see an
        // empty list, and every `get` would return null.
        registerAll();

        // Copies each registered definition into the map under its `id` field. This is the only
        // place `BY_ID` is written, which is why `register` itself does not touch the map.
        for (TitleDef t : ALL) {
            BY_ID.put(t.id, t);
        }
    }

    /**
     * The private constructor blocks instantiation; callers use only the static methods.
     */
    private TitleCatalog() {
    }

    /**
     * Returns a read-only view over the live list, not a copy. Callers cannot add or remove titles
     * through it. The list is only changed during class initialization, so the view's contents are
     * fixed from then on.
     */
    public static List<TitleDef> all() {
        return Collections.unmodifiableList(ALL);
    }

    /**
     * This is a plain `HashMap` lookup, so an id that was never registered returns null rather
     * than throwing. Callers must handle a null result. An unknown or misspelled id is not
     * reported as an error.
     */
    public static TitleDef get(String id) {
        return BY_ID.get(id);
    }

    /**
     * Appends to the ordered list only. This is safe solely because every call happens inside
     * `registerAll`, before the map is built. A later call would add a title that `all()` shows
     * but `get` cannot find.
     */
    private static void register(TitleDef t) {
        ALL.add(t);
    }

    /**
     * Creates a definition whose `hidden` flag is always false, whatever rarity is passed.
     * Passing `TitleRarity.HIDDEN` here sets the rarity but leaves that boolean false, as happens
     * for `three_min_hero` and `hidden_window_shop`.
     */
    private static TitleDef defineTitle(String id, String name, TitleRarity rarity, String desc, UnlockRule rule) {
        return new TitleDef(id, name, rarity, false, desc, rule);
    }

    /**
     * Takes no rarity argument. It always pairs `TitleRarity.HIDDEN` with a true `hidden`
     * flag, so these entries differ from `defineTitle` ones that merely carry HIDDEN rarity.
     */
    private static TitleDef defineHiddenTitle(String id, String name, String desc, UnlockRule rule) {
        return new TitleDef(id, name, TitleRarity.HIDDEN, true, desc, rule);
    }

    /**
     * Declares every title in one sequence, and the call order becomes the catalog order. Many
     * titles reuse the same counter key with rising thresholds, forming ladders on one tracked
     * value. For example, `stock_trades` appears with thresholds 1, 20, 80, 200 and 500. The
     * ladder entries are not always registered in threshold order.
     */
    private static void registerAll() {
        // A null `UnlockRule` means this class gives no condition for the title. Whether and when
        // it unlocks is left to the code that reads the rule, as with the other null-rule entries
        // further down.
        register(defineTitle("jianghu_new", "江湖新人", TitleRarity.FAN, "初入江湖", null));
        // Both this entry and `jinling_guest` below build the same `map(1002)` rule. One map
        // condition therefore backs two separate titles.
        register(defineTitle("qingxi_out", "清溪出去的", TitleRarity.FAN, "离开清溪村",
                UnlockRule.builder().map(1002).build()));
        register(defineTitle("jinling_guest", "金陵过客", TitleRarity.FAN, "踏上金陵",
                UnlockRule.builder().map(1002).build()));
        register(defineTitle("donghai_listener", "东海听潮", TitleRarity.FAN, "到东海湾",
                UnlockRule.builder().map(1003).build()));
        register(defineTitle("seabed_deep", "海底漫步", TitleRarity.FAN, "潜入东海海底",
                UnlockRule.builder().map(1004).build()));
        register(defineTitle("nether_step", "幽冥一步", TitleRarity.FAN, "入地府",
                UnlockRule.builder().map(1005).build()));
        // The `coach_travel` counter backs three tiers here: 1 in this entry, then 10 in
        // `coach_wander` and 50 in `qi_coach`.
        register(defineTitle("daodong_rice", "稻香归人", TitleRarity.FAN, "乘驿车抵金陵",
                UnlockRule.builder().counter("coach_travel", 1L).build()));

        register(defineTitle("qing_maze", "竹影迷踪", TitleRarity.FAN, "进清溪迷宫",
                UnlockRule.builder().map(2001).build()));
        register(defineTitle("coral_lost", "珊瑚迷途", TitleRarity.FAN, "海底迷宫一层",
                UnlockRule.builder().map(2002).build()));
        register(defineTitle("water_maze_2", "沉船过客", TitleRarity.FAN, "海底迷宫二层",
                UnlockRule.builder().map(2007).build()));
        register(defineTitle("water_maze_3", "龙宫门外", TitleRarity.FAN, "海底迷宫三层",
                UnlockRule.builder().map(2008).build()));
        register(defineTitle("yellow_spring", "黄泉路人", TitleRarity.FAN, "地狱迷宫一层",
                UnlockRule.builder().map(2003).build()));
        register(defineTitle("yanluo_walker", "枉城行客", TitleRarity.QI, "地狱迷宫三层",
                UnlockRule.builder().map(2005).build()));
        register(defineTitle("hell_four", "阎殿外客", TitleRarity.QI, "地狱迷宫四层",
                UnlockRule.builder().map(2006).build()));
        register(defineTitle("illusion_cut", "幻境斫玉", TitleRarity.MING, "通关幻境一层",
                UnlockRule.builder().counter("illusion_clear", 1L).build()));

        register(defineTitle("monster_friend", "万妖熟脸", TitleRarity.FAN, "上万妖台",
                UnlockRule.builder().map(3002).build()));

        // Flag rules name a single key and no threshold. This differs from `counter` rules, which
        // always pass a `long` threshold such as `1L`.
        register(defineTitle("four_corner", "四角归一", TitleRarity.QI, "到访四角村落",
                UnlockRule.builder().flag("foot_four_corner").build()));
        register(defineTitle("east_gate", "东门望海", TitleRarity.FAN, "出金陵东门",
                UnlockRule.builder().flag("east_gate_sea").build()));

        register(defineTitle("zui_xian_fan", "醉仙常客", TitleRarity.MING, "与醉仙楼掌柜攀谈",
                UnlockRule.builder().counter("inn_days", 5L).build()));
        register(defineTitle("yuelai_stone", "悦来枕石", TitleRarity.MING, "客栈歇宿",
                UnlockRule.builder().counter("inn_rest", 8L).build()));
        register(defineTitle("hongxiang_friend", "红香座上宾", TitleRarity.MING, "红香院略坐",
                UnlockRule.builder().counter("hongxiang", 1L).build()));
        register(defineTitle("shuying_fan", "疏影弦中人", TitleRarity.MING, "听琴师疏影",
                UnlockRule.builder().flag("talk_shuying").build()));
        // This is the largest gambling threshold in the catalog. It is passed as the long literal
        // `10000L`, consistent with the other counters, which are all given as `long` values.
        register(defineTitle("qianma_debt", "钱麻子债主", TitleRarity.QI, "赌坊单日净赢银两",
                UnlockRule.builder().counter("gamble_net_win_peak", 10000L).build()));
        register(defineTitle("qianma_unluck", "七日倒霉", TitleRarity.QI, "赌坊下注三十局",
                UnlockRule.builder().counter("gamble_bets", 30L).build()));
        // Another null-rule entry. Nothing in its `UnlockRule` ties it to a gambling counter,
        // although nearby entries use `gamble_bets` and `gamble_big_streak`.
        register(defineTitle("seven_eater", "七点通杀活证", TitleRarity.MING, "押大小遇七点", null));
        register(defineTitle("big_only", "把把押大", TitleRarity.QI, "连押大",
                UnlockRule.builder().counter("gamble_big_streak", 10L).build()));
        register(defineTitle("dice_eyes", "盅底有神", TitleRarity.FAN, "在如意赌坊下注",
                UnlockRule.builder().counter("gamble_bets", 1L).build()));
        // Opens the `stock_trades` ladder at a threshold of 1. Later entries raise it to 20, 80
        // and 200, and `stock_whale` sits at 500 with LEGEND rarity.
        register(defineTitle("shen_student", "沈簿首门生", TitleRarity.MING, "股簿开仓",
                UnlockRule.builder().counter("stock_trades", 1L).build()));
        register(defineTitle("xibu_camel", "西域驼铃", TitleRarity.MING, "股簿交易",
                UnlockRule.builder().counter("stock_trades", 20L).build()));
        register(defineTitle("shareholder", "万年股东", TitleRarity.QI, "股簿买卖",
                UnlockRule.builder().counter("stock_trades", 80L).build()));
        register(defineTitle("chase_fall", "追涨杀跌", TitleRarity.QI, "股簿频繁交易",
                UnlockRule.builder().counter("stock_trades", 200L).build()));
        register(defineTitle("empty_watch", "空仓看戏", TitleRarity.QI, "解锁股簿暂不交易",
                UnlockRule.builder().flag("stock_idle").build()));
        register(defineTitle("dividend_lord", "股息闲人", TitleRarity.MING, "领取股簿分红",
                UnlockRule.builder().counter("stock_dividend", 1L).build()));
        register(defineTitle("stock_whale", "庄门大户", TitleRarity.LEGEND, "股簿一掷千金",
                UnlockRule.builder().counter("stock_trades", 500L).build()));
        register(defineTitle("firework_joy", "烟火贺喜", TitleRarity.MING, "金陵彩兑小奖",
                UnlockRule.builder().counter("lottery_prize", 1L).build()));
        register(defineTitle("ticket_stub", "彩券收集人", TitleRarity.FAN, "购金陵彩",
                UnlockRule.builder().counter("lottery_buy", 1L).build()));
        // The next three entries all carry null rules. `three_min_hero` also passes HIDDEN rarity
        // through `defineTitle`, so its `hidden` flag stays false.
        register(defineTitle("eight_million_dream", "八百万梦", TitleRarity.LEGEND, "金陵彩头彩", null));
        register(defineTitle("three_min_hero", "三分钟内人", TitleRarity.HIDDEN, "临开奖购彩中奖", null));
        register(defineTitle("legend_jackpot", "烟花散尽", TitleRarity.LEGEND, "命中头彩", null));
        register(defineTitle("bank_night", "钱庄守夜", TitleRarity.MING, "钱庄存钱",
                UnlockRule.builder().counter("bank_deposit", 1L).build()));
        // `warehouse_expand` appears only here, with a threshold of 5. No other title in the
        // catalog reads this counter.
        register(defineTitle("bag_heaven", "行囊通天", TitleRarity.QI, "官仓扩容",
                UnlockRule.builder().counter("warehouse_expand", 5L).build()));
        register(defineTitle("huichun_pill", "回春帖士", TitleRarity.FAN, "回春堂疗伤",
                UnlockRule.builder().counter("npc_heal", 5L).build()));
        register(defineTitle("ouye_hammer", "欧冶的锤子", TitleRarity.FAN, "铁铺锻造",
                UnlockRule.builder().counter("craft_count", 10L).build()));
        register(defineTitle("longquan_guest", "龙泉座上客", TitleRarity.FAN, "龙泉剑庄",
                UnlockRule.builder().flag("talk_longquan").build()));
        register(defineTitle("cuican_eye", "宝鉴识光", TitleRarity.FAN, "璀璨珠宝",
                UnlockRule.builder().flag("talk_cuican").build()));
        register(defineTitle("cangjing_reader", "藏经翻页", TitleRarity.FAN, "藏经商人",
                UnlockRule.builder().flag("talk_cangjing").build()));
        register(defineTitle("hall_wander", "府衙闲人", TitleRarity.FAN, "府衙师爷",
                UnlockRule.builder().counter("yamen_talk", 1L).build()));
        register(defineTitle("yamen_pen", "师爷笔友", TitleRarity.MING, "师爷对话",
                UnlockRule.builder().counter("yamen_talk", 15L).build()));
        register(defineTitle("guide_king", "金陵活地图", TitleRarity.QI, "师爷对话",
                UnlockRule.builder().counter("yamen_talk", 40L).build()));
        register(defineTitle("general_store", "南市揽客", TitleRarity.FAN, "杂货铺购物",
                UnlockRule.builder().counter("shop_buy", 1L).build()));
        register(defineTitle("equip_sell", "甩手掌柜", TitleRarity.FAN, "收购商卖装备",
                UnlockRule.builder().flag("equip_sell").build()));
        register(defineTitle("red_lantern", "幽绿灯下", TitleRarity.FAN, "如意赌坊门口",
                UnlockRule.builder().flag("gamble_visit").build()));
        register(defineTitle("taoquan_guest", "套圈过客", TitleRarity.FAN, "南市玩套圈一局",
                UnlockRule.builder().counter("ring_toss_games", 1L).build()));
        register(defineTitle("taoquan_sharp", "远桩明目", TitleRarity.MING, "套中远桩",
                UnlockRule.builder().counter("ring_toss_far_hits", 1L).build()));
        register(defineTitle("taoquan_ring_king", "套圈把式", TitleRarity.QI, "累计套中五十次",
                UnlockRule.builder().counter("ring_toss_hits", 50L).build()));
        register(defineTitle("jinling_four", "金陵四闯", TitleRarity.QI, "赌股彩庄各一",
                UnlockRule.builder().flag("jinling_four").build()));
        register(defineTitle("north_south", "南北客", TitleRarity.QI, "清溪金陵东海地府",
                UnlockRule.builder().flag("foot_north_south").build()));
        register(defineTitle("maze_three", "迷宫三层境", TitleRarity.QI, "三类迷宫各一",
                UnlockRule.builder().flag("maze_three").build()));
        register(defineTitle("shop_king_pin", "掌柜克星", TitleRarity.QI, "杂货购物达三十次",
                UnlockRule.builder().flag("shop_king_pin").build()));

        // The `pet_capture` counter backs two tiers: 1 here and 20 in `pet_legion`.
        register(defineTitle("capture_hand", "符到擒来", TitleRarity.MING, "捕捉成功",
                UnlockRule.builder().counter("pet_capture", 1L).build()));
        register(defineTitle("pet_legion", "百兽名册", TitleRarity.QI, "捕捉战宠",
                UnlockRule.builder().counter("pet_capture", 20L).build()));
        register(defineTitle("vet_friend", "兽医老友", TitleRarity.FAN, "兽医师疗伤",
                UnlockRule.builder().counter("pet_heal", 5L).build()));
        // The `enemy_kills` ladder is registered as 50, then 5000, then 500. Consequently `all()`
        // lists `legend_killer` before `qi_boss_hunter`, even though its threshold is ten times
        // higher.
        register(defineTitle("slayer", "林间斩妖", TitleRarity.FAN, "击败妖物",
                UnlockRule.builder().counter("enemy_kills", 50L).build()));
        register(defineTitle("legend_killer", "万妖屠", TitleRarity.LEGEND, "击败妖物",
                UnlockRule.builder().counter("enemy_kills", 5000L).build()));
        register(defineTitle("qi_boss_hunter", "头领煞星", TitleRarity.QI, "击败精英",
                UnlockRule.builder().counter("enemy_kills", 500L).build()));
        register(defineTitle("dash_wind", "追风步", TitleRarity.FAN, "善用冲刺",
                UnlockRule.builder().counter("dash_count", 100L).build()));
        register(defineTitle("potion_lover", "药罐子", TitleRarity.FAN, "快捷喝药",
                UnlockRule.builder().counter("potion_use", 50L).build()));
        // Level rules take an `int` rather than a counter key. The three entries here use 10, 30
        // and 50, each with a higher rarity than the last.
        register(defineTitle("level_ten", "小有所成", TitleRarity.FAN, "达到10级",
                UnlockRule.builder().level(10).build()));
        register(defineTitle("level_thirty", "风霜满面", TitleRarity.MING, "达到30级",
                UnlockRule.builder().level(30).build()));
        register(defineTitle("level_fifty", "半生江湖", TitleRarity.QI, "达到50级",
                UnlockRule.builder().level(50).build()));
        register(defineTitle("manual_level", "刻苦修士", TitleRarity.MING, "手动升级",
                UnlockRule.builder().flag("manual_level").build()));
        register(defineTitle("practice_hard", "苦修不辍", TitleRarity.MING, "修炼面板",
                UnlockRule.builder().flag("practice_panel").build()));
        register(defineTitle("assist_guru", "辅技之长", TitleRarity.MING, "辅助技能",
                UnlockRule.builder().flag("assist_panel").build()));
        // `deaths` is registered at 5 before its first tier of 1 in `soul_guest`. So the list
        // order does not follow threshold order here either.
        register(defineTitle("death_seeker", "轻生杀手", TitleRarity.MING, "身死魂归",
                UnlockRule.builder().counter("deaths", 5L).build()));
        register(defineTitle("soul_guest", "幽魂牢客", TitleRarity.FAN, "第一次身死",
                UnlockRule.builder().counter("deaths", 1L).build()));
        register(defineTitle("return_soul", "还魂客", TitleRarity.MING, "黑白无常送还阳",
                UnlockRule.builder().counter("soul_return", 1L).build()));
        register(defineTitle("mengpo_no", "孟婆没请", TitleRarity.MING, "地府对话孟婆",
                UnlockRule.builder().counter("mengpo_talk", 1L).build()));
        register(defineTitle("ghost_path_pass", "魂渡试炼", TitleRarity.MING, "幽魂道试炼通关",
                UnlockRule.builder().counter("ghost_path_clear", 1L).build()));
        register(defineTitle("prison_bird", "笼中雀", TitleRarity.FAN, "幽魂牢静思",
                UnlockRule.builder().flag("soul_prison").build()));
        register(defineTitle("west_ghost", "鬼差熟人", TitleRarity.MING, "夜间寻鬼差",
                UnlockRule.builder().flag("west_ghost").build()));
        register(defineTitle("ghost_night", "夜行金陵", TitleRarity.FAN, "金陵夜行",
                UnlockRule.builder().flag("jinling_night").build()));
        register(defineTitle("dawn_train", "鸡鸣起舞", TitleRarity.FAN, "歇至白昼",
                UnlockRule.builder().flag("inn_dawn").build()));
        register(defineTitle("only_look", "只逛不买", TitleRarity.QI, "逛店不掏钱",
                UnlockRule.builder().flag("window_shop").build()));
        // HIDDEN rarity is set through `defineTitle`, so unlike the `defineHiddenTitle` entries at
        // the end, this definition keeps its `hidden` flag false.
        register(defineTitle("hidden_window_shop", "橱窗仙子", TitleRarity.HIDDEN, "打开商店却不买",
                UnlockRule.builder().flag("window_shop_master").build()));
        register(defineTitle("coach_wander", "驿路拾遗", TitleRarity.FAN, "乘车旅行",
                UnlockRule.builder().counter("coach_travel", 10L).build()));
        register(defineTitle("qi_coach", "千里驿卒", TitleRarity.QI, "乘车旅行",
                UnlockRule.builder().counter("coach_travel", 50L).build()));
        register(defineTitle("qi_teleport", "纵横六合", TitleRarity.QI, "多次传送",
                UnlockRule.builder().counter("teleport", 30L).build()));
        // Null rule. Unlike the other gambling entries, which use `gamble_*` counters or flags,
        // this entry's condition is left outside this catalog.
        register(defineTitle("gamble_comeback", "三板回本", TitleRarity.QI, "赌坊翻盘", null));
        register(defineTitle("rich_no_more", "散财童子", TitleRarity.MING, "腰缠万贯",
                UnlockRule.builder().flag("rich_once").build()));
        register(defineTitle("poor_brave", "手头紧的", TitleRarity.FAN, "盘缠极少",
                UnlockRule.builder().flag("poor_brave").build()));
        register(defineTitle("inn_snore", "鼾声震楼", TitleRarity.FAN, "客栈安睡",
                UnlockRule.builder().counter("inn_rest", 3L).build()));
        register(defineTitle("illusion_addict", "幻境常客", TitleRarity.QI, "多次幻境",
                UnlockRule.builder().counter("illusion_clear", 10L).build()));
        // `yamen_talk` tiers are registered as 1, 15, 40 and then 3 here. The counter thresholds
        // run 1, 3, 15, 40, but the catalog order does not.
        register(defineTitle("silver_tongue", "银舌巧辩", TitleRarity.FAN, "与NPC交谈",
                UnlockRule.builder().counter("yamen_talk", 3L).build()));
        // `shop_open` is a separate counter from `shop_buy`, so browsing and buying are counted
        // independently.
        register(defineTitle("stall_browse", "摊前伫足", TitleRarity.FAN, "浏览摊位",
                UnlockRule.builder().counter("shop_open", 30L).build()));
        register(defineTitle("pet_rename", "饲主*", TitleRarity.FAN, "为战宠改名",
                UnlockRule.builder().flag("pet_rename").build()));
        register(defineTitle("capture_fail", "失手一次", TitleRarity.FAN, "捕捉失手",
                UnlockRule.builder().flag("capture_fail").build()));
        register(defineTitle("huoli_full", "朝气蓬勃", TitleRarity.FAN, "活力满盈",
                UnlockRule.builder().flag("huoli_full").build()));
        register(defineTitle("tili_broken", "筋疲力尽", TitleRarity.FAN, "体力见底",
                UnlockRule.builder().flag("tili_empty").build()));
        register(defineTitle("build_equip", "炉火映面", TitleRarity.FAN, "打造界面",
                UnlockRule.builder().flag("build_equip").build()));
        register(defineTitle("skill_page_flip", "翻页老手", TitleRarity.FAN, "切换技能页",
                UnlockRule.builder().flag("skill_page").build()));
        register(defineTitle("world_map", "揽图四顾", TitleRarity.FAN, "打开大地图",
                UnlockRule.builder().flag("world_map").build()));
        register(defineTitle("fan_duck", "鸭栏熟客", TitleRarity.FAN, "村中偶遇鸭",
                UnlockRule.builder().flag("meet_duck").build()));
        register(defineTitle("fan_rooster", "闻鸡起舞", TitleRarity.FAN, "村中偶遇鸡",
                UnlockRule.builder().flag("meet_rooster").build()));
        // Second tier of `npc_heal`, after the threshold of 5 in `huichun_pill`.
        register(defineTitle("healer", "妙手回春", TitleRarity.MING, "疗伤多次",
                UnlockRule.builder().counter("npc_heal", 30L).build()));
        register(defineTitle("legend_tyrant", "金陵巨贾", TitleRarity.LEGEND, "腰缠千万",
                UnlockRule.builder().flag("tyrant_silver").build()));

        register(defineTitle("tavern_battle", "酒肆喧哗", TitleRarity.FAN, "闹事醉仙",
                UnlockRule.builder().flag("tavern_noise").build()));
        // Second tier of the `teleport` counter, after 30 in `qi_teleport`.
        register(defineTitle("footprint", "步步留痕", TitleRarity.MING, "足迹遍布",
                UnlockRule.builder().counter("teleport", 100L).build()));
        register(defineTitle("mirror_shrimp", "虾兵故人", TitleRarity.FAN, "东海浅滩",
                UnlockRule.builder().flag("meet_shrimp").build()));
        register(defineTitle("undersea_pearl", "拾蚌遗珠", TitleRarity.MING, "海底拾贝",
                UnlockRule.builder().flag("undersea_loot").build()));
        register(defineTitle("hell_runner", "炼狱马拉松", TitleRarity.QI, "地狱迷宫穿行",
                UnlockRule.builder().flag("hell_runner").build()));
        register(defineTitle("ming_guard", "城门守卫", TitleRarity.FAN, "与卫兵对话",
                UnlockRule.builder().flag("talk_guard").build()));
        register(defineTitle("ming_merchant", "走南闯北", TitleRarity.MING, "购物达人",
                UnlockRule.builder().counter("shop_buy", 100L).build()));
        register(defineTitle("xuanji_disciple", "玄机记名", TitleRarity.MING, "玄机真人",
                UnlockRule.builder().flag("talk_xuanji").build()));
        register(defineTitle("peiyuan_disciple", "培元门下", TitleRarity.MING, "培元先生",
                UnlockRule.builder().flag("talk_peiyuan").build()));

        register(defineTitle("beggar_memory", "一碗温情", TitleRarity.FAN, "清溪乞丐",
                UnlockRule.builder().flag("qingxi_beggar").build()));
        register(defineTitle("chief_friend", "村长故交", TitleRarity.FAN, "清溪村长",
                UnlockRule.builder().flag("qingxi_chief").build()));

        // Second tier of `lottery_buy`, after the threshold of 1 in `ticket_stub`.
        register(defineTitle("lottery_losing_streak", "彩券攒灰", TitleRarity.MING, "购彩多次未中",
                UnlockRule.builder().counter("lottery_buy", 30L).build()));

        // From here on, every entry goes through `defineHiddenTitle`. Each has HIDDEN rarity and a
        // true `hidden` flag, and these are the last five items in `all()`.
        register(defineHiddenTitle("hidden_dreamer", "梦中人", "梦醒时分",
                UnlockRule.builder().flag("dream_start").build()));
        // The only `defineHiddenTitle` entry with a null rule.
        register(defineHiddenTitle("hidden_wuming", "江湖无名", "别问我叫什么", null));
        register(defineHiddenTitle("hidden_firework_ash", "烟花熄冷", "头彩之后",
                UnlockRule.builder().flag("after_jackpot").build()));
        // A counter rule inside the hidden group. It uses its own `gamble_seven` key with a
        // threshold of 7, which is independent of the `gamble_bets` tiers.
        register(defineHiddenTitle("hidden_point_seven_god", "七七四十九", "逢七则止",
                UnlockRule.builder().counter("gamble_seven", 7L).build()));
        register(defineHiddenTitle("hidden_never_gamble", "从不沾赌", "只看不押",
                UnlockRule.builder().flag("never_gamble").build()));
    }
}
