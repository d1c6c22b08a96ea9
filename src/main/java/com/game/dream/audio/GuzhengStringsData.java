/*
 * Gson target for the guzheng string JSON: per-string entries with note, MIDI, sample, rate and
 * round-robin names, plus the two mid-pluck sample names.
 */
package com.game.dream.audio;

import java.util.List;

public class GuzhengStringsData {

    public List<StringEntry> strings;
    public ArticulationMidPluck articulationMidPluck;

    public static class StringEntry {
        public int no;
        public String note;
        public int midi;
        public String sample;
        public float rate;
        public List<String> rr;
        public int sampleMidi;
    }

    public static class ArticulationMidPluck {
        public String sampleMidi55Mid;
        public String sampleMidi67Mid;
    }
}
