/*
 * Each test loads a level with Play.quietLevel, forces a condition by writing the game's static
 * fields, then runs frames and answers the dialogs that follow, by id, with answer. The day-end
 * test depends on order: the budget is set below zero before the timer, so one day end counts one
 * debt day and the next counts two.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Jobs 14 and 15: the day end (wages, daily cost, game over after two days in debt), stages and levels.
public class DayTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    // Runs frames until a dialog is fully up, checks its id and answers it with FIRE.
    private static void answer(int id) throws Exception {
        // The wait is capped at 50 frames, so a dialog that never comes fails on the message id
        // below and does not hang the test.
        for (int f = 0; f < 50 && !(GameScreen.isDialogOpen && GameScreen.confirmPhase == 0); f++) {
            Play.frames(1);
        }
        assertEquals("message", id, GameScreen.messageId);
        assertTrue(GameScreen.isDialogOpen);
        Play.key(-5);
    }

    private static int money() {
        return GameScreen.budget + GameScreen.pendingMoney;
    }

    @Test
    public void theDayEndPaysWagesAndCostAndTwoDaysInDebtEndTheGame() throws Exception {
        Play.quietLevel(0, 11);
        int a = CombatAi.spawnStaff(-1);
        CombatAi.staffStats[a][1] = 4; // hired
        int wage = CombatAi.staffStats[a][8];
        int cost = GameData.levels[0][4];
        int day = GameScreen.dayNumber;
        int before = money();
        // One step short of the day's length, so the day ends within the frames answer runs.
        GameScreen.dayTimer = GameScreen.dayLength - 1;
        answer(11);
        assertEquals("a new day", day + 1, GameScreen.dayNumber);
        assertEquals("wage and daily cost paid", before - wage - cost, money());
        assertEquals(0, GameScreen.debtDays);

        // pendingMoney is cleared so money() is exactly -500 when the day ends.
        GameScreen.budget = -500;
        GameScreen.pendingMoney = 0;
        GameScreen.dayTimer = GameScreen.dayLength - 1;
        answer(11);
        assertEquals("one day in debt: play on", 1, GameScreen.debtDays);
        GameScreen.dayTimer = GameScreen.dayLength - 1;
        // The second day end in debt answers message 15, not the usual 11.
        answer(15);
        assertEquals(2, GameScreen.debtDays);
        Play.frames(2);
        assertTrue("game over: back to the menus", HG.getState() != 0);
        assertEquals(0, Play.menu().id);
    }

    @Test
    public void stagesAdvanceAndACompletedLevelOpensTheNextAndItsFreeMap() throws Exception {
        Play.quietLevel(0, 11);
        PlayerFlags.completedLevels = 0;
        // Fifty frames pass first to show that the stage does not move before its goal is met.
        Play.frames(50);
        assertEquals("no stage without its goal", 0, GameScreen.stageIndex);
        // Raising each of the four stats by its rating limit meets the stage goal.
        for (int i = 0; i < 4; i++) {
            MapManager.adjustStat(GameScreen.ratingLimits[i], i);
        }
        answer(1);
        assertEquals(1, GameScreen.stageIndex);
        answer(2);
        answer(3);
        assertEquals(2, GameScreen.stageIndex);
        answer(31);
        Play.frames(3);
        assertEquals("level 0 completed", 1, PlayerFlags.completedLevels);
        assertEquals("level 1 opens", 1, GameScreen.levelIndex);
        assertEquals("with its stage message, not the look editor again", 1, GameScreen.messageId);
        assertEquals(0, GameScreen.stageIndex);
        assertEquals(GameData.levels[1][0], MapManager.mapWidth);
        HG.sendCommand(0x4006, 0);
        Play.frames(1);
        assertEquals("its free-mode map is open", 1, Play.menu().getRow(0)[7]);
        assertEquals(0, Play.menu().getRow(1)[7]);
        // The state is reset so that later tests do not start from level 1 with completedLevels
        // set.
        HG.resetState();
    }

    @Test
    public void cheatTwelveSkipsToTheLastStage() throws Exception {
        Play.quietLevel(6, 11);
        HG.sendCommand(12, 0);
        answer(1);
        // With levels[6][2] stages, cheat 12 leaves the index on the last one.
        assertEquals(GameData.levels[6][2] - 1, GameScreen.stageIndex);
    }
}
