import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

  public static int scrollX;

  public static int scrollY;

  public static int minScrollX;

  public static int maxScrollX;

  public static int minScrollY;

  public static int maxScrollY;

  public static int viewMarginX;

  public static int viewMarginY;

  public static int viewMarginSize;

  public static int drawMinX;

  public static int drawMinY;

  public static int drawMaxX;

  public static int drawMaxY;

  public static int viewCenterX;

  public static int viewCenterY;

  private static int panSpeedLevel = 1;

  private static int defaultPanSpeed = 1;

  private static int maxPanSpeed = 4;

  public static int cameraX = Screen.screenWidth / 2;

  public static int cameraZoom;

  public static int tileIndex = -1;

  public static int tileRow = -1;

  public static int cameraY = Screen.screenHeight / 2;

  public static int frameSkip;

  public static int trackedUnit = -1;

  public static int targetCameraX;

  public static int targetCameraY;

  public static int pendingActions;

  public static int scheduledTicks;

  // packed as row * 128 + column
  private static int packedTileIndex;

  public static int tileCode;
  public static int selectedSlot;

  public static int selectedUnitId;

  public static int lastActionType;

  public static int actionTargetIndex;

  public static int pendingTargetX;

  public static int pendingTargetY;

  public static int pendingTargetId;

  public static int maxEnergy = 100;

  public static boolean freeScrollX;

  public static boolean freeScrollY;

  public static boolean showHud = true;

  public static int tickCounter = 0;
  public static int turnTimer = 1000000;

  public static int loadedLevel;
  public static boolean inMainLevel = false;

  public static boolean inBonusLevel = false;

  public static boolean firstLevelFlag = false;

  public static int stageIndex = 0;

  public static int levelIndex = 0;

  public static int budget = 500;

  public static int debtDays = 0;

  public static int lastCost = 0;

  public static int pendingPenalty = 0;

  public static int penaltyDelay = 0;

  public static int roundIndex = 0;

  public static int roundsCompleted = 0;

  public static int baseSpeed = 30;
  public static int roundLength = 1200;

  public static int roundTimer = 0;

  public static int spawnCountdown = 0;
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

  public static int deathCount = 0;
  public static int moneyEarned = 0;
  public static int moneyLost = 0;

  public static int missCount = 0;

  public static int spawnedCount = 0;

  public static int clearedCount = 0;

  public static int rewardTicks = 0;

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

  public static int speedLevel = 0;

  public static int rangeLevel = 0;

  public static int lastStageIndex = 0;

  public static int pendingLevelId = -1;

  public static int lastTapX;
  public static int lastTapY;

  public static int dragStartX;
  public static int dragStartY;

  public static int dragEndX;
  public static int goldReserve = 0;
  public static int maxStage = 0;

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
  public static int fireCost = 0;
  public static int pendingShotBonus = 0;

  public static int pendingTileCode = 0;

  public static int currentDay = 0;
  public static int totalGoldInit = 0;
  public static int[] spawnCounts;
  public static int[] levelStats;
  public static int[] dailyCosts;
  public static int[] dailyIncome;
  public static int[] dailyMisses;
  public static int[] dailyKills;
  public static int[] dailyRewards;
  public static int[] dailyTowerValue;
  public static int[] dailyBonus;
  public static int[] dailyRepairs;
  public static int[] dailyUpgrades;
  public static int[] dailyDays;
  public static int maxSlots = 6;

  public static int[] menuSlots;
  public static int[][] tileRules;
  public static int initialRuleCount;
  public static int menuPage;

  public static int[] rowSums;
  public static int pendingHeal;
  public static int messageTimer;
  public static int blinkPeriod;
  public static boolean isBuildMode = false;
  public static boolean isSellMode = false;
  public static boolean isUnitSelectMode = false;
  public static boolean isTowerPlacing = false;
  public static boolean isAttackMode = false;
  public static boolean isRepairMode = false;
  public static boolean isUpgradeMode = false;
  public static boolean isSpellMode = false;
  public static boolean pendingPlacement = false;
  public static boolean isInfoMode = false;
  public static boolean isMapMode = false;
  public static boolean roundEndFlag = false;
  public static boolean hasSavedPlan = false;
  public static boolean cameraMovedFlag = false;
  public static boolean cameraDragging = false;
  public static boolean isRoundStarting = false;
  public static int currentEventType = -1;
  public static int dialogTop = 0;
  public static boolean hasTarget = false;
  public static int lastPressX = 0;
  public static int lastPressY = 0;
  public static int spellMode = 0;
  public static boolean tileHighlightOn = false;
  public static boolean fromSavedState = false;
  public static int selectedTileCode;
  public static int cycleIndex;
  public static int cycleCount;
  public static int dragSourceParam;
  public static int penaltyFlashTimer;
  public static int healFlashTimer;
  public static int dragSourceX;
  public static int dragSourceY;
  public static int dragSourceId;
  public static int bestScore;
  public static int[] unitCounts;
  public static boolean gameOverFlag = false;
  private static boolean pendingLevelSwitch = false;
  public static int saveFlagBits;
  public static boolean selectionChanged = false;
  public static ItemList hudPanel;
  public static int inventoryOffset;
  public static ItemList inventoryPanel;
  public static int panelWidthPx;
  public static ItemList scrollBar;
  public static int scrollBarY;
  public static int scrollBarOffset;
  public static int screenMargin;
  public static int screenWidthScaled;
  public static ItemList joystickPanel;
  public static int dialogProgress;
  public static int confirmPhase;
  public static int inputCooldown = 0;
  public static byte[] tileMaterials;
  public static int releaseAllyIndex;
  public static boolean isMenuOpen = false;
  private static boolean drawingOverlay = false;
  public static int stageCounter = 0;

  public static void update() {
    switch (HG.getState()) {
      case 0:
        if (inputCooldown > 0) {
          inputCooldown--;
        }
        if (TurnPlanner.costBlink > 0) {
          TurnPlanner.costBlink--;
        }
        tickCounter++;
        if (tickCounter > 999999) {
          tickCounter = 0;
        }
        if (!cameraDragging) {
          if (cameraX > viewCenterX && scrollX < maxScrollX) {
            int delta = (cameraX - viewCenterX) / 2;
            if (delta == 0) {
              delta = 1;
            }
            cameraX -= delta;
            scrollX += delta;
            targetCameraX += delta;
          }
          if (cameraY > viewCenterY && scrollY < maxScrollY) {
            int delta = (cameraY - viewCenterY) / 2;
            if (delta == 0) {
              delta = 1;
            }
            cameraY -= delta;
            scrollY += delta;
            targetCameraY += delta;
          }
          if (cameraX < viewCenterX && scrollX > minScrollX) {
            int delta = (viewCenterX - cameraX) / 2;
            if (delta == 0) {
              delta = 1;
            }
            cameraX += delta;
            scrollX -= delta;
            targetCameraX -= delta;
          }
          if (cameraY < viewCenterY && scrollY > minScrollY) {
            int delta = (viewCenterY - cameraY) / 2;
            if (delta == 0) {
              delta = 1;
            }
            cameraY += delta;
            scrollY -= delta;
            targetCameraY -= delta;
          }
        }
        if (scrollX < targetCameraX) {
          int delta = (targetCameraX - scrollX) / 2;
          if (delta == 0) {
            delta = 1;
          }
          if (cameraX < viewCenterX && !cameraDragging) {
            cameraX += delta;
            targetCameraX -= delta;
          } else {
            scrollX += delta;
          }
          if (scrollX > maxScrollX && !freeScrollX) {
            cameraX = cameraX + (scrollX - maxScrollX);
            targetCameraX = targetCameraX - (scrollX - maxScrollX);
            scrollX = maxScrollX;
          }
        }
        if (scrollY < targetCameraY) {
          int delta = (targetCameraY - scrollY) / 2;
          if (delta == 0) {
            delta = 1;
          }
          if (cameraY < viewCenterY && !cameraDragging) {
            cameraY += delta;
            targetCameraY -= delta;
          } else {
            scrollY += delta;
          }
          if (scrollY > maxScrollY && !freeScrollY) {
            cameraY = cameraY + (scrollY - maxScrollY);
            targetCameraY = targetCameraY - (scrollY - maxScrollY);
            scrollY = maxScrollY;
          }
        }
        if (scrollX > targetCameraX) {
          int delta = (targetCameraX - scrollX) / 2;
          if (delta == 0) {
            delta = -1;
          }
          if (cameraX > viewCenterX && !cameraDragging) {
            cameraX += delta;
            targetCameraX -= delta;
          } else {
            scrollX += delta;
          }
          if (scrollX < minScrollX && !freeScrollX) {
            cameraX = cameraX + (scrollX - minScrollX);
            targetCameraX = targetCameraX - (scrollX - minScrollX);
            scrollX = minScrollX;
          }
        }
        if (scrollY > targetCameraY) {
          int delta = (targetCameraY - scrollY) / 2;
          if (delta == 0) {
            delta = -1;
          }
          if (cameraY > viewCenterY && !cameraDragging) {
            cameraY += delta;
            targetCameraY -= delta;
          } else {
            scrollY += delta;
          }
          if (scrollY < minScrollY && !freeScrollY) {
            cameraY = cameraY + (scrollY - minScrollY);
            targetCameraY = targetCameraY - (scrollY - minScrollY);
            scrollY = minScrollY;
          }
        }
        if (!cameraDragging) {
          if (cameraX < 0) {
            cameraX = 0;
          }
          if (cameraY < 0) {
            cameraY = 0;
          }
          if (cameraY >= Screen.screenHeight) {
            cameraY = Screen.screenHeight;
          }
          if (cameraX >= Screen.screenWidth) {
            cameraX = Screen.screenWidth;
          }
        }
        if (freeScrollX) {
          scrollX = (minScrollX + maxScrollX) / 2;
        }
        if (freeScrollY) {
          scrollY = (minScrollY + maxScrollY) / 2;
        }
        if ((isAttackMode || isRepairMode) && scrollX == targetCameraX && scrollY == targetCameraY) {
          MapRenderer.pendingUnits = true;
        }
        if (isTowerPlacing) {
          if (BattleView.expandHeight == 1) {
            BattleView.slideOffset += Screen.lineHeight(1) / 2;
            if (BattleView.slideOffset >= BattleView.scrollOffset) {
              BattleView.slideOffset = BattleView.scrollOffset;
              BattleView.expandHeight = 0;
            }
          }
          if (BattleView.expandHeight == -1) {
            BattleView.slideOffset -= Screen.lineHeight(1) / 2;
            if (BattleView.slideOffset <= 0) {
              BattleView.slideOffset = 0;
              BattleView.expandHeight = 0;
            }
          }
          if (inventoryPanel != null) {
            inventoryPanel.setOffset(BattleView.slideOffset);
          }
        }
        packedTileIndex = MapManager.packTile(cameraX, cameraY);
        tileIndex = packedTileIndex % 128;
        tileRow = packedTileIndex / 128;
        tileCode = MapManager.tileAt(tileIndex, tileRow);
        if (isBuildMode || isSellMode) {
          MapManager.updateCursor();
          if (tileIndex >= 0 && tileIndex < MapManager.width && tileRow >= 0 && tileRow < MapManager.height) {
            if (TouchRegions.busyFlag) {
              tileHighlightOn = MapManager.canPlace(tileIndex, tileRow, selectedTileCode, false, true);
            }
          } else {
            tileHighlightOn = false;
          }
        }
        if (!isBuildMode && !isSellMode && !isSpellMode) {
          MapManager.clearCursor();
        }
        int centerPacked = MapManager.packTile(viewCenterX, viewCenterY);
        int centerX = centerPacked % 128;
        int centerY = centerPacked / 128;
        byte centerTile = MapManager.tileAt(centerX, centerY);
        drawMinX = Math.max(centerX - 6, 1);
        drawMaxX = centerX + 8;
        drawMinY = Math.max(centerY - 6, 1);
        drawMaxY = centerY + 8;
        if (centerTile >= 0) {
          drawMinX = Math.max(MapManager.tileBounds[centerTile][1] + 1, drawMinX);
          drawMinY = Math.max(MapManager.tileBounds[centerTile][2] + 1, drawMinY);
        } else {
          drawMinX = drawMaxX = drawMinY = drawMaxY = -1;
        }
        if (isRoundStarting) {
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
            isRoundStarting = false;
            if (currentEventType == 17) {
              isMapMode = true;
            }
            if (currentEventType == 31) {
              PlayerFlags.completedLevels |= (1 << levelIndex);
              PlayerFlags.saveFlags();
              if (levelIndex == maxSlots) {
                if (levelIndex == maxSlots && (bestScore == -1 || bestScore > roundsCompleted)) {
                  bestScore = roundsCompleted;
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
          if (currentEventType == 6 || currentEventType == 7) {
            BattleView.slideY = dialogProgress * Screen.screenHeight / 100;
          }
          if (MapRenderer.viewOffsetX > 0) {
            MapRenderer.viewOffsetX--;
            MapRenderer.viewOffsetY = RandomSource.nextInt(2);
          } else if (MapRenderer.viewOffsetY2 > 0) {
            MapRenderer.viewOffsetY2--;
          } else {
            MapRenderer.viewOffsetY = 0;
            if (RandomSource.nextInt(10) == 0) {
              MapRenderer.viewOffsetY = 2 + RandomSource.nextInt(2);
              MapRenderer.viewOffsetY2 = 5;
            }
          }
        } else if (!MapManager.isBusy()) {
          if (isRepairMode) {
            PickGame.update();
          }
          if (isAttackMode) {
            PickGame.update();
          }
          turnTimer--;
          if (turnTimer < 0) {
            turnTimer = 10000;
          }

          if (!isAttackMode && !isRepairMode || turnTimer % 2 == 0) {
            roundTimer++;
            if (!MapManager.hasFlag(2)) {
              if (budget + pendingPenalty < 100 && MapManager.canAfford()) {
                MapManager.showMessage(102);
                MapManager.setFlag(2);
              }
            }
            if (roundTimer % 300 == 0 && !MapManager.hasFlag(128)) {
              MapManager.showMessage(108);
            } else if (roundTimer >= roundLength) {
              roundEndFlag = true;
              int roundCost = 0;
              int rewardValue = LevelTable.table[levelIndex][4];
              dailyRewards[roundIndex % 7] = rewardValue;
              dailyDays[roundIndex % 7] = currentDay;
              for (int unit = 0; unit < 10; unit++) {
                if (CombatAi.allyStats[unit][1] == 4) {
                  roundCost += CombatAi.allyStats[unit][8];
                }
              }
              dailyTowerValue[roundIndex % 7] = roundCost;
              if (budget < 0) {
                debtDays++;
              } else {
                debtDays = 0;
              }
              MapManager.addGold(-(rewardValue + roundCost));
              dailyRewards[(roundIndex + 1) % 7] = 0;
              dailyTowerValue[(roundIndex + 1) % 7] = 0;
              dailyBonus[(roundIndex + 1) % 7] = 0;
              dailyRepairs[(roundIndex + 1) % 7] = 0;
              dailyUpgrades[(roundIndex + 1) % 7] = 0;
              dailyIncome[(roundIndex + 1) % 7] = 0;
              dailyCosts[(roundIndex + 1) % 7] = 0;
              dailyMisses[(roundIndex + 1) % 7] = 0;
              dailyKills[(roundIndex + 1) % 7] = 0;
              roundTimer = 0;
              roundIndex++;
              roundsCompleted++;
            }
            if (spawnCounts[3] > 0) {
              if (turnTimer % (1 * blinkPeriod) == 0) {
                MapManager.addStat(-1, 3);
              }
              healFlashTimer += 6;
              if (healFlashTimer > 30) {
                healFlashTimer = 30;
              }
            } else if (healFlashTimer > 0) {
              healFlashTimer -= 6;
              if (healFlashTimer < 0) {
                healFlashTimer = 0;
              }
            }
            MapManager.alertFlag = false;
            BattleState.tickUnit(0);
            hasTarget = false;
            for (int unit = 1; unit < 35; unit++) {
              if (BattleState.unitStates[unit][0] <= 0) {
              } else {
                BattleState.tickUnit(unit);
              }
            }
            if (MapManager.alertFlag) {
              if (MapManager.alertCount == 0) {
                Sound.playSound(12);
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
            CombatAi.updateAiUnits();

            CombatAi.consumeSupplies();
            UnitTable.updateUnits();

            if (inMainLevel) {
              int rate = MapManager.computeRate(currentDay, LevelTable.spawnParams[levelIndex][stageIndex][2], LevelTable.spawnParams[levelIndex][stageIndex][4],
                  LevelTable.spawnParams[levelIndex][stageIndex][3], LevelTable.spawnParams[levelIndex][stageIndex][5]);
              if (spawnCountdown > 0 && CombatAi.enemyCount < rate && currentDay >= LevelTable.spawnParams[levelIndex][stageIndex][6]) {
                spawnCountdown--;
              }
              if (spawnCountdown == 0) {
                CombatAi.spawnEnemy();
                if (currentDay < LevelTable.spawnParams[levelIndex][stageIndex][2]) {
                  spawnCountdown = LevelTable.spawnParams[levelIndex][stageIndex][0];
                } else if (currentDay > LevelTable.spawnParams[levelIndex][stageIndex][3]) {
                  spawnCountdown = LevelTable.spawnParams[levelIndex][stageIndex][1];
                } else {
                  int slopeA = LevelTable.spawnParams[levelIndex][stageIndex][0] - LevelTable.spawnParams[levelIndex][stageIndex][1];
                  int slopeB = LevelTable.spawnParams[levelIndex][stageIndex][3] - LevelTable.spawnParams[levelIndex][stageIndex][2];
                  spawnCountdown = LevelTable.spawnParams[levelIndex][stageIndex][1];
                  spawnCountdown += (LevelTable.spawnParams[levelIndex][stageIndex][3] - currentDay) * slopeA / slopeB;
                }
              }
            }
            if (inBonusLevel) {
              int rate = MapManager.computeRate(currentDay, LevelTable.spawnParams[levelIndex][0][2], LevelTable.spawnParams[levelIndex][0][4], LevelTable.spawnParams[levelIndex][lastStageIndex][3],
                  LevelTable.spawnParams[levelIndex][lastStageIndex][5]);
              if (rate <= 0) {
                rate = 1;
              }
              if (spawnCountdown > 0 && CombatAi.enemyCount < rate && currentDay >= LevelTable.spawnParams[levelIndex][0][6]) {
                spawnCountdown--;
              }
              if (spawnCountdown == 0) {
                CombatAi.spawnEnemy();
                if (currentDay < LevelTable.spawnParams[levelIndex][lastStageIndex][2]) {
                  spawnCountdown = LevelTable.spawnParams[levelIndex][lastStageIndex][0];
                } else if (currentDay > LevelTable.spawnParams[levelIndex][lastStageIndex][3]) {
                  spawnCountdown = LevelTable.spawnParams[levelIndex][lastStageIndex][1];
                } else {
                  int slopeA = LevelTable.spawnParams[levelIndex][lastStageIndex][0] - LevelTable.spawnParams[levelIndex][lastStageIndex][1];
                  int slopeB = LevelTable.spawnParams[levelIndex][lastStageIndex][3] - LevelTable.spawnParams[levelIndex][lastStageIndex][2];
                  spawnCountdown = LevelTable.spawnParams[levelIndex][lastStageIndex][1];
                  spawnCountdown += (LevelTable.spawnParams[levelIndex][lastStageIndex][3] - currentDay) * slopeA / slopeB;
                }
              }
            }
            if (spawnDelay > 0) {
              spawnDelay--;
            }
            boolean spawnFlag = false;
            if (inBonusLevel && spawnDelay == 0) {
              int spawnIndex = 0;
              for (int i = 0; i <= lastStageIndex; i++) {
                if (currentDay >= LevelTable.waveParams[levelIndex][i][5] && CombatAi.allyCount < LevelTable.waveParams[levelIndex][i][4]) {
                  spawnFlag = true;
                  spawnIndex = i;
                }
              }

              if (spawnFlag) {
                CombatAi.spawnUnit();
                CombatAi.setTaskCode(levelIndex, spawnIndex);
              }
            }
            if (inMainLevel && spawnDelay == 0 && currentDay >= LevelTable.waveParams[levelIndex][stageIndex][5] && CombatAi.allyCount < LevelTable.waveParams[levelIndex][stageIndex][4]) {
              CombatAi.spawnUnit();
              CombatAi.setTaskCode(levelIndex, stageIndex);
            }
          }
          if (!isRepairMode && !isAttackMode && !isUpgradeMode && !isRoundStarting) {
            if (MapManager.canStartRound() && inMainLevel) {
              if (pendingLevelSwitch) {
                stageIndex = LevelTable.table[levelIndex][2] - 2;
                pendingLevelSwitch = false;
              }
              if (stageIndex < LevelTable.table[levelIndex][2] - 1) {
                if (levelIndex > 0 || firstLevelFlag) {
                  PlayerFlags.selectLevel(2);
                }
                stageIndex++;
                MapManager.prepare();
                MapManager.clearSelection();
                MapManager.showMessage(1);
              } else {
                stageIndex++;
                MapManager.showMessage(3);
              }
            } else {
              if (roundEndFlag) {
                if (roundIndex < maxStage && debtDays < 2) {
                  MapManager.showMessage(11);
                  if (inBonusLevel) {
                    PlayerFlags.saveScore();
                  }
                } else {
                  MapManager.showMessage(15);
                }
                roundEndFlag = false;
                shakeTimer = 0;
                stunTimer = 0;
                roundScore = 0;
                idleTimer = 0;
              }
            }
          }
        }

        if (isSpellMode) {
          // packed screen position: (y + 4096) * 8192 + (x + 4096)
          int packed;
          int slotIndex = TurnPlanner.findSlotFor(TurnPlanner.spellCursor);
          if (slotIndex >= 0) {
            short unitId = CombatAi.allyStats[slotIndex][0];
            packed = MapManager.toScreenPos(BattleState.unitStates[unitId][1], BattleState.unitStates[unitId][2]);
            trackedUnit = unitId;
            hasTarget = true;
          } else {
            packed = MapManager.toScreenPos(UnitTable.unitSlots[1][selectedSlot], UnitTable.unitSlots[2][selectedSlot]);
            trackedUnit = 0;
            hasTarget = false;
          }
          targetCameraX = packed % 8192 - 4096;
          targetCameraY = packed / 8192 - 4096;
        }

        if (pendingPenalty != 0) {
          if ((penaltyFlashTimer <= 0) && (isRoundStarting)) {
            break;
          }
          if (penaltyDelay <= 0) {
            int slice = (pendingPenalty / 3);
            if (pendingPenalty < 0) {
              slice--;
            } else {
              slice++;
            }
            pendingPenalty -= slice;
            budget += slice;

          } else {
            penaltyDelay--;
          }
          penaltyFlashTimer += 6;
          if (penaltyFlashTimer > 30) {
            penaltyFlashTimer = 30;
          }
          break;
        }
        if (penaltyFlashTimer > 0) {
          penaltyFlashTimer -= 6;
          if (penaltyFlashTimer < 0) {
            penaltyFlashTimer = 0;
          }
        }

        break;
      case 1:
        PluginHost.update();
        break;
      default:
        break;
    }
    switch (HG.getState() & 0xFF) {
      case 1:
        PluginHost.update();
        break;
      default:
        break;
    }
  }

  public static void showNextScreen() {
    HG.pushScreen(new MenuList(11));
  }

  public static int initScreen(int phase) {
    int rc = -1;
    switch (phase) {
      case 0:
        Screen.enableFeature(1);
        Screen.enableFeature(2);
        Screen.enableFeature(16);
        Sound.loadSound(0);
        Sound.loadSound(3);
        Sound.loadSound(2);
        Sound.loadSound(1);
        Sound.loadSound(4);
        Sound.loadSound(5);
        LevelTable.init();
        TurnPlanner.initOffsets();
        TouchRegions.initRegions();
        spawnCounts = new int[4];
        levelStats = new int[4];
        unitCounts = new int[maxSlots + 1];
        tileRules = new int[2][4];
        MenuScreen.leaves = new int[20][3];
        MenuScreen.balloons = new int[40][6];
        MenuScreen.segmentCount = RandomSource.nextInt(3) + 3;
        MenuScreen.towerWidth = MenuScreen.segmentCount * (MenuScreen.unitHeight + MenuScreen.baseOffset) + MenuScreen.baseOffset;
        MenuScreen.stackHeight = -((MenuScreen.towerWidth + MenuScreen.unitHeight) * 100);
        MenuScreen.scrollTarget = (Screen.screenWidth / 2 - MenuScreen.towerWidth / 2 + MenuScreen.baseOffset / 2) * 100;
        MenuScreen.scrollVelocity = 600;
        MenuScreen.frameIndex = MapRenderer.shapeB.length - 1;
        MenuScreen.pauseTimer = RandomSource.nextInt(25) + 25;
        initialRuleCount = 2;
        tileRules[0][0] = 13;
        tileRules[0][1] = 8;
        tileRules[0][2] = 8;
        tileRules[1][0] = 13;
        tileRules[1][1] = 4;
        tileRules[1][2] = 8;

        if (!PlayerFlags.hasSaveData()) {
          PlayerFlags.createSave();
        }
        if (!PlayerFlags.isValid()) {
          PlayerFlags.completedLevels = 0;
          PlayerFlags.savedScore = 0;
        }
        joystickPanel = new ItemList(Screen.screenWidth - 16, Screen.screenHeight - 20 - 2 * Screen.lineHeight(1), 0);
        int count1 = 0;
        int count2 = 0;
        for (int row = 0; row <= 6; row++) {
          int col = LevelTable.table[row][0];
          int gridRow = LevelTable.table[row][1];
          int screenX = col * (MapRenderer.tileWidth / 2) + MapRenderer.tileWidth / 2 - (-gridRow * (MapRenderer.tileWidth / 2) + MapRenderer.tileWidth / 2);
          int screenY = col * (MapRenderer.tileHeight / 2) + gridRow * (MapRenderer.tileHeight / 2);
          if (screenX > MapRenderer.renderWidthCache) {
            MapRenderer.renderWidthCache = screenX;
          }
          if (screenY > MapRenderer.viewBottom) {
            MapRenderer.viewBottom = screenY;
          }
        }
        MapRenderer.backgroundImage = Image.createImage(MapRenderer.renderWidthCache, MapRenderer.viewBottom);
        MapRenderer.gfx = MapRenderer.backgroundImage.getGraphics();
        break;
      case 1:
      case 3:
        PluginHost.reset();
        break;
      case 2:
        Screen.enableFeature(4);
        Screen.enableFeature(8);
        Screen.enableFeature(16);
        Screen.setOption(1, false);
        return 12288;
      default:
        break;
    }
    return rc;
  }

  public static void loadLevel(int phase) {
    switch (phase) {
      case 0:
        stageCounter = RandomSource.nextInt(3);
        MapManager.reset();

        ItemTable.itemCount = 0;
        ItemTable.entries = new int[100];
        BattleState.init();
        TurnPlanner.loadCosts();

        UnitTable.unitLevels = new byte[LevelTable.tileTable.length];
        UnitTable.builtCounts = new byte[24];
        UnitTable.queuedCounts = new byte[24];
        UnitTable.unitSlots = new byte[9][100];
        UnitTable.slotCursor = 0;
        MapManager.resetAll();
        SlotPool.init();
        tileMaterials = new byte[LevelTable.materials.length];
        for (int i = 0; i < tileMaterials.length; i++) {
          tileMaterials[i] = 1;
        }
        screenWidthScaled = Screen.screenWidth - 32;
        screenMargin = 16;
        dialogTop = Screen.screenHeight * 3 / 4;
        scrollBarY = Screen.lineHeight(1);
        scrollBarOffset = 0;
        scrollBar = new ItemList(screenWidthScaled - 8, scrollBarY, 0);
        scrollBar.setPause(0);
        scrollBar.offsetX = screenWidthScaled - 24 + Screen.spriteWidth(317) * 3 / 2 - 3;
        dialogProgress = 0;
        confirmPhase = -1;
        MapRenderer.pendingFlags = 0;
        MapRenderer.pendingIndex = new int[25];
        MapRenderer.pendingSides = new int[25];
        MapRenderer.pendingX = new int[25];
        MapRenderer.pendingY = new int[25];
        MapRenderer.pendingCount = new int[25];
        dailyCosts = new int[7];
        dailyIncome = new int[7];
        dailyMisses = new int[7];
        dailyKills = new int[7];
        dailyRewards = new int[7];
        dailyTowerValue = new int[7];
        dailyBonus = new int[7];
        dailyRepairs = new int[7];
        dailyUpgrades = new int[7];
        dailyDays = new int[7];
        TurnPlanner.rowCursor = 0;
        TurnPlanner.colCursor = 0;
        TurnPlanner.levelA = 0;
        TurnPlanner.levelB = 0;
        pendingLevelId = -1;
        MapManager.alertCount = 0;
        MapManager.alertFlag = false;
        if (PlayerFlags.pendingSlot) {
          PlayerFlags.loadSlot(PlayerFlags.slotIndex);
          levelStats[3] = LevelTable.table[levelIndex][13];
          levelStats[2] = LevelTable.table[levelIndex][11];
          levelStats[1] = LevelTable.table[levelIndex][12];
          levelStats[0] = LevelTable.table[levelIndex][10];

          MapManager.clearSelection();
          MapManager.startLevel(LevelTable.table[levelIndex][0], LevelTable.table[levelIndex][1], levelIndex, true);
          PlayerFlags.loadPendingState();

          for (int u = 0; u < 35; u++) {
            if (BattleState.unitStates[u][0] != 0) {
              ItemTable.addEntry(BattleState.unitStates[u][0]);
            }
          }
          hasSavedPlan = false;
          if (levelIndex == 0) {
            firstLevelFlag = true;
          }
        } else {

          stageIndex = 0;
          debtDays = 0;
          roundIndex = 1;
          roundTimer = 0;
          isMenuOpen = false;
          turnTimer = 1000000;
          isBuildMode = false;
          isSellMode = false;
          isUnitSelectMode = false;
          isTowerPlacing = false;
          isAttackMode = false;
          isRepairMode = false;
          isUpgradeMode = false;
          isSpellMode = false;
          pendingPlacement = false;
          isMapMode = false;
          isInfoMode = false;
          roundEndFlag = false;
          if (levelIndex == 0) {
            roundsCompleted = 0;
          }
          scrollX = 0;
          scrollY = 0;
          viewCenterX = Screen.screenWidth / 2;
          viewCenterY = Screen.screenHeight / 2;
          menuSlots = new int[5];
          menuPage = 0;
          while (tileRules[0][menuPage] < 2) {
            menuPage++;
          }
          menuSlots[0] = 4 % tileRules[0][0];
          menuSlots[1] = 2 % tileRules[0][1];
          menuSlots[2] = 2 % tileRules[0][2];

          if (hasSavedPlan) {
            lastCost = BattleState.computeCost(0, menuSlots[0], menuSlots[1], menuSlots[2]);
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
          spawnedCount = 0;
          clearedCount = 0;
          rewardTicks = 0;
          for (int r = 0; r < LevelTable.table[levelIndex][7]; r++) {
            TurnPlanner.clearCost(0, r);
          }
          for (int r = 0; r < LevelTable.table[levelIndex][8]; r++) {
            TurnPlanner.clearCost(1, r);
          }
          for (int r = 0; r < LevelTable.table[levelIndex][9]; r++) {
            TurnPlanner.clearCost(2, r);
          }
          spawnCountdown = 1;
          CombatAi.enemyCount = 0;
          spawnDelay = 1;
          CombatAi.allyCount = 0;
          budget = LevelTable.table[levelIndex][3];
          pendingPenalty = 0;
          lastActionType = 0;
          actionTargetIndex = -1;
          pendingTargetY = -1;
          pendingTargetX = -1;
          pendingTargetId = -1;
          for (int i = 0; i < 4; i++) {
            spawnCounts[i] = 0;
          }
          currentDay = 0;
          levelStats[3] = LevelTable.table[levelIndex][13];
          levelStats[2] = LevelTable.table[levelIndex][11];
          levelStats[1] = LevelTable.table[levelIndex][12];
          levelStats[0] = LevelTable.table[levelIndex][10];

          MapManager.clearSelection();
          MapManager.startLevel(LevelTable.table[levelIndex][0], LevelTable.table[levelIndex][1], levelIndex, false);

          tileVariant = MapManager.pickVariant();

          cameraX = Screen.screenWidth / 2;

          cameraY = Screen.screenHeight / 2;
          int packed = MapManager.toScreenPos(BattleState.unitStates[0][1], BattleState.unitStates[0][2]);
          targetCameraX = packed % 8192 - 4096;
          targetCameraY = packed / 8192 - 4096;
          scrollX = targetCameraX;
          scrollY = targetCameraY;
          if (hasSavedPlan) {
            MapManager.showMessage(17);
          } else {
            if (inMainLevel) {
              MapManager.showMessage(1);
            }
          }
          if (inMainLevel) {
            MapManager.prepare();
          }
          if (inBonusLevel) {
            maxStage = 99999;
          }
        }
        totalGoldInit = levelStats[3] + levelStats[2] + levelStats[1] + levelStats[0];
        drawMinX = -1;
        drawMaxX = -1;
        drawMinY = -1;
        drawMaxY = -1;
        if (inBonusLevel) {
          isMenuOpen = false;
        }
        if (inMainLevel) {
          CombatAi.setTaskCode(levelIndex, stageIndex);
        }
        if (inBonusLevel) {
          CombatAi.setTaskCode(levelIndex, lastStageIndex);
        }

        MapRenderer.gfx.setColor(0x21001A);
        MapRenderer.gfx.fillRect(0, 0, MapRenderer.renderWidthCache, MapRenderer.viewBottom);
        MapRenderer.drawTerrain(MapRenderer.gfx);
        Sound.stopAll();
        Sound.startLoop(2);
        break;
      case 1:
        return;
      default:
        break;
    }
  }

  public static void handleCommand(int command, int arg) {
    switch (command) {
      case 2:
        levelIndex = arg % 100;

        if (arg % 1000 >= 100) {
          inMainLevel = true;
          inBonusLevel = false;
        }
        if (arg >= 1000) {
          saveFlagBits = 0;
        }
        if (arg >= 2000) {
          saveFlagBits = 1023;
        }
        PlayerFlags.pendingSlot = false;
        HG.requestLoad(true);
        break;
      case 5:
        if (inMainLevel) {
          arg = 1;
        }
        if (inBonusLevel) {
          arg = 0;
        }
        PlayerFlags.selectLevel(arg);
      case 4:
        HG.resetStack();
        HG.switchScreen(0);
        break;
      case 7:
        if (arg == 99) {
          if (inMainLevel) {
            arg = 1;
          }
          if (inBonusLevel) {
            arg = 0;
          }
        }
        PlayerFlags.selectLevel(arg);
        HG.sendCommand(4101, 0);
        break;
      case 8:
        boolean reload = true;
        if (arg == 99) {
          if (inMainLevel) {
            arg = 1;
          }
          if (inBonusLevel) {
            arg = 0;
          }
          reload = false;
        }
        PlayerFlags.slotIndex = arg;
        PlayerFlags.pendingSlot = true;
        HG.requestLoad(reload);
        break;
      case 9:
        MapManager.addGold(5000);
        break;
      case 10:
        PlayerFlags.completedLevels = (1 << (maxSlots + 1)) - 1;
        PlayerFlags.saveFlags();
        break;
      case 11:
        gameOverFlag = true;
        break;
      case 12:
        gameOverFlag = true;
        pendingLevelSwitch = true;
        break;
      case 13:
        PlayerFlags.pendingSlot = false;
        HG.requestLoad(false);
        break;
      case 14:
        PlayerFlags.createSave();
        PlayerFlags.saveScore();
        HG.resetState();
        HG.pushScreen(new MenuList(0));
        HG.switchScreen(13);
        break;
      case 17:
        HG.setVar(0, 0);
        if (HG.getVar(4) == 0 && HG.getVar(5) == 0) {
          HG.setVar(4, 100);
        }
        HG.getCanvas().setMode(0);
        Sound.stopAll();
        Sound.stopSound(0);
        break;
      case 18:
        HG.setVar(4, 0);
        HG.setVar(5, 0);
        HG.getCanvas().setMode(0);
        break;
      default:
        break;
    }
  }

  public static boolean handleKeyPress(int key) {
    boolean needsRepaint = false;
    switch (HG.getState()) {
      case 0:
        switch (key) {
          case 2:
            if (isRoundStarting) {
              scrollBar.scroll(-Screen.lineHeight(1) / 2);
            } else if (isUnitSelectMode) {
              if (inputCooldown == 0 && TurnPlanner.mode == 1) {
                inputCooldown = 3;
                if (TurnPlanner.levelA > 0) {
                  TurnPlanner.levelA--;
                  TurnPlanner.rowCursor = 0;
                  TurnPlanner.colCursor = 0;
                  TurnPlanner.planMode(TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                } else if (TurnPlanner.levelB > 0) {
                  TurnPlanner.levelB--;
                  TurnPlanner.rowCursor = 0;
                  TurnPlanner.colCursor = 0;
                  TurnPlanner.planMode(TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                } else {
                  TurnPlanner.levelA = BattleView.visibleTabs - 1;
                  TurnPlanner.levelB = TurnPlanner.slotTotal - BattleView.visibleTabs;
                  TurnPlanner.rowCursor = 0;
                  TurnPlanner.colCursor = 0;
                  TurnPlanner.planMode(TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                }
              }
              if (TurnPlanner.mode == 0) {
                inventoryPanel.scroll(-inventoryOffset / 2);
              }
            } else if (isTowerPlacing) {
              inventoryPanel.scroll(-Screen.lineHeight(1) / 2);
            } else if (isMapMode) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                menuSlots[menuPage] = (menuSlots[menuPage] + tileRules[0][menuPage] - 1) % tileRules[0][menuPage];
                BattleState.updateCost();
              }
            } else if (isSpellMode) {
            } else if (isUpgradeMode) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                if (TurnPlanner.selectY > 0) {
                  TurnPlanner.selectY--;
                  selectionChanged = true;
                } else if (TurnPlanner.selectYB > 0) {
                  TurnPlanner.selectYB--;
                  selectionChanged = true;
                }
              }
            } else if (isAttackMode || isRepairMode) {
              if (inputCooldown == 0) {
                if (PickGame.state == 0) {
                  inventoryPanel.scroll(-Screen.lineHeight(1) / 2);
                } else if (PickGame.slotStates[2] < 2) {
                  PickGame.start(2);
                }
              }
            } else if (isInfoMode) {
            } else {
              if (cameraDragging) {
                cameraX = viewCenterX;
                cameraY = viewCenterY;
                cameraDragging = false;
              }
              TouchRegions.busyFlag = true;
              TouchRegions.pausedFlag = false;
              cameraY -= (2 * panSpeedLevel << 2) / 2;
              if (++panSpeedLevel > maxPanSpeed) {
                panSpeedLevel--;
              }
            }
            break;
          case 3:
            if (isRoundStarting) {
            } else if (isUnitSelectMode) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                if (TurnPlanner.mode == 0) {
                } else if (TurnPlanner.mode == 1) {
                  if (TurnPlanner.rowCursor > 0) {
                    TurnPlanner.rowCursor--;
                    TurnPlanner.planMode(TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                  } else if (TurnPlanner.colCursor > 0) {
                    TurnPlanner.colCursor--;
                    TurnPlanner.planMode(TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                  }
                }
              }
            } else if (isAttackMode || isRepairMode) {
              if (PickGame.state != 0 && PickGame.slotStates[0] < 2) {
                PickGame.start(0);
              }
            } else if (isUpgradeMode) {
            } else if (isSpellMode) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                TurnPlanner.spellCursor--;
                if (TurnPlanner.spellCursor < 0) {
                  TurnPlanner.spellCursor = TurnPlanner.slotCount - 1;
                }
              }
            } else if (isMapMode) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                TurnPlanner.selectPrevious();
              }
            } else if (isTowerPlacing) {
              if (inputCooldown == 0) {
                inputCooldown = 3;

                TurnPlanner.itemIndex = (TurnPlanner.itemIndex + TurnPlanner.itemCount - 1) % TurnPlanner.itemCount;
                BattleView.slideOffset = 0;
                BattleView.expandHeight = 0;
                TurnPlanner.buildItemMenu(selectedUnitId, TurnPlanner.itemIndex);
                TurnPlanner.applyAction(TurnPlanner.items[TurnPlanner.itemIndex], false, false);
              }
            } else if (isInfoMode) {
              if (inputCooldown <= 0) {
                inputCooldown = 1;
                if (TurnPlanner.markCount > 0) {
                  TurnPlanner.markCount--;
                }
              }
            } else {
              if (cameraDragging) {
                cameraX = viewCenterX;
                cameraY = viewCenterY;
                cameraDragging = false;
              }
              TouchRegions.pausedFlag = false;
              TouchRegions.busyFlag = true;
              cameraX -= (2 * panSpeedLevel << 2) / 2;
              if (++panSpeedLevel > maxPanSpeed) {
                panSpeedLevel--;
              }
            }
            break;
          case 4:
            if (isRoundStarting) {
            } else if (isUnitSelectMode) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                if (TurnPlanner.mode == 0) {
                } else if (TurnPlanner.mode == 1) {
                  if (TurnPlanner.rowCursor < BattleView.visibleItems - 1) {
                    TurnPlanner.rowCursor++;
                    TurnPlanner.planMode(TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                  } else if (TurnPlanner.colCursor < TurnPlanner.slotFill[TurnPlanner.levelA + TurnPlanner.levelB] - BattleView.visibleItems) {
                    TurnPlanner.colCursor++;
                    TurnPlanner.planMode(TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                  }
                }
              }
            } else if (isAttackMode || isRepairMode) {
              if (PickGame.state != 0 && PickGame.slotStates[1] < 2) {
                PickGame.start(1);
              }
            } else if (isUpgradeMode) {
            } else if (isSpellMode) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                TurnPlanner.spellCursor++;
                if (TurnPlanner.spellCursor >= TurnPlanner.slotCount) {
                  TurnPlanner.spellCursor = 0;
                }
              }
            } else if (isMapMode) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                TurnPlanner.selectNext();
              }
            } else if (isTowerPlacing) {
              if (inputCooldown == 0) {
                inputCooldown = 3;

                TurnPlanner.itemIndex = (TurnPlanner.itemIndex + 1) % TurnPlanner.itemCount;
                BattleView.slideOffset = 0;
                BattleView.expandHeight = 0;
                TurnPlanner.buildItemMenu(selectedUnitId, TurnPlanner.itemIndex);
                TurnPlanner.applyAction(TurnPlanner.items[TurnPlanner.itemIndex], false, false);
              }
            } else if (isInfoMode) {
              if (inputCooldown <= 0) {
                inputCooldown = 1;
                if (TurnPlanner.markCount < TurnPlanner.markMax) {
                  TurnPlanner.markCount++;
                }
              }
            } else {
              if (cameraDragging) {
                cameraX = viewCenterX;
                cameraY = viewCenterY;
                cameraDragging = false;
              }
              TouchRegions.pausedFlag = false;
              TouchRegions.busyFlag = true;
              cameraX += (2 * panSpeedLevel << 2) / 2;
              if (++panSpeedLevel > maxPanSpeed) {
                panSpeedLevel--;
              }
            }
            break;
          case 5:
            if (isRoundStarting) {
              scrollBar.scroll(Screen.lineHeight(1) / 2);
            } else if (isUnitSelectMode) {
              if (inputCooldown == 0 && TurnPlanner.mode == 1) {
                inputCooldown = 3;
                if (TurnPlanner.levelA < BattleView.visibleTabs - 1) {
                  TurnPlanner.levelA++;
                  TurnPlanner.rowCursor = 0;
                  TurnPlanner.colCursor = 0;
                  TurnPlanner.planMode(TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                } else if (TurnPlanner.levelB < TurnPlanner.slotTotal - BattleView.visibleTabs) {
                  TurnPlanner.levelB++;
                  TurnPlanner.rowCursor = 0;
                  TurnPlanner.colCursor = 0;
                  TurnPlanner.planMode(TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                } else {
                  TurnPlanner.levelA = 0;
                  TurnPlanner.levelB = 0;
                  TurnPlanner.rowCursor = 0;
                  TurnPlanner.colCursor = 0;
                  TurnPlanner.planMode(TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                }
              }
              if (TurnPlanner.mode == 0) {
                inventoryPanel.scroll(inventoryOffset / 2);
              }
            } else if (isTowerPlacing) {
              inventoryPanel.scroll(Screen.lineHeight(1) / 2);
            } else if (isSpellMode) {
            } else if (isMapMode) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                menuSlots[menuPage] = (menuSlots[menuPage] + 1) % tileRules[0][menuPage];
                BattleState.updateCost();
              }
            } else if (isUpgradeMode) {
              if (inputCooldown == 0) {
                inputCooldown = 3;
                if (TurnPlanner.selectY < BattleView.visibleUpgrades - 1) {
                  TurnPlanner.selectY++;
                  selectionChanged = true;
                } else if (TurnPlanner.selectY + TurnPlanner.selectYB < TurnPlanner.upgradeTotal - 1) {
                  TurnPlanner.selectYB++;
                  selectionChanged = true;
                }
              }
            } else if (isAttackMode || isRepairMode) {
              if (inputCooldown == 0) {
                if (PickGame.state == 0) {
                  inventoryPanel.scroll(Screen.lineHeight(1) / 2);
                } else if (PickGame.slotStates[3] < 2) {
                  PickGame.start(3);
                }
              }
            } else if (isInfoMode) {
            } else {
              if (cameraDragging) {
                cameraX = viewCenterX;
                cameraY = viewCenterY;
                cameraDragging = false;
              }
              TouchRegions.pausedFlag = false;
              TouchRegions.busyFlag = true;
              cameraY += (2 * panSpeedLevel << 2) / 2;
              if (++panSpeedLevel > maxPanSpeed) {
                panSpeedLevel--;
              }
            }
            break;
          case 6:
            if (isRoundStarting) {
              if (inputCooldown <= 0) {
                inputCooldown = 4;
                if (confirmPhase == -1) {
                  confirmPhase = 0;
                  dialogProgress = 0;
                } else if (confirmPhase == 1) {
                  dialogProgress = 100;
                } else if (confirmPhase == 0) {
                  MapManager.cancel();
                }
              }
            } else if (isAttackMode || isRepairMode) {
              if (PickGame.state == 0 && inputCooldown <= 0) {
                PickGame.state = 1;
                inputCooldown = 4;
              }
            } else if (inputCooldown <= 0) {
              if (isBuildMode || isSellMode) {
                MapManager.confirmPlacement();
                BattleState.refreshUnits();
                if (isSellMode && dragSourceX == lastTapX && dragSourceY == lastTapY) {
                  lastTapX = tileIndex;
                  lastTapY = tileRow;
                }
              } else if (isTowerPlacing) {
                inputCooldown = 4;
                if (BattleView.slideOffset == 0) {
                  TurnPlanner.applyAction(TurnPlanner.items[TurnPlanner.itemIndex], true, true);
                } else {
                  BattleView.expandHeight = -1;
                }
                Sound.playSound(11);
              } else if (isSpellMode) {
                inputCooldown = 4;
                switch (spellMode) {
                  case 0:
                    CombatAi.sendAlly(TurnPlanner.findSlotFor(TurnPlanner.spellCursor), -1);
                    break;
                  case 1:
                    pendingTargetId = TurnPlanner.reachableIds[TurnPlanner.spellCursor];
                    BattleState.applyAction(0, selectedSlot, 9999);
                    break;
                  default:
                    break;
                }
                MapManager.fireSpell();
                Sound.playSound(11);
              } else if (isMapMode) {
                if (inputCooldown == 0) {
                  inputCooldown = 4;
                  if (!TurnPlanner.selectNext()) {
                    MapManager.closeMap();
                  }
                  Sound.playSound(11);
                }
              } else if (isUpgradeMode) {
                inputCooldown = 4;
                TurnPlanner.commitPlan();
              } else if (isUnitSelectMode) {
                inputCooldown = 4;
                if (TurnPlanner.mode == 1) {
                  TurnPlanner.mode = 0;
                } else {
                  if (TurnPlanner.costB > budget && TurnPlanner.costB != 0) {
                    Sound.playSound(7);
                    AudioEffects.play();
                    TurnPlanner.costBlink = 6;
                  } else {
                    MapManager.applyTile(selectedTileCode = TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor]);
                    MapManager.commit();
                    Sound.playSound(11);
                  }
                }
              } else if (isInfoMode) {
                if (inputCooldown <= 0) {
                  inputCooldown = 4;
                  MapManager.toggleInfo();
                }
              } else {
                inputCooldown = 4;
                if (tileIndex >= 0 && tileRow >= 0 && tileIndex < MapManager.width && tileRow < MapManager.height
                    && MapManager.canUse(pendingTileCode = tileCode, 1)) {
                  if (MapManager.canUse(pendingTileCode, 2)) {
                    if (trackedUnit >= 0) {
                      if (BattleState.unitStates[trackedUnit][1] != tileIndex || BattleState.unitStates[trackedUnit][2] != tileRow) {
                        hasTarget = false;
                      }
                    } else {
                      hasTarget = false;
                    }
                    if (hasTarget) {
                      pendingPlacement = true;
                      TurnPlanner.selectSlot(1, trackedUnit);
                      pendingShotBonus = CombatAi.allyStats[TurnPlanner.findSlotFor(0)][8];
                      MapManager.showMessage(7);
                    } else if (MapManager.occupantAt(tileIndex, tileRow, false) <= 0) {
                      if (lastActionType == 11) {
                        UnitTable.unitSlots[4][actionTargetIndex] = 0;
                      }
                      BattleState.placeAt(0, tileIndex, tileRow, false);
                      lastActionType = 2;
                    } else {
                      MapManager.selectTile(tileIndex, tileRow);
                      selectedSlot = -1;
                      selectedUnitId = -1;
                      for (int i = 0; i < 100; i++) {
                        if (UnitTable.unitSlots[0][i] > 0 && UnitTable.unitSlots[1][i] == MapManager.selectedX
                            && UnitTable.unitSlots[2][i] == MapManager.selectedY) {
                          selectedUnitId = UnitTable.unitSlots[0][i];
                          selectedSlot = i;
                        }
                      }
                      if (selectedSlot >= 0) {
                        TurnPlanner.loadItems(selectedUnitId);
                        BattleView.layoutTower();
                        TurnPlanner.buildItemMenu(selectedUnitId, TurnPlanner.itemIndex);
                        TurnPlanner.applyAction(TurnPlanner.items[TurnPlanner.itemIndex], false, false);
                        isTowerPlacing = true;
                      }
                    }
                  } else {
                    fireCost = MapManager.tileBounds[pendingTileCode][5] * 100;
                    MapManager.showMessage(4);
                  }
                }
              }
            }
            break;
          case 7:
            if (inputCooldown <= 0) {
              inputCooldown = 2;
              if (isRoundStarting) {
                if (confirmPhase == -1) {
                  confirmPhase = 0;
                  dialogProgress = 0;
                } else if (confirmPhase == 1) {
                  dialogProgress = 100;
                } else if (confirmPhase == 0) {
                  MapManager.cancel();
                }
              } else if (isUnitSelectMode) {
                if (TurnPlanner.costB > budget && TurnPlanner.costB != 0) {
                  Sound.playSound(7);
                  AudioEffects.play();
                  TurnPlanner.costBlink = 6;
                } else {
                  selectedTileCode = TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][TurnPlanner.rowCursor + TurnPlanner.colCursor];
                  MapManager.commit();
                  MapManager.applyTile(selectedTileCode);
                  Sound.playSound(11);
                }
              } else if (isTowerPlacing) {
                inputCooldown = 4;
                if (BattleView.slideOffset == 0) {
                  TurnPlanner.applyAction(TurnPlanner.items[TurnPlanner.itemIndex], true, true);
                } else {
                  BattleView.expandHeight = -1;
                }
                Sound.playSound(11);
              } else if (isRepairMode || isAttackMode) {
                if (PickGame.state == 0) {
                  PickGame.state = 1;
                  inputCooldown = 4;
                }
              } else if (isMapMode) {
                MapManager.closeMap();
                Sound.playSound(11);
              } else if (isUpgradeMode) {
                TurnPlanner.commitPlan();
              } else if (isSpellMode) {
                inputCooldown = 4;
                switch (spellMode) {
                  case 0:
                    CombatAi.sendAlly(TurnPlanner.findSlotFor(TurnPlanner.spellCursor), -1);
                    break;
                  case 1:
                    pendingTargetId = TurnPlanner.reachableIds[TurnPlanner.spellCursor];
                    BattleState.applyAction(0, selectedSlot, 9999);
                    break;
                  default:
                    break;
                }
                Sound.playSound(11);
                MapManager.fireSpell();
              } else if (isInfoMode) {
                inputCooldown = 4;
                MapManager.toggleInfo();
              } else if (!isBuildMode && !isSellMode) {
                TurnPlanner.reset();
                BattleView.layoutMain();
                isUnitSelectMode = true;
                MapManager.setFlag(128);
              } else if (isBuildMode || isSellMode) {
                cycleIndex = (cycleIndex + 1) % cycleCount;
                MapManager.cycleVariant();
                Sound.playSound(9);
              }
            }
            break;
          case 9:
            if (isRoundStarting) {
              if (confirmPhase == -1) {
                confirmPhase = 0;
                dialogProgress = 0;
              }
              if (confirmPhase == 1) {
                dialogProgress = 100;
              }
              if (confirmPhase == 0) {
                if (currentEventType == 1) {
                  MapManager.showMessage(2);
                } else if (currentEventType == 2) {
                  Sound.playVoice(2);
                  confirmPhase = 1;
                } else if (currentEventType == 6) {
                  CombatAi.releaseAlly(releaseAllyIndex);
                  pendingPlacement = false;
                  hasTarget = false;
                  confirmPhase = 1;
                } else if (currentEventType == 7) {
                  pendingPlacement = false;
                  hasTarget = false;
                  confirmPhase = 1;
                } else if (currentEventType == 15) {
                  confirmPhase = 0;
                  dialogProgress = 0;
                  isRoundStarting = false;
                  HG.resetStack();
                  HG.switchScreen(0);
                } else if (currentEventType == 4) {
                  confirmPhase = 1;
                } else if (currentEventType == 3) {
                  MapManager.showMessage(31);
                } else if (currentEventType != 24 && currentEventType != 23) {
                  confirmPhase = 1;
                } else {
                  if (SlotPool.slots[SlotPool.lastSlot][2] == 0) {
                    lastActionType = 0;
                    actionTargetIndex = -1;
                    pendingTargetX = -1;
                    pendingTargetY = -1;
                  } else {
                    CombatAi.removeAlly(SlotPool.slots[SlotPool.lastSlot][2]);
                    BattleState.unitStates[SlotPool.slots[SlotPool.lastSlot][2]][14] = 0;
                    BattleState.unitStates[SlotPool.slots[SlotPool.lastSlot][2]][7] = 10;
                  }
                  SlotPool.freeSlot(SlotPool.lastSlot);
                  confirmPhase = 1;
                }
              }
            } else if (isUnitSelectMode) {
              if (TurnPlanner.mode == 0) {
                TurnPlanner.mode = 1;
              } else {
                MapManager.commit();
              }
            } else if (isTowerPlacing) {
              MapManager.closeTower();
            } else if (isUpgradeMode) {
              MapManager.closeUpgrade();
            } else if (isSpellMode) {
              MapManager.fireSpell();
            } else if (isMapMode) {
              MapManager.closeMap();
            } else if (isRepairMode) {
              MapManager.showMessage(14);
            } else if (isAttackMode) {
              MapManager.showMessage(13);
            } else if (isInfoMode) {
              MapManager.closeInfo();
            } else if (!isBuildMode && !isSellMode) {
              HG.switchScreen(7);
            } else if (isBuildMode) {
              MapManager.exitBuild();
              if (!MapManager.hasFlag(512) && MapManager.messageCounter <= 0) {
                MapManager.showMessage(110);
                MapManager.setFlag(512);
              }
            } else if (isSellMode) {
              MapManager.exitSell();
              cycleIndex = dragSourceId;
              MapManager.applyTile(selectedTileCode, fromSavedState);
              MapManager.canPlace(dragSourceX, dragSourceY, selectedTileCode, false, false);
              UnitTable.placeUnit(selectedTileCode, dragSourceX, dragSourceY, dragSourceParam, dragSourceId, -1);
              MapManager.refreshMap();
              MapManager.refreshStats();
            }
            break;
          case 11:
            if (!MapManager.isBusy() && !isRepairMode && !isAttackMode || isSellMode || isBuildMode) {
              TouchRegions.pausedFlag = false;
              TouchRegions.busyFlag = true;
              cameraX -= (2 * panSpeedLevel << 2) / 2;
              cameraY -= (2 * panSpeedLevel << 2) / 4;
              if (++panSpeedLevel > maxPanSpeed) {
                panSpeedLevel--;
              }
            }
            break;
          case 13:
            if (!MapManager.isBusy() && !isRepairMode && !isAttackMode || isSellMode || isBuildMode) {
              TouchRegions.pausedFlag = false;
              TouchRegions.busyFlag = true;
              if (!MapManager.isBusy() && !isRepairMode && !isAttackMode || isSellMode || isBuildMode) {
                cameraX += (2 * panSpeedLevel << 2) / 2;
                cameraY -= (2 * panSpeedLevel << 2) / 4;
                if (++panSpeedLevel > maxPanSpeed) {
                  panSpeedLevel--;
                }
              }
            }
            break;
          case 17:
            if (!MapManager.isBusy() && !isRepairMode && !isAttackMode || isSellMode || isBuildMode) {
              TouchRegions.pausedFlag = false;
              TouchRegions.busyFlag = true;
              if (!MapManager.isBusy() && !isRepairMode && !isAttackMode || isSellMode || isBuildMode) {
                cameraX -= (2 * panSpeedLevel << 2) / 2;
                cameraY += (2 * panSpeedLevel << 2) / 4;
                if (++panSpeedLevel > maxPanSpeed) {
                  panSpeedLevel--;
                }
              }
            }
            break;
          case 19:
            if (!MapManager.isBusy() && !isRepairMode && !isAttackMode || isSellMode || isBuildMode) {
              TouchRegions.pausedFlag = false;
              TouchRegions.busyFlag = true;
              if (!MapManager.isBusy() && !isRepairMode && !isAttackMode || isSellMode || isBuildMode) {
                cameraX += (2 * panSpeedLevel << 2) / 2;
                cameraY += (2 * panSpeedLevel << 2) / 4;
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
            if (!MapManager.isBusy() && !isRepairMode && !isAttackMode) {
              cameraDragging = false;
              cameraX = viewCenterX;
              cameraY = viewCenterY;
              int packed = MapManager.toScreenPos(BattleState.unitStates[0][1], BattleState.unitStates[0][2]);
              targetCameraX = packed % 8192 - 4096;
              targetCameraY = packed / 8192 - 4096;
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

  public static boolean resetInputState() {
    switch (HG.getState()) {
      case 0:
        inputCooldown = 0;
        panSpeedLevel = defaultPanSpeed;
        if (isAttackMode || isRepairMode) {
          for (int i = 0; i < 4; i++) {
            if (PickGame.slotStates[i] != 2) {
            } else {
              PickGame.slotStates[i] = 0;
            }
          }
        }
        break;
      default:
        break;
    }
    return false;
  }

  public static boolean handlePointerDown(int x, int y, boolean released) {
    boolean processed = false;
    boolean showMenu = true;
    if (!released) {
      if (isAttackMode || isRepairMode) {
        showMenu = !TouchRegions.releaseAt(6, x, y);
      }
      TouchRegions.startY = y;
      TouchRegions.startX = x;
      TouchRegions.currentY = y;
      if (isSellMode || isBuildMode) {
        packedTileIndex = MapManager.packTile(x, y);
        int tileX = packedTileIndex % 128;
        int tileY = packedTileIndex / 128;
        if (tileX >= 0 && tileX < MapManager.width && tileY >= 0 && tileY < MapManager.height) {
          if (MapManager.isCursorTile(tileX, tileY)) {
            TouchRegions.busyFlag = true;
            TouchRegions.pausedFlag = false;
          } else {
            TouchRegions.busyFlag = false;
            TouchRegions.pausedFlag = true;
            TouchRegions.cursorTileX = -1;
            TouchRegions.cursorTileY = -1;
          }
        }
      }
    }
    if (released) {
      if (TouchRegions.hit(0, x, y)) {
        HG.openDialog(7, false, false);
        processed = true;
      } else if (TouchRegions.hit(TouchRegions.leftRegion, x, y)) {
        HG.openDialog(9, false, false);
        processed = true;
      } else if (TouchRegions.hit(TouchRegions.rightRegion, x, y)) {
        HG.openDialog(1, false, false);
        processed = true;
      } else if (isRoundStarting) {
        TouchRegions.releaseAt(99, x, y);
        processed = true;
      } else {
        if (!MapManager.isBusy() && !isAttackMode && !isRepairMode) {
          if (TouchRegions.hit(TouchRegions.bottomRegion, x, y)) {
            showHint();
            showMenu = false;
            processed = true;
          } else {
            cameraDragging = true;
            cameraX = x;
            cameraY = y;
            packedTileIndex = MapManager.packTile(cameraX, cameraY);
            tileIndex = packedTileIndex % 128;
            tileRow = packedTileIndex / 128;
            tileCode = MapManager.tileAt(tileIndex, tileRow);
            MapManager.clearCursor();
            showMenu = true;
            processed = true;
          }
        }
        if (!isBuildMode && !isSellMode) {
          if (isUnitSelectMode) {
            TouchRegions.releaseAt(1, x, y);
            showMenu = false;
          }
          if (isUpgradeMode) {
            TouchRegions.releaseAt(2, x, y);
            showMenu = false;
          }
          if (isTowerPlacing) {
            TouchRegions.releaseAt(3, x, y);
            showMenu = false;
          }
          if (isMapMode) {
            TouchRegions.releaseAt(4, x, y);
            showMenu = false;
          }
          if (isSpellMode) {
            TouchRegions.releaseAt(5, x, y);
            showMenu = false;
          }
          if (isRepairMode || isAttackMode) {
            for (int i = 0; i < 4; i++) {
              if (PickGame.slotStates[i] != 2) {
              } else {
                PickGame.slotStates[i] = 0;
              }
            }
          }
          if (isInfoMode) {
            showMenu = !TouchRegions.releaseAt(7, x, y);
          }
        } else {
          cameraX = x;
          cameraY = y;
          packedTileIndex = MapManager.packTile(cameraX, cameraY);
          if (TouchRegions.cursorTileX <= packedTileIndex % 128 + 1 && TouchRegions.cursorTileX >= packedTileIndex % 128 - 1
              && TouchRegions.cursorTileY <= packedTileIndex / 128 + 1 && TouchRegions.cursorTileY >= packedTileIndex / 128 - 1) {
            tileIndex = TouchRegions.cursorTileX;
            tileRow = TouchRegions.cursorTileY;
          } else {
            showMenu = false;
            tileIndex = packedTileIndex % 128;
            tileRow = packedTileIndex / 128;
          }
          TouchRegions.cursorTileX = packedTileIndex % 128;
          TouchRegions.cursorTileY = packedTileIndex / 128;
          tileCode = MapManager.tileAt(tileIndex, tileRow);
          tileHighlightOn = MapManager.canPlace(tileIndex, tileRow, selectedTileCode, false, false);
          if (showMenu) {
            MapManager.confirmPlacement();
            showMenu = false;
          }
          processed = true;
        }
        if (showMenu) {
          HG.openDialog(6, false, false);
        }
      }
      inputCooldown = 0;
    }
    return processed;
  }

  public static boolean handlePointerDrag(int x, int y) {
    if (isRoundStarting) {
      TouchRegions.dragAt(99, x, y);
    } else if (isUnitSelectMode) {
      TouchRegions.dragAt(1, x, y);
    } else if (isUpgradeMode) {
      TouchRegions.dragAt(2, x, y);
    } else if (isTowerPlacing) {
      TouchRegions.dragAt(3, x, y);
    } else if (!isAttackMode && !isRepairMode) {
      if (!isInfoMode && !TouchRegions.hit(TouchRegions.bottomRegion, x, y)) {
        if (!isBuildMode && !isSellMode) {
          cameraMovedFlag = true;
        } else {
          TouchRegions.dragAt(8, x, y);
        }
        cameraDragging = true;
      }
    } else {
      TouchRegions.dragAt(6, x, y);
    }
    return false;
  }

  public static boolean handlePointerMove(int startX, int startY, int endX, int endY) {
    if (isRoundStarting) {
      if (TouchRegions.hit(TouchRegions.dialogRegion, startX, startY)) {
        TouchRegions.dialogDragged = true;
        TouchRegions.moveAt(99, startX, startY);
      }
    } else {
      if (!isSellMode && !isBuildMode) {
        if (!MapManager.isBusy() && !isAttackMode && !isRepairMode) {
          if (startX > endX) {
            targetCameraX = targetCameraX + (endX - startX);
            cameraX = cameraX - (endX - startX);
          }
          if (startY > endY) {
            targetCameraY = targetCameraY + (endY - startY);
            cameraY = cameraY - (endY - startY);
          }
          if (startX < endX) {
            targetCameraX = targetCameraX - (startX - endX);
            cameraX = cameraX + (startX - endX);
          }
          if (startY < endY) {
            targetCameraY = targetCameraY - (startY - endY);
            cameraY = cameraY + (startY - endY);
          }
          cameraMovedFlag = true;
          cameraDragging = true;
        }
      } else {
        if (TouchRegions.busyFlag) {
          cameraX = startX;
          cameraY = startY;
          TouchRegions.cursorTileX = (packedTileIndex = MapManager.packTile(cameraX, cameraY)) % 128;
          TouchRegions.cursorTileY = packedTileIndex / 128;
          tileIndex = packedTileIndex % 128;
          tileRow = packedTileIndex / 128;
          tileCode = MapManager.tileAt(tileIndex, tileRow);
          tileHighlightOn = MapManager.canPlace(tileIndex, tileRow, selectedTileCode, false, false);
          cameraMovedFlag = false;
          cameraDragging = true;
        }
        if (TouchRegions.pausedFlag) {
          if (startX > endX) {
            targetCameraX = targetCameraX + (endX - startX);
            cameraX = cameraX - (endX - startX);
          }
          if (startY > endY) {
            targetCameraY = targetCameraY + (endY - startY);
            cameraY = cameraY - (endY - startY);
          }
          if (startX < endX) {
            targetCameraX = targetCameraX - (startX - endX);
            cameraX = cameraX + (startX - endX);
          }
          if (startY < endY) {
            targetCameraY = targetCameraY - (startY - endY);
            cameraY = cameraY + (startY - endY);
          }
          cameraMovedFlag = true;
          cameraDragging = true;
        }
      }
      if (isUnitSelectMode || isRepairMode || isAttackMode || isTowerPlacing) {
        if (TouchRegions.hit(TouchRegions.dialogRegion, startX, startY)) {
          TouchRegions.panelDragged = true;
          TouchRegions.moveAt(1, startX, startY);
        }
        for (int i = 0; i < BattleView.visibleItems; i++) {
          if (!TouchRegions.hit(TouchRegions.itemRegion + i, startX, startY)) {
          } else {
            TouchRegions.itemDragged = true;
            TouchRegions.moveAt(1, startX, startY);
          }
        }
      }
      if (isUpgradeMode) {
        for (int i = 0; i < BattleView.visibleUpgrades; i++) {
          if (!TouchRegions.hit(TouchRegions.upgradeRegion + i, startX, startY)) {
          } else {
            TouchRegions.upgradeDragged = true;
            TouchRegions.moveAt(2, startX, startY);
          }
        }
      }
      if (isInfoMode && TouchRegions.hit(TouchRegions.infoRegion, startX, startY)) {
        TouchRegions.infoDragged = true;
        TouchRegions.moveAt(7, startX, startY);
      }
    }
    return false;
  }

  public static void clearHighlights() {
    TouchRegions.panelDragged = false;
    TouchRegions.dialogDragged = false;
    TouchRegions.upgradeDragged = false;
    TouchRegions.itemDragged = false;
    TouchRegions.infoDragged = false;
  }

  public static void checkCheatCode(long code) {
    if (code == 1149405286L) {
      HG.switchScreen(8);
      HG.setPaused(false);
    }
  }

  public static void paintGame(Graphics graphics) {
    switch (HG.getState()) {
      case 0:
        drawingOverlay = true;
        if (isUnitSelectMode || isUpgradeMode) {
          drawingOverlay = false;
        }
        if (drawingOverlay) {
          Screen.clear(graphics, 0x21001A);
          MapRenderer.drawMap(graphics, scrollX, scrollY);
        } else {
          MenuScreen.paintBackdrop(graphics);
        }
        if (!isAttackMode && !isRepairMode || showHud) {
          MapRenderer.drawTopBar(graphics);
        }
        if (isUnitSelectMode) {
          Graphics g = graphics;
          int deltaX = 0;
          int listShift = 0;
          g.setColor(14986224);
          g.fillRect(deltaX + BattleView.panelX, BattleView.slideY + BattleView.panelY, BattleView.panelWidth, BattleView.panelHeight + (BattleView.panelPad << 1));
          g.setColor(0xA0A0A0);
          g.drawRect(deltaX + BattleView.panelX + 1, BattleView.slideY + BattleView.panelY + 1, BattleView.panelWidth - 3, BattleView.panelHeight + (BattleView.panelPad << 1) - 3);
          g.setColor(0xFFFFFF);
          g.drawRect(deltaX + BattleView.panelX, BattleView.slideY + BattleView.panelY, BattleView.panelWidth - 1, BattleView.panelHeight + (BattleView.panelPad << 1) - 1);
          g.setColor(0x000000);
          g.drawRect(deltaX + BattleView.panelX - 1, BattleView.slideY + BattleView.panelY - 1, BattleView.panelWidth + 1, BattleView.panelHeight + (BattleView.panelPad << 1) + 1);
          g.drawRect(deltaX + BattleView.panelX - 2, BattleView.slideY + BattleView.panelY - 2, BattleView.panelWidth + 3, BattleView.panelHeight + (BattleView.panelPad << 1) + 3);
          if (hudPanel != null) {
            hudPanel.paint(g, deltaX + BattleView.titleX + 4, BattleView.slideY + BattleView.titleY, 20);
          }
          BattleView.visibleItems = TurnPlanner.slotFill[TurnPlanner.levelA + TurnPlanner.levelB];
          if (BattleView.visibleItems > BattleView.maxVisibleItems) {
            BattleView.visibleItems = BattleView.maxVisibleItems;
          }
          for (int i = 0; i < BattleView.visibleItems; i++) {
            byte symbol = TurnPlanner.slotTargets[TurnPlanner.levelA + TurnPlanner.levelB][i + TurnPlanner.colCursor];
            int spriteId = 325;
            int colorValue = 12796610;
            if (i == TurnPlanner.rowCursor) {
              spriteId = 324;
              colorValue = 13445576;
              if (TurnPlanner.mode == 0) {
                spriteId = 325;
                colorValue = 12796610;
              }
            }
            Screen.drawPanel(g, deltaX + BattleView.itemsX + BattleView.itemCellWidth * i, BattleView.slideY + BattleView.itemsY, BattleView.itemCellWidth - 4,
                BattleView.itemCellHeight, spriteId, colorValue, true);
            TouchRegions.setRegion(TouchRegions.itemRegion + i, deltaX + BattleView.itemsX + BattleView.itemCellWidth * i, BattleView.slideY + BattleView.itemsY, BattleView.itemCellWidth - 4,
                BattleView.itemCellHeight);
            Screen.drawSprite(g, deltaX + BattleView.itemsX + BattleView.itemCellWidth * i + BattleView.itemCellHeight / 2, BattleView.slideY + BattleView.itemsY + BattleView.itemCellWidth / 2,
                LevelTable.tileTable[symbol][13], LevelTable.tileTable[symbol][14], 3);
          }
          if (TurnPlanner.showScrollBar) {
            Screen.drawSprite(g, deltaX + BattleView.infoX + 2, BattleView.slideY + BattleView.infoY + BattleView.scrollBarHeight / 2, 2, 7, 6);
            Screen.drawSprite(g, deltaX + BattleView.infoX + BattleView.infoWidth - 2, BattleView.slideY + BattleView.infoY + BattleView.scrollBarHeight / 2, 2, 8, 10);
            TouchRegions.setRegion(TouchRegions.scrollLeftRegion, deltaX + BattleView.infoX + 2,
                BattleView.slideY + BattleView.infoY + BattleView.scrollBarHeight / 2 - Screen.spriteHeight(2) / 2, Screen.spriteWidth(2), Screen.spriteHeight(2));
            TouchRegions.setRegion(TouchRegions.scrollRightRegion, deltaX + BattleView.infoX + BattleView.infoWidth - 2 - Screen.spriteWidth(2),
                BattleView.slideY + BattleView.infoY + BattleView.scrollBarHeight / 2 - Screen.spriteHeight(2) / 2, Screen.spriteWidth(2), Screen.spriteHeight(2));
            int trackSteps = TurnPlanner.slotFill[TurnPlanner.levelA + TurnPlanner.levelB] - 1;
            int trackSpan = BattleView.infoWidth - 8 - 2 * Screen.spriteWidth(2) - 32;
            int thumbX = (TurnPlanner.rowCursor + TurnPlanner.colCursor) * trackSpan / trackSteps;
            g.setColor(Screen.paletteColor(24));
            g.fillRect(deltaX + BattleView.infoX + 4 + Screen.spriteWidth(2) + thumbX, BattleView.slideY + BattleView.infoY + 4, 32, BattleView.scrollBarHeight - 8);
            g.setColor(Screen.paletteColor(25));
            g.fillRect(deltaX + BattleView.infoX + 4 + Screen.spriteWidth(2) + thumbX + 1, BattleView.slideY + BattleView.infoY + 4 + 1, 30, BattleView.scrollBarHeight - 8 - 2);
            g.setColor(Screen.paletteColor(26));
            g.fillRect(deltaX + BattleView.infoX + 4 + Screen.spriteWidth(2) + thumbX + 2, BattleView.slideY + BattleView.infoY + 4 + 1 + 3, 29, BattleView.scrollBarHeight - 11 - 2);
            listShift = 0 + BattleView.scrollBarHeight;
          } else {
            TouchRegions.setRegion(TouchRegions.scrollLeftRegion, -1, -1, -1, -1);
            TouchRegions.setRegion(TouchRegions.scrollRightRegion, -1, -1, -1, -1);
          }
          if (TurnPlanner.mode == 1) {
            Screen.drawPanel(g, deltaX + BattleView.infoX, BattleView.slideY + BattleView.infoY + listShift,
                BattleView.infoWidth, BattleView.infoHeight - listShift, 318, 13849519, true);
          } else {
            Screen.drawPanel(g, deltaX + BattleView.infoX, BattleView.slideY + BattleView.infoY + listShift,
                BattleView.infoWidth, BattleView.infoHeight - listShift, 317, 14855152, true);
          }
          if (inventoryPanel != null) {
            inventoryPanel.paint(g, deltaX + BattleView.infoX + 8, BattleView.slideY + BattleView.infoY + 8 + listShift, 20);
          }
          int costSprite = 62;
          if (TurnPlanner.costB > budget && TurnPlanner.costB > 0) {
            costSprite = 63;
          }
          if (TurnPlanner.costBlink % 2 > 0) {
          } else {
            Screen.drawSprite(g, deltaX + BattleView.itemsX + BattleView.itemCellWidth * TurnPlanner.rowCursor + BattleView.itemCellHeight / 2 + 3,
                BattleView.slideY + BattleView.itemsY + BattleView.itemCellWidth - 7, costSprite, 0, 3);
            Screen.drawSprite(g,
                deltaX + BattleView.itemsX + BattleView.itemCellWidth * TurnPlanner.rowCursor + BattleView.itemCellHeight / 2 + 14
                    - Screen.spriteWidth(45) * MapRenderer.digitCount(TurnPlanner.costB) / 2,
                BattleView.slideY + BattleView.itemsY + BattleView.itemCellWidth - 7, 46, 1, 10);
            Screen.drawNumber(g, deltaX + BattleView.itemsX + BattleView.itemCellWidth * TurnPlanner.rowCursor + BattleView.itemCellHeight / 2 + 14,
                BattleView.slideY + BattleView.itemsY + BattleView.itemCellWidth - 7, TurnPlanner.costB, 3, 45);
          }
          for (int i = 0; i < BattleView.visibleTabs; i++) {
            int slotSprite = 329;
            int offsetX = 0;
            int offsetY = 0;
            if (i == TurnPlanner.levelA && TurnPlanner.mode != 0) {
              slotSprite = 328;
              offsetX = -4;
              offsetY = -2;
            }
            Screen.drawSprite(g, deltaX + BattleView.tabsX + offsetX,
                BattleView.slideY + BattleView.tabsY + i * BattleView.tabHeight + offsetY, slotSprite);
            Screen.drawSprite(g, deltaX + BattleView.tabsX + BattleView.tabWidth / 2 + offsetX / 2,
                BattleView.slideY + BattleView.tabsY + i * BattleView.tabHeight + BattleView.tabHeight / 2, 42, TurnPlanner.categoryIcons[i + TurnPlanner.levelB], 3);
            TouchRegions.setRegion(TouchRegions.tabRegion + i, deltaX + BattleView.tabsX + offsetX / 2,
                BattleView.slideY + BattleView.tabsY + i * BattleView.tabHeight + offsetY, BattleView.tabWidth, BattleView.tabHeight);
          }
          MapRenderer.drawLeftMarker(graphics, 1);
        }
        if (isTowerPlacing) {
          BattleView.paintTower(graphics);
          MapRenderer.drawLeftMarker(graphics, 1);
        }
        if (isAttackMode) {
          Hud.paint(graphics);
        }
        if (isUpgradeMode) {
          BattleView.paintUpgrade(graphics);
          MapRenderer.drawLeftMarker(graphics, 1);
        }
        if (isInfoMode) {
          BattleView.paintInfo(graphics);
          MapRenderer.drawLeftMarker(graphics, 1);
        }
        if (isRepairMode) {
          Hud.paint(graphics);
        }
        if (isMapMode) {
          MapRenderer.drawUnitPanel(graphics);
          MapRenderer.drawLeftMarker(graphics, 1);
          MapRenderer.drawRightMarker(graphics, 0);
        }
        if (isRoundStarting) {
          MapRenderer.drawMinimapPanel(graphics);
          if (confirmPhase == 0) {
            MapRenderer.drawLeftMarker(graphics, 1);
            MapRenderer.drawRightMarker(graphics, 0);
          }
        } else {
          if (!isMapMode) {
            MapRenderer.drawRightMarker(graphics, 2);
          }
        }
        if (isSpellMode) {
          MapRenderer.drawLeftMarker(graphics, 1);
        }
        if (pendingPlacement && !isRoundStarting) {
          BattleView.paintPlacement(graphics, TurnPlanner.spellCursor, 0, 0, false);
        }
        if (MapManager.isBusy() || isAttackMode || isRepairMode) {
          if (!isSellMode && !isBuildMode) {
          } else {
            MapRenderer.drawLeftMarker(graphics, 9);
          }
        } else if (!isSellMode && !isBuildMode) {
          MapRenderer.drawLeftMarker(graphics, 4);
        } else {
          MapRenderer.drawLeftMarker(graphics, 9);
        }
        Screen.drawSprite(graphics, Screen.screenWidth / 2, Screen.screenHeight, 349, 0, 33);
        TouchRegions.setRegion(TouchRegions.rightRegion, Screen.screenWidth / 2 - Screen.spriteWidth(349) / 2, Screen.screenHeight - Screen.spriteHeight(349), Screen.spriteWidth(349),
            Screen.spriteHeight(349));
        if (cameraMovedFlag && targetCameraX == scrollX && targetCameraY == scrollY) {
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

  public static int getTickRate(int mode) {
    return 20;
  }

  private static void paintProgressBar(Graphics graphics, int percent, int offset) {
    int trackWidth = Screen.screenWidth * 2 / 3;
    int tileH = Screen.spriteHeight(20);
    int barStep = (trackWidth / 32 + 1) << 5;
    int barLeft = (Screen.screenWidth - barStep) / 2 - offset;
    int fillWidth = barStep * percent / 100;
    int topY = Screen.spriteHeight(0);
    int bottomY = Screen.screenHeight - topY;
    int capH = Screen.lineHeight(2);
    int barTop = topY + (bottomY - capH / 2) / 2 - tileH;
    int textY = topY + (bottomY + capH / 2) / 2;
    graphics.clipRect(barLeft, barTop, barStep, tileH);
    for (int tx = 0; tx < barStep; tx += Screen.spriteWidth(20)) {
      Screen.drawSprite(graphics, barLeft + tx, barTop, 20);
    }
    graphics.clipRect(barLeft, barTop, fillWidth, tileH);
    for (int tx = 0; tx < barStep; tx += Screen.spriteWidth(21)) {
      Screen.drawSprite(graphics, barLeft + tx, barTop, 21);
    }
    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    Screen.drawSprite(graphics, barLeft, barTop + tileH / 2, 5, 0, 3);
    Screen.drawSprite(graphics, barLeft + barStep, barTop + tileH / 2, 5, 0, 3);
    String label = Strings.getText(65643);
    Screen.drawText(graphics, Screen.screenWidth / 2 + offset, textY, label, 2, 17, 2, 0xFFFFFF, 0x330000);
  }

  public static void paintTransition(Graphics graphics, int timer, int speed) {
    int edgeWidth = 0;
    int barW = 0;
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
      int wave = 0;
      int y = 0;
      while (y < Screen.screenHeight) {
        Screen.drawSprite(graphics, edge + wave / 10, y, 10, 0, 24);
        Screen.drawSprite(graphics, Screen.screenWidth - (edge + wave / 10), y, 10, 512, 20);
        y += Screen.spriteHeight(10);
        if (timer < 900) {
          wave -= (speed * 10000) / (timer + 1000);
        }
      }
    }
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
    Screen.drawSprite(graphics, barW, 0, 6, 0, 20);
    Screen.drawSprite(graphics, barW - Screen.spriteWidth(8), 96, 8, 0, 20);
    Screen.drawSprite(graphics, Screen.screenWidth - barW, 0, 6, 512, 24);
    Screen.drawSprite(graphics, Screen.screenWidth - barW + Screen.spriteWidth(8), 96, 8, 512, 24);
  }

  public static void paintZoomBar(Graphics graphics, int ignored, int value, int total, int scale) {
    paintTransition(graphics, value * (1000 / total), scale);
    paintProgressBar(graphics, 0, Screen.screenWidth * 3 - value * Screen.screenWidth * 3 / total);
  }

  private static void showHint() {
    if (!MapManager.isBusy() && !isRepairMode && !isAttackMode) {
      MapManager.showMessage(25);
    }
    if (isRoundStarting && currentEventType == 25 && confirmPhase == 0) {
      confirmPhase = 1;
    }
  }

  public static void paintHelpText(Graphics graphics) {
    MenuScreen.paintScene(graphics, false);
    String[] lines = Strings.wrapText(Strings.getText(65691) + "\n" + Strings.getText(196623), Screen.fontFor(2), Screen.screenWidth - 10);
    int lineH = Screen.lineHeight(1);
    int step = Screen.lineHeight(1);
    int y = (Screen.screenHeight - (lines.length - 1) * lineH) / 2;
    for (int i = lines.length; --i >= 0; ) {
      Screen.drawText(graphics, Screen.screenWidth / 2, y, lines[i], 1, 17, 2, 0xffffff, 0x330000);
      y -= step;
    }
  }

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
        final int barY = (Screen.screenHeight + (logo != null ? logo.getHeight() : 0)) / 2 + 10;
        graphics.setColor(Screen.shade(percent));
        graphics.drawRect(barX - 2, barY - 2, barWidth + 3, 8);
        graphics.fillRect(barX, barY, fillWidth, 5);
        try {
          final String label = Strings.getText(65643);
          Screen.drawText(graphics, Screen.screenWidth / 2, barY + 5 + 5, label, 2, 17, 0, 6916527, 6916527);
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
