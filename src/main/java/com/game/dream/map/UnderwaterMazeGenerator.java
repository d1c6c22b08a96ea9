/*
 * Builds a maze tile grid by filling every tile with rock 200 and then carving open floor 201 in
 * blocks of cellSize × cellSize tiles. A randomized depth-first backtracker works on a coarse
 * block grid, where odd-odd blocks are rooms and blocks with one even index are walls between
 * rooms. Extra wall blocks are then opened to make loops. Finally, passages are dug from two
 * different map edges to the start and exit rooms, and their border tiles become 202 and 203.
 * generateMap stores the entrance and exit pixel positions as a side effect, so the getters return
 * them only after it runs, and each run replaces them.
 */
package com.game.dream.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UnderwaterMazeGenerator {
    private int mapWidth;
    private int mapHeight;
    private int tileSize;
    private Random random;

    /**
     * Serves both as the side length of a carved square and as the factor that turns block
     * coordinates into tile coordinates.
     */
    private int cellSize = 8; // 迷宫单元格的边长（瓦片数）

    // 入口和出口的坐标
    private int entranceX, entranceY;
    /**
     * Pixel coordinates written by setEdgePortalCoords; they stay 0 until generateMap runs.
     */
    private int exitX, exitY;
    // 出口房间中心（像素）
    private int exitRoomX, exitRoomY;

    public UnderwaterMazeGenerator(int mapWidth, int mapHeight, int tileSize) {
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.tileSize = tileSize;
        this.random = new Random();
    }

    /**
     * 生成水底迷宫地图。
     * <p>
     * 入口和出口分别位于随机选取的两条不同地图边上：
     * - 入口边界一排瓦片为地砖 202
     * - 出口边界一排瓦片为地砖 203
     * 从边界到对应房间挖出一条 cellSize 宽的通道，并记录入口/出口落点。
     */
    public int[][] generateMap() {
        // Integer division drops any partial tile, so the grid has the same H rows and W columns
        // computed below.
        int[][] map = new int[mapHeight / tileSize][mapWidth / tileSize];

        // 地图全部为实体岩壁
        for(int y=0;y<map.length;y++) {
            for(int x=0;x<map[y].length;x++) {
                map[y][x] = MapGenerator.TILE_MAZE_ROCK;
            }
        }

        int W = mapWidth / tileSize;
        int H = mapHeight / tileSize;

        // 单元格网格尺寸（取奇数，用于生成迷宫的分隔墙）
        int aw = W / cellSize;
        int ah = H / cellSize;
        if (aw % 2 == 0) aw--;
        // Odd counts make indices 0 and aw - 1 wall blocks, so the maze keeps a solid border. With
        // W = 100 tiles and cellSize 8, aw = 12 becomes 11 and the rooms sit at blocks 1, 3, …, 9.
        // Tiles from 88 onward belong to no block and stay rock unless an edge passage crosses
        // them.
        if (ah % 2 == 0) ah--;

        // 随机选取入口边和出口边（各沿地图一条边，四边都有机会）
        int entranceEdge = random.nextInt(4);
        int exitEdge;
        do {
            exitEdge = random.nextInt(4);
        } while (exitEdge == entranceEdge);

        // 房间所在单元格：贴对应边的第一排/列，另一坐标随机取奇数
        int startCy, startCx, exitCy, exitCx;
        switch (entranceEdge) {
            // Block 1 is the room just inside border block 0, and ah - 2 is the last odd index
            // because ah is odd.
            case EDGE_TOP:    startCy = 1;      startCx = randomOdd(1, aw - 2); break;
            case EDGE_BOTTOM: startCy = ah - 2; startCx = randomOdd(1, aw - 2); break;
            case EDGE_LEFT:   startCx = 1;      startCy = randomOdd(1, ah - 2); break;
            default:          startCx = aw - 2; startCy = randomOdd(1, ah - 2); break;
        }
        switch (exitEdge) {
            case EDGE_TOP:    exitCy = 1;      exitCx = randomOdd(1, aw - 2); break;
            case EDGE_BOTTOM: exitCy = ah - 2; exitCx = randomOdd(1, aw - 2); break;
            case EDGE_LEFT:   exitCx = 1;      exitCy = randomOdd(1, ah - 2); break;
            default:          exitCx = aw - 2; exitCy = randomOdd(1, ah - 2); break;
        }

        // 使用递归回溯法生成迷宫（以单元格网格为操作对象）
        boolean[][] visited = new boolean[ah][aw];
        List<int[]> stack = new ArrayList<>();

        // 挖掘起始点
        visited[startCy][startCx] = true;
        // Only the start room is carved here; the exit room needs no extra step, because the
        // backtracker reaches every odd block inside the border.
        carveArea(map, startCy, startCx, cellSize);
        stack.add(new int[]{startCy, startCx});

        // 四个方向：上、下、左、右
        int[][] directions = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

        while (!stack.isEmpty()) {
            int[] current = stack.get(stack.size() - 1);
            int cy = current[0];
            int cx = current[1];

            // 获取未访问的邻居
            List<int[]> neighbors = new ArrayList<>();
            for (int[] dir : directions) {
                int ny = cy + dir[0] * 2;
                int nx = cx + dir[1] * 2;
                // Steps of two move from room to room, and the bounds keep the walk off the border
                // blocks.
                if (ny > 0 && ny < ah - 1 && nx > 0 && nx < aw - 1 && !visited[ny][nx]) {
                    neighbors.add(new int[]{ny, nx, dir[0], dir[1]});
                }
            }

            if (neighbors.isEmpty()) {
                // Dead end, so the walk backtracks; the loop ends once every reachable room has
                // been visited.
                stack.remove(stack.size() - 1);
            } else {
                // 随机选择一个邻居
                int[] next = neighbors.get(random.nextInt(neighbors.size()));
                int ny = next[0];
                int nx = next[1];
                int dy = next[2];
                int dx = next[3];

                // 挖掘路径（包括中间的墙体格子）
                int wallY = cy + dy;
                int wallX = cx + dx;
                // From block 3 moving down (dy = 1), the wall is block 4 and the target room is
                // block 5; carving whole blocks makes corridors as wide as rooms.
                carveArea(map, wallY, wallX, cellSize);

                // 挖掘目标格子
                carveArea(map, ny, nx, cellSize);

                visited[ny][nx] = true;
                stack.add(new int[]{ny, nx});
            }
        }

        // 添加额外的连接，避免单一路径
        addExtraPassages(map, ah, aw);

        // 贴边挖出出入口通道并设置落点（入口地砖 202，出口地砖 203）
        carveEdgePassage(map, entranceEdge, startCy, startCx, 202);
        setEdgePortalCoords(entranceEdge, startCy, startCx, H, W, true);
        carveEdgePassage(map, exitEdge, exitCy, exitCx, 203);
        setEdgePortalCoords(exitEdge, exitCy, exitCx, H, W, false);

        return map;
    }

    private static final int EDGE_TOP = 0;
    private static final int EDGE_BOTTOM = 1;
    private static final int EDGE_LEFT = 2;
    private static final int EDGE_RIGHT = 3;

    /** 在 [min, max] 内随机一个奇数（用于房间所在行列；min/max 需是合法奇数区间端点） */
    private int randomOdd(int min, int max) {
        // Returns min when the range is empty, for example when aw is 1 and max is -1.
        if (max < min) return min;
        int v = min + random.nextInt(max - min + 1);
        // An even draw shifts to an odd neighbour: with min 1 and max 9, a draw of 4 becomes 5;
        // when max is odd, v + 1 never exceeds it.
        if (v % 2 == 0) v = (v + 1 <= max) ? v + 1 : v - 1;
        return Math.max(min, v);
    }

    /**
     * 从指定地图边界到房间挖一条 cellSize 宽的通道，并把边界处的瓦片设为对应地砖（202/203）。
     */
    private void carveEdgePassage(int[][] map, int edge, int cellY, int cellX, int portalId) {
        int cs = cellSize;
        int roomTileY = cellY * cs;
        int roomTileX = cellX * cs;

        switch (edge) {
            case EDGE_TOP:
                // Opens rows 0 through the room's first row in the room's columns, which crosses
                // border block 0; with cellY 1 and cs 8 that is rows 0 to 8.
                for (int y = 0; y <= roomTileY; y++) {
                    for (int x = 0; x < cs; x++) {
                        int wx = roomTileX + x;
                        if (y < map.length && wx < map[0].length) map[y][wx] = 201;
                    }
                }
                for (int x = 0; x < cs; x++) {
                    int wx = roomTileX + x;
                    if (wx < map[0].length) map[0][wx] = portalId;
                }
                break;

            case EDGE_BOTTOM:
                // Runs from the room's first row to the last map row, so it also opens the border
                // block and any leftover rows below the block grid.
                for (int y = roomTileY; y < map.length; y++) {
                    for (int x = 0; x < cs; x++) {
                        int wx = roomTileX + x;
                        if (y >= 0 && wx < map[0].length) map[y][wx] = 201;
                    }
                }
                for (int x = 0; x < cs; x++) {
                    int wx = roomTileX + x;
                    if (wx < map[0].length) map[map.length - 1][wx] = portalId;
                }
                break;

            case EDGE_LEFT:
                for (int x = 0; x <= roomTileX; x++) {
                    for (int y = 0; y < cs; y++) {
                        int wy = roomTileY + y;
                        if (wy < map.length && x < map[0].length) map[wy][x] = 201;
                    }
                }
                for (int y = 0; y < cs; y++) {
                    int wy = roomTileY + y;
                    if (wy < map.length) map[wy][0] = portalId;
                }
                break;

            case EDGE_RIGHT:
            default:
                // Runs from the room's first column to the last map column, crossing the border
                // block and any leftover columns.
                for (int x = roomTileX; x < map[0].length; x++) {
                    for (int y = 0; y < cs; y++) {
                        int wy = roomTileY + y;
                        if (wy < map.length && x >= 0) map[wy][x] = 201;
                    }
                }
                for (int y = 0; y < cs; y++) {
                    int wy = roomTileY + y;
                    if (wy < map.length) map[wy][map[0].length - 1] = portalId;
                }
                break;
        }
    }

    /**
     * 按出入口房间所在边计算落点（像素）：沿边方向取房间中心，垂直于边方向距地图边界两格。
     * 出口还会记录房间中心像素。
     */
    private void setEdgePortalCoords(int edge, int cellY, int cellX, int rows, int cols, boolean isEntrance) {
        int cs = cellSize;
        // Moving cs / 2 tiles in from the block origin gives the block's centre line when cs is
        // even; with cellX 3, cs 8 and tileSize 32 this is (24 + 4) × 32 = 896.
        int cx = (cellX * cs + cs / 2) * tileSize; // 水平中心 tile 的像素坐标
        int cy = (cellY * cs + cs / 2) * tileSize; // 垂直中心 tile 的像素坐标

        int px, py;
        switch (edge) {
            case EDGE_TOP:
                px = cx;
                py = 2 * tileSize;  // 离上边界两格
                break;
            case EDGE_BOTTOM:
                px = cx;
                // rows - 1 is the last row, so rows - 3 leaves the same two-row gap that row 2
                // leaves at the top.
                py = (rows - 3) * tileSize;
                break;
            case EDGE_LEFT:
                px = 2 * tileSize;
                py = cy;
                break;
            default: // EDGE_RIGHT
                px = (cols - 3) * tileSize;
                py = cy;
                break;
        }

        if (isEntrance) {
            entranceX = px;
            entranceY = py;
        } else {
            exitX = px;
            exitY = py;
            // The exit room centre is stored on both axes whichever edge the exit is on.
            exitRoomX = cx;
            exitRoomY = cy;
        }
    }
    
    /**
     * Takes block coordinates, writes 201 into that block's size × size tiles and skips any tile
     * outside the map.
     */
    private void carveArea(int[][] map, int y, int x, int size) {
        // 单元格坐标换算为瓦片起点
        int startY = y * size;
        int startX = x * size;
        for(int i=0;i<size;i++) {
            for(int j=0;j<size;j++) {
                if(startY+i < 0 || startY+i >= map.length) continue;
                if(startX+j < 0 || startX+j >= map[0].length) continue;
                
                map[startY+i][startX+j] = 201;
            }
        }
    }
    
    private void addExtraPassages(int[][] map, int cellRows, int cellCols) {
        // 在迷宫中添加额外的随机连接，避免单一路径
        int extraPassages = (cellRows * cellCols) / 6;
        
        for(int i=0;i<extraPassages;i++) {
            // 随机选取一个单元格坐标
            int gy = random.nextInt(cellRows-2)+1;
            int gx = random.nextInt(cellCols-2)+1;
            
            // 只处理一奇一偶的墙体格
            if((gy % 2 == 1) && (gx % 2 == 1)) continue;
            // Odd-odd blocks are rooms and even-even blocks are corner pillars; only a mixed pair
            // is a wall between two rooms, and opening it adds a loop.
            if((gy % 2 == 0) && (gx % 2 == 0)) continue;
            
            // 映射到实际瓦片坐标
            int bx = gx * cellSize;
            int by = gy * cellSize;
            if(by < 0 || by >= map.length) continue;
            if(bx < 0 || bx >= map[0].length) continue;
            
            // 该格仍为岩壁时才挖通
            if(map[by][bx] == MapGenerator.TILE_MAZE_ROCK) {
                carveArea(map, gy, gx, cellSize);
            }
        }
    }
    
    public int getEntranceX() { return entranceX; }
    public int getEntranceY() { return entranceY; }
    public int getExitX() { return exitX; }
    public int getExitY() { return exitY; }
    /** 水底迷宫出口房间中心（像素） */
    public int getExitRoomX() { return exitRoomX; }
    public int getExitRoomY() { return exitRoomY; }
}
