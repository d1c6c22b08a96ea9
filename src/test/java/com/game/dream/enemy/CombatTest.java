/*
 * Robolectric tests that drive a fresh GameScreen through combat, reading and adjusting the shared
 * RoleSystem, CombatSystem and MapSystem singletons. They cover killing a tiger, a tiger's wind-up
 * blow felling the player, the boatman's descent through three sea layers, boss spells, the
 * turtle's shell, phase two, the prince's pounce and boss drops. The helpers prepare state:
 * toughen keeps boss blows from ending a test, runRealTime pairs engine frames with real sleeps
 * because enemy timers read the wall clock, attackUntilHit retries across the cooldown, and bossOf
 * teleports the player to a boss. Each test begins with GameScreen.newGame before touching the
 * singletons.
 */
package com.game.dream.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.game.dream.GameScreen;
import com.game.dream.bean.AttackResult;
import com.game.dream.bean.MapInfo;
import com.game.dream.bean.RoleInfo;
import com.game.dream.figure.Player;
import com.game.dream.map.MapGenerator;
import com.game.dream.system.CombatSystem;
import com.game.dream.system.MapSystem;
import com.game.dream.system.RoleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The 1280x720 landscape mdpi screen is what ATTACK_X and ATTACK_Y are measured from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CombatTest {

    /**
     * Tap point 130 px in from the right and bottom edges, (1150, 590), which the kill test taps
     * to strike.
     */
    private static final float ATTACK_X = 1280f - 130f;
    private static final float ATTACK_Y = 720f - 130f;

    private static RoleInfo role() {
        return RoleSystem.getInstance().getRoleInfo();
    }

    private static CombatSystem combat() {
        return CombatSystem.getInstance();
    }

    /** Gives the role plenty of HP so that boss blows do not end the test. */
    private static void toughen() {
        // Max HP is raised before HP, so HP is never above the max at any step.
        role().setMaxHp(1_000_000);
        role().setHp(1_000_000);
    }

    /** Runs the engine for ms of wall-clock time, as the enemies' timers read it. */
    private static void runRealTime(GameScreen screen, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Each pass gives the engine a 16 ms frame and lets about 16 ms of wall-clock time pass,
        // so frame time and System.currentTimeMillis advance together.
        while (System.currentTimeMillis() < end) {
            screen.run(16);
            Thread.sleep(16);
        }
    }

    /** Strikes (waiting out the cooldown) until a blow lands. */
    private static AttackResult attackUntilHit(Player player) throws InterruptedException {
        while (true) {
            AttackResult result = combat().playerAttack(player);
            // A null result and a miss are both retried, so this loops forever if no blow can
            // land.
            if (result != null && result.isHit) {
                return result;
            }
            Thread.sleep(CombatSystem.PLAYER_ATTACK_COOLDOWN + 5);
        }
    }

    private static Enemy onlyEnemy() {
        // Fails unless exactly one enemy exists, which the boss layers are expected to hold.
        assertEquals(1, combat().getEnemies().size());
        return combat().getEnemies().get(0);
    }

    private static void walkOnto(GameScreen screen, int tile) {
        float[] spot = GameScreen.findTile(MapSystem.getInstance().getCurMapInfo().getMapData(), tile);
        // The player stands 16 px less in y than the tile's point, and one frame lets the engine
        // react to the tile.
        screen.engine.getPlayer().setPosition(spot[0], spot[1] - 16f);
        screen.run(16);
    }

    @Test
    public void killingATigerPaysItsRewardAndMayDropLoot() throws InterruptedException {
        GameScreen screen = GameScreen.newGame();
        assertEquals(CombatSystem.TIGER_COUNT, combat().getEnemies().size());
        Enemy tiger = combat().getEnemies().get(0);
        // The first tiger must spawn at least TIGER_MIN_DISTANCE from (5000, 5000).
        assertTrue(Math.hypot(tiger.getX() - 5000f, tiger.getY() - 5000f) >= CombatSystem.TIGER_MIN_DISTANCE);
        toughen();
        long money = role().getMoney();
        screen.engine.getPlayer().setPosition(tiger.getX() - 60f, tiger.getY());
        // The tiger is left with 1 HP so any landed blow kills it.
        tiger.takeDamage(tiger.hp - 1);
        // At most 20 taps, each followed by a wait just past the cooldown so the next tap can
        // strike.
        for (int i = 0; i < 20 && tiger.isAlive(); i++) {
            screen.tap(ATTACK_X, ATTACK_Y);
            Thread.sleep(CombatSystem.PLAYER_ATTACK_COOLDOWN + 10);
        }
        assertFalse(tiger.isAlive());
        assertEquals(money + tiger.getRewardMoney(), role().getMoney());
        // Exp equals the reward unless the gain raised the level, in which case only the level is
        // checked.
        assertTrue(role().getExp() == tiger.getRewardExp() || role().getLevel() > 1);
        assertTrue(screen.engine.getMessagePanel().getMessages().get(0).startsWith("击败老虎"));
        // Only the list of possible drops is checked, not whether an item fell.
        assertFalse(tiger.getPossibleDropList().isEmpty());
    }

    @Test
    public void aTigerHitsAfterItsWindUpAndAFallenPlayerWakesInTheVillage() throws InterruptedException {
        GameScreen screen = GameScreen.newGame();
        // On the village road, where nothing stands between them.
        Enemy tiger = combat().getEnemies().get(0);
        // The tiger stands 100 px left of the player on the same y.
        tiger.setX(4600f);
        tiger.setY(5000f);
        screen.engine.getPlayer().setPosition(4700f, 5000f);
        role().setHp(10);
        // After one 32 ms frame the tiger is winding up, and HP is still 10, so the blow has not
        // landed yet.
        screen.run(32);
        assertEquals(Enemy.State.ATTACKING, tiger.currentState);
        assertTrue(tiger.isWindingUp);
        assertEquals(10, role().getHp());

        // Two real seconds let the wind-up finish and the blow fell the player, who is then back
        // on map 1001 at START_X with full HP.
        runRealTime(screen, 2000);
        assertEquals(1001, MapSystem.getInstance().getCurrentMapId());
        assertEquals(MapGenerator.START_X, screen.engine.getPlayer().getX(), 0.01f);
        assertEquals(role().getMaxHp(), role().getHp());
    }

    @Test
    public void theBoatmanLeadsDownThroughThreeLayersWithTheirBosses() {
        GameScreen screen = GameScreen.newGame();
        // From map 1002, talking to 100207 and picking the option leads to layer 2002.
        screen.engine.teleportToMap(1002);
        screen.talkTo(100207);
        screen.choose("下海");
        assertEquals(2002, MapSystem.getInstance().getCurrentMapId());
        assertTrue(onlyEnemy() instanceof TurtleChancellor);
        MapInfo layer = MapSystem.getInstance().getCurMapInfo();
        assertEquals(layer.getExitRoomX(), onlyEnemy().getX(), 1f);

        // Tile 203 leads down a layer and 202 leads up: 2002 to 2007 to 2008, then back through
        // 2007 and 2002 to 1002.
        walkOnto(screen, 203);
        assertEquals(2007, MapSystem.getInstance().getCurrentMapId());
        assertTrue(onlyEnemy() instanceof SeaDragonPrince);
        walkOnto(screen, 203);
        assertEquals(2008, MapSystem.getInstance().getCurrentMapId());
        assertTrue(onlyEnemy() instanceof SeaDragonKing);
        walkOnto(screen, 202);
        assertEquals(2007, MapSystem.getInstance().getCurrentMapId());
        walkOnto(screen, 202);
        walkOnto(screen, 202);
        assertEquals(1002, MapSystem.getInstance().getCurrentMapId());
    }

    /** Puts the player 350 px left of the layer's boss, with plenty of HP. */
    private static Enemy bossOf(GameScreen screen, int mapId) {
        // One screen is reused across bosses, and each teleport swaps in that layer's single boss.
        screen.engine.teleportToMap(mapId);
        toughen();
        Enemy boss = onlyEnemy();
        screen.engine.getPlayer().setPosition(boss.getX() - 350f, boss.getY());
        return boss;
    }

    @Test
    public void everyBossSpellReachesThePlayerThroughItsZone() throws InterruptedException {
        GameScreen screen = GameScreen.newGame();
        SeaDragonKing king = (SeaDragonKing) bossOf(screen, 2008);
        // Spell 4 makes one lightning zone that hits for attack × 0.8 / 2, e.g. attack 100 costs
        // 40 HP; the player stands 350 px away, inside the 400 px slowing aura.
        king.onSpecialSpellWindUpComplete(4, System.currentTimeMillis());
        screen.run(16);
        assertEquals(1, combat().getLightningZones().size());
        assertEquals(1_000_000 - Math.round(king.getAttack() * 0.8f / 2f), role().getHp());
        assertTrue("aura slows within 400", combat().isPlayerSlowed());
        assertFalse(king.isPendingLightning());

        // Spell 3 adds getWaterBoltCount water zones after the lightning zone, so index 1 is
        // water.
        king.onSpecialSpellWindUpComplete(3, System.currentTimeMillis());
        screen.run(16);
        assertEquals(1 + king.getWaterBoltCount(), combat().getLightningZones().size());
        assertTrue(combat().getLightningZones().get(1).isWater());

        SeaDragonPrince prince = (SeaDragonPrince) bossOf(screen, 2007);
        // The zone list holds only the prince's bolts, and HP drops by a single attack × 0.8 / 2
        // share even with several bolts.
        prince.onSpecialSpellWindUpComplete(3, System.currentTimeMillis());
        screen.run(16);
        assertEquals(prince.getWaterBoltCount(), combat().getLightningZones().size());
        assertEquals(1_000_000 - Math.round(prince.getAttack() * 0.8f / 2f), role().getHp());

        TurtleChancellor turtle = (TurtleChancellor) bossOf(screen, 2002);
        // Spell 5 makes a seal zone that does no damage at first; after 750 ms and a frame it
        // deals attack × 0.6.
        turtle.onSpecialSpellWindUpComplete(5, System.currentTimeMillis());
        screen.run(16);
        assertEquals(1, combat().getSealZones().size());
        assertEquals(1_000_000, role().getHp());
        Thread.sleep(750);
        screen.run(16);
        assertEquals(1_000_000 - Math.round(turtle.getAttack() * 0.6f), role().getHp());
    }

    @Test
    public void theTurtlesShellCutsDamageAndReflectsSomeOfIt() throws InterruptedException {
        GameScreen screen = GameScreen.newGame();
        TurtleChancellor turtle = (TurtleChancellor) bossOf(screen, 2002);
        assertFalse(turtle.isBossPhaseTwo());
        // Damage of just over half the max HP enters phase two, and the next frame spawns one tide
        // pool.
        turtle.takeDamage(turtle.maxHp / 2 + 1);
        assertTrue(turtle.isBossPhaseTwo());
        screen.run(16);
        assertEquals(1, combat().getTidePools().size());
        // The pool's ticks would hurt the player too, and a blow must get past the turtle's defense.
        combat().getTidePools().clear();
        role().setAttack(5000);

        Player player = screen.engine.getPlayer();
        player.setPosition(turtle.getX() - 100f, turtle.getY());
        int hp = role().getHp();
        int turtleHp = turtle.hp;
        AttackResult result = attackUntilHit(player);
        // The turtle takes 20% of the blow, at least 1: a 3000 blow removes 600 HP, and after a
        // frame the player loses 30%, 900 HP.
        assertEquals(turtleHp - Math.max(1, Math.round(result.damageValue * 0.2f)), turtle.hp);
        screen.run(16);
        assertEquals(hp - Math.round(result.damageValue * 0.3f), role().getHp());
    }

    @Test
    public void onlyBossesHaveAPhaseTwoAndTheDragonPrincePounces() {
        Tiger tiger = new Tiger(0f, 0f);
        // At 1 HP, phase two must hold exactly when the tiger's level is BOSS.
        tiger.takeDamage(tiger.maxHp - 1);
        assertEquals(tiger.getEnemyLevel() == Enemy.EnemyLevel.BOSS, tiger.isBossPhaseTwo());

        boolean pounced = false;
        // Up to 24 fresh princes each chase a target 300 px to the right for one 16 ms frame,
        // stopping once one picks POUNCE.
        for (int i = 0; i < 24 && !pounced; i++) {
            SeaDragonPrince prince = new SeaDragonPrince(1000f, 1000f);
            prince.currentState = Enemy.State.CHASING;
            prince.update(16, 1300f, 1000f, null, 4800, 4800);
            pounced = prince.currentAttackType == Enemy.AttackType.POUNCE;
        }
        assertTrue(pounced);
    }

    @Test
    public void uniqueBossesAlwaysDropFromTheirScenePool() throws InterruptedException {
        GameScreen screen = GameScreen.newGame();
        SeaDragonKing king = (SeaDragonKing) bossOf(screen, 2008);
        assertEquals(4, king.getPossibleDropList().size());
        // The list is read twice and both reads give 4 entries.
        assertEquals(4, king.getPossibleDropList().size());
        screen.engine.getPlayer().setPosition(king.getX() - 100f, king.getY());
        // With 1 HP left the loop ends on the first landed blow, leaving exactly one ground item
        // that holds an item.
        king.takeDamage(king.hp - 1);
        while (king.isAlive()) {
            attackUntilHit(screen.engine.getPlayer());
        }
        assertEquals(1, screen.engine.getGroundItems().size());
        assertNotNull(screen.engine.getGroundItems().get(0).getItem());
    }
}
