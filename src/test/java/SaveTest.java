import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 16 (save from the pause menu, autosave, continue and load), job 17 (free mode) and the save round trip.
public class SaveTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    // The main menu over a fresh store (no saves, no completed levels).
    private static void freshStart() throws Exception {
        HG.resetState();
        HG.getCanvas().setMode(0);
        PlayerFlags.createSave();
        Play.frames(1);
    }

    // A new campaign as the menus start it, without tips; the intro and the look editor closed.
    private static void newCampaign() throws Exception {
        freshStart();
        Play.choose(0x4001, 0);
        Play.choose(0x4004, 0);
        Play.choose(2, 2100);
        Play.frames(1);
        toIdle();
    }

    // Closes the open messages and the look editor with the right soft key, as a player does.
    private static void toIdle() throws Exception {
        // At most six presses of the right soft key.
        for (int i = 0; i < 6 && (GameScreen.isDialogOpen || MapManager.isBusy()); i++) {
            Play.key(-7);
        }
        assertEquals(0, HG.getState());
        assertFalse(GameScreen.isDialogOpen || MapManager.isBusy());
    }

    // Fires the focused row that loads a game; the game's first tick after the load is held back (paused),
    // so that the state is compared as it was restored.
    private static void fireAndLoad() throws Exception {
        // Only the press is sent. The game is paused for both frames, so the load task is joined
        // and ended but no tick changes the restored state.
        HG.handleKey(-5, true);
        HG.setPaused(true);
        Play.frames(2);
        HG.setPaused(false);
        assertEquals(0, HG.getState());
    }

    /**
     * Row by row, because cloning the outer array alone would share the rows with the live tables.
     */
    private static short[][] copy(short[][] a) {
        short[][] c = new short[a.length][];
        for (int i = 0; i < a.length; i++) {
            c[i] = (short[]) a[i].clone();
        }
        return c;
    }

    @Test
    public void pauseMenuSaveThenContinueRestoresTheGame() throws Exception {
        newCampaign();
        // a building placed as the build mode places it, a visitor and an applicant, money and day
        GameScreen.isBuildMode = true;
        GameScreen.facing = 0;
        int type = 1;
        // The labelled break leaves all three loops at the first type the budget pays for
        // (defs[type][7]) that fits somewhere. If none fits, type ends at the table's length.
        search:
        for (; type < GameData.buildingDefs.length; type++) {
            for (int x = 0; x < MapManager.mapWidth; x++) {
                for (int y = 0; y < MapManager.mapHeight; y++) {
                    if (GameData.buildingDefs[type][7] < GameScreen.budget && MapManager.canPlace(x, y, type, false, false)) {
                        GameScreen.tileColumn = x;
                        GameScreen.tileRow = y;
                        break search;
                    }
                }
            }
        }
        GameScreen.placementType = type;
        MapManager.confirmPlacement();
        int x = GameScreen.tileColumn;
        int y = GameScreen.tileRow;
        int slot = MapManager.getBuildingSlot(x, y);
        assertEquals(type, UnitTable.buildingSlots[0][slot]);
        CombatAi.spawnVisitor();
        CombatAi.spawnApplicant();
        int visitorCount = CombatAi.visitorCount;
        int staffCount = CombatAi.staffCount;
        assertTrue(visitorCount > 0 && staffCount > 0);
        GameScreen.budget = 4321;
        // With nothing pending, the budget alone holds the money.
        GameScreen.pendingMoney = 0;
        GameScreen.dayNumber = 3; // the day
        byte[][] buildings = new byte[9][];
        for (int i = 0; i < 9; i++) {
            buildings[i] = (byte[]) UnitTable.buildingSlots[i].clone();
        }
        short[][] visitors = copy(CombatAi.visitorStats);
        short[][] staff = copy(CombatAi.staffStats);
        short[][] walkers = copy(Units.units);
        // pause menu, "save game": saved into slot 1, and back to the main menu
        Play.key(-7);
        assertEquals(7, Play.menu().id);
        Play.choose(7, 99);
        assertEquals(0, Play.menu().id);
        // savedSlots is a bit mask over slots: slot 0 is 1, slot 1 is 2, slot 2 is 4.
        assertEquals(2, PlayerFlags.savedSlots);
        // These are overwritten so that only a load can bring the saved values back.
        GameScreen.budget = 0; // what the running program still holds does not count
        GameScreen.dayNumber = 1;
        GameScreen.levelIndex = 3;
        CombatAi.visitorCount = 0;
        CombatAi.staffCount = 0;
        // continue: play, campaign, continue (slot 1)
        Play.choose(0x4001, 0);
        Play.choose(0x4002, 0);
        // The continue row carries action 8 with the slot as argument.
        assertEquals(8, Play.menu().getRow(0)[4]);
        assertEquals(1, Play.menu().getRow(0)[5]);
        fireAndLoad();
        assertEquals(0, GameScreen.levelIndex);
        assertTrue(GameScreen.inCampaign);
        assertEquals(4321, GameScreen.budget);
        assertEquals(3, GameScreen.dayNumber);
        assertTrue(Arrays.deepEquals(buildings, UnitTable.buildingSlots));
        assertEquals(slot, MapManager.getBuildingSlot(x, y));
        assertEquals(visitorCount, CombatAi.visitorCount);
        assertEquals(staffCount, CombatAi.staffCount);
        assertTrue(Arrays.deepEquals(visitors, CombatAi.visitorStats));
        assertTrue(Arrays.deepEquals(staff, CombatAi.staffStats));
        assertTrue(Arrays.deepEquals(walkers, Units.units));
    }

    @Test
    public void autosaveAtANewStageIsLoadedFromThePauseMenu() throws Exception {
        newCampaign(); // a new campaign plays level 0 as a normal level: it is autosaved
        GameScreen.budget = 2222;
        GameScreen.pendingMoney = 0;
        int stages = GameData.levels[0][2];
        // The ceiling of maxRating / (3 x stages). For example, with 300 and 5 stages, (300 + 14)
        // / 15 = 20.
        int rating = (GameScreen.maxRating + 3 * stages - 1) / (3 * stages); // rating that opens stage 1
        GameScreen.rating = rating - 1;
        Play.frames(1);
        // One point below the threshold does not autosave.
        assertEquals(0, PlayerFlags.savedSlots);
        GameScreen.rating = rating;
        Play.frames(1);
        assertEquals(4, PlayerFlags.savedSlots);
        assertEquals(1, GameScreen.stageIndex);
        toIdle(); // the new stage's message
        GameScreen.budget = 1;
        // pause menu: its load row reads the autosave (slot 2)
        Play.key(-7);
        MenuList pause = Play.menu();
        assertEquals(7, pause.id);
        Play.key(-2);
        assertEquals(8, pause.getRow(pause.focus)[4]);
        assertEquals(2, pause.getRow(pause.focus)[5]);
        fireAndLoad();
        assertEquals(2222, GameScreen.budget);
        assertEquals(rating, GameScreen.rating);
        assertEquals(0, GameScreen.stageIndex);
    }

    @Test
    public void freeModeOnAnUnlockedMapIsPlayedSavedAndContinued() throws Exception {
        freshStart();
        // A bit mask of levels: 5 sets bits 0 and 2.
        PlayerFlags.completedLevels = 5; // levels 0 and 2
        Play.choose(0x4001, 0);
        Play.choose(0x4006, 0);
        MenuList maps = Play.menu();
        assertEquals(6, maps.id);
        for (int i = 0; i < 7; i++) {
            // Row slot 7 is 1 for a playable map.
            assertEquals(i == 0 || i == 2 ? 1 : 0, maps.getRow(i)[7]);
        }
        // Tapping a locked row leaves the same menu on top.
        Play.tap(maps.x + 20, maps.rowTop(1) + 2); // locked
        assertSame(maps, Play.menu());
        Play.tap(maps.x + 20, maps.rowTop(2) + 2);
        Play.frames(1);
        assertEquals(0, HG.getState());
        assertEquals(2, GameScreen.levelIndex);
        assertTrue(GameScreen.inFreeMode && !GameScreen.inCampaign);
        assertEquals(1023, GameScreen.shownHints);
        assertEquals("free mode plays the last stage", GameData.levels[2][2] - 1, GameScreen.lastStageIndex);
        // save and quit from the pause menu: the free-mode slot 0, which menu 5 then continues
        toIdle();
        GameScreen.budget = 777;
        GameScreen.pendingMoney = 0;
        Play.key(-7);
        Play.choose(0x400F, 0);
        Play.choose(5, 0);
        assertEquals(0, Play.menu().id);
        // Slot 0 is bit value 1.
        assertEquals(1, PlayerFlags.savedSlots);
        Play.choose(0x4001, 0);
        Play.choose(0x4005, 0);
        assertEquals(8, Play.menu().getRow(0)[4]);
        assertEquals(0, Play.menu().getRow(0)[5]);
        fireAndLoad();
        assertEquals(2, GameScreen.levelIndex);
        assertTrue(GameScreen.inFreeMode && !GameScreen.inCampaign);
        assertEquals(777, GameScreen.budget);
    }
}
