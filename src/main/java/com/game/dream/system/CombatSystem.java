/*
 * The fighting on the current map. setupMap puts the map's enemies in place each time the map is
 * entered: tigers roaming 清溪村 outside the village, and one boss in the exit room of each undersea
 * maze layer. update moves the enemies, takes the blows that reach the player, turns the bosses'
 * pending spells into zones on the ground (lightning and water bolts, the seal), fires the turtle's
 * shell and the prince's rage pounce when they reach phase two and every 12 s after, applies the
 * reflected damage and the dragons' slowing aura, and pays out kills (counted for the titles).
 * The player's attack hits the nearest living enemy within reach. At 0 HP the player wakes in
 * 清溪村 with full HP.
 */
package com.game.dream.system;

import android.graphics.Canvas;

import com.game.dream.GameEngine;
import com.game.dream.bean.AttackResult;
import com.game.dream.bean.MapInfo;
import com.game.dream.bean.RoleInfo;
import com.game.dream.enemy.Enemy;
import com.game.dream.enemy.SeaDragonKing;
import com.game.dream.enemy.SeaDragonPrince;
import com.game.dream.enemy.Tiger;
import com.game.dream.enemy.TurtleChancellor;
import com.game.dream.figure.Player;
import com.game.dream.item.EquipmentItem;
import com.game.dream.item.Item;
import com.game.dream.map.MapGenerator;
import com.game.dream.panel.MessagePanel;
import com.game.dream.skill.DragonLightningZone;
import com.game.dream.skill.SeaSealZone;
import com.game.dream.skill.TidePool;
import com.game.dream.ui.FloatingText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 战斗系统。
 */
public class CombatSystem {

    /** 攻击距离：目标体型半径之外再加 */
    public static final float PLAYER_REACH = 90f;
    /**
     * Milliseconds between accepted player attacks; a call inside the window returns null without
     * restarting it.
     */
    public static final long PLAYER_ATTACK_COOLDOWN = 400L;
    public static final float CRIT_CHANCE = 0.15f;
    /**
     * Gap between phase-two skills; a single nextBossSkillTime serves the whole map, and setupMap
     * places at most one boss per map.
     */
    public static final long BOSS_SKILL_INTERVAL = 12000L;
    /** 普通敌人掉落概率；唯一 Boss 必掉 */
    public static final float DROP_CHANCE = 0.5f;
    /**
     * spawnTigers draws positions until the freshly cleared enemy list reaches this size, so the
     * map gets exactly twelve tigers.
     */
    public static final int TIGER_COUNT = 12;
    /** 老虎只在离村中心这么远之外出没（村子与田地之外） */
    public static final float TIGER_MIN_DISTANCE = 2800f;
    /**
     * Fractions of the caster's attack dealt by a seal drop and by each tide-pool tick; a tick
     * also slows the player for TIDE_SLOW_MS.
     */
    private static final float SEAL_DAMAGE_RATIO = 0.6f;
    private static final float TIDE_DAMAGE_RATIO = 0.25f;
    private static final long TIDE_SLOW_MS = 800L;
    /**
     * Each water bolt after the first waits this much longer, so bolt i lands i × 200 ms after the
     * first.
     */
    private static final long WATER_BOLT_STAGGER_MS = 200L;
    /** 水弹散布：spread 乘以此值得到离玩家的像素距离 */
    private static final float WATER_BOLT_SPREAD_PX = 10f;

    /**
     * Created on the first getInstance call; enemies, zones and timers live on this one object
     * across map changes.
     */
    private static CombatSystem instance;
    private final Random random = new Random();
    private final List<Enemy> enemies = new ArrayList<>();
    private final List<DragonLightningZone> lightningZones = new ArrayList<>();
    private final List<SeaSealZone> sealZones = new ArrayList<>();
    private final List<TidePool> tidePools = new ArrayList<>();
    /**
     * Wall-clock time of the last accepted attack; starting at 0 lets the first attack through.
     */
    private long lastPlayerAttack;
    /**
     * Reset to 0 in setupMap, so the first poll that finds the boss in phase two fires its skill
     * at once.
     */
    private long nextBossSkillTime;
    private long slowedUntil;
    /**
     * Set when damagePlayer brings HP to 0; while set, further damage is ignored, and update
     * clears it after the frame's damage.
     */
    private boolean playerDefeated;

    public static CombatSystem getInstance() {
        if (instance == null) {
            instance = new CombatSystem();
        }
        return instance;
    }

    public List<Enemy> getEnemies() {
        return enemies;
    }

    public List<DragonLightningZone> getLightningZones() {
        return lightningZones;
    }

    public List<SeaSealZone> getSealZones() {
        return sealZones;
    }

    public List<TidePool> getTidePools() {
        return tidePools;
    }

    /** 进图时重新布置敌人，清掉上张图的法术区域 */
    public void setupMap(MapInfo map) {
        // Zones hold their caster, so they are dropped together with the old enemies.
        enemies.clear();
        lightningZones.clear();
        sealZones.clear();
        tidePools.clear();
        nextBossSkillTime = 0L;
        switch (map.getMapId()) {
            case MapSystem.MAP_QINGXI:
                spawnTigers(map);
                break;
            case MapSystem.MAP_UNDERSEA_1:
                enemies.add(new TurtleChancellor(map.getExitRoomX(), map.getExitRoomY()));
                break;
            case MapSystem.MAP_UNDERSEA_2:
                enemies.add(new SeaDragonPrince(map.getExitRoomX(), map.getExitRoomY()));
                break;
            case MapSystem.MAP_UNDERSEA_3:
                enemies.add(new SeaDragonKing(map.getExitRoomX(), map.getExitRoomY()));
                break;
            default:
                break;
        }
    }

    private void spawnTigers(MapInfo map) {
        // Seeded by map id (1001 × 31 = 31031), so tigers stand on the same spots every time the
        // map is entered.
        Random placement = new Random(map.getMapId() * 31L);
        int[][] data = map.getMapData();
        // The map width serves as the centre on both axes: 5000 px on the 10000 px map.
        float centre = map.getMapWidth() / 2f;
        while (enemies.size() < TIGER_COUNT) {
            float x = 200f + placement.nextFloat() * (map.getMapWidth() - 400f);
            float y = 200f + placement.nextFloat() * (map.getMapHeight() - 400f);
            // A spot needs at least 2800 px from the centre and a passable cell, e.g. (8000, 5000)
            // is 3000 px away on cell (400, 250); (7000, 5000) at 2000 px is redrawn.
            if (Math.hypot(x - centre, y - centre) >= TIGER_MIN_DISTANCE
                    && MapGenerator.checkCanPass(data, (int) (x / MapGenerator.TILE_SIZE),
                            (int) (y / MapGenerator.TILE_SIZE))) {
                enemies.add(new Tiger(x, y));
            }
        }
    }

    public boolean isPlayerSlowed() {
        return System.currentTimeMillis() < slowedUntil;
    }

    private void slowPlayer(long durationMs) {
        // Takes the later end time, so a short slow never cuts a longer one short.
        slowedUntil = Math.max(slowedUntil, System.currentTimeMillis() + durationMs);
    }

    public void update(long deltaMs, Player player, MapInfo map) {
        // One clock read per frame is shared by the bosses' skill timers.
        long now = System.currentTimeMillis();
        float px = player.getX();
        float py = player.getY();
        // Dead enemies are skipped, so their queued damage and spells are never polled.
        for (Enemy enemy : enemies) {
            if (!enemy.isAlive()) {
                continue;
            }
            enemy.update(deltaMs, px, py, map.getMapData(), map.getMapWidth(), map.getMapHeight());
            // Whatever the enemy reports for this frame goes through damagePlayer, which ignores
            // values of 0 or less.
            damagePlayer(enemy.consumeDamageToPlayer());
            pollBossSkills(enemy, now, px, py);
        }
        updateZones(px, py);
        // Defeat is handled only after all enemies and zones have run, so one frame cannot wake
        // the player twice.
        if (playerDefeated) {
            playerDefeated = false;
            wakeInVillage();
        }
    }

    private void pollBossSkills(Enemy enemy, long now, float px, float py) {
        // Evaluated once per enemy before the type checks; only the prince and the turtle use it.
        boolean phaseSkill = enemy.isBossPhaseTwo() && now >= nextBossSkillTime;
        if (enemy instanceof SeaDragonKing) {
            SeaDragonKing king = (SeaDragonKing) enemy;
            if (king.isPendingLightning()) {
                // Lightning is centred where the player stands when the request is polled, not
                // where they move afterwards.
                lightningZones.add(new DragonLightningZone(px, py, king, false));
                king.consumeLightning();
            }
            if (king.isPendingWaterBolt()) {
                spawnWaterBolts(king, king.getWaterBoltCount(), king.getWaterBoltSpread(), px, py);
                king.consumeWaterBolt();
            }
            // Checked every frame, so staying in range keeps extending the slow.
            applyAura(king, king.getAuraRange(), king.getAuraSlowDuration(), px, py);
        } else if (enemy instanceof SeaDragonPrince) {
            SeaDragonPrince prince = (SeaDragonPrince) enemy;
            if (prince.isPendingWaterBolt()) {
                spawnWaterBolts(prince, prince.getWaterBoltCount(), prince.getWaterBoltSpread(), px, py);
                prince.consumeWaterBolt();
            }
            applyAura(prince, prince.getAuraRange(), prince.getAuraSlowDuration(), px, py);
            if (phaseSkill) {
                prince.beginRagePounce();
                // The timer restarts only when a skill fires.
                nextBossSkillTime = now + BOSS_SKILL_INTERVAL;
            }
        } else if (enemy instanceof TurtleChancellor) {
            TurtleChancellor turtle = (TurtleChancellor) enemy;
            if (turtle.isPendingSeal()) {
                sealZones.add(new SeaSealZone(px, py, turtle));
                turtle.consumeSeal();
            }
            // Reflected damage is collected every frame, in phase one as well.
            damagePlayer(turtle.consumeReflectDamage());
            if (phaseSkill) {
                turtle.beginPhaseShell();
                // The tide pool is placed at the turtle's own position, not the player's.
                tidePools.add(new TidePool(turtle.getX(), turtle.getY(), turtle));
                nextBossSkillTime = now + BOSS_SKILL_INTERVAL;
            }
        }
    }

    /** 第一发落在玩家脚下，其余绕玩家一圈，依次延迟落下 */
    private void spawnWaterBolts(Enemy caster, int count, float spread, float px, float py) {
        for (int i = 0; i < count; i++) {
            // Bolt 0 has radius 0 and lands on the player; the rest sit spread × 10 px away, e.g.
            // spread 3 gives 30 px.
            float radius = i == 0 ? 0f : spread * WATER_BOLT_SPREAD_PX;
            // Dividing by count − 1 spaces the ring bolts evenly: with count 5, bolts 1..4 get
            // 90°, 180°, 270° and 360°; Math.max keeps count 1 from dividing by zero.
            double angle = 2 * Math.PI * i / Math.max(1, count - 1);
            lightningZones.add(new DragonLightningZone(px + (float) Math.cos(angle) * radius,
                    py + (float) Math.sin(angle) * radius, caster, false, true, i * WATER_BOLT_STAGGER_MS));
        }
    }

    private void applyAura(Enemy boss, float range, long slowMs, float px, float py) {
        // Range is inclusive and measured to the boss's x and y.
        if (Math.hypot(px - boss.getX(), py - boss.getY()) <= range) {
            slowPlayer(slowMs);
        }
    }

    private void updateZones(float px, float py) {
        for (Iterator<DragonLightningZone> it = lightningZones.iterator(); it.hasNext(); ) {
            DragonLightningZone zone = it.next();
            // consumePulse runs before the position test, so each pulse is spent even while the
            // player stands outside; reversing the operands would spend a pulse only while the
            // player is inside.
            if (zone.consumePulse() && DragonLightningZone.contains(zone.getX(), zone.getY(), px, py)) {
                damagePlayer(Math.round(zone.getCaster().getAttack() * DragonLightningZone.DAMAGE_RATIO / 2f));
            }
            if (!zone.isActive()) {
                // Removal goes through the iterator, since removing from the list inside a
                // for-each would throw ConcurrentModificationException.
                it.remove();
            }
        }
        for (Iterator<SeaSealZone> it = sealZones.iterator(); it.hasNext(); ) {
            SeaSealZone zone = it.next();
            if (zone.consumeDrop() && SeaSealZone.contains(zone.getX(), zone.getY(), px, py)) {
                damagePlayer(Math.round(zone.getCaster().getAttack() * SEAL_DAMAGE_RATIO));
            }
            if (!zone.isActive()) {
                it.remove();
            }
        }
        for (Iterator<TidePool> it = tidePools.iterator(); it.hasNext(); ) {
            TidePool pool = it.next();
            if (pool.consumeTick() && TidePool.contains(pool.getX(), pool.getY(), px, py)) {
                damagePlayer(Math.round(pool.getCaster().getAttack() * TIDE_DAMAGE_RATIO));
                slowPlayer(TIDE_SLOW_MS);
            }
            if (!pool.isActive()) {
                it.remove();
            }
        }
    }

    private void damagePlayer(int damage) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        // Skipped while defeated, so later hits in the same frame neither show more text nor lower
        // HP again.
        if (damage <= 0 || role == null || playerDefeated) {
            return;
        }
        role.setHp(Math.max(0, role.getHp() - damage));
        GameEngine.getInstance().showFloatText("-" + damage, FloatingText.Type.HURT);
        // Only flags the defeat; update revives the player once the frame is done.
        if (role.getHp() == 0) {
            playerDefeated = true;
        }
    }

    private void wakeInVillage() {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        // HP is refilled before the teleport, so the player arrives with full HP.
        role.setHp(role.getMaxHp());
        GameEngine.getInstance().teleportToMap(MapSystem.MAP_QINGXI);
        GameEngine.getInstance().showCenterToast("你昏了过去……醒来时已在清溪村", 3000L);
    }

    /** 攻击最近的、够得着的活着的敌人；没有目标或还在冷却时返回 null */
    public AttackResult playerAttack(Player player) {
        long now = System.currentTimeMillis();
        // A call rejected by the cooldown shows nothing and leaves lastPlayerAttack unchanged.
        if (now - lastPlayerAttack < PLAYER_ATTACK_COOLDOWN) {
            return null;
        }
        Enemy target = null;
        double best = Double.MAX_VALUE;
        for (Enemy enemy : enemies) {
            double dist = Math.hypot(enemy.getX() - player.getX(), enemy.getY() - player.getY());
            // Reach is the target's half size plus 90 px, e.g. 120 px for size 60; pets are never
            // targets, and strict < keeps the first enemy on a tie.
            if (enemy.isAlive() && !enemy.isPet() && dist <= enemy.getSize() / 2f + PLAYER_REACH && dist < best) {
                best = dist;
                target = enemy;
            }
        }
        if (target == null) {
            GameEngine.getInstance().showCenterToast("附近没有可攻击的目标");
            return null;
        }
        // The cooldown starts only when a target was found; a miss still spends it.
        lastPlayerAttack = now;
        AttackResult result = rollAttack(target);
        GameEngine engine = GameEngine.getInstance();
        // Float text sits half the target's size above its y.
        float textY = target.getY() - target.getSize() / 2f;
        if (!result.isHit) {
            engine.showFloatTextAt("未命中", FloatingText.Type.DAMAGE, target.getX(), textY);
            return result;
        }
        engine.showFloatTextAt((result.isCrit ? "暴击 -" : "-") + result.damageValue,
                result.isCrit ? FloatingText.Type.CRIT : FloatingText.Type.DAMAGE, target.getX(), textY);
        // A true return from takeDamage triggers the kill payout.
        if (target.takeDamage(result.damageValue)) {
            onEnemyKilled(target);
        }
        return result;
    }

    /** 命中率随目标闪避降低（50%～95%），暴击翻倍，伤害减去目标四分之一防御 */
    private AttackResult rollAttack(Enemy target) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        EquipmentItem weapon = ItemSystem.getInstance().getEquippedItem(EquipmentItem.Slot.WEAPON);
        // Power is the role's attack plus the equipped weapon's, with 0 added when no weapon is
        // equipped.
        int power = role.getAttack() + (weapon != null ? weapon.getEquipItemInfo().getAttack() : 0);
        AttackResult result = new AttackResult();
        // Dodge 0 gives 0.95; dodge 4000 gives 0.95 − 0.2 = 0.75; dodge 9000 or more is held at
        // 0.5.
        float hitChance = Math.max(0.5f, Math.min(0.95f, 0.95f - target.getDodge() / 20000f));
        result.isHit = random.nextFloat() < hitChance;
        if (result.isHit) {
            result.isCrit = random.nextFloat() < CRIT_CHANCE;
            // Power 100 rolls 90..110, doubled on a crit; against defense 40 the 10-point cut
            // turns a 100 roll into 90, and the result never drops below 1.
            float roll = power * (0.9f + random.nextFloat() * 0.2f) * (result.isCrit ? 2f : 1f);
            result.damageValue = Math.max(1, Math.round(roll - target.getDefense() / 4f));
        }
        return result;
    }

    /** 击杀：经验与银两，可能在地上掉一件掉落池里的道具 */
    private void onEnemyKilled(Enemy enemy) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        RoleSystem.getInstance().addExperience(enemy.getRewardExp());
        // Experience goes through RoleSystem.addExperience, but money is written straight onto the
        // role.
        role.setMoney(role.getMoney() + enemy.getRewardMoney());
        TitleSystem.getInstance().onEnemyKill();
        GameEngine engine = GameEngine.getInstance();
        engine.addMessage("击败" + enemyName(enemy) + "，获得经验 " + enemy.getRewardExp()
                + "、银 " + enemy.getRewardMoney(), MessagePanel.MessageType.MONEY);
        List<Item> drops = enemy.getPossibleDropList();
        // A unique boss always drops when its list has items, other enemies half the time; one
        // item is picked uniformly and placed at the enemy's position.
        if (!drops.isEmpty() && (enemy.isUniqueBoss() || random.nextFloat() < DROP_CHANCE)) {
            engine.spawnGroundItem(enemy.getX(), enemy.getY(), drops.get(random.nextInt(drops.size())), 1);
        }
    }

    private static String enemyName(Enemy enemy) {
        if (enemy instanceof TurtleChancellor) {
            return "龟相";
        }
        if (enemy instanceof SeaDragonPrince) {
            return "龙太子";
        }
        if (enemy instanceof SeaDragonKing) {
            return "龙王";
        }
        // Tigers are the only other enemy setupMap creates, so the fallback names them.
        return "老虎";
    }

    /** 世界层：敌人，再画地上的法术区域 */
    public void draw(Canvas canvas, float cameraX, float cameraY) {
        // Camera offsets are rounded to whole pixels for the enemy and zone draw calls.
        int offsetX = Math.round(-cameraX);
        int offsetY = Math.round(-cameraY);
        // Tide pools go under the enemies; seals and lightning are drawn over them.
        for (TidePool pool : tidePools) {
            pool.draw(canvas, offsetX, offsetY);
        }
        for (Enemy enemy : enemies) {
            enemy.onDraw(canvas, offsetX, offsetY);
        }
        for (SeaSealZone zone : sealZones) {
            zone.draw(canvas, offsetX, offsetY);
        }
        for (DragonLightningZone zone : lightningZones) {
            zone.draw(canvas, offsetX, offsetY);
        }
    }
}
