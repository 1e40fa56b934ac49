import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class BootTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    @Test
    public void bootsToTheSoundQuestionThenTheMainMenu() throws Exception {
        assertTrue(HG.ready);
        assertEquals(240, Screen.screenWidth);
        assertEquals(-1, HG.getMode());
    }
}
