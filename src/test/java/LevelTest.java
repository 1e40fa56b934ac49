import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 3 (a new campaign loads level 0), job 4 (the camera), every level's loading with the projection,
// and the message dialogs and hint flags.
public class LevelTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    @Test
    public void newCampaignLoadsLevelZeroWithItsZonesMoneyAndPlayer() throws Exception {
        HG.resetState();
        // Screen 4 answered with FIRE starts the campaign; one frame lets level 0 load.
        HG.switchScreen(4);
        Play.key(-5);
        Play.frames(1);
        assertEquals(0, HG.getState());
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(16, MapManager.mapWidth);
        assertEquals(16, MapManager.mapHeight);
        assertEquals(4, MapManager.zoneCount);
        for (int z = 0; z < 3; z++) {
            assertTrue("room " + z, MapManager.zoneHas(z, 3));
        }
        // Zone 3 is the yard. It lacks flag 1, as outdoor tiles do, and covers the corner (0, 0).
        assertFalse(MapManager.zoneHas(3, 1));
        assertTrue(MapManager.zoneHas(3, 2));
        assertEquals(3, MapManager.zoneAt(0, 0));
        assertEquals(0, MapManager.zoneAt(0, 8));
        assertEquals(GameData.levels[0][3], GameScreen.budget + GameScreen.pendingMoney);
        assertEquals(11, Units.units[0][1]);
        assertEquals(10, Units.units[0][2]);
        // the level's buildings, the entrance door between room 0 and the yard, the camera on the player
        assertEquals(15, MapManager.pieceTypes[MapManager.getPieceId(12, 4, false)]);
        assertEquals(15, MapManager.pieceTypes[MapManager.getPieceId(13, 4, false)]);
        assertEquals(17, MapManager.pieceTypes[MapManager.getPieceId(12, 13, false)]);
        // A wall value of 100 or more is a door.
        assertTrue(MapManager.getNorthWall(4, 8) >= 100);
        assertEquals(4, MapManager.entranceX);
        assertEquals(7, MapManager.entranceY);
        // packTile gives row * 128 + column, so the player's tile (11, 10) packs to 1291.
        assertEquals(10 * 128 + 11, MapManager.packTile(GameScreen.viewCenterX, GameScreen.viewCenterY));
        // the new game's first dialog leads to the look editor
        assertTrue(GameScreen.isDialogOpen);
        assertEquals(17, GameScreen.messageId);
        Play.key(-7);
        assertTrue(GameScreen.isLookEditor);
    }

    @Test
    public void cameraPansWithKeysAndDragAndRecentresOnThePlayer() throws Exception {
        Play.newCampaign();
        Play.frames(20);
        int home = GameScreen.scrollX;
        int homeY = GameScreen.scrollY;
        // With true the key stays held across frames until the call with false.
        HG.handleKey(-4, true); // held: it pans on
        Play.frames(9);
        HG.handleKey(-4, false);
        Play.frames(20);
        assertTrue(GameScreen.scrollX > home + 20);
        assertEquals(GameScreen.viewCenterX, GameScreen.cursorX);
        // Key 35 brings the view back to the player, to the same scroll as before the pan.
        Play.key(35);
        Play.frames(20);
        assertEquals(home, GameScreen.scrollX);
        assertEquals(homeY, GameScreen.scrollY);
        int packed = MapManager.toScreenPos(Units.units[0][1], Units.units[0][2]);
        // The packed position's low part, packed % 8192, less 4096, is the player's screen x, and
        // the home scroll equals it.
        assertEquals(packed % 8192 - 4096, GameScreen.scrollX);
        // a drag to the left by 60 px moves the view 60 px to the right
        HG.handlePointer(120, 100, 2);
        Play.frames(1);
        HG.handlePointer(60, 100, 3);
        Play.frames(20);
        // The drag moves the view by the pointer's full 60 px and nothing more.
        assertEquals(home + 60, GameScreen.scrollX);
        HG.handlePointer(60, 100, 1);
        Play.frames(1);
    }

    @Test
    public void everyLevelLoadsWithItsMapAndTheProjectionFindsItsTiles() throws Exception {
        // Levels 0 to 6.
        for (int level = 0; level < 7; level++) {
            HG.resetState();
            HG.sendCommand(2, 100 + level);
            Play.frames(2);
            String l = "level " + level;
            assertEquals(l, 0, HG.getState());
            assertEquals(l, level, GameScreen.levelIndex);
            int w = GameData.levels[level][0];
            int h = GameData.levels[level][1];
            assertEquals(l, w, MapManager.mapWidth);
            assertEquals(l, h, MapManager.mapHeight);
            int doors = 0;
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    assertTrue(l + " " + x + "," + y, MapManager.zoneAt(x, y) >= 0);
                    // Each map has exactly three doors. A tile counts once even when both its
                    // north and its west wall are doors.
                    if (MapManager.getNorthWall(x, y) >= 100 || MapManager.getWestWall(x, y) >= 100) {
                        doors++;
                    }
                }
            }
            assertEquals(l, 3, doors);
            // the entrance's outer tile is outdoors, the player stands in an owned room
            assertFalse(l, MapManager.zoneHas(MapManager.zoneAt(MapManager.entranceX, MapManager.entranceY), 1));
            assertTrue(l, MapManager.zoneHas(MapManager.zoneAt(Units.units[0][1], Units.units[0][2]), 3));
            // screen point -> tile: the map's corners, and -1 just off each side
            int[][] tiles = {{0, 0}, {w - 1, 0}, {0, h - 1}, {w - 1, h - 1}};
            for (int i = 0; i < 4; i++) {
                int[] p = Play.tilePoint(tiles[i][0], tiles[i][1]);
                assertEquals(l, tiles[i][1] * 128 + tiles[i][0], MapManager.packTile(p[0], p[1]));
            }
            int[][] off = {{-1, 0}, {0, -1}, {w, h - 1}, {w - 1, h}};
            for (int i = 0; i < 4; i++) {
                int[] p = Play.tilePoint(off[i][0], off[i][1]);
                // -1 marks a point off the map.
                assertEquals(l, -1, MapManager.packTile(p[0], p[1]));
            }
        }
    }

    @Test
    public void dialogsCloseWithFireAndKeyNineAndHintsShowOnce() throws Exception {
        Play.newCampaign();
        // message 1: key 9 leads to its second page, which key 9 closes
        MapManager.showMessage(1);
        Play.frames(1);
        Play.key(-7);
        assertEquals(2, GameScreen.messageId);
        assertTrue(GameScreen.isDialogOpen);
        Play.key(-7);
        assertFalse(GameScreen.isDialogOpen);
        // FIRE is the positive answer: the same two pages
        MapManager.showMessage(1);
        Play.frames(1);
        Play.key(-5);
        assertEquals(2, GameScreen.messageId);
        Play.key(-5);
        assertFalse(GameScreen.isDialogOpen);
        // hint 102 (low money) once, with its bit
        GameScreen.budget = 50;
        GameScreen.pendingMoney = 0;
        Play.frames(1);
        assertEquals(102, GameScreen.messageId);
        assertTrue(MapManager.isHintShown(2));
        Play.key(-7);
        Play.frames(2);
        assertFalse(GameScreen.isDialogOpen);
        // the build menu sets bit 128 (hint 108); leaving build mode without a building shows hint 110 once
        assertFalse(MapManager.isHintShown(128));
        GameScreen.budget = 5000;
        Play.key(-6);
        assertTrue(GameScreen.isBuildMenu);
        assertTrue(MapManager.isHintShown(128));
        Play.key(-6);
        assertTrue(GameScreen.isBuildMode);
        Play.key(-7);
        assertFalse(GameScreen.isBuildMode);
        assertEquals(110, GameScreen.messageId);
        assertTrue(MapManager.isHintShown(512));
        Play.key(-7);
        Play.frames(1);
        Play.key(-6);
        Play.key(-6);
        assertTrue(GameScreen.isBuildMode);
        // In build mode a second time, key 9 leaves without hint 110, because its bit 512 is
        // already set.
        Play.key(-7);
        assertFalse(GameScreen.isBuildMode);
        assertFalse(GameScreen.isDialogOpen);
    }
}
