/*
 * Tests visitor and walker behaviour by booting the game once, driving it frame by frame and
 * reading the unit, building and visitor tables directly. The shop test forces one visitor to
 * spawn and overwrites its stat row. It then records the sequence of state values that visitor
 * passes through, checking the draw list after every frame, until the visitor's unit row is
 * cleared. The routing test checks which targets moveUnit refuses, then walks unit row 0 to an
 * accepted tile and waits for it to stop.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 8: visitors arrive, walk to buildings, use them, pay and leave; the walker rules: state changes, routes, the draw list.
public class VisitorTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    // The draw list holds every walker exactly once, sorted by the walkers' tile (y, x), and they all stand on the map.
    static void checkDrawList() {
        int last = -1;
        int listed = 0;
        for (int i = 0; i < DrawOrder.count; i++) {
            int id = DrawOrder.ids[i];
            if (id <= 0) {
                continue;
            }
            // Id 1 is unit row 0; ids 100 to 199 take their unit row from column 0 of
            // visitorStats[id - 100], and higher ids from staffStats[id - 200], so id 103 reads
            // visitorStats[3][0].
            int row = id == 1 ? 0 : id < 200 ? CombatAi.visitorStats[id - 100][0] : CombatAi.staffStats[id - 200][0];
            assertEquals("draw entry " + id + " is a live walker", id, Units.units[row][0]);
            int x = Units.units[row][1];
            int y = Units.units[row][2];
            assertTrue("walker " + id + " on the map", x >= 0 && y >= 0 && x < MapManager.mapWidth && y < MapManager.mapHeight);
            // The key orders by row, then column, as long as x stays below 128: tile (5, 2) gives
            // 2 * 128 + 5 = 261.
            int key = y * 128 + x;
            assertTrue("draw list sorted at " + id, key >= last);
            last = key;
            listed++;
        }
        int live = 0;
        // Counts the first 35 unit rows with a positive id; the listed count must equal it, so a
        // walker that is missing or drawn twice fails.
        for (int r = 0; r < 35; r++) {
            if (Units.units[r][0] > 0) {
                live++;
            }
        }
        assertEquals("every walker drawn once", live, listed);
    }

    @Test
    public void aVisitorArrivesShopsPaysAndLeaves() throws Exception {
        Play.quietLevel(0, 5);
        int shop = -1;
        // A nonzero row 0 marks a used slot and row 6 holds its kind; the scan keeps the last
        // matching slot.
        for (int s = 0; s < 100; s++) {
            if (UnitTable.buildingSlots[0][s] > 0 && UnitTable.buildingSlots[6][s] == 10) {
                shop = s;
            }
        }
        assertTrue("level 0 has a kind-10 shop", shop >= 0);
        GameScreen.spawnCountdown = 1;
        Play.frames(2);
        assertEquals("a visitor arrives", 1, CombatAi.visitorCount);
        GameScreen.spawnCountdown = -1;
        int v = CombatAi.visitorStats[0][0];
        short[] u = Units.units[v];
        assertEquals(100, u[0]);
        assertEquals("it enters along a spawn path", 101, u[14]);
        // It wants to shop at a kind-10 shop and nothing else, is happy and has cash
        short[] e = CombatAi.visitorStats[0];
        e[3] = 10000;
        e[5] = 0;
        e[7] = 1000;
        e[8] = 10000;
        e[10] = 10000;
        e[21] = e[22] = e[23] = 0;
        e[24] = 1;
        int stock = UnitTable.buildingSlots[7][shop];
        int earned = GameScreen.budget + GameScreen.pendingMoney;
        int paid = -1;
        String states = "";
        // Stops once the visitor's unit row no longer holds id 100, or after 6000 frames.
        for (int f = 0; f < 6000 && Units.units[v][0] == 100; f++) {
            u[16] = 10000;
            Play.frames(1);
            checkDrawList();
            // Appends a state only when it differs from the last one recorded and the visitor is
            // still live, so the trace stays compact, for example ",101,10,11,0,111,112".
            if (!states.endsWith("," + u[14]) && Units.units[v][0] == 100) {
                states += "," + u[14];
            }
            if (u[14] == 11 && u[25] == shop) {
                short[] def = GameData.buildingDefs[UnitTable.buildingSlots[0][shop]];
                int turned = UnitTable.buildingSlots[5][shop] & 1;
                // Bit 0 of slot row 5 swaps the offsets: with it clear, x gets def[20] and y gets
                // def[21]; with it set, x gets def[21] and y gets def[20].
                assertEquals("served at the shop's spot", UnitTable.buildingSlots[1][shop] + def[20 + turned], u[1]);
                assertEquals(UnitTable.buildingSlots[2][shop] + def[21 - turned], u[2]);
            }
            // The first frame in which stock drops gives the price as the rise in budget plus
            // pending money; the paid < 0 guard keeps this check to one run.
            if (paid < 0 && UnitTable.buildingSlots[7][shop] < stock) {
                paid = GameScreen.budget + GameScreen.pendingMoney - earned;
                assertEquals("the price comes out of its cash", 1000 - paid, e[7]);
                e[7] = 0; // now it has nothing left to spend and leaves
            }
        }
        assertEquals("it bought one item", stock - 1, UnitTable.buildingSlots[7][shop]);
        assertTrue("and paid for it", paid > 0);
        // The 0 between 101 and 10 is optional, so both orders of arrival pass.
        assertTrue("states " + states, states.matches(",101(,0)?,10,11,0,111,112"));
        assertEquals("it left the map", 0, Units.units[v][0]);
        assertEquals(0, CombatAi.visitorCount);
        assertEquals(0, CombatAi.visitorStats[0][1]);
        checkDrawList();
    }

    @Test
    public void routesRefuseTargetsOffTheMapOrOutOfReachAndReachTheOthers() throws Exception {
        Play.quietLevel(2, 5); // it has locked rooms
        int w = MapManager.mapWidth;
        int h = MapManager.mapHeight;
        assertFalse(Units.moveUnit(0, -1, 3, false));
        assertFalse(Units.moveUnit(0, 3, h, false));
        assertFalse(Units.moveUnit(0, w + 50, -70, false));
        int hidden = -1;
        // Keeps the last unowned tile index, where t % w is the column and t / w the row.
        for (int t = 0; t < w * h; t++) {
            if (!MapManager.isOwned(t % w, t / w)) {
                hidden = t;
            }
        }
        assertTrue(hidden >= 0);
        assertFalse("a tile of a locked room", Units.moveUnit(0, hidden % w, hidden / w, false));
        for (int s = 0; s < 100; s++) {
            short[] def = GameData.buildingDefs[UnitTable.buildingSlots[0][s]];
            if (UnitTable.buildingSlots[0][s] > 0 && def[20] + def[21] > 0) {
                assertFalse("inside a building", Units.moveUnit(0, UnitTable.buildingSlots[1][s], UnitTable.buildingSlots[2][s], false));
            }
        }
        short[] p = Units.units[0];
        int t = 0;
        // Scans tile indexes in order and takes the first tile at least 4 steps away (Manhattan)
        // that moveUnit accepts; short-circuiting means moveUnit is only tried on distant tiles.
        while (Math.abs(t % w - p[1]) + Math.abs(t / w - p[2]) < 4 || !Units.moveUnit(0, t % w, t / w, false)) {
            t++;
        }
        // Waits up to 400 frames for the position to match and for p[12] and p[13] to reach zero.
        for (int f = 0; f < 400 && (p[1] != t % w || p[2] != t / w || p[12] != 0 || p[13] != 0); f++) {
            Play.frames(1);
        }
        assertEquals("walked there", t % w, p[1]);
        assertEquals(t / w, p[2]);
        assertEquals("standing still", 0, p[12] | p[13] | p[3] | p[4]);
        checkDrawList();
    }
}
