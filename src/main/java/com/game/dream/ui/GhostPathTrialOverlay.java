/*
 * Runs a side-scrolling dodge minigame drawn over the game. A circle at a fixed horizontal
 * position falls under gravity and jumps when the left-side zone is tapped, while paired spirit
 * columns with a gap scroll in from the right. show() resets all run state and seeds obstacles.
 * update() then advances physics, scrolling, spawning and collisions each frame from wall-clock
 * time, and draw() renders from the same fields. Scrolling 7500 pixels wins and reports to
 * GhostPathTrialSystem, and losing all three hearts loses; either way a settlement panel appears
 * that any tap closes. All geometry comes from the size passed to setScreenSize().
 */
package com.game.dream.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.game.dream.GameEngine;
import com.game.dream.enemy.LonelySpirit;
import com.game.dream.enemy.SavageWraith;
import com.game.dream.system.GhostPathTrialSystem;
import com.game.dream.utils.TouchUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 幽魂道试炼 —— 横卷飞行闪避小游戏。
 */
public class GhostPathTrialOverlay {
    private static final float PLAYER_X_RATIO = 0.22f;
    private static final float PLAYER_R = 22f;
    private static final float OBSTACLE_W = 72f;
    /**
     * The jump zone spans the left 26% of the width, while the player sits at 22%, so the zone
     * reaches past the player's column.
     */
    private static final float LEFT_ZONE_RATIO = 0.26f;
    /**
     * For this many milliseconds after a hit, update() skips every collision check and
     * drawPlayer() blinks the player.
     */
    private static final long INVULN_MS = 1300L;
    /**
     * Physics is in pixels and seconds: gravity in px/s², a jump sets the velocity to 520 px/s
     * upward, and falling speed is capped at 720 px/s.
     */
    private static final float GRAVITY = 1180f;
    private static final float JUMP_VY = -520f;
    private static final float MAX_VY = 720f;
    /**
     * Full gap heights are drawn uniformly from this range; each obstacle stores half of the drawn
     * value.
     */
    private static final float MIN_GAP = 168f;
    private static final float MAX_GAP = 248f;

    private enum SpiritKind {
        LONELY, WRAITH
    }

    /**
     * One column pair: x is its horizontal center and the open gap spans gapCenterY ± gapHalf,
     * with the top and bottom spirit kinds always different.
     */
    private static final class Obstacle {
        float x;
        float gapCenterY;
        float gapHalf;
        SpiritKind topKind;
        SpiritKind bottomKind;
        boolean hitConsumed;
    }

    /**
     * ended is set once by finishRun(), and showSettlement is set right after it; cleared records
     * whether that run was a win.
     */
    private boolean visible;
    private boolean ended;
    private boolean cleared;
    private boolean showSettlement;
    private String settlementLine;

    private int screenW;
    private int screenH;
    private final Rect closeButton = new Rect();
    private final Rect jumpButton = new Rect();
    private final Rect playBounds = new Rect();

    private final List<Obstacle> obstacles = new ArrayList<>();
    private final Random random = new Random();
    private final LonelySpirit lonelySprite = new LonelySpirit(0, 0);
    private final SavageWraith wraithSprite = new SavageWraith(0, 0);

    private float playerY;
    private float playerVy;
    private int hearts;
    private float scrollSpeed;
    /**
     * Distance scrolled this run in pixels; it drives the win check at 7500, the progress bar and
     * the ground pattern offset.
     */
    private float scrollAccum;
    /**
     * Wall-clock time in ms until which hits are ignored; 0 means no invulnerability is active.
     */
    private long invulnUntil;
    private long lastUpdateMs;

    /**
     * The player is recentred only while shown; when hidden, show() recentres later anyway.
     */
    public void setScreenSize(int w, int h) {
        screenW = w;
        screenH = h;
        layoutUi();
        if (visible) {
            resetPlayerY();
        }
    }

    /**
     * For a 1080×1920 screen, playBounds becomes (245,72)-(1072,1884) and the jump zone becomes
     * (8,72)-(280,1884).
     */
    private void layoutUi() {
        int pad = 14;
        int closeSz = 44;
        closeButton.set(screenW - pad - closeSz, pad, screenW - pad, pad + closeSz);
        int top = 72;
        int bottom = screenH - 36;
        playBounds.set((int) (screenW * PLAYER_X_RATIO) + 8, top, screenW - 8, bottom);
        int leftW = (int) (screenW * LEFT_ZONE_RATIO);
        jumpButton.set(8, top, leftW, bottom);
    }

    private float playerX() {
        return screenW * PLAYER_X_RATIO;
    }

    private void resetPlayerY() {
        playerY = playBounds.centerY();
    }

    public void show() {
        visible = true;
        ended = false;
        cleared = false;
        showSettlement = false;
        hearts = GhostPathTrialSystem.MAX_HEARTS;
        // The scroll speed is read once per run, so a change in GhostPathTrialSystem only takes
        // effect at the next show().
        scrollSpeed = GhostPathTrialSystem.getInstance().getSessionScrollSpeed();
        scrollAccum = 0f;
        playerVy = 0f;
        obstacles.clear();
        invulnUntil = 0L;
        // Starting the clock here keeps the first update's delta near zero, instead of covering
        // the time the overlay was hidden.
        lastUpdateMs = System.currentTimeMillis();
        layoutUi();
        resetPlayerY();
        lonelySprite.petMoveTowards(playerX() + 200f, playerY, 0f);
        wraithSprite.petMoveTowards(playerX() + 200f, playerY, 0f);
        spawnInitialObstacles();
    }

    /**
     * Places four columns, the first 36px past the right edge, each 280–359px after the previous
     * one (nextInt(80) yields 0–79).
     */
    private void spawnInitialObstacles() {
        float x = screenW + 36f;
        for (int i = 0; i < 4; i++) {
            spawnObstacleAt(x);
            x += 280f + random.nextInt(80);
        }
    }

    public void hide() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * True only between show() and the end of the run; flap() and jump-zone taps both require it.
     */
    public boolean isPlaying() {
        return visible && !ended && !showSettlement;
    }

    public void update() {
        if (!visible || showSettlement) return;
        if (ended) return;

        long now = System.currentTimeMillis();
        if (lastUpdateMs == 0) lastUpdateMs = now;
        // The delta is clamped to 48ms, so a 500ms stall advances everything as if only 48ms had
        // passed, and objects never jump far in one step.
        long deltaMs = Math.min(48, now - lastUpdateMs);
        lastUpdateMs = now;
        float dt = deltaMs / 1000f;

        float dx = scrollSpeed * dt;
        scrollAccum += dx;

        // Velocity is capped before position is integrated. At dt = 0.016, gravity adds about 18.9
        // px/s per frame, so a jump at -520 reaches its peak after about 0.44s.
        playerVy = Math.min(MAX_VY, playerVy + GRAVITY * dt);
        playerY += playerVy * dt;
        // The player is held 4px inside the play area edges, and hitting either edge zeroes the
        // velocity.
        float floor = playBounds.bottom - PLAYER_R - 4f;
        float ceil = playBounds.top + PLAYER_R + 4f;
        if (playerY > floor) {
            playerY = floor;
            playerVy = 0f;
        }
        if (playerY < ceil) {
            playerY = ceil;
            playerVy = 0f;
        }

        // Columns move left by the same dx added to scrollAccum and are dropped once their center
        // passes -144, two widths off-screen.
        Iterator<Obstacle> it = obstacles.iterator();
        while (it.hasNext()) {
            Obstacle o = it.next();
            o.x -= dx;
            if (o.x < -OBSTACLE_W * 2f) {
                it.remove();
            }
        }
        // maxX starts at -72, so an empty list refills starting just inside the left edge.
        float maxX = -OBSTACLE_W;
        for (Obstacle o : obstacles) {
            maxX = Math.max(maxX, o.x);
        }
        // Appends columns 260–369px apart until the rightmost one lies at least 300px beyond the
        // right edge.
        while (maxX < screenW + 300f) {
            maxX += 260f + random.nextInt(110);
            spawnObstacleAt(maxX);
        }

        // The invulnerability check happens once, before both checks run, so an obstacle hit and a
        // bounds hit in the same frame can cost two hearts.
        if (now >= invulnUntil) {
            resolveHits();
            resolveBoundsHits();
        }

        // The win is tested before the loss, so reaching 7500 in the frame where hearts drop to
        // zero still counts as a win.
        if (scrollAccum >= GhostPathTrialSystem.CLEAR_SCROLL_DISTANCE) {
            finishRun(true);
        } else if (hearts <= 0) {
            finishRun(false);
        }
    }

    /**
     * With play bounds 72..1884 and a 200px gap, the margin is 190, so the gap center falls in
     * [262, 1694]. If the area is too short, span is forced to at least 40px.
     */
    private void spawnObstacleAt(float centerX) {
        Obstacle o = new Obstacle();
        o.x = centerX;
        float gapHeight = MIN_GAP + random.nextFloat() * (MAX_GAP - MIN_GAP);
        o.gapHalf = gapHeight * 0.5f;
        float margin = o.gapHalf + 90f;
        float minGapCenter = playBounds.top + margin;
        float maxGapCenter = playBounds.bottom - margin;
        float span = Math.max(40f, maxGapCenter - minGapCenter);
        o.gapCenterY = minGapCenter + random.nextFloat() * span;
        o.topKind = random.nextBoolean() ? SpiritKind.LONELY : SpiritKind.WRAITH;
        o.bottomKind = o.topKind == SpiritKind.LONELY ? SpiritKind.WRAITH : SpiritKind.LONELY;
        o.hitConsumed = false;
        obstacles.add(o);
    }

    /**
     * Uses the same 4px inset as the clamp in update(), so resting on the floor or the ceiling
     * counts as touching it.
     */
    private void resolveBoundsHits() {
        if (playerY - PLAYER_R <= playBounds.top + 4 || playerY + PLAYER_R >= playBounds.bottom - 4) {
            takeHeartHit();
        }
    }

    /**
     * Stops at the first overlapping column, so obstacles cost at most one heart per frame.
     */
    private void resolveHits() {
        float px = playerX();
        float py = playerY;
        for (Obstacle o : obstacles) {
            if (hitObstacle(px, py, o)) {
                takeHeartHit();
                break;
            }
        }
    }

    /**
     * Treats the player as its bounding square. With a gap of 300..500 and a radius of 22, the
     * player is safe only while py stays strictly between 322 and 478 inside the column's width.
     */
    private boolean hitObstacle(float px, float py, Obstacle o) {
        float halfW = OBSTACLE_W * 0.5f;
        float left = o.x - halfW;
        float right = o.x + halfW;
        float gapTop = o.gapCenterY - o.gapHalf;
        float gapBot = o.gapCenterY + o.gapHalf;
        if (px + PLAYER_R < left || px - PLAYER_R > right) {
            return false;
        }
        boolean hitTop = py - PLAYER_R < gapTop;
        boolean hitBottom = py + PLAYER_R > gapBot;
        return hitTop || hitBottom;
    }

    /**
     * hearts may drop below zero when two hits land in one frame; update() tests <= 0 for that
     * reason.
     */
    private void takeHeartHit() {
        hearts--;
        invulnUntil = System.currentTimeMillis() + INVULN_MS;
        GameEngine.getInstance().showCenterToast("碰撞！-1 心", 750L);
    }

    /**
     * Velocity is set rather than added, so rapid taps do not stack into a higher jump.
     */
    public void flap() {
        if (!isPlaying()) return;
        playerVy = JUMP_VY;
    }

    /**
     * The ended guard ensures onCleared() is reported at most once per run. The tier is read after
     * onCleared() has run.
     */
    private void finishRun(boolean win) {
        if (ended) return;
        ended = true;
        cleared = win;
        if (win) {
            GhostPathTrialSystem.getInstance().onCleared();
            int tier = GhostPathTrialSystem.getInstance().getSpeedTierForDisplay();
            settlementLine = "幽魂道试炼通关！\n阴司记档：下次试炼疾风 +" + tier + " 档";
            GameEngine.getInstance().showCenterToast("幽魂道试炼通关！", 1200L);
        } else {
            settlementLine = "魂飞魄散……试炼未竟。\n心灯尽灭，他日再渡。";
        }
        showSettlement = true;
    }

    /**
     * A new Paint is made per frame. The gradient runs over the play area's height, and CLAMP
     * extends its end colours above and below it. Later layers paint over earlier ones, ending
     * with the settlement panel.
     */
    public void draw(Canvas canvas) {
        if (!visible) return;
        Paint p = new Paint();
        p.setAntiAlias(true);

        LinearGradient bg = new LinearGradient(0, playBounds.top, 0, playBounds.bottom,
                new int[]{Color.rgb(35, 18, 48), Color.rgb(22, 28, 42), Color.rgb(12, 14, 22)},
                new float[]{0f, 0.45f, 1f}, Shader.TileMode.CLAMP);
        p.setShader(bg);
        canvas.drawRect(0, 0, screenW, screenH, p);
        p.setShader(null);

        drawMist(canvas, p);
        drawPathGround(canvas, p);

        for (Obstacle o : obstacles) {
            drawObstacle(canvas, p, o);
        }
        drawPlayer(canvas, p);
        drawHud(canvas, p);
        drawJumpButton(canvas, p);

        if (showSettlement) {
            drawSettlement(canvas, p);
        }
    }

    /**
     * Six translucent bands sit at 15%, 29% and so on of the play height, each bobbing ±12px on a
     * sine of time offset by 1.3 per band.
     */
    private void drawMist(Canvas canvas, Paint p) {
        long t = System.currentTimeMillis();
        p.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 6; i++) {
            double phase = (t * 0.02) + i * 1.3;
            float y = playBounds.top + playBounds.height() * (0.15f + i * 0.14f) + (float) Math.sin(phase) * 12f;
            p.setColor(Color.argb(35, 120, 180, 160));
            canvas.drawRect(0, y, screenW, y + 28, p);
        }
    }

    private void drawPathGround(Canvas canvas, Paint p) {
        p.setColor(Color.rgb(55, 42, 70));
        canvas.drawRect(0, playBounds.bottom, screenW, screenH, p);
        p.setColor(Color.argb(90, 200, 80, 120));
        p.setStrokeWidth(3f);
        p.setStyle(Paint.Style.STROKE);
        float y = playBounds.bottom - 2;
        Path path = new Path();
        // At 35% of scroll speed, the zigzag moves slower than the columns. For example,
        // scrollAccum 1000 gives 350 % 80 = 30px of offset.
        float off = (scrollAccum * 0.35f) % 80f;
        path.moveTo(-off, y);
        for (float x = -off; x < screenW + 80; x += 80f) {
            path.lineTo(x + 40f, y - 6f);
            path.lineTo(x + 80f, y);
        }
        canvas.drawPath(path, p);
        p.setStyle(Paint.Style.FILL);
    }

    /**
     * Each spirit is drawn at the midpoint of its blocked segment, while faint outlines show the
     * exact rectangles that hitObstacle() tests.
     */
    private void drawObstacle(Canvas canvas, Paint p, Obstacle o) {
        float halfW = OBSTACLE_W * 0.5f;
        float gapTop = o.gapCenterY - o.gapHalf;
        float gapBot = o.gapCenterY + o.gapHalf;
        float topBlockCenterY = (playBounds.top + gapTop) * 0.5f;
        float botBlockCenterY = (playBounds.bottom + gapBot) * 0.5f;
        drawSpirit(canvas, o.topKind, o.x, topBlockCenterY);
        drawSpirit(canvas, o.bottomKind, o.x, botBlockCenterY);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2f);
        p.setColor(Color.argb(60, 255, 120, 180));
        canvas.drawRect(o.x - halfW, playBounds.top, o.x + halfW, gapTop, p);
        canvas.drawRect(o.x - halfW, gapBot, o.x + halfW, playBounds.bottom, p);
        p.setStyle(Paint.Style.FILL);
    }

    /**
     * One shared sprite per kind is repositioned for every column, so after drawing its position
     * is that of the last column drawn.
     */
    private void drawSpirit(Canvas canvas, SpiritKind kind, float sx, float sy) {
        if (kind == SpiritKind.LONELY) {
            lonelySprite.setX(sx);
            lonelySprite.setY(sy);
            lonelySprite.petMoveTowards(sx + 80f, sy, 0f);
            lonelySprite.onDraw(canvas, 0, 0);
        } else {
            wraithSprite.setX(sx);
            wraithSprite.setY(sy);
            wraithSprite.petMoveTowards(sx + 80f, sy, 0f);
            wraithSprite.onDraw(canvas, 0, 0);
        }
    }

    private void drawPlayer(Canvas canvas, Paint p) {
        float px = playerX();
        long now = System.currentTimeMillis();
        int alpha = 255;
        if (now < invulnUntil) {
            // While invulnerable, alpha alternates every 80ms between 120 and 255.
            alpha = (int) (now / 80L) % 2 == 0 ? 120 : 255;
        }
        p.setColor(Color.argb(alpha, 180, 230, 255));
        canvas.drawCircle(px, playerY, PLAYER_R, p);
        p.setColor(Color.argb(alpha / 2, 100, 200, 255));
        canvas.drawCircle(px, playerY, PLAYER_R + 8f, p);
        p.setColor(Color.argb(alpha, 40, 60, 80));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2f);
        canvas.drawCircle(px, playerY, PLAYER_R, p);
        p.setStyle(Paint.Style.FILL);
    }

    private void drawHud(Canvas canvas, Paint p) {
        p.setColor(Color.argb(200, 30, 20, 40));
        canvas.drawRect(0, 0, screenW, 64, p);

        p.setColor(Color.rgb(230, 210, 240));
        // The title shrinks from 30 to 22 to fit left of the close button.
        p.setTextSize(fitText(p, "幽魂道·试炼", screenW - closeButton.width() - 40, 22f, 30f));
        canvas.drawText("幽魂道·试炼", 16, 42, p);

        // Progress is capped at 1 so the bar never overflows its 42%-wide track.
        float progress = Math.min(1f, scrollAccum / GhostPathTrialSystem.CLEAR_SCROLL_DISTANCE);
        int barW = (int) (screenW * 0.42f);
        int barLeft = screenW / 2 - barW / 2;
        RectF bar = new RectF(barLeft, 22, barLeft + barW, 38);
        p.setColor(Color.argb(120, 0, 0, 0));
        canvas.drawRoundRect(bar, 6, 6, p);
        p.setColor(Color.rgb(160, 90, 180));
        RectF fill = new RectF(bar.left, bar.top, bar.left + barW * progress, bar.bottom);
        canvas.drawRoundRect(fill, 6, 6, p);

        for (int i = 0; i < GhostPathTrialSystem.MAX_HEARTS; i++) {
            p.setColor(i < hearts ? Color.rgb(255, 70, 110) : Color.argb(80, 50, 50, 50));
            // Kept clear of the close button in the top-right corner.
            float hx = screenW - 160 + i * 28;
            canvas.drawCircle(hx, 32, 10, p);
        }

        p.setColor(Color.rgb(180, 160, 200));
        p.setTextSize(18f);
        String tier = "疾风档 " + GhostPathTrialSystem.getInstance().getSpeedTierForDisplay();
        canvas.drawText(tier, bar.right + 12, 38, p);

        p.setColor(Color.rgb(200, 200, 210));
        p.setTextSize(22f);
        canvas.drawText("×", closeButton.centerX() - 7, closeButton.centerY() + 8, p);
    }

    private void drawJumpButton(Canvas canvas, Paint p) {
        p.setColor(Color.argb(90, 0, 0, 0));
        canvas.drawRect(jumpButton, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3f);
        p.setColor(Color.argb(180, 120, 200, 160));
        RectF rf = new RectF(jumpButton);
        rf.inset(6, 6);
        canvas.drawRoundRect(rf, 12, 12, p);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(200, 230, 210));
        p.setTextSize(fitText(p, "起飞", jumpButton.width() - 16, 26f, 36f));
        // The label is centered horizontally by its measured width; the +12 roughly centres its
        // baseline vertically.
        canvas.drawText("起飞", jumpButton.centerX() - p.measureText("起飞") / 2f, jumpButton.centerY() + 12, p);
    }

    private void drawSettlement(Canvas canvas, Paint p) {
        p.setColor(Color.argb(170, 0, 0, 0));
        canvas.drawRect(0, 0, screenW, screenH, p);
        int boxW = (int) (screenW * 0.78f);
        int boxH = (int) (screenH * 0.32f);
        int left = (screenW - boxW) / 2;
        int top = (screenH - boxH) / 2;
        p.setColor(Color.rgb(48, 36, 58));
        RectF box = new RectF(left, top, left + boxW, top + boxH);
        canvas.drawRoundRect(box, 16, 16, p);
        p.setColor(Color.rgb(235, 220, 245));
        p.setTextAlign(Paint.Align.CENTER);
        float ty = top + 56;
        // Each line is sized on its own to fit the box and stacked by its size plus 10px.
        for (String line : settlementLine.split("\n")) {
            p.setTextSize(fitText(p, line, boxW - 32, 20f, 28f));
            canvas.drawText(line, screenW / 2f, ty, p);
            ty += p.getTextSize() + 10f;
        }
        p.setTextSize(22f);
        canvas.drawText("点按任意处关闭", screenW / 2f, top + boxH - 36, p);
        // Restores LEFT alignment, since the paint is shared with earlier draws and this panel is
        // the last layer.
        p.setTextAlign(Paint.Align.LEFT);
    }

    /** @return true 表示事件已处理 */
    public boolean handleTouch(MotionEvent event) {
        // While visible, every event is consumed so nothing reaches the game beneath; only
        // ACTION_DOWN triggers an action.
        if (!visible) return false;
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) return true;
        float x = event.getX();
        float y = event.getY();
        // Once the settlement panel shows, a tap anywhere closes it before the buttons are
        // checked.
        if (showSettlement) {
            hide();
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(closeButton, x, y)) {
            hide();
            return true;
        }
        if (TouchUtil.checkIsInTouchRectFloat(jumpButton, x, y) && isPlaying()) {
            flap();
            return true;
        }
        return true;
    }

    /**
     * Steps down 1px from max until the text fits or min is reached, so text can still overflow at
     * min; the paint is left at the returned size.
     */
    private static float fitText(Paint paint, String text, float maxWidth, float min, float max) {
        float size = max;
        paint.setTextSize(size);
        while (size > min && paint.measureText(text) > maxWidth) {
            size -= 1f;
            paint.setTextSize(size);
        }
        return size;
    }
}
