/*
 * Base of every enemy. It stands at a world point (its centre) and runs a small state machine
 * each update: IDLE wanders near home until the player comes within detection range, CHASING
 * closes in (updateChasing, which bosses replace), and ATTACKING winds up one of the enemy's
 * attack kinds and then delivers it (pounce, spin, combo, leap slam). A blow that reaches the
 * player is banked as damage for the engine to take with consumeDamageToPlayer. Spells use a
 * separate wind-up: beginSpellWindUp, then tickSpellWindUp, called by the subclass, hands the
 * finished spell to onSpecialSpellWindUpComplete. Bosses enter phase two at half HP, when they
 * also fall back for a moment unless interruptBossRetreat ends the retreat. Stats come from
 * setProperty and are scaled by the level that resetPropertyWithLevel rolls. Times are wall-clock
 * milliseconds, as the subclasses read them.
 */
package com.game.dream.enemy;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.dream.item.Item;
import com.game.dream.map.MapGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 敌人基类。
 */
public abstract class Enemy {

    /**
     * Each update acts on this state. IDLE turns to CHASING when the player comes within
     * detectionRange or when the enemy is hit. CHASING turns to ATTACKING when an attack can
     * start, and every finished attack returns to CHASING.
     */
    public enum State {
        IDLE, CHASING, ATTACKING
    }

    /**
     * resetPropertyWithLevel picks one of the first four at random; only becomeUniqueBoss sets
     * STAGE_BOSS. Both BOSS and STAGE_BOSS count as bosses for phase two.
     */
    public enum EnemyLevel {
        NORMAL, LEADER, ELITE, BOSS, STAGE_BOSS
    }

    /**
     * startAttack picks one of the types registered with addAvailableAttackType, uniformly at
     * random, anew for each attack.
     */
    public enum AttackType {
        POUNCE, SPIN_ATTACK, COMBO, LEAP_SLAM
    }

    /** 近战判定范围：CIRCLE 四周，ARC 只算面前半圈 */
    public enum AttackShape {
        CIRCLE, ARC
    }

    /** 侦测、攻击距离与击杀奖励 */
    public static class EnemyPropertyExtra {
        /**
         * Defaults in world pixels: the enemy notices the player at 300 and may start an attack at
         * 120. Chasing is dropped only beyond 1.5 times detectionRange.
         */
        public float detectionRange = 300f;
        public float attackRange = 120f;
        public int rewardExp;
        public int rewardMoney;
    }

    public static final int DEFAULT_SIZE = 40;
    public static final int UNIQUE_BOSS_SIZE = 100;
    /** 法术吟唱时长 */
    public static final long SPELL_WIND_UP_MS = 800L;
    /** Boss 进入二阶段时后撤的时长 */
    public static final long BOSS_RETREAT_MS = 2500L;
    /** 近战命中距离在体型半径之外再加的距离 */
    private static final float MELEE_REACH = 60f;
    /**
     * A pounce dash ends on arrival or after 700 ms, then the enemy backs off for 300 ms. A leap
     * slam takes 500 ms and hits a player within 120 px of where it lands.
     */
    private static final long POUNCE_MAX_MS = 700L;
    private static final long POUNCE_RETREAT_MS = 300L;
    private static final long LEAP_MS = 500L;
    private static final float LEAP_RADIUS = 120f;
    /**
     * Half-width of the square around home in which wander picks its targets.
     */
    private static final float WANDER_RADIUS = 200f;
    private static final Random RANDOM = new Random();

    protected float x;
    protected float y;
    protected float targetX;
    protected float targetY;
    protected float speed;
    /**
     * Also the diameter that inReach uses; resetPropertyWithLevel and becomeUniqueBoss change it.
     */
    protected int size = DEFAULT_SIZE;
    protected float bobOffset;
    protected int animFrame;
    protected long lastHitFlashTime;
    protected final Paint paint = new Paint();

    protected State currentState = State.IDLE;
    protected EnemyLevel enemyLevel = EnemyLevel.NORMAL;
    protected EnemyPropertyExtra propertyExtra = new EnemyPropertyExtra();
    protected final List<Item> possibleDrops = new ArrayList<>();

    /**
     * Measured from lastAttackTime, which is set when the wind-up ends and the blow is released,
     * not when the wind-up starts.
     */
    protected long attackCooldown = 1500L;
    protected long windUpDuration = 400L;
    protected float pounceFixedSpeed = 600f;
    protected long spinDuration = 1000L;
    protected long spinHitInterval = 350L;
    /**
     * With the default of 1, a combo is a single hit judged at the moment of release.
     */
    protected int comboHitCount = 1;
    protected long comboHitInterval = 300L;
    protected boolean isWindingUp;
    protected long windUpStartTime;
    protected boolean isPounceRetreating;
    protected AttackType currentAttackType;

    protected boolean isSpellWindingUp;
    protected long lastSpellCastRollTime;
    /**
     * Stored by beginSpellWindUp and handed back unchanged to onSpecialSpellWindUpComplete.
     */
    private int spellWindUpId;
    private long spellWindUpStart;

    protected int hp;
    protected int maxHp;
    protected int attack;
    protected int defense;
    protected int hit;
    protected int dodge;
    protected boolean isPet;

    /**
     * Fixed at the spawn point; wander always picks its targets around it.
     */
    private final float homeX;
    private final float homeY;
    private final List<AttackType> availableAttackTypes = new ArrayList<>();
    private AttackShape attackShape = AttackShape.CIRCLE;
    private long lastAttackTime;
    private long attackStartTime;
    /**
     * Counts the timed hits already judged in the current spin or combo, so each is judged once
     * even when one frame spans several intervals.
     */
    private int hitsDelivered;
    private float leapFromX;
    private float leapFromY;
    /**
     * The player's position at the moment of release; the pounce and the leap head here even if
     * the player moves away.
     */
    private float strikeX;
    private float strikeY;
    private long nextWanderTime;
    /**
     * Sum of all hits landed since the engine last called consumeDamageToPlayer.
     */
    private int pendingDamageToPlayer;
    private boolean uniqueBoss;
    /**
     * Set on the first hit that brings a boss to half HP, so the retreat is triggered once per
     * enemy.
     */
    private boolean phaseTwoReached;
    private long bossRetreatUntil;
    private long stunnedUntil;
    private long frozenUntil;
    private long rootedUntil;
    private long animTime;
    /**
     * Grid from the latest update call, read by canStand; before the first update it is null and
     * every point counts as passable.
     */
    private int[][] map;

    protected Enemy(float x, float y, int speed) {
        this.x = x;
        this.y = y;
        this.homeX = x;
        this.homeY = y;
        this.targetX = x;
        this.targetY = y;
        this.speed = speed;
    }

    // ---------------------------------------------------------------- setup

    /** 独一无二的 Boss：关卡 Boss 等级，体型更大 */
    protected void becomeUniqueBoss() {
        // A unique boss skips the random level roll in resetPropertyWithLevel, and CHASING never
        // falls back to IDLE for it.
        uniqueBoss = true;
        enemyLevel = EnemyLevel.STAGE_BOSS;
        size = UNIQUE_BOSS_SIZE;
    }

    protected void setAttackShape(AttackShape shape) {
        attackShape = shape;
    }

    protected void addAvailableAttackType(AttackType type) {
        if (!availableAttackTypes.contains(type)) {
            availableAttackTypes.add(type);
        }
    }

    protected void setPropertyExtra(EnemyPropertyExtra extra) {
        propertyExtra = extra;
    }

    /** 生命、攻击、防御、命中、闪避 */
    protected void setProperty(int maxHp, int attack, int defense, int hit, int dodge) {
        // hp starts full. Call this before resetPropertyWithLevel, which scales the values set
        // here.
        this.maxHp = maxHp;
        this.hp = maxHp;
        this.attack = attack;
        this.defense = defense;
        this.hit = hit;
        this.dodge = dodge;
    }

    /**
     * 随机等级并按等级放大属性、体型与奖励：普通 75%、头领 13%、精英 9%、首领 3%。唯一 Boss 不参与。
     */
    protected void resetPropertyWithLevel() {
        // Scales the current values in place, so it must run after setProperty and
        // setPropertyExtra; a second call would scale them again. hit and dodge keep the values
        // setProperty gave them.
        if (uniqueBoss) {
            return;
        }
        float roll = RANDOM.nextFloat();
        float scale;
        if (roll < 0.75f) {
            enemyLevel = EnemyLevel.NORMAL;
            scale = 1f;
        } else if (roll < 0.88f) {
            enemyLevel = EnemyLevel.LEADER;
            scale = 1.5f;
        } else if (roll < 0.97f) {
            enemyLevel = EnemyLevel.ELITE;
            scale = 2.2f;
        } else {
            enemyLevel = EnemyLevel.BOSS;
            scale = 4f;
        }
        // Example: maxHp 100 and attack 20 rolled as ELITE (roll 0.9) become 220 and 44.
        maxHp = Math.round(maxHp * scale);
        hp = maxHp;
        attack = Math.round(attack * scale);
        defense = Math.round(defense * scale);
        // Size grows by a sixth of the extra scale: the default 40 becomes 43 for a leader, 48 for
        // an elite and 60 for a boss.
        size = Math.round(size * (1f + (scale - 1f) / 6f));
        propertyExtra.rewardExp = Math.round(propertyExtra.rewardExp * scale);
        propertyExtra.rewardMoney = Math.round(propertyExtra.rewardMoney * scale);
    }

    /** 掉落池由 PossibleDropsUtil 按场景填充 */
    public void addPossibleDrop(Item item) {
        possibleDrops.add(item);
    }

    // ---------------------------------------------------------------- queries

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getSize() {
        return size;
    }

    public EnemyLevel getEnemyLevel() {
        return enemyLevel;
    }

    public boolean isAlive() {
        return hp > 0;
    }

    public boolean isPet() {
        return isPet;
    }

    public int getAttack() {
        return attack;
    }

    public int getDefense() {
        return defense;
    }

    public int getDodge() {
        return dodge;
    }

    public int getRewardExp() {
        return propertyExtra.rewardExp;
    }

    public int getRewardMoney() {
        return propertyExtra.rewardMoney;
    }

    public boolean isUniqueBoss() {
        return uniqueBoss;
    }

    public boolean isStunned() {
        return System.currentTimeMillis() < stunnedUntil;
    }

    public boolean isFrozen() {
        return System.currentTimeMillis() < frozenUntil;
    }

    public boolean isRooted() {
        return System.currentTimeMillis() < rootedUntil;
    }

    /** 只有首领级在半血以下进入二阶段 */
    public boolean isBossPhaseTwo() {
        // Example: with maxHp 300, phase two starts once hp drops to 150 or lower.
        return (enemyLevel == EnemyLevel.BOSS || enemyLevel == EnemyLevel.STAGE_BOSS) && hp * 2 <= maxHp;
    }

    private boolean isBossRetreating() {
        return System.currentTimeMillis() < bossRetreatUntil;
    }

    /** 结束 Boss 的后撤，立刻回到战斗 */
    protected void interruptBossRetreat() {
        bossRetreatUntil = 0L;
    }

    /** 通用火球：这些地图上的敌人都不用 */
    public boolean usesGenericFireball() {
        return false;
    }

    protected float getWindUpProgress() {
        if (!isWindingUp || windUpDuration <= 0) {
            return 0f;
        }
        // Example: 200 ms into a 400 ms wind-up gives 0.5; the result is clamped to 1 once the
        // wind-up time has passed.
        return Math.min(1f, (System.currentTimeMillis() - windUpStartTime) / (float) windUpDuration);
    }

    protected long getLastAttackTime() {
        return lastAttackTime;
    }

    /** 取走已命中玩家、尚未结算的伤害 */
    public int consumeDamageToPlayer() {
        // Reading clears the total, so each landed hit reaches the player exactly once.
        int damage = pendingDamageToPlayer;
        pendingDamageToPlayer = 0;
        return damage;
    }

    // ---------------------------------------------------------------- damage

    /** 受到伤害；返回是否因此死亡 */
    public boolean takeDamage(int damage) {
        // A dead enemy ignores further damage and returns false, so only the killing blow reports
        // true.
        if (!isAlive()) {
            return false;
        }
        hp = Math.max(0, hp - damage);
        lastHitFlashTime = System.currentTimeMillis();
        // Being hit makes an idle enemy chase, even from outside its detection range.
        if (currentState == State.IDLE) {
            currentState = State.CHASING;
        }
        // The retreat timer starts at the moment of this hit and lasts BOSS_RETREAT_MS.
        if (!phaseTwoReached && isBossPhaseTwo()) {
            phaseTwoReached = true;
            bossRetreatUntil = lastHitFlashTime + BOSS_RETREAT_MS;
        }
        return hp == 0;
    }

    // ---------------------------------------------------------------- spells

    protected void beginSpellWindUp(int spellId) {
        isSpellWindingUp = true;
        spellWindUpId = spellId;
        spellWindUpStart = System.currentTimeMillis();
    }

    protected void tickSpellWindUp(long now, float playerX, float playerY) {
        // Fires once, on the first tick at or past SPELL_WIND_UP_MS after beginSpellWindUp, so the
        // subclass must call it every frame. While isSpellWindingUp is true, CHASING starts no
        // melee attack.
        if (isSpellWindingUp && now - spellWindUpStart >= SPELL_WIND_UP_MS) {
            isSpellWindingUp = false;
            onSpecialSpellWindUpComplete(spellWindUpId, now);
        }
    }

    protected void onSpecialSpellWindUpComplete(int spellId, long currentTime) {
    }

    // ---------------------------------------------------------------- movement

    /** 朝 (targetX, targetY) 走一步，不走进障碍 */
    protected void moveToTargetWithSpeed(float deltaSeconds, float moveSpeed) {
        float dx = targetX - x;
        float dy = targetY - y;
        float dist = (float) Math.hypot(dx, dy);
        // The 0.5 px dead zone keeps the enemy from jittering around its target.
        if (dist < 0.5f || deltaSeconds <= 0f) {
            return;
        }
        // The step is capped at the remaining distance so the enemy never overshoots. Example:
        // speed 100 over 16 ms gives a 1.6 px step.
        float step = Math.min(dist, moveSpeed * deltaSeconds);
        float nx = x + dx / dist * step;
        float ny = y + dy / dist * step;
        // x and y are tried separately, so an enemy blocked on one axis still slides along the
        // wall on the other.
        if (canStand(nx, y)) {
            x = nx;
        }
        if (canStand(x, ny)) {
            y = ny;
        }
        animTime += (long) (deltaSeconds * 1000);
        // The walking frame changes every 150 ms across four frames and the bob swings by 2 px
        // either way; both advance only while the enemy moves.
        animFrame = (int) (animTime / 150) % 4;
        bobOffset = (float) Math.sin(animTime / 120.0) * 2f;
    }

    /** 宠物跟随：设定目标并按 deltaSeconds 走过去（0 只转向） */
    public void petMoveTowards(float tx, float ty, float deltaSeconds) {
        targetX = tx;
        targetY = ty;
        moveToTargetWithSpeed(deltaSeconds, speed);
    }

    private boolean canStand(float wx, float wy) {
        if (map == null) {
            return true;
        }
        int gx = (int) (wx / MapGenerator.TILE_SIZE);
        int gy = (int) (wy / MapGenerator.TILE_SIZE);
        // Points outside the grid can never be stood on; the grid is indexed [row][column].
        return gy >= 0 && gx >= 0 && gy < map.length && gx < map[0].length
                && MapGenerator.checkCanPass(map, gx, gy);
    }

    // ---------------------------------------------------------------- update

    public void update(long deltaTime, float playerX, float playerY, int[][] map, int mapWidth, int mapHeight) {
        // Stored before the early return, so the movement checks always use the current map.
        this.map = map;
        // A stunned or frozen enemy skips the whole update: no movement, no state change and no
        // attack progress.
        if (!isAlive() || isStunned() || isFrozen()) {
            return;
        }
        long now = System.currentTimeMillis();
        float dt = deltaTime / 1000f;
        float dist = (float) Math.hypot(playerX - x, playerY - y);
        // During the phase-two retreat the enemy aims at the player's position mirrored through
        // itself, so it moves straight away from the player; an attack already under way finishes
        // first.
        if (isBossRetreating() && currentState != State.ATTACKING) {
            currentState = State.CHASING;
            targetX = x - (playerX - x);
            targetY = y - (playerY - y);
            moveToTargetWithSpeed(dt, speed);
            return;
        }
        switch (currentState) {
            case IDLE:
                if (dist <= propertyExtra.detectionRange) {
                    currentState = State.CHASING;
                } else {
                    wander(now, dt);
                }
                break;
            case CHASING:
                // Example: with detectionRange 300 the chase is dropped beyond 450 px.
                if (dist > propertyExtra.detectionRange * 1.5f && !uniqueBoss) {
                    currentState = State.IDLE;
                } else if (dist <= propertyExtra.attackRange && !isSpellWindingUp
                        && !availableAttackTypes.isEmpty() && now - lastAttackTime >= attackCooldown) {
                    startAttack(now);
                } else {
                    updateChasing(dt, playerX, playerY, map, mapWidth, mapHeight);
                }
                break;
            case ATTACKING:
                updateAttacking(now, dt, playerX, playerY);
                break;
            default:
                break;
        }
    }

    private void wander(long now, float dt) {
        if (now >= nextWanderTime) {
            // Targets are uniform in a square of ±200 px around home. They are chosen again every
            // 2 to 4 s and walked at 40% of speed.
            targetX = homeX + (RANDOM.nextFloat() * 2f - 1f) * WANDER_RADIUS;
            targetY = homeY + (RANDOM.nextFloat() * 2f - 1f) * WANDER_RADIUS;
            nextWanderTime = now + 2000 + RANDOM.nextInt(2000);
        }
        moveToTargetWithSpeed(dt, speed * 0.4f);
    }

    /** 追击：直奔玩家 */
    protected void updateChasing(float deltaSeconds, float playerX, float playerY,
                                 int[][] map, int mapWidth, int mapHeight) {
        // Subclasses may override this method; the map arguments are passed for them and are not
        // used here.
        targetX = playerX;
        targetY = playerY;
        moveToTargetWithSpeed(deltaSeconds, speed);
    }

    private void startAttack(long now) {
        currentState = State.ATTACKING;
        // The list cannot be empty here, because CHASING checks it before calling startAttack.
        currentAttackType = availableAttackTypes.get(RANDOM.nextInt(availableAttackTypes.size()));
        isWindingUp = true;
        isPounceRetreating = false;
        windUpStartTime = now;
    }

    private void updateAttacking(long now, float dt, float playerX, float playerY) {
        if (currentAttackType == null) {
            currentState = State.CHASING;
            return;
        }
        if (isWindingUp) {
            // During the wind-up the target follows the player, which sets the facing that ARC
            // hits use.
            targetX = playerX;
            targetY = playerY;
            if (now - windUpStartTime >= windUpDuration) {
                isWindingUp = false;
                lastAttackTime = now;
                attackStartTime = now;
                hitsDelivered = 0;
                strikeX = playerX;
                strikeY = playerY;
                leapFromX = x;
                leapFromY = y;
                // Subclass hook at release; the strike point and the leap origin are already
                // recorded when it runs.
                performAttack();
            }
            return;
        }
        long elapsed = now - attackStartTime;
        switch (currentAttackType) {
            case POUNCE:
                updatePounce(elapsed, dt, playerX, playerY);
                break;
            case SPIN_ATTACK:
                targetX = playerX;
                targetY = playerY;
                moveToTargetWithSpeed(dt, speed * 0.5f);
                // The number of spin hits is spinDuration / spinHitInterval in integer division.
                // With the defaults, 1000 / 350 gives 2 hits, at 0 and 350 ms, and the spin ends
                // at 1000 ms.
                deliverTimedHits(elapsed, spinHitInterval, (int) (spinDuration / Math.max(1, spinHitInterval)),
                        playerX, playerY, AttackShape.CIRCLE);
                if (elapsed >= spinDuration) {
                    endAttack();
                }
                break;
            case COMBO:
                deliverTimedHits(elapsed, comboHitInterval, comboHitCount, playerX, playerY, attackShape);
                if (hitsDelivered >= comboHitCount) {
                    endAttack();
                }
                break;
            case LEAP_SLAM:
                float t = Math.min(1f, elapsed / (float) LEAP_MS);
                // The leap sets x and y directly by linear interpolation over 500 ms, with no
                // canStand checks.
                x = leapFromX + (strikeX - leapFromX) * t;
                y = leapFromY + (strikeY - leapFromY) * t;
                if (t >= 1f) {
                    if (Math.hypot(playerX - x, playerY - y) <= LEAP_RADIUS) {
                        landHit();
                    }
                    endAttack();
                }
                break;
            default:
                endAttack();
                break;
        }
    }

    /** 扑击：冲向起扑时玩家的位置，落地判定一次，再略微后撤 */
    private void updatePounce(long elapsed, float dt, float playerX, float playerY) {
        if (!isPounceRetreating) {
            targetX = strikeX;
            targetY = strikeY;
            moveToTargetWithSpeed(dt, pounceFixedSpeed);
            // Arrival means within 4 px of the strike point. The 700 ms cap ends a dash that is
            // blocked or too long.
            boolean arrived = Math.hypot(strikeX - x, strikeY - y) < 4f;
            if (arrived || elapsed >= POUNCE_MAX_MS) {
                if (inReach(playerX, playerY, attackShape)) {
                    landHit();
                }
                isPounceRetreating = true;
                // Resetting the start time makes the 300 ms retreat count from the landing.
                attackStartTime = System.currentTimeMillis();
            }
            return;
        }
        targetX = x - (playerX - x);
        targetY = y - (playerY - y);
        moveToTargetWithSpeed(dt, speed);
        if (elapsed >= POUNCE_RETREAT_MS) {
            endAttack();
        }
    }

    /** 每隔 interval 判定一次，共 count 次 */
    private void deliverTimedHits(long elapsed, long interval, int count, float playerX, float playerY,
                                  AttackShape shape) {
        // Hit k, counting from 0, is due at k × interval, so the first is judged at release. The
        // loop catches up on several due hits in one long frame.
        while (hitsDelivered < count && elapsed >= hitsDelivered * interval) {
            hitsDelivered++;
            if (inReach(playerX, playerY, shape)) {
                landHit();
            }
        }
    }

    private boolean inReach(float playerX, float playerY, AttackShape shape) {
        float dx = playerX - x;
        float dy = playerY - y;
        // The reach radius is half the size plus 60, so 80 px for the default size 40.
        if (Math.hypot(dx, dy) > size / 2f + MELEE_REACH) {
            return false;
        }
        if (shape == AttackShape.ARC) {
            float fx = targetX - x;
            float fy = targetY - y;
            // A dot product of the facing and the player offset that is zero or more puts the
            // player in the front half-plane.
            return fx * dx + fy * dy >= 0f;
        }
        return true;
    }

    /** 一次命中：伤害浮动 ±20%，由引擎结算到玩家身上 */
    private void landHit() {
        // Example: attack 50 gives 20 to 30 per hit (50 × 0.8 to 1.2, halved). The floor of 1
        // means even attack 1 always does damage.
        pendingDamageToPlayer += Math.max(1, Math.round(attack * (0.8f + RANDOM.nextFloat() * 0.4f) / 2f));
    }

    private void endAttack() {
        // lastAttackTime is left alone here, so the cooldown still counts from the release.
        isPounceRetreating = false;
        currentState = State.CHASING;
    }

    /** 攻击出手时调用；各敌人按需实现 */
    protected abstract void performAttack();

    public abstract List<Item> getPossibleDropList();

    public abstract void onDraw(Canvas canvas, int offsetX, int offsetY);
}
