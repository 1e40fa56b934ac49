import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
   public static int tileWidth = 32;
   public static int tileHeight = 16;
   private static int hoverX = 0;
   private static int hoverY = 0;
   private static int hoverType = 0;
   private static int hoverOffsetX = 0;
   private static int hoverOffsetY = 0;
   private static int hoverIndex = 0;
   private static int spriteOffsetX = 0;
   private static int spriteOffsetY = 0;
   private static int spriteFrame = 0;
   public static int viewOffsetX;
   public static int viewOffsetY;
   public static int viewOffsetY2;
   public static int pendingCount = 0;
   public static int[] pendingUnits;
   public static int[] pendingSides;
   public static int[] pendingFlags;
   public static int[] pendingX;
   public static int[] pendingY;
   public static int offsetX;
   public static boolean inAnimation = false;
   public static Graphics gfx;
   public static Image backgroundImage;
   public static int viewRight;
   public static int viewBottom;
   public static byte[] digitCodes = new byte[]{1, 1, 1, 2, 3, 10, 21, 100, 16, 100, 13, 100};
   private static int[] hoverSteps = new int[]{1, 0, 2, 3, 0, 4};
   private static int[] wobbleTable = new int[]{0, 1, 2, 3, 3, 2, 1, 0, -1, -2, -3, -3, -2, -1};
   public static int[] shapeA = new int[]{0, 1, 2, 2, 1, 0, 0};
   public static int[] shapeB = new int[]{0, 0, 1, 2, 2, 1, 0, 0, 1, 3, 3, 1};
   public static int[] shapeC = new int[]{2, 1, 0, 0, 1};

   // Finds the next draw-order entry from start and loads its tile position and offsets.
   private static int nextHoverEntry(int start) {
      hoverType = -1;
      hoverIndex = -1;
      int found = start;

      for(; start < DrawOrder.count; ++start) {
         if (DrawOrder.ids[start] > 0) {
            if (DrawOrder.ids[start] == 1) {
               hoverIndex = 0;
            }

            if (DrawOrder.ids[start] >= 100 && DrawOrder.ids[start] < 200) {
               hoverIndex = Forces.enemyStats[DrawOrder.ids[start] - 100][0];
            }

            if (DrawOrder.ids[start] >= 200) {
               hoverIndex = Forces.allyStats[DrawOrder.ids[start] - 200][0];
            }

            hoverType = DrawOrder.ids[start];
            found = start;
            start = DrawOrder.count;
         }
      }

      if (hoverIndex >= 0) {
         hoverX = Actors.unitData[hoverIndex][1];
         hoverY = Actors.unitData[hoverIndex][2];
         hoverOffsetX = Actors.unitData[hoverIndex][3];
         hoverOffsetY = Actors.unitData[hoverIndex][4];
      }

      return found;
   }

   private static void drawUnit(Graphics graphics, int unit, int x, int y, boolean deferred) {
      int facingFront = 1;
      int mirrored = 1;
      int inBuilding = 0;
      int operating = 0;
      int working = 0;
      int direction = -1;
      int flip = 0;
      int bob = 0;
      int legsDx = 0;
      int legsDy = 0;
      int bodyDx = 0;
      int bodyDy = 0;
      int kind = Actors.getUnitKind(Actors.unitData[unit][22]);
      int tier = Actors.getUnitTier(Actors.unitData[unit][22]);
      int rank = Actors.getUnitRank(Actors.unitData[unit][22]);
      int slot = Actors.getUnitSlot(Actors.unitData[unit][22]);
      int backRank = 0;
      if (kind == 0 && rank > 3) {
         backRank = rank - 3;
      }

      int step = (10000 - Actors.unitData[unit][16]) % 6;
      if ((!inAnimation || unit == Cutscene.firstActor || unit == Cutscene.secondActor) && (Actors.unitData[unit][26] & 1) == 0) {
         int legFrame;
         if (Actors.unitData[unit][12] == 0 && Actors.unitData[unit][13] == 0) {
            legFrame = 0;
            if (Actors.unitData[unit][0] >= 100 && Actors.unitData[unit][0] < 200 && (Actors.unitData[unit][14] == 11 || Actors.unitData[unit][14] == 20)) {
               short building = Actors.unitData[unit][25];
               byte buildingKind = Buildings.unitSlots[6][building];
               if (GameMap.getBuildingId(Actors.unitData[unit][1], Actors.unitData[unit][2], false) > 0 && buildingKind == 1) {
                  legFrame = 5;
                  inBuilding = 1;
                  if (!deferred) {
                     if (buildingKind == 1) {
                        int free;
                        for(free = 0; pendingUnits[free] > 0; ++free) {
                        }

                        int rotated = Buildings.unitSlots[5][building] & 1;
                        byte originX = Buildings.unitSlots[1][building];
                        byte originY = Buildings.unitSlots[2][building];
                        byte parent;
                        if ((parent = Buildings.unitSlots[8][building]) >= 0) {
                           originX = Buildings.unitSlots[1][parent];
                           originY = Buildings.unitSlots[2][parent];
                        }

                        int doorX;
                        int doorY;
                        if (rotated == 0) {
                           doorX = originX + (Defs.buildingDefs[Buildings.unitSlots[0][building]][0] - 1);
                           doorY = originY + (Defs.buildingDefs[Buildings.unitSlots[0][building]][1] - 1);
                        } else {
                           doorX = originX + (Defs.buildingDefs[Buildings.unitSlots[0][building]][1] - 1);
                           doorY = originY + (Defs.buildingDefs[Buildings.unitSlots[0][building]][0] - 1);
                        }

                        // Not yet at the door: draw later, when the cell in front of the building is reached.
                        if (doorX != Actors.unitData[unit][1] || doorY != Actors.unitData[unit][2]) {
                           pendingUnits[free] = unit;
                           pendingSides[free] = x;
                           pendingFlags[free] = y;
                           if (rotated == 0) {
                              pendingX[free] = Actors.unitData[unit][1];
                              pendingY[free] = Actors.unitData[unit][2] + 1;
                           } else {
                              pendingX[free] = Actors.unitData[unit][1] + 1;
                              pendingY[free] = Actors.unitData[unit][2];
                           }

                           ++pendingCount;
                        } else {
                           deferred = true;
                        }
                     } else {
                        deferred = true;
                     }
                  }
               }
            }

            if (Actors.unitData[unit][0] >= 200 && (Actors.unitData[unit][14] == 11 || Actors.unitData[unit][14] == 30)) {
               short building = Actors.unitData[unit][25];
               byte buildingKind = Buildings.unitSlots[6][building];
               if (GameMap.getBuildingId(Actors.unitData[unit][1], Actors.unitData[unit][2], false) > 0 && buildingKind == 2) {
                  switch(Actors.unitData[unit][14]) {
                  case 11:
                     operating = 1;
                     break;
                  case 30:
                     working = 1;
                     break;
                  default:
                     break;
                  }

                  if (!deferred) {
                     if (buildingKind == 2) {
                        int free;
                        for(free = 0; pendingUnits[free] > 0; ++free) {
                        }

                        int doorX = Buildings.unitSlots[1][building] + 1;
                        int doorY = Buildings.unitSlots[2][building] + 1;
                        if (doorX != Actors.unitData[unit][1] || doorY != Actors.unitData[unit][2]) {
                           pendingUnits[free] = unit;
                           pendingSides[free] = x;
                           pendingFlags[free] = y;
                           pendingX[free] = doorX;
                           pendingY[free] = doorY;
                           ++pendingCount;
                        } else {
                           deferred = true;
                        }
                     } else {
                        deferred = true;
                     }
                  }
               }
            }
         } else if ((legFrame = hoverSteps[step]) == 2 || legFrame == 5) {
            bob = 1;
         }

         if (inBuilding == 0 && operating == 0 && working == 0 || deferred) {
            if (Actors.unitData[unit][13] > 0 && Actors.unitData[unit][13] >= Math.abs(Actors.unitData[unit][12])) {
               mirrored = 0;
               facingFront = 1;
               direction = 0;
            }

            if (Actors.unitData[unit][12] < 0 && Actors.unitData[unit][12] <= -Math.abs(Actors.unitData[unit][13])) {
               mirrored = 1;
               facingFront = 0;
               direction = 1;
            }

            if (Actors.unitData[unit][13] < 0 && Actors.unitData[unit][13] <= -Math.abs(Actors.unitData[unit][12])) {
               mirrored = 0;
               facingFront = 0;
               direction = 2;
            }

            if (Actors.unitData[unit][12] > 0 && Actors.unitData[unit][12] >= Math.abs(Actors.unitData[unit][13])) {
               mirrored = 1;
               facingFront = 1;
               direction = 3;
            }

            if (direction >= 0) {
               Actors.unitData[unit][21] = (short)direction;
            } else {
               switch(Actors.unitData[unit][21]) {
               case 0:
                  mirrored = 0;
                  facingFront = 1;
                  break;
               case 1:
                  mirrored = 1;
                  facingFront = 0;
                  break;
               case 2:
                  mirrored = 0;
                  facingFront = 0;
                  break;
               case 3:
                  mirrored = 1;
                  facingFront = 1;
                  break;
               default:
                  break;
               }

               if (inBuilding != 0) {
                  facingFront = 1;
                  if (kind == 0) {
                     bodyDx = 3;
                     bodyDy = 5;
                  }

                  short building = Actors.unitData[unit][25];
                  byte buildingType = Buildings.unitSlots[0][building];
                  int sprite = Defs.buildingDefs[buildingType][4];
                  int shiftX = 0;
                  int shiftY = 0;
                  switch(sprite) {
                  case 133:
                     shiftX = -2;
                     shiftY = -4;
                     break;
                  case 141:
                     shiftX = -1;
                     shiftY = -2;
                     break;
                  default:
                     break;
                  }

                  legsDx = 0 + (shiftX << 2) / 4;
                  legsDy = 0 + (shiftY << 2) / 4;
                  bodyDx += (shiftX << 2) / 4;
                  bodyDy += (shiftY << 2) / 4;
                  if (mirrored != 0) {
                     bodyDx = -bodyDx;
                     legsDx = -legsDx;
                  }
               }

               if (working != 0 || operating != 0) {
                  facingFront = 1;
                  mirrored = 0;
                  slot = 8;
                  legFrame = 0;
                  int pose;
                  if (Game.isAttackMode && Game.selectedBuilding == Actors.unitData[unit][25]) {
                     pose = Cutscene.pose;
                  } else if (operating != 0) {
                     pose = Game.turnTimer % 16 / 4;
                  } else {
                     pose = Game.turnTimer % 64 / 16;
                  }

                  int baseDy = -10;
                  int poseDx = 0;
                  int poseDy = 0;
                  switch(pose) {
                  case 0:
                     poseDx = 0;
                     poseDy = -9;
                     int phase = Game.turnTimer % 4;
                     if (Game.isAttackMode && Game.selectedBuilding == Actors.unitData[unit][25]) {
                        phase = Game.turnTimer / 2 % 4;
                     }

                     slot += 3;
                     switch(phase) {
                     case 1:
                        facingFront = 0;
                        mirrored = 0;
                        legFrame = 1;
                        poseDy -= 2;
                        poseDx += 2;
                        break;
                     case 2:
                        facingFront = 0;
                        mirrored = 1;
                        legFrame = 1;
                        poseDy -= 2;
                        poseDx += 2;
                        break;
                     case 3:
                        facingFront = 1;
                        mirrored = 1;
                        legFrame = 0;
                        break;
                     default:
                        facingFront = 1;
                        mirrored = 0;
                        legFrame = 0;
                        break;
                     }
                     break;
                  case 1:
                     facingFront = 0;
                     poseDx = 2;
                     poseDy = -8;
                     legFrame = Game.turnTimer % 2;
                     if (Game.isAttackMode && Game.selectedBuilding == Actors.unitData[unit][25]) {
                        legFrame = Game.turnTimer / 2 % 2;
                     }

                     if (legFrame == 1) {
                        ++poseDx;
                     }
                     break;
                  case 2:
                     poseDx = 0;
                     poseDy = -9;
                     legFrame = Game.turnTimer % 2;
                     if (Game.isAttackMode && Game.selectedBuilding == Actors.unitData[unit][25]) {
                        legFrame = Game.turnTimer / 2 % 2;
                     }

                     if (legFrame == 1) {
                        ++poseDy;
                     }

                     slot += 2;
                     break;
                  case 3:
                     baseDy -= 2;
                     poseDx = 2;
                     poseDy = -6;
                     legFrame = Game.turnTimer % 2;
                     if (Game.isAttackMode && Game.selectedBuilding == Actors.unitData[unit][25]) {
                        legFrame = Game.turnTimer / 2 % 2;
                     }

                     if (legFrame == 1) {
                        ++poseDy;
                     }

                     ++slot;
                     break;
                  default:
                     break;
                  }

                  short building = Actors.unitData[unit][25];
                  byte buildingType = Buildings.unitSlots[0][building];
                  int shiftX;
                  int shiftY;
                  switch(Defs.buildingDefs[buildingType][4]) {
                  case 103:
                     shiftX = 0;
                     shiftY = -11;
                     break;
                  case 104:
                     shiftX = 0;
                     shiftY = -11;
                     break;
                  case 105:
                     shiftX = -1;
                     shiftY = 9;
                     break;
                  default:
                     shiftX = 0;
                     shiftY = 0;
                     break;
                  }

                  legsDx = 0 + (shiftX << 2) / 4;
                  legsDy = baseDy + (shiftY << 2) / 4;
                  bodyDx = poseDx + (shiftX << 2) / 4;
                  bodyDy = poseDy + (shiftY << 2) / 4;
                  if (mirrored != 0) {
                     bodyDx = -bodyDx;
                     legsDx = -legsDx;
                  }
               }
            }

            int headFrame;
            int bodyFrame;
            int legsFrame;
            if (facingFront != 0) {
               if (kind == 0) {
                  headFrame = 229;
                  bodyFrame = 233;
                  legsFrame = 237;
               } else {
                  headFrame = 230;
                  bodyFrame = 234;
                  legsFrame = 245;
               }
            } else if (kind == 0) {
               headFrame = 231;
               bodyFrame = 235;
               legsFrame = 257;
            } else {
               headFrame = 232;
               bodyFrame = 236;
               if (slot < 8) {
                  legsFrame = 265;
               } else {
                  legsFrame = 245;
               }
            }

            if (mirrored != 0) {
               flip = 512;
            }

            int top;
            if (facingFront != 0) {
               top = y - Sprites.frameOffsetY(legsFrame, 0);
               top -= 4;
               Sprites.drawFrame(graphics, x - Sprites.frameWidth(legsFrame) / 2 + legsDx, top + legsDy, legsFrame + slot, legFrame + flip);
               top -= 9;
               Sprites.drawFrame(graphics, x - Sprites.frameWidth(bodyFrame) / 2 + bodyDx, top + bob + bodyDy, bodyFrame, flip + rank);
               top -= 9;
            } else {
               top = y - Sprites.frameOffsetY(legsFrame, 0);
               top -= 4;
               top -= 9;
               Sprites.drawFrame(graphics, x - Sprites.frameWidth(bodyFrame) / 2 + bodyDx, top + bob + bodyDy, bodyFrame, flip + backRank);
               top += 9;
               Sprites.drawFrame(graphics, x - Sprites.frameWidth(legsFrame) / 2 + legsDx, top + legsDy, legsFrame + slot, legFrame + flip);
               top -= 18;
            }

            if (tier > 0) {
               Sprites.drawFrame(graphics, x - Sprites.frameWidth(headFrame) / 2 + bodyDx, top + bob + bodyDy, headFrame, flip + tier - 1);
            }

            int showBar = -1;
            int barWidth = -1;
            if (Actors.unitData[unit][0] >= 100 && Actors.unitData[unit][0] < 200) {
               int enemy = Actors.unitData[unit][0] - 100;
               int remaining;
               if ((remaining = Forces.enemyStats[enemy][13] + Forces.enemyStats[enemy][14] * 10000 - Game.turnTimer) < 20 && Forces.enemyStats[enemy][12] >= 0) {
                  drawBadge(graphics, x, top, Forces.enemyStats[enemy][12], remaining);
               }
            }

            if (Actors.unitData[unit][0] >= 200) {
               int ally = Actors.unitData[unit][0] - 200;
               int remaining;
               if ((remaining = Forces.allyStats[ally][12] + Forces.allyStats[ally][13] * 10000 - Game.turnTimer) < 20 && Forces.allyStats[ally][11] >= 0) {
                  drawBadge(graphics, x, top, Forces.allyStats[ally][11], remaining);
               }

               short building;
               if (Actors.unitData[unit][14] == 11 && (building = Actors.unitData[unit][25]) >= 0) {
                  byte buildingType = Buildings.unitSlots[0][building];
                  int role;
                  if ((role = Defs.buildingDefs[buildingType][17]) == 14) {
                     barWidth = 28 - Cooldowns.zoneCooldowns[Forces.allyStats[ally][10]] * 28 / (Defs.cardRecharge[Forces.allyStats[ally][10]][0] * 100);
                     showBar = 0;
                  }

                  if (role == 15) {
                     barWidth = 28 - Cooldowns.itemCooldowns[Forces.allyStats[ally][10]] * 28 / (Defs.itemRecharge[Forces.allyStats[ally][10]][0] * 100);
                     showBar = 0;
                  }

                  if (role == 5) {
                     barWidth = 28 - Cooldowns.unitCooldowns[Forces.allyStats[ally][10]] * 28 / (Defs.unitRecharge[Forces.allyStats[ally][10]][0] * 100);
                     showBar = 0;
                  }

                  if (role == 18 || role == 19) {
                     barWidth = 28 - Jobs.jobData[Forces.allyStats[ally][10]][3] * 28 / 300;
                     showBar = 0;
                  }
               }
            }

            if (unit == 0 && Game.lastActionType == 11) {
               if (Game.pendingTargetY == 14) {
                  barWidth = 28 - Cooldowns.zoneCooldowns[Game.pendingTargetId] * 28 / (Defs.cardRecharge[Game.pendingTargetId][0] * 100);
                  showBar = 0;
               }

               if (Game.pendingTargetY == 15) {
                  barWidth = 28 - Cooldowns.itemCooldowns[Game.pendingTargetId] * 28 / (Defs.itemRecharge[Game.pendingTargetId][0] * 100);
                  showBar = 0;
               }

               if (Game.pendingTargetY == 5) {
                  barWidth = 28 - Cooldowns.unitCooldowns[Game.pendingTargetId] * 28 / (Defs.unitRecharge[Game.pendingTargetId][0] * 100);
                  showBar = 0;
               }

               if (Game.pendingTargetY == 18 || Game.pendingTargetY == 19) {
                  barWidth = 28 - Jobs.jobData[Game.pendingTargetId][3] * 28 / 300;
                  showBar = 0;
               }
            }

            if (showBar >= 0) {
               int sparkOffset = 10;
               int sparkFrame = 6 - Game.turnTimer % 7;
               if (mirrored != 0) {
                  sparkOffset = -10;
               }

               if (barWidth > 28) {
                  barWidth = 28;
               }

               Sprites.drawFrame(graphics, x - Sprites.frameOffsetX(headFrame, 0) / 2 + bodyDx + sparkOffset, top + bob + bodyDy - -8, 66, sparkFrame);
               Sprites.drawFrame(graphics, x - Sprites.frameOffsetX(headFrame, 0) / 2 + bodyDx, top + bob + bodyDy - (sparkFrame - 4 << 2) / 2, 66, (sparkFrame + 3) % 7);
               graphics.setColor(0, 0, 0);
               graphics.drawRect(x - 14 - 2, top - 20 - 1, 31, 9);
               graphics.setColor(255, 255, 255);
               graphics.fillRect(x - 14 - 1, top - 20, 30, 8);
               graphics.setColor(12632256);
               graphics.fillRect(x - 14, top - 20 + 1, barWidth, 6);
            }

            if (Game.hasTarget && Game.selectedEntityIndex == unit) {
               Sprites.drawSprite(graphics, x, top - 50 + (Game.tickCounter % 5 << 2) / 2, 347, 0, 17);
            }
         }
      }
   }

   private static void drawBadge(Graphics graphics, int x, int y, int badge, int remaining) {
      if (badge < 1000) {
         int sprite = 47;
         int frame = Actors.badgeData[badge % 100][0];
         int animFrame;
         if ((animFrame = remaining % (Actors.badgeData[badge % 100][2] << 1) / 2) > 0) {
            ++sprite;
            frame = Actors.badgeData[badge % 100][1] + animFrame - 1;
         }

         Sprites.drawSprite(graphics, x, y - Sprites.frameOffsetY(44, 0) / 2, 44, badge % 1000 / 100, 3);
         Sprites.drawSprite(graphics, x, y - Sprites.frameOffsetY(44, 0) / 2 - 4, sprite, frame, 3);
      } else {
         if (badge > 1500) {
            Sprites.drawSprite(graphics, x, y - Sprites.frameOffsetY(44, 0) / 3 - 8, 348, 0 + 2 * (Game.turnTimer % 4 / 2), 3);
            Sprites.drawDigits(graphics, x, y - Sprites.frameOffsetY(44, 0) / 3 - 6, badge - 1500, 3, 45);
         }

         if (badge < 1500) {
            Sprites.drawSprite(graphics, x, y - Sprites.frameOffsetY(44, 0) / 3 - 8, 348, 1, 3);
            Sprites.drawSprite(graphics, x - digitCount(1500 - badge) * Sprites.frameWidth(45) / 2, y - Sprites.frameOffsetY(44, 0) / 3 - 6, 46, 5, 10);
            Sprites.drawDigits(graphics, x, y - Sprites.frameOffsetY(44, 0) / 3 - 6, 1500 - badge, 3, 45);
         }
      }

   }

   // Draws the slice of a multi-tile building that belongs to this cell; returns the marker lift.
   private static int drawUnitSprite(Graphics graphics, int x, int y, int building, int type, int sprite, int orientation) {
      boolean drawn = false;
      switch(orientation) {
      case 0:
         if (Defs.buildingDefs[type][0] == 2 && Defs.buildingDefs[type][1] == 3) {
            if (building == Cooldowns.slotOffsets[type] + 4) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + (tileHeight << 1) + tileHeight / 2, sprite, 0);
            }

            if (building == Cooldowns.slotOffsets[type] + 5) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 1);
            }

            if (building == Cooldowns.slotOffsets[type] + 3) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 2);
            }

            if (building == Cooldowns.slotOffsets[type] + 1) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 3);
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 0), y - Sprites.frameHeight(sprite) + tileHeight, sprite, 4);
            }

            drawn = true;
         }

         if (Defs.buildingDefs[type][0] == 1 && Defs.buildingDefs[type][1] == 3) {
            if (building == Cooldowns.slotOffsets[type]) {
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 1), y - Sprites.frameHeight(sprite) + tileHeight, sprite, 3);
            }

            if (building == Cooldowns.slotOffsets[type] + 1) {
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 1), y - Sprites.frameHeight(sprite) + tileHeight, sprite, 2);
            }

            if (building == Cooldowns.slotOffsets[type] + 2) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 0);
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 0), y - Sprites.frameHeight(sprite) + tileHeight, sprite, 1);
            }

            drawn = true;
         }

         if (Defs.buildingDefs[type][0] == 2 && Defs.buildingDefs[type][1] == 2) {
            if (building == Cooldowns.slotOffsets[type] + 2) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 0);
            }

            if (building == Cooldowns.slotOffsets[type] + 3) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 1);
            }

            if (building == Cooldowns.slotOffsets[type] + 1) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 2);
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 0), y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 3);
            }

            drawn = true;
         }

         if (Defs.buildingDefs[type][0] == 1 && Defs.buildingDefs[type][1] == 2) {
            if (building == Cooldowns.slotOffsets[type]) {
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 1), y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 2);
            }

            if (building == Cooldowns.slotOffsets[type] + 1) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 0);
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 0), y - Sprites.frameHeight(sprite) + tileHeight, sprite, 1);
            }

            drawn = true;
         }

         if (Defs.buildingDefs[type][0] == 1 && Defs.buildingDefs[type][1] == 1) {
            if (building == Cooldowns.slotOffsets[type]) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 0);
            }

            drawn = true;
         }
         break;
      case 1:
         if (Defs.buildingDefs[type][0] == 2 && Defs.buildingDefs[type][1] == 3) {
            if (building == Cooldowns.slotOffsets[type] + 3) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 516);
            }

            if (building == Cooldowns.slotOffsets[type] + 4) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 515);
            }

            if (building == Cooldowns.slotOffsets[type] + 5) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 514);
            }

            if (building == Cooldowns.slotOffsets[type] + 2) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + (tileHeight << 1), sprite, 513);
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 0), y - Sprites.frameHeight(sprite) + (tileHeight << 1) + tileHeight / 2, sprite, 512);
            }

            drawn = true;
         }

         if (Defs.buildingDefs[type][0] == 1 && Defs.buildingDefs[type][1] == 3) {
            if (building == Cooldowns.slotOffsets[type]) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 515);
            }

            if (building == Cooldowns.slotOffsets[type] + 1) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 514);
            }

            if (building == Cooldowns.slotOffsets[type] + 2) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 513);
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 0), y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 512);
            }

            drawn = true;
         }

         if (Defs.buildingDefs[type][0] == 2 && Defs.buildingDefs[type][1] == 2) {
            if (building == Cooldowns.slotOffsets[type] + 2) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 515);
            }

            if (building == Cooldowns.slotOffsets[type] + 3) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 514);
            }

            if (building == Cooldowns.slotOffsets[type] + 1) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 513);
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 0), y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 512);
            }

            drawn = true;
         }

         if (Defs.buildingDefs[type][0] == 1 && Defs.buildingDefs[type][1] == 2) {
            if (building == Cooldowns.slotOffsets[type]) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight + tileHeight / 2, sprite, 514);
            }

            if (building == Cooldowns.slotOffsets[type] + 1) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 513);
               Sprites.drawFrame(graphics, x + Sprites.frameOffsetX(sprite, 0), y - Sprites.frameHeight(sprite) + tileHeight, sprite, 512);
            }

            drawn = true;
         }

         if (Defs.buildingDefs[type][0] == 1 && Defs.buildingDefs[type][1] == 1) {
            if (building == Cooldowns.slotOffsets[type]) {
               Sprites.drawFrame(graphics, x, y - Sprites.frameHeight(sprite) + tileHeight, sprite, 512);
            }

            drawn = true;
         }
         break;
      default:
         break;
      }

      return drawn ? 50 : 0;
   }

   public static void drawTerrain(Graphics graphics) {
      int originX = 0;
      int originY = 0;
      graphics.setColor(2162714);
      graphics.fillRect(0, 0, Game.viewRight - Game.panelOffsetX, Game.tickStamp);
      int savedWidth = Sprites.screenWidth;
      int savedHeight = Sprites.screenHeight;
      Sprites.screenWidth = Integer.MAX_VALUE;
      Sprites.screenHeight = Integer.MAX_VALUE;

      for(int zone = 0; zone < GameMap.zoneCount; ++zone) {
         byte left = GameMap.zones[zone][1];
         byte top = GameMap.zones[zone][2];
         byte right = GameMap.zones[zone][3];
         byte bottom = GameMap.zones[zone][4];

         for(int row = 0; row < bottom - top; ++row) {
            for(int col = 0; col < right - left; ++col) {
               boolean skip = false;
               int span = 1;
               byte terrain;
               int sprite;
               int frame;
               if ((terrain = GameMap.getTerrain(left + col, top + row)) < 100) {
                  sprite = 205 + (terrain / 10 - 1) * 3 + terrain % 10;
                  frame = 0;
                  span = 2;
                  // Large tiles cover 2x2 cells and are drawn only from their even corner.
                  if (col % 2 == 1 || row % 2 == 1) {
                     skip = true;
                  }
               } else {
                  sprite = 221;
                  int index;
                  frame = (index = terrain - 100) % 5 + (index / 5 << 4);
               }

               int screenX = (col + left) * (tileWidth / 2) - (row + top) * (tileWidth / 2) - Game.panelOffsetX;
               int screenY = (row + top) * (tileHeight / 2) + (col + left) * (tileHeight / 2);
               if (terrain > 0) {
                  if (GameMap.isVisible(left + col, top + row)) {
                     if (!Game.isBuildMode && !Game.isSellMode && left + col >= GameMap.minX && top + row >= GameMap.minY && left + col <= GameMap.maxX && top + row <= GameMap.maxY) {
                        if (!skip) {
                           Sprites.drawFrame(graphics, screenX - (span - 1) * (tileWidth / 2), screenY, sprite, frame);
                        }
                     } else if (GameMap.isExplored(left + col, top + row)) {
                        if (!skip) {
                           Sprites.drawFrame(graphics, screenX - (span - 1) * (tileWidth / 2), screenY, sprite, frame);
                        }
                     } else if (!skip) {
                        Sprites.drawFrame(graphics, screenX - (span - 1) * (tileWidth / 2), screenY, sprite, frame);
                     }
                  } else if (!skip) {
                     Sprites.drawFrame(graphics, screenX - (span - 1) * (tileWidth / 2), screenY, 220, 0);
                  }
               }
            }
         }
      }

      Sprites.screenWidth = savedWidth;
      Sprites.screenHeight = savedHeight;
   }

   public static void drawMap(Graphics graphics, int scrollX, int scrollY) {
      int baseX = Game.viewCenterX;
      int baseY = Game.viewCenterY;
      int cellX = 0;
      int cellY = 0;
      int cellW = 0;
      int cellH = 0;
      boolean showMarker = false;
      int cellOffset = 0;
      byte power = 0;
      boolean showPower = false;
      boolean showArrow = false;
      boolean showShadow = false;
      int entry = nextHoverEntry(0);
      pendingCount = 0;
      if (!inAnimation) {
         if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, Game.panelOffsetX + Game.viewCenterX - scrollX, 0 + Game.viewCenterY - scrollY, 20);
         }

         for(int zone = 0; zone < GameMap.zoneCount; ++zone) {
            byte left = GameMap.zones[zone][1];
            byte top = GameMap.zones[zone][2];
            byte right = GameMap.zones[zone][3];
            byte bottom = GameMap.zones[zone][4];

            for(int row = 0; row < bottom - top; ++row) {
               for(int col = 0; col < right - left; ++col) {
                  byte terrain = GameMap.getTerrain(left + col, top + row);
                  int screenX = baseX - scrollX + (col + left) * (tileWidth / 2) - (row + top) * (tileWidth / 2);
                  int screenY = baseY - scrollY + (row + top) * (tileHeight / 2) + (col + left) * (tileHeight / 2);
                  if (terrain > 0 && screenX >= -tileWidth && screenY >= -tileHeight && screenX < Sprites.screenWidth + tileWidth / 2 && screenY < Sprites.screenHeight && GameMap.isVisible(left + col, top + row)) {
                     if (!Game.isBuildMode && !Game.isSellMode && left + col >= GameMap.minX && top + row >= GameMap.minY && left + col <= GameMap.maxX && top + row <= GameMap.maxY) {
                        Sprites.drawFrame(graphics, screenX, screenY, 222, 0);
                     } else if (left + col == Game.tileIndex && top + row == Game.tileRow) {
                        if (GameMap.hasHighlight(Game.tileCode, 1) && !Game.isSpellMode && !Game.isMapMode && !Game.isRepairMode && !Game.isAttackMode && !Game.isUpgradeMode) {
                           if (!Game.isBuildMode && !Game.isSellMode) {
                              if (!Game.cameraMovedFlag) {
                                 Sprites.drawFrame(graphics, screenX, screenY, 222, 0);
                              }
                           } else if (MenuScreenFlags.pausedFlag) {
                              if (left + col >= 0 && left + col < GameMap.mapWidth && top + row >= 0 && top + row < GameMap.mapHeight && (GameMap.isExplored(left + col, top + row) || GameMap.isHighlighted(left + col, top + row))) {
                                 Sprites.drawFrame(graphics, screenX, screenY, 222, 0);
                              }
                           } else if (left + col >= 0 && left + col < GameMap.mapWidth && top + row >= 0 && top + row < GameMap.mapHeight) {
                              if (GameMap.isExplored(left + col, top + row)) {
                                 Sprites.drawFrame(graphics, screenX, screenY, 222, 0);
                              } else {
                                 Sprites.drawFrame(graphics, screenX, screenY, 226, 0);
                              }
                           }
                        }
                     } else if (GameMap.isExplored(left + col, top + row)) {
                        Sprites.drawFrame(graphics, screenX, screenY, 222, 0);
                     } else if (GameMap.isHighlighted(left + col, top + row)) {
                        Sprites.drawFrame(graphics, screenX, screenY, 222, 0);
                     }
                  }
               }
            }
         }
      } else {
         MenuScreen.paintBackdrop(graphics);
      }

      int paused = 0;
      if (MenuScreenFlags.pausedFlag) {
         paused = 1;
      }

      // Footprint preview of the building being placed.
      if (Game.tileIndex >= 0 && Game.tileRow >= 0 && Game.tileIndex < GameMap.mapWidth && Game.tileRow < GameMap.mapHeight && (Game.isBuildMode || Game.isSellMode) && GameMap.isExplored(Game.tileIndex, Game.tileRow) && paused == 0) {
         for(int cell = 0; cell < offsetX; ++cell) {
            if (GameMap.pathDx[cell] >= 0 && GameMap.pathDy[cell] >= 0) {
               int flip = 0;
               int lift = 0;
               int screenX = baseX - scrollX + (Game.tileIndex + GameMap.pathDx[cell]) * (tileWidth / 2) - (GameMap.pathDy[cell] + Game.tileRow) * (tileWidth / 2);
               int screenY = baseY - scrollY + (Game.tileRow + GameMap.pathDy[cell]) * (tileHeight / 2) + (GameMap.pathDx[cell] + Game.tileIndex) * (tileHeight / 2);
               if (GameMap.pathDx[cell] >= Defs.buildingDefs[Game.previewTileCode][0] && Game.selectedTileCode == 0 || GameMap.pathDx[cell] >= Defs.buildingDefs[Game.previewTileCode][1] && Game.selectedTileCode > 0) {
                  flip = 512;
               }

               if (screenX >= -tileWidth && screenY >= -tileHeight && screenX < Sprites.screenWidth + tileWidth / 2 && screenY < Sprites.screenHeight) {
                  Sprites.drawFrame(graphics, screenX, screenY, 223, flip);
               }
            }
         }
      }

      if (!inAnimation) {
         for(int row = 0; row < GameMap.mapHeight; ++row) {
            for(int col = 0; col < GameMap.mapWidth; ++col) {
               byte building;
               if ((building = GameMap.getBuildingId(col, row, false)) > 0 && GameMap.isPassable(col, row)) {
                  int screenX = baseX - scrollX + col * (tileWidth / 2) - row * (tileWidth / 2);
                  int screenY = baseY - scrollY + row * (tileHeight / 2) + col * (tileHeight / 2);
                  if (screenX >= -tileWidth && screenY >= -tileHeight && screenX < Sprites.screenWidth && screenY < Sprites.screenHeight + 40) {
                     byte type = GameMap.tileTypes[building];
                     drawUnitSprite(graphics, screenX, screenY, building, type, Defs.buildingDefs[type][4], GameMap.getOrientation(col, row));
                     int lift = 0;
                  }
               }
            }
         }
      }

      int rowOffset = 0;
      int colOffset = 0;

      for(int row = 0; row < GameMap.mapHeight; ++row) {
         for(int col = 0; col < GameMap.mapWidth; ++col) {
            int markerLift = 50;
            int raise = 0;
            int screenX = baseX - scrollX + col * (tileWidth / 2) - row * (tileWidth / 2);
            int screenY = baseY - scrollY + row * (tileHeight / 2) + col * (tileHeight / 2);
            if (screenX >= -tileWidth << 1 && screenY >= -tileHeight && screenX < Sprites.screenWidth && screenY < Sprites.screenHeight + 108) {
               if (!inAnimation) {
                  byte wall;
                  if ((wall = GameMap.getOverlay(col, row)) > 0) {
                     int doorSprite = 77 + wall / 10 - 1;
                     int wallSprite;
                     byte frame;
                     if (GameMap.isVisible(col, row)) {
                        if (wall < 100) {
                           wallSprite = 69 + wall / 10 - 1;
                           frame = (byte)(wall % 10);
                        } else {
                           wallSprite = 69 + wall / 10 - 1;
                           doorSprite = 81;
                           frame = (byte)((wall - 100) % 10);
                           if (GameMap.variantOffset > 0 && (frame - 6 == 1 || frame - 6 == 2)) {
                              doorSprite = 81 + GameMap.variantOffset;
                              --frame;
                           }
                        }
                     } else {
                        wallSprite = 76;
                        if ((frame = (byte)(wall % 10)) > 0 && frame < 5) {
                           frame = 1;
                        }

                        if (frame == 5) {
                           frame = 2;
                        }
                     }

                     if (frame < 6) {
                        short mirrorFlags = Sprites.symbolFrame(frame);
                        if (col >= Game.drawMinX - 1 && col <= Game.drawMaxX && row >= Game.drawMinY && row <= Game.drawMaxY) {
                           graphics.setColor(255, 255, 255);
                           graphics.drawLine(screenX + tileWidth / 2, screenY + tileHeight / 2 - 76 + 1, screenX + tileWidth / 2 + tileWidth / 2, screenY + tileHeight / 2 - 76 + tileHeight / 2 + 1);
                           graphics.drawLine(screenX + tileWidth / 2, screenY - 1, screenX + tileWidth / 2 + tileWidth / 2, screenY + tileHeight / 2 - 1);
                        } else {
                           Sprites.drawFrame(graphics, screenX + tileWidth / 2, screenY + tileHeight / 2 - Sprites.frameHeight(wallSprite), wallSprite, mirrorFlags);
                        }
                     } else {
                        if (!GameMap.isVisible(col, row) || !GameMap.isVisible(col, row - 1)) {
                           doorSprite = 80;
                        }

                        short mirrorFlags = Sprites.symbolFrame(frame % 10 - 6);
                        if (col >= Game.drawMinX - 1 && col <= Game.drawMaxX && row >= Game.drawMinY && row <= Game.drawMaxY) {
                           graphics.setColor(127, 127, 127);
                           graphics.drawLine(screenX + tileWidth / 2, screenY + tileHeight / 2 - 76 + 1, screenX + tileWidth / 2 + tileWidth / 2, screenY + tileHeight / 2 - 76 + tileHeight / 2 + 1);
                        } else {
                           Sprites.drawFrame(graphics, screenX + tileWidth / 2, screenY + tileHeight / 2 - Sprites.frameHeight(doorSprite), doorSprite, mirrorFlags);
                        }
                     }
                  }

                  byte topWall;
                  if ((topWall = GameMap.getTopLayer(col, row)) > 0) {
                     int doorSprite = 77 + topWall / 10 - 1;
                     int wallSprite;
                     byte frame;
                     if (GameMap.isVisible(col, row)) {
                        if (topWall < 100) {
                           wallSprite = 69 + topWall / 10 - 1;
                           frame = (byte)(topWall % 10);
                        } else {
                           wallSprite = 69 + topWall / 10 - 1;
                           doorSprite = 81;
                           frame = (byte)((topWall - 100) % 10);
                           if (GameMap.variantOffset > 0 && (frame - 6 == 1 || frame - 6 == 2)) {
                              doorSprite = 81 + GameMap.variantOffset;
                              --frame;
                           }
                        }
                     } else {
                        wallSprite = 76;
                        if ((frame = (byte)(topWall % 10)) > 0 && frame < 5) {
                           frame = 1;
                        }

                        if (frame == 5) {
                           frame = 2;
                        }
                     }

                     if (frame < 6) {
                        if (col >= Game.drawMinX && col <= Game.drawMaxX && row >= Game.drawMinY - 1 && row <= Game.drawMaxY) {
                           graphics.setColor(255, 255, 255);
                           graphics.drawLine(screenX - 1 + tileWidth / 2, screenY + tileHeight / 2 - 76 + 1, screenX, screenY + tileHeight / 2 - 76 + tileHeight / 2 + 1);
                           graphics.drawLine(screenX - 1 + tileWidth / 2, screenY - 1, screenX - 1, screenY + tileHeight / 2 - 1);
                        } else {
                           Sprites.drawFrame(graphics, screenX, screenY + tileHeight / 2 - Sprites.frameHeight(wallSprite), wallSprite, frame);
                        }
                     } else {
                        if (!GameMap.isVisible(col, row) || !GameMap.isVisible(col - 1, row)) {
                           doorSprite = 80;
                        }

                        if (col >= Game.drawMinX && col <= Game.drawMaxX && row >= Game.drawMinY - 1 && row <= Game.drawMaxY) {
                           graphics.setColor(127, 127, 127);
                           graphics.drawLine(screenX - 1 + tileWidth / 2, screenY + tileHeight / 2 - 76 + 1, screenX, screenY + tileHeight / 2 - 76 + tileHeight / 2 + 1);
                        } else {
                           Sprites.drawFrame(graphics, screenX, screenY + tileHeight / 2 - Sprites.frameHeight(doorSprite), doorSprite, frame - 6);
                        }
                     }
                  }
               }

               byte building = GameMap.getBuildingId(col, row, false);
               byte variant = GameMap.getVariant(col, row);
               byte owner = GameMap.getOwner(col, row);
               boolean flagged = GameMap.isFlagged(col, row);
               if (building > 0 && (!inAnimation || owner == Cutscene.focusBuilding)) {
                  byte type = GameMap.tileTypes[building];
                  int sprite = Defs.buildingDefs[type][4];
                  byte orientation = GameMap.getOrientation(col, row);
                  if (Defs.buildingDefs[type][24] != -9999) {
                     spriteOffsetX = (Defs.buildingDefs[type][24] << 2) / 4;
                     spriteOffsetY = (Defs.buildingDefs[type][25] << 2) / 4;
                     spriteFrame = -1;
                  } else {
                     spriteOffsetX = 0;
                     spriteOffsetY = 0;
                     sprite += variant;
                     variant = 0;
                  }

                  if (!GameMap.isPassable(col, row)) {
                     if (Defs.buildingDefs[type][17] == 16 || Defs.buildingDefs[type][17] == 20) {
                        raise = 76 - (Sprites.frameHeight(sprite) - (Sprites.frameSpan(sprite) - 2) * (tileHeight / 2));
                        raise -= 4;
                     }

                     markerLift = (drawUnitSprite(graphics, screenX, screenY - raise, building, type, sprite, orientation) << 2) / 4;
                     if (variant > 0) {
                        spriteFrame = sprite + variant;
                        switch(orientation) {
                        case 0:
                           Sprites.drawFrame(graphics, screenX + spriteOffsetX, screenY - Sprites.frameHeight(sprite) + tileHeight - raise + spriteOffsetY, spriteFrame, 0);
                           break;
                        case 1:
                           spriteOffsetX = Sprites.frameWidth(sprite) - Sprites.frameWidth(spriteFrame) - (Defs.buildingDefs[type][24] << 2) / 4;
                           Sprites.drawFrame(graphics, screenX + spriteOffsetX, screenY - Sprites.frameHeight(sprite) + tileHeight - raise + spriteOffsetY, spriteFrame, 512);
                           break;
                        default:
                           break;
                        }
                     }

                     if (Game.selectedBuilding >= 0 && owner == Game.selectedBuilding && flagged) {
                        if (!Game.isAttackMode && !Game.isRepairMode) {
                           showArrow = true;
                           showShadow = true;
                        } else {
                           showArrow = false;
                           showShadow = true;
                        }
                     }

                     if (owner >= 0 && flagged) {
                        power = Buildings.getUnitPower(owner);
                        showPower = true;
                     }
                  }

                  if (GameMap.maxX == col && GameMap.maxY == row && !Game.isBuildMode && !Game.isSellMode && !Game.isSpellMode) {
                     showMarker = true;
                     showPower = true;
                     power = Buildings.getUnitPower(owner);
                  }

                  if (showPower) {
                     if (power < 127 && (power < 3 || Buildings.unitSlots[5][owner] > 1 || showMarker)) {
                        int sizeX = 0;
                        int sizeY = 0;
                        switch(GameMap.getOrientation(col, row)) {
                        case 0:
                           sizeX = Defs.buildingDefs[type][0];
                           sizeY = Defs.buildingDefs[type][1];
                           break;
                        case 1:
                           sizeY = Defs.buildingDefs[type][0];
                           sizeX = Defs.buildingDefs[type][1];
                           break;
                        default:
                           break;
                        }

                        int boxX = baseX - scrollX + (col + (col - sizeX)) * (tileWidth / 2) / 2 - (row + (row - sizeY)) * (tileWidth / 2) / 2;
                        int boxY = baseY - scrollY + (row + (row - sizeY)) * (tileHeight / 2) / 2 + (col + (col - sizeX)) * (tileHeight / 2) / 2;
                        boxY -= 52;
                        boxX -= 4;
                        int bobY = boxY + (wobbleTable[Game.turnTimer % wobbleTable.length] << 2) / 4;
                        int border;
                        int light;
                        int fill;
                        if (power < 3) {
                           border = 4980746;
                           light = 16741767;
                           fill = 15473711;
                        } else {
                           border = 349184;
                           light = 3800925;
                           fill = 707584;
                        }

                        graphics.setColor(border);
                        graphics.fillRect(boxX, bobY, 40, 20);
                        graphics.setColor(light);
                        graphics.fillRect(boxX, bobY, 39, 19);
                        graphics.setColor(fill);
                        graphics.fillRect(boxX + 1, bobY + 1, 38, 18);
                        Sprites.drawIcon(graphics, boxX + 2, bobY + 2, 65);
                        Sprites.drawDigits(graphics, boxX + 28, bobY + 2, power, 17, 45);
                     }

                     showPower = false;
                  }

                  if (showArrow || showShadow) {
                     int sizeX = 0;
                     int sizeY = 0;
                     switch(GameMap.getOrientation(col, row)) {
                     case 0:
                        sizeX = Defs.buildingDefs[type][0];
                        sizeY = Defs.buildingDefs[type][1];
                        break;
                     case 1:
                        sizeY = Defs.buildingDefs[type][0];
                        sizeX = Defs.buildingDefs[type][1];
                        break;
                     default:
                        break;
                     }

                     int arrowX = baseX - scrollX + (col + (col - sizeX)) * (tileWidth / 2) / 2 - (row + (row - sizeY)) * (tileWidth / 2) / 2;
                     int arrowY = baseY - scrollY + (row + (row - sizeY)) * (tileHeight / 2) / 2 + (col + (col - sizeX)) * (tileHeight / 2) / 2;
                     arrowY += 24;
                     if (showShadow) {
                        Sprites.drawSprite(graphics, arrowX - 4, arrowY, 67, 0, 36);
                     }

                     arrowY -= 72;
                     int bobY = arrowY + (wobbleTable[Game.turnTimer % wobbleTable.length] << 2) / 4;
                     if (showArrow) {
                        Sprites.drawSprite(graphics, arrowX + 4, bobY, 30, 2, 36);
                     }

                     showArrow = false;
                     showShadow = false;
                  }
               }

               if (pendingCount > 0) {
                  for(int slot = 0; slot < pendingUnits.length; ++slot) {
                     if (pendingUnits[slot] > 0 && pendingX[slot] == col && pendingY[slot] == row) {
                        drawUnit(graphics, pendingUnits[slot], pendingSides[slot], pendingFlags[slot], true);
                        pendingUnits[slot] = 0;
                        --pendingCount;
                     }
                  }
               }
            }

            // Draw every unit standing on this cell, in draw order.
            while(col == hoverX && row == hoverY && hoverType != -1) {
               short actor = 0;
               if (hoverType == 1) {
                  actor = 0;
               }

               if (hoverType >= 100 && hoverType < 200) {
                  actor = Forces.enemyStats[hoverType - 100][0];
               }

               if (hoverType >= 200) {
                  actor = Forces.allyStats[hoverType - 200][0];
               }

               int dx = hoverOffsetX * (tileWidth / 2) / tileWidth - hoverOffsetY * (tileWidth / 2) / tileWidth;
               int dy = hoverOffsetY * (tileHeight / 2) / tileWidth + hoverOffsetX * (tileHeight / 2) / tileWidth;
               drawUnit(graphics, actor, screenX + tileWidth / 2 + dx, screenY + dy + tileHeight, false);
               entry = nextHoverEntry(entry + 1);
               if (showMarker) {
                  markerLift += 20;
               }
            }

            if (showMarker) {
               int markerX = baseX - scrollX + ((col << 1) - (GameMap.maxX - GameMap.minX)) * (tileWidth / 4) - ((row << 1) - (GameMap.maxY - GameMap.minY)) * (tileWidth / 4);
               int markerY = baseY - scrollY + ((row << 1) - (GameMap.maxY - GameMap.minY)) * (tileHeight / 4) + ((col << 1) - (GameMap.maxX - GameMap.minX)) * (tileHeight / 4);
               Sprites.drawFrame(graphics, markerX - Sprites.frameOffsetX(347, 0) / 2 + tileWidth / 2, markerY - markerLift + (Game.tickCounter % 5 << 2) / 2, 347, 0);
               showMarker = false;
            }
         }
      }

      if (!Game.isSpellMode && !Game.isMapMode && !Game.isRepairMode && !Game.isAttackMode && !Game.isUpgradeMode && !Game.cameraMovedFlag && !Game.cameraDragging) {
         int cursor = 227;
         if ((Game.isBuildMode || Game.isSellMode) && !Game.tileHighlightOn) {
            cursor = 228;
         }

         Sprites.drawSprite(graphics, Game.cameraX + 4, Game.cameraY - 4, cursor, 0, 24);
      }

      if (pendingCount > 0) {
         for(int slot = 0; slot < pendingUnits.length; ++slot) {
            pendingUnits[slot] = 0;
         }

         pendingCount = 0;
      }

   }

   public static void drawTopBar(Graphics graphics) {
      int left = (Sprites.screenWidth - Sprites.frameWidth(330)) / 2;
      if (Game.penaltyFlashTimer > 0) {
         Sprites.drawSprite(graphics, left + 94, Game.penaltyFlashTimer - 2, 333, 0, 24);
      }

      if (Game.bannerDelta > 0) {
         Sprites.drawDigits(graphics, left + 72 - (12 + Sprites.frameWidth(336)), Game.penaltyFlashTimer + 2, Game.bannerDelta, 17, 335);
         Sprites.drawSprite(graphics, left + 72 - (12 + Sprites.frameWidth(336)) - digitCount(Game.bannerDelta) * Sprites.frameWidth(335) / 2, Game.penaltyFlashTimer + 2, 336, 0, 24);
      }

      if (Game.bannerDelta < 0) {
         Sprites.drawDigits(graphics, left + 72 - (12 + Sprites.frameWidth(336)), Game.penaltyFlashTimer + 2, -Game.bannerDelta, 17, 335);
         Sprites.drawSprite(graphics, left + 72 - (12 + Sprites.frameWidth(336)) - digitCount(Game.bannerDelta) * Sprites.frameWidth(335) / 2, Game.penaltyFlashTimer + 2, 336, 1, 24);
      }

      if (Game.healFlashTimer > 0) {
         Sprites.drawSprite(graphics, Sprites.screenWidth / 2 + 14, Game.healFlashTimer - 2, 334, 0, 20);
      }

      if (Game.spawnCounts[3] > 0) {
         Sprites.drawDigits(graphics, Sprites.screenWidth / 2 + 60, Game.healFlashTimer + 2, Game.spawnCounts[3], 17, 335);
      }

      Sprites.drawSprite(graphics, left, 0, 330, 0, 20);

      for(int tileX = left - Sprites.frameWidth(331); tileX > -Sprites.frameWidth(331); tileX -= Sprites.frameWidth(331)) {
         Sprites.drawSprite(graphics, tileX, 0, 331, 0, 20);
      }

      for(int tileX = left + Sprites.frameWidth(330); tileX < Sprites.screenWidth; tileX += Sprites.frameWidth(331)) {
         Sprites.drawSprite(graphics, tileX, 0, 331, 0, 20);
      }

      if (Game.budget > 99999) {
         Game.budget = 99999;
      }

      if (Game.budget >= 0) {
         Sprites.drawDigits(graphics, left + 44, 6, Game.budget, 17, 335);
      } else {
         Sprites.drawSprite(graphics, left + 44 + Sprites.frameWidth(336) / 2 - digitCount(Game.budget) * Sprites.frameWidth(335) / 2, 6, 336, 1, 24);
         Sprites.drawDigits(graphics, left + 44 + Sprites.frameWidth(336) / 2, 6, -Game.budget, 17, 335);
      }

      if (Game.currentDay >= 0) {
         Sprites.drawDigits(graphics, left + 172, 6, Game.currentDay, 17, 335);
      }

      // Clip the round gauge so that it fills up as the round timer advances.
      graphics.clipRect(0, Sprites.frameHeight(332) - Sprites.frameHeight(332) * Game.roundTimer / Game.roundLength + 10, Sprites.screenWidth, Sprites.frameHeight(332));
      Sprites.drawIcon(graphics, left + 94, 10, 332);
      Sprites.drawOverlay(graphics);
      MenuScreenFlags.setRegion(MenuScreenFlags.bottomRegion, left + 94, 10, Sprites.frameWidth(332), Sprites.frameHeight(332));
      Sprites.drawDigits(graphics, left + 108, 14, Game.roundIndex, 17, 337);
   }

   public static void drawUnitPanel(Graphics graphics) {
      int top = Sprites.screenHeight - 8 - Sprites.frameHeight(2) - 48 - Sprites.frameHeight(349);
      int x = Sprites.screenWidth / 2;
      int sprite = 0;
      int frame = 0;

      for(int slot = 0; slot < 3; ++slot) {
         if (Game.tileRules[0][slot] > 1) {
            x -= 25;
         }
      }

      for(int slot = 0; slot < 3; ++slot) {
         if (Game.tileRules[0][slot] > 1) {
            if (Game.cycleIndex == slot) {
               Sprites.drawPanel(graphics, x, top, 48, 48, 324, -1, true);
               Sprites.drawSprite(graphics, x + 24, top - 4, 2, 5, 33);
               Sprites.drawSprite(graphics, x + 24, top + 4 + 48, 2, 6, 17);
               MenuScreenFlags.setRegion(MenuScreenFlags.dpadDown, x + 24 - Sprites.frameWidth(2), top - 2 - (Sprites.frameHeight(2) << 1), Sprites.frameWidth(2) << 1, Sprites.frameHeight(2) << 1);
               MenuScreenFlags.setRegion(MenuScreenFlags.dpadAxisStart, x + 24 - Sprites.frameWidth(2), top + 2 + 48, Sprites.frameWidth(2) << 1, Sprites.frameHeight(2) << 1);
            } else {
               Sprites.drawPanel(graphics, x, top, 48, 48, 325, -1, true);
            }

            MenuScreenFlags.setRegion(MenuScreenFlags.slotRegionStart + slot, x, top, Sprites.frameWidth(325) * 3, Sprites.frameHeight(325) * 3);
            switch(slot) {
            case 0:
               sprite = 229;
               frame = Game.menuSlots[0] - 1;
               break;
            case 1:
               sprite = 233;
               frame = Game.menuSlots[1];
               break;
            case 2:
               sprite = 237 + Game.menuSlots[2];
               frame = 0;
               break;
            default:
               break;
            }

            if (frame >= 0) {
               Sprites.drawSprite(graphics, x + 24, top + 24, sprite, frame, 3);
            }

            x += 50;
         }
      }

   }

   public static void drawMinimapPanel(Graphics graphics) {
      int top = Sprites.screenHeight - Game.scrollBar.height - 64;
      int margin = Game.screenMargin;
      int width = Game.screenWidthScaled;
      int height = Game.scrollBar.height;
      int slide = Game.panelSlide;
      int shrinkX = slide * (width * 75 / 100) / 100;
      int shrinkY = slide * (height * 75 / 100) / 100;
      if (slide < 95) {
         Sprites.drawPanel(graphics, margin - 8 + shrinkX, top - 8 + shrinkY, width + 16 - shrinkX, height + 16 - shrinkY, 338, 16777215, true);
         if (slide < 60) {
            Sprites.drawIcon(graphics, margin + width - 44, top + height - 8, 339);
         }
      }

      if (slide < 98) {
         int lift = 0;
         if (slide > 25) {
            lift = (slide - 25 << 2) / 4;
         }

         Sprites.drawSprite(graphics, margin + width - 40, Sprites.screenHeight + lift, 340 + viewOffsetY % 4, 0, 36);
      }

      if (Game.scrollBar != null && Game.panelSlide == 0) {
         Game.scrollBar.paint(graphics, Game.screenMargin, top, 20);
      }

   }

   public static void drawLeftMarker(Graphics g, int iconFrame) {
      if (iconFrame >= 0) {
         Sprites.drawSprite(g, 1, Sprites.screenHeight - 1, 2, iconFrame, 36);
      }

   }

   public static void drawRightMarker(Graphics g, int iconFrame) {
      if (iconFrame >= 0) {
         Sprites.drawSprite(g, Sprites.screenWidth - 1, Sprites.screenHeight - 1, 2, iconFrame, 40);
      }

   }

   public static int digitCount(int n) {
      int d = 1;

      for(int q = Math.abs(n); q >= 10; q /= 10) {
         ++d;
      }

      return d;
   }

   public static void drawMessageBar(Graphics g, int textIndex) {
      String msg = Texts.getString(textIndex);
      g.setColor(13849519);
      g.fillRect(0, Sprites.screenHeight - Sprites.textHeight(2) - (6 - (Transition.flagsA - Transition.flagsB) << 2) / 2, Sprites.screenWidth, Sprites.textHeight(2) + 8);
      g.setColor(9306238);
      g.fillRect(0, Sprites.screenHeight - Sprites.textHeight(2) - (5 - (Transition.flagsA - Transition.flagsB) << 2) / 2, Sprites.screenWidth, Sprites.textHeight(2) + 4);
      Sprites.drawText(g, Sprites.screenWidth / 2, Sprites.screenHeight - (4 - (Transition.flagsA - Transition.flagsB) << 2) / 2, msg, 2, 33, 0, 16777215, 0);
   }
}
