/*
 * A title and a line of text shown in the upper middle of the screen for a few seconds, coloured
 * by its type. A new notification replaces the one on screen.
 */
package com.game.dream.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 屏幕中央通知。
 */
public class CenterNotification {

    /**
     * Each type carries the ARGB colour that draw uses for the title; the body text is always
     * white.
     */
    public enum Type {
        INFO(0xFF9AD0FF),
        QUEST_COMPLETE(0xFFFFD54F);

        final int color;

        Type(int color) {
            this.color = color;
        }
    }

    public static final long DURATION_MS = 2500L;

    private String title;
    private String text;
    private Type type = Type.INFO;
    /**
     * Counts down to hide the notification. show resets it to DURATION_MS, so a new notification
     * restarts the 2.5 s.
     */
    private long remainingMs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void show(String title, String text, Type type) {
        this.title = title;
        this.text = text;
        // A null type falls back to INFO so draw can read type.color without a check.
        this.type = type != null ? type : Type.INFO;
        remainingMs = DURATION_MS;
    }

    public void update(long deltaMs) {
        // Once at or below zero it stops changing: with 10 ms left, a 16 ms frame leaves -6.
        if (remainingMs > 0) {
            remainingMs -= deltaMs;
        }
    }

    public void draw(Canvas canvas, int screenWidth, int screenHeight) {
        if (remainingMs <= 0) {
            return;
        }
        float cx = screenWidth / 2f;
        float top = screenHeight * 0.22f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(26f);
        // Measured at the body size of 26. The box is the text width plus 30 px each side, at
        // least 320: text 400 wide gives 460.
        float width = Math.max(320f, paint.measureText(text != null ? text : "") + 60f);
        paint.setColor(0xD0101820);
        // The 100 px box starts 22% down the screen; the title baseline sits 44 px below its top
        // and the text 84 px.
        canvas.drawRoundRect(cx - width / 2f, top, cx + width / 2f, top + 100f, 16f, 16f, paint);
        paint.setTextSize(34f);
        paint.setColor(type.color);
        canvas.drawText(title != null ? title : "", cx, top + 44f, paint);
        paint.setTextSize(26f);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(text != null ? text : "", cx, top + 84f, paint);
    }
}
