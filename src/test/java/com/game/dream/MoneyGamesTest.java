/*
 * Robolectric tests of the money games in map 1002: the dice table, stock book, lottery and ring
 * toss, plus dividends, the old-price fix, market news and one layout check. They reach NPCs with
 * GameScreen.talkTo and tap buttons found through private Rect fields. They fix dice and random
 * numbers with setField and move game time with engine.update. The assertions take a new game's
 * purse to hold 10000 silver, and read the results back from the RoleSystem, GamblingSystem,
 * StockMarketSystem, LotterySystem and TitleSystem singletons.
 */
package com.game.dream;

import static com.game.dream.GameScreen.field;
import static com.game.dream.GameScreen.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.StockMarketInfo;
import com.game.dream.system.GamblingSystem;
import com.game.dream.system.LotterySystem;
import com.game.dream.system.RingTossSystem;
import com.game.dream.system.RoleSystem;
import com.game.dream.system.SaveSystem;
import com.game.dream.system.StockMarketSystem;
import com.game.dream.system.TitleSystem;
import com.game.dream.title.TitleStats;
import com.game.dream.ui.GamblingDiceOverlay;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MoneyGamesTest {

    private static RoleInfo role() {
        return RoleSystem.getInstance().getRoleInfo();
    }

    /**
     * Taps the centre of whatever Rect the owner holds under that name, so the test follows the
     * overlay's current layout.
     */
    private static void tapRect(GameScreen screen, Object owner, String rect) throws Exception {
        Rect r = (Rect) field(owner, rect);
        screen.tap(r.exactCenterX(), r.exactCenterY());
    }

    /** Plays one dice round on the open table, with the dice fixed to (d1, d2). */
    private static void playRound(GameScreen screen, Object dice, boolean big, int d1, int d2) throws Exception {
        // The bet is placed first and then the dice are forced. A start time of 0 lies long past,
        // so the one 16 ms frame is expected to finish the roll. btnAgain then returns to betting.
        tapRect(screen, dice, big ? "btnBetBig" : "btnBetSmall");
        setField(dice, "finalDie1", d1);
        setField(dice, "finalDie2", d2);
        setField(dice, "rollStartMs", 0L);
        screen.run(16);
        tapRect(screen, dice, "btnAgain");
    }

    /** Runs the game clock a whole day in two halves, so it passes midnight once: a new game day. */
    private static void nextGameDay(GameScreen screen) {
        screen.run(16);
        // 300,000 ms in all is taken as one game day.
        screen.engine.update(150_000L);
        screen.engine.update(150_000L);
    }

    @Test
    public void diceRoundsWinLoseAndSevenAndTheDailyCapLiftsNextDay() throws Exception {
        GameScreen screen = GameScreen.newGame();
        screen.engine.teleportToMap(1002);
        screen.talkTo(100202);
        screen.choose("押大小");
        Object dice = field(screen.engine, "diceOverlay");
        tapRect(screen, dice, "btnStakeNormal");
        long money = role().getMoney();
        // 4+5 = 9 counts as big: the normal stake wins 2000, then a small bet on 9 loses it back.
        playRound(screen, dice, true, 4, 5);
        assertEquals(money + 2000, role().getMoney());
        playRound(screen, dice, false, 4, 5);
        assertEquals(money, role().getMoney());
        // A 7 loses even on big and unlocks the seven_eater title.
        playRound(screen, dice, true, 3, 4);
        assertEquals(money - 2000, role().getMoney());
        assertTrue(TitleSystem.getInstance().isUnlocked("seven_eater"));
        tapRect(screen, dice, "closeButton");
        assertFalse(((Boolean) field(dice, "visible")));

        // Recording the full daily loss makes the next opening land in the BLOCKED phase.
        GamblingSystem.getInstance().recordNetResult(-GamblingSystem.DAILY_MAX_NET_LOSS);
        screen.talkTo(100202);
        screen.choose("押大小");
        assertEquals("BLOCKED", field(dice, "phase").toString());
        tapRect(screen, dice, "btnBlockedFarewell");

        // After one game day the cap is lifted and the table opens at stake selection again.
        nextGameDay(screen);
        assertFalse(GamblingSystem.getInstance().isDailyLossCapped());
        screen.talkTo(100202);
        screen.choose("押大小");
        assertEquals("STAKE_SELECT", field(dice, "phase").toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRoundThatReachesTheCapShowsItsLossAndTheCapHintAboveTheButtons() throws Exception {
        GameScreen screen = GameScreen.newGame();
        screen.engine.teleportToMap(1002);
        screen.talkTo(100202);
        screen.choose("押大小");
        GamblingDiceOverlay dice = (GamblingDiceOverlay) field(screen.engine, "diceOverlay");
        tapRect(screen, dice, "btnStakeNormal");
        // The net loss is left 2000 short of the cap, so losing a 2000 stake on 1+2 = 3 against
        // big reaches it exactly.
        GamblingSystem.getInstance().recordNetResult(-GamblingSystem.DAILY_MAX_NET_LOSS + 2000);
        tapRect(screen, dice, "btnBetBig");
        setField(dice, "finalDie1", 1);
        setField(dice, "finalDie2", 2);
        setField(dice, "rollStartMs", 0L);
        screen.run(16);
        // Native graphics mode draws real pixels, so the overlay can be painted into a 1280x720
        // bitmap and read back.
        Bitmap bmp = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        dice.draw(new Canvas(bmp));
        // The loss line and the cap hint each have a colour of their own; a covered pixel is
        // blended and no longer matches.
        int lossBottom = -1;
        int hintPixels = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int c = bmp.getPixel(x, y);
                // The last row with the loss colour is the bottom of the loss line. It must end
                // more than 4 px above btnAgain, and at least one pixel of the hint colour must
                // remain.
                if (c == Color.rgb(255, 200, 180)) {
                    lossBottom = y;
                } else if (c == Color.rgb(255, 180, 140)) {
                    hintPixels++;
                }
            }
        }
        assertTrue("loss line ends at " + lossBottom, lossBottom > 0
                && lossBottom < ((Rect) field(dice, "btnAgain")).top - 4);
        assertTrue(hintPixels > 0);
    }

    @Test
    public void stockBookBuysAndSellsAtTheQuotedPrice() throws Exception {
        GameScreen screen = GameScreen.newGame();
        screen.engine.teleportToMap(1002);
        // 300 in the bank is less than 100 shares cost, so the purse covers the rest.
        role().setBankMoney(300L);
        screen.talkTo(100203);
        screen.choose("翻看股簿");
        Object book = field(screen.engine, "stockBook");
        int price = StockMarketSystem.getInstance().getQuotes().get(0).price;
        long cost = StockMarketSystem.silverForShares(price, 100);
        tapRect(screen, book, "buy100");
        assertEquals(100, StockMarketSystem.getInstance().getQuotes().get(0).shares);
        // The bank pays first, the purse the rest.
        assertEquals(0L, role().getBankMoney());
        // With a cost of 1000, the bank goes to 0 and the purse to 10000 - 700 = 9300.
        assertEquals(10000L - (cost - 300L), role().getMoney());

        tapRect(screen, book, "sell100");
        assertEquals(0, StockMarketSystem.getInstance().getQuotes().get(0).shares);
        // The sale pays the whole cost into the bank, so buying and selling at the same quote
        // leaves no gain or loss. Each trade adds one to the counter.
        assertEquals(cost, role().getBankMoney());
        assertEquals(2L, TitleSystem.getInstance().getCounter(TitleStats.STOCK_TRADE));
    }

    @Test
    public void theStockKeeperTurnsAwayARoleWithoutMeans() {
        GameScreen screen = GameScreen.newGame();
        screen.engine.teleportToMap(1002);
        // With 100 silver the keeper's dialog shows only the unlock hint.
        role().setMoney(100L);
        screen.talkTo(100203);
        assertEquals(StockMarketSystem.getInstance().getUnlockHint(), screen.engine.getDialogBox().getText());
    }

    @Test
    public void aDividendIsPaidIntoTheBankOnTheSeventhDay() {
        GameScreen screen = GameScreen.newGame();
        StockMarketSystem market = StockMarketSystem.getInstance();
        // tryBuy returns a message; a successful buy is expected to start with 落契成功.
        assertTrue(market.tryBuy(StockMarketSystem.STOCK_HUI_CHUN, 10).startsWith("落契成功"));
        long bank = role().getBankMoney();
        // For DIVIDEND_EVERY_DAYS - 1 days nothing is paid. On the next day, game day 7, the 10
        // shares pay 20 into the bank.
        for (int day = 1; day < StockMarketSystem.DIVIDEND_EVERY_DAYS; day++) {
            nextGameDay(screen);
        }
        assertEquals(bank, role().getBankMoney());
        nextGameDay(screen);
        assertEquals(7, market.getGameDay());
        assertEquals(bank + 20L, role().getBankMoney());
        assertEquals(1L, TitleSystem.getInstance().getCounter(TitleStats.STOCK_DIVIDEND));
    }

    @Test
    public void lotteryTicketIsSoldOncePerRoundAndPaidAtTheDraw() throws Exception {
        GameScreen screen = GameScreen.newGame();
        screen.engine.teleportToMap(1002);
        role().setBankMoney(600L);
        screen.talkTo(100204);
        assertTrue(screen.engine.getDialogBox().getText().contains("先扣钱庄，不足扣身上银"));
        screen.choose("买一注");
        LotterySystem lottery = LotterySystem.getInstance();
        int number = lottery.getCurrentPeriodTicketNumber();
        assertTrue(number > 0);
        assertEquals(0L, role().getBankMoney());
        // A ticket costs 1000: the bank's 600 goes first and the purse pays 400.
        assertEquals(10000L - 400L, role().getMoney());

        screen.talkTo(100204);
        screen.choose("买一注");
        assertEquals("本期已购一注，待开奖后再来", screen.engine.getCenterToastText());
        // A second ticket in the same round is refused and the purse stays at 9600.
        assertEquals(9600L, role().getMoney());

        // The next draw rolls the ticket's own number: the exact prize.
        setField(lottery, "random", new Random() {
            @Override
            public int nextInt(int bound) {
                // Ignores bound and returns the ticket number's offset from NUMBER_MIN.
                return number - LotterySystem.NUMBER_MIN;
            }
        });
        // One draw interval of game time runs the draw and pays PRICE_EXACT.
        screen.engine.update(LotterySystem.DRAW_INTERVAL_MS);
        assertEquals(9600L + LotterySystem.PRIZE_EXACT, role().getMoney());
        assertTrue(TitleSystem.getInstance().isUnlocked("eight_million_dream"));

        // 500 is below the 1000 a ticket costs, so the sale is refused.
        role().setMoney(500L);
        screen.talkTo(100204);
        screen.choose("买一注");
        assertEquals("银两不足，一注需 1000 银", screen.engine.getCenterToastText());
    }

    @Test
    public void aRingTossRoundChargesPaysAndCounts() {
        GameScreen.newGame();
        RingTossSystem toss = RingTossSystem.getInstance();
        // Entry costs 200; payEntry returns true here and false at 199, taking nothing then.
        assertTrue(toss.payEntry());
        toss.awardSilver(350);
        // A round of 4 hits adds 4 to the hit counter and unlocks taoquan_sharp.
        toss.onRoundFinished(4, 350, 1);
        assertEquals(10000L - 200L + 350L, role().getMoney());
        assertEquals(4L, TitleSystem.getInstance().getCounter(TitleStats.RING_TOSS_HITS));
        assertTrue(TitleSystem.getInstance().isUnlocked("taoquan_sharp"));
        role().setMoney(199L);
        assertFalse(toss.payEntry());
        assertEquals(199L, role().getMoney());
    }

    @Test
    public void onlyAPriceBelowTheLiveFloorIsReadAsAnOldWholeSilverSave() {
        GameScreen.newGame();
        StockMarketSystem market = StockMarketSystem.getInstance();
        market.getQuotes();
        StockMarketInfo info = SaveSystem.getInstance().getSaveInfo().getStockMarketInfo();
        // 150 is left as it is, while 82 is read as whole silver and becomes 820 in tenths.
        info.getPrices()[0] = 150;
        market.getQuotes();
        assertEquals(150, info.getPrices()[0]);
        info.getPrices()[0] = 82;
        market.getQuotes();
        assertEquals(820, info.getPrices()[0]);

        // An old save of five stocks in whole silver: the four stocks added since start at their
        // base price in tenths, not ten times it.
        info.setPrices(new int[]{82, 105, 68, 58, 92});
        info.setPriceHistory(new int[5][7]);
        market.getQuotes();
        // The old 92 becomes 920, and index 5, which the old array lacked, starts at 880.
        assertEquals(920, info.getPrices()[4]);
        assertEquals(880, info.getPrices()[5]);
    }

    @Test
    public void marketNewsComesFromDifferentStocks() {
        GameScreen.newGame();
        StockMarketSystem market = StockMarketSystem.getInstance();
        Set<String> news = new HashSet<>();
        // 60 price ticks must produce more than 3 different news lines.
        for (int i = 0; i < 60; i++) {
            market.tickRealtime(StockMarketSystem.PRICE_UPDATE_INTERVAL_MS);
            news.add(market.getMarketNews());
        }
        assertTrue(news.size() > 3);
    }

    @Test
    public void aHalfShownBottomRowDoesNotSwallowTheBuyButton() throws Exception {
        GameScreen screen = GameScreen.newGame();
        screen.engine.teleportToMap(1002);
        screen.talkTo(100203);
        screen.choose("翻看股簿");
        Object book = field(screen.engine, "stockBook");
        Rect list = (Rect) field(book, "listArea");
        Rect buy = (Rect) field(book, "buy100");
        Rect[] rows = (Rect[]) field(book, "rowRects");
        Rect hanging = null;
        // A row whose top is inside the list but whose bottom reaches below the buy button's top
        // is half shown over the buttons; the last such row is kept.
        for (Rect row : rows) {
            if (row.top < list.bottom && row.bottom > buy.top) {
                hanging = row;
            }
        }
        assertTrue("a row hangs over the buttons", hanging != null);
        // A tap at the button's centre must still reach the buy button, buying 100 shares, rather
        // than the row over it.
        screen.tap(buy.exactCenterX(), buy.exactCenterY());
        assertEquals(100, StockMarketSystem.getInstance().getQuotes().get(0).shares);
        assertNotEquals(0, role().getMoney());
    }
}
