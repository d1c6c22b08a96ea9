/*
 * Plain JUnit tests, without the Robolectric runner, of the map rules. They check which tile ids
 * checkCanPass blocks, the size, walled border and central road of map 1001, and the road cross
 * and four quarter villages of map 1002. The maps come from the MapSystem singleton.
 */
package com.game.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.dream.bean.MapInfo;
import com.game.dream.map.JinlingMapGenerator;
import com.game.dream.map.MapGenerator;
import com.game.dream.system.MapSystem;

import org.junit.Test;

public class MapRulesTest {

    @Test
    public void checkCanPassBlocksObstaclesAndWaterOnly() {
        // Only these ids are checked for blocking, and the ids in the next loop for passing.
        for (int tile : new int[]{3, 6, 7, 29, 200}) {
            assertFalse("tile " + tile, MapGenerator.checkCanPass(new int[][]{{tile}}, 0, 0));
        }
        for (int tile : new int[]{0, 1, 2, 10, 11, 201, 202, 203}) {
            assertTrue("tile " + tile, MapGenerator.checkCanPass(new int[][]{{tile}}, 0, 0));
        }
    }

    @Test
    public void qingxiIsWalledWithARoadThroughTheVillage() {
        MapInfo map = MapSystem.getInstance().getMapInfo(1001);
        int[][] grid = map.getMapData();
        assertEquals(500, grid.length);
        assertEquals(500, grid[0].length);
        // 500 tiles giving 10000 px means each tile is 20 px.
        assertEquals(10000, map.getMapWidth());
        // Samples every 7th tile of the top row and the right column.
        for (int i = 0; i < 500; i += 7) {
            assertEquals(MapGenerator.TILE_WALL, grid[0][i]);
            assertEquals(MapGenerator.TILE_WALL, grid[i][499]);
        }
        assertEquals(MapGenerator.TILE_ROAD, grid[250][250]);
        // Tiles 170 to 329 along row 250 must all be walkable.
        for (int t = 170; t < 330; t++) {
            assertTrue(MapGenerator.checkCanPass(grid, t, 250));
        }
        // assertEquals on two arrays compares references, so this checks the second lookup returns
        // the same grid rather than a new one.
        assertEquals(map.getMapData(), MapSystem.getInstance().getMapInfo(1001).getMapData());
    }

    @Test
    public void jinlingHasItsRoadCrossAndFourQuarterVillages() {
        MapInfo map = MapSystem.getInstance().getMapInfo(1002);
        int[][] grid = map.getMapData();
        assertEquals(3000, grid.length);
        // A road 17 tiles wide (offsets -8 to 8) crosses at tile 1500 both ways, sampled every 10
        // tiles from 1250 to 1750.
        for (int t = 1250; t <= 1750; t += 10) {
            for (int d = -8; d <= 8; d++) {
                assertEquals(MapGenerator.TILE_ROAD, grid[t][1500 + d]);
                assertEquals(MapGenerator.TILE_ROAD, grid[1500 + d][t]);
            }
        }
        // Row 1250, 100 tiles west of the centre, is wall.
        assertEquals(MapGenerator.TILE_WALL, grid[1250][1400]);
        boolean[] quarters = new boolean[4];
        for (int i = 0; i < 4; i++) {
            int[] b = JinlingMapGenerator.getVillageBounds(i);
            int cx = (b[0] + b[2]) / 2;
            int cy = (b[1] + b[3]) / 2;
            // Bounds are in pixels. The quarter index comes from splitting at 30000 px (tile
            // 1500): a centre at (40000, 20000) gives 1. Dividing by 20 gives the tile the village
            // centre is on.
            quarters[(cx < 30000 ? 0 : 1) + (cy < 30000 ? 0 : 2)] = true;
            assertEquals(MapGenerator.TILE_ROAD, grid[cy / 20][cx / 20]);
        }
        assertTrue(quarters[0] && quarters[1] && quarters[2] && quarters[3]);
    }
}
