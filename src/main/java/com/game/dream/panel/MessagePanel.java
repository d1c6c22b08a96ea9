/*
 * The message log on the left of the game screen: the newest lines, oldest on top, each coloured
 * by its type.
 */
package com.game.dream.panel;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息面板。
 */
public class MessagePanel {

    public enum MessageType {
        INFO(0xFFFFFFFF),
        ITEM(0xFF8CE99A),
        MONEY(0xFFFFD54F);

        final int color;

        MessageType(int color) {
            this.color = color;
        }
    }

    private static final int MAX_LINES = 6;

    private final List<String> texts = new ArrayList<>();
    private final List<MessageType> types = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void addMessage(String text, MessageType type) {
        texts.add(text);
        // A null type is stored as INFO, so draw always finds a colour; the two lists stay matched
        // by index.
        types.add(type != null ? type : MessageType.INFO);
        // Each add grows the lists by one, so removing the oldest single entry keeps them at six;
        // the seventh message evicts the first.
        if (texts.size() > MAX_LINES) {
            texts.remove(0);
            types.remove(0);
        }
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<String> getMessages() {
        return texts;
    }

    public void draw(Canvas canvas, float left, float top) {
        if (texts.isEmpty()) {
            return;
        }
        paint.setColor(0x80000000);
        // The background grows 28 px per line plus 16 px, e.g. 184 px tall for six lines.
        canvas.drawRoundRect(left, top, left + 420f, top + 16f + texts.size() * 28f, 10f, 10f, paint);
        paint.setTextSize(20f);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < texts.size(); i++) {
            paint.setColor(types.get(i).color);
            canvas.drawText(texts.get(i), left + 10f, top + 32f + i * 28f, paint);
        }
    }
}
