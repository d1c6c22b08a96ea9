/*
 * Runs a two-dice betting table as a full-screen overlay. show() picks the starting phase from the
 * daily loss cap, and handleTouch() then moves it through stake choice, side choice, rolling and
 * result. update() advances the roll animation on the clock and settles the round exactly once;
 * draw() paints what the current phase needs. Money moves only through GamblingSystem: the stake
 * is withdrawn when the roll starts, twice the stake is deposited on a win, and the signed net is
 * recorded every round. Hit rectangles are computed only in show(), so draw() and handleTouch()
 * always share the same layout.
 */
package com.game.dream.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.game.dream.GameEngine;
import com.game.dream.bean.RoleInfo;
import com.game.dream.system.GamblingSystem;
import com.game.dream.system.RoleSystem;
import com.game.dream.system.TitleSystem;
import com.game.dream.utils.TouchUtil;

/**
 * 如意赌坊：两骰比点，大≥8 小≤6，七点庄家通吃。
 */
public class GamblingDiceOverlay {

    /**
     * Minimum gap between random face changes while rolling; over a 1900 ms roll that is at most
     * about 26 changes, fewer if frames come slower.
     */
    private static final long FLICKER_MS = 72L;
    /**
     * Total length of the roll animation; update() settles once this much time has passed, and
     * drawDiceScene() divides by it to get progress t from 0 to 1.
     */
    private static final long ROLL_MS = 1900L;

    /**
     * Transitions: show() or a capped result lead to BLOCKED; pickStakeTouch() moves STAKE_SELECT
     * to BET_SIDE; tryStartRoll() moves BET_SIDE to ROLLING; update() moves ROLLING to RESULT;
     * result buttons go back to BET_SIDE, STAKE_SELECT or BLOCKED.
     */
    private enum Phase {
        BLOCKED,
        STAKE_SELECT,
        BET_SIDE,
        ROLLING,
        RESULT
    }

    private boolean visible;
    private String dealerName;
    private Phase phase = Phase.STAKE_SELECT;
    /**
     * Zero means no stake is chosen. Only pickStakeTouch() sets a positive value, after its
     * checks, and the value is kept across "again" rounds.
     */
    private int stake;
    /**
     * Set just before beginRoll(); true wins on sums 8 to 12, false on 2 to 6.
     */
    private boolean betBig;

    /**
     * The outcome is fixed here at roll start. The faces shown during the animation are
     * decoration, and settlement reads only these two.
     */
    private int finalDie1;
    private int finalDie2;
    private int rollingFace1 = 1;
    private int rollingFace2 = 1;
    private long rollStartMs;
    private long lastFlickerMs;
    /**
     * Guards settleRoll() so it runs once per roll; update() returns early once this is true.
     */
    private boolean rollRevealed;
    /**
     * Signed result of the last round, +stake on a win and -stake otherwise; it picks the colour
     * of the plaque's last line.
     */
    private int lastNet;

    private String resultHeadline;
    private String resultDetail;
    /**
     * One-line message under the table. It is cleared by show(), by a roll start, by a successful
     * stake pick and by "again".
     */
    private String tableHint;

    /**
     * Each rectangle is filled once by layoutAll() and read by both drawing and hit testing, so
     * the visible buttons and their tap areas stay matched.
     */
    private final Rect panel = new Rect();
    private final Rect body = new Rect();
    private final Rect titleBar = new Rect();
    private final Rect closeButton = new Rect();
    private final Rect btnStakeLeisure = new Rect();
    private final Rect btnStakeNormal = new Rect();
    private final Rect btnStakeHigh = new Rect();
    private final Rect btnLeave = new Rect();
    private final Rect btnBetBig = new Rect();
    private final Rect btnBetSmall = new Rect();
    private final Rect btnChangeStake = new Rect();
    private final Rect btnAgain = new Rect();
    private final Rect btnChangeAfter = new Rect();
    private final Rect btnDone = new Rect();
    private final Rect btnBlockedFarewell = new Rect();

    /**
     * A null dealer name falls back to a default. The stake and hint are reset, and a capped day
     * opens straight into BLOCKED.
     */
    public void show(String dealerName) {
        this.dealerName = dealerName != null ? dealerName : "庄家";
        visible = true;
        if (GamblingSystem.getInstance().isDailyLossCapped()) {
            phase = Phase.BLOCKED;
        } else {
            phase = Phase.STAKE_SELECT;
        }
        stake = 0;
        tableHint = null;
        layoutAll();
    }

    /**
     * Only visibility and phase are reset here; show() clears the stake and hint on the next open.
     */
    public void hide() {
        visible = false;
        phase = Phase.STAKE_SELECT;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Worked example on a 1280x720 screen: the panel is 4..1276 by 4..716; closeW is max(96,
     * min(132, 1272/7=181)) = 132; body is 12..1268 by 116..692, width 1256, so each of the four
     * stake columns is (1256-30)/4 = 306 px.
     */
    private void layoutAll() {
        int sw = GameEngine.getScreenWidth();
        int sh = GameEngine.getScreenHeight();
        panel.set(4, 4, sw - 4, sh - 4);
        int closeW = Math.max(96, Math.min(132, panel.width() / 7));
        closeButton.set(panel.right - closeW - 10, panel.top + 8, panel.right - 10, panel.top + 54);
        titleBar.set(panel.left + 12, panel.top + 4, Math.max(panel.left + 80, closeButton.left - 12), panel.top + 56);
        // The 112 px header holds the striped banner (84 px) and the stat chips with baselines at
        // +80 and +108.
        int headerBottom = panel.top + 112;
        body.set(panel.left + 8, headerBottom, panel.right - 8, panel.bottom - 24);

        int gap = 10;
        // The stake row, the change-stake button and the result bar all sit in this same strip.
        // Only one phase's set is drawn and hit-tested at a time, so the overlap causes no
        // conflict.
        int footTop = panel.bottom - 90;
        int btnH = 56;

        int stakeCols = 4;
        int colW = (body.width() - gap * (stakeCols - 1)) / stakeCols;
        int x = body.left;
        btnStakeLeisure.set(x, footTop, x + colW, footTop + btnH);
        x += colW + gap;
        btnStakeNormal.set(x, footTop, x + colW, footTop + btnH);
        x += colW + gap;
        btnStakeHigh.set(x, footTop, x + colW, footTop + btnH);
        x += colW + gap;
        btnLeave.set(x, footTop, x + colW, footTop + btnH);

        int betGap = 28;
        // Bet buttons are clamped to 156..240 px wide. With a 1256 px body, 1256/3 = 418 clamps to
        // 240, the pair is 508 wide, and it starts at 640-254 = 386.
        int betBtnW = Math.min(240, Math.max(156, body.width() / 3));
        int betBtnH = btnH + 10;
        int betPairW = betBtnW * 2 + betGap;
        int betLeft = body.centerX() - betPairW / 2;
        int betY = body.centerY() + body.height() / 10;
        btnBetBig.set(betLeft, betY, betLeft + betBtnW, betY + betBtnH);
        btnBetSmall.set(betLeft + betBtnW + betGap, betY, betLeft + betPairW, betY + betBtnH);
        btnChangeStake.set(body.left + body.width() / 4, footTop, body.right - body.width() / 4, footTop + btnH);

        // Three equal result buttons, e.g. (1256-20)/3 = 412 px each; btnDone runs to body.right
        // so the integer-division remainder lands in the last button.
        int barW = (body.width() - gap * 2) / 3;
        btnAgain.set(body.left, footTop, body.left + barW, footTop + btnH);
        btnChangeAfter.set(body.left + barW + gap, footTop, body.left + barW * 2 + gap, footTop + btnH);
        btnDone.set(body.left + (barW + gap) * 2, footTop, body.right, footTop + btnH);

        int cy = body.centerY() + 48;
        int farewellW = body.width() / 3;
        // The farewell button is a third of the body wide, centred, 48 px below the body's middle,
        // under the two blocked-message lines.
        btnBlockedFarewell.set(body.centerX() - farewellW / 2, cy, body.centerX() + farewellW / 2, cy + btnH);
    }

    /**
     * Call once per frame. Outside an unrevealed roll it does nothing, so calling it in any phase
     * is harmless.
     */
    public void update() {
        if (!visible || phase != Phase.ROLLING || rollRevealed) {
            return;
        }
        long now = System.currentTimeMillis();
        // Settlement runs before the phase switches, so the headline and detail are already set
        // when draw() first paints the result plaque.
        if (now - rollStartMs >= ROLL_MS) {
            rollRevealed = true;
            settleRoll();
            phase = Phase.RESULT;
            return;
        }
        if (now - lastFlickerMs >= FLICKER_MS) {
            rollingFace1 = (int) (Math.random() * 6) + 1;
            rollingFace2 = (int) (Math.random() * 6) + 1;
            lastFlickerMs = now;
        }
    }

    /**
     * The stake was already withdrawn in tryStartRoll(), so a loss only records the net. A win
     * deposits stake*2, the stake back plus equal winnings, for a net of +stake. Example: stake
     * 500, dice 3+5=8, bet big gives a 1000 deposit and net +500; bet small on the same roll gives
     * net -500.
     */
    private void settleRoll() {
        GamblingSystem gambling = GamblingSystem.getInstance();
        int sum = finalDie1 + finalDie2;
        // A sum of seven loses whichever side was chosen; it is checked before the side
        // comparison, which would not cover it.
        if (sum == 7) {
            lastNet = -stake;
            gambling.recordNetResult(lastNet);
            TitleSystem.getInstance().onGambleBet(betBig, sum, false, lastNet, stake);
            resultHeadline = "七点通杀";
            resultDetail = "恰好七点，庄家通吃。净 " + lastNet + " 银";
        } else {
            // Big wins on 8..12 and small on 2..6, so seven is the only sum that no side can win.
            boolean win = betBig ? sum >= 8 : sum <= 6;
            if (win) {
                lastNet = stake;
                gambling.depositWinnings(stake * 2L);
                gambling.recordNetResult(lastNet);
                TitleSystem.getInstance().onGambleBet(betBig, sum, true, lastNet, stake);
                resultHeadline = "押中了";
                resultDetail = "净赢 " + stake + " 银，" + (stake * 2) + " 银已入袋";
            } else {
                lastNet = -stake;
                gambling.recordNetResult(lastNet);
                TitleSystem.getInstance().onGambleBet(betBig, sum, false, lastNet, stake);
                resultHeadline = "未中";
                resultDetail = "手气差点，输掉 " + stake + " 银";
            }
        }
        // The comeback check gets the daily net after this round's result has been recorded.
        TitleSystem.getInstance().onGambleComeback(gambling.getDailyNetSilver());
        // If this round reached the cap, the hint is shown now, and the result buttons will then
        // lead to BLOCKED.
        if (gambling.isDailyLossCapped()) {
            tableHint = "今日输额已满，请明日再来";
        }
    }

    /**
     * The final faces are drawn before any animation. lastFlickerMs starts at the roll start, so
     * the first face change comes one flicker interval later. rollRevealed is reset so update()
     * runs again.
     */
    private void beginRoll() {
        finalDie1 = (int) (Math.random() * 6) + 1;
        finalDie2 = (int) (Math.random() * 6) + 1;
        rollStartMs = System.currentTimeMillis();
        lastFlickerMs = rollStartMs;
        rollRevealed = false;
        rollingFace1 = (int) (Math.random() * 6) + 1;
        rollingFace2 = (int) (Math.random() * 6) + 1;
        phase = Phase.ROLLING;
        tableHint = null;
    }

    /**
     * Painting goes back to front: dim screen, panel frame, banner, header, table, rules, hint,
     * phase content, then the result plaque on top. A new Paint is created each frame, and every
     * helper sets the style, colour and size it relies on.
     */
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        int sw = GameEngine.getScreenWidth();
        int sh = GameEngine.getScreenHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(195, 12, 10, 8));
        canvas.drawRect(0, 0, sw, sh, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(44, 38, 32));
        canvas.drawRoundRect(panel.left, panel.top, panel.right, panel.bottom, 16, 16, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.rgb(178, 138, 72));
        canvas.drawRoundRect(panel.left + 2, panel.top + 2, panel.right - 2, panel.bottom - 2, 14, 14, paint);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.argb(120, 220, 190, 120));
        canvas.drawRoundRect(panel.left + 6, panel.top + 6, panel.right - 6, panel.bottom - 6, 12, 12, paint);
        paint.setStyle(Paint.Style.FILL);

        drawGreenGoldValance(canvas, paint);
        drawHeader(canvas, paint);
        // The close button is hidden while rolling, matching handleTouch(), which ignores every
        // tap in that phase.
        if (phase != Phase.ROLLING) {
            drawClose(canvas, paint);
        }
        drawTable(canvas, paint);
        drawRulesLine(canvas, paint);
        if (tableHint != null) {
            drawTableHint(canvas, paint, tableHint);
        }

        switch (phase) {
            case BLOCKED:
                drawBlocked(canvas, paint);
                break;
            case STAKE_SELECT:
                drawStakeButtons(canvas, paint);
                break;
            case BET_SIDE:
                drawBetButtons(canvas, paint);
                break;
            case ROLLING:
            case RESULT:
                drawDiceScene(canvas, paint);
                break;
            default:
                break;
        }

        if (phase == Phase.RESULT) {
            drawResultPlaque(canvas, paint);
            drawResultButtons(canvas, paint);
        }
    }

    /** 赌坊招牌横幅（墨绿与金色条纹）。 */
    private void drawGreenGoldValance(Canvas canvas, Paint paint) {
        // The banner spans panel.top+8 to +84. With eight stripes each stripe is 76/8 = 9.5 px
        // tall, and the four colours cycle twice.
        int awBottom = panel.top + 84;
        // 横向色条轮替拼出横幅
        int stripes = 8;
        float stripeH = (float) (awBottom - panel.top - 8) / stripes;
        int[] colors = {
                Color.rgb(36, 68, 52),
                Color.rgb(52, 88, 64),
                Color.rgb(118, 96, 48),
                Color.rgb(42, 58, 46),
        };
        for (int i = 0; i < stripes; i++) {
            paint.setColor(colors[i % colors.length]);
            canvas.drawRect(panel.left + 8, panel.top + 8 + i * stripeH, panel.right - 8, panel.top + 8 + (i + 1) * stripeH, paint);
        }
        paint.setColor(Color.rgb(68, 52, 36));
        canvas.drawRect(panel.left + 8, awBottom - 2, panel.right - 8, awBottom + 5, paint);
    }

    private void drawHeader(Canvas canvas, Paint paint) {
        float titleCx = titleBar.centerX();
        // The baseline is placed at 68% of the title bar height so that the glyphs, which sit
        // above the baseline, look vertically centred.
        float titleCy = titleBar.top + titleBar.height() * 0.68f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(255, 232, 175));
        paint.setTextSize(fitTextSize(paint, "如意赌坊", titleBar.width() - 4f, 28f, 38f));
        paint.setShadowLayer(6f, 0f, 2f, Color.argb(180, 20, 40, 28));
        canvas.drawText("如意赌坊", titleCx, titleCy, paint);
        paint.clearShadowLayer();

        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        GamblingSystem g = GamblingSystem.getInstance();
        long dayNet = g.getDailyNetSilver();
        // Zero and positive values get an explicit plus ("今日 +0"); negative values already carry
        // their minus sign.
        String dayStr = (dayNet >= 0 ? "今日 +" : "今日 ") + dayNet;
        float y = panel.top + 80;
        // The four chips are centred at 20% and 44% in from each side. A missing role shows 0 for
        // both carried and stored silver.
        drawStatChip(canvas, paint, panel.left + panel.width() * 0.20f, y, "身上 " + (role != null ? role.getMoney() : 0));
        drawStatChip(canvas, paint, panel.left + panel.width() * 0.44f, y, "柜中 " + (role != null ? role.getBankMoney() : 0));
        drawStatChip(canvas, paint, panel.right - panel.width() * 0.44f, y, "可用 " + g.getSpendableSilver());
        drawStatChip(canvas, paint, panel.right - panel.width() * 0.20f, y, dayStr);
        float y2 = panel.top + 108;
        drawStatChip(canvas, paint, panel.centerX(), y2, "庄家 · " + dealerName);
    }

    /**
     * The chip box spans 24 px above to 12 px below the text baseline cy and is 12 px wider than
     * the measured text on each side.
     */
    private void drawStatChip(Canvas canvas, Paint paint, float cx, float cy, String text) {
        paint.setTextSize(22f);
        float tw = paint.measureText(text);
        float pad = 12f;
        float l = cx - tw / 2f - pad;
        float r = cx + tw / 2f + pad;
        float t = cy - 24f;
        float b = cy + 12f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(210, 42, 58, 48));
        canvas.drawRoundRect(l, t, r, b, 7, 7, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.rgb(196, 154, 88));
        canvas.drawRoundRect(l, t, r, b, 7, 7, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 240, 210));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, cx, cy, paint);
    }

    private void drawClose(Canvas canvas, Paint paint) {
        drawWoodButton(canvas, paint, closeButton, "离开", 31f);
    }

    private void drawTable(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(32, 72, 52));
        canvas.drawRoundRect(body.left, body.top, body.right, body.bottom, 14, 14, paint);
        paint.setColor(Color.rgb(38, 82, 58));
        canvas.drawRoundRect(body.left + 6, body.top + 6, body.right - 6, body.bottom - 6, 12, 12, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.argb(150, 196, 154, 88));
        canvas.drawRoundRect(body.left + 2, body.top + 2, body.right - 2, body.bottom - 2, 13, 13, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawRulesLine(Canvas canvas, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.argb(200, 235, 240, 220));
        paint.setTextSize(22f);
        canvas.drawText("两骰比点 · 大≥8 小≤6 · 七点庄吃", body.centerX(), body.top + 28, paint);
        // The stake line appears only once a stake exists in BET_SIDE. ROLLING and RESULT reuse
        // the same y for the chosen side, so the two lines never overlap.
        if (phase == Phase.BET_SIDE && stake > 0) {
            paint.setColor(Color.rgb(255, 228, 150));
            paint.setTextSize(25f);
            canvas.drawText("本局筹码 " + stake + " 银 · 中得 " + (stake * 2) + " 银", body.centerX(), body.top + 52, paint);
        }
        if (phase == Phase.ROLLING || phase == Phase.RESULT) {
            String side = betBig ? "大" : "小";
            paint.setTextSize(23f);
            paint.setColor(Color.rgb(255, 210, 170));
            canvas.drawText("已押 " + side + " · " + stake + " 银", body.centerX(), body.top + 52, paint);
        }
    }

    private void drawTableHint(Canvas canvas, Paint paint, String hint) {
        paint.setTextSize(22f);
        paint.setColor(Color.rgb(255, 180, 140));
        paint.setTextAlign(Paint.Align.CENTER);
        // The hint baseline is 100 px above body.bottom, which is 34 px above the button strip at
        // footTop (body.bottom-66).
        canvas.drawText(hint, body.centerX(), body.bottom - 100, paint);
    }

    private void drawBlocked(Canvas canvas, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(255, 220, 180));
        paint.setTextSize(26f);
        canvas.drawText("今日输足 50000 银", body.centerX(), body.centerY() - 20, paint);
        paint.setTextSize(20f);
        paint.setColor(Color.argb(220, 220, 200, 180));
        canvas.drawText("钱麻子摆手让你明日再来", body.centerX(), body.centerY() + 16, paint);
        drawWoodButtonFitted(canvas, paint, btnBlockedFarewell, "告辞", 30f, 22f);
    }

    private void drawStakeButtons(Canvas canvas, Paint paint) {
        GamblingSystem g = GamblingSystem.getInstance();
        drawWoodButtonFitted(canvas, paint, btnStakeLeisure, "闲玩 500", 28f, 17f);
        drawWoodButtonFitted(canvas, paint, btnStakeNormal, "常态 2000", 28f, 17f);
        // The locked high-stake button is still drawn with a grey outline over it and can still be
        // tapped; pickStakeTouch() then answers with a hint instead of a stake.
        String highLabel = g.canUseHighRoller() ? "豪客 10000" : "15级解锁";
        drawWoodButtonFitted(canvas, paint, btnStakeHigh, highLabel, 28f, 15f);
        if (!g.canUseHighRoller()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setColor(Color.argb(120, 120, 120, 120));
            canvas.drawRoundRect(btnStakeHigh.left, btnStakeHigh.top, btnStakeHigh.right, btnStakeHigh.bottom, 10, 10, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        drawWoodButtonFitted(canvas, paint, btnLeave, "不赌了", 28f, 20f);
    }

    private void drawBetButtons(Canvas canvas, Paint paint) {
        drawWoodButtonFitted(canvas, paint, btnBetBig, "押大", 30f, 22f);
        drawWoodButtonFitted(canvas, paint, btnBetSmall, "押小", 30f, 22f);
        drawWoodButtonFitted(canvas, paint, btnChangeStake, "换筹码", 30f, 22f);
    }

    private void drawResultButtons(Canvas canvas, Paint paint) {
        boolean capped = GamblingSystem.getInstance().isDailyLossCapped();
        // Only the label changes when capped. A tap on this button is still handled and goes to
        // BLOCKED.
        drawWoodButtonFitted(canvas, paint, btnAgain, capped ? "今日已满" : "再来一局", 28f, 20f);
        drawWoodButtonFitted(canvas, paint, btnChangeAfter, "换筹码", 28f, 20f);
        drawWoodButtonFitted(canvas, paint, btnDone, "不赌了", 28f, 20f);
    }

    /**
     * Keeps 7 px of padding on each side; the label shrinks from maxSize toward minSize until it
     * fits.
     */
    private void drawWoodButtonFitted(Canvas canvas, Paint paint, Rect r, String label, float maxSize, float minSize) {
        float size = fitTextSize(paint, label, r.width() - 14f, minSize, maxSize);
        drawWoodButton(canvas, paint, r, label, size);
    }

    private void drawWoodButton(Canvas canvas, Paint paint, Rect r, String label, float textSize) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(92, 58, 42));
        canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, 10, 10, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.rgb(196, 154, 88));
        canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, 10, 10, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 236, 200));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting (descent+ascent)/2 moves the baseline down to centre
        // the glyph box; e.g. ascent -28 and descent 7 give centerY+10.5.
        float ty = r.centerY() - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(label, r.centerX(), ty, paint);
    }

    private void drawDiceScene(Canvas canvas, Paint paint) {
        // RESULT always counts as fully elapsed. During a roll the elapsed time is clamped so t
        // never exceeds 1, even on a frame drawn before update() reveals.
        long elapsed = phase == Phase.RESULT
                ? ROLL_MS
                : Math.min(ROLL_MS, System.currentTimeMillis() - rollStartMs);
        float t = Math.min(1f, elapsed / (float) ROLL_MS);
        boolean showFinal = phase == Phase.RESULT || rollRevealed;

        // The die is at most 140 px, 20% of body width or 14% of body height; for a 1256x576 body
        // that is 0.14*576 ≈ 80.6 px.
        float dieSize = Math.min(140f, Math.min(body.width() * 0.20f, body.height() * 0.14f));
        float cx = body.centerX();
        float cy = body.centerY() - body.height() * 0.06f;
        // Centres sit 0.92 sizes either side of the middle, leaving a gap of 0.84 sizes between
        // the dice.
        float cx1 = cx - dieSize * 0.92f;
        float cx2 = cx + dieSize * 0.92f;

        // Bobbing amplitude decays from 18 px at t=0 to 10.8 px at t=1 and is 0 once revealed.
        // Sine and cosine at different rates keep the two dice out of step.
        float shakeAmp = showFinal ? 0f : (18f * (1f - 0.4f * t));
        float oy1 = (float) Math.sin(elapsed * 0.022) * shakeAmp;
        float oy2 = (float) Math.cos(elapsed * 0.019) * shakeAmp;
        float rot1 = showFinal ? 0f : (float) Math.sin(elapsed * 0.031) * 18f;
        float rot2 = showFinal ? 0f : (float) Math.cos(elapsed * 0.027) * -16f;

        float bowlL = body.left + body.width() * 0.12f;
        float bowlR = body.right - body.width() * 0.12f;
        float bowlT = cy + dieSize * 0.35f;
        float bowlB = cy + dieSize * 1.25f;
        paint.setStyle(Paint.Style.FILL);
        // The bowl shadow lightens once the final faces are shown.
        paint.setColor(Color.argb(showFinal ? 70 : 110, 40, 28, 22));
        canvas.drawOval(bowlL, bowlT, bowlR, bowlB, paint);

        int f1 = showFinal ? finalDie1 : rollingFace1;
        int f2 = showFinal ? finalDie2 : rollingFace2;
        drawDie(canvas, paint, cx1, cy + oy1, dieSize, f1, rot1);
        drawDie(canvas, paint, cx2, cy + oy2, dieSize, f2, rot2);

        if (!showFinal) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.rgb(235, 240, 228));
            paint.setTextSize(22f);
            // The caption changes as progress t crosses 0.35 and 0.75.
            String shake = t < 0.35f ? "骰子乱跳…" : t < 0.75f ? "咔噜咔噜…" : "要开了…";
            canvas.drawText(shake, body.centerX(), cy - dieSize * 0.9f, paint);
        }
    }

    /**
     * Three lines: headline, the dice sum and the detail, centred as a block 15% of the body
     * height below the body's middle, so on a 720 px screen the box ends above the table hint and
     * the result buttons. The box is at least 58% of the body wide, or the widest line plus 40 px
     * on each side.
     */
    private void drawResultPlaque(Canvas canvas, Paint paint) {
        int sum = finalDie1 + finalDie2;
        String points = finalDie1 + " + " + finalDie2 + " = " + sum + " 点";
        float cx = body.centerX();
        float anchorY = body.centerY() + body.height() * 0.15f;

        float headlineSize = 36f;
        float bodySize = 28f;
        float lineGap = 10f;
        float padX = 40f;
        float padY = 18f;

        paint.setTextSize(headlineSize);
        float w1 = paint.measureText(resultHeadline);
        paint.setTextSize(bodySize);
        float w2 = paint.measureText(points);
        float w3 = paint.measureText(resultDetail != null ? resultDetail : "");
        float minW = body.width() * 0.58f;
        float boxW = Math.max(minW, Math.max(w1, Math.max(w2, w3)) + padX * 2);

        paint.setTextSize(headlineSize);
        Paint.FontMetrics fmHead = paint.getFontMetrics();
        paint.setTextSize(bodySize);
        Paint.FontMetrics fmBody = paint.getFontMetrics();

        // Ascents are negative, so subtracting them adds line height. y2Offset is the offset from
        // the headline baseline to the sum line's baseline, and y3Offset the offset to the detail
        // line's baseline.
        float y2Offset = fmHead.descent + lineGap - fmBody.ascent;
        float y3Offset = y2Offset + fmBody.descent + lineGap - fmBody.ascent;
        float blockTop = fmHead.ascent;
        float blockBottom = y3Offset + fmBody.descent;
        // 三行文字整体垂直居中于 anchorY
        float y1 = anchorY - (blockBottom - blockTop) / 2f - fmHead.ascent;
        float y2 = y1 + y2Offset;
        float y3 = y1 + y3Offset;

        // The box reaches padY beyond the headline's ascent and the detail's descent, so its
        // height follows the font metrics rather than fixed numbers.
        float top = y1 + fmHead.ascent - padY;
        float bottom = y3 + fmBody.descent + padY;
        float l = cx - boxW / 2f;
        float r = cx + boxW / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(235, 48, 40, 32));
        canvas.drawRoundRect(l, top, r, bottom, 14, 14, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setColor(Color.rgb(196, 154, 88));
        canvas.drawRoundRect(l, top, r, bottom, 14, 14, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(255, 228, 140));
        paint.setTextSize(headlineSize);
        canvas.drawText(resultHeadline, cx, y1, paint);
        paint.setColor(Color.rgb(255, 246, 228));
        paint.setTextSize(bodySize);
        canvas.drawText(points, cx, y2, paint);
        paint.setColor(lastNet >= 0 ? Color.rgb(180, 255, 200) : Color.rgb(255, 200, 180));
        canvas.drawText(resultDetail, cx, y3, paint);
    }

    /**
     * The canvas is saved, rotated about the die centre and restored, so the tilt affects only
     * this die. Pips sit on a 3x3 grid: for size 80 the step is 22.4 and the radius 8, so outer
     * pips end 30.4 px out, inside the 40 px half-size.
     */
    private void drawDie(Canvas canvas, Paint paint, float cx, float cy, float size, int value, float rotDeg) {
        canvas.save();
        canvas.rotate(rotDeg, cx, cy);
        float half = size * 0.5f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(245, 240, 228));
        canvas.drawRoundRect(cx - half, cy - half, cx + half, cy + half, size * 0.14f, size * 0.14f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setColor(Color.rgb(70, 60, 52));
        canvas.drawRoundRect(cx - half, cy - half, cx + half, cy + half, size * 0.14f, size * 0.14f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(28, 22, 20));
        float pip = size * 0.10f;
        float step = size * 0.28f;
        for (float[] pipOff : pipsForValue(value)) {
            canvas.drawCircle(cx + pipOff[0] * step, cy + pipOff[1] * step, pip, paint);
        }
        canvas.restore();
    }

    /**
     * Offsets are in grid steps from the centre. Any value outside 1..5 uses the six-pip layout;
     * the dice here are always 1..6.
     */
    private static float[][] pipsForValue(int value) {
        switch (value) {
            case 1:
                return new float[][]{{0, 0}};
            case 2:
                return new float[][]{{-1, -1}, {1, 1}};
            case 3:
                return new float[][]{{-1, -1}, {0, 0}, {1, 1}};
            case 4:
                return new float[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}};
            case 5:
                return new float[][]{{-1, -1}, {1, -1}, {0, 0}, {-1, 1}, {1, 1}};
            default:
                return new float[][]{{-1, -1}, {-1, 0}, {-1, 1}, {1, -1}, {1, 0}, {1, 1}};
        }
    }

    /**
     * Searches downward in 0.5 steps and returns the first size whose measured width fits. If none
     * fits, it returns minSize, and the paint is left at the last size tried.
     */
    private static float fitTextSize(Paint paint, String sample, float maxWidth, float minSize, float maxSize) {
        for (float size = maxSize; size >= minSize; size -= 0.5f) {
            paint.setTextSize(size);
            if (paint.measureText(sample) <= maxWidth) {
                return size;
            }
        }
        return minSize;
    }

    /**
     * While visible, every event is consumed so nothing underneath receives touches. Actions
     * happen only on ACTION_UP, and all taps are ignored while rolling.
     */
    public boolean handleTouch(MotionEvent event) {
        if (!visible) {
            return false;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();

        if (phase == Phase.ROLLING) {
            return true;
        }

        // The close button is tested before the per-phase handling, so it leaves the overlay from
        // any phase except rolling.
        if (TouchUtil.checkIsInTouchRectFloat(closeButton, x, y)) {
            hide();
            return true;
        }

        switch (phase) {
            case BLOCKED:
                if (TouchUtil.checkIsInTouchRectFloat(btnBlockedFarewell, x, y)
                        || TouchUtil.checkIsInTouchRectFloat(closeButton, x, y)) {
                    hide();
                }
                return true;
            case STAKE_SELECT:
                if (TouchUtil.checkIsInTouchRectFloat(btnLeave, x, y)) {
                    hide();
                    return true;
                }
                pickStakeTouch(x, y);
                return true;
            case BET_SIDE:
                if (TouchUtil.checkIsInTouchRectFloat(btnChangeStake, x, y)) {
                    // Resetting the stake to 0 also hides the stake line drawn in BET_SIDE.
                    phase = Phase.STAKE_SELECT;
                    stake = 0;
                    return true;
                }
                if (TouchUtil.checkIsInTouchRectFloat(btnBetBig, x, y)) {
                    tryStartRoll(true);
                    return true;
                }
                if (TouchUtil.checkIsInTouchRectFloat(btnBetSmall, x, y)) {
                    tryStartRoll(false);
                    return true;
                }
                return true;
            case RESULT:
                if (TouchUtil.checkIsInTouchRectFloat(btnDone, x, y)) {
                    hide();
                    return true;
                }
                if (TouchUtil.checkIsInTouchRectFloat(btnChangeAfter, x, y)) {
                    // The cap is checked again here, because the round just settled may have
                    // reached it.
                    if (GamblingSystem.getInstance().isDailyLossCapped()) {
                        phase = Phase.BLOCKED;
                    } else {
                        phase = Phase.STAKE_SELECT;
                        stake = 0;
                    }
                    return true;
                }
                if (TouchUtil.checkIsInTouchRectFloat(btnAgain, x, y)) {
                    if (GamblingSystem.getInstance().isDailyLossCapped()) {
                        phase = Phase.BLOCKED;
                    } else {
                        // "Again" keeps the previous stake and skips pickStakeTouch(), so only
                        // tryStartRoll()'s cap check and withdrawal stand between this tap and the
                        // next roll.
                        phase = Phase.BET_SIDE;
                        tableHint = null;
                    }
                    return true;
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Checks run in order: high-stake lock, affordability, daily cap. The first failure sets a
     * hint and leaves the phase unchanged, and a tap on no button does nothing.
     */
    private boolean pickStakeTouch(float x, float y) {
        GamblingSystem g = GamblingSystem.getInstance();
        final int s;
        if (TouchUtil.checkIsInTouchRectFloat(btnStakeLeisure, x, y)) {
            s = GamblingSystem.STAKE_LEISURE;
        } else if (TouchUtil.checkIsInTouchRectFloat(btnStakeNormal, x, y)) {
            s = GamblingSystem.STAKE_NORMAL;
        } else if (TouchUtil.checkIsInTouchRectFloat(btnStakeHigh, x, y)) {
            if (!g.canUseHighRoller()) {
                tableHint = "未满15级，豪客席暂不接待";
                return false;
            }
            s = GamblingSystem.STAKE_HIGH;
        } else {
            return false;
        }
        // Example: choosing 2000 with 1500 spendable shows a hint naming 2000 needed and 1500
        // available.
        if (!g.canAfford(s)) {
            tableHint = "银两不足，需要 " + s + "（可用 " + g.getSpendableSilver() + "）";
            return false;
        }
        if (g.wouldExceedDailyLossCap(s)) {
            tableHint = "再押此筹码恐超今日输额上限";
            return false;
        }
        stake = s;
        tableHint = null;
        phase = Phase.BET_SIDE;
        return true;
    }

    /**
     * The cap is rechecked here because "again" reaches this point without pickStakeTouch(). The
     * withdrawal comes before betBig and beginRoll(), so a refused withdrawal leaves the table in
     * BET_SIDE with nothing deducted.
     */
    private void tryStartRoll(boolean big) {
        GamblingSystem g = GamblingSystem.getInstance();
        if (g.isDailyLossCapped() || g.wouldExceedDailyLossCap(stake)) {
            tableHint = "今日输额已达或将近上限";
            return;
        }
        if (!g.withdrawStake(stake)) {
            tableHint = "扣款失败，银两不足";
            return;
        }
        betBig = big;
        beginRoll();
    }
}
