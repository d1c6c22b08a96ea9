/*
 * Runs a self-contained surfing minigame drawn over the main game. The host feeds it screen size,
 * d-pad state, skill-button presses and touches, and calls update() and draw(Canvas) every frame.
 * update() advances one clock-driven step: it scrolls and spawns obstacles, pickups and octopus
 * events, moves sword-qi bolts and ink bubbles, then resolves bolt hits before player hits. draw()
 * paints the same lists back to front. All round state lives in fields that show() resets, and the
 * round ends once through finishRound(), either after 180000 ms or when hearts run out, reporting
 * distance and silver to SurfRideSystem before a settlement panel waits for a tap that hides the
 * overlay.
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
import com.game.dream.figure.Player;
import com.game.dream.item.EquipmentItem;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.SkillSystem;
import com.game.dream.system.SurfRideSystem;
import com.game.dream.utils.SwordLook;
import com.game.dream.utils.TouchUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 海上冲浪小游戏：左右移动躲避礁石、剑气清障、海星三连、章鱼墨泡。
 */
public class SurfRideOverlay {
    /**
     * Length of the triple-shot window a starfish grants; activateStarTripleQi sets it from the
     * current time, so a second starfish restarts the window rather than adding to it.
     */
    private static final long STAR_TRIPLE_QI_MS = 10_000L;
    /** 三连时左右副发散开角（度），与正上方对称 */
    private static final float STAR_QI_SPREAD_DEG = 30f;
    /** 捡奖浮字停留时间 */
    private static final long PICKUP_FLOAT_LIFE_MS = 1500L;

    /**
     * Horizontal player speed in px/s; with the 50 ms frame cap, one update moves the player at
     * most about 25.75 px.
     */
    private static final float MOVE_SPEED = 515f;
    /**
     * Player hit radius used in every circle test against entities and bubbles, and to place new
     * bolts just above the player.
     */
    private static final float PLAYER_R = 26f;
    /** 海鸟朝玩家俯冲速度（px/s） */
    private static final float BIRD_CHARGE_SPEED = 340f;

    /**
     * Round state: playing means visible and not ended. finishRound sets ended and showSettlement
     * together, which freezes update() and makes the next touch-up dismiss the overlay.
     */
    private boolean visible;
    private boolean ended;
    private boolean showSettlement;
    private String settlementLine;

    /**
     * Screen size from setScreenSize. Spawn ranges, clamping, culling, layout and the HUD all read
     * it, so it must be set before show() or the player is placed from a zero-size screen.
     */
    private int screenW;
    private int screenH;
    /**
     * Close-button hit area, reused and recomputed by layoutClose whenever the size changes or a
     * round starts.
     */
    private final Rect closeButton = new Rect();

    /**
     * Player centre in screen pixels; y stays at 82% of screen height and only x changes during
     * play.
     */
    private float playerX;
    private float playerY;
    /**
     * Held d-pad directions; holding both cancels out to no movement in update().
     */
    private boolean moveLeft;
    private boolean moveRight;

    /**
     * Wall-clock times in ms from System.currentTimeMillis; roundStartMs drives the round limit
     * and lastUpdateMs the per-frame delta.
     */
    private long roundStartMs;
    private long lastUpdateMs;
    /**
     * Remaining lives, starting at 5; each hit removes one and the round is lost once it is zero
     * or below.
     */
    private int hearts;
    /**
     * Silver earned this round, shown in the HUD and passed to SurfRideSystem at the end.
     */
    private int sessionSilver;
    /**
     * Time until which player collisions are skipped after a hit; tripleQiUntil is when the
     * starfish triple shot ends. A value of 0 means the effect is inactive.
     */
    private long invulnUntil;
    private long tripleQiUntil;

    /**
     * scrollDistance gains 15% of the scrolled pixels and feeds both the speed ramp and the
     * distance in metres (divided by 50); scrollSpeed is the current downward scroll in px/s.
     */
    private float scrollDistance;
    private float scrollSpeed;
    /**
     * Wall-clock time of the next spawn roll.
     */
    private long nextSpawnMs;

    private final Random random = new Random();
    /**
     * Scrolling obstacles and pickups. Hits only flag an entry as gone, and
     * removeOffscreenEntities drops it on the next update, so loops and drawing must skip gone
     * entries.
     */
    private final List<Entity> entities = new ArrayList<>();
    /**
     * Player bolts in flight; spent ones stay in the list with active false until the next update
     * removes them.
     */
    private final List<SurfBolt> bolts = new ArrayList<>();
    /**
     * Octopus events, which stay at a fixed spot and do not scroll.
     */
    private final List<SurfOctopus> octopuses = new ArrayList<>();
    private final List<InkBubble> bubbles = new ArrayList<>();
    private final List<PickupFloat> pickupFloats = new ArrayList<>();

    /**
     * Stores the size and re-lays out the close button; the player is recentred only while shown,
     * since show() places the player itself.
     */
    public void setScreenSize(int w, int h) {
        screenW = w;
        screenH = h;
        layoutClose();
        if (visible) {
            playerY = screenH * 0.82f;
            playerX = w * 0.5f;
        }
    }

    private void layoutClose() {
        // Places a 44 px square 16 px in from the top-right corner; on a 1080-wide screen it spans
        // x 1020..1064 and y 16..60.
        int pad = 16, sz = 44;
        closeButton.set(screenW - pad - sz, pad, screenW - pad, pad + sz);
    }

    /**
     * Starts a fresh round by resetting lives, silver, speed, distance, timers, input and every
     * list, so calling it mid-round restarts from scratch.
     */
    public void show() {
        visible = true;
        ended = false;
        showSettlement = false;
        hearts = SurfRideSystem.MAX_HEARTS;
        sessionSilver = 0;
        scrollSpeed = 365f;
        scrollDistance = 0f;
        entities.clear();
        bolts.clear();
        octopuses.clear();
        bubbles.clear();
        pickupFloats.clear();
        moveLeft = false;
        moveRight = false;
        long now = System.currentTimeMillis();
        roundStartMs = now;
        lastUpdateMs = now;
        // The first spawn roll comes 600 ms after the start, which leaves a short empty stretch of
        // sea.
        nextSpawnMs = now + 600;
        invulnUntil = 0;
        tripleQiUntil = 0;
        playerY = screenH * 0.82f;
        playerX = screenW * 0.5f;
        layoutClose();
    }

    /**
     * Clears only visibility and held input; round data stays until the next show().
     */
    public void hide() {
        visible = false;
        moveLeft = false;
        moveRight = false;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * True while the overlay is up and no round end has been recorded; the input entry points use
     * it to ignore presses during settlement.
     */
    public boolean isPlaying() {
        return visible && !ended;
    }

    public boolean isMoveLeft() {
        return moveLeft;
    }

    public boolean isMoveRight() {
        return moveRight;
    }

    /**
     * Ignored outside play, so the held flags that hide() cleared stay cleared.
     */
    public void applyDpad(boolean left, boolean right) {
        if (!isPlaying()) return;
        moveLeft = left;
        moveRight = right;
    }

    /** 剑技按钮：向正上方发射剑气，海星生效期间三分射。 */
    public void trySwordQiFromSkillButton() {
        if (!isPlaying()) return;
        // SkillSystem decides whether a cast is allowed and returns the skill level; zero or less
        // means nothing is fired.
        int level = SkillSystem.getInstance().tryCastSwordQiForSurfOverlay();
        if (level <= 0) return;
        float startX = playerX;
        // Bolts start 8 px above the top of the player's hit circle.
        float startY = playerY - PLAYER_R - 8f;
        long now = System.currentTimeMillis();
        // While the starfish window is open, three bolts go out at -30, 0 and +30 degrees from
        // straight up, all with the same level and pierce.
        if (now < tripleQiUntil) {
            spawnSurfBolt(startX, startY, level, -STAR_QI_SPREAD_DEG);
            spawnSurfBolt(startX, startY, level, 0f);
            spawnSurfBolt(startX, startY, level, STAR_QI_SPREAD_DEG);
        } else {
            spawnSurfBolt(startX, startY, level, 0f);
        }
    }

    /**
     * Builds a bolt whose speed and pierce come from the skill level and whose velocity is rotated
     * from straight up by the given angle, with positive angles turning right.
     */
    private void spawnSurfBolt(float startX, float startY, int level, float angleDegFromUp) {
        SurfBolt b = new SurfBolt();
        b.x = startX;
        b.y = startY;
        // Example: level 1 gives 775 px/s and level 10 gives 1270 px/s.
        b.speed = 720f + level * 55f;
        b.level = level;
        // Pierce is how many extra contacts a bolt survives: 2 at level 10 and above, 1 at level
        // 9, otherwise 0.
        b.pierce = level >= 10 ? 2 : (level >= 9 ? 1 : 0);
        double rad = Math.toRadians(angleDegFromUp);
        // sin and cos split the speed so 0 degrees is pure upward, with vy negative in screen
        // coordinates. At +30 degrees and 775 px/s, vx is about 387.5 and vy about -671.
        b.vx = (float) (b.speed * Math.sin(rad));
        b.vy = (float) (-b.speed * Math.cos(rad));
        bolts.add(b);
    }

    /**
     * Advances one frame using the wall-clock delta. It does nothing once the round has ended, so
     * the results stay frozen for the settlement panel.
     */
    public void update() {
        if (!visible || showSettlement || ended) return;
        long now = System.currentTimeMillis();
        // Guards against a zero last-update time, which would otherwise produce a huge first
        // delta.
        if (lastUpdateMs == 0) lastUpdateMs = now;
        // The delta is capped at 50 ms so a stalled frame cannot move entities or bolts past the
        // collision checks; any time beyond the cap is dropped.
        long dtMs = Math.min(50, now - lastUpdateMs);
        lastUpdateMs = now;
        float dt = dtMs / 1000f;

        // The 180000 ms limit is measured from roundStartMs rather than from summed deltas, so the
        // round clock keeps running even when frames stall.
        if (now - roundStartMs >= SurfRideSystem.MAX_ROUND_MS) {
            finishRound(true);
            return;
        }

        // Speed ramps up from 365 px/s by 0.024 per distance unit and caps at 610, which it
        // reaches once scrollDistance is about 10208 (around 204 m).
        scrollSpeed = Math.min(610f, 365f + scrollDistance * 0.024f);
        float dScroll = scrollSpeed * dt;
        // Only 15% of the scrolled pixels count as distance; one second at 365 px/s adds about
        // 54.75 units, roughly 1.1 m.
        scrollDistance += dScroll * 0.15f;

        // mx is -1, 0 or +1; holding both directions gives 0.
        float mx = (moveRight ? 1f : 0f) - (moveLeft ? 1f : 0f);
        playerX += mx * MOVE_SPEED * dt;
        // Keeps the player's x at least 62 px from both edges.
        float margin = 62f;
        playerX = Math.max(margin, Math.min(screenW - margin, playerX));

        // Spawn gap is 700 minus 0.35 times the speed, plus 0..279 ms of jitter, clamped to
        // 450..1100 ms. At 365 px/s that gives about 572..851 ms, and at 610 px/s about 486..765
        // ms.
        if (now >= nextSpawnMs) {
            spawnEntity();
            float gap = 700f - scrollSpeed * 0.35f;
            nextSpawnMs = now + (long) Math.max(450f, Math.min(1100f, gap + random.nextInt(280)));
        }

        // Every entity scrolls down with the sea; sharks also move sideways and birds add a chase
        // step toward the player on top of the scroll.
        for (Entity e : entities) {
            e.y += dScroll;
            if (e.kind == Kind.SHARK) {
                e.x += e.vx * dt;
                // A shark reverses direction once its centre comes within one body width of either
                // screen edge.
                if (e.x < e.w || e.x > screenW - e.w) {
                    e.vx = -e.vx;
                }
            } else if (e.kind == Kind.BIRD) {
                steerEntityTowardPlayer(e, BIRD_CHARGE_SPEED, dt);
            }
        }

        // Bolts deactivated by the previous frame's hit pass are dropped here, and moving bolts
        // are removed once they are 40 px past the top or either side.
        Iterator<SurfBolt> bi = bolts.iterator();
        while (bi.hasNext()) {
            SurfBolt b = bi.next();
            if (!b.active) {
                bi.remove();
                continue;
            }
            b.x += b.vx * dt;
            b.y += b.vy * dt;
            if (b.y < -40 || b.x < -40 || b.x > screenW + 40) bi.remove();
        }

        // Positions are moved first and hits are then resolved on the new positions. Bolt hits run
        // before player hits, so an enemy killed this frame is already flagged gone and cannot
        // also hurt the player.
        removeOffscreenEntities();
        updateOctopuses(now);
        updateBubbles(dt);
        updatePickupFloats();
        resolveBoltHits();
        // While invulnerable, no entity or bubble collision is tested, so coins, chests and
        // starfish also cannot be picked up during that window.
        if (now >= invulnUntil) {
            resolvePlayerHits();
            resolveBubbleHits();
        }

        // The loss check comes after all hits, so several hits in one frame still end the round
        // only once.
        if (hearts <= 0) {
            finishRound(false);
        }
    }

    /**
     * Rolls one spawn. The cumulative thresholds give rock 34%, octopus event 22%, shark 12%, bird
     * 8%, starfish 6%, coin 10% and chest 8%.
     */
    private void spawnEntity() {
        float roll = random.nextFloat();
        Entity e = new Entity();
        // x falls anywhere in [60, screenW-60); y starts 80..140 px above the screen so the entity
        // scrolls into view.
        e.x = 60f + random.nextFloat() * (screenW - 120f);
        e.y = -80f - random.nextFloat() * 60f;
        if (roll < 0.34f) {
            e.kind = Kind.ROCK;
            e.w = 72f + random.nextFloat() * 48f;
            e.h = 58f + random.nextFloat() * 42f;
        } else if (roll < 0.56f) {
            // Octopus events go into their own list, so the Entity built above is discarded.
            spawnOctopusEvent();
            return;
        } else if (roll < 0.68f) {
            e.kind = Kind.SHARK;
            e.w = 34f + random.nextFloat() * 10f;
            e.h = 112f + random.nextFloat() * 36f;
            e.hp = 2;
            // Each shark gets a random direction and a sideways speed of 80..140 px/s.
            e.vx = (random.nextBoolean() ? 1f : -1f) * (80f + random.nextFloat() * 60f);
        } else if (roll < 0.76f) {
            e.kind = Kind.BIRD;
            e.w = 56f;
            e.h = 40f;
            e.hp = 1;
        } else if (roll < 0.82f) {
            e.kind = Kind.STAR;
            e.w = 52f;
            e.h = 52f;
        } else if (roll < 0.92f) {
            e.kind = Kind.COIN;
            e.w = 40f;
            e.h = 40f;
            // silver is the amount awardSilverAt pays on pickup.
            e.silver = 50;
        } else {
            e.kind = Kind.CHEST;
            e.w = 74f;
            e.h = 68f;
            e.silver = 300;
        }
        entities.add(e);
    }

    /**
     * Places an octopus near the top, at most 120 px down or 14% of the screen height, whichever
     * is less. Its first shot is scheduled 280 ms ahead and a forced exit 2100 ms ahead.
     */
    private void spawnOctopusEvent() {
        SurfOctopus o = new SurfOctopus();
        // Math.max keeps the x range at least 80 px wide on narrow screens.
        o.x = 70f + random.nextFloat() * Math.max(80f, screenW - 140f);
        o.y = Math.min(120f, screenH * 0.14f);
        o.shotsDone = 0;
        o.hp = 2;
        long now = System.currentTimeMillis();
        o.nextShotAt = now + 280;
        o.vanishAt = now + 2100;
        octopuses.add(o);
    }

    /**
     * Fires up to three bubbles per octopus and removes it when its lifetime ends or 380 ms after
     * the third shot. Each shot sets nextShotAt 380 ms past now, so the inner loop fires at most
     * once per frame. Shots land near 280, 660 and 1040 ms, and removal near 1420 ms, before the
     * 2100 ms limit.
     */
    private void updateOctopuses(long now) {
        Iterator<SurfOctopus> it = octopuses.iterator();
        while (it.hasNext()) {
            SurfOctopus o = it.next();
            while (o.shotsDone < 3 && now >= o.nextShotAt) {
                fireOctopusBubble(o, o.shotsDone);
                o.shotsDone++;
                o.nextShotAt = now + 380;
            }
            if (now >= o.vanishAt || (o.shotsDone >= 3 && now >= o.nextShotAt)) {
                it.remove();
            }
        }
    }

    /**
     * Aims at the player's current position and fans the three shots out by -0.22, 0 and +0.22 rad
     * according to index.
     */
    private void fireOctopusBubble(SurfOctopus o, int index) {
        float startX = o.x;
        float startY = o.y + 42f;
        float baseAngle = (float) Math.atan2(playerY - startY, playerX - startX);
        // If the player is within 1 px of the muzzle, the angle falls back to straight down
        // (PI/2).
        if ((float) Math.sqrt((playerX - startX) * (playerX - startX) + (playerY - startY) * (playerY - startY)) <= 1f) {
            baseAngle = (float) (Math.PI / 2);
        }
        float spread = (index - 1) * 0.22f;
        float angle = baseAngle + spread;
        float speed = 340f;
        InkBubble b = new InkBubble();
        b.x = startX;
        b.y = startY;
        // Horizontal speed is scaled by 0.45, so bubbles drift sideways less than a true aim
        // would. A 45-degree aim gives vx about 108 and vy about 240 px/s.
        b.vx = (float) Math.cos(angle) * speed * 0.45f;
        b.vy = (float) Math.sin(angle) * speed;
        bubbles.add(b);
    }

    /**
     * Moves the bubbles and removes any that are more than 60 px below the bottom or 40 px beyond
     * the top or sides.
     */
    private void updateBubbles(float dt) {
        Iterator<InkBubble> it = bubbles.iterator();
        while (it.hasNext()) {
            InkBubble b = it.next();
            b.x += b.vx * dt;
            b.y += b.vy * dt;
            if (b.y > screenH + 60 || b.y < -40 || b.x < -40 || b.x > screenW + 40) it.remove();
        }
    }

    /**
     * Circle test with a combined radius of 26 + 24 = 50 px. Each touching bubble costs a heart
     * and is removed, and the loop keeps going, so several bubbles overlapping in one frame each
     * cost a heart.
     */
    private void resolveBubbleHits() {
        Iterator<InkBubble> it = bubbles.iterator();
        while (it.hasNext()) {
            InkBubble b = it.next();
            float dx = playerX - b.x;
            float dy = playerY - b.y;
            if (dx * dx + dy * dy <= (PLAYER_R + b.r) * (PLAYER_R + b.r)) {
                takeHeartHit();
                it.remove();
            }
        }
    }

    /** 将实体朝当前玩家位置匀速追击。 */
    private void steerEntityTowardPlayer(Entity e, float speed, float dt) {
        // Moves the entity a fixed distance of speed times dt along the unit vector to the player;
        // at 340 px/s and a 16 ms frame that is about 5.4 px. Within 2 px (distSq under 4) it
        // stops, which also avoids dividing by zero.
        float dx = playerX - e.x;
        float dy = playerY - e.y;
        float distSq = dx * dx + dy * dy;
        if (distSq < 4f) return;
        float dist = (float) Math.sqrt(distSq);
        float step = speed * dt;
        e.x += (dx / dist) * step;
        e.y += (dy / dist) * step;
    }

    /**
     * Purges entities flagged gone, and those whose y minus their full height is more than 80 px
     * below the screen.
     */
    private void removeOffscreenEntities() {
        Iterator<Entity> it = entities.iterator();
        while (it.hasNext()) {
            Entity e = it.next();
            if (e.gone || e.y - e.h > screenH + 80) it.remove();
        }
    }

    /**
     * Tests each active bolt against sharks and birds, then ink bubbles, then octopuses, and stops
     * as soon as the bolt becomes inactive. A contact that destroys something spends one pierce,
     * or ends the bolt when pierce is 0.
     */
    private void resolveBoltHits() {
        for (SurfBolt b : bolts) {
            if (!b.active) continue;
            for (Entity e : entities) {
                if (e.gone) continue;
                // Rocks, coins, chests and starfish are ignored, so bolts pass through them.
                if (e.kind != Kind.SHARK && e.kind != Kind.BIRD) continue;
                // The bolt is treated as a 14 px circle against the entity's box.
                if (hitCircleRect(b.x, b.y, 14f, e)) {
                    e.hp--;
                    // 未击杀时剑气直接消散，不消耗穿透
                    if (e.hp > 0) {
                        b.active = false;
                        break;
                    }
                    e.gone = true;
                    // A bird kill pays 100 silver and a shark kill 50; the bird's float label uses
                    // the large font.
                    int kill = (e.kind == Kind.BIRD) ? 100 : 50;
                    awardSilverAt(e.x, e.y, kill, e.kind == Kind.BIRD);
                    if (b.pierce <= 0) {
                        b.active = false;
                        break;
                    }
                    // Example: a level-10 bolt (pierce 2) kills three birds in one flight, with
                    // pierce dropping 2, 1, 0 and the third kill deactivating it.
                    b.pierce--;
                }
            }
            // Bubble pops draw on the same pierce budget; a popped bubble is removed and pays no
            // silver.
            if (!b.active) continue;
            Iterator<InkBubble> bubbleIt = bubbles.iterator();
            while (bubbleIt.hasNext()) {
                InkBubble bub = bubbleIt.next();
                float dx = b.x - bub.x;
                float dy = b.y - bub.y;
                if (dx * dx + dy * dy <= (14f + bub.r) * (14f + bub.r)) {
                    bubbleIt.remove();
                    if (b.pierce <= 0) {
                        b.active = false;
                        break;
                    }
                    b.pierce--;
                }
            }
            if (!b.active) continue;
            Iterator<SurfOctopus> octIt = octopuses.iterator();
            while (octIt.hasNext()) {
                SurfOctopus o = octIt.next();
                float ox = o.x;
                // The octopus hit zone is a 56 px circle centred 20 px below its body. Each
                // contact costs one hp and the kill at hp 0 pays 100 silver at that spot. A
                // non-lethal hit still spends pierce, unlike the shark rule above.
                float oy = o.y + 20f;
                float dx = b.x - ox;
                float dy = b.y - oy;
                float reach = 56f;
                if (dx * dx + dy * dy <= reach * reach) {
                    o.hp--;
                    if (o.hp <= 0) {
                        octIt.remove();
                        awardSilverAt(ox, oy, 100, true);
                    }
                    if (b.pierce <= 0) {
                        b.active = false;
                        break;
                    }
                    b.pierce--;
                }
            }
        }
    }

    /**
     * Adds the amount to the round total and spawns a rising "+N" label at the given spot; big
     * selects the larger font.
     */
    private void awardSilverAt(float x, float y, int amount, boolean big) {
        sessionSilver += amount;
        spawnPickupFloat(x, y, "+" + amount + " 银", big);
    }

    /**
     * Sets the triple-shot window to 10 s from now, replacing any time left, and announces it with
     * a float above the player and a centre toast.
     */
    private void activateStarTripleQi() {
        long now = System.currentTimeMillis();
        tripleQiUntil = now + STAR_TRIPLE_QI_MS;
        spawnPickupFloat(playerX, playerY - 28f, "三连剑气 10秒", true);
        GameEngine.getInstance().showCenterToast("海星赋能！10秒内剑气三分射", 1400);
    }

    /**
     * Tests the player circle against every live entity. Coins and chests pay their silver, a
     * starfish starts the triple shot, and anything else costs a heart.
     */
    private void resolvePlayerHits() {
        for (Entity e : entities) {
            if (e.gone) continue;
            if (e.kind == Kind.COIN || e.kind == Kind.CHEST) {
                if (hitCircleRect(playerX, playerY, PLAYER_R, e)) {
                    awardSilverAt(e.x, e.y, e.silver, e.kind == Kind.CHEST);
                    e.gone = true;
                }
                continue;
            }
            if (e.kind == Kind.STAR) {
                if (hitCircleRect(playerX, playerY, PLAYER_R, e)) {
                    activateStarTripleQi();
                    e.gone = true;
                }
                continue;
            }
            // Sharks and birds vanish on contact. A rock is removed as well after costing a heart,
            // so each rock can hit only once.
            if (hitCircleRect(playerX, playerY, PLAYER_R, e)) {
                if (e.kind == Kind.SHARK || e.kind == Kind.BIRD) {
                    takeHeartHit();
                    e.gone = true;
                } else {
                    takeHeartHit();
                    if (e.kind == Kind.ROCK) e.gone = true;
                }
            }
        }
    }

    /**
     * Removes one heart and grants 1400 ms of invulnerability. Several hits in one frame can drive
     * hearts below zero, which the <= 0 check in update() still treats as a loss.
     */
    private void takeHeartHit() {
        hearts--;
        invulnUntil = System.currentTimeMillis() + 1400;
        GameEngine.getInstance().showCenterToast("受伤！-1 心", 800);
    }

    /**
     * Tests a circle against the entity's box, which is centred on the entity: the circle centre
     * is clamped into the box to find the nearest point, and the squared distance is compared.
     * Example: a 40x40 coin at (100,100) and the player circle (r 26) at (145,100) give a nearest
     * point of (120,100) and dx 25; 625 <= 676, so it hits.
     */
    private boolean hitCircleRect(float cx, float cy, float r, Entity e) {
        float left = e.x - e.w * 0.5f;
        float right = e.x + e.w * 0.5f;
        float top = e.y - e.h * 0.5f;
        float bot = e.y + e.h * 0.5f;
        float nx = Math.max(left, Math.min(cx, right));
        float ny = Math.max(top, Math.min(cy, bot));
        float dx = cx - nx;
        float dy = cy - ny;
        return dx * dx + dy * dy <= r * r;
    }

    /**
     * Runs once per round; the ended flag blocks repeat reports to SurfRideSystem from the timer,
     * heart loss or the close button.
     */
    private void finishRound(boolean timeout) {
        if (ended) return;
        ended = true;
        // Distance in metres is scrollDistance / 50, rounded, the same formula the HUD uses.
        int distM = Math.round(scrollDistance / 50f);
        SurfRideSystem.getInstance().onRoundFinished(distM, sessionSilver, timeout, hearts);
        // timeout selects the success title; otherwise hearts left mean the player closed the round
        // early, and none left mean a fall.
        String title = timeout ? "冲够三柱香时限，收板！" : (hearts > 0 ? "收队上岸！" : "落水了……");
        settlementLine = title + "  冲程 " + distM + " m  捞起 " + sessionSilver + " 银";
        showSettlement = true;
    }

    /**
     * Paints back to front: gradient sea, waves, entities, octopuses, bubbles, pickup floats,
     * player, bolts, HUD, close button, and finally the settlement panel over everything. A new
     * Paint is made each frame and shared by all helpers, which set the attributes they rely on
     * before drawing.
     */
    public void draw(Canvas canvas) {
        if (!visible) return;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        LinearGradient grad = new LinearGradient(
                0, 0, 0, screenH,
                new int[]{Color.rgb(105, 195, 245), Color.rgb(55, 155, 220), Color.rgb(30, 115, 185)},
                new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP);
        paint.setShader(grad);
        canvas.drawRect(0, 0, screenW, screenH, paint);
        paint.setShader(null);

        drawSeaWaves(canvas, paint);

        for (Entity e : entities) {
            if (e.gone) continue;
            drawEntity(canvas, paint, e);
        }
        for (SurfOctopus o : octopuses) {
            drawOctopus(canvas, paint, o);
        }
        for (InkBubble b : bubbles) {
            drawInkBubble(canvas, paint, b);
        }
        drawPickupFloats(canvas, paint);
        drawPlayer(canvas, paint);
        for (SurfBolt b : bolts) {
            if (!b.active) continue;
            drawBolt(canvas, paint, b);
        }
        drawHud(canvas, paint);
        drawClose(canvas, paint);
        if (showSettlement) drawSettlement(canvas, paint);
    }

    /** 多层浪脊 + 流动泡沫（随赶路滚动与时间流动）。 */
    private void drawSeaWaves(Canvas canvas, Paint paint) {
        // flow mixes distance travelled with the time since the round began, so the waves drift
        // even when scrolling is slow; every layer takes its offset from it.
        long t = System.currentTimeMillis() - roundStartMs;
        float flow = scrollDistance * 1.35f + t * 0.09f;
        paint.setStyle(Paint.Style.FILL);

        // Soft white wash that fades out over the top 42% of the screen.
        LinearGradient sun = new LinearGradient(
                0, 0, 0, screenH * 0.42f,
                new int[]{Color.argb(85, 255, 255, 255), Color.argb(0, 255, 255, 255)},
                new float[]{0f, 1f},
                Shader.TileMode.CLAMP);
        paint.setShader(sun);
        canvas.drawRect(0, 0, screenW, screenH * 0.42f, paint);
        paint.setShader(null);

        // Eight bands are spread over the screen height plus 160 px of slack. The modulo wraps
        // each band back to the top, and subtracting 80 lets bands enter and leave off screen.
        int bands = 8;
        float bandGap = (screenH + 160f) / bands;
        for (int i = 0; i < bands; i++) {
            float baseY = (i * bandGap + flow * 0.55f) % (screenH + 160f) - 80f;
            float phase = flow * 0.028f + i * 1.35f;
            // Amplitude cycles through 9, 14 and 19 px, and crest depth alternates between 22 and
            // 32 px, by band index.
            float amp = 9f + (i % 3) * 5f;
            float crestH = 22f + (i % 2) * 10f;
            Path crest = new Path();
            crest.moveTo(0, baseY);
            // Samples every 18 px. x / width spans 2.75 sine periods across the screen, and
            // Math.max(1, screenW) avoids dividing by zero.
            for (float x = 0; x <= screenW + 1; x += 18) {
                float rel = x / Math.max(1, screenW);
                float wy = baseY + (float) Math.sin(rel * Math.PI * 5.5 + phase) * amp;
                crest.lineTo(x, wy);
            }
            crest.lineTo(screenW, baseY + crestH);
            crest.lineTo(0, baseY + crestH);
            crest.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(28 + (i % 4) * 8, 235, 248, 255));
            canvas.drawPath(crest, paint);

            // The crest outline reuses the same sine at a finer 12 px step, so it sits on the
            // filled band's top edge.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.5f + (i % 2));
            paint.setColor(Color.argb(55 + (i % 3) * 20, 255, 255, 255));
            paint.setStrokeCap(Paint.Cap.ROUND);
            Path line = new Path();
            line.moveTo(0, baseY);
            for (float x = 0; x <= screenW + 1; x += 12) {
                float rel = x / Math.max(1, screenW);
                float wy = baseY + (float) Math.sin(rel * Math.PI * 5.5 + phase) * amp;
                line.lineTo(x, wy);
            }
            canvas.drawPath(line, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        // Six foam strips, each 12 px deep, wrap over the screen height plus 200 px.
        for (int b = 0; b < 6; b++) {
            float y = ((flow * 0.85f + b * 165f) % (screenH + 200f)) - 100f;
            float phase = flow * 0.02f + b;
            Path foam = new Path();
            foam.moveTo(0, y);
            for (float x = 0; x <= screenW + 1; x += 20) {
                float rel = x / Math.max(1, screenW);
                float wy = y + (float) Math.sin(rel * Math.PI * 7.0 + phase) * 4f;
                foam.lineTo(x, wy);
            }
            foam.lineTo(screenW, y + 12f);
            foam.lineTo(0, y + 12f);
            foam.close();
            paint.setColor(Color.argb(38 + (b % 2) * 18, 255, 255, 255));
            canvas.drawPath(foam, paint);
        }

        paint.setColor(Color.argb(90, 255, 255, 255));
        // Twelve sparkles drift with time and flow and pulse in radius between about 1.75 and 4.5
        // px.
        for (int s = 0; s < 12; s++) {
            float x = ((t * 0.04f + s * 137f) % (screenW + 40f)) - 20f;
            float y = ((flow * 0.3f + s * 97f) % (screenH + 40f)) - 20f;
            float blink = 0.45f + 0.55f * (float) Math.sin(t / 140.0 + s);
            canvas.drawCircle(x, y, 2.0f + 2.5f * blink, paint);
        }
        // Restores the butt cap because the Paint is shared with later drawing.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * Dispatches by kind; a coin is a plain gold circle whose diameter equals its width.
     */
    private void drawEntity(Canvas canvas, Paint paint, Entity e) {
        paint.setStyle(Paint.Style.FILL);
        switch (e.kind) {
            case ROCK:
                drawRockHill(canvas, paint, e);
                break;
            case SHARK:
                drawSharkDown(canvas, paint, e);
                break;
            case BIRD:
                drawDiveBird(canvas, paint, e);
                break;
            case COIN:
                float cy = e.y;
                paint.setColor(Color.rgb(255, 210, 80));
                canvas.drawCircle(e.x, cy, e.w * 0.5f, paint);
                break;
            case CHEST:
                drawTreasureChest(canvas, paint, e);
                break;
            case STAR:
                drawStarfish(canvas, paint, e);
                break;
        }
    }

    /** 俯冲海鸟：身体朝向玩家，翅膀拍动。 */
    private void drawDiveBird(Canvas canvas, Paint paint, Entity e) {
        float cx = e.x;
        float cy = e.y;
        float dx = playerX - cx;
        float dy = playerY - cy;
        // The bird is drawn head down (+y); rotating by atan2(-dx, dy) turns that toward the player,
        // around the bird's centre; save and restore keep the rotation local to the bird.
        float angleDeg = (float) Math.toDegrees(Math.atan2(-dx, dy));
        long t = System.currentTimeMillis();
        // Wing flap offset swings by ±14 px on a sine of time.
        float flap = (float) Math.sin(t / 90.0) * 14f;

        canvas.save();
        canvas.rotate(angleDeg, cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(240, 245, 255));
        Path wingL = new Path();
        wingL.moveTo(cx - 8f, cy);
        wingL.quadTo(cx - 34f, cy - 20f - flap, cx - 28f, cy + 6f);
        wingL.close();
        Path wingR = new Path();
        wingR.moveTo(cx + 8f, cy);
        wingR.quadTo(cx + 34f, cy - 20f + flap, cx + 28f, cy + 6f);
        wingR.close();
        canvas.drawPath(wingL, paint);
        canvas.drawPath(wingR, paint);
        paint.setColor(Color.rgb(55, 95, 140));
        canvas.drawOval(cx - 12f, cy - 10f, cx + 12f, cy + 14f, paint);
        paint.setColor(Color.rgb(255, 180, 60));
        canvas.drawCircle(cx, cy + 8f, 5f, paint);
        paint.setColor(Color.rgb(20, 25, 35));
        canvas.drawCircle(cx + 4f, cy - 2f, 3f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.argb(120, 255, 255, 255));
        canvas.drawOval(cx - 12f, cy - 10f, cx + 12f, cy + 14f, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
    }

    /** 海星：五角星形 + 闪烁光晕。 */
    private void drawStarfish(Canvas canvas, Paint paint, Entity e) {
        // A ten-vertex path alternates outer points at radius r and inner points at 0.42 r every
        // 36 degrees, starting at the top (-90 degrees).
        float cx = e.x;
        float cy = e.y;
        float r = e.w * 0.48f;
        long t = System.currentTimeMillis();
        // twinkle ranges from 0.4 to 1.0 and scales the halo alpha up to 80.
        float twinkle = 0.7f + 0.3f * (float) Math.sin(t / 260.0);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb((int) (80 * twinkle), 255, 200, 120));
        canvas.drawCircle(cx, cy, r * 1.35f, paint);

        paint.setColor(Color.rgb(255, 120, 140));
        Path star = new Path();
        for (int i = 0; i < 5; i++) {
            double outer = Math.toRadians(-90 + i * 72);
            double inner = Math.toRadians(-90 + i * 72 + 36);
            float ox = cx + (float) Math.cos(outer) * r;
            float oy = cy + (float) Math.sin(outer) * r;
            float ix = cx + (float) Math.cos(inner) * r * 0.42f;
            float iy = cy + (float) Math.sin(inner) * r * 0.42f;
            if (i == 0) {
                star.moveTo(ox, oy);
            } else {
                star.lineTo(ox, oy);
            }
            star.lineTo(ix, iy);
        }
        star.close();
        canvas.drawPath(star, paint);

        paint.setColor(Color.rgb(255, 220, 160));
        canvas.drawCircle(cx, cy, r * 0.22f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.argb(200, 255, 255, 240));
        canvas.drawPath(star, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    /** 宝箱：圆角金箱 + 金光呼吸 + 浮动光点 + 锁扣。 */
    private void drawTreasureChest(Canvas canvas, Paint paint, Entity e) {
        float cx = e.x;
        float cy = e.y;
        float hw = e.w * 0.5f;
        float hh = e.h * 0.5f;
        long t = System.currentTimeMillis();
        // pulse ranges from 0.3 to 1.0 and drives the halo and sparkle alpha.
        float pulse = 0.65f + 0.35f * (float) Math.sin(t / 220.0);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb((int) (55 * pulse), 255, 220, 80));
        canvas.drawCircle(cx, cy, hw * 1.15f, paint);

        RectF box = new RectF(cx - hw, cy - hh * 0.35f, cx + hw, cy + hh);
        // The current shader is saved and put back after the gold gradient, so later fills are
        // plain colours.
        Shader old = paint.getShader();
        LinearGradient gold = new LinearGradient(
                cx - hw, cy, cx + hw, cy + hh,
                new int[]{Color.rgb(255, 225, 90), Color.rgb(200, 130, 35), Color.rgb(255, 200, 70)},
                new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP);
        paint.setShader(gold);
        canvas.drawRoundRect(box, 10f, 10f, paint);
        paint.setShader(old);

        RectF lid = new RectF(cx - hw, cy - hh, cx + hw, cy - hh * 0.35f);
        paint.setColor(Color.rgb(210, 145, 45));
        canvas.drawRoundRect(lid, 12f, 12f, paint);
        paint.setColor(Color.rgb(255, 240, 160));
        canvas.drawArc(lid, 180, 180, true, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.rgb(120, 75, 20));
        canvas.drawRoundRect(box, 10f, 10f, paint);
        canvas.drawRoundRect(lid, 12f, 12f, paint);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.rgb(90, 55, 15));
        float lockW = hw * 0.22f;
        canvas.drawRoundRect(cx - lockW, cy - hh * 0.2f, cx + lockW, cy + hh * 0.12f, 4f, 4f, paint);
        paint.setColor(Color.rgb(255, 248, 180));
        canvas.drawCircle(cx, cy - hh * 0.02f, hw * 0.12f, paint);

        paint.setColor(Color.argb((int) (200 * pulse), 255, 255, 220));
        // bob cycles from 0 to 1 every 800 ms and moves two sparkles up and down.
        float bob = (t % 800) / 800f;
        canvas.drawCircle(cx - hw * 0.55f, cy - hh * 0.55f + bob * hh * 0.3f, 5f, paint);
        canvas.drawCircle(cx + hw * 0.5f, cy - hh * 0.15f - bob * hh * 0.25f, 4f, paint);
        paint.setColor(Color.argb((int) (160 * pulse), 255, 255, 255));
        canvas.drawCircle(cx + hw * 0.35f, cy + hh * 0.25f, 3f, paint);
    }

    /**
     * Draws the body, eyes and five tentacle bars. The hp number appears only above 1, so it shows
     * 2 until the first bolt hit.
     */
    private void drawOctopus(Canvas canvas, Paint paint, SurfOctopus o) {
        float cx = o.x;
        float cy = o.y;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(88, 55, 125));
        canvas.drawCircle(cx, cy, 38f, paint);
        paint.setColor(Color.rgb(145, 95, 170));
        canvas.drawCircle(cx - 12f, cy - 8f, 9f, paint);
        canvas.drawCircle(cx + 14f, cy - 6f, 8f, paint);
        paint.setColor(Color.rgb(35, 25, 45));
        canvas.drawCircle(cx - 14f, cy - 8f, 4f, paint);
        canvas.drawCircle(cx + 16f, cy - 6f, 4f, paint);
        for (int i = -2; i <= 2; i++) {
            float tx = cx + i * 16f;
            canvas.drawRect(tx - 4f, cy + 18f, tx + 4f, cy + 52f, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.argb(160, 255, 255, 255));
        canvas.drawCircle(cx, cy, 38f, paint);
        paint.setStyle(Paint.Style.FILL);
        if (o.hp > 1) {
            paint.setTextSize(20f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.rgb(200, 70, 70));
            canvas.drawText(String.valueOf(o.hp), cx + 44f, cy - 18f, paint);
        }
    }

    private void spawnPickupFloat(float x, float y, String label, boolean big) {
        PickupFloat p = new PickupFloat();
        p.x = x;
        p.y = y;
        p.label = label;
        p.bornMs = System.currentTimeMillis();
        p.big = big;
        pickupFloats.add(p);
    }

    /**
     * Drops floats older than 1500 ms.
     */
    private void updatePickupFloats() {
        long now = System.currentTimeMillis();
        Iterator<PickupFloat> it = pickupFloats.iterator();
        while (it.hasNext()) {
            PickupFloat p = it.next();
            if (now - p.bornMs > PICKUP_FLOAT_LIFE_MS) it.remove();
        }
    }

    private void drawPickupFloats(Canvas canvas, Paint paint) {
        long now = System.currentTimeMillis();
        for (PickupFloat p : pickupFloats) {
            // t runs from 0 to 1 over the float's life. The label rises 85 px while its alpha
            // falls from 255 to about 25, and it is drawn twice: a black 4 px outline, then a gold
            // fill 2 px higher.
            float t = Math.min(1f, (now - p.bornMs) / (float) PICKUP_FLOAT_LIFE_MS);
            float rise = -85f * t;
            int alpha = (int) (255 * (1f - t * 0.9f));
            float size = p.big ? 40f : 32f;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            paint.setColor(Color.argb(alpha, 0, 0, 0));
            canvas.drawText(p.label, p.x, p.y + rise, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(alpha, 255, 220, 60));
            canvas.drawText(p.label, p.x, p.y + rise - 2f, paint);
        }
    }

    private void drawInkBubble(Canvas canvas, Paint paint, InkBubble b) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(140, 220, 235, 255));
        canvas.drawCircle(b.x, b.y, b.r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.argb(180, 255, 255, 255));
        canvas.drawCircle(b.x, b.y, b.r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(120, 255, 255, 255));
        canvas.drawCircle(b.x - 6f, b.y - 6f, 5f, paint);
    }

    /** 礁石：尖峰朝上的岩山 + 亮面 + 水线阴影。 */
    private void drawRockHill(Canvas canvas, Paint paint, Entity e) {
        // The shape runs from a base 48% of the height below centre to a peak 50% above it. It is
        // drawn as a darker main face, a lighter sub-face, a highlight and an outline, plus a
        // translucent 6 px waterline strip slightly wider than the rock.
        float cx = e.x;
        float cy = e.y;
        float hw = e.w * 0.5f;
        float baseY = cy + e.h * 0.48f;
        float peakY = cy - e.h * 0.50f;
        Path main = new Path();
        main.moveTo(cx - hw, baseY);
        main.lineTo(cx - hw * 0.35f, cy - e.h * 0.08f);
        main.lineTo(cx - hw * 0.08f, peakY + e.h * 0.12f);
        main.lineTo(cx, peakY);
        main.lineTo(cx + hw * 0.22f, cy - e.h * 0.18f);
        main.lineTo(cx + hw * 0.85f, baseY - e.h * 0.06f);
        main.lineTo(cx + hw, baseY);
        main.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(92, 84, 76));
        canvas.drawPath(main, paint);
        Path sub = new Path();
        sub.moveTo(cx - hw * 0.92f, baseY);
        sub.lineTo(cx - hw * 0.55f, cy + e.h * 0.08f);
        sub.lineTo(cx - hw * 0.15f, cy - e.h * 0.32f);
        sub.lineTo(cx + hw * 0.08f, cy - e.h * 0.05f);
        sub.lineTo(cx + hw * 0.50f, baseY);
        sub.close();
        paint.setColor(Color.rgb(108, 98, 88));
        canvas.drawPath(sub, paint);
        Path peakLight = new Path();
        peakLight.moveTo(cx - hw * 0.05f, peakY + e.h * 0.08f);
        peakLight.lineTo(cx, peakY);
        peakLight.lineTo(cx + hw * 0.12f, cy - e.h * 0.25f);
        peakLight.lineTo(cx - hw * 0.08f, cy - e.h * 0.12f);
        peakLight.close();
        paint.setColor(Color.rgb(128, 118, 108));
        canvas.drawPath(peakLight, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.rgb(65, 58, 52));
        canvas.drawPath(main, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(90, 40, 55, 75));
        canvas.drawRect(cx - hw * 1.05f, baseY, cx + hw * 1.05f, baseY + 6f, paint);
    }

    /**
     * 鲨鱼（头朝下）：身体、吻部、尾鳍、背鳍、眼睛，血量大于 1 时标出血量。
     */
    private void drawSharkDown(Canvas canvas, Paint paint, Entity e) {
        // bodyW is half the body width (52% of the entity width) and also the corner radius, which
        // rounds both ends. The snout points down past the bottom and the tail fans out above the
        // top.
        float cx = e.x;
        float cy = e.y;
        float w = e.w;
        float h = e.h;
        float bodyW = w * 0.52f;
        float top = cy - h * 0.46f;
        float bottom = cy + h * 0.46f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(248, 250, 253));
        canvas.drawRoundRect(cx - bodyW, top + h * 0.06f, cx + bodyW, bottom - h * 0.04f, bodyW, bodyW, paint);

        Path snout = new Path();
        snout.moveTo(cx, bottom + h * 0.06f);
        snout.lineTo(cx - bodyW * 0.75f, bottom - h * 0.06f);
        snout.lineTo(cx + bodyW * 0.75f, bottom - h * 0.06f);
        snout.close();
        canvas.drawPath(snout, paint);

        Path tail = new Path();
        tail.moveTo(cx - bodyW * 0.65f, top + h * 0.08f);
        tail.lineTo(cx - bodyW * 1.05f, top - h * 0.10f);
        tail.lineTo(cx, top - h * 0.02f);
        tail.lineTo(cx + bodyW * 1.05f, top - h * 0.10f);
        tail.lineTo(cx + bodyW * 0.65f, top + h * 0.08f);
        tail.close();
        paint.setColor(Color.rgb(218, 224, 232));
        canvas.drawPath(tail, paint);

        Path dorsal = new Path();
        dorsal.moveTo(cx + bodyW * 0.15f, cy - h * 0.08f);
        dorsal.lineTo(cx + bodyW * 0.55f, cy - h * 0.22f);
        dorsal.lineTo(cx + bodyW * 0.20f, cy + h * 0.02f);
        dorsal.close();
        paint.setColor(Color.rgb(190, 198, 210));
        canvas.drawPath(dorsal, paint);

        paint.setColor(Color.argb(100, 130, 145, 165));
        canvas.drawRoundRect(cx - bodyW * 0.35f, top + h * 0.12f, cx + bodyW * 0.1f, bottom - h * 0.10f,
                bodyW * 0.3f, bodyW * 0.3f, paint);

        float eyeY = cy + h * 0.14f;
        paint.setColor(Color.rgb(22, 30, 38));
        canvas.drawCircle(cx - bodyW * 0.55f, eyeY, w * 0.12f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx - bodyW * 0.50f, eyeY - w * 0.04f, w * 0.045f, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.rgb(150, 162, 178));
        canvas.drawRoundRect(cx - bodyW, top + h * 0.06f, cx + bodyW, bottom - h * 0.04f, bodyW, bodyW, paint);
        paint.setStyle(Paint.Style.FILL);

        // Remaining hp is shown only while it is above 1, that is, before the first non-lethal
        // hit.
        if (e.hp > 1) {
            paint.setTextSize(Math.max(18f, w * 0.38f));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.rgb(200, 70, 70));
            canvas.drawText(String.valueOf(e.hp), cx + bodyW * 0.6f, cy, paint);
        }
    }

    /** 主角冲浪骑行形象，无敌期间外加白圈。 */
    private void drawPlayer(Canvas canvas, Paint paint) {
        // Sprite drawing is delegated to the engine's Player, offset 8 px down and leaning toward
        // the held direction. With no player available, only the invulnerability ring is drawn.
        Player player = GameEngine.getInstance().getPlayer();
        int leanDir = moveLeft ? -1 : (moveRight ? 1 : 0);
        boolean moving = moveLeft || moveRight;
        if (player != null) {
            player.drawSurfingPose(canvas, playerX, playerY + 8f, leanDir, moving);
        }
        if (System.currentTimeMillis() < invulnUntil) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f);
            paint.setColor(Color.argb(180, 255, 255, 255));
            canvas.drawCircle(playerX, playerY, PLAYER_R + 10f, paint);
        }
    }

    /**
     * The accent colour is looked up from the equipped weapon through SwordLook on every draw.
     * atan2(vx, -vy) gives 0 degrees for straight up and +30 for the right-hand spread shot, and
     * rotating the canvas by it tilts the upright capsule to the flight direction.
     */
    private void drawBolt(Canvas canvas, Paint paint, SurfBolt b) {
        EquipmentItem weapon = ItemSystem.getInstance().getEquippedItem(EquipmentItem.Slot.WEAPON);
        int accent = SwordLook.qiColor(weapon);
        float angleDeg = (float) Math.toDegrees(Math.atan2(b.vx, -b.vy));
        canvas.save();
        canvas.rotate(angleDeg, b.x, b.y);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(accent);
        canvas.drawRoundRect(b.x - 6f, b.y - 28f, b.x + 6f, b.y + 12f, 4f, 4f, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(160);
        canvas.drawRoundRect(b.x - 3f, b.y - 22f, b.x + 3f, b.y + 4f, 2f, 2f, paint);
        paint.setAlpha(255);
        canvas.restore();
    }

    private void drawHud(Canvas canvas, Paint paint) {
        long elapsed = System.currentTimeMillis() - roundStartMs;
        // Remaining seconds round up, so 1 ms into the round shows 180 and the last partial second
        // shows 1; Math.max keeps the value from going negative.
        int sec = (int) ((Math.max(0L, SurfRideSystem.MAX_ROUND_MS - elapsed) + 999L) / 1000L);
        int distM = Math.round(scrollDistance / 50f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(28f);
        paint.setColor(Color.WHITE);
        canvas.drawText("剩余 " + sec + " 秒", 24, 48, paint);
        canvas.drawText("冲程 " + distM + " m", 24, 82, paint);
        canvas.drawText("本局 +" + sessionSilver + " 银", 24, 116, paint);
        long now = System.currentTimeMillis();
        if (now < tripleQiUntil) {
            // The buff countdown rounds up the same way, so it shows 10 right after pickup.
            int buffSec = (int) ((tripleQiUntil - now + 999L) / 1000L);
            paint.setColor(Color.rgb(255, 200, 120));
            canvas.drawText("海星三连 " + buffSec + "s", 24, 150, paint);
        }
        float hx = 24;
        // Hearts are five circles 34 px apart, 120 px above the bottom edge, filled in colour for
        // each remaining heart.
        float hy = screenH - 120;
        for (int i = 0; i < SurfRideSystem.MAX_HEARTS; i++) {
            paint.setColor(i < hearts ? Color.rgb(255, 80, 100) : Color.argb(80, 60, 60, 60));
            canvas.drawCircle(hx + i * 34, hy, 13f, paint);
        }
    }

    private void drawClose(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(200, 180, 70, 70));
        canvas.drawRoundRect(closeButton.left, closeButton.top, closeButton.right, closeButton.bottom, 8f, 8f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(26f);
        canvas.drawText("×", closeButton.centerX(), closeButton.centerY() + 9, paint);
    }

    /**
     * Dims the whole screen and centres a panel up to 560 px wide (24 px margin per side on narrow
     * screens) and 200 px tall, holding the title, the result line from finishRound and a prompt.
     */
    private void drawSettlement(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(190, 0, 0, 0));
        canvas.drawRect(0, 0, screenW, screenH, paint);
        int bw = Math.min(560, screenW - 48);
        int bh = 200;
        int bx = (screenW - bw) / 2;
        int by = (screenH - bh) / 2;
        paint.setColor(Color.rgb(30, 55, 75));
        canvas.drawRoundRect(bx, by, bx + bw, by + bh, 16f, 16f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(30f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("海上冲浪", screenW / 2f, by + 52, paint);
        paint.setTextSize(24f);
        canvas.drawText(settlementLine != null ? settlementLine : "", screenW / 2f, by + 105, paint);
        paint.setTextSize(22f);
        paint.setColor(Color.rgb(180, 220, 255));
        canvas.drawText("点「确定」返回", screenW / 2f, by + 155, paint);
    }

    /**
     * Returns true when the touch is consumed. During settlement every event is consumed and a
     * lift hides the overlay. Otherwise only a lift inside the close button is consumed: it ends a
     * live round with timeout false, which opens settlement, or hides the overlay once the round
     * has ended. Every other touch returns false for the caller to route.
     */
    public boolean handleTouch(MotionEvent event) {
        if (!visible) return false;
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        if (showSettlement) {
            if (action == MotionEvent.ACTION_UP) hide();
            return true;
        }
        if (action == MotionEvent.ACTION_UP && TouchUtil.checkIsInTouchRectFloat(closeButton, x, y)) {
            if (isPlaying()) finishRound(false);
            else hide();
            return true;
        }
        return false;
    }

    /**
     * Entity types: only SHARK and BIRD take bolt damage, COIN, CHEST and STAR are pickups, and
     * ROCK only costs hearts.
     */
    private enum Kind {ROCK, SHARK, BIRD, COIN, CHEST, STAR}

    /**
     * x and y are the centre, and w and h the full size, for both collision and drawing. vx is
     * used only by sharks, hp by sharks and birds, and silver by coins and chests.
     */
    private static final class Entity {
        Kind kind;
        float x;
        float y;
        float w;
        float h;
        float vx;
        int hp;
        int silver;
        boolean gone;
    }

    /**
     * active false marks a spent bolt, which hit tests and drawing skip and the next update
     * removes; pierce counts the contacts it can still survive.
     */
    private static final class SurfBolt {
        boolean active = true;
        float x;
        float y;
        float vx;
        float vy;
        float speed;
        int level;
        int pierce;
    }

    /**
     * Stationary enemy: hp starts at 2, shotsDone counts bubbles fired up to 3, and nextShotAt and
     * vanishAt are wall-clock ms.
     */
    private static final class SurfOctopus {
        float x;
        float y;
        int hp;
        int shotsDone;
        long nextShotAt;
        long vanishAt;
    }

    /**
     * Floating reward label; bornMs sets its rise and fade, and big selects the 40 px font over 32
     * px.
     */
    private static final class PickupFloat {
        float x;
        float y;
        String label;
        long bornMs;
        boolean big;
    }

    /**
     * Each bubble has a fixed 24 px radius, used for drawing and for both the player test and the
     * bolt test.
     */
    private static final class InkBubble {
        float x;
        float y;
        float vx;
        float vy;
        final float r = 24f;
    }
}
