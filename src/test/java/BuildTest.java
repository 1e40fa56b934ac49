import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 5 (build), job 6 (sell), job 7 (buy a locked room) and the placement and cost rules.
public class BuildTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    // The map cursor on tile (col, row), as the arrow keys or a drag leave it.
    private static void cursor(int col, int row) throws Exception {
        int[] p = Play.tilePoint(col, row);
        GameScreen.cursorX = p[0];
        GameScreen.cursorY = p[1];
        // One frame lets the game turn the cursor point into the tile column and row that the
        // asserts check.
        Play.frames(1);
        assertEquals(col, GameScreen.tileColumn);
        assertEquals(row, GameScreen.tileRow);
    }

    /**
     * The budget plus pendingMoney. Every money check uses this sum, so it holds whichever of the
     * two a payment lands in.
     */
    private static int money() {
        return GameScreen.budget + GameScreen.pendingMoney;
    }

    /**
     * Counts the slots 0..99 whose row 0 holds a building type above zero.
     */
    private static int buildings() {
        int n = 0;
        for (int i = 0; i < 100; i++) {
            if (UnitTable.buildingSlots[0][i] > 0) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aTypeChosenInTheBuildMenuIsPlacedRotatedAndPaidFor() throws Exception {
        Play.newCampaign();
        Play.key(-6);
        assertTrue(GameScreen.isBuildMenu);
        // the menu opens on the tabs: down to the next tab; FIRE twice: its description, then build it
        Play.key(-2);
        Play.key(-5);
        Play.key(-5);
        assertFalse(GameScreen.isBuildMenu);
        assertTrue(GameScreen.isBuildMode);
        int type = GameScreen.placementType;
        int w = GameData.buildingDefs[type][0];
        int h = GameData.buildingDefs[type][1];
        // The rotation checks below can tell the two facings apart only when width and height
        // differ.
        assertTrue("a type that is not square", w != h);
        int before = money();
        cursor(2, 10);
        // The left soft key turns the building in build mode. At facing 1 the footprint still has
        // w * h tiles, but its last offset is h - 1 because width and height swap.
        Play.key(-6);
        assertEquals(1, GameScreen.facing);
        assertEquals(w * h, MapRenderer.footprintCount);
        assertEquals(h - 1, MapManager.footprintDx[w * h - 1]);
        // FIRE held over two frames places it once and does not go on to open its panel
        Play.key(-5);
        assertFalse(GameScreen.isBuildMode);
        assertFalse(GameScreen.isBuildingPanel);
        // The price paid is column 7 of the type's definition.
        assertEquals(before - GameData.buildingDefs[type][7], money());
        int slot = MapManager.getBuildingSlot(2, 10);
        assertTrue(slot >= 0);
        assertEquals(type, UnitTable.buildingSlots[0][slot]);
        assertEquals(1, UnitTable.buildingSlots[5][slot] & 1);
        // Rotated, the footprint spans h columns and w rows, so its far corner is (2 + h - 1, 10 +
        // w - 1).
        assertEquals(slot, MapManager.getBuildingSlot(2 + h - 1, 10 + w - 1));
        assertEquals(-1, MapManager.getBuildingSlot(2, 10 + h));
        assertEquals(type, MapManager.pieceTypes[MapManager.getPieceId(2, 10, false)]);
        assertEquals(1, MapManager.getOrientation(2, 10));
    }

    @Test
    public void placementIsRefusedWhereTheBuildingCannotStandOrBePaid() throws Exception {
        Play.newCampaign();
        MapManager.setCursorBuilding(1);
        int before = money();
        int count = buildings();
        // on another building, across a room's edge, off the map's edge, outdoors
        int[][] bad = {{12, 4}, {9, 7}, {2, 15}, {2, 2}};
        for (int i = 0; i < bad.length; i++) {
            cursor(bad[i][0], bad[i][1]);
            // Each spot is refused both by canPlace and by FIRE. Build mode stays on and no
            // building is added.
            assertFalse("at " + bad[i][0] + "," + bad[i][1], MapManager.canPlace(bad[i][0], bad[i][1], 1, false, false));
            Play.key(-5);
            assertTrue(GameScreen.isBuildMode);
            assertEquals(count, buildings());
        }
        // the place is fine but the money is not
        GameScreen.budget = 100;
        cursor(2, 10);
        assertTrue(MapManager.canPlace(2, 10, 1, false, false));
        assertTrue(MapManager.isPlaceable(2, 10));
        assertFalse(MapManager.isPlaceable(2, 2));
        Play.key(-5);
        assertTrue(GameScreen.isBuildMode);
        assertEquals(count, buildings());
        assertEquals(100, money());
        // The refused payment is shown by costBlink running.
        assertTrue(TurnPlanner.costBlink > 0);
        // nor can a type that costs more than the budget be chosen in the build menu (key 9 leaves build mode,
        // key 9 closes hint 110)
        Play.key(-7);
        Play.key(-7);
        Play.key(-6);
        Play.key(-6);
        assertTrue(GameScreen.isBuildMenu);
        assertFalse(GameScreen.isBuildMode);
        GameScreen.budget = before;
    }

    @Test
    public void aSoldBuildingLeavesTheMapAndPaysItsResaleValue() throws Exception {
        Play.newCampaign();
        int before = money();
        cursor(12, 4);
        Play.key(-5);
        assertTrue(GameScreen.isBuildingPanel);
        assertEquals(15, GameScreen.selectedBuildingType);
        // a slot freed earlier still holds its old place, here inside the building: it is not sold again
        UnitTable.buildingSlots[1][99] = 12;
        UnitTable.buildingSlots[2][99] = 4;
        // Column 17 of the definition is the building's kind. The count for that kind must drop by
        // exactly one when the building is sold.
        int kind = GameData.buildingDefs[15][17];
        int built = UnitTable.partsPerKind[kind];
        // the panel's actions: right until the sell action (4), then FIRE asks, FIRE sells
        for (int i = 0; i < 7 && TurnPlanner.actionCodes[TurnPlanner.actionCursor] != 4; i++) {
            Play.key(-4);
        }
        assertEquals(4, TurnPlanner.actionCodes[TurnPlanner.actionCursor]);
        Play.key(-5);
        assertEquals(5, GameScreen.messageId);
        // The resale value is the price times the level's column 6, divided by 100 in integers.
        // For example, a price of 300 at 50 gives 150.
        int value = GameData.buildingDefs[15][7] * GameData.levels[0][6] / 100;
        assertEquals(value, GameScreen.dialogPrice);
        // The frames around the answer let the dialog come up and close before the checks.
        Play.frames(1);
        Play.key(-5);
        Play.frames(1);
        assertFalse(GameScreen.isDialogOpen);
        assertEquals(before + value, money());
        // Both tiles of the building, (12, 4) and (13, 4), are cleared.
        assertEquals(0, MapManager.getPieceId(12, 4, false));
        assertEquals(0, MapManager.getPieceId(13, 4, false));
        assertEquals(-1, MapManager.getBuildingSlot(12, 4));
        assertEquals(0, UnitTable.buildingsPerType[15]);
        assertEquals(built - 1, UnitTable.partsPerKind[kind]);
    }

    @Test
    public void aLockedRoomIsBoughtForItsPriceAndThenTakesBuildings() throws Exception {
        Play.newCampaign();
        // Command 2 with 100 + level opens that level, here level 2. The two key 9 presses close
        // its opening dialogs.
        HG.sendCommand(2, 102);
        Play.frames(2);
        Play.key(-7);
        Play.key(-7);
        assertEquals(2, GameScreen.levelIndex);
        assertFalse(MapManager.isOwned(2, 10));
        // A building of type 3 cannot stand in the locked room until the room is bought.
        assertFalse(MapManager.canPlace(2, 10, 3, false, false));
        int before = money();
        cursor(2, 10);
        // FIRE on the locked room asks (message 4) for its price; key 9 declines
        Play.key(-5);
        assertEquals(4, GameScreen.messageId);
        assertEquals(600, GameScreen.dialogPrice);
        Play.frames(1);
        Play.key(-7);
        Play.frames(1);
        assertFalse(GameScreen.isDialogOpen);
        assertEquals(before, money());
        // yes without the money: nothing bought
        GameScreen.budget = 500;
        Play.key(-5);
        Play.frames(1);
        Play.key(-5);
        Play.frames(1);
        assertFalse(GameScreen.isDialogOpen);
        assertEquals(500, money());
        // Zone 0 gains flag 2 only through the purchase.
        assertFalse(MapManager.zoneHas(0, 2));
        // yes with the money
        GameScreen.budget = before;
        Play.key(-5);
        Play.frames(1);
        Play.key(-5);
        Play.frames(1);
        assertEquals(before - 600, money());
        assertTrue(MapManager.zoneHas(0, 2));
        assertTrue(MapManager.isOwned(2, 10));
        assertTrue(MapManager.canPlace(2, 10, 3, false, false));
        // Only the bought room changes; (13, 10) stays unowned.
        assertFalse(MapManager.isOwned(13, 10));
    }
}
