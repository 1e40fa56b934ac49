// HG: the MIDlet and framework core: main loop, loading tasks, menu stack, commands, key and pointer input, settings.
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class HG extends MIDlet implements Runnable, KeyMap {

    // The running MIDlet (also the main loop, with its lastTick).
    public static HG midlet;
    // Strings and graphics are loaded (set by StartupTask).
    public static boolean ready;

    // Time of the last game tick, in ms.
    public long lastTick;

    // getState(): 0 game, 1 plug-in screen, 2 menus.
    private static final int MENUS = 2;

    /**
     * Guards all shared state between the loop thread and the input and paint callbacks.
     */
    private static final Object lock = new Object();
    private static GameCanvas canvas;
    private static Thread loop;
    static boolean running;
    private static int gameState = MENUS;
    // a level is loaded (the game lies under the menus)
    private static boolean levelLoaded;
    // the "Game paused" screen (GameScreen.paintHelpText) is shown
    private static boolean paused;
    // the boot task has finished: sound, strings and menus are there
    static boolean booted;
    static StartupTask task;
    static Vector stack = new Vector();
    // settings by id (4 music volume, 5 effects volume), defaults from MenuScreen.defaultSettings()
    private static byte[] settings;
    // an action deferred to the next tick (code with 0x1000), -1 = none
    private static int pendingCode = -1;
    private static int pendingArg;
    // the last eight digit keys, one per hex digit, for GameScreen.checkCheatCode
    private static long cheatCode;
    // pointer: held, last position, the menu row pressed, a slider being dragged
    private static boolean pointerDown;
    private static int pointerX;
    private static int pointerY;
    // where the pointer was pressed: a release far from it ends a drag
    private static int pressX;
    private static int pressY;
    private static int pressedRow = -1;
    private static boolean sliderDrag;
    private static Image splash;

    // ── MIDlet ───────────────────────────────────────────────────────────────

    protected void startApp() {
        // startApp runs again after every pause; only the first call builds the canvas and starts
        // the threads.
        if (midlet == null) {
            midlet = this;
            canvas = new GameCanvas();
            Screen.screenWidth = canvas.getWidth();
            Screen.screenHeight = canvas.getHeight();
            task = new StartupTask(0, 0);
            Display.getDisplay(this).setCurrent(canvas);
            running = true;
            // Set before the loop starts, so the first pass does not run a burst of catch-up
            // ticks.
            lastTick = System.currentTimeMillis();
            task.start();
            loop = new Thread(this);
            loop.start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
            synchronized (lock) {
                if (booted) {
                    // The resume event (15) is sent only once the boot has set up sound and menus.
                    MenuScreen.handleAppEvent(15);
                }
            }
        }
    }

    // Also called by GameCanvas.hideNotify: stops the audio and, in game, opens the pause menu.
    protected void pauseApp() {
        synchronized (lock) {
            if (booted) {
                // Only a pause during play with no task running opens the pause menu (7).
                if (task == null && gameState == 0) {
                    switchScreen(7);
                }
                MenuScreen.handleAppEvent(16);
            }
        }
    }

    protected void destroyApp(boolean unconditional) {
        // Cleared first so the loop ends; settings are saved only once the boot has loaded them.
        running = false;
        synchronized (lock) {
            if (booted) {
                saveSettings();
            }
        }
    }

    // ── Main loop ────────────────────────────────────────────────────────────

    public void run() {
        while (running) {
            // Recomputed on every pass because the rate depends on the state; a rate of 20 gives
            // 50 ms.
            long period = 1000 / GameScreen.getTickRate(gameState);
            synchronized (lock) {
                if (task != null) {
                    if (!task.isAlive()) {
                        // The task thread is polled here, and its end is handled on the loop
                        // thread under the lock.
                        endTask();
                    }
                } else {
                    long now = System.currentTimeMillis();
                    // Missed ticks are made up in fixed steps of period; a tick that starts a task
                    // stops the catch-up.
                    while (task == null && now - lastTick >= period) {
                        tick();
                        lastTick += period;
                    }
                }
            }
            // Kept outside the lock: serviceRepaints waits for the paint, and HG.paint takes the
            // lock.
            canvas.repaint();
            canvas.serviceRepaints();
            long wait = lastTick + period - System.currentTimeMillis();
            // At least 1 ms, so the loop still sleeps when it is behind.
            pause(wait > 0 ? wait : 1);
        }
    }

    static void tick() {
        if (pendingCode != -1) {
            int code = pendingCode;
            // Cleared before sending, so a command that defers another action keeps the new one.
            pendingCode = -1;
            sendCommand(code, pendingArg);
            // A task started by the deferred command holds back input and updates until it ends.
            if (task != null) {
                return;
            }
        }
        repeatKeys();
        // While paused only key repeat runs; the game and the menus stand still.
        if (paused) {
            return;
        }
        switch (gameState) {
            case 0:
            case 1:
                if (pointerDown && gameState == 0) {
                    GameScreen.handlePointerHold(pointerX, pointerY);
                }
                GameScreen.update();
                // Once the plug-in is no longer active, task mode 1 returns to the menus
                // (endTask).
                if (gameState == 1 && !PluginHost.isActive()) {
                    startTask(1);
                }
                break;
            default:
                MenuScreen.updateAnimations(top());
                break;
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // ── Loading tasks ────────────────────────────────────────────────────────

    private static void startTask(int mode) {
        task = new StartupTask(mode, 0);
        task.start();
    }

    // A task has ended: the boot shows the first screen; a result code (0x3000 after the level graphics) is run as an action.
    static void endTask() {
        StartupTask done = task;
        // Cleared before the result is sent, so the result command may start a new task.
        task = null;
        switch (done.mode) {
            case 0:
                booted = true;
                GameScreen.showNextScreen();
                break;
            case 1:
                gameState = MENUS;
                break;
            case 3:
                gameState = 1;
                break;
        }
        // A result of -1 means nothing is to be run.
        if (done.result != -1) {
            sendCommand(done.result, 0);
        }
    }

    public static void requestLoad(boolean full) {
        if (full) {
            startTask(2);
        } else {
            // Without a full load, code 0x2000 | 0 starts the level that is already loaded.
            sendCommand(0x2000, 0);
        }
    }

    // ── State ────────────────────────────────────────────────────────────────

    public static int getState() {
        return gameState;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean on) {
        paused = on;
    }

    public static GameCanvas getCanvas() {
        return canvas;
    }

    // The canvas mode: -1 until the start-up question is answered, then 0 (the menus draw their curtain).
    public static int getMode() {
        return canvas.mode;
    }

    public static HG getMidlet() {
        return midlet;
    }

    // Whether the menu music is the one to preview (no level is loaded; otherwise the game music is).
    public boolean previewsMenuMusic() {
        return !levelLoaded;
    }

    public static Image getSplashImage() {
        if (splash == null) {
            try {
                splash = Image.createImage("/logo.png");
            } catch (IOException e) {
                // On failure splash stays null, so every call tries again and callers must cope
                // with null.
                splash = null;
            }
        }
        return splash;
    }

    public static void onSizeChanged(int w, int h) {
        synchronized (lock) {
            Screen.screenWidth = w;
            Screen.screenHeight = h;
            // Before the boot only the size is stored; the touch regions and menus come later.
            if (booted) {
                TouchRegions.init();
                for (int i = 0; i < stack.size(); i++) {
                    MenuList m = (MenuList) stack.elementAt(i);
                    m.layout();
                    m.scrollBy(0);
                }
            }
        }
    }

    // ── Screens ──────────────────────────────────────────────────────────────

    private static MenuList top() {
        return stack.isEmpty() ? null : (MenuList) stack.lastElement();
    }

    // Opens menu id on top of the menu stack.
    public static void switchScreen(int id) {
        pushScreen(new MenuList(id));
    }

    public static void pushScreen(MenuList m) {
        stack.addElement(m);
        gameState = MENUS;
        // Keys held into a new menu would otherwise go on repeating in it.
        releaseKeys();
    }

    // Empties the menu stack; the level that was played is left.
    public static void resetStack() {
        stack.removeAllElements();
        levelLoaded = false;
    }

    // Back to a clean start for the menus: no level, no menus, no pause, no held keys or pointer.
    public static void resetState() {
        resetStack();
        gameState = MENUS;
        paused = false;
        pendingCode = -1;
        pointerDown = false;
        releaseKeys();
    }

    // Closes the top menu; with none left, the level under it goes on (or the main menu opens).
    private static void back() {
        if (!stack.isEmpty()) {
            stack.removeElementAt(stack.size() - 1);
        }
        if (stack.isEmpty()) {
            if (levelLoaded) {
                gameState = 0;
                releaseKeys();
            } else {
                // Without a level the main menu (0) opens, so the menus never run with an empty
                // stack.
                switchScreen(0);
            }
        }
    }

    // ── Commands ─────────────────────────────────────────────────────────────

    // 0x1000: run on the next tick; 0x4000 | n: open menu n; 0x2000 | n: 0 start the loaded level, 1 back, 2 exit;
    // other codes: GameScreen.handleCommand. The plug-in gets first say.
    public static void sendCommand(int code, int arg) {
        if (PluginHost.query(code, arg)) {
            // The plug-in claims the code; an active plug-in silences all sound and runs task 3,
            // which ends in state 1.
            PluginHost.setState(arg);
            if (PluginHost.isActive()) {
                Sound.stopAll();
                startTask(3);
            }
            return;
        }
        if ((code & 0x1000) != 0) {
            // The 0x1000 bit is stripped: 0x1000 | 0x2001 runs "back" on the next tick.
            pendingCode = code & ~0x1000;
            pendingArg = arg;
            return;
        }
        // Tested before 0x2000, so a code with both bits opens a menu.
        if ((code & MenuList.MENU) != 0) {
            switchScreen(code & 0xFFF);
            return;
        }
        if ((code & 0x2000) != 0) {
            // The low 12 bits pick the action; other values do nothing.
            switch (code & 0xFFF) {
                case 0:
                    GameScreen.loadLevel(0);
                    resetStack();
                    levelLoaded = true;
                    gameState = 0;
                    releaseKeys();
                    break;
                case 1:
                    back();
                    break;
                case 2:
                    // notifyDestroyed does not call destroyApp, so the loop is stopped and the
                    // settings saved here.
                    running = false;
                    saveSettings();
                    midlet.notifyDestroyed();
                    break;
            }
            return;
        }
        GameScreen.handleCommand(code, arg);
    }

    // Runs row index of menu m: an action row its action, a setting's checkbox toggles, an unlocked check row its action.
    private static void activate(MenuList m, int index) {
        if (index < 0) {
            // -1 means no row is focused.
            return;
        }
        int[] row = m.getRow(index);
        switch (row[0]) {
            case 201:
            case 202:
            case 203:
                sendCommand(row[4], row[5]);
                break;
            case 204:
                // row[5] != -1 marks a setting: row[7] flips between 0 and 1. Otherwise row[7] !=
                // 0 unlocks the row, which sends row[6].
                if (row[5] != -1) {
                    row[7] = 1 - row[7];
                    MenuScreen.applyItem(204, row);
                } else if (row[7] != 0) {
                    sendCommand(row[4], row[6]);
                }
                break;
        }
    }

    // ── Settings ─────────────────────────────────────────────────────────────

    // Before anything is loaded: key states and the settings (defaults, then the stored ones).
    public static void init() {
        releaseKeys();
        settings = MenuScreen.defaultSettings();
        PlayerFlags.loadSettings(settings);
    }

    public static int getSetting(int id) {
        return settings[id];
    }

    public static void setSetting(int id, int value) {
        settings[id] = (byte) value;
    }

    public static void saveSettings() {
        PlayerFlags.saveSettings(settings);
    }

    public static void startAudio() {
        Sound.play();
    }

    public static void stopAudio() {
        Sound.stopAll();
    }

    // ── Keys ─────────────────────────────────────────────────────────────────

    public static void handleKey(int code, boolean pressed) {
        synchronized (lock) {
            // Input is dropped while a task loads and before the boot.
            if (task != null || !booted) {
                return;
            }
            if (!pressed) {
                // A code may sit in several groups; a release clears the held counter of each.
                for (int i = 0; i < keyGroups.length; i++) {
                    if (inGroup(i, code)) {
                        keyGroups[i][2] = 0;
                    }
                }
                if (gameState == 0 && !paused) {
                    GameScreen.resetInputState();
                }
                return;
            }
            if (code >= 48 && code <= 57) {
                // One hex digit per key kept to 32 bits: after 1, 2, 3 the value is 0x123. Digits
                // still act as keys too.
                cheatCode = (cheatCode << 4 | (code - 48)) & 0xFFFFFFFFL;
                GameScreen.checkCheatCode(cheatCode);
            }
            // While paused a press only unpauses; the key itself is not acted on.
            if (paused) {
                setPaused(false);
                return;
            }
            for (int i = 0; i < keyGroups.length; i++) {
                if (inGroup(i, code)) {
                    keyGroups[i][2] = 1;
                    press(keyGroups[i][0]);
                }
            }
        }
    }

    private static boolean inGroup(int group, int code) {
        int[] g = keyGroups[group];
        // Entries from index 3 are key codes; [0] is the game key, [1] the flags, [2] the held
        // counter.
        for (int k = 3; k < g.length; k++) {
            if (g[k] == code) {
                return true;
            }
        }
        return false;
    }

    // Keys with flag 3 act again while held, after a short delay: every tick in game; in menus only the four directions.
    private static void repeatKeys() {
        for (int i = 0; i < keyGroups.length; i++) {
            int[] g = keyGroups[i];
            if (g[1] == 3 && g[2] > 0) {
                g[2]++;
                // The counter is 1 on the press and grows each tick. In game it repeats from 7 on;
                // in menus keys 2..5 repeat at 9, 12, 15.
                if (g[2] > 6 && (gameState != MENUS || g[0] >= 2 && g[0] <= 5 && g[2] % 3 == 0)) {
                    press(g[0]);
                }
            }
        }
    }

    private static void releaseKeys() {
        for (int i = 0; i < keyGroups.length; i++) {
            keyGroups[i][2] = 0;
        }
    }

    // One game key: '0' (key 1) pauses the game; the game takes the rest; in menus the navigation keys act.
    private static void press(int key) {
        if (task != null || paused) {
            return;
        }
        // Key 1 pauses only in state 0; in state 1 it goes to the game.
        if (gameState == 0 && key == 1) {
            setPaused(true);
        } else if (gameState == 0 || gameState == 1) {
            GameScreen.handleKeyPress(key);
        } else {
            menuKey(key);
        }
    }

    // A whole key action (press, release) from a touch button; hold = press only, release = release only.
    public static void simulateKey(int key, boolean hold, boolean release) {
        if (!release) {
            press(key);
        }
        // In game, unless held, the press ends at once; with release only, nothing is pressed.
        if (!hold && gameState == 0) {
            GameScreen.resetInputState();
        }
    }

    private static void menuKey(int key) {
        MenuList m = top();
        if (m == null) {
            return;
        }
        // null when nothing is focused; only the slider keys use it.
        int[] row = m.focus != -1 ? m.getRow(m.focus) : null;
        switch (key) {
            case 2:
                m.moveFocus(-1);
                break;
            case 5:
                m.moveFocus(1);
                break;
            case 3:
            case 4:
                if (row != null) {
                    MenuScreen.adjustSlider(m, row[0], row, key);
                }
                break;
            case 6:
                activate(m, m.focus);
                break;
            case 7:
                // Without an action of its own the left soft key acts as FIRE; the right one does
                // nothing.
                if (m.leftAction != -1) {
                    sendCommand(m.leftAction, m.leftArg);
                } else {
                    activate(m, m.focus);
                }
                break;
            case 9:
                if (m.rightAction != -1) {
                    sendCommand(m.rightAction, m.rightArg);
                }
                break;
        }
    }

    // The controls line of a help row: the text, then the names of the keys in KeyMap.keyLists[list].
    public static String controlsLine(int list, int textId) {
        // Example: text "Move" with two keys gives "Move: Up, Down".
        StringBuffer sb = new StringBuffer(Strings.get(textId));
        sb.append(": ");
        int[] names = keyLists[list];
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(Strings.get(names[i]));
        }
        return sb.toString();
    }

    // ── Pointer ──────────────────────────────────────────────────────────────

    // kind: 2 pressed, 1 released, 3 dragged.
    public static void handlePointer(int x, int y, int kind) {
        synchronized (lock) {
            if (task != null || !booted) {
                return;
            }
            if (kind == 2) {
                // The corner sequence is checked on every press, even while paused.
                TouchRegions.checkCornerSequence(x, y);
            }
            if (paused) {
                // While paused only a release acts, by unpausing; the stored pointer position
                // stays as it was.
                if (kind == 1) {
                    setPaused(false);
                }
                return;
            }
            int prevX = pointerX;
            int prevY = pointerY;
            pointerX = x;
            pointerY = y;
            // True for press and drag; tick uses it for the hold action.
            pointerDown = kind != 1;
            if (gameState == 0 || gameState == 1) {
                switch (kind) {
                    case 2:
                        pressX = x;
                        pressY = y;
                        GameScreen.handlePointer(x, y, false);
                        break;
                    case 1:
                        // after a drag the release only ends it; in build and sell mode a release places or sells
                        if (GameScreen.isBuildMode || GameScreen.isMoveMode || Math.abs(x - pressX) + Math.abs(y - pressY) <= 8) {
                            if (TouchRegions.contains(TouchRegions.rightSoftKeyRegion, x, y)) {
                                // the bottom-right corner (TouchRegions.init) is the right soft key, as corner 0 is the left one
                                simulateKey(9, false, false);
                            } else {
                                GameScreen.handlePointer(x, y, true);
                            }
                        }
                        // The game's drag flags are cleared on every release, tap or not.
                        GameScreen.clearDragFlags();
                        break;
                    case 3:
                        GameScreen.handlePointerMove(x, y, prevX, prevY);
                        break;
                }
                return;
            }
            menuPointer(x, y, kind, prevY);
        }
    }

    // Menus: the bottom corners are the soft keys, a tap on a row runs it, a slider follows the pointer,
    // a drag elsewhere scrolls the page.
    private static void menuPointer(int x, int y, int kind, int prevY) {
        MenuList m = top();
        if (m == null) {
            return;
        }
        // The bottom 32 px hold the soft keys; a press there picks no row.
        boolean softKeys = y >= Screen.screenHeight - 32;
        switch (kind) {
            case 2:
                sliderDrag = false;
                pressedRow = softKeys ? -1 : m.rowAt(y);
                if (pressedRow != -1 && m.isSelectable(pressedRow)) {
                    m.setFocus(pressedRow);
                    // Row kind 205 is a slider: it follows the pointer from the press on.
                    if (m.getRow(pressedRow)[0] == 205) {
                        sliderDrag = true;
                        MenuScreen.updateSlider(m, x, m.getRow(pressedRow));
                    }
                }
                break;
            case 3:
                if (sliderDrag) {
                    MenuScreen.updateSlider(m, x, m.getRow(pressedRow));
                } else {
                    // The page follows the finger; leaving the pressed row cancels its tap.
                    m.scrollBy(prevY - y);
                    if (pressedRow != m.rowAt(y)) {
                        pressedRow = -1;
                    }
                }
                break;
            case 1:
                if (TouchRegions.contains(0, x, y)) {
                    menuKey(7);
                } else if (TouchRegions.contains(TouchRegions.rightSoftKeyRegion, x, y)) {
                    menuKey(9);
                } else if (!sliderDrag && pressedRow != -1 && pressedRow == m.rowAt(y) && m.isSelectable(pressedRow)) {
                    activate(m, pressedRow);
                }
                sliderDrag = false;
                pressedRow = -1;
                break;
        }
    }

    // ── Painting ─────────────────────────────────────────────────────────────

    // The loading screen while a task runs, the pause screen, the game, or the menus.
    public static void paint(Graphics g) {
        synchronized (lock) {
            // The loading screen comes before the pause screen and everything else.
            if (task != null) {
                GameScreen.paintLoadingBar(g, task.mode, task.progress);
            } else if (paused) {
                GameScreen.paintHelpText(g);
            } else if (gameState == 0 || gameState == 1) {
                GameScreen.paintGame(g);
            } else if (!stack.isEmpty()) {
                paintMenus(g, stack.size() - 1);
                MenuScreen.paintArrows(g, top());
            }
        }
    }

    // Menu i over its background: the menu scene, or for a dialog the menu under it.
    private static void paintMenus(Graphics g, int i) {
        MenuList m = (MenuList) stack.elementAt(i);
        // Walks down the stack to the first menu with a background; the bottom menu always draws
        // one.
        if (m.showBackground || i == 0) {
            MenuScreen.paintMenuBackground(g);
        } else {
            paintMenus(g, i - 1);
        }
        MenuScreen.paintMenu(g, m);
    }
}
