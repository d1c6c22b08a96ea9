/*
 * A collectible token placed at fixed world coordinates. draw renders a small marker with a red
 * seal, a yellow exclamation mark and a white text label at the world position shifted by the
 * camera. isTouched hit-tests a world-space point against a 64-pixel square around the same
 * position. The collected flag is set from outside through setCollected; it hides the token and
 * makes isTouched return false, and clearing it brings the token back.
 */
package com.game.dream.npc;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 可拾取的镇村令道具，绘制于世界坐标处，可被触摸收集。
 */
public class MazeToken {
    private final float x;
    private final float y;
    private final int size = 64;
    private boolean collected;

    private final Paint paint = new Paint();

    public MazeToken(float x, float y) {
        this.x = x;
        this.y = y;
        paint.setAntiAlias(true);
    }

    public void draw(Canvas canvas, float offsetX, float offsetY) {
        if (collected) return;
        float dx = x + offsetX;
        float dy = y + offsetY;
        float r = size / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(90, 90, 100));
        canvas.drawRect(dx - r * 0.7f, dy - r * 0.2f, dx + r * 0.7f, dy + r * 0.85f, paint);
        paint.setColor(Color.rgb(150, 140, 120));
        canvas.drawRoundRect(dx - r * 0.55f, dy - r * 0.95f, dx + r * 0.55f, dy + r * 0.15f, 6, 6, paint);
        paint.setColor(Color.rgb(180, 40, 40));
        canvas.drawCircle(dx, dy - r * 0.4f, 8, paint);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(34);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("!", dx, dy - r - 8, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(22);
        // The shadow is cleared right after the label so it does not carry over to later draws
        // with this paint.
        paint.setShadowLayer(3, 0, 0, Color.BLACK);
        canvas.drawText("镇村令", dx, dy + r + 22, paint);
        paint.clearShadowLayer();
    }

    /** @param wx 世界坐标X @param wy 世界坐标Y */
    public boolean isTouched(float wx, float wy) {
        if (collected) return false;
        float r = size / 2f;
        return wx >= x - r && wx <= x + r && wy >= y - r && wy <= y + r;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean c) {
        collected = c;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
