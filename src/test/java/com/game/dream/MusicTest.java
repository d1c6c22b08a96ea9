/*
 * Drives the guzheng and keyboard instrument panels under Robolectric and checks what they
 * actually play. Guzheng plucks are read back from the SoundPool shadow as sample paths with rates
 * and volumes. Keyboard notes are rendered to PCM through Sf2MidiEngine's private nativeRender and
 * measured by counting zero crossings. Loading runs on named worker threads, so tests join
 * "guzheng-audio" or "sf2-load" and then idle the main looper before asserting.
 * GuzhengSoundPlayer, KeyboardSynthRouter and Sf2MidiEngine are singletons shared across tests, so
 * each test hides its panel at the end and the library test restores the engine's static fields in
 * a finally block.
 */
package com.game.dream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.game.dream.audio.BuiltinSoundFont;
import com.game.dream.audio.GmInstruments;
import com.game.dream.audio.GuzhengSoundPlayer;
import com.game.dream.audio.KeyboardSynthRouter;
import com.game.dream.audio.Sf2MidiEngine;
import com.game.dream.ui.GuzhengOverlay;
import com.game.dream.ui.KeyboardOverlay;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MusicTest {

    /**
     * Builds a single-pointer event at (x, y) with zero down and event times and passes it to that
     * overlay's own handleTouch. Any overlay that is not a GuzhengOverlay is cast to
     * KeyboardOverlay, so another type fails with ClassCastException.
     */
    private static void touch(Object overlay, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        if (overlay instanceof GuzhengOverlay) {
            ((GuzhengOverlay) overlay).handleTouch(event);
        } else {
            ((KeyboardOverlay) overlay).handleTouch(event);
        }
        // The event is recycled once handleTouch returns, so nothing may use it afterwards.
        event.recycle();
    }

    /** Waits for the named background threads, then runs what they posted to the main thread. */
    private static void await(String threadName) throws InterruptedException {
        // Only threads alive at this moment appear in the snapshot, so a worker that has already
        // finished is skipped and one not yet started is not waited for. Each match is joined for
        // at most ten seconds, and a timeout is not reported.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(threadName)) {
                t.join(10_000);
            }
        }
        // Runs the callbacks the workers posted, so whatever they hand to the UI is in place when
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * getDeclaredField looks only at owner itself, not its superclasses, so owner must be the
     * class that declares the field. For a static field the target is ignored.
     */
    private static Object field(Class<?> owner, Object target, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Writes a private static of Sf2MidiEngine by name, letting a test force the engine into a
     * state and then restore it.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = Sf2MidiEngine.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Rising zero crossings of the left channel in 4096 frames, after 4096 frames of settling. */
    private static int crossings() throws Exception {
        // nativeRender is invoked on null, so it is static. Each call fills the array with
        // interleaved stereo shorts: 8192 values make 4096 frames, with the left channel on even
        // indices.
        Method render = Sf2MidiEngine.class.getDeclaredMethod("nativeRender", short[].class, int.class);
        render.setAccessible(true);
        short[] pcm = new short[8192];
        // The first call's output is overwritten by the second, whose returned frame count must be
        // the full 4096.
        render.invoke(null, pcm, 4096);
        assertEquals(4096, render.invoke(null, pcm, 4096));
        int n = 0;
        boolean high = false;
        // A hysteresis of ±100 keeps low noise from counting. A crossing counts when the left
        // sample rises above 100 after last being below -100, or on the first rise, since high
        // starts false. For left samples 0, 150, 200, -150, 120 it returns 2. Silence returns 0,
        // and a note an octave higher roughly doubles the count.
        for (int i = 0; i < pcm.length; i += 2) {
            if (!high && pcm[i] > 100) {
                n++;
                high = true;
            } else if (pcm[i] < -100) {
                high = false;
            }
        }
        return n;
    }

    private static List<String> drawnTexts(KeyboardOverlay overlay) {
        // The 1280x720 bitmap matches the configured screen. A fresh canvas means the shadow's
        // text history holds only this one draw, in call order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** Opens an instrument from its NPC in 金陵, as the player does. */
    private static GameScreen openFromNpc(int npcId, String option) {
        // A new game is moved to map 1002 before the talk, so npcId must be an NPC of that map;
        // option is passed as the text of the choice.
        GameScreen screen = GameScreen.newGame();
        screen.engine.teleportToMap(1002);
        screen.talkTo(npcId);
        screen.choose(option);
        return screen;
    }

    @Test
    public void pluckPlaysTheStringsSampleAtItsRate() throws Exception {
        GameScreen screen = openFromNpc(100205, "抚琴");
        GuzhengOverlay guzheng = (GuzhengOverlay) GameScreen.field(screen.engine, "guzhengOverlay");
        assertTrue(guzheng.isVisible());
        // Waiting for the audio worker lets the samples be cached and loaded before the first
        // touch.
        await("guzheng-audio");
        // String 8 (A4, sample G4 at rate 2^(2/12)) lies at y 315; its bridge at x 725.
        screen.touch(MotionEvent.ACTION_DOWN, 800f, 315f);
        // The pool is private to the player singleton, so it is read by reflection to query the
        // shadow's playback log for one cached WAV path.
        SoundPool pool = (SoundPool) field(GuzhengSoundPlayer.class, GuzhengSoundPlayer.getInstance(), "soundPool");
        File sample = new File(screen.engine.getAppContext().getCacheDir(), "guzheng/pluck_g4.wav");
        List<ShadowSoundPool.Playback> plays = shadowOf(pool).getPathPlaybacks(sample.getAbsolutePath());
        assertEquals(1, plays.size());
        // 2^(2/12) is about 1.12246, within 1e-4 of 1.1225, which is two semitones up from the G4
        // sample.
        assertEquals(1.1225f, plays.get(0).rate, 1e-4f);
        assertEquals(0.93f, plays.get(0).leftVolume, 0.01f);

        // A second finger joins on string 12; while both rest on their strings, neither sounds
        // again.
        float y12 = ((float[]) field(GuzhengOverlay.class, guzheng, "stringY"))[11];
        // The action code carries pointer index 1 in its index bits, marking the second finger as
        // the one that went down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        guzheng.handleTouch(twoFingers(pointerDown, 800f, 315f, 850f, y12));
        // Counted straight after the second finger lands: the first pluck plus string 12 gives 2.
        int chord = pluckCount(screen, pool);
        guzheng.handleTouch(twoFingers(MotionEvent.ACTION_MOVE, 800f, 315f, 850f, y12));
        // This move shifts each finger 1 px along x only, keeping it on the same string.
        guzheng.handleTouch(twoFingers(MotionEvent.ACTION_MOVE, 801f, 315f, 851f, y12));
        assertEquals(2, chord);
        assertEquals(chord, pluckCount(screen, pool));
        // Hides the panel so the shared singleton state is not left open for later tests.
        guzheng.hide();
    }

    /**
     * Pointers get ids 0 and 1 in argument order. Precision is 1f, and meta state, buttons,
     * device, edge flags, source and flags are all zero.
     */
    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] at = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Plays of every guzheng sample so far. */
    private static int pluckCount(GameScreen screen, SoundPool pool) {
        // Summing over every cached file counts plucks whatever sample or rate they used.
        // listFiles returns null when the guzheng cache directory is missing, so this must run
        // only after the samples are written.
        int n = 0;
        for (File f : new File(screen.engine.getAppContext().getCacheDir(), "guzheng").listFiles()) {
            n += shadowOf(pool).getPathPlaybacks(f.getAbsolutePath()).size();
        }
        return n;
    }

    @Test
    public void closingTheGuzhengCallsBack() throws Exception {
        GameScreen screen = openFromNpc(100205, "抚琴");
        GuzhengOverlay guzheng = (GuzhengOverlay) GameScreen.field(screen.engine, "guzhengOverlay");
        await("guzheng-audio");
        // A tap at (1200, 35) closes the panel, as the toast, visibility and readiness checks
        // after it show.
        screen.touch(MotionEvent.ACTION_DOWN, 1200f, 35f);
        assertEquals("疏影：琴声余韵，多谢捧场", screen.engine.getCenterToastText());
        assertFalse(guzheng.isVisible());
        assertFalse(GuzhengSoundPlayer.getInstance().isReady());

        // Closed again a moment after each opening, the panel's sound warm-up never fails.
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // The previous default handler is kept and restored in finally, so the collecting handler
        // sees uncaught exceptions from any thread only during the loop.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            // Sleeping 0, 1 or 2 ms in turn makes each hide land at a different point of the
            // warm-up started by show.
            for (int i = 0; i < 60; i++) {
                guzheng.show(null);
                Thread.sleep(i % 3);
                guzheng.hide();
            }
            // Waits for the last warm-up thread so any failure it throws is collected before the
            // handler is restored.
            await("guzheng-audio");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The failures list is the message, so a failing run names each exception.
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void keyboardLoadsTheFontAndRendersANote() throws Exception {
        GameScreen screen = openFromNpc(100206, "弹琴");
        // The bundled asset and the embedded byte array must match byte for byte.
        try (InputStream in = screen.engine.getAppContext().getAssets().open("keyboard/builtin_min.sf2")) {
            assertArrayEquals(in.readAllBytes(), BuiltinSoundFont.DATA);
        }
        KeyboardOverlay keyboard = (KeyboardOverlay) GameScreen.field(screen.engine, "keyboardOverlay");
        await("sf2-load");
        try {
            assertTrue(KeyboardSynthRouter.getInstance().isReady());
            assertEquals(1, Sf2MidiEngine.getInstance().getPresetCount());
            // The router's status line must be among the texts the panel draws.
            assertTrue(drawnTexts(keyboard).contains(KeyboardSynthRouter.getInstance().getStatusLine()));
            // Nothing has been played yet, so the left channel never rises above 100 and no
            // crossing is counted.
            assertEquals(0, crossings());
            // MIDI note 60, middle C, at velocity 100.
            KeyboardSynthRouter.getInstance().noteOn(60, 100);
            assertTrue(crossings() > 0);
        } finally {
            keyboard.hide();
        }
    }

    @Test
    public void pickedInstrumentIsTheTappedRowAndSurvivesAReload() throws Exception {
        GameScreen screen = GameScreen.newGame();
        // A font with program 0 and program 2, the second an octave higher.
        File gm = new File(screen.engine.getAppContext().getExternalFilesDir("keyboard"), "gm.sf2");
        try (InputStream in = getClass().getResourceAsStream("/keyboard/gm_two_presets.sf2")) {
            Files.copy(in, gm.toPath());
        }
        KeyboardOverlay keyboard = new KeyboardOverlay();
        KeyboardSynthRouter synth = KeyboardSynthRouter.getInstance();
        try {
            keyboard.show();
            await("sf2-load");
            synth.noteOn(60, 100);
            // The crossing count for program 0 at middle C is the baseline that the later octave
            // checks compare against.
            int program0 = crossings();
            synth.noteOff(60);

            touch(keyboard, MotionEvent.ACTION_UP, 200f, 150f);
            // Scrolled down eight rows and back, the list names programs in General MIDI order.
            touch(keyboard, MotionEvent.ACTION_DOWN, 200f, 580f);
            touch(keyboard, MotionEvent.ACTION_MOVE, 200f, 196f);
            touch(keyboard, MotionEvent.ACTION_UP, 200f, 196f);
            List<String> rows = drawnTexts(keyboard);
            assertTrue(rows.toString(), rows.contains("8 · 钢片琴") && rows.contains("9 · 钟琴"));
            // The reverse drag returns the list to its top, so row 2 is where the tap below
            // expects it.
            touch(keyboard, MotionEvent.ACTION_DOWN, 200f, 196f);
            touch(keyboard, MotionEvent.ACTION_MOVE, 200f, 580f);
            touch(keyboard, MotionEvent.ACTION_UP, 200f, 580f);
            // Row 2 is drawn 106..146 px below the list top (y 184).
            touch(keyboard, MotionEvent.ACTION_DOWN, 200f, 184f + 112f);
            touch(keyboard, MotionEvent.ACTION_UP, 200f, 184f + 112f);
            assertEquals(2, Sf2MidiEngine.getInstance().getCurrentProgram());
            assertTrue(drawnTexts(keyboard).contains("2 · " + GmInstruments.getName(2)));
            synth.noteOn(60, 100);
            // An octave up doubles the pitch, so about twice program0 crossings are expected. The
            // bar is half again, using integer division: a program0 of 30 needs more than 45.
            assertTrue(crossings() > program0 * 3 / 2);

            // Hiding and showing again reloads the font on sf2-load. The count must still reflect
            // program 2, so the pick is not reset by the reload.
            keyboard.hide();
            keyboard.show();
            await("sf2-load");
            synth.noteOn(60, 100);
            assertTrue(crossings() > program0 * 3 / 2);
        } finally {
            keyboard.hide();
            gm.delete();
        }
    }

    @Test
    public void withoutTheLibraryOpeningTheKeyboardShowsItsMessage() throws Exception {
        // Only the game state is set up here; the overlay is created directly, not through an NPC.
        GameScreen.newGame();
        KeyboardOverlay keyboard = new KeyboardOverlay();
        // The first opening loads the font with the library present and starts a note that the end
        // of the test listens for.
        keyboard.show();
        await("sf2-load");
        KeyboardSynthRouter.getInstance().noteOn(60, 100);
        // As the static initializer leaves it when loadLibrary fails, where any native call throws.
        setStatic("nativeLibraryLoaded", false);
        setStatic("lastLoadError", "本地合成库未编入安装包，需完整编译 NDK");
        try {
            // Opened again with the flags forced, the panel must draw the load-failure text and
            // the stored error.
            keyboard.show();
            await("sf2-load");
            List<String> texts = drawnTexts(keyboard);
            assertTrue(texts.toString(), texts.contains("音源加载失败"));
            assertTrue(texts.contains("本地合成库未编入安装包，需完整编译 NDK"));
        } finally {
            // Restored in finally so a failed assertion does not leave the engine marked as
            // unloaded for later tests.
            setStatic("nativeLibraryLoaded", true);
            setStatic("lastLoadError", "");
        }
        // No native call was made meanwhile: the font is still loaded and the note still sounds.
        assertTrue(crossings() > 0);
        keyboard.hide();
    }
}
