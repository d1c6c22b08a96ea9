/*
 * Simulates and draws one fish wandering inside its pond. The constructor sizes the fish from a
 * seeded Random and picks a first target. update steers toward that target at a jittered speed,
 * and picks a new target on arrival, by chance, or when the next step would leave the swim area.
 * The same Random feeds sizing, targets and jitter, so a fish replays identically only for the
 * same sequence of deltas.
 */
package com.game.dream.map.pond;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Random;

/**
 * 一条鱼：在池塘内随机巡游，状态机非常简单（挑新方向 → 直线接近 → 到达再挑新方向）。
 */
public class PondFish {

    private final PondInstance pond;
    private float x;
    private float y;
    private float vx;
    private float vy;
    private float targetX;
    private float targetY;

    private final float bodyLen;       // 鱼身长度（像素）
    private final float cruiseSpeed;   // 巡航速度（像素/秒）
    private final int color;           // 身体颜色
    private final Random rng;

    private float animPhase;           // 尾部摆动动画相位

    /**
     * This is kept squared so target distances can be compared without a square root.
     */
    private final float minHopDistSq;

    private static final float ARRIVE_DIST = 14f;
    private static final float MIN_SPEED = 22f;
    private static final float MAX_SPEED = 48f;

    public PondFish(PondInstance pond, float startX, float startY, int color, long seed) {
        this.pond = pond;
        this.x = startX;
        this.y = startY;
        this.color = color;
        this.rng = new Random(seed);
        // Body length is 30..48 px and cruise speed is 22..48 px/s.
        this.bodyLen = 30f + rng.nextFloat() * 18f;
        this.cruiseSpeed = MIN_SPEED + rng.nextFloat() * (MAX_SPEED - MIN_SPEED);
        // The minimum hop is at least 48 px, or 14% of the pond's smallest swim span if that is
        // larger. A span of 500 gives 70, stored as 4900.
        float minHop = Math.max(48f, pond.getMinSwimSpan() * 0.14f);
        this.minHopDistSq = minHop * minHop;
        pickNewTarget();
    }

    public float getX() { return x; }
    public float getY() { return y; }

    public void update(long delta) {
        if (delta <= 0) return;
        float dt = delta / 1000f;
        animPhase += dt * 5.5f;

        float dx = targetX - x;
        float dy = targetY - y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // Besides arriving within 14 px, a fish retargets by chance with probability 0.0018 per
        // millisecond, about 3% on a 16 ms frame.
        if (dist < ARRIVE_DIST || rng.nextFloat() < delta * 0.0018f) {
            pickNewTarget();
            dx = targetX - x;
            dy = targetY - y;
            dist = (float) Math.sqrt(dx * dx + dy * dy);
        }
        // Under half a pixel from the target, the old velocity is kept to avoid dividing by a
        // near-zero distance. Otherwise speed is 85%..115% of cruise speed, redrawn every frame.
        if (dist > 0.5f) {
            float speed = cruiseSpeed * (0.85f + rng.nextFloat() * 0.3f);
            vx = dx / dist * speed;
            vy = dy / dist * speed;
        }

        float nx = x + vx * dt;
        float ny = y + vy * dt;

        float swimInset = 0.9021f;
        // A step landing outside the inset area is dropped. The fish holds still for that frame
        // and only gets a new target, so update moves it only to points that contains accepts.
        if (pond.contains(nx, ny, swimInset)) {
            x = nx;
            y = ny;
        } else {
            pickNewTarget();
        }
    }

    /** 选一个离当前位置足够远的巡游目标（在游动区内），避免原地抖动。 */
    private void pickNewTarget() {
        float[] pt = new float[2];
        // This makes up to 24 tries for a point at least the minimum hop away, 55% of them with
        // 0.28 instead of 0 as the second argument. If all tries fail, one sample with 0.15 is
        // accepted without the distance check.
        for (int attempt = 0; attempt < 24; attempt++) {
            boolean avoidCenter = rng.nextFloat() < 0.55f;
            if (avoidCenter) {
                pond.sampleInSwimArea(rng, 0.28f, PondInstance.SWIM_MARGIN, pt);
            } else {
                pond.sampleInSwimArea(rng, 0.0f, PondInstance.SWIM_MARGIN, pt);
            }
            float ddx = pt[0] - x;
            float ddy = pt[1] - y;
            if (ddx * ddx + ddy * ddy >= minHopDistSq) {
                targetX = pt[0];
                targetY = pt[1];
                return;
            }
        }
        pond.sampleInSwimArea(rng, 0.15f, PondInstance.SWIM_MARGIN, pt);
        targetX = pt[0];
        targetY = pt[1];
    }

    /** 绘制：椭圆身体 + 三角尾 + 小眼睛，游方向与 vx/vy 同步。 */
    public void draw(Canvas canvas, int offX, int offY) {
        float sx = x + offX;
        float sy = y + offY;
        // Heading comes from the velocity. Before the first update the velocity is zero, so the
        // fish faces angle 0.
        float ang = (float) Math.atan2(vy, vx);
        if (Math.abs(vx) < 0.01f && Math.abs(vy) < 0.01f) {
            ang = 0f;
        }

        canvas.save();
        canvas.translate(sx, sy);
        canvas.rotate((float) Math.toDegrees(ang));

        float swag = (float) Math.sin(animPhase) * 4f;
        float scale = bodyLen / 36f;

        // 身体
        Paint body = new Paint(Paint.ANTI_ALIAS_FLAG);
        body.setColor(color);
        body.setStyle(Paint.Style.FILL);

        // 尾鳍（深一度色）
        Paint tail = new Paint(Paint.ANTI_ALIAS_FLAG);
        tail.setColor(darken(color, 0.75f));
        tail.setStyle(Paint.Style.FILL);
        tail.setAlpha(200);

        float halfL = bodyLen * 0.5f;
        float halfH = bodyLen * 0.24f;

        // 椭圆身体
        canvas.drawOval(-halfL, -halfH + swag * 0.15f, halfL, halfH + swag * 0.15f, body);

        // 三角尾（带摆动偏移）
        Path tailPath = new Path();
        // The sine wiggle of ±4 px lengthens or shortens the tail and lifts the body by 15% of
        // that amount. Sizes scale against a 36 px reference body.
        float tailBase = 14f * scale + swag;
        tailPath.moveTo(-halfL - 2f, 0);
        tailPath.lineTo(-halfL - tailBase, -halfH * 1.1f);
        tailPath.lineTo(-halfL - tailBase, halfH * 1.1f);
        tailPath.close();
        canvas.drawPath(tailPath, tail);

        // 眼睛
        Paint eye = new Paint(Paint.ANTI_ALIAS_FLAG);
        eye.setColor(0xFFFFFFFF);
        float eyeR = 3.6f * scale;
        canvas.drawCircle(halfL * 0.45f, -halfH * 0.28f, eyeR, eye);
        eye.setColor(0xFF000000);
        canvas.drawCircle(halfL * 0.48f, -halfH * 0.28f, eyeR * 0.45f, eye);

        canvas.restore();
    }

    /** 颜色调暗（乘 factor）。 */
    private static int darken(int color, float factor) {
        // Alpha is kept, and each color channel is scaled and truncated, so a factor of 0.75 turns
        // 200 into 150.
        int a = Color.alpha(color);
        int r = (int) (Color.red(color) * factor);
        int g = (int) (Color.green(color) * factor);
        int b = (int) (Color.blue(color) * factor);
        return Color.argb(a, r, g, b);
    }
}
