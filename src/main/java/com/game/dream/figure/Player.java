/*
 * The player on the world map: a square of getSize() px whose getX()/getY() is its centre in world
 * pixels. move tries each axis on its own, so the player slides along a wall instead of sticking,
 * and refuses any step that MapWalkUtil says it cannot stand on. Drawn as one solid placeholder
 * shape, standing on a board in the surf ride.
 */
package com.game.dream.figure;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.dream.utils.MapWalkUtil;

/**
 * 玩家。
 */
public class Player {

    public static final int SIZE = 32;
    /** 行走速度（像素/秒） */
    public static final float SPEED = 240f;
    private static final int COLOR = 0xFF2F6FE0;
    private static final int BOARD_COLOR = 0xFFD9A441;
    /** 冲浪时随方向倾斜的角度 */
    private static final float SURF_LEAN_DEG = 14f;

    private float x;
    private float y;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Player(float x, float y) {
        this.x = x;
        this.y = y;
        paint.setColor(COLOR);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getSize() {
        return SIZE;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** 按轴分别尝试移动；返回是否移动了 */
    public boolean move(float dx, float dy) {
        boolean moved = false;
        if (dx != 0 && MapWalkUtil.isWorldPositionReachable(x + dx, y)) {
            x += dx;
            moved = true;
        }
        if (dy != 0 && MapWalkUtil.isWorldPositionReachable(x, y + dy)) {
            y += dy;
            moved = true;
        }
        return moved;
    }

    public void draw(Canvas canvas, float cameraX, float cameraY) {
        canvas.drawCircle(x - cameraX, y - cameraY, SIZE / 2f, paint);
    }

    /** 冲浪姿势（屏幕坐标）：站在冲浪板上，朝 leanDir 倾斜 */
    public void drawSurfingPose(Canvas canvas, float screenX, float screenY, int leanDir, boolean moving) {
        canvas.save();
        canvas.rotate(leanDir * SURF_LEAN_DEG, screenX, screenY);
        paint.setColor(BOARD_COLOR);
        canvas.drawRoundRect(screenX - SIZE, screenY + SIZE * 0.3f, screenX + SIZE, screenY + SIZE * 0.6f, 10f, 10f,
                paint);
        paint.setColor(COLOR);
        canvas.drawCircle(screenX, screenY, SIZE / 2f, paint);
        canvas.restore();
    }
}
