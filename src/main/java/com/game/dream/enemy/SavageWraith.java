/*
 * A savage wraith of the ghost path: a dark red shade drawn as one solid shape. It needs no
 * running engine, so the ghost-path overlay can build it as a sprite.
 */
package com.game.dream.enemy;

import android.graphics.Canvas;

import com.game.dream.item.Item;

import java.util.List;

/**
 * 厉鬼。
 */
public class SavageWraith extends Enemy {

    public SavageWraith(float x, float y) {
        super(x, y, 120);
        setProperty(500, 90, 30, 70, 60);
        paint.setColor(0xFF9E1B32);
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
        float half = size / 2f;
        canvas.drawRoundRect(x + offsetX - half, y + offsetY - half, x + offsetX + half, y + offsetY + half,
                8f, 8f, paint);
    }
}
