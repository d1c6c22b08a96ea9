/*
 * A short text that rises from a world point and fades out, coloured by its type: money gained,
 * damage dealt, a critical hit, or damage taken.
 */
package com.game.dream.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 飘字。
 */
public class FloatingText {

    /**
     * Each type has its colour; CRIT is also drawn larger, at 34 instead of 26.
     */
    public enum Type {
        MONEY(0xFFFFD54F),
        DAMAGE(0xFFFFFFFF),
        CRIT(0xFFFF7043),
        HURT(0xFFFF3B3B);

        final int color;

        Type(int color) {
            this.color = color;
        }
    }

    public static final long LIFE_MS = 1200L;
    private static final float RISE_PX = 60f;

    private final String text;
    private final Type type;
    private final float worldX;
    private final float worldY;
    /**
     * Grows with update and drives both the fade and the rise.
     */
    private long ageMs;

    public FloatingText(String text, Type type, float worldX, float worldY) {
        this.text = text;
        this.type = type;
        this.worldX = worldX;
        this.worldY = worldY;
    }

    public String getText() {
        return text;
    }

    public Type getType() {
        return type;
    }

    /** 返回是否仍存活 */
    public boolean update(long deltaMs) {
        // Returns false once the age reaches 1200 ms, so the caller can drop the text.
        ageMs += deltaMs;
        return ageMs < LIFE_MS;
    }

    public void draw(Canvas canvas, Paint paint, float cameraX, float cameraY) {
        // Progress from 0 to 1: at 600 ms t is 0.5, alpha 127, and the text sits 30 px above its
        // start.
        float t = Math.min(1f, ageMs / (float) LIFE_MS);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(type == Type.CRIT ? 34f : 26f);
        paint.setColor(type.color);
        paint.setAlpha((int) (255 * (1f - t)));
        canvas.drawText(text, worldX - cameraX, worldY - cameraY - RISE_PX * t, paint);
        // Alpha is put back because the caller passes in the Paint.
        paint.setAlpha(255);
    }
}
