/*
 * Defines a boss enemy that keeps a chosen distance from the player, spins and pounces, and winds
 * up a water-bolt spell whose result is only signalled by a flag for outside code to act on. Each
 * update applies any pounce forced by beginRagePounce, runs the base Enemy update, ends the forced
 * pounce once it retreats or times out, advances spell wind-up, and rolls for a water bolt only
 * while chasing. When wind-up for spell 3 finishes, pendingWaterBolt is set; it blocks further
 * rolls until consumeWaterBolt clears it. onDraw rebuilds a 13-point body spine every frame and
 * paints tail, back legs, body, fins, front legs and head in that order, so later parts overlap
 * earlier ones.
 */
package com.game.dream.enemy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.game.dream.item.Item;
import com.game.dream.utils.PossibleDropsUtil;

import java.util.List;

/**
 * 海神龙族 Boss
 *
 * 技能组：
 *   spin_attack       — 旋转
 *   pounce            — 扑击（可被 beginRagePounce 强制触发）
 *   water_bolt        — 【独有】施法完成后置位 pendingWaterBolt，由外部生成水弹
 *
 * 机制：
 *   · 与玩家保持距离：太近后撤、太远追击、中距离绕圈
 *   · 追击状态下按距离分级概率尝试施放 water_bolt，二阶段概率提高
 */
public class SeaDragonPrince extends Enemy {

    /** water_bolt 施法概率分级使用的距离。*/
    private static final float PREFERRED_DISTANCE = 300f;
    /**
     * Serves two roles: the lowest chance band in tryCastWaterBolt and the retreat threshold in
     * updateChasing, so changing it shifts both.
     */
    private static final float MIN_DISTANCE       = 180f;

    /** water_bolt 冷却：2000ms */
    private static final long BOLT_COOLDOWN = 2000;

    /** 跟启动召唤逻辑通信 */
    private long lastWaterBoltTime = 0L;
    /**
     * Stays true until consumeWaterBolt is called; while set, tryCastWaterBolt returns at once, so
     * waves never queue, and onDraw shows the active look.
     */
    private boolean pendingWaterBolt = false;

    /** 由 beginRagePounce 置位，下一次 update 时强制进入扑击蓄力。*/
    private boolean forcedPounce = false;
    /** 强制扑击已进入蓄力后置位，避免强制扑击反复被重置。*/
    private boolean pounceArmed = false;
    /** 强制扑击的超时时间点 */
    private long forcedPounceDeadline = 0L;

    public SeaDragonPrince(float x, float y) {
        super(x, y, 480);

        // ── 唯一 Boss ──
        becomeUniqueBoss();

        // ── 攻击节奏 ──
        attackCooldown = 2200L;
        pounceFixedSpeed = 780f;
        // 旋转 + 扑击是常态；本体水弹技能优先在远中距离触发。
        setAttackShape(AttackShape.CIRCLE);
        // ── 动作库：旋转、扑击 ──
        addAvailableAttackType(AttackType.SPIN_ATTACK);
        addAvailableAttackType(AttackType.POUNCE);
        spinDuration = 1200;
        spinHitInterval = 400;

        EnemyPropertyExtra prop = new EnemyPropertyExtra();
        // Also caps the water bolt: tryCastWaterBolt does nothing at or beyond 640 units.
        prop.detectionRange = 640;
        prop.attackRange    = 400;
        prop.rewardExp  = 7000;
        prop.rewardMoney = 3500;
        setPropertyExtra(prop);
        setProperty(90000, 2500, 2500, 400, 3000);
    }

    /** 自定义远程魔法：使用本体水弹，不使用通用火球。*/
    @Override public boolean usesGenericFireball() { return false; }

    /** 水弹 / 光环参数 */
    public int   getWaterBoltCount() { return 3; }
    public float getWaterBoltSpread() { return 12f; }
    public float getAuraRange() { return 320f; }
    public long  getAuraSlowDuration() { return 700L; }

    /** 是否刚施完一波水弹，等待外部生成。*/
    public boolean isPendingWaterBolt() { return pendingWaterBolt; }
    /**
     * Clears only the flag; lastWaterBoltTime is kept, so the 2000 ms cooldown still counts from
     * when the wind-up finished.
     */
    public void    consumeWaterBolt()   { pendingWaterBolt = false; }

    /** 强制下一次扑击。*/
    public void beginRagePounce() {
        forcedPounce = true;
        // Clearing pounceArmed lets a call during an already armed pounce re-arm it on the next
        // update, restarting the wind-up and the 8 s deadline.
        pounceArmed = false;
        interruptBossRetreat();   // 从任何保守状态立刻回到 Boss 战逻辑
    }

    @Override
    public void update(long deltaTime, float playerX, float playerY, int[][] map, int mapWidth, int mapHeight) {
        long now = System.currentTimeMillis();
        // Applied only when alive and not stunned or frozen; otherwise forcedPounce stays set and
        // is tried again on a later frame. State is written before super.update so the base logic
        // carries on with a pounce wind-up starting now.
        if (forcedPounce && !pounceArmed && isAlive() && !isStunned() && !isFrozen()) {
            interruptBossRetreat();
            currentState = State.ATTACKING;
            currentAttackType = AttackType.POUNCE;
            isWindingUp = true;
            isPounceRetreating = false;
            windUpStartTime = now;
            pounceArmed = true;
            // Ends the forced pounce after 8000 ms even if it never reaches its retreat phase, so
            // the flags cannot stay set for good.
            forcedPounceDeadline = now + 8000L;
        }
        super.update(deltaTime, playerX, playerY, map, mapWidth, mapHeight);
        // 扑击进入回撤或超时后结束强制扑击
        if (pounceArmed && (isPounceRetreating || now > forcedPounceDeadline)) {
            forcedPounce = false;
            pounceArmed = false;
        }
        // The base update above has already run, so a stunned or frozen boss still gets its normal
        // update but no spell wind-up or bolt roll.
        if (!isAlive() || isStunned() || isFrozen()) return;
        tickSpellWindUp(now, playerX, playerY);

        // Distance is taken from the position after super.update has moved the boss this frame.
        float dx = playerX - x, dy = playerY - y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        if (currentState == State.CHASING) {
            tryCastWaterBolt(dist, now);
        }
    }

    @Override
    protected void updateChasing(float deltaSeconds, float playerX, float playerY,
                                 int[][] map, int mapWidth, int mapHeight) {
        float dx = playerX - x;
        float dy = playerY - y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // While rooted or winding up a spell the target is left as it was and no movement step is
        // made.
        if (isRooted() || isSpellWindingUp) return;   // 施法/定身时不做追击
        // Guards the divisions by dist below.
        if (dist < 1f) return;

        // 太近后撤、太远追击、中距离绕圈
        if (dist < MIN_DISTANCE) {
            // Target is 200 units directly away from the player; e.g. player 100 units to the
            // right gives a target 200 units to the left.
            targetX = x - (dx / dist) * 200f;
            targetY = y - (dy / dist) * 200f;
        } else if (dist > 450f) {
            targetX = playerX;
            targetY = playerY;
        } else {
            // (nx, ny) is the unit vector at a right angle to the line toward the player, so
            // moving along it circles the player.
            float nx = -dy / dist;
            float ny = dx  / dist;
            // 缓慢绕圈，方向周期性切换
            float sign = Math.sin(System.currentTimeMillis() / 2000d) > 0 ? 1f : -1f;
            targetX = x + nx * 100f * sign;
            targetY = y + ny * 100f * sign;
        }
        // All three cases move at 1.1 times the base speed.
        moveToTargetWithSpeed(deltaSeconds, speed * 1.1f);
    }

    /** water_bolt 战术门：距离 / 冷却 / 阶梯概率，二阶段 ×1.6，上限 70%。*/
    private void tryCastWaterBolt(float dist, long now) {
        if (isSpellWindingUp || pendingWaterBolt) return;
        if (dist >= propertyExtra.detectionRange) return;
        if (now - lastWaterBoltTime < BOLT_COOLDOWN) return;
        // The roll clock is set only after the earlier checks pass, so at most one roll happens
        // every 800 ms whether or not it succeeds.
        if (now - lastSpellCastRollTime < 800L) return;
        lastSpellCastRollTime = now;

        // 基础概率按距离分级
        float chance = 0f;
        // Bands: under 180 gives 0.06, 180 to 300 gives 0.45, above 300 up to 640 gives 0.28. In
        // phase two these become 0.096, 0.70 (0.72 capped) and 0.448.
        if (dist < MIN_DISTANCE)            chance = 0.06f;   // 太近，主要靠普攻
        else if (dist <= PREFERRED_DISTANCE) chance = 0.45f;   // 甜区
        else                                 chance = 0.28f;   // 稍远也偶尔召唤

        // 二阶段提概率
        if (isBossPhaseTwo()) chance = Math.min(0.70f, chance * 1.6f);

        // Math.random returns values in [0, 1), so a chance of 0.45 succeeds 45% of the time.
        if (Math.random() < chance) {
            // The id 3 must match the check in onSpecialSpellWindUpComplete, or the bolt is never
            // flagged.
            beginSpellWindUp(3);   // 3 = water_bolt
        }
    }

    @Override
    protected void onSpecialSpellWindUpComplete(int spellId, long currentTime) {
        // Other spell ids are ignored here.
        if (spellId == 3) {   // water_bolt
            pendingWaterBolt = true;
            // The cooldown starts when the wind-up ends, not when the roll succeeded.
            lastWaterBoltTime = currentTime;
        }
    }

    /** 场景 3 掉落池。*/
    @Override
    public List<Item> getPossibleDropList() {
        // Fills the list on first use and returns the same list afterwards; if the fill adds
        // nothing, the next call tries again.
        if (possibleDrops.isEmpty()) {
            PossibleDropsUtil.addPossibleDrops_sceneLevel3(this);
        }
        return possibleDrops;
    }

    @Override
    protected void performAttack() {
        // 本体无额外攻击逻辑
    }

    // ─────────────────────────────────────────────────────────────────────
    // 绘制：银蓝鳞片 + 柔和龙威光环
    // ─────────────────────────────────────────────────────────────────────

    @Override
    public void onDraw(Canvas canvas, int offsetX, int offsetY) {
        if (!isAlive()) return;
        long now = System.currentTimeMillis();
        // The bob is scaled to 0.6 of bobOffset for this boss.
        float cx = x + offsetX, cy = y + offsetY + bobOffset * 0.6f;
        // Facing follows the movement target, not the player, so retreating or circling can turn
        // the boss away from the player.
        boolean toRight = targetX >= x;
        float dir = toRight ? 1f : -1f;
        // All body, leg and head geometry scales with s, while the halo radii below are fixed.
        float s = size;

        // 追击/攻击/待放水弹时进入激活外观
        boolean mysticActive = currentState == State.CHASING
                            || currentState == State.ATTACKING
                            || pendingWaterBolt;

        paint.setAntiAlias(true);
        // ── 气场光晕：随时间轻微脉动 ──
        float pulse = 1f + (float) Math.sin(now / 420.0) * 0.06f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(36, 120, 210, 255));
        canvas.drawCircle(cx, cy, 64f * pulse, paint);
        paint.setColor(Color.argb(20, 230, 250, 255));
        canvas.drawCircle(cx, cy, 35.2f * pulse, paint);

        // ── 龙身：13 节波浪鳞甲，尾端变细 ──
        int segs = 13;
        float[] bx = new float[segs], by = new float[segs], th = new float[segs];
        // t runs from 0 at the head to 1 at the tail; x goes from cx + 0.34s·dir to cx − 0.5s·dir,
        // the body slopes 0.07s downward, and the phase offset t·4.4 makes the sway travel along
        // the body.
        for (int i = 0; i < segs; i++) {
            float t = (float) i / (segs - 1);
            float sway = (float) Math.sin(now / 280.0 + t * 4.4f) * s * 0.06f;
            bx[i] = cx + dir * s * (0.34f - 0.84f * t);
            by[i] = cy - s * 0.05f +  t * s * 0.07f + sway;
            th[i] = s * 0.072f;
            // Only the last two points (t = 0.917 and 1.0) pass 0.85; thickness narrows linearly
            // from 0.072s to 0.056s at the tip.
            if (t > 0.85f) th[i] = (0.072f - (t - 0.85f) / 0.15f * 0.016f) * s;
        }

        // 尾翼
        drawTail(canvas, bx[segs - 1], by[segs - 1], dir, s, now);

        // 后侧爪：先画在身体下层
        drawLegs(canvas, bx, by, dir, s, now, true);

        // 龙身三层描边（深蓝→中蓝→白亮）
        drawBody(canvas, bx, by, th, dir);

        // 背鳍：每节一片细长浪鳍
        drawFins(canvas, bx, by, th, dir, s, now);

        // 前侧爪：放在身体之上、头之前。
        drawLegs(canvas, bx, by, dir, s, now, false);

        // 头部 + 长触须
        drawHead(canvas, bx[0], by[0], dir, s, now, mysticActive);
    }

    private void drawBody(Canvas canvas, float[] bx, float[] by, float[] th, float dir) {
        // Each segment uses the thickness of its first point for three stacked strokes; the method
        // ends by restoring FILL and width 1 on the shared paint.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < bx.length - 1; i++) {
            // 深蓝底层
            paint.setStrokeWidth(th[i] * 2.0f);
            paint.setColor(Color.rgb(70, 170, 210));
            canvas.drawLine(bx[i], by[i], bx[i + 1], by[i + 1], paint);
            // 中蓝中层
            paint.setStrokeWidth(th[i] * 1.5f);
            paint.setColor(Color.rgb(140, 220, 245));
            canvas.drawLine(bx[i], by[i] - th[i] * 0.06f, bx[i + 1], by[i + 1] - th[i] * 0.06f, paint);
            // 白亮腹线
            paint.setStrokeWidth(th[i] * 0.75f);
            paint.setColor(Color.rgb(245, 252, 255));
            canvas.drawLine(bx[i], by[i] + th[i] * 0.22f, bx[i + 1], by[i + 1] + th[i] * 0.22f, paint);
        }
        paint.setStyle(Paint.Style.FILL);

        // 鳞甲节点：每个关节亮色点
        for (int i = 1; i < bx.length - 2; i++) {
            paint.setColor(Color.argb(90, 255, 255, 255));
            canvas.drawCircle(bx[i] + th[i] * dir * 0.1f, by[i] - th[i] * 0.1f, th[i] * 0.18f, paint);
        }
        paint.setStrokeWidth(1f);
    }

    private void drawFins(Canvas canvas, float[] bx, float[] by, float[] th, float dir,
                          float s, long now) {
        paint.setStyle(Paint.Style.FILL);
        // Fins sit on points 1 to length−4 (1 to 9 for 13 points), alternating two colours by
        // index parity.
        for (int i = 1; i < bx.length - 3; i++) {
            float wave = (float) Math.sin(now / 240.0 + i * 0.8) * s * 0.01f;
            Path fin = new Path();
            // Fin base starts half a thickness above the spine so it rises from the top edge.
            float ox = bx[i], oy = by[i] - th[i] * 0.5f;
            fin.moveTo(ox - dir * th[i] * 0.16f, oy);
            fin.quadTo(ox, oy - th[i] * 0.7f - wave,
                       ox + dir * th[i] * 0.16f, oy);
            fin.close();
            paint.setColor(i % 2 == 0 ? Color.rgb(90, 190, 230) : Color.rgb(180, 235, 250));
            canvas.drawPath(fin, paint);
        }
    }

    private void drawLegs(Canvas canvas, float[] bx, float[] by, float dir,
                          float s, long now, boolean behind) {
        // Back legs attach at points 3 and 8 and front legs at 2 and 7; the bounds check skips any
        // index past the spine.
        int[] pairIdx = behind ? new int[]{3, 8} : new int[]{2, 7};
        // Back legs lean to the side opposite the facing so they peek out behind the body.
        float backSide = behind ? -dir : dir;
        float march = (float) Math.sin(now / 220.0) * s * 0.018f;
        for (int k = 0; k < pairIdx.length; k++) {
            int idx = pairIdx[k];
            if (idx >= bx.length) continue;
            float hipX = bx[idx] + backSide * s * 0.035f;
            float hipY = by[idx] + s * 0.015f;
            // march is added to one leg of the pair and subtracted from the other, so the two feet
            // swing in turn.
            float footX = hipX + backSide * s * 0.05f + (k == 0 ? march : -march);
            float footY = hipY + s * 0.13f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.rgb(80, 180, 215));
            paint.setStrokeWidth(s * 0.028f);
            canvas.drawLine(hipX, hipY, footX, footY - s * 0.03f, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(160, 220, 240));
            canvas.drawCircle(footX, footY, s * 0.022f, paint);
            paint.setColor(Color.rgb(245, 250, 255));
            paint.setStrokeWidth(s * 0.009f);
            paint.setStyle(Paint.Style.STROKE);
            // Four short claw lines fan out from each foot, two forward and two back.
            canvas.drawLine(footX, footY, footX + dir * s * 0.03f, footY + s * 0.012f, paint);
            canvas.drawLine(footX, footY, footX + dir * s * 0.018f, footY + s * 0.026f, paint);
            canvas.drawLine(footX, footY, footX - dir * s * 0.016f, footY + s * 0.022f, paint);
            canvas.drawLine(footX, footY, footX - dir * s * 0.028f, footY + s * 0.006f, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
    }

    private void drawTail(Canvas canvas, float tx, float ty, float dir, float s, long now) {
        float flap = (float) Math.sin(now / 200.0) * s * 0.035f;
        Path fin = new Path();
        fin.moveTo(tx, ty);
        // Two curves run from the tail point out and back, with flap pushing their control points
        // opposite ways so the fin flaps; it is filled, then outlined.
        fin.quadTo(tx - dir * s * 0.12f + flap, ty - s * 0.12f,
                   tx - dir * s * 0.05f, ty);
        fin.quadTo(tx - dir * s * 0.13f - flap, ty + s * 0.11f,
                   tx, ty);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(110, 200, 235));
        canvas.drawPath(fin, paint);
        paint.setColor(Color.rgb(230, 248, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(s * 0.010f);
        canvas.drawPath(fin, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
    }

    private void drawHead(Canvas canvas, float hx, float hy, float dir, float s,
                          long now, boolean mysticActive) {
        // The snout centre sits 0.13s ahead of the head point in the facing direction.
        float snout = hx + dir * s * 0.13f;
        paint.setStyle(Paint.Style.FILL);
        // 头部圆
        paint.setColor(Color.rgb(150, 220, 245));
        canvas.drawCircle(hx, hy, s * 0.078f, paint);
        // 前口吻
        canvas.drawOval(snout - s * 0.05f, hy - s * 0.03f,
                       snout + s * 0.05f, hy + s * 0.04f, paint);
        paint.setColor(Color.rgb(245, 252, 255));
        canvas.drawOval(hx - s * 0.04f, hy + s * 0.01f,
                       hx + s * 0.05f, hy + s * 0.07f, paint);
        // 龙角（两组，向两侧张开）
        paint.setColor(Color.rgb(220, 200, 90));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(s * 0.014f);
        // Two horn pairs, each a main line plus a short branch, one behind and one in front of the
        // head centre.
        canvas.drawLine(hx - dir * s * 0.01f, hy - s * 0.07f,
                       hx - dir * s * 0.03f, hy - s * 0.16f, paint);
        canvas.drawLine(hx - dir * s * 0.02f, hy - s * 0.12f,
                       hx - dir * s * 0.07f, hy - s * 0.14f, paint);
        canvas.drawLine(hx + dir * s * 0.03f, hy - s * 0.07f,
                       hx + dir * s * 0.05f, hy - s * 0.15f, paint);
        canvas.drawLine(hx + dir * s * 0.04f, hy - s * 0.11f,
                       hx + dir * s * 0.08f, hy - s * 0.13f, paint);
        paint.setStyle(Paint.Style.FILL);
        // 耳鳍
        paint.setColor(Color.rgb(120, 200, 230));
        Path ear = new Path();
        ear.moveTo(hx - dir * s * 0.03f, hy - s * 0.03f);
        ear.quadTo(hx - dir * s * 0.06f, hy - s * 0.08f,
                   hx - dir * s * 0.02f, hy - s * 0.06f);
        ear.close();
        canvas.drawPath(ear, paint);
        // 眼睛：朝向前方
        float ex = hx + dir * s * 0.045f, ey = hy - s * 0.012f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(ex, ey, s * 0.028f, paint);
        // The iris colour depends on mysticActive.
        paint.setColor(mysticActive ? Color.rgb(80, 160, 220) : Color.rgb(70, 140, 200));
        canvas.drawCircle(ex + dir * s * 0.004f, ey + s * 0.002f, s * 0.016f, paint);
        paint.setColor(Color.rgb(20, 30, 50));
        canvas.drawCircle(ex + dir * s * 0.006f, ey + s * 0.002f, s * 0.008f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(ex - dir * s * 0.008f, ey - s * 0.008f, s * 0.007f, paint);
        // 腮红 + 微笑
        paint.setColor(Color.argb(80, 255, 140, 150));
        canvas.drawCircle(hx + dir * s * 0.02f, hy + s * 0.028f, s * 0.016f, paint);
        paint.setColor(Color.rgb(40, 90, 120));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(s * 0.008f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        Path smile = new Path();
        smile.moveTo(snout - dir * s * 0.03f, hy + s * 0.02f);
        smile.quadTo(snout, hy + s * 0.032f,
                     snout + dir * s * 0.02f, hy + s * 0.018f);
        canvas.drawPath(smile, paint);
        // 两侧长须
        paint.setColor(Color.rgb(230, 245, 255));
        float ws = (float) Math.sin(now / 260.0) * s * 0.03f;
        // The lower whisker lags the upper by 1.2 rad so they do not move in step.
        float wl = (float) Math.sin(now / 260.0 + 1.2) * s * 0.03f;
        Path whU = new Path();
        whU.moveTo(snout, hy);
        whU.quadTo(snout + dir * s * 0.08f, hy - s * 0.04f + ws,
                   snout + dir * s * 0.16f, hy - s * 0.01f + ws);
        canvas.drawPath(whU, paint);
        Path whL = new Path();
        whL.moveTo(snout, hy + s * 0.016f);
        whL.quadTo(snout + dir * s * 0.07f, hy + s * 0.05f + wl,
                   snout + dir * s * 0.14f, hy + s * 0.05f + wl);
        canvas.drawPath(whL, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        // 口吻前的水晶光点：仅激活状态显示
        if (mysticActive) {
            paint.setColor(Color.argb(140, 160, 230, 255));
            canvas.drawCircle(snout + dir * s * 0.03f, hy + s * 0.006f, s * 0.022f, paint);
        }
    }
}
