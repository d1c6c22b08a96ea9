/*
 * Saved title-system progress: the equipped title id, unlocked title ids, named long counters,
 * visited map ids and string flags. Each collection getter re-creates an empty collection when its
 * field is null, and the helper methods all go through those getters, so they still work after a
 * setter stored null. Null keys, flags and title ids are ignored by the helpers rather than stored
 * or matched.
 */
package com.game.dream.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 称号系统玩家进度快照。
 */
public class TitleProgressInfo {
    private String equippedTitleId;
    private List<String> unlockedTitleIds = new ArrayList<>();
    private Map<String, Long> counters = new HashMap<>();
    private List<Integer> visitedMapIds = new ArrayList<>();
    private Set<String> flags = new HashSet<>();

    public String getEquippedTitleId() {
        return equippedTitleId;
    }

    public void setEquippedTitleId(String equippedTitleId) {
        this.equippedTitleId = equippedTitleId;
    }

    public List<String> getUnlockedTitleIds() {
        if (unlockedTitleIds == null) {
            unlockedTitleIds = new ArrayList<>();
        }
        return unlockedTitleIds;
    }

    public void setUnlockedTitleIds(List<String> unlockedTitleIds) {
        this.unlockedTitleIds = unlockedTitleIds;
    }

    public Map<String, Long> getCounters() {
        if (counters == null) {
            counters = new HashMap<>();
        }
        return counters;
    }

    public void setCounters(Map<String, Long> counters) {
        this.counters = counters;
    }

    public List<Integer> getVisitedMapIds() {
        if (visitedMapIds == null) {
            visitedMapIds = new ArrayList<>();
        }
        return visitedMapIds;
    }

    public void setVisitedMapIds(List<Integer> visitedMapIds) {
        this.visitedMapIds = visitedMapIds;
    }

    public Set<String> getFlags() {
        if (flags == null) {
            flags = new HashSet<>();
        }
        return flags;
    }

    public void setFlags(Set<String> flags) {
        this.flags = flags;
    }

    /**
     * A missing key reads as 0, as does a null key, so a counter needs no initialisation before it
     * is read or added to.
     */
    public long getCounter(String key) {
        if (key == null) {
            return 0;
        }
        Long value = getCounters().get(key);
        return value != null ? value : 0L;
    }

    /**
     * Adds to the value read through getCounter; a missing key with delta 3 becomes 3, then delta
     * -5 gives -2, because only setCounter clamps at zero.
     */
    public void addCounter(String key, long delta) {
        if (key == null || delta == 0) {
            return;
        }
        long next = getCounter(key) + delta;
        getCounters().put(key, next);
    }

    /**
     * A negative value is stored as 0.
     */
    public void setCounter(String key, long value) {
        if (key == null) {
            return;
        }
        getCounters().put(key, Math.max(0L, value));
    }

    public boolean hasVisitedMap(int mapId) {
        return getVisitedMapIds().contains(mapId);
    }

    /**
     * Appends only when absent, so through this method the list holds each id once in first-visit
     * order; contains is a linear scan of the list.
     */
    public void visitMap(int mapId) {
        if (!getVisitedMapIds().contains(mapId)) {
            getVisitedMapIds().add(mapId);
        }
    }

    public boolean hasFlag(String flag) {
        return flag != null && getFlags().contains(flag);
    }

    public void setFlag(String flag) {
        if (flag != null) {
            getFlags().add(flag);
        }
    }

    public boolean isUnlocked(String titleId) {
        return titleId != null && getUnlockedTitleIds().contains(titleId);
    }
}
