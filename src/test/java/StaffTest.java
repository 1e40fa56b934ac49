import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 9: an applicant arrives, walks up to the player, is hired (message 6: wage and fee), is sent to a building, works there
// and is dismissed (message 7).
public class StaffTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    // FIRE on the open dialog once it is fully up: the positive answer.
    private static void answer() throws Exception {
        // FIRE is sent only once confirmPhase is back at 0.
        while (GameScreen.confirmPhase != 0) {
            Play.frames(1);
        }
        Play.key(-5);
    }

    // Scrolls the map so that the cursor stands on tile (x, y).
    private static void pointAt(int x, int y) throws Exception {
        int p = MapManager.toScreenPos(x, y);
        // toScreenPos packs both coordinates as (x + 4096) + (y + 4096) x 8192. For example, 4100
        // x 8192 + 4106 gives scroll (10, 4).
        GameScreen.targetScrollX = GameScreen.scrollX = p % 8192 - 4096;
        GameScreen.targetScrollY = GameScreen.scrollY = p / 8192 - 4096;
        // The tile under the centred cursor is read in the next frame.
        GameScreen.cursorX = GameScreen.viewCenterX;
        GameScreen.cursorY = GameScreen.viewCenterY;
        Play.frames(1);
        assertEquals(x, GameScreen.tileColumn);
        assertEquals(y, GameScreen.tileRow);
    }

    @Test
    public void anApplicantIsHiredSentToABuildingWorksAndIsDismissed() throws Exception {
        Play.quietLevel(0, 3);
        assertEquals(0, CombatAi.staffCount);
        // A delay of 1 makes an applicant arrive within the next two frames.
        GameScreen.spawnDelay = 1;
        Play.frames(2);
        assertEquals("an applicant arrives", 1, CombatAi.staffCount);
        int row = CombatAi.staffStats[0][0];
        short[] u = Units.units[row];
        assertEquals(200, u[0]);
        assertEquals("it is an applicant", 1, CombatAi.staffStats[0][1]);
        // At most 2000 frames for the walk.
        for (int f = 0; f < 2000 && !GameScreen.isDialogOpen; f++) {
            Play.frames(1);
        }
        assertEquals("it walked up to the player and asks to be hired", 6, GameScreen.messageId);
        int dx = u[1] - Units.units[0][1];
        int dy = u[2] - Units.units[0][2];
        // The squared distance is below 9, so they stand less than 3 apart.
        assertTrue(dx * dx + dy * dy < 9);
        int fee = CombatAi.staffStats[0][9];
        assertEquals(fee, GameScreen.dialogPrice);
        assertEquals(CombatAi.staffStats[0][8], GameScreen.dialogWage);
        int money = GameScreen.budget + GameScreen.pendingMoney;
        answer();
        assertEquals("the fee is paid", money - fee, GameScreen.budget + GameScreen.pendingMoney);
        assertEquals("hired", 4, CombatAi.staffStats[0][1]);
        assertEquals(4, GameScreen.profileStates[CombatAi.staffStats[0][14]]);
        assertFalse(GameScreen.isDialogOpen);

        // The stage building's panel, its second action (send staff), then the one staff member
        int stage = -1;
        for (int s = 0; s < 100; s++) {
            // Stage buildings have row 6 equal to 2. The last match among the 100 slots is kept,
            // and stage stays -1 if none matches.
            if (UnitTable.buildingSlots[0][s] > 0 && UnitTable.buildingSlots[6][s] == 2) {
                stage = s;
            }
        }
        pointAt(UnitTable.buildingSlots[1][stage], UnitTable.buildingSlots[2][stage]);
        Play.key(-5);
        assertTrue("the building's panel", GameScreen.isBuildingPanel);
        // Key -4 moves to the second action, whose code is 1.
        Play.key(-4);
        assertEquals(1, TurnPlanner.actionCodes[TurnPlanner.actionCursor]);
        Play.key(-5);
        assertTrue("choosing the staff member", GameScreen.isStaffPick);
        Play.key(-5);
        assertEquals("sent to the building", 10, u[14]);
        assertEquals(stage, u[25]);
        // At most 200 frames while it is still walking (state 10).
        for (int f = 0; f < 200 && u[14] == 10; f++) {
            Play.frames(1);
        }
        assertEquals("it mans the building", 30, u[14]);
        assertEquals(2, UnitTable.buildingSlots[4][stage]);
        assertEquals(UnitTable.buildingSlots[1][stage], u[1]);
        assertEquals(UnitTable.buildingSlots[2][stage], u[2]);
        Play.frames(100);
        assertEquals("and stays there", 30, u[14]);

        // FIRE on the staff member (message 7), FIRE again: dismissed, it leaves the building free and is paid no more
        Play.key(-5);
        assertEquals(7, GameScreen.messageId);
        answer();
        assertEquals(0, UnitTable.buildingSlots[4][stage]);
        assertEquals(111, u[14]);
        money = GameScreen.budget + GameScreen.pendingMoney;
        // One step before the day ends, so a single frame books the day's cost of levels[0][4] and
        // no wage.
        GameScreen.dayTimer = GameScreen.dayLength - 1;
        Play.frames(1);
        assertEquals("the day's cost without a wage", money - GameData.levels[0][4], GameScreen.budget + GameScreen.pendingMoney);
    }
}
