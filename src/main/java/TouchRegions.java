/**
 * Hit-tests pointer coordinates against a table of rectangles and turns touches into game actions.
 * init must run first: it allocates the table, marks every region empty, and places the fixed
 * corner and full-screen regions. Other regions stay empty until setRegion places them. handleTap,
 * handleHold and handleDrag take a screen type code that selects which regions are tested, then
 * either change TurnPlanner, GameScreen and BattleView state directly or feed a key code to
 * HG.simulateKey. The dragging flags and drag anchors persist between calls, so a drag is handled
 * as a run of small steps, while checkCornerSequence tracks taps on the four corner regions and
 * mapKeyCode rewrites a few key codes.
 */
public final class TouchRegions {
	public static int rightSoftKeyRegion = 1;
	private static int fullScreenRegion = 2;
	public static int staffStatsRegion = 3;
	public static int textBoxRegion = 4;
	public static int centerButtonRegion = 6;
	public static int helpRegion = 7;
	public static int belowPanelRegion = 8;
	public static int abovePanelRegion = 9;
	/**
	 * Families of regions start at these bases and are addressed as base plus index, so slot i of
	 * a family is region slotRegionStart + i; the bases leave ten indices per family before the
	 * next one.
	 */
	public static int slotRegionStart = 10;
	public static int actionTabRegionStart = 20;
	public static int categoryTabRegionStart = 30;
	public static int buildSlotRegionStart = 40;
	public static int scrollTrackRegion = 51;
	public static int scrollThumbRegion = 53;
	public static int leftArrowRegion = 54;
	public static int rightArrowRegion = 55;
	public static int upArrowRegion = 56;
	public static int downArrowRegion = 57;
	private static int menuRegionA = 60;
	private static int menuRegionB = 61;
	private static int menuRegionC = 62;
	private static int menuRegionD = 63;
	public static int miniGamePadRegion = 65;
	public static int infoPanelRegion = 70;
	public static int sliderRegion = 71;
	public static int decreaseRegion = 72;
	public static int increaseRegion = 73;
	private static int regionCount = 75;
	/**
	 * Each rectangle is stored as four ints: index 0 holds the left edge, then top, right and
	 * bottom at these indices, with right and bottom already including width and height.
	 */
	private static int yMinIndex = 1;
	private static int xMaxIndex = 2;
	private static int yMaxIndex = 3;
	private static int rectFieldCount = 4;
	/**
	 * Indexed by region number first; null until init runs, so every other method needs init to
	 * have been called.
	 */
	private static int[][] regions;
	/**
	 * Pointer y from the previous text scroll step; each step scrolls by the change since then and
	 * then stores the new value.
	 */
	public static int lastDragY;
	/**
	 * Positions where the last grid or list step was taken; they move one slot pitch or row height
	 * per step rather than jumping to the pointer.
	 */
	public static int dragAnchorX;
	public static int dragAnchorY;
	private static int pressCounter;
	public static boolean draggingTextBox = false;
	public static boolean draggingDialog = false;
	public static boolean draggingList = false;
	public static boolean draggingGrid = false;
	public static boolean draggingBar = false;
	public static int lastTileX = -1;
	public static int lastTileY = -1;
	/**
	 * Progress through the corner sequence: -1 for none, 0 to 3 for the last corner reached in the
	 * order A, B, C, D.
	 */
	private static int cornerStep = -1;
	public static boolean panningMap = false;
	public static boolean movingCursor = false;

	public static void init() {
		regions = new int[regionCount][rectFieldCount];
		for (int i = 0; i < regionCount; i++) {
			// Setting all four values to -1 gives a right edge and bottom of -2, below the left
			// and top edges, so contains never matches a region until it is placed again.
			setRegion(i, -1, -1, -1, -1);
		}
		// Region 0 and rightSoftKeyRegion are 32-pixel squares in the two bottom corners;
		// menuRegionD and menuRegionC cover the same squares.
		setRegion(0, 0, Screen.screenHeight - 32, 32, 32);
		setRegion(rightSoftKeyRegion, Screen.screenWidth - 32, Screen.screenHeight - 32, 32, 32);
		setRegion(fullScreenRegion, 0, 0, Screen.screenWidth, Screen.screenHeight);
		setRegion(menuRegionA, 0, 0, 32, 32);
		setRegion(menuRegionB, Screen.screenWidth - 32, 0, 32, 32);
		setRegion(menuRegionC, Screen.screenWidth - 32, Screen.screenHeight - 32, 32, 32);
		setRegion(menuRegionD, 0, Screen.screenHeight - 32, 32, 32);
		GameScreen.cameraDragging = false;
	}

	/**
	 * Stores x and y as the left and top edges and precomputes right and bottom, so setRegion(5,
	 * 10, 20, 32, 16) stores 10, 20, 42, 36.
	 */
	public static void setRegion(int region, int x, int y, int width, int height) {
		regions[region][0] = x;
		regions[region][yMinIndex] = y;
		regions[region][xMaxIndex] = x + width;
		regions[region][yMaxIndex] = y + height;
	}

	public static boolean contains(int regionIndex, int pointerX, int pointerY) {
		// Edges are inclusive on all four sides, so a region of width 32 at x 0 accepts x from 0
		// to 32.
		if (pointerX >= regions[regionIndex][0]
			&& pointerX <= regions[regionIndex][xMaxIndex]
			&& pointerY >= regions[regionIndex][yMinIndex]
			&& pointerY <= regions[regionIndex][yMaxIndex]) {
			return true;
		}
		return false;
	}

	/**
	 * Only the first matching branch runs, in the order text box, dialog, grid, list, bar, music
	 * battle, plain tap, and the method returns false in every case.
	 */
	public static boolean handleDrag(int type, int pointerX, int pointerY) {
		if (draggingTextBox) {
			// Dragging upward gives a positive difference: last 300 and now 280 scrolls by 20.
			GameScreen.textBox.scroll(lastDragY - pointerY);
			lastDragY = pointerY;
			pressCounter++;
		}
		else if (draggingDialog) {
			GameScreen.messageBox.scroll(lastDragY - pointerY);
			lastDragY = pointerY;
			pressCounter++;
		}
		else if (draggingGrid) {
			// Each pitch the pointer moves right of the anchor scrolls the entries back by one and
			// moves the cursor forward, so entryCursor + entryScroll, the shown entry, stays the
			// same unless the cursor is already in the last visible slot.
			if (pointerX > dragAnchorX + BattleView.slotPitch) {
				dragAnchorX += BattleView.slotPitch;
				if (TurnPlanner.entryScroll > 0) {
					TurnPlanner.entryScroll--;
					if (TurnPlanner.entryCursor < BattleView.visibleSlots - 1) {
						TurnPlanner.entryCursor++;
					}
					TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
				}
			}
			if (pointerX < dragAnchorX - BattleView.slotPitch) {
				dragAnchorX -= BattleView.slotPitch;
				// Scrolling forward stops once the scroll reaches the tab's size minus the visible
				// slot count, so the last visible slot never passes the tab's final entry.
				if (TurnPlanner.entryScroll < TurnPlanner.tabSizes[TurnPlanner.tabCursor + TurnPlanner.tabScroll] - BattleView.visibleSlots) {
					TurnPlanner.entryScroll++;
					if (TurnPlanner.entryCursor > 0) {
						TurnPlanner.entryCursor--;
					}
					TurnPlanner.showBuildingInfo(TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
				}
			}
		}
		else if (draggingList) {
			// Works like the grid branch on the vertical axis: each row of downward movement
			// scrolls the research list back while the cursor moves down, keeping researchCursor +
			// researchScroll unchanged while the cursor has room, and selectionChanged is set so
			// GameScreen sees the change.
			if (pointerY > dragAnchorY + BattleView.rowHeight) {
				dragAnchorY += BattleView.rowHeight;
				if (TurnPlanner.researchScroll > 0) {
					TurnPlanner.researchScroll--;
					if (TurnPlanner.researchCursor < BattleView.slotCount - 1) {
						TurnPlanner.researchCursor++;
					}
					GameScreen.selectionChanged = true;
				}
			}
			if (pointerY < dragAnchorY - BattleView.rowHeight) {
				dragAnchorY -= BattleView.rowHeight;
				if (TurnPlanner.researchScroll < TurnPlanner.researchOfferCount - BattleView.slotCount) {
					TurnPlanner.researchScroll++;
					if (TurnPlanner.researchCursor > 0) {
						TurnPlanner.researchCursor--;
					}
					GameScreen.selectionChanged = true;
				}
			}
		}
		else if (draggingBar && GameScreen.inputCooldown <= 0) {
			// Maps the pointer to the nearest tick between 0 and shopStock + stockSpace; for a
			// track 200 wide with shopStock 2 and stockSpace 8, stepWidth is 20, and a pointer 75
			// right of the left edge gives (75 + 10) / 20 = 4, so restockCount becomes 2. Ticks
			// below shopStock give 0, and ticks past the end leave restockCount as it was.
			int leftEdge = regions[sliderRegion][0];
			int trackWidth = regions[sliderRegion][xMaxIndex] - leftEdge;
			int minTick = TurnPlanner.shopStock;
			int maxTick = TurnPlanner.shopStock + TurnPlanner.stockSpace;
			int stepWidth = trackWidth / maxTick;
			int tickValue = (pointerX - leftEdge + stepWidth / 2) / stepWidth;
			if (tickValue >= minTick && tickValue <= maxTick) {
				TurnPlanner.restockCount = tickValue - minTick;
			}
			if (tickValue < minTick) {
				TurnPlanner.restockCount = 0;
			}
		}
		else if (GameScreen.isMusicBattle && PickGame.state > 0) {
			GameScreen.inputCooldown = 2;
		}
		else if (type == 0) {
			handleTap(type, pointerX, pointerY);
		}
		return false;
	}

	/**
	 * Called for held touches; unlike handleTap the checks are not exclusive, so every matching
	 * region under the pointer fires, the scroll step is half the title height per call, and the
	 * result is always false.
	 */
	public static boolean handleHold(int type, int pointerX, int pointerY) {
		if (type == 1 || type == 6 || type == 3) {
			if (contains(downArrowRegion, pointerX, pointerY)) {
				GameScreen.textBox.scroll(GameScreen.titleHeight / 2);
			}
			if (contains(upArrowRegion, pointerX, pointerY)) {
				GameScreen.textBox.scroll(-GameScreen.titleHeight / 2);
			}
		}
		if (type == 3 || type == 1) {
			if (contains(leftArrowRegion, pointerX, pointerY)) {
				HG.simulateKey(3, false, false);
			}
			if (contains(rightArrowRegion, pointerX, pointerY)) {
				HG.simulateKey(4, false, false);
			}
		}
		if (type == 2) {
			if (contains(downArrowRegion, pointerX, pointerY)) {
				HG.simulateKey(5, false, false);
			}
			if (contains(upArrowRegion, pointerX, pointerY)) {
				HG.simulateKey(2, false, false);
			}
		}
		if (type == 99) {
			if (contains(downArrowRegion, pointerX, pointerY)) {
				GameScreen.messageBox.scroll(GameScreen.titleHeight / 2);
			}
			if (contains(upArrowRegion, pointerX, pointerY)) {
				GameScreen.messageBox.scroll(-GameScreen.titleHeight / 2);
			}
		}
		// Type 8 moves the cursor to the pointer, except inside region 0 or rightSoftKeyRegion.
		if (type == 8
			&& !contains(0, pointerX, pointerY)
			&& !contains(rightSoftKeyRegion, pointerX, pointerY)) {
			GameScreen.cursorX = pointerX;
			GameScreen.cursorY = pointerY;
		}
		return false;
	}

	/**
	 * Returns true when some region tested for this type code took the tap; the type blocks are
	 * separate ifs, but each code matches only one of them.
	 */
	public static boolean handleTap(int type, int pointerX, int pointerY) {
		boolean handled = false;
		// The message box checks form an else-if chain, so the arrows win over the text box where
		// they overlap.
		if (type == 99) {
			if (contains(downArrowRegion, pointerX, pointerY)) {
				GameScreen.messageBox.scroll(GameScreen.titleHeight / 2);
				handled = true;
			}
			else if (contains(upArrowRegion, pointerX, pointerY)) {
				GameScreen.messageBox.scroll(-GameScreen.titleHeight / 2);
				handled = true;
			}
			else if (contains(textBoxRegion, pointerX, pointerY)) {
				HG.simulateKey(6, false, false);
				handled = true;
			}
		}
		if (type == 1) {
			// A first tap on a build slot selects it and shows its building info; a second tap on
			// the already selected slot also sends key 7.
			for (int index = 0; index < BattleView.visibleSlots; index++) {
				if (contains(buildSlotRegionStart + index, pointerX, pointerY)) {
					TurnPlanner.showBuildingInfo(
						TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][index + TurnPlanner.entryScroll]);
					if (TurnPlanner.entryCursor == index) {
						TurnPlanner.entryCursor = index;
						HG.simulateKey(7, false, false);
					}
					else {
						TurnPlanner.entryCursor = index;
					}
					handled = true;
				}
			}
			for (int index = 0; index < BattleView.visibleRows; index++) {
				// Choosing a tab resets the entry cursor and scroll before showing info, so the
				// first entry of the new tab is shown.
				if (contains(categoryTabRegionStart + index, pointerX, pointerY)) {
					TurnPlanner.tabCursor = index;
					TurnPlanner.entryCursor = 0;
					TurnPlanner.entryScroll = 0;
					TurnPlanner.showBuildingInfo(
						TurnPlanner.tabBuildingTypes[TurnPlanner.tabCursor + TurnPlanner.tabScroll][TurnPlanner.entryCursor + TurnPlanner.entryScroll]);
					handled = true;
				}
			}
			if (contains(downArrowRegion, pointerX, pointerY)) {
				GameScreen.textBox.scroll(GameScreen.titleHeight / 2);
				handled = true;
			}
			if (contains(upArrowRegion, pointerX, pointerY)) {
				GameScreen.textBox.scroll(-GameScreen.titleHeight / 2);
				handled = true;
			}
		}
		if (type == 6) {
			if (contains(downArrowRegion, pointerX, pointerY)) {
				GameScreen.textBox.scroll(GameScreen.titleHeight / 2);
				handled = true;
			}
			if (contains(upArrowRegion, pointerX, pointerY)) {
				GameScreen.textBox.scroll(-GameScreen.titleHeight / 2);
				handled = true;
			}
			if (contains(miniGamePadRegion, pointerX, pointerY)) {
				// direction of the tap relative to the centre of the action pad
				int dx = pointerX
					- (regions[miniGamePadRegion][xMaxIndex] + regions[miniGamePadRegion][0]) / 2;
				int dy = pointerY
					- (regions[miniGamePadRegion][yMaxIndex] + regions[miniGamePadRegion][yMinIndex]) / 2;
				// The larger of the two offsets decides the direction: with the centre at (100,
				// 100), a tap at (90, 103) gives dx -10 and dy 3, so key 3 is sent. A tap on an
				// exact diagonal or on the centre sends nothing.
				if (dx < 0 && Math.abs(dy) < Math.abs(dx)) {
					HG.simulateKey(3, false, false);
					handled = true;
				}
				if (dx > 0 && Math.abs(dy) < Math.abs(dx)) {
					HG.simulateKey(4, false, false);
					handled = true;
				}
				if (dy < 0 && Math.abs(dx) < Math.abs(dy)) {
					HG.simulateKey(2, false, false);
					handled = true;
				}
				if (dy > 0 && Math.abs(dx) < Math.abs(dy)) {
					HG.simulateKey(5, false, false);
					handled = true;
				}
			}
		}
		if (type == 7) {
			// The slider reacts only when the cooldown is exactly 0, and uses the same tick
			// calculation as dragging the bar.
			if (contains(sliderRegion, pointerX, pointerY)
				&& GameScreen.inputCooldown == 0) {
				int leftEdge = regions[sliderRegion][0];
				int trackWidth = regions[sliderRegion][xMaxIndex] - leftEdge;
				int minTick = TurnPlanner.shopStock;
				int maxTick = TurnPlanner.shopStock + TurnPlanner.stockSpace;
				int stepWidth = trackWidth / maxTick;
				int tickValue = (pointerX - leftEdge + stepWidth / 2) / stepWidth;
				if (tickValue >= minTick && tickValue <= maxTick) {
					TurnPlanner.restockCount = tickValue - minTick;
				}
				if (tickValue < minTick) {
					TurnPlanner.restockCount = 0;
				}
				handled = true;
			}
			else if (contains(decreaseRegion, pointerX, pointerY)) {
				HG.simulateKey(3, false, false);
				handled = true;
			}
			else if (contains(increaseRegion, pointerX, pointerY)) {
				HG.simulateKey(4, false, false);
				handled = true;
			}
			else if (contains(infoPanelRegion, pointerX, pointerY)) {
				HG.simulateKey(6, false, false);
				handled = true;
			}
		}
		if (type == 2) {
			for (int index = 0; index < BattleView.slotCount; index++) {
				if (contains(slotRegionStart + index, pointerX, pointerY)) {
					// A first tap on a research slot moves the cursor there; tapping the slot
					// already under the cursor sends key 6.
					if (TurnPlanner.researchCursor == index) {
						HG.simulateKey(6, false, false);
					}
					else {
						TurnPlanner.researchCursor = index;
						GameScreen.selectionChanged = true;
					}
					handled = true;
				}
			}
		}
		if (type == 3) {
			for (int index = 0; index < TurnPlanner.actionCount; index++) {
				if (contains(actionTabRegionStart + index, pointerX, pointerY)) {
					// Tapping the current action tab sends key 6 and sets a two-step input
					// cooldown. Tapping another tab selects it, resets BattleView's expand height
					// and direction, shows its info and applies its action code with both flags
					// false.
					if (TurnPlanner.actionCursor == index) {
						HG.simulateKey(6, false, false);
						GameScreen.inputCooldown = 2;
					}
					else {
						TurnPlanner.actionCursor = index;
						BattleView.expandHeight = 0;
						BattleView.expandDirection = 0;
						TurnPlanner.showActionInfo(GameScreen.selectedBuildingType, TurnPlanner.actionCursor);
						TurnPlanner.applyAction(
							TurnPlanner.actionCodes[TurnPlanner.actionCursor],
							false,
							false);
					}
					handled = true;
				}
			}
			// Arrows and the panels above and below are tested only when no action tab took the
			// tap.
			if (!handled) {
				if (contains(leftArrowRegion, pointerX, pointerY)) {
					HG.simulateKey(3, false, false);
					handled = true;
				}
				else if (contains(rightArrowRegion, pointerX, pointerY)) {
					HG.simulateKey(4, false, false);
					handled = true;
				}
				else if (contains(belowPanelRegion, pointerX, pointerY)
					|| contains(abovePanelRegion, pointerX, pointerY)) {
					HG.simulateKey(9, false, false);
					handled = true;
				}
			}
		}
		if (type == 4) {
			for (int slot = 0; slot < 4; slot++) {
				if (contains(slotRegionStart + slot, pointerX, pointerY)) {
					// Tapping the part already chosen steps its choice back by one: with 5
					// options, choice 0 becomes (0 + 5 - 1) % 5 = 4, and adding the count first
					// keeps the sum non-negative. Tapping another slot only selects it.
					if (GameScreen.lookPart == slot) {
						// cycle the selected setting backwards, wrapping around
						GameScreen.lookChoices[GameScreen.lookPart] = (GameScreen.lookChoices[GameScreen.lookPart]
							+ GameScreen.lookOptionCounts[0][GameScreen.lookPart] - 1)
							% GameScreen.lookOptionCounts[0][GameScreen.lookPart];
						Units.applyPlayerLook();
					}
					else {
						GameScreen.lookPart = slot;
					}
					handled = true;
				}
			}
			if (contains(downArrowRegion, pointerX, pointerY)) {
				HG.simulateKey(5, false, false);
				handled = true;
			}
			if (contains(upArrowRegion, pointerX, pointerY)) {
				HG.simulateKey(2, false, false);
				handled = true;
			}
		}
		if (type == 5) {
			if (contains(leftArrowRegion, pointerX, pointerY)) {
				HG.simulateKey(3, false, false);
				handled = true;
			}
			else if (contains(rightArrowRegion, pointerX, pointerY)) {
				HG.simulateKey(4, false, false);
				handled = true;
			}
			else if (contains(centerButtonRegion, pointerX, pointerY)) {
				HG.simulateKey(6, false, false);
				handled = true;
			}
		}
		return handled;
	}

	// Tapping the four corners in turn and then the first one again triggers HG.switchScreen(8).
	public static boolean checkCornerSequence(int pointerX, int pointerY) {
		// Returns true while the sequence is advancing; the final tap that completes it and any
		// out-of-order corner return false.
		boolean handled = false;
		if (contains(menuRegionA, pointerX, pointerY)) {
			// Tapping A starts or restarts the sequence at step 0, except right after D, when it
			// fires and resets to -1.
			if (cornerStep == 3) {
				cornerStep = -1;
				HG.switchScreen(8);
				HG.setPaused(false);
			}
			else {
				cornerStep = 0;
				handled = true;
			}
		}
		// B, C and D are checked as menuRegionB + i, so their numbers must stay consecutive;
		// corner i + 1 advances only from step i, and any other order resets to -1.
		for (int i = 0; i < 3; i++) {
			if (contains(menuRegionB + i, pointerX, pointerY)) {
				if (cornerStep == i) {
					cornerStep = i + 1;
					handled = true;
				}
				else {
					cornerStep = -1;
					handled = false;
				}
			}
		}
		return handled;
	}

	public static int mapKeyCode(int keyCode) {
		// Five specific key codes are replaced by other codes; every other code is returned
		// unchanged.
		switch (keyCode) {
		case 131076:
			return 196617;
		case 131079:
			return 196618;
		case 131081:
			return 196619;
		case 131106:
			return 196620;
		case 131186:
			return 196624;
		}
		return keyCode;
	}
}
