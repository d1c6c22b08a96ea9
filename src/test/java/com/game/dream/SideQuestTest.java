/*
 * Drives side quests end to end through GameScreen: each test starts a new game, talks to an NPC
 * by id and picks dialog options by their text. It then reads the quest record, bag, money and
 * toast from the RoleSystem, QuestSystem, ItemSystem and NpcSystem singletons straight after each
 * choice. Bag-full refusals are set up with fillBag, then relieved by taking one item off the last
 * stack before the same dialog is retried. The last test pauses the controller, calls
 * startNewGame, reads back the second listed slot and reopens the screen before checking what was
 * kept.
 */
package com.game.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.dream.bean.QuestInfo;
import com.game.dream.bean.RoleInfo;
import com.game.dream.enums.SkillType;
import com.game.dream.item.EquipCreator;
import com.game.dream.item.EquipmentItem;
import com.game.dream.item.ItemStack;
import com.game.dream.item.TreasureMapItem;
import com.game.dream.npc.MazeToken;
import com.game.dream.npc.Npc;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.MapSystem;
import com.game.dream.system.MazeSystem;
import com.game.dream.system.NpcSystem;
import com.game.dream.system.QuestSystem;
import com.game.dream.system.RoleSystem;
import com.game.dream.system.SaveSystem;
import com.game.dream.system.SkillSystem;
import com.game.dream.system.TitleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SideQuestTest {

    /**
     * Looked up on each call instead of held in a field, so it reflects the role after newGame or
     * readSlot.
     */
    private static RoleInfo role() {
        return RoleSystem.getInstance().getRoleInfo();
    }

    /**
     * Returns null for a quest that has not been started, which assertNull(quest(6)) relies on.
     */
    private static QuestInfo quest(int id) {
        return QuestSystem.getInstance().getQuestById(id);
    }

    /** Fills the bag up to `free` empty slots with swords. */
    private static void fillBag(int free) {
        // Loops until getSize reaches MAX_SIZE - free, adding one level-10 armour piece per pass;
        // with free 1 it stops one short of MAX_SIZE, with free 0 every slot is taken.
        while (ItemSystem.getInstance().getSize() < ItemSystem.MAX_SIZE - free) {
            ItemSystem.getInstance().addItem(EquipCreator.createEquip(10, EquipmentItem.Slot.ARMOR), 1);
        }
    }

    @Test
    public void qingfengGivesTheSwordQiBookAndASword() {
        GameScreen screen = GameScreen.newGame();
        // No free slot at all, so the reward must be refused and quest 6 must not even be created.
        fillBag(0);
        screen.talkTo(100111);
        screen.choose("领取剑气技能书");
        assertEquals("背包已满，请先整理后再来领取", screen.engine.getCenterToastText());
        assertNull(quest(6));

        // A second newGame drops the full bag, and open() builds a fresh screen on that state.
        GameScreen.newGame();
        screen = GameScreen.open();
        screen.talkTo(100111);
        screen.choose("领取剑气技能书");
        assertEquals(1, ItemSystem.getInstance().getItemCountByName("剑气技能书"));
        // Accepting also equips a sword in the weapon slot at once, not just adds the book.
        assertEquals("10级无级别剑", ItemSystem.getInstance().getEquippedItem(EquipmentItem.Slot.WEAPON).getName());
        assertTrue(quest(6).isCompleted());
        // The follow-up option is picked after the assertions, so they check the state right after
        // accepting.
        screen.choose("多谢道长");
    }

    @Test
    public void huinengSellsAChosenSkillBookForFiveThousand() {
        GameScreen screen = GameScreen.newGame();
        // 4999 is one short of the 5000 price, so the first try must end with the shortfall toast.
        role().setMoney(4999L);
        screen.talkTo(100112);
        screen.choose("布施5000金币");
        assertEquals("金钱不足，需要5000", screen.engine.getCenterToastText());

        role().setMoney(6000L);
        screen.talkTo(100112);
        screen.choose("布施5000金币");
        // A second choice picks which book; 6000 - 5000 leaves the 1000 asserted below.
        screen.choose("妙手回春技能书");
        assertEquals(1000L, role().getMoney());
        assertEquals(1, ItemSystem.getInstance().getItemCountByName("妙手回春技能书"));
        assertTrue(quest(7).isCompleted());
    }

    @Test
    public void xiaohuaCatIsFoundAtTheEdgeAndBroughtBackForCharms() {
        GameScreen screen = GameScreen.newGame();
        screen.talkTo(100104);
        screen.choose("我去找");
        Npc cat = NpcSystem.getInstance().findNpc(1001, 100197);
        // The cat must appear within 800 world px of a map border: x or y below 800 or above 9200.
        assertTrue(cat.getX() < 800 || cat.getX() > 9200 || cat.getY() < 800 || cat.getY() > 9200);
        assertTrue(cat.hasQuest());
        screen.choose("交给我");
        screen.talkTo(100197);

        // Bringing the cat back moves quest 8 to stage 1 and removes the cat NPC, so findNpc
        // returns null.
        screen.choose("带它回小花身边");
        assertEquals(1, quest(8).getStage());
        assertNull(NpcSystem.getInstance().findNpc(1001, 100197));

        // With the bag full the charm reward is refused and quest 8 stays incomplete.
        fillBag(0);
        screen.talkTo(100104);
        screen.choose("收下捕捉符");
        assertEquals("背包已满，请先整理后再来领取", screen.engine.getCenterToastText());
        assertFalse(quest(8).isCompleted());

        // Each fillBag stack holds one item, so taking one from the last stack empties it and
        // frees exactly one slot.
        ItemSystem.getInstance().removeFromStack(ItemSystem.getInstance().getItems().get(ItemSystem.getInstance().getSize() - 1), 1);
        screen.talkTo(100104);
        screen.choose("收下捕捉符");
        assertEquals(5, ItemSystem.getInstance().getItemCountByName("捕捉符"));
        assertTrue(quest(8).isCompleted());
        // Once completed, the quest giver no longer offers a quest.
        assertFalse(NpcSystem.getInstance().findNpc(1001, 100104).hasQuest());
    }

    @Test
    public void beggarSellsTheManualAfterTheLargeAlms() {
        GameScreen screen = GameScreen.newGame();
        screen.talkTo(100121);
        // Giving 5000 leaves 5000, below the 38888 price, so the purchase fails while stage 1 is
        // kept.
        screen.choose("给5000");
        screen.choose("38888拿下");
        assertEquals("金钱不足，需要38888", screen.engine.getCenterToastText());
        assertEquals(5000L, role().getMoney());
        assertEquals(1, quest(9).getStage());

        // 40000 - 38888 = 1112, the balance asserted below; stage 1 lets the next visit offer the
        // purchase directly.
        role().setMoney(40000L);
        screen.talkTo(100121);
        screen.choose("38888拿下");
        assertEquals(1112L, role().getMoney());
        assertEquals(1, ItemSystem.getInstance().getItemCountByName("《如来神掌》上册"));
        assertTrue(quest(9).isCompleted());
    }

    @Test
    public void chiefTrialFetchesTheTokenFromTheMazeForExpAndTreasureMaps() {
        GameScreen screen = GameScreen.newGame();
        screen.talkTo(100101);
        // Accepting and then 这就去 moves the player into map 2001.
        screen.choose("接受试炼");
        screen.choose("这就去");
        assertEquals(2001, MapSystem.getInstance().getCurrentMapId());

        MazeToken token = MazeSystem.getInstance().getVillageToken();
        assertNotNull(token);
        // Standing on the token and running 32 ms lets the update loop collect it into the bag.
        screen.engine.getPlayer().setPosition(token.getX(), token.getY());
        screen.run(32);
        assertTrue(token.isCollected());
        assertEquals(1, ItemSystem.getInstance().getItemCountByName("镇村令"));

        // Out through the entrance tiles, back to 清溪村.
        int[][] maze = MapSystem.getInstance().getMapInfo(2001).getMapData();
        float[] portal = GameScreen.findTile(maze, 202);
        // Other tests sample the player's tile at y + 16, so subtracting 16 puts that point on the
        // found tile.
        screen.engine.getPlayer().setPosition(portal[0], portal[1] - 16f);
        screen.run(16);
        assertEquals(1001, MapSystem.getInstance().getCurrentMapId());

        // One free slot is not enough for the reward, so the first handover is refused with the
        // space toast.
        fillBag(1);
        screen.talkTo(100101);
        screen.choose("交还镇村令");
        assertEquals("背包空间不足，至少再空出两格以放下藏宝图", screen.engine.getCenterToastText());
        // Emptying the last single-item stack raises the free slots from one to two.
        ItemSystem.getInstance().removeFromStack(ItemSystem.getInstance().getItems().get(ItemSystem.getInstance().getSize() - 1), 1);

        screen.talkTo(100101);
        screen.choose("交还镇村令");
        assertTrue(quest(10).isCompleted());
        assertEquals(0, ItemSystem.getInstance().getItemCountByName("镇村令"));
        // The handover lifts a new role to level 10, and the level_ten title must unlock within
        // the same call.
        assertEquals(10, role().getLevel());
        assertTrue("the level title comes at once", TitleSystem.getInstance().isUnlocked("level_ten"));
        // Counts stacks holding a treasure map, not item totals; three stacks are expected.
        int maps = 0;
        for (ItemStack stack : ItemSystem.getInstance().getItems()) {
            maps += stack.getItem() instanceof TreasureMapItem ? 1 : 0;
        }
        assertEquals(3, maps);
    }

    @Test
    public void questsBagSkillsAndLevelAreKeptAcrossSaveAndLoad() {
        GameScreen screen = GameScreen.newGame();
        screen.talkTo(100104);
        screen.choose("我去找");
        // The cat quest is accepted but not finished, so stage 0 must survive the reload.
        screen.choose("交给我");
        screen.talkTo(100111);
        screen.choose("领取剑气技能书");
        SkillSystem.getInstance().learnSkill(SkillType.MAIN_JinGangHuTi);
        // Target map 1002 and y 32000 are compared after loading.
        ItemSystem.getInstance().addItem(new TreasureMapItem(1002, 31000f, 32000f), 1);
        // Asserted as level 6 after the reload.
        RoleSystem.getInstance().addExperience(3000);
        // Recorded so the reload can be checked to restore the same spot.
        float catX = NpcSystem.getInstance().findNpc(1001, 100197).getX();
        screen.controller.pause();

        SaveSystem saves = SaveSystem.getInstance();
        saves.startNewGame(RuntimeEnvironment.getApplication());
        // An empty bag here proves the later checks come from the slot, not leftover state.
        assertEquals(0, ItemSystem.getInstance().getSize());
        // Index 1, not 0, selects the game paused before startNewGame.
        saves.readSlot(RuntimeEnvironment.getApplication(), saves.listSlots(RuntimeEnvironment.getApplication()).get(1).getId());
        GameScreen.open();

        assertEquals(0, quest(8).getStage());
        assertTrue(quest(6).isCompleted());
        assertEquals(catX, NpcSystem.getInstance().findNpc(1001, 100197).getX(), 0.01f);
        assertEquals(6, role().getLevel());
        assertNotNull(SkillSystem.getInstance().getPlayerSkill(SkillType.MAIN_JinGangHuTi));
        assertEquals("10级无级别剑", ItemSystem.getInstance().getEquippedItem(EquipmentItem.Slot.WEAPON).getName());
        assertEquals(1, ItemSystem.getInstance().getItemCountByName("剑气技能书"));
        // The cast expects the map in the second bag stack, after the skill book.
        TreasureMapItem map = (TreasureMapItem) ItemSystem.getInstance().getItems().get(1).getItem();
        assertEquals(1002, map.getTargetMapId());
        assertEquals(32000f, map.getTargetY(), 0.01f);
    }
}
