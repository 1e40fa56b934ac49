/*
 * Sets up each main-menu screen and runs its animated scene. buildScreen edits the integer-array
 * rows of a MenuList for the screen being opened and sets game-mode flags from progress bits.
 * createItem, measureItem and paintItem then size and draw each row by its type code.
 * updateAnimations advances shared static state each frame: leaf and balloon slots, a scrolling
 * row of segments and a curtain position. paintScene, paintMenu and paintArrows read that same
 * state to draw, and balloon and segment positions are kept in hundredths of a pixel until drawn.
 * Slider and toggle rows read and write settings, and settings 4 and 5 are linked so that changing
 * one resets the other.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    /**
     * Leaf slots around the logo. Index 0 is a countdown that also picks the leaf's animation
     * frame, with 0 meaning free, and indices 1 and 2 are offsets from the logo's top-left corner.
     * It is not allocated in this class, so it must be set before updateAnimations or paintMenu
     * runs.
     */
    public static int[][] leaves;
    /**
     * Balloon slots. Index 0 is the kind 1 to 3 (0 means not drawn), 1 and 2 the position, 3 and 4
     * the velocity, all in hundredths of a pixel, and 5 a countdown into
     * MapRenderer.balloonFrames. It must also be allocated elsewhere before use.
     */
    public static int[][] balloons;
    /**
     * Left edge of the segment row in hundredths of a pixel. It moves by segmentRowVelocity each
     * frame until it reaches segmentRowTargetX.
     */
    public static int segmentRowX;
    public static int segmentRowTargetX;
    /**
     * Frames left to wait once the row sits on its target; when it drops to zero a new move is
     * chosen.
     */
    public static int pauseTimer;
    /**
     * Pixel width of the current group: segmentCount * (segmentWidth + segmentGap) + segmentGap.
     * For 4 segments that is 4 * 36 - 8 = 136.
     */
    public static int segmentRowWidth;
    public static int segmentRowVelocity;
    public static int segmentCount;
    /**
     * Countdown over MapRenderer.segmentFrames; paintScene reads it from the end so the frames
     * play forward.
     */
    public static int frameIndex;
    /**
     * Offset passed to GameScreen.paintTransition. It steps 100 per frame toward curtainTarget, so
     * going from 1000 to 200 takes 8 frames.
     */
    private static int curtainPos = 1000;
    private static int curtainTarget = 200;
    /**
     * Lets only the very first visit to screen 0 skip starting music.
     */
    private static boolean firstRun = true;
    /**
     * Makes setLayout leave room for the logo sprite in the default layout.
     */
    private static boolean showLogo = true;
    public static int segmentWidth = 44;
    /**
     * Negative, so widths are computed with neighbouring segments overlapping by 8 pixels.
     */
    public static int segmentGap = -8;

    /**
     * Edits the rows of menu for screen menuId and sets the flags that screen implies, after
     * PluginHost.dispatch has been given the menu. Cases 8 and 15, and ids with no case, leave the
     * rows alone. Rows built here leave row[1] at 0 because createItem fills in the height.
     */
    public static void buildScreen(MenuList menu, int menuId) {
        PluginHost.dispatch(menu);
        switch (menuId) {
            case 0:
                showLogo = true;
                GameScreen.isMenuOpen = false;
                // Every visit after the first calls Sound.playMusic(1).
                if (firstRun) {
                    firstRun = false;
                    return;
                }
                Sound.playMusic(1);
                return;

            case 1:
                GameScreen.inCampaign = true;
                GameScreen.inFreeMode = false;
                GameScreen.firstLevelFlag = false;
                GameScreen.lookPending = true;
                // With no completed level, row 1 is dropped here. The later branch that also
                // touches row 1 needs completedLevels above 0, so the two never both run.
                if (PlayerFlags.completedLevels == 0) {
                    menu.removeRow(1);
                }
                // When neither bit 2 nor bit 4 of savedSlots is set, row 0 is removed and a
                // type-201 row is added at position 0.
                if ((PlayerFlags.savedSlots & 2) == 0 && (PlayerFlags.savedSlots & 4) == 0) {
                    menu.removeRow(0);
                    menu.addItem(new int[]{
                            201, 0, 0, 131145, MenuList.MENU | 4, 0
                    }, 0);
                }
                // When bit 1 is clear and at least one level is completed, row 1 is replaced
                // instead.
                if ((PlayerFlags.savedSlots & 1) == 0 && PlayerFlags.completedLevels > 0) {
                    menu.removeRow(1);
                    menu.addItem(new int[]{
                            201, 0, 0, 65622, MenuList.MENU | 6, 0
                    }, 1);
                }
                return;

            case 2:
                // Bits 2 and 4 are tested separately. Each missing bit removes the current row 0
                // and adds a replacement at position 0, ending in 2 for bit 2 and in 1 for bit 4.
                if ((PlayerFlags.savedSlots & 2) == 0) {
                    menu.removeRow(0);
                    menu.addItem(new int[]{
                            201, 0, 0, 131148, 8, 2
                    }, 0);
                }
                if ((PlayerFlags.savedSlots & 4) == 0) {
                    menu.removeRow(0);
                    menu.addItem(new int[]{
                            201, 0, 0, 131148, 8, 1
                    }, 0);
                }
                return;

            case 4:
                GameScreen.inCampaign = true;
                GameScreen.inFreeMode = false;
                GameScreen.firstLevelFlag = true;
                GameScreen.lookPending = true;
                return;

            case 5:
            case 6:
                GameScreen.inCampaign = false;
                GameScreen.inFreeMode = true;
                GameScreen.firstLevelFlag = false;
                GameScreen.lookPending = true;
                // 1023 sets the ten low bits of shownHints.
                GameScreen.shownHints = 1023;
                if (menuId == 6) { // one unlock bit per slot sets the slot's check mark
                    // For example, completedLevels 5 (binary 101) with lastLevel 2 checks slots 0
                    // and 2 and unchecks slot 1; bit shifts left once per slot.
                    int bit = 1;
                    for (int i = 0; i <= GameScreen.lastLevel; i++) {
                        if ((PlayerFlags.completedLevels & bit) == 0) {
                            menu.setChecked(i, false);
                        } else {
                            menu.setChecked(i, true);
                        }
                        bit <<= 1;
                    }
                }
                // When lastLevel is 0, screen 5 swaps row 1 for a type-201 row.
                if (menuId == 5 && GameScreen.lastLevel == 0) {
                    menu.removeRow(1);
                    menu.addItem(new int[]{
                            201, 0, 0, 65648, 2, 0
                    }, 1);
                }
                return;

            case 7:
                // On level 0 of a campaign with firstLevelFlag false, three rows are removed and a
                // replacement is added at position 2.
                if (GameScreen.inCampaign && !GameScreen.firstLevelFlag && GameScreen.levelIndex == 0) {
                    menu.removeRow(1);
                    menu.removeRow(1);
                    menu.removeRow(2);
                    menu.addItem(new int[]{
                            201, 0, 0, 65616, 20505, 1
                    }, 2);
                } else {
                    // The three campaign tests split on bits 2 and 4 of savedSlots, and at most
                    // one matches. Neither bit removes row 1, only bit 2 replaces it with a row
                    // ending in 1, only bit 4 with one ending in 2, and both bits leave it as it
                    // is.
                    if (GameScreen.inCampaign && (PlayerFlags.savedSlots & 2) == 0 && (PlayerFlags.savedSlots & 4) == 0) {
                        menu.removeRow(1);
                    }
                    if (GameScreen.inCampaign && (PlayerFlags.savedSlots & 2) > 0 && (PlayerFlags.savedSlots & 4) == 0) {
                        menu.removeRow(1);
                        menu.addItem(new int[]{
                                201, 0, 0, 65629, 8, 1
                        }, 1);
                    }
                    if (GameScreen.inCampaign && (PlayerFlags.savedSlots & 2) == 0 && (PlayerFlags.savedSlots & 4) > 0) {
                        menu.removeRow(1);
                        menu.addItem(new int[]{
                                201, 0, 0, 65629, 8, 2
                        }, 1);
                    }
                }
                // In free mode, row 1 depends on bit 1: clear removes it, set replaces it with a
                // row ending in 0.
                if (GameScreen.inFreeMode && (PlayerFlags.savedSlots & 1) == 0) {
                    menu.removeRow(1);
                }
                if (GameScreen.inFreeMode && (PlayerFlags.savedSlots & 1) > 0) {
                    menu.removeRow(1);
                    menu.addItem(new int[]{
                            201, 0, 0, 65629, 8, 0
                    }, 1);
                }
                return;

            case 8: return;
            case 12:
                HG.saveSettings();
                return;
            case 13: { // score and placed units summary
                // Set when any level from 0 to lastLevel has a free-mode best above zero. It
                // decides between a single placeholder line and a pair of lines for each such
                // level.
                boolean anyFreeRecord = false;
                for (int i = 0; i <= GameScreen.lastLevel; i++) {
                    if (GameScreen.freeModeBestDays[i] > 0) {
                        anyFreeRecord = true;
                    }
                }
                // Type 106 rows are spacers whose height comes out as row[3] pixels. The 17 in
                // text rows is Graphics.HCENTER | Graphics.TOP, used as the anchor.
                menu.addItem(new int[]{
                        106, 0, 0, 10
                });
                menu.addItem(new int[]{
                        101, 0, 0, Strings.addString(Strings.get(131145)), 17
                });
                menu.addItem(new int[]{
                        106, 0, 0, 10
                });
                // A best score of zero or less shows a fixed string instead of a number.
                if (GameScreen.bestScore <= 0) {
                    menu.addItem(new int[]{
                            102, 0, 0, Strings.addString(Strings.get(131150)), 17
                    });
                } else {
                    menu.addItem(new int[]{
                            102, 0, 0, Strings.addString(Strings.get(131149) + ": " + GameScreen.bestScore), 17
                    });
                }
                menu.addItem(new int[]{
                        106, 0, 0, 20
                });
                menu.addItem(new int[]{
                        101, 0, 0, Strings.addString(Strings.get(65622)), 17
                });
                if (!anyFreeRecord) {
                    menu.addItem(new int[]{
                            106, 0, 0, 10
                    });
                    menu.addItem(new int[]{
                            102, 0, 0, Strings.addString(Strings.get(65626)), 17
                    });
                } else {
                    // Only levels with a record get lines, labelled by string id i + 65537, so the
                    // label ids follow level order.
                    for (int i = 0; i <= GameScreen.lastLevel; i++) {
                        if (GameScreen.freeModeBestDays[i] > 0) {
                            menu.addItem(new int[]{
                                    106, 0, 0, 10
                            });
                            menu.addItem(new int[]{
                                    102, 0, 0, Strings.addString(Strings.get(i + 65537)), 17
                            }); // label for unit
                            menu.addItem(new int[]{
                                    102, 0, 0, Strings.addString(Strings.get(65627) + ": " + GameScreen.freeModeBestDays[i]), 17
                            }); // count for unit
                        }
                    }
                }
                // The left softkey is set only when at least one score or record was listed.
                if (GameScreen.bestScore <= 0 && !anyFreeRecord) return;

                menu.leftAction = 20494;
                menu.leftIcon = 3;
                return;
            }
            case 15: return;
            case 23: { // about screen
                // Anchor 20 is Graphics.TOP | Graphics.LEFT. The text is "(c) " followed by
                // characters 6 to 9 of a fixed string, inserted at position 0.
                menu.addItem(new int[]{
                        102, 0, 0, Strings.addString("(c) " + "24-03-2010 14:12:30".substring(6, 10)), 20
                    }, 0);
                // Version text comes from the MIDlet-Version application property and is inserted
                // at position 3.
                menu.addItem(new int[]{
                        102, 0, 0, Strings.addString(HG.midlet.getAppProperty("MIDlet-Version")), 20
                    }, 3);
                break;
            }
        }
    }

    // Update menu animations (leaves, balloons, scroll) per frame.
    public static void updateAnimations(MenuList menu) {
        // A null menu leaves every leaf, balloon and segment state untouched.
        if (menu == null) {
            return;
        }

        // ── Leaves around the logo ─────────────────────────────────────────────
        if (RandomSource.nextInt(5) == 0) {
            // On about one frame in five a leaf spawns into the first free slot. The search stops
            // only at a slot whose counter is 0, so one must exist.
            int slot = 0;
            while (leaves[slot][0] > 0) {
                slot++;
            }
            // With h and w as sprite 0's size, y falls in h/8 up to 7h/8. The upper half uses x
            // from w/4 to 3w/4 and the lower half from w/10 to 9w/10; with w 100 that is 25–74
            // above and 10–89 below.
            int leafY = Screen.spriteHeight(0) / 8 + RandomSource.nextInt(Screen.spriteHeight(0) * 6 / 8);
            int leafX;
            if (leafY < Screen.spriteHeight(0) / 2) {
                leafX = Screen.spriteWidth(0) / 4 + RandomSource.nextInt(Screen.spriteWidth(0) / 2);
            } else {
                leafX = Screen.spriteWidth(0) / 10 + RandomSource.nextInt((Screen.spriteWidth(0) << 3) / 10);
            }
            // The counter starts at 6, and the loop below already lowers it to 5 this frame. A
            // drawn leaf therefore shows frames 5 down to 1 of MapRenderer.leafFrames.
            leaves[slot][0] = 6;
            leaves[slot][1] = leafX;
            leaves[slot][2] = leafY;
        }
        for (int slot = 0; slot < leaves.length; slot++) {
            if (leaves[slot][0] > 0) {
                leaves[slot][0]--;
            }
        }

        // ── Balloons ───────────────────────────────────────────────────────────
        if (RandomSource.nextInt(4) == 0) {
            // On about one frame in four a balloon launches. If no slot is free, the search stops
            // at the last slot and reuses it.
            int slot = 0;
            while (balloons[slot][0] > 0 && slot < balloons.length - 1) {
                slot++;
            }
            // Kind 1 to 3 selects sprites 17 to 19 in paintScene.
            balloons[slot][0] = RandomSource.nextInt(3) + 1;
            // Launches from bottom centre, 20 pixels above the bottom edge, in hundredths of a
            // pixel.
            balloons[slot][1] = Screen.screenWidth / 2 * 100;
            balloons[slot][2] = (Screen.screenHeight - 20) * 100;
            // After the doubling below, vx ranges from -400 to 398 and vy from -1998 to -600. That
            // is up to about 4 pixels sideways and 6 to 20 pixels upward per frame.
            balloons[slot][3] = RandomSource.nextInt(400) - 200;
            balloons[slot][4] = -RandomSource.nextInt(700) - 300;
            balloons[slot][3] <<= 1;
            balloons[slot][4] <<= 1;
            // The animation frame counts down from the last entry.
            balloons[slot][5] = MapRenderer.balloonFrames.length - 1;
        }
        for (int slot = 0; slot < balloons.length; slot++) {
            // A balloon below the bottom edge gets kind 0. Slots with kind 0 that are still on
            // screen keep moving but are not drawn.
            if (balloons[slot][2] > Screen.screenHeight * 100) {
                balloons[slot][0] = 0;
            } else {
                balloons[slot][1] += balloons[slot][3];
                balloons[slot][2] += balloons[slot][4];

                // Gravity is added to vy each frame: 30 in mode 5, 40 otherwise. With vy -1000 and
                // gravity 40, a balloon rises for 25 frames before it falls.
                if (menu.mode == 5) {
                    balloons[slot][4] += 30;
                } else {
                    balloons[slot][4] += 40;
                }
                balloons[slot][5]--;
                if (balloons[slot][5] < 0) {
                    balloons[slot][5] = MapRenderer.balloonFrames.length - 1;
                }
            }
        }

        // ── Scroll sprite ──────────────────────────────────────────────────────
        if (menu.mode == 5 || menu.mode == 3) {
            // In modes 3 and 5, every frame re-aims the segment row just past the left edge at
            // -1200, twice the normal speed, with a one-frame pause.
            curtainTarget = 100;
            segmentRowTargetX = -(segmentRowWidth + segmentWidth + 1) * 100;
            pauseTimer = 1;
            segmentRowVelocity = -1200;
        } else {
            curtainTarget = 200;
        }
        // The start and both targets are multiples of 100, so stepping by 100 stops exactly on the
        // target.
        if (curtainTarget < curtainPos) {
            curtainPos -= 100;
        }
        if (curtainTarget > curtainPos) {
            curtainPos += 100;
        }
        // Mode 4 freezes the segment row and its animation, while the curtain above still moves.
        if (menu.mode != 4) {

            if (--frameIndex < 0) {
                frameIndex = MapRenderer.segmentFrames.length - 1;
            }
            // The row is either travelling toward its target or, once there, counting pauseTimer
            // down before picking its next move.
            if (segmentRowX == segmentRowTargetX) {
                if (--pauseTimer <= 0) {
                    int direction;
                    if (segmentRowX <= -((segmentRowWidth + segmentWidth) * 100)) {
                        // The count starts at 3 to 5. One 1-in-5 draw makes it 1 and a separate
                        // draw triples it, so 1, 3 to 5, 3, or 9 to 15 can result.
                        segmentCount = RandomSource.nextInt(3) + 3;
                        if (RandomSource.nextInt(5) == 0) {
                            segmentCount = 1;
                        }
                        if (RandomSource.nextInt(5) == 1) {
                            segmentCount *= 3;
                        }
                        // The width is recomputed first, then the row starts just off the left
                        // edge. With 4 segments the width is 136 and x is -(136 + 44) * 100 =
                        // -18000.
                        segmentRowX = -(((segmentRowWidth = segmentCount * (segmentWidth + segmentGap) + segmentGap) + segmentWidth) * 100);
                        segmentRowVelocity = 600;
                        direction = 2;
                    } else if (segmentRowX >= Screen.screenWidth * 100) {
                        segmentCount = RandomSource.nextInt(3) + 3;
                        if (RandomSource.nextInt(5) == 0) {
                            segmentCount = 1;
                        }
                        if (RandomSource.nextInt(5) == 1) {
                            segmentCount *= 3;
                        }
                        segmentRowWidth = segmentCount * (segmentWidth + segmentGap) + segmentGap;
                        segmentRowVelocity = -600;
                        direction = 2;
                    } else {
                        // When already centred, it leaves left (0) or right (4) with equal chance.
                        direction = RandomSource.nextInt(2) << 2; // 0 or 4
                    }
                    switch (direction) {
                        case 0: // leave to the left
                            segmentRowTargetX = -(segmentRowWidth + segmentWidth + 1) * 100;
                            pauseTimer = 1;
                            segmentRowVelocity = -600;
                            break;
                        case 2: // center
                            // With screenWidth 240 and width 136, the centre target is (120 - 68 -
                            // 4) * 100 = 4800; the half gap is -4 because segmentGap is -8.
                            segmentRowTargetX = (Screen.screenWidth / 2 - segmentRowWidth / 2 + segmentGap / 2) * 100;
                            // The row stays centred for 25 to 49 frames.
                            pauseTimer = RandomSource.nextInt(25) + 25;
                            break;
                        case 4: // leave to the right
                            segmentRowTargetX = (Screen.screenWidth + 1) * 100;
                            pauseTimer = 1;
                            segmentRowVelocity = 600;
                            break;
                    }
                }
            } else {
                // Moves only while not yet on the target.
                segmentRowX += segmentRowVelocity;
            }
            // Clamp to target if overshot
            if (segmentRowX > segmentRowTargetX && segmentRowVelocity > 0 || segmentRowX < segmentRowTargetX && segmentRowVelocity < 0) {
                // Snapping makes the equality test above hold next frame even when the velocity
                // does not divide the distance evenly.
                segmentRowX = segmentRowTargetX;
            }
        }
    }

    /**
     * Sets margins by mode. Mode 3 uses a quarter of the screen height top and bottom, 80 each on
     * a 320-pixel screen, and turns off the background.
     */
    public static void setLayout(MenuList menu) {
        switch (menu.mode) {
            case 3:
                menu.marginLeft = 20;
                menu.marginRight = 20;
                menu.marginTop = menu.marginBottom = Screen.screenHeight / 4;
                menu.showBackground = false;
                return;
            case 5:
                menu.marginLeft = 24;
                menu.marginRight = 24;
                menu.marginBottom = 48;
                // Leaves room for the title, which paintMenu draws in font 0.
                menu.marginTop = 16 + Screen.fontHeight(0);
                return;
            default:
                menu.marginLeft = 32;
                menu.marginRight = 24;
                // Matches paintMenu, which draws the logo at y 12 with its full height below.
                if (showLogo) {
                    menu.marginTop = Screen.spriteHeight(0) + 12;
                } else {
                    menu.marginTop = 36;
                }
                menu.marginBottom = 48;
                return;
        }
    }

    /**
     * Only events 15 and 16 have an effect; any other event is ignored.
     */
    public static void handleAppEvent(int event) {
        switch (event) {
            case 15:
                HG.startAudio();
                return;
            case 16:
                HG.stopAudio();
        }

    }

    /**
     * Types 1 to 3 are copied into menu state and return false. These are the title text, and the
     * left or right softkey action, argument and icon from row[4], row[5] and row[3]. Any other
     * type returns true.
     */
    public static boolean handleItem(MenuList menu, int type, int[] row) {
        switch (type) {
            case 1: // title
                menu.setTitle(Strings.get(row[3]));
                return false;
            case 2: // left softkey
                menu.leftAction = row[4];
                menu.leftArg = row[5];
                menu.leftIcon = row[3];
                return false;
            case 3: // right softkey
                menu.rightAction = row[4];
                menu.rightArg = row[5];
                menu.rightIcon = row[3];
                return false;
            default:
                return true;
        }
    }

    // ── Menu item creation ──────────────────────────────────────────────────

    public static Object createItem(MenuList menu, int idx, int type, int[] row) {
        // Each case stores the row's pixel height in row[1]. It returns the label or wrapped-text
        // object, or null for rows drawn straight from their array.
        switch (type) {
            case 101:
                Object item = menu.createLabel(idx, Strings.get(row[3]), 1);
                // Title labels get 10 pixels under their lines; three lines of a 12-pixel font
                // give 46.
                row[1] = MenuList.textsOf(item).length * Screen.fontHeight(1) + 10;
                return item;
            case 102:
                item = menu.createLabel(idx, Strings.get(row[3]), 1);
                row[1] = MenuList.textsOf(item).length * Screen.fontHeight(1);
                return item;
            case 103:
                // Type 103 text is built from row[5] and row[3] rather than from a single string
                // id.
                item = menu.createLabel(idx, HG.controlsLine(row[5], row[3]), 1);
                row[1] = MenuList.textsOf(item).length * Screen.fontHeight(1);
                return item;
            case 104:
                // A sprite row as tall as sprite row[3]; paintItem draws its frame row[4].
                row[1] = Screen.spriteHeight(row[3]);
                return null;
            case 105: { // image with wrapped text
                int imageType = row[3];
                int imageFrame = row[4];
                int textId = row[5];
                int lineHeight = Screen.fontHeight(1);
                int sideLines = 0; // text lines placed beside the image
                int imgW = 0;
                int imgH = 0;
                if (Screen.hasImage(imageType)) {
                    imgW = Screen.frameWidth(imageType, imageFrame);
                    imgH = Screen.frameHeight(imageType, imageFrame);
                    // Text goes beside the image only when more than 40 pixels remain after the
                    // image and a 5-pixel gap. sideLines covers the image height plus one line, so
                    // a 30-pixel image with 12-pixel lines gives 3. paintItem repeats this test,
                    // so the two must change together.
                    if (menu.width - imgW - 5 > 40) {
                        sideLines = imgH / lineHeight + 1;
                    }
                }
                Object wrapped = menu.createWrapped(idx, Strings.get(textId), 1, menu.width, sideLines, imgW + 5);
                if (sideLines == 0) {
                    // Stacked layout: all text lines plus the image height, plus 5 for the gap
                    // when an image exists.
                    row[1] = MenuList.textsOf(wrapped).length * lineHeight + imgH;
                    if (Screen.hasImage(imageType)) {
                        row[1] += 5;
                    }
                } else {
                    // Side layout: whichever of text and image is taller.
                    row[1] = Math.max(MenuList.textsOf(wrapped).length * lineHeight, imgH);
                }
                return wrapped;
            }
            case 106: // spacer
                row[1] = (row[3] << 2) / 4;
                return null;
            case 201:
            case 202: // action item
                // Action rows are one font-2 line plus 11 pixels.
                row[1] = Screen.fontHeight(2);
                row[1] += 11;
                String s = Strings.get(row[3]);
                // When normalizing changes the text, row[3] is swapped for the id that
                // Strings.getStringId returns for the normalized text. Painting uses that id from
                // then on.
                if (!Strings.normalize(s).equals(s)) {
                    row[3] = Strings.getStringId(Strings.normalize(Strings.get(row[3])), false);
                }
                return null;
            case 203: // sub-item
                // Label text comes from string id row[6], or is null when row[6] is -1.
                // measureItem grows this row by those lines when it is focused.
                item = menu.createLabel(idx, row[6] != -1 ? Strings.get(row[6]) : null, 2);
                row[1] = Screen.fontHeight(2);
                row[1] += 4;
                return item;
            case 204: // toggle item
                row[1] = Screen.fontHeight(2) + 8;
                row[1] += 4;
                if (row[5] != -1) {
                    // row[7] is the check state: 1 when setting row[5] currently equals row[6], so
                    // each toggle row stands for one value of a setting. It is skipped when row[5]
                    // is -1.
                    row[7] = HG.getSetting(row[5]) == row[6] ? 1 : 0;
                }
                return null;
            case 205: // slider item
                row[1] = Screen.fontHeight(2);
                row[1] += 4;
                row[1] += Screen.fontHeight(2);
                // Slider rows hold min in row[3], max in row[4], the value in row[5], the setting
                // id in row[6], the step in row[7] and the step count in row[8]. The value is
                // reloaded from the setting here.
                row[5] = HG.getSetting(row[6]);
                // A zero step count is derived from the step, otherwise the step is derived from
                // the count. Range 0–100 with step 10 gives 10 steps; a count of 4 gives step 25.
                if (row[8] == 0) {
                    row[8] = (row[4] - row[3]) / row[7];
                } else {
                    row[7] = (row[4] - row[3]) / row[8];
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Only focused type-203 rows change height, growing by one font-2 line per text line so the
     * extra text painted by paintItem fits.
     */
    public static void measureItem(MenuList menu, int idx, int type, int[] row, boolean focused) {
        switch (type) {
            case 203: // sub-item height
                row[1] = Screen.fontHeight(2);
                row[1] += 4;
                if (focused && menu.getTexts(idx) != null) {
                    row[1] += menu.getTexts(idx).length * Screen.fontHeight(2);
                }
        }

    }

    /**
     * A checked toggle writes its value row[6] to setting row[5], and an unchecked one writes 0.
     * For row[6] 2, checked stores 2 and unchecked stores 0. Always returns false.
     */
    public static boolean applyItem(int type, int[] row) {
        switch (type) {
            case 204: // toggle item
                int value = row[7] != 0 ? row[6] : 0;
                HG.setSetting(row[5], value);
                break;
        }
        return false;
    }

    // ── Slider key handling ─────────────────────────────────────

    public static boolean adjustSlider(MenuList menu, int type, int[] sliderRow, int key) {
        // Key 3 lowers and key 4 raises the setting by row[7], clamped to row[3]..row[4]. For
        // example, value 90 with step 25 and max 100 becomes 100. Other keys leave the value
        // unchanged.
        switch (type) {
            case 205: {
                int value = HG.getSetting(sliderRow[6]);
                switch (key) {
                    case 3: // decrease
                        if ((value -= sliderRow[7]) < sliderRow[3]) {
                            value = sliderRow[3];
                        }
                        break;
                    case 4: // increase
                        if ((value += sliderRow[7]) > sliderRow[4]) {
                            value = sliderRow[4];
                        }
                        break;
                }
                // An unchanged value means no setting write and no preview.
                if (sliderRow[5] == value) {
                    return false;
                }
                sliderRow[5] = value;
                HG.setSetting(sliderRow[6], value);
                int linkedId = -1; // setting reset when this one changes
                // Settings 4 and 5 exclude each other. Changing one plays a preview and resets the
                // other's slider, if it is on this menu, to its minimum; setting 5 stops all sound
                // before previewing track 11.
                switch (sliderRow[6]) {
                    case 4:
                        linkedId = 5;
                        Sound.playPreview(sliderRow[6], previewMusicTrack());
                        break;
                    case 5:
                        linkedId = 4;
                        Sound.stopAll();
                        Sound.playPreview(sliderRow[6], 11);
                        break;
                }
                if (linkedId != -1) {
                    // Only the first matching slider row is reset.
                    for (int i = 0; i < menu.rowCount(); i++) {
                        int[] row = menu.getRow(i);
                        if (row[0] == 205 && row[6] == linkedId) {
                            HG.setSetting(row[6], row[3]);
                            row[5] = row[3];
                            break;
                        }
                    }
                }
                break;
            }
        }
        return false;
    }

    // ── Slider drag update ───────────────────────────────────────────────────

    public static boolean updateSlider(MenuList menu, int dragX, int[] sliderRow) {
        switch (sliderRow[0]) {
            case 205: { // slider
                int step = sliderRow[7];
                // The drag position becomes a percentage of the menu width, clamped to 0–100,
                // mapped into row[3]..row[4] and rounded down to a multiple of the step. menu.x
                // 20, width 200 and dragX 120 give 50%, which is 50 for range 0–100 and 40 with
                // step 20.
                int value = (dragX - menu.x) * 100 / menu.width; // percent of the bar
                if (value < 0) {
                    value = 0;
                } else if (value > 100) {
                    value = 100;
                }
                value = sliderRow[3] + (sliderRow[4] - sliderRow[3]) * value / 100;
                if (step > 1) {
                    value = value / step * step;
                }
                // Unlike adjustSlider, the value is written and previewed even when it has not
                // changed.
                sliderRow[5] = value;
                HG.setSetting(sliderRow[6], value);
                int linkedId = -1;
                switch (sliderRow[6]) {
                    case 4:
                        linkedId = 5;
                        Sound.playPreview(sliderRow[6], previewMusicTrack());
                        break;
                    case 5:
                        linkedId = 4;
                        Sound.stopAll();
                        Sound.playPreview(sliderRow[6], 11);
                        break;
                }
                if (linkedId != -1) {
                    // The linked setting is zeroed first, then set to its slider's minimum when
                    // that slider row is found on this menu.
                    HG.setSetting(linkedId, 0);
                    for (int i = 0; i < menu.rowCount(); i++) {
                        int[] row = menu.getRow(i);
                        if (row[0] == 205 && row[6] == linkedId) {
                            HG.setSetting(row[6], row[3]);
                            row[5] = row[3];
                            break;
                        }
                    }
                }
                break;
            }
        }
        return false;
    }

    // ── Scene painting ──────────────────────────────────────────────────────

    // Paint background, balloons, ground strip and optionally the scrolling segments.
    public static void paintScene(Graphics g, boolean drawSegments) {
        // The full-screen fill comes first because nothing else clears the frame.
        g.setColor(0x3c0030);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        for (int i = 0; i < balloons.length; i++) {
            if (balloons[i][0] > 0) {
                // The frame comes from the slot's countdown, kind picks sprite 16 + kind, and
                // positions are divided back from hundredths of a pixel.
                int frame = MapRenderer.balloonFrames[balloons[i][5]];
                Screen.drawSprite(g, balloons[i][1] / 100, balloons[i][2] / 100, 17 + balloons[i][0] - 1, frame, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        // Sprite 15 is tiled along the bottom edge at its own width, then sprite 14 is centred
        // over it.
        for (int i = 0; i < Screen.screenWidth; i += Screen.spriteWidth(15)) {
            Screen.drawSprite(g, i, Screen.screenHeight, 15, 0, Graphics.BOTTOM | Graphics.LEFT);
        }
        Screen.drawSprite(g, Screen.screenWidth / 2, Screen.screenHeight, 14, 0, Graphics.BOTTOM | Graphics.HCENTER);
        if (drawSegments) {
            int segX = segmentRowX / 100;
            for (int i = 0; i < segmentCount; i++) {
                Screen.drawSprite(g, segX, Screen.screenHeight - 20, 13, 0, Graphics.LEFT | Graphics.VCENTER);
                // Indexing from the end turns the countdown frameIndex into forward playback.
                Screen.drawSprite(g, segX, Screen.screenHeight - 20, 12, MapRenderer.segmentFrames[MapRenderer.segmentFrames.length - frameIndex - 1], Graphics.BOTTOM | Graphics.LEFT);
                segX += Screen.spriteWidth(12) - 8;
            }
        }
    }

    // Clear the background only.
    public static void paintBackdrop(Graphics g) {
        // A plain fill in a slightly different colour from paintScene, with no sprites.
        g.setColor(0x3d003c);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    public static void paintMenuBackground(Graphics g) {
        // The menu background always includes the segment row.
        paintScene(g, true);
    }

    // ── Menu rendering ───────────────────────────────────────────────────────

    // Paint menu body (background, logo or panel, items) for the current mode.
    public static void paintMenu(Graphics g, MenuList menu) {
        // Draws the title across the full screen width in font 0.
        if (menu.getTitle() != null) {
            menu.drawTitle(g, Screen.screenWidth, Screen.fontHeight(0), Screen.paletteColor(10), Screen.paletteColor(11));
        }
        // yAdj shifts where drawItems starts; only mode 4 changes it.
        int yAdj = 0;
        switch (menu.mode) {
            case 3: // dialog box
                g.setColor(0x808080);
                // The panel is inset by half of sprite 318's size on each side.
                Screen.drawPanel(g,
                        menu.x + Screen.spriteWidth(318) / 2, menu.y + Screen.spriteHeight(318) / 2,
                        menu.width - 1 * Screen.spriteWidth(318), menu.height - 1 * Screen.spriteHeight(318),
                        318, 0xd353af, false);
                break;
            case 4: {
                // Mode 4 starts 70 pixels above mid-screen and moves up by any shortfall between
                // the space below and the content height. With screenHeight 320, menu.y 0,
                // menu.height 320 and a 60-pixel sprite 0, spare is 320 - (90 + 35 + 60) = 135, so
                // 175 pixels of content lift yAdj from 90 to 50.
                yAdj = Screen.screenHeight / 2 - 70;
                int spare = menu.y + menu.height - (yAdj + 35 + Screen.spriteHeight(0));
                int contentHeight = menu.getContentHeight();
                if (spare < contentHeight) {
                    yAdj += spare - contentHeight;
                }
                if (Screen.hasImage(1)) {
                    Screen.drawIcon(g, Screen.screenWidth / 2, yAdj - 44, 1);
                }
                // The icon sits 44 pixels above yAdj, and the items start 20 pixels below it.
                yAdj += 20;
                break;
            }
            case 5:
                // Mode 5 draws only the title and items.
                break;
            default:
                // Leaves are drawn only when the logo image exists. They are positioned from its
                // left edge and its top at y 12, and each leaf's countdown indexes leafFrames.
                if (Screen.hasImage(0)) {
                    Screen.drawIcon(g, Screen.screenWidth / 2, 12, 0);
                    int logoX = Screen.screenWidth / 2 - Screen.spriteWidth(0) / 2;

                    for (int i = 0; i < leaves.length; i++) {
                        if (leaves[i][0] > 0) {
                            int frame = MapRenderer.leafFrames[leaves[i][0]];
                            Screen.drawSprite(g, logoX + leaves[i][1], 12 + leaves[i][2], 16, frame, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
                break;
        }
        menu.drawItems(g, yAdj);
    }

    // Paint arrow indicators, soft-key icons and the transition.
    public static void paintArrows(Graphics g, MenuList menu) {
        // paintItem narrows the clip to the menu area, so it is reset before drawing along the
        // bottom edge.
        Screen.resetClip(g);
        // The down arrow (frame 6 of sprite 2) sits just right of centre and the up arrow (frame
        // 5) just left of it.
        if (menu.canScrollDown) {
            Screen.drawArrow(g, Screen.screenWidth / 2 + 2, Screen.screenHeight, 2, 6);
        }
        if (menu.canScrollUp) {
            Screen.drawArrow(g, Screen.screenWidth / 2 - 2 - Screen.spriteWidth(2), Screen.screenHeight, 2, 5);
        }
        // Softkey icons appear only for actions other than -1, with frames from leftIcon and
        // rightIcon.
        if (menu.leftAction != -1) {
            Screen.drawArrow(g, 1, -1 + Screen.screenHeight, 2, menu.leftIcon);
        }
        if (menu.rightAction != -1) {
            Screen.drawArrow(g, Screen.screenWidth - Screen.spriteWidth(2) - 1, Screen.screenHeight - 1, 2, menu.rightIcon);
        }
        // The curtain transition is drawn from curtainPos only when HG.getMode() returns 0.
        if (HG.getMode() == 0) {
            GameScreen.paintTransition(g, curtainPos, 0);
        }
    }

    // ── MenuList paint item callback ────────────────────────────────────────

    public static void paintItem(Graphics g, MenuList menu, int y, int idx, int type, boolean alt, boolean focused, int[] row) {
        // Clipping to the menu area cuts partly scrolled rows at its top and bottom edges.
        g.setClip(0, menu.y, Screen.screenWidth, menu.height);
        switch (type) {
            case 101:
                // Titles are always centred in font 1; row[4] is not used here.
                menu.drawText(g, menu.getTexts(idx), 1, Graphics.HCENTER, 1, Screen.paletteColor(10), Screen.paletteColor(11));
                break;
            case 102:
            case 103: {
                int textColor = alt ? Screen.paletteColor(16) : Screen.paletteColor(13);
                // row[4] is the anchor, such as 17 for centred text.
                menu.drawText(g, menu.getTexts(idx), 1, row[4], 0, textColor, 0);
                break;
            }
            case 104: {
                // The type and idx parameters are reused as the sprite and frame numbers.
                type = row[3];
                idx = row[4];
                Screen.drawFrame(g, menu.x, y, type, idx);
                break;
            }
            case 105: { // image + wrapped text item
                int image = row[3];
                int frame = row[4];
                int lineHeight = Screen.fontHeight(1);
                int imgW = 0;
                int imgH = 0;
                int sideLines = 0;
                String[] texts = menu.getTexts(idx);
                if (Screen.hasImage(image)) {
                    imgW = Screen.frameWidth(image, frame);
                    imgH = Screen.frameHeight(image, frame);
                    if (menu.width - imgW - 5 > 40) {
                        sideLines = imgH / lineHeight + 1;
                    }
                }
                if (sideLines != 0) {
                    // image on the left, first lines of text beside it
                    Screen.drawSprite(g, MenuList.textX, y, image, frame, Graphics.TOP | Graphics.LEFT);
                    MenuList.textX += imgW + 5;
                    menu.drawText(g, texts, 0, sideLines, 1, Graphics.LEFT, 0, alt ? Screen.paletteColor(16) : Screen.paletteColor(13), 0);
                    MenuList.textX -= imgW + 5;
                    MenuList.textY += sideLines * lineHeight;
                } else if (Screen.hasImage(image)) {
                    // image centered above the text
                    Screen.drawSprite(g, MenuList.textX + MenuList.rowWidth / 2, y, image, frame, Graphics.TOP | Graphics.HCENTER);
                    // Stacked layout: text starts 5 pixels below the image.
                    MenuList.textY += imgH + 5;
                }
                // Draws the lines from sideLines to the end; without the side layout that is every
                // line.
                menu.drawText(g, texts, sideLines, texts.length, 1, Graphics.LEFT, 0, alt ? Screen.paletteColor(16) : Screen.paletteColor(13), 0);
                break;
            }
            case 201: // action item
            case 202: // action item
            case 203: // sub-item label
            case 204:{ // toggle item
                switch (type) {
                    case 201:
                    case 202:
                    case 203:
                    case 204:
                        if (focused) {
                            // The focus highlight is two nested full-width bands in different
                            // colours, both inside the row height.
                            g.setColor(0xd353af);
                            g.fillRect(0, MenuList.textY + 2 - 1, Screen.screenWidth, MenuList.rowHeight - 2 - 2 + 1);
                            g.setColor(0x8e007e);
                            g.fillRect(0, MenuList.textY + 4 - 1, Screen.screenWidth, MenuList.rowHeight - 8 + 1);
                        }
                        // Insets the text box by 4 pixels each side and by 1 at top and bottom,
                        // then recomputes its vertical centre.
                        MenuList.textX += 4;
                        MenuList.textY += 1;
                        MenuList.rowWidth -= 8;
                        MenuList.rowHeight -= 2;
                        MenuList.rowCenterY = MenuList.textY + MenuList.rowHeight / 2;
                        break;
                }

                switch (type) {
                    case 204: { // toggle box
                        int boxW = Screen.spriteWidth(3);
                        // Checked toggles (row[7] not 0) use frame 0 and unchecked ones frame 1.
                        // The label then starts past the box plus 10 pixels.
                        Screen.drawSprite(g, MenuList.textX + 6 + boxW / 2, MenuList.rowCenterY, 3, row[7] == 0 ? 1 : 0, Graphics.HCENTER | Graphics.VCENTER);
                        MenuList.textX += boxW + 10;
                        MenuList.rowWidth -= boxW + 10;
                        break;
                    }
                }
                int labelColor;
                int labelEffectColor;
                // Alt rows of type 202 use palette 7/8 when focused and 5/6 otherwise; other alt
                // rows use 16/17. Non-alt rows use palette 21 with no effect colour.
                if (alt) {
                    if (focused) {
                        if (type == 202) {
                            labelColor = Screen.paletteColor(7);
                            labelEffectColor = Screen.paletteColor(8);
                        } else {
                            labelColor = Screen.paletteColor(16);
                            labelEffectColor = Screen.paletteColor(17);
                        }
                    } else if (type == 202) {
                        labelColor = Screen.paletteColor(5);
                        labelEffectColor = Screen.paletteColor(6);
                    } else {
                        labelColor = Screen.paletteColor(16);
                        labelEffectColor = Screen.paletteColor(17);
                    }
                } else {
                    labelColor = Screen.paletteColor(21);
                    labelEffectColor = 0;
                }
                menu.drawText(g, Strings.get(row[3]), Graphics.HCENTER | Graphics.VCENTER, labelColor, labelEffectColor, focused);
                // A focused 203 row also shows its extra lines one and a half lines below the
                // label, matching measureItem's added height.
                if (type == 203 && focused) {
                    MenuList.textY += Screen.fontHeight(2) * 3 / 2;
                    menu.drawText(g, menu.getTexts(idx), 2, Graphics.LEFT | Graphics.VCENTER, 0, alt ? Screen.paletteColor(16) : Screen.paletteColor(13), 0);
                }
                break;
            }
            case 205: { // slider item
                MenuList.rowCenterY = y;
                // The knob treats row[4] as full scale. With menu width 200 the bar is 176 wide,
                // and value 50 of max 100 puts the knob 84 pixels in, drawn at textX + 12 + 84.
                int percent = row[5] * 100 / row[4];
                int barW = menu.width - 24;
                if (focused) {
                    g.setColor(0xd353af);
                    g.fillRect(0, MenuList.textY + 2, Screen.screenWidth, MenuList.rowHeight - 2 - 2);
                    g.setColor(0x8e007e);
                    g.fillRect(0, MenuList.textY + 4, Screen.screenWidth, MenuList.rowHeight - 8);
                }
                Screen.drawBar(g, MenuList.textX + 8, MenuList.textY + MenuList.rowHeight / 2 - Screen.spriteHeight(4) / 2, barW, 4);
                int knobX = (barW - 8) * percent / 100;
                Screen.drawSprite(g, MenuList.textX + 12 + knobX, MenuList.textY + MenuList.rowHeight / 2, 5, 0, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

    }

    /**
     * Eight setting bytes with 1 at indices 1 and 6 and 0 elsewhere. New byte arrays already hold
     * 0, so the explicit zeros change nothing.
     */
    public static byte[] defaultSettings() {
        byte[] bytes = new byte[8];
        bytes[6] = 1;
        bytes[7] = 0;
        bytes[1] = 1;
        bytes[2] = 0;
        bytes[0] = 0;
        return bytes;
    }

    /**
     * Gives the track for the setting-4 preview. When previewsMenuMusic() is false it starts track
     * 2 itself and returns 2; otherwise it returns 1 without playing anything.
     */
    public static int previewMusicTrack() {
        if (!HG.getMidlet().previewsMenuMusic()) {
            Sound.playMusic(2);
            return 2;
        }
        return 1;
    }
}
