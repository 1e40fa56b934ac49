// MapManager: the world map (zones, walls, doors, tile layers, isometric projection), building placement, money, stats, messages and hints.
public final class MapManager {

	// tile flag bits
	private static final int OWNED = 1;
	private static final int PLACEABLE = 2;
	private static final int HIGHLIGHTED = 4;
	private static final int FRONT = 8;
	private static final int PASSABLE = 32;

	// zone record: [0] style 1, [1] left, [2] top, [3] right (excl.), [4] bottom (excl.), [5] price / 100,
	// [6] indoor, [7] style 2, [8] bits: 1 = room, 2 = owned
	public static byte[][] zones;
	public static int zoneCount;

	public static int mapWidth;
	public static int mapHeight;

	private static byte[][] terrain;
	private static byte[][] northWalls;
	private static byte[][] westWalls;
	private static byte[][] pieces;
	private static byte[][] tileSlots;
	private static byte[][] tileFrames;
	private static byte[][] orientations;
	private static byte[][] flags;

	// piece id -> building type
	public static byte[] pieceTypes;
	// entrance door animation frame: 1 (open) while a walker is at the entrance (Units.tickUnit), else 0
	public static int entranceDoorFrame;
	// tile in front of the entrance, outdoor side
	public static short entranceX;
	public static short entranceY;

	// footprint of the building at the cursor (count in MapRenderer.footprintCount)
	public static byte[] footprintDx;
	public static byte[] footprintDy;

	// selected building: origin and footprint rectangle (inclusive)
	public static int selectedX = -1;
	public static int selectedY = -1;
	public static int minX = -1;
	public static int minY = -1;
	public static int maxX = -1;
	public static int maxY = -1;

	// buildings the player has placed in this level
	public static int buildingsPlaced;
	public static boolean visitorWaitsUnmanned;
	public static int alertCount;

	// string ids of the message texts: (12 << 16) | message id
	private static final int MESSAGE_TEXTS = 12 << 16;

	public static void reset() {
		buildingsPlaced = 0;
		GameScreen.blinkPeriod = 20;
		MapRenderer.footprintCount = 0;
		clearSelection();
	}

	public static void buildPieceTypes() {
		// Piece ids run from pieceOffsets[type], one per footprint cell ([0] * [1]); type 0 is
		// never filled, so its entries stay 0.
		short[][] defs = GameData.buildingDefs;
		// the piece ids run on from pieceOffsets (TurnPlanner.initOffsets): the last type ends the range
		int last = defs.length - 1;
		// Sized by the last type: offset 40 with a 2 x 3 footprint gives 46 entries.
		pieceTypes = new byte[TurnPlanner.pieceOffsets[last] + defs[last][0] * defs[last][1]];
		for (int type = 1; type < defs.length; type++) {
			for (int k = 0; k < defs[type][0] * defs[type][1]; k++) {
				pieceTypes[TurnPlanner.pieceOffsets[type] + k] = (byte) type;
			}
		}
	}

	public static void startLevel(int width, int height, int level, boolean fromSave) {
		mapWidth = width;
		mapHeight = height;
		terrain = new byte[width][height];
		northWalls = new byte[width][height];
		westWalls = new byte[width][height];
		pieces = new byte[width][height];
		tileSlots = new byte[width][height];
		tileFrames = new byte[width][height];
		orientations = new byte[width][height];
		flags = new byte[width][height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// -1 means no building slot; every tile starts passable and unowned.
				tileSlots[x][y] = -1;
				flags[x][y] = PASSABLE;
			}
		}
		// At most 16 zones of 9 bytes each; ids are the row indices.
		zones = new byte[16][9];
		zoneCount = 0;
		LevelLoader.loadLevel(level, fromSave);
		if (GameScreen.inFreeMode && !fromSave) {
			// free mode plays the content of the level's last stage
			GameScreen.lastStageIndex = GameData.levels[level][2] - 1;
		}

		// pixel bounds of the map: tile (c, r) has its box at ((c - r) * 16, (c + r) * 8)
		int half = MapRenderer.tileWidth / 2;
		// Example with 32 x 16 tiles on a 10 x 8 map: left -112, right 176, bottom 144.
		GameScreen.backgroundLeft = -(height - 1) * half;
		int left = GameScreen.backgroundLeft;
		int right = (width + 1) * half;
		int bottom = (width + height) * (MapRenderer.tileHeight / 2);
		int halfW = Screen.screenWidth / 2;
		int halfH = Screen.screenHeight / 2;
		// The scroll range keeps the view centre inside the map plus one tile width on each side.
		GameScreen.minScrollX = left + halfW - MapRenderer.tileWidth;
		GameScreen.maxScrollX = right - halfW + MapRenderer.tileWidth;
		GameScreen.minScrollY = halfH - MapRenderer.tileWidth;
		GameScreen.maxScrollY = bottom - halfH + MapRenderer.tileWidth;
		// True when the map is smaller than the screen on that axis, so min exceeds max.
		GameScreen.freeScrollX = GameScreen.minScrollX > GameScreen.maxScrollX;
		GameScreen.freeScrollY = GameScreen.minScrollY > GameScreen.maxScrollY;
	}

	public static void addZone(int id, int x, int y, int w, int h, int style1, int style2, boolean wallNorth, boolean wallWest,
			boolean owned, boolean indoor, int price) {
		byte[] zone = zones[id];
		// Stored as bytes: coordinates, x + w, y + h and price must fit in -128..127.
		zone[0] = (byte) style1;
		zone[1] = (byte) x;
		zone[2] = (byte) y;
		zone[3] = (byte) (x + w);
		zone[4] = (byte) (y + h);
		zone[5] = (byte) price;
		zone[6] = (byte) (indoor ? 1 : 0);
		zone[7] = (byte) style2;
		zone[8] = (byte) ((indoor ? 1 : 0) | (owned ? 2 : 0));
		// zoneCount is the highest id + 1; an unset record has left = right = 0 and never matches
		// in zoneAt.
		if (id + 1 > zoneCount) {
			zoneCount = id + 1;
		}
		// rooms: floor style1, 2x2 floor tiles from the zone origin; outdoors: small ground tiles 100..127
		int wallStyle = indoor ? style2 : 1;
		for (int dx = 0; dx < w; dx++) {
			for (int dy = 0; dy < h; dy++) {
				if (indoor) {
					// The floor cycles three variants in 2 x 2 blocks: style 2 at dx 2, dy 0 gives
					// 21.
					terrain[x + dx][y + dy] = (byte) (style1 * 10 + (dx / 2 + dy / 2) % 3);
				} else {
					// Example: style2 100 and style1 30 give 100 + 2 = 102.
					terrain[x + dx][y + dy] = (byte) (style2 + style1 % 28);
				}
				if (owned) {
					flags[x + dx][y + dy] |= OWNED;
				}
			}
		}
		// walls: style * 10 + piece, piece 1 at the zone corner, 0 along the edge
		if (wallNorth) {
			for (int dx = 0; dx < w; dx++) {
				// Example: wall style 3 gives 31 at the zone corner and 30 along the edge.
				northWalls[x + dx][y] = (byte) (wallStyle * 10 + (dx == 0 ? 1 : 0));
			}
		}
		if (wallWest) {
			for (int dy = 0; dy < h; dy++) {
				westWalls[x][y + dy] = (byte) (wallStyle * 10 + (dy == 0 ? 1 : 0));
			}
		}
	}

	public static void linkZones(int a, int b, int style) {
		byte[] za = zones[a];
		byte[] zb = zones[b];
		// the door goes into the wall of the zone whose top or left edge is shared
		byte[] owner = null;
		byte[] other = null;
		boolean north = false;
		// Stacked zones: one's bottom equals the other's top and their x ranges overlap. Otherwise
		// they are taken to touch side by side.
		if ((za[4] == zb[2] || zb[4] == za[2]) && Math.max(za[1], zb[1]) < Math.min(za[3], zb[3])) {
			// The owner is the lower zone, whose top edge is the shared one.
			owner = za[4] == zb[2] ? zb : za;
			other = owner == zb ? za : zb;
			north = true;
		} else {
			// If za's right edge meets zb's left, zb owns the door, otherwise za does.
			owner = za[3] == zb[1] ? zb : za;
			other = owner == zb ? za : zb;
		}
		int lo;
		int hi;
		if (north) {
			lo = Math.max(owner[1], other[1]);
			hi = Math.min(owner[3], other[3]);
		} else {
			lo = Math.max(owner[2], other[2]);
			hi = Math.min(owner[4], other[4]);
		}
		// a door is three pieces (6, 7, 8) centred on the shared edge; a room-outdoor door is the entrance
		int centre = lo + (hi - lo) / 2;
		boolean entrance = za[6] == 0 || zb[6] == 0;
		for (int k = 0; k < 3; k++) {
			// Entrance doors are always 106..108 whatever the style; inner doors are style * 10 +
			// 6..8.
			int code = (entrance ? 100 : style * 10) + 6 + k;
			if (north) {
				northWalls[centre - 1 + k][owner[2]] = (byte) code;
			} else {
				westWalls[owner[1]][centre - 1 + k] = (byte) code;
			}
		}
		if (entrance) {
			boolean ownerOutdoor = owner[6] == 0;
			if (north) {
				entranceX = (short) centre;
				// The outdoor tile beside the door: the owner's own top row if it is outdoor, else
				// the row above it.
				entranceY = (short) (ownerOutdoor ? owner[2] : owner[2] - 1);
			} else {
				entranceX = (short) (ownerOutdoor ? owner[1] : owner[1] - 1);
				entranceY = (short) centre;
			}
		}
	}

	public static void placeObject(int x, int y, int type, boolean rotated) {
		// Preplaced objects start with full stock; rotated gives facing 1.
		UnitTable.place(type, x, y, UnitTable.getMaxStock(type), rotated ? 1 : 0, -1);
	}

	public static void setStageDeadline() {
		// each stage gets a week
		GameScreen.dayLimit = GameScreen.dayNumber + 7;
	}

	public static int pickVariant() {
		return RandomSource.nextInt(3);
	}

	private static boolean inside(int x, int y) {
		return x >= 0 && y >= 0 && x < mapWidth && y < mapHeight;
	}

	public static byte zoneAt(int x, int y) {
		if (!inside(x, y)) {
			return -1;
		}
		for (int zone = 0; zone < zoneCount; zone++) {
			// The first matching zone wins; zones are taken to be disjoint.
			if (x >= zones[zone][1] && x < zones[zone][3] && y >= zones[zone][2] && y < zones[zone][4]) {
				return (byte) zone;
			}
		}
		return -1;
	}

	public static boolean zoneHas(int zone, int mask) {
		// Zone -1 is never a match; every bit of mask must be set, so 3 means an owned room.
		return zone >= 0 && (zones[zone][8] & mask) == mask;
	}

	public static byte getTerrain(int x, int y) {
		return inside(x, y) ? terrain[x][y] : 0;
	}

	public static byte getNorthWall(int x, int y) {
		return inside(x, y) ? northWalls[x][y] : 0;
	}

	public static byte getWestWall(int x, int y) {
		return inside(x, y) ? westWalls[x][y] : 0;
	}

	// the piece id on the tile; with root set, the piece of the building's origin tile
	public static byte getPieceId(int x, int y, boolean root) {
		if (!inside(x, y)) {
			return 0;
		}
		if (root && tileSlots[x][y] >= 0) {
			// buildingSlots[1] and [2] hold the building's origin x and y.
			return pieces[UnitTable.buildingSlots[1][tileSlots[x][y]]][UnitTable.buildingSlots[2][tileSlots[x][y]]];
		}
		return pieces[x][y];
	}

	public static byte getBuildingSlot(int x, int y) {
		return inside(x, y) ? tileSlots[x][y] : -1;
	}

	public static byte getTileFrame(int x, int y) {
		return inside(x, y) ? tileFrames[x][y] : 0;
	}

	public static byte getOrientation(int x, int y) {
		return inside(x, y) ? orientations[x][y] : 0;
	}

	public static boolean isOwned(int x, int y) {
		return inside(x, y) && (flags[x][y] & OWNED) != 0;
	}

	public static boolean isPlaceable(int x, int y) {
		return inside(x, y) && (flags[x][y] & PLACEABLE) != 0;
	}

	public static boolean isHighlighted(int x, int y) {
		return inside(x, y) && (flags[x][y] & HIGHLIGHTED) != 0;
	}

	public static boolean isFrontTile(int x, int y) {
		return inside(x, y) && (flags[x][y] & FRONT) != 0;
	}

	public static boolean isPassable(int x, int y) {
		return inside(x, y) && (flags[x][y] & PASSABLE) != 0;
	}

	public static void markTile(int x, int y, int slot, boolean origin, boolean front) {
		int type = UnitTable.buildingSlots[0][slot];
		int facing = UnitTable.buildingSlots[5][slot] & 1;
		int footWidth = footSize(type, facing, 0);
		// Cells are numbered row by row with the turned width: offset 20, width 2, cell (1, 1)
		// gives 23.
		pieces[x][y] = (byte) (TurnPlanner.pieceOffsets[type] + (y - UnitTable.buildingSlots[2][slot]) * footWidth
				+ (x - UnitTable.buildingSlots[1][slot]));
		tileSlots[x][y] = (byte) slot;
		orientations[x][y] = (byte) facing;
		tileFrames[x][y] = 0;
		// Only OWNED is kept: a building tile is no longer passable and loses its placement marks.
		flags[x][y] = (byte) (flags[x][y] & OWNED | (front ? FRONT : 0));
	}

	// footprint of type on the map: axis 0 the width, 1 the height; facing 1 (turned) swaps them
	private static int footSize(int type, int facing, int axis) {
		// buildingDefs[type][0] is the width and [1] the height when unturned.
		return GameData.buildingDefs[type][facing == 0 ? axis : 1 - axis];
	}

	public static void setTileFrame(int x, int y, int frame) {
		if (inside(x, y)) {
			tileFrames[x][y] = (byte) frame;
		}
	}

	// takes the building on (x, y) off the map (its tiles) and out of UnitTable
	private static void removeBuilding(int tileX, int tileY) {
		// Sets minX..maxY to the whole footprint, cleared below.
		selectBuildingAt(tileX, tileY);
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				if (inside(x, y)) {
					pieces[x][y] = 0;
					tileSlots[x][y] = -1;
					orientations[x][y] = 0;
					tileFrames[x][y] = 0;
					// Freed tiles become passable again and keep their ownership.
					flags[x][y] = (byte) (flags[x][y] & OWNED | PASSABLE);
				}
			}
		}
		UnitTable.removeSelected();
		clearSelection();
	}

	// screen point -> row * 128 + column, -1 off the map
	public static int packTile(int screenX, int screenY) {
		// u and v are measured from the map origin; a and b are column and row times the tile
		// width.
		int u = screenX - (GameScreen.viewCenterX - GameScreen.scrollX) - MapRenderer.tileWidth / 2;
		int v = screenY - (GameScreen.viewCenterY - GameScreen.scrollY);
		int a = u + 2 * v;
		int b = 2 * v - u;
		// Floor division: a from -1 to -32 gives column -1, not 0, so points left of the map fall
		// outside it.
		int col = a >= 0 ? a / MapRenderer.tileWidth : (a + 1) / MapRenderer.tileWidth - 1;
		int row = b >= 0 ? b / MapRenderer.tileWidth : (b + 1) / MapRenderer.tileWidth - 1;
		if (!inside(col, row)) {
			return -1;
		}
		// The same row * 128 + column packing as DrawOrder; columns must stay below 128.
		return row * 128 + col;
	}

	// scroll position that centres tile (x, y): (scrollY + 4096) * 8192 + (scrollX + 4096)
	public static int toScreenPos(int x, int y) {
		int sx = (x - y) * (MapRenderer.tileWidth / 2) + MapRenderer.tileWidth / 2;
		int sy = (x + y) * (MapRenderer.tileHeight / 2) + MapRenderer.tileHeight / 2;
		// The offset keeps both parts non-negative for -4096..4095. Example: sx 16, sy 8 give 4104
		// * 8192 + 4112.
		return (sy + 4096) * 8192 + (sx + 4096);
	}

	public static void setCursorBuilding(int type) {
		setCursorBuilding(type, false);
		GameScreen.isBuildMode = true;
	}

	// sets up the footprint of type; keepFacing keeps GameScreen.facing
	public static void setCursorBuilding(int type, boolean keepFacing) {
		GameScreen.placementType = type;
		// Every building offers two facings.
		GameScreen.facingCount = 2;
		if (!keepFacing) {
			GameScreen.facing = 0;
		}
		updateFootprint();
	}

	public static void updateFootprint() {
		int type = GameScreen.placementType;
		int footWidth = footSize(type, GameScreen.facing, 0);
		int footHeight = footSize(type, GameScreen.facing, 1);
		// New arrays on every call; cells run row by row: width 2, k = 3 gives (1, 1).
		footprintDx = new byte[footWidth * footHeight];
		footprintDy = new byte[footWidth * footHeight];
		for (int k = 0; k < footWidth * footHeight; k++) {
			footprintDx[k] = (byte) (k % footWidth);
			footprintDy[k] = (byte) (k / footWidth);
		}
		MapRenderer.footprintCount = footWidth * footHeight;
	}

	// lights every tile where the building can stand
	public static void markPlaceableTiles() {
		clearPlacementMarks();
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				if (canPlace(x, y, GameScreen.placementType, false, false)) {
					flags[x][y] |= PLACEABLE;
				}
			}
		}
	}

	public static void clearPlacementMarks() {
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				// Clears only the two placement bits; ownership, passability and FRONT stay.
				flags[x][y] &= ~(PLACEABLE | HIGHLIGHTED);
			}
		}
	}

	public static boolean isCursorTile(int x, int y) {
		int type = GameScreen.placementType;
		int footWidth = footSize(type, GameScreen.facing, 0);
		int footHeight = footSize(type, GameScreen.facing, 1);
		return x >= GameScreen.tileColumn && x < GameScreen.tileColumn + footWidth && y >= GameScreen.tileRow
				&& y < GameScreen.tileRow + footHeight;
	}

	// can type stand with its origin on (x, y), facing GameScreen.facing? All cells must be free and in one
	// owned room (or any owned zone with outdoors); mark highlights the cells
	public static boolean canPlace(int x, int y, int type, boolean outdoors, boolean mark) {
		int footWidth = footSize(type, GameScreen.facing, 0);
		int footHeight = footSize(type, GameScreen.facing, 1);
		int zone = zoneAt(x, y);
		// zones are disjoint rectangles on the map: the footprint is in one zone when it fits inside the origin's zone
		boolean ok = zoneHas(zone, 2) && (outdoors || zoneHas(zone, 1)) && x + footWidth <= zones[zone][3]
				&& y + footHeight <= zones[zone][4];
		for (int dx = 0; dx < footWidth; dx++) {
			for (int dy = 0; dy < footHeight; dy++) {
				// Cells off the map are skipped; the zone bounds above already keep the footprint
				// on it.
				if (inside(x + dx, y + dy)) {
					if (pieces[x + dx][y + dy] != 0) {
						// The loop goes on after a failure, so mark still lights every cell.
						ok = false;
					}
					if (mark) {
						flags[x + dx][y + dy] |= HIGHLIGHTED;
					}
				}
			}
		}
		return ok;
	}

	public static void confirmPlacement() {
		int type = GameScreen.placementType;
		// Moving a building costs nothing.
		int cost = GameScreen.isBuildMode ? GameData.buildingDefs[type][7] : 0;
		if (!canPlace(GameScreen.tileColumn, GameScreen.tileRow, type, false, false)) {
			Sound.play(7);
			return;
		}
		// Money not yet booked in pendingMoney counts toward what can be spent.
		if (cost > GameScreen.budget + GameScreen.pendingMoney) {
			Sound.play(7);
			AudioEffects.vibrate();
			TurnPlanner.costBlink = 6;
			return;
		}
		if (GameScreen.isBuildMode) {
			addMoney(-cost);
			UnitTable.place(type, GameScreen.tileColumn, GameScreen.tileRow, UnitTable.getMaxStock(type), GameScreen.facing, -1);
			buildingsPlaced++;
			exitBuild();
		} else {
			UnitTable.place(type, GameScreen.tileColumn, GameScreen.tileRow, GameScreen.dragSourceStock, GameScreen.facing, -1);
			exitMove();
		}
		GameScreen.inputCooldown = 4;
		Sound.play(11);
	}

	// starts moving the selected building: it leaves the map and follows the cursor
	public static void startMovingBuilding(int type) {
		int slot = GameScreen.selectedSlot;
		// Origin, facing and stock are read before removeBuilding takes the building off the map
		// and out of UnitTable.
		GameScreen.dragSourceX = UnitTable.buildingSlots[1][slot];
		GameScreen.dragSourceY = UnitTable.buildingSlots[2][slot];
		GameScreen.dragSourceFacing = UnitTable.buildingSlots[5][slot] & 1;
		GameScreen.dragSourceStock = UnitTable.buildingSlots[7][slot];
		GameScreen.keepFacing = true;
		removeBuilding(GameScreen.dragSourceX, GameScreen.dragSourceY);
		// Set after the removal; setCursorBuilding(type, true) keeps it.
		GameScreen.facing = GameScreen.dragSourceFacing;
		setCursorBuilding(type, true);
		GameScreen.isMoveMode = true;
	}

	public static void exitBuild() {
		GameScreen.isBuildMode = false;
		MapRenderer.footprintCount = 0;
		clearPlacementMarks();
	}

	public static void exitMove() {
		GameScreen.isMoveMode = false;
		MapRenderer.footprintCount = 0;
		clearPlacementMarks();
	}

	public static void closeBuildMenu() {
		GameScreen.isBuildMenu = false;
	}

	// rebuilds the visibility and building layers from the zones and UnitTable.buildingSlots
	public static void refreshMap() {
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				pieces[x][y] = 0;
				tileSlots[x][y] = -1;
				orientations[x][y] = 0;
				// Placement marks and FRONT are wiped too; tileFrames are left as they were.
				flags[x][y] = PASSABLE;
				if (zoneHas(zoneAt(x, y), 2)) {
					flags[x][y] |= OWNED;
				}
			}
		}
		// UnitTable holds 100 building slots.
		for (int slot = 0; slot < 100; slot++) {
			int type = UnitTable.buildingSlots[0][slot];
			// Only slots with [8] < 0 are on the map; the others count only as parts
			// (recountBuildings).
			if (type > 0 && UnitTable.buildingSlots[8][slot] < 0) {
				int facing = UnitTable.buildingSlots[5][slot] & 1;
				int footWidth = footSize(type, facing, 0);
				int footHeight = footSize(type, facing, 1);
				for (int dx = 0; dx < footWidth; dx++) {
					for (int dy = 0; dy < footHeight; dy++) {
						// The front cell is the last one, at the footprint's far corner.
						markTile(UnitTable.buildingSlots[1][slot] + dx, UnitTable.buildingSlots[2][slot] + dy, slot, dx == 0 && dy == 0,
								dx == footWidth - 1 && dy == footHeight - 1);
					}
				}
			}
		}
	}

	// recounts the building counters from UnitTable.buildingSlots
	public static void recountBuildings() {
		for (int i = 0; i < UnitTable.buildingsPerType.length; i++) {
			UnitTable.buildingsPerType[i] = 0;
		}
		for (int i = 0; i < 24; i++) {
			UnitTable.partsPerKind[i] = 0;
			UnitTable.buildingsPerKind[i] = 0;
		}
		for (int slot = 0; slot < 100; slot++) {
			int type = UnitTable.buildingSlots[0][slot];
			if (type > 0) {
				// Every used slot counts as a part of its kind ([17]); only slots on the map count
				// as buildings.
				UnitTable.partsPerKind[GameData.buildingDefs[type][17]]++;
				if (UnitTable.buildingSlots[8][slot] < 0) {
					UnitTable.buildingsPerType[type]++;
					UnitTable.buildingsPerKind[GameData.buildingDefs[type][17]]++;
				}
			}
		}
	}

	public static void selectBuildingAt(int x, int y) {
		int slot = getBuildingSlot(x, y);
		if (slot < 0) {
			clearSelection();
			return;
		}
		int type = UnitTable.buildingSlots[0][slot];
		int facing = UnitTable.buildingSlots[5][slot] & 1;
		selectedX = UnitTable.buildingSlots[1][slot];
		selectedY = UnitTable.buildingSlots[2][slot];
		minX = selectedX;
		minY = selectedY;
		// Inclusive: a building 2 wide at x 5 has maxX 6.
		maxX = selectedX + footSize(type, facing, 0) - 1;
		maxY = selectedY + footSize(type, facing, 1) - 1;
	}

	public static void clearSelection() {
		selectedX = -1;
		selectedY = -1;
		minX = -1;
		minY = -1;
		maxX = -1;
		maxY = -1;
	}

	// money flows into the budget through GameScreen.pendingMoney
	public static void addMoney(int amount) {
		GameScreen.pendingMoney += amount;
		// Each call restarts the delay at 10.
		GameScreen.pendingMoneyDelay = 10;
	}

	// stat index += delta within 0..limit; the rating (GameScreen.rating) is the sum of the four stats
	public static void adjustStat(int delta, int index) {
		int value = GameScreen.ratingStats[index] + delta;
		if (value > GameScreen.ratingLimits[index]) {
			value = GameScreen.ratingLimits[index];
		}
		if (value < 0) {
			value = 0;
		}
		GameScreen.ratingStats[index] = value;
		GameScreen.rating = GameScreen.ratingStats[0] + GameScreen.ratingStats[1] + GameScreen.ratingStats[2]
				+ GameScreen.ratingStats[3];
	}

	// y0 before x0, y1 after x1, linear in between
	public static int computeRate(int x, int x0, int y0, int x1, int y1) {
		// x1 == x0 returns y0, so there is no division by zero.
		if (x <= x0 || x1 == x0) {
			return y0;
		}
		if (x >= x1) {
			return y1;
		}
		// Example: x 5 from (0, 100) to (10, 0) gives 0 + 5 * 100 / 10 = 50; the division
		// truncates.
		return y1 + (x1 - x) * (y0 - y1) / (x1 - x0);
	}

	// sale value of one use of a shop type; withGoods counts the best researched goods too
	public static int saleValue(int type, boolean withGoods) {
		int kind = GameData.buildingDefs[type][17];
		// Kind 3 is always shop 5; a negative shop means not a shop and a value of 0.
		int shop = kind == 3 ? 5 : UnitTable.shopTypeOf(kind);
		if (shop < 0) {
			return 0;
		}
		int value = GameData.shopTypes[shop][0];
		if (withGoods) {
			for (int i = 0; i < TurnPlanner.goodsCount; i++) {
				// goods[i][4] is the good's shop and [6] its value; only researched goods count.
				if (TurnPlanner.isResearched(2, i) && GameData.goods[i][4] == shop && GameData.goods[i][6] > value) {
					value = GameData.goods[i][6];
				}
			}
		}
		return value;
	}

	// steps from the entrance, 0..31
	public static int distanceToEntrance(int x, int y) {
		// Example: 20 steps gives 20, 40 steps gives 31.
		return Math.min(31, Math.abs(x - entranceX) + Math.abs(y - entranceY));
	}

	// goal of the stage: the rating reaches (stage + 1) / (3 * stages) of the sum of the four limits
	public static boolean isStageGoalReached() {
		int stages = GameData.levels[GameScreen.levelIndex][2];
		// the cheats (commands 11, 12) set completeStageCheat: the stage counts as reached once
		if (GameScreen.completeStageCheat && GameScreen.stageIndex < stages) {
			GameScreen.completeStageCheat = false;
			return true;
		}
		return GameScreen.stageIndex < stages
				&& GameScreen.rating * 3 * stages >= GameScreen.maxRating * (GameScreen.stageIndex + 1);
	}

	// opens message dialog id; # in the text is GameScreen.dialogPrice, % the wage, @ the job reward
	public static void showMessage(int id) {
		GameScreen.messageId = id;
		GameScreen.isDialogOpen = true;
		// -1 while the dialog is open; acceptDialog sets 1 (or 0 for message 15).
		GameScreen.confirmPhase = -1;
		GameScreen.dialogProgress = 100;
		String text = Strings.get(MESSAGE_TEXTS + id);
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// One-character placeholders; every occurrence is replaced.
			if (c == '#') {
				out.append(GameScreen.dialogPrice);
			} else if (c == '%') {
				out.append(GameScreen.dialogWage);
			} else if (c == '@') {
				out.append(SlotPool.lastReward);
			} else {
				out.append(c);
			}
		}
		ItemList box = GameScreen.messageBox;
		int[] row = new int[7];
		row[0] = 20;
		row[2] = Screen.fontHeight(1);
		row[3] = 1;
		row[4] = 0;
		row[5] = Screen.paletteColor(22);
		row[6] = 0;
		box.reset(box.width, 0, 0);
		box.addText(out.toString(), row);
		// The box is at most half the screen high; longer text scrolls from the top.
		box.setHeight(Math.min(box.getContentHeight(), Screen.screenHeight / 2));
		box.resetScroll();
	}

	// FIRE on an open dialog: the positive answer
	public static void acceptDialog() {
		switch (GameScreen.messageId) {
		case 1:
			// Chained messages return early, so the new dialog stays open and unconfirmed.
			showMessage(2);
			return;
		case 3:
			showMessage(31);
			return;
		case 4:
			// Pending money counts here too; without enough, the dialog still closes as confirmed.
			if (GameScreen.budget + GameScreen.pendingMoney >= GameScreen.dialogPrice) {
				int zone = GameScreen.zoneToBuy;
				addMoney(-GameScreen.dialogPrice);
				zones[zone][8] |= 2;
				for (int x = zones[zone][1]; x < zones[zone][3]; x++) {
					for (int y = zones[zone][2]; y < zones[zone][4]; y++) {
						flags[x][y] |= OWNED;
					}
				}
				// The floor layer is redrawn once the zone is owned.
				MapRenderer.drawFloor(MapRenderer.backgroundGraphics);
				Sound.play(11);
			} else {
				Sound.play(7);
			}
			break;
		case 5:
			removeBuilding(UnitTable.buildingSlots[1][GameScreen.selectedSlot], UnitTable.buildingSlots[2][GameScreen.selectedSlot]);
			addMoney(GameScreen.dialogPrice);
			break;
		case 6: {
			int staff = Units.units[GameScreen.applicantUnit][0] - 200;
			addMoney(-GameScreen.dialogPrice);
			CombatAi.staffStats[staff][1] = 4;
			GameScreen.profileStates[CombatAi.staffStats[staff][14]] = 4;
			GameScreen.staffPanelOpen = false;
			GameScreen.hasTarget = false;
			break;
		}
		case 7:
			// the dismissed staff member first leaves the building they man
			CombatAi.leaveWorkplace(GameScreen.trackedUnit);
			CombatAi.sendStaffAway(GameScreen.trackedUnit);
			GameScreen.staffPanelOpen = false;
			GameScreen.hasTarget = false;
			break;
		case 15:
			// Back to the main menu: the dialog closes and confirmPhase stays 0.
			GameScreen.confirmPhase = 0;
			GameScreen.dialogProgress = 0;
			GameScreen.isDialogOpen = false;
			HG.resetStack();
			HG.switchScreen(0);
			return;
		case 23:
		case 24:
			// run the job again
			SlotPool.slots[SlotPool.lastSlot][3] = 300;
			SlotPool.slots[SlotPool.lastSlot][4] = 0;
			break;
		default:
			break;
		}
		GameScreen.confirmPhase = 1;
	}

	public static boolean isHintShown(int bit) {
		return (GameScreen.shownHints & bit) != 0;
	}

	public static void markHintShown(int bit) {
		GameScreen.shownHints |= bit;
	}

	// hints only pop up over the plain map
	public static boolean hintsEnabled() {
		return !GameScreen.isDialogOpen && !isBusy() && !GameScreen.isDanceBattle && !GameScreen.isMusicBattle;
	}

	public static boolean isBusy() {
		return GameScreen.isBuildMenu || GameScreen.isBuildingPanel || GameScreen.isLookEditor || GameScreen.isInfoMode
				|| GameScreen.isStaffPick || GameScreen.staffPanelOpen;
	}

	public static void closeLookEditor() {
		GameScreen.isLookEditor = false;
		GameScreen.playerLook = Units.units[0][22];
		// the look is chosen: the next levels keep it and open with message 1
		GameScreen.lookPending = false;
	}

	public static void closeBuildingPanel() {
		GameScreen.isBuildingPanel = false;
		clearSelection();
	}

	public static void closeResearchList() {
		GameScreen.isResearchList = false;
	}

	public static void closeInfo() {
		GameScreen.isInfoMode = false;
	}

	// buys the marked restock for the selected shop and closes the panel
	public static void buyRestock() {
		for (int i = 0; i < TurnPlanner.restockCount; i++) {
			// One call per marked unit, each with the negated unit price.
			UnitTable.restockOne(GameScreen.selectedSlot, -TurnPlanner.restockPrice);
		}
		GameScreen.isInfoMode = false;
	}

	// ends staff targeting and returns the camera saved by TurnPlanner.listStaffProfiles
	public static void endStaffPick() {
		GameScreen.isStaffPick = false;
		GameScreen.staffPanelOpen = false;
		GameScreen.targetScrollX = GameScreen.savedScrollX;
		GameScreen.targetScrollY = GameScreen.savedScrollY;
		GameScreen.cursorX = GameScreen.savedCursorX;
		GameScreen.cursorY = GameScreen.savedCursorY;
	}
}
