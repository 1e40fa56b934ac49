/*
 * Forwards init, state, update, reset, paint, key and query calls to an optional plugin created by
 * class name; while no plugin is held, every call does nothing or returns false. active caches the
 * last setState result and is reported only while a plugin exists.
 */
import javax.microedition.lcdui.Graphics;

public final class PluginHost {

    private static Plugin plugin = null;
    private static boolean active = false;

    public static boolean isActive() {
        return plugin != null ? active : false;
    }

    public static void clearActive() {
        active = false;
    }

    public static void init() {
        try {
            // Any Throwable from lookup, instantiation or init is swallowed, so startup continues;
            // if lookup or instantiation fails, plugin stays null.
            if ((plugin = (Plugin) Class.forName("t").newInstance()) != null) {
                plugin.init();
            }
        } catch (Throwable exception) {
        }
    }

    public static void dispatch(MenuList menuList) {
        if (plugin != null) {
            plugin.dispatch(menuList);
        }
    }

    public static void setState(int state) {
        if (plugin != null) {
            active = plugin.setState(state);
        }
    }

    public static void update() {
        if (plugin != null) {
            plugin.update();
        }
    }

    public static void reset() {
        if (plugin != null) {
            plugin.reset();
        }
    }

    public static void paint(Graphics graphics) {
        if (plugin != null) {
            plugin.paint(graphics);
        }
    }

    public static boolean handleKey(int key) {
        if (plugin == null) {
            return false;
        }
        boolean handled;
        // Key 9 that the plugin did not consume clears an active state and is reported as handled.
        if (!(handled = plugin.handleKey(key)) && plugin != null && key == 9 && active) {
            active = false;
            handled = true;
        }
        return handled;
    }

    public static boolean query(int code, int arg) {
        if (plugin == null) {
            return false;
        }
        return plugin.query(code, arg);
    }
}
