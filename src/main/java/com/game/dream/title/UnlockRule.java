/*
 * Decides whether a player meets a title's conditions. A rule is assembled once through its
 * Builder. isSatisfied then checks each condition that was set against the player's progress and
 * role, and fails on the first one that is not met.
 */
package com.game.dream.title;

import com.game.dream.bean.RoleInfo;
import com.game.dream.bean.TitleProgressInfo;

/**
 * 称号解锁规则:全部条件为 AND,未设置的条件不参与判断。
 *   visitMap    : 到过某地图
 *   counter ≥ N : 计数器条件(见 TitleStats)
 *   minLevel    : 最低等级
 *   requireFlag : 已有某标记
 */
public class UnlockRule {
    /**
     * A null field means the condition is unset. counterMin is read only when counterKey is
     * non-null, so its default of 0 is otherwise ignored.
     */
    public final Integer visitMapId;
    public final String counterKey;
    public final long counterMin;
    public final Integer minLevel;
    public final String requireFlag;

    private UnlockRule(Builder b) {
        this.visitMapId = b.visitMapId;
        this.counterKey = b.counterKey;
        this.counterMin = b.counterMin;
        this.minLevel = b.minLevel;
        this.requireFlag = b.requireFlag;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A null progress or role always fails. A rule with no conditions set passes for any non-null
     * pair. Example: counter(KILLS, 100) fails when getCounter returns 99 and passes at 100,
     * because the comparison is at-least.
     */
    public boolean isSatisfied(TitleProgressInfo p, RoleInfo role) {
        if (p == null || role == null) return false;
        if (visitMapId != null && !p.hasVisitedMap(visitMapId)) return false;
        if (counterKey != null
                && p.getCounter(counterKey) < counterMin) return false;
        if (minLevel != null && role.getLevel() < minLevel) return false;
        if (requireFlag != null && !p.hasFlag(requireFlag)) return false;
        return true;
    }

    public static final class Builder {
        private Integer visitMapId;
        private String counterKey;
        private long counterMin;
        private Integer minLevel;
        private String requireFlag;

        /**
         * Each setter overwrites any earlier call, so a rule holds at most one map, one counter,
         * one level and one flag.
         */
        public Builder map(int mapId) {
            this.visitMapId = mapId;
            return this;
        }

        public Builder counter(String key, long min) {
            this.counterKey = key;
            this.counterMin = min;
            return this;
        }

        public Builder level(int min) {
            this.minLevel = min;
            return this;
        }

        public Builder flag(String flagId) {
            this.requireFlag = flagId;
            return this;
        }

        public UnlockRule build() {
            return new UnlockRule(this);
        }
    }
}
