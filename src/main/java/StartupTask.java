/**
 * Background task used during startup and certain transitions to load data.
 * It wraps loading operations in a thread and updates its progress.
 */
final class StartupTask extends Thread {

    protected int mode;
    protected int arg;
    /**
     * Progress percentage from 0 to 100.
     */
    protected int progress = 0;
    /**
     * Result of startup operations. -1 indicates failure.
     */
    protected int result;

    protected StartupTask(int mode, int arg) {
        this.mode = mode;
        this.arg = arg;
        result = -1;
    }

    public final void run() {
        try {
            switch (mode) {
                case 0:
                    HG.init();
                    Strings.load();
                    Screen.loadResource("/gt");
                    Screen.loadResource("/c");
                    Screen.loadResource("/f");
                    // Set after the resources load and before sound starts.
                    HG.ready = true;
                    Sound.init();
                    Sound.load();
                    PluginHost.init();
                    Strings.useTouchTexts();
                    MenuList.clearState();
                    break;
            }
            int loaded;
            // result stays -1 unless screen setup returns a value.
            if ((loaded = GameScreen.initScreen(mode)) != -1) {
                result = loaded;
            }

            Screen.release();

            // Mode 3 does not start sound.
            if (mode != 3) {
                Sound.play();
            }
            progress = 100;
            HG.pause(200L);

            System.gc();

            // Resetting the tick here keeps the load, the pause and gc out of the first frame's
            // elapsed time.
            HG.midlet.lastTick = System.currentTimeMillis();

        } catch (Throwable throwable) {
            // On any failure result is -1 and progress never reaches 100.
            result = -1;
            throwable.getMessage();
        }
    }
}
