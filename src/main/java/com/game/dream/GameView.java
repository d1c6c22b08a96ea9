/*
 * The game screen's only view. Its size goes to GameEngine; each frame it runs the engine's update
 * with the time since the last frame, draws it, and asks for the next frame. Every touch goes to
 * the engine.
 */
package com.game.dream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class GameView extends View {

    /** 一帧最多推进的毫秒数，卡顿后不会一步跳太远 */
    private static final long MAX_FRAME_MS = 100L;
    private long lastFrameTime;

    public GameView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GameEngine.setScreenSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        long delta = lastFrameTime == 0 ? 0 : Math.min(MAX_FRAME_MS, now - lastFrameTime);
        lastFrameTime = now;
        GameEngine engine = GameEngine.getInstance();
        engine.update(delta);
        engine.draw(canvas);
        postInvalidateOnAnimation();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return GameEngine.getInstance().handleTouch(event);
    }
}
