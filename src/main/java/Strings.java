// Strings: the string table (resource "/s", ids (group << 16) | index), run-time strings and word wrapping.
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

final class Strings {

    // Texts by id.
    static Hashtable table;
    // Strings registered at run time (addString); their ids are (ADDED_GROUP << 16) | index.
    static Vector added = new Vector();
    static final int ADDED_GROUP = 255;

    // Loads "/s": one entry a line, "<decimal id>=<text>", a literal \n in the text is a line break.
    static void load() throws java.io.IOException {
        table = new Hashtable();
        // Lines without '=', or with '=' as the first character, are skipped. An id that is not
        // decimal throws NumberFormatException out of load().
        String[] lines = Screen.lines(Screen.readResource("/s"));
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n];
            int eq = line.indexOf('=');
            if (eq > 0) {
                StringBuffer sb = new StringBuffer();
                String value = line.substring(eq + 1);
                for (int i = 0; i < value.length(); i++) {
                    // Only the pair of characters backslash and 'n' becomes a line break; any
                    // other backslash is kept. For example, "A\nB" is stored as two lines.
                    if (value.charAt(i) == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n') {
                        sb.append('\n');
                        i++;
                    } else {
                        sb.append(value.charAt(i));
                    }
                }
                // When an id appears twice, the later line replaces the earlier one.
                table.put(new Integer(Integer.parseInt(line.substring(0, eq).trim())), sb.toString());
            }
        }
    }

    // On pointer devices, the key instructions take the text of their touch counterparts.
    static void useTouchTexts() {
        if (HG.getCanvas().hasPointerEvents()) {
            // replacing the text of a key already there leaves the enumeration valid
            for (Enumeration e = table.keys(); e.hasMoreElements(); ) {
                int id = ((Integer) e.nextElement()).intValue();
                int touch = TouchRegions.mapKeyCode(id);
                // An id that maps to itself, or to an id with no text, keeps its own text.
                if (touch != id && table.get(new Integer(touch)) != null) {
                    table.put(new Integer(id), table.get(new Integer(touch)));
                }
            }
        }
    }

    // The text of id (a table id or an addString id); the id itself when it has no text.
    static String get(int id) {
        // Ids in group 255 are run-time strings with the index in the low 16 bits. The first
        // addString returns 255 << 16 = 16711680, which is index 0.
        if (id >> 16 == ADDED_GROUP) {
            return (String) added.elementAt(id & 0xFFFF);
        }
        String s = (String) table.get(new Integer(id));
        return s != null ? s : String.valueOf(id);
    }

    // Registers a run-time string and returns its id; the same text gets the same id.
    static int addString(String s) {
        // indexOf compares by equals, so the same text registered twice returns the first id.
        int index = added.indexOf(s);
        if (index < 0) {
            index = added.size();
            added.addElement(s);
        }
        // The index must stay below 65536, otherwise the id spills over the group bits and get()
        // no longer finds it.
        return ADDED_GROUP << 16 | index;
    }

    // The form of a label on an action row: upper case.
    static String normalize(String s) {
        return s.toUpperCase();
    }

    // The id of text, registering the text when the table lacks it (the one caller passes ignoreCase false).
    static int getStringId(String text, boolean ignoreCase) {
        // Hashtable order is unspecified, so when two ids share a text, either id may be returned.
        for (Enumeration e = table.keys(); e.hasMoreElements(); ) {
            Integer id = (Integer) e.nextElement();
            String s = (String) table.get(id);
            if (s.equals(text)) {
                return id.intValue();
            }
        }
        return addString(text);
    }

    // Breaks text into lines no wider than width in font f, at spaces and at line breaks.
    static String[] wrapText(String text, Font f, int width) {
        Vector lines = new Vector();
        int start = 0;
        // Using <= here means a trailing line break still yields a final empty line.
        while (start <= text.length()) {
            int nl = text.indexOf('\n', start);
            String para = nl < 0 ? text.substring(start) : text.substring(start, nl);
            int p = 0;
            // This is do-while, so an empty paragraph produces exactly one empty line.
            do {
                int end = para.length();
                if (f.stringWidth(para.substring(p)) > width) {
                    end = p;
                    int next;
                    // End moves to the last space whose prefix still fits. For "ab cd" where only
                    // "ab" fits, the lines are "ab" and "cd".
                    while ((next = para.indexOf(' ', end + 1)) > 0 && f.stringWidth(para.substring(p, next)) <= width) {
                        end = next;
                    }
                    if (end == p) {
                        // one word wider than the line: cut it where it stops fitting
                        end = p + 1;
                        // At least one character is taken, so the loop always advances even when
                        // width is narrower than one character.
                        while (end < para.length() && f.stringWidth(para.substring(p, end + 1)) <= width) {
                            end++;
                        }
                    }
                }
                lines.addElement(para.substring(p, end));
                p = end;
                // Spaces at a break are dropped so that the next line does not begin with them.
                while (p < para.length() && para.charAt(p) == ' ') {
                    p++;
                }
            } while (p < para.length());
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }
}
