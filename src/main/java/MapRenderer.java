/*
 * Draws the isometric map view and its overlays: floor tiles, tile highlights, building pieces,
 * walls, people built from leg, body and head sprites, stock boxes and markers. It also draws the
 * top status bar, the look editor and the message dialog. drawFloor draws terrain shifted left by
 * backgroundLeft, and drawMap later places backgroundImage back by the same amount, so the floor
 * lines up with the cells it projects. drawMap then walks every cell in row-then-column order, so
 * later cells, lower on screen, paint over earlier ones. Units come from the DrawOrder list
 * through nextDrawEntry, and drawUnit can park a unit that is inside a building in the pending
 * arrays, which drawMap draws when it reaches a cell in front of it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
   /**
    * Tile diamond size in pixels. Every projection here uses half of each value, so one column
    * step moves a point 16 right and 8 down, and one row step moves it 16 left and 8 down.
    */
   public static int tileWidth = 32;
   public static int tileHeight = 16;
   /**
    * Cached state of the next DrawOrder entry, written by nextDrawEntry: its cell, its offset
    * within the cell, the unit index and the raw id. drawMap's unit loop compares nextUnitX and
    * nextUnitY with the cell it is on.
    */
   private static int nextUnitX = 0;
   private static int nextUnitY = 0;
   private static int nextDrawId = 0;
   private static int nextUnitOffsetX = 0;
   private static int nextUnitOffsetY = 0;
   private static int nextUnit = 0;
   /**
    * Offset and separate variant sprite for the building piece on the current cell. drawMap sets
    * them for each building cell before drawing the variant overlay, and recomputes spriteOffsetX
    * for mirrored buildings.
    */
   private static int spriteOffsetX = 0;
   private static int spriteOffsetY = 0;
   private static int variantSprite = 0;
   public static int dialogTalkTimer;
   public static int dialogAnimFrame;
   public static int dialogPoseTimer;
   /**
    * Units parked by drawUnit until drawMap reaches the cell (pendingCol, pendingRow), in parallel
    * arrays indexed by slot. A slot is free while pendingUnits holds 0. pendingCount counts filled
    * slots, so drawMap can skip the scan at 0. A free slot must exist whenever a unit is parked,
    * because the free-slot search has no bound.
    */
   public static int pendingCount = 0;
   public static int[] pendingUnits;
   public static int[] pendingScreenX;
   public static int[] pendingScreenY;
   public static int[] pendingCol;
   public static int[] pendingRow;
   /**
    * Number of entries of MapManager.footprintDx and footprintDy that drawMap's placement preview
    * walks.
    */
   public static int footprintCount;
   /**
    * When true, drawMap skips the floor image, highlights, walls and passable pieces and paints
    * MenuScreen's backdrop instead. It then draws only the building in PickGame.buildingSlot and,
    * through drawUnit, only the units PickGame names.
    */
   public static boolean inAnimation = false;
   public static Graphics backgroundGraphics;
   /**
    * drawMap places this image at backgroundLeft plus the view centre minus the scroll. drawFloor
    * draws each tile shifted left by backgroundLeft, so the two offsets cancel and every tile
    * lands under its projected cell. drawFloor clears backgroundWidth minus backgroundLeft by
    * backgroundHeight before drawing.
    */
   public static Image backgroundImage;
   public static int backgroundWidth;
   public static int backgroundHeight;
   public static byte[] fractions = new byte[]{1, 1, 1, 2, 3, 10, 21, 100, 16, 100, 13, 100};
   /**
    * Leg frame for each of the six walk steps that drawUnit derives from the unit's counter. Step
    * 2 gives frame 2, which also sets the one-pixel bob.
    */
   private static int[] walkFrames = new int[]{1, 0, 2, 3, 0, 4};
   /**
    * Fourteen-step vertical wobble that rises to 3, falls to -3 and returns. It is indexed by
    * tickCountdown modulo its length for the stock box and for the arrow over a marked building.
    */
   private static int[] wobbleTable = new int[]{0, 1, 2, 3, 3, 2, 1, 0, -1, -2, -3, -3, -2, -1};
   public static int[] leafFrames = new int[]{0, 1, 2, 2, 1, 0, 0};
   public static int[] segmentFrames = new int[]{0, 0, 1, 2, 2, 1, 0, 0, 1, 3, 3, 1};
   public static int[] balloonFrames = new int[]{2, 1, 0, 0, 1};

   // Finds the next draw-order entry from start and loads its tile position and offsets.
   private static int nextDrawEntry(int start) {
      // Starts in the "nothing found" state. If no positive id remains from start on, nextDrawId
      // stays -1, which ends drawMap's unit loop, and the cached position keeps its old values.
      nextDrawId = -1;
      nextUnit = -1;
      int found = start;

      // Ids map to units as follows: 1 is unit 0, 100 to 199 take column 0 of that visitor's stats
      // row, and 200 and above take column 0 of that staff row. Ids of zero or below are skipped.
      // Setting start to count after the first hit ends the loop, so only the first positive entry
      // is used.
      for(; start < DrawOrder.count; ++start) {
         if (DrawOrder.ids[start] > 0) {
            if (DrawOrder.ids[start] == 1) {
               nextUnit = 0;
            }

            if (DrawOrder.ids[start] >= 100 && DrawOrder.ids[start] < 200) {
               nextUnit = CombatAi.visitorStats[DrawOrder.ids[start] - 100][0];
            }

            if (DrawOrder.ids[start] >= 200) {
               nextUnit = CombatAi.staffStats[DrawOrder.ids[start] - 200][0];
            }

            nextDrawId = DrawOrder.ids[start];
            found = start;
            start = DrawOrder.count;
         }
      }

      // Columns 1 and 2 of the unit row hold the cell that drawMap compares with its column and
      // row. Columns 3 and 4 hold the offset within that cell, which drawMap projects to place the
      // figure.
      if (nextUnit >= 0) {
         nextUnitX = Units.units[nextUnit][1];
         nextUnitY = Units.units[nextUnit][2];
         nextUnitOffsetX = Units.units[nextUnit][3];
         nextUnitOffsetY = Units.units[nextUnit][4];
      }

      // Returns the index of the entry found, or the original start when none remains. drawMap
      // passes this index plus one back in to continue the walk.
      return found;
   }

   /**
    * Draws one person centred on x, with its feet 4 pixels above y. The leg, body and head sprites
    * are chosen by look, facing and activity, followed by an optional countdown badge, work
    * progress bar and tracking marker. With deferred false, a visitor resting in a kind-1
    * building, or staff at a kind-2 building, who is not on the door cell is parked in the pending
    * arrays and not drawn. drawMap calls again with deferred true from the parked cell.
    */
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
      // Column 22 packs the look, which Units splits into family, head, body and leg styles. For
      // family 0, a body style above 3 uses the style minus 3 in the back view, so body 5 shows
      // back frame 2.
      int kind = Units.getLookFamily(Units.units[unit][22]);
      int headStyle = Units.getLookHead(Units.units[unit][22]);
      int bodyStyle = Units.getLookBody(Units.units[unit][22]);
      int legsStyle = Units.getLookLegs(Units.units[unit][22]);
      int backBodyStyle = 0;
      if (kind == 0 && bodyStyle > 3) {
         backBodyStyle = bodyStyle - 3;
      }

      // Walk step from column 16 counted down from 10000. A counter of 9997 gives (10000 - 9997) %
      // 6 = 3, so the leg frame is walkFrames[3] = 3. The counter must stay at or below 10000, or
      // the remainder turns negative and the table index fails.
      int step = (10000 - Units.units[unit][16]) % 6;
      // Draws only outside the picker animation, or for the two units PickGame shows in it, and
      // only while bit 0 of column 26 is clear.
      if ((!inAnimation || unit == PickGame.visitorUnit || unit == PickGame.staffUnit) && (Units.units[unit][26] & 1) == 0) {
         int legFrame;
         // Columns 12 and 13 are the movement step. Both zero means the unit is standing, so the
         // inside-building cases apply and the leg frame is 0 unless one of them changes it.
         if (Units.units[unit][12] == 0 && Units.units[unit][13] == 0) {
            legFrame = 0;
            // A visitor (id 100 to 199) in state 11 or 20, standing on a building piece whose slot
            // kind is 1, is drawn seated inside: leg frame 5 plus the inBuilding offsets applied
            // further down.
            if (Units.units[unit][0] >= 100 && Units.units[unit][0] < 200 && (Units.units[unit][14] == 11 || Units.units[unit][14] == 20)) {
               short building = Units.units[unit][25];
               byte buildingKind = UnitTable.buildingSlots[6][building];
               if (MapManager.getPieceId(Units.units[unit][1], Units.units[unit][2], false) > 0 && buildingKind == 1) {
                  legFrame = 5;
                  inBuilding = 1;
                  if (!deferred) {
                     if (buildingKind == 1) {
                        int free;
                        // Finds the first free pending slot. The loop relies on at least one slot
                        // holding 0.
                        for(free = 0; pendingUnits[free] > 0; ++free) {
                        }

                        // The door cell is the building's far corner: the origin plus width minus
                        // 1 and depth minus 1, with the sizes swapped when bit 0 of slot column 5
                        // marks the building rotated. A piece with a parent slot (column 8 not
                        // negative) uses the parent's origin. Example: origin (5, 7) with size 2
                        // by 3, not rotated, gives the door (6, 9).
                        int rotated = UnitTable.buildingSlots[5][building] & 1;
                        byte originX = UnitTable.buildingSlots[1][building];
                        byte originY = UnitTable.buildingSlots[2][building];
                        byte parent;
                        if ((parent = UnitTable.buildingSlots[8][building]) >= 0) {
                           originX = UnitTable.buildingSlots[1][parent];
                           originY = UnitTable.buildingSlots[2][parent];
                        }

                        int doorX;
                        int doorY;
                        if (rotated == 0) {
                           doorX = originX + (GameData.buildingDefs[UnitTable.buildingSlots[0][building]][0] - 1);
                           doorY = originY + (GameData.buildingDefs[UnitTable.buildingSlots[0][building]][1] - 1);
                        } else {
                           doorX = originX + (GameData.buildingDefs[UnitTable.buildingSlots[0][building]][1] - 1);
                           doorY = originY + (GameData.buildingDefs[UnitTable.buildingSlots[0][building]][0] - 1);
                        }

                        // Not yet at the door: draw later, when the cell in front of the building is reached.
                        if (doorX != Units.units[unit][1] || doorY != Units.units[unit][2]) {
                           pendingUnits[free] = unit;
                           pendingScreenX[free] = x;
                           pendingScreenY[free] = y;
                           // The parking cell is one row further for an unrotated building and one
                           // column further for a rotated one. drawMap therefore paints the figure
                           // after the pieces on the unit's own cell.
                           if (rotated == 0) {
                              pendingCol[free] = Units.units[unit][1];
                              pendingRow[free] = Units.units[unit][2] + 1;
                           } else {
                              pendingCol[free] = Units.units[unit][1] + 1;
                              pendingRow[free] = Units.units[unit][2];
                           }

                           ++pendingCount;
                        } else {
                           // On the door cell the figure is drawn now. Setting deferred lets the
                           // drawing condition below pass even though inBuilding is set.
                           deferred = true;
                        }
                     } else {
                        deferred = true;
                     }
                  }
               }
            }

            // Staff (id 200 and up) in state 11 or 30, on a piece of a kind-2 slot, are drawn
            // operating (state 11) or working (state 30). Their parking cell is the slot origin
            // plus one in each direction, which is also the door cell that is tested.
            if (Units.units[unit][0] >= 200 && (Units.units[unit][14] == 11 || Units.units[unit][14] == 30)) {
               short building = Units.units[unit][25];
               byte buildingKind = UnitTable.buildingSlots[6][building];
               if (MapManager.getPieceId(Units.units[unit][1], Units.units[unit][2], false) > 0 && buildingKind == 2) {
                  switch(Units.units[unit][14]) {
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

                        int doorX = UnitTable.buildingSlots[1][building] + 1;
                        int doorY = UnitTable.buildingSlots[2][building] + 1;
                        if (doorX != Units.units[unit][1] || doorY != Units.units[unit][2]) {
                           pendingUnits[free] = unit;
                           pendingScreenX[free] = x;
                           pendingScreenY[free] = y;
                           pendingCol[free] = doorX;
                           pendingRow[free] = doorY;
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
         } else if ((legFrame = walkFrames[step]) == 2 || legFrame == 5) {
            bob = 1;
         }

         // Parked figures skip all drawing. A figure is drawn when it is not inside, operating or
         // working, or when deferred was set, either by the door-cell check or by drawMap.
         if (inBuilding == 0 && operating == 0 && working == 0 || deferred) {
            // Facing comes from the larger movement component: dy positive is direction 0, dx
            // negative is 1, dy negative is 2, dx positive is 3. The checks run in order and a
            // later match wins a tie, so dx = 2, dy = 2 ends as direction 3.
            if (Units.units[unit][13] > 0 && Units.units[unit][13] >= Math.abs(Units.units[unit][12])) {
               mirrored = 0;
               facingFront = 1;
               direction = 0;
            }

            if (Units.units[unit][12] < 0 && Units.units[unit][12] <= -Math.abs(Units.units[unit][13])) {
               mirrored = 1;
               facingFront = 0;
               direction = 1;
            }

            if (Units.units[unit][13] < 0 && Units.units[unit][13] <= -Math.abs(Units.units[unit][12])) {
               mirrored = 0;
               facingFront = 0;
               direction = 2;
            }

            if (Units.units[unit][12] > 0 && Units.units[unit][12] >= Math.abs(Units.units[unit][13])) {
               mirrored = 1;
               facingFront = 1;
               direction = 3;
            }

            // A moving unit stores its direction in column 21, and a standing unit reuses the
            // stored value. Only in the standing branch do the inside and working poses apply,
            // since only standing units get those flags.
            if (direction >= 0) {
               Units.units[unit][21] = (short)direction;
            } else {
               switch(Units.units[unit][21]) {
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

               // Seated figures face front, and family 0 moves the body 3 right and 5 down. A
               // building whose sprite is 133 or 141 shifts legs and body by a further (-2, -4) or
               // (-1, -2). (s << 2) / 4 gives s back, so -2 becomes -8 / 4 = -2. Mirroring negates
               // the horizontal shifts.
               if (inBuilding != 0) {
                  facingFront = 1;
                  if (kind == 0) {
                     bodyDx = 3;
                     bodyDy = 5;
                  }

                  short building = Units.units[unit][25];
                  byte buildingType = UnitTable.buildingSlots[0][building];
                  int sprite = GameData.buildingDefs[buildingType][4];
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

               // Operating or working figures face front, unmirrored, with leg style 8. Their pose
               // 0 to 3 cycles every 4 ticks of tickCountdown when operating and every 16 when
               // working. For the marked slot in a dance battle it follows PickGame.lastDirection
               // instead. With tickCountdown 37 and operating, 37 % 16 / 4 = 1.
               if (working != 0 || operating != 0) {
                  facingFront = 1;
                  mirrored = 0;
                  legsStyle = 8;
                  legFrame = 0;
                  int pose;
                  if (GameScreen.isDanceBattle && GameScreen.markedSlot == Units.units[unit][25]) {
                     pose = PickGame.lastDirection;
                  } else if (operating != 0) {
                     pose = GameScreen.tickCountdown % 16 / 4;
                  } else {
                     pose = GameScreen.tickCountdown % 64 / 16;
                  }

                  int baseDy = -10;
                  int poseDx = 0;
                  int poseDy = 0;
                  // Each pose sets body offsets and adds to leg style 8: pose 0 adds 3 and turns
                  // through four facings, pose 2 adds 2, and pose 3 adds 1 and lowers the legs 2
                  // more. Frames alternate every tick, or every second tick for the marked
                  // dance-battle slot.
                  switch(pose) {
                  case 0:
                     poseDx = 0;
                     poseDy = -9;
                     int phase = GameScreen.tickCountdown % 4;
                     if (GameScreen.isDanceBattle && GameScreen.markedSlot == Units.units[unit][25]) {
                        phase = GameScreen.tickCountdown / 2 % 4;
                     }

                     legsStyle += 3;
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
                     legFrame = GameScreen.tickCountdown % 2;
                     if (GameScreen.isDanceBattle && GameScreen.markedSlot == Units.units[unit][25]) {
                        legFrame = GameScreen.tickCountdown / 2 % 2;
                     }

                     if (legFrame == 1) {
                        ++poseDx;
                     }
                     break;
                  case 2:
                     poseDx = 0;
                     poseDy = -9;
                     legFrame = GameScreen.tickCountdown % 2;
                     if (GameScreen.isDanceBattle && GameScreen.markedSlot == Units.units[unit][25]) {
                        legFrame = GameScreen.tickCountdown / 2 % 2;
                     }

                     if (legFrame == 1) {
                        ++poseDy;
                     }

                     legsStyle += 2;
                     break;
                  case 3:
                     baseDy -= 2;
                     poseDx = 2;
                     poseDy = -6;
                     legFrame = GameScreen.tickCountdown % 2;
                     if (GameScreen.isDanceBattle && GameScreen.markedSlot == Units.units[unit][25]) {
                        legFrame = GameScreen.tickCountdown / 2 % 2;
                     }

                     if (legFrame == 1) {
                        ++poseDy;
                     }

                     ++legsStyle;
                     break;
                  default:
                     break;
                  }

                  short building = Units.units[unit][25];
                  byte buildingType = UnitTable.buildingSlots[0][building];
                  int shiftX;
                  int shiftY;
                  // Building sprites 103, 104 and 105 move the whole figure by a fixed amount, for
                  // example (0, -11) for 103. The legs keep baseDy and the body adds the pose
                  // offset.
                  switch(GameData.buildingDefs[buildingType][4]) {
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

            int headSprite;
            int bodySprite;
            int legsSprite;
            // Sprite bases per family and view. A non-zero family seen from the back keeps the
            // front leg sprite 245 when the leg style is 8 or more.
            if (facingFront != 0) {
               if (kind == 0) {
                  headSprite = 229;
                  bodySprite = 233;
                  legsSprite = 237;
               } else {
                  headSprite = 230;
                  bodySprite = 234;
                  legsSprite = 245;
               }
            } else if (kind == 0) {
               headSprite = 231;
               bodySprite = 235;
               legsSprite = 257;
            } else {
               headSprite = 232;
               bodySprite = 236;
               if (legsStyle < 8) {
                  legsSprite = 265;
               } else {
                  legsSprite = 245;
               }
            }

            // When mirrored, 512 is added to the frame argument of every body part.
            if (mirrored != 0) {
               flip = 512;
            }

            // The front view stacks legs, then the body 9 higher, then the head 9 higher still.
            // The back view paints the body first and the legs over it, with top moving -13, +9,
            // then -18. Either way the head ends at y - h - 22, where h is the leg frame height.
            int top;
            if (facingFront != 0) {
               top = y - Screen.frameHeight(legsSprite, 0);
               top -= 4;
               Screen.drawFrame(graphics, x - Screen.spriteWidth(legsSprite) / 2 + legsDx, top + legsDy, legsSprite + legsStyle, legFrame + flip);
               top -= 9;
               Screen.drawFrame(graphics, x - Screen.spriteWidth(bodySprite) / 2 + bodyDx, top + bob + bodyDy, bodySprite, flip + bodyStyle);
               top -= 9;
            } else {
               top = y - Screen.frameHeight(legsSprite, 0);
               top -= 4;
               top -= 9;
               Screen.drawFrame(graphics, x - Screen.spriteWidth(bodySprite) / 2 + bodyDx, top + bob + bodyDy, bodySprite, flip + backBodyStyle);
               top += 9;
               Screen.drawFrame(graphics, x - Screen.spriteWidth(legsSprite) / 2 + legsDx, top + legsDy, legsSprite + legsStyle, legFrame + flip);
               top -= 18;
            }

            // Head style 0 means no head, and style n draws frame n - 1.
            if (headStyle > 0) {
               Screen.drawFrame(graphics, x - Screen.spriteWidth(headSprite) / 2 + bodyDx, top + bob + bodyDy, headSprite, flip + headStyle - 1);
            }

            // showBar stays -1 unless one of the bar cases below matches, and barWidth is only
            // used then.
            int showBar = -1;
            int barWidth = -1;
            // The badge timer is column 13 plus column 14 times 10000, minus tickCountdown: 500 +
            // 1 * 10000 - 10490 gives 10. The badge shows while fewer than 20 ticks remain and the
            // badge id in column 12 is not negative. Staff use columns 12, 13 and 11 the same way.
            if (Units.units[unit][0] >= 100 && Units.units[unit][0] < 200) {
               int visitor = Units.units[unit][0] - 100;
               int remaining;
               if ((remaining = CombatAi.visitorStats[visitor][13] + CombatAi.visitorStats[visitor][14] * 10000 - GameScreen.tickCountdown) < 20 && CombatAi.visitorStats[visitor][12] >= 0) {
                  drawBadge(graphics, x, top, CombatAi.visitorStats[visitor][12], remaining);
               }
            }

            if (Units.units[unit][0] >= 200) {
               int staff = Units.units[unit][0] - 200;
               int remaining;
               if ((remaining = CombatAi.staffStats[staff][12] + CombatAi.staffStats[staff][13] * 10000 - GameScreen.tickCountdown) < 20 && CombatAi.staffStats[staff][11] >= 0) {
                  drawBadge(graphics, x, top, CombatAi.staffStats[staff][11], remaining);
               }

               short building;
               // Staff in state 11 at a slot show a progress bar for the item in staff column 10.
               // The kind of timer is chosen by the building role in column 17 of its definition.
               if (Units.units[unit][14] == 11 && (building = Units.units[unit][25]) >= 0) {
                  byte buildingType = UnitTable.buildingSlots[0][building];
                  int role;
                  if ((role = GameData.buildingDefs[buildingType][17]) == 14) {
                     // The bar grows from 0 to 28 as the item timer counts down: 28 - timer * 28 /
                     // (duration * 100). A duration of 5 with timer 250 gives 28 - 7000 / 500 =
                     // 14. The duration must not be 0.
                     barWidth = 28 - TurnPlanner.danceMoveTimers[CombatAi.staffStats[staff][10]] * 28 / (GameData.danceMoves[CombatAi.staffStats[staff][10]][0] * 100);
                     showBar = 0;
                  }

                  if (role == 15) {
                     barWidth = 28 - TurnPlanner.songTimers[CombatAi.staffStats[staff][10]] * 28 / (GameData.songs[CombatAi.staffStats[staff][10]][0] * 100);
                     showBar = 0;
                  }

                  if (role == 5) {
                     barWidth = 28 - TurnPlanner.goodsTimers[CombatAi.staffStats[staff][10]] * 28 / (GameData.goods[CombatAi.staffStats[staff][10]][0] * 100);
                     showBar = 0;
                  }

                  if (role == 18 || role == 19) {
                     // Roles 18 and 19 measure column 3 of the pool slot against 300, so 150 left
                     // gives 28 - 14 = 14.
                     barWidth = 28 - SlotPool.slots[CombatAi.staffStats[staff][10]][3] * 28 / 300;
                     showBar = 0;
                  }
               }
            }

            // The player (unit 0) in state 11 uses the same bars, driven by playerWorkKind and
            // playerWorkId instead of staff stats.
            if (unit == 0 && GameScreen.playerState == 11) {
               if (GameScreen.playerWorkKind == 14) {
                  barWidth = 28 - TurnPlanner.danceMoveTimers[GameScreen.playerWorkId] * 28 / (GameData.danceMoves[GameScreen.playerWorkId][0] * 100);
                  showBar = 0;
               }

               if (GameScreen.playerWorkKind == 15) {
                  barWidth = 28 - TurnPlanner.songTimers[GameScreen.playerWorkId] * 28 / (GameData.songs[GameScreen.playerWorkId][0] * 100);
                  showBar = 0;
               }

               if (GameScreen.playerWorkKind == 5) {
                  barWidth = 28 - TurnPlanner.goodsTimers[GameScreen.playerWorkId] * 28 / (GameData.goods[GameScreen.playerWorkId][0] * 100);
                  showBar = 0;
               }

               if (GameScreen.playerWorkKind == 18 || GameScreen.playerWorkKind == 19) {
                  barWidth = 28 - SlotPool.slots[GameScreen.playerWorkId][3] * 28 / 300;
                  showBar = 0;
               }
            }

            // Two sprite-66 frames cycle near the head. sparkFrame counts 6 down to 0. The first
            // copy sits 10 pixels right (left when mirrored) and 8 lower. The second runs three
            // frames ahead and moves 2 pixels per frame around frame 4. The width cap keeps the
            // fill inside the 30-pixel white box.
            if (showBar >= 0) {
               int sparkOffset = 10;
               int sparkFrame = 6 - GameScreen.tickCountdown % 7;
               if (mirrored != 0) {
                  sparkOffset = -10;
               }

               if (barWidth > 28) {
                  barWidth = 28;
               }

               Screen.drawFrame(graphics, x - Screen.frameWidth(headSprite, 0) / 2 + bodyDx + sparkOffset, top + bob + bodyDy - -8, 66, sparkFrame);
               Screen.drawFrame(graphics, x - Screen.frameWidth(headSprite, 0) / 2 + bodyDx, top + bob + bodyDy - (sparkFrame - 4 << 2) / 2, 66, (sparkFrame + 3) % 7);
               // The box is a black outline 31 by 9 at (x - 16, top - 21), a white interior 30 by
               // 8, and a fill 6 pixels high starting at x - 14.
               graphics.setColor(0, 0, 0);
               graphics.drawRect(x - 14 - 2, top - 20 - 1, 31, 9);
               graphics.setColor(255, 255, 255);
               graphics.fillRect(x - 14 - 1, top - 20, 30, 8);
               graphics.setColor(12632256);
               graphics.fillRect(x - 14, top - 20 + 1, barWidth, 6);
            }

            // Sprite 347 floats 50 pixels above the head of the tracked unit and bounces 0 to 8
            // pixels as tickCounter % 5 runs from 0 to 4.
            if (GameScreen.hasTarget && GameScreen.trackedUnit == unit) {
               Screen.drawSprite(graphics, x, top - 50 + (GameScreen.tickCounter % 5 << 2) / 2, 347, 0, Graphics.TOP | Graphics.HCENTER);
            }
         }
      }
   }

   /**
    * Draws a badge centred at x above y. Ids below 1000 are icons: id % 100 selects a badgeData
    * row and id % 1000 / 100 selects the backing frame of sprite 44. Ids above 1500 show sprite
    * 348 blinking between frames 0 and 2, with the number id - 1500. Ids from 1000 to 1499 show
    * frame 1 and sprite 46 frame 5 before the number 1500 - id. Id 1500 draws nothing.
    */
   private static void drawBadge(Graphics graphics, int x, int y, int badge, int remaining) {
      if (badge < 1000) {
         int sprite = 47;
         int frame = Units.badgeData[badge % 100][0];
         int animFrame;
         // Row column 2 is the frame count, and one cycle lasts twice that, two ticks per frame. A
         // count of 3 with remaining 15 gives 15 % 6 / 2 = 1, which selects sprite 48 at the row's
         // column-1 frame. An animFrame of 0 keeps sprite 47 at the column-0 frame.
         if ((animFrame = remaining % (Units.badgeData[badge % 100][2] << 1) / 2) > 0) {
            ++sprite;
            frame = Units.badgeData[badge % 100][1] + animFrame - 1;
         }

         Screen.drawSprite(graphics, x, y - Screen.frameHeight(44, 0) / 2, 44, badge % 1000 / 100, Graphics.HCENTER | Graphics.VCENTER);
         Screen.drawSprite(graphics, x, y - Screen.frameHeight(44, 0) / 2 - 4, sprite, frame, Graphics.HCENTER | Graphics.VCENTER);
      } else {
         if (badge > 1500) {
            Screen.drawSprite(graphics, x, y - Screen.frameHeight(44, 0) / 3 - 8, 348, 0 + 2 * (GameScreen.tickCountdown % 4 / 2), Graphics.HCENTER | Graphics.VCENTER);
            Screen.drawNumber(graphics, x, y - Screen.frameHeight(44, 0) / 3 - 6, badge - 1500, Graphics.HCENTER | Graphics.VCENTER, 45);
         }

         if (badge < 1500) {
            Screen.drawSprite(graphics, x, y - Screen.frameHeight(44, 0) / 3 - 8, 348, 1, Graphics.HCENTER | Graphics.VCENTER);
            // Sprite 46 is right-anchored half the number's width left of x, so it sits just
            // before the centred digits. For id 1000 the number is 500, three digits wide.
            Screen.drawSprite(graphics, x - digitCount(1500 - badge) * Screen.spriteWidth(45) / 2, y - Screen.frameHeight(44, 0) / 3 - 6, 46, 5, Graphics.RIGHT | Graphics.VCENTER);
            Screen.drawNumber(graphics, x, y - Screen.frameHeight(44, 0) / 3 - 6, 1500 - badge, Graphics.HCENTER | Graphics.VCENTER, 45);
         }
      }

   }

   // Draws the slice of a multi-tile building that belongs to this cell; returns the marker lift.
   private static int drawBuildingPart(Graphics graphics, int x, int y, int building, int type, int sprite, int orientation) {
      // The piece index is building minus pieceOffsets[type], the first piece id of that type. For
      // each footprint size (width in column 0, depth in column 1) only some pieces draw, each
      // with its own frames and a height offset built from tileHeight, such as y - spriteHeight +
      // 24 for tileHeight 16. Returns 50 when the size is one of the listed cases and 0 otherwise;
      // drawMap uses the result as the marker lift.
      boolean drawn = false;
      switch(orientation) {
      case 0:
         // Orientation 0, size 2 by 3: piece 4 draws frame 0, piece 5 frame 1, piece 3 frame 2,
         // and piece 1 frames 3 and 4, with frame 4 one frame width right and half a tile higher.
         // Pieces 0 and 2 draw nothing.
         if (GameData.buildingDefs[type][0] == 2 && GameData.buildingDefs[type][1] == 3) {
            if (building == TurnPlanner.pieceOffsets[type] + 4) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + (tileHeight << 1) + tileHeight / 2, sprite, 0);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 5) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 1);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 3) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 2);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 1) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 3);
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 0), y - Screen.spriteHeight(sprite) + tileHeight, sprite, 4);
            }

            drawn = true;
         }

         if (GameData.buildingDefs[type][0] == 1 && GameData.buildingDefs[type][1] == 3) {
            if (building == TurnPlanner.pieceOffsets[type]) {
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 1), y - Screen.spriteHeight(sprite) + tileHeight, sprite, 3);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 1) {
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 1), y - Screen.spriteHeight(sprite) + tileHeight, sprite, 2);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 2) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 0);
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 0), y - Screen.spriteHeight(sprite) + tileHeight, sprite, 1);
            }

            drawn = true;
         }

         if (GameData.buildingDefs[type][0] == 2 && GameData.buildingDefs[type][1] == 2) {
            if (building == TurnPlanner.pieceOffsets[type] + 2) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 0);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 3) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 1);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 1) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 2);
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 0), y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 3);
            }

            drawn = true;
         }

         if (GameData.buildingDefs[type][0] == 1 && GameData.buildingDefs[type][1] == 2) {
            if (building == TurnPlanner.pieceOffsets[type]) {
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 1), y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 2);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 1) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 0);
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 0), y - Screen.spriteHeight(sprite) + tileHeight, sprite, 1);
            }

            drawn = true;
         }

         if (GameData.buildingDefs[type][0] == 1 && GameData.buildingDefs[type][1] == 1) {
            if (building == TurnPlanner.pieceOffsets[type]) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 0);
            }

            drawn = true;
         }
         break;
      case 1:
         // Orientation 1 uses frame numbers of 512 plus n in a different piece order. For size 2
         // by 3, piece 2 draws frames 1 and 0, piece 3 frame 4, piece 4 frame 3 and piece 5 frame
         // 2.
         if (GameData.buildingDefs[type][0] == 2 && GameData.buildingDefs[type][1] == 3) {
            if (building == TurnPlanner.pieceOffsets[type] + 3) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 516);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 4) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 515);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 5) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 514);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 2) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + (tileHeight << 1), sprite, 513);
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 0), y - Screen.spriteHeight(sprite) + (tileHeight << 1) + tileHeight / 2, sprite, 512);
            }

            drawn = true;
         }

         if (GameData.buildingDefs[type][0] == 1 && GameData.buildingDefs[type][1] == 3) {
            if (building == TurnPlanner.pieceOffsets[type]) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 515);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 1) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 514);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 2) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 513);
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 0), y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 512);
            }

            drawn = true;
         }

         if (GameData.buildingDefs[type][0] == 2 && GameData.buildingDefs[type][1] == 2) {
            if (building == TurnPlanner.pieceOffsets[type] + 2) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 515);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 3) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 514);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 1) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 513);
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 0), y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 512);
            }

            drawn = true;
         }

         if (GameData.buildingDefs[type][0] == 1 && GameData.buildingDefs[type][1] == 2) {
            if (building == TurnPlanner.pieceOffsets[type]) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight + tileHeight / 2, sprite, 514);
            }

            if (building == TurnPlanner.pieceOffsets[type] + 1) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 513);
               Screen.drawFrame(graphics, x + Screen.frameWidth(sprite, 0), y - Screen.spriteHeight(sprite) + tileHeight, sprite, 512);
            }

            drawn = true;
         }

         if (GameData.buildingDefs[type][0] == 1 && GameData.buildingDefs[type][1] == 1) {
            if (building == TurnPlanner.pieceOffsets[type]) {
               Screen.drawFrame(graphics, x, y - Screen.spriteHeight(sprite) + tileHeight, sprite, 512);
            }

            drawn = true;
         }
         break;
      default:
         break;
      }

      return drawn ? 50 : 0;
   }

   /**
    * Draws the terrain of every zone with no scrolling, shifted left by backgroundLeft, after
    * clearing with a fixed colour.
    */
   public static void drawFloor(Graphics graphics) {
      graphics.setColor(2162714);
      graphics.fillRect(0, 0, backgroundWidth - GameScreen.backgroundLeft, backgroundHeight);
      // Screen's size fields are raised to the largest int for this pass and restored at the end.
      // Nothing may return in between, or the real size is lost.
      int savedWidth = Screen.screenWidth;
      int savedHeight = Screen.screenHeight;
      Screen.screenWidth = Integer.MAX_VALUE;
      Screen.screenHeight = Integer.MAX_VALUE;

      for(int zone = 0; zone < MapManager.zoneCount; ++zone) {
         byte left = MapManager.zones[zone][1];
         byte top = MapManager.zones[zone][2];
         byte right = MapManager.zones[zone][3];
         byte bottom = MapManager.zones[zone][4];

         for(int row = 0; row < bottom - top; ++row) {
            for(int col = 0; col < right - left; ++col) {
               boolean skip = false;
               int span = 1;
               byte floor;
               int sprite;
               int frame;
               // Terrain below 100 picks a large tile sprite as 205 + (tens - 1) * 3 + units, so
               // 23 gives 205 + 3 + 3 = 211. Terrain of 100 and above is a frame of sprite 221,
               // five per row of a 16-wide grid, so 107 gives index 7 and frame 2 + 16 = 18.
               if ((floor = MapManager.getTerrain(left + col, top + row)) < 100) {
                  sprite = 205 + (floor / 10 - 1) * 3 + floor % 10;
                  frame = 0;
                  span = 2;
                  // Large tiles cover 2x2 cells and are drawn only from their even corner.
                  if (col % 2 == 1 || row % 2 == 1) {
                     skip = true;
                  }
               } else {
                  sprite = 221;
                  int index;
                  frame = (index = floor - 100) % 5 + (index / 5 << 4);
               }

               // Isometric projection for the default tile size: x = (column - row) * 16 -
               // backgroundLeft and y = (column + row) * 8. Column 3, row 1 gives x = 32 -
               // backgroundLeft and y = 32. Large tiles shift a further half tile left.
               int screenX = (col + left) * (tileWidth / 2) - (row + top) * (tileWidth / 2) - GameScreen.backgroundLeft;
               int screenY = (row + top) * (tileHeight / 2) + (col + left) * (tileHeight / 2);
               // Terrain 0 is left in the clear colour. Owned cells draw their terrain sprite, and
               // cells not owned draw sprite 220 frame 0.
               if (floor > 0) {
                  if (MapManager.isOwned(left + col, top + row)) {
                     if (!GameScreen.isBuildMode && !GameScreen.isMoveMode && left + col >= MapManager.minX && top + row >= MapManager.minY && left + col <= MapManager.maxX && top + row <= MapManager.maxY) {
                        if (!skip) {
                           Screen.drawFrame(graphics, screenX - (span - 1) * (tileWidth / 2), screenY, sprite, frame);
                        }
                     } else if (MapManager.isPlaceable(left + col, top + row)) {
                        if (!skip) {
                           Screen.drawFrame(graphics, screenX - (span - 1) * (tileWidth / 2), screenY, sprite, frame);
                        }
                     } else if (!skip) {
                        Screen.drawFrame(graphics, screenX - (span - 1) * (tileWidth / 2), screenY, sprite, frame);
                     }
                  } else if (!skip) {
                     Screen.drawFrame(graphics, screenX - (span - 1) * (tileWidth / 2), screenY, 220, 0);
                  }
               }
            }
         }
      }

      Screen.screenWidth = savedWidth;
      Screen.screenHeight = savedHeight;
   }

   /**
    * Paints one frame of the map, scrolled by scrollX and scrollY from the view centre. The order
    * is: floor image and highlights, placement preview, and passable building pieces. Then, per
    * row and column, it draws walls, solid pieces with their stock box and arrow, units parked for
    * that cell, units standing on it, and the completion marker. The cursor comes last.
    */
   public static void drawMap(Graphics graphics, int scrollX, int scrollY) {
      int baseX = GameScreen.viewCenterX;
      int baseY = GameScreen.viewCenterY;
      boolean showMarker = false;
      byte stock = 0;
      boolean showStock = false;
      boolean showArrow = false;
      boolean showShadow = false;
      // Loads the first unit to draw. pendingCount restarts at 0 here; slots are emptied as they
      // are drawn and at the end of each call.
      int entry = nextDrawEntry(0);
      pendingCount = 0;
      if (!inAnimation) {
         if (backgroundImage != null) {
            // This offset matches drawFloor's shift, so backgroundLeft + viewCenterX - scrollX
            // puts each floor tile under its cell.
            graphics.drawImage(backgroundImage, GameScreen.backgroundLeft + GameScreen.viewCenterX - scrollX, 0 + GameScreen.viewCenterY - scrollY, Graphics.TOP | Graphics.LEFT);
         }

         for(int zone = 0; zone < MapManager.zoneCount; ++zone) {
            byte left = MapManager.zones[zone][1];
            byte top = MapManager.zones[zone][2];
            byte right = MapManager.zones[zone][3];
            byte bottom = MapManager.zones[zone][4];

            for(int row = 0; row < bottom - top; ++row) {
               for(int col = 0; col < right - left; ++col) {
                  byte floor = MapManager.getTerrain(left + col, top + row);
                  int screenX = baseX - scrollX + (col + left) * (tileWidth / 2) - (row + top) * (tileWidth / 2);
                  int screenY = baseY - scrollY + (row + top) * (tileHeight / 2) + (col + left) * (tileHeight / 2);
                  // A cell counts as visible when its x lies from one tile left of the screen to
                  // half a tile past the right edge, and its y from one tile above the top to the
                  // bottom edge. Only owned cells with terrain get a highlight.
                  if (floor > 0 && screenX >= -tileWidth && screenY >= -tileHeight && screenX < Screen.screenWidth + tileWidth / 2 && screenY < Screen.screenHeight && MapManager.isOwned(left + col, top + row)) {
                     // Outside build and move modes, cells in the rectangle minX..maxX by
                     // minY..maxY get sprite 222. Otherwise the cursor cell is handled specially,
                     // and other cells get 222 when placeable or highlighted.
                     if (!GameScreen.isBuildMode && !GameScreen.isMoveMode && left + col >= MapManager.minX && top + row >= MapManager.minY && left + col <= MapManager.maxX && top + row <= MapManager.maxY) {
                        Screen.drawFrame(graphics, screenX, screenY, 222, 0);
                     } else if (left + col == GameScreen.tileColumn && top + row == GameScreen.tileRow) {
                        if (MapManager.zoneHas(GameScreen.cursorZone, 1) && !GameScreen.isStaffPick && !GameScreen.isLookEditor && !GameScreen.isMusicBattle && !GameScreen.isDanceBattle && !GameScreen.isResearchList) {
                           if (!GameScreen.isBuildMode && !GameScreen.isMoveMode) {
                              if (!GameScreen.cameraMovedFlag) {
                                 Screen.drawFrame(graphics, screenX, screenY, 222, 0);
                              }
                           } else if (TouchRegions.panningMap) {
                              if (left + col >= 0 && left + col < MapManager.mapWidth && top + row >= 0 && top + row < MapManager.mapHeight && (MapManager.isPlaceable(left + col, top + row) || MapManager.isHighlighted(left + col, top + row))) {
                                 Screen.drawFrame(graphics, screenX, screenY, 222, 0);
                              }
                           } else if (left + col >= 0 && left + col < MapManager.mapWidth && top + row >= 0 && top + row < MapManager.mapHeight) {
                              if (MapManager.isPlaceable(left + col, top + row)) {
                                 Screen.drawFrame(graphics, screenX, screenY, 222, 0);
                              } else {
                                 Screen.drawFrame(graphics, screenX, screenY, 226, 0);
                              }
                           }
                        }
                     } else if (MapManager.isPlaceable(left + col, top + row)) {
                        Screen.drawFrame(graphics, screenX, screenY, 222, 0);
                     } else if (MapManager.isHighlighted(left + col, top + row)) {
                        Screen.drawFrame(graphics, screenX, screenY, 222, 0);
                     }
                  }
               }
            }
         }
      } else {
         MenuScreen.paintBackdrop(graphics);
      }

      // The placement preview is hidden while the map is being panned.
      int paused = 0;
      if (TouchRegions.panningMap) {
         paused = 1;
      }

      // Footprint preview of the building being placed.
      if (GameScreen.tileColumn >= 0 && GameScreen.tileRow >= 0 && GameScreen.tileColumn < MapManager.mapWidth && GameScreen.tileRow < MapManager.mapHeight && (GameScreen.isBuildMode || GameScreen.isMoveMode) && MapManager.isPlaceable(GameScreen.tileColumn, GameScreen.tileRow) && paused == 0) {
         // Footprint cells with a negative offset are skipped. Cells at or past the building's
         // width, or its depth when facing is not 0, get the 512 flip. For width 2, offsets 0 and
         // 1 draw plain and 2 and beyond draw flipped.
         for(int cell = 0; cell < footprintCount; ++cell) {
            if (MapManager.footprintDx[cell] >= 0 && MapManager.footprintDy[cell] >= 0) {
               int flip = 0;
               int screenX = baseX - scrollX + (GameScreen.tileColumn + MapManager.footprintDx[cell]) * (tileWidth / 2) - (MapManager.footprintDy[cell] + GameScreen.tileRow) * (tileWidth / 2);
               int screenY = baseY - scrollY + (GameScreen.tileRow + MapManager.footprintDy[cell]) * (tileHeight / 2) + (MapManager.footprintDx[cell] + GameScreen.tileColumn) * (tileHeight / 2);
               if (MapManager.footprintDx[cell] >= GameData.buildingDefs[GameScreen.placementType][0] && GameScreen.facing == 0 || MapManager.footprintDx[cell] >= GameData.buildingDefs[GameScreen.placementType][1] && GameScreen.facing > 0) {
                  flip = 512;
               }

               if (screenX >= -tileWidth && screenY >= -tileHeight && screenX < Screen.screenWidth + tileWidth / 2 && screenY < Screen.screenHeight) {
                  Screen.drawFrame(graphics, screenX, screenY, 223, flip);
               }
            }
         }
      }

      // Passable pieces are painted in one full pass before any wall or unit, so everything later
      // covers them. Solid pieces wait for the per-cell pass.
      if (!inAnimation) {
         for(int row = 0; row < MapManager.mapHeight; ++row) {
            for(int col = 0; col < MapManager.mapWidth; ++col) {
               byte building;
               if ((building = MapManager.getPieceId(col, row, false)) > 0 && MapManager.isPassable(col, row)) {
                  int screenX = baseX - scrollX + col * (tileWidth / 2) - row * (tileWidth / 2);
                  int screenY = baseY - scrollY + row * (tileHeight / 2) + col * (tileHeight / 2);
                  if (screenX >= -tileWidth && screenY >= -tileHeight && screenX < Screen.screenWidth && screenY < Screen.screenHeight + 40) {
                     byte type = MapManager.pieceTypes[building];
                     drawBuildingPart(graphics, screenX, screenY, building, type, GameData.buildingDefs[type][4], MapManager.getOrientation(col, row));
                  }
               }
            }
         }
      }

      for(int row = 0; row < MapManager.mapHeight; ++row) {
         for(int col = 0; col < MapManager.mapWidth; ++col) {
            // Each cell starts with the marker 50 pixels up and no raise for its piece.
            int markerLift = 50;
            int raise = 0;
            int screenX = baseX - scrollX + col * (tileWidth / 2) - row * (tileWidth / 2);
            int screenY = baseY - scrollY + row * (tileHeight / 2) + col * (tileHeight / 2);
            // -tileWidth << 1 is (-32) << 1 = -64, two tiles to the left. The extra 108 pixels
            // below the screen let cells under the bottom edge still draw walls and figures that
            // extend up into view.
            if (screenX >= -tileWidth << 1 && screenY >= -tileHeight && screenX < Screen.screenWidth && screenY < Screen.screenHeight + 108) {
               if (!inAnimation) {
                  byte wall;
                  // For wall codes, the tens pick the sprite (69 + tens - 1 for walls, 77 + tens -
                  // 1 for doors) and the units pick the frame. Codes of 100 and up use door sprite
                  // 81 and frame (code - 100) % 10, so 117 gives wall sprite 79 and frame 7.
                  // Frames 0 to 5 draw a wall, and 6 and up draw a door using the frame minus 6.
                  if ((wall = MapManager.getNorthWall(col, row)) > 0) {
                     int doorSprite = 77 + wall / 10 - 1;
                     int wallSprite;
                     byte frame;
                     if (MapManager.isOwned(col, row)) {
                        if (wall < 100) {
                           wallSprite = 69 + wall / 10 - 1;
                           frame = (byte)(wall % 10);
                        } else {
                           wallSprite = 69 + wall / 10 - 1;
                           doorSprite = 81;
                           frame = (byte)((wall - 100) % 10);
                           // While the entrance door animates, door frames 7 and 8 switch to
                           // sprite 81 + entranceDoorFrame and step back one frame.
                           if (MapManager.entranceDoorFrame > 0 && (frame - 6 == 1 || frame - 6 == 2)) {
                              doorSprite = 81 + MapManager.entranceDoorFrame;
                              --frame;
                           }
                        }
                     } else {
                        // Cells not owned use sprite 76, with frames 1 to 4 folded to 1 and frame
                        // 5 to 2.
                        wallSprite = 76;
                        if ((frame = (byte)(wall % 10)) > 0 && frame < 5) {
                           frame = 1;
                        }

                        if (frame == 5) {
                           frame = 2;
                        }
                     }

                     if (frame < 6) {
                        short mirrorFlags = Screen.pieceFrame(frame);
                        if (col >= GameScreen.drawMinX - 1 && col <= GameScreen.drawMaxX && row >= GameScreen.drawMinY && row <= GameScreen.drawMaxY) {
                           graphics.setColor(255, 255, 255);
                           graphics.drawLine(screenX + tileWidth / 2, screenY + tileHeight / 2 - 76 + 1, screenX + tileWidth / 2 + tileWidth / 2, screenY + tileHeight / 2 - 76 + tileHeight / 2 + 1);
                           graphics.drawLine(screenX + tileWidth / 2, screenY - 1, screenX + tileWidth / 2 + tileWidth / 2, screenY + tileHeight / 2 - 1);
                        } else {
                           Screen.drawFrame(graphics, screenX + tileWidth / 2, screenY + tileHeight / 2 - Screen.spriteHeight(wallSprite), wallSprite, mirrorFlags);
                        }
                     } else {
                        // A door with an unowned cell on either side, this cell or the one a row
                        // up, uses sprite 80.
                        if (!MapManager.isOwned(col, row) || !MapManager.isOwned(col, row - 1)) {
                           doorSprite = 80;
                        }

                        short mirrorFlags = Screen.pieceFrame(frame % 10 - 6);
                        if (col >= GameScreen.drawMinX - 1 && col <= GameScreen.drawMaxX && row >= GameScreen.drawMinY && row <= GameScreen.drawMaxY) {
                           graphics.setColor(127, 127, 127);
                           graphics.drawLine(screenX + tileWidth / 2, screenY + tileHeight / 2 - 76 + 1, screenX + tileWidth / 2 + tileWidth / 2, screenY + tileHeight / 2 - 76 + tileHeight / 2 + 1);
                        } else {
                           Screen.drawFrame(graphics, screenX + tileWidth / 2, screenY + tileHeight / 2 - Screen.spriteHeight(doorSprite), doorSprite, mirrorFlags);
                        }
                     }
                  }

                  byte topWall;
                  // West walls decode the same way. Their rectangle is widened one row instead of
                  // one column, the door neighbour is one column left, and the frame goes to
                  // drawFrame directly rather than through Screen.pieceFrame.
                  if ((topWall = MapManager.getWestWall(col, row)) > 0) {
                     int doorSprite = 77 + topWall / 10 - 1;
                     int wallSprite;
                     byte frame;
                     if (MapManager.isOwned(col, row)) {
                        if (topWall < 100) {
                           wallSprite = 69 + topWall / 10 - 1;
                           frame = (byte)(topWall % 10);
                        } else {
                           wallSprite = 69 + topWall / 10 - 1;
                           doorSprite = 81;
                           frame = (byte)((topWall - 100) % 10);
                           if (MapManager.entranceDoorFrame > 0 && (frame - 6 == 1 || frame - 6 == 2)) {
                              doorSprite = 81 + MapManager.entranceDoorFrame;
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
                        if (col >= GameScreen.drawMinX && col <= GameScreen.drawMaxX && row >= GameScreen.drawMinY - 1 && row <= GameScreen.drawMaxY) {
                           graphics.setColor(255, 255, 255);
                           graphics.drawLine(screenX - 1 + tileWidth / 2, screenY + tileHeight / 2 - 76 + 1, screenX, screenY + tileHeight / 2 - 76 + tileHeight / 2 + 1);
                           graphics.drawLine(screenX - 1 + tileWidth / 2, screenY - 1, screenX - 1, screenY + tileHeight / 2 - 1);
                        } else {
                           Screen.drawFrame(graphics, screenX, screenY + tileHeight / 2 - Screen.spriteHeight(wallSprite), wallSprite, frame);
                        }
                     } else {
                        if (!MapManager.isOwned(col, row) || !MapManager.isOwned(col - 1, row)) {
                           doorSprite = 80;
                        }

                        if (col >= GameScreen.drawMinX && col <= GameScreen.drawMaxX && row >= GameScreen.drawMinY - 1 && row <= GameScreen.drawMaxY) {
                           graphics.setColor(127, 127, 127);
                           graphics.drawLine(screenX - 1 + tileWidth / 2, screenY + tileHeight / 2 - 76 + 1, screenX, screenY + tileHeight / 2 - 76 + tileHeight / 2 + 1);
                        } else {
                           Screen.drawFrame(graphics, screenX, screenY + tileHeight / 2 - Screen.spriteHeight(doorSprite), doorSprite, frame - 6);
                        }
                     }
                  }
               }

               // Reads this cell's piece id, variant frame, building slot and front-tile flag from
               // MapManager.
               byte building = MapManager.getPieceId(col, row, false);
               byte variant = MapManager.getTileFrame(col, row);
               byte buildingSlot = MapManager.getBuildingSlot(col, row);
               boolean flagged = MapManager.isFrontTile(col, row);
               // In the picker animation, only the picked building slot is drawn.
               if (building > 0 && (!inAnimation || buildingSlot == PickGame.buildingSlot)) {
                  byte type = MapManager.pieceTypes[building];
                  int sprite = GameData.buildingDefs[type][4];
                  byte orientation = MapManager.getOrientation(col, row);
                  // A column-24 value of -9999 means there is no separate variant sprite: the
                  // tile's variant is added to the sprite id instead. Otherwise columns 24 and 25
                  // give the offset at which the variant sprite, the sprite id plus the variant,
                  // is laid over the piece.
                  if (GameData.buildingDefs[type][24] != -9999) {
                     spriteOffsetX = (GameData.buildingDefs[type][24] << 2) / 4;
                     spriteOffsetY = (GameData.buildingDefs[type][25] << 2) / 4;
                     variantSprite = -1;
                  } else {
                     spriteOffsetX = 0;
                     spriteOffsetY = 0;
                     sprite += variant;
                     variant = 0;
                  }

                  if (!MapManager.isPassable(col, row)) {
                     // Roles 16 and 20 raise the piece by 76 - (spriteHeight - (frameSpan - 2) *
                     // 8) - 4 for tileHeight 16. A height of 60 and a span of 4 give 76 - 44 - 4 =
                     // 28 pixels.
                     if (GameData.buildingDefs[type][17] == 16 || GameData.buildingDefs[type][17] == 20) {
                        raise = 76 - (Screen.spriteHeight(sprite) - (Screen.frameSpan(sprite) - 2) * (tileHeight / 2));
                        raise -= 4;
                     }

                     // The marker lift becomes 50 when drawBuildingPart knows the piece's
                     // footprint, and 0 otherwise.
                     markerLift = (drawBuildingPart(graphics, screenX, screenY - raise, building, type, sprite, orientation) << 2) / 4;
                     if (variant > 0) {
                        variantSprite = sprite + variant;
                        switch(orientation) {
                        case 0:
                           Screen.drawFrame(graphics, screenX + spriteOffsetX, screenY - Screen.spriteHeight(sprite) + tileHeight - raise + spriteOffsetY, variantSprite, 0);
                           break;
                        case 1:
                           // Mirrored variants are anchored from the right, at the width
                           // difference between base and variant minus the column-24 offset.
                           spriteOffsetX = Screen.spriteWidth(sprite) - Screen.spriteWidth(variantSprite) - (GameData.buildingDefs[type][24] << 2) / 4;
                           Screen.drawFrame(graphics, screenX + spriteOffsetX, screenY - Screen.spriteHeight(sprite) + tileHeight - raise + spriteOffsetY, variantSprite, 512);
                           break;
                        default:
                           break;
                        }
                     }

                     // On the front tile of the marked slot, the bouncing arrow and its shadow are
                     // shown. In music and dance battles only the shadow appears.
                     if (GameScreen.markedSlot >= 0 && buildingSlot == GameScreen.markedSlot && flagged) {
                        if (!GameScreen.isDanceBattle && !GameScreen.isMusicBattle) {
                           showArrow = true;
                           showShadow = true;
                        } else {
                           showArrow = false;
                           showShadow = true;
                        }
                     }

                     // Stock is read on the front tile of any slot. It is read again at the cell
                     // (maxX, maxY), which also raises the completion marker outside build, move
                     // and staff-pick modes.
                     if (buildingSlot >= 0 && flagged) {
                        stock = UnitTable.getStock(buildingSlot);
                        showStock = true;
                     }
                  }

                  if (MapManager.maxX == col && MapManager.maxY == row && !GameScreen.isBuildMode && !GameScreen.isMoveMode && !GameScreen.isStaffPick) {
                     showMarker = true;
                     showStock = true;
                     stock = UnitTable.getStock(buildingSlot);
                  }

                  if (showStock) {
                     // The box appears for stock below 127 when the stock is below 3, when slot
                     // column 5 exceeds 1, or under the marker. Stock below 3 switches to the
                     // second colour set.
                     if (stock < 127 && (stock < 3 || UnitTable.buildingSlots[5][buildingSlot] > 1 || showMarker)) {
                        int sizeX = 0;
                        int sizeY = 0;
                        // Orientation 1 swaps width and depth, and any other orientation leaves
                        // both at 0.
                        switch(MapManager.getOrientation(col, row)) {
                        case 0:
                           sizeX = GameData.buildingDefs[type][0];
                           sizeY = GameData.buildingDefs[type][1];
                           break;
                        case 1:
                           sizeY = GameData.buildingDefs[type][0];
                           sizeX = GameData.buildingDefs[type][1];
                           break;
                        default:
                           break;
                        }

                        // The box centre is the projected midpoint between this cell and the cell
                        // sizeX, sizeY back. Column 10 with sizeX 2 gives (10 + 8) * 16 / 2 = 144,
                        // the x of column 9. The box then moves 52 up and 4 left and wobbles with
                        // wobbleTable.
                        int boxX = baseX - scrollX + (col + (col - sizeX)) * (tileWidth / 2) / 2 - (row + (row - sizeY)) * (tileWidth / 2) / 2;
                        int boxY = baseY - scrollY + (row + (row - sizeY)) * (tileHeight / 2) / 2 + (col + (col - sizeX)) * (tileHeight / 2) / 2;
                        boxY -= 52;
                        boxX -= 4;
                        int bobY = boxY + (wobbleTable[GameScreen.tickCountdown % wobbleTable.length] << 2) / 4;
                        int border;
                        int light;
                        int fill;
                        if (stock < 3) {
                           border = 4980746;
                           light = 16741767;
                           fill = 15473711;
                        } else {
                           border = 349184;
                           light = 3800925;
                           fill = 707584;
                        }

                        graphics.setColor(border);
                        // Three nested rectangles 40 by 20 form the box and its edge, followed by
                        // sprite 65 on the left and the stock number centred 28 pixels in.
                        graphics.fillRect(boxX, bobY, 40, 20);
                        graphics.setColor(light);
                        graphics.fillRect(boxX, bobY, 39, 19);
                        graphics.setColor(fill);
                        graphics.fillRect(boxX + 1, bobY + 1, 38, 18);
                        Screen.drawSprite(graphics, boxX + 2, bobY + 2, 65);
                        Screen.drawNumber(graphics, boxX + 28, bobY + 2, stock, Graphics.TOP | Graphics.HCENTER, 45);
                     }

                     // Reset so that the next building cell shows a box only if it sets the flag
                     // again.
                     showStock = false;
                  }

                  if (showArrow || showShadow) {
                     int sizeX = 0;
                     int sizeY = 0;
                     switch(MapManager.getOrientation(col, row)) {
                     case 0:
                        sizeX = GameData.buildingDefs[type][0];
                        sizeY = GameData.buildingDefs[type][1];
                        break;
                     case 1:
                        sizeY = GameData.buildingDefs[type][0];
                        sizeX = GameData.buildingDefs[type][1];
                        break;
                     default:
                        break;
                     }

                     // Uses the same midpoint as the stock box. The shadow sits 24 pixels below it
                     // and the wobbling arrow 48 above it.
                     int arrowX = baseX - scrollX + (col + (col - sizeX)) * (tileWidth / 2) / 2 - (row + (row - sizeY)) * (tileWidth / 2) / 2;
                     int arrowY = baseY - scrollY + (row + (row - sizeY)) * (tileHeight / 2) / 2 + (col + (col - sizeX)) * (tileHeight / 2) / 2;
                     arrowY += 24;
                     if (showShadow) {
                        Screen.drawSprite(graphics, arrowX - 4, arrowY, 67, 0, Graphics.BOTTOM | Graphics.LEFT);
                     }

                     arrowY -= 72;
                     int bobY = arrowY + (wobbleTable[GameScreen.tickCountdown % wobbleTable.length] << 2) / 4;
                     if (showArrow) {
                        Screen.drawSprite(graphics, arrowX + 4, bobY, 30, 2, Graphics.BOTTOM | Graphics.LEFT);
                     }

                     showArrow = false;
                     showShadow = false;
                  }
               }

               // Units parked on this cell by drawUnit are drawn here, after the cell's pieces, at
               // the screen point stored when they were parked. Their slots are then freed.
               if (pendingCount > 0) {
                  for(int slot = 0; slot < pendingUnits.length; ++slot) {
                     if (pendingUnits[slot] > 0 && pendingCol[slot] == col && pendingRow[slot] == row) {
                        drawUnit(graphics, pendingUnits[slot], pendingScreenX[slot], pendingScreenY[slot], true);
                        pendingUnits[slot] = 0;
                        --pendingCount;
                     }
                  }
               }
            }

            // Draw every unit standing on this cell, in draw order.
            while(col == nextUnitX && row == nextUnitY && nextDrawId != -1) {
               // DrawOrder must list units in the same row-then-column order as this scan. Only
               // the next entry is compared with the cell, so an entry whose cell was already
               // passed is never drawn and holds back every entry after it.
               short actor = 0;
               if (nextDrawId == 1) {
                  actor = 0;
               }

               if (nextDrawId >= 100 && nextDrawId < 200) {
                  actor = CombatAi.visitorStats[nextDrawId - 100][0];
               }

               if (nextDrawId >= 200) {
                  actor = CombatAi.staffStats[nextDrawId - 200][0];
               }

               // The in-cell offset from columns 3 and 4 is projected at 32 units per tile, each
               // term divided on its own. An offset of (8, 0) gives dx = 8 * 16 / 32 = 4 and dy =
               // 8 * 8 / 32 = 2.
               int dx = nextUnitOffsetX * (tileWidth / 2) / tileWidth - nextUnitOffsetY * (tileWidth / 2) / tileWidth;
               int dy = nextUnitOffsetY * (tileHeight / 2) / tileWidth + nextUnitOffsetX * (tileHeight / 2) / tileWidth;
               // The figure's foot point is half a tile right and one tile down from the cell's
               // projected point.
               drawUnit(graphics, actor, screenX + tileWidth / 2 + dx, screenY + dy + tileHeight, false);
               entry = nextDrawEntry(entry + 1);
               // Each figure on the marker's cell lifts the marker 20 pixels more.
               if (showMarker) {
                  markerLift += 20;
               }
            }

            if (showMarker) {
               // Since col equals maxX here, the marker position reduces to the middle of
               // minX..maxX and minY..maxY. For minX 4 and maxX 8, (16 - 4) * 8 gives 96, the x of
               // column 6. The marker floats markerLift pixels up and bounces with tickCounter.
               int markerX = baseX - scrollX + ((col << 1) - (MapManager.maxX - MapManager.minX)) * (tileWidth / 4) - ((row << 1) - (MapManager.maxY - MapManager.minY)) * (tileWidth / 4);
               int markerY = baseY - scrollY + ((row << 1) - (MapManager.maxY - MapManager.minY)) * (tileHeight / 4) + ((col << 1) - (MapManager.maxX - MapManager.minX)) * (tileHeight / 4);
               Screen.drawFrame(graphics, markerX - Screen.frameWidth(347, 0) / 2 + tileWidth / 2, markerY - markerLift + (GameScreen.tickCounter % 5 << 2) / 2, 347, 0);
               showMarker = false;
            }
         }
      }

      // The cursor is hidden in the picker, editor, battles and research list, and while the
      // camera moves or is dragged. Sprite 228 replaces 227 in build and move modes when the tile
      // highlight is off.
      if (!GameScreen.isStaffPick && !GameScreen.isLookEditor && !GameScreen.isMusicBattle && !GameScreen.isDanceBattle && !GameScreen.isResearchList && !GameScreen.cameraMovedFlag && !GameScreen.cameraDragging) {
         int cursor = 227;
         if ((GameScreen.isBuildMode || GameScreen.isMoveMode) && !GameScreen.tileHighlightOn) {
            cursor = 228;
         }

         Screen.drawSprite(graphics, GameScreen.cursorX + 4, GameScreen.cursorY - 4, cursor, 0, Graphics.TOP | Graphics.RIGHT);
      }

      // Units parked for cells this pass never reached, such as cells off screen, are dropped so
      // that the next frame starts with empty slots.
      if (pendingCount > 0) {
         for(int slot = 0; slot < pendingUnits.length; ++slot) {
            pendingUnits[slot] = 0;
         }

         pendingCount = 0;
      }

   }

   /**
    * Draws the status bar: sprite 330 centred with sprite 331 tiled out to both edges, the budget
    * and rating numbers, the sliding money and stat flashes, and the round gauge with its help
    * touch region.
    */
   public static void drawTopBar(Graphics graphics) {
      // left is the x of the centred bar. Every number and icon position is relative to it except
      // the stat flash, which uses the screen centre.
      int left = (Screen.screenWidth - Screen.spriteWidth(330)) / 2;
      // Flash timers double as y positions: the icon sits at timer - 2 and the number at timer +
      // 2.
      if (GameScreen.moneyFlashTimer > 0) {
         Screen.drawSprite(graphics, left + 94, GameScreen.moneyFlashTimer - 2, 333, 0, Graphics.TOP | Graphics.RIGHT);
      }

      // Positive pending money shows sprite 336 frame 0 left of the digits. Negative money shows
      // frame 1 with the absolute value; digitCount ignores the sign.
      if (GameScreen.pendingMoney > 0) {
         Screen.drawNumber(graphics, left + 72 - (12 + Screen.spriteWidth(336)), GameScreen.moneyFlashTimer + 2, GameScreen.pendingMoney, Graphics.TOP | Graphics.HCENTER, 335);
         Screen.drawSprite(graphics, left + 72 - (12 + Screen.spriteWidth(336)) - digitCount(GameScreen.pendingMoney) * Screen.spriteWidth(335) / 2, GameScreen.moneyFlashTimer + 2, 336, 0, Graphics.TOP | Graphics.RIGHT);
      }

      if (GameScreen.pendingMoney < 0) {
         Screen.drawNumber(graphics, left + 72 - (12 + Screen.spriteWidth(336)), GameScreen.moneyFlashTimer + 2, -GameScreen.pendingMoney, Graphics.TOP | Graphics.HCENTER, 335);
         Screen.drawSprite(graphics, left + 72 - (12 + Screen.spriteWidth(336)) - digitCount(GameScreen.pendingMoney) * Screen.spriteWidth(335) / 2, GameScreen.moneyFlashTimer + 2, 336, 1, Graphics.TOP | Graphics.RIGHT);
      }

      if (GameScreen.stat3FlashTimer > 0) {
         Screen.drawSprite(graphics, Screen.screenWidth / 2 + 14, GameScreen.stat3FlashTimer - 2, 334, 0, Graphics.TOP | Graphics.LEFT);
      }

      if (GameScreen.ratingStats[3] > 0) {
         Screen.drawNumber(graphics, Screen.screenWidth / 2 + 60, GameScreen.stat3FlashTimer + 2, GameScreen.ratingStats[3], Graphics.TOP | Graphics.HCENTER, 335);
      }

      Screen.drawSprite(graphics, left, 0, 330, 0, Graphics.TOP | Graphics.LEFT);

      // Tiles leftward from the bar while a tile would still be at least partly on screen, then
      // rightward from the bar's end to the screen width.
      for(int tileX = left - Screen.spriteWidth(331); tileX > -Screen.spriteWidth(331); tileX -= Screen.spriteWidth(331)) {
         Screen.drawSprite(graphics, tileX, 0, 331, 0, Graphics.TOP | Graphics.LEFT);
      }

      for(int tileX = left + Screen.spriteWidth(330); tileX < Screen.screenWidth; tileX += Screen.spriteWidth(331)) {
         Screen.drawSprite(graphics, tileX, 0, 331, 0, Graphics.TOP | Graphics.LEFT);
      }

      // Caps GameScreen.budget itself at 99999, not only the value shown.
      if (GameScreen.budget > 99999) {
         GameScreen.budget = 99999;
      }

      // A negative budget draws the minus frame of sprite 336 before the absolute value.
      if (GameScreen.budget >= 0) {
         Screen.drawNumber(graphics, left + 44, 6, GameScreen.budget, Graphics.TOP | Graphics.HCENTER, 335);
      } else {
         Screen.drawSprite(graphics, left + 44 + Screen.spriteWidth(336) / 2 - digitCount(GameScreen.budget) * Screen.spriteWidth(335) / 2, 6, 336, 1, Graphics.TOP | Graphics.RIGHT);
         Screen.drawNumber(graphics, left + 44 + Screen.spriteWidth(336) / 2, 6, -GameScreen.budget, Graphics.TOP | Graphics.HCENTER, 335);
      }

      if (GameScreen.rating >= 0) {
         Screen.drawNumber(graphics, left + 172, 6, GameScreen.rating, Graphics.TOP | Graphics.HCENTER, 335);
      }

      // Clip the round gauge so that it fills up as the round timer advances.
      graphics.clipRect(0, Screen.spriteHeight(332) - Screen.spriteHeight(332) * GameScreen.dayTimer / GameScreen.dayLength + 10, Screen.screenWidth, Screen.spriteHeight(332));
      // The clip set just before this call starts at h - h * dayTimer / dayLength + 10, for a
      // gauge of height h drawn at y 10. With h 20 and the timer at half, the clip starts at 20,
      // so the lower half shows. dayLength must not be 0, and resetClip restores the clip
      // afterwards.
      Screen.drawSprite(graphics, left + 94, 10, 332);
      Screen.resetClip(graphics);
      // Registers the gauge area as the help touch region on every call.
      TouchRegions.setRegion(TouchRegions.helpRegion, left + 94, 10, Screen.spriteWidth(332), Screen.spriteHeight(332));
      Screen.drawNumber(graphics, left + 108, 14, GameScreen.dayNumber, Graphics.TOP | Graphics.HCENTER, 337);
   }

   /**
    * Draws one 48-pixel panel per look part (head, body, legs) that has more than one option,
    * spaced 50 apart and centred. The part being edited gets the highlighted panel and up and down
    * arrows, and every shown panel registers a touch region.
    */
   public static void drawLookEditor(Graphics graphics) {
      // The panel row sits above an 8-pixel margin, the arrow sprite's height, the panel height of
      // 48 and sprite 349's height.
      int top = Screen.screenHeight - 8 - Screen.spriteHeight(2) - 48 - Screen.spriteHeight(349);
      int x = Screen.screenWidth / 2;
      int sprite = 0;
      int frame = 0;

      // Shifts 25 pixels left per shown part so the row is centred: three parts start at width/2 -
      // 75 and span -75 to +73.
      for(int slot = 0; slot < 3; ++slot) {
         if (GameScreen.lookOptionCounts[0][slot] > 1) {
            x -= 25;
         }
      }

      for(int slot = 0; slot < 3; ++slot) {
         if (GameScreen.lookOptionCounts[0][slot] > 1) {
            if (GameScreen.lookPart == slot) {
               Screen.drawPanel(graphics, x, top, 48, 48, 324, -1, true);
               Screen.drawSprite(graphics, x + 24, top - 4, 2, 5, Graphics.BOTTOM | Graphics.HCENTER);
               Screen.drawSprite(graphics, x + 24, top + 4 + 48, 2, 6, Graphics.TOP | Graphics.HCENTER);
               TouchRegions.setRegion(TouchRegions.upArrowRegion, x + 24 - Screen.spriteWidth(2), top - 2 - (Screen.spriteHeight(2) << 1), Screen.spriteWidth(2) << 1, Screen.spriteHeight(2) << 1);
               TouchRegions.setRegion(TouchRegions.downArrowRegion, x + 24 - Screen.spriteWidth(2), top + 2 + 48, Screen.spriteWidth(2) << 1, Screen.spriteHeight(2) << 1);
            } else {
               Screen.drawPanel(graphics, x, top, 48, 48, 325, -1, true);
            }

            TouchRegions.setRegion(TouchRegions.slotRegionStart + slot, x, top, Screen.spriteWidth(325) * 3, Screen.spriteHeight(325) * 3);
            // Previews use the same sprite bases as drawUnit's front view for family 0. The head
            // frame is the choice minus 1, so choice 0 shows no head; the legs use sprite 237 plus
            // the choice.
            switch(slot) {
            case 0:
               sprite = 229;
               frame = GameScreen.lookChoices[0] - 1;
               break;
            case 1:
               sprite = 233;
               frame = GameScreen.lookChoices[1];
               break;
            case 2:
               sprite = 237 + GameScreen.lookChoices[2];
               frame = 0;
               break;
            default:
               break;
            }

            if (frame >= 0) {
               Screen.drawSprite(graphics, x + 24, top + 24, sprite, frame, Graphics.HCENTER | Graphics.VCENTER);
            }

            x += 50;
         }
      }

   }

   /**
    * Draws the message panel and its character, animated by dialogProgress. At 0 the panel is
    * fully open with its text, and higher values shrink the panel toward its lower right and slide
    * the character down.
    */
   public static void drawMessageDialog(Graphics graphics) {
      int top = Screen.screenHeight - GameScreen.messageBox.height - 64;
      int margin = GameScreen.screenMargin;
      int width = GameScreen.dialogWidth;
      int height = GameScreen.messageBox.height;
      int slide = GameScreen.dialogProgress;
      // The shrink reaches 75% of the size at progress 100. Width 200 at progress 40 gives 40 *
      // 150 / 100 = 60.
      int shrinkX = slide * (width * 75 / 100) / 100;
      int shrinkY = slide * (height * 75 / 100) / 100;
      // The panel disappears from progress 95, its corner sprite 339 from 60, and the character
      // from 98.
      if (slide < 95) {
         Screen.drawPanel(graphics, margin - 8 + shrinkX, top - 8 + shrinkY, width + 16 - shrinkX, height + 16 - shrinkY, 338, 16777215, true);
         if (slide < 60) {
            Screen.drawSprite(graphics, margin + width - 44, top + height - 8, 339);
         }
      }

      if (slide < 98) {
         int lift = 0;
         // Past 25, the bottom-anchored character drops one pixel per step, so progress 40 lowers
         // it by 15.
         if (slide > 25) {
            lift = (slide - 25 << 2) / 4;
         }

         // The character is one of four consecutive sprite ids, chosen by dialogAnimFrame modulo
         // 4.
         Screen.drawSprite(graphics, margin + width - 40, Screen.screenHeight + lift, 340 + dialogAnimFrame % 4, 0, Graphics.BOTTOM | Graphics.LEFT);
      }

      // The text is painted only when the dialog is fully open.
      if (GameScreen.messageBox != null && GameScreen.dialogProgress == 0) {
         GameScreen.messageBox.paint(graphics, GameScreen.screenMargin, top, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * A negative icon frame draws no soft key.
    */
   public static void drawLeftSoftKey(Graphics g, int iconFrame) {
      if (iconFrame >= 0) {
         Screen.drawSprite(g, 1, Screen.screenHeight - 1, 2, iconFrame, Graphics.BOTTOM | Graphics.LEFT);
      }

   }

   public static void drawRightSoftKey(Graphics g, int iconFrame) {
      if (iconFrame >= 0) {
         Screen.drawSprite(g, Screen.screenWidth - 1, Screen.screenHeight - 1, 2, iconFrame, Graphics.BOTTOM | Graphics.RIGHT);
      }

   }

   /**
    * Counts the decimal digits of the magnitude, returning 1 for 0: 12345 gives 5 and -40 gives 2.
    * Math.abs of Integer.MIN_VALUE stays negative, which gives 1.
    */
   public static int digitCount(int n) {
      int d = 1;

      for(int q = Math.abs(n); q >= 10; q /= 10) {
         ++d;
      }

      return d;
   }

   /**
    * Draws a text bar at the bottom of the screen: an outer band fontHeight + 8 high, an inner
    * band 4 smaller, and the text centred. d = flagsA - flagsB slides all three, each sitting (k -
    * d) * 2 pixels higher for k of 6, 5 and 4. At d 0 the text bottom is 8 pixels above the screen
    * edge, and at d 4 it touches the edge.
    */
   public static void drawMessageBar(Graphics g, int textIndex) {
      String msg = Strings.get(textIndex);
      g.setColor(13849519);
      g.fillRect(0, Screen.screenHeight - Screen.fontHeight(2) - (6 - (Transition.flagsA - Transition.flagsB) << 2) / 2, Screen.screenWidth, Screen.fontHeight(2) + 8);
      g.setColor(9306238);
      g.fillRect(0, Screen.screenHeight - Screen.fontHeight(2) - (5 - (Transition.flagsA - Transition.flagsB) << 2) / 2, Screen.screenWidth, Screen.fontHeight(2) + 4);
      Screen.drawText(g, Screen.screenWidth / 2, Screen.screenHeight - (4 - (Transition.flagsA - Transition.flagsB) << 2) / 2, msg, 2, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 0);
   }
}
