public final class UnitTable {
	public static byte[] unitLevels;
	public static byte[] builtCounts;
	public static byte[] queuedCounts;
	public static byte[][] unitSlots;
	public static int slotCursor;

	public static byte getHealth(int slot) {
		return unitSlots[7][slot];
	}

	public static int statIndex(int unitType) {
		int index = -1;
		switch (unitType) {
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

	public static byte getDefense(int unit) {
		byte defense = 127;
		byte typeIndex;
		if ((typeIndex = (byte) statIndex(
			GameData.buildingDefs[unit][17])) >= 0
			&& (defense = (byte) GameData.rewardTable[typeIndex][2]) != 127) {
			for (int i = 0; i < TurnPlanner.countC; i++) {
				if (TurnPlanner.isCostCleared(2, i) && GameData.thirdCategory[i][4] == typeIndex) {
					defense += GameData.thirdCategory[i][5];
				}
			}
		}
		return defense;
	}

	public static int getPower(int unit) {
		short power = -1;
		int typeIndex;
		if ((typeIndex = statIndex(unitSlots[6][unit])) >= 0) {
			power = GameData.rewardTable[typeIndex][1];
		}
		return power;
	}

	public static int getHealthValue(int slot) {
		return unitSlots[7][slot];
	}

	public static void damage(int slot) {
		if (unitSlots[7][slot] != 127) {
			unitSlots[7][slot]--;
			unitSlots[5][slot] = (byte) ((unitSlots[5][slot] & 1) + 8);
		}
	}

	public static void repair(int slot, int amount) {
		if (unitSlots[7][slot] != 127) {
			unitSlots[7][slot]++;
			MapManager.addMoney(amount);
			GameScreen.dailyRestockCosts[
				GameScreen.dayNumber % 7] -= amount;
			unitSlots[5][slot] = (byte) ((unitSlots[5][slot] & 1) + 10);
		}
	}

	public static boolean place(int unit, int tileX, int tileY, int count, int facing, int level) {
		boolean placed = false;
		for (int slot = 0; slot < 100; slot++) {
			if (unitSlots[0][slot] == 0) {
				unitSlots[0][slot] = (byte) unit;
				unitSlots[6][slot] = (byte) GameData.buildingDefs[unit][17];
				unitSlots[1][slot] = (byte) tileX;
				unitSlots[2][slot] = (byte) tileY;
				unitSlots[5][slot] = (byte) facing;
				unitSlots[7][slot] = (byte) count;
				unitSlots[3][slot] = 0;
				unitSlots[4][slot] = 0;
				unitSlots[8][slot] = (byte) level;
				placed = true;
				if (level < 0) {
					unitLevels[unit]++;
					queuedCounts[
						GameData.buildingDefs[unit][17]]++;
					int width = GameData.buildingDefs[unit][0];
					int height = GameData.buildingDefs[unit][1];
					if (facing > 0) {
						int temp = height;
						height = width;
						width = temp;
					}
					for (int dx = 0; dx < width; dx++) {
						for (int dy = 0; dy < height; dy++) {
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
				builtCounts[
					GameData.buildingDefs[unit][17]]++;
				if (GameData.buildingDefs[unit][22] > 1 && level < 0) {
					// place the further parts, linked back to this slot
					for (int part = 1; part < GameData.buildingDefs[unit][22]; part++) {
						int step = part;
						int partY = tileY;
						int partX = tileX;
						if (GameData.buildingDefs[unit][0] > GameData.buildingDefs[unit][1]) {
							if (facing == 0) {
								partX = tileX + step;
							}
							if (facing == 1) {
								partY = tileY + step;
							}
						}
						else {
							if (facing == 0) {
								partY = tileY + step;
							}
							if (facing == 1) {
								partX = tileX + step;
							}
						}
						int packed = partX + (partY << 8);
						place(unit, packed % 256,
							packed / 256, count, facing, slot);
					}
				}
				slot = 100;
			}
		}
		return placed;
	}

	public static int findNearest(int unit, int unitType) {
		int bestDist = 9999;
		int best = -1;
		for (int slot = 0; slot < 100; slot++) {
			int dist;
			if (unitSlots[6][
				slot] == unitType
				&& unitSlots[7][
					slot] > 0
				&& (dist = Math.abs(
					Units.units[unit][1] - unitSlots[1][slot])
					+ Math.abs(Units.units[unit][2] - unitSlots[2][slot])) < bestDist) {
				switch (unitType) {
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
					if (unitSlots[3][slot] == 0) {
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
		unitLevels[GameScreen.selectedBuildingType]--;
		queuedCounts[
			GameData.buildingDefs[GameScreen.selectedBuildingType][17]]--;
		for (int i = 0; i < 100; i++) {
			if (unitSlots[0][i] > 0
				&& unitSlots[1][i] >= minX
				&& unitSlots[1][i] <= maxX
				&& unitSlots[2][i] >= minY && unitSlots[2][i] <= maxY) {
				builtCounts[
					GameData.buildingDefs[GameScreen.selectedBuildingType][17]]--;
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
				unitSlots[0][i] = 0;
				unitSlots[7][i] = 0;
				unitSlots[6][
					i] = 0;
			}
		}
	}

	public static void animate() {
		for (int i = 0; i < 100; i++) {
			// each tick updates every other slot
			if (GameScreen.tickCounter % 2
				== i % 2 && unitSlots[0][i] > 0) {
				if (unitSlots[6][i] == 4) {
					if (unitSlots[3][i] < 2
						&& unitSlots[4][i] < 2) {
						setTiles(i, 0);
					}
					if ((unitSlots[3][i] == 2) ^ (unitSlots[4][i] == 2)) {
						setTiles(i, 1);
					}
					if (unitSlots[3][i] == 2
						&& unitSlots[4][i] == 2) {
						unitSlots[5][
							i] = (byte) ((unitSlots[5][i] + 2) % 4);
						setTiles(i, 2 + unitSlots[5][i] / 2);
					}
				}
				if (unitSlots[6][i] == 3) {
					if (unitSlots[3][i] < 2) {
						setTiles(i, RandomSource.nextInt(2));
					}
					else {
						unitSlots[5][i] = (byte) ((unitSlots[5][i] + 2) % 4);
						setTiles(i, 2 + unitSlots[5][i] / 2);
					}
				}
				if (unitSlots[6][i] == 14) {
					if (unitSlots[3][i] < 2
						&& unitSlots[4][i] < 2) {
						setTiles(i, 0);
					}
					else {
						unitSlots[5][i] = (byte) ((unitSlots[5][i] + 2) % 4);
						setTiles(i, unitSlots[5][i] / 2);
					}
				}
				if (unitSlots[6][i] == 8) {
					if (GameScreen.ratingStats[3] > 0) {
						setTiles(i, RandomSource.nextInt(2) + 1);
					}
					else {
						setTiles(i, 0);
					}
				}
				if (unitSlots[6][i] == 11
					|| unitSlots[6][i] == 10
					|| unitSlots[6][i] == 12
					|| unitSlots[6][i] == 13
					|| unitSlots[6][i] == 7) {
					if (unitSlots[5][i] >= 2) {
						unitSlots[5][i] -= 2;
					}
				}
			}
		}
	}

	private static void setTiles(int slot, int action) {
		byte unit = unitSlots[0][slot];
		int flip = unitSlots[5][slot] & 1;
		int width = GameData.buildingDefs[unit][0];
		int height = GameData.buildingDefs[unit][1];
		if (flip == 1) {
			width = GameData.buildingDefs[unit][1];
			height = GameData.buildingDefs[unit][0];
		}
		for (int x = unitSlots[1][slot]; x < unitSlots[1][slot] + width; x++) {
			for (int y = unitSlots[2][
				slot]; y < unitSlots[2][slot] + height; y++) {
				MapManager.setTileFrame(x, y, action);
			}
		}
	}

	public static void selectSlot(int slot) {
		GameScreen.markedSlot = slot;
		if (slot >= 0) {
			GameScreen.markedX = unitSlots[1][
				GameScreen.markedSlot];
			GameScreen.markedY = unitSlots[2][
				GameScreen.markedSlot];
			return;
		}
		GameScreen.markedX = -1;
		GameScreen.markedY = -1;
	}
}
