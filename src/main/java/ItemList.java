import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemList {
    int layoutFlags;
    int width;
    int height;
    int contentWidth;
    int contentHeight;
    private int scrollX;
    private int scrollY;
    int scrollSpeed;
    private int scrollState;
    private int scrollTarget;
    int fontId;
    private int pauseTicks;
    private int pauseCounter;
    int offsetX;
    Vector items;
    Vector itemData;

    public ItemList(int width, int height, int flags) {
        this.layoutFlags = flags;
        this.width = width;
        this.height = height;
        this.fontId = 2;
        this.items = new Vector(10, 10);
        this.itemData = new Vector(10, 10);
        this.scrollState = 0;
        this.scrollTarget = 0;
    }

    private ItemList() {
    }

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

    public final void addText(String text, int[] data) {
        int lineH = Screen.fontHeight(data[3]);
        if ((this.layoutFlags & 1) == 1) {
            int textW = Screen.getFont(data[3]).stringWidth(text);
            data[1] = textW;
            data[2] = lineH;
            this.items.addElement(text);
            this.itemData.addElement(data);
            if ((this.layoutFlags & 5) == 5) {
                this.contentWidth += textW;
                this.contentHeight = Math.max(this.contentHeight, lineH);
            } else {
                this.contentWidth = Math.max(this.contentWidth, textW);
                this.contentHeight += lineH;
            }
        } else {
            int fontWidth = Screen.spriteWidth(this.fontId);
            String[] lines = Strings.wrapText(text, Screen.getFont(data[3]), this.width - fontWidth);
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

    public final void addValue(Byte value, int[] data) {
        byte byteValue = value;
        data[1] = 1;
        data[2] = byteValue;
        this.items.addElement(value);
        this.itemData.addElement(data);
        this.contentWidth = Math.max(this.contentWidth, 1);
        this.contentHeight += byteValue;
    }

    public final void addBar(short iconId1, short iconId2, int value, int[] data) {
        int iconH = 0;
        if (iconId1 >= 0) {
            iconH = Screen.spriteHeight(iconId1);
        }

        int rowH = Math.max(iconH, Screen.spriteHeight(344));
        data[1] = 0;
        data[2] = rowH;
        BarItem bar = new BarItem(iconId1, iconId2, value);
        this.items.addElement(bar);
        this.itemData.addElement(data);
        this.contentHeight += rowH;
    }

    public final void addDivider(int[] data) {
        StatsItem divider = new StatsItem();
        data[1] = 0;
        data[2] = 84;
        this.items.addElement(divider);
        this.itemData.addElement(data);
        this.contentHeight += 84;
    }

    public final void addIconRow(int kind, int row, int[] data) {
        IconRowItem slot = new IconRowItem(kind, row);
        int rowH = Screen.spriteHeight(37) + 8;
        data[1] = 5 * Screen.spriteWidth(37);
        data[2] = rowH;
        this.items.addElement(slot);
        this.itemData.addElement(data);
        this.contentHeight += rowH;
    }

    public final void paint(Graphics g, int drawX, int drawY, int anchor) {
        if (this.contentWidth != 0 && this.contentHeight != 0) {
            int clipX;
            int clipY;
            int clipH;
            int clipW;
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
            if (!HG.isPaused()) {
                if (this.scrollState == 0) {
                    if (this.contentWidth > this.width) {
                        if (this.pauseTicks > 0) {
                            this.pauseTicks--;
                        } else {
                            this.scrollX += this.scrollSpeed;
                        }
                    }

                    if (this.pauseCounter > 0) {
                        this.pauseCounter--;
                    } else {
                        this.scrollY = this.scrollY;
                    }
                }

                if (this.scrollState == 1) {
                    int step;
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
                    this.scrollX = RandomSource.clamp(this.scrollX, this.contentWidth - this.width);
                    this.scrollY = RandomSource.clamp(this.scrollY, this.contentHeight - this.height);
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
            if (drawY < 0) {
                clipY = drawY;
            }
            int outX = Math.max(clipX, drawX);
            int outY = Math.max(clipY, drawY);
            int outW = Math.min(clipX - drawX + clipW, this.width);
            int outH = Math.min(clipY - drawY + clipH, this.height);
            if (outW <= 0 || outH <= 0) {
                return;
            }
            g.setClip(outX, outY, outW, outH);
            // Without a scroll speed items stack vertically; otherwise they form one horizontally scrolling row.
            if (this.scrollSpeed == 0) {
                int top;
                int bottomEdge = (top = this.scrollY) + this.height;
                int y = -top;
                int halfFontW = Screen.spriteWidth(this.fontId) / 2;
                int lineH = Screen.spriteHeight(this.fontId);
                for (int idx = 0; idx < this.items.size(); idx++) {
                    Object item = this.items.elementAt(idx);
                    int[] data = (int[]) this.itemData.elementAt(idx);
                    int base = y + data[2];
                    if (base < 0) {
                        y += data[2];
                    } else {
                        int itemY = y + outY;
                        int textX;
                        int anchorFlag;
                        if (item instanceof String) {
                            switch (data[0] & 13) {
                                case 1:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = outX + outW / 2 - halfFontW / 2 + 1;
                                        anchorFlag = 17;
                                    } else {
                                        textX = outX + outW / 2;
                                        anchorFlag = 17;
                                    }
                                    break;
                                case 8:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = outX + outW - halfFontW;
                                        anchorFlag = 24;
                                    } else {
                                        textX = outX + outW;
                                        anchorFlag = 24;
                                    }
                                    break;
                                default:
                                    textX = outX;
                                    anchorFlag = 20;
                                    break;
                            }

                            Screen.drawText(g, textX, itemY, (String) item, data[3], anchorFlag, data[4], data[5], data[6]);
                        }
                        if (item instanceof Integer) {
                            switch (data[0] & 13) {
                                case 1:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = outX + outW / 2 - halfFontW / 2 + 1;
                                        anchorFlag = 17;
                                    } else {
                                        textX = outX + outW / 2;
                                        anchorFlag = 17;
                                    }
                                    break;
                                case 8:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = outX + outW - halfFontW;
                                        anchorFlag = 24;
                                    } else {
                                        textX = outX + outW;
                                        anchorFlag = 24;
                                    }
                                    break;
                                default:
                                    textX = outX;
                                    anchorFlag = 20;
                                    break;
                            }

                            int packed = ((Integer) item).intValue();
                            Screen.drawSprite(g, textX, itemY, packed / 65536, packed & '\uffff', anchorFlag);
                        }
                        if (item instanceof IconTextItem) {
                            IconTextItem entry;
                            int iconId;
                            int iconVar = iconId = (entry = (IconTextItem) item).iconId;
                            iconVar = entry.frame;
                            String[] lines = entry.lines;
                            switch (data[0] & '2') {
                                case 16:
                                    itemY = y + outY;
                                    break;
                                case 32:
                                    itemY = y + outY + data[2] - Screen.spriteHeight(iconId);
                                    break;
                                case 2:
                                    itemY = y + outY + data[2] / 2 - Screen.spriteHeight(iconId) / 2;
                                    break;
                                default:
                                    break;
                            }
                            Screen.drawSprite(g, outX, itemY, iconId, iconVar, 20);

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
                                Screen.drawText(g, textX, itemY, lines[line], data[3], 20, data[4], data[5], data[6]);
                                itemY += Screen.fontHeight(data[3]);
                            }
                        }
                        if (item instanceof PairItem) {
                            PairItem pair = (PairItem) item;
                            int iconA = pair.firstIcon;
                            int valA = pair.firstValue;
                            int iconB = pair.secondIcon;
                            int valB = pair.secondFrame;
                            int valBRaw = pair.secondValue;
                            int slotLeft = outX;
                            int iconW = y + outY;
                            if (valA > 0) {
                                Screen.drawSprite(g, slotLeft, iconW, iconA, 0, 20);
                                Screen.drawNumber(g, slotLeft + Screen.spriteWidth(iconA), iconW + data[2] / 2, valA, 6, 45);
                                slotLeft += outW / 2;
                            }
                            if (valBRaw > 0) {
                                Screen.drawSprite(g, slotLeft, iconW, iconB, valB, 20);
                                Screen.drawNumber(g, slotLeft + Screen.spriteWidth(iconB), iconW + data[2] / 2, valBRaw, 6, 45);
                            }
                        }
                        if (item instanceof BarItem) {
                            BarItem bar = (BarItem) item;
                            int iconId1 = bar.iconId;
                            int icomId2 = bar.iconVariant;
                            int statId = bar.statId;
                            int percent = bar.percent;
                            int barW = outW;
                            int iconWidth = 0;
                            int centerX = outX;
                            int barY = y + outY;
                            if (iconId1 > 0) {
                                Screen.drawSprite(g, centerX, barY + data[2] / 2, iconId1, icomId2, 6);
                                centerX += Screen.spriteWidth(iconId1);
                                barW -= Screen.spriteWidth(iconId1);
                            }
                            Screen.drawBar(g, centerX, barY + data[2] / 2 - Screen.spriteHeight(statId) / 2, barW, statId);
                            int insetX = 0;
                            int insetY = 0;
                            int fillH = 0;
                            int insetIconId;
                            switch (insetIconId = statId) {
                                case 344:
                                    insetX = 4;
                                    insetY = 4;
                                    iconWidth = barW - 8;
                                    fillH = Screen.spriteHeight(insetIconId) - 8;
                                    break;
                                default:
                                    break;
                            }
                            g.setColor(2865664);
                            g.fillRect(centerX + insetX, barY + data[2] / 2 - Screen.spriteHeight(statId) / 2 + insetY, iconWidth * percent / 100, fillH);
                            g.setColor(6999628);
                            g.drawLine(centerX + insetX, barY + data[2] / 2 - Screen.spriteHeight(statId) / 2 + insetY, centerX + insetX - 1 + iconWidth * percent / 100, barY + data[2] / 2 - Screen.spriteHeight(statId) / 2 + insetY);
                            g.setColor(1999360);
                            g.drawLine(centerX + insetX, barY + data[2] / 2 - Screen.spriteHeight(statId) / 2 + insetY + fillH - 1, centerX + insetX - 1 + iconWidth * percent / 100, barY + data[2] / 2 - Screen.spriteHeight(statId) / 2 + insetY + fillH - 1);
                            Screen.drawNumber(g, centerX + insetX + iconWidth / 2 - Screen.spriteWidth(46), barY + data[2] / 2, percent, 3, 45);
                            Screen.drawSprite(g, centerX + insetX + iconWidth / 2 + MapRenderer.digitCount(percent) * Screen.spriteWidth(45) / 2 - Screen.spriteWidth(46) / 2, barY + data[2] / 2, 46, 4, 6);
                        }
                        if (item instanceof StatsItem) {
                            BattleView.paintPlacement(g, 0, outX, y + outY, true);
                        }
                        if (item instanceof IconRowItem) {
                            IconRowItem slot = (IconRowItem) item;
                            int kind = slot.kind;
                            int row = slot.row;
                            int[] picks = new int[5];
                            int count = 0;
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
                            int spare = 0;
                            int iconX = centerX - count * Screen.spriteWidth(37) / 2;
                            int rowY = y + outY;
                            for (int pick = 0; pick < count; pick++) {
                                Screen.drawSprite(g, iconX, rowY + 4, 37, picks[pick], 20);
                                iconX += Screen.spriteWidth(37);
                            }
                        }
                        y += data[2];
                        if (y > bottomEdge) {
                            break;
                        }
                    }
                }

                if (fontId != 0) {
                    g.setClip(outX, outY, Screen.screenWidth, outH);
                    TouchRegions.setRegion(TouchRegions.centerRegion, outX, outY, outW, outH);
                    TouchRegions.setRegion(TouchRegions.dpadDown, -1, -1, -1, 1);
                    TouchRegions.setRegion(TouchRegions.dpadAxisStart, -1, -1, -1, 1);
                    TouchRegions.setRegion(TouchRegions.slotCount, -1, -1, -1, 1);
                    TouchRegions.setRegion(TouchRegions.dpadLeft, -1, -1, -1, 1);
                    if (this.height < this.contentHeight) {
                        Screen.drawSprite(g, outX + this.offsetX, outY + lineH, fontId, 5, 33);
                        Screen.drawSprite(g, outX + this.offsetX, outY + outH - lineH + lineH, fontId, 6, 33);
                        TouchRegions.setRegion(TouchRegions.dpadDown, outX + this.offsetX - Screen.spriteWidth(this.fontId) / 2, outY, Screen.spriteWidth(this.fontId), Screen.spriteHeight(this.fontId));
                        TouchRegions.setRegion(TouchRegions.dpadAxisStart, outX + this.offsetX - Screen.spriteWidth(this.fontId) / 2, outY + outH - lineH, Screen.spriteWidth(this.fontId), Screen.spriteHeight(this.fontId));
                        if (this.contentHeight > 0) {
                            int barH = (this.height - (lineH << 1)) * this.height / this.contentHeight;
                            int track = this.height - (lineH << 1) - barH;
                            int point = this.scrollY * track / (this.contentHeight - this.height);
                            g.setColor(Screen.metric(24));
                            g.fillRect(outX + this.offsetX - 4, outY + lineH + point, 9, barH);
                            g.setColor(Screen.metric(25));
                            g.fillRect(outX + this.offsetX - 4 + 1, outY + lineH + point + 1, 7, barH - 2);
                            g.setColor(Screen.metric(26));
                            g.fillRect(outX + this.offsetX - 4 + 1, outY + lineH + point + 2, 3, barH - 3);
                            TouchRegions.setRegion(TouchRegions.slotCount, outX + this.offsetX, outY + lineH, Screen.spriteWidth(this.fontId), outH - (lineH << 1));
                            TouchRegions.setRegion(TouchRegions.dpadLeft, outX + this.offsetX, outY + lineH + point, Screen.spriteWidth(this.fontId), barH);
                        }
                    }
                }
            } else {
                int left;
                int rightEdge = (left = this.scrollX) + this.width;
                int x = -left;
                for (int idx = 0; idx < this.items.size(); idx++) {
                    Object item = this.items.elementAt(idx);
                    int[] data = (int[]) this.itemData.elementAt(idx);
                    int base = x + data[1];
                    if (base < 0) {
                        x += data[1];
                    } else {
                        int slotLeft = 0;
                        int iconW = 0;
                        int textY = outY;
                        if (item instanceof String) {
                            int textX;
                            int anchorFlag;
                            switch (data[0] & 13) {
                                case 1:
                                    textX = outX + outW / 2;
                                    anchorFlag = 17;
                                    break;
                                case 8:
                                    textX = outX + outW;
                                    anchorFlag = 24;
                                    break;
                                default:
                                    textX = outX;
                                    anchorFlag = 20;
                                    break;
                            }
                            if (this.width < this.contentWidth) {
                                textX = x + outX;
                                anchorFlag = 20;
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
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public final void setPause(int numItems) {
        this.pauseTicks = numItems;
        this.pauseCounter = 0;
    }

    public final void setScrollSpeed(int speed) {
        this.scrollSpeed = speed;
    }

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

    public final void resetScroll() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.scrollState = 0;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }
}
