/*
 * Draws and drives a full-screen piano overlay for MIDI notes 60–96. It has a close button, an
 * instrument button that opens a scrollable list of 128 programs, and the keyboard itself. show()
 * lays out every rectangle, then starts an asynchronous synth connection; its callbacks are posted
 * to the main looper to clear the loading state. draw() paints from the layout rectangles and
 * keyLit, and handleTouch() routes each event in a fixed priority: loading, buttons, picker, then
 * keys. pointerMidi and keyLit together make noteOn and noteOff fire once per note, even when
 * several fingers share a key.
 */
package com.game.dream.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.game.dream.GameEngine;
import com.game.dream.audio.GmInstruments;
import com.game.dream.audio.KeyboardSynthRouter;
import com.game.dream.utils.TouchUtil;

/**
 * SF2 电子琴浮层 — 舒展画布、键盘占满、仅两颗操作按钮。
 */
public class KeyboardOverlay {

    /**
     * The range is inclusive: three octaves plus the top C, which gives 22 white and 15 black keys
     * (37 in all), well under the 64 slots of the key arrays.
     */
    public static final int MIDI_MIN = 60;
    public static final int MIDI_MAX = 96;

    /**
     * Every noteOn uses this fixed velocity; touch pressure is ignored.
     */
    private static final int DEFAULT_VELOCITY = 100;
    /**
     * Distance in pixels a picker touch may travel from its down point and still count as a tap;
     * it is compared squared, so no square root is needed.
     */
    private static final float PICKER_TAP_SLOP = 16f;

    /**
     * Bound to the main looper so the synth's load callbacks change the flags on the same thread
     * that draws and handles touches.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean visible;
    private boolean loading;
    /** 异步加载失败 */
    private boolean loadFailed;
    /**
     * Status text taken from the router on a successful load. A failed load leaves any earlier
     * value in place.
     */
    private String loadHint;

    /**
     * Program number 0–127. show() does not reset it, so the choice survives hiding and showing
     * the overlay.
     */
    private int selectedProgram = GmInstruments.DEFAULT_PROGRAM;
    private boolean pickerOpen;
    /**
     * Pixel offset of the instrument list, kept within [0, maxInstrumentScroll] by the drag
     * handler.
     */
    private float instrumentScroll;
    private float maxInstrumentScroll;
    /**
     * Y of the previous move event, used for per-move scroll deltas; the start coordinates below
     * decide tap versus drag.
     */
    private float lastPickerTouchY;

    /**
     * Pointer id to the MIDI note that pointer is holding. A missing entry means the pointer is on
     * no key.
     */
    private final SparseIntArray pointerMidi = new SparseIntArray();
    /**
     * Indexed by MIDI note; true while a noteOn has been sent and no matching noteOff yet.
     */
    private final boolean[] keyLit = new boolean[128];

    private final Rect panel = new Rect();
    private final Rect body = new Rect();
    private final Rect titleBar = new Rect();
    private final Rect closeButton = new Rect();
    private final Rect instButton = new Rect();
    private final Rect pickerPanel = new Rect();
    private final Rect keyboardArea = new Rect();
    /**
     * Parallel arrays filled by putKey for indices 0..keyCount-1. All white keys come before all
     * black keys, and both drawing and hit testing rely on that split.
     */
    private final int[] keyMidi = new int[64];
    private final RectF[] keyRects = new RectF[64];
    private final boolean[] keyBlack = new boolean[64];
    private int keyCount;

    /**
     * Resets the interaction state and rebuilds the layout before the synth is connected, so the
     * overlay can draw its loading text at once. Exactly one of the two posted callbacks ends the
     * loading state.
     */
    public void show() {
        visible = true;
        loading = true;
        loadFailed = false;
        pickerOpen = false;
        instrumentScroll = 0f;
        pointerMidi.clear();
        layoutAll();
        KeyboardSynthRouter.getInstance().connectAsync(
                GameEngine.getInstance().getAppContext(),
                () -> mainHandler.post(() -> {
                    loading = false;
                    loadFailed = false;
                    loadHint = KeyboardSynthRouter.getInstance().getStatusLine();
                }),
                () -> mainHandler.post(() -> {
                    loading = false;
                    loadFailed = true;
                }));
    }

    /**
     * Clears pointer and lit-key state locally without sending a per-key noteOff, then releases
     * the router.
     */
    public void hide() {
        visible = false;
        pointerMidi.clear();
        for (int i = 0; i < keyLit.length; i++) keyLit[i] = false;
        KeyboardSynthRouter.getInstance().release();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Uses the pitch class: for example, 61 % 12 = 1, a sharp, so it is black; 64 % 12 = 4 is
     * white.
     */
    private static boolean isBlackKey(int midi) {
        int n = midi % 12;
        return n == 1 || n == 3 || n == 6 || n == 8 || n == 10;
    }

    private static final float WHITE_KEY_GAP = 2f;
    private static final float KEY_TOP_INSET = 2f;

    /**
     * Builds all rectangles from the screen size. Worked trace for 1920×1080: body spans y
     * 122–1056 (height 934), keyH = 310, bottomPad = 56, and the keyboard would first sit at
     * 690–1000. The picker then gets only 500 of its preferred 523 px, so the keyboard is pushed
     * down 23 px. That overshoots 1000, so the bottom is pinned at 1000 and the top becomes
     * max(184+523+6, 690) = 713. The keys end up 287 px tall and the picker runs from 184 to 707.
     */
    private void layoutAll() {
        int sw = GameEngine.getScreenWidth();
        int sh = GameEngine.getScreenHeight();
        final int inset = 4;
        panel.set(inset, inset, sw - inset, sh - inset);

        // The close button is one seventh of the panel width, clamped to 96–132 px.
        int closeW = Math.max(96, Math.min(132, panel.width() / 7));
        closeButton.set(panel.right - closeW - 10, panel.top + 8,
                panel.right - 10, panel.top + 54);
        // The title bar stops 12 px left of the close button, but its right edge stays at least 80
        // px past the panel's left edge.
        titleBar.set(panel.left + 12, panel.top + 4,
                Math.max(panel.left + 80, closeButton.left - 12), panel.top + 56);

        // The 118 px offset leaves room for the striped band (to top+84) and the subtitle baseline
        // at top+102.
        int bodyTop = panel.top + 118;
        body.set(panel.left + 8, bodyTop, panel.right - 8, panel.bottom - 20);

        // 62% of the body width capped at 420, then raised to at least 280, or to body width minus
        // 24 when the body is narrower than that.
        int btnW = Math.min((int) (body.width() * 0.62f), 420);
        btnW = Math.max(btnW, Math.min(body.width() - 24, 280));
        int btnY = body.top + 8;
        instButton.set(body.left + 14, btnY, body.left + 14 + btnW, btnY + INST_BTN_H);

        final int keyPadH = 8;
        int bottomPad = Math.max(32, (int) (body.height() * 0.06f));
        // Key height is 44% of the body, clamped to 262–310 px. The picker prefers 56% of the
        // body, clamped to 400–540 px.
        int keyH = Math.min(310, Math.max(262, (int) (body.height() * 0.44f)));
        int pickerTop = instButton.bottom + 6;
        int pickerPreferH = Math.min(540, Math.max(400, (int) (body.height() * 0.56f)));
        int keyboardBottom = body.bottom - bottomPad;
        int keyboardTop = keyboardBottom - keyH;
        int pickerBottom = keyboardTop - 6;
        int pickerH = pickerBottom - pickerTop;
        // When the picker is short, the keyboard gives up height, never the picker, as long as the
        // keyboard bottom stays within the bottom padding.
        if (pickerH < pickerPreferH) {
            int need = pickerPreferH - pickerH;
            keyboardTop += need;
            keyboardBottom += need;
            int maxKbBottom = body.bottom - bottomPad;
            if (keyboardBottom > maxKbBottom) {
                keyboardBottom = maxKbBottom;
                keyboardTop = Math.max(pickerTop + pickerPreferH + 6, keyboardBottom - keyH);
            }
            pickerBottom = keyboardTop - 6;
        }
        keyboardArea.set(body.left + keyPadH, keyboardTop, body.right - keyPadH, keyboardBottom);

        pickerPanel.set(instButton.left, pickerTop,
                instButton.right, pickerBottom);

        layoutKeys();
        // The list is 128 rows of 48 px = 6144 px, so with a 523 px picker the scroll can reach
        // 5621.
        maxInstrumentScroll = Math.max(0, GmInstruments.COUNT * INST_ROW_H - pickerPanel.height());
    }

    private static final int INST_BTN_H = 48;
    private static final int INST_ROW_H = 48;

    /**
     * Returns 22 for the fixed 60–96 range.
     */
    private int countWhiteKeysInRange() {
        int n = 0;
        for (int m = MIDI_MIN; m <= MIDI_MAX; m++) {
            if (!isBlackKey(m)) n++;
        }
        return n;
    }

    /**
     * Counts the white keys below midi, which is the index of the white key just above a black
     * key. For 61 it returns 1.
     */
    private int whiteKeysBefore(int midi) {
        int n = 0;
        for (int m = MIDI_MIN; m < midi; m++) {
            if (!isBlackKey(m)) n++;
        }
        return n;
    }

    /**
     * Must run after keyboardArea is set. Example: an area 1880 px wide has 21 gaps of 2 px, so
     * keyW = (1880 − 42) / 22 = 83.5 and blackW ≈ 51.8.
     */
    private void layoutKeys() {
        keyCount = 0;
        int whiteCount = countWhiteKeysInRange();
        if (whiteCount <= 0) return;

        float usable = keyboardArea.width();
        float gaps = (whiteCount - 1) * WHITE_KEY_GAP;
        float keyW = (usable - gaps) / whiteCount;
        float blackW = keyW * BLACK_KEY_WIDTH_RATIO;
        float keyTop = keyboardArea.top + KEY_TOP_INSET;
        float whiteH = keyboardArea.bottom - keyTop;
        float blackH = whiteH * BLACK_KEY_HEIGHT_RATIO;

        int wIdx = 0;
        for (int m = MIDI_MIN; m <= MIDI_MAX; m++) {
            if (isBlackKey(m)) continue;
            float x0 = keyboardArea.left + wIdx * (keyW + WHITE_KEY_GAP);
            RectF r = new RectF(x0, keyTop, x0 + keyW, keyboardArea.bottom);
            putKey(m, r, false);
            wIdx++;
        }

        for (int m = MIDI_MIN; m <= MIDI_MAX; m++) {
            if (!isBlackKey(m)) continue;
            int white = whiteKeysBefore(m);
            // Skips a black key that would have no white key to its left. With the range starting
            // on C (60), this case never arises.
            if (white <= 0) continue;
            // Centres the black key in the gap between white keys white−1 and white. For 61, with
            // keyW 83.5, the centre is left + 85.5 − 1 = left + 84.5.
            float center = keyboardArea.left + white * (keyW + WHITE_KEY_GAP) - WHITE_KEY_GAP * 0.5f;
            float bx0 = center - blackW * 0.5f;
            RectF r = new RectF(bx0, keyTop, bx0 + blackW, keyTop + blackH);
            putKey(m, r, true);
        }
    }

    /**
     * Keys beyond the 64-slot capacity are dropped silently.
     */
    private void putKey(int midi, RectF r, boolean black) {
        if (keyCount >= keyRects.length) return;
        keyMidi[keyCount] = midi;
        keyRects[keyCount] = r;
        keyBlack[keyCount] = black;
        keyCount++;
    }

    /**
     * A new Paint is created on every frame. The layers are: a dim full-screen wash, the panel,
     * header items, the body, the instrument bar, the optional picker and the keys, with the load
     * message drawn last on top of them.
     */
    public void draw(Canvas canvas) {
        if (!visible) return;
        int sw = GameEngine.getScreenWidth();
        int sh = GameEngine.getScreenHeight();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 压暗背景，减轻对游戏画面的干扰
        p.setColor(Color.argb(200, 14, 12, 28));
        canvas.drawRect(0, 0, sw, sh, p);

        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(36, 32, 52));
        canvas.drawRoundRect(panel.left, panel.top, panel.right, panel.bottom, 16, 16, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3);
        p.setColor(Color.rgb(178, 148, 96));
        canvas.drawRoundRect(panel.left + 2, panel.top + 2, panel.right - 2, panel.bottom - 2, 14, 14, p);

        p.setStyle(Paint.Style.FILL);
        drawValance(canvas, p);
        drawTitle(canvas, p);
        drawClose(canvas, p);
        drawBody(canvas, p);
        drawInstBar(canvas, p);

        if (pickerOpen) drawPicker(canvas, p);
        drawKeyboard(canvas, p);

        if (loading) {
            p.setTextAlign(Paint.Align.CENTER);
            p.setColor(Color.rgb(255, 230, 200));
            p.setTextSize(28);
            canvas.drawText("正在加载 SF2 音色…", body.centerX(), body.centerY(), p);
        } else if (loadFailed) {
            // Falls back to a built-in message when the router reports no error text.
            String err = KeyboardSynthRouter.getLastLoadError();
            if (err == null || err.isEmpty()) {
                err = "音源加载失败，请重新完整编译安装";
            }
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(26);
            p.setColor(Color.rgb(255, 180, 160));
            canvas.drawText("音源加载失败", body.centerX(), body.centerY() - 22, p);
            p.setTextSize(20);
            canvas.drawText(err, body.centerX(), body.centerY() + 8, p);
        }
    }

    /**
     * Paints six horizontal stripes that cycle through three colours, filling panel.top+8 to
     * top+84; each stripe is (84 − 8) / 6 ≈ 12.7 px tall.
     */
    private void drawValance(Canvas canvas, Paint p) {
        int bandBottom = panel.top + 84;
        int[] cols = {Color.rgb(48, 40, 72), Color.rgb(64, 52, 88), Color.rgb(118, 96, 56)};
        for (int i = 0; i < 6; i++) {
            p.setColor(cols[i % cols.length]);
            float h = (bandBottom - panel.top - 8) / 6f;
            canvas.drawRect(panel.left + 8, panel.top + 8 + i * h, panel.right - 8, panel.top + 8 + (i + 1) * h, p);
        }
    }

    private void drawTitle(Canvas canvas, Paint p) {
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(Color.rgb(255, 232, 190));
        p.setTextSize(34);
        p.setShadowLayer(5, 0, 2, Color.argb(120, 20, 10, 40));
        // The baseline sits at 72% of the title bar's height, so the text appears roughly
        // vertically centred.
        canvas.drawText("蔚莱琴案", titleBar.centerX(), titleBar.top + titleBar.height() * 0.72f, p);
        p.clearShadowLayer();
        p.setTextSize(24);
        p.setColor(Color.argb(220, 230, 220, 255));
        canvas.drawText("C4 – C7 · GM 音源", panel.centerX(), panel.top + 102, p);
    }

    private void drawClose(Canvas canvas, Paint p) {
        drawWoodBtn(canvas, p, closeButton, "离开", 32);
    }

    private void drawBody(Canvas canvas, Paint p) {
        p.setColor(Color.rgb(28, 26, 42));
        canvas.drawRoundRect(body.left, body.top, body.right, body.bottom, 12, 12, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1.5f);
        p.setColor(Color.argb(100, 196, 164, 110));
        canvas.drawRoundRect(body.left + 2, body.top + 2, body.right - 2, body.bottom - 2, 11, 11, p);
        p.setStyle(Paint.Style.FILL);
    }

    /**
     * While the picker is open the button shows a close label instead of the program, and the
     * status hint is drawn only when the picker is closed and there is room right of the button.
     */
    private void drawInstBar(Canvas canvas, Paint p) {
        String inst = pickerOpen ? "离开 ▲" : (selectedProgram + " · " + GmInstruments.getName(selectedProgram));
        drawWoodBtn(canvas, p, instButton, inst, 24);
        if (loadHint != null && !loadHint.isEmpty() && !pickerOpen) {
            int afterBtn = instButton.right + 12;
            if (afterBtn < body.right - 8) {
                p.setTextAlign(Paint.Align.LEFT);
                p.setTextSize(18);
                p.setColor(Color.rgb(200, 188, 220));
                // Centres the text vertically: ascent is negative, so subtracting half of (descent
                // + ascent) moves the baseline below the centre line.
                float ty = instButton.centerY() - (p.descent() + p.ascent()) / 2f;
                float maxW = body.right - 8 - afterBtn;
                canvas.drawText(ellipsize(p, loadHint, maxW), afterBtn, ty, p);
            }
        }
    }

    /**
     * Row baselines are 48 px apart, starting 36 px below the picker top and shifted up by the
     * scroll offset. The clip keeps partly visible rows inside the panel.
     */
    private void drawPicker(Canvas canvas, Paint p) {
        p.setColor(Color.argb(245, 42, 38, 58));
        canvas.drawRoundRect(pickerPanel.left, pickerPanel.top, pickerPanel.right, pickerPanel.bottom, 10, 10, p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.rgb(196, 164, 110));
        canvas.drawRoundRect(pickerPanel.left, pickerPanel.top, pickerPanel.right, pickerPanel.bottom, 10, 10, p);
        p.setStyle(Paint.Style.FILL);

        canvas.save();
        canvas.clipRect(pickerPanel);
        p.setTextAlign(Paint.Align.LEFT);
        p.setTextSize(24);
        float y = pickerPanel.top + 36 - instrumentScroll;
        // The loop ends once a baseline passes the bottom. With scroll 100, row 0's baseline lands
        // at top − 64, its row ends above top, and it is skipped.
        for (int prog = 0; prog < GmInstruments.COUNT && y <= pickerPanel.bottom; prog++) {
            if (y + INST_ROW_H < pickerPanel.top) {
                y += INST_ROW_H;
                continue;
            }
            boolean sel = prog == selectedProgram;
            if (sel) {
                p.setColor(Color.argb(200, 90, 70, 110));
                // The highlight runs from 26 px above the baseline to 14 px below it, roughly
                // covering 24 px text.
                canvas.drawRect(pickerPanel.left + 4, y - 26, pickerPanel.right - 4, y + 14, p);
            }
            p.setColor(sel ? Color.rgb(255, 240, 210) : Color.rgb(220, 215, 235));
            canvas.drawText(prog + " · " + GmInstruments.getName(prog), pickerPanel.left + 16, y, p);
            y += INST_ROW_H;
        }
        canvas.restore();
    }

    /**
     * White keys are drawn first so that the narrower black keys paint over them.
     */
    private void drawKeyboard(Canvas canvas, Paint p) {
        p.setColor(Color.rgb(22, 20, 32));
        canvas.drawRoundRect(keyboardArea.left, keyboardArea.top, keyboardArea.right, keyboardArea.bottom, 8, 8, p);

        for (int i = 0; i < keyCount; i++) {
            if (!keyBlack[i]) drawOneKey(canvas, p, i);
        }
        for (int i = 0; i < keyCount; i++) {
            if (keyBlack[i]) drawOneKey(canvas, p, i);
        }
    }

    private void drawOneKey(Canvas canvas, Paint p, int i) {
        int midi = keyMidi[i];
        RectF r = keyRects[i];
        // The light comes from keyLit by note, not by key slot, so a key stays lit while any
        // pointer still holds it.
        boolean active = keyLit[midi];
        boolean black = keyBlack[i];
        if (black) {
            p.setColor(active ? Color.rgb(72, 120, 180) : Color.rgb(28, 26, 32));
        } else {
            p.setColor(active ? Color.rgb(210, 228, 255) : Color.rgb(248, 244, 236));
        }
        float cr = black ? 6 : 4;
        canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, cr, cr, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(black ? 1f : 1.5f);
        p.setColor(Color.rgb(120, 100, 80));
        canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, cr, cr, p);
        p.setStyle(Paint.Style.FILL);
    }

    private void drawWoodBtn(Canvas canvas, Paint p, Rect r, String label, float textSize) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(88, 58, 48));
        canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, 10, 10, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2);
        p.setColor(Color.rgb(196, 154, 88));
        canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, 10, 10, p);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.rgb(255, 236, 200));
        p.setTextSize(textSize);
        p.setTextAlign(Paint.Align.CENTER);
        float ty = r.centerY() - (p.descent() + p.ascent()) / 2f;
        float maxW = r.width() - 20;
        canvas.drawText(ellipsize(p, label, maxW), r.centerX(), ty, p);
    }

    /**
     * Trims characters from the end and appends an ellipsis until the text fits the paint's
     * current text size, so callers must set the size first. It returns "" for null and the bare
     * ellipsis when even one character plus the ellipsis is too wide.
     */
    private static String ellipsize(Paint paint, String s, float maxWidth) {
        if (s == null || s.isEmpty()) return s == null ? "" : s;
        if (paint.measureText(s) <= maxWidth) return s;
        final String ell = "\u2026";
        for (int n = s.length() - 1; n > 0; n--) {
            String t = s.substring(0, n) + ell;
            if (paint.measureText(t) <= maxWidth) return t;
        }
        return ell;
    }

    /**
     * Returns false only when hidden; while visible every event is consumed, so nothing passes to
     * the game underneath.
     */
    public boolean handleTouch(MotionEvent event) {
        if (!visible) return false;
        int action = event.getActionMasked();

        // Until a load callback arrives, all input is swallowed, including the close button.
        if (loading) {
            return true;
        }

        // Both buttons act only on ACTION_UP, at the primary pointer's coordinates, and take
        // precedence over the picker and the keys.
        if (action == MotionEvent.ACTION_UP
                && TouchUtil.checkIsInTouchRectFloat(closeButton, event.getX(), event.getY())) {
            hide();
            return true;
        }
        if (action == MotionEvent.ACTION_UP
                && TouchUtil.checkIsInTouchRectFloat(instButton, event.getX(), event.getY())) {
            pickerOpen = !pickerOpen;
            return true;
        }

        // While the picker is open, the keyboard receives no events at all.
        if (pickerOpen) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastPickerTouchY = event.getY();
                    pickerTouchStartX = event.getX();
                    pickerTouchStartY = event.getY();
                    pickerDragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getX() - pickerTouchStartX;
                    float dy = event.getY() - pickerTouchStartY;
                    // A drag starts once the finger has moved more than 16 px from its down point.
                    // lastPickerTouchY keeps updating before that, so the list does not jump when
                    // scrolling begins.
                    if (!pickerDragging
                            && dx * dx + dy * dy > PICKER_TAP_SLOP * PICKER_TAP_SLOP) {
                        pickerDragging = true;
                    }
                    dy = event.getY() - lastPickerTouchY;
                    lastPickerTouchY = event.getY();
                    if (pickerDragging) {
                        instrumentScroll = clamp(instrumentScroll - dy, 0, maxInstrumentScroll);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    float x = event.getX();
                    float y = event.getY();
                    if (action == MotionEvent.ACTION_UP && !pickerDragging && pickerPanel.contains((int) x, (int) y)) {
                        // Maps the tap back into list coordinates, where row r's highlight starts at
                        // 10 + 48r. With scroll 0, a tap at top+80 gives contentY = 70, which is
                        // row 1. A tap in the 10 px above row 0 truncates to row 0.
                        float contentY = y - pickerPanel.top - 10 + instrumentScroll;
                        int row = (int) (contentY / INST_ROW_H);
                        if (row >= 0 && row < GmInstruments.COUNT) {
                            selectedProgram = row;
                            KeyboardSynthRouter.getInstance().setProgram(row);
                            pickerOpen = false;
                        }
                    }
                    pickerDragging = false;
                    return true;
                }
                default:
                    return true;
            }
        }

        // After a failed load the buttons and picker still work, but the keys stay inert.
        if (loadFailed) {
            return true;
        }

        // The action index picks out the pointer that went down or up. For ACTION_MOVE it is
        // unused, because every pointer is re-tested.
        int idx = event.getActionIndex();
        int pid = event.getPointerId(idx);
        float x = event.getX(idx);
        float y = event.getY(idx);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                trackPointerKey(pid, x, y);
                return true;
            // Re-testing every pointer on each move lets a sliding finger play each key it
            // crosses.
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    trackPointerKey(event.getPointerId(i), event.getX(i), event.getY(i));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(pid);
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseAllPointers();
                return true;
        }
        return true;
    }

    /**
     * Moves a pointer's note to whatever key is now under it. The old note's mapping is deleted
     * before releaseKey runs, so that pointer is not counted as still holding it. A pointer that
     * stays on its key never retriggers, because keyLit is already true.
     */
    private void trackPointerKey(int pointerId, float x, float y) {
        int midi = hitKey(x, y);
        int old = pointerMidi.get(pointerId, -1);
        if (midi < 0) {
            if (old >= 0) {
                pointerMidi.delete(pointerId);
                releaseKey(old);
            }
            return;
        }
        if (old >= 0 && old != midi) {
            pointerMidi.delete(pointerId);
            releaseKey(old);
        }
        pointerMidi.put(pointerId, midi);
        if (!keyLit[midi]) {
            keyLit[midi] = true;
            KeyboardSynthRouter.getInstance().noteOn(midi, DEFAULT_VELOCITY);
        }
    }

    /**
     * A pointer that never touched a key maps to −1, and nothing is released.
     */
    private void onPointerUp(int pointerId) {
        int midi = pointerMidi.get(pointerId, -1);
        pointerMidi.delete(pointerId);
        if (midi >= 0) releaseKey(midi);
    }

    /**
     * Sends noteOff only when no other pointer maps to the same note. For example, if two fingers
     * are on 64 and one lifts, 64 stays lit and sounding.
     */
    private void releaseKey(int midi) {
        if (!keyLit[midi]) return;
        boolean stillHeld = false;
        for (int i = 0; i < pointerMidi.size(); i++) {
            if (pointerMidi.valueAt(i) == midi) {
                stillHeld = true;
                break;
            }
        }
        if (!stillHeld) {
            keyLit[midi] = false;
            KeyboardSynthRouter.getInstance().noteOff(midi);
        }
    }

    /**
     * Used on ACTION_CANCEL, where individual pointer-up events may never arrive. Every note is
     * silenced at once, and all local state is cleared.
     */
    private void releaseAllPointers() {
        KeyboardSynthRouter.getInstance().allNotesOff();
        pointerMidi.clear();
        for (int i = 0; i < keyLit.length; i++) keyLit[i] = false;
    }

    /**
     * Black keys are tested first because their rectangles overlap the white ones. It returns −1
     * when the point is over a gap or outside the keys.
     */
    private int hitKey(float x, float y) {
        for (int i = 0; i < keyCount; i++) {
            if (keyBlack[i] && hitBlackKey(keyRects[i], x, y)) {
                return keyMidi[i];
            }
        }
        for (int i = 0; i < keyCount; i++) {
            if (!keyBlack[i] && keyRects[i].contains(x, y)) {
                return keyMidi[i];
            }
        }
        return -1;
    }

    /**
     * Expands the black key by 5 px on each side and 4 px vertically, so touches near its edges go
     * to the black key rather than the white key next to it.
     */
    private static boolean hitBlackKey(RectF r, float x, float y) {
        final float slopW = 5f;
        final float slopH = 4f;
        return x >= r.left - slopW && x <= r.right + slopW
                && y >= r.top - slopH && y <= r.bottom + slopH;
    }

    /**
     * Per-gesture picker state, set on ACTION_DOWN and read by the MOVE and UP handling.
     */
    private boolean pickerDragging;
    private float pickerTouchStartY;
    private float pickerTouchStartX;

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Black keys are 62% of a white key's width and height.
     */
    private static final float BLACK_KEY_WIDTH_RATIO = 0.62f;
    private static final float BLACK_KEY_HEIGHT_RATIO = 0.62f;
}
