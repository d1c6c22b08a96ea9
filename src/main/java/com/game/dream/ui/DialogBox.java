/*
 * The talk box at the bottom of the game screen: a speaker, wrapped text and up to four option
 * buttons. The box grows upward when the text needs more lines. While it is open it takes every tap. A tap on an option closes the box first and then
 * tells the listener which option was picked, so the listener may open the next dialog; with no
 * listener the tap only closes it.
 */
package com.game.dream.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.game.dream.GameEngine;
import com.game.dream.utils.TouchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框。
 */
public class DialogBox {

    public interface DialogListener {
        void onOptionSelected(int optionIndex);
    }

    /**
     * Pixel sizes. HEIGHT is the least box height, TEXT_TOP the first text baseline below the box
     * top, and OPTION_W the width of the option column on the right.
     */
    private static final int MARGIN = 80;
    private static final int HEIGHT = 240;
    private static final int TEXT_TOP = 88;
    private static final int LINE_HEIGHT = 36;
    private static final int OPTION_W = 280;
    private static final int OPTION_H = 44;
    private static final int OPTION_GAP = 8;

    private String speaker;
    private String text;
    private List<String> options = new ArrayList<>();
    private DialogListener listener;
    private boolean visible;
    private final Rect box = new Rect();
    private final List<Rect> optionRects = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void show(String speaker, String text, List<String> options, DialogListener listener) {
        this.speaker = speaker;
        this.text = text;
        // The list is copied, and null becomes an empty list. With no options, a tap inside the
        // box closes it.
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<>();
        this.listener = listener;
        visible = true;
        // Layout runs only here, so text lines and option rects fit the screen size at the moment
        // show is called.
        layout(GameEngine.getScreenWidth(), GameEngine.getScreenHeight());
    }

    public boolean isVisible() {
        return visible;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the dialog's own list, not a copy.
     */
    public List<String> getOptions() {
        return options;
    }

    /** 第 index 个选项在屏幕上的位置 */
    public Rect getOptionRect(int index) {
        // index must be below the option count, or the list throws.
        return optionRects.get(index);
    }

    private void layout(int screenWidth, int screenHeight) {
        // Text keeps clear of the option column. On a 1280 px screen it may be 1280 - 160 - 280 -
        // 72 = 768 px wide.
        wrapText(screenWidth - MARGIN * 2 - OPTION_W - 72);
        // Up to 4 lines fit in 240 (88 + 3·36 + 24 = 220). With 5 lines the box grows to 88 + 4·36
        // + 24 = 256.
        int height = Math.max(HEIGHT, TEXT_TOP + (lines.size() - 1) * LINE_HEIGHT + 24);
        // The bottom stays 20 px above the screen edge and the top is never higher than 20.
        box.set(MARGIN, Math.max(20, screenHeight - height - 20), screenWidth - MARGIN, screenHeight - 20);
        optionRects.clear();
        for (int i = 0; i < options.size(); i++) {
            // Options stack down from 20 px below the box top, 52 px apart, inset 20 px from the
            // box's right edge.
            int top = box.top + 20 + i * (OPTION_H + OPTION_GAP);
            optionRects.add(new Rect(box.right - OPTION_W - 20, top, box.right - 20, top + OPTION_H));
        }
    }

    /** 按宽度与换行符把文字拆成行 */
    private void wrapText(float maxWidth) {
        lines.clear();
        paint.setTextSize(26f);
        // Each newline starts a new line. The do-while gives an empty paragraph one empty line,
        // but split drops trailing empty strings.
        for (String paragraph : (text != null ? text : "").split("\n")) {
            String rest = paragraph;
            do {
                // breakText counts the characters that fit. Forcing at least 1 moves on even when
                // one character is wider than maxWidth, and min() keeps substring within the
                // string.
                int n = Math.max(1, paint.breakText(rest, true, maxWidth, null));
                lines.add(rest.substring(0, Math.min(n, rest.length())));
                rest = rest.substring(Math.min(n, rest.length()));
            } while (!rest.isEmpty());
        }
    }

    /** 打开时吞下所有点击 */
    public boolean handleTouch(float x, float y) {
        // A hidden box returns false so the touch goes on to whatever handles it next.
        if (!visible) {
            return false;
        }
        for (int i = 0; i < optionRects.size(); i++) {
            if (TouchUtil.checkIsInTouchRectFloat(optionRects.get(i), x, y)) {
                select(i);
                return true;
            }
        }
        // With options, taps off the buttons are swallowed and change nothing. Without options, a
        // tap inside the box closes it and a tap outside is swallowed.
        if (options.isEmpty() && TouchUtil.checkIsInTouchRectFloat(box, x, y)) {
            visible = false;
        }
        return true;
    }

    /**
     * Hiding and dropping the listener before the callback lets the listener call show for the
     * next dialog without losing its new listener.
     */
    private void select(int index) {
        visible = false;
        DialogListener l = listener;
        listener = null;
        if (l != null) {
            l.onOptionSelected(index);
        }
    }

    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xE61E2533);
        canvas.drawRoundRect(box.left, box.top, box.right, box.bottom, 16f, 16f, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(28f);
        paint.setColor(0xFFF3D36B);
        canvas.drawText(speaker != null ? speaker : "", box.left + 24, box.top + 44, paint);

        paint.setTextSize(26f);
        paint.setColor(0xFFFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), box.left + 24, box.top + TEXT_TOP + i * LINE_HEIGHT, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(22f);
        for (int i = 0; i < optionRects.size(); i++) {
            Rect r = optionRects.get(i);
            paint.setColor(0xFF3D5A80);
            canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, 10f, 10f, paint);
            paint.setColor(0xFFFFFFFF);
            // Baseline 8 px below the centre roughly centres the 22 px label.
            canvas.drawText(options.get(i), r.centerX(), r.centerY() + 8, paint);
        }
    }
}
