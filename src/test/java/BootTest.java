import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 1: the boot task and the first screens.
public class BootTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    @Test
    public void bootsToTheSoundQuestionThenTheMainMenu() throws Exception {
        // the program starts again as startApp starts it: the canvas unanswered, then StartupTask(0)
        HG.resetState();
        // The sound question shows only while the canvas mode is -1; setting it here makes this
        // run start as a first start does.
        HG.getCanvas().mode = -1;
        // Both volumes are zeroed and saved, so the 100 checked below comes from the "yes" answer
        // and not from an earlier test.
        HG.setSetting(4, 0);
        HG.setSetting(5, 0);
        HG.saveSettings();
        HG.task = new StartupTask(0, 0);
        HG.task.start();
        // join waits for the whole task, so its progress is final before the frame that sets
        // HG.ready.
        HG.task.join();
        assertEquals(100, HG.task.progress);
        Play.frames(1);
        assertTrue(HG.ready);
        assertEquals(240, Screen.screenWidth);
        MenuList question = Play.menu();
        assertEquals(11, question.id);
        assertEquals(-1, HG.getMode());
        assertEquals(17, question.getRow(question.focus)[4]);
        // "yes": music on at full volume, the curtain mode, and the main menu alone on the stack
        Play.key(-5);
        assertEquals(0, HG.getMode());
        assertEquals(100, HG.getSetting(4));
        assertEquals(0, Play.menu().id);
        assertEquals(2, HG.getState());
        Play.key(-7); // the main menu has no back key
        assertEquals(0, Play.menu().id);
        assertEquals(0, Play.menu().focus);
    }
}
