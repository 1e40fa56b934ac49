// Plugin: the optional add-on screen that PluginHost loads by name ("t") when it is present.
import javax.microedition.lcdui.Graphics;

/**
 * A false from handleKey or query leaves the key or the action to the caller.
 */
public interface Plugin {
    void init();

    // may add rows to every menu as it is built
    void dispatch(MenuList menu);

    // returns whether the plug-in screen is active afterwards
    boolean setState(int state);

    void update();

    void reset();

    void paint(Graphics g);

    // returns whether the key was used
    boolean handleKey(int key);

    // returns whether the plug-in owns the action (code, arg)
    boolean query(int code, int arg);
}
