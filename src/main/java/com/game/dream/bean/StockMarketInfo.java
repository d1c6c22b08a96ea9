/*
 * Saved stock-market snapshot for a fixed set of STOCK_COUNT stocks, where each per-stock array is
 * indexed by stock position and priceHistory adds HISTORY_DAYS slots per stock. The constructor
 * allocates every array zero-filled, and each array getter re-creates a zero-filled array if its
 * field is null, so callers always receive a non-null array they can write into directly. Setters
 * keep the given reference with no length check.
 */
package com.game.dream.bean;

/**
 * 股市存档快照。
 */
public class StockMarketInfo {
    /**
     * Length of every per-stock array created here; the arrays are sized alike so one index can be
     * used across prices, shares, totalCost and the rest.
     */
    public static final int STOCK_COUNT = 9;
    /**
     * Second dimension of priceHistory, giving each stock a row of this many int slots.
     */
    public static final int HISTORY_DAYS = 7;

    /** 当前天数 */
    private int gameDay;
    /** 上次分红天数 */
    private int lastDividendDay;

    /** 今日价格 */
    private int[] prices;
    /** 昨日价格 */
    private int[] prevPrices;
    /** 今日开盘价格 */
    private int[] dayOpenPrices;
    /** 历史价格 */
    private int[][] priceHistory;

    /** 持股数 */
    private int[] shares;
    /** 冻结股票 */
    private int[] lockedShares;
    /** 总成本 */
    private long[] totalCost;

    /** 今日新闻 */
    private String marketNews;

    public StockMarketInfo() {
        prices = new int[STOCK_COUNT];
        prevPrices = new int[STOCK_COUNT];
        dayOpenPrices = new int[STOCK_COUNT];
        priceHistory = new int[STOCK_COUNT][HISTORY_DAYS];
        shares = new int[STOCK_COUNT];
        lockedShares = new int[STOCK_COUNT];
        totalCost = new long[STOCK_COUNT];
    }

    public int getGameDay() {
        return gameDay;
    }

    public void setGameDay(int gameDay) {
        this.gameDay = gameDay;
    }

    public int getLastDividendDay() {
        return lastDividendDay;
    }

    public void setLastDividendDay(int lastDividendDay) {
        this.lastDividendDay = lastDividendDay;
    }

    /**
     * Returns the live array, not a copy, so writes through it change the snapshot; the null check
     * covers a field left null, for example after setPrices(null).
     */
    public int[] getPrices() {
        if (prices == null) {
            prices = new int[STOCK_COUNT];
        }
        return prices;
    }

    /**
     * The array is kept by reference, and one shorter or longer than STOCK_COUNT is accepted and
     * keeps its own length.
     */
    public void setPrices(int[] prices) {
        this.prices = prices;
    }

    public int[] getPrevPrices() {
        if (prevPrices == null) {
            prevPrices = new int[STOCK_COUNT];
        }
        return prevPrices;
    }

    public void setPrevPrices(int[] prevPrices) {
        this.prevPrices = prevPrices;
    }

    public int[] getDayOpenPrices() {
        if (dayOpenPrices == null) {
            dayOpenPrices = new int[STOCK_COUNT];
        }
        return dayOpenPrices;
    }

    public void setDayOpenPrices(int[] dayOpenPrices) {
        this.dayOpenPrices = dayOpenPrices;
    }

    public int[][] getPriceHistory() {
        if (priceHistory == null) {
            priceHistory = new int[STOCK_COUNT][HISTORY_DAYS];
        }
        return priceHistory;
    }

    public void setPriceHistory(int[][] priceHistory) {
        this.priceHistory = priceHistory;
    }

    public int[] getShares() {
        if (shares == null) {
            shares = new int[STOCK_COUNT];
        }
        return shares;
    }

    public void setShares(int[] shares) {
        this.shares = shares;
    }

    public int[] getLockedShares() {
        if (lockedShares == null) {
            lockedShares = new int[STOCK_COUNT];
        }
        return lockedShares;
    }

    public void setLockedShares(int[] lockedShares) {
        this.lockedShares = lockedShares;
    }

    public long[] getTotalCost() {
        if (totalCost == null) {
            totalCost = new long[STOCK_COUNT];
        }
        return totalCost;
    }

    public void setTotalCost(long[] totalCost) {
        this.totalCost = totalCost;
    }

    public String getMarketNews() {
        return marketNews;
    }

    public void setMarketNews(String marketNews) {
        this.marketNews = marketNews;
    }
}
