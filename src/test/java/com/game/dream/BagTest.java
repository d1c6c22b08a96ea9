/*
 * Robolectric tests of the bag on a 1280x720 landscape screen. Each one starts a new game through
 * GameScreen and fills the ItemSystem singleton directly. Most of them then open the bag with a
 * real tap, pick dialog options by their label, and check the centre toast, skill levels and item
 * counts. Together they cover skill books, treasure-map digging, walking onto ground items, stack
 * limits and the 20-slot bag.
 */
package com.game.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.game.dream.enums.SkillType;
import com.game.dream.item.ItemCreator;
import com.game.dream.item.TreasureMapItem;
import com.game.dream.system.ItemSystem;
import com.game.dream.system.RoleSystem;
import com.game.dream.system.SkillSystem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BagTest {

    /**
     * Screen point the tests tap to open the bag dialog.
     */
    private static final float BAG_X = 1215f;
    private static final float BAG_Y = 275f;

    private static int mapsInBag() {
        return ItemSystem.getInstance().getItemCountByName("藏宝图");
    }

    @Test
    public void bagListsItemsAndTeachesASkillBookOnce() {
        GameScreen screen = GameScreen.newGame();
        ItemSystem.getInstance().addItem(ItemCreator.createSkillBook(SkillType.MAIN_SwordQi), 2);
        ItemSystem.getInstance().addItem(ItemCreator.createCaptureCharm(), 5);
        screen.tap(BAG_X, BAG_Y);
        assertEquals("背包", screen.engine.getDialogBox().getSpeaker());
        assertTrue(screen.engine.getDialogBox().getText().contains("捕捉符 x5"));
        assertTrue(screen.engine.getDialogBox().getText().contains("武器：无"));
        // Each copy of a usable item gets its own option, so two books give two entries before 关闭.
        // The capture charms appear only in the text.
        assertEquals(Arrays.asList("使用 剑气技能书", "使用 剑气技能书", "关闭"), screen.engine.getDialogBox().getOptions());

        screen.choose("使用 剑气技能书");
        assertEquals("学会了「剑气」", screen.engine.getCenterToastText());
        assertEquals(1, SkillSystem.getInstance().getPlayerSkill(SkillType.MAIN_SwordQi).getLevel());
        // Learning the skill uses up one of the two books.
        assertEquals(1, ItemSystem.getInstance().getItemCountByName("剑气技能书"));

        screen.tap(BAG_X, BAG_Y);
        screen.choose("使用 剑气技能书");
        // Using a book for a skill already known is refused and uses up nothing, so the count
        // stays at 1.
        assertEquals("你已经会「剑气」了", screen.engine.getCenterToastText());
        assertEquals(1, ItemSystem.getInstance().getItemCountByName("剑气技能书"));
    }

    @Test
    public void treasureMapDigsOnlyOnItsMapWithinRange() {
        GameScreen screen = GameScreen.newGame();
        // This map's target is map 1002, but the new game stands on another map, so the dig is
        // refused and the map is kept.
        ItemSystem.getInstance().addItem(new TreasureMapItem(1002, 31000f, 32000f), 1);
        screen.tap(BAG_X, BAG_Y);
        screen.choose("挖宝 金陵(31000,32000)");
        assertEquals("宝藏在「金陵」，先去那张地图", screen.engine.getCenterToastText());
        assertEquals(1, mapsInBag());

        // The list is emptied in place so the next map is the only item in the bag.
        ItemSystem.getInstance().getItems().clear();
        ItemSystem.getInstance().addItem(new TreasureMapItem(1001, 4000f, 4000f), 1);
        screen.engine.getPlayer().setPosition(4000f, 4500f);
        screen.tap(BAG_X, BAG_Y);
        screen.choose("挖宝 清溪村(4000,4000)");
        // 500 away, 160 of which is within reach.
        assertEquals("还没到标记地点，大约还差 340 步", screen.engine.getCenterToastText());
        assertEquals(1, mapsInBag());

        long money = RoleSystem.getInstance().getRoleInfo().getMoney();
        // 100 away is inside the 160 reach, so this dig goes ahead and uses up the map.
        screen.engine.getPlayer().setPosition(4000f, 4100f);
        screen.tap(BAG_X, BAG_Y);
        screen.choose("挖宝 清溪村(4000,4000)");
        assertEquals(0, mapsInBag());
        // The reward is random. Either the purse grows, or the emptied bag now holds exactly one
        // item. The toast text is the failure message.
        boolean rewarded = RoleSystem.getInstance().getRoleInfo().getMoney() > money
                || ItemSystem.getInstance().getSize() == 1;
        assertTrue(screen.engine.getCenterToastText(), rewarded);
    }

    @Test
    public void groundItemIsPickedUpByWalkingOntoIt() {
        GameScreen screen = GameScreen.newGame();
        float x = screen.engine.getPlayer().getX();
        float y = screen.engine.getPlayer().getY();
        // The gem lies 100 px to the player's right; after 100 ms it is still on the ground, so it
        // was not picked up from there.
        screen.engine.spawnGroundItem(x + 100f, y, ItemCreator.createGemstone(2), 1);
        screen.run(100);
        assertEquals(1, screen.engine.getGroundItems().size());

        // A touch is pressed in the lower left and never lifted; the test expects the 600 ms that
        // follow to walk the player onto the gem.
        screen.touch(android.view.MotionEvent.ACTION_DOWN, 230f, 720f - 150f);
        screen.run(600);
        assertTrue(screen.engine.getGroundItems().isEmpty());
        assertEquals(1, ItemSystem.getInstance().getItemCountByName("2级宝石"));
        assertNotNull(screen.engine.getMessagePanel().getMessages());
        assertEquals("拾取 2级宝石 x1", screen.engine.getMessagePanel().getMessages().get(0));
    }

    @Test
    public void stacksFillUpToTheirSizeAndTheBagHoldsTwentySlots() {
        GameScreen.newGame();
        ItemSystem bag = ItemSystem.getInstance();
        // 150 charms fill one stack of 99 and leave 51 in a second slot.
        assertTrue(bag.addItem(ItemCreator.createCaptureCharm(), 150));
        assertEquals(2, bag.getSize());
        assertEquals(99, bag.getItems().get(0).getCount());
        for (int i = 0; i < 18; i++) {
            // Treasure maps do not stack, so these 18 take the bag from 2 slots to 20.
            assertTrue(bag.addItem(new TreasureMapItem(1001, i, i), 1));
        }
        assertEquals(20, bag.getSize());
        // 48 more tops the second stack up to 99. After that every stack is full and all 20 slots
        // are used, so both further adds fail.
        assertTrue(bag.addItem(ItemCreator.createCaptureCharm(), 48));
        assertFalse(bag.addItem(ItemCreator.createCaptureCharm(), 1));
        assertFalse(bag.addItem(new TreasureMapItem(1001, 1, 1), 1));
        // Taking 100 of the 198 charms empties one stack of 99 and takes 1 from the other, leaving
        // 98 in 19 slots.
        bag.removeItem("捕捉符", 100);
        assertEquals(19, bag.getSize());
        assertEquals(98, bag.getItemCountByName("捕捉符"));
    }
}
