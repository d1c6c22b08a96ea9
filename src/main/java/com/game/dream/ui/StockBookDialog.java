/*
 * Draws the stock ledger dialog on an Android Canvas and turns taps into buy and sell requests on
 * StockMarketSystem. setBounds feeds recalcButtons, which lays out the close button, list area,
 * row rectangles and the five action buttons. draw reads quotes, money and the game day from
 * singletons on every frame. handleTouch uses the same rectangles to pick a row into selectedIndex
 * and then trades on that index. handleScroll moves scrollOffset and lays the rows out again, and
 * trade results come back as strings shown in a centre toast.
 */
package com.game.dream.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.game.dream.GameEngine;
import com.game.dream.bean.StockMarketInfo;
import com.game.dream.system.RoleSystem;
import com.game.dream.system.StockMarketSystem;
import com.game.dream.utils.TouchUtil;

import java.util.List;

/**
 * 金陵股簿：选中一股后可买卖 100/1000 股或全卖。
 */
public class StockBookDialog {

    /**
     * Gates draw, handleTouch and handleScroll; while false all three return at once.
     */
    private boolean visible;
    /**
     * Index into both the quote list and rowRects. show resets it to 0, and it is passed unchanged
     * to tryBuy and trySell.
     */
    private int selectedIndex;
    /**
     * Pixels the list content is shifted upward. layoutRowRects and handleScroll keep it within 0
     * to maxScrollOffset.
     */
    private float scrollOffset;
    private float maxScrollOffset;

    /**
     * With ROW_GAP, each row takes 92 px of pitch.
     */
    private static final int ROW_HEIGHT = 88;
    private static final int ROW_GAP = 4;
    /**
     * Room above the list for the title, status line, news line and the total-profit line, which
     * sit at top+46 to top+142.
     */
    private static final int LIST_TOP_OFFSET = 155;
    /**
     * Room under the list for the action buttons, which start 80 px above the bottom.
     */
    private static final int ACTION_BAR_RESERVE = 88;

    private final Rect buy100 = new Rect();
    private final Rect buy1000 = new Rect();
    private final Rect sell100 = new Rect();
    private final Rect sell1000 = new Rect();
    private final Rect sellAll = new Rect();
    private final Rect listArea = new Rect();
    /**
     * Fixed at nine slots, so quotes past the ninth are never drawn or selectable.
     */
    private final Rect[] rowRects = new Rect[StockMarketInfo.STOCK_COUNT];

    /**
     * Empty until setBounds runs. show recalculates from whatever bounds currently hold.
     */
    private Rect bounds = new Rect();
    private Rect closeButton = new Rect();

    private static final int BG_COLOR = Color.argb(245, 25, 30, 40);
    private static final int BORDER_COLOR = Color.rgb(210, 175, 90);

    /** 持仓栏最小宽度。 */
    private static final int HOLD_PANEL_MIN_W = 360;
    /** 持仓栏中「持 N 股」一列的宽度（其右侧为分隔线）。 */
    private static final int HOLD_SHARES_COL_W = 128;

    public StockBookDialog() {
        // Fills every slot up front so layoutRowRects can call set without null checks.
        for (int i = 0; i < rowRects.length; i++) {
            rowRects[i] = new Rect();
        }
    }

    public void show() {
        selectedIndex = 0;
        scrollOffset = 0f;
        visible = true;
        recalcButtons();
    }

    public void hide() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.bounds.set(x, y, x + width, y + height);
        recalcButtons();
    }

    /**
     * Buttons split the width evenly after padding and gaps. For an 800 px dialog, (800 - 20 - 24)
     * / 5 = 151 px each, and sellAll runs to right - 10, so it absorbs the rounding remainder and
     * ends up 152 px wide.
     */
    private void recalcButtons() {
        // A 50 by 40 box inset 8 px from the top-right corner.
        closeButton.set(bounds.right - 58, bounds.top + 8, bounds.right - 8, bounds.top + 48);
        listArea.set(bounds.left + 12, bounds.top + LIST_TOP_OFFSET, bounds.right - 12, bounds.bottom - ACTION_BAR_RESERVE);

        // Rows depend on listArea, so listArea must be set first.
        layoutRowRects();

        int btnY = bounds.bottom - 80;
        int pad = 10;
        int gap = 6;
        int count = 5;
        int btnW = (bounds.width() - pad * 2 - gap * (count - 1)) / count;
        int btnH = 56;
        int x = bounds.left + pad;
        buy100.set(x, btnY, x + btnW, btnY + btnH);
        x += btnW + gap;
        buy1000.set(x, btnY, x + btnW, btnY + btnH);
        x += btnW + gap;
        sell100.set(x, btnY, x + btnW, btnY + btnH);
        x += btnW + gap;
        sell1000.set(x, btnY, x + btnW, btnY + btnH);
        x += btnW + gap;
        sellAll.set(x, btnY, bounds.right - pad, btnY + btnH);
    }

    /**
     * Full content height is 9 * 92 - 4 = 824 px. With a 500 px list area, maxScrollOffset is 324.
     * The scroll offset is clamped again here because a bounds change can shrink that range. Rows
     * are then placed at top + i * 92 - scroll and may fall outside listArea.
     */
    private void layoutRowRects() {
        int rows = StockMarketInfo.STOCK_COUNT;
        float totalH = rows * (ROW_HEIGHT + ROW_GAP) - ROW_GAP;
        maxScrollOffset = Math.max(0, totalH - listArea.height());
        if (scrollOffset > maxScrollOffset) scrollOffset = maxScrollOffset;
        if (scrollOffset < 0) scrollOffset = 0;
        for (int i = 0; i < rows; i++) {
            // The cast drops the fraction of the scroll offset, so rows move in whole pixels.
            int top = listArea.top + i * (ROW_HEIGHT + ROW_GAP) - (int) scrollOffset;
            rowRects[i].set(listArea.left, top, listArea.right, top + ROW_HEIGHT);
        }
    }

    /**
     * Paints in this order: background and border, header text, total profit, clipped rows, scroll
     * bar, buttons, then close button. Later items cover earlier ones. A new Paint is made on
     * every call.
     */
    public void draw(Canvas canvas) {
        if (!visible) return;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(BG_COLOR);
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, 12, 12, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(BORDER_COLOR);
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, 12, 12, paint);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.rgb(255, 215, 120));
        paint.setTextSize(42);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        canvas.drawText("金陵股簿", bounds.centerX(), bounds.top + 46, paint);
        paint.setFakeBoldText(false);

        RoleSystem roleSystem = RoleSystem.getInstance();
        long bank = roleSystem.getRoleInfo().getBankMoney();
        long pocket = roleSystem.getRoleInfo().getMoney();
        // Pocket and bank amounts are read fresh each frame, so the line reflects trades made
        // since the last draw.
        int day = StockMarketSystem.getInstance().getGameDay();
        paint.setColor(Color.rgb(200, 225, 255));
        paint.setTextSize(30);
        String dayLine = "第" + day + "日  身上" + pocket + "  柜中" + bank
                + "  市价每3秒刷新  每7游戏日分利";
        canvas.drawText(dayLine, bounds.centerX(), bounds.top + 88, paint);

        String news = StockMarketSystem.getInstance().getMarketNews();
        if (news != null && !news.isEmpty()) {
            paint.setColor(Color.rgb(255, 200, 140));
            paint.setTextSize(28);
            // Keeps the news to 24 characters so it fits on one centred line.
            canvas.drawText(truncate(news, 24), bounds.centerX(), bounds.top + 124, paint);
        }

        List<StockMarketSystem.StockQuote> quotes = StockMarketSystem.getInstance().getQuotes();

        // Sums unrealized profit only over held stocks. hasPosition decides whether a number or a
        // dash is shown.
        long totalUnrealized = 0;
        boolean hasPosition = false;
        for (StockMarketSystem.StockQuote q : quotes) {
            if (q.shares > 0) {
                hasPosition = true;
                totalUnrealized += q.getUnrealizedProfit();
            }
        }
        int rowLeft = bounds.left + 12;
        int rowRight = bounds.right - 12;
        // Same formula as in drawRow, and rowLeft/rowRight equal the list area's edges, so this
        // total lines up with each row's value column. The hold panel starts at 42% across, or 360
        // px from the right edge, whichever is further right.
        int holdLeft = Math.max(rowLeft + (int) ((rowRight - rowLeft) * 0.42f), rowRight - HOLD_PANEL_MIN_W);
        float holdSepX = holdLeft + HOLD_SHARES_COL_W;
        float holdValX = holdSepX + 14f;

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(30);
        paint.setFakeBoldText(true);
        if (hasPosition) {
            // A negative total already prints its own minus sign, so only gains get an explicit
            // plus.
            String totalLabel = totalUnrealized >= 0 ? "总收益 +" : "总收益 ";
            String totalProfit = totalLabel + totalUnrealized + " 银";
            // Gains are drawn red and losses green, and drawRow uses the same pair.
            paint.setColor(totalUnrealized >= 0
                    ? Color.rgb(255, 110, 110) : Color.rgb(80, 210, 115));
            canvas.drawText(totalProfit, holdValX, bounds.top + 142, paint);
        } else {
            paint.setColor(Color.rgb(200, 210, 230));
            canvas.drawText("总收益 —", holdValX, bounds.top + 142, paint);
        }
        paint.setFakeBoldText(false);

        // Recomputes rows from the current listArea and scrollOffset so the drawn rows match what
        // handleTouch tests.
        layoutRowRects();
        float priceX = computeAlignedPriceColumnX(paint, quotes, listArea.left);

        // The clip cuts off partly scrolled rows at the list edges. restoreToCount removes it
        // before the scroll bar and buttons are drawn.
        int listSave = canvas.save();
        canvas.clipRect(listArea);
        for (int i = 0; i < quotes.size() && i < rowRects.length; i++) {
            Rect row = rowRects[i];
            // Skips rows lying wholly above or below the visible list.
            if (row.bottom < listArea.top || row.top > listArea.bottom) continue;
            drawRow(canvas, paint, quotes.get(i), i, priceX);
        }
        canvas.restoreToCount(listSave);

        // The scroll bar appears only when nine rows overflow the list area, which also keeps
        // drawScrollBar from dividing by zero.
        if (maxScrollOffset > 0) {
            drawScrollBar(canvas, paint);
        }

        drawActionBar(canvas, paint);
        drawCloseButton(canvas, paint);
    }

    /** 各行股名同宽所需宽度 + 右侧固定间隔后的价格列起点（与行内 priceX 一致）。 */
    private float computeAlignedPriceColumnX(Paint paint, List<StockMarketSystem.StockQuote> quotes, int rowLeft) {
        // Measures with the same size and bold setting drawRow uses for names, so the widths
        // match. With a widest name of 136 px, prices start at rowLeft + 12 + 136 + 44 = rowLeft +
        // 192.
        paint.setTextSize(34);
        paint.setFakeBoldText(true);
        float maxNameW = 0;
        for (StockMarketSystem.StockQuote q : quotes) {
            maxNameW = Math.max(maxNameW, paint.measureText(q.name));
        }
        paint.setFakeBoldText(false);
        float textPadL = 12f;
        float gapAfterName = 44f;
        return rowLeft + textPadL + maxNameW + gapAfterName;
    }

    /**
     * Draws three text bands inside the 88 px row: name, price and change around the midpoint, and
     * the value and profit at 38 and 68 px from the top. The hold panel is filled and then
     * outlined.
     */
    private void drawRow(Canvas canvas, Paint paint, StockMarketSystem.StockQuote q, int index, float priceX) {
        Rect row = rowRects[index];
        boolean selected = index == selectedIndex;

        paint.setColor(selected ? Color.argb(90, 90, 130, 180) : Color.argb(50, 40, 55, 75));
        canvas.drawRoundRect(row.left, row.top, row.right, row.bottom, 6, 6, paint);

        int holdLeft = Math.max(row.left + (int) (row.width() * 0.42f), row.right - HOLD_PANEL_MIN_W);
        paint.setColor(Color.argb(70, 255, 255, 255));
        canvas.drawRect(holdLeft, row.top + 4, row.right - 6, row.bottom - 4, paint);
        paint.setColor(Color.argb(140, 255, 230, 160));
        paint.setStrokeWidth(1.5f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(holdLeft, row.top + 4, row.right - 6, row.bottom - 4, paint);
        paint.setStyle(Paint.Style.FILL);

        int textPad = 12;
        // For an 88 px row this is 44 px down. The name sits 4 px above it, the price 12 px below
        // and the change 30 px below.
        int line1Y = (row.top + row.bottom) / 2;
        float line2Y = row.top + 38;
        float line3Y = row.top + 68;

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setTextSize(34);
        paint.setFakeBoldText(true);
        canvas.drawText(q.name, row.left + textPad, line1Y - 4, paint);
        paint.setFakeBoldText(false);

        String priceText = q.getPriceText() + " 银/股";
        paint.setColor(Color.rgb(255, 248, 120));
        paint.setTextSize(32);
        canvas.drawText(priceText, priceX, line1Y + 12, paint);

        float dayChg = q.getDayChangePercent();
        // Produces text such as +2.5% or -1.3%. The sign picks red for zero or gains and green for
        // drops.
        String chgText = String.format("%+.1f%%", dayChg);
        paint.setColor(dayChg >= 0 ? Color.rgb(255, 90, 90) : Color.rgb(80, 220, 120));
        paint.setTextSize(32);
        canvas.drawText(chgText, row.left + textPad, line1Y + 30, paint);

        // Splits the share-count column from the value and profit column, 128 px into the hold
        // panel.
        int sepX = holdLeft + HOLD_SHARES_COL_W;
        float holdValX = sepX + 14;

        paint.setColor(Color.argb(100, 255, 230, 180));
        paint.setStrokeWidth(1.5f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(sepX, row.top + 8, sepX, row.bottom - 8, paint);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.rgb(230, 245, 255));
        paint.setFakeBoldText(true);
        String shareOnly = "持 " + q.shares + " 股";
        paint.setTextSize(26);
        canvas.drawText(shareOnly, holdLeft + 10, line1Y + 10, paint);
        paint.setFakeBoldText(false);

        long marketVal = q.getMarketValue();
        long profit = q.getUnrealizedProfit();

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.rgb(255, 255, 200));
        paint.setTextSize(28);
        // Without shares, value and profit show dashes instead of numbers.
        String mvLine = q.shares > 0 ? "总值 " + marketVal + " 银" : "总值 —";
        canvas.drawText(mvLine, holdValX, line2Y, paint);

        paint.setTextSize(28);
        paint.setFakeBoldText(true);
        if (q.shares > 0) {
            String profitText = profit >= 0 ? "收益 +" + profit + " 银" : "收益 " + profit + " 银";
            paint.setColor(profit >= 0
                    ? Color.rgb(255, 110, 110) : Color.rgb(80, 210, 115));
            canvas.drawText(profitText, holdValX, line3Y, paint);
        } else {
            paint.setColor(Color.rgb(200, 210, 230));
            canvas.drawText("收益 —", holdValX, line3Y, paint);
        }
        paint.setFakeBoldText(false);

        // Leaves the alignment at LEFT for the next row.
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawActionBar(Canvas canvas, Paint paint) {
        drawBtn(canvas, paint, buy100, "买100", Color.rgb(60, 120, 80));
        drawBtn(canvas, paint, buy1000, "买1000", Color.rgb(50, 100, 70));
        drawBtn(canvas, paint, sell100, "卖100", Color.rgb(140, 70, 70));
        drawBtn(canvas, paint, sell1000, "卖1000", Color.rgb(125, 60, 60));
        drawBtn(canvas, paint, sellAll, "全卖", Color.rgb(120, 55, 55));
    }

    private void drawBtn(Canvas canvas, Paint paint, Rect r, String label, int bg) {
        paint.setColor(bg);
        canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, 8, 8, paint);
        paint.setColor(Color.WHITE);
        // The five-character labels 买1000 and 卖1000 get a smaller font than the three-character
        // ones.
        paint.setTextSize(label.length() > 4 ? 24 : 28);
        paint.setTextAlign(Paint.Align.CENTER);
        // The 9 px offset moves the text baseline down so the label sits near the vertical centre.
        canvas.drawText(label, r.centerX(), r.centerY() + 9, paint);
    }

    private void drawScrollBar(Canvas canvas, Paint paint) {
        float barX = bounds.right - 10;
        float barTop = listArea.top;
        float barBottom = listArea.bottom;
        paint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawRect(barX, barTop, barX + 6, barBottom, paint);
        // The thumb is proportional to the visible share of the content, with a 40 px minimum. For
        // a 500 px list and a max offset of 324: 250000 / 824 ≈ 303 px.
        float thumbHeight = Math.max(40, listArea.height() * listArea.height() / (listArea.height() + maxScrollOffset));
        // Maps the scroll ratio onto the track length left after the thumb, so at maximum scroll
        // the thumb touches the bottom.
        float thumbTop = barTop + (scrollOffset / maxScrollOffset) * (barBottom - barTop - thumbHeight);
        paint.setColor(Color.argb(180, 255, 215, 140));
        canvas.drawRoundRect(barX, thumbTop, barX + 6, thumbTop + thumbHeight, 3, 3, paint);
    }

    private void drawCloseButton(Canvas canvas, Paint paint) {
        paint.setColor(Color.argb(200, 180, 60, 60));
        canvas.drawRoundRect(closeButton.left, closeButton.top, closeButton.right, closeButton.bottom, 8, 8, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        canvas.drawLine(closeButton.left + 12, closeButton.top + 12, closeButton.right - 12, closeButton.bottom - 12, paint);
        canvas.drawLine(closeButton.right - 12, closeButton.top + 12, closeButton.left + 12, closeButton.bottom - 12, paint);
    }

    /**
     * Tests in priority order: close, visible rows, the rest of the list, then the action buttons.
     * A row tap only selects and never trades. Once visible, every touch returns true, even
     * outside the dialog, so nothing behind it receives input.
     */
    public boolean handleTouch(float x, float y) {
        if (!visible) return false;

        if (TouchUtil.checkIsInTouchRectFloat(closeButton, x, y)) {
            hide();
            return true;
        }

        // Only a tap inside the list picks a row: rows scrolled out of view, or the part of one
        // that hangs past the list, cannot capture taps meant for the header or buttons.
        for (int i = 0; i < rowRects.length && TouchUtil.checkIsInTouchRectFloat(listArea, x, y); i++) {
            Rect row = rowRects[i];
            if (TouchUtil.checkIsInTouchRectFloat(row, x, y)) {
                selectedIndex = i;
                return true;
            }
        }

        // Taps on gaps between rows are consumed so they do not fall through to the buttons.
        if (TouchUtil.checkIsInTouchRectFloat(listArea, x, y)) {
            return true;
        }

        StockMarketSystem market = StockMarketSystem.getInstance();
        if (TouchUtil.checkIsInTouchRectFloat(buy100, x, y)) {
            flashResult(market.tryBuy(selectedIndex, 100));
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(buy1000, x, y)) {
            flashResult(market.tryBuy(selectedIndex, 1000));
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(sell100, x, y)) {
            flashResult(market.trySell(selectedIndex, 100));
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(sell1000, x, y)) {
            flashResult(market.trySell(selectedIndex, 1000));
            return true;
        }
        // Sells the quote's sellableShares instead of its shares. It asks the market only when
        // that count is positive and the selection is within the quote list.
        if (TouchUtil.checkIsInTouchRectFloat(sellAll, x, y)) {
            List<StockMarketSystem.StockQuote> quotes = market.getQuotes();
            if (selectedIndex < quotes.size()) {
                int sh = quotes.get(selectedIndex).sellableShares;
                if (sh > 0) {
                    flashResult(market.trySell(selectedIndex, sh));
                } else {
                    flashResult("无可卖之股。");
                }
            }
            return true;
        }
        // Taps on empty dialog space, or outside it, are still consumed.
        return true;
    }

    /**
     * Returns false when the list cannot scroll, so the caller can route the gesture elsewhere. A
     * positive deltaY lowers the offset and moves the content down. Rows are relaid at once so hit
     * tests match.
     */
    public boolean handleScroll(float deltaX, float deltaY) {
        if (!visible) return false;
        if (maxScrollOffset <= 0) return false;
        scrollOffset -= deltaY;
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > maxScrollOffset) scrollOffset = maxScrollOffset;
        layoutRowRects();
        return true;
    }

    /**
     * Null or empty results from the market produce no toast.
     */
    private void flashResult(String msg) {
        if (msg != null && !msg.isEmpty()) {
            GameEngine.getInstance().showCenterToast(msg);
        }
    }

    /**
     * Keeps max - 1 characters plus an ellipsis, so the result is exactly max long. A 30-character
     * string with max 24 becomes 23 characters plus the ellipsis. Lengths count UTF-16 units, and
     * s must not be null.
     */
    private static String truncate(String s, int max) {
        if (s.length() <= max) return s;
        return s.substring(0, max - 1) + "…";
    }
}
