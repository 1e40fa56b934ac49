/**
 * Keeps a table of up to 100 placed buildings and their parts in buildingSlots, with counters per
 * type and kind kept beside it. place claims the first free column, marks the map tiles and
 * recursively places extra parts linked to the main slot. removeSelected clears slots inside
 * MapManager's bounds and releases units working at them. sellOne and restockOne change stock and
 * set a value in row 5 that animate counts down, and animate also picks tile frames for several
 * kinds. A stock of 127 is left unchanged by both stock methods.
 */
public final class UnitTable {
	public static byte[] buildingsPerType;
	public static byte[] partsPerKind;
	public static byte[] buildingsPerKind;
	/**
	 * Rows by index: 0 is the type with 0 meaning free, 1 and 2 are tile x and y, 3 and 4 are
	 * values tested by animate and findNearest, 5 is facing with bit 0 as flip plus a countdown, 6
	 * is the kind copied from the type's definition, 7 is stock, and 8 is the parent slot,
	 * negative for a main part. Columns are slots 0 to 99.
	 */
	public static byte[][] buildingSlots;
	public static int slotCursor;

	public static byte getStock(int slot) {
		return buildingSlots[7][slot];
	}

	/**
	 * Kinds 10 to 13 map to shop types 0 to 3 and kind 7 to shop type 4; any other kind gives -1.
	 */
	public static int shopTypeOf(int kind) {
		int index = -1;
		switch (kind) {
		case 7:
			index = 4;
			break;
		case 10:
			index = 0;
			break;
		case 11:
			index = 1;
			break;
		case 12:
			index = 2;
			break;
		case 13:
			index = 3;
			break;
		}
		return index;
	}

	public static byte getMaxStock(int type) {
		// Returns 127 when the kind has no shop type or the shop type's cap is itself 127;
		// otherwise each researched goods entry of that shop type adds its bonus, so a cap of 5
		// with researched bonuses 2 and 3 gives 10.
		byte max = 127;
		byte shopType;
		if ((shopType = (byte) shopTypeOf(
			GameData.buildingDefs[type][17])) >= 0
			&& (max = (byte) GameData.shopTypes[shopType][2]) != 127) {
			for (int i = 0; i < TurnPlanner.goodsCount; i++) {
				if (TurnPlanner.isResearched(2, i) && GameData.goods[i][4] == shopType) {
					max += GameData.goods[i][5];
				}
			}
		}
		return max;
	}

	public static int getRestockPrice(int slot) {
		// Kinds without a shop type report a price of -1.
		short price = -1;
		int shopType;
		if ((shopType = shopTypeOf(buildingSlots[6][slot])) >= 0) {
			price = GameData.shopTypes[shopType][1];
		}
		return price;
	}

	public static int getStockCount(int slot) {
		return buildingSlots[7][slot];
	}

	public static void sellOne(int slot) {
		if (buildingSlots[7][slot] != 127) {
			buildingSlots[7][slot]--;
			// Row 5 keeps its flip bit and gains 8, which animate reduces by 2 per update for shop
			// kinds: 8, 6, 4, 2, 0, or 9, 7, 5, 3, 1 with the flip bit set.
			buildingSlots[5][slot] = (byte) ((buildingSlots[5][slot] & 1) + 8);
		}
	}

	public static void restockOne(int slot, int amount) {
		if (buildingSlots[7][slot] != 127) {
			buildingSlots[7][slot]++;
			MapManager.addMoney(amount);
			// The amount given to addMoney is also subtracted from this weekday's entry of a
			// seven-entry log indexed by day modulo 7.
			GameScreen.dailyRestockCosts[
				GameScreen.dayNumber % 7] -= amount;
			buildingSlots[5][slot] = (byte) ((buildingSlots[5][slot] & 1) + 10);
		}
	}

	public static boolean place(int type, int tileX, int tileY, int stock, int facing, int parentSlot) {
		boolean placed = false;
		// Takes the first free slot only; setting slot to 100 ends the loop, and false is returned
		// when all 100 slots are occupied.
		for (int slot = 0; slot < 100; slot++) {
			if (buildingSlots[0][slot] == 0) {
				buildingSlots[0][slot] = (byte) type;
				buildingSlots[6][slot] = (byte) GameData.buildingDefs[type][17];
				buildingSlots[1][slot] = (byte) tileX;
				buildingSlots[2][slot] = (byte) tileY;
				buildingSlots[5][slot] = (byte) facing;
				buildingSlots[7][slot] = (byte) stock;
				buildingSlots[3][slot] = 0;
				buildingSlots[4][slot] = 0;
				buildingSlots[8][slot] = (byte) parentSlot;
				placed = true;
				// Only the main part counts toward the per-type and per-kind totals and marks the
				// footprint, whose width and height swap when facing is nonzero; partsPerKind
				// below counts every part.
				if (parentSlot < 0) {
					buildingsPerType[type]++;
					buildingsPerKind[
						GameData.buildingDefs[type][17]]++;
					int width = GameData.buildingDefs[type][0];
					int height = GameData.buildingDefs[type][1];
					if (facing > 0) {
						int temp = height;
						height = width;
						width = temp;
					}
					for (int dx = 0; dx < width; dx++) {
						for (int dy = 0; dy < height; dy++) {
							// markTile's two flags are true on the top-left and bottom-right tiles
							// of the footprint; a 1 by 1 building has both on its single tile.
							if (width == 1 && height == 1) {
								MapManager.markTile(tileX + dx, tileY + dy, slot, true, true);
							}
							else if (dx == 0 && dy == 0) {
								MapManager.markTile(tileX + dx, tileY + dy, slot, true, false);
							}
							else if (dx == width - 1 && dy == height - 1) {
								MapManager.markTile(tileX + dx, tileY + dy, slot, false, true);
							}
							else {
								MapManager.markTile(tileX + dx, tileY + dy, slot, false, false);
							}
						}
					}
				}
				partsPerKind[
					GameData.buildingDefs[type][17]]++;
				if (GameData.buildingDefs[type][22] > 1 && parentSlot < 0) {
					// place the further parts, linked back to this slot
					for (int part = 1; part < GameData.buildingDefs[type][22]; part++) {
						int partY = tileY;
						int partX = tileX;
						// Further parts run along the longer side: a wider-than-tall building
						// extends along x when facing is 0 and along y when it is 1, and a taller
						// one the other way round. Each part gets this slot as parent, so it skips
						// the counting, marking and recursion above.
						if (GameData.buildingDefs[type][0] > GameData.buildingDefs[type][1]) {
							if (facing == 0) {
								partX = tileX + part;
							}
							if (facing == 1) {
								partY = tileY + part;
							}
						}
						else {
							if (facing == 0) {
								partY = tileY + part;
							}
							if (facing == 1) {
								partX = tileX + part;
							}
						}
						// Packing and then dividing gives back partX and partY while partX stays
						// within 0 to 255.
						int packed = partX + (partY << 8);
						place(type, packed % 256,
							packed / 256, stock, facing, slot);
					}
				}
				slot = 100;
			}
		}
		return placed;
	}

	public static int findNearest(int unit, int kind) {
		int bestDist = 9999;
		int best = -1;
		// Picks the slot of the given kind with stock above 0 that is closest by Manhattan
		// distance to the unit's position; the strict comparison keeps the lower slot on ties, and
		// -1 is returned when none qualifies. Kinds other than 7, 8 and 10 to 13 also need row 3
		// to be 0.
		for (int slot = 0; slot < 100; slot++) {
			int dist;
			if (buildingSlots[6][
				slot] == kind
				&& buildingSlots[7][
					slot] > 0
				&& (dist = Math.abs(
					Units.units[unit][1] - buildingSlots[1][slot])
					+ Math.abs(Units.units[unit][2] - buildingSlots[2][slot])) < bestDist) {
				switch (kind) {
				case 7:
				case 8:
				case 10:
				case 11:
				case 12:
				case 13:
					bestDist = dist;
					best = slot;
					break;
				default:
					if (buildingSlots[3][slot] == 0) {
						bestDist = dist;
						best = slot;
					}
					break;
				}
			}
		}
		return best;
	}

	public static void removeSelected() {
		int minX = MapManager.minX;
		int minY = MapManager.minY;
		int maxX = MapManager.maxX;
		int maxY = MapManager.maxY;
		// The selected type's totals drop once, while every occupied slot whose tile lies inside
		// MapManager's bounds, edges included, is cleared and lowers partsPerKind by one.
		buildingsPerType[GameScreen.selectedBuildingType]--;
		buildingsPerKind[
			GameData.buildingDefs[GameScreen.selectedBuildingType][17]]--;
		for (int i = 0; i < 100; i++) {
			if (buildingSlots[0][i] > 0
				&& buildingSlots[1][i] >= minX
				&& buildingSlots[1][i] <= maxX
				&& buildingSlots[2][i] >= minY && buildingSlots[2][i] <= maxY) {
				partsPerKind[
					GameData.buildingDefs[GameScreen.selectedBuildingType][17]]--;
				// Any of the 35 units whose entry 25 is this slot and whose entry 14 is 10, 11, 20
				// or 30 gets entries 14 and 7 set to 0; if the player works here, the player's
				// work fields are reset too.
				for (int other = 0; other < 35; other++) {
					if (Units.units[other][25] == i
						&& (Units.units[other][14] == 11
							|| Units.units[other][14] == 10
							|| Units.units[other][14] == 30 || Units.units[other][14] == 20)) {
						Units.units[other][14] = 0;
						Units.units[other][7] = 0;
					}
				}
				if (GameScreen.playerWorkSlot == i) {
					Units.units[0][14] = 0;
					Units.units[0][7] = 0;
					GameScreen.playerState = 0;
					GameScreen.playerWorkSlot = -1;
					GameScreen.playerWorkKind = -1;
					GameScreen.pendingTargetX = -1;
					GameScreen.playerWorkId = -1;
				}
				buildingSlots[0][i] = 0;
				buildingSlots[7][i] = 0;
				buildingSlots[6][
					i] = 0;
			}
		}
	}

	public static void animate() {
		for (int i = 0; i < 100; i++) {
			// each tick updates every other slot
			if (GameScreen.tickCounter % 2
				== i % 2 && buildingSlots[0][i] > 0) {
				// Kind 4 shows frame 0 while rows 3 and 4 are both below 2, and frame 1 when
				// exactly one is 2. When both are 2 it alternates between frames 2 and 3, since
				// adding 2 mod 4 keeps the flip bit: row 5 at 1 becomes 3 and shows frame 3, then
				// goes back to 1 and shows frame 2.
				if (buildingSlots[6][i] == 4) {
					if (buildingSlots[3][i] < 2
						&& buildingSlots[4][i] < 2) {
						setTiles(i, 0);
					}
					if ((buildingSlots[3][i] == 2) ^ (buildingSlots[4][i] == 2)) {
						setTiles(i, 1);
					}
					if (buildingSlots[3][i] == 2
						&& buildingSlots[4][i] == 2) {
						buildingSlots[5][
							i] = (byte) ((buildingSlots[5][i] + 2) % 4);
						setTiles(i, 2 + buildingSlots[5][i] / 2);
					}
				}
				if (buildingSlots[6][i] == 3) {
					if (buildingSlots[3][i] < 2) {
						setTiles(i, RandomSource.nextInt(2));
					}
					else {
						buildingSlots[5][i] = (byte) ((buildingSlots[5][i] + 2) % 4);
						setTiles(i, 2 + buildingSlots[5][i] / 2);
					}
				}
				if (buildingSlots[6][i] == 14) {
					if (buildingSlots[3][i] < 2
						&& buildingSlots[4][i] < 2) {
						setTiles(i, 0);
					}
					else {
						buildingSlots[5][i] = (byte) ((buildingSlots[5][i] + 2) % 4);
						setTiles(i, buildingSlots[5][i] / 2);
					}
				}
				// Kind 8 shows a random frame of 1 or 2 while ratingStats[3] is positive, and
				// frame 0 otherwise.
				if (buildingSlots[6][i] == 8) {
					if (GameScreen.ratingStats[3] > 0) {
						setTiles(i, RandomSource.nextInt(2) + 1);
					}
					else {
						setTiles(i, 0);
					}
				}
				// Shop kinds count down the value set by sellOne or restockOne by 2 per update
				// until only the flip bit is left.
				if (buildingSlots[6][i] == 11
					|| buildingSlots[6][i] == 10
					|| buildingSlots[6][i] == 12
					|| buildingSlots[6][i] == 13
					|| buildingSlots[6][i] == 7) {
					if (buildingSlots[5][i] >= 2) {
						buildingSlots[5][i] -= 2;
					}
				}
			}
		}
	}

	/**
	 * Sets the frame on every tile of the slot's footprint, swapping width and height when bit 0
	 * of row 5 is set.
	 */
	private static void setTiles(int slot, int frame) {
		byte type = buildingSlots[0][slot];
		int flip = buildingSlots[5][slot] & 1;
		int width = GameData.buildingDefs[type][0];
		int height = GameData.buildingDefs[type][1];
		if (flip == 1) {
			width = GameData.buildingDefs[type][1];
			height = GameData.buildingDefs[type][0];
		}
		for (int x = buildingSlots[1][slot]; x < buildingSlots[1][slot] + width; x++) {
			for (int y = buildingSlots[2][
				slot]; y < buildingSlots[2][slot] + height; y++) {
				MapManager.setTileFrame(x, y, frame);
			}
		}
	}

	/**
	 * A negative slot sets the marked position to -1; otherwise the marked position is taken from
	 * the slot's tile.
	 */
	public static void selectSlot(int slot) {
		GameScreen.markedSlot = slot;
		if (slot >= 0) {
			GameScreen.markedX = buildingSlots[1][
				GameScreen.markedSlot];
			GameScreen.markedY = buildingSlots[2][
				GameScreen.markedSlot];
			return;
		}
		GameScreen.markedX = -1;
		GameScreen.markedY = -1;
	}
}
