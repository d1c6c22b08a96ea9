/*
 * The last-resort SoundFont for Sf2MidiEngine, used when neither the external gm.sf2 nor the
 * assets load: a one-preset SF2 (preset 0 "Sine", bank 0) holding a looped 64-point sine cycle
 * at 16,744 Hz, so it sounds at pitch with root key 60. It is the same file as
 * assets/keyboard/builtin_min.sf2, kept in the code as Base64.
 */
package com.game.dream.audio;

import java.util.Base64;

/** 内置最小 SF2（正弦占位音色）。 */
public final class BuiltinSoundFont {

    public static final byte[] DATA = Base64.getDecoder().decode(
            "UklGRo4DAABzZmJrTElTVC4AAABJTkZPaWZpbAQAAAACAAEAaXNuZwgAAABFTVU4MDAwAElOQU0GAAAAU2luZQAA"
            + "TElTVOgBAABzZHRhc21wbNwBAAAAAEEMYxhJJNYv7TpyRU1PY1igYO9nPW58c553mXpmfAB9ZnyZep53fHM9bu9n"
            + "oGBjWE1PckXtOtYvSSRjGEEMAAC/853nt9sq0BPFjrqzsJ2nYJ8RmMORhIxiiGeFmoMAg5qDZ4ViiISMw5ERmGCf"
            + "naezsI66E8Uq0Lfbnee/8wAAQQxjGEkk1i/tOnJFTU9jWKBg72c9bnxznneZemZ8AH1mfJl6nnd8cz1u72egYGNY"
            + "TU9yRe061i9JJGMYQQwAAL/znee32yrQE8WOurOwnadgnxGYw5GEjGKIZ4WagwCDmoNnhWKIhIzDkRGYYJ+dp7Ow"
            + "jroTxSrQt9ud57/zAABBDGMYSSTWL+06ckVNT2NYoGDvZz1ufHOed5l6ZnwAfWZ8mXqed3xzPW7vZ6BgY1hNT3JF"
            + "7TrWL0kkYxhBDAAAv/Od57fbKtATxY66s7Cdp2CfEZjDkYSMYohnhZqDAIOag2eFYoiEjMOREZhgn52ns7COuhPF"
            + "KtC3253nv/MAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAExJU1RcAQAAcGR0YXBoZHJMAAAAU2luZQAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAABFT1AAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAHBi"
            + "YWcIAAAAAAAAAAEAAABwbW9kCgAAAAAAAAAAAAAAAABwZ2VuCAAAACkAAAAAAAAAaW5zdCwAAABTaW5lAAAAAAAA"
            + "AAAAAAAAAAAAAAAARU9JAAAAAAAAAAAAAAAAAAAAAAABAGliYWcIAAAAAAAAAAMAAABpbW9kCgAAAAAAAAAAAAAA"
            + "AABpZ2VuEAAAACYA8PE2AAEANQAAAAAAAABzaGRyXAAAAFNpbmUAAAAAAAAAAAAAAAAAAAAAAAAAAMAAAABAAAAA"
            + "gAAAAGhBAAA8AAAAAQBFT1MAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");

    private BuiltinSoundFont() {
    }
}
