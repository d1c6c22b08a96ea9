/*
 * Keeps the current farmland fields and paints them onto an Android Canvas each frame, shifted by
 * the camera into screen space. init loads the fields and draw culls them against a padded
 * viewport. drawOneField paints the soil, border and grid lines, then places one crop sketch per
 * grid cell through drawOnePlant, which picks a helper by the field's CropKind. One Paint is made
 * per draw call and shared by every helper, so each helper sets its own style, colour and stroke
 * width before it draws. Per-cell jitter comes from a Random reseeded from the field, so plants
 * stay in place from frame to frame.
 */
package com.game.dream.map.farmland;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 宽大田地：土壤底 + 边框 + 地格线 + 作物自绘。
 * <ul>
 *   <li>稻谷：抽象禾苗（短茎+分蘖+谷穗）</li>
 *   <li>其余蔬菜：侧视简笔插画</li>
 * </ul>
 */
public class FarmlandDrawSystem {

    /**
     * Created eagerly; the private constructor stops other code from making instances, so all
     * field state lives in this one object.
     */
    private static FarmlandDrawSystem instance = new FarmlandDrawSystem();

    public static FarmlandDrawSystem getInstance() {
        return instance;
    }

    /**
     * Gap in pixels between a field's outer rectangle and the inner soil area that holds the grid
     * and the plants.
     */
    private static final float FIELD_INSET = 4f;
    /**
     * Extra pixels added to every side of the screen when culling, so fields just off-screen are
     * still drawn.
     */
    private static final float VIEW_PAD = 80f;
    /**
     * Alpha on the 0–255 scale for grid lines; it is cast to int where it is used.
     */
    private static final float GRID_LINE_ALPHA = 45f;

    /**
     * This object's own list of field references; init replaces it wholesale and clear empties it.
     */
    private final List<FarmlandInstance> fields = new ArrayList<>();

    private FarmlandDrawSystem() {}

    /**
     * Copies the given elements into the owned list, so later changes to the caller's list do not
     * show up here; null leaves no fields.
     */
    public void init(List<FarmlandInstance> instances) {
        fields.clear();
        if (instances != null) {
            fields.addAll(instances);
        }
    }

    public void clear() {
        fields.clear();
    }

    public boolean hasFields() {
        return !fields.isEmpty();
    }

    /**
     * Read-only view of the live list, so it reflects later init or clear calls instead of being a
     * snapshot.
     */
    public List<FarmlandInstance> getFields() {
        return Collections.unmodifiableList(fields);
    }

    /**
     * 按相机偏移绘制视口（含外扩边距）内的田地。
     */
    public void draw(Canvas canvas, float cameraX, float cameraY, int screenW, int screenH) {
        // With no fields, nothing is drawn and no Paint is allocated.
        if (fields.isEmpty()) return;

        // World-to-screen shift; the cast truncates toward zero, e.g. cameraX 100.7 gives offX
        // -100, so fields land on whole pixels.
        int offX = (int) (-cameraX);
        int offY = (int) (-cameraY);

        // Viewport in world coordinates, grown by VIEW_PAD on each side, e.g. camera (1000, 500)
        // on a 1080×1920 screen gives left 920, top 420, right 2160, bottom 2500.
        float vl = cameraX - VIEW_PAD, vt = cameraY - VIEW_PAD;
        float vr = cameraX + screenW + VIEW_PAD, vb = cameraY + screenH + VIEW_PAD;

        // One anti-aliased Paint reused for every field and plant in this frame.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (FarmlandInstance field : fields) {
            // Fields that do not meet the padded viewport are skipped entirely.
            if (!field.intersectsView(vl, vt, vr, vb, 0f)) continue;
            drawOneField(canvas, paint, field, offX, offY);
        }
    }

    /**
     * Paints one field in screen coordinates: soil and frame first, then the interior grid lines,
     * then the plants row by row from the top, so each later row is painted over the ones above
     * it.
     */
    private void drawOneField(Canvas canvas, Paint paint, FarmlandInstance field, int offX, int offY) {
        float l = field.worldLeft + offX;
        float t = field.worldTop + offY;
        float r = field.worldRight + offX;
        float b = field.worldBottom + offY;

        // 整体地块
        float il = l + FIELD_INSET, it = t + FIELD_INSET;
        float ir = r - FIELD_INSET, ib = b - FIELD_INSET;

        // The inner soil rectangle is filled opaque first; the translucent fill over the full
        // rectangle then tints both it and the FIELD_INSET strip, and the stroke outlines the
        // outer edge.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xC9, 0xA4, 0x64));
        canvas.drawRect(il, it, ir, ib, paint);

        paint.setColor(Color.argb(90, 0xA8, 0x82, 0x48));
        canvas.drawRect(l, t, r, b, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setColor(Color.argb(130, 0x82, 0x64, 0x37));
        canvas.drawRect(l, t, r, b, paint);

        int cols = field.gridCols;
        int rows = field.gridRows;
        // Cells divide the inner rectangle, not the outer one, e.g. a 640×360 field shrinks to
        // 632×352, and with 8 columns and 4 rows each cell is 79×88.
        float cellW = (ir - il) / cols;
        float cellH = (ib - it) / rows;
        // Sketches scale to 92% of the shorter cell side so they fit narrow cells; in the example
        // above that is 79×0.92 ≈ 72.7.
        float plantSize = Math.min(cellW, cellH) * 0.92f;

        paint.setStrokeWidth(1f);
        paint.setColor(Color.argb((int) GRID_LINE_ALPHA, 0x91, 0x73, 0x44));

        // Only interior lines are drawn, from 1 to cols-1, because the border already marks the
        // outer edges; 8 columns give 7 vertical lines.
        for (int c = 1; c < cols; c++) {
            float x = il + c * cellW;
            canvas.drawLine(x, it, x, ib, paint);
        }
        for (int row = 1; row < rows; row++) {
            float y = it + row * cellH;
            canvas.drawLine(il, y, ir, y, paint);
        }

        // A new Random seeded from the field's seed and crop on every frame repeats the same
        // jitter sequence on each redraw, which holds only while cells are visited in this same
        // order.
        Random cellRng = new Random(field.seed * 31L + field.crop.ordinal() * 97L);

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Horizontal centre of the cell; the ground line below sits 10% of the cell height
                // above the cell's bottom edge.
                float cx = il + (col + 0.5f) * cellW;
                // 作物贴住格子底边，不要悬浮在格子中间
                float groundY = it + (row + 1) * cellH - cellH * 0.10f;
                // Jitter is at most ±3% of the cell width, since 0.06 × 0.5 = 0.03; with cellW 79
                // that is about ±2.4 px.
                float jitterX = (cellRng.nextFloat() - 0.5f) * cellW * 0.06f;
                drawOnePlant(canvas, paint, field.crop, cx + jitterX, groundY, plantSize);
            }
        }
    }

    /**
     * Every helper draws relative to (cx, groundY) in fractions of size; a kind without a case
     * would draw nothing.
     */
    private void drawOnePlant(Canvas canvas, Paint paint, CropKind crop,
                              float cx, float groundY, float size) {
        switch (crop) {
            case RICE:
                drawRicePlant(canvas, paint, cx, groundY, size);
                break;
            case RADISH:
                drawRadishPlant(canvas, paint, cx, groundY, size);
                break;
            case CABBAGE:
                // Cabbage is the only helper whose two layer colours are passed in;
                // drawCabbageSide alternates them.
                drawCabbageSide(canvas, paint, cx, groundY, size,
                        Color.rgb(0x30, 0x7D, 0x30), Color.rgb(0x4E, 0xA0, 0x48));
                break;
            case TOMATO:
                drawTomatoPlant(canvas, paint, cx, groundY, size);
                break;
            case CORN:
                drawCornPlant(canvas, paint, cx, groundY, size);
                break;
            case EGGPLANT:
                drawEggplantPlant(canvas, paint, cx, groundY, size);
                break;
            case PEPPER:
                drawPepperPlant(canvas, paint, cx, groundY, size);
                break;
            case CUCUMBER:
                drawCucumberPlant(canvas, paint, cx, groundY, size);
                break;
        }
    }

    // ========== 稻谷：抽象禾苗（分蘖 + 谷穗） ==========

    private void drawRicePlant(Canvas canvas, Paint paint, float cx, float groundY, float size) {
        // Plant height is 95% of size, and topY sits that far above the ground line.
        float h = size * 0.95f;
        float topY = groundY - h;

        // 土垄
        paint.setStyle(Paint.Style.FILL);
        // The soil mound oval straddles the ground line, reaching 8% of size above it and 6%
        // below.
        paint.setColor(Color.argb(90, 0x82, 0x69, 0x41));
        canvas.drawOval(cx - size * 0.35f, groundY - size * 0.08f,
                cx + size * 0.35f, groundY + size * 0.06f, paint);

        // 主茎 + 两株分蘖
        paint.setStyle(Paint.Style.STROKE);
        // Stroke widths have a floor so stems stay visible in small cells, e.g. size 20 gives 1.8,
        // which is raised to 2.
        paint.setStrokeWidth(Math.max(2f, size * 0.09f));
        paint.setColor(Color.rgb(0x2A, 0x78, 0x30));
        // A centre stalk plus two side stalks; each top moves outward by 8% of its offset, e.g.
        // the left stalk at -0.14·size ends at -0.1512·size, so the stalks fan slightly and stop
        // 12% of h below topY.
        float[] stalkX = {cx, cx - size * 0.14f, cx + size * 0.12f};
        for (float sx : stalkX) {
            canvas.drawLine(sx, groundY, sx + (sx - cx) * 0.08f,
                    topY + h * 0.12f, paint);
        }

        // 谷穗
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.5f, size * 0.06f));
        paint.setColor(Color.rgb(0xA8, 0xBC, 0x4B));
        // Three strokes from the head line form the drooping tips, and the filled oval drawn after
        // them covers their joins.
        float headY = topY + h * 0.05f;
        canvas.drawLine(cx - size * 0.20f, headY, cx + size * 0.22f, headY - size * 0.08f, paint);
        canvas.drawLine(cx + size * 0.22f, headY - size * 0.08f, cx + size * 0.28f, headY + size * 0.12f, paint);
        canvas.drawLine(cx - size * 0.20f, headY, cx - size * 0.26f, headY + size * 0.10f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xAF, 0xC3, 0x4E));
        canvas.drawOval(cx - size * 0.18f, headY - size * 0.10f,
                cx + size * 0.20f, headY + size * 0.14f, paint);
    }

    // ========== 萝卜：半露出红色根 + 绿叶 ==========

    private void drawRadishPlant(Canvas canvas, Paint paint, float cx, float groundY, float size) {
        // Root radius scales with size; the root oval reaches 0.35·rootR below ground, so the root
        // looks half buried.
        float rootR = size * 0.28f;
        // 根（红色椭圆 + 浅色高光）
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xE1, 0x4B, 0x58));
        canvas.drawOval(cx - rootR * 0.85f, groundY - rootR * 1.1f,
                cx + rootR * 0.90f, groundY + rootR * 0.35f, paint);
        // A lighter oval inside the upper left of the root serves as its highlight.
        paint.setColor(Color.rgb(0xFF, 0x7D, 0x87));
        canvas.drawOval(cx - rootR * 0.45f, groundY - rootR * 0.85f,
                cx + rootR * 0.25f, groundY - rootR * 0.15f, paint);

        // 绿叶
        paint.setColor(Color.rgb(0x3A, 0x84, 0x34));
        paint.setStrokeWidth(Math.max(1.8f, size * 0.07f));
        paint.setStyle(Paint.Style.STROKE);
        // Leaves start just under the root's top (0.95·rootR above ground against 1.1·rootR) and
        // are drawn after the root, so they overlap it.
        float leafBase = groundY - rootR * 0.95f;
        canvas.drawLine(cx, leafBase, cx - size * 0.22f, leafBase - size * 0.45f, paint);
        canvas.drawLine(cx, leafBase, cx + size * 0.08f, leafBase - size * 0.50f, paint);
        canvas.drawLine(cx, leafBase, cx + size * 0.20f, leafBase - size * 0.38f, paint);
        // Filled leaf blades sit at the ends of the left and middle stems.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawOval(cx - size * 0.28f, leafBase - size * 0.52f,
                cx - size * 0.08f, leafBase - size * 0.32f, paint);
        canvas.drawOval(cx + size * 0.02f, leafBase - size * 0.55f,
                cx + size * 0.24f, leafBase - size * 0.34f, paint);
    }

    // ========== 白菜：侧视多层圆弧 ==========

    private void drawCabbageSide(Canvas canvas, Paint paint, float cx, float groundY, float size,
                                 int dark, int light) {
        paint.setStyle(Paint.Style.FILL);
        // Four stacked ovals whose half-width shrinks by 0.12·size per layer (0.55, 0.43, 0.31,
        // 0.19); each is raised by 82% of a layer height, so neighbouring layers overlap by 18%.
        int layers = 4;
        for (int i = 0; i < layers; i++) {
            float layerH = size * 0.22f;
            float layerW = size * (0.55f - i * 0.12f);
            float bottom = groundY - i * layerH * 0.82f;
            float top = bottom - layerH;
            paint.setColor(i % 2 == 0 ? dark : light);
            // The right edge uses 95% of the half-width, so each layer is slightly asymmetric; a
            // new RectF is allocated for every layer.
            android.graphics.RectF oval = new android.graphics.RectF(
                    cx - layerW, top, cx + layerW * 0.95f, bottom);
            canvas.drawOval(oval, paint);
        }
        // 菜根
        paint.setColor(Color.argb(150, 0x23, 0x50, 0x26));
        canvas.drawRect(cx - size * 0.08f, groundY - size * 0.08f,
                cx + size * 0.08f, groundY, paint);
    }

    // ========== 番茄：藤蔓 + 三颗红果 ==========

    private void drawTomatoPlant(Canvas canvas, Paint paint, float cx, float groundY, float size) {
        // 主茎
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, size * 0.08f));
        paint.setColor(Color.rgb(0x30, 0x76, 0x32));
        // The stem top sits at 72% of size, and the two leaf ovals cluster around it.
        float top = groundY - size * 0.72f;
        canvas.drawLine(cx, groundY, cx - size * 0.04f, top, paint);

        // 叶片
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x3E, 0x8E, 0x3A));
        canvas.drawOval(cx - size * 0.22f, top - size * 0.08f,
                cx + size * 0.18f, top + size * 0.14f, paint);
        canvas.drawOval(cx + size * 0.05f, top - size * 0.22f,
                cx + size * 0.28f, top, paint);

        // 三颗番茄
        paint.setColor(Color.rgb(0xDA, 0x34, 0x30));
        canvas.drawCircle(cx - size * 0.12f, groundY - size * 0.38f, size * 0.14f, paint);
        canvas.drawCircle(cx + size * 0.14f, groundY - size * 0.48f, size * 0.12f, paint);
        paint.setColor(Color.rgb(0xEB, 0x55, 0x48));
        canvas.drawCircle(cx + size * 0.02f, groundY - size * 0.55f, size * 0.11f, paint);

        paint.setColor(Color.rgb(0x37, 0x82, 0x34));
        canvas.drawCircle(cx + size * 0.02f, groundY - size * 0.58f, size * 0.04f, paint);
    }

    // ========== 玉米：直茎 + 叶片 + 长棒 ==========

    private void drawCornPlant(Canvas canvas, Paint paint, float cx, float groundY, float size) {
        // Plant height is 98% of size.
        float h = size * 0.98f;
        float top = groundY - h;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2.2f, size * 0.10f));
        paint.setColor(Color.rgb(0x34, 0x80, 0x30));
        // The stalk stops 0.08·size below the top, so the tassel oval covers its end.
        canvas.drawLine(cx, groundY, cx, top + size * 0.08f, paint);

        // 雄穗顶端
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x58, 0xA8, 0x3E));
        canvas.drawOval(cx - size * 0.14f, top, cx + size * 0.10f, top + size * 0.16f, paint);

        // 玉米棒（黄色矩形 + 竖纹）
        float cobY = groundY - h * 0.48f;
        paint.setColor(Color.rgb(0xE4, 0xC8, 0x58));
        canvas.drawRect(cx - size * 0.06f, cobY - size * 0.22f,
                cx + size * 0.10f, cobY + size * 0.22f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.2f);
        paint.setColor(Color.rgb(0xB9, 0x9B, 0x46));
        // Four short ticks on the cob's right edge, starting 0.14·size above its centre and spaced
        // 0.09·size apart (-0.14, -0.05, +0.04, +0.13), each 0.05·size long.
        for (int i = 0; i < 4; i++) {
            float ry = cobY - size * 0.14f + i * size * 0.09f;
            canvas.drawLine(cx + size * 0.10f, ry, cx + size * 0.10f, ry + size * 0.05f, paint);
        }

        // 两片叶
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        // The two thin leaf strokes are drawn last, across the top of the plant.
        paint.setColor(Color.rgb(0xAF, 0xC3, 0x4B));
        canvas.drawLine(cx - size * 0.20f, top + size * 0.12f, cx + size * 0.22f, top, paint);
        canvas.drawLine(cx, top + size * 0.08f, cx + size * 0.18f, top - size * 0.06f, paint);
    }

    // ========== 茄子：深紫长条果 ==========

    private void drawEggplantPlant(Canvas canvas, Paint paint, float cx, float groundY, float size) {
        // 茎
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, size * 0.08f));
        paint.setColor(Color.rgb(0x32, 0x73, 0x30));
        // The stem reaches only 35% of size; the leaf oval ends at branch, and the fruit hangs
        // from there.
        float branch = groundY - size * 0.35f;
        canvas.drawLine(cx, groundY, cx, branch, paint);

        // 叶
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x44, 0x8A, 0x3A));
        canvas.drawOval(cx - size * 0.20f, groundY - size * 0.72f,
                cx + size * 0.15f, branch, paint);

        // 深紫长果
        float fruitTop = branch + size * 0.02f;
        paint.setColor(Color.rgb(0x48, 0x26, 0x76));
        canvas.drawOval(cx - size * 0.14f, fruitTop - size * 0.42f,
                cx + size * 0.16f, fruitTop + size * 0.08f, paint);
        // A lighter inset oval gives the fruit its sheen.
        paint.setColor(Color.rgb(0x62, 0x34, 0x94));
        canvas.drawOval(cx - size * 0.10f, fruitTop - size * 0.38f,
                cx + size * 0.12f, fruitTop + size * 0.04f, paint);

        // The green calyx rectangle straddles the fruit's top edge, from groundY−0.77·size to
        // groundY−0.69·size.
        paint.setColor(Color.rgb(0x3A, 0x7D, 0x34));
        canvas.drawRect(cx - size * 0.04f, fruitTop - size * 0.44f,
                cx + size * 0.06f, fruitTop - size * 0.36f, paint);
    }

    // ========== 辣椒：枝头红椒 ==========

    private void drawPepperPlant(Canvas canvas, Paint paint, float cx, float groundY, float size) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.8f, size * 0.07f));
        paint.setColor(Color.rgb(0x2E, 0x70, 0x2E));
        canvas.drawLine(cx, groundY, cx, groundY - size * 0.55f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x40, 0x87, 0x38));
        canvas.drawOval(cx - size * 0.18f, groundY - size * 0.68f,
                cx + size * 0.12f, groundY - size * 0.48f, paint);

        // 两颗红椒 + 一颗青椒
        drawPepperFruit(canvas, paint, cx - size * 0.12f, groundY - size * 0.42f, size * 0.20f, true);
        drawPepperFruit(canvas, paint, cx + size * 0.10f, groundY - size * 0.52f, size * 0.18f, true);
        drawPepperFruit(canvas, paint, cx + size * 0.02f, groundY - size * 0.35f, size * 0.16f, false);
    }

    /**
     * Draws one fruit hanging mostly above cy: its body runs from len above cy to 0.15·len below
     * it, with a small stem rectangle just over its top.
     */
    private void drawPepperFruit(Canvas canvas, Paint paint, float cx, float cy, float len, boolean red) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(red ? Color.rgb(0xD2, 0x2D, 0x28) : Color.rgb(0x3A, 0x8A, 0x34));
        canvas.drawOval(cx - len * 0.35f, cy - len * 1.0f, cx + len * 0.35f, cy + len * 0.15f, paint);
        paint.setColor(Color.rgb(0x30, 0x78, 0x30));
        canvas.drawRect(cx - len * 0.10f, cy - len * 1.05f, cx + len * 0.05f, cy - len * 0.88f, paint);
    }

    // ========== 黄瓜：蔓生黄瓜 ==========

    private void drawCucumberPlant(Canvas canvas, Paint paint, float cx, float groundY, float size) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.8f, size * 0.07f));
        paint.setColor(Color.rgb(0x30, 0x76, 0x30));
        // The vine leans left as it rises to 62% of size.
        canvas.drawLine(cx, groundY, cx - size * 0.08f, groundY - size * 0.62f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x46, 0x96, 0x3E));
        canvas.drawOval(cx - size * 0.24f, groundY - size * 0.78f,
                cx + size * 0.08f, groundY - size * 0.55f, paint);

        // 长条黄瓜
        float fruitY = groundY - size * 0.32f;
        paint.setColor(Color.rgb(0x34, 0x80, 0x37));
        canvas.drawOval(cx - size * 0.28f, fruitY - size * 0.14f,
                cx + size * 0.12f, fruitY + size * 0.38f, paint);
        paint.setColor(Color.rgb(0x48, 0x9E, 0x48));
        canvas.drawOval(cx - size * 0.24f, fruitY - size * 0.10f,
                cx + size * 0.08f, fruitY + size * 0.34f, paint);

        // 瓜纹
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.argb(120, 0x28, 0x5F, 0x2A));
        // Five slanted stripes spaced 0.07·size apart, from fruitY down to fruitY+0.28·size, all
        // inside the fruit oval.
        for (int i = 0; i < 5; i++) {
            float ty = fruitY + i * size * 0.07f;
            canvas.drawLine(cx - size * 0.20f, ty, cx + size * 0.04f, ty + size * 0.03f, paint);
        }

        // Leaves the shared Paint in FILL style; every other helper also sets its style before
        // drawing.
        paint.setStyle(Paint.Style.FILL);
    }
}
