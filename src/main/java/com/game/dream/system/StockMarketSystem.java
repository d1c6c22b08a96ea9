/*
 * Runs a nine-stock market whose state lives in the save file's StockMarketInfo, with every price
 * held in tenths of a silver per share. Every public entry point reaches that state through
 * getInfo, which creates it if missing and pads, rescales and seeds the arrays before use.
 * tickRealtime re-rolls every price in fixed real-time steps. tickDayNight spots a backward jump
 * in game time, counts it as a new day, snapshots day-open prices and pays any due dividend into
 * the bank. tryBuy and trySell move silver between the role and the holdings and keep a running
 * total cost per stock.
 */
package com.game.dream.system;

import com.game.dream.GameEngine;
import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.SaveInfo;
import com.game.dream.bean.StockMarketInfo;
import com.game.dream.panel.MessagePanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 股市单例：每 {@link #PRICE_UPDATE_INTERVAL_MS} 现实毫秒刷新行情；
 * 游戏时间回退超过 3600 秒视为新的一天，更新日开盘价并每 {@link #DIVIDEND_EVERY_DAYS} 天分利，均写入存档。
 */
public class StockMarketSystem {

    /**
     * Created on the first getInstance call. It also holds the two tick counters, which are kept
     * in memory only and are not written to the save.
     */
    private static StockMarketSystem instance;

    public static final int STOCK_ZUI_XIAN = 0;
    public static final int STOCK_HUI_CHUN = 1;
    public static final int STOCK_OU_YE = 2;
    public static final int STOCK_DAO_XIANG = 3;
    public static final int STOCK_DONG_CHUAN = 4;
    public static final int STOCK_XI_YU = 5;
    public static final int STOCK_NAN_JIANG = 6;
    public static final int STOCK_LONG_QUAN = 7;
    public static final int STOCK_CUI_CAN = 8;

    /**
     * One of three ways canUseMarket can unlock trading; it is also quoted in getUnlockHint.
     */
    public static final int MIN_LEVEL = 3;
    public static final int DIVIDEND_EVERY_DAYS = 7;
    public static final long PRICE_UPDATE_INTERVAL_MS = 3000L;
    /** 行情下限（单位 0.1 银/股） */
    private static final int MIN_PRICE_TENTHS = 120;

    private static final String[] STOCK_NAMES = {
            "醉仙楼", "回春堂", "欧冶铁铺", "稻香联庄", "东城船行", "西域商行", "南疆商行",
            "龙泉剑庄", "璀璨宝斋"
    };

    private static final String[] STOCK_BLURBS = {
            "北市旗亭，客满则利厚。",
            "灵草药贵，伤人多则市旺。",
            "铁料出入，闻风则动。",
            "四乡收粮，收成好则稳。",
            "东门通海，漕运顺则涨。",
            "丝路驼铃，货通四方则旺。",
            "瘴林边贸，奇货入市则热。",
            "神兵订单满，剑庄价昂。",
            "珠宝随富商起落，宝斋见晴雨。"
    };

    /** 基础价（单位 0.1 银/股） */
    private static final int[] BASE_PRICES = {820, 1050, 680, 580, 920, 880, 760, 980, 1120};
    /**
     * Whole silver paid per held share at each payout, indexed like STOCK_NAMES; holding 100
     * shares of index 1 pays 200.
     */
    private static final int[] DIVIDEND_PER_SHARE = {1, 2, 1, 1, 2, 2, 1, 2, 1};

    /** 与 {@link #STOCK_NAMES} 下标对应的行情新闻。 */
    private static final String[][] NEWS_LINES = {
            /* 醉仙楼 */
            {"醉仙楼张灯结彩，估市略扬。", "北市淡季，旗亭股价受压。", "贵客临门，酒肆姻火热。"},
            /* 回春堂 */
            {"药草涨价，回春堂掌柜眉开眼笑。", "梅雨少病，药铺利薄。", "郎中忙活，堂口股息可期。"},
            /* 欧冶铁铺 */
            {"铁匠订单满棚，铁价走强。", "矿脉迟开，欧冶股价低迷。", "兵甲修缮增多，铁铺受益。"},
            /* 稻香联庄 */
            {"稻香屯新禾入仓，联庄利稳。", "欠收传言，粮价起伏。", "乡绅合议收粮，市价暂平。"},
            /* 东城船行 */
            {"海风顺，东城船行载货急。", "浪大船少，船行一时受阻。", "东海货紧要，估市偏暖。"},
            /* 西域商行 */
            {"西域商队抵金陵，商行利厚。", "丝路险阻，西域商行承压。", "胡商聚居，估市略暖。"},
            /* 南疆商行 */
            {"南疆犀革走俏，商行跟进。", "瘴气阻道，南疆贩路迟滞。", "边市开集，南疆商行受益。"},
            /* 龙泉剑庄 */
            {"边关征订刀剑，龙泉价涨。", "淡季少客，剑庄稍落。", "名匠收徒，剑庄商誉稳。"},
            /* 璀璨宝斋 */
            {"贵妇新制首饰，宝斋门庭若市。", "商旅稀少，珠宝欲购还休。", "贡品样入坊，宝斋行市活。"}
    };

    private final Random random = new Random();
    /**
     * A negative value means no baseline has been seen yet, so the next tickDayNight only records
     * the time.
     */
    private float lastTrackedGameTime = -1f;
    /**
     * Real milliseconds gathered toward the next price roll; tickRealtime carries the remainder
     * forward.
     */
    private long priceTickElapsedMs = 0L;

    /** 0.1 银/股格式化 */
    public static String formatPriceTenths(int priceTenths) {
        // Locale.ROOT keeps a dot as the decimal mark, so 825 shows as "82.5".
        return String.format(Locale.ROOT, "%.1f", priceTenths / 10.0);
    }

    /** 股数 × 单价（0.1 银）折合为银两，四舍五入 */
    public static long silverForShares(int priceTenths, int shareQty) {
        if (shareQty <= 0 || priceTenths <= 0) return 0L;
        // Rounds half up: 820 tenths × 3 = 246.0 silver, while 825 × 3 = 247.5 becomes 248.
        return Math.round((double) priceTenths * shareQty / 10.0);
    }

    public static StockMarketSystem getInstance() {
        if (instance == null) {
            instance = new StockMarketSystem();
        }
        return instance;
    }

    /**
     * Returns null when no save is loaded. Otherwise it attaches a fresh market if needed and runs
     * the migrations on every call, so callers always see arrays sized and scaled for all nine
     * stocks.
     */
    private StockMarketInfo getInfo() {
        SaveInfo save = SaveSystem.getInstance().getSaveInfo();
        if (save == null) return null;
        if (save.getStockMarketInfo() == null) {
            save.setStockMarketInfo(new StockMarketInfo());
        }
        StockMarketInfo market = save.getStockMarketInfo();
        ensureMarketInitialized(market);
        return market;
    }

    /**
     * Order matters. Prices are rescaled to tenths first, so only the save's own stocks are
     * rescaled. The arrays are padded to nine entries next, seeding the added stocks in tenths,
     * so indexes up to 8 are valid before the zero checks decide which slots to seed. Day-open
     * prices are filled last, from those seeded prices.
     */
    public void ensureMarketInitialized(StockMarketInfo market) {
        if (market == null) return;
        migratePricesToTenthsIfNeeded(market);
        migrateStockArraysIfNeeded(market);
        int[] prices = market.getPrices();
        int[] prev = market.getPrevPrices();
        int[][] hist = market.getPriceHistory();
        // Only the first slot decides whether the whole market is fresh. If it is not, each
        // remaining zero slot is seeded on its own.
        boolean uninitialized = prices[0] <= 0;
        if (uninitialized) {
            for (int i = 0; i < STOCK_NAMES.length; i++) {
                initStockSlot(prices, prev, hist, i);
            }
            if (market.getMarketNews() == null || market.getMarketNews().isEmpty()) {
                market.setMarketNews("市道开张，九家字号并录于簿。");
            }
        } else {
            for (int i = 0; i < STOCK_NAMES.length; i++) {
                if (prices[i] <= 0) {
                    initStockSlot(prices, prev, hist, i);
                }
            }
        }
        ensureDayOpenPrices(market);
    }

    /**
     * Seeds one stock at its base price and fills all seven history entries with it, so the chart
     * starts flat. The day-open price is left alone and is filled later by ensureDayOpenPrices.
     */
    private void initStockSlot(int[] prices, int[] prev, int[][] hist, int i) {
        int base = BASE_PRICES[i];
        prices[i] = base;
        prev[i] = base;
        for (int d = 0; d < StockMarketInfo.HISTORY_DAYS; d++) {
            hist[i][d] = base;
        }
    }

    private void migratePricesToTenthsIfNeeded(StockMarketInfo market) {
        int[] prices = market.getPrices();
        // Takes a first price below the live floor of MIN_PRICE_TENTHS (120) to mean whole-silver
        // units, since no live price in tenths can fall under that floor. For example, 82 becomes
        // 820. Prices that are zero or at the floor and above are left as they are.
        if (prices.length == 0 || prices[0] <= 0 || prices[0] >= MIN_PRICE_TENTHS) {
            return;
        }
        int[] prev = market.getPrevPrices();
        int[] dayOpen = market.getDayOpenPrices();
        int[][] hist = market.getPriceHistory();
        for (int i = 0; i < prices.length && i < STOCK_NAMES.length; i++) {
            if (prices[i] > 0) {
                prices[i] *= 10;
            }
            if (prev[i] > 0) {
                prev[i] *= 10;
            }
            if (dayOpen[i] > 0) {
                dayOpen[i] *= 10;
            }
            for (int d = 0; d < StockMarketInfo.HISTORY_DAYS; d++) {
                if (hist[i][d] > 0) {
                    hist[i][d] *= 10;
                }
            }
        }
    }

    /**
     * Fills only day-open entries that are still empty, so a reload never resets the change
     * percentage shown in the middle of a day.
     */
    private void ensureDayOpenPrices(StockMarketInfo market) {
        int[] open = market.getDayOpenPrices();
        int[] prices = market.getPrices();
        for (int i = 0; i < STOCK_NAMES.length; i++) {
            if (open[i] <= 0 && prices[i] > 0) {
                open[i] = prices[i];
            }
        }
    }

    /**
     * Unlike ensureDayOpenPrices, this overwrites every open price with the current one. It runs
     * only when a new day begins.
     */
    private void snapshotDayOpenPrices(StockMarketInfo market) {
        int[] open = market.getDayOpenPrices();
        int[] prices = market.getPrices();
        for (int i = 0; i < STOCK_NAMES.length; i++) {
            if (prices[i] > 0) {
                open[i] = prices[i];
            }
        }
    }

    /**
     * Pads a save that holds fewer stocks. Arrays.copyOf fills the new entries with zero, so new
     * stocks start with no holdings and no cost. Old history rows are copied and must each hold at
     * least seven entries.
     */
    private void migrateStockArraysIfNeeded(StockMarketInfo market) {
        int n = STOCK_NAMES.length;
        int[] prices = market.getPrices();
        if (prices.length >= n) return;
        int oldLen = prices.length;
        market.setPrices(Arrays.copyOf(prices, n));
        market.setPrevPrices(Arrays.copyOf(market.getPrevPrices(), n));
        market.setDayOpenPrices(Arrays.copyOf(market.getDayOpenPrices(), n));
        market.setShares(Arrays.copyOf(market.getShares(), n));
        market.setLockedShares(Arrays.copyOf(market.getLockedShares(), n));
        market.setTotalCost(Arrays.copyOf(market.getTotalCost(), n));
        int[][] oldHist = market.getPriceHistory();
        int[][] newHist = new int[n][StockMarketInfo.HISTORY_DAYS];
        for (int i = 0; i < oldLen && i < oldHist.length; i++) {
            System.arraycopy(oldHist[i], 0, newHist[i], 0, StockMarketInfo.HISTORY_DAYS);
        }
        // Seeds prices and history for the added stocks only; existing stocks keep their values.
        for (int i = oldLen; i < n; i++) {
            initStockSlot(market.getPrices(), market.getPrevPrices(), newHist, i);
        }
        market.setPriceHistory(newHist);
    }

    /**
     * Returns false without a role. Otherwise any one of level 3 or more, a bank balance above
     * zero, or 500 silver on hand opens the market.
     */
    public boolean canUseMarket() {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (role == null) return false;
        return role.getLevel() >= MIN_LEVEL
                || role.getBankMoney() > 0
                || role.getMoney() >= 500;
    }

    public String getUnlockHint() {
        return "未满" + MIN_LEVEL + "级且未在钱庄存银者，恕不接股契。可先修炼或存钱再来。";
    }

    public List<StockQuote> getQuotes() {
        StockMarketInfo market = getInfo();
        List<StockQuote> quotes = new ArrayList<>();
        if (market == null) return quotes;
        int[] prices = market.getPrices();
        int[] open = market.getDayOpenPrices();
        int[] shares = market.getShares();
        long[] pricePaid = market.getTotalCost();
        for (int i = 0; i < STOCK_NAMES.length; i++) {
            // Average cost in whole silver per share, using integer division: 2460 silver over 30
            // shares gives 82. It is 0 when nothing is held.
            long avg = shares[i] > 0 ? pricePaid[i] / shares[i] : 0L;
            // sellableShares is filled with the same value as shares.
            quotes.add(new StockQuote(i, STOCK_NAMES[i], STOCK_BLURBS[i], prices[i], open[i], shares[i], shares[i], avg, pricePaid[i]));
        }
        return quotes;
    }

    public int getGameDay() {
        StockMarketInfo market = getInfo();
        return market != null ? market.getGameDay() : 0;
    }

    public String getMarketNews() {
        StockMarketInfo market = getInfo();
        return market != null && market.getMarketNews() != null ? market.getMarketNews() : "";
    }

    public int[][] getPriceHistory() {
        StockMarketInfo market = getInfo();
        return market != null ? market.getPriceHistory() : null;
    }

    /** 每 {@link #PRICE_UPDATE_INTERVAL_MS} 现实毫秒刷新行情 */
    public void tickRealtime(long deltaTimeMs) {
        // A zero or negative delta neither advances nor rewinds the counter.
        if (deltaTimeMs <= 0) return;
        priceTickElapsedMs += deltaTimeMs;
        // Catches up several rolls in one call: a 7000 ms delta runs two rolls and leaves 1000 ms
        // on the counter.
        while (priceTickElapsedMs >= PRICE_UPDATE_INTERVAL_MS) {
            priceTickElapsedMs -= PRICE_UPDATE_INTERVAL_MS;
            StockMarketInfo market = getInfo();
            if (market != null) {
                rollPrices(market);
            }
        }
    }

    /** 游戏时间回退超过 3600 秒视为进入新的一天，更新日开盘并结算分利 */
    public void tickDayNight(DayNightCycle dayNight) {
        if (dayNight == null) return;
        float t = dayNight.getGameTimeSeconds();
        if (lastTrackedGameTime < 0f) {
            lastTrackedGameTime = t;
            return;
        }
        // Only a drop of more than 3600 game seconds counts as a new day. Going from 86000 to 100
        // triggers it, while stepping back from 5000 to 3000 only updates the baseline.
        if (t < lastTrackedGameTime - 3600f) {
            onNewGameDay();
        }
        lastTrackedGameTime = t;
    }

    /**
     * After this, the next tickDayNight only sets a new baseline, so a time jump made in between
     * cannot be read as a day change.
     */
    public void resetDayTracking() {
        lastTrackedGameTime = -1f;
        priceTickElapsedMs = 0L;
    }

    /**
     * The day is advanced before the dividend check, because payDividendsIfDue measures the gap
     * using the new day number.
     */
    private void onNewGameDay() {
        StockMarketInfo market = getInfo();
        if (market == null) return;
        market.setGameDay(market.getGameDay() + 1);
        snapshotDayOpenPrices(market);
        payDividendsIfDue(market);
    }

    /**
     * Each stock moves by a random amount: a drift in the range -0.02 to 0.02 plus a swing in the
     * range -0.03 to 0.03. The sum is clamped to ±2.2%. The old price goes to prev and the new one
     * into the history.
     */
    private void rollPrices(StockMarketInfo market) {
        int[] prices = market.getPrices();
        int[] prev = market.getPrevPrices();
        int[][] hist = market.getPriceHistory();
        final float maxMove = 0.022f;
        for (int i = 0; i < STOCK_NAMES.length; i++) {
            prev[i] = prices[i];
            float drift = (random.nextFloat() - 0.5f) * 0.04f;
            float swing = (random.nextFloat() * 0.06f - 0.03f) + drift;
            if (swing > maxMove) swing = maxMove;
            if (swing < -maxMove) swing = -maxMove;
            float cur = prices[i] / 10f;
            // At the upper clamp, 1000 tenths becomes round(1.022 × 100 × 10) = 1022.
            int newTenths = Math.round((1f + swing) * cur * 10f);
            // The floor is applied after rounding: 121 falling by 2.2% rounds to 118 and is raised
            // to 120.
            newTenths = Math.max(MIN_PRICE_TENTHS, newTenths);
            prices[i] = newTenths;
            shiftHistory(hist[i], prices[i]);
        }
        // One stock, picked at random, gives the news of this roll.
        String[] pool = NEWS_LINES[random.nextInt(NEWS_LINES.length)];
        market.setMarketNews(pool[random.nextInt(pool.length)]);
    }

    /**
     * Index 0 is the newest price and index 6 the oldest. Each shift drops the oldest entry.
     */
    private void shiftHistory(int[] ring, int newPrice) {
        for (int d = StockMarketInfo.HISTORY_DAYS - 1; d > 0; d--) {
            ring[d] = ring[d - 1];
        }
        ring[0] = newPrice;
    }

    private void payDividendsIfDue(StockMarketInfo market) {
        int day = market.getGameDay();
        if (day <= 0) return;
        // Pays at most once per seven game days. With lastDividendDay 0, day 7 pays and day 6 does
        // not. The day is recorded before the total is known, so a day with no holdings still uses
        // up the slot.
        if (day - market.getLastDividendDay() < DIVIDEND_EVERY_DAYS) return;
        market.setLastDividendDay(day);
        int[] shares = market.getShares();
        long total = 0L;
        for (int i = 0; i < STOCK_NAMES.length; i++) {
            if (shares[i] <= 0) continue;
            total += (long) shares[i] * DIVIDEND_PER_SHARE[i];
        }
        if (total <= 0) return;
        TitleSystem.getInstance().onStockDividend();
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        // Dividends always go to the bank, never to money on hand.
        role.setBankMoney(role.getBankMoney() + total);
        GameEngine game = GameEngine.getInstance();
        if (game != null) {
            game.showCenterToast("本旬分利 +" + total + " 银，已入钱庄。");
            game.addMessage("股簿分利 +" + total + " 银", MessagePanel.MessageType.MONEY);
        }
    }

    /** 可动用的银两：身上 + 钱庄（买入时优先扣钱庄） */
    public long getSpendableSilver() {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        return role.getMoney() + role.getBankMoney();
    }

    /**
     * Takes from the bank first and from money on hand only for the rest. With 100 in the bank and
     * 300 on hand, a 250 charge leaves 0 and 150. It fails without changing anything if the two
     * together fall short.
     */
    private boolean withdrawSilver(long amount) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (amount > role.getMoney() + role.getBankMoney()) return false;
        long fromBank = Math.min(role.getBankMoney(), amount);
        role.setBankMoney(role.getBankMoney() - fromBank);
        long remaining = amount - fromBank;
        if (remaining > 0) {
            role.setMoney(role.getMoney() - remaining);
        }
        return true;
    }

    private void depositSilver(long amount) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        role.setBankMoney(role.getBankMoney() + amount);
    }

    public String tryBuy(int stockId, int shareQty) {
        if (shareQty <= 0 || stockId < 0 || stockId >= STOCK_NAMES.length) {
            return "股数有误。";
        }
        if (!canUseMarket()) return getUnlockHint();
        StockMarketInfo market = getInfo();
        int priceTenths = market.getPrices()[stockId];
        long cost = silverForShares(priceTenths, shareQty);
        if (!withdrawSilver(cost)) {
            return "银两不足。共需 " + cost + " 银（市价 " + formatPriceTenths(priceTenths) + " × " + shareQty + "）。";
        }
        int[] shares = market.getShares();
        long[] pricePaid = market.getTotalCost();
        shares[stockId] += shareQty;
        pricePaid[stockId] += cost;
        TitleSystem.getInstance().onStockTrade();
        return "落契成功：购入 " + STOCK_NAMES[stockId] + " " + shareQty + " 股，耗银 " + cost + "。";
    }

    public String trySell(int stockId, int shareQty) {
        if (shareQty <= 0 || stockId < 0 || stockId >= STOCK_NAMES.length) {
            return "股数有误。";
        }
        StockMarketInfo market = getInfo();
        int[] shares = market.getShares();
        if (shareQty > shares[stockId]) return "持股不足。";
        int priceTenths = market.getPrices()[stockId];
        long gain = silverForShares(priceTenths, shareQty);
        long[] pricePaid = market.getTotalCost();
        if (shares[stockId] > 0) {
            // Removes cost in proportion to the shares sold, so the average stays about the same:
            // 2460 cost over 30 shares, selling 10, removes 820. Integer division leaves any
            // remainder in the total.
            long costSlice = (pricePaid[stockId] * shareQty) / shares[stockId];
            pricePaid[stockId] -= costSlice;
        }
        shares[stockId] -= shareQty;
        // Sale proceeds go to the bank, matching how dividends are paid.
        depositSilver(gain);
        TitleSystem.getInstance().onStockTrade();
        return "出让 " + STOCK_NAMES[stockId] + " " + shareQty + " 股，得银 " + gain + "，已入钱庄。";
    }

    /** 股市面板一行数据 */
    public static class StockQuote {
        public final int id;
        public final String name;
        public final String blurb;
        public final int price;
        public final int dayOpenPrice;
        public final int shares;
        public final int sellableShares;
        public final long avgCost;
        public final long totalCost;

        StockQuote(int id, String name, String blurb, int price, int dayOpenPrice, int shares, int sellableShares, long avgCost, long totalCost) {
            this.id = id;
            this.name = name;
            this.blurb = blurb;
            this.price = price;
            this.dayOpenPrice = dayOpenPrice;
            this.shares = shares;
            this.sellableShares = sellableShares;
            this.avgCost = avgCost;
            this.totalCost = totalCost;
        }

        public String getPriceText() {
            return formatPriceTenths(price);
        }

        public long getMarketValue() {
            return silverForShares(price, shares);
        }

        public long getUnrealizedProfit() {
            if (shares <= 0) return 0L;
            // Market value at the current price minus the running total cost, both in whole
            // silver.
            return getMarketValue() - totalCost;
        }

        /** 相对本游戏日开盘的涨跌幅 % */
        public float getDayChangePercent() {
            if (dayOpenPrice <= 0) return 0f;
            // With an open price of 800 tenths and a current price of 820, this gives 2.5.
            return (price - dayOpenPrice) * 100f / dayOpenPrice;
        }
    }
}
