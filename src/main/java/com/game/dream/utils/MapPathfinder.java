/*
 * Finds a walkable route between two world positions on the current map with an A* search over
 * tile blocks, and returns it as a list of world waypoints ending at the exact target. findPath
 * maps both endpoints to blocks, rejects an unreachable goal, moves a blocked start to a nearby
 * open block, then expands neighbours through a priority queue ordered by fixed-point cost.
 * Walkability always comes from MapWalkUtil, through the same player-centre conversion used
 * elsewhere. buildPath follows the cameFrom links back from the goal, turns blocks into player
 * positions, starting from where the player stands when that block is open, and
 * simplifyCollinear drops points that lie on straight runs.
 */
package com.game.dream.utils;

import com.game.dream.GameEngine;
import com.game.dream.bean.MapInfo;
import com.game.dream.figure.Player;
import com.game.dream.map.MapGenerator;
import com.game.dream.system.MapSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

/**
 * 根据当前地图 tile 数据做简化的步进格 A*，输出多段航点，绕开障碍。
 * <p>步进为 {@link #STRIDE} 格合并为一个巡路节点；障碍判定仍用每一格 tile。</p>
 */
public final class MapPathfinder {

    /**
     * 以多少 tile 为一个巡路格（1=单格最准）。
     */
    private static final int STRIDE = 1;
    /**
     * Parallel neighbour tables: entry i is the step (NB_DX[i], NB_DY[i]) with cost NB_COST[i].
     * Indices 0 to 3 are orthogonal at cost 1, and 4 to 7 are diagonal at about √2. Only the
     * diagonals have both deltas non-zero, which the corner check in findPath relies on.
     */
    private static final int[] NB_DX = {1, -1, 0, 0, 1, 1, -1, -1};
    private static final int[] NB_DY = {0, 0, 1, -1, 1, -1, 1, -1};
    private static final float[] NB_COST = {1f, 1f, 1f, 1f, 1.414f, 1.414f, 1.414f, 1.414f};
    /**
     * 展开节点上限，超出返回 null
     */
    private static final int MAX_EXPAND = 450_000;

    private MapPathfinder() {
    }

    /**
     * Packs x into the high 32 bits and y into the low 32 bits, so one long can be a hash key. For
     * example, (3, -1) gives high word 3 and low word 0xFFFFFFFF.
     */
    private static long blockKey(int bx, int by) {
        return ((long) bx << 32) | (by & 0xFFFFFFFFL);
    }

    private static int keyX(long k) {
        return (int) (k >> 32);
    }

    /**
     * Truncating to the low 32 bits brings back a negative y such as -1, undoing the mask in
     * blockKey.
     */
    private static int keyY(long k) {
        return (int) k;
    }

    /**
     * Falls back to a size of 32 when there is no player, the same default that MapWalkUtil uses.
     */
    private static int playerSize() {
        Player p = GameEngine.getInstance().getPlayer();
        return p != null ? p.getSize() : Player.SIZE;
    }

    /**
     * Out-of-range blocks fail first. Otherwise the block's tile becomes the player-centre
     * position standing on it, and MapWalkUtil judges that position, so the search and the runtime
     * reachability check agree.
     */
    private static boolean isBlockWalkable(int[][] map, int bx, int by, int blocksW, int blocksH) {
        if (bx < 0 || by < 0 || bx >= blocksW || by >= blocksH) {
            return false;
        }
        int ps = playerSize();
        float wx = MapWalkUtil.tileToPlayerCenterX(bx * STRIDE);
        float wy = MapWalkUtil.tileToPlayerCenterY(by * STRIDE, ps);
        return MapWalkUtil.isWorldPositionReachable(wx, wy);
    }

    private static int worldToBlockX(float worldX) {
        int col = (int) (worldX / MapGenerator.TILE_SIZE);
        return col / STRIDE;
    }

    /**
     * Uses the foot row, not the centre row, matching MapWalkUtil. For example, with size 32 and
     * worldY 100, (16 + 100) / 20 = 5.8, which truncates to tile 5.
     */
    private static int worldToBlockY(float worldY) {
        int ps = playerSize();
        int footTileY = (int) ((ps / 2f + worldY) / MapGenerator.TILE_SIZE);
        return footTileY / STRIDE;
    }

    /**
     * @return 包含终点 (endWx, endWy) 的航点列表；无法寻路时返回 null
     */
    public static List<float[]> findPath(float startWx, float startWy, float endWx, float endWy) {
        // Returns null when there is no map, the goal is unreachable, no open start block exists
        // within radius 8, the queue empties, or the expansion cap is hit.
        MapInfo info = MapSystem.getInstance().getCurMapInfo();
        if (info == null || info.getMapData() == null) {
            return null;
        }
        int[][] map = info.getMapData();
        int mw = map[0].length;
        int mh = map.length;
        int blocksW = (mw + STRIDE - 1) / STRIDE;
        int blocksH = (mh + STRIDE - 1) / STRIDE;

        int startBx = worldToBlockX(startWx);
        int startBy = worldToBlockY(startWy);
        int goalBx = worldToBlockX(endWx);
        int goalBy = worldToBlockY(endWy);

        // Both the exact target point and the centre of its block must be reachable. The goal is
        // never snapped the way the start is.
        if (!MapWalkUtil.isWorldPositionReachable(endWx, endWy)) {
            return null;
        }
        if (!isBlockWalkable(map, goalBx, goalBy, blocksW, blocksH)) {
            return null;
        }
        // When both endpoints share a block, the single waypoint is the exact target and no search
        // runs.
        if (startBx == goalBx && startBy == goalBy) {
            List<float[]> one = new ArrayList<>(1);
            one.add(new float[]{endWx, endWy});
            return one;
        }
        // The route starts where the player stands; only a blocked start moves to a block's centre.
        float[] startPoint = {startWx, startWy};
        if (!isBlockWalkable(map, startBx, startBy, blocksW, blocksH)) {
            startPoint = null;
            int[] near = findNearestWalkableBlock(map, startBx, startBy, blocksW, blocksH, 8);
            if (near == null) {
                return null;
            }
            startBx = near[0];
            startBy = near[1];
        }

        // 代价按定点数（×1000）存储
        final int FP = 1000;
        // gScore holds the best known cost per blockKey, and cameFrom holds each block's
        // predecessor key. Queue entries are {x, y, f}, with f already scaled by FP.
        HashMap<Long, Integer> gScore = new HashMap<>();
        HashMap<Long, Long> cameFrom = new HashMap<>();
        PriorityQueue<long[]> open = new PriorityQueue<>(Comparator.comparingDouble(n -> n[2]));

        long startKey = blockKey(startBx, startBy);
        gScore.put(startKey, 0);
        open.add(new long[]{startBx, startBy, (long) (heuristic(startBx, startBy, goalBx, goalBy) * FP)});

        int expanded = 0;
        // MAX_EXPAND bounds the work on large or disconnected maps. Once it is reached, the loop
        // exits and null is returned.
        while (!open.isEmpty() && expanded < MAX_EXPAND) {
            long[] cur = open.poll();
            int cx = (int) cur[0];
            int cy = (int) cur[1];
            // The goal is tested when it is polled, not when it is pushed, so the path comes from
            // the entry with the lowest f that reaches it.
            if (cx == goalBx && cy == goalBy) {
                return buildPath(cameFrom, startPoint, startBx, startBy, goalBx, goalBy, endWx, endWy);
            }
            long curKey = blockKey(cx, cy);
            // The same block can sit in the queue more than once with different f values; an
            // entry older than the best recorded cost is skipped.
            int gCur = gScore.getOrDefault(curKey, Integer.MAX_VALUE);
            if (cur[2] > (long) (gCur + heuristic(cx, cy, goalBx, goalBy) * FP)) {
                continue;
            }
            expanded++;

            for (int i = 0; i < NB_DX.length; i++) {
                int nx = cx + NB_DX[i];
                int ny = cy + NB_DY[i];
                if (!isBlockWalkable(map, nx, ny, blocksW, blocksH)) {
                    continue;
                }
                // 斜向移动要求两侧正交格都可走，避免穿角
                if (NB_DX[i] != 0 && NB_DY[i] != 0) {
                    if (!isBlockWalkable(map, cx + NB_DX[i], cy, blocksW, blocksH)) {
                        continue;
                    }
                    if (!isBlockWalkable(map, cx, cy + NB_DY[i], blocksW, blocksH)) {
                        continue;
                    }
                }
                long nk = blockKey(nx, ny);
                // Straight steps cost 1000 and diagonal steps cost 1414, which keeps cost sums in
                // int.
                int stepFp = (int) (NB_COST[i] * FP);
                int tentative = gCur + stepFp;
                if (tentative < gScore.getOrDefault(nk, Integer.MAX_VALUE)) {
                    cameFrom.put(nk, curKey);
                    gScore.put(nk, tentative);
                    // For example, tentative 2414 at distance (3, 4) from the goal gives f = 2414
                    // + 7 × 1000 = 9414.
                    float f = tentative + heuristic(nx, ny, goalBx, goalBy) * FP;
                    open.add(new long[]{nx, ny, (long) f});
                }
            }
        }
        return null;
    }

    /**
     * Manhattan distance in tiles, on the same scale as a straight step's cost. For example, dx 3
     * and dy 4 give 7 before the FP scaling in findPath.
     */
    private static float heuristic(int bx, int by, int gx, int gy) {
        int dx = Math.abs(gx - bx);
        int dy = Math.abs(gy - by);
        return (dx + dy) * STRIDE;
    }

    /**
     * Searches square rings of growing Chebyshev radius and tests only the border cells of each
     * ring. Rows run from top to bottom and columns from left to right, so the first hit is the
     * upper-left-most cell of the nearest ring. It returns null after radius maxRadius.
     */
    private static int[] findNearestWalkableBlock(int[][] map, int bx, int by, int blocksW, int blocksH, int maxRadius) {
        if (isBlockWalkable(map, bx, by, blocksW, blocksH)) {
            return new int[]{bx, by};
        }
        for (int r = 1; r <= maxRadius; r++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    if (Math.abs(dx) != r && Math.abs(dy) != r) {
                        continue;
                    }
                    int nx = bx + dx;
                    int ny = by + dy;
                    if (isBlockWalkable(map, nx, ny, blocksW, blocksH)) {
                        return new int[]{nx, ny};
                    }
                }
            }
        }
        return null;
    }

    /**
     * The start key must be reachable through cameFrom. A missing link returns null instead of a
     * partial path.
     */
    private static List<float[]> buildPath(HashMap<Long, Long> cameFrom, float[] startPoint, int startBx, int startBy,
                                           int goalBx, int goalBy, float endWx, float endWy) {
        ArrayList<int[]> blocks = new ArrayList<>();
        long cur = blockKey(goalBx, goalBy);
        blocks.add(new int[]{goalBx, goalBy});
        long startKey = blockKey(startBx, startBy);
        while (cur != startKey) {
            Long pk = cameFrom.get(cur);
            if (pk == null) {
                return null;
            }
            blocks.add(new int[]{keyX(pk), keyY(pk)});
            cur = pk;
        }
        Collections.reverse(blocks);

        int ps = playerSize();
        List<float[]> wp = new ArrayList<>(blocks.size());
        // Every block between the start and the goal becomes a tile-centred player position. The
        // start is the player's own position when given, so the walk never first steps back to
        // its block's centre, and the goal is the exact target so the route ends precisely there.
        for (int i = 0; i < blocks.size() - 1; i++) {
            int[] t = blocks.get(i);
            if (i == 0 && startPoint != null) {
                wp.add(startPoint);
                continue;
            }
            wp.add(new float[]{
                    MapWalkUtil.tileToPlayerCenterX(t[0] * STRIDE),
                    MapWalkUtil.tileToPlayerCenterY(t[1] * STRIDE, ps)
            });
        }
        wp.add(new float[]{endWx, endWy});
        return simplifyCollinear(wp);
    }

    /**
     * The first and last points are always kept. Paths of two points or fewer are returned
     * unchanged.
     */
    private static List<float[]> simplifyCollinear(List<float[]> path) {
        if (path.size() <= 2) {
            return path;
        }
        ArrayList<float[]> out = new ArrayList<>();
        out.add(path.get(0));
        for (int i = 1; i < path.size() - 1; i++) {
            // The cross product uses the last kept point, not path[i-1], so a long straight run
            // collapses into its two ends.
            float[] a = out.get(out.size() - 1);
            float[] b = path.get(i);
            float[] c = path.get(i + 1);
            float abx = b[0] - a[0];
            float aby = b[1] - a[1];
            float bcx = c[0] - b[0];
            float bcy = c[1] - b[1];
            float cross = Math.abs(abx * bcy - aby * bcx);
            // For example, with a = (10, 10) and b = (30, 10), c = (50, 10) gives cross 0 and b is
            // dropped, while c = (30, 30) gives 20 × 20 = 400 and b is kept.
            if (cross > 4f) {
                out.add(b);
            }
        }
        out.add(path.get(path.size() - 1));
        return out;
    }
}
