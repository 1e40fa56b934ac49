/*
 * Drives the in-game screen from shared static state: update runs each tick, the key and pointer
 * handlers change that state, and paintGame draws it. Each tick eases the camera toward its target
 * and refreshes the tile under the cursor. Unless a dialog is open or the map is busy, it then
 * advances the day clock, the units, visitor and applicant spawning, and the stage and day-end
 * checks. The overlay flags (build menu, building panel, research list, staff pick, look editor,
 * info, battles, dialog) decide what each input does, and pointer releases reuse the key paths by
 * sending synthetic key codes. initScreen(0) must run before loadLevel(0), because loadLevel fills
 * the rating limits and the background image that initScreen allocates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

  /**
   * Camera offset handed to MapRenderer.drawMap. When the camera follows the cursor, update moves
   * scrollX and cursorX by opposite amounts, so scrollX + cursorX (the map point under the cursor)
   * stays fixed.
   */
  public static int scrollX;

  public static int scrollY;

  /**
   * Bounds for scrollX. When easing overshoots one, update hands the overshoot back to cursorX and
   * targetScrollX, unless freeScrollX is set.
   */
  public static int minScrollX;

  public static int maxScrollX;

  public static int minScrollY;

  public static int maxScrollY;

  public static int viewMarginX;

  public static int viewMarginY;

  public static int viewMarginSize;

  /**
   * Tile window around the view center, recomputed every tick in update. All four are -1 right
   * after a level loads and whenever the center tile lies outside every zone.
   */
  public static int drawMinX;

  public static int drawMinY;

  public static int drawMaxX;

  public static int drawMaxY;

  /**
   * Screen point the cursor is pulled back toward. loadLevel sets it to the screen midpoint, and
   * key presses and key 21 snap the cursor onto it.
   */
  public static int viewCenterX;

  public static int viewCenterY;

  /**
   * Step multiplier for the cursor keys. Each press moves 4 * panSpeedLevel pixels and then raises
   * the level by one, up to maxPanSpeed. resetInputState drops it back to defaultPanSpeed.
   */
  private static int panSpeedLevel = 1;

  private static int defaultPanSpeed = 1;

  private static int maxPanSpeed = 4;

  /**
   * Cursor position in screen pixels; update derives tileColumn, tileRow and cursorZone from it
   * every tick.
   */
  public static int cursorX = Screen.screenWidth / 2;

  public static int savedCursorX;

  /**
   * Map column under the cursor, taken as packedTileIndex % 128; it stays -1 until the first tick.
   */
  public static int tileColumn = -1;

  public static int tileRow = -1;

  public static int cursorY = Screen.screenHeight / 2;

  public static int savedCursorY;

  /**
   * Unit the staff pick centers on; it is 0 when the pick follows a building slot instead of a
   * staff unit.
   */
  public static int trackedUnit = -1;

  /**
   * Scroll position the camera eases toward. Each tick scrollX covers half the remaining gap, and
   * at least one pixel.
   */
  public static int targetScrollX;

  public static int targetScrollY;

  public static int savedScrollX;

  public static int savedScrollY;

  // packed as row * 128 + column
  private static int packedTileIndex;

  /**
   * Zone index of the cursor tile, from MapManager.zoneAt. The fire key either acts inside this
   * zone or offers to buy it, depending on the zone's flags.
   */
  public static int cursorZone;
  public static int selectedSlot;

  public static int selectedBuildingType;

  public static int playerState;

  public static int playerWorkSlot;

  public static int pendingTargetX;

  public static int playerWorkKind;

  public static int playerWorkId;

  public static int maxEnergy = 100;

  /**
   * When set, update pins scrollX to the midpoint of its bounds and skips bound clamping on that
   * axis.
   */
  public static boolean freeScrollX;

  public static boolean freeScrollY;

  public static boolean showHud = true;

  /**
   * Counts ticks in the running state and wraps to 0 after 999999.
   */
  public static int tickCounter = 0;
  /**
   * Counts down on each unpaused tick and restarts at 10000 once it drops below 0. Its parity
   * halves the simulation rate during battles, and its remainder paces the stat 3 decay.
   */
  public static int tickCountdown = 1000000;

  public static int loadedLevel;
  public static boolean inCampaign = false;

  public static boolean inFreeMode = false;

  public static boolean firstLevelFlag = false;

  public static int stageIndex = 0;

  public static int levelIndex = 0;

  /**
   * Money shown to the player. pendingMoney flows into it over several ticks instead of all at
   * once.
   */
  public static int budget = 500;

  /**
   * Consecutive day ends that began with a negative budget. Once it reaches 2, the day-end message
   * is 15 instead of 11.
   */
  public static int debtDays = 0;

  public static int playerLook = 0;

  /**
   * Signed amount still to be moved into budget. Once pendingMoneyDelay has run out, update moves
   * about a third of it per tick.
   */
  public static int pendingMoney = 0;

  /**
   * Ticks to wait before pendingMoney starts flowing into budget.
   */
  public static int pendingMoneyDelay = 0;

  public static int dayNumber = 0;

  /**
   * Days counted across a whole campaign. It is reset only when level 0 starts, and it becomes
   * bestScore when the last level is won in fewer days.
   */
  public static int campaignDays = 0;

  public static int baseSpeed = 30;
  /**
   * Ticks per in-game day; the day closes when dayTimer reaches this value.
   */
  public static int dayLength = 1200;

  public static int dayTimer = 0;

  /**
   * Ticks left before the next visitor spawn. It only counts down while the visitor count is under
   * the rate cap and the rating meets the stage minimum.
   */
  public static int spawnCountdown = 0;
  /**
   * Counts down once per simulation tick; applicant spawning is checked only once it reaches 0.
   */
  public static int spawnDelay = 0;
  public static int tileVariant = 0;
  public static int scoreDelta = 0;

  public static int pendingHits = 0;

  public static int comboCount = 0;

  public static int shotCount = 0;

  public static int killCount = 0;
  public static int roundScore = 0;
  public static int menuSelection = 0;

  public static int prevMenuSelection = 0;
  public static int idleTimer = 0;

  public static int animPhase = 0;
  public static int hitsTaken = 0;

  public static int playerDanceWins = 0;
  public static int moneyEarned = 0;
  public static int moneyLost = 0;

  public static int missCount = 0;

  public static int movesLearned = 0;

  public static int songsLearned = 0;

  public static int goodsInvented = 0;

  public static int effectTimer = 0;

  public static int flashTimer = 0;

  public static int shakeTimer = 0;

  public static int pulseTimer = 0;

  public static int slowTimer = 0;

  public static int stunTimer = 0;

  public static int freezeTimer = 0;

  public static int burstTimer = 0;

  public static int trapTimer = 0;
  public static int ammo = 0;
  public static int armor = 0;

  public static int powerLevel = 0;

  public static int jobEarnings = 0;

  public static int rangeLevel = 0;

  /**
   * Stage whose spawning rows free mode uses for its upper thresholds and delays, and the last
   * stage its applicant scan looks at.
   */
  public static int lastStageIndex = 0;

  /**
   * Marked building slot, -1 after a level loads. If a move starting from markedX/markedY is
   * confirmed, the mark follows the building to its new tile.
   */
  public static int markedSlot = -1;

  public static int markedX;
  public static int markedY;

  public static int lastMoveResearched;
  public static int lastSongResearched;

  public static int lastGoodsResearched;
  public static int goldReserve = 0;
  /**
   * Day count from which a day end leads to message 15; free mode sets it to 99999.
   */
  public static int dayLimit = 0;

  public static int holdTimer = 0;
  public static int leakCount = 0;
  public static int stockA = 0;

  public static int stockB = 0;

  public static int stockC = 0;

  public static int stockD = 0;

  public static int queueSize = 0;

  public static int lastWaveSize = 0;

  public static int unitCap = 0;
  public static int buildCount = 0;
  public static int sellCount = 0;

  public static int repairCount = 0;

  public static int upgradeCount = 0;
  public static int tapCount = 0;

  public static int gestureHoldTicks = 0;

  public static int gestureId = 0;
  public static int gestureCount = 0;
  public static int lastGesture = 0;
  public static int pressTicks = 0;
  public static int dialogPrice = 0;
  public static int dialogWage = 0;

  /**
   * Zone the last fire press landed in. It is assigned inside the fire handler's condition and
   * kept for the purchase dialog that message 4 opens.
   */
  public static int zoneToBuy = 0;

  public static int rating = 0;
  public static int maxRating = 0;
  public static int[] ratingStats;
  public static int[] ratingLimits;
  /**
   * Seven-slot ring buffers indexed by dayNumber % 7, holding one week of daily figures. At each
   * day end the next day's slot is cleared before it is reused.
   */
  public static int[] dailyCosts;
  public static int[] dailyIncome;
  public static int[] dailyShopSales;
  public static int[] dailyJobIncome;
  public static int[] dailyRunningCosts;
  public static int[] dailyWages;
  public static int[] dailyBonus;
  public static int[] dailyRestockCosts;
  public static int[] dailyUpgrades;
  public static int[] dailyRatings;
  /**
   * Index of the final level. freeModeBestDays and the completed-level bitmask cover levels 0
   * through lastLevel.
   */
  public static int lastLevel = 6;

  public static int[] lookChoices;
  /**
   * Option counts for each look part, in rows 0 and 1. The look editor cycles each choice modulo
   * row 0.
   */
  public static int[][] lookOptionCounts;
  public static int initialRuleCount;
  public static int lookPart;

  public static int[] rowSums;
  public static int pendingHeal;
  public static int messageTimer;
  /**
   * Tick period of the stat 3 decay in update. It is used as a modulus there, so it must be
   * positive before a level runs.
   */
  public static int blinkPeriod;
  /**
   * Overlay mode flags. The key and pointer handlers test them in a fixed order for each key, so
   * when several are set the earlier test wins.
   */
  public static boolean isBuildMode = false;
  public static boolean isMoveMode = false;
  public static boolean isBuildMenu = false;
  public static boolean isBuildingPanel = false;
  public static boolean isDanceBattle = false;
  public static boolean isMusicBattle = false;
  public static boolean isResearchList = false;
  public static boolean isStaffPick = false;
  public static boolean staffPanelOpen = false;
  public static boolean isInfoMode = false;
  public static boolean isLookEditor = false;
  public static boolean dayEnded = false;
  public static boolean lookPending = false;
  public static boolean cameraMovedFlag = false;
  /**
   * Set while a touch owns the cursor. update then stops pulling the cursor toward the view center
   * and stops clamping it to the screen. Directional keys end the drag by snapping the cursor back
   * to the center.
   */
  public static boolean cameraDragging = false;
  public static boolean isDialogOpen = false;
  /**
   * Id of the message the dialog is showing. The dialog close path in update and the back key both
   * branch on it.
   */
  public static int messageId = -1;
  public static int dialogTop = 0;
  public static boolean hasTarget = false;
  public static int lastPressX = 0;
  public static int lastPressY = 0;
  /**
   * Selects what confirming a staff pick does: 0 assigns the chosen staff entry, 1 sends the
   * player to work with the chosen profile.
   */
  public static int staffPickMode = 0;
  public static boolean tileHighlightOn = false;
  public static boolean keepFacing = false;
  public static int placementType;
  public static int facing;
  public static int facingCount;
  public static int dragSourceStock;
  /**
   * Highlight strength of the money display, from 0 to 30. It rises by 6 per tick while money is
   * flowing and falls by 6 per tick otherwise.
   */
  public static int moneyFlashTimer;
  public static int stat3FlashTimer;
  public static int dragSourceX;
  public static int dragSourceY;
  public static int dragSourceFacing;
  /**
   * Fewest campaign days taken to finish the last level; -1 means no score is recorded yet.
   */
  public static int bestScore;
  public static int[] freeModeBestDays;
  public static boolean completeStageCheat = false;
  /**
   * Set by command 12. The next time a stage goal is met, stageIndex first jumps to the
   * next-to-last stage and then takes the normal advance.
   */
  private static boolean skipToLastStage = false;
  /**
   * Bit set of hints already shown; command 2 sets it to 0 or to 1023 depending on its argument.
   */
  public static int shownHints;
  public static boolean selectionChanged = false;
  public static ItemList titleBox;
  public static int textBoxHeight;
  public static ItemList textBox;
  public static int titleHeight;
  public static ItemList messageBox;
  public static int messageBoxHeight;
  public static int scrollBarOffset;
  public static int screenMargin;
  public static int dialogWidth;
  public static ItemList joystickPanel;
  /**
   * Dialog slide position from 0 to 100. For messages 6 and 7 it is mapped onto BattleView.slideY.
   */
  public static int dialogProgress;
  /**
   * Dialog step: -1 opening, 0 waiting for the player, 1 closing. update performs the open or
   * close work on the next tick.
   */
  public static int confirmPhase;
  /**
   * Ticks left before another key action is accepted. update lowers it by one each tick, and
   * pointer releases and resetInputState clear it.
   */
  public static int inputCooldown = 0;
  /**
   * One byte per staff profile; every entry is set to 1 when a level loads.
   */
  public static byte[] profileStates;
  public static int applicantUnit;
  public static boolean isMenuOpen = false;
  private static boolean mapShown = false;
  public static int stageCounter = 0;
  // X origin of the pre-rendered terrain image
  public static int backgroundLeft;
  // Research-list mode 0..5 (0-1 dance moves, 2-3 songs, 4-5 goods; odd = ordering a staff member)
  public static int listMode;
  public static int pairedUnit;
  public static int playerMusicWins;
  public static int musicLosses;
  public static int danceLosses;
  public static int kind10Purchases, kind10PurchasesToday, kind10PurchasesWeek;
  public static int kind11Purchases, kind11PurchasesToday, kind11PurchasesWeek;
  public static int kind12Purchases, kind12PurchasesToday, kind12PurchasesWeek;
  public static int kind13Purchases, kind13PurchasesToday, kind13PurchasesWeek;
  public static int musicWins, musicWinsTotal, musicWinsToday, musicWinsWeek;
  public static int danceWins, danceWinsTotal, danceWinsToday, danceWinsWeek;
  public static int serviceTotal, serviceToday, serviceWeek;

  /**
   * Runs one game tick. In state 0 it eases the camera, refreshes the cursor tile and the draw
   * window, and animates panels and dialogs. When no dialog is open and the map is not busy, it
   * also steps the day clock, units, spawning and stage checks. It finishes by moving pending
   * money into the budget. In state 1 the tick goes to PluginHost.
   */
  public static void update() {
    switch (HG.getState()) {
      case 0:
        if (inputCooldown > 0) {
          inputCooldown--;
        }
        // costBlink counts down here. paintGame hides the price on odd values, so setting it to 6
        // makes the price flash three times.
        if (TurnPlanner.costBlink > 0) {
          TurnPlanner.costBlink--;
        }
        tickCounter++;
        if (tickCounter > 999999) {
          tickCounter = 0;
        }
        // Pull the camera toward the cursor. An off-center cursor moves half the gap back toward
        // the center each tick (at least 1 pixel), and scrollX grows by the same amount, so the
        // map point under the cursor stays put. Example: cursorX 200 with viewCenterX 120 gives
        // delta 40, so the cursor goes to 160 and scroll rises by 40. targetScrollX moves as well,
        // so the easing below does not undo the step.
        if (!cameraDragging) {
          if (cursorX > viewCenterX && scrollX < maxScrollX) {
            int delta = (cursorX - viewCenterX) / 2;
            if (delta == 0) {
              delta = 1;
            }
            cursorX -= delta;
            scrollX += delta;
            targetScrollX += delta;
          }
          if (cursorY > viewCenterY && scrollY < maxScrollY) {
            int delta = (cursorY - viewCenterY) / 2;
            if (delta == 0) {
              delta = 1;
            }
            cursorY -= delta;
            scrollY += delta;
            targetScrollY += delta;
          }
          // Same pull for a cursor left of or above the center; it stops at the minimum bounds.
          if (cursorX < viewCenterX && scrollX > minScrollX) {
            int delta = (viewCenterX - cursorX) / 2;
            if (delta == 0) {
              delta = 1;
            }
            cursorX += delta;
            scrollX -= delta;
            targetScrollX -= delta;
          }
          if (cursorY < viewCenterY && scrollY > minScrollY) {
            int delta = (viewCenterY - cursorY) / 2;
            if (delta == 0) {
              delta = 1;
            }
            cursorY += delta;
            scrollY -= delta;
            targetScrollY -= delta;
          }
        }
        // Ease scrollX toward targetScrollX by half the gap, at least 1. If the cursor sits left
        // of center and no drag is active, the cursor takes the step instead and the target drops
        // by the same amount, so cursor plus target stays constant.
        if (scrollX < targetScrollX) {
          int delta = (targetScrollX - scrollX) / 2;
          if (delta == 0) {
            delta = 1;
          }
          if (cursorX < viewCenterX && !cameraDragging) {
            cursorX += delta;
            targetScrollX -= delta;
          } else {
            scrollX += delta;
          }
          // Overshoot past the bound goes back into the cursor and the target. Example: with
          // maxScrollX 500 and scrollX 510, the cursor moves 10 right, the target moves 10 left,
          // and scrollX becomes 500.
          if (scrollX > maxScrollX && !freeScrollX) {
            cursorX = cursorX + (scrollX - maxScrollX);
            targetScrollX = targetScrollX - (scrollX - maxScrollX);
            scrollX = maxScrollX;
          }
        }
        if (scrollY < targetScrollY) {
          int delta = (targetScrollY - scrollY) / 2;
          if (delta == 0) {
            delta = 1;
          }
          if (cursorY < viewCenterY && !cameraDragging) {
            cursorY += delta;
            targetScrollY -= delta;
          } else {
            scrollY += delta;
          }
          if (scrollY > maxScrollY && !freeScrollY) {
            cursorY = cursorY + (scrollY - maxScrollY);
            targetScrollY = targetScrollY - (scrollY - maxScrollY);
            scrollY = maxScrollY;
          }
        }
        // Mirror case for a target left of scrollX. Here delta is negative and the smallest step
        // is -1.
        if (scrollX > targetScrollX) {
          int delta = (targetScrollX - scrollX) / 2;
          if (delta == 0) {
            delta = -1;
          }
          if (cursorX > viewCenterX && !cameraDragging) {
            cursorX += delta;
            targetScrollX -= delta;
          } else {
            scrollX += delta;
          }
          if (scrollX < minScrollX && !freeScrollX) {
            cursorX = cursorX + (scrollX - minScrollX);
            targetScrollX = targetScrollX - (scrollX - minScrollX);
            scrollX = minScrollX;
          }
        }
        if (scrollY > targetScrollY) {
          int delta = (targetScrollY - scrollY) / 2;
          if (delta == 0) {
            delta = -1;
          }
          if (cursorY > viewCenterY && !cameraDragging) {
            cursorY += delta;
            targetScrollY -= delta;
          } else {
            scrollY += delta;
          }
          if (scrollY < minScrollY && !freeScrollY) {
            cursorY = cursorY + (scrollY - minScrollY);
            targetScrollY = targetScrollY - (scrollY - minScrollY);
            scrollY = minScrollY;
          }
        }
        // Without a drag the cursor is kept between 0 and the screen width or height, with those
        // upper values themselves allowed.
        if (!cameraDragging) {
          if (cursorX < 0) {
            cursorX = 0;
          }
          if (cursorY < 0) {
            cursorY = 0;
          }
          if (cursorY >= Screen.screenHeight) {
            cursorY = Screen.screenHeight;
          }
          if (cursorX >= Screen.screenWidth) {
            cursorX = Screen.screenWidth;
          }
        }
        // An axis in free-scroll mode stays centered between its bounds, whatever the easing above
        // did.
        if (freeScrollX) {
          scrollX = (minScrollX + maxScrollX) / 2;
        }
        if (freeScrollY) {
          scrollY = (minScrollY + maxScrollY) / 2;
        }
        // A battle starts its animation only once the camera has reached its target on both axes.
        if ((isDanceBattle || isMusicBattle) && scrollX == targetScrollX && scrollY == targetScrollY) {
          MapRenderer.inAnimation = true;
        }
        // The building panel text grows or shrinks by half a font line per tick toward
        // BattleView.expandTarget or 0, then stops; the text box height follows it.
        if (isBuildingPanel) {
          if (BattleView.expandDirection == 1) {
            BattleView.expandHeight += Screen.fontHeight(1) / 2;
            if (BattleView.expandHeight >= BattleView.expandTarget) {
              BattleView.expandHeight = BattleView.expandTarget;
              BattleView.expandDirection = 0;
            }
          }
          if (BattleView.expandDirection == -1) {
            BattleView.expandHeight -= Screen.fontHeight(1) / 2;
            if (BattleView.expandHeight <= 0) {
              BattleView.expandHeight = 0;
              BattleView.expandDirection = 0;
            }
          }
          if (textBox != null) {
            textBox.setHeight(BattleView.expandHeight);
          }
        }
        // packTile returns row * 128 + column, so the split below holds only for maps at most 128
        // columns wide.
        packedTileIndex = MapManager.packTile(cursorX, cursorY);
        tileColumn = packedTileIndex % 128;
        tileRow = packedTileIndex / 128;
        cursorZone = MapManager.zoneAt(tileColumn, tileRow);
        // In build or move mode the placeable tiles are marked every tick. The cursor highlight is
        // rechecked only while the cursor itself is being moved, and it is switched off when the
        // cursor leaves the map.
        if (isBuildMode || isMoveMode) {
          MapManager.markPlaceableTiles();
          if (tileColumn >= 0 && tileColumn < MapManager.mapWidth && tileRow >= 0 && tileRow < MapManager.mapHeight) {
            if (TouchRegions.movingCursor) {
              tileHighlightOn = MapManager.canPlace(tileColumn, tileRow, placementType, false, true);
            }
          } else {
            tileHighlightOn = false;
          }
        }
        // Outside build, move and staff pick, any leftover placement marks are cleared.
        if (!isBuildMode && !isMoveMode && !isStaffPick) {
          MapManager.clearPlacementMarks();
        }
        // Draw window: from 6 tiles before the center tile (but at least 1) to 8 tiles after it,
        // with the lower edges raised to the center zone's bounds. Example: center (10,12) gives x
        // 4..18 and y 6..20; a zone whose field 1 is 7 lifts drawMinX to 8.
        int centerPacked = MapManager.packTile(viewCenterX, viewCenterY);
        int centerX = centerPacked % 128;
        int centerY = centerPacked / 128;
        byte centerTile = MapManager.zoneAt(centerX, centerY);
        drawMinX = Math.max(centerX - 6, 1);
        drawMaxX = centerX + 8;
        drawMinY = Math.max(centerY - 6, 1);
        drawMaxY = centerY + 8;
        if (centerTile >= 0) {
          drawMinX = Math.max(MapManager.zones[centerTile][1] + 1, drawMinX);
          drawMinY = Math.max(MapManager.zones[centerTile][2] + 1, drawMinY);
        } else {
          drawMinX = drawMaxX = drawMinY = drawMaxY = -1;
        }
        // Dialog handling: phase -1 settles straight into the open state, and phase 1 closes the
        // dialog and runs the close action tied to messageId.
        if (isDialogOpen) {
          if (confirmPhase == -1) {
            int slice = (dialogProgress * 2) / 3;
            if (slice <= 0) {
              slice = 1;
            }
            dialogProgress -= slice;
            dialogProgress = 0;
            confirmPhase = 0;
          }
          if (confirmPhase == 1) {
            int slice = (dialogProgress * 2) / 3;
            if (slice <= 0) {
              slice = 1;
            }
            dialogProgress += slice;
            dialogProgress = 100;
            dialogProgress = 100;
            isDialogOpen = false;
            // When message 17 closes, the look editor opens.
            if (messageId == 17) {
              isLookEditor = true;
            }
            // Closing message 31 marks the level as finished in the progress bitmask and saves it.
            // After the last level, campaignDays becomes bestScore if it is lower or none is
            // stored, and play returns to screen 0. Otherwise command 2 with the next index
            // reloads through handleCommand; since that argument is under 100, the mode flags and
            // hints are left unchanged.
            if (messageId == 31) {
              PlayerFlags.completedLevels |= (1 << levelIndex);
              PlayerFlags.saveProgress();
              if (levelIndex == lastLevel) {
                if (levelIndex == lastLevel && (bestScore == -1 || bestScore > campaignDays)) {
                  bestScore = campaignDays;
                  PlayerFlags.saveScore();
                }
                isMenuOpen = false;
                HG.resetStack();
                HG.switchScreen(0);
              } else {
                levelIndex++;
                HG.sendCommand(2, levelIndex);
              }
            }
          }
          // Only messages 6 and 7 slide the panel with the dialog. With progress at 0 or 100, the
          // panel sits at the top or a full screen height down.
          if (messageId == 6 || messageId == 7) {
            BattleView.slideY = dialogProgress * Screen.screenHeight / 100;
          }
          // Speaker animation: while the talk timer runs, a random frame 0 or 1 is shown.
          // Otherwise each tick has a 1-in-10 chance of showing pose frame 2 or 3, which is held
          // for 5 ticks.
          if (MapRenderer.dialogTalkTimer > 0) {
            MapRenderer.dialogTalkTimer--;
            MapRenderer.dialogAnimFrame = RandomSource.nextInt(2);
          } else if (MapRenderer.dialogPoseTimer > 0) {
            MapRenderer.dialogPoseTimer--;
          } else {
            MapRenderer.dialogAnimFrame = 0;
            if (RandomSource.nextInt(10) == 0) {
              MapRenderer.dialogAnimFrame = 2 + RandomSource.nextInt(2);
              MapRenderer.dialogPoseTimer = 5;
            }
          }
        } else if (!MapManager.isBusy()) {
          // With no dialog open and the map not busy the simulation advances, and battles update
          // the pick game first.
          if (isMusicBattle) {
            PickGame.update();
          }
          if (isDanceBattle) {
            PickGame.update();
          }
          tickCountdown--;
          if (tickCountdown < 0) {
            tickCountdown = 10000;
          }

          // Simulation step: it runs every tick normally, but during a battle only on even
          // tickCountdown values, so days, units and spawning run at half speed.
          if (!isDanceBattle && !isMusicBattle || tickCountdown % 2 == 0) {
            dayTimer++;
            // Low-money hint, shown once when budget plus pending money drops under 100 and hints
            // are enabled.
            if (!MapManager.isHintShown(2)) {
              if (budget + pendingMoney < 100 && MapManager.hintsEnabled()) {
                MapManager.showMessage(102);
                MapManager.markHintShown(2);
              }
            }
            // Every 300 day ticks hint message 108 repeats until hint 128 is marked, which opening
            // the build menu does. This test comes first, so on a tick that also reaches dayLength
            // the day closes one tick later.
            if (dayTimer % 300 == 0 && !MapManager.isHintShown(128)) {
              MapManager.showMessage(108);
            } else if (dayTimer >= dayLength) {
              // Day end: store today's running cost, rating and wages in slot dayNumber % 7, judge
              // debt on the budget before charging, then charge running cost plus wages.
              dayEnded = true;
              int wages = 0;
              int runningCost = GameData.levels[levelIndex][4];
              dailyRunningCosts[dayNumber % 7] = runningCost;
              dailyRatings[dayNumber % 7] = rating;
              // Wages are the sum of field 8 over the 10 staff entries whose field 1 is 4.
              for (int unit = 0; unit < 10; unit++) {
                if (CombatAi.staffStats[unit][1] == 4) {
                  wages += CombatAi.staffStats[unit][8];
                }
              }
              dailyWages[dayNumber % 7] = wages;
              // A negative budget extends the debt streak; any non-negative day end resets it.
              if (budget < 0) {
                debtDays++;
              } else {
                debtDays = 0;
              }
              MapManager.addMoney(-(runningCost + wages));
              // Clear the slot the next day will use, which still holds figures from seven days
              // earlier. Example: dayNumber 6 writes slot 6 and clears slot 0.
              dailyRunningCosts[(dayNumber + 1) % 7] = 0;
              dailyWages[(dayNumber + 1) % 7] = 0;
              dailyBonus[(dayNumber + 1) % 7] = 0;
              dailyRestockCosts[(dayNumber + 1) % 7] = 0;
              dailyUpgrades[(dayNumber + 1) % 7] = 0;
              dailyIncome[(dayNumber + 1) % 7] = 0;
              dailyCosts[(dayNumber + 1) % 7] = 0;
              dailyShopSales[(dayNumber + 1) % 7] = 0;
              dailyJobIncome[(dayNumber + 1) % 7] = 0;
              dayTimer = 0;
              dayNumber++;
              campaignDays++;
            }
            // While stat 3 is above 0, it drops by one every blinkPeriod ticks and its flash level
            // rises by 6 up to 30. Once it is 0, the flash fades by 6 per tick.
            if (ratingStats[3] > 0) {
              if (tickCountdown % (1 * blinkPeriod) == 0) {
                MapManager.adjustStat(-1, 3);
              }
              stat3FlashTimer += 6;
              if (stat3FlashTimer > 30) {
                stat3FlashTimer = 30;
              }
            } else if (stat3FlashTimer > 0) {
              stat3FlashTimer -= 6;
              if (stat3FlashTimer < 0) {
                stat3FlashTimer = 0;
              }
            }
            // The flag is cleared before the unit ticks, so only this tick's units can raise it.
            // Unit 0 is ticked every time, and units 1..34 only when their field 0 is positive.
            MapManager.visitorWaitsUnmanned = false;
            Units.tickUnit(0);
            hasTarget = false;
            for (int unit = 1; unit < 35; unit++) {
              if (Units.units[unit][0] <= 0) {
              } else {
                Units.tickUnit(unit);
              }
            }
            // alertCount climbs to 2 while the flag holds and falls by 1 per tick otherwise. Sound
            // 12 plays only when the count starts from 0, so the sound repeats only after two
            // clear ticks.
            if (MapManager.visitorWaitsUnmanned) {
              if (MapManager.alertCount == 0) {
                Sound.play(12);
              }
              MapManager.alertCount++;
              if (MapManager.alertCount > 2) {
                MapManager.alertCount = 2;
              }
            } else {
              MapManager.alertCount--;
              if (MapManager.alertCount < 0) {
                MapManager.alertCount = 0;
              }
            }
            CombatAi.updateVisitors();

            CombatAi.updateStaff();
            UnitTable.animate();

            // Campaign spawning reads the current stage's visitorSpawning row. Fields 2 to 5 feed
            // the rate cap, field 6 is the minimum rating, and fields 0 and 1 are the delays used
            // below and above the rating range.
            if (inCampaign) {
              int maxVisitors = MapManager.computeRate(rating, GameData.visitorSpawning[levelIndex][stageIndex][2], GameData.visitorSpawning[levelIndex][stageIndex][4],
                  GameData.visitorSpawning[levelIndex][stageIndex][3], GameData.visitorSpawning[levelIndex][stageIndex][5]);
              if (spawnCountdown > 0 && CombatAi.visitorCount < maxVisitors && rating >= GameData.visitorSpawning[levelIndex][stageIndex][6]) {
                spawnCountdown--;
              }
              // New delay: field 0 under the range, field 1 over it, and a linear blend inside it.
              // Example: fields 0=100, 1=40, 2=10, 3=70 with rating 40 give 40 + (70-40)*60/60 =
              // 70 ticks.
              if (spawnCountdown == 0) {
                CombatAi.spawnVisitor();
                if (rating < GameData.visitorSpawning[levelIndex][stageIndex][2]) {
                  spawnCountdown = GameData.visitorSpawning[levelIndex][stageIndex][0];
                } else if (rating > GameData.visitorSpawning[levelIndex][stageIndex][3]) {
                  spawnCountdown = GameData.visitorSpawning[levelIndex][stageIndex][1];
                } else {
                  int delaySpan = GameData.visitorSpawning[levelIndex][stageIndex][0] - GameData.visitorSpawning[levelIndex][stageIndex][1];
                  int ratingSpan = GameData.visitorSpawning[levelIndex][stageIndex][3] - GameData.visitorSpawning[levelIndex][stageIndex][2];
                  spawnCountdown = GameData.visitorSpawning[levelIndex][stageIndex][1];
                  spawnCountdown += (GameData.visitorSpawning[levelIndex][stageIndex][3] - rating) * delaySpan / ratingSpan;
                }
              }
            }
            // Free mode mixes rows. The rate cap takes fields 2 and 4 from stage 0 and fields 3
            // and 5 from lastStageIndex, the minimum rating comes from stage 0, and the delays
            // come from lastStageIndex. The cap is at least one visitor.
            if (inFreeMode) {
              int maxVisitors = MapManager.computeRate(rating, GameData.visitorSpawning[levelIndex][0][2], GameData.visitorSpawning[levelIndex][0][4], GameData.visitorSpawning[levelIndex][lastStageIndex][3],
                  GameData.visitorSpawning[levelIndex][lastStageIndex][5]);
              if (maxVisitors <= 0) {
                maxVisitors = 1;
              }
              if (spawnCountdown > 0 && CombatAi.visitorCount < maxVisitors && rating >= GameData.visitorSpawning[levelIndex][0][6]) {
                spawnCountdown--;
              }
              if (spawnCountdown == 0) {
                CombatAi.spawnVisitor();
                if (rating < GameData.visitorSpawning[levelIndex][lastStageIndex][2]) {
                  spawnCountdown = GameData.visitorSpawning[levelIndex][lastStageIndex][0];
                } else if (rating > GameData.visitorSpawning[levelIndex][lastStageIndex][3]) {
                  spawnCountdown = GameData.visitorSpawning[levelIndex][lastStageIndex][1];
                } else {
                  int delaySpan = GameData.visitorSpawning[levelIndex][lastStageIndex][0] - GameData.visitorSpawning[levelIndex][lastStageIndex][1];
                  int ratingSpan = GameData.visitorSpawning[levelIndex][lastStageIndex][3] - GameData.visitorSpawning[levelIndex][lastStageIndex][2];
                  spawnCountdown = GameData.visitorSpawning[levelIndex][lastStageIndex][1];
                  spawnCountdown += (GameData.visitorSpawning[levelIndex][lastStageIndex][3] - rating) * delaySpan / ratingSpan;
                }
              }
            }
            if (spawnDelay > 0) {
              spawnDelay--;
            }
            // Free mode scans stages 0..lastStageIndex and keeps the highest stage whose rating
            // minimum (field 5) is met and whose staff cap (field 4) is not yet reached. It then
            // spawns an applicant and sets the delay from that stage.
            boolean spawnFlag = false;
            if (inFreeMode && spawnDelay == 0) {
              int spawnIndex = 0;
              for (int i = 0; i <= lastStageIndex; i++) {
                if (rating >= GameData.applicantSpawning[levelIndex][i][5] && CombatAi.staffCount < GameData.applicantSpawning[levelIndex][i][4]) {
                  spawnFlag = true;
                  spawnIndex = i;
                }
              }

              if (spawnFlag) {
                CombatAi.spawnApplicant();
                CombatAi.computeApplicantDelay(levelIndex, spawnIndex);
              }
            }
            // Campaign applicants use only the current stage's thresholds.
            if (inCampaign && spawnDelay == 0 && rating >= GameData.applicantSpawning[levelIndex][stageIndex][5] && CombatAi.staffCount < GameData.applicantSpawning[levelIndex][stageIndex][4]) {
              CombatAi.spawnApplicant();
              CombatAi.computeApplicantDelay(levelIndex, stageIndex);
            }
          }
          // Stage and day-end checks run only when no battle, research list or dialog is showing.
          if (!isMusicBattle && !isDanceBattle && !isResearchList && !isDialogOpen) {
            if (MapManager.isStageGoalReached() && inCampaign) {
              // Field 2 of the level row is the stage count. Putting stageIndex on count - 2 makes
              // the advance below land on the last stage.
              if (skipToLastStage) {
                stageIndex = GameData.levels[levelIndex][2] - 2;
                skipToLastStage = false;
              }
              // Before the last stage: autosave to slot 2 (skipped on level 0 unless
              // firstLevelFlag is set), advance, set the new deadline and show message 1. After
              // the last stage, stageIndex moves one past the end and message 3 starts the
              // level-complete chain: 3, then 31 from the back key.
              if (stageIndex < GameData.levels[levelIndex][2] - 1) {
                if (levelIndex > 0 || firstLevelFlag) {
                  PlayerFlags.saveGame(2);
                }
                stageIndex++;
                MapManager.setStageDeadline();
                MapManager.clearSelection();
                MapManager.showMessage(1);
              } else {
                stageIndex++;
                MapManager.showMessage(3);
              }
            } else {
              // At a day end the game continues with message 11 while dayNumber is under dayLimit
              // and the debt streak is under 2; otherwise message 15 ends the game. Free mode also
              // saves the score on each continued day.
              if (dayEnded) {
                if (dayNumber < dayLimit && debtDays < 2) {
                  MapManager.showMessage(11);
                  if (inFreeMode) {
                    PlayerFlags.saveScore();
                  }
                } else {
                  MapManager.showMessage(15);
                }
                dayEnded = false;
                shakeTimer = 0;
                stunTimer = 0;
                roundScore = 0;
                idleTimer = 0;
              }
            }
          }
        }

        // During a staff pick the camera target follows the chosen staff unit, or the selected
        // building slot when the cursor index maps to no staff entry.
        if (isStaffPick) {
          // packed screen position: (y + 4096) * 8192 + (x + 4096)
          int packed;
          int staffIndex = TurnPlanner.staffIndexFor(TurnPlanner.staffCursor);
          if (staffIndex >= 0) {
            short unitId = CombatAi.staffStats[staffIndex][0];
            packed = MapManager.toScreenPos(Units.units[unitId][1], Units.units[unitId][2]);
            trackedUnit = unitId;
            hasTarget = true;
          } else {
            packed = MapManager.toScreenPos(UnitTable.buildingSlots[1][selectedSlot], UnitTable.buildingSlots[2][selectedSlot]);
            trackedUnit = 0;
            hasTarget = false;
          }
          // Decode the packed position: x = packed % 8192 - 4096 and y = packed / 8192 - 4096.
          // Example: (300+4096)*8192 + (150+4096) decodes to x 150, y 300.
          targetScrollX = packed % 8192 - 4096;
          targetScrollY = packed / 8192 - 4096;
        }

        // Money flow: while a dialog is open and the flash has faded, the transfer waits.
        // Otherwise each tick moves a third of pendingMoney, plus one unit in its sign, into
        // budget, so it always reaches 0. Example: 90 moves 31, then 20, and a remainder of 1 or
        // -1 moves whole.
        if (pendingMoney != 0) {
          if ((moneyFlashTimer <= 0) && (isDialogOpen)) {
            break;
          }
          if (pendingMoneyDelay <= 0) {
            int slice = (pendingMoney / 3);
            if (pendingMoney < 0) {
              slice--;
            } else {
              slice++;
            }
            pendingMoney -= slice;
            budget += slice;

          } else {
            pendingMoneyDelay--;
          }
          moneyFlashTimer += 6;
          if (moneyFlashTimer > 30) {
            moneyFlashTimer = 30;
          }
          // This break also skips the fade below, so the money flash stays lit until pendingMoney
          // reaches 0.
          break;
        }
        if (moneyFlashTimer > 0) {
          moneyFlashTimer -= 6;
          if (moneyFlashTimer < 0) {
            moneyFlashTimer = 0;
          }
        }

        break;
      case 1:
        PluginHost.update();
        break;
      default:
        break;
    }
  }

  /**
   * Pushes the menu list with id 11 onto the screen stack.
   */
  public static void showNextScreen() {
    HG.pushScreen(new MenuList(11));
  }

  /**
   * Loads resources in phases. Phase 0 sets up sounds, data tables, menu decoration, the save data
   * and the shared background image. Phases 1 and 3 reset the plugin host, and phase 2 swaps the
   * kept sprite groups and returns 12288. Every other phase returns -1.
   */
  public static int initScreen(int phase) {
    int rc = -1;
    switch (phase) {
      case 0:
        Screen.keepGroup(1);
        Screen.keepGroup(2);
        Screen.keepGroup(16);
        Sound.loadSound(0);
        Sound.loadSound(3);
        Sound.loadSound(2);
        Sound.loadSound(1);
        Sound.loadSound(4);
        Sound.loadSound(5);
        GameData.init();
        TurnPlanner.initOffsets();
        TouchRegions.init();
        ratingStats = new int[4];
        ratingLimits = new int[4];
        freeModeBestDays = new int[lastLevel + 1];
        lookOptionCounts = new int[2][4];
        MenuScreen.leaves = new int[20][3];
        MenuScreen.balloons = new int[40][6];
        // Menu segment row in fixed point, scaled by 100. It starts off screen to the left by its
        // own width plus one segment, aims for a centered position, and has a starting velocity of
        // 600, which is 6 pixels.
        MenuScreen.segmentCount = RandomSource.nextInt(3) + 3;
        MenuScreen.segmentRowWidth = MenuScreen.segmentCount * (MenuScreen.segmentWidth + MenuScreen.segmentGap) + MenuScreen.segmentGap;
        MenuScreen.segmentRowX = -((MenuScreen.segmentRowWidth + MenuScreen.segmentWidth) * 100);
        MenuScreen.segmentRowTargetX = (Screen.screenWidth / 2 - MenuScreen.segmentRowWidth / 2 + MenuScreen.segmentGap / 2) * 100;
        MenuScreen.segmentRowVelocity = 600;
        MenuScreen.frameIndex = MapRenderer.segmentFrames.length - 1;
        MenuScreen.pauseTimer = RandomSource.nextInt(25) + 25;
        initialRuleCount = 2;
        lookOptionCounts[0][0] = 13;
        lookOptionCounts[0][1] = 8;
        lookOptionCounts[0][2] = 8;
        lookOptionCounts[1][0] = 13;
        lookOptionCounts[1][1] = 4;
        lookOptionCounts[1][2] = 8;

        // A missing save is created first. If progress still cannot be loaded, the completed
        // levels and the saved score start at 0.
        if (!PlayerFlags.hasSaveData()) {
          PlayerFlags.createSave();
        }
        if (!PlayerFlags.loadProgress()) {
          PlayerFlags.completedLevels = 0;
          PlayerFlags.savedScore = 0;
        }
        joystickPanel = new ItemList(Screen.screenWidth - 16, Screen.screenHeight - 20 - 2 * Screen.fontHeight(1), 0);
        // Size the one background image for the largest level. A w by h map spans
        // (w+h)*tileWidth/2 by (w+h)*tileHeight/2 pixels. Example: 32 by 16 tiles and a 10 by 8
        // map give 288 by 144.
        for (int level = 0; level <= lastLevel; level++) {
          int mapWidth = GameData.levels[level][0];
          int mapHeight = GameData.levels[level][1];
          int screenX = mapWidth * (MapRenderer.tileWidth / 2) + MapRenderer.tileWidth / 2 - (-mapHeight * (MapRenderer.tileWidth / 2) + MapRenderer.tileWidth / 2);
          int screenY = mapWidth * (MapRenderer.tileHeight / 2) + mapHeight * (MapRenderer.tileHeight / 2);
          if (screenX > MapRenderer.backgroundWidth) {
            MapRenderer.backgroundWidth = screenX;
          }
          if (screenY > MapRenderer.backgroundHeight) {
            MapRenderer.backgroundHeight = screenY;
          }
        }
        MapRenderer.backgroundImage = Image.createImage(MapRenderer.backgroundWidth, MapRenderer.backgroundHeight);
        MapRenderer.backgroundGraphics = MapRenderer.backgroundImage.getGraphics();
        break;
      case 1:
      case 3:
        PluginHost.reset();
        break;
      case 2:
        Screen.keepGroup(4);
        Screen.keepGroup(8);
        Screen.keepGroup(16);
        Screen.dropGroup(1, false);
        return 12288;
      default:
        break;
    }
    return rc;
  }

  /**
   * Builds a level. Phase 0 resets the per-level tables, the dialog geometry and the weekly rings.
   * It then restores a saved slot when PlayerFlags.restorePending is set, or otherwise starts
   * fresh from the level's GameData row. Finally it repaints the background floor and starts music
   * loop 2. Phase 1 does nothing.
   */
  public static void loadLevel(int phase) {
    switch (phase) {
      case 0:
        stageCounter = RandomSource.nextInt(3);
        MapManager.reset();

        DrawOrder.count = 0;
        DrawOrder.ids = new int[100];
        Units.init();
        TurnPlanner.resetResearchTimes();

        // Per-level building bookkeeping: 100 building slots with 9 fields each, plus per-kind
        // counts for 24 kinds.
        UnitTable.buildingsPerType = new byte[GameData.buildingDefs.length];
        UnitTable.partsPerKind = new byte[24];
        UnitTable.buildingsPerKind = new byte[24];
        UnitTable.buildingSlots = new byte[9][100];
        UnitTable.slotCursor = 0;
        MapManager.buildPieceTypes();
        SlotPool.init();
        profileStates = new byte[GameData.staffProfiles.length];
        for (int i = 0; i < profileStates.length; i++) {
          profileStates[i] = 1;
        }
        // Dialog geometry: 16-pixel side margins, a top at three quarters of the screen height,
        // and a one-line message box.
        dialogWidth = Screen.screenWidth - 32;
        screenMargin = 16;
        dialogTop = Screen.screenHeight * 3 / 4;
        messageBoxHeight = Screen.fontHeight(1);
        scrollBarOffset = 0;
        messageBox = new ItemList(dialogWidth - 8, messageBoxHeight, 0);
        messageBox.setPause(0);
        messageBox.scrollBarX = dialogWidth - 24 + Screen.spriteWidth(317) * 3 / 2 - 3;
        dialogProgress = 0;
        confirmPhase = -1;
        MapRenderer.pendingCount = 0;
        MapRenderer.pendingUnits = new int[25];
        MapRenderer.pendingScreenX = new int[25];
        MapRenderer.pendingCol = new int[25];
        MapRenderer.pendingRow = new int[25];
        MapRenderer.pendingScreenY = new int[25];
        dailyCosts = new int[7];
        dailyIncome = new int[7];
        dailyShopSales = new int[7];
        dailyJobIncome = new int[7];
        dailyRunningCosts = new int[7];
        dailyWages = new int[7];
        dailyBonus = new int[7];
        dailyRestockCosts = new int[7];
        dailyUpgrades = new int[7];
        dailyRatings = new int[7];
        TurnPlanner.entryCursor = 0;
        TurnPlanner.entryScroll = 0;
        TurnPlanner.tabCursor = 0;
        TurnPlanner.tabScroll = 0;
        markedSlot = -1;
        MapManager.alertCount = 0;
        MapManager.visitorWaitsUnmanned = false;
        // Restore path: the slot supplies the run state. The rating limits are reread from columns
        // 10 to 13 of the level row, and every live unit is registered again for draw ordering.
        if (PlayerFlags.restorePending) {
          PlayerFlags.loadSlot(PlayerFlags.restoreSlot);
          ratingLimits[3] = GameData.levels[levelIndex][13];
          ratingLimits[2] = GameData.levels[levelIndex][11];
          ratingLimits[1] = GameData.levels[levelIndex][12];
          ratingLimits[0] = GameData.levels[levelIndex][10];

          MapManager.clearSelection();
          MapManager.startLevel(GameData.levels[levelIndex][0], GameData.levels[levelIndex][1], levelIndex, true);
          PlayerFlags.loadPendingState();

          for (int u = 0; u < 35; u++) {
            if (Units.units[u][0] != 0) {
              DrawOrder.registerUnit(Units.units[u][0]);
            }
          }
          lookPending = false;
          // A restored level 0 turns on the stage autosave that update skips on a fresh level 0.
          if (levelIndex == 0) {
            firstLevelFlag = true;
          }
        } else {

          // Fresh start: day 1, no debt, and every overlay closed.
          stageIndex = 0;
          debtDays = 0;
          dayNumber = 1;
          dayTimer = 0;
          isMenuOpen = false;
          tickCountdown = 1000000;
          isBuildMode = false;
          isMoveMode = false;
          isBuildMenu = false;
          isBuildingPanel = false;
          isDanceBattle = false;
          isMusicBattle = false;
          isResearchList = false;
          isStaffPick = false;
          staffPanelOpen = false;
          isLookEditor = false;
          isInfoMode = false;
          dayEnded = false;
          // campaignDays carries over between levels and restarts only on level 0.
          if (levelIndex == 0) {
            campaignDays = 0;
          }
          scrollX = 0;
          scrollY = 0;
          viewCenterX = Screen.screenWidth / 2;
          viewCenterY = Screen.screenHeight / 2;
          lookChoices = new int[5];
          // Start on the first look part that has at least two options; with counts 13, 8 and 8 it
          // stays at part 0. The default choices 4, 2 and 2 are reduced modulo those counts.
          lookPart = 0;
          while (lookOptionCounts[0][lookPart] < 2) {
            lookPart++;
          }
          lookChoices[0] = 4 % lookOptionCounts[0][0];
          lookChoices[1] = 2 % lookOptionCounts[0][1];
          lookChoices[2] = 2 % lookOptionCounts[0][2];

          if (lookPending) {
            playerLook = Units.encodeLook(0, lookChoices[0], lookChoices[1], lookChoices[2]);
          }

          shotCount = 0;
          roundScore = 0;
          killCount = 0;
          scoreDelta = 0;
          comboCount = 0;
          pendingHits = 0;
          menuSelection = 0;
          idleTimer = 0;
          prevMenuSelection = 0;
          effectTimer = 0;
          shakeTimer = 0;
          flashTimer = 0;
          pulseTimer = 0;
          stunTimer = 0;
          slowTimer = 0;
          moneyEarned = 0;
          moneyLost = 0;
          animPhase = 0;
          hitsTaken = 0;
          movesLearned = 0;
          songsLearned = 0;
          goodsInvented = 0;
          // Columns 7, 8 and 9 of the level row give how many items of research kinds 0, 1 and 2
          // start out already researched.
          for (int r = 0; r < GameData.levels[levelIndex][7]; r++) {
            TurnPlanner.markResearched(0, r);
          }
          for (int r = 0; r < GameData.levels[levelIndex][8]; r++) {
            TurnPlanner.markResearched(1, r);
          }
          for (int r = 0; r < GameData.levels[levelIndex][9]; r++) {
            TurnPlanner.markResearched(2, r);
          }
          // spawnCountdown starts at 1, so the first visitor arrives on the first simulation tick
          // that meets the cap and rating conditions.
          spawnCountdown = 1;
          CombatAi.visitorCount = 0;
          spawnDelay = 1;
          CombatAi.staffCount = 0;
          // Starting money is column 3 of the level row.
          budget = GameData.levels[levelIndex][3];
          pendingMoney = 0;
          playerState = 0;
          playerWorkSlot = -1;
          playerWorkKind = -1;
          pendingTargetX = -1;
          playerWorkId = -1;
          for (int i = 0; i < 4; i++) {
            ratingStats[i] = 0;
          }
          rating = 0;
          ratingLimits[3] = GameData.levels[levelIndex][13];
          ratingLimits[2] = GameData.levels[levelIndex][11];
          ratingLimits[1] = GameData.levels[levelIndex][12];
          ratingLimits[0] = GameData.levels[levelIndex][10];

          MapManager.clearSelection();
          MapManager.startLevel(GameData.levels[levelIndex][0], GameData.levels[levelIndex][1], levelIndex, false);

          tileVariant = MapManager.pickVariant();

          // The camera jumps straight onto the player unit. Scroll and target are made equal and
          // the cursor sits at the center, so the first tick does no easing.
          cursorX = Screen.screenWidth / 2;

          cursorY = Screen.screenHeight / 2;
          int packed = MapManager.toScreenPos(Units.units[0][1], Units.units[0][2]);
          targetScrollX = packed % 8192 - 4096;
          targetScrollY = packed / 8192 - 4096;
          scrollX = targetScrollX;
          scrollY = targetScrollY;
          // A pending look edit opens message 17 first, and closing it opens the editor; otherwise
          // campaign levels open with message 1.
          if (lookPending) {
            MapManager.showMessage(17);
          } else {
            if (inCampaign) {
              MapManager.showMessage(1);
            }
          }
          if (inCampaign) {
            MapManager.setStageDeadline();
          }
          if (inFreeMode) {
            dayLimit = 99999;
          }
        }
        // maxRating is the sum of the four rating limits and is set on both paths.
        maxRating = ratingLimits[3] + ratingLimits[2] + ratingLimits[1] + ratingLimits[0];
        drawMinX = -1;
        drawMaxX = -1;
        drawMinY = -1;
        drawMaxY = -1;
        if (inFreeMode) {
          isMenuOpen = false;
        }
        if (inCampaign) {
          CombatAi.computeApplicantDelay(levelIndex, stageIndex);
        }
        if (inFreeMode) {
          CombatAi.computeApplicantDelay(levelIndex, lastStageIndex);
        }

        // Repaint the shared background: fill it with the backdrop color, then let MapRenderer
        // draw the new level's floor.
        MapRenderer.backgroundGraphics.setColor(0x21001A);
        MapRenderer.backgroundGraphics.fillRect(0, 0, MapRenderer.backgroundWidth, MapRenderer.backgroundHeight);
        MapRenderer.drawFloor(MapRenderer.backgroundGraphics);
        Sound.stopAll();
        Sound.startLoop(2);
        break;
      case 1:
        return;
      default:
        break;
    }
  }

  /**
   * Handles screen commands. Command 2 loads a level from a packed argument, 4 and 5 return to
   * screen 0 (5 saves first), and 7 and 8 save or restore a slot. Commands 9 to 12 adjust money,
   * progress and stage flags, 13 reloads fresh, 14 resets the save, and 17 and 18 change settings.
   */
  public static void handleCommand(int command, int arg) {
    switch (command) {
      case 2:
        // Argument layout: the last two digits give the level, and a hundreds digit of 1 or more
        // switches to campaign mode. An argument of 1000 or more clears shownHints, and 2000 or
        // more sets it to 1023. Example: 1103 loads level 3 in campaign mode with hints cleared;
        // values under 100 keep the current mode.
        levelIndex = arg % 100;

        if (arg % 1000 >= 100) {
          inCampaign = true;
          inFreeMode = false;
        }
        if (arg >= 1000) {
          shownHints = 0;
        }
        if (arg >= 2000) {
          shownHints = 1023;
        }
        PlayerFlags.restorePending = false;
        HG.requestLoad(true);
        break;
      // Saves into slot 1 in campaign mode or slot 0 in free mode, then falls through into case 4
      // and leaves for screen 0.
      case 5:
        if (inCampaign) {
          arg = 1;
        }
        if (inFreeMode) {
          arg = 0;
        }
        PlayerFlags.saveGame(arg);
      case 4:
        HG.resetStack();
        HG.switchScreen(0);
        break;
      case 7:
        // Slot 99 stands for the current mode's own slot: 1 in campaign mode, 0 in free mode.
        if (arg == 99) {
          if (inCampaign) {
            arg = 1;
          }
          if (inFreeMode) {
            arg = 0;
          }
        }
        PlayerFlags.saveGame(arg);
        HG.sendCommand(4101, 0);
        break;
      // Restores a slot. Slot 99 maps to the mode's own slot and loads with requestLoad(false);
      // any other slot loads with true. loadLevel then takes the restore path.
      case 8:
        boolean reload = true;
        if (arg == 99) {
          if (inCampaign) {
            arg = 1;
          }
          if (inFreeMode) {
            arg = 0;
          }
          reload = false;
        }
        PlayerFlags.restoreSlot = arg;
        PlayerFlags.restorePending = true;
        HG.requestLoad(reload);
        break;
      case 9:
        MapManager.addMoney(5000);
        break;
      case 10:
        // Marks levels 0..lastLevel as completed; with lastLevel 6 this is (1 << 7) - 1 = 127.
        PlayerFlags.completedLevels = (1 << (lastLevel + 1)) - 1;
        PlayerFlags.saveProgress();
        break;
      case 11:
        completeStageCheat = true;
        break;
      case 12:
        completeStageCheat = true;
        skipToLastStage = true;
        break;
      case 13:
        PlayerFlags.restorePending = false;
        HG.requestLoad(false);
        break;
      case 14:
        PlayerFlags.createSave();
        PlayerFlags.saveScore();
        HG.resetState();
        HG.pushScreen(new MenuList(0));
        HG.switchScreen(13);
        break;
      // Setting 0 is cleared, and if settings 4 and 5 are both 0, setting 4 becomes 100.
      case 17:
        HG.setSetting(0, 0);
        if (HG.getSetting(4) == 0 && HG.getSetting(5) == 0) {
          HG.setSetting(4, 100);
        }
        HG.getCanvas().setMode(0);
        Sound.stopAll();
        Sound.stopSound(0);
        break;
      case 18:
        HG.setSetting(4, 0);
        HG.setSetting(5, 0);
        HG.getCanvas().setMode(0);
        break;
      default:
        break;
    }
  }

  /**
   * Dispatches a key code in state 0 to the active overlay; pointer releases also arrive here
   * through HG.simulateKey. Keys 2, 3, 4 and 5 move up, left, right and down, 6 and 7 confirm, and
   * 9 goes back. Keys 11, 13, 17 and 19 move diagonally, 20 toggles the hint, and 21 recenters on
   * the player. It returns true only when the plugin host asks for a repaint.
   */
  public static boolean handleKeyPress(int key) {
    boolean needsRepaint = false;
    switch (HG.getState()) {
      case 0:
        switch (key) {
          case 2:
            if (isDialogOpen) {
              messageBox.scroll(-Screen.fontHeight(1) / 2);
            } else if (isBuildMenu) {
              // Tab navigation when selectionMode is 1: move up a row, or scroll the tab list, or
              // wrap to the last tab (cursor on the last visible row, scroll at tabCount -
              // visibleRows). Any tab change resets the entry to the first one and refreshes the
              // info text.
              if (inputCooldown == 0 && TurnPlanner.selectionMode == 1) {
                inputCooldown = 3;
                if (TurnPlanner.tabCursor > 0) {
                  TurnPlanner.tabCursor--;
                  TurnPlanner.entryCursor = 0;
                  TurnPlanner.entryScroll = 0;
                  TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                } else if (TurnPlanner.tabScroll > 0) {
                  TurnPlanner.tabScroll--;
                  TurnPlanner.entryCursor = 0;
                  TurnPlanner.entryScroll = 0;
                  TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                } else {
                  TurnPlanner.tabCursor = BattleView.visibleRows - 1;
                  TurnPlanner.tabScroll = TurnPlanner.tabCount - BattleView.visibleRows;
                  TurnPlanner.entryCursor = 0;
                  TurnPlanner.entryScroll = 0;
                  TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                }
              }
              // With selectionMode 0 the key scrolls the info text by half its height instead.
              if (TurnPlanner.selectionMode == 0) {
                textBox.scroll(-textBoxHeight / 2);
              }
            } else if (isBuildingPanel) {
              textBox.scroll(-Screen.fontHeight(1) / 2);
            } else if (isLookEditor) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                // Cycle the current look part backward with wrap, using (choice + count - 1) %
                // count; for example, 0 with 13 options becomes 12.
                lookChoices[lookPart] = (lookChoices[lookPart] + lookOptionCounts[0][lookPart] - 1) % lookOptionCounts[0][lookPart];
                Units.applyPlayerLook();
              }
            } else if (isStaffPick) {
            } else if (isResearchList) {
              // Move the research highlight up within the visible rows, then scroll the list; it
              // stops at the first entry.
              if (inputCooldown == 0) {
                inputCooldown = 3;
                if (TurnPlanner.researchCursor > 0) {
                  TurnPlanner.researchCursor--;
                  selectionChanged = true;
                } else if (TurnPlanner.researchScroll > 0) {
                  TurnPlanner.researchScroll--;
                  selectionChanged = true;
                }
              }
            } else if (isDanceBattle || isMusicBattle) {
              // In a battle the key scrolls the intro text while the pick game is in state 0.
              // Otherwise it presses direction 2, unless that button is already at state 2.
              if (inputCooldown == 0) {
                if (PickGame.state == 0) {
                  textBox.scroll(-Screen.fontHeight(1) / 2);
                } else if (PickGame.buttonStates[2] < 2) {
                  PickGame.handleDirection(2);
                }
              }
            } else if (isInfoMode) {
            } else {
              // A key takes the cursor back from a touch drag by snapping it to the view center.
              // The cursor then moves (2 * level << 2) / 2 = 4 * level pixels: 4 at level 1,
              // growing through 8 and 12 to 16 on repeated presses.
              if (cameraDragging) {
                cursorX = viewCenterX;
                cursorY = viewCenterY;
                cameraDragging = false;
              }
              TouchRegions.movingCursor = true;
              TouchRegions.panningMap = false;
              cursorY -= (2 * panSpeedLevel << 2) / 2;
              if (++panSpeedLevel > maxPanSpeed) {
                panSpeedLevel--;
              }
            }
            break;
          case 3:
            if (isDialogOpen) {
            } else if (isBuildMenu) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                if (TurnPlanner.selectionMode == 0) {
                } else if (TurnPlanner.selectionMode == 1) {
                  if (TurnPlanner.entryCursor > 0) {
                    TurnPlanner.entryCursor--;
                    TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                  } else if (TurnPlanner.entryScroll > 0) {
                    TurnPlanner.entryScroll--;
                    TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                  }
                }
              }
            } else if (isDanceBattle || isMusicBattle) {
              if (PickGame.state != 0 && PickGame.buttonStates[0] < 2) {
                PickGame.handleDirection(0);
              }
            } else if (isResearchList) {
            } else if (isStaffPick) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                TurnPlanner.staffCursor--;
                if (TurnPlanner.staffCursor < 0) {
                  TurnPlanner.staffCursor = TurnPlanner.staffProfileCount - 1;
                }
              }
            } else if (isLookEditor) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                TurnPlanner.seekBackward();
              }
            } else if (isBuildingPanel) {
              if (inputCooldown == 0) {
                inputCooldown = 3;

                // Step the action cursor back with wrap, collapse the expanded text at once, and
                // preview the action with applyAction(code, false, false).
                TurnPlanner.actionCursor = (TurnPlanner.actionCursor + TurnPlanner.actionCount - 1) % TurnPlanner.actionCount;
                BattleView.expandHeight = 0;
                BattleView.expandDirection = 0;
                TurnPlanner.showActionInfo(selectedBuildingType, TurnPlanner.actionCursor);
                TurnPlanner.applyAction(TurnPlanner.actionCodes[TurnPlanner.actionCursor], false, false);
              }
            } else if (isInfoMode) {
              // Info mode lowers the restock amount, stopping at 0. The one-tick cooldown lets
              // this key repeat quickly.
              if (inputCooldown <= 0) {
                inputCooldown = 1;
                if (TurnPlanner.restockCount > 0) {
                  TurnPlanner.restockCount--;
                }
              }
            } else {
              if (cameraDragging) {
                cursorX = viewCenterX;
                cursorY = viewCenterY;
                cameraDragging = false;
              }
              TouchRegions.panningMap = false;
              TouchRegions.movingCursor = true;
              cursorX -= (2 * panSpeedLevel << 2) / 2;
              if (++panSpeedLevel > maxPanSpeed) {
                panSpeedLevel--;
              }
            }
            break;
          case 4:
            if (isDialogOpen) {
            } else if (isBuildMenu) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                if (TurnPlanner.selectionMode == 0) {
                } else if (TurnPlanner.selectionMode == 1) {
                  // Move the entry highlight right within the visible slots, then scroll the
                  // entries until the tab's last entry is shown.
                  if (TurnPlanner.entryCursor < BattleView.visibleSlots - 1) {
                    TurnPlanner.entryCursor++;
                    TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                  } else if (TurnPlanner.entryScroll < TurnPlanner.tabSizes[TurnPlanner.tabCursor + TurnPlanner.tabScroll] - BattleView.visibleSlots) {
                    TurnPlanner.entryScroll++;
                    TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                  }
                }
              }
            } else if (isDanceBattle || isMusicBattle) {
              if (PickGame.state != 0 && PickGame.buttonStates[1] < 2) {
                PickGame.handleDirection(1);
              }
            } else if (isResearchList) {
            } else if (isStaffPick) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                TurnPlanner.staffCursor++;
                if (TurnPlanner.staffCursor >= TurnPlanner.staffProfileCount) {
                  TurnPlanner.staffCursor = 0;
                }
              }
            } else if (isLookEditor) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                TurnPlanner.seekForward();
              }
            } else if (isBuildingPanel) {
              if (inputCooldown == 0) {
                inputCooldown = 3;

                TurnPlanner.actionCursor = (TurnPlanner.actionCursor + 1) % TurnPlanner.actionCount;
                BattleView.expandHeight = 0;
                BattleView.expandDirection = 0;
                TurnPlanner.showActionInfo(selectedBuildingType, TurnPlanner.actionCursor);
                TurnPlanner.applyAction(TurnPlanner.actionCodes[TurnPlanner.actionCursor], false, false);
              }
            } else if (isInfoMode) {
              if (inputCooldown <= 0) {
                inputCooldown = 1;
                // The restock amount rises up to TurnPlanner.stockSpace.
                if (TurnPlanner.restockCount < TurnPlanner.stockSpace) {
                  TurnPlanner.restockCount++;
                }
              }
            } else {
              if (cameraDragging) {
                cursorX = viewCenterX;
                cursorY = viewCenterY;
                cameraDragging = false;
              }
              TouchRegions.panningMap = false;
              TouchRegions.movingCursor = true;
              cursorX += (2 * panSpeedLevel << 2) / 2;
              if (++panSpeedLevel > maxPanSpeed) {
                panSpeedLevel--;
              }
            }
            break;
          case 5:
            if (isDialogOpen) {
              messageBox.scroll(Screen.fontHeight(1) / 2);
            } else if (isBuildMenu) {
              if (inputCooldown == 0 && TurnPlanner.selectionMode == 1) {
                inputCooldown = 3;
                // Down on the tab column: go to the next row, or scroll, or wrap back to the first
                // tab.
                if (TurnPlanner.tabCursor < BattleView.visibleRows - 1) {
                  TurnPlanner.tabCursor++;
                  TurnPlanner.entryCursor = 0;
                  TurnPlanner.entryScroll = 0;
                  TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                } else if (TurnPlanner.tabScroll < TurnPlanner.tabCount - BattleView.visibleRows) {
                  TurnPlanner.tabScroll++;
                  TurnPlanner.entryCursor = 0;
                  TurnPlanner.entryScroll = 0;
                  TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                } else {
                  TurnPlanner.tabCursor = 0;
                  TurnPlanner.tabScroll = 0;
                  TurnPlanner.entryCursor = 0;
                  TurnPlanner.entryScroll = 0;
                  TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                }
              }
              if (TurnPlanner.selectionMode == 0) {
                textBox.scroll(textBoxHeight / 2);
              }
            } else if (isBuildingPanel) {
              textBox.scroll(Screen.fontHeight(1) / 2);
            } else if (isStaffPick) {
            } else if (isLookEditor) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                lookChoices[lookPart] = (lookChoices[lookPart] + 1) % lookOptionCounts[0][lookPart];
                Units.applyPlayerLook();
              }
            } else if (isResearchList) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                // The research highlight moves down within slotCount rows, then the list scrolls
                // until the last offer (researchOfferCount - 1) is highlighted.
                if (TurnPlanner.researchCursor < BattleView.slotCount - 1) {
                  TurnPlanner.researchCursor++;
                  selectionChanged = true;
                } else if (TurnPlanner.researchCursor + TurnPlanner.researchScroll < TurnPlanner.researchOfferCount - 1) {
                  TurnPlanner.researchScroll++;
                  selectionChanged = true;
                }
              }
            } else if (isDanceBattle || isMusicBattle) {
              if (inputCooldown == 0) {
                if (PickGame.state == 0) {
                  textBox.scroll(Screen.fontHeight(1) / 2);
                } else if (PickGame.buttonStates[3] < 2) {
                  PickGame.handleDirection(3);
                }
              }
            } else if (isInfoMode) {
            } else {
              if (cameraDragging) {
                cursorX = viewCenterX;
                cursorY = viewCenterY;
                cameraDragging = false;
              }
              TouchRegions.panningMap = false;
              TouchRegions.movingCursor = true;
              cursorY += (2 * panSpeedLevel << 2) / 2;
              if (++panSpeedLevel > maxPanSpeed) {
                panSpeedLevel--;
              }
            }
            break;
          case 6:
            if (isDialogOpen) {
              // Dialog confirm: an opening dialog settles open, a closing dialog jumps to fully
              // closed, and an open dialog runs MapManager.acceptDialog.
              if (inputCooldown <= 0) {
                inputCooldown = 4;
                if (confirmPhase == -1) {
                  confirmPhase = 0;
                  dialogProgress = 0;
                } else if (confirmPhase == 1) {
                  dialogProgress = 100;
                } else if (confirmPhase == 0) {
                  MapManager.acceptDialog();
                }
              }
            } else if (isDanceBattle || isMusicBattle) {
              if (PickGame.state == 0 && inputCooldown <= 0) {
                PickGame.state = 1;
                inputCooldown = 4;
              }
            } else if (inputCooldown <= 0) {
              // Place the held building. When the move started from the marked tile, the mark
              // moves to the cursor tile.
              if (isBuildMode || isMoveMode) {
                MapManager.confirmPlacement();
                Units.refreshUnits();
                if (isMoveMode && dragSourceX == markedX && dragSourceY == markedY) {
                  markedX = tileColumn;
                  markedY = tileRow;
                }
              } else if (isBuildingPanel) {
                inputCooldown = 4;
                // Building panel: with the text collapsed, the current action runs via
                // applyAction(code, true, true). With the text expanded, the first press only
                // starts collapsing it.
                if (BattleView.expandHeight == 0) {
                  TurnPlanner.applyAction(TurnPlanner.actionCodes[TurnPlanner.actionCursor], true, true);
                } else {
                  BattleView.expandDirection = -1;
                }
                Sound.play(11);
              } else if (isStaffPick) {
                inputCooldown = 4;
                // Staff pick confirm: mode 0 assigns the chosen staff entry. Mode 1 records the
                // chosen profile and orders the player (unit 0) to selectedSlot.
                switch (staffPickMode) {
                  case 0:
                    CombatAi.assignStaff(TurnPlanner.staffIndexFor(TurnPlanner.staffCursor), -1);
                    break;
                  case 1:
                    playerWorkId = TurnPlanner.staffProfileIds[TurnPlanner.staffCursor];
                    Units.orderUnit(0, selectedSlot, 9999);
                    break;
                  default:
                    break;
                }
                MapManager.endStaffPick();
                Sound.play(11);
              } else if (isLookEditor) {
                if (inputCooldown == 0) {
                  inputCooldown = 4;
                  // In the look editor, confirm advances to the next part and closes the editor
                  // when seekForward returns false.
                  if (!TurnPlanner.seekForward()) {
                    MapManager.closeLookEditor();
                  }
                  Sound.play(11);
                }
              } else if (isResearchList) {
                inputCooldown = 4;
                TurnPlanner.startResearch();
              } else if (isBuildMenu) {
                inputCooldown = 4;
                // Build menu confirm: from tab navigation it switches to selectionMode 0.
                // Otherwise it takes the highlighted entry if the budget covers it (a price of 0
                // always passes). If not, it plays sound 7, vibrates and starts the price blink.
                if (TurnPlanner.selectionMode == 1) {
                  TurnPlanner.selectionMode = 0;
                } else {
                  if (TurnPlanner.buildPrice > budget && TurnPlanner.buildPrice != 0) {
                    Sound.play(7);
                    AudioEffects.vibrate();
                    TurnPlanner.costBlink = 6;
                  } else {
                    MapManager.setCursorBuilding(placementType = TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
                    MapManager.closeBuildMenu();
                    Sound.play(11);
                  }
                }
              } else if (isInfoMode) {
                if (inputCooldown <= 0) {
                  inputCooldown = 4;
                  MapManager.buyRestock();
                }
              } else {
                // Map confirm acts only on a tile inside the map whose zone has flag 1. In a zone
                // with flag 2 it opens the staff panel for a tracked unit on this tile, walks the
                // player to an empty tile, or opens the building panel. In a zone without flag 2
                // it offers to buy the zone at field 5 * 100 through message 4.
                inputCooldown = 4;
                if (tileColumn >= 0 && tileRow >= 0 && tileColumn < MapManager.mapWidth && tileRow < MapManager.mapHeight
                    && MapManager.zoneHas(zoneToBuy = cursorZone, 1)) {
                  if (MapManager.zoneHas(zoneToBuy, 2)) {
                    // The tracked unit counts only if it still stands on the cursor tile;
                    // otherwise hasTarget is dropped.
                    if (trackedUnit >= 0) {
                      if (Units.units[trackedUnit][1] != tileColumn || Units.units[trackedUnit][2] != tileRow) {
                        hasTarget = false;
                      }
                    } else {
                      hasTarget = false;
                    }
                    if (hasTarget) {
                      staffPanelOpen = true;
                      TurnPlanner.listStaffProfiles(1, trackedUnit);
                      // The wage shown is field 8 of the staff entry for the first listed profile.
                      dialogWage = CombatAi.staffStats[TurnPlanner.staffIndexFor(0)][8];
                      MapManager.showMessage(7);
                    } else if (MapManager.getPieceId(tileColumn, tileRow, false) <= 0) {
                      // In playerState 11, field 4 of the player's work slot is cleared before the
                      // walk; the state then becomes 2.
                      if (playerState == 11) {
                        UnitTable.buildingSlots[4][playerWorkSlot] = 0;
                      }
                      Units.moveUnit(0, tileColumn, tileRow, false);
                      playerState = 2;
                    } else {
                      MapManager.selectBuildingAt(tileColumn, tileRow);
                      selectedSlot = -1;
                      selectedBuildingType = -1;
                      // Find the slot holding the building at the selected tile. The loop does not
                      // stop early, so the highest matching slot index wins.
                      for (int i = 0; i < 100; i++) {
                        if (UnitTable.buildingSlots[0][i] > 0 && UnitTable.buildingSlots[1][i] == MapManager.selectedX
                            && UnitTable.buildingSlots[2][i] == MapManager.selectedY) {
                          selectedBuildingType = UnitTable.buildingSlots[0][i];
                          selectedSlot = i;
                        }
                      }
                      // The panel opens only if a slot matched, and it opens with the current
                      // action previewed.
                      if (selectedSlot >= 0) {
                        TurnPlanner.loadActions(selectedBuildingType);
                        BattleView.layoutBuildingPanel();
                        TurnPlanner.showActionInfo(selectedBuildingType, TurnPlanner.actionCursor);
                        TurnPlanner.applyAction(TurnPlanner.actionCodes[TurnPlanner.actionCursor], false, false);
                        isBuildingPanel = true;
                      }
                    }
                  } else {
                    dialogPrice = MapManager.zones[zoneToBuy][5] * 100;
                    MapManager.showMessage(4);
                  }
                }
              }
            }
            break;
          case 7:
            // Key 7 handles dialogs, the building panel and staff picks like key 6, but with a
            // 2-tick cooldown. On the plain map it opens the build menu and marks hint 128, which
            // ends hint 108. In build or move mode it rotates the held building.
            if (inputCooldown <= 0) {
              inputCooldown = 2;
              if (isDialogOpen) {
                if (confirmPhase == -1) {
                  confirmPhase = 0;
                  dialogProgress = 0;
                } else if (confirmPhase == 1) {
                  dialogProgress = 100;
                } else if (confirmPhase == 0) {
                  MapManager.acceptDialog();
                }
              } else if (isBuildMenu) {
                if (TurnPlanner.buildPrice > budget && TurnPlanner.buildPrice != 0) {
                  Sound.play(7);
                  AudioEffects.vibrate();
                  TurnPlanner.costBlink = 6;
                } else {
                  placementType = TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll];
                  MapManager.closeBuildMenu();
                  MapManager.setCursorBuilding(placementType);
                  Sound.play(11);
                }
              } else if (isBuildingPanel) {
                inputCooldown = 4;
                if (BattleView.expandHeight == 0) {
                  TurnPlanner.applyAction(TurnPlanner.actionCodes[TurnPlanner.actionCursor], true, true);
                } else {
                  BattleView.expandDirection = -1;
                }
                Sound.play(11);
              } else if (isMusicBattle || isDanceBattle) {
                if (PickGame.state == 0) {
                  PickGame.state = 1;
                  inputCooldown = 4;
                }
              } else if (isLookEditor) {
                MapManager.closeLookEditor();
                Sound.play(11);
              } else if (isResearchList) {
                TurnPlanner.startResearch();
              } else if (isStaffPick) {
                inputCooldown = 4;
                switch (staffPickMode) {
                  case 0:
                    CombatAi.assignStaff(TurnPlanner.staffIndexFor(TurnPlanner.staffCursor), -1);
                    break;
                  case 1:
                    playerWorkId = TurnPlanner.staffProfileIds[TurnPlanner.staffCursor];
                    Units.orderUnit(0, selectedSlot, 9999);
                    break;
                  default:
                    break;
                }
                Sound.play(11);
                MapManager.endStaffPick();
              } else if (isInfoMode) {
                inputCooldown = 4;
                MapManager.buyRestock();
              } else if (!isBuildMode && !isMoveMode) {
                TurnPlanner.buildTabs();
                BattleView.layoutBuildMenu();
                BattleView.slideY = 0;
                isBuildMenu = true;
                MapManager.markHintShown(128);
              } else if (isBuildMode || isMoveMode) {
                // Facing cycles through facingCount directions; for example, 3 becomes 0 when
                // facingCount is 4.
                facing = (facing + 1) % facingCount;
                MapManager.updateFootprint();
                Sound.play(9);
              }
            }
            break;
          case 9:
            // Back key in a dialog: opening and closing dialogs settle as they do on confirm, and
            // an open dialog branches on messageId.
            if (isDialogOpen) {
              if (confirmPhase == -1) {
                confirmPhase = 0;
                dialogProgress = 0;
              }
              if (confirmPhase == 1) {
                dialogProgress = 100;
              }
              if (confirmPhase == 0) {
                // Message 1 leads to message 2, and message 2 plays voice 2 and closes. Message 3
                // leads to 31, whose close finishes the level in update. Message 15 leaves for
                // screen 0 at once. Messages 6 and 7 close the staff panel, and 6 also sends the
                // applicant away.
                if (messageId == 1) {
                  MapManager.showMessage(2);
                } else if (messageId == 2) {
                  Sound.playVoice(2);
                  confirmPhase = 1;
                } else if (messageId == 6) {
                  CombatAi.sendStaffAway(applicantUnit);
                  staffPanelOpen = false;
                  hasTarget = false;
                  confirmPhase = 1;
                } else if (messageId == 7) {
                  staffPanelOpen = false;
                  hasTarget = false;
                  confirmPhase = 1;
                } else if (messageId == 15) {
                  confirmPhase = 0;
                  dialogProgress = 0;
                  isDialogOpen = false;
                  HG.resetStack();
                  HG.switchScreen(0);
                } else if (messageId == 4) {
                  confirmPhase = 1;
                } else if (messageId == 3) {
                  MapManager.showMessage(31);
                } else if (messageId != 24 && messageId != 23) {
                  confirmPhase = 1;
                } else {
                  // Messages 23 and 24 release SlotPool.lastSlot. If its field 2 is 0, the
                  // player's work state is cleared. Otherwise that unit leaves its workplace and
                  // gets field 14 set to 0 and field 7 set to 10.
                  if (SlotPool.slots[SlotPool.lastSlot][2] == 0) {
                    playerState = 0;
                    playerWorkSlot = -1;
                    pendingTargetX = -1;
                    playerWorkKind = -1;
                  } else {
                    CombatAi.leaveWorkplace(SlotPool.slots[SlotPool.lastSlot][2]);
                    Units.units[SlotPool.slots[SlotPool.lastSlot][2]][14] = 0;
                    Units.units[SlotPool.slots[SlotPool.lastSlot][2]][7] = 10;
                  }
                  SlotPool.freeSlot(SlotPool.lastSlot);
                  confirmPhase = 1;
                }
              }
            } else if (isBuildMenu) {
              // Back in the build menu first returns from text scrolling to tab navigation, and a
              // second back closes the menu.
              if (TurnPlanner.selectionMode == 0) {
                TurnPlanner.selectionMode = 1;
              } else {
                MapManager.closeBuildMenu();
              }
            } else if (isBuildingPanel) {
              MapManager.closeBuildingPanel();
            } else if (isResearchList) {
              MapManager.closeResearchList();
            } else if (isStaffPick) {
              MapManager.endStaffPick();
            } else if (isLookEditor) {
              MapManager.closeLookEditor();
            } else if (isMusicBattle) {
              // Leaving a battle asks for confirmation through message 14 or 13 instead of ending
              // the battle here.
              MapManager.showMessage(14);
            } else if (isDanceBattle) {
              MapManager.showMessage(13);
            } else if (isInfoMode) {
              MapManager.closeInfo();
            } else if (!isBuildMode && !isMoveMode) {
              HG.switchScreen(7);
            } else if (isBuildMode) {
              MapManager.exitBuild();
              // Leaving build mode with nothing placed shows hint 110 once.
              if (!MapManager.isHintShown(512) && MapManager.buildingsPlaced <= 0) {
                MapManager.showMessage(110);
                MapManager.markHintShown(512);
              }
            } else if (isMoveMode) {
              // Cancelling a move puts the building back at its source tile with its saved stock
              // and facing, then refreshes the map and the building count.
              MapManager.exitMove();
              facing = dragSourceFacing;
              MapManager.setCursorBuilding(placementType, keepFacing);
              MapManager.canPlace(dragSourceX, dragSourceY, placementType, false, false);
              UnitTable.place(placementType, dragSourceX, dragSourceY, dragSourceStock, dragSourceFacing, -1);
              MapManager.refreshMap();
              MapManager.recountBuildings();
            }
            break;
          case 11:
            // Diagonal steps work on the free map, or at any time while a building is held. x
            // moves 4 * level pixels and y half as much: 4 and 2 pixels at level 1.
            if (!MapManager.isBusy() && !isMusicBattle && !isDanceBattle || isMoveMode || isBuildMode) {
              TouchRegions.panningMap = false;
              TouchRegions.movingCursor = true;
              cursorX -= (2 * panSpeedLevel << 2) / 2;
              cursorY -= (2 * panSpeedLevel << 2) / 4;
              if (++panSpeedLevel > maxPanSpeed) {
                panSpeedLevel--;
              }
            }
            break;
          case 13:
            if (!MapManager.isBusy() && !isMusicBattle && !isDanceBattle || isMoveMode || isBuildMode) {
              TouchRegions.panningMap = false;
              TouchRegions.movingCursor = true;
              if (!MapManager.isBusy() && !isMusicBattle && !isDanceBattle || isMoveMode || isBuildMode) {
                cursorX += (2 * panSpeedLevel << 2) / 2;
                cursorY -= (2 * panSpeedLevel << 2) / 4;
                if (++panSpeedLevel > maxPanSpeed) {
                  panSpeedLevel--;
                }
              }
            }
            break;
          case 17:
            if (!MapManager.isBusy() && !isMusicBattle && !isDanceBattle || isMoveMode || isBuildMode) {
              TouchRegions.panningMap = false;
              TouchRegions.movingCursor = true;
              if (!MapManager.isBusy() && !isMusicBattle && !isDanceBattle || isMoveMode || isBuildMode) {
                cursorX -= (2 * panSpeedLevel << 2) / 2;
                cursorY += (2 * panSpeedLevel << 2) / 4;
                if (++panSpeedLevel > maxPanSpeed) {
                  panSpeedLevel--;
                }
              }
            }
            break;
          case 19:
            if (!MapManager.isBusy() && !isMusicBattle && !isDanceBattle || isMoveMode || isBuildMode) {
              TouchRegions.panningMap = false;
              TouchRegions.movingCursor = true;
              if (!MapManager.isBusy() && !isMusicBattle && !isDanceBattle || isMoveMode || isBuildMode) {
                cursorX += (2 * panSpeedLevel << 2) / 2;
                cursorY += (2 * panSpeedLevel << 2) / 4;
                if (++panSpeedLevel > maxPanSpeed) {
                  panSpeedLevel--;
                }
              }
            }
            break;
          case 20:
            showHint();
            break;
          case 21:
            // Recenters on the player: the cursor snaps to the view center and the camera target
            // moves to the player's screen position, and update then eases the camera there.
            if (!MapManager.isBusy() && !isMusicBattle && !isDanceBattle) {
              cameraDragging = false;
              cursorX = viewCenterX;
              cursorY = viewCenterY;
              int packed = MapManager.toScreenPos(Units.units[0][1], Units.units[0][2]);
              targetScrollX = packed % 8192 - 4096;
              targetScrollY = packed / 8192 - 4096;
            }
            break;
          default:
            break;
        }
        break;
      case 1:
        needsRepaint = PluginHost.handleKey(key);
        break;
      default:
        break;
    }
    return needsRepaint;
  }

  /**
   * Clears the key cooldown and the pan acceleration, and in a battle sets any button at state 2
   * back to 0. It always returns false.
   */
  public static boolean resetInputState() {
    switch (HG.getState()) {
      case 0:
        inputCooldown = 0;
        panSpeedLevel = defaultPanSpeed;
        if (isDanceBattle || isMusicBattle) {
          for (int i = 0; i < 4; i++) {
            if (PickGame.buttonStates[i] != 2) {
            } else {
              PickGame.buttonStates[i] = 0;
            }
          }
        }
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Handles a touch press or release. A press records drag anchors, and in build or move mode
   * decides between dragging the held building and panning the map. A release maps the fixed
   * regions to keys 7, 9 and 1 and passes dialog taps on. Otherwise it moves the cursor to the tap
   * and either lets an overlay consume the tap or fires key 6 there. It returns true when the
   * release was handled here.
   */
  public static boolean handlePointer(int x, int y, boolean released) {
    boolean processed = false;
    boolean pressFire = true;
    if (!released) {
      // In a battle, the tap handler for region set 6 decides whether this press still counts as a
      // fire.
      if (isDanceBattle || isMusicBattle) {
        pressFire = !TouchRegions.handleTap(6, x, y);
      }
      TouchRegions.dragAnchorY = y;
      TouchRegions.dragAnchorX = x;
      TouchRegions.lastDragY = y;
      if (isMoveMode || isBuildMode) {
        packedTileIndex = MapManager.packTile(x, y);
        int tileX = packedTileIndex % 128;
        int tileY = packedTileIndex / 128;
        if (tileX >= 0 && tileX < MapManager.mapWidth && tileY >= 0 && tileY < MapManager.mapHeight) {
          if (MapManager.isCursorTile(tileX, tileY)) {
            TouchRegions.movingCursor = true;
            TouchRegions.panningMap = false;
          } else {
            TouchRegions.movingCursor = false;
            TouchRegions.panningMap = true;
            // A press that starts a pan resets the remembered tap tile to -1, and the release test
            // below compares against that tile.
            TouchRegions.lastTileX = -1;
            TouchRegions.lastTileY = -1;
          }
        }
      }
    }
    if (released) {
      // The fixed buttons come first: region 0 acts as key 7, the staff stats panel as key 9, and
      // the center button as key 1.
      if (TouchRegions.contains(0, x, y)) {
        HG.simulateKey(7, false, false);
        processed = true;
      } else if (TouchRegions.contains(TouchRegions.staffStatsRegion, x, y)) {
        HG.simulateKey(9, false, false);
        processed = true;
      } else if (TouchRegions.contains(TouchRegions.centerButtonRegion, x, y)) {
        HG.simulateKey(1, false, false);
        processed = true;
      } else if (isDialogOpen) {
        TouchRegions.handleTap(99, x, y);
        processed = true;
      } else {
        // On the free map a release either shows the hint (in the help region) or moves the cursor
        // to the tap and marks it as dragged, so update stops pulling the cursor to the center.
        if (!MapManager.isBusy() && !isDanceBattle && !isMusicBattle) {
          if (TouchRegions.contains(TouchRegions.helpRegion, x, y)) {
            showHint();
            pressFire = false;
            processed = true;
          } else {
            cameraDragging = true;
            cursorX = x;
            cursorY = y;
            packedTileIndex = MapManager.packTile(cursorX, cursorY);
            tileColumn = packedTileIndex % 128;
            tileRow = packedTileIndex / 128;
            cursorZone = MapManager.zoneAt(tileColumn, tileRow);
            MapManager.clearPlacementMarks();
            pressFire = true;
            processed = true;
          }
        }
        // Open overlays consume the tap through their own region handlers and suppress the fire
        // key. Info mode fires only when its handler did not use the tap.
        if (!isBuildMode && !isMoveMode) {
          if (isBuildMenu) {
            TouchRegions.handleTap(1, x, y);
            pressFire = false;
          }
          if (isResearchList) {
            TouchRegions.handleTap(2, x, y);
            pressFire = false;
          }
          if (isBuildingPanel) {
            TouchRegions.handleTap(3, x, y);
            pressFire = false;
          }
          if (isLookEditor) {
            TouchRegions.handleTap(4, x, y);
            pressFire = false;
          }
          if (isStaffPick) {
            TouchRegions.handleTap(5, x, y);
            pressFire = false;
          }
          if (isMusicBattle || isDanceBattle) {
            for (int i = 0; i < 4; i++) {
              if (PickGame.buttonStates[i] != 2) {
              } else {
                PickGame.buttonStates[i] = 0;
              }
            }
          }
          if (isInfoMode) {
            pressFire = !TouchRegions.handleTap(7, x, y);
          }
        } else {
          // In build or move mode, a release within one tile of the remembered tile confirms
          // placement at the remembered tile; any other release only moves the highlight. Example:
          // a tap at (5,7) highlights that tile, and a second tap at (6,7) places at (5,7). A drag
          // keeps updating the remembered tile, so lifting the finger after a drag places the
          // building.
          cursorX = x;
          cursorY = y;
          packedTileIndex = MapManager.packTile(cursorX, cursorY);
          if (TouchRegions.lastTileX <= packedTileIndex % 128 + 1 && TouchRegions.lastTileX >= packedTileIndex % 128 - 1
              && TouchRegions.lastTileY <= packedTileIndex / 128 + 1 && TouchRegions.lastTileY >= packedTileIndex / 128 - 1) {
            tileColumn = TouchRegions.lastTileX;
            tileRow = TouchRegions.lastTileY;
          } else {
            pressFire = false;
            tileColumn = packedTileIndex % 128;
            tileRow = packedTileIndex / 128;
          }
          TouchRegions.lastTileX = packedTileIndex % 128;
          TouchRegions.lastTileY = packedTileIndex / 128;
          cursorZone = MapManager.zoneAt(tileColumn, tileRow);
          tileHighlightOn = MapManager.canPlace(tileColumn, tileRow, placementType, false, false);
          if (pressFire) {
            MapManager.confirmPlacement();
            pressFire = false;
          }
          processed = true;
        }
        // Any tap not claimed above becomes a key 6 press at the new cursor tile.
        if (pressFire) {
          HG.simulateKey(6, false, false);
        }
      }
      // The cooldown is cleared, so the next key action is accepted immediately.
      inputCooldown = 0;
    }
    return processed;
  }

  /**
   * Routes a held touch to the hold handler of the open overlay. On the map it marks the camera as
   * moved and gives cursor control to the drag, using hold handler 8 in build or move mode. It
   * always returns false.
   */
  public static boolean handlePointerHold(int x, int y) {
    if (isDialogOpen) {
      TouchRegions.handleHold(99, x, y);
    } else if (isBuildMenu) {
      TouchRegions.handleHold(1, x, y);
    } else if (isResearchList) {
      TouchRegions.handleHold(2, x, y);
    } else if (isBuildingPanel) {
      TouchRegions.handleHold(3, x, y);
    } else if (!isDanceBattle && !isMusicBattle) {
      if (!isInfoMode && !TouchRegions.contains(TouchRegions.helpRegion, x, y)) {
        if (!isBuildMode && !isMoveMode) {
          cameraMovedFlag = true;
        } else {
          TouchRegions.handleHold(8, x, y);
        }
        cameraDragging = true;
      }
    } else {
      TouchRegions.handleHold(6, x, y);
    }
    return false;
  }

  /**
   * Handles a touch drag: it scrolls the dialog text, pans the map or moves the held building. It
   * then passes drags over the text box, build slots, research slots or info slider to their
   * handlers. It always returns false.
   */
  public static boolean handlePointerMove(int x, int y, int prevX, int prevY) {
    if (isDialogOpen) {
      if (TouchRegions.contains(TouchRegions.textBoxRegion, x, y)) {
        TouchRegions.draggingDialog = true;
        TouchRegions.handleDrag(99, x, y);
      }
    } else {
      if (!isMoveMode && !isBuildMode) {
        if (!MapManager.isBusy() && !isDanceBattle && !isMusicBattle) {
          // Panning: on each axis the finger movement is subtracted from the target and added to
          // the cursor, so target plus cursor stays constant and the map follows the finger.
          // Example: x moving from 100 to 110 lowers targetScrollX by 10 and raises cursorX by 10.
          if (x > prevX) {
            targetScrollX = targetScrollX + (prevX - x);
            cursorX = cursorX - (prevX - x);
          }
          if (y > prevY) {
            targetScrollY = targetScrollY + (prevY - y);
            cursorY = cursorY - (prevY - y);
          }
          if (x < prevX) {
            targetScrollX = targetScrollX - (x - prevX);
            cursorX = cursorX + (x - prevX);
          }
          if (y < prevY) {
            targetScrollY = targetScrollY - (y - prevY);
            cursorY = cursorY + (y - prevY);
          }
          cameraMovedFlag = true;
          cameraDragging = true;
        }
      } else {
        // Dragging the held building: the cursor follows the finger, the tile, zone and highlight
        // are refreshed, and the tile is remembered for the release test in handlePointer.
        if (TouchRegions.movingCursor) {
          cursorX = x;
          cursorY = y;
          TouchRegions.lastTileX = (packedTileIndex = MapManager.packTile(cursorX, cursorY)) % 128;
          TouchRegions.lastTileY = packedTileIndex / 128;
          tileColumn = packedTileIndex % 128;
          tileRow = packedTileIndex / 128;
          cursorZone = MapManager.zoneAt(tileColumn, tileRow);
          tileHighlightOn = MapManager.canPlace(tileColumn, tileRow, placementType, false, false);
          cameraMovedFlag = false;
          cameraDragging = true;
        }
        if (TouchRegions.panningMap) {
          if (x > prevX) {
            targetScrollX = targetScrollX + (prevX - x);
            cursorX = cursorX - (prevX - x);
          }
          if (y > prevY) {
            targetScrollY = targetScrollY + (prevY - y);
            cursorY = cursorY - (prevY - y);
          }
          if (x < prevX) {
            targetScrollX = targetScrollX - (x - prevX);
            cursorX = cursorX + (x - prevX);
          }
          if (y < prevY) {
            targetScrollY = targetScrollY - (y - prevY);
            cursorY = cursorY + (y - prevY);
          }
          cameraMovedFlag = true;
          cameraDragging = true;
        }
      }
      // Drags over the text box or the build slot row go to handler 1. The dragging flags record
      // which part is being dragged until clearDragFlags runs.
      if (isBuildMenu || isMusicBattle || isDanceBattle || isBuildingPanel) {
        if (TouchRegions.contains(TouchRegions.textBoxRegion, x, y)) {
          TouchRegions.draggingTextBox = true;
          TouchRegions.handleDrag(1, x, y);
        }
        for (int i = 0; i < BattleView.visibleSlots; i++) {
          if (!TouchRegions.contains(TouchRegions.buildSlotRegionStart + i, x, y)) {
          } else {
            TouchRegions.draggingGrid = true;
            TouchRegions.handleDrag(1, x, y);
          }
        }
      }
      if (isResearchList) {
        for (int i = 0; i < BattleView.slotCount; i++) {
          if (!TouchRegions.contains(TouchRegions.slotRegionStart + i, x, y)) {
          } else {
            TouchRegions.draggingList = true;
            TouchRegions.handleDrag(2, x, y);
          }
        }
      }
      if (isInfoMode && TouchRegions.contains(TouchRegions.sliderRegion, x, y)) {
        TouchRegions.draggingBar = true;
        TouchRegions.handleDrag(7, x, y);
      }
    }
    return false;
  }

  /**
   * Ends every kind of panel drag at once.
   */
  public static void clearDragFlags() {
    TouchRegions.draggingTextBox = false;
    TouchRegions.draggingDialog = false;
    TouchRegions.draggingList = false;
    TouchRegions.draggingGrid = false;
    TouchRegions.draggingBar = false;
  }

  /**
   * When the code matches the fixed value, it switches to screen 8 and unpauses.
   */
  public static void checkCheatCode(long code) {
    if (code == 1149405286L) {
      HG.switchScreen(8);
      HG.setPaused(false);
    }
  }

  /**
   * Draws the in-game screen in state 0: the map, or the menu backdrop under the build menu and
   * research list, then the top bar, open overlays, soft keys and center button. Touch regions are
   * set while drawing, so hit tests use the layout of the last frame drawn.
   */
  public static void paintGame(Graphics graphics) {
    switch (HG.getState()) {
      case 0:
        mapShown = true;
        if (isBuildMenu || isResearchList) {
          mapShown = false;
        }
        if (mapShown) {
          Screen.clear(graphics, 0x21001A);
          MapRenderer.drawMap(graphics, scrollX, scrollY);
        } else {
          MenuScreen.paintBackdrop(graphics);
        }
        // The top bar is hidden only during a battle with showHud off.
        if (!isDanceBattle && !isMusicBattle || showHud) {
          MapRenderer.drawTopBar(graphics);
        }
        // Build menu: a framed board, the visible slot row of the current tab, an optional scroll
        // strip, the detail panel with its text, the price tag and the tab column.
        if (isBuildMenu) {
          Graphics g = graphics;
          int deltaX = 0;
          int listShift = 0;
          g.setColor(14986224);
          // The frame is a filled panel with an inner gray line, a white line and two black outer
          // lines.
          g.fillRect(deltaX + BattleView.leftX, BattleView.slideY + BattleView.topMargin, BattleView.contentWidth, BattleView.boardHeight + (BattleView.pad << 1));
          g.setColor(0xA0A0A0);
          g.drawRect(deltaX + BattleView.leftX + 1, BattleView.slideY + BattleView.topMargin + 1, BattleView.contentWidth - 3, BattleView.boardHeight + (BattleView.pad << 1) - 3);
          g.setColor(0xFFFFFF);
          g.drawRect(deltaX + BattleView.leftX, BattleView.slideY + BattleView.topMargin, BattleView.contentWidth - 1, BattleView.boardHeight + (BattleView.pad << 1) - 1);
          g.setColor(0x000000);
          g.drawRect(deltaX + BattleView.leftX - 1, BattleView.slideY + BattleView.topMargin - 1, BattleView.contentWidth + 1, BattleView.boardHeight + (BattleView.pad << 1) + 1);
          g.drawRect(deltaX + BattleView.leftX - 2, BattleView.slideY + BattleView.topMargin - 2, BattleView.contentWidth + 3, BattleView.boardHeight + (BattleView.pad << 1) + 3);
          if (titleBox != null) {
            titleBox.paint(g, deltaX + BattleView.listX + 4, BattleView.slideY + BattleView.listY, Graphics.TOP | Graphics.LEFT);
          }
          // At most slotsPerRow entries of the tab are shown, and entryScroll picks which ones.
          BattleView.visibleSlots = TurnPlanner.tabSizes[TurnPlanner.tabCursor + TurnPlanner.tabScroll];
          if (BattleView.visibleSlots > BattleView.slotsPerRow) {
            BattleView.visibleSlots = BattleView.slotsPerRow;
          }
          for (int i = 0; i < BattleView.visibleSlots; i++) {
            byte buildingType = TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][i + TurnPlanner.entryScroll];
            int spriteId = 325;
            int colorValue = 12796610;
            // Only the highlighted entry gets the selected panel, and only while navigating
            // (selectionMode not 0).
            if (i == TurnPlanner.entryCursor) {
              spriteId = 324;
              colorValue = 13445576;
              if (TurnPlanner.selectionMode == 0) {
                spriteId = 325;
                colorValue = 12796610;
              }
            }
            Screen.drawPanel(g, deltaX + BattleView.slotRowX + BattleView.slotPitch * i, BattleView.slideY + BattleView.slotRowY, BattleView.slotPitch - 4,
                BattleView.slotSize, spriteId, colorValue, true);
            TouchRegions.setRegion(TouchRegions.buildSlotRegionStart + i, deltaX + BattleView.slotRowX + BattleView.slotPitch * i, BattleView.slideY + BattleView.slotRowY, BattleView.slotPitch - 4,
                BattleView.slotSize);
            Screen.drawSprite(g, deltaX + BattleView.slotRowX + BattleView.slotPitch * i + BattleView.slotSize / 2, BattleView.slideY + BattleView.slotRowY + BattleView.slotPitch / 2,
                GameData.buildingDefs[buildingType][13], GameData.buildingDefs[buildingType][14], Graphics.HCENTER | Graphics.VCENTER);
          }
          // A tab with more entries than fit gets arrows and a 32-pixel thumb at thumbX = index *
          // trackSpan / (tabSize - 1). Example: 5 entries, index 2 and a 120-pixel track give 60.
          // The detail panel then moves down by the strip height. Without overflow, the arrow
          // regions are set to -1 so taps miss them.
          if (TurnPlanner.tabOverflows) {
            Screen.drawSprite(g, deltaX + BattleView.detailBoxX + 2, BattleView.slideY + BattleView.detailBoxY + BattleView.arrowStripHeight / 2, 2, 7, Graphics.LEFT | Graphics.VCENTER);
            Screen.drawSprite(g, deltaX + BattleView.detailBoxX + BattleView.detailBoxWidth - 2, BattleView.slideY + BattleView.detailBoxY + BattleView.arrowStripHeight / 2, 2, 8, Graphics.RIGHT | Graphics.VCENTER);
            TouchRegions.setRegion(TouchRegions.leftArrowRegion, deltaX + BattleView.detailBoxX + 2,
                BattleView.slideY + BattleView.detailBoxY + BattleView.arrowStripHeight / 2 - Screen.spriteHeight(2) / 2, Screen.spriteWidth(2), Screen.spriteHeight(2));
            TouchRegions.setRegion(TouchRegions.rightArrowRegion, deltaX + BattleView.detailBoxX + BattleView.detailBoxWidth - 2 - Screen.spriteWidth(2),
                BattleView.slideY + BattleView.detailBoxY + BattleView.arrowStripHeight / 2 - Screen.spriteHeight(2) / 2, Screen.spriteWidth(2), Screen.spriteHeight(2));
            int trackSteps = TurnPlanner.tabSizes[TurnPlanner.tabCursor + TurnPlanner.tabScroll] - 1;
            int trackSpan = BattleView.detailBoxWidth - 8 - 2 * Screen.spriteWidth(2) - 32;
            int thumbX = (TurnPlanner.entryCursor + TurnPlanner.entryScroll) * trackSpan / trackSteps;
            g.setColor(Screen.paletteColor(24));
            g.fillRect(deltaX + BattleView.detailBoxX + 4 + Screen.spriteWidth(2) + thumbX, BattleView.slideY + BattleView.detailBoxY + 4, 32, BattleView.arrowStripHeight - 8);
            g.setColor(Screen.paletteColor(25));
            g.fillRect(deltaX + BattleView.detailBoxX + 4 + Screen.spriteWidth(2) + thumbX + 1, BattleView.slideY + BattleView.detailBoxY + 4 + 1, 30, BattleView.arrowStripHeight - 8 - 2);
            g.setColor(Screen.paletteColor(26));
            g.fillRect(deltaX + BattleView.detailBoxX + 4 + Screen.spriteWidth(2) + thumbX + 2, BattleView.slideY + BattleView.detailBoxY + 4 + 1 + 3, 29, BattleView.arrowStripHeight - 11 - 2);
            listShift = 0 + BattleView.arrowStripHeight;
          } else {
            TouchRegions.setRegion(TouchRegions.leftArrowRegion, -1, -1, -1, -1);
            TouchRegions.setRegion(TouchRegions.rightArrowRegion, -1, -1, -1, -1);
          }
          if (TurnPlanner.selectionMode == 1) {
            Screen.drawPanel(g, deltaX + BattleView.detailBoxX, BattleView.slideY + BattleView.detailBoxY + listShift,
                BattleView.detailBoxWidth, BattleView.detailBoxHeight - listShift, 318, 13849519, true);
          } else {
            Screen.drawPanel(g, deltaX + BattleView.detailBoxX, BattleView.slideY + BattleView.detailBoxY + listShift,
                BattleView.detailBoxWidth, BattleView.detailBoxHeight - listShift, 317, 14855152, true);
          }
          if (textBox != null) {
            textBox.paint(g, deltaX + BattleView.detailBoxX + 8, BattleView.slideY + BattleView.detailBoxY + 8 + listShift, Graphics.TOP | Graphics.LEFT);
          }
          // Price tag: sprite 63 when the entry costs more than the budget. The tag is hidden on
          // odd costBlink values, so a blink starting at 6 flashes it three times as it counts
          // down. Sprite 46 sits left of the number, offset by half the number's digit width.
          int costSprite = 62;
          if (TurnPlanner.buildPrice > budget && TurnPlanner.buildPrice > 0) {
            costSprite = 63;
          }
          if (TurnPlanner.costBlink % 2 > 0) {
          } else {
            Screen.drawSprite(g, deltaX + BattleView.slotRowX + BattleView.slotPitch * TurnPlanner.entryCursor + BattleView.slotSize / 2 + 3,
                BattleView.slideY + BattleView.slotRowY + BattleView.slotPitch - 7, costSprite, 0, Graphics.HCENTER | Graphics.VCENTER);
            Screen.drawSprite(g,
                deltaX + BattleView.slotRowX + BattleView.slotPitch * TurnPlanner.entryCursor + BattleView.slotSize / 2 + 14
                    - Screen.spriteWidth(45) * MapRenderer.digitCount(TurnPlanner.buildPrice) / 2,
                BattleView.slideY + BattleView.slotRowY + BattleView.slotPitch - 7, 46, 1, Graphics.RIGHT | Graphics.VCENTER);
            Screen.drawNumber(g, deltaX + BattleView.slotRowX + BattleView.slotPitch * TurnPlanner.entryCursor + BattleView.slotSize / 2 + 14,
                BattleView.slideY + BattleView.slotRowY + BattleView.slotPitch - 7, TurnPlanner.buildPrice, Graphics.HCENTER | Graphics.VCENTER, 45);
          }
          // Tab column: the current tab, while navigating, uses sprite 328 and is shifted 4 pixels
          // left and 2 up. Each tab's icon frame comes from TurnPlanner.tabIds.
          for (int i = 0; i < BattleView.visibleRows; i++) {
            int slotSprite = 329;
            int offsetX = 0;
            int offsetY = 0;
            if (i == TurnPlanner.tabCursor && TurnPlanner.selectionMode != 0) {
              slotSprite = 328;
              offsetX = -4;
              offsetY = -2;
            }
            Screen.drawSprite(g, deltaX + BattleView.tabsX + offsetX,
                BattleView.slideY + BattleView.boardTop + i * BattleView.cellHeight + offsetY, slotSprite);
            Screen.drawSprite(g, deltaX + BattleView.tabsX + BattleView.cellWidth / 2 + offsetX / 2,
                BattleView.slideY + BattleView.boardTop + i * BattleView.cellHeight + BattleView.cellHeight / 2, 42, TurnPlanner.tabIds[i + TurnPlanner.tabScroll], Graphics.HCENTER | Graphics.VCENTER);
            TouchRegions.setRegion(TouchRegions.categoryTabRegionStart + i, deltaX + BattleView.tabsX + offsetX / 2,
                BattleView.slideY + BattleView.boardTop + i * BattleView.cellHeight + offsetY, BattleView.cellWidth, BattleView.cellHeight);
          }
          MapRenderer.drawLeftSoftKey(graphics, 1);
        }
        if (isBuildingPanel) {
          BattleView.paintBuildingPanel(graphics);
          MapRenderer.drawLeftSoftKey(graphics, 1);
        }
        if (isDanceBattle) {
          Hud.paint(graphics);
        }
        if (isResearchList) {
          BattleView.paintResearchList(graphics);
          MapRenderer.drawLeftSoftKey(graphics, 1);
        }
        if (isInfoMode) {
          BattleView.paintInfo(graphics);
          MapRenderer.drawLeftSoftKey(graphics, 1);
        }
        if (isMusicBattle) {
          Hud.paint(graphics);
        }
        if (isLookEditor) {
          MapRenderer.drawLookEditor(graphics);
          MapRenderer.drawLeftSoftKey(graphics, 1);
          MapRenderer.drawRightSoftKey(graphics, 0);
        }
        if (isDialogOpen) {
          MapRenderer.drawMessageDialog(graphics);
          if (confirmPhase == 0) {
            MapRenderer.drawLeftSoftKey(graphics, 1);
            MapRenderer.drawRightSoftKey(graphics, 0);
          }
        } else {
          if (!isLookEditor) {
            MapRenderer.drawRightSoftKey(graphics, 2);
          }
        }
        if (isStaffPick) {
          MapRenderer.drawLeftSoftKey(graphics, 1);
        }
        // The staff stats panel and its touch region exist only while the panel is open and no
        // dialog covers it.
        if (staffPanelOpen && !isDialogOpen) {
          BattleView.paintStaffStats(graphics, TurnPlanner.staffCursor, 0, 0, false);
        } else {
          TouchRegions.setRegion(TouchRegions.staffStatsRegion, -1, -1, -1, -1);
        }
        // Left soft key: label 9 whenever a building is held, label 4 on the free map, and nothing
        // while the map is busy or a battle runs.
        if (MapManager.isBusy() || isDanceBattle || isMusicBattle) {
          if (!isMoveMode && !isBuildMode) {
          } else {
            MapRenderer.drawLeftSoftKey(graphics, 9);
          }
        } else if (!isMoveMode && !isBuildMode) {
          MapRenderer.drawLeftSoftKey(graphics, 4);
        } else {
          MapRenderer.drawLeftSoftKey(graphics, 9);
        }
        Screen.drawSprite(graphics, Screen.screenWidth / 2, Screen.screenHeight, 349, 0, Graphics.BOTTOM | Graphics.HCENTER);
        TouchRegions.setRegion(TouchRegions.centerButtonRegion, Screen.screenWidth / 2 - Screen.spriteWidth(349) / 2, Screen.screenHeight - Screen.spriteHeight(349), Screen.spriteWidth(349),
            Screen.spriteHeight(349));
        // cameraMovedFlag clears once the camera has reached its target.
        if (cameraMovedFlag && targetScrollX == scrollX && targetScrollY == scrollY) {
          cameraMovedFlag = false;
          return;
        }
        break;
      case 1:
        PluginHost.paint(graphics);
        break;
      default:
        break;
    }
  }

  /**
   * Returns 20 for every mode.
   */
  public static int getTickRate(int mode) {
    return 20;
  }

  /**
   * Draws a tiled bar centered on the screen and shifted left by offset, with percent of it filled
   * by sprite 21 over sprite 20, end caps on both sides, and a caption shifted right by offset.
   * The bar width is the next multiple of 32 above two thirds of the screen; a 240-pixel screen
   * gives 160, and so 192.
   */
  private static void paintProgressBar(Graphics graphics, int percent, int offset) {
    int trackWidth = Screen.screenWidth * 2 / 3;
    int tileH = Screen.spriteHeight(20);
    int barStep = (trackWidth / 32 + 1) << 5;
    int barLeft = (Screen.screenWidth - barStep) / 2 - offset;
    int fillWidth = barStep * percent / 100;
    int topY = Screen.spriteHeight(0);
    int bottomY = Screen.screenHeight - topY;
    int capH = Screen.fontHeight(2);
    int barTop = topY + (bottomY - capH / 2) / 2 - tileH;
    int textY = topY + (bottomY + capH / 2) / 2;
    // Two clip passes: the first keeps tiles inside the bar, the second narrows the clip to the
    // filled part. The clip is then reset to the full screen.
    graphics.clipRect(barLeft, barTop, barStep, tileH);
    for (int tx = 0; tx < barStep; tx += Screen.spriteWidth(20)) {
      Screen.drawSprite(graphics, barLeft + tx, barTop, 20);
    }
    graphics.clipRect(barLeft, barTop, fillWidth, tileH);
    for (int tx = 0; tx < barStep; tx += Screen.spriteWidth(21)) {
      Screen.drawSprite(graphics, barLeft + tx, barTop, 21);
    }
    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    Screen.drawSprite(graphics, barLeft, barTop + tileH / 2, 5, 0, Graphics.HCENTER | Graphics.VCENTER);
    Screen.drawSprite(graphics, barLeft + barStep, barTop + tileH / 2, 5, 0, Graphics.HCENTER | Graphics.VCENTER);
    Screen.drawText(graphics, Screen.screenWidth / 2 + offset, textY, Strings.get(65643), 2, Graphics.TOP | Graphics.HCENTER, 2, 0xFFFFFF, 0x330000);
  }

  /**
   * Draws a closing curtain for a timer from 0 to 1000. Black side panels widen from nothing at
   * 200 to half the screen each at 1000, edged by columns of sprite 10 bent by a wave. Top bars of
   * sprite 6 slide in until 900. The right-hand sprites repeat the left-hand ones with flag 512.
   */
  public static void paintTransition(Graphics graphics, int timer, int speed) {
    int edgeWidth = 0;
    int barW = 0;
    // Below 200 the edge is negative, which pushes the edge sprites partly off screen.
    if (timer < 200) {
      edgeWidth = timer - 200;
    }
    if (timer >= 200) {
      edgeWidth = (Screen.screenWidth / 2) * (timer - 200) / 800;
    }
    int edge = edgeWidth;
    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, edgeWidth, Screen.screenHeight);
    graphics.fillRect(Screen.screenWidth - edgeWidth, 0, edgeWidth, Screen.screenHeight);
    {
      // The wave offset grows down the screen by speed * 10000 / (timer + 1000) per row, and is
      // divided by 10 to give pixels. It stops growing at 900. Example: speed 5 at timer 0 gives
      // 50 per row, which is 5 pixels.
      int wave = 0;
      int y = 0;
      while (y < Screen.screenHeight) {
        Screen.drawSprite(graphics, edge + wave / 10, y, 10, 0, Graphics.TOP | Graphics.RIGHT);
        Screen.drawSprite(graphics, Screen.screenWidth - (edge + wave / 10), y, 10, 512, Graphics.TOP | Graphics.LEFT);
        y += Screen.spriteHeight(10);
        if (timer < 900) {
          wave -= (speed * 10000) / (timer + 1000);
        }
      }
    }
    // Top bar width: minus one sprite width at 0, zero at 200, and half the screen less one sprite
    // width from 900 on.
    if (timer < 200) {
      barW = 0 - Screen.spriteWidth(6) * (200 - timer) / 200;
    }
    if (timer >= 200 && timer < 900) {
      barW = (Screen.screenWidth / 2 - Screen.spriteWidth(6)) * (timer - 200) / 700;
    }
    if (timer >= 900) {
      barW = Screen.screenWidth / 2 - Screen.spriteWidth(6);
    }
    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, barW, Screen.spriteHeight(6));
    graphics.fillRect(Screen.screenWidth - barW, 0, barW, Screen.spriteHeight(6));
    Screen.drawSprite(graphics, barW, 0, 6, 0, Graphics.TOP | Graphics.LEFT);
    Screen.drawSprite(graphics, barW - Screen.spriteWidth(8), 96, 8, 0, Graphics.TOP | Graphics.LEFT);
    Screen.drawSprite(graphics, Screen.screenWidth - barW, 0, 6, 512, Graphics.TOP | Graphics.RIGHT);
    Screen.drawSprite(graphics, Screen.screenWidth - barW + Screen.spriteWidth(8), 96, 8, 512, Graphics.TOP | Graphics.RIGHT);
  }

  /**
   * Maps value out of total onto the curtain timer as value * (1000 / total) with integer
   * division, so a total above 1000 gives timer 0. It also slides an empty progress bar in from
   * three screen widths to the left, with its caption from the right, until both are centered when
   * value equals total.
   */
  public static void paintZoomBar(Graphics graphics, int ignored, int value, int total, int scale) {
    paintTransition(graphics, value * (1000 / total), scale);
    paintProgressBar(graphics, 0, Screen.screenWidth * 3 - value * Screen.screenWidth * 3 / total);
  }

  /**
   * Toggles the help message: it opens message 25 when the map is free, and if message 25 is
   * already open and waiting, it starts closing it.
   */
  private static void showHint() {
    if (!MapManager.isBusy() && !isMusicBattle && !isDanceBattle) {
      MapManager.showMessage(25);
    }
    if (isDialogOpen && messageId == 25 && confirmPhase == 0) {
      confirmPhase = 1;
    }
  }

  /**
   * Draws the menu scene with two help strings wrapped to the screen width less 10, drawn from the
   * last line upward. Example: at 320 pixels high with 5 lines of 16 pixels, the last line goes at
   * y 192 and the first at y 128.
   */
  public static void paintHelpText(Graphics graphics) {
    MenuScreen.paintScene(graphics, false);
    String[] lines = Strings.wrapText(Strings.get(65691) + "\n" + Strings.get(196623), Screen.getFont(2), Screen.screenWidth - 10);
    int lineH = Screen.fontHeight(1);
    int step = Screen.fontHeight(1);
    int y = (Screen.screenHeight + (lines.length - 1) * lineH) / 2;
    for (int i = lines.length; --i >= 0; ) {
      Screen.drawText(graphics, Screen.screenWidth / 2, y, lines[i], 1, Graphics.TOP | Graphics.HCENTER, 2, 0xffffff, 0x330000);
      y -= step;
    }
  }

  /**
   * Draws the loading screen. Stage 0 shows the splash image on white with a shaded bar beneath
   * it, filled to percent. Stage 2 shows the finished curtain over a dark fill and a progress bar
   * at percent. Other stages draw nothing.
   */
  public static void paintLoadingBar(final Graphics graphics, final int stage, final int percent) {
    int fillWidth;
    final int barWidth = Screen.screenWidth * 2 / 3;
    final int barX = (Screen.screenWidth - barWidth) / 2;
    fillWidth = (barWidth * percent) / 100;
    switch (stage) {
      case 0: {
        final Image logo = HG.getSplashImage();
        Screen.clear(graphics, 0xffffff);
        if (logo != null) {
          graphics.drawImage(logo, Screen.screenWidth / 2, Screen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        // The bar sits 10 pixels below the screen center plus half the logo height, just under a
        // centered logo.
        final int barY = (Screen.screenHeight + (logo != null ? logo.getHeight() : 0)) / 2 + 10;
        graphics.setColor(Screen.shade(percent));
        graphics.drawRect(barX - 2, barY - 2, barWidth + 3, 8);
        graphics.fillRect(barX, barY, fillWidth, 5);
        // Any exception from drawing the caption is swallowed, so the splash image and bar still
        // show.
        try {
          Screen.drawText(graphics, Screen.screenWidth / 2, barY + 5 + 5, Strings.get(65643), 2, Graphics.TOP | Graphics.HCENTER, 0, 6916527, 6916527);
          return;
        } catch (final Exception e) {
          return;
        }
      }
      case 2: {
        Screen.clear(graphics, 0x3C0030);
        paintZoomBar(graphics, 0, 1000, 1000, 0);
        paintProgressBar(graphics, percent, 0);
        break;
      }
      default:
        break;
    }
  }

}
