// Screen: the static drawing helper: sprite table and placeholder sprites, fonts, palette, text, numbers, panels, screen size.
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class Screen {

    // Canvas size, set by HG at start and when the size changes.
    static int screenWidth;
    static int screenHeight;

    // Sprite table ("/gt"): frame size and load group of each sprite id.
    static short[] widths;
    static short[] heights;
    static byte[] groups;
    // Loaded sprite images (blank placeholders of the table's size: no art ships).
    static Image[] images;
    // Sprite groups that stay loaded (keepGroup / dropGroup).
    static int keptGroups;

    // Palette ("/c"), 0xRRGGBB per index.
    static int[] palette;
    // Font set ("/f"): font ids 0, 1, 2.
    static Font[] fonts;

    /**
     * ARGB value. Its top byte gives the outline half transparency, since image() builds with
     * processAlpha true.
     */
    private static final int PLACEHOLDER_COLOR = 0x80808080;

    // ── Resources ────────────────────────────────────────────────────────────

    // Reads a UTF-8 text resource whole.
    static String readResource(String name) throws IOException {
        InputStream in = Screen.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        byte[] buf = new byte[1024];
        int len = 0;
        int n;
        // Reading stops at -1 (end of stream). The buffer grows as soon as it is full, so a read
        // never gets a zero-length slot and stops early.
        while ((n = in.read(buf, len, buf.length - len)) > 0) {
            len += n;
            if (len == buf.length) {
                // Doubling: 1024, 2048, 4096 and so on.
                byte[] grown = new byte[buf.length * 2];
                System.arraycopy(buf, 0, grown, 0, len);
                buf = grown;
            }
        }
        in.close();
        return new String(buf, 0, len, "UTF-8");
    }

    // Splits text into its lines, leaving out empty lines and '#' comment lines.
    static String[] lines(String text) {
        java.util.Vector v = new java.util.Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // trim also drops the '\r' of CRLF line ends.
            String line = text.substring(start, end).trim();
            if (line.length() > 0 && line.charAt(0) != '#') {
                v.addElement(line);
            }
            start = end + 1;
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    // Splits a line into its space-separated fields.
    static String[] fields(String line) {
        java.util.Vector v = new java.util.Vector();
        int start = 0;
        while (start < line.length()) {
            // Only single spaces split. Runs of spaces give empty pieces, which are skipped, and
            // tabs stay inside a field.
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            if (end > start) {
                v.addElement(line.substring(start, end));
            }
            start = end + 1;
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    // Loads "/gt" (lines "id width height group"), "/c" (one hex colour a line) or "/f" (lines "face style size").
    static void loadResource(String name) throws IOException {
        String[] rows = lines(readResource(name));
        if (name.equals("/gt")) {
            int count = 0;
            for (int i = 0; i < rows.length; i++) {
                // The table size is the highest id + 1. Ids the file leaves out keep width 0,
                // which hasImage reports as having no image.
                count = Math.max(count, Integer.parseInt(fields(rows[i])[0]) + 1);
            }
            widths = new short[count];
            heights = new short[count];
            groups = new byte[count];
            images = new Image[count];
            for (int i = 0; i < rows.length; i++) {
                String[] f = fields(rows[i]);
                int id = Integer.parseInt(f[0]);
                widths[id] = Short.parseShort(f[1]);
                heights[id] = Short.parseShort(f[2]);
                groups[id] = Byte.parseByte(f[3]);
            }
        } else if (name.equals("/c")) {
            palette = new int[rows.length];
            for (int i = 0; i < rows.length; i++) {
                // Plain hex digits with no prefix: "FF8000" gives 0xFF8000.
                palette[i] = Integer.parseInt(rows[i], 16);
            }
        } else if (name.equals("/f")) {
            fonts = new Font[rows.length];
            for (int i = 0; i < rows.length; i++) {
                String[] f = fields(rows[i]);
                fonts[i] = Font.getFont(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            }
        }
    }

    // Loads the sprites of group bit now and keeps the group loaded.
    static void keepGroup(int bit) {
        // bit may hold several groups. A sprite loads when it shares any bit with it.
        keptGroups |= bit;
        for (int id = 0; id < images.length; id++) {
            if ((groups[id] & bit) != 0) {
                image(id);
            }
        }
    }

    // Gives up the sprite group bit (the one caller passes false); release() frees the groups given up.
    static void dropGroup(int bit, boolean on) {
        // keptGroups loses the bit at once. The images stay until release().
        keptGroups &= ~bit;
    }

    // End of a loading step: frees the images of the groups that are not kept (they load again when drawn).
    static void release() {
        for (int id = 0; id < images.length; id++) {
            // A sprite in several groups survives while any of them is kept. Group 0 sprites are
            // always freed.
            if ((groups[id] & keptGroups) == 0) {
                images[id] = null;
            }
        }
    }

    // The image of sprite id: a blank placeholder of the table's size, outlined so the layout shows.
    static Image image(int id) {
        Image img = images[id];
        if (img == null) {
            int w = widths[id];
            int h = heights[id];
            // Needs a width and height above 0. Image.createRGBImage rejects an empty image.
            int[] rgb = new int[w * h];
            for (int x = 0; x < w; x++) {
                // Top and bottom rows, then the left and right columns below. Every other pixel
                // stays 0, fully transparent.
                rgb[x] = PLACEHOLDER_COLOR;
                rgb[(h - 1) * w + x] = PLACEHOLDER_COLOR;
            }
            for (int y = 0; y < h; y++) {
                rgb[y * w] = PLACEHOLDER_COLOR;
                rgb[y * w + w - 1] = PLACEHOLDER_COLOR;
            }
            images[id] = img = Image.createRGBImage(rgb, w, h, true);
        }
        return img;
    }

    // ── Metrics ──────────────────────────────────────────────────────────────

    static int spriteWidth(int id) {
        return widths[id];
    }

    static int spriteHeight(int id) {
        return heights[id];
    }

    // Width of one frame (the mirror bit 512 keeps the box).
    static int frameWidth(int id, int frame) {
        // Every frame is the full table size, so frame codes do not change the box.
        return widths[id];
    }

    // Height of one frame.
    static int frameHeight(int id, int frame) {
        return heights[id];
    }

    static boolean hasImage(int id) {
        return id >= 0 && id < widths.length && widths[id] > 0;
    }

    // Footprint width of a map sprite in half tiles.
    static int frameSpan(int id) {
        // Integer division: with tileWidth 32, a sprite 48 wide spans 3 half tiles, and one 40
        // wide spans 2.
        return widths[id] / (MapRenderer.tileWidth / 2);
    }

    // Frame code of wall or door piece n (the piece index is the frame).
    static short pieceFrame(int n) {
        return (short) n;
    }

    // ── Sprites ──────────────────────────────────────────────────────────────

    static void drawSprite(Graphics g, int x, int y, int id) {
        drawSprite(g, x, y, id, 0, Graphics.TOP | Graphics.LEFT);
    }

    static void drawFrame(Graphics g, int x, int y, int id, int frame) {
        drawSprite(g, x, y, id, frame, Graphics.TOP | Graphics.LEFT);
    }

    // Draws a frame of sprite id at the anchor; frame bit 512 mirrors it horizontally.
    static void drawSprite(Graphics g, int x, int y, int id, int frame, int anchor) {
        int w = frameWidth(id, frame);
        int h = frameHeight(id, frame);
        // The anchor is turned into a top-left point here. An odd width centres one pixel to the
        // left.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        // Only bit 512 is looked at. Every other frame code draws the whole image.
        if ((frame & 512) != 0) {
            g.drawRegion(image(id), 0, 0, w, h, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(image(id), x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Logo or title image, frame 0, anchored TOP|HCENTER.
    static void drawIcon(Graphics g, int x, int y, int id) {
        drawSprite(g, x, y, id, 0, Graphics.TOP | Graphics.HCENTER);
    }

    // Soft-key or arrow icon, anchored BOTTOM|LEFT.
    static void drawArrow(Graphics g, int x, int y, int id, int frame) {
        drawSprite(g, x, y, id, frame, Graphics.BOTTOM | Graphics.LEFT);
    }

    // Tiles one frame of sprite id over the rectangle.
    static void tile(Graphics g, int x, int y, int w, int h, int id, int frame) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The clip is saved because clipRect only narrows it. It is restored below so callers keep
        // theirs.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // The last row and column may overhang and are cut by the clip. A sprite of width or
        // height 0 would never advance these loops.
        for (int ty = y; ty < y + h; ty += spriteHeight(id)) {
            for (int tx = x; tx < x + w; tx += spriteWidth(id)) {
                drawFrame(g, tx, ty, id, frame);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    // Horizontal 3-slice strip: frame 0 left cap, frame 1 tiled, frame 2 right cap.
    static void drawBar(Graphics g, int x, int y, int w, int sprite) {
        int sw = spriteWidth(sprite);
        // Middle first, caps over it. With w below 2 * sw there is no middle, since tile returns.
        tile(g, x + sw, y, w - 2 * sw, spriteHeight(sprite), sprite, 1);
        drawFrame(g, x, y, sprite, 0);
        drawFrame(g, x + w - sw, y, sprite, 2);
    }

    // Framed box from the 3x3 frames of skin. color fills the inside (-1: no fill, the centre frame is tiled);
    // with useColor false the fill takes the Graphics' current colour.
    static void drawPanel(Graphics g, int x, int y, int w, int h, int skin, int color, boolean useColor) {
        int sw = spriteWidth(skin);
        int sh = spriteHeight(skin);
        if (color != -1) {
            if (useColor) {
                g.setColor(color);
            }
            // The fill is inset by half a frame so it reaches under the edge frames drawn after
            // it. An 8x8 skin on a 40x30 box fills 32x22 from (x + 4, y + 4).
            g.fillRect(x + sw / 2, y + sh / 2, w - sw, h - sh);
        } else {
            tile(g, x + sw, y + sh, w - 2 * sw, h - 2 * sh, skin, 4);
        }
        tile(g, x + sw, y, w - 2 * sw, sh, skin, 1);
        tile(g, x + sw, y + h - sh, w - 2 * sw, sh, skin, 7);
        tile(g, x, y + sh, sw, h - 2 * sh, skin, 3);
        tile(g, x + w - sw, y + sh, sw, h - 2 * sh, skin, 5);
        // Corners go last, over the edge strips.
        drawFrame(g, x, y, skin, 0);
        drawFrame(g, x + w - sw, y, skin, 2);
        drawFrame(g, x, y + h - sh, skin, 6);
        drawFrame(g, x + w - sw, y + h - sh, skin, 8);
    }

    // Draws value with one frame of digitSprite per digit, each spriteWidth(digitSprite) wide.
    static void drawNumber(Graphics g, int x, int y, int value, int anchor, int digitSprite) {
        int count = MapRenderer.digitCount(value);
        int dw = spriteWidth(digitSprite);
        int w = count * dw;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= spriteHeight(digitSprite) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= spriteHeight(digitSprite);
        }
        // The sign is dropped, so -42 draws as 42.
        int v = Math.abs(value);
        // Digits go right to left: 305 with digits 6 wide draws frames 3, 0, 5 at x, x + 6, x +
        // 12.
        for (int i = count - 1; i >= 0; i--) {
            drawFrame(g, x + i * dw, y, digitSprite, v % 10);
            v /= 10;
        }
    }

    // ── Text ─────────────────────────────────────────────────────────────────

    static Font getFont(int font) {
        return fonts[font];
    }

    static int fontHeight(int font) {
        return fonts[font].getHeight();
    }

    static int stringWidth(String s, Font f) {
        return f.stringWidth(s);
    }

    // Draws s in font id font at the anchor; effect 1 = shadow, 2 = outline, both in effectColor.
    static void drawText(Graphics g, int x, int y, String s, int font, int anchor, int effect, int color, int effectColor) {
        Font f = fonts[font];
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= f.stringWidth(s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= f.stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= f.getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= f.getHeight();
        }
        g.setFont(f);
        // The effect is drawn first and the text over it. Effect values other than 1 and 2 draw
        // the text alone.
        g.setColor(effectColor);
        if (effect == 1) {
            g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        } else if (effect == 2) {
            g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // ── Colours and clipping ─────────────────────────────────────────────────

    static int paletteColor(int index) {
        return palette[index];
    }

    // Loading-bar colour: a grey that darkens from light (0 %) to black (100 %).
    static int shade(int percent) {
        // For percent 0..100: 50 gives 0xC0 - 96 = 0x60, so 0x606060.
        int v = 0xC0 - 0xC0 * percent / 100;
        return v << 16 | v << 8 | v;
    }

    static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    static void clear(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }
}
