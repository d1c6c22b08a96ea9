/*
 * Plays guzheng plucks through a SoundPool, driven by a 21-string table read from a JSON asset.
 * init loads the table on the calling thread. A background thread then resolves each referenced
 * sample to a local file and queues it into a fresh pool, and poolReady turns true once every
 * queued load has reported back. playPluck maps a string number and pluck strength to a sample,
 * pitch rate and volume, and lazily loads a cached sample that has no pool id yet. release tears
 * down the pool and clears all state, and a later init rebuilds everything.
 */
package com.game.dream.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.game.dream.audio.GuzhengStringsData.StringEntry;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 古筝：21 弦采样配置 + SoundPool 多流播放。
 */
public class GuzhengSoundPlayer {

    private static final String TAG = "GuzhengSound";
    private static final String ASSET_DIR = "guzheng";
    /**
     * Cap on how many streams the pool plays at once, so plucks on several strings can ring
     * together.
     */
    private static final int MAX_STREAMS = 24;
    /**
     * A repeat of the same string within this many milliseconds is dropped in playPluck; a
     * different string is never debounced.
     */
    private static final long SAME_STRING_DEBOUNCE_MS = 28;

    private static GuzhengSoundPlayer instance;

    private Context appContext;

    /**
     * Indexed directly by string number: slot 0 stays unused and slots 1 to 21 hold entries or
     * null, so the list has 22 slots after loadConfig.
     */
    private final List<StringEntry> stringTable = new ArrayList<>(22);
    /**
     * Maps a sample name to its resolved local file; only names whose file exists are stored.
     */
    private final Map<String, File> cachedSamples = new HashMap<>();

    private SoundPool soundPool;
    /**
     * Maps a sample name to its SoundPool sound id, filled as loads are queued and by lazy loads
     * in playPluck.
     */
    private final Map<String, Integer> soundIds = new HashMap<>();

    /**
     * Alternate samples for strong plucks on strings whose sampleMidi is 55 or 67; null when the
     * config lacks them.
     */
    private String mid55Sample;
    private String mid67Sample;

    /**
     * Volatile because the warm-up thread and the load callback write these flags while other
     * threads read them.
     */
    private volatile boolean configReady;
    private volatile boolean poolReady;
    /**
     * warming stops a second init from starting another warm-up thread while one runs; released
     * stops a thread whose player was released before its warm-up began.
     */
    private volatile boolean warming;
    private volatile boolean released;

    private final Random random = new Random();
    /**
     * Last string played and when, used only by the debounce.
     */
    private int lastStringNo;
    private long lastPlayMs;

    public static GuzhengSoundPlayer getInstance() {
        if (instance == null) {
            instance = new GuzhengSoundPlayer();
        }
        return instance;
    }

    /**
     * Returns early once both config and pool are ready, otherwise reloads whatever is missing;
     * clearing released here lets a released player be initialised again.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            Log.e(TAG, "init: context is null");
            return;
        }
        appContext = context.getApplicationContext();
        released = false;
        if (configReady && poolReady) {
            return;
        }
        if (!configReady) {
            loadConfig();
            configReady = hasStringConfig();
            Log.i(TAG, "init configReady=" + configReady);
        }
        // The pool is built off the calling thread because resolving samples and queuing loads
        // touch storage; warming is reset in finally so a later init can retry after a failed
        // warm-up.
        if (configReady && !warming) {
            warming = true;
            new Thread(() -> {
                try {
                    warmCacheAndLoadPool();
                } finally {
                    warming = false;
                }
            }, "guzheng-audio").start();
        }
    }

    /**
     * True as soon as any one of strings 1 to 21 has an entry, so a partly filled config still
     * counts as ready.
     */
    private boolean hasStringConfig() {
        if (stringTable.size() < 22) {
            return false;
        }
        for (int i = 1; i <= 21; i++) {
            if (stringTable.get(i) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A read or parse error is logged and leaves the table empty or partial, which hasStringConfig
     * then reports.
     */
    private void loadConfig() {
        stringTable.clear();
        try (InputStream in = appContext.getAssets().open(ASSET_DIR + "/guzheng_21_strings.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            GuzhengStringsData data = new Gson().fromJson(sb.toString(), GuzhengStringsData.class);
            if (data != null && data.strings != null) {
                for (StringEntry e : data.strings) {
                    if (e != null && e.no >= 1 && e.no <= 21) {
                        // Pads with nulls up to the entry's index so set is legal; numbers outside
                        // 1 to 21 are skipped, and for a duplicate number the last entry wins.
                        while (stringTable.size() <= e.no) {
                            stringTable.add(null);
                        }
                        stringTable.set(e.no, e);
                    }
                }
            }
            // Guarantees 22 slots even when the JSON lists fewer strings, so get(1..21) cannot go
            // out of range.
            while (stringTable.size() < 22) {
                stringTable.add(null);
            }
            if (data != null && data.articulationMidPluck != null) {
                mid55Sample = data.articulationMidPluck.sampleMidi55Mid;
                mid67Sample = data.articulationMidPluck.sampleMidi67Mid;
            }
        } catch (Exception e) {
            Log.e(TAG, "load guzheng_21_strings.json failed", e);
        }
    }

    /**
     * Holds the player's lock, so release and a second warm-up wait for this one instead of
     * clearing the table, maps or pool under it; the released check stops a warm-up whose player
     * was released before it began, and nothing can release it once it holds the lock.
     */
    private synchronized void warmCacheAndLoadPool() {
        if (released) {
            return;
        }
        cachedSamples.clear();
        soundIds.clear();
        poolReady = false;

        // A set, so a sample shared by several strings or round-robin lists is resolved and loaded
        // once.
        Set<String> names = new HashSet<>();
        for (int i = 1; i < stringTable.size(); i++) {
            StringEntry e = stringTable.get(i);
            if (e != null) {
                if (e.sample != null) {
                    names.add(e.sample);
                }
                if (e.rr != null) {
                    names.addAll(e.rr);
                }
            }
        }
        if (mid55Sample != null) {
            names.add(mid55Sample);
        }
        if (mid67Sample != null) {
            names.add(mid67Sample);
        }

        // Each string's main sample comes first in string order, then round-robin and mid-pluck
        // samples in set order.
        List<String> ordered = new ArrayList<>();
        for (int i = 1; i <= 21; i++) {
            StringEntry e = stringTable.get(i);
            if (e != null && e.sample != null && names.contains(e.sample)) {
                ordered.add(e.sample);
                names.remove(e.sample);
            }
        }
        ordered.addAll(names);

        for (String name : ordered) {
            File file = GuzhengSampleCache.resolvePlayableFile(appContext, ASSET_DIR, name);
            if (file != null && file.exists()) {
                cachedSamples.put(name, file);
            }
        }

        // With no files, poolReady stays false and playPluck never loads lazily, so nothing can
        // sound.
        if (cachedSamples.isEmpty()) {
            Log.e(TAG, "no cached samples");
            return;
        }

        // Drops any pool left from an earlier warm-up before building a new one.
        releasePoolInternal();
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(attrs)
                .build();

        // One-element array so the listener lambda can count down; every load callback, successful
        // or not, decrements it, and reaching zero marks the pool ready. Example: 30 queued
        // samples give 30 callbacks taking it from 30 to 0.
        final int[] pending = {cachedSamples.size()};
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            if (status != 0) {
                Log.w(TAG, "SoundPool load failed id=" + sampleId + " status=" + status);
            }
            synchronized (GuzhengSoundPlayer.this) {
                pending[0]--;
                if (pending[0] <= 0 && !released) {
                    poolReady = true;
                    Log.i(TAG, "SoundPool ready, samples=" + soundIds.size());
                }
            }
        });

        for (Map.Entry<String, File> e : cachedSamples.entrySet()) {
            int id = soundPool.load(e.getValue().getAbsolutePath(), 1);
            if (id > 0) {
                soundIds.put(e.getKey(), id);
            } else {
                Log.w(TAG, "load queue failed: " + e.getKey());
                // A load that was never queued gets no callback, so it is counted down here
                // instead.
                pending[0]--;
            }
        }
        // Covers the case where no load was queued at all, so no callback will ever set poolReady.
        if (pending[0] <= 0) {
            poolReady = true;
        }
    }

    /**
     * 播放拨弦；左手按压同一弦时按按压程度升调。
     */
    public void playPluck(int stringNo, float pluckT, int leftStringNo, float leftPressT) {
        // Needs only the config; before the pool is ready it still plays samples that already have
        // an id and skips the rest.
        if (!configReady || appContext == null || released) {
            return;
        }
        if (stringNo < 1 || stringNo > 21 || stringNo >= stringTable.size()) {
            return;
        }
        StringEntry entry = stringTable.get(stringNo);
        if (entry == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: string 5 struck at 1000 ms and again at 1020 ms is dropped; a strike at 1030 ms
        // plays.
        if (stringNo == lastStringNo && now - lastPlayMs < SAME_STRING_DEBOUNCE_MS) {
            return;
        }
        lastStringNo = stringNo;
        lastPlayMs = now;

        String sample = pickSample(entry, pluckT);
        Integer soundId = soundIds.get(sample);
        if (soundId == null || soundId <= 0) {
            if (!poolReady) {
                return;
            }
            File f = cachedSamples.get(sample);
            if (f == null) {
                return;
            }
            int id = soundPool.load(f.getAbsolutePath(), 1);
            if (id <= 0) {
                return;
            }
            soundIds.put(sample, id);
            soundId = id;
        }

        float rate = entry.rate;
        // 左手按压同一弦：按按压程度最多升 5 个半音
        if (leftStringNo == stringNo && leftPressT > 0.05f) {
            // Press depth 0 to 1 maps linearly to 0 to 5 semitones. Example: leftPressT 0.6 gives
            // 3 semitones and a factor of 2^(3/12) ≈ 1.189, so a base rate of 1.0 becomes about
            // 1.19; presses at or below 0.05 leave pitch unchanged.
            float semitones = leftPressT * 5f;
            rate *= (float) Math.pow(2.0, semitones / 12.0);
        }
        // Example: base rate 1.8 with a full press gives 1.8 × 1.335 ≈ 2.40, clamped to 2.
        rate = clampRate(rate);
        // Volume rises from 0.92 at pluckT 0 to 0.98 at pluckT 1, capped at 1.
        float volume = Math.min(1f, 0.92f + pluckT * 0.06f);
        // Read into a local once, so a release that nulls the field between the check and play
        // cannot cause a null dereference.
        SoundPool pool = soundPool;
        if (pool != null) {
            pool.play(soundId, volume, volume, 1, 0, rate);
        }
    }

    /**
     * Limits rate to 0.5–2.0, the playback-rate range SoundPool accepts.
     */
    private static float clampRate(float rate) {
        if (rate < 0.5f) {
            return 0.5f;
        }
        if (rate > 2f) {
            return 2f;
        }
        return rate;
    }

    /**
     * Above 0.48 pluck strength, strings sampled at MIDI 55 or 67 switch to the mid-pluck sample;
     * at or below it, a non-empty round-robin list wins over the main sample. Example: pluckT 0.3
     * with three round-robin names returns one of them uniformly at random, while pluckT 0.7 on a
     * sampleMidi 60 string returns entry.sample.
     */
    private String pickSample(StringEntry entry, float pluckT) {
        String chosen = entry.sample;
        if (pluckT > 0.48f) {
            if (entry.sampleMidi == 55 && mid55Sample != null) {
                chosen = mid55Sample;
            } else if (entry.sampleMidi == 67 && mid67Sample != null) {
                chosen = mid67Sample;
            }
        }
        if (entry.rr != null && !entry.rr.isEmpty() && pluckT <= 0.48f) {
            List<String> rr = entry.rr;
            if (rr.size() > 1) {
                return rr.get(random.nextInt(rr.size()));
            }
            return rr.get(0);
        }
        return chosen;
    }

    /**
     * Reports only that the config is loaded; the pool may still be warming.
     */
    public boolean isReady() {
        return configReady;
    }

    public boolean isPoolReady() {
        return poolReady;
    }

    /**
     * Holds the player's lock, so it cannot interleave with init, a warm-up or the load callback's
     * count; autoPause stops active streams before the pool is released.
     */
    public synchronized void release() {
        released = true;
        warming = false;
        if (soundPool != null) {
            try {
                soundPool.autoPause();
            } catch (Exception ignored) {
            }
        }
        releasePoolInternal();
        clearLoadedState();
        Log.i(TAG, "audio released");
    }

    /**
     * Forces the next init to reread the JSON and rebuild the pool.
     */
    private void clearLoadedState() {
        configReady = false;
        poolReady = false;
        stringTable.clear();
        cachedSamples.clear();
        soundIds.clear();
    }

    /**
     * Release errors are swallowed so teardown always nulls the field.
     */
    private void releasePoolInternal() {
        if (soundPool != null) {
            try {
                soundPool.release();
            } catch (Exception ignored) {
            }
            soundPool = null;
        }
    }

    /**
     * Returns an empty string for out-of-range numbers, empty slots or entries without a note.
     */
    public String getNoteName(int stringNo) {
        if (stringNo < 1 || stringNo > 21 || stringNo >= stringTable.size()) {
            return "";
        }
        StringEntry e = stringTable.get(stringNo);
        return (e != null && e.note != null) ? e.note : "";
    }

    /**
     * Combines the string number, the 弦 suffix and the note name; for example, string 3 with note
     * D4 gives "3弦 D4".
     */
    public String formatStringLabel(int stringNo) {
        return String.format(Locale.CHINA, "%d弦 %s", stringNo, getNoteName(stringNo));
    }
}
