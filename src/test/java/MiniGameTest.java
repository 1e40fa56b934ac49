import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 12 (the two symbol mini-games at kind-2 and kind-4 buildings, won and lost, and the hints after a won game)
// and the mini-games' scoring.
public class MiniGameTest {
    // Keys for the directions 0 left, 1 right, 2 up, 3 down; the direction that answers symbols 1..7
    private static final int[] KEYS = {-3, -4, -1, -2};
    /**
     * Index 0 is unused. Symbol f is answered with KEYS[ANSWER[f]].
     */
    private static final int[] ANSWER = {0, 0, 1, 2, 3, 0, 2, 0};

    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    // At level l, a hired staff member and a visitor meet at the building at (x, y) (slot) that the player has
    // chosen to play at (its action 2), and the mini-game opens. Returns the visitor's row.
    private static int meet(int l, int x, int y, int slot) throws Exception {
        Play.openLevel(l);
        MapManager.markHintShown(128); // the build-menu hint has been seen: no dialog pops up during the game
        int staff = CombatAi.spawnStaff(0);
        // A staff stat 1 of 4 means hired, as in DayTest.
        CombatAi.staffStats[staff][1] = 4;
        GameScreen.profileStates[0] = 4;
        CombatAi.spawnVisitor();
        int visitor = CombatAi.visitorStats[0][0];
        int[] p = Play.tilePoint(x, y);
        Play.tap(p[0], p[1]);
        Play.frames(4);
        assertEquals(slot, GameScreen.selectedSlot);
        // Steps right through the building's actions until action 2 is under the cursor.
        while (TurnPlanner.actionCodes[TurnPlanner.actionCursor] != 2) {
            Play.key(-4);
            Play.frames(4);
        }
        Play.key(-5);
        Play.frames(4);
        assertEquals(slot, GameScreen.markedSlot);
        CombatAi.assignStaff(staff, -1);
        Units.orderUnit(visitor, slot, 9999);
        // Up to 600 frames for the staff and the visitor to reach the building and start the
        // mini-game.
        for (int i = 0; i < 600 && !GameScreen.isDanceBattle && !GameScreen.isMusicBattle; i++) {
            Play.frames(1);
        }
        assertTrue(GameScreen.isDanceBattle || GameScreen.isMusicBattle);
        return visitor;
    }

    // Plays the running mini-game: with win, each symbol that reaches the mark gets its answer; else no key.
    // Returns the money the game brought to the budget.
    private static int play(boolean win) throws Exception {
        int money = GameScreen.budget + GameScreen.pendingMoney;
        Play.key(-5);
        assertEquals(1, PickGame.state);
        for (int i = 0; i < 2000 && (GameScreen.isDanceBattle || GameScreen.isMusicBattle); i++) {
            // Cells hold position * 512 plus flags. The loop skips cells more than 7 behind the
            // mark.
            int c = PickGame.firstCell;
            int mark = PickGame.distance + PickGame.markerPos;
            while (PickGame.cells[c] / 512 < mark - 7) {
                c++;
            }
            int f = PickGame.cells[c] & 7;
            // Answers only a symbol (low 3 bits above 0) within 7 of the mark that is not yet
            // marked right (8) or wrong (64); mask 504 covers those bits.
            if (win && PickGame.state == 1 && PickGame.cells[c] / 512 <= mark + 7 && f > 0 && (PickGame.cells[c] & 504) == 0) {
                Play.key(KEYS[ANSWER[f]]);
            } else {
                // Without an answer, a frame passes and the track moves on.
                Play.frames(1);
            }
        }
        assertFalse(GameScreen.isDanceBattle || GameScreen.isMusicBattle);
        return GameScreen.budget + GameScreen.pendingMoney - money;
    }

    @Test
    public void miniGamesAtKind2AndKind4WonAndLost() throws Exception {
        // a visitor that reaches the kind-2 building (slot 1) before any staff, as its first hint shows, holds it
        Play.openLevel(0);
        CombatAi.spawnVisitor();
        short[] waiting = Units.units[CombatAi.visitorStats[0][0]];
        // Row 25 names slot 1; one update brings hint 103 and writes 1 into slot 1's row 3.
        waiting[14] = 20;
        waiting[25] = 1;
        CombatAi.updateUnit(CombatAi.visitorStats[0][0]);
        assertEquals(103, GameScreen.messageId);
        assertEquals(1, UnitTable.buildingSlots[3][1]);
        for (int kind = 2; kind <= 4; kind += 2) {
            for (int won = 0; won < 2; won++) {
                int x = kind == 2 ? 11 : 13;
                int y = kind == 2 ? 12 : 10;
                int slot = kind == 2 ? 1 : 0;
                // Kind 2 is at level 0, at (11, 12) in slot 1; kind 4 is at level 4, at (13, 10)
                // in slot 0.
                int visitor = meet(kind == 2 ? 0 : 4, x, y, slot);
                assertEquals(kind == 2, GameScreen.isDanceBattle);
                int gain = play(won == 1);
                // Won or lost, the visitor ends with 12 in row 14.
                assertEquals(12, Units.units[visitor][14]);
                if (won == 1) {
                    assertEquals(10000, PickGame.score);
                    assertTrue(gain > 0);
                    // after a game the player won, a battle there that the staff decide alone shows its hint (105 dance, 106 music)
                    for (int r = 1; r < 35; r++) {
                        if (Units.units[r][0] >= 200) {
                            Units.units[r][14] = 30;
                            Units.units[r][25] = (short) slot;
                        }
                    }
                    Units.units[visitor][14] = 20;
                    GameScreen.markedSlot = -1;
                    assertTrue(CombatAi.tryEngage(x, y));
                    assertEquals(kind == 2 ? 105 : 106, GameScreen.messageId);
                } else {
                    assertTrue(PickGame.score < PickGame.goal);
                    assertEquals(0, gain);
                }
            }
        }
    }

    private static int pending(String name) throws Exception {
        // pendingScore, pendingMoney and payout are private static ints of PickGame, read here by
        // reflection.
        java.lang.reflect.Field f = PickGame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    // Puts symbol sym on the mark (the only symbol on the track) and answers it with direction dir.
    private static void answer(int sym, int dir) {
        PickGame.distance = 0;
        PickGame.firstCell = 0;
        // The position markerPos sits above bit 9, with the symbol in the low bits; distance 0
        // puts it on the mark.
        PickGame.cells[0] = (PickGame.markerPos << 9) + sym;
        PickGame.handleDirection(dir);
    }

    @Test
    public void symbolsScoreAndResearchedCodesPay() throws Exception {
        Play.openLevel(0);
        int staff = CombatAi.staffStats[CombatAi.spawnStaff(0)][0];
        CombatAi.spawnVisitor();
        int visitor = CombatAi.visitorStats[0][0];
        CombatAi.visitorStats[0][25] = 20;
        PickGame.start(1, visitor, staff);
        Hud.layout(1);
        PickGame.state = 1;
        // The other cells start far down the track, at 1040 and up, so only cell 0 is ever on the
        // mark.
        for (int i = 1; i < PickGame.cells.length; i++) {
            PickGame.cells[i] = (1000 + i * 40) << 9;
        }
        int score = pending("pendingScore");
        int money = pending("pendingMoney");

        // A right answer scores and pays 50; a wrong one (or none on the mark) costs points and records nothing
        answer(1, 0);
        assertEquals(8, PickGame.cells[0] & 8);
        // A right answer adds 600 - 4 * 20 = 520 points.
        assertEquals(score + 600 - 4 * 20, pending("pendingScore"));
        assertEquals(money + 50, pending("pendingMoney"));
        assertEquals(1, PickGame.pickCount);
        score = pending("pendingScore");
        answer(3, 0);
        assertEquals(64, PickGame.cells[0] & 64);
        // A wrong answer takes 310 off, and an answer on an empty mark takes another 310.
        assertEquals(score - 310, pending("pendingScore"));
        PickGame.cells[0] = 0;
        PickGame.handleDirection(1);
        assertEquals(score - 620, pending("pendingScore"));
        assertEquals(1, PickGame.pickCount);

        // Completing a researched code (entry 0: 1, 2, 1) pays its reward and starts a new code
        money = pending("pendingMoney");
        // After the earlier right symbol 1, this completes 1, 2, 1. pickCount goes back to 0, and
        // the pay is 100 plus 100 times the entry's column 4.
        answer(2, 1);
        answer(1, 0);
        assertEquals(0, PickGame.pickCount);
        assertEquals(money + 100 + GameData.danceMoves[0][4] * 100, pending("pendingMoney"));

        // The code of an entry not yet researched (entry 4: 1, 3, 3) pays nothing until it is researched
        for (int round = 0; round < 2; round++) {
            money = pending("pendingMoney");
            answer(1, 0);
            answer(3, 2);
            answer(3, 2);
            // Round 0 pays only the 150 for three right answers. After completeResearch(0, 4),
            // round 1 also pays entry 4's reward.
            assertEquals(money + 150 + round * GameData.danceMoves[4][4] * 100, pending("pendingMoney"));
            TurnPlanner.completeResearch(0, 4);
        }

        // At the kind-4 game a code of list 1 pays that list's reward, and the flash after it names that reward
        TurnPlanner.completeResearch(1, 0);
        PickGame.start(2, visitor, staff);
        Hud.layout(2);
        PickGame.state = 1;
        money = pending("pendingMoney");
        answer(1, 0);
        answer(1, 0);
        answer(2, 1);
        answer(3, 2);
        assertEquals(money + 200 + GameData.songs[0][4] * 100, pending("pendingMoney"));
        // 15 updates let the flash reach the text box.
        for (int i = 0; i < 15; i++) {
            PickGame.update();
        }
        assertEquals("$" + GameData.songs[0][4], GameScreen.textBox.items.lastElement());

        // Each new game's mark starts from the same place at the same speed (level 0: 1.3 a step), whatever the last left
        CombatAi.visitorStats[0][26] = 0;
        for (int game = 0; game < 2; game++) {
            PickGame.start(2, visitor, staff);
            Hud.layout(2);
            PickGame.state = 1;
            PickGame.update();
            PickGame.update();
            // Both games reach 12 after two updates, so the mark does not carry over from the last
            // game.
            assertEquals(12, PickGame.markerPos);
        }

        // Reaching 10000 points ends the game with a payout for the time left
        PickGame.score = 10000;
        PickGame.update();
        assertTrue(PickGame.finished);
        assertEquals(2, PickGame.state);
        // The payout is timeLeft / 20 in integers; for example, 1000 left pays 50.
        assertEquals(PickGame.timeLeft / 20, pending("payout"));
    }
}
