/*
 * Models a circular area that gives up to two timed damage pulses and draws itself on an Android
 * Canvas. All timing is wall-clock milliseconds measured from construction. A caller polls
 * consumePulse every frame, applies damage when it returns true, picks targets with the static
 * contains test, and drops the zone once isActive turns false. The pulse time recorded by
 * consumePulse is the only changing state that draw reads, so each pulse shows a flash for
 * FLASH_MS. The water flag switches both the colours and the flash pattern.
 */
package com.game.dream.skill;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.game.dream.enemy.Enemy;

public class DragonLightningZone {

    public static final float RADIUS = 130f;
    public static final float DAMAGE_RATIO = 0.8f;
    /**
     * This is the gap between the first and second pulse; isActive also uses it, so the zone
     * outlives the second pulse by LINGER_MS.
     */
    public static final long PULSE_INTERVAL = 450;

    private static final int PULSE_COUNT = 2;
    private static final long FLASH_MS = 160;
    private static final long LINGER_MS = 220;

    private final float x;
    private final float y;
    private final Enemy caster;
    private final boolean fromPet;
    private final boolean water;
    private final long startTime;
    private final long startDelay;

    /**
     * Counts pulses already handed out, from 0 up to PULSE_COUNT.
     */
    private int pulsesDone;
    private long lastPulseTime;

    /**
     * Uses the non-water look and no delay, so the first pulse is available at once.
     */
    public DragonLightningZone(float x, float y, Enemy caster, boolean fromPet) {
        this(x, y, caster, fromPet, false, 0);
    }

    public DragonLightningZone(float x, float y, Enemy caster, boolean fromPet,
                               boolean water, long startDelay) {
        this.x = x;
        this.y = y;
        this.caster = caster;
        this.fromPet = fromPet;
        this.water = water;
        // Negative delays are clamped, so no pulse is ever due before construction.
        this.startDelay = Math.max(0, startDelay);
        this.startTime = System.currentTimeMillis();
        this.pulsesDone = 0;
        // Zero means no pulse has happened yet; draw relies on this to skip the flash.
        this.lastPulseTime = 0;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public Enemy getCaster() { return caster; }
    public boolean isFromPet() { return fromPet; }
    public boolean isWater() { return water; }

    public boolean isActive() {
        // Life ends LINGER_MS after the second pulse is due; with a 300 ms delay that is 300 + 450
        // + 220 = 970 ms after construction.
        long life = startDelay + PULSE_INTERVAL + LINGER_MS;
        return System.currentTimeMillis() - startTime < life;
    }

    public boolean consumePulse() {
        if (pulsesDone >= PULSE_COUNT) return false;
        long elapsed = System.currentTimeMillis() - startTime;
        // Pulse n is due at startDelay + n * PULSE_INTERVAL, so with no delay pulses fire at 0 and
        // 450 ms; a caller that polls late can receive both on consecutive calls.
        if (elapsed < startDelay + pulsesDone * PULSE_INTERVAL) return false;
        pulsesDone++;
        lastPulseTime = System.currentTimeMillis();
        return true;
    }

    public static boolean contains(float zx, float zy, float tx, float ty) {
        float dx = tx - zx;
        float dy = ty - zy;
        // Squared distances avoid a square root, and the boundary counts as inside: an offset of
        // (78, 104) gives exactly 16900 = 130 squared, which hits.
        return dx * dx + dy * dy <= RADIUS * RADIUS;
    }

    /**
     * The offsets turn the stored world position into screen coordinates.
     */
    public void draw(Canvas canvas, int offsetX, int offsetY) {
        float sx = x + offsetX;
        float sy = y + offsetY;
        long now = System.currentTimeMillis();

        boolean flashing = lastPulseTime > 0 && now - lastPulseTime < FLASH_MS;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // soft fill
        int fillAlpha = flashing ? 90 : 36;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(water ? Color.argb(fillAlpha, 70, 170, 255)
                             : Color.argb(fillAlpha, 190, 255, 80));
        canvas.drawCircle(sx, sy, RADIUS, paint);

        // boundary ring
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(flashing ? 5f : 3f);
        paint.setColor(water ? Color.argb(flashing ? 230 : 150, 170, 230, 255)
                             : Color.argb(flashing ? 230 : 150, 220, 255, 120));
        canvas.drawCircle(sx, sy, RADIUS, paint);

        // Without a recent pulse, only the fill and the boundary ring are drawn.
        if (!flashing) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(water ? Color.argb(220, 210, 245, 255)
                             : Color.argb(230, 255, 255, 210));
        if (water) {
            for (int ring = 0; ring < 3; ring++) {
                // Draws three rings at 0.35, 0.57 and 0.79 of RADIUS, about 45, 74 and 103 px.
                float radius = RADIUS * (0.35f + ring * 0.22f);
                canvas.drawCircle(sx, sy, radius, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(210, 230, 250, 255));
            canvas.drawCircle(sx, sy, 12, paint);
            return;
        }

        // forked lightning strokes around the center
        double base = now / 30.0;
        for (int i = 0; i < 6; i++) {
            // 0.15 * now / 30 rotates the spokes by now / 200 radians, about 5 radians per second,
            // and i spaces the six spokes 60 degrees apart. Kept in double, since a float holds
            // epoch milliseconds only to about two minutes.
            double a = 0.15 * base + (float) i * (float) (Math.PI / 3.0);
            float ex = sx + (float) Math.cos(a) * RADIUS * 0.92f;
            float ey = sy + (float) Math.sin(a) * RADIUS * 0.92f;
            // Alternate spokes bend 18 px to opposite sides along angle a + 1.2, so each spoke is
            // drawn as two segments meeting at a kink.
            float bend = (i % 2 == 0 ? 1f : -1f) * 18f;
            float mx = (sx + ex) / 2f + (float) Math.cos(a + 1.2f) * bend;
            float my = (sy + ey) / 2f + (float) Math.sin(a + 1.2f) * bend;
            canvas.drawLine(sx, sy, mx, my, paint);
            canvas.drawLine(mx, my, ex, ey, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(200, 255, 255, 240));
        canvas.drawCircle(sx, sy, 10, paint);
    }
}
