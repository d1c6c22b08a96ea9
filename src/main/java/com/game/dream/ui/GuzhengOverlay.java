/*
 * Shows a full-screen 21-string zither panel that the player plays with several fingers at once.
 * show() sizes the panel from the screen, places each string's height and starts the sound player,
 * so it must run before draw or handleTouch can work. Each finger on a string is judged against
 * that string's bridge. A touch on the left of the bridge records a press for that pointer id, and
 * a touch on the right plucks. A pluck sends a position and a press depth to GuzhengSoundPlayer.
 * Four fields hold the shared touch state: the press map, the two pluck memories and the
 * highlighted string. All of them are cleared when the last finger lifts.
 */
package com.game.dream.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.game.dream.GameEngine;
import com.game.dream.audio.GuzhengSoundPlayer;
import com.game.dream.utils.TouchUtil;

/**
 * 古筝弹奏面板（21 弦）：雁柱左侧按弦，雁柱右侧拨弦，支持多指。
 */
public class GuzhengOverlay {

    /** 弦数 */
    public static final int STRING_COUNT = 21;
    /** 雁柱横向位置（占 body 宽度的比例）：1 弦取 HIGH，21 弦取 LOW。 */
    private static final float BRIDGE_FRAC_HIGH = 0.68f;
    /**
     * HIGH is larger than LOW, so bridges step left as the string number rises. On a body 1256 px
     * wide, string 1's bridge sits about 854 px from body.left and string 21's about 452 px.
     */
    private static final float BRIDGE_FRAC_LOW = 0.36f;

    /**
     * hide() calls this once and then drops the reference, so one show() yields at most one
     * onClosed.
     */
    public interface Listener {
        void onClosed();
    }

    private Listener listener;
    /**
     * Gates both draw and handleTouch. While false, draw paints nothing and handleTouch returns
     * false.
     */
    private boolean visible;
    /**
     * These four rectangles stay empty until layout() fills them from show(). Drawing and all hit
     * tests read them.
     */
    private final Rect panel = new Rect();
    /**
     * This is the playing area. Every press or pluck requires the touch point, truncated to int,
     * to lie inside it.
     */
    private final Rect body = new Rect();
    private final Rect closeButton = new Rect();
    private final Rect titleBar = new Rect();

    /** 每根弦的纵坐标（body 内） */
    private final float[] stringY = new float[STRING_COUNT];

    /** 被各手指按住的弦与按压点 */
    private static final class LeftPress {
        /**
         * A 1-based string number from hitString, never 0.
         */
        int stringNo;
        /**
         * The touch x used by pressDepthForPluckedString. Its distance left of the bridge becomes
         * the press depth.
         */
        float x;
    }

    /**
     * Holds one entry per finger that is currently left of a bridge. The entry is removed when
     * that finger crosses to the right or lifts.
     */
    private final SparseArray<LeftPress> leftPressByPointer = new SparseArray<LeftPress>();
    /** 各拨弦手指上一次拨的弦号，同一弦不重复拨 */
    private final SparseIntArray pluckFingerString = new SparseIntArray();
    /** 无其它手指按弦时上一次拨的弦号，同一弦不重复拨 */
    private int pluckSoundedString = 0;
    /**
     * Holds 0 when no string is lit. Otherwise it is the last plucked string, and it stays lit
     * until all fingers lift or show() runs again.
     */
    private int highlightString;

    public void show(Listener listener) {
        this.listener = listener;
        visible = true;
        // Clears state left from a previous session, so no string is drawn as pressed and the
        // first pluck is never suppressed.
        leftPressByPointer.clear();
        pluckFingerString.clear();
        pluckSoundedString = 0;
        highlightString = 0;
        layout();
        GuzhengSoundPlayer gp = GuzhengSoundPlayer.getInstance();
        // The player is initialised before its readiness is checked. If it is not ready, only a
        // toast appears and the panel stays open.
        gp.init(GameEngine.getInstance().getAppContext());
        if (!gp.isReady()) {
            GameEngine.getInstance().showCenterToast("古筝音色配置未加载，请重新安装完整包体", 2800L);
        }
    }

    public void hide() {
        visible = false;
        GuzhengSoundPlayer.getInstance().release();
        // The field is nulled before the callback runs. A listener that reacts by calling show()
        // again therefore keeps its new registration.
        Listener l = listener;
        listener = null;
        if (l != null) {
            l.onClosed();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    private void layout() {
        int sw = GameEngine.getScreenWidth();
        int sh = GameEngine.getScreenHeight();
        int pad = 4;
        panel.set(pad, pad, sw - pad, sh - pad);

        int closeW = Math.max(96, Math.min(132, panel.width() / 7));
        closeButton.set(panel.right - closeW - 10, panel.top + 8, panel.right - 10, panel.top + 54);
        titleBar.set(panel.left + 12, panel.top + 4, Math.max(panel.left + 80, closeButton.left - 12), panel.top + 56);

        int headerBottom = panel.top + 88;
        int bodyPad = 8;
        body.set(panel.left + bodyPad, headerBottom, panel.right - bodyPad, panel.bottom - 28);

        // Worked layout for a 1280x720 screen. The body spans y 92..688, so its height is 596.
        // innerTop is max(26, 32.8) = 32.8 and innerBottom is max(20, 29.8) = 29.8, which leaves
        // 533.4 px usable. That gives 25.4 px per string, and string 1 sits at y ≈ 137.5.
        float innerTop = Math.max(26f, body.height() * 0.055f);
        float innerBottom = Math.max(20f, body.height() * 0.05f);
        float usable = body.height() - innerTop - innerBottom;
        for (int i = 0; i < STRING_COUNT; i++) {
            stringY[i] = body.top + innerTop + (i + 0.5f) * usable / STRING_COUNT;
        }
    }

    /** bridgeX：1 弦在上侧、21 弦在下侧；雁柱由 1 弦向 21 弦线性左移。 */
    private float bridgeXForString(int stringNo) {
        // t runs from 0 for string 1 to 1 for string 21. String 11 gives t = 0.5 and a bridge at
        // 52% of the body width.
        float t = (stringNo - 1) / 20f;
        float bridgeFrac = BRIDGE_FRAC_HIGH + t * (BRIDGE_FRAC_LOW - BRIDGE_FRAC_HIGH);
        return body.left + body.width() * bridgeFrac;
    }

    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        int sw = GameEngine.getScreenWidth();
        int sh = GameEngine.getScreenHeight();
        // A new Paint is made for each frame. Every helper sets the style, colour and size it
        // needs, so the calls below can run in any order without leaking paint state.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Dims the whole screen behind the panel before the panel itself is painted.
        paint.setColor(Color.argb(195, 12, 10, 8));
        canvas.drawRect(0, 0, sw, sh, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(50, 36, 38));
        canvas.drawRoundRect(panel.left, panel.top, panel.right, panel.bottom, 16, 16, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.rgb(178, 138, 72));
        canvas.drawRoundRect(panel.left + 2, panel.top + 2, panel.right - 2, panel.bottom - 2, 14, 14, paint);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.argb(120, 220, 190, 120));
        canvas.drawRoundRect(panel.left + 6, panel.top + 6, panel.right - 6, panel.bottom - 6, 12, 12, paint);
        paint.setStyle(Paint.Style.FILL);

        // Painted back to front. The header text and chips lie over the valance band, and the
        // strings and bridges lie over the wooden body.
        drawBrocadeValance(canvas, paint);
        drawClose(canvas, paint);
        drawHeader(canvas, paint);
        drawZitherBody(canvas, paint);
        drawStrings(canvas, paint);
        drawNotePlaque(canvas, paint);
    }

    private void drawBrocadeValance(Canvas canvas, Paint paint) {
        int awTop = panel.top + 8;
        int awBottom = panel.top + 84;
        int stripes = 8;
        // Eight stripes share the 76 px band, about 9.5 px each, and cycle through the four
        // colours.
        float stripeH = (awBottom - awTop) / (float) stripes;
        int[] colors = new int[]{
                Color.rgb(92, 48, 72), Color.rgb(118, 72, 92),
                Color.rgb(88, 56, 78), Color.rgb(128, 92, 58)
        };
        for (int i = 0; i < stripes; i++) {
            paint.setColor(colors[i % colors.length]);
            canvas.drawRect(panel.left + 8, awTop + i * stripeH, panel.right - 8, awTop + (i + 1) * stripeH, paint);
        }
        paint.setColor(Color.rgb(72, 48, 38));
        canvas.drawRect(panel.left + 8, awBottom - 2, panel.right - 8, awBottom + 5, paint);
        paint.setColor(Color.argb(90, 200, 165, 100));
        canvas.drawRect(panel.left + 8, awBottom + 2, panel.right - 8, awBottom + 4, paint);
    }

    private void drawHeader(Canvas canvas, Paint paint) {
        float titleCx = titleBar.centerX();
        float titleCy = titleBar.top + titleBar.height() * 0.68f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 232, 175));
        // 标题字号按标题栏可用宽度自适应
        String title = "红香琴案";
        float maxW = titleBar.width() - 4f;
        // Tries sizes from 38 down to 28 and keeps the first that fits the title bar. The next
        // line re-applies that size, because the search leaves the paint at the last size it
        // tried.
        paint.setTextSize(fitTextSize(paint, title, maxW, 28f, 38f));
        paint.setShadowLayer(6f, 0f, 2f, Color.argb(160, 50, 20, 30));
        canvas.drawText(title, titleCx, titleCy, paint);
        paint.clearShadowLayer();

        paint.setColor(Color.argb(90, 255, 220, 150));
        canvas.drawRect(panel.left + 20, panel.top + 84, panel.right - 20, panel.top + 86, paint);

        float chipY = panel.top + 76;
        // The two chips are centred 28% in from the left and right panel edges, on a baseline 76
        // px below the panel top.
        drawHintChip(canvas, paint, panel.left + panel.width() * 0.28f, chipY, "雁柱左 · 按弦");
        drawHintChip(canvas, paint, panel.right - panel.width() * 0.28f, chipY, "岳山右 · 拨弦");
    }

    /**
     * The box is sized from the measured text plus 14 px on each side. cy is the text baseline, so
     * the box runs from 22 px above it to 12 px below it.
     */
    private void drawHintChip(Canvas canvas, Paint paint, float cx, float cy, String text) {
        paint.setTextSize(20f);
        float tw = paint.measureText(text);
        float pad = 14f;
        float l = cx - tw / 2 - pad;
        float r = cx + tw / 2 + pad;
        float t = cy - 22f;
        float b = cy + 12f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(210, 58, 42, 52));
        canvas.drawRoundRect(l, t, r, b, 8, 8, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.rgb(196, 154, 88));
        canvas.drawRoundRect(l, t, r, b, 8, 8, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 240, 225));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, cx, cy + 2, paint);
    }

    private void drawClose(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(92, 58, 42));
        canvas.drawRoundRect(closeButton.left, closeButton.top, closeButton.right, closeButton.bottom, 8, 8, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.rgb(196, 154, 88));
        canvas.drawRoundRect(closeButton.left, closeButton.top, closeButton.right, closeButton.bottom, 8, 8, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 236, 200));
        paint.setTextSize(32f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline 10 px below centre roughly centres the 32 px text in the button.
        canvas.drawText("离开", closeButton.centerX(), closeButton.centerY() + 10, paint);
    }

    private void drawNotePlaque(Canvas canvas, Paint paint) {
        // When no string is lit, a fixed hint line is drawn instead of the plaque.
        if (highlightString <= 0) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.argb(150, 220, 200, 175));
            paint.setTextSize(17f);
            canvas.drawText("二十一弦 · 按弦变音 · 空弦一音", panel.centerX(), panel.bottom - 14, paint);
            return;
        }
        GuzhengSoundPlayer gp = GuzhengSoundPlayer.getInstance();
        // The label comes from the sound player for the lit string. The " · 空弦" suffix is added
        // whether or not the string was pressed.
        String line = gp.formatStringLabel(highlightString) + " · 空弦";
        paint.setTextSize(22f);
        float tw = paint.measureText(line);
        float pad = 18f;
        float cx = panel.centerX();
        float cy = panel.bottom - 18;
        float l = cx - tw / 2 - pad;
        float r = cx + tw / 2 + pad;
        float t = cy - 26f;
        float b = cy + 8f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(230, 58, 42, 48));
        canvas.drawRoundRect(l, t, r, b, 8, 8, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.rgb(196, 154, 88));
        canvas.drawRoundRect(l, t, r, b, 8, 8, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(255, 228, 160));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(line, cx, cy, paint);
    }

    /**
     * 从 maxSize 起每次减 0.5 试字号，返回首个使 sample 宽度不超过 maxWidth 的字号；都不满足时返回 minSize。
     */
    private static float fitTextSize(Paint paint, String sample, float maxWidth,
                                       float minSize, float maxSize) {
        // Steps down by 0.5 from maxSize, so 38 tries 37.5, 37 and so on down to 28. If even
        // minSize is too wide, minSize is still returned.
        for (float s = maxSize; s >= minSize; s -= 0.5f) {
            paint.setTextSize(s);
            if (paint.measureText(sample) <= maxWidth) {
                return s;
            }
        }
        return minSize;
    }

    private void drawZitherBody(Canvas canvas, Paint paint) {
        float yueshanX = body.right - body.width() * 0.06f;
        // A fixed band over the left 38% of the body is tinted. It does not follow the per-string
        // bridge positions, which run from 36% to 68%.
        float leftPressRight = body.left + body.width() * 0.38f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(86, 50, 32));
        canvas.drawRoundRect(body.left, body.top, body.right, body.bottom, 12, 12, paint);
        paint.setColor(Color.argb(28, 120, 90, 110));
        canvas.drawRect(body.left, body.top, leftPressRight, body.bottom, paint);
        paint.setColor(Color.argb(22, 255, 235, 210));
        canvas.drawRect(yueshanX, body.top, body.right, body.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.argb(140, 196, 154, 88));
        canvas.drawRoundRect(body.left + 1, body.top + 1, body.right - 1, body.bottom - 1, 11, 11, paint);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < 6; i++) {
            // Six faint grain lines, from 18% to 83% of the body height, in steps of 13%.
            float fy = body.top + body.height() * (0.18f + i * 0.13f);
            paint.setColor(Color.argb(35, 40, 26, 18));
            canvas.drawLine(body.left + body.width() * 0.06f, fy, body.right - body.width() * 0.08f, fy, paint);
        }

        paint.setColor(Color.rgb(200, 175, 120));
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(yueshanX, body.top + 4, yueshanX, body.bottom - 4, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(46, 32, 22));
        // The dark head block covers the left 6% of the body, just left of where the strings start
        // at 7%.
        canvas.drawRoundRect(body.left, body.top, body.left + body.width() * 0.06f, body.bottom, 4, 4, paint);

        paint.setColor(Color.rgb(38, 26, 18));
        canvas.drawRoundRect(body.left - 4, body.bottom - 18, body.right + 4, body.bottom + 8, 6, 6, paint);
        paint.setColor(Color.rgb(32, 22, 16));
        canvas.drawRect(body.left, body.bottom + 4, body.right, body.bottom + 10, paint);

        paint.setTextSize(18f);
        paint.setColor(Color.argb(200, 255, 235, 200));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("按", body.left + body.width() * 0.03f, body.top + 24, paint);
        canvas.drawText("拨", yueshanX + body.width() * 0.08f, body.top + 24, paint);
    }

    private void drawStrings(Canvas canvas, Paint paint) {
        float yueshanX = body.right - body.width() * 0.06f;
        float stringLeft = body.left + body.width() * 0.07f;
        float stringRight = yueshanX;

        for (int i = 0; i < STRING_COUNT; i++) {
            int no = i + 1;
            float y = stringY[i];
            float bridgeX = bridgeXForString(no);
            // Colour precedence is lit first, then pressed, then plain. A string that is pressed
            // and also just plucked is drawn as lit.
            boolean leftPressed = isStringLeftPressed(no);
            boolean lit = (highlightString == no);

            // body.height() / STRING_COUNT is integer division. For a 596 px body it gives 28, so
            // baseW is 28 × 0.22 = 6.16.
            float baseW = Math.max(1.6f, body.height() / STRING_COUNT * 0.22f);
            if (lit) {
                paint.setColor(Color.argb(255, 255, 230, 150));
                paint.setStrokeWidth(baseW * 1.35f);
            } else if (leftPressed) {
                paint.setColor(Color.argb(220, 255, 190, 210));
                paint.setStrokeWidth(baseW * 1.15f);
            } else {
                paint.setColor(Color.argb(210, 220, 215, 205));
                // Plain strings thicken with their number: string 1 is 0.79 × baseW and string 21
                // is 1.5 × baseW.
                paint.setStrokeWidth(baseW * (0.75f + no / 28f));
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(stringLeft, y, stringRight, y, paint);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(Color.rgb(228, 188, 118));
            // With a 28 px slot, bh is max(6, 7.84) = 7.84 and bw is max(5, 4.3) = 5.
            float bh = Math.max(6f, body.height() / STRING_COUNT * 0.28f);
            float bw = Math.max(5f, bh * 0.55f);
            RectF bridgeRect = new RectF(bridgeX - bw / 2, y - bh * 0.85f, bridgeX + bw / 2, y + bh * 0.4f);
            canvas.drawRoundRect(bridgeRect, 2, 2, paint);
            paint.setColor(Color.rgb(120, 95, 60));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.2f);
            canvas.drawLine(bridgeX - bw, y, bridgeX + bw, y, paint);
            paint.setStyle(Paint.Style.FILL);

            // Labels appear on strings 1, 5, 10, 11, 15, 20 and 21.
            boolean showLabel = no == 1 || no == 11 || no == 21 || no % 5 == 0;
            if (showLabel) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.argb(150, 255, 255, 255));
                paint.setTextSize(Math.max(13f, body.height() / STRING_COUNT * 0.42f));
                paint.setTextAlign(Paint.Align.RIGHT);
                // Right-aligned text ends just left of the strings' start, at least 8 px away.
                canvas.drawText(no + "弦", stringLeft - Math.max(8f, body.width() * 0.02f), y + 5, paint);
            }
        }
        // Leaves the paint filled and left-aligned after the loop's right-aligned labels.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Consumes every event while visible. Press and pluck state is rebuilt only from DOWN,
     * POINTER_DOWN and MOVE. Any lift of the last finger, or a cancel, wipes all state.
     */
    public boolean handleTouch(MotionEvent event) {
        if (!visible) {
            return false;
        }
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        float x = event.getX(actionIndex);
        float y = event.getY(actionIndex);
        int pointerId = event.getPointerId(actionIndex);

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // The close button is tested before any other handling, for any finger that goes down.
            // hide() clears visible, so later events go to the caller.
            if (TouchUtil.checkIsInTouchRectFloat(closeButton, x, y)) {
                hide();
                return true;
            }
        }

        // UP means the last finger lifted, or the gesture was cancelled. Clearing everything also
        // unlights the string, so the plaque returns to the hint line.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            clearAllTouchState();
            return true;
        }

        // A finger lifting while others stay down forgets only its own press and pluck memory.
        // Once no press remains, the shared memory resets, so the string that last sounded can
        // sound again.
        if (action == MotionEvent.ACTION_POINTER_UP) {
            clearLeftPress(pointerId);
            pluckFingerString.delete(pointerId);
            if (leftPressByPointer.size() == 0) {
                pluckSoundedString = 0;
            }
            return true;
        }

        if (action == MotionEvent.ACTION_MOVE) {
            // A MOVE event carries every active pointer, so each finger is re-judged, not just the
            // one at actionIndex.
            for (int p = 0; p < event.getPointerCount(); p++) {
                updatePressOrPluck(event.getX(p), event.getY(p), event.getPointerId(p));
            }
            return true;
        }

        // Any other masked action is consumed without effect.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) {
            return true;
        }

        if (!body.contains((int) x, (int) y)) {
            return true;
        }
        int stringNo = hitString(y);
        if (stringNo <= 0) {
            return true;
        }
        float bridgeX = bridgeXForString(stringNo);
        // Exactly one of the two flags is true. A touch exactly on the bridge x counts as a press.
        boolean rightOfBridge = x > bridgeX;
        boolean leftOfBridge = x <= bridgeX;

        // 首指落下时重置上次拨弦弦号
        if (action == MotionEvent.ACTION_DOWN) {
            // A fresh gesture may sound the same string that the previous gesture ended on.
            pluckSoundedString = 0;
        }

        if (leftOfBridge) {
            setLeftPress(pointerId, stringNo, x);
        }
        if (rightOfBridge) {
            // 该手指落在拨弦区：取消其原有按弦后拨弦
            clearLeftPress(pointerId);
            tryPluckAt(stringNo, x, bridgeX, pointerId);
        }
        return true;
    }

    /**
     * Each finger holds at most one press. Moving onto another string reuses the entry and
     * overwrites its string and x.
     */
    private void setLeftPress(int pointerId, int stringNo, float pressX) {
        LeftPress lp = leftPressByPointer.get(pointerId);
        if (lp == null) {
            lp = new LeftPress();
            leftPressByPointer.put(pointerId, lp);
        }
        lp.stringNo = stringNo;
        lp.x = pressX;
    }

    private void clearLeftPress(int pointerId) {
        leftPressByPointer.remove(pointerId);
    }

    /**
     * Several fingers may press the same string. Any one of them makes it count as pressed.
     */
    private boolean isStringLeftPressed(int stringNo) {
        for (int i = 0; i < leftPressByPointer.size(); i++) {
            LeftPress lp = leftPressByPointer.valueAt(i);
            if (lp.stringNo == stringNo) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first matching press in map order wins. The depth is its distance left of the bridge
     * over the bridge-to-string-start span. For string 1 on a body at x 12..1268, the bridge is at
     * 866.1 and the start at 99.9, so a finger at 483 gives 0.5. At the bridge the depth is 0, and
     * past the start it is clamped to 1.
     */
    private float pressDepthForPluckedString(int stringNo) {
        for (int i = 0; i < leftPressByPointer.size(); i++) {
            LeftPress lp = leftPressByPointer.valueAt(i);
            if (lp.stringNo != stringNo) {
                continue;
            }
            float bridgeX = bridgeXForString(stringNo);
            float left = body.left + body.width() * 0.07f;
            return clamp01((bridgeX - lp.x) / (bridgeX - left));
        }
        return 0f;
    }

    private void updatePressOrPluck(float x, float y, int pointerId) {
        // A finger that leaves the body or the strings keeps its previous press unchanged.
        if (!body.contains((int) x, (int) y)) {
            return;
        }
        int stringNo = hitString(y);
        if (stringNo <= 0) {
            return;
        }
        float bridgeX = bridgeXForString(stringNo);
        if (x <= bridgeX) {
            setLeftPress(pointerId, stringNo, x);
        } else {
            clearLeftPress(pointerId);
            // applyPluckAlongPointer repeats the body, string and bridge checks on the same
            // inputs, so from here it always reaches tryPluckAt.
            applyPluckAlongPointer(x, y, pointerId);
        }
    }

    /**
     * 手指位于某弦雁柱右侧时在该弦拨弦。
     */
    private void applyPluckAlongPointer(float x, float y, int pointerId) {
        if (!body.contains((int) x, (int) y)) {
            return;
        }
        int stringNo = hitString(y);
        if (stringNo <= 0) {
            return;
        }
        float bridgeX = bridgeXForString(stringNo);
        if (x <= bridgeX) {
            return;
        }
        tryPluckAt(stringNo, x, bridgeX, pointerId);
    }

    private void tryPluckAt(int stringNo, float x, float bridgeX, int pointerId) {
        float yueshanX = body.right - body.width() * 0.06f;
        // Taking the minimum keeps the pluck span ending at the yueshan line, or 8 px inside the
        // body if that is closer.
        float pluckRight = Math.min(yueshanX, body.right - 8);
        // 有其它手指在左侧按弦：本指只是拨弦，用 pluckFingerString 节流
        // 否则：用 pluckSoundedString 与本指上一次拨的弦节流
        boolean pluckWhileOthersPress = leftPressByPointer.size() > 0 && leftPressByPointer.indexOfKey(pointerId) < 0;
        if (pluckWhileOthersPress) {
            // Per-finger memory, where -1 means this finger has not plucked yet. Sliding across
            // strings 3, 4 and 5 sounds each one once, and hovering on 4 does not repeat it.
            int lastString = pluckFingerString.get(pointerId, -1);
            if (lastString == stringNo) {
                return;
            }
            pluckFingerString.put(pointerId, stringNo);
        } else {
            // Shared memory: with no press held, two plucking fingers cannot sound the same string
            // back to back, and a finger resting on its string does not sound it again.
            if (stringNo == pluckSoundedString || pluckFingerString.get(pointerId, -1) == stringNo) {
                return;
            }
        }
        // This is the fraction of the way from the bridge to pluckRight. For string 1 with a
        // bridge at 866.1 and pluckRight at 1192.6, x = 1029 gives about 0.5. Values past the
        // yueshan exceed 1 and are clamped in triggerPluck.
        float t = (x - bridgeX) / (pluckRight - bridgeX);
        triggerPluck(stringNo, t);
        if (!pluckWhileOthersPress) {
            pluckSoundedString = stringNo;
            pluckFingerString.put(pointerId, stringNo);
        }
    }

    /**
     * Called only when the last finger lifts or the gesture is cancelled. After this, nothing is
     * pressed, remembered or lit.
     */
    private void clearAllTouchState() {
        leftPressByPointer.clear();
        pluckSoundedString = 0;
        pluckFingerString.clear();
        highlightString = 0;
    }

    private void triggerPluck(int stringNo, float position) {
        float t = clamp01(position);
        highlightString = stringNo;
        float leftDepth = pressDepthForPluckedString(stringNo);
        // Depth up to 0.05 counts as an open string, so the pressed string is passed as 0. The raw
        // depth, for example 0.03, is still passed along.
        int pressedStringForSound = leftDepth > 0.05f ? stringNo : 0;
        GuzhengSoundPlayer.getInstance().playPluck(stringNo, t, pressedStringForSound, leftDepth);
    }

    private int hitString(float touchY) {
        int best = 1;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < STRING_COUNT; i++) {
            // Picks the nearest string centre. Because the comparison is strict, a tie keeps the
            // lower string number.
            float d = Math.abs(touchY - stringY[i]);
            if (d < bestDist) {
                bestDist = d;
                best = i + 1;
            }
        }
        float slotH = body.height() / (float) STRING_COUNT;
        // With the 1280x720 layout, slotH is 28.4, giving a limit of 13.6 px. That exceeds half
        // the 25.4 px string spacing, so only the margins above string 1 and below string 21
        // return 0.
        if (bestDist > slotH * 0.48f) {
            return 0;
        }
        return best;
    }

    private static float clamp01(float v) {
        if (v < 0f) {
            return 0f;
        }
        if (v > 1f) {
            return 1f;
        }
        return v;
    }
}
