import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 10 (research in each of the three lists), the research rules and the build menu's unlocks per level and stage.
public class ResearchTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    // Level l on its plain map, nothing open.
    private static void open(int l) throws Exception {
        Play.openLevel(l);
        // The helpers tap map tiles, and a tap only reaches the map with no dialog open and the
        // map not busy.
        assertFalse(MapManager.isBusy() || GameScreen.isDialogOpen);
    }

    private static void tap(int x, int y) throws Exception {
        int[] p = Play.tilePoint(x, y);
        Play.tap(p[0], p[1]);
        // Four frames let the building panel open before it is checked.
        Play.frames(4);
    }

    // Taps the research building at (x, y), takes its "use" action and commits the list's first open entry;
    // the player walks there and works until the research ends. Returns the entry.
    private static int research(int x, int y, int list) throws Exception {
        tap(x, y);
        assertTrue(GameScreen.isBuildingPanel);
        Play.key(-5);
        Play.frames(4);
        assertTrue(GameScreen.isResearchList);
        // Research lists use listMode 0, 2 and 4 for lists 0, 1 and 2.
        assertEquals(list * 2, GameScreen.listMode);
        // The focused entry sits at cursor plus scroll in the offers.
        int id = TurnPlanner.researchOffers[TurnPlanner.researchCursor + TurnPlanner.researchScroll];
        assertFalse(TurnPlanner.isResearched(list, id));
        Play.key(-5);
        // At most 400 frames, in which the player walks there and works until the research ends.
        for (int i = 0; i < 400 && !GameScreen.isDialogOpen; i++) {
            Play.frames(1);
        }
        // Research lists 0, 1 and 2 end with messages 18, 19 and 20.
        assertEquals("research done message", 18 + list, GameScreen.messageId);
        assertTrue(TurnPlanner.isResearched(list, id));
        assertEquals("the player stops working", 0, GameScreen.playerState);
        return id;
    }

    @Test
    public void researchInEachListCompletesAndUnlocks() throws Exception {
        // List 0 at level 0's dance studio: the next open entry is offered after it
        open(0);
        int id = research(8, 5, 0);
        // levels[l][7 + list] is the number of entries done at the start, so the first open entry
        // equals it.
        assertEquals(GameData.levels[0][7], id);
        assertEquals(1, GameScreen.movesLearned);
        TurnPlanner.buildResearchList(0);
        // Open entries are offered in order, so the one after the finished entry comes first.
        assertEquals(id + 1, TurnPlanner.researchOffers[TurnPlanner.researchScroll]);

        // List 1 at level 1's music room
        open(1);
        id = research(19, 13, 1);
        assertEquals(GameData.levels[1][8], id);
        assertEquals(1, GameScreen.songsLearned);

        // List 2 at level 4's kitchen: the goods of the shop type grow its stock limit and open the entry that needs it
        open(4);
        TurnPlanner.buildResearchList(4);
        int offered = TurnPlanner.researchOfferCount;
        int limit = UnitTable.getMaxStock(10);
        id = research(10, 6, 2);
        assertEquals(GameData.levels[4][9], id);
        assertEquals(1, GameScreen.goodsInvented);
        // The limit grows by the invented goods' goods[id][5].
        assertEquals(limit + GameData.goods[id][5], UnitTable.getMaxStock(10));
        TurnPlanner.buildResearchList(4);
        assertEquals(offered + 1, TurnPlanner.researchOfferCount);
        // goods[g][9] names the entry g needs. The new offer needs the one just invented.
        assertEquals(id, GameData.goods[TurnPlanner.researchOffers[TurnPlanner.researchScroll]][9]);
    }

    @Test
    public void researchAndBuildMenuFollowTheTables() throws Exception {
        open(0);
        // The level starts with the entries its table marks done, and each open entry takes its time x 100
        for (int list = 0; list < 3; list++) {
            for (int r = 0; r < GameData.levels[0][7 + list]; r++) {
                assertTrue(TurnPlanner.isResearched(list, r));
            }
            assertFalse(TurnPlanner.isResearched(list, GameData.levels[0][7 + list]));
        }
        assertEquals(GameData.danceMoves[5][0] * 100, TurnPlanner.danceMoveTimers[5]);
        assertEquals(GameData.goods[5][0] * 100, TurnPlanner.goodsTimers[5]);

        // List 2 offers only goods of shops the level can build, and an entry only once the one it needs is done
        TurnPlanner.buildResearchList(4);
        assertEquals(2, TurnPlanner.researchOfferCount);
        assertEquals(1, TurnPlanner.researchOffers[1]);
        TurnPlanner.completeResearch(2, 1);
        TurnPlanner.buildResearchList(4);
        assertEquals(3, TurnPlanner.researchOfferCount);

        // Committing an entry already done refuses with message 26 and leaves the player where it is
        GameScreen.selectedSlot = 2;
        GameScreen.listMode = 0;
        TurnPlanner.buildResearchList(0);
        TurnPlanner.researchScroll = 0;
        TurnPlanner.startResearch();
        assertEquals(26, GameScreen.messageId);
        // The refusal leaves the player unit's slot 14 at 0.
        assertEquals(0, Units.units[0][14]);
        // Closes message 26 before the next part.
        Play.key(-5);
        Play.frames(4);

        // Research cannot end while a mini-game runs
        TurnPlanner.danceMoveTimers[4] = 100;
        GameScreen.playerState = 11;
        GameScreen.playerWorkSlot = 2;
        GameScreen.playerWorkKind = 14;
        GameScreen.playerWorkId = 4;
        GameScreen.isDanceBattle = true;
        for (int i = 0; i < 10; i++) {
            GameScreen.tickCounter = i;
            Units.tickUnit(0);
        }
        assertEquals(1, TurnPlanner.danceMoveTimers[4]);
        GameScreen.isDanceBattle = false;
        GameScreen.playerState = 0;

        // The build menu offers the level's types for the stage, without unique ones already built
        assertEquals(bits(GameData.levelUnlocks[0][0] & ~(1L << 29)), offered());
        GameScreen.stageIndex = 1;
        assertEquals(bits(GameData.levelUnlocks[0][1] & ~(1L << 29)), offered());
        GameScreen.stageIndex = 0;
    }

    // The types (bit type - 1) of a mask, as a mask over type numbers.
    private static long bits(long unlocks) {
        // Bit t - 1 stands for type t. Shifting by one moves it to bit t, so bit 0 (type 1)
        // becomes bit 1.
        return unlocks << 1;
    }

    // The types the build menu offers now, as a mask over type numbers.
    private static long offered() {
        TurnPlanner.buildTabs();
        long m = 0;
        for (int t = 0; t < TurnPlanner.tabCount; t++) {
            for (int i = 0; i < TurnPlanner.tabSizes[t]; i++) {
                m |= 1L << TurnPlanner.tabBuildingTypes[t][i];
            }
        }
        return m;
    }
}
