/*
 * One test drives the look editor from message 17 of level 0. Down and up step the current part's
 * value, and up from 0 wraps to 7. Right moves to the next part. FIRE on the last option closes
 * the editor and stores the look in playerLook.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 13: the player's look editor.
public class LookTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    /**
     * Three frames after each press let the editor apply the change before the test checks it.
     */
    private static void key(int code) throws Exception {
        Play.key(code);
        Play.frames(3);
    }

    @Test
    public void lookEditorChangesThePlayersLook() throws Exception {
        Play.startLevel(0);
        assertEquals(17, GameScreen.messageId);
        key(-5);
        assertTrue(GameScreen.isLookEditor);
        assertEquals(Units.encodeLook(0, 4, 2, 2), Units.units[0][22]);
        key(-2);             // head 4 -> 5: shown at once
        assertEquals(Units.encodeLook(0, 5, 2, 2), Units.units[0][22]);
        key(-4);             // to the body
        key(-1);             // body 2 -> 1
        key(-4);             // to the legs
        key(-1);
        key(-1);
        key(-1);             // legs 2 -> 1 -> 0 -> 7 (wraps)
        // The last two choices stay 0 because only head, body and legs are changed.
        assertArrayEquals(new int[] {5, 1, 7, 0, 0}, GameScreen.lookChoices);
        int look = Units.units[0][22];
        assertEquals(Units.encodeLook(0, 5, 1, 7), look);
        key(-5);             // no further option: the editor closes
        assertFalse(GameScreen.isLookEditor);
        assertEquals(look, GameScreen.playerLook);
        assertEquals(look, Units.units[0][22]);
    }
}
