/*
 * Defines a boss enemy that stays at a middle distance from the player, circles around them, and
 * randomly starts one of two spell wind-ups while chasing. Each frame, update runs the base logic,
 * advances any wind-up, and then, only in the CHASING state, rolls for a spell. A finished wind-up
 * sets a pending flag and restarts that spell's cooldown. The flag stays set until
 * consumeWaterBolt or consumeLightning is called, and no new spell is rolled while either flag is
 * set. Drawing shares the inherited paint: each helper sets the style it needs and leaves FILL
 * with a stroke width of 1 behind it.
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
 * Sea dragon boss with two special spells (water bolt and lightning), both cast
 * through the standard {@link Enemy} spell wind-up pipeline.
 */
public class SeaDragonKing extends Enemy {

    /**
     * These spell tuning values are read only through the public getters below; nothing in this
     * class uses them directly.
     */
    private static final int BOLT_COUNT = 5;
    private static final float BOLT_SPREAD = 12f;
    private static final float AURA_RANGE = 400f;
    private static final long AURA_SLOW = 1100L;

    /**
     * Together these set three movement bands: under 200 the boss backs off, over 476 (340 + 136)
     * it closes in, and in between it circles the player.
     */
    private static final float PREFERRED_DISTANCE = 340f;
    private static final float MIN_DISTANCE = 200f;

    /**
     * Cooldowns count from when a wind-up finishes, not from when it starts, so the time spent
     * winding up adds to the real gap between casts.
     */
    private static final long BOLT_COOLDOWN = 2400L;
    private static final long LIGHTNING_COOLDOWN = 4000L;

    /**
     * Starting at zero makes both spells ready on the first roll, because the current epoch time
     * in milliseconds is far beyond either cooldown.
     */
    private long lastWaterBoltTime = 0L;
    private long lastLightningTime = 0L;

    /**
     * Set when a wind-up finishes and cleared only by the matching consume method; while either
     * flag is true, tryCastSpells starts nothing new.
     */
    private boolean pendingWaterBolt = false;
    private boolean pendingLightning = false;

    public SeaDragonKing(float x, float y) {
        super(x, y, 600);
        becomeUniqueBoss();
        attackCooldown = 2000;
        setAttackShape(AttackShape.CIRCLE);
        addAvailableAttackType(AttackType.SPIN_ATTACK);
        spinDuration = 1400;
        spinHitInterval = 380;

        // The detection range set here also limits spell rolls and caps the lightning range at
        // 0.85 × 720 = 612.
        EnemyPropertyExtra prop = new EnemyPropertyExtra();
        prop.detectionRange = 720f;
        prop.attackRange = 440f;
        prop.rewardExp = 10000;
        prop.rewardMoney = 5000;
        setPropertyExtra(prop);
        setProperty(
                120000,
                3000,
                3000,
                600,
                4000
        );
    }

    /**
     * Reports false here; this boss's ranged attacks come only from spell ids 3 and 4.
     */
    @Override
    public boolean usesGenericFireball() { return false; }

    // -------- Spell accessors --------

    public int getWaterBoltCount() { return BOLT_COUNT; }
    public float getWaterBoltSpread() { return BOLT_SPREAD; }
    public float getAuraRange() { return AURA_RANGE; }
    public long getAuraSlowDuration() { return AURA_SLOW; }

    /**
     * A caller should check this flag, produce the water bolt, and then call consumeWaterBolt;
     * until then the boss stays locked out of new spell rolls.
     */
    public boolean isPendingWaterBolt() { return pendingWaterBolt; }
    public void consumeWaterBolt() { pendingWaterBolt = false; }

    /**
     * Works the same way as the water bolt pair, for spell id 4.
     */
    public boolean isPendingLightning() { return pendingLightning; }
    public void consumeLightning() { pendingLightning = false; }

    @Override
    public void update(long deltaTime, float playerX, float playerY,
                       int[][] map, int mapWidth, int mapHeight) {
        // Base update runs first, so an enemy that dies, is stunned or is frozen this frame is
        // caught by the check below before any spell logic runs.
        super.update(deltaTime, playerX, playerY, map, mapWidth, mapHeight);
        if (!isAlive() || isStunned() || isFrozen()) return;
        long now = System.currentTimeMillis();
        // The wind-up advances every frame it is reached, even outside CHASING, so a wind-up that
        // has started can still finish.
        tickSpellWindUp(now, playerX, playerY);
        float dx = playerX - x;
        float dy = playerY - y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // Spells are rolled only while chasing; idle or attacking frames never start one.
        if (currentState == Enemy.State.CHASING) {
            tryCastSpells(dist, now);
        }
    }

    @Override
    protected void updateChasing(float deltaSeconds, float playerX, float playerY,
                                 int[][] map, int mapWidth, int mapHeight) {
        float dx = playerX - x;
        float dy = playerY - y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // The boss does not move while rooted or winding up. The dist < 1 check avoids dividing by
        // a near-zero distance in the unit vectors below. targetX/targetY keep their old values in
        // that case.
        if (isRooted() || isSpellWindingUp || dist < 1f) {
            return;
        }
        // Retreat target: a point 220 units from the boss, straight away from the player. For
        // example, with the player 150 units to the right, the target is 220 units to the left.
        if (dist < MIN_DISTANCE) {
            targetX = x - (dx / dist) * 220f;
            targetY = y - (dy / dist) * 220f;
        } else if (dist > PREFERRED_DISTANCE + 136f) {
            targetX = playerX;
            targetY = playerY;
        } else {
            // (perpX, perpY) is the unit direction vector rotated 90 degrees, so the target lies
            // sideways to the line toward the player.
            float perpX = -dy / dist;
            float perpY = dx / dist;
            // sin(t/1800) has a period of about 11.3 s, so the circling direction flips roughly
            // every 5.65 s.
            float dir = (Math.sin(System.currentTimeMillis() / 1800.0) > 0) ? 1f : -1f;
            targetX = x + perpX * 120f * dir;
            targetY = y + perpY * 120f * dir;
        }
        moveToTargetWithSpeed(deltaSeconds, speed * 1.05f);
    }

    private void tryCastSpells(float dist, long now) {
        // At most one spell is in flight at a time: winding up or pending blocks any new roll.
        if (isSpellWindingUp || pendingWaterBolt || pendingLightning) return;
        if (dist >= propertyExtra.detectionRange) return;
        // Rolls are throttled to one every 800 ms. The roll timestamp is updated only when at
        // least one spell is off cooldown, so waiting on cooldowns does not use up the throttle.
        if (now - lastSpellCastRollTime < 800) return;

        boolean waterReady = now - lastWaterBoltTime >= BOLT_COOLDOWN;
        boolean stormReady = now - lastLightningTime >= LIGHTNING_COOLDOWN;

        if (!waterReady && !stormReady) return;

        lastSpellCastRollTime = now;

        // The storm chance is higher at close range. Bolt chance peaks in the preferred band
        // (200–340) and drops to 0.08 when the player is closer than 200.
        float stormChance = dist <= MIN_DISTANCE * 1.2f ? 0.35f : 0.25f;
        float boltChance = dist < MIN_DISTANCE ? 0.08f
                : (dist <= PREFERRED_DISTANCE ? 0.42f : 0.26f);
        // In phase two, chances scale by 1.6 and are capped at 0.7. With the current bases the cap
        // never applies: the highest value is 0.42 × 1.6 = 0.672.
        if (isBossPhaseTwo()) {
            stormChance = Math.min(0.7f, stormChance * 1.6f);
            boltChance = Math.min(0.7f, boltChance * 1.6f);
        }

        // Lightning is tried first and needs dist ≤ 612. If it starts, the bolt is not rolled this
        // time. If it fails, the bolt still gets its own independent roll.
        if (stormReady && dist <= propertyExtra.detectionRange * 0.85f
                && Math.random() < stormChance) {
            beginSpellWindUp(4);
            return;
        }
        if (waterReady && Math.random() < boltChance) {
            beginSpellWindUp(3);
        }
    }

    @Override
    protected void onSpecialSpellWindUpComplete(int spellId, long currentTime) {
        // Turns a finished wind-up of id 3 or 4 into a pending flag and restarts its cooldown. Any
        // other id is ignored.
        if (spellId == 3) {
            pendingWaterBolt = true;
            lastWaterBoltTime = currentTime;
        } else if (spellId == 4) {
            pendingLightning = true;
            lastLightningTime = currentTime;
        }
    }

    @Override
    protected void performAttack() {
        // Custom spells handled via pending flags — generic handler kept out.
    }

    @Override
    public List<Item> getPossibleDropList() {
        // The drop list is filled lazily on the first call. If the helper adds nothing, it is
        // tried again on every later call.
        if (possibleDrops.isEmpty()) {
            PossibleDropsUtil.addPossibleDrops_sceneLevel4(this);
        }
        return possibleDrops;
    }

    // =====================================================================
    //  Custom dragon art — long wavy body, four clawed feet, lots of scales.
    // =====================================================================

    @Override
    public void onDraw(Canvas canvas, int offsetX, int offsetY) {
        if (!isAlive()) return;
        long now = System.currentTimeMillis();
        float cx = x + offsetX;
        float cy = y + offsetY;
        // Facing comes from the movement target rather than from the player, and dir mirrors every
        // horizontal offset below.
        boolean toRight = targetX >= x;
        float dir = toRight ? 1f : -1f;
        float s = size;
        // The chase look (orange eye, snout glow) also shows while a spell is pending, not just in
        // the CHASING or ATTACKING states.
        boolean chase = currentState == State.CHASING
                || currentState == State.ATTACKING
                || isPendingWaterBolt() || isPendingLightning();
        paint.setAntiAlias(true);

        // Soft gold mist aura
        float ap = 1f + (float) Math.sin(now / 620.0) * 0.04f;
        // The aura radius pulses by ±4% with a period of about 3.9 s (2π × 620 ms).
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(40, 200, 150, 40));
        canvas.drawCircle(cx, cy, 72f * ap, paint);
        paint.setColor(Color.argb(28, 255, 210, 80));
        canvas.drawCircle(cx, cy, 40f * ap, paint);

        // Spine path: head → body → tail
        int segs = 14;
        float[] sx = new float[segs];
        float[] sy = new float[segs];
        float[] width = new float[segs];
        for (int i = 0; i < segs; i++) {
            // t runs from 0 at the head to 1 at the tail. x moves from +0.36·s to −0.56·s in the
            // facing direction. y slopes down by 0.08·s and a travelling sine wave adds up to
            // ±0.045·s.
            float t = i / (float) (segs - 1);
            float undulate = (float) Math.sin(now / 480.0 + t * 3.1f) * s * 0.045f;
            sx[i] = cx + dir * s * (0.36f - t * 0.92f);
            sy[i] = cy - s * 0.04f + t * s * 0.08f + undulate;
            width[i] = s * 0.075f;
            // The last points taper from 0.075·s. For example, i = 12 gives t ≈ 0.923 and a width
            // of about 0.066·s, and the tail tip (t = 1) is 0.057·s.
            if (t > 0.85f) width[i] = (0.075f - (t - 0.85f) / 0.15f * 0.018f) * s;
        }

        // Drawn back to front: tail, far legs, body, spines, near legs, then head. This order puts
        // the far legs under the body and the near legs over it.
        drawCarpTail(canvas, sx[segs - 1], sy[segs - 1], dir, s, now);
        drawLegs(canvas, sx, sy, dir, s, now, true);
        drawBody(canvas, sx, sy, width, dir, s);
        drawDorsalSpines(canvas, sx, sy, width, dir, s, now);
        drawLegs(canvas, sx, sy, dir, s, now, false);
        drawHead(canvas, sx[0], sy[0], dir, s, now, chase);
    }

    private void drawBody(Canvas canvas, float[] sx, float[] sy, float[] width, float dir, float s) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Shadow + mid tone + belly highlight passes
        for (int i = 0; i < sx.length - 1; i++) {
            paint.setStrokeWidth(width[i] * 2f);
            paint.setColor(Color.rgb(120, 78, 18));
            canvas.drawLine(sx[i], sy[i], sx[i + 1], sy[i + 1], paint);

            paint.setStrokeWidth(width[i] * 1.5f);
            paint.setColor(Color.rgb(212, 162, 42));
            canvas.drawLine(sx[i], sy[i] - width[i] * 0.06f, sx[i + 1], sy[i + 1] - width[i] * 0.06f, paint);

            paint.setStrokeWidth(width[i] * 0.7f);
            paint.setColor(Color.rgb(255, 214, 110));
            canvas.drawLine(sx[i], sy[i] + width[i] * 0.22f, sx[i + 1], sy[i + 1] + width[i] * 0.22f, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        // Scale dots along the body
        for (int i = 1; i < sx.length - 2; i++) {
            float r = width[i] * 0.16f;
            paint.setColor(Color.argb(100, 255, 230, 140));
            canvas.drawCircle(sx[i] + width[i] * dir * 0.1f, sy[i] - width[i] * 0.1f, r, paint);
            paint.setColor(Color.argb(70, 160, 100, 20));
            canvas.drawCircle(sx[i] - width[i] * dir * 0.04f, sy[i] + width[i] * 0.08f, r * 0.55f, paint);
        }
        paint.setStrokeWidth(1f);
    }

    private void drawDorsalSpines(Canvas canvas, float[] sx, float[] sy, float[] width,
                                  float dir, float s, long now) {
        paint.setStyle(Paint.Style.FILL);
        // Spines stop three points before the tail so the tapered end stays smooth. Even indices
        // are dark and odd indices are gold.
        for (int i = 1; i < sx.length - 3; i++) {
            float lift = (float) Math.sin(now / 280.0 + i * 0.7) * s * 0.012f;
            Path spine = new Path();
            float bx = sx[i];
            float by = sy[i] - width[i] * 0.55f;
            spine.moveTo(bx - width[i] * dir * 0.12f, by);
            // The spine tip rises 1.15 × width above its base, plus an animated lift of up to
            // 0.012·s.
            spine.lineTo(bx + dir * s * 0.006f, by - width[i] * 1.15f - lift);
            spine.lineTo(bx + width[i] * dir * 0.14f, by + width[i] * 0.04f);
            spine.close();
            paint.setColor(Color.rgb(i % 2 == 0 ? 90 : 196, i % 2 == 0 ? 50 : 140, i % 2 == 0 ? 10 : 36));
            canvas.drawPath(spine, paint);
        }
    }

    private void drawLegs(Canvas canvas, float[] sx, float[] sy, float dir, float s,
                          long now, boolean backPair) {
        // The back pair hangs from spine points 3 and 8, the front pair from 2 and 7. With 14
        // points, the idx guard below never skips a leg.
        int seg = backPair ? 3 : 2;
        int seg2 = backPair ? 8 : 7;
        int[] anchors = {seg, seg2};
        // The back pair is mirrored so its feet reach backward. Claws, however, always use dir, so
        // every foot points toward the facing side.
        float sign = backPair ? -dir : dir;
        float swing = (float) Math.sin(now / 260.0) * s * 0.02f;
        for (int leg = 0; leg < anchors.length; leg++) {
            int idx = anchors[leg];
            if (idx >= sx.length) continue;
            float hx = sx[idx] + sign * s * 0.04f;
            float hy = sy[idx] + s * 0.02f;
            // The two legs of a pair swing in opposite phase.
            float footX = hx + sign * s * 0.06f + (leg == 0 ? swing : -swing);
            float footY = hy + s * 0.16f;
            // The knee sits directly above the foot, 0.05·s higher, which gives the thigh a
            // bent-back look.
            float kneeX = footX;
            float kneeY = footY - s * 0.05f;

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setColor(Color.rgb(150, 100, 28));
            paint.setStrokeWidth(s * 0.032f);
            canvas.drawLine(hx, hy, kneeX, kneeY, paint);
            paint.setStrokeWidth(s * 0.024f);
            canvas.drawLine(kneeX, kneeY, footX + sign * s * 0.02f, footY, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(110, 72, 18));
            canvas.drawRect(footX - s * 0.028f, footY - s * 0.012f, footX + s * 0.03f, footY + s * 0.018f, paint);

            // Claws
            paint.setColor(Color.rgb(210, 190, 150));
            paint.setStrokeWidth(s * 0.01f);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(footX, footY, footX + dir * s * 0.055f, footY + s * 0.008f, paint);
            canvas.drawLine(footX, footY, footX + dir * s * 0.05f, footY + s * 0.03f, paint);
            canvas.drawLine(footX, footY, footX + dir * s * 0.032f, footY + s * 0.048f, paint);
            canvas.drawLine(footX, footY, footX - dir * s * 0.018f, footY + s * 0.044f, paint);
            canvas.drawLine(footX, footY, footX - dir * s * 0.048f, footY + s * 0.006f, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
    }

    private void drawCarpTail(Canvas canvas, float tx, float ty, float dir, float s, long now) {
        // flick moves the upper and lower fin tips in opposite x directions, which makes the tail
        // look like it is flapping.
        float flick = (float) Math.sin(now / 240.0) * s * 0.04f;
        Path fin = new Path();
        fin.moveTo(tx, ty);
        fin.lineTo(tx - dir * s * 0.18f + flick, ty - s * 0.17f);
        fin.lineTo(tx - dir * s * 0.07f, ty - s * 0.02f);
        fin.lineTo(tx - dir * s * 0.2f - flick, ty + s * 0.16f);
        fin.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(170, 118, 28));
        // The same fin path is filled and then stroked to give it an outline.
        canvas.drawPath(fin, paint);
        paint.setColor(Color.rgb(255, 210, 90));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(s * 0.012f);
        canvas.drawPath(fin, paint);
        canvas.drawLine(tx, ty, tx - dir * s * 0.16f + flick, ty - s * 0.14f, paint);
        canvas.drawLine(tx, ty, tx - dir * s * 0.18f - flick, ty + s * 0.13f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
    }

    private void drawHead(Canvas canvas, float hx, float hy, float dir, float s,
                          long now, boolean chase) {
        float snoutX = hx + dir * s * 0.19f;
        float snoutY = hy;

        // Mane behind head
        drawMane(canvas, hx - dir * s * 0.06f, hy, dir, s, now);
        // Antlers
        drawAntlers(canvas, hx, hy - s * 0.06f, dir, s);
        // Ears
        drawEars(canvas, hx - dir * s * 0.03f, hy - s * 0.01f, dir, s);

        // Elongated skull/snout
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(196, 148, 36));
        Path skull = new Path();
        skull.moveTo(hx - dir * s * 0.09f, hy - s * 0.05f);
        skull.lineTo(hx + dir * s * 0.04f, hy - s * 0.11f);
        skull.lineTo(hx + dir * s * 0.12f, hy - s * 0.07f);
        // The skull path runs clockwise from the back of the head to the snout and back along the
        // jaw line.
        skull.lineTo(snoutX, hy - s * 0.012f);
        skull.lineTo(snoutX + dir * s * 0.02f, hy + s * 0.018f);
        skull.lineTo(hx + dir * s * 0.1f, hy + s * 0.055f);
        skull.lineTo(hx - dir * s * 0.08f, hy + s * 0.04f);
        skull.close();
        canvas.drawPath(skull, paint);

        // Jaw shadow
        paint.setColor(Color.rgb(140, 90, 22));
        Path jaw = new Path();
        jaw.moveTo(hx + dir * s * 0.02f, hy + s * 0.02f);
        jaw.lineTo(snoutX - dir * s * 0.02f, hy + s * 0.03f);
        jaw.lineTo(snoutX - dir * s * 0.01f, hy + s * 0.07f);
        jaw.lineTo(hx + dir * s * 0.01f, hy + s * 0.08f);
        jaw.close();
        canvas.drawPath(jaw, paint);

        // Teeth along the jaw
        paint.setColor(Color.rgb(230, 220, 200));
        paint.setStrokeWidth(s * 0.01f);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(hx + dir * s * 0.11f, hy + s * 0.012f,
                hx + dir * s * 0.15f, hy + s * 0.038f, paint);
        canvas.drawLine(hx + dir * s * 0.08f, hy + s * 0.018f,
                hx + dir * s * 0.12f, hy + s * 0.048f, paint);
        canvas.drawLine(snoutX - dir * s * 0.02f, hy + s * 0.045f,
                snoutX - dir * s * 0.05f, hy + s * 0.018f, paint);
        canvas.drawLine(snoutX - dir * s * 0.05f, hy + s * 0.05f,
                snoutX - dir * s * 0.08f, hy + s * 0.022f, paint);

        // Nostril
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(8, 18, 16));
        canvas.drawCircle(snoutX - dir * s * 0.01f, snoutY - s * 0.004f, s * 0.01f, paint);

        // Bone brow ridge + glowing eye
        paint.setColor(Color.rgb(120, 70, 16));
        Path brow = new Path();
        brow.moveTo(hx - dir * s * 0.02f, hy - s * 0.04f);
        brow.lineTo(hx + dir * s * 0.1f, hy - s * 0.08f);
        brow.lineTo(hx + dir * s * 0.12f, hy - s * 0.05f);
        brow.lineTo(hx + dir * s * 0.02f, hy - s * 0.02f);
        brow.close();
        canvas.drawPath(brow, paint);

        float eyeX = hx + dir * s * 0.07f;
        float eyeY = hy - s * 0.028f;
        // Eye colour depends on the same chase flag computed in onDraw.
        paint.setColor(chase ? Color.rgb(255, 90, 20) : Color.rgb(220, 140, 30));
        canvas.drawOval(eyeX - s * 0.032f, eyeY - s * 0.012f,
                eyeX + s * 0.034f, eyeY + s * 0.014f, paint);
        paint.setColor(Color.rgb(8, 4, 2));
        // A narrow rectangle over the eye forms a vertical slit pupil.
        canvas.drawRect(eyeX - s * 0.004f, eyeY - s * 0.014f,
                eyeX + s * 0.004f, eyeY + s * 0.016f, paint);

        // Pearl under the jaw
        paint.setColor(Color.rgb(255, 220, 90));
        canvas.drawCircle(hx + dir * s * 0.02f, hy + s * 0.09f, s * 0.02f, paint);
        paint.setColor(Color.argb(150, 255, 255, 200));
        canvas.drawCircle(hx + dir * s * 0.02f, hy + s * 0.09f, s * 0.01f, paint);

        // Whiskers flowing
        drawWhiskers(canvas, snoutX, hy, dir, s, now);

        // The blue circle at the snout appears only in the chase look.
        if (chase) {
            paint.setColor(Color.argb(150, 40, 90, 140));
            canvas.drawCircle(snoutX + dir * s * 0.03f, hy + s * 0.01f, s * 0.028f, paint);
        }
    }

    private void drawMane(Canvas canvas, float backX, float backY, float dir, float s, long now) {
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 5; i++) {
            // Each of the five tufts gets a phase offset of i radians, so they ripple one after
            // another instead of moving in unison.
            float flow = (float) Math.sin(now / 360.0 + i) * s * 0.02f;
            Path tuft = new Path();
            // Each tuft reaches 0.018·s further back and sits lower than the one before it.
            float bx = backX - dir * s * (0.02f + i * 0.018f);
            tuft.moveTo(backX, backY - s * 0.04f + i * s * 0.018f);
            tuft.lineTo(bx - dir * s * 0.08f, backY - s * 0.12f + i * s * 0.02f + flow);
            tuft.lineTo(bx, backY + s * 0.02f + i * s * 0.016f);
            tuft.close();
            paint.setColor(Color.rgb(i % 2 == 0 ? 240 : 210, i % 2 == 0 ? 228 : 170, i % 2 == 0 ? 190 : 70));
            canvas.drawPath(tuft, paint);
        }
    }

    private void drawAntlers(Canvas canvas, float hx, float hy, float dir, float s) {
        paint.setColor(Color.rgb(232, 198, 96));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(s * 0.016f);
        float by = hy - s * 0.01f;
        // Inner antler
        float ax = hx - dir * s * 0.01f;
        // Each antler is a main beam with side tines branching from points along it.
        canvas.drawLine(ax, by, ax - dir * s * 0.06f, by - s * 0.2f, paint);
        canvas.drawLine(ax - dir * s * 0.025f, by - s * 0.1f, ax - dir * s * 0.12f, by - s * 0.14f, paint);
        canvas.drawLine(ax - dir * s * 0.04f, by - s * 0.16f, ax + dir * s * 0.02f, by - s * 0.24f, paint);
        canvas.drawLine(ax - dir * s * 0.05f, by - s * 0.18f, ax - dir * s * 0.11f, by - s * 0.22f, paint);
        // Outer antler
        float bx = hx + dir * s * 0.05f;
        canvas.drawLine(bx, by, bx + dir * s * 0.07f, by - s * 0.19f, paint);
        canvas.drawLine(bx + dir * s * 0.025f, by - s * 0.09f, bx + dir * s * 0.12f, by - s * 0.12f, paint);
        canvas.drawLine(bx + dir * s * 0.04f, by - s * 0.15f, bx + dir * s * 0.02f, by - s * 0.24f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
    }

    private void drawEars(Canvas canvas, float hx, float hy, float dir, float s) {
        // The ear line below inherits its stroke width of 1 from the end of drawAntlers, which
        // drawHead always calls just before this.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(170, 120, 32));
        Path ear = new Path();
        ear.moveTo(hx, hy);
        ear.lineTo(hx - dir * s * 0.06f, hy - s * 0.08f);
        ear.lineTo(hx - dir * s * 0.01f, hy - s * 0.03f);
        ear.close();
        canvas.drawPath(ear, paint);
        paint.setColor(Color.rgb(210, 160, 60));
        canvas.drawLine(hx - dir * s * 0.01f, hy - s * 0.01f,
                hx - dir * s * 0.045f, hy - s * 0.06f, paint);
    }

    private void drawWhiskers(Canvas canvas, float snoutX, float hy, float dir, float s, long now) {
        float wigglePhase = (float) Math.sin(now / 420.0) * s * 0.025f;
        // The two outer whiskers share a period but are offset by 1.1 rad. The middle whisker (w2)
        // does not move.
        float wigglePhase2 = (float) Math.sin(now / 420.0 + 1.1) * s * 0.025f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(Color.rgb(245, 238, 210));
        paint.setStrokeWidth(s * 0.008f);

        Path w1 = new Path();
        w1.moveTo(snoutX, hy - s * 0.008f);
        w1.quadTo(snoutX + dir * s * 0.14f, hy - s * 0.07f + wigglePhase,
                snoutX + dir * s * 0.28f, hy - s * 0.03f + wigglePhase);
        canvas.drawPath(w1, paint);

        Path w3 = new Path();
        w3.moveTo(snoutX, hy + s * 0.02f);
        w3.quadTo(snoutX + dir * s * 0.13f, hy + s * 0.08f + wigglePhase2,
                snoutX + dir * s * 0.26f, hy + s * 0.1f + wigglePhase2);
        canvas.drawPath(w3, paint);

        Path w2 = new Path();
        w2.moveTo(snoutX - dir * s * 0.02f, hy + s * 0.01f);
        w2.quadTo(snoutX + dir * s * 0.08f, hy + s * 0.04f,
                snoutX + dir * s * 0.16f, hy + s * 0.03f);
        canvas.drawPath(w2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
    }
}
