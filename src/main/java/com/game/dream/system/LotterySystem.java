/*
 * Runs a timed lottery on saved state. A ticket costs 1000 silver and is given a random number
 * from 1 to 10000 for the current round. tickRealtime accumulates elapsed real time. Each full
 * interval settles the current round: it draws a winning number, pays by how close the ticket's
 * number is, and advances the round. Settlement results stay in the save record for
 * formatLastDrawSummary. TitleSystem is told of every purchase and every settled ticket.
 */
package com.game.dream.system;

import com.game.dream.GameEngine;
import com.game.dream.bean.LotteryInfo;
import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.SaveInfo;

import java.util.Locale;
import java.util.Random;

/**
 * 金陵彩：每 1000 银随机 1～10000，3 分钟按同一机制开奖。
 */
public class LotterySystem {

    public static final int TICKET_PRICE = 1000;
    public static final int NUMBER_MIN = 1;
    public static final int NUMBER_MAX = 10000;
    /** 开奖周期（毫秒） */
    public static final long DRAW_INTERVAL_MS = 3 * 60 * 1000L;

    public static final long PRIZE_EXACT = 8_000_000L;
    public static final long PRIZE_WITHIN_10 = 10_000L;
    public static final long PRIZE_WITHIN_100 = 500L;

    private static LotterySystem instance;
    /**
     * One generator produces both ticket numbers and winning numbers.
     */
    private final Random random = new Random();

    public static LotterySystem getInstance() {
        if (instance == null) {
            instance = new LotterySystem();
        }
        return instance;
    }

    /**
     * Returns null when no save is loaded. Otherwise it creates the record if absent and makes
     * sure the round number starts at 1.
     */
    private LotteryInfo getInfo() {
        SaveInfo saveInfo = SaveSystem.getInstance().getSaveInfo();
        if (saveInfo == null) {
            return null;
        }
        if (saveInfo.getLotteryInfo() == null) {
            saveInfo.setLotteryInfo(new LotteryInfo());
        }
        LotteryInfo info = saveInfo.getLotteryInfo();
        ensureDrawRound(info);
        return info;
    }

    private void ensureDrawRound(LotteryInfo info) {
        if (info.getCurrentDrawRound() <= 0) {
            info.setCurrentDrawRound(1);
        }
    }

    public int getCurrentDrawRound() {
        LotteryInfo info = getInfo();
        return info != null ? info.getCurrentDrawRound() : 1;
    }

    public long getMillisUntilDraw() {
        LotteryInfo info = getInfo();
        if (info == null) {
            return DRAW_INTERVAL_MS;
        }
        // Clamped at zero for the case where elapsed time has reached the interval but no tick has
        // settled it yet.
        long remain = DRAW_INTERVAL_MS - info.getPeriodElapsedMs();
        return remain > 0 ? remain : 0L;
    }

    public int getSecondsUntilDraw() {
        // Rounds up, so 1 ms left shows as 1 second, and only 0 ms shows as 0.
        return (int) ((getMillisUntilDraw() + 999) / 1000);
    }

    public boolean hasTicketForCurrentPeriod() {
        LotteryInfo info = getInfo();
        if (info == null || info.getTicketNumber() <= 0) {
            return false;
        }
        // A ticket stamped with a different round belongs to an earlier round and does not count.
        return info.getTicketDrawRound() == info.getCurrentDrawRound();
    }

    public int getCurrentPeriodTicketNumber() {
        LotteryInfo info = getInfo();
        if (info == null || !hasTicketForCurrentPeriod()) {
            return 0;
        }
        return info.getTicketNumber();
    }

    public long getSpendableSilver() {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (role == null) {
            return 0L;
        }
        return role.getMoney() + role.getBankMoney();
    }

    public boolean canAffordTicket() {
        return getSpendableSilver() >= TICKET_PRICE;
    }

    private boolean withdrawSilver(int amount) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (role == null || amount > role.getMoney() + role.getBankMoney()) {
            return false;
        }
        // The bank balance is taken first and only the remainder comes from the purse.
        long deficit = amount;
        long fromBank = Math.min(role.getBankMoney(), deficit);
        role.setBankMoney(role.getBankMoney() - fromBank);
        deficit -= fromBank;
        if (deficit > 0) {
            role.setMoney(role.getMoney() - deficit);
        }
        return true;
    }

    private void depositPrize(long amount) {
        if (amount <= 0) {
            return;
        }
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (role != null) {
            role.setMoney(role.getMoney() + amount);
        }
    }

    /**
     * 本期尚未购彩时购买，返回 [1,10000] 的选号；已注或余额不足返回 0。
     */
    public int buyTicket() {
        LotteryInfo info = getInfo();
        if (info == null) {
            return 0;
        }
        // One ticket per round: a repeat purchase returns 0 and charges nothing.
        if (hasTicketForCurrentPeriod()) {
            return 0;
        }
        if (!canAffordTicket()) {
            return 0;
        }
        if (!withdrawSilver(TICKET_PRICE)) {
            return 0;
        }
        // nextInt(10000) yields 0..9999, shifted to 1..10000, so a stored 0 always means no
        // ticket.
        int num = random.nextInt(NUMBER_MAX) + NUMBER_MIN;
        info.setTicketNumber(num);
        info.setTicketDrawRound(info.getCurrentDrawRound());
        TitleSystem.getInstance().onLotteryBuy();
        return num;
    }

    /**
     * Tiers are inclusive at 10 and 100. Example: diff 0 pays 8000000, diff 7 pays 10000, diff 55
     * pays 500, and diff 101 pays nothing.
     */
    public static long prizeForDifference(int diff) {
        if (diff == 0) {
            return PRIZE_EXACT;
        }
        if (diff <= 10) {
            return PRIZE_WITHIN_10;
        }
        if (diff <= 100) {
            return PRIZE_WITHIN_100;
        }
        return 0L;
    }

    public void tickRealtime(long deltaMs) {
        if (deltaMs <= 0) {
            return;
        }
        LotteryInfo info = getInfo();
        if (info == null) {
            return;
        }
        // The loop lets one large delta settle every round it covers. Example: elapsed 0 plus
        // 400000 ms settles two rounds and leaves 40000 ms toward the third.
        info.setPeriodElapsedMs(info.getPeriodElapsedMs() + deltaMs);
        while (info.getPeriodElapsedMs() >= DRAW_INTERVAL_MS) {
            info.setPeriodElapsedMs(info.getPeriodElapsedMs() - DRAW_INTERVAL_MS);
            int round = info.getCurrentDrawRound();
            // Settlement runs before the round number increments, so a ticket bought for this
            // round still matches it.
            settleDrawForRound(round);
            info.setCurrentDrawRound(round + 1);
        }
    }

    private void settleDrawForRound(int drawRound) {
        if (drawRound < 1) {
            return;
        }
        LotteryInfo info = getInfo();
        if (info == null) {
            return;
        }
        // Stops a round that is already recorded as settled from being drawn or paid a second
        // time.
        if (info.getLastSettledDrawRound() >= drawRound) {
            return;
        }
        int winning = random.nextInt(NUMBER_MAX) + NUMBER_MIN;
        info.setLastWinningNumber(winning);
        info.setLastDrawRound(drawRound);
        info.setLastSettledDrawRound(drawRound);

        // Only a ticket stamped with this exact round is paid. The ticket is then cleared, so the
        // next round starts without one.
        boolean hadTicket = info.getTicketNumber() > 0 && info.getTicketDrawRound() == drawRound;
        if (hadTicket) {
            int player = info.getTicketNumber();
            int diff = Math.abs(player - winning);
            long prize = prizeForDifference(diff);
            info.setLastPlayerNumber(player);
            info.setLastPrizeSilver(prize);

            info.setTicketNumber(0);
            info.setTicketDrawRound(0);

            if (prize > 0) {
                depositPrize(prize);
                notifyPrize(prize, player, winning, diff);
            }
            // Called even when the prize is zero. The flag is true only for the exact-match prize.
            TitleSystem.getInstance().onLotteryPrize(prize, prize >= PRIZE_EXACT);
        } else {
            info.setLastPlayerNumber(0);
            info.setLastPrizeSilver(0L);
        }
    }

    private void notifyPrize(long prize, int player, int winning, int diff) {
        // The message and display time depend on the prize: 4500 ms for the top prize, 3500 ms for
        // within 10, and 2500 ms otherwise.
        if (prize >= PRIZE_EXACT) {
            GameEngine.getInstance().showCenterToast(
                    "金陵彩中得头彩！号码 " + player + " 与开奖 " + winning + " 相同，得 " + prize + " 银！",
                    4500L);
        } else if (prize >= PRIZE_WITHIN_10) {
            GameEngine.getInstance().showCenterToast(
                    "金陵彩中奖！您的 " + player + " 与开奖 " + winning + " 仅差 " + diff + "，得 " + prize + " 银。",
                    3500L);
        } else {
            GameEngine.getInstance().showCenterToast(
                    "金陵彩小奖：号码接近开奖 " + winning + "，得 " + prize + " 银。", 2500L);
        }
    }

    /** 上一期开奖与你的结果 */
    public String formatLastDrawSummary() {
        LotteryInfo info = getInfo();
        if (info == null || info.getLastSettledDrawRound() < 1) {
            return "尚无一期开奖记录。";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("第 ").append(info.getLastDrawRound()).append(" 期开奖号：")
                .append(info.getLastWinningNumber()).append("。\n");
        // Nonzero only when the last settled round had a ticket, because settlement writes 0
        // otherwise.
        if (info.getLastPlayerNumber() > 0) {
            int diff = Math.abs(info.getLastPlayerNumber() - info.getLastWinningNumber());
            sb.append("您该期号码 ").append(info.getLastPlayerNumber()).append("，相差 ").append(diff).append(" 点");
            if (info.getLastPrizeSilver() > 0) {
                sb.append("，已兑 ").append(info.getLastPrizeSilver()).append(" 银入袋");
            } else {
                sb.append("，未中彩");
            }
            sb.append("。");
        } else {
            sb.append("您该期未购彩或号码已随往期结算。");
        }
        return sb.toString();
    }

    public String formatRules() {
        int sec = getSecondsUntilDraw();
        return "金陵彩每银千得一注，机摇号码 1\u201310000。满城烟花每三分钟开奖一期："
                + "完全相同得 8000000 银；相差 10 以内 10000 银；相差 100 以内 500 银。"
                + "每期仅限一注，先扣钱庄，不足扣身上银。\n"
                + "当前第 " + getCurrentDrawRound() + " 期，约 " + formatCountdown(sec) + " 后放烟花。";
    }

    /**
     * Example: 125 seconds gives 2 minutes and 05 seconds, with seconds zero-padded to two digits.
     */
    public static String formatCountdown(int totalSeconds) {
        int m = totalSeconds / 60;
        int s = totalSeconds % 60;
        return String.format(Locale.CHINA, "%d 分 %02d 秒", m, s);
    }
}
