/*
 * Lays out and paints a scrollable list of text lines, spacers, sprites, bars and icon rows inside
 * a fixed-size box. Callers add items through the add methods, each with an int[] of style and
 * size values; these methods fill two parallel vectors and grow contentWidth and contentHeight,
 * and paint reads the same vectors every frame. Each paint call also advances scrolling: a marquee
 * offset driven by scrollSpeed, or an eased vertical move toward the target set by scroll(). A
 * nonzero scrollSpeed selects a horizontal single-row path that draws only text; otherwise items
 * stack vertically with optional scroll arrows, a thumb and touch regions.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemList {
    /**
     * Bit 1 keeps each text item on one line without wrapping, bits 1 and 4 together lay items
     * side by side, and bit 2 makes both scroll offsets wrap around the content size.
     */
    int layoutFlags;
    int width;
    int height;
    /**
     * Running totals built by the add methods; paint draws nothing while either is zero.
     */
    int contentWidth;
    int contentHeight;
    private int scrollX;
    private int scrollY;
    int scrollSpeed;
    /**
     * 0 lets the marquee offset advance on its own; 1, set by scroll(), eases scrollY toward
     * scrollTarget.
     */
    private int scrollState;
    private int scrollTarget;
    /**
     * Sprite used for the wrap margin and the scroll arrows; 0 turns the arrows, thumb and touch
     * regions off.
     */
    int arrowSpriteId;
    /**
     * Frames paint waits before scrollX starts advancing; set by setPause.
     */
    private int pauseTicks;
    private int pauseCounter;
    /**
     * Horizontal offset from the box's left edge where the arrows and thumb are centred.
     */
    int scrollBarX;
    Vector items;
    /**
     * Holds one int[] per entry of items, at the same index: [0] alignment flags, [1] width, [2]
     * height, [3] font, [4] to [6] passed on to drawText, [8] gap between an icon and its text.
     */
    Vector itemData;

    public ItemList(int width, int height, int flags) {
        this.layoutFlags = flags;
        this.width = width;
        this.height = height;
        this.arrowSpriteId = 2;
        this.items = new Vector(10, 10);
        this.itemData = new Vector(10, 10);
        this.scrollState = 0;
        this.scrollTarget = 0;
    }

    private ItemList() {
    }

    /**
     * Clears the items and the sizes but leaves scrollX, scrollY, scrollState and pauseTicks as
     * they are; call resetScroll to restart scrolling too.
     */
    public final void reset(int width, int height, int flags) {
        this.layoutFlags = flags;
        this.width = width;
        this.height = height;
        this.items.removeAllElements();
        this.itemData.removeAllElements();
        this.contentWidth = 0;
        this.contentHeight = 0;
        this.scrollTarget = 0;
    }

    /**
     * Writes the measured width and height into the caller's data array, so the same array is
     * stored, and changed, for every entry it is passed with.
     */
    public final void addText(String text, int[] data) {
        int lineH = Screen.fontHeight(data[3]);
        if ((this.layoutFlags & 1) == 1) {
            int textW = Screen.getFont(data[3]).stringWidth(text);
            data[1] = textW;
            data[2] = lineH;
            this.items.addElement(text);
            this.itemData.addElement(data);
            // With bits 1 and 4 both set, text runs in one row: widths add up and the height is
            // the tallest line.
            if ((this.layoutFlags & 5) == 5) {
                this.contentWidth += textW;
                this.contentHeight = Math.max(this.contentHeight, lineH);
            } else {
                this.contentWidth = Math.max(this.contentWidth, textW);
                this.contentHeight += lineH;
            }
        } else {
            // Wraps to the box width minus one arrow width so text leaves room for the scroll
            // arrows; for example a 100-wide box with a 10-wide arrow wraps at 90.
            int arrowWidth = Screen.spriteWidth(this.arrowSpriteId);
            String[] lines = Strings.wrapText(text, Screen.getFont(data[3]), this.width - arrowWidth);
            int w;
            data[1] = w = this.width;
            data[2] = lineH;
            for (int line = 0; line < lines.length; line++) {
                this.items.addElement(lines[line]);
                this.itemData.addElement(data);
                this.contentHeight += lineH;
            }
            this.contentWidth = Math.max(this.contentWidth, w);
        }
    }

    /**
     * The byte is the gap's height in pixels; a negative byte reduces contentHeight. Its width of
     * 1 keeps contentWidth nonzero so paint is not skipped.
     */
    public final void addSpacer(Byte value, int[] data) {
        byte byteValue = value;
        data[1] = 1;
        data[2] = byteValue;
        this.items.addElement(value);
        this.itemData.addElement(data);
        this.contentWidth = Math.max(this.contentWidth, 1);
        this.contentHeight += byteValue;
    }

    /**
     * A negative icon id means no icon, and the row is as tall as the taller of the icon and bar
     * sprite 344. The row adds no width, so it only shows once some text or spacer has made
     * contentWidth nonzero.
     */
    public final void addBar(short iconId1, short iconVariant, int value, int[] data) {
        int iconH = 0;
        if (iconId1 >= 0) {
            iconH = Screen.spriteHeight(iconId1);
        }

        int rowH = Math.max(iconH, Screen.spriteHeight(344));
        data[1] = 0;
        data[2] = rowH;
        this.items.addElement(new BarItem(iconId1, iconVariant, value));
        this.itemData.addElement(data);
        this.contentHeight += rowH;
    }

    /**
     * Stats rows always take 84 pixels of height.
     */
    public final void addStatsRow(int[] data) {
        StatsItem stats = new StatsItem();
        data[1] = 0;
        data[2] = 84;
        this.items.addElement(stats);
        this.itemData.addElement(data);
        this.contentHeight += 84;
    }

    /**
     * The row is the icon height plus 8, leaving the 4-pixel top offset that paint uses and 4
     * below; its recorded width is five icons.
     */
    public final void addIconRow(int kind, int row, int[] data) {
        IconRowItem iconRow = new IconRowItem(kind, row);
        int rowH = Screen.spriteHeight(37) + 8;
        data[1] = 5 * Screen.spriteWidth(37);
        data[2] = rowH;
        this.items.addElement(iconRow);
        this.itemData.addElement(data);
        this.contentHeight += rowH;
    }

    public final void paint(Graphics g, int drawX, int drawY, int anchor) {
        if (this.contentWidth != 0 && this.contentHeight != 0) {
            int clipX;
            int clipY;
            int clipH;
            int clipW;
            // The anchor bits match the Graphics constants HCENTER (1), RIGHT (8), VCENTER (2) and
            // BOTTOM (32), and they move drawX and drawY to the box's top-left corner.
            if (anchor != 0) {
                if ((anchor & 1) == 1) {
                    drawX -= this.width / 2;
                } else if ((anchor & 8) == 8) {
                    drawX -= this.width;
                }
                if ((anchor & 2) == 2) {
                    drawY -= this.height / 2;
                } else if ((anchor & 32) == 32) {
                    drawY -= this.height;
                }
            }
            // Scrolling only advances while the game is not paused, so a paused frame repaints the
            // same offsets.
            if (!HG.isPaused()) {
                if (this.scrollState == 0) {
                    // The marquee moves only when the text is wider than the box, and not until
                    // the pause set by setPause has run out.
                    if (this.contentWidth > this.width) {
                        if (this.pauseTicks > 0) {
                            this.pauseTicks--;
                        } else {
                            this.scrollX += this.scrollSpeed;
                        }
                    }

                    if (this.pauseCounter > 0) {
                        this.pauseCounter--;
                    }
                }

                if (this.scrollState == 1) {
                    int step;
                    // Each frame covers the share of the remaining gap given by fractions[2]
                    // divided by fractions[3], but at least 1 pixel, so a small gap that rounds to
                    // zero still closes.
                    if (this.scrollTarget < this.scrollY) {
                        if ((step = (this.scrollY - this.scrollTarget) * MapRenderer.fractions[2] / MapRenderer.fractions[3]) == 0) {
                            step = 1;
                        }
                        this.scrollY -= step;
                    }
                    if (this.scrollTarget > this.scrollY) {
                        if ((step = (this.scrollTarget - this.scrollY) * MapRenderer.fractions[2] / MapRenderer.fractions[3]) == 0) {
                            step = 1;
                        }
                        this.scrollY += step;
                    }
                }
                // Wrap mode keeps both offsets in the range from 0 up to the content size; with
                // contentWidth 200, an offset of 205 becomes 5 and -3 becomes 197.
                if ((this.layoutFlags & 2) == 2) {
                    this.scrollX %= this.contentWidth;
                    this.scrollY %= this.contentHeight;
                    if (this.scrollX < 0) {
                        this.scrollX += this.contentWidth;
                    }
                    if (this.scrollY < 0) {
                        this.scrollY += this.contentHeight;
                    }
                } else if ((this.layoutFlags & 1) == 1) {
                    if (this.scrollX > this.contentWidth) {
                        this.scrollX = -this.width;
                    }
                } else {
                    // Limits each offset using the content size minus the box size, the most that
                    // can scroll out of view.
                    this.scrollX = RandomSource.clamp(this.scrollX, this.contentWidth - this.width);
                    this.scrollY = RandomSource.clamp(this.scrollY, this.contentHeight - this.height);
                    // scroll() lets the target run up to one step past either end; once scrollY
                    // reaches an end, the target is moved to that end so easing stops there.
                    if (this.scrollState == 1) {
                        if (this.scrollY <= 0) {
                            this.scrollTarget = 0;
                        }
                        if (this.scrollY >= this.contentHeight - this.height) {
                            this.scrollTarget = this.contentHeight - this.height;
                        }
                    }
                }
            }
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipH = g.getClipHeight();
            clipW = g.getClipWidth();
            // When the box starts above the top, drawY is used as the clip top, so the
            // intersection below does not cut off the box's top.
            if (drawY < 0) {
                clipY = drawY;
            }
            int outX = Math.max(clipX, drawX);
            int outY = Math.max(clipY, drawY);
            // The output area is the box intersected with the current clip; if nothing is left,
            // paint returns before changing the clip.
            int outW = Math.min(clipX - drawX + clipW, this.width);
            int outH = Math.min(clipY - drawY + clipH, this.height);
            if (outW <= 0 || outH <= 0) {
                return;
            }
            g.setClip(outX, outY, outW, outH);
            // Without a scroll speed items stack vertically; otherwise they form one horizontally scrolling row.
            if (this.scrollSpeed == 0) {
                int top;
                // y is each item's top relative to the box, starting at minus scrollY, so items
                // above the view have negative y.
                int bottomEdge = (top = this.scrollY) + this.height;
                int y = -top;
                int halfArrowW = Screen.spriteWidth(this.arrowSpriteId) / 2;
                int arrowH = Screen.spriteHeight(this.arrowSpriteId);
                for (int idx = 0; idx < this.items.size(); idx++) {
                    Object item = this.items.elementAt(idx);
                    int[] data = (int[]) this.itemData.elementAt(idx);
                    int base = y + data[2];
                    // An item whose bottom is still above the box is only stepped over, not drawn.
                    if (base < 0) {
                        y += data[2];
                    } else {
                        int itemY = y + outY;
                        int textX;
                        int anchorFlag;
                        if (item instanceof String) {
                            // The mask keeps bits 1, 4 and 8; only 1 (centre) and 8 (right) change
                            // the x, and every other mix is left-aligned.
                            switch (data[0] & 13) {
                                case 1:
                                    // When the list can scroll, centred and right-aligned text
                                    // moves left so it does not sit under the arrows; with outX 0,
                                    // outW 120 and halfArrowW 6, centred text goes to 58 and right
                                    // text to 114.
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = outX + outW / 2 - halfArrowW / 2 + 1;
                                        anchorFlag = Graphics.TOP | Graphics.HCENTER;
                                    } else {
                                        textX = outX + outW / 2;
                                        anchorFlag = Graphics.TOP | Graphics.HCENTER;
                                    }
                                    break;
                                case 8:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = outX + outW - halfArrowW;
                                        anchorFlag = Graphics.TOP | Graphics.RIGHT;
                                    } else {
                                        textX = outX + outW;
                                        anchorFlag = Graphics.TOP | Graphics.RIGHT;
                                    }
                                    break;
                                default:
                                    textX = outX;
                                    anchorFlag = Graphics.TOP | Graphics.LEFT;
                                    break;
                            }

                            Screen.drawText(g, textX, itemY, (String) item, data[3], anchorFlag, data[4], data[5], data[6]);
                        }
                        if (item instanceof Integer) {
                            switch (data[0] & 13) {
                                case 1:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = outX + outW / 2 - halfArrowW / 2 + 1;
                                        anchorFlag = Graphics.TOP | Graphics.HCENTER;
                                    } else {
                                        textX = outX + outW / 2;
                                        anchorFlag = Graphics.TOP | Graphics.HCENTER;
                                    }
                                    break;
                                case 8:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = outX + outW - halfArrowW;
                                        anchorFlag = Graphics.TOP | Graphics.RIGHT;
                                    } else {
                                        textX = outX + outW;
                                        anchorFlag = Graphics.TOP | Graphics.RIGHT;
                                    }
                                    break;
                                default:
                                    textX = outX;
                                    anchorFlag = Graphics.TOP | Graphics.LEFT;
                                    break;
                            }

                            // The Integer holds a sprite id in its high 16 bits and a frame in its
                            // low 16; 196610 draws sprite 3, frame 2.
                            int packed = ((Integer) item).intValue();
                            Screen.drawSprite(g, textX, itemY, packed / 65536, packed & '\uffff', anchorFlag);
                        }
                        if (item instanceof IconTextItem) {
                            IconTextItem entry = (IconTextItem) item;
                            int iconId = entry.iconId;
                            int iconVar = entry.frame;
                            String[] lines = entry.lines;
                            // '2' is the char 50, so the mask keeps bits 2, 16 and 32 for vertical
                            // centre, top and bottom; any mix of them keeps the default top.
                            switch (data[0] & '2') {
                                case 16:
                                    itemY = y + outY;
                                    break;
                                case 32:
                                    itemY = y + outY + data[2] - Screen.spriteHeight(iconId);
                                    break;
                                case 2:
                                    // For example, a 40-pixel row with a 16-pixel icon puts the
                                    // icon 12 pixels below the row top.
                                    itemY = y + outY + data[2] / 2 - Screen.spriteHeight(iconId) / 2;
                                    break;
                                default:
                                    break;
                            }
                            Screen.drawSprite(g, outX, itemY, iconId, iconVar, Graphics.TOP | Graphics.LEFT);

                            // The text block is aligned on its own, using the line count times the
                            // font height, so it can sit differently from the icon.
                            switch (data[0] & '2') {
                                case 16:
                                    itemY = y + outY;
                                    break;
                                case 32:
                                    itemY = y + outY + data[2] - lines.length * Screen.fontHeight(data[3]);
                                    break;
                                case 2:
                                    itemY = y + outY + data[2] / 2 - lines.length * Screen.fontHeight(data[3]) / 2;
                                    break;
                                default:
                                    break;
                            }

                            textX = outX + Screen.spriteWidth(iconId) + data[8];
                            for (int line = 0; line < lines.length; line++) {
                                Screen.drawText(g, textX, itemY, lines[line], data[3], Graphics.TOP | Graphics.LEFT, data[4], data[5], data[6]);
                                itemY += Screen.fontHeight(data[3]);
                            }
                        }
                        if (item instanceof PairItem) {
                            PairItem pair = (PairItem) item;
                            int iconA = pair.firstIcon;
                            int valA = pair.firstValue;
                            int iconB = pair.secondIcon;
                            int frameB = pair.secondFrame;
                            int valueB = pair.secondValue;
                            int pairX = outX;
                            int pairY = y + outY;
                            // Each half is drawn only when its value is positive, and the second
                            // moves to the middle only if the first was drawn.
                            if (valA > 0) {
                                Screen.drawSprite(g, pairX, pairY, iconA, 0, Graphics.TOP | Graphics.LEFT);
                                Screen.drawNumber(g, pairX + Screen.spriteWidth(iconA), pairY + data[2] / 2, valA, Graphics.LEFT | Graphics.VCENTER, 45);
                                pairX += outW / 2;
                            }
                            if (valueB > 0) {
                                Screen.drawSprite(g, pairX, pairY, iconB, frameB, Graphics.TOP | Graphics.LEFT);
                                Screen.drawNumber(g, pairX + Screen.spriteWidth(iconB), pairY + data[2] / 2, valueB, Graphics.LEFT | Graphics.VCENTER, 45);
                            }
                        }
                        if (item instanceof BarItem) {
                            BarItem bar = (BarItem) item;
                            int iconId1 = bar.iconId;
                            int iconVariant = bar.iconVariant;
                            int barSpriteId = bar.barSpriteId;
                            int percent = bar.percent;
                            int barW = outW;
                            int fillW = 0;
                            int centerX = outX;
                            int barY = y + outY;
                            // An icon is drawn only for ids above 0, and it narrows the bar by its
                            // width.
                            if (iconId1 > 0) {
                                Screen.drawSprite(g, centerX, barY + data[2] / 2, iconId1, iconVariant, Graphics.LEFT | Graphics.VCENTER);
                                centerX += Screen.spriteWidth(iconId1);
                                barW -= Screen.spriteWidth(iconId1);
                            }
                            Screen.drawBar(g, centerX, barY + data[2] / 2 - Screen.spriteHeight(barSpriteId) / 2, barW, barSpriteId);
                            int insetX = 0;
                            int insetY = 0;
                            int fillH = 0;
                            int insetIconId;
                            // Only bar sprite 344 has a known inner area, 4 pixels in from each
                            // edge; any other sprite leaves fillW and fillH at 0, so nothing is
                            // filled.
                            switch (insetIconId = barSpriteId) {
                                case 344:
                                    insetX = 4;
                                    insetY = 4;
                                    fillW = barW - 8;
                                    fillH = Screen.spriteHeight(insetIconId) - 8;
                                    break;
                                default:
                                    break;
                            }
                            g.setColor(2865664);
                            // The fill scales linearly with percent; a 108-wide bar gives fillW
                            // 100, so 37 percent fills 37 pixels, and values above 100 draw past
                            // fillW.
                            g.fillRect(centerX + insetX, barY + data[2] / 2 - Screen.spriteHeight(barSpriteId) / 2 + insetY, fillW * percent / 100, fillH);
                            g.setColor(6999628);
                            // The two lines draw over the top and bottom rows of the fill in their
                            // own colours.
                            g.drawLine(centerX + insetX, barY + data[2] / 2 - Screen.spriteHeight(barSpriteId) / 2 + insetY, centerX + insetX - 1 + fillW * percent / 100, barY + data[2] / 2 - Screen.spriteHeight(barSpriteId) / 2 + insetY);
                            g.setColor(1999360);
                            g.drawLine(centerX + insetX, barY + data[2] / 2 - Screen.spriteHeight(barSpriteId) / 2 + insetY + fillH - 1, centerX + insetX - 1 + fillW * percent / 100, barY + data[2] / 2 - Screen.spriteHeight(barSpriteId) / 2 + insetY + fillH - 1);
                            Screen.drawNumber(g, centerX + insetX + fillW / 2 - Screen.spriteWidth(46), barY + data[2] / 2, percent, Graphics.HCENTER | Graphics.VCENTER, 45);
                            // Sprite 46 frame 4 is placed just right of the centred digits, using
                            // digitCount times the width of sprite 45 as the width of the number.
                            Screen.drawSprite(g, centerX + insetX + fillW / 2 + MapRenderer.digitCount(percent) * Screen.spriteWidth(45) / 2 - Screen.spriteWidth(46) / 2, barY + data[2] / 2, 46, 4, Graphics.LEFT | Graphics.VCENTER);
                        }
                        if (item instanceof StatsItem) {
                            BattleView.paintStaffStats(g, 0, outX, y + outY, true);
                        }
                        if (item instanceof IconRowItem) {
                            IconRowItem iconRow = (IconRowItem) item;
                            int kind = iconRow.kind;
                            int row = iconRow.row;
                            int[] picks = new int[5];
                            int count = 0;
                            // Reads columns 5 to 9 of the row; zero entries are skipped, and any
                            // other value v draws frame v - 1 of sprite 37.
                            for (int col = 0; col < 5; col++) {
                                switch (kind) {
                                    case 0:
                                        if (GameData.danceMoves[row][col + 5] > 0) {
                                            picks[count++] = GameData.danceMoves[row][col + 5] - 1;
                                        }
                                        break;
                                    case 1:
                                        if (GameData.songs[row][col + 5] > 0) {
                                            picks[count++] = GameData.songs[row][col + 5] - 1;
                                        }
                                        break;
                                }
                            }
                            int centerX = outX + outW / 2;
                            // Centres the icons that were found; three icons 20 wide around centre
                            // 60 start at x 30.
                            int iconX = centerX - count * Screen.spriteWidth(37) / 2;
                            int rowY = y + outY;
                            for (int pick = 0; pick < count; pick++) {
                                Screen.drawSprite(g, iconX, rowY + 4, 37, picks[pick], Graphics.TOP | Graphics.LEFT);
                                iconX += Screen.spriteWidth(37);
                            }
                        }
                        y += data[2];
                        if (y > bottomEdge) {
                            break;
                        }
                    }
                }

                if (arrowSpriteId != 0) {
                    // Widens the clip to the screen width so arrows placed at scrollBarX can draw
                    // outside the box.
                    g.setClip(outX, outY, Screen.screenWidth, outH);
                    TouchRegions.setRegion(TouchRegions.textBoxRegion, outX, outY, outW, outH);
                    // Each frame first turns all four scroll regions off, so they stay off
                    // whenever the content fits the box.
                    TouchRegions.setRegion(TouchRegions.upArrowRegion, -1, -1, -1, 1);
                    TouchRegions.setRegion(TouchRegions.downArrowRegion, -1, -1, -1, 1);
                    TouchRegions.setRegion(TouchRegions.scrollTrackRegion, -1, -1, -1, 1);
                    TouchRegions.setRegion(TouchRegions.scrollThumbRegion, -1, -1, -1, 1);
                    if (this.height < this.contentHeight) {
                        Screen.drawSprite(g, outX + this.scrollBarX, outY + arrowH, arrowSpriteId, 5, Graphics.BOTTOM | Graphics.HCENTER);
                        Screen.drawSprite(g, outX + this.scrollBarX, outY + outH - arrowH + arrowH, arrowSpriteId, 6, Graphics.BOTTOM | Graphics.HCENTER);
                        TouchRegions.setRegion(TouchRegions.upArrowRegion, outX + this.scrollBarX - Screen.spriteWidth(this.arrowSpriteId) / 2, outY, Screen.spriteWidth(this.arrowSpriteId), Screen.spriteHeight(this.arrowSpriteId));
                        TouchRegions.setRegion(TouchRegions.downArrowRegion, outX + this.scrollBarX - Screen.spriteWidth(this.arrowSpriteId) / 2, outY + outH - arrowH, Screen.spriteWidth(this.arrowSpriteId), Screen.spriteHeight(this.arrowSpriteId));
                        if (this.contentHeight > 0) {
                            // The thumb length is the track between the arrows scaled by how much
                            // of the content is visible. With height 100, arrowH 10 and content
                            // 400, the track is 80 and the thumb 20; at scrollY 150 of at most
                            // 300, thumbY is 30 of the 60 free pixels.
                            int barH = (this.height - (arrowH << 1)) * this.height / this.contentHeight;
                            int track = this.height - (arrowH << 1) - barH;
                            int thumbY = this.scrollY * track / (this.contentHeight - this.height);
                            g.setColor(Screen.paletteColor(24));
                            // Three nested fills draw the thumb's outline, body and inner shade.
                            g.fillRect(outX + this.scrollBarX - 4, outY + arrowH + thumbY, 9, barH);
                            g.setColor(Screen.paletteColor(25));
                            g.fillRect(outX + this.scrollBarX - 4 + 1, outY + arrowH + thumbY + 1, 7, barH - 2);
                            g.setColor(Screen.paletteColor(26));
                            g.fillRect(outX + this.scrollBarX - 4 + 1, outY + arrowH + thumbY + 2, 3, barH - 3);
                            TouchRegions.setRegion(TouchRegions.scrollTrackRegion, outX + this.scrollBarX, outY + arrowH, Screen.spriteWidth(this.arrowSpriteId), outH - (arrowH << 1));
                            TouchRegions.setRegion(TouchRegions.scrollThumbRegion, outX + this.scrollBarX, outY + arrowH + thumbY, Screen.spriteWidth(this.arrowSpriteId), barH);
                        }
                    }
                }
            } else {
                int left;
                int rightEdge = (left = this.scrollX) + this.width;
                // x is each item's left edge relative to the box, starting at minus scrollX; only
                // String items are drawn in this row layout.
                int x = -left;
                for (int idx = 0; idx < this.items.size(); idx++) {
                    Object item = this.items.elementAt(idx);
                    int[] data = (int[]) this.itemData.elementAt(idx);
                    int base = x + data[1];
                    if (base < 0) {
                        x += data[1];
                    } else {
                        int textY = outY;
                        if (item instanceof String) {
                            int textX;
                            int anchorFlag;
                            switch (data[0] & 13) {
                                case 1:
                                    textX = outX + outW / 2;
                                    anchorFlag = Graphics.TOP | Graphics.HCENTER;
                                    break;
                                case 8:
                                    textX = outX + outW;
                                    anchorFlag = Graphics.TOP | Graphics.RIGHT;
                                    break;
                                default:
                                    textX = outX;
                                    anchorFlag = Graphics.TOP | Graphics.LEFT;
                                    break;
                            }
                            // Text wider than the box ignores its alignment and is drawn
                            // left-aligned at its scrolled position.
                            if (this.width < this.contentWidth) {
                                textX = x + outX;
                                anchorFlag = Graphics.TOP | Graphics.LEFT;
                            }

                            Screen.drawText(g, textX, textY, (String) item, data[3], anchorFlag, data[4], data[5], data[6]);
                        }
                        x += data[1];
                        if (x > rightEdge) {
                            break;
                        }
                    }
                }
            }
            // Puts back the clip saved before drawing, since the arrow step widened it.
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * pauseTicks delays the marquee on the next paints, and pauseCounter restarts at 0.
     */
    public final void setPause(int ticks) {
        this.pauseTicks = ticks;
        this.pauseCounter = 0;
    }

    public final void setScrollSpeed(int speed) {
        this.scrollSpeed = speed;
    }

    /**
     * Moves the target, not the offset, and paint eases toward it. The target is limited to one
     * step past either end; with content 300, height 100 and dy 20, a target of 230 becomes 220.
     */
    public final void scroll(int dy) {
        this.scrollState = 1;
        this.scrollTarget += dy;
        if (this.scrollTarget > this.contentHeight - this.height + dy) {
            this.scrollTarget = this.contentHeight - this.height + dy;
        }
        if (this.scrollTarget < -Math.abs(dy)) {
            this.scrollTarget = -Math.abs(dy);
        }
    }

    /**
     * Returns to state 0, so a target left by scroll() is no longer followed.
     */
    public final void resetScroll() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.scrollState = 0;
    }

    /**
     * Changes only the box height; text that is already wrapped is not laid out again.
     */
    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }
}
