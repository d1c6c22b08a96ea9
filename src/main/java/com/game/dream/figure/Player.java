/*
 * The player on the world map: a square of getSize() px whose getX()/getY() is its centre in world
 * pixels. move tries each axis on its own, so the player slides along a wall instead of sticking,
 * and refuses any step that MapWalkUtil says it cannot stand on. Drawn as one solid placeholder
 * shape.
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
}
