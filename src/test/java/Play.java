import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Test support: boots the MIDlet once in MicroEmulator's headless J2SE device (memory record store, 240x320),
// stops its loop thread and then runs the loop's frames (tick and paint) on the test's own thread.
public final class Play {
    private static Image frame;

    public static void boot() throws Exception {
        if (HG.midlet == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--device",
                    "org/microemu/device/large/device.xml", "--propertiesjad", "target/game.jad", "HG"});
            for (int i = 0; i < 400 && !HG.booted; i++) {
                Thread.sleep(50);
            }
            HG.running = false;
            Thread.sleep(300);
            frame = Image.createImage(Screen.screenWidth, Screen.screenHeight);
            frames(1);
        }
    }

    // Runs n frames of the main loop: a finished loading task is handed on, else one tick; then the screen is painted.
    public static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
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
        HG.handlePointer(x, y, 2);
        frames(1);
        HG.handlePointer(x, y, 1);
        frames(1);
    }

    // The colour of a pixel of the last painted frame.
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
