import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 13 (the player's look editor) and the look codes of the player, visitors and staff.
public class LookTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    private static void key(int code) throws Exception {
        Play.key(code);
        Play.frames(3);
    }

    @Test
    public void lookEditorChangesThePlayersLook() throws Exception {
        Play.startLevel(0);
        assertEquals(17, GameScreen.currentEventType);
        key(-5);
        assertTrue(GameScreen.isMapMode);
        assertEquals(Units.findFreeUnit(0, 4, 2, 2), Units.units[0][22]);
        key(-2);             // head 4 -> 5: shown at once
        assertEquals(Units.findFreeUnit(0, 5, 2, 2), Units.units[0][22]);
        key(-4);             // to the body
        key(-1);             // body 2 -> 1
        key(-4);             // to the legs
        key(-1);
        key(-1);
        key(-1);             // legs 2 -> 1 -> 0 -> 7 (wraps)
        assertArrayEquals(new int[] {5, 1, 7, 0, 0}, GameScreen.menuSlots);
        int look = Units.units[0][22];
        assertEquals(Units.findFreeUnit(0, 5, 1, 7), look);
        key(-5);             // no further option: the editor closes
        assertFalse(GameScreen.isMapMode);
        assertEquals(look, GameScreen.lastCost);
        assertEquals(look, Units.units[0][22]);
    }

    @Test
    public void lookCodesAreDistinctShortsThatDecode() throws Exception {
        Play.startLevel(0);
        java.util.Hashtable seen = new java.util.Hashtable();
        for (int kind = 0; kind < 2; kind++) {
            int[] range = GameScreen.tileRules[kind];
            for (int t = 0; t < range[0]; t++) {
                for (int r = 0; r < range[1]; r++) {
                    for (int l = 0; l < range[2]; l++) {
                        int code = Units.findFreeUnit(kind, t, r, l);
                        assertTrue(code != -1 && code == (short) code);
                        assertNull(seen.put(new Integer(code), ""));
                        assertEquals(kind, Units.getUnitKind(code));
                        assertEquals(t, Units.getUnitTier(code));
                        assertEquals(r, Units.getUnitRank(code));
                        assertEquals(l, Units.getUnitSlot(code));
                    }
                }
            }
        }
        // Each staff profile's look is a staff code within the staff options
        for (int p = 0; p < GameData.unitProfiles.length; p++) {
            int code = Units.lookupSlot(GameData.unitProfiles[p][6]);
            assertEquals(1, Units.getUnitKind(code));
            assertTrue(Units.getUnitRank(code) < GameScreen.tileRules[1][1]);
        }
    }
}
