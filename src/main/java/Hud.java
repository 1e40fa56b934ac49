/*
 * Computes the layout of the PickGame display and draws it each frame: a header strip, a
 * right-hand column with money and score bars, a bottom track of scrolling cells with a marker,
 * and a four-button pad. layout stores every position in static fields, so it must run before
 * paint, which combines them with PickGame's public state. showText replaces GameScreen.textBox,
 * which paint shows in the header when no picks are displayed. layout also sets
 * PickGame.markerWidth, PickGame.markerPos and GameScreen.showHud.
 */
import javax.microedition.lcdui.Graphics;

public final class Hud {

    private static int pad;
    private static int freeHeight;
    private static int headerHeight;
    private static int headerWidth;
    private static int topY;
    private static int headerSpace;
    private static int rightX;
    private static int colY;
    private static int colHeight;
    private static int colWidth;
    private static int minColumnHeight;
    private static int maxHeight;
    private static int barX;
    private static int barTop;
    private static int barWidth;
    private static int barSpan;
    private static int trackX;
    private static int trackY;
    private static int rowH;
    private static int trackW;
    private static int maxX;
    private static int innerX;
    private static int boxY;
    private static int boxH;
    private static int trackInner;
    private static int margin;
    public static int centerX;
    public static int centerY;
    private static int trackScale;
    private static int minGap;
    private static int topPad;
    private static int bottomPad;
    public static int halfW;
    public static int halfH;

    /**
     * Heights are budgeted from the top: padding, header, track row and bottom padding are
     * subtracted, and the rest goes to the column. With a 240×320 screen and font height 16:
     * headerHeight = 40 + 16 = 56, topPad 30, freeHeight = 320 − 158 = 162, which is at least 128,
     * so colY = 88 and colHeight = 162.
     */
    public static void layout(int mode) {
        pad = 4;
        minGap = 24;
        colWidth = 64;
        trackScale = 150;
        maxX = Screen.screenWidth;
        headerSpace = Screen.screenWidth - 4;
        maxHeight = Screen.screenHeight;
        headerHeight = 5 * Screen.fontHeight(1) / 2;
        if (minGap > headerHeight) {
            headerHeight = minGap;
        }
        headerHeight += 4 * pad;
        topPad = 30;
        rowH = 48;
        bottomPad = 16;
        minColumnHeight = 128;
        // Screens 256 pixels high or less lose the top padding and switch the HUD flag off; the
        // assignment also seeds freeHeight with the full height.
        if ((freeHeight = Screen.screenHeight) <= 256) {
            topPad = 0;
            GameScreen.showHud = false;
        } else {
            GameScreen.showHud = true;
        }
        // A column shorter than minColumnHeight gets room by narrowing the track by one column
        // width and taking back the track row; if it is still short, the header narrows too and
        // the column starts at the top, also taking back the header height.
        if ((freeHeight -= topPad + headerHeight + pad + rowH + pad + bottomPad) < minColumnHeight) {
            maxX -= colWidth;
            if ((freeHeight += rowH) < minColumnHeight) {
                headerSpace -= colWidth;
                freeHeight += headerHeight;
                colY = topPad + pad / 2;
            } else {
                colY = topPad + headerHeight + pad / 2;
            }
        } else {
            colY = topPad + headerHeight + pad / 2;
        }
        // Clamping to the screen height also moves colY up by half the excess, since maxHeight −
        // colHeight is negative here.
        if ((colHeight = freeHeight) > maxHeight) {
            colY += (maxHeight - colHeight) / 2;
            colHeight = maxHeight;
        }
        // The scale drops in steps of 10 until the track, 2 × scale plus two 12-pixel margins,
        // fits in maxX: for 240 the widths run 324, 304, 284, 264, 244 and stop at 224 with scale
        // 100.
        trackInner = 400 * trackScale / 200;
        margin = 12;
        trackW = trackInner + 2 * margin;
        while (trackW > maxX) {
            trackScale -= 10;
            trackW = (trackInner = 400 * trackScale / 200) + 2 * margin;
        }
        // At scale 100 the marker is three widths of sprite 36 and shrinks in proportion with the
        // scale.
        PickGame.markerWidth = Screen.spriteWidth(36) * 3 * trackScale / 100;
        trackX = (maxX - trackW) / 2;
        topY = topPad;
        headerWidth = headerSpace;
        // The bar leaves 40 pixels above and 56 below inside the column for the caps and the two
        // numbers paint draws there; in the example rightX = 172, barX = 184, barWidth = 44,
        // barTop = 128 and barSpan = 66.
        rightX = Screen.screenWidth - colWidth - pad;
        barX = rightX + 3 * pad;
        barWidth = colWidth - 5 * pad;
        barTop = colY + 40;
        barSpan = colHeight - 96;
        // The track row always sits at the screen bottom; in the example trackY = 252, trackX = 8,
        // innerX = 20 and trackInner = 200.
        trackY = Screen.screenHeight - rowH - bottomPad - 1 * pad;
        innerX = trackX + margin;
        trackInner = trackW - 2 * margin;
        boxY = trackY;
        boxH = rowH;
        // The pad is centred between header bottom and track top, and in the space left of the
        // column: (30 + 56 + 252) / 2 = 169 and 172 / 2 = 86.
        centerY = (topY + headerHeight + trackY) / 2;
        centerX = rightX / 2;
        halfW = 48;
        halfH = 48;
        // If two 48-pixel arms plus two minGaps do not fit, halfH shrinks so the vertical span is
        // that space minus one minGap; the example's 166 pixels need only 144, so halfH stays 48.
        if (96 + 2 * minGap > trackY - (topY + headerHeight)) {
            halfH = (trackY - (topY + headerHeight) - minGap) / 2;
        }
        if (mode == 2) {
            PickGame.markerPos = 10;
            showText(Strings.get(196622), false);
            return;
        }
        PickGame.markerPos = 10;
        showText(Strings.get(196621), false);
    }

    /**
     * Each call replaces the text box with one 16 pixels smaller than the header each way,
     * matching the 8-pixel inset paint uses. Both styles share anchor, font height and palette
     * colour 22 in slots 0, 2 and 5; highlighted text differs in slots 3, 4 and 6, and slot 1
     * stays zero.
     */
    public static void showText(String text, boolean highlighted) {
        (GameScreen.textBox = new ItemList(headerWidth - 16, headerHeight - 16, 0)).setPause(0);
        GameScreen.textBox.scrollBarX = headerWidth - 24 + (Screen.spriteWidth(317) << 1) / 2 - 3;
        int[] normalStyle = new int[7];
        int[] altStyle = new int[7];
        normalStyle[0] = Graphics.HCENTER | Graphics.TOP;
        normalStyle[2] = Screen.fontHeight(1);
        normalStyle[3] = 1;
        normalStyle[4] = 0;
        normalStyle[5] = Screen.paletteColor(22);
        normalStyle[6] = 0;
        altStyle[0] = Graphics.HCENTER | Graphics.TOP;
        altStyle[2] = Screen.fontHeight(1);
        altStyle[3] = 2;
        altStyle[4] = 2;
        altStyle[5] = Screen.paletteColor(22);
        altStyle[6] = Screen.paletteColor(23);
        if (!highlighted) {
            GameScreen.textBox.addText(text, normalStyle);
            return;
        }
        GameScreen.textBox.addText(text, altStyle);
    }

    /**
     * Items are drawn back to front (header, bars, column frame, track, flash band, proximity
     * square, cells, marker, pad), so later ones cover earlier ones.
     */
    public static void paint(Graphics graphics) {
        int dy = 0;
        Screen.drawPanel(graphics, 0, topY, headerWidth, headerHeight, 317,
                14986224, true);
        // Picks replace the text box while state is non-zero and no message timer runs.
        if (PickGame.state != 0 && PickGame.messageTimer <= 0) {
            if (!PickGame.finished) {
                // The row is centred on the full pickCount, but only non-zero entries are drawn
                // and advance x.
                int iconX = 0 + (headerWidth - PickGame.pickCount * Screen.spriteWidth(37)) / 2;
                for (int idx = 0; idx < PickGame.pickCount; idx++) {
                    if (PickGame.pickedSymbols[idx] > 0) {
                        Screen.drawSprite(graphics, iconX, topY + headerHeight / 2, 37,
                                PickGame.pickedSymbols[idx] - 1, Graphics.HCENTER | Graphics.VCENTER);
                        iconX += Screen.spriteWidth(37);
                    }
                }
                // Match markers sit just past the last icon: flags 0 and 1 side by side 8 pixels
                // apart, flags 2 and 3 between them, 4 pixels up and down.
                if (PickGame.hasMatch) {
                    if (PickGame.matchFlags[0] > 0) {
                        Screen.drawSprite(graphics, iconX, topY + headerHeight / 2 + 4 - 4, 38, 0,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (PickGame.matchFlags[1] > 0) {
                        Screen.drawSprite(graphics, iconX + 8, topY + headerHeight / 2 + 4 - 4, 38, 1,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (PickGame.matchFlags[2] > 0) {
                        Screen.drawSprite(graphics, iconX + 4, topY + headerHeight / 2 - 4, 38, 2,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (PickGame.matchFlags[3] > 0) {
                        Screen.drawSprite(graphics, iconX + 4, topY + headerHeight / 2 + 8 - 4, 38, 3,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        } else if (GameScreen.textBox != null) {
            GameScreen.textBox.paint(graphics, 8, topY + 8, Graphics.TOP | Graphics.LEFT);
        }
        // Both bars use a full scale of 10000: with barSpan 66, money 5000 fills 33 pixels from
        // the bottom, and the 33 above get a second colour.
        int moneyH = barSpan * PickGame.money / 10000;
        graphics.setColor(8388608);
        graphics.fillRect(barX, barTop + barSpan - moneyH, barWidth, moneyH);
        graphics.setColor(32768);
        graphics.fillRect(barX, barTop, barWidth, barSpan - moneyH);
        // The lost flag is tested after the gained flag, so it wins when both are set.
        int scoreH = barSpan * PickGame.score / 10000;
        graphics.setColor(16711680);
        if (PickGame.scoreGained) {
            graphics.setColor(16736352);
        }
        if (PickGame.scoreLost) {
            graphics.setColor(10485760);
        }
        graphics.fillRect(barX, barTop + barSpan - scoreH, barWidth, scoreH);
        // The colour left set here or in the branch below also fills the box under the bar at
        // barSpan + 8, so that box follows the money flags: gained wins here, lost wins inside the
        // branch.
        graphics.setColor(16711680);
        if (PickGame.moneyLost) {
            graphics.setColor(524288);
        }
        if (PickGame.moneyGained) {
            graphics.setColor(16736352);
        }
        if (scoreH > moneyH) {
            graphics.setColor(65280);
            if (PickGame.scoreGained) {
                graphics.setColor(6356832);
            }
            if (PickGame.scoreLost) {
                graphics.setColor(40960);
            }
            graphics.fillRect(barX, barTop + barSpan - moneyH - (scoreH - moneyH), barWidth, scoreH - moneyH);
            graphics.setColor(65280);
            if (PickGame.moneyGained) {
                graphics.setColor(6356832);
            }
            if (PickGame.moneyLost) {
                graphics.setColor(32768);
            }
        }
        graphics.fillRect(barX, barTop + barSpan + 8, barWidth, 24);
        int listStart = colY;
        // clipRect only narrows the clip, so resetClip must follow it; here the clip keeps the
        // tiled middle within the bar span and off the caps.
        Screen.drawSprite(graphics, rightX, listStart, 31);
        int rowY = listStart + Screen.spriteHeight(31);
        graphics.clipRect(0, barTop, Screen.screenWidth, barSpan);
        while (rowY < colY + colHeight) {
            Screen.drawSprite(graphics, rightX, rowY, 32);
            rowY += Screen.spriteHeight(32);
        }
        Screen.resetClip(graphics);
        Screen.drawSprite(graphics, rightX, colY + colHeight, 33, 0, Graphics.BOTTOM);
        Screen.drawNumber(graphics, rightX + colWidth / 2, colY + 22, PickGame.timeLeft / 20,
                Graphics.HCENTER | Graphics.VCENTER, 45);
        Screen.drawNumber(graphics, rightX + colWidth / 2, colY + colHeight - 35, PickGame.goal / 100,
                Graphics.HCENTER | Graphics.VCENTER, 45);
        int startX = trackX;
        // Frames 0, 1 and 2 of sprite 35 form the left cap, the tiled middle clipped to the inner
        // area, and the right cap anchored at the track's right edge.
        Screen.drawSprite(graphics, startX, trackY, 35, 0, Graphics.TOP | Graphics.LEFT);
        int colX = startX + Screen.spriteWidth(35);
        graphics.clipRect(innerX, 0, trackInner, Screen.screenHeight);
        while (colX < trackX + trackW) {
            Screen.drawSprite(graphics, colX, trackY, 35, 1, Graphics.TOP | Graphics.LEFT);
            colX += Screen.spriteWidth(35);
        }
        Screen.resetClip(graphics);
        Screen.drawSprite(graphics, trackX + trackW, trackY, 35, 2, Graphics.TOP | Graphics.RIGHT);
        // The band shows on even flashTimer values from 18 to 30, with red and green set to 127 +
        // 2 × messageTimer, e.g. 147 for a timer of 10.
        if (PickGame.flashTimer > 16 && PickGame.flashTimer < 32 && PickGame.flashTimer % 2 == 0) {
            graphics.setColor(127 + (PickGame.messageTimer << 2) / 2, 127 + (PickGame.messageTimer << 2) / 2, 0);
            graphics.fillRect(innerX, boxY + 12, trackInner, boxH - 24);
        }
        // The green level falls from 127 at offset 0 by 20 per step, down to 27 at ±5; beyond that
        // no square is drawn.
        if (PickGame.nearestCellOffset >= -5 && PickGame.nearestCellOffset <= 5) {
            int markX = PickGame.markerPos * trackInner / 100;
            graphics.setColor(0, 127 - Math.abs(PickGame.nearestCellOffset) * 20, 0);
            graphics.fillRect(innerX + markX - 16, trackY + 4, 32, 32);
        }
        // Each cell packs its position as value / 512 minus distance, in percent of trackInner,
        // plus three 3-bit sprite fields. Drawing stops at the first cell at 115 percent or more,
        // so such a cell must follow the visible ones. Example: 512 × 50 + 3 with distance 20 lies
        // at 30 percent, x = 200 × 30 / 100 + 20 = 80, icon frame 2.
        int cellOffset = 0;
        int cellPos = PickGame.cells[PickGame.firstCell] / 512 - PickGame.distance;
        graphics.clipRect(innerX, 0, trackInner, Screen.screenHeight);
        while (cellPos < 115) {
            int cellX = trackInner * cellPos / 100 + innerX;
            if ((PickGame.cells[PickGame.firstCell + cellOffset] & 7) > 0) {
                int iconIndex = (PickGame.cells[PickGame.firstCell + cellOffset] & 7) - 1;
                // An active bonus swaps icons (type 1 maps frames 0 and 1 to 4 and frames 2 and 3
                // to 5; type 2 maps all of them to 6). The swap holds steadily while the timer is
                // above 32, then blinks over each 8-tick cycle.
                if (PickGame.bonusType > 0 && (PickGame.bonusTimer > 32 || PickGame.bonusTimer % 8 < 4)) {
                    if (PickGame.bonusType == 1) {
                        if (iconIndex == 0 || iconIndex == 1) {
                            iconIndex = 4;
                        }
                        if (iconIndex == 2 || iconIndex == 3) {
                            iconIndex = 5;
                        }
                    }
                    if (PickGame.bonusType == 2) {
                        iconIndex = 6;
                    }
                }
                Screen.drawSprite(graphics, cellX, trackY + rowH / 2, 37, iconIndex, Graphics.HCENTER | Graphics.VCENTER);
            }
            if ((PickGame.cells[PickGame.firstCell + cellOffset] & 0x38) > 0) {
                Screen.drawSprite(graphics, cellX, trackY + rowH / 2, 68,
                        (PickGame.cells[PickGame.firstCell + cellOffset] & 0x38) / 8 - 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Field values 1–7 give (value − 1) mod 2, alternating frames 0 and 1.
            if ((PickGame.cells[PickGame.firstCell + cellOffset] & 0x1c0) > 0) {
                Screen.drawSprite(graphics, cellX, trackY + rowH / 2, 39,
                        ((PickGame.cells[PickGame.firstCell + cellOffset] & 0x1c0) / 64 - 1) % 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            cellOffset++;
            cellPos = PickGame.cells[PickGame.firstCell + cellOffset] / 512 - PickGame.distance;
        }
        Screen.resetClip(graphics);
        // markerPos 10, trackInner 200 and markerWidth 48 give an offset of −4. setClip replaces
        // the clip rather than narrowing it, limiting the tiled middle to the width before the
        // right piece.
        int thumbX = PickGame.markerPos * trackInner / 100 - PickGame.markerWidth / 2;
        Screen.drawSprite(graphics, innerX + thumbX, trackY, 36, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(innerX + thumbX, 0, PickGame.markerWidth - Screen.spriteWidth(36), Screen.screenHeight);
        int step = 0 + Screen.spriteWidth(36);
        while (step < PickGame.markerWidth) {
            Screen.drawSprite(graphics, innerX + thumbX + step, trackY, 36, 1, Graphics.TOP | Graphics.LEFT);
            step += Screen.spriteWidth(36);
        }
        Screen.resetClip(graphics);
        Screen.drawSprite(graphics, innerX + thumbX + PickGame.markerWidth, trackY, 36, 2, Graphics.TOP | Graphics.RIGHT);
        // The touch region spans the pad plus one button sprite on each side.
        if (PickGame.state < 2) {
            TouchRegions.setRegion(TouchRegions.miniGamePadRegion, centerX - halfW - Screen.spriteWidth(34),
                    centerY - halfH - Screen.spriteHeight(34), 2 * halfW + 2 * Screen.spriteWidth(34), 2 * halfH + 2 * Screen.spriteHeight(34));
            // Directions 0–3 go left, right, up and down; step is reused here as the x offset.
            for (int dir = 0; dir < 4; dir++) {
                switch (dir) {
                    case 0:
                        step = -halfW;
                        dy = 0;
                        break;
                    case 1:
                        step = halfW;
                        dy = 0;
                        break;
                    case 2:
                        step = 0;
                        dy = -halfH;
                        break;
                    case 3:
                        step = 0;
                        dy = halfH;
                        break;
                }
                int stateIndex = PickGame.buttonStates[dir];
                // A pending match flag turns an idle frame 0 into frame 1.
                if (PickGame.matchFlags[dir] > 0 && stateIndex == 0) {
                    stateIndex = 1;
                }
                Screen.drawSprite(graphics, centerX + step, centerY + dy, 34, stateIndex, Graphics.HCENTER | Graphics.VCENTER);
                Screen.drawSprite(graphics, centerX + step, centerY + dy, 37, dir, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (PickGame.bonusPhase > 0 && PickGame.bonusPhase < 4) {
                int spriteId = 40;
                int frame = PickGame.offeredBonus;
                // Animation frames 0–3 show sprite 41 (frames 0, 0, 1 and 2); any other frame
                // shows the offered bonus from sprite 40.
                switch (PickGame.animFrame) {
                    case 0:
                    case 1:
                        spriteId = 41;
                        frame = 0;
                        break;
                    case 2:
                    case 3:
                        spriteId = 41;
                        frame = PickGame.animFrame - 1;
                        break;
                }
                Screen.drawSprite(graphics, centerX + PickGame.offsetX, centerY + PickGame.offsetY,
                        spriteId, frame, Graphics.HCENTER | Graphics.VCENTER);
            }
            // The last test parses as ((bonusTimer % 2) << 1) < 2, which is true on even timers
            // and on negative odd ones, so the sprite blinks.
            if (PickGame.bonusPhase == 4 && PickGame.bonusTimer > PickGame.bonusDuration - 20
                    && PickGame.bonusTimer % 2 << 1 < 2) {
                Screen.drawSprite(graphics, centerX + PickGame.offsetX, centerY + PickGame.offsetY,
                        40, PickGame.offeredBonus, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
