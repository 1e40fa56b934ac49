// MenuList: one menu screen: its rows (from the static menu table below), layout, focus, scrolling and row painting.
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One instance per shown menu; the static row rectangle is shared and holds only the row being
 * painted.
 */
public final class MenuList {

    // The rectangle of the row being painted; MenuScreen.paintItem reads and moves it.
    public static int textX;
    public static int textY;
    public static int rowWidth;
    public static int rowHeight;
    public static int rowCenterY;

    // Menu texts of this table (string ids in group 4).
    private static final int T = 4 << 16;
    // Actions: 0x4000 | n opens menu n; 0x2000 | n is a framework action (0 start the game, 1 back, 2 exit); plain codes go to GameScreen.handleCommand.
    static final int MENU = 0x4000;
    /**
     * BACK is 0x2000 | 1 and EXIT is 0x2000 | 2.
     */
    private static final int BACK = 0x2001;
    private static final int EXIT = 0x2002;

    // Display style of each menu id: 3 dialog, 5 text page, other values the logo menu.
    private static final byte[] MODES = {
            0, 0, 0, 0, 0, 0, 5, 0, 5, 5, 5, 3, 3, 5, 3, 3, 0, 5, 0, 0, 0, 0, 0, 5, 0, 3
    };

    // The static rows of each menu id: {type, height, 0, ...}, see MenuScreen.createItem. Meta rows (title 1,
    // soft keys 2/3) come last, so that MenuScreen.buildScreen counts the shown rows from 0.
    private static final int[][][] ROWS = {
            { // 0 main menu
                    {201, 0, 0, T, MENU | 1, 0},
                    {201, 0, 0, T + 1, MENU | 9, 0},
                    {201, 0, 0, T + 2, MENU | 16, 0},
                    {201, 0, 0, T + 3, MENU | 13, 0},
                    {201, 0, 0, T + 4, MENU | 23, 0},
                    {201, 0, 0, T + 5, MENU | 12, 0},
            },
            { // 1 play: campaign, free mode, tutorial
                    {201, 0, 0, 131145, MENU | 2, 0},
                    {201, 0, 0, 65622, MENU | 5, 0},
                    {201, 0, 0, T + 6, 2, 1100},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 2 campaign: continue or start anew
                    {201, 0, 0, 131148, MENU | 3, 0},
                    {201, 0, 0, T + 7, MENU | 4, 0},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 3 which campaign save to continue
                    {201, 0, 0, T + 8, 8, 1},
                    {201, 0, 0, T + 9, 8, 2},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 4 new campaign
                    {201, 0, 0, T + 23, 2, 1100},
                    {201, 0, 0, T + 24, 2, 2100},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 5 free mode: continue or choose a level
                    {201, 0, 0, 131148, 8, 0},
                    {201, 0, 0, 65648, MENU | 6, 0},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 6 free-mode levels; the check mark (a completed campaign level) unlocks the row
                    {204, 0, 0, 65537, 2, -1, 0, 0},
                    {204, 0, 0, 65538, 2, -1, 1, 0},
                    {204, 0, 0, 65539, 2, -1, 2, 0},
                    {204, 0, 0, 65540, 2, -1, 3, 0},
                    {204, 0, 0, 65541, 2, -1, 4, 0},
                    {204, 0, 0, 65542, 2, -1, 5, 0},
                    {204, 0, 0, 65543, 2, -1, 6, 0},
                    {1, 0, 0, T + 32},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 7 pause menu
                    {201, 0, 0, T + 11, BACK, 0},
                    {201, 0, 0, T + 10, MENU | 3, 0},
                    {201, 0, 0, T + 12, 7, 99},
                    {201, 0, 0, T + 13, 13, 0},
                    {201, 0, 0, T + 14, MENU | 15, 0},
                    {201, 0, 0, T + 1, MENU | 9, 0},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 8 cheats
                    {201, 0, 0, T + 27, 9, 0},
                    {201, 0, 0, T + 28, 10, 0},
                    {201, 0, 0, T + 29, 11, 0},
                    {201, 0, 0, T + 30, 12, 0},
                    {1, 0, 0, T + 26},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 9 options: the two volumes
                    {106, 0, 0, 10},
                    {102, 0, 0, T + 21, 17},
                    {205, 0, 0, 0, 100, 0, 4, 10, 0},
                    {106, 0, 0, 10},
                    {102, 0, 0, T + 22, 17},
                    {205, 0, 0, 0, 100, 0, 5, 10, 0},
                    {1, 0, 0, T + 1},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 10 controls
                    {103, 0, 0, T + 40, 20, 0},
                    {106, 0, 0, 6},
                    {103, 0, 0, T + 42, 20, 2},
                    {106, 0, 0, 6},
                    {103, 0, 0, T + 43, 20, 3},
                    {106, 0, 0, 6},
                    {103, 0, 0, T + 44, 20, 4},
                    {106, 0, 0, 6},
                    {103, 0, 0, T + 45, 20, 5},
                    {106, 0, 0, 6},
                    {103, 0, 0, T + 46, 20, 6},
                    {106, 0, 0, 6},
                    {103, 0, 0, T + 47, 20, 7},
                    {106, 0, 0, 6},
                    {103, 0, 0, T + 41, 20, 1},
                    {1, 0, 0, T + 38},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 11 start-up question: sound on or off
                    {102, 0, 0, T + 20, 17},
                    {106, 0, 0, 8},
                    {201, 0, 0, T + 18, 17, 0},
                    {201, 0, 0, T + 19, 18, 0},
                    {2, 0, 0, 0, 17, 0},
                    {3, 0, 0, 1, 18, 0},
            },
            { // 12 exit
                    {102, 0, 0, T + 36, 17},
                    {106, 0, 0, 8},
                    {201, 0, 0, T + 18, EXIT, 0},
                    {201, 0, 0, T + 19, BACK, 0},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 13 records: rows from MenuScreen.buildScreen
                    {1, 0, 0, T + 3},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 14 reset the records
                    {102, 0, 0, T + 33, 17},
                    {106, 0, 0, 8},
                    {201, 0, 0, T + 18, 14, 0},
                    {201, 0, 0, T + 19, BACK, 0},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 15 quit the level
                    {102, 0, 0, T + 35, 17},
                    {106, 0, 0, 8},
                    {201, 0, 0, T + 15, 5, 0},
                    {201, 0, 0, T + 16, 4, 0},
                    {201, 0, 0, T + 17, BACK, 0},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 16 help
                    {201, 0, 0, T + 37, MENU | 17, 0},
                    {201, 0, 0, T + 38, MENU | 10, 0},
                    {3, 0, 0, 1, BACK, 0},
            },
            { // 17 how to play
                    {105, 0, 0, 42, 0, T + 50},
                    {106, 0, 0, 8},
                    {105, 0, 0, 42, 1, T + 51},
                    {106, 0, 0, 8},
                    {105, 0, 0, 42, 2, T + 52},
                    {106, 0, 0, 8},
                    {105, 0, 0, 42, 3, T + 53},
                    {1, 0, 0, T + 37},
                    {3, 0, 0, 1, BACK, 0},
            },
            null, null, null, null, null,
            { // 23 about: MenuScreen.buildScreen adds the year (row 0) and the version (row 3)
                    {101, 0, 0, T + 60, 17},
                    {102, 0, 0, T + 61, 20},
                    {106, 0, 0, 10},
                    {102, 0, 0, T + 62, 20},
                    {1, 0, 0, T + 4},
                    {3, 0, 0, 1, BACK, 0},
            },
            null,
            { // 25 leave the tutorial
                    {102, 0, 0, T + 34, 17},
                    {106, 0, 0, 8},
                    {201, 0, 0, T + 18, 4, 0},
                    {201, 0, 0, T + 19, BACK, 0},
                    {3, 0, 0, 1, BACK, 0},
            },
    };

    /**
     * id indexes MODES and ROWS, so it must be 0 to 25 and must not fall on a null entry of ROWS.
     */
    public int id;
    public int mode;
    public int x;
    public int y;
    public int width;
    public int height;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public boolean showBackground = true;
    public int leftAction = -1;
    public int leftArg;
    public int leftIcon;
    public int rightAction = -1;
    public int rightArg;
    public int rightIcon;
    public boolean canScrollDown;
    public boolean canScrollUp;
    // the focused row (-1: none) and how far the rows are scrolled up
    public int focus = -1;
    /**
     * Kept between 0 and the content height minus the area height, or at 0 when the content is
     * shorter.
     */
    public int scroll;

    /**
     * rows and texts are parallel and always the same size; every add, insert and remove touches
     * both.
     */
    private Vector rows = new Vector();
    // the text lines of each row (String[] or null)
    private Vector texts = new Vector();
    private String title;

    public MenuList(int id) {
        this.id = id;
        this.mode = MODES[id];
        int[][] src = ROWS[id];
        for (int i = 0; i < src.length; i++) {
            // Each row is copied so that changes to one instance, such as setChecked writing index
            // 7, never reach the shared static table.
            int[] row = new int[src[i].length];
            System.arraycopy(src[i], 0, row, 0, row.length);
            rows.addElement(row);
            texts.addElement(null);
        }
        // buildScreen adds this menu's dynamic rows before the filter below, so added rows are
        // filtered too.
        MenuScreen.buildScreen(this, id);
        // i advances only when a row is kept, because removeRow moves the next row into slot i.
        for (int i = 0; i < rows.size(); ) {
            int[] row = getRow(i);
            if (MenuScreen.handleItem(this, row[0], row)) {
                i++;
            } else {
                removeRow(i);
            }
        }
        // Layout runs after filtering so that every text slot matches a kept row.
        layout();
        // Focus goes to the first selectable row; menus without one, such as 23, keep -1 and
        // scroll instead.
        for (int i = 0; i < rows.size(); i++) {
            if (isSelectable(i)) {
                focus = i;
                break;
            }
        }
        if (focus != -1) {
            MenuScreen.measureItem(this, focus, getRow(focus)[0], getRow(focus), true);
        }
        updateArrows();
    }

    // Margins from the menu's mode, then the text and height of every row.
    public void layout() {
        MenuScreen.setLayout(this);
        x = marginLeft;
        y = marginTop;
        width = Screen.screenWidth - marginLeft - marginRight;
        height = Screen.screenHeight - marginTop - marginBottom;
        // Every slot is refilled with null first, since createItem may call createLabel, which
        // sets the slot by index and needs it to exist.
        texts.removeAllElements();
        for (int i = 0; i < rows.size(); i++) {
            texts.addElement(null);
        }
        for (int i = 0; i < rows.size(); i++) {
            int[] row = getRow(i);
            Object item = MenuScreen.createItem(this, i, row[0], row);
            // A null result keeps whatever createItem already stored in the slot.
            if (item != null) {
                texts.setElementAt(item, i);
            }
        }
    }

    /**
     * Resets the shared row rectangle to zeros.
     */
    public static void clearState() {
        textX = 0;
        textY = 0;
        rowWidth = 0;
        rowHeight = 0;
        rowCenterY = 0;
    }

    // ── Rows ─────────────────────────────────────────────────────────────────

    public void addItem(int[] row) {
        rows.addElement(row);
        texts.addElement(null);
    }

    public void addItem(int[] row, int index) {
        rows.insertElementAt(row, index);
        texts.insertElementAt(null, index);
    }

    // Removes row index; the later rows move up.
    public void removeRow(int index) {
        rows.removeElementAt(index);
        texts.removeElementAt(index);
    }

    public void setChecked(int index, boolean checked) {
        // Only rows of eight or more values, the type 204 rows, hold the check flag at index 7.
        getRow(index)[7] = checked ? 1 : 0;
    }

    public int rowCount() {
        return rows.size();
    }

    public int[] getRow(int index) {
        return (int[]) rows.elementAt(index);
    }

    public boolean isSelectable(int index) {
        // Types above 200 (201, 204, 205) are selectable; lower types are text, spacing and meta
        // rows.
        return getRow(index)[0] > 200;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getTitle() {
        return title;
    }

    // The title, centred at the top of the screen.
    public void drawTitle(Graphics g, int screenWidth, int lineHeight, int color, int effectColor) {
        Screen.drawText(g, screenWidth / 2, 8, title, 0, Graphics.TOP | Graphics.HCENTER, 2, color, effectColor);
    }

    public int getContentHeight() {
        int h = 0;
        for (int i = 0; i < rows.size(); i++) {
            // Index 1 of each row is its height in pixels; the table rows start at 0.
            h += getRow(i)[1];
        }
        return h;
    }

    // The top of row index on the screen.
    public int rowTop(int index) {
        int top = y - scroll;
        for (int i = 0; i < index; i++) {
            top += getRow(i)[1];
        }
        return top;
    }

    // The row at screen height py, or -1.
    public int rowAt(int py) {
        // Points outside the menu area give -1 even if a row is painted there.
        if (py < y || py >= y + height) {
            return -1;
        }
        int top = y - scroll;
        for (int i = 0; i < rows.size(); i++) {
            int h = getRow(i)[1];
            if (py >= top && py < top + h) {
                return i;
            }
            top += h;
        }
        return -1;
    }

    // ── Text ─────────────────────────────────────────────────────────────────

    public Object createLabel(int index, String text, int font) {
        // Wraps to the menu's width; a null text stores null in the slot.
        String[] lines = text != null ? Strings.wrapText(text, Screen.getFont(font), width) : null;
        texts.setElementAt(lines, index);
        return lines;
    }

    // Wraps text so that its first sideLines lines leave indent pixels free on the left (for an image).
    public Object createWrapped(int index, String text, int font, int width, int sideLines, int indent) {
        String[] lines;
        if (sideLines == 0) {
            lines = Strings.wrapText(text, Screen.getFont(font), width);
        } else {
            String[] beside = Strings.wrapText(text, Screen.getFont(font), width - indent);
            // If the text fits beside the image, no second wrap is needed.
            if (beside.length <= sideLines) {
                lines = beside;
            } else {
                StringBuffer rest = new StringBuffer(beside[sideLines]);
                for (int i = sideLines + 1; i < beside.length; i++) {
                    rest.append(' ').append(beside[i]);
                }
                String[] below = Strings.wrapText(rest.toString(), Screen.getFont(font), width);
                lines = new String[sideLines + below.length];
                System.arraycopy(beside, 0, lines, 0, sideLines);
                System.arraycopy(below, 0, lines, sideLines, below.length);
            }
        }
        texts.setElementAt(lines, index);
        return lines;
    }

    public static String[] textsOf(Object item) {
        return (String[]) item;
    }

    public String[] getTexts(int index) {
        return (String[]) texts.elementAt(index);
    }

    // Lines from textY down, placed in the row by the anchor's horizontal part.
    public void drawText(Graphics g, String[] lines, int font, int anchor, int effect, int color, int effectColor) {
        if (lines != null) {
            drawText(g, lines, 0, lines.length, font, anchor, effect, color, effectColor);
        }
    }

    public void drawText(Graphics g, String[] lines, int from, int to, int font, int anchor, int effect, int color, int effectColor) {
        int lineHeight = Screen.fontHeight(font);
        int tx = textX;
        // With textX 10 and rowWidth 200, centred text is anchored at 110 and right-aligned text
        // at 210.
        if ((anchor & Graphics.HCENTER) != 0) {
            tx += rowWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            tx += rowWidth;
        }
        int h = anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT);
        // to may run past the array; the loop stops at lines.length.
        for (int i = from; i < to && i < lines.length; i++) {
            Screen.drawText(g, tx, textY + (i - from) * lineHeight, lines[i], font, h | Graphics.TOP, effect, color, effectColor);
        }
    }

    // An action row's label in font 2, outlined while focused.
    public void drawText(Graphics g, String text, int anchor, int color, int effectColor, boolean focused) {
        int tx = textX;
        if ((anchor & Graphics.HCENTER) != 0) {
            tx += rowWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            tx += rowWidth;
        }
        // A vertically centred label uses the row's middle; any other anchor uses the row's top.
        int ty = (anchor & Graphics.VCENTER) != 0 ? rowCenterY : textY;
        Screen.drawText(g, tx, ty, text, 2, anchor, focused ? 2 : 0, color, effectColor);
    }

    // The shown rows, from the top of the menu area (plus yAdjust), each through MenuScreen.paintItem.
    public void drawItems(Graphics g, int yAdjust) {
        int top = y + yAdjust - scroll;
        for (int i = 0; i < rows.size(); i++) {
            int[] row = getRow(i);
            int h = row[1];
            // Only rows that overlap the menu area are painted, partly shown ones included. The
            // clip is reset once, after the loop.
            if (top + h > y && top < y + height) {
                // The shared rectangle is set for each row before paintItem reads it.
                textX = x;
                textY = top;
                rowWidth = width;
                rowHeight = h;
                rowCenterY = top + h / 2;
                MenuScreen.paintItem(g, this, top, i, row[0], false, i == focus, row);
            }
            top += h;
        }
        Screen.resetClip(g);
    }

    // ── Focus and scrolling ──────────────────────────────────────────────────

    // Moves the focus to the next (step 1) or previous (-1) selectable row; a page without one scrolls.
    public void moveFocus(int step) {
        int n = rows.size();
        int next = -1;
        if (focus != -1) {
            for (int k = 1; k <= n; k++) {
                // Adding n before the second modulo keeps backward steps in range; with n 5, focus
                // 0 and step -1 this gives (-1 + 5) % 5 = 4. The loop runs up to k == n, so a lone
                // selectable row finds itself and setFocus returns without change.
                int i = ((focus + step * k) % n + n) % n;
                if (isSelectable(i)) {
                    next = i;
                    break;
                }
            }
        }
        if (next == -1) {
            // With no selectable row, a key press scrolls by one line of font 1.
            scrollBy(step * Screen.fontHeight(1));
            return;
        }
        setFocus(next);
    }

    public void setFocus(int index) {
        if (index == focus) {
            return;
        }
        int old = focus;
        focus = index;
        if (old != -1) {
            MenuScreen.measureItem(this, old, getRow(old)[0], getRow(old), false);
        }
        MenuScreen.measureItem(this, focus, getRow(focus)[0], getRow(focus), true);
        // Turns the row's screen top into an offset from the top of the content, the same scale as
        // scroll.
        int top = rowTop(focus) + scroll - y;
        int bottom = top + getRow(focus)[1];
        // The focused row is brought fully into view with the least scrolling; a row taller than
        // the area keeps its bottom edge visible.
        if (top < scroll) {
            scroll = top;
        } else if (bottom > scroll + height) {
            scroll = bottom - height;
        }
        // Clamps the new scroll and refreshes the arrows.
        scrollBy(0);
    }

    public void scrollBy(int dy) {
        scroll += dy;
        // max is negative when the content is shorter than the area; the zero check after it must
        // come second so that scroll ends at 0.
        int max = getContentHeight() - height;
        if (scroll > max) {
            scroll = max;
        }
        if (scroll < 0) {
            scroll = 0;
        }
        updateArrows();
    }

    // The page arrows: sprite 2 frame 6 (more below) and frame 5 (more above).
    private void updateArrows() {
        canScrollDown = scroll + height < getContentHeight();
        canScrollUp = scroll > 0;
    }
}
