import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 2 (menus: navigation, About, options, records and their reset) and job 18 (the cheat menu).
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    private static MenuList mainMenu() throws Exception {
        HG.resetState();
        // Mode 0 is the mode the sound question's "yes" leaves, so a frame shows the main menu and
        // not the question.
        HG.getCanvas().setMode(0);
        Play.frames(1);
        return Play.menu();
    }

    private static void tapRow(MenuList m, int index) throws Exception {
        // Taps the row's middle: half the menu width across, and half of the row's column 1 below
        // its top.
        Play.tap(m.x + m.width / 2, m.rowTop(index) + m.getRow(index)[1] / 2);
    }

    // All the text lines of a menu's rows, one string.
    private static String text(MenuList m) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m.rowCount(); i++) {
            String[] lines = m.getTexts(i);
            // Rows without text add nothing. Each line ends with '|', which the searches below
            // rely on.
            for (int k = 0; lines != null && k < lines.length; k++) {
                sb.append(lines[k]).append('|');
            }
        }
        return sb.toString();
    }

    @Test
    public void menusAreNavigatedByKeysAndTaps() throws Exception {
        MenuList main = mainMenu();
        assertEquals(0, main.focus);
        Play.key(-1); // up from the first row wraps to the last: exit
        assertEquals(0x400C, main.getRow(main.focus)[4]);
        Play.key(-2);
        // From the last row, down wraps to row 0 and then moves to row 1; FIRE there opens menu 9.
        Play.key(-2);
        Play.key(-5);
        assertEquals(9, Play.menu().id);
        Play.key(-7);
        assertSame(main, Play.menu());
        // help by a tap on its row, then the controls page, its lines naming the keys
        tapRow(main, 2);
        assertEquals(16, Play.menu().id);
        Play.choose(0x400A, 0);
        assertTrue(text(Play.menu()), text(Play.menu()).indexOf("|Select: Fire, 5|Open the build menu: Left soft key|") >= 0);
        Play.tap(Screen.screenWidth - 5, Screen.screenHeight - 5); // right soft key: back
        // A second back leaves help for the main menu.
        Play.tap(Screen.screenWidth - 5, Screen.screenHeight - 5);
        assertSame(main, Play.menu());
        // about: the year and the JAD's MIDlet-Version
        Play.choose(0x4017, 0);
        MenuList about = Play.menu();
        assertEquals(23, about.id);
        assertTrue(text(about), text(about).startsWith("(c) 2010|"));
        // Row 3 of About is the version line.
        assertEquals("1.0.0", about.getTexts(3)[0]);
    }

    @Test
    public void optionsSetTheVolumesAndKeepThem() throws Exception {
        mainMenu();
        HG.setSetting(4, 50);
        HG.setSetting(5, 0);
        Play.choose(0x4009, 0);
        MenuList m = Play.menu();
        int[] music = m.getRow(m.focus);
        // The focused row is the music slider: column 6 names setting 4, and column 5 holds its
        // value of 50.
        assertEquals(205, music[0]);
        assertEquals(4, music[6]);
        assertEquals(50, music[5]);
        Play.key(-4);
        // Right raises the volume by 10, from 50 to 60.
        assertEquals(60, HG.getSetting(4));
        // the effects slider: turning it up turns the music off (one plays at a time)
        Play.key(-2);
        Play.key(-4);
        assertEquals(10, HG.getSetting(5));
        assertEquals(0, HG.getSetting(4));
        // The music row's array is the one held above, so the menu updates it in place.
        assertEquals(0, music[5]);
        // a tap on the music slider sets it where the pointer is, and the effects go off
        int row = m.focus - 3;
        assertSame(music, m.getRow(row));
        // A tap three quarters of the way across the slider sets 70.
        Play.tap(m.x + m.width * 3 / 4, m.rowTop(row) + music[1] / 2);
        assertEquals(70, HG.getSetting(4));
        assertEquals(0, HG.getSetting(5));
        // opening the exit question stores the settings; "no" goes back
        Play.key(-7);
        Play.choose(0x400C, 0);
        assertEquals(12, Play.menu().id);
        Play.choose(0x2001, 0);
        assertEquals(0, Play.menu().id);
        HG.setSetting(4, 0);
        // init reads the stored settings again, so the 70 must survive the reset to 0 just above.
        HG.init(); // as the next start reads them
        assertEquals(70, HG.getSetting(4));
        assertEquals(0, HG.getSetting(5));
    }

    @Test
    public void recordsShowTheBestResultsAndTheirResetClearsThem() throws Exception {
        mainMenu();
        PlayerFlags.createSave();
        GameScreen.inFreeMode = false;
        GameScreen.bestScore = 12;
        GameScreen.freeModeBestDays[2] = 5;
        // The scores are saved, cleared in memory and then loaded, so the menu shows what the
        // store holds.
        PlayerFlags.saveScore();
        GameScreen.bestScore = -1;
        GameScreen.freeModeBestDays[2] = 0;
        assertTrue(PlayerFlags.loadProgress()); // read back from the store
        Play.choose(0x400D, 0);
        MenuList m = Play.menu();
        assertEquals(13, m.id);
        String t = text(m);
        assertTrue(t, t.indexOf("Fewest rounds: 12|") >= 0 && t.indexOf("|Neon Alley|Most rounds survived: 5|") >= 0);
        // reset: the left soft key asks first
        Play.key(-6);
        assertEquals(14, Play.menu().id);
        Play.choose(14, 0);
        m = Play.menu();
        assertEquals(13, m.id);
        t = text(m);
        assertTrue(t, t.indexOf("No campaign record yet") >= 0 && t.indexOf("No records yet") >= 0);
        // With no records, the left soft key has no action (-1) and nothing is left to reset.
        assertEquals(-1, m.leftAction);
        assertTrue(PlayerFlags.loadProgress());
        assertEquals(-1, GameScreen.bestScore);
        assertEquals(0, GameScreen.freeModeBestDays[2]);
        Play.key(-7);
        assertEquals(0, Play.menu().id);
    }

    @Test
    public void cheatMenuOpensByKeyCodeAndByCornerTaps() throws Exception {
        HG.resetState();
        HG.sendCommand(2, 2100); // campaign level 0 without tips
        Play.frames(2);
        // At most six key 9 presses to close the opening dialogs; the asserts after the loop check
        // that they are gone.
        for (int i = 0; i < 6 && (GameScreen.isDialogOpen || MapManager.isBusy()); i++) {
            Play.key(-7); // the intro, the look editor
        }
        assertEquals(0, HG.getState());
        assertFalse(GameScreen.isDialogOpen || MapManager.isBusy());
        int money = GameScreen.budget + GameScreen.pendingMoney;
        int[] code = {52, 52, 56, 50, 56, 56, 54, 54};
        for (int i = 0; i < code.length; i++) {
            // The game keeps running through every key of the code, until the last key opens menu
            // 8.
            assertEquals(0, HG.getState());
            Play.key(code[i]);
        }
        assertEquals(8, Play.menu().id);
        Play.choose(9, 0);
        Play.key(-7);
        assertEquals(0, HG.getState());
        // Cheat 9 adds 5000.
        assertEquals(money + 5000, GameScreen.budget + GameScreen.pendingMoney);
        // the corners: top left, top right, bottom right, bottom left, top left again
        PlayerFlags.completedLevels = 0;
        int w = Screen.screenWidth - 5;
        int h = Screen.screenHeight - 5;
        Play.tap(5, 5);
        Play.tap(w, 5);
        Play.tap(5, h); // out of turn: the sequence starts again
        Play.tap(5, 5);
        assertEquals(0, HG.getState());
        Play.tap(w, 5);
        Play.tap(w, h);
        Play.tap(5, h);
        Play.tap(5, 5);
        assertEquals(8, Play.menu().id);
        Play.choose(10, 0);
        assertEquals(127, PlayerFlags.completedLevels);
        PlayerFlags.completedLevels = 0;
        // Cheat 10 also stores the value, so loading brings back 127 after it is zeroed.
        assertTrue(PlayerFlags.loadProgress());
        assertEquals(127, PlayerFlags.completedLevels);
    }
}
