/*
 * Loads a SoundFont into a native synthesizer and streams the rendered stereo 16-bit PCM to an
 * AudioTrack from a dedicated high-priority thread. loadAsync must run first: on a background
 * thread it picks the output rate and render block size, then tries an external gm.sf2, the asset
 * paths and finally the builtin data. Only when one of them loads does it start the audio thread
 * and set ready. Until then noteOn, noteOff and setProgram return early. Once ready, they update
 * the shared sounding set and wake the audio thread through audioLock. release clears notes, tears
 * down the track and thread, then frees native state.
 */
package com.game.dream.audio;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/** SoundFont MIDI 合成与 AudioTrack 播放。 */
public class Sf2MidiEngine {

    private static final String TAG = "Sf2MidiEngine";
    /**
     * Render block bounds. MAX_RENDER_FRAMES also sizes the mix buffer, so framesPerBuffer must
     * stay within it or nativeRender would be asked for more frames than the buffer holds.
     */
    private static final int MIN_RENDER_FRAMES = 32;
    private static final int MAX_RENDER_FRAMES = 96;
    private static final int DEFAULT_SAMPLE_RATE = 44100;
    /**
     * Tried in order after the external file; the first one that loads wins.
     */
    private static final String[] SF2_ASSET_PATHS = {
            "keyboard/gm.sf2",
            "keyboard/builtin_min.sf2",
    };

    private static Sf2MidiEngine instance;

    /**
     * Synchronized so two racing first callers cannot create two engines.
     */
    public static synchronized Sf2MidiEngine getInstance() {
        if (instance == null) {
            instance = new Sf2MidiEngine();
        }
        return instance;
    }

    private final AtomicBoolean ready = new AtomicBoolean(false);
    private final AtomicBoolean playing = new AtomicBoolean(false);
    /**
     * Set by noteOn when a note starts from silence and consumed with getAndSet by the audio
     * thread, so each request flushes at most once.
     */
    private final AtomicBoolean flushPending = new AtomicBoolean();

    private AudioTrack audioTrack;
    private Thread audioThread;
    private final Object audioLock = new Object();

    /**
     * Static because the library is loaded once, in the static initializer; when false,
     * loadSoundFont refuses to load, isReady stays false and allNotesOff and release
     * make no native call.
     */
    private static volatile boolean nativeLibraryLoaded;
    private static volatile String lastLoadError = "";

    static {
        try {
            // A failure here does not stop the class from initializing; it only records the flag
            // and a message for getLastLoadError.
            System.loadLibrary("keyboardsynth");
            nativeLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            nativeLibraryLoaded = false;
            lastLoadError = "本地合成库未编入安装包，需完整编译 NDK";
            Log.e(TAG, "loadLibrary keyboardsynth failed", e);
        }
    }

    private static native boolean nativeIsReady();
    private static native boolean nativeLoadSoundFont(byte[] data);
    private static native void nativeSetSampleRate(int sampleRate);
    private static native int nativeGetPresetCount();
    private static native int nativeGetActiveVoices();
    private static native void nativeSetProgram(int program);
    private static native void nativeNoteOn(int midi, int velocity);
    private static native void nativeNoteOff(int midi);
    private static native void nativeAllNotesOff();
    private static native int nativeRender(short[] out, int frames);
    private static native void nativeRelease();

    /**
     * MIDI numbers of held keys, guarded by its own monitor because caller threads and the audio
     * thread both read it. Being a set, a repeated noteOn for one key counts once and a single
     * noteOff removes it.
     */
    private final Set<Integer> sounding = new HashSet<>();
    private volatile int currentProgram = GmInstruments.DEFAULT_PROGRAM;
    private volatile int presetCount;
    private volatile boolean placeholderFont;
    private Context appContext;
    private int outputSampleRate = DEFAULT_SAMPLE_RATE;
    private int framesPerBuffer = 64;

    public boolean isReady() {
        // Short-circuit order means nativeIsReady is never called when the library failed to load.
        return ready.get() && nativeLibraryLoaded && nativeIsReady();
    }

    public static String getLastLoadError() {
        return lastLoadError != null ? lastLoadError : "";
    }

    public int getCurrentProgram() {
        return currentProgram;
    }

    /** 预设少于 16 个或数据过小的音色库视为占位音色库 */
    public boolean isPlaceholderFont() {
        return placeholderFont;
    }

    public int getPresetCount() {
        return presetCount;
    }

    /**
     * The context is kept only when non-null; with no context ever supplied the load fails with
     * the context error. Both callbacks run on the sf2-load thread, not on the caller's thread.
     */
    public void loadAsync(Context context, Runnable onReady, Runnable onFailed) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        new Thread(() -> {
            boolean ok = false;
            try {
                ok = loadSoundFont();
            } catch (UnsatisfiedLinkError e) {
                lastLoadError = "本地合成库加载失败，请重新完整编译安装";
                Log.e(TAG, "native call failed", e);
            }
            if (ok) {
                // The track and thread exist before ready becomes true, so the first accepted note
                // has somewhere to play.
                startAudioThread();
                ready.set(true);
                lastLoadError = "";
                if (onReady != null) onReady.run();
            } else {
                ready.set(false);
                if (onFailed != null) onFailed.run();
            }
        }, "sf2-load").start();
    }

    private boolean loadSoundFont() {
        if (!nativeLibraryLoaded) {
            return false;
        }
        if (appContext == null) {
            lastLoadError = "应用上下文未就绪";
            return false;
        }

        // The sample rate is pushed to the synthesizer first so it renders at the same rate the
        // AudioTrack is later built with.
        resolveOutputAudioParams();
        nativeSetSampleRate(outputSampleRate);

        File ext = new File(appContext.getExternalFilesDir("keyboard"), "gm.sf2");
        // Files of 20,000 bytes or less are skipped outright; a read error or parse failure falls
        // through to the assets.
        if (ext.isFile() && ext.length() > 20_000) {
            try {
                if (loadSoundFontBytes(readFileBytes(ext), "external:" + ext.getAbsolutePath())) {
                    return true;
                }
            } catch (IOException e) {
                Log.w(TAG, "external gm.sf2 read failed: " + e.getMessage());
            }
        }

        AssetManager am = appContext.getAssets();
        for (String path : SF2_ASSET_PATHS) {
            try (InputStream in = am.open(path)) {
                if (loadSoundFontBytes(readStream(in), "asset:" + path)) {
                    return true;
                }
                // Kept as the final message if nothing later loads; a missing asset only logs and
                // leaves the message as it was.
                lastLoadError = "SoundFont 解析失败: " + path;
            } catch (IOException e) {
                Log.w(TAG, "skip " + path + ": " + e.getMessage());
            }
        }

        if (loadSoundFontBytes(BuiltinSoundFont.DATA, "builtin")) {
            return true;
        }

        // The generic message is used only when no earlier step recorded a more specific reason.
        if (lastLoadError == null || lastLoadError.isEmpty()) {
            lastLoadError = "未找到 keyboard/gm.sf2";
        }
        Log.e(TAG, "no soundfont available: " + lastLoadError);
        return false;
    }

    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static byte[] readFileBytes(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return readStream(in);
        }
    }

    private boolean loadSoundFontBytes(byte[] data, String source) {
        // Inputs shorter than 12 bytes are rejected before reaching native code.
        if (data == null || data.length < 12) {
            return false;
        }
        if (!nativeLoadSoundFont(data)) {
            return false;
        }
        presetCount = nativeGetPresetCount();
        // For example, 128 presets in 15,000 bytes counts as placeholder because of size, and 10
        // presets in a large file counts as placeholder because of preset count.
        placeholderFont = presetCount < 16 || data.length < 20_000;
        nativeSetProgram(currentProgram);
        Log.i(TAG, "loaded " + source + " presets=" + presetCount + " bytes=" + data.length);
        lastLoadError = "";
        return true;
    }

    private void resolveOutputAudioParams() {
        // Defaults are reset on every call so a failed lookup does not keep values from an earlier
        // call.
        outputSampleRate = DEFAULT_SAMPLE_RATE;
        framesPerBuffer = 64;
        if (appContext == null) {
            return;
        }
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        int nativeRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        if (nativeRate > 0) {
            outputSampleRate = nativeRate;
        }
        try {
            String burst = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            if (burst != null) {
                int b = Integer.parseInt(burst);
                if (b > 0) {
                    // Half the device burst, clamped to 32..96: a burst of 240 gives 120, clamped
                    // to 96; 48 gives 24, raised to 32; 128 gives 64.
                    framesPerBuffer = Math.max(MIN_RENDER_FRAMES, Math.min(MAX_RENDER_FRAMES, b / 2));
                }
            }
        } catch (NumberFormatException ignored) {
        }
    }

    private void startAudioThread() {
        // Any previous track and thread are torn down first, so a repeated load leaves only one
        // running.
        stopAudioThread();
        final int channelMask = AudioFormat.CHANNEL_OUT_STEREO;
        final int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int minBuf = AudioTrack.getMinBufferSize(outputSampleRate, channelMask, encoding);
        // getMinBufferSize reports errors as non-positive values. The fallback is framesPerBuffer
        // × 8 bytes, for example 64 frames gives 512 bytes.
        if (minBuf <= 0) {
            // 每帧 4 字节（立体声 16 位），留两倍余量
            minBuf = framesPerBuffer * 4 * 2;
        }
        AudioAttributes.Builder attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        attr.setFlags(AudioAttributes.FLAG_LOW_LATENCY);
        AudioTrack.Builder trackBuilder = new AudioTrack.Builder()
                .setAudioAttributes(attr.build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(outputSampleRate)
                        .setChannelMask(channelMask)
                        .setEncoding(encoding)
                        .build())
                .setBufferSizeInBytes(minBuf)
                .setTransferMode(AudioTrack.MODE_STREAM);
        trackBuilder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
        audioTrack = trackBuilder.build();
        Log.i(TAG, "audio out rate=" + outputSampleRate + " renderFrames=" + framesPerBuffer
                + " trackBufFrames=" + audioTrack.getBufferSizeInFrames());
        audioTrack.play();
        playing.set(true);
        // Captured once, so later changes to framesPerBuffer do not affect the running loop.
        final int renderFrames = framesPerBuffer;
        // Interleaved stereo, two shorts per frame, sized for the largest allowed block.
        final short[] mix = new short[MAX_RENDER_FRAMES * 2];
        audioThread = new Thread(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            while (playing.get()) {
                // Drops audio already queued so a note struck after silence is not played behind
                // previously buffered samples.
                if (flushPending.getAndSet(false)) {
                    flushPlaybackQueue();
                }
                boolean keysHeld;
                synchronized (sounding) {
                    keysHeld = !sounding.isEmpty();
                }
                // Idles when no key is held and no voice is still sounding, for example a released
                // note's tail. It waits up to 30 ms or until noteOn signals.
                if (!keysHeld && nativeGetActiveVoices() <= 0) {
                    idleWaitAudio();
                    continue;
                }
                // A non-positive frame count means nothing was rendered; the loop waits 2 ms and
                // retries.
                int frames = nativeRender(mix, renderFrames);
                if (frames <= 0) {
                    waitAudioBrief();
                    continue;
                }
                int offset = 0;
                // Counts shorts, not frames: 64 frames make 128 samples.
                int samples = frames * 2;
                // Keeps writing until the whole block is queued or playback stops; a negative
                // result abandons the rest of the block.
                while (offset < samples && playing.get()) {
                    int wrote = writePcm(mix, offset, samples - offset);
                    if (wrote > 0) {
                        offset += wrote;
                    } else if (wrote == 0) {
                        SystemClock.sleep(1);
                    } else {
                        break;
                    }
                }
            }
        }, "sf2-audio");
        audioThread.start();
    }

    private void flushPlaybackQueue() {
        // Read once into a local because stopAudioThread may null the field from another thread.
        AudioTrack track = audioTrack;
        if (track == null) {
            return;
        }
        try {
            // AudioTrack flush only discards data while paused or stopped, hence pause, flush,
            // then play again.
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                track.pause();
                track.flush();
                track.play();
            }
        } catch (Exception e) {
            Log.w(TAG, "flush playback", e);
        }
    }

    private int writePcm(short[] mix, int offset, int count) {
        AudioTrack track = audioTrack;
        if (track == null) {
            return -1;
        }
        // A non-blocking write is tried first; if it accepts nothing, a blocking write waits for
        // space instead of letting the loop spin.
        int wrote = track.write(mix, offset, count, AudioTrack.WRITE_NON_BLOCKING);
        if (wrote == 0 && count > 0) {
            wrote = track.write(mix, offset, count);
        }
        return wrote;
    }

    private void waitAudioBrief() {
        synchronized (audioLock) {
            try {
                // The timed wait lets the loop recheck playing even when no notify arrives.
                audioLock.wait(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void idleWaitAudio() {
        synchronized (audioLock) {
            try {
                audioLock.wait(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * notifyAll under audioLock ends whichever timed wait the audio thread is in, so a new note
     * does not wait out the idle period.
     */
    private void signalAudioThread(boolean flushQueue) {
        if (flushQueue) {
            flushPending.set(true);
        }
        synchronized (audioLock) {
            audioLock.notifyAll();
        }
    }

    private void stopAudioThread() {
        // Cleared first so the loop exits; the interrupt breaks an audioLock wait, and the join is
        // bounded to 800 ms.
        playing.set(false);
        if (audioThread != null) {
            audioThread.interrupt();
            try {
                audioThread.join(800);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            audioThread = null;
        }
        if (audioTrack != null) {
            try {
                // Errors from stop or release are ignored and the field is cleared regardless.
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception ignored) {
            }
            audioTrack = null;
        }
    }

    public void setProgram(int program) {
        // Values outside 0..127 are ignored. An in-range value is stored even before ready, and
        // each font load applies the stored program.
        if (program < 0 || program >= GmInstruments.COUNT) {
            return;
        }
        currentProgram = program;
        if (!isReady()) {
            return;
        }
        // Existing notes are silenced before the instrument changes.
        nativeAllNotesOff();
        nativeSetProgram(program);
    }

    public void noteOn(int midi, int velocity) {
        if (!isReady()) {
            return;
        }
        boolean fromSilence;
        synchronized (sounding) {
            // True only for the first key pressed from an empty set, which requests the queue
            // flush.
            fromSilence = sounding.isEmpty();
            sounding.add(midi);
        }
        nativeNoteOn(midi, velocity);
        signalAudioThread(fromSilence);
    }

    public void noteOff(int midi) {
        if (!isReady()) {
            return;
        }
        synchronized (sounding) {
            sounding.remove(midi);
        }
        // No signal is needed here; the audio thread is already rendering while this key's voice
        // is active.
        nativeNoteOff(midi);
    }

    public void allNotesOff() {
        // Unlike noteOn and noteOff, this runs even when not ready. Called from release after
        // ready is cleared, so the program is not reapplied there.
        synchronized (sounding) {
            sounding.clear();
        }
        if (!nativeLibraryLoaded) {
            return;
        }
        nativeAllNotesOff();
        if (isReady()) {
            nativeSetProgram(currentProgram);
        }
    }

    public void release() {
        // Cleared first so later noteOn, noteOff and setProgram calls return early during
        // teardown.
        ready.set(false);
        allNotesOff();
        stopAudioThread();
        if (nativeLibraryLoaded) {
            nativeRelease();
        }
    }
}
