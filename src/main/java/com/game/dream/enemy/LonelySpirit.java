/*
 * A lonely spirit of the ghost path: a pale blue wisp drawn as one solid shape. It needs no
 * running engine, so the ghost-path overlay can build it as a sprite.
 */
package com.game.dream.enemy;

import android.graphics.Canvas;

import com.game.dream.item.Item;

import java.util.List;

/**
 * 孤魂。
 */
public class LonelySpirit extends Enemy {

    public LonelySpirit(float x, float y) {
        super(x, y, 90);
        setProperty(300, 60, 20, 60, 80);
        paint.setColor(0xFFA8D8FF);
        paint.setAntiAlias(true);
    }

    @Override
    protected void performAttack() {
    }

    @Override
    public List<Item> getPossibleDropList() {
        return possibleDrops;
    }

    @Override
    public void onDraw(Canvas canvas, int offsetX, int offsetY) {
        if (!isAlive()) {
            return;
        }
        canvas.drawCircle(x + offsetX, y + offsetY, size / 2f, paint);
    }
}
