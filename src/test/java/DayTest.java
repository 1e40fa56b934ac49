import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Jobs 14 and 15: the day end (wages, daily cost, game over after two days in debt), stages and levels; the money books.
public class DayTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    // Runs frames until a dialog is fully up, checks its id and answers it with FIRE.
    private static void answer(int id) throws Exception {
        for (int f = 0; f < 50 && !(GameScreen.isRoundStarting && GameScreen.confirmPhase == 0); f++) {
            Play.frames(1);
        }
        assertEquals("message", id, GameScreen.currentEventType);
        assertTrue(GameScreen.isRoundStarting);
        Play.key(-5);
    }

    private static int money() {
        return GameScreen.budget + GameScreen.pendingPenalty;
    }

    @Test
    public void theDayEndPaysWagesAndCostAndTwoDaysInDebtEndTheGame() throws Exception {
        Play.quietLevel(0, 11);
        int a = CombatAi.spawnAlly(-1);
        CombatAi.allyStats[a][1] = 4; // hired
        int wage = CombatAi.allyStats[a][8];
        int cost = GameData.table[0][4];
        int day = GameScreen.roundIndex;
        int before = money();
        int lost = GameScreen.moneyLost;
        GameScreen.roundTimer = GameScreen.roundLength - 1;
        answer(11);
        assertEquals("a new day", day + 1, GameScreen.roundIndex);
        assertEquals("wage and daily cost paid", before - wage - cost, money());
        assertEquals(wage + cost, GameScreen.moneyLost - lost);
        assertEquals(wage + cost, GameScreen.dailyCosts[day % 7]);
        assertEquals(cost, GameScreen.dailyRewards[day % 7]);
        assertEquals(wage, GameScreen.dailyTowerValue[day % 7]);
        assertEquals(0, GameScreen.debtDays);

        GameScreen.budget = -500;
        GameScreen.pendingPenalty = 0;
        GameScreen.roundTimer = GameScreen.roundLength - 1;
        answer(11);
        assertEquals("one day in debt: play on", 1, GameScreen.debtDays);
        GameScreen.roundTimer = GameScreen.roundLength - 1;
        answer(15);
        assertEquals(2, GameScreen.debtDays);
        Play.frames(2);
        assertTrue("game over: back to the menus", HG.getState() != 0);
        assertEquals(0, Play.menu().id);
    }

    @Test
    public void moneyIsBookedOnceAsIncomeOrCost() throws Exception {
        Play.quietLevel(0, 11);
        int d = GameScreen.roundIndex % 7;
        int earned = GameScreen.moneyEarned;
        int lost = GameScreen.moneyLost;
        int income = GameScreen.dailyIncome[d];
        int costs = GameScreen.dailyCosts[d];
        int before = money();
        MapManager.addMoney(250);
        MapManager.addMoney(-80);
        assertEquals(before + 170, money());
        assertEquals(250, GameScreen.moneyEarned - earned);
        assertEquals(80, GameScreen.moneyLost - lost);
        assertEquals(250, GameScreen.dailyIncome[d] - income);
        assertEquals(80, GameScreen.dailyCosts[d] - costs);

        // A visitor who wins a contest at the stage building pays 40: income once, and the contest column
        GameScreen.spawnCountdown = 1;
        Play.frames(2);
        int v = CombatAi.enemyStats[0][0];
        int stage = -1;
        for (int s = 0; s < 100; s++) {
            if (UnitTable.unitSlots[0][s] > 0 && UnitTable.unitSlots[6][s] == 2) {
                stage = s;
            }
        }
        Units.units[v][25] = (short) stage;
        int cash = CombatAi.enemyStats[0][7];
        income = GameScreen.dailyIncome[d];
        int bonus = GameScreen.dailyBonus[d];
        CombatAi.resolveRetreat(v, stage, 40);
        assertEquals(40, GameScreen.dailyIncome[d] - income);
        assertEquals(40, GameScreen.dailyBonus[d] - bonus);
        assertEquals(cash - 40, CombatAi.enemyStats[0][7]);
        assertEquals(12, Units.units[v][14]);
    }

    @Test
    public void stagesAdvanceAndACompletedLevelOpensTheNextAndItsFreeMap() throws Exception {
        Play.quietLevel(0, 11);
        PlayerFlags.completedLevels = 0;
        Play.frames(50);
        assertEquals("no stage without its goal", 0, GameScreen.stageIndex);
        for (int i = 0; i < 4; i++) {
            MapManager.adjustStat(GameScreen.levelStats[i], i);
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
        assertEquals(0, GameScreen.stageIndex);
        assertEquals(GameData.table[1][0], MapManager.mapWidth);
        HG.sendCommand(0x4006, 0);
        Play.frames(1);
        assertEquals("its free-mode map is open", 1, Play.menu().getRow(0)[7]);
        assertEquals(0, Play.menu().getRow(1)[7]);
        HG.resetState();
    }

    @Test
    public void everyStageOfEveryLevelPlaysThroughWithTheCheats() throws Exception {
        Play.quietLevel(0, 11);
        PlayerFlags.completedLevels = 0;
        for (int l = 0; l <= 6; l++) {
            assertEquals(l, GameScreen.levelIndex);
            assertEquals(GameData.table[l][0], MapManager.mapWidth);
            assertEquals(GameData.table[l][1], MapManager.mapHeight);
            GameScreen.spawnCountdown = 1;
            GameScreen.spawnDelay = 1;
            for (int s = 0; s < GameData.table[l][2]; s++) {
                assertEquals(s, GameScreen.stageIndex);
                for (int f = 0; f < 150; f++) {
                    Play.frames(1);
                    VisitorTest.checkDrawList();
                    if (GameScreen.isMapMode || GameScreen.isRoundStarting && GameScreen.confirmPhase == 0) {
                        Play.key(GameScreen.isMapMode ? -7 : -5);
                    }
                }
                HG.sendCommand(11, 0); // complete the stage
                if (s < GameData.table[l][2] - 1) {
                    answer(1);
                    answer(2);
                }
            }
            answer(3);
            answer(31);
            Play.frames(3);
            assertEquals((2 << l) - 1, PlayerFlags.completedLevels);
        }
        assertTrue("the campaign is won: the main menu", HG.getState() != 0);
        Play.quietLevel(6, 11);
        HG.sendCommand(12, 0); // skip to the last stage
        answer(1);
        assertEquals(GameData.table[6][2] - 1, GameScreen.stageIndex);
    }
}
