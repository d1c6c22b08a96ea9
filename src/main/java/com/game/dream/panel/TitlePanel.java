/*
 * Modal panel that lists catalog titles in two tabs, owned and not yet owned, and lets the player
 * equip or unequip one through the title system. rebuildRows() filters the catalog for the current
 * tab and lays out one 64-pixel row per title inside listArea, shifted up by the scroll offset, so
 * setBounds() must have run for rows to land in the panel. draw() paints from these cached rows.
 * The touch and scroll handlers change the tab, the offset or the equipped title, then rebuild the
 * rows.
 */
package com.game.dream.panel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.game.dream.system.TitleSystem;
import com.game.dream.title.TitleCatalog;
import com.game.dream.title.TitleDef;
import com.game.dream.utils.TouchUtil;

import java.util.ArrayList;
import java.util.List;

/** 称号列表：可滚动；点击已获可装备。 */
public class TitlePanel {
    /**
     * When false, draw, touch and scroll all do nothing, and the handlers return false.
     */
    private boolean visible;

    private Rect panelBounds = new Rect();
    private Rect closeButton = new Rect();
    private Rect unequipButton = new Rect();
    private Rect ownedTab = new Rect();
    private Rect lockedTab = new Rect();
    private Rect listArea = new Rect();

    /** 0 已获得，1 未获得（不含隐藏称号） */
    private int tab;
    /**
     * Pixels the list is scrolled up, kept between 0 and maxScroll by rebuildRows() and
     * handleScroll().
     */
    private float scrollOffset;
    /**
     * Content height minus list height, floored at 0; zero means all rows fit and scrolling is
     * refused.
     */
    private float maxScroll;

    /**
     * Parallel lists: rowRects.get(i) is the on-screen rectangle of the title whose id is
     * rowIds.get(i); both are always cleared and refilled together.
     */
    private final List<Rect> rowRects = new ArrayList<>();
    private final List<String> rowIds = new ArrayList<>();

    public void show() {
        // Rules are evaluated first so titles unlocked since the last opening already appear under
        // the owned tab; the selected tab is kept, only the scroll resets.
        TitleSystem.getInstance().evaluateRules();
        visible = true;
        scrollOffset = 0f;
        rebuildRows();
    }

    public void hide() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBounds(int x, int y, int w, int h) {
        panelBounds.set(x, y, x + w, y + h);
        final int pad = 10;
        closeButton.set(panelBounds.right - 50, panelBounds.top + pad, panelBounds.right - pad, panelBounds.top + pad + 40);
        unequipButton.set(panelBounds.left + 16, panelBounds.top + 58, panelBounds.left + 140, panelBounds.top + 108);
        final int tabY = panelBounds.top + 118;
        // Each tab gets half the width; with an odd width of 301 the owned tab is 150 wide and the
        // locked tab 151.
        final int half = panelBounds.width() / 2;
        ownedTab.set(panelBounds.left, tabY, panelBounds.left + half, tabY + 48);
        lockedTab.set(panelBounds.left + half, tabY, panelBounds.right, tabY + 48);
        // The list starts 56 below the tab top, leaving an 8-pixel gap under the 48-pixel tabs.
        listArea.set(
                panelBounds.left + 12,
                tabY + 56,
                panelBounds.right - 12,
                panelBounds.bottom - 16
        );
        rebuildRows();
    }

    private void rebuildRows() {
        rowRects.clear();
        rowIds.clear();
        final TitleSystem ts = TitleSystem.getInstance();
        final List<TitleDef> source = new ArrayList<>();
        for (TitleDef d : TitleCatalog.all()) {
            // Hidden titles stay out of both tabs until unlocked, after which they show under the
            // owned tab like any other.
            if (d.hidden && !ts.isUnlocked(d.id)) {
                continue;
            }
            boolean owned = ts.isUnlocked(d.id);
            if (tab == 0 && owned) {
                source.add(d);
            } else if (tab == 1 && !owned && !d.hidden) {
                source.add(d);
            }
        }
        final int rowH = 64;
        final int gap = 4;
        // Rows are 64 high with a 4-pixel gap between them and none after the last, so 3 titles
        // give 3*68-4 = 200; with no titles this is -4, which becomes a maxScroll of 0 below.
        final float totalH = source.size() * (rowH + gap) - gap;
        // With 200 pixels of rows and a 180-pixel list area, maxScroll is 20.
        maxScroll = Math.max(0f, totalH - listArea.height());
        // Keeps the view from sitting past the end when the list has become shorter or the area
        // taller.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        // With an offset of 20 the first row starts 20 above listArea.top; rows pushed outside the
        // area are skipped when drawing and touching.
        int y = (int) (listArea.top - scrollOffset);
        for (TitleDef d : source) {
            Rect r = new Rect(listArea.left, y, listArea.right, y + rowH);
            rowRects.add(r);
            rowIds.add(d.id);
            y += rowH + gap;
        }
    }

    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        // One Paint is shared by all helpers, and each step sets the color, style, size or
        // alignment it needs before drawing.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(245, 20, 26, 36));
        canvas.drawRoundRect(panelBounds.left, panelBounds.top, panelBounds.right, panelBounds.bottom, 14, 14, paint);
        // The same rounded rectangle is filled, then stroked in gold as a border; style returns to
        // FILL for the text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(200, 170, 90));
        canvas.drawRoundRect(panelBounds.left, panelBounds.top, panelBounds.right, panelBounds.bottom, 14, 14, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 220, 120));
        paint.setTextSize(34);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("江湖称号", panelBounds.centerX(), panelBounds.top + 44, paint);
        drawClose(canvas, paint);
        drawBtn(canvas, paint, unequipButton, "卸下", Color.argb(200, 80, 90, 110));
        paint.setTextSize(26);
        drawTab(canvas, paint, ownedTab, "已获得", tab == 0);
        drawTab(canvas, paint, lockedTab, "未获得", tab == 1);

        TitleSystem ts = TitleSystem.getInstance();
        String equippedId = ts.getEquippedTitleId();
        paint.setColor(Color.rgb(180, 200, 220));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(22);
        String eqText = equippedId == null ? "当前：未佩戴" : "当前：" + ts.getEquippedDisplayName();
        canvas.drawText(eqText, panelBounds.left + 150, panelBounds.top + 92, paint);

        // Clipping cuts partly scrolled rows at the list edges; restore() removes the clip again.
        canvas.save();
        canvas.clipRect(listArea);
        paint.setColor(Color.argb(90, 10, 12, 18));
        canvas.drawRect(listArea, paint);
        for (int i = 0; i < rowRects.size(); i++) {
            Rect r = rowRects.get(i);
            // Only rows wholly outside the area are skipped; a row crossing an edge is drawn and
            // clipped.
            if (r.bottom < listArea.top || r.top > listArea.bottom) {
                continue;
            }
            String id = rowIds.get(i);
            // Rows hold only ids, so each frame looks the definition up again and skips the row if
            // none is found.
            TitleDef def = TitleCatalog.get(id);
            if (def == null) {
                continue;
            }
            // equippedId may be null, so equals is called on the row id.
            boolean equipped = id.equals(equippedId);
            paint.setColor(equipped ? Color.argb(220, 60, 80, 120) : Color.argb(200, 40, 48, 60));
            canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, 8, 8, paint);
            paint.setColor(def.rarity.getColorArgb());
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(28);
            canvas.drawText(def.displayName, r.left + 14, r.top + 36, paint);
            paint.setColor(Color.rgb(160, 170, 185));
            paint.setTextSize(20);
            // The locked tab shows the unlock hint; the owned tab shows whether the title is worn.
            String sub = tab == 1
                    ? def.hint
                    : (equipped ? "佩戴中" : "点击佩戴");
            float subY = tab == 1 ? r.top + 56 : r.top + 62;
            canvas.drawText(sub, r.left + 14, subY, paint);
        }
        canvas.restore();
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawTab(Canvas canvas, Paint paint, Rect r, String label, boolean active) {
        paint.setColor(active ? Color.argb(220, 70, 110, 150) : Color.argb(120, 50, 55, 65));
        canvas.drawRect(r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is 10 below the center so the caller's text size appears vertically
        // centered.
        canvas.drawText(label, r.centerX(), r.centerY() + 10, paint);
    }

    private void drawBtn(Canvas canvas, Paint paint, Rect r, String label, int bg) {
        paint.setColor(bg);
        canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, 8, 8, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24);
        canvas.drawText(label, r.centerX(), r.centerY() + 8, paint);
    }

    private void drawClose(Canvas canvas, Paint paint) {
        paint.setColor(Color.argb(200, 180, 70, 70));
        canvas.drawRoundRect(closeButton.left, closeButton.top, closeButton.right, closeButton.bottom, 6, 6, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        float cx = closeButton.centerX();
        float cy = closeButton.centerY();
        // Two 20-pixel diagonals in stroke mode form the X; FILL is restored afterwards for the
        // caller.
        canvas.drawLine(cx - 10, cy - 10, cx + 10, cy + 10, paint);
        canvas.drawLine(cx + 10, cy - 10, cx - 10, cy + 10, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Buttons and tabs are tested before rows. Any touch inside the panel returns true, even with
     * no hit, so it is consumed; touches outside return false.
     */
    public boolean handleTouch(float x, float y) {
        if (!visible) {
            return false;
        }
        if (TouchUtil.checkIsInTouchRectFloat(closeButton, x, y)) {
            hide();
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(unequipButton, x, y)) {
            TitleSystem.getInstance().unequip();
            rebuildRows();
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(ownedTab, x, y)) {
            tab = 0;
            // Scroll resets on a tab switch because the other list has a different length.
            scrollOffset = 0f;
            rebuildRows();
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(lockedTab, x, y)) {
            tab = 1;
            scrollOffset = 0f;
            rebuildRows();
            return true;
        }
        // Only owned titles can be equipped, and only taps inside the list area count, so parts of
        // rows scrolled past its edge ignore touches.
        if (tab == 0 && listArea.contains((int) x, (int) y)) {
            for (int i = 0; i < rowRects.size(); i++) {
                Rect r = rowRects.get(i);
                if (r.bottom < listArea.top || r.top > listArea.bottom) {
                    continue;
                }
                if (TouchUtil.checkIsInTouchRectFloat(r, x, y)) {
                    TitleSystem.getInstance().equip(rowIds.get(i));
                    rebuildRows();
                    return true;
                }
            }
        }
        return TouchUtil.checkIsInTouchRectFloat(panelBounds, x, y);
    }

    /**
     * A positive deltaY moves content down: offset 10, maxScroll 20 and deltaY -15 give 25,
     * clamped to 20. Returns false when hidden or when all rows fit, leaving the gesture to the
     * caller.
     */
    public boolean handleScroll(float deltaY) {
        if (!visible || maxScroll <= 0f) {
            return false;
        }
        scrollOffset -= deltaY;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        // Row rectangles hold absolute positions, so every offset change rebuilds them from the
        // catalog.
        rebuildRows();
        return true;
    }
}
