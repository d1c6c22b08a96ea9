/*
 * Models an area that lands one delayed hit DROP_DELAY ms after construction and draws a charging
 * indicator on an Android Canvas until then. Callers poll consumeDrop, apply the hit to targets
 * that pass contains when it returns true, and discard the zone once isActive is false. draw reads
 * the same drop state to show a short flash after the hit.
 */
package com.game.dream.skill;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.game.dream.enemy.Enemy;

public class SeaSealZone {

    public static final float RADIUS = 120f;
    public static final long DROP_DELAY = 700;

    private static final long FLASH_MS = 180;
    private static final long LINGER_MS = 280;

    private final float x;
    private final float y;
    private final Enemy caster;
    private final long startTime;

    private boolean dropped;
    private long dropTime;

    public SeaSealZone(float x, float y, Enemy caster) {
        this.x = x;
        this.y = y;
        this.caster = caster;
        this.startTime = System.currentTimeMillis();
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public Enemy getCaster() { return caster; }

    public boolean isActive() {
        // Before the drop, the zone expires LINGER_MS after the scheduled drop, at 980 ms. Once
        // dropped, the deadline moves to LINGER_MS after the actual drop, so a late poll extends
        // the zone's life.
        long life = dropped ? dropTime + LINGER_MS : startTime + DROP_DELAY + LINGER_MS;
        return System.currentTimeMillis() < life;
    }

    public boolean consumeDrop() {
        if (dropped) return false;
        // Only the first call at or after DROP_DELAY returns true.
        if (System.currentTimeMillis() - startTime < DROP_DELAY) return false;
        dropped = true;
        dropTime = System.currentTimeMillis();
        return true;
    }

    public static boolean contains(float zx, float zy, float tx, float ty) {
        float dx = tx - zx;
        float dy = ty - zy;
        return dx * dx + dy * dy <= RADIUS * RADIUS;
    }

    public void draw(Canvas canvas, int offsetX, int offsetY) {
        float sx = x + offsetX;
        float sy = y + offsetY;
        long now = System.currentTimeMillis();

        boolean flashing = dropped && now - dropTime < FLASH_MS;
        // charge rises linearly from 0 to 1 over the delay. At 350 ms it is 0.5, which gives a
        // fill alpha of 24 + 15 = 39 and an inner ring radius of 120 * 0.575 = 69.
        float charge = dropped ? 1f : Math.min(1f, (now - startTime) / (float) DROP_DELAY);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(flashing ? Color.argb(90, 40, 160, 130)
                                : Color.argb((int) (24 + 30 * charge), 40, 160, 130));
        canvas.drawCircle(sx, sy, RADIUS, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(flashing ? 5f : 3f);
        paint.setColor(flashing ? Color.argb(230, 120, 230, 190)
                                : Color.argb(150, 120, 230, 190));
        canvas.drawCircle(sx, sy, RADIUS, paint);

        paint.setStrokeWidth(2f);
        // The inner ring grows from 0.35 to 0.8 of RADIUS as the charge completes.
        canvas.drawCircle(sx, sy, RADIUS * (0.35f + 0.45f * charge), paint);

        if (!flashing) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(220, 210, 255, 230));
        canvas.drawCircle(sx, sy, 14, paint);
    }
}
