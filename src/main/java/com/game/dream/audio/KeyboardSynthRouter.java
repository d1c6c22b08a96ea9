/*
 * Forwards every keyboard call to the Sf2MidiEngine singleton and keeps no state of its own, so
 * readiness, the current program and sounding notes all live in the engine. connectAsync first
 * releases whatever the engine had loaded, then starts an asynchronous load. The ready and failure
 * callbacks pass straight through to the engine.
 */
package com.game.dream.audio;

import android.content.Context;

/**
 * 电子琴：转发到 Sf2MidiEngine（SF2 音色）。
 */
public class KeyboardSynthRouter {

    private static KeyboardSynthRouter instance;

    public static synchronized KeyboardSynthRouter getInstance() {
        if (instance == null) {
            instance = new KeyboardSynthRouter();
        }
        return instance;
    }

    public boolean isReady() {
        return Sf2MidiEngine.getInstance().isReady();
    }

    /**
     * Labels the font as a replaceable placeholder when the engine reports one, otherwise as a
     * plain SF2 pack.
     */
    public String getStatusLine() {
        if (Sf2MidiEngine.getInstance().isPlaceholderFont()) {
            return "内置 SF2（占位音色，可替换 assets/keyboard/gm.sf2）";
        }
        return "SF2 音色包";
    }

    public static String getLastLoadError() {
        return Sf2MidiEngine.getLastLoadError();
    }

    /**
     * Passes the application context, so the engine does not hold on to the caller's own context.
     */
    public void connectAsync(Context context, Runnable onReady, Runnable onFailed) {
        release();
        Sf2MidiEngine.getInstance().loadAsync(context.getApplicationContext(), onReady, onFailed);
    }

    public void setProgram(int gmProgram) {
        Sf2MidiEngine.getInstance().setProgram(gmProgram);
    }

    public void noteOn(int midi, int velocity) {
        Sf2MidiEngine.getInstance().noteOn(midi, velocity);
    }

    public void noteOff(int midi) {
        Sf2MidiEngine.getInstance().noteOff(midi);
    }

    public void allNotesOff() {
        Sf2MidiEngine.getInstance().allNotesOff();
    }

    public void release() {
        Sf2MidiEngine.getInstance().release();
    }
}
