/*
 * An animal standing on a map, such as a cat of side quest 005. It is drawn as one solid oval in
 * the colour of its coat, or of its kind when it has no coat; the world map leaves animals out.
 */
package com.game.dream.npc;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.dream.enums.NpcType;

/**
 * 动物 NPC。
 */
public class AnimalNpc extends Npc {

    public enum CatCoat {
        TABBY_GREY_WHITE(0xFF9A9A9A),
        ORANGE_WHITE(0xFFF08A24);

        final int color;

        CatCoat(int color) {
            this.color = color;
        }
    }

    private CatCoat catCoat;

    public AnimalNpc(int id, String name, NpcType npcType, float x, float y) {
        super(id, name, npcType, x, y);
    }

    public void setCatCoat(CatCoat catCoat) {
        this.catCoat = catCoat;
    }

    @Override
    protected int getPlaceholderColor() {
        return catCoat != null ? catCoat.color : super.getPlaceholderColor();
    }

    @Override
    protected void drawPlaceholder(Canvas canvas, Paint paint, float left, float top) {
        paint.setColor(getPlaceholderColor());
        canvas.drawOval(left, top + SIZE * 0.35f, left + SIZE, top + SIZE, paint);
    }
}
