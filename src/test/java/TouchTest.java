import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 19: the soft-key regions, taps on the map and on panels, drags.
public class TouchTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    // The middle of touch region r as the last painted frame laid it out.
    private static int[] middle(int r) {
        // Every hit moves x1 above -1, so x1 still at -1 means no sampled pixel fell in the
        // region. Only every second pixel is tested, so the bounds are even.
        int x0 = 999, y0 = 999, x1 = -1, y1 = -1;
        for (int y = 0; y < Screen.screenHeight; y += 2) {
            for (int x = 0; x < Screen.screenWidth; x += 2) {
                if (TouchRegions.contains(r, x, y)) {
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                }
            }
        }
        assertTrue("region " + r + " is on the screen", x1 >= 0);
        // Middle of the bounding box, e.g. hits from x 10 to 30 give 20.
        return new int[] {(x0 + x1) / 2, (y0 + y1) / 2};
    }

    private static void tap(int[] p) throws Exception {
        Play.tap(p[0], p[1]);
    }

    @Test
    public void softKeysAndTapsOnTheMapAndOnPanels() throws Exception {
        Play.newCampaign();
        // the pause icon pauses, any tap goes on
        tap(middle(TouchRegions.centerButtonRegion));
        assertTrue(HG.isPaused());
        // its text runs down from the middle: its last line is below the middle
        boolean below = false;
        // Starts one font line below the middle, so white text on the middle row itself does not
        // count; only a later line of the pause text can set this.
        for (int y = Screen.screenHeight / 2 + Screen.fontHeight(1); y < Screen.screenHeight; y++) {
            below |= Play.pixel(Screen.screenWidth / 2, y) == 0xFFFFFF;
        }
        assertTrue(below);
        // Any tap resumes, not only one on the icon.
        Play.tap(120, 100);
        assertFalse(HG.isPaused());
        // the left soft-key corner opens the build menu; a tap on its selected entry builds it
        Play.tap(8, Screen.screenHeight - 8);
        assertTrue(GameScreen.isBuildMenu);
        tap(middle(TouchRegions.buildSlotRegionStart));
        assertFalse(GameScreen.isBuildMenu);
        assertTrue(GameScreen.isBuildMode);
        // Leaves build mode so the next tap opens a panel instead of placing.
        MapManager.exitBuild();
        // a tap on a building opens its panel; a tap on another action tab selects it; a tap on the header closes
        tap(Play.tilePoint(12, 13));
        assertTrue(GameScreen.isBuildingPanel);
        assertEquals(17, GameScreen.selectedBuildingType);
        tap(middle(TouchRegions.actionTabRegionStart + 1));
        assertEquals(1, TurnPlanner.actionCursor);
        tap(middle(TouchRegions.abovePanelRegion));
        assertFalse(GameScreen.isBuildingPanel);
        // the help icon opens the help dialog, a tap on the dialog closes it
        tap(middle(TouchRegions.helpRegion));
        assertEquals(25, GameScreen.messageId);
        assertTrue(GameScreen.isDialogOpen);
        tap(middle(TouchRegions.textBoxRegion));
        // The dialog is only seen as closed after one more frame.
        Play.frames(1);
        assertFalse(GameScreen.isDialogOpen);
        // a tap on a free floor tile sends the player there
        tap(Play.tilePoint(14, 10));
        assertEquals(2, GameScreen.playerState);
        // Waits up to 600 frames for row 0 of the units to reach the tapped tile.
        for (int i = 0; i < 600 && (Units.units[0][1] != 14 || Units.units[0][2] != 10); i++) {
            Play.frames(1);
        }
        assertEquals(14, Units.units[0][1]);
        assertEquals(10, Units.units[0][2]);
        // the right soft-key corner opens the pause menu
        Play.tap(Screen.screenWidth - 8, Screen.screenHeight - 8);
        assertEquals(7, Play.menu().id);
    }

    @Test
    public void aReleaseAfterADragOnlyEndsTheDrag() throws Exception {
        Play.newCampaign();
        // Starts from 0, so a release taken as a tap would show here as 2.
        GameScreen.playerState = 0;
        int[] p = Play.tilePoint(14, 10);
        HG.handlePointer(p[0] + 40, p[1], 2);
        Play.frames(1);
        HG.handlePointer(p[0], p[1], 3);
        Play.frames(1);
        HG.handlePointer(p[0], p[1], 1);
        // Twenty frames give a walk time to start if the release had sent one.
        Play.frames(20);
        assertEquals("the player is not sent anywhere", 0, GameScreen.playerState);
        assertFalse(MapManager.isBusy() || GameScreen.isDialogOpen);
    }

    @Test
    public void draggingTheFootprintMovesItAndTheReleasePlacesIt() throws Exception {
        Play.newCampaign();
        int before = GameScreen.budget + GameScreen.pendingMoney;
        Play.key(-6);
        Play.key(-6);
        assertTrue(GameScreen.isBuildMode);
        int type = GameScreen.placementType;
        // One frame lays out the footprint before its tile is read.
        Play.frames(1);
        int[] from = Play.tilePoint(GameScreen.tileColumn, GameScreen.tileRow);
        int[] to = Play.tilePoint(8, 10);
        HG.handlePointer(from[0], from[1], 2);
        Play.frames(1);
        // The move goes in two steps, through the midpoint, before reaching the target.
        HG.handlePointer((from[0] + to[0]) / 2, (from[1] + to[1]) / 2, 3);
        Play.frames(1);
        HG.handlePointer(to[0], to[1], 3);
        Play.frames(1);
        assertEquals(8, GameScreen.tileColumn);
        assertEquals(10, GameScreen.tileRow);
        assertTrue(GameScreen.isBuildMode);
        HG.handlePointer(to[0], to[1], 1);
        Play.frames(1);
        assertFalse(GameScreen.isBuildMode);
        assertEquals(type, UnitTable.buildingSlots[0][MapManager.getBuildingSlot(8, 10)]);
        // Compares the sum of budget and pending money, so it does not matter which of the two the
        // cost is taken from.
        assertEquals(before - GameData.buildingDefs[type][7], GameScreen.budget + GameScreen.pendingMoney);
        // a drag that starts off the footprint pans the map instead
        Play.key(-6);
        Play.key(-6);
        Play.frames(10);
        int scroll = GameScreen.scrollX;
        // A 40-pixel drag to the left must scroll the map exactly 40 to the right.
        HG.handlePointer(200, 60, 2);
        Play.frames(1);
        HG.handlePointer(160, 60, 3);
        Play.frames(20);
        assertEquals(scroll + 40, GameScreen.scrollX);
        HG.handlePointer(160, 60, 1);
        Play.frames(1);
        // Leaves build mode so it does not carry into other tests.
        MapManager.exitBuild();
    }
}
