/*
 * A boss enemy that, while it chases or attacks, may roll to wind up a seal spell, and that takes
 * reduced damage and banks reflect damage while a timed shell phase lasts. update() first lets
 * Enemy run, then ends an expired shell, advances any spell wind-up and calls tryCastSeal. A
 * successful roll starts wind-up 5, and the onSpecialSpellWindUpComplete hook then sets
 * pendingSeal, which stays set until a caller clears it with consumeSeal. beginPhaseShell opens
 * the shell window that takeDamage and onDraw both check, and reflect damage builds up until
 * consumeReflectDamage reads and clears it. The boss is drawn from Canvas primitives scaled by
 * size.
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
 * 龟相（BOSS）：可吟唱封印法术；减伤龟壳期间只承受部分伤害，并把其中一部分记为反弹伤害。
 */
public class TurtleChancellor extends Enemy {

    /**
     * Cooldown in milliseconds, counted from lastSealTime, which is set when a seal wind-up
     * completes rather than when the roll succeeds.
     */
    private static final long SEAL_COOLDOWN = 4000L;
    /**
     * Length of one shell window in milliseconds, added to the wall-clock time when the shell
     * begins.
     */
    private static final long PHASE_SHELL_MS = 4000L;

    /**
     * Starting at 0 means the cooldown check passes on the first attempt, because
     * currentTimeMillis is far larger than 4000.
     */
    private long lastSealTime = 0L;
    /**
     * Set only by the spell-5 completion hook and cleared only by consumeSeal; while it is true,
     * tryCastSeal never rolls again.
     */
    private boolean pendingSeal = false;

    /**
     * update() clears this flag only after its dead, stunned and frozen guard, so the flag can
     * outlive the window; takeDamage and onDraw therefore also compare the time against
     * phaseShellEnd.
     */
    private boolean phaseShell = false;
    private long phaseShellEnd = 0L;
    /**
     * Adds up across every shell hit until consumeReflectDamage reads it and sets it back to zero.
     */
    private int pendingReflectDamage = 0;

    public TurtleChancellor(float x, float y) {
        super(x, y, 400);
        becomeUniqueBoss();
        this.attackCooldown = 2400L;
        this.windUpDuration = 560L;
        this.pounceFixedSpeed = 520f;
        this.comboHitCount = 2;
        this.comboHitInterval = 340L;
        this.setAttackShape(AttackShape.ARC);
        addAvailableAttackType(AttackType.COMBO);
        addAvailableAttackType(AttackType.POUNCE);
        // detectionRange is also the upper distance limit for seal casting, and attackRange picks
        // the lower seal chance in tryCastSeal.
        EnemyPropertyExtra prop = new EnemyPropertyExtra();
        prop.detectionRange = 520f;
        prop.attackRange = 220f;
        prop.rewardExp = 5000;
        prop.rewardMoney = 2500;
        this.setPropertyExtra(prop);
        this.setProperty(90000, 2200, 2200, 300, 2500);
    }

    @Override
    public boolean usesGenericFireball() {
        return false;
    }

    /**
     * 玄龟壳法术窗口内对自己的伤害：吸收部分伤害并把其中一部分记为反弹伤害。
     */
    @Override
    public boolean takeDamage(int damage) {
        // Inside the window the banked amount is 30% of the incoming damage, not of the reduced
        // amount: a 100 hit banks 30 and deals 20, a 3 hit banks 1 and deals 1, and a 0 or 1 hit
        // banks 0 but still deals 1 because of the floor.
        if (phaseShell && System.currentTimeMillis() < phaseShellEnd) {
            pendingReflectDamage += Math.round(damage * 0.3f);
            int reduced = Math.max(1, Math.round(damage * 0.2f));
            return super.takeDamage(reduced);
        }
        return super.takeDamage(damage);
    }

    /**
     * 取出并清空待反弹的伤害。
     */
    public int consumeReflectDamage() {
        // Reading and resetting together means each banked point is returned exactly once.
        int d = pendingReflectDamage;
        pendingReflectDamage = 0;
        return d;
    }

    /**
     * 启动减伤龟壳。
     */
    public void beginPhaseShell() {
        // Calling this again during a shell restarts the 4-second window from now instead of
        // adding to the time left.
        phaseShell = true;
        phaseShellEnd = System.currentTimeMillis() + PHASE_SHELL_MS;
    }

    public boolean isPendingSeal() {
        return pendingSeal;
    }

    /**
     * Clearing the flag does not reset lastSealTime, so the next seal still waits out
     * SEAL_COOLDOWN from the last completion.
     */
    public void consumeSeal() {
        pendingSeal = false;
    }

    @Override
    public void update(long deltaTime, float playerX, float playerY, int[][] map, int mapWidth, int mapHeight) {
        // Enemy's update runs first; the early return then freezes shell expiry and seal attempts
        // while the boss is dead, stunned or frozen.
        super.update(deltaTime, playerX, playerY, map, mapWidth, mapHeight);
        if (!isAlive() || isStunned() || isFrozen()) return;

        long now = System.currentTimeMillis();

        // The shell ends here, and only after that can tryCastSeal pass its phaseShell guard.
        if (phaseShell && now >= phaseShellEnd) {
            phaseShell = false;
        }

        // The wind-up is advanced before the cast attempt; tryCastSeal refuses to start a new
        // spell while isSpellWindingUp is still set.
        tickSpellWindUp(now, playerX, playerY);

        float dx = playerX - x;
        float dy = playerY - y;
        // Straight-line distance to the player, used for both the range gate and the choice of
        // chance.
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        tryCastSeal(distance, now);
    }

    private void tryCastSeal(float distance, long now) {
        if (isSpellWindingUp || pendingSeal || phaseShell) return;
        if (currentState != State.CHASING && currentState != State.ATTACKING) return;
        // A seal can only start in the band 80 ≤ distance < detectionRange, which is 80 to 520
        // with this constructor.
        if (distance >= propertyExtra.detectionRange || distance < 80f) return;
        if (now - lastSealTime < SEAL_COOLDOWN) return;
        // 施法判定最短间隔
        if (now - lastSpellCastRollTime < 800L) return;
        // The 800 ms throttle stamp is written only after every earlier gate passes, so it spaces
        // out real rolls and not skipped frames.
        lastSpellCastRollTime = now;
        // The chance is 38% outside attackRange and 22% inside it. Phase two multiplies it by 1.6,
        // giving 0.608 or 0.352, so the 0.7 cap is never reached with these base values.
        float chance = 0.38f;
        if (distance < propertyExtra.attackRange) chance = 0.22f;
        if (isBossPhaseTwo()) {
            chance = Math.min(0.7f, chance * 1.6f);
        }
        // Math.random() returns a value in [0, 1), so the cast goes ahead when the value is below
        // chance.
        if (Math.random() >= chance) return;

        // The state is forced to CHASING before the wind-up, even when the boss was attacking.
        currentState = State.CHASING;
        // 法术编号 5：封印
        beginSpellWindUp(5);
    }

    @Override
    protected void onSpecialSpellWindUpComplete(int spellId, long currentTime) {
        // Only spell 5 is handled. lastSealTime takes the completion time, so the cooldown starts
        // after the wind-up ends.
        if (spellId == 5) {
            pendingSeal = true;
            lastSealTime = currentTime;
        }
    }

    @Override
    public List<Item> getPossibleDropList() {
        // The list is filled on the first call that finds it empty, and later calls return the
        // same list.
        if (possibleDrops.isEmpty()) PossibleDropsUtil.addPossibleDrops_sceneLevel3(this);
        return possibleDrops;
    }

    @Override
    protected void performAttack() {
    }

    /** 龟相：深玉青龟壳 + 白须旧官帽 */
    @Override
    public void onDraw(Canvas canvas, int offsetX, int offsetY) {
        // Nothing is drawn once the boss is dead.
        if (!isAlive()) return;
        paint.setAntiAlias(true);
        // All drawing offsets are in units of size/30, so a boss of size 30 draws at scale 1.
        float s = this.size / 30f;
        long now = System.currentTimeMillis();
        float shakeX = 0f, shakeY = 0f;
        // The hit shake fades linearly over 300 ms. At dt = 150 the amplitude is 1.5·s, and the
        // vertical shake uses half of it at a different frequency.
        if (lastHitFlashTime > 0) {
            long dt = now - lastHitFlashTime;
            if (dt < 300) {
                float amp = 3f * s * (1f - dt / 300f);
                shakeX = (float) (Math.sin(dt * 1.5) * amp);
                shakeY = (float) (Math.cos(dt * 2.1) * amp * 0.5);
            }
        }
        float cx = x + offsetX + shakeX;
        // Only a quarter of bobOffset is applied, so the heavy body bobs less.
        float cy = y + offsetY + shakeY + bobOffset * 0.25f;
        // 龟首在龟壳右前：朝右时头在右（+ 方向）
        boolean faceRight = targetX > x;
        // hs is +1 or −1 and mirrors every facing-dependent x offset in the leg, head and tablet
        // helpers.
        float hs = faceRight ? 1f : -1f;

        // During the shell the sealed-shell drawing replaces the whole normal body, and the early
        // return also skips the wind-up ring below.
        if (phaseShell && now < phaseShellEnd) {
            drawSealedShell(canvas, paint, cx, cy, s, now);
            return;
        }

        // Parts are painted back to front, so later parts cover earlier ones: shadow, legs, robe,
        // shell, head, then tablet.
        drawShadow(canvas, paint, cx, cy, s);
        drawLegs(canvas, paint, cx, cy, s, hs);
        drawRobe(canvas, paint, cx, cy, s, now);
        drawShell(canvas, paint, cx, cy, s, now);
        drawHead(canvas, paint, cx, cy, s, now, hs);
        drawJadeTablet(canvas, paint, cx, cy, s, now, hs);

        if (currentState == State.ATTACKING && isWindingUp) {
            // The ring grows and brightens with progress; at p = 0.5 the alpha is 150 and the
            // radius is 17·s.
            float p = getWindUpProgress();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.2f * s);
            paint.setColor(Color.argb((int) (80 + 140 * p), 90, 220, 180));
            float r = (12f + 10f * p) * s;
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1f);
        }
        // The paint object is shared, so its style and stroke width are reset to fill and 1 for
        // whatever draws next.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
    }

    private void drawShadow(Canvas c, Paint p, float cx, float cy, float s) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.argb(55, 0, 0, 0));
        c.drawOval(cx - 18 * s, cy + 10 * s, cx + 18 * s, cy + 16 * s, p);
    }

    private void drawLegs(Canvas c, Paint p, float cx, float cy, float s, float hs) {
        // Adding 2 to animFrame shifts the phase by π, so k2 is always −k1 and diagonal leg pairs
        // bob opposite each other.
        float k1 = (float) Math.sin(animFrame * Math.PI / 2) * 1.6f * s;
        float k2 = (float) Math.sin((animFrame + 2) * Math.PI / 2) * 1.6f * s;
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(48, 86, 72));
        // 前腿（朝向方向）
        c.drawOval(cx - 16 * s + hs * 3 * s, cy + 4 * s + k1, cx - 8 * s + hs * 3 * s, cy + 13 * s + k1, p);
        c.drawOval(cx + 8 * s + hs * 3 * s, cy + 4 * s + k2, cx + 16 * s + hs * 3 * s, cy + 13 * s + k2, p);
        // 后腿
        c.drawOval(cx - 14 * s - hs * 5 * s, cy + 6 * s + k2, cx - 6 * s - hs * 5 * s, cy + 14 * s + k2, p);
        c.drawOval(cx + 6 * s - hs * 5 * s, cy + 6 * s + k1, cx + 14 * s - hs * 5 * s, cy + 14 * s + k1, p);
        // 金甲脚边
        p.setColor(Color.rgb(214, 176, 72));
        c.drawOval(cx - 16 * s + hs * 3 * s, cy + 11 * s + k1, cx - 8 * s + hs * 3 * s, cy + 13.4f * s + k1, p);
        c.drawOval(cx + 8 * s + hs * 3 * s, cy + 11 * s + k2, cx + 16 * s + hs * 3 * s, cy + 13.4f * s + k2, p);
    }

    private void drawRobe(Canvas c, Paint p, float cx, float cy, float s, long now) {
        // Sway has a period of about 3.3 s (2π·520 ms), and the two hem corners flare outward or
        // inward together.
        float sway = (float) Math.sin(now / 520.0) * 1.4f * s;
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(118, 24, 28));
        Path robe = new Path();
        robe.moveTo(cx - 11 * s, cy - 2 * s);
        robe.lineTo(cx + 11 * s, cy - 2 * s);
        robe.lineTo(cx + 17 * s + sway, cy + 12 * s);
        robe.lineTo(cx + 8 * s, cy + 11 * s);
        robe.lineTo(cx - 8 * s, cy + 11 * s);
        robe.lineTo(cx - 17 * s - sway, cy + 12 * s);
        robe.close();
        c.drawPath(robe, p);
        p.setColor(Color.rgb(236, 196, 86));
        c.drawRect(cx - 12 * s, cy + 1.2f * s, cx + 12 * s, cy + 4.6f * s, p);
        p.setColor(Color.rgb(164, 28, 32));
        c.drawRect(cx - 2.2f * s, cy + 0.6f * s, cx + 2.2f * s, cy + 5.2f * s, p);
        p.setColor(Color.rgb(255, 232, 140));
        c.drawCircle(cx, cy + 2.9f * s, 1.6f * s, p);
    }

    private void drawShell(Canvas c, Paint p, float cx, float cy, float s, long now) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.argb(50, 0, 0, 0));
        c.drawOval(cx - 16 * s, cy - 7 * s, cx + 16 * s, cy + 9 * s, p);
        // 龟壳
        p.setColor(Color.rgb(22, 58, 52));
        c.drawOval(cx - 15.5f * s, cy - 10 * s, cx + 15.5f * s, cy + 8 * s, p);
        p.setColor(Color.rgb(34, 86, 74));
        c.drawOval(cx - 13.5f * s, cy - 8.5f * s, cx + 13.5f * s, cy + 6.5f * s, p);
        // 金纹边
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1.4f * s);
        p.setColor(Color.rgb(214, 176, 78));
        c.drawOval(cx - 15.5f * s, cy - 10 * s, cx + 15.5f * s, cy + 8 * s, p);
        // 壳甲瓦片
        p.setStrokeWidth(1.1f * s);
        c.drawCircle(cx, cy - 1.5f * s, 5.2f * s, p);
        // Six tile circles are placed at 60° steps, turned by 0.2 rad, on an ellipse with radii
        // 9.2 by 5.2 units around the central tile.
        for (int i = 0; i < 6; i++) {
            float ang = (float) Math.PI * i / 3f + 0.2f;
            float nx = cx + (float) Math.cos(ang) * 9.2f * s;
            float ny = cy - 1.2f * s + (float) Math.sin(ang) * 5.2f * s;
            c.drawCircle(nx, ny, 3.1f * s, p);
        }
        // 壳心玉光
        p.setStyle(Paint.Style.FILL);
        // pulse moves between 0.5 and 1.0, so the glow alpha moves between 200 and 240.
        float pulse = 0.75f + 0.25f * (float) Math.sin(now / 380.0);
        p.setColor(Color.argb((int) (160 + 80 * pulse), 255, 220, 110));
        c.drawCircle(cx, cy - 1.5f * s, 2.4f * s, p);
        p.setColor(Color.rgb(36, 28, 12));
        p.setStrokeWidth(1.3f * s);
        p.setStyle(Paint.Style.STROKE);
        c.drawRect(cx - 1.3f * s, cy - 3.1f * s, cx + 1.3f * s, cy + 0.1f * s, p);
        c.drawLine(cx - 1.3f * s, cy - 1.5f * s, cx + 1.3f * s, cy - 1.5f * s, p);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.argb(55, 190, 230, 200));
        c.drawOval(cx - 7 * s, cy - 7 * s, cx + 1 * s, cy - 1 * s, p);
        p.setStrokeWidth(1f);
    }

    private void drawHead(Canvas c, Paint p, float cx, float cy, float s, long now, float hs) {
        // The head sits 15.5 units ahead of the body on the facing side, and nod shifts every head
        // part, and the hat through headCy, by the same amount.
        float headCx = cx + 15.5f * hs * s;
        float headCy = cy - 4.5f * s;
        float nod = (float) Math.sin(now / 640.0) * 0.8f * s;
        float turn = (float) Math.sin(now / 420.0) * 0.9f * s;
        p.setStyle(Paint.Style.FILL);
        // 头与颈
        p.setColor(Color.rgb(118, 148, 108));
        c.drawOval(headCx - 6.2f * s, headCy - 5.4f * s + nod, headCx + 7.4f * s, headCy + 5.8f * s + nod, p);
        p.setColor(Color.rgb(96, 126, 90));
        c.drawOval(headCx + 2.2f * hs * s, headCy - 1.6f * s + nod, headCx + 7.6f * hs * s, headCy + 3.4f * s + nod, p);
        // 甲鳞纹
        p.setColor(Color.rgb(40, 52, 36));
        p.setStrokeWidth(0.7f * s);
        p.setStyle(Paint.Style.STROKE);
        c.drawLine(headCx - 1f * s, headCy - 2.4f * s + nod, headCx + 4f * s, headCy - 2.4f * s + nod, p);
        c.drawLine(headCx - 0.4f * s, headCy - 0.6f * s + nod, headCx + 4.6f * s, headCy - 0.6f * s + nod, p);
        // 眼
        p.setStyle(Paint.Style.FILL);
        float ex = headCx + 3.4f * hs * s;
        float ey = headCy - 1.4f * s + nod;
        p.setColor(Color.rgb(18, 22, 16));
        c.drawOval(ex - 1.6f * s, ey - 1.1f * s, ex + 1.6f * s, ey + 0.9f * s, p);
        p.setColor(Color.rgb(255, 214, 90));
        c.drawCircle(ex + 0.2f * hs * s, ey - 0.15f * s, 0.7f * s, p);
        p.setColor(Color.WHITE);
        c.drawCircle(ex - 0.35f * hs * s, ey - 0.4f * s, 0.28f * s, p);
        // 白须与佛珠感喙边
        p.setColor(Color.rgb(236, 232, 214));
        p.setStrokeWidth(1.15f * s);
        p.setStyle(Paint.Style.STROKE);
        // The two beard strands bend by +turn and −turn, so they sway in opposite directions.
        Path beardPath = new Path();
        beardPath.moveTo(headCx - hs * 0.4f * s, headCy + 3.4f * s + nod);
        beardPath.quadTo(headCx - hs * 3.5f * s + turn, headCy + 7.5f * s + nod,
                headCx - hs * 1.2f * s, headCy + 11.5f * s + nod);
        c.drawPath(beardPath, p);
        Path beardPath2 = new Path();
        beardPath2.moveTo(headCx + hs * 1.4f * s, headCy + 3.6f * s + nod);
        beardPath2.quadTo(headCx + hs * 4.2f * s - turn, headCy + 8.2f * s + nod,
                headCx + hs * 2.4f * s, headCy + 12.2f * s + nod);
        c.drawPath(beardPath2, p);
        p.setStyle(Paint.Style.FILL);
        c.drawCircle(headCx + hs * 0.6f * s, headCy + 4.2f * s + nod, 1.5f * s, p);
        // 旧官帽
        drawOfficialHat(c, p, headCx, headCy + nod, s, now);
        p.setStrokeWidth(1f);
    }

    private void drawOfficialHat(Canvas c, Paint p, float headCx, float headCy, float s, long now) {
        // The hat is symmetric and not mirrored by hs; capTilt raises one wing tip while it lowers
        // the other.
        float capTilt = (float) Math.sin(now / 480.0) * 0.8f * s;
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(18, 18, 24));
        c.drawRoundRect(headCx - 8.4f * s, headCy - 10.4f * s, headCx + 8.4f * s, headCy - 5.2f * s, 1.2f * s, 1.2f * s, p);
        c.drawRect(headCx - 6.2f * s, headCy - 5.2f * s, headCx + 6.2f * s, headCy - 3.6f * s, p);
        p.setColor(Color.rgb(214, 176, 78));
        c.drawRect(headCx - 8.4f * s, headCy - 10.4f * s, headCx + 8.4f * s, headCy - 9.5f * s, p);
        // 官帽顶珠
        c.drawCircle(headCx, headCy - 11.1f * s, 1.5f * s, p);
        // 官帽翅翼：在头两侧略后
        p.setColor(Color.rgb(12, 12, 18));
        Path wingL = new Path();
        wingL.moveTo(headCx - 8.2f * s, headCy - 8.4f * s);
        wingL.lineTo(headCx - 15.5f * s, headCy - 9.8f * s + capTilt);
        wingL.lineTo(headCx - 15.2f * s, headCy - 7.2f * s + capTilt);
        wingL.lineTo(headCx - 8.2f * s, headCy - 6.6f * s);
        wingL.close();
        c.drawPath(wingL, p);
        Path wingR = new Path();
        wingR.moveTo(headCx + 8.2f * s, headCy - 8.4f * s);
        wingR.lineTo(headCx + 15.5f * s, headCy - 9.8f * s - capTilt);
        wingR.lineTo(headCx + 15.2f * s, headCy - 7.2f * s - capTilt);
        wingR.lineTo(headCx + 8.2f * s, headCy - 6.6f * s);
        wingR.close();
        c.drawPath(wingR, p);
        p.setColor(Color.rgb(236, 196, 86));
        c.drawCircle(headCx - 15.4f * s, headCy - 8.5f * s + capTilt, 0.7f * s, p);
        c.drawCircle(headCx + 15.4f * s, headCy - 8.5f * s - capTilt, 0.7f * s, p);
    }

    private void drawJadeTablet(Canvas c, Paint p, float cx, float cy, float s, long now, float hs) {
        // The tablet is held 10 units ahead on the facing side. glow moves between 0.4 and 1.0,
        // giving an inner alpha from 122 to 170.
        float tx = cx + 10f * hs * s;
        float ty = cy + 1.5f * s;
        float glow = 0.7f + 0.3f * (float) Math.sin(now / 320.0);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(88, 148, 124));
        c.drawRoundRect(tx - 1.6f * s, ty - 8.8f * s, tx + 1.6f * s, ty + 6.6f * s, 0.7f * s, 0.7f * s, p);
        p.setColor(Color.argb((int) (90 + 80 * glow), 180, 255, 220));
        c.drawRoundRect(tx - 1.1f * s, ty - 8.1f * s, tx + 1.1f * s, ty + 5.8f * s, 0.5f * s, 0.5f * s, p);
        p.setColor(Color.rgb(214, 176, 78));
        c.drawCircle(tx, ty - 6.4f * s, 0.7f * s, p);
        p.setColor(Color.rgb(118, 148, 108));
        c.drawCircle(tx - 1.8f * hs * s, ty + 5.4f * s, 1.6f * s, p);
    }

    private void drawSealedShell(Canvas c, Paint p, float cx, float cy, float s, long now) {
        // breathe moves between 0.88 and 1.0 with a period of about 1 s. Only the outer shell
        // ovals and the aura scale with it, while the central seal marks keep a fixed size.
        float breathe = 0.94f + 0.06f * (float) Math.sin(now / 160.0);
        // 龟壳法术阴影环
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.argb(70, 0, 0, 0));
        c.drawOval(cx - 18 * s, cy + 6 * s, cx + 18 * s, cy + 14 * s, p);
        // 符环护壳
        p.setColor(Color.argb(40, 80, 220, 160));
        c.drawCircle(cx, cy - 1 * s, 22 * s * breathe, p);
        // 龟壳
        p.setColor(Color.rgb(16, 52, 46));
        c.drawOval(cx - 16.5f * s * breathe, cy - 11 * s * breathe, cx + 16.5f * s * breathe, cy + 9 * s * breathe, p);
        p.setColor(Color.rgb(28, 78, 66));
        c.drawOval(cx - 14 * s * breathe, cy - 9 * s * breathe, cx + 14 * s * breathe, cy + 7 * s * breathe, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2.2f * s);
        p.setColor(Color.rgb(255, 214, 90));
        c.drawOval(cx - 16.5f * s * breathe, cy - 11 * s * breathe, cx + 16.5f * s * breathe, cy + 9 * s * breathe, p);
        c.drawCircle(cx, cy - 1 * s, 6.2f * s, p);
        // 龟壳上的防守法印（龟首不可见，只缩在壳内）
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(255, 228, 120));
        c.drawCircle(cx, cy - 1 * s, 3.4f * s, p);
        p.setColor(Color.rgb(36, 24, 8));
        p.setStrokeWidth(1.6f * s);
        p.setStyle(Paint.Style.STROKE);
        c.drawRect(cx - 1.8f * s, cy - 3.2f * s, cx + 1.8f * s, cy + 1.2f * s, p);
        c.drawLine(cx - 1.8f * s, cy - 1 * s, cx + 1.8f * s, cy - 1 * s, p);
        // 壳顶露出的旧官帽
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(18, 18, 24));
        c.drawRoundRect(cx - 6 * s, cy - 16.5f * s, cx + 6 * s, cy - 12.4f * s, 1 * s, 1 * s, p);
        p.setColor(Color.rgb(214, 176, 78));
        c.drawCircle(cx, cy - 17.2f * s, 1.3f * s, p);
        p.setStrokeWidth(1f);
    }
}
