/*
 * Models a circular area that lasts DURATION_MS and yields repeated ticks no more often than every
 * TICK_MS, drawn as a gently pulsing pool with orbiting bubbles. Callers poll consumeTick and
 * treat each true result as one tick to apply to targets that pass contains.
 */
package com.game.dream.skill;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.game.dream.enemy.Enemy;

public class TidePool {

    public static final float RADIUS = 180f;
    private static final long DURATION_MS = 6000;
    private static final long TICK_MS = 800;

    private final float x;
    private final float y;
    private final Enemy caster;
    private final long startTime;
    private long lastTickTime;

    public TidePool(float x, float y, Enemy caster) {
        this.x = x;
        this.y = y;
        this.caster = caster;
        this.startTime = System.currentTimeMillis();
        // Backdating the last tick by one interval makes the first consumeTick succeed
        // immediately.
        this.lastTickTime = startTime - TICK_MS;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public Enemy getCaster() { return caster; }

    public boolean isActive() {
        return System.currentTimeMillis() - startTime < DURATION_MS;
    }

    public boolean consumeTick() {
        long now = System.currentTimeMillis();
        // Ticks are spaced from the actual poll time, so late polls push every later tick back.
        // With prompt polling, ticks land at 0, 800, up to 5600 ms, eight in total.
        if (!isActive() || now - lastTickTime < TICK_MS) return false;
        lastTickTime = now;
        return true;
    }

    public static boolean contains(float px, float py, float tx, float ty) {
        float dx = tx - px;
        float dy = ty - py;
        return dx * dx + dy * dy <= RADIUS * RADIUS;
    }

    public void draw(Canvas canvas, int offsetX, int offsetY) {
        float sx = x + offsetX;
        float sy = y + offsetY;
        // Scales the fill radius between 0.96 and 1.04 of RADIUS, 172.8 to 187.2 px, while the
        // outline stays at RADIUS.
        float pulse = 1f + (float) Math.sin(System.currentTimeMillis() / 180d) * 0.04f;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(70, 20, 80, 150));
        canvas.drawCircle(sx, sy, RADIUS * pulse, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.argb(190, 80, 180, 230));
        canvas.drawCircle(sx, sy, RADIUS, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(140, 160, 220, 255));
        for (int i = 0; i < 5; i++) {
            double a = System.currentTimeMillis() / 650d + i * 1.25d;
            // Five bubbles orbit at 0.22 to 0.70 of RADIUS, about 40 to 126 px, with sizes from 7
            // to 11 px, each 1.25 radians ahead of the one before.
            float radius = RADIUS * (0.22f + i * 0.12f);
            float px = sx + (float) Math.cos(a) * radius;
            float py = sy + (float) Math.sin(a) * radius;
            canvas.drawCircle(px, py, 7 + i, paint);
        }
    }
}
