/*
 * A townsperson standing on a map: id, name, trade (NpcType) and the top-left corner of its square
 * in world pixels. The thirteen trades that ExtendedNpcAppearance knows are drawn as figures
 * through it; every other NPC is one solid shape in a colour of its trade. The name is written
 * above, with a mark while the NPC has a quest to give.
 */
package com.game.dream.npc;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.game.dream.enums.NpcType;

/**
 * NPC。
 */
public class Npc {

    public static final int SIZE = 40;

    private final int id;
    private final String name;
    private final NpcType npcType;
    private final float x;
    private final float y;
    private boolean hasQuest;

    public Npc(int id, String name, NpcType npcType, float x, float y) {
        this.id = id;
        this.name = name;
        this.npcType = npcType;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public NpcType getNpcType() {
        return npcType;
    }

    /** 方块左上角（世界像素） */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getSize() {
        return SIZE;
    }

    public boolean hasQuest() {
        return hasQuest;
    }

    public void setHasQuest(boolean hasQuest) {
        this.hasQuest = hasQuest;
    }

    /** 这两张地图上没有只在夜里出现的 NPC */
    public boolean isNightOnly() {
        return false;
    }

    /** 世界坐标的方块是否含此点 */
    public boolean contains(float worldX, float worldY) {
        return worldX >= x && worldX < x + SIZE && worldY >= y && worldY < y + SIZE;
    }

    /** 占位色：按行当取色相，区分不同种类 */
    protected int getPlaceholderColor() {
        float hue = npcType != null ? npcType.ordinal() * 360f / NpcType.values().length : 0f;
        return Color.HSVToColor(new float[]{hue, 0.6f, 0.85f});
    }

    public void draw(Canvas canvas, Paint paint, float cameraX, float cameraY) {
        float left = x - cameraX;
        float top = y - cameraY;
        float cx = left + SIZE / 2f;
        float cy = top + SIZE / 2f;
        paint.setStyle(Paint.Style.FILL);
        if (ExtendedNpcAppearance.isExtendedType(npcType)) {
            drawFigure(canvas, paint, cx, cy);
        } else {
            drawPlaceholder(canvas, paint, left, top);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18f);
        paint.setColor(Color.WHITE);
        String label = hasQuest ? name + " !" : name;
        canvas.drawText(label != null ? label : "", cx, top - 6f, paint);
    }

    protected void drawPlaceholder(Canvas canvas, Paint paint, float left, float top) {
        paint.setColor(getPlaceholderColor());
        canvas.drawRoundRect(left, top, left + SIZE, top + SIZE, 8f, 8f, paint);
    }

    /** 身体 → 脚 → 配饰 → 头 → 头发 → 面部 */
    private void drawFigure(Canvas canvas, Paint paint, float cx, float cy) {
        RectF body = new RectF(cx - SIZE * 0.28f, cy - SIZE * 0.05f, cx + SIZE * 0.28f, cy + SIZE * 0.3f);
        ExtendedNpcAppearance.drawBody(npcType, canvas, paint, body, cx, cy, SIZE);
        ExtendedNpcAppearance.drawFeet(npcType, canvas, paint, cx, cy, SIZE,
                cy + SIZE * 0.3f, SIZE * 0.12f, SIZE * 0.12f);
        ExtendedNpcAppearance.drawAccessories(npcType, canvas, paint, cx, cy, SIZE);
        float headCy = cy - SIZE * 0.25f;
        float radius = SIZE * 0.22f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFF2C9A0);
        canvas.drawCircle(cx, headCy, radius, paint);
        ExtendedNpcAppearance.drawHair(npcType, canvas, paint, cx, headCy, radius);
        ExtendedNpcAppearance.drawFace(npcType, canvas, paint, cx, headCy, radius);
    }
}
