/*
 * The game screen's engine, one per MainActivity. GameView hands it its size, calls update and
 * draw once a frame and passes on every touch. Everything on the game screen is drawn here on the
 * Canvas, with the centre toast on top of all else.
 */
package com.game.dream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.game.dream.bean.RoleInfo;
import com.game.dream.system.RoleSystem;
import com.game.dream.system.SaveSystem;

/**
 * 游戏引擎。
 */
public class GameEngine {

    private static final long DEFAULT_TOAST_MS = 2000L;

    private static GameEngine instance;
    private static int screenWidth;
    private static int screenHeight;

    private final Context appContext;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String centerToastText;
    private long centerToastRemainingMs;

    private GameEngine(Context context) {
        appContext = context.getApplicationContext();
    }

    /** 由 MainActivity 创建；之前 getInstance 为 null */
    public static GameEngine init(Context context) {
        instance = new GameEngine(context);
        return instance;
    }

    public static GameEngine getInstance() {
        return instance;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void update(long deltaMs) {
        if (centerToastRemainingMs > 0) {
            centerToastRemainingMs -= deltaMs;
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(46, 70, 52));
        drawStatus(canvas);
        drawCenterToast(canvas);
    }

    public boolean handleTouch(MotionEvent event) {
        return true;
    }

    private void drawStatus(Canvas canvas) {
        RoleInfo role = RoleSystem.getInstance().getRoleInfo();
        if (role == null) {
            return;
        }
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(28f);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(role.getName() + "  Lv." + role.getLevel() + "  银 " + role.getMoney(), 24f, 44f, textPaint);
    }

    private void drawCenterToast(Canvas canvas) {
        if (centerToastRemainingMs <= 0 || centerToastText == null) {
            return;
        }
        textPaint.setTextSize(30f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float width = textPaint.measureText(centerToastText) + 48f;
        float cx = screenWidth / 2f;
        float cy = screenHeight / 2f;
        boxPaint.setColor(0xCC000000);
        canvas.drawRoundRect(cx - width / 2f, cy - 36f, cx + width / 2f, cy + 28f, 14f, 14f, boxPaint);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(centerToastText, cx, cy + 8f, textPaint);
    }

    public void showCenterToast(String text) {
        showCenterToast(text, DEFAULT_TOAST_MS);
    }

    public void showCenterToast(String text, long durationMs) {
        centerToastText = text;
        centerToastRemainingMs = durationMs;
    }

    /** 当前居中提示；已消失时为 null */
    public String getCenterToastText() {
        return centerToastRemainingMs > 0 ? centerToastText : null;
    }

    /** 写回当前存档的槽位 */
    public void saveGame() {
        SaveSystem.getInstance().saveCurrent(appContext);
    }
}
