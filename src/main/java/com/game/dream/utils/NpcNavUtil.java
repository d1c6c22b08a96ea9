/*
 * Computes an NPC's centre and a point where the player can stand near it without overlapping. The
 * spacing is half the NPC plus half the player plus a fixed gap, and candidate points are checked
 * with MapWalkUtil.
 */
package com.game.dream.utils;

import com.game.dream.GameEngine;
import com.game.dream.figure.Player;
import com.game.dream.npc.Npc;

/**
 * NPC 中心与站定的世界坐标（在 NPC 外圈留出间隙，避免贴得过近）
 */
public final class NpcNavUtil {

    /**
     * 在半个 NPC 与半个玩家之外再多留的间隙
     */
    private static final float EXTRA_GAP = 56f;

    private NpcNavUtil() {
    }

    /**
     * Adds half the size to getX and getY.
     */
    public static float[] npcCenter(Npc npc) {
        return new float[]{
                npc.getX() + npc.getSize() * 0.5f,
                npc.getY() + npc.getSize() * 0.5f
        };
    }

    /**
     * NPC 中心到玩家中心应保持的距离
     */
    public static float standOffDistance(Npc npc) {
        Player p = GameEngine.getInstance().getPlayer();
        // Here the fallback player size is 40, unlike the 32 used in the map utilities. For
        // example, NPC size 48 gives 24 + 20 + 56 = 100.
        int ps = p != null ? p.getSize() : 40;
        return npc.getSize() * 0.5f + ps * 0.5f + EXTRA_GAP;
    }

    /**
     * 尽量站在来向与 NPC 连线上的外圈可行点，不站在 NPC 身上
     */
    public static float[] standNearNpc(Npc npc, float approachFromX, float approachFromY) {
        if (npc == null) {
            return new float[]{approachFromX, approachFromY};
        }
        float[] c = npcCenter(npc);
        float cx = c[0];
        float cy = c[1];
        float sep = standOffDistance(npc);

        float dx = approachFromX - cx;
        float dy = approachFromY - cy;
        float len = (float) Math.hypot(dx, dy);
        // When the approach point is within 1 unit of the centre, the direction is undefined, so
        // +y is used instead.
        if (len < 1f) {
            dx = 0f;
            dy = 1f;
        } else {
            dx /= len;
            dy /= len;
        }
        // The first choice is the point at the stand-off distance along the line from the NPC
        // towards the approach point.
        float mx = cx + dx * sep;
        float my = cy + dy * sep;
        if (MapWalkUtil.isWorldPositionReachable(mx, my)) {
            return new float[]{mx, my};
        }
        // 沿八方向搜外圈可行点
        for (int i = 0; i < 8; i++) {
            // Tries eight directions 45° apart, starting at +x, on the full ring.
            double ang = i * Math.PI / 4.0;
            float tx = cx + (float) Math.cos(ang) * sep;
            float ty = cy + (float) Math.sin(ang) * sep;
            if (MapWalkUtil.isWorldPositionReachable(tx, ty)) {
                return new float[]{tx, ty};
            }
        }
        // 在略小一圈内尝试
        for (float s = 0.85f; s >= 0.45f; s -= 0.1f) {
            float tx = cx + dx * sep * s;
            float ty = cy + dy * sep * s;
            if (MapWalkUtil.isWorldPositionReachable(tx, ty)) {
                return new float[]{tx, ty};
            }
        }
        // When no candidate is reachable, the unchecked first-choice point is returned anyway.
        return new float[]{mx, my};
    }
}
