import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Test support: boots the MIDlet once in MicroEmulator's headless J2SE device (memory record store, 240x320),
// stops its loop thread and then runs the loop's frames (tick and paint) on the test's own thread.
public final class Play {
    private static Image frame;

    public static void boot() throws Exception {
        // Runs once per JVM: later test classes reuse the same emulator and MIDlet, so game state
        // carries over between tests unless a test resets it.
        if (HG.midlet == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--device",
                    "org/microemu/device/large/device.xml", "--propertiesjad", "target/game.jad", "HG"});
            // Waits at most 400 x 50 ms = 20 s for the boot flag, then goes on whether it was set
            // or not.
            for (int i = 0; i < 400 && !HG.booted; i++) {
                Thread.sleep(50);
            }
            // The loop thread is stopped so that tick and paint run only on the test's thread. The
            // 300 ms sleep lets its current frame finish first.
            HG.running = false;
            Thread.sleep(300);
            // An off-screen target the size of the screen. Every painted frame goes here, and
            // pixel() reads it.
            frame = Image.createImage(Screen.screenWidth, Screen.screenHeight);
            frames(1);
        }
    }

    // Runs n frames of the main loop: a finished loading task is handed on, else one tick; then the screen is painted.
    public static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // A running loading task is joined before endTask, so its result is complete. A frame
            // that ends a task runs no tick.
            if (HG.task != null) {
                HG.task.join();
                HG.endTask();
            } else {
                HG.tick();
            }
            HG.paint(frame.getGraphics());
        }
    }

    // A key pressed and released (MIDP key code), with a frame in between.
    public static void key(int code) throws Exception {
        HG.handleKey(code, true);
        frames(1);
        HG.handleKey(code, false);
        frames(1);
    }

    public static void tap(int x, int y) throws Exception {
        // The press and the release each get a frame of their own, as with key().
        HG.handlePointer(x, y, 2);
        frames(1);
        HG.handlePointer(x, y, 1);
        frames(1);
    }

    // The colour of a pixel of the last painted frame.
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    // The menu on top of HG's menu stack, or null.
    public static MenuList menu() {
        // Every entry on HG's stack is taken to be a MenuList.
        return HG.stack.isEmpty() ? null : (MenuList) HG.stack.lastElement();
    }

    // A new campaign started as the menus do (menu 4, first row), then its opening dialog (17) and the look editor
    // closed with the right soft key: the plain map of level 0.
    public static void newCampaign() throws Exception {
        HG.resetState();
        HG.switchScreen(4);
        key(-5);
        frames(1);
        key(-7);
        key(-7);
    }

    // The screen point at the centre of map tile (col, row) for the current scroll.
    public static int[] tilePoint(int col, int row) {
        // A tile is 32 x 16 on screen. A column step moves (+16, +8), a row step moves (-16, +8),
        // and the +16/+8 reaches the tile's centre. Tile (1,0) is 16 right and 8 below tile (0,0).
        return new int[] {GameScreen.viewCenterX - GameScreen.scrollX + (col - row) * 16 + 16,
                GameScreen.viewCenterY - GameScreen.scrollY + (col + row) * 8 + 8};
    }

    // Starts campaign level l as the menus do (the Play menu, then its level row's command); its first message is up.
    public static void startLevel(int l) throws Exception {
        HG.sendCommand(0x4001, 0);
        frames(2);
        HG.sendCommand(2, 1100 + l);
        frames(3);
    }

    // Level l on its plain map: the opening dialog answered, the look editor closed, the camera still, and no visitor
    // or applicant arriving on its own (one could shop or walk in the way of what the test does).
    public static void openLevel(int l) throws Exception {
        startLevel(l);
        // Cleared before the dialog is answered, so no arrival starts in the frames that follow.
        GameScreen.spawnCountdown = -1;
        GameScreen.spawnDelay = -1;
        key(-5);
        frames(4);
        key(-6);
        // Taps use tilePoint, which is only right once the scroll has reached its target. This
        // waits at most 200 frames.
        for (int i = 0; i < 200 && (GameScreen.scrollX != GameScreen.targetScrollX || GameScreen.scrollY != GameScreen.targetScrollY); i++) {
            frames(1);
        }
    }

    // Campaign level l with its dialogs answered, hints off, the random sequence of seed and nobody arriving.
    public static void quietLevel(int l, long seed) throws Exception {
        HG.resetState();
        RandomSource.random = new Random(seed);
        startLevel(l);
        // Marks all ten low hint bits as shown.
        GameScreen.shownHints = 1023;
        GameScreen.spawnCountdown = -1;
        GameScreen.spawnDelay = -1;
        // Each pass takes a frame, then the right soft key for the look editor or FIRE for a
        // dialog, until both are closed.
        while (GameScreen.isDialogOpen || GameScreen.isLookEditor) {
            frames(1);
            key(GameScreen.isLookEditor ? -7 : -5);
        }
        // Set again after the dialogs, in case closing them restarted the arrival timers.
        GameScreen.spawnCountdown = -1;
        GameScreen.spawnDelay = -1;
    }

    // Moves the focus of the top menu down to the row with this action and argument, and fires it.
    public static void choose(int action, int arg) throws Exception {
        MenuList m = menu();
        // At most rowCount downward steps (key -2). Row slots 4 and 5 hold action and argument. A
        // full pass with no match fails.
        for (int k = 0; k < m.rowCount(); k++) {
            int[] row = m.getRow(m.focus);
            if (row[4] == action && row[5] == arg) {
                key(-5);
                return;
            }
            key(-2);
        }
        throw new AssertionError("menu " + m.id + " has no row " + action + "," + arg);
    }
}
