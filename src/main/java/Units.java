// Units: the 35-row walker table (row 0 the player, visitors 100+i, staff 200+a), their walking, looks and the per-tick driver.
public final class Units
{
    // The walkers, one row each. [0] id (0 free, 1 player, 100+i visitor, 200+a staff), [1],[2] tile,
    // [3],[4] sub-tile offset in 1/32 tile, [5] walk mode (0 standing, 1 route to [8],[9], 2 spawn path),
    // [7] state timer, [8],[9] walk target, [12],[13] movement per tick, [14] state, [15] progress of the
    // current step in 1/32 tile, [16] age, [20] spawn path (path + 128 backwards + waypoint << 8),
    // [21] facing, [22] look, [25] building slot or -1, [26] bit 0 = not drawn.
    public static short[][] units;

    // Task badges by task code % 100: still frame in sprite 47, first frame in sprite 48, frame count.
    public static final int[][] badgeData =
    {
        {0, 0, 2}, {1, 2, 2}, {2, 4, 2}, {3, 6, 2}, {4, 8, 2}, {5, 10, 2}, {6, 12, 2}, {7, 14, 2}, {8, 16, 2},
        {9, 18, 2}, {10, 20, 2}, {11, 22, 2}, {12, 24, 2}, {13, 26, 2}, {14, 28, 2}, {15, 30, 2}, {16, 32, 2}
    };

    // Sub-tile distance a walker covers per tick (32 = one tile).
    private static final int SPEED = 4;
    // The player works like a staff member whose skills are all this value.
    private static final int PLAYER_SKILL = 50;
    // Steps 0..3 as MapRenderer reads the facing: +y, -x, -y, +x.
    private static final int[] STEP_X = {0, -1, 0, 1};
    private static final int[] STEP_Y = {1, 0, -1, 0};

    // Breadth-first search over the map's tiles (distance field from the target).
    private static short[] dist;
    private static short[] queue;

    // Clears the walker table and the visitor and staff records for a new level.
    public static void init()
    {
        // Each row holds 27 fields. Every field is 0 (a free row) except [25], which is -1 for no
        // building.
        units = new short[35][27];
        for (int i = 0; i < 35; ++i)
        {
            units[i][25] = -1;
        }
        // There are 25 visitor records and 10 staff records, matching visitor ids 100..124 and
        // staff ids 200..209.
        CombatAi.visitorStats = new short[25][28];
        CombatAi.staffStats = new short[10][16];
        // no row is under the marker of the staff member at the cursor any more
        GameScreen.trackedUnit = -1;
        GameScreen.hasTarget = false;
    }

    // Takes a free row for a visitor or staff member at (x, y) with the given look; returns the row.
    public static int createUnit(final int x, final int y, final int id, final int look)
    {
        // The search starts at row 1 because row 0 is the player's. The caller must make sure a
        // row is free; with all rows taken, the loop runs past the table and throws
        // ArrayIndexOutOfBoundsException.
        int row = 1;
        while (units[row][0] != 0)
        {
            ++row;
        }
        setUp(row, x, y, id, look);
        return row;
    }

    // Places the player (row 0) at the level's start tile.
    public static void placePlayer(final int x, final int y, final int look)
    {
        setUp(0, x, y, 1, look);
        DrawOrder.registerUnit(1);
    }

    private static void setUp(final int row, final int x, final int y, final int id, final int look)
    {
        final short[] u = units[row];
        for (int i = 0; i < u.length; ++i)
        {
            u[i] = 0;
        }
        u[0] = (short) id;
        u[1] = (short) x;
        u[2] = (short) y;
        // The target starts at the walker's own tile, so route() returns 4 and the walker stands
        // still until moveUnit is called.
        u[8] = (short) x;
        u[9] = (short) y;
        // Age starts at 10000; tickUnit counts it down and wraps it by 6000.
        u[16] = 10000;
        u[22] = (short) look;
        u[25] = -1;
    }

    // Removes a walker: frees its row, its visitor or staff record and its draw entry.
    public static void clearUnit(final int index)
    {
        final short id = units[index][0];
        if (id >= 100 && id < 200)
        {
            // Clearing [1] frees the record. A row already cleared has id 0 and changes no count.
            CombatAi.visitorStats[id - 100][1] = 0;
            --CombatAi.visitorCount;
        }
        if (id >= 200)
        {
            CombatAi.staffStats[id - 200][1] = 0;
            --CombatAi.staffCount;
        }
        DrawOrder.removeUnit(id);
        for (int i = 0; i < units[index].length; ++i)
        {
            units[index][i] = 0;
        }
        units[index][25] = -1;
    }

    // Starts a walk to (x, y). With followPath the walker follows the spawn path in [20] instead; otherwise it
    // routes over the passable tiles and the walk is refused (false) when (x, y) is off the map or unreachable.
    public static boolean moveUnit(final int index, final int x, final int y, final boolean followPath)
    {
        final short[] u = units[index];
        // An idle visitor or staff member that walks off leaves the building it was served or working at
        if (u[0] >= 100 && u[14] == 0 && u[25] >= 0)
        {
            if (u[0] < 200)
            {
                UnitTable.buildingSlots[3][u[25]] = 0;
            }
            else
            {
                UnitTable.buildingSlots[4][u[25]] = 0;
            }
            u[25] = -1;
        }
        if (!followPath && route(u[1], u[2], x, y) < 0)
        {
            return false;
        }
        u[8] = (short) x;
        u[9] = (short) y;
        // A refused walk returns before this point, leaving the previous mode and target
        // untouched.
        u[5] = (short) (followPath ? 2 : 1);
        return true;
    }

    // Sends a walker to a building's work spot with a time-out, and reserves the building for it.
    public static void orderUnit(final int index, final int slot, final int timeout)
    {
        // State 11 is the working state that arrive() sets.
        if (index == 0 && GameScreen.playerState == 11)
        {
            // The player leaves the building it works at
            UnitTable.buildingSlots[4][GameScreen.playerWorkSlot] = 0;
            GameScreen.playerState = 0;
        }
        // The result is not checked: state 10, the timer and the reservation are set even when the
        // route is refused.
        moveUnit(index, spotX(slot), spotY(slot), false);
        units[index][14] = 10;
        units[index][7] = (short) timeout;
        units[index][25] = (short) slot;
        if (units[index][0] >= 100 && units[index][0] < 200)
        {
            // A visitor only marks a free slot with 1. Staff always write 1. The player (id 1)
            // reserves nothing here; arrive() writes 2.
            if (UnitTable.buildingSlots[3][slot] == 0)
            {
                UnitTable.buildingSlots[3][slot] = 1;
            }
        }
        else if (units[index][0] >= 200)
        {
            UnitTable.buildingSlots[4][slot] = 1;
        }
    }

    // Puts a walker inside a building at once; shown = false hides it there, stop = true ends its walk.
    public static void moveUnitTo(final int index, final int x, final int y, final boolean shown, final boolean stop)
    {
        final short[] u = units[index];
        if (stop)
        {
            u[5] = 0;
        }
        place(index, x, y);
        if (shown)
        {
            // Bit 0 of [26] hides the walker; the other bits are kept.
            u[26] &= ~1;
        }
        else
        {
            u[26] |= 1;
        }
    }

    // Brings a walker out of its building again, onto the building's work spot, and shows it.
    public static void releaseUnit(final int index)
    {
        final short[] u = units[index];
        u[5] = 0;
        if (u[25] >= 0)
        {
            if (isStop(spotX(u[25]), spotY(u[25])))
            {
                place(index, spotX(u[25]), spotY(u[25]));
            }
            else
            {
                // The spot is off the map or blocked: the nearest tile a walker may stand on
                final int tile = nearestFree(u[1], u[2]);
                if (tile >= 0)
                {
                    // The tile is decoded with a stride of 128, matching nearestFree's x + y *
                    // 128.
                    place(index, tile % 128, tile / 128);
                }
            }
        }
        u[26] &= ~1;
    }

    // Holds a walker at the building that starts serving it: it stops and faces the building.
    public static void bindUnit(final int index, final int slot)
    {
        final short[] u = units[index];
        u[5] = 0;
        place(index, u[1], u[2]);
        final int dx = UnitTable.buildingSlots[1][slot] - u[1];
        final int dy = UnitTable.buildingSlots[2][slot] - u[2];
        if (dx != 0 || dy != 0)
        {
            // Ties go to the vertical facing. For dx = 2 and dy = -2 the result is facing 2 (-y).
            if (Math.abs(dy) >= Math.abs(dx))
            {
                u[21] = (short) (dy > 0 ? 0 : 2);
            }
            else
            {
                u[21] = (short) (dx < 0 ? 1 : 3);
            }
        }
    }

    // The staff record of the staff member at building slot, or -1.
    public static int findStaffAt(final int slot)
    {
        for (int i = 1; i < 35; ++i)
        {
            if (units[i][0] >= 200 && units[i][25] == slot)
            {
                return units[i][0] - 200;
            }
        }
        return -1;
    }

    // After the buildings changed: walkers left standing on a tile that a building now covers step off it.
    public static void refreshUnits()
    {
        for (int i = 0; i < 35; ++i)
        {
            final short[] u = units[i];
            // Walkers that are walking, or in states 11, 20 or 30, are left where they are. So are
            // walkers standing on a work spot.
            if (u[0] > 0 && u[5] == 0 && u[14] != 11 && u[14] != 20 && u[14] != 30
                    && !isFree(u[1], u[2]) && !isWorkSpot(u[1], u[2]))
            {
                final int tile = nearestFree(u[1], u[2]);
                if (tile >= 0)
                {
                    place(i, tile % 128, tile / 128);
                }
            }
        }
    }

    // The per-tick driver of one walker.
    public static void tickUnit(final int index)
    {
        if (index == 0)
        {
            // Once a tick (the player's row comes first): the entrance door is open while a walker is on or next to its tile
            MapManager.entranceDoorFrame = 0;
            // Positions are those from before this tick's moves for every row after the player.
            for (int i = 0; i < 35; ++i)
            {
                if (units[i][0] > 0 && MapManager.distanceToEntrance(units[i][1], units[i][2]) <= 1)
                {
                    MapManager.entranceDoorFrame = 1;
                }
            }
        }
        final short[] u = units[index];
        if (u[0] <= 0)
        {
            return;
        }
        // Age (also the walking animation's phase); kept positive, in steps of the 6-frame animation
        --u[16];
        if (u[16] < 0)
        {
            u[16] += 6000;
        }
        final boolean arrived = walk(index);

        if (u[0] >= 200 && u[1] == GameScreen.tileColumn && u[2] == GameScreen.tileRow)
        {
            // The staff member under the cursor gets the marker; FIRE then opens its panel
            GameScreen.trackedUnit = index;
            GameScreen.hasTarget = true;
        }
        if (u[0] >= 100 && u[0] < 200 && u[14] == 20 && u[25] >= 0 && UnitTable.buildingSlots[4][u[25]] == 0)
        {
            // A visitor waits at a building that nobody mans
            MapManager.visitorWaitsUnmanned = true;
        }

        // The timer counts down after the walk. For rows other than the player, the AI runs when
        // it reaches 0 or the walk has ended.
        if (u[7] > 0)
        {
            --u[7];
        }
        // The player never goes through CombatAi.
        if (index == 0)
        {
            if (arrived && u[14] == 10)
            {
                arrive();
            }
            if (GameScreen.playerState == 11)
            {
                work();
            }
            return;
        }
        if (u[7] <= 0 || arrived)
        {
            CombatAi.updateUnit(index);
        }
    }

    // ── The player's own work ──────────────────────────────────────────────

    // The player reached the building it was sent to: start working there.
    private static void arrive()
    {
        final short[] u = units[0];
        final int slot = u[25];
        u[14] = 0;
        u[25] = -1;
        // Arrival counts only on the building's own work spot. The reservation in [25] is dropped
        // either way.
        if (slot < 0 || u[1] != spotX(slot) || u[2] != spotY(slot))
        {
            return;
        }
        final int kind = GameData.buildingDefs[UnitTable.buildingSlots[0][slot]][17];
        if (kind == 9)
        {
            // Call back the staff candidate picked for this building
            if (GameScreen.playerWorkId >= 0)
            {
                CombatAi.spawnStaff(GameScreen.playerWorkId);
                GameScreen.playerWorkId = -1;
            }
            return;
        }
        final boolean research = (kind == 14 || kind == 15 || kind == 5) && GameScreen.playerWorkId >= 0;
        // A value of 2 marks the player working there. The player may take a building that staff
        // reserved with 1, but not one it already works at.
        if ((research || kind == 18 || kind == 19) && UnitTable.buildingSlots[4][slot] < 2)
        {
            GameScreen.playerState = 11;
            GameScreen.playerWorkSlot = slot;
            GameScreen.playerWorkKind = kind;
            UnitTable.buildingSlots[4][slot] = 2;
            if (kind == 18 || kind == 19)
            {
                // Kind 18 uses pool 0 and kind 19 uses pool 1.
                GameScreen.playerWorkId = SlotPool.allocSlot(0, kind - 18);
            }
        }
    }

    // Research and job progress of the working player, at the pace a staff member has (every 5th tick).
    private static void work()
    {
        if (GameScreen.tickCounter % 5 != 0)
        {
            return;
        }
        final int kind = GameScreen.playerWorkKind;
        final int id = GameScreen.playerWorkId;
        if (kind == 18 || kind == 19)
        {
            // Kind 18 settles 50 * 50 * 5 / 500 = 25. Kind 19 settles 50 * 75 * 5 / 500 = 37 after
            // integer division.
            SlotPool.settleSlot(GameScreen.playerWorkSlot, id, PLAYER_SKILL * (kind == 18 ? 50 : 75) * 5 / 500);
            return;
        }
        final int list = kind == 14 ? 0 : kind == 15 ? 1 : 2;
        final int[] timers = list == 0 ? TurnPlanner.danceMoveTimers : list == 1 ? TurnPlanner.songTimers : TurnPlanner.goodsTimers;
        // The isResearched check means a finished item shows no second message or sound.
        if (timers[id] <= 0)
        {
            TurnPlanner.setLastResearched(list, id);
            if (!TurnPlanner.isResearched(list, id))
            {
                MapManager.showMessage(18 + list);
                TurnPlanner.completeResearch(list, id);
                Sound.play(22);
            }
            UnitTable.buildingSlots[4][GameScreen.playerWorkSlot] = 0;
            GameScreen.playerState = 0;
            GameScreen.playerWorkSlot = -1;
            GameScreen.playerWorkKind = -1;
            GameScreen.pendingTargetX = -1;
            GameScreen.playerWorkId = -1;
        }
        else if (!TurnPlanner.isResearched(list, id))
        {
            // Each call subtracts (50 + 50) * 5 = 500, once every 5th tick.
            timers[id] -= (PLAYER_SKILL + PLAYER_SKILL) * 5;
            // During a battle the timer is held at 1, so research never completes until the battle
            // ends.
            if ((GameScreen.isMusicBattle || GameScreen.isDanceBattle) && timers[id] <= 0)
            {
                timers[id] = 1;
            }
        }
    }

    // ── Walking ────────────────────────────────────────────────────────────

    // Moves a walker on by one tick; true when its walk ended in this tick.
    private static boolean walk(final int index)
    {
        final short[] u = units[index];
        boolean ended = false;
        // Steps are chosen only at a tile centre ([15] == 0). A new target therefore takes effect
        // after the current step ends.
        if (u[5] != 0 && u[15] == 0)
        {
            // At the centre of a tile: choose the next step, or stop
            final int step = u[5] == 2 ? pathStep(u) : route(u[1], u[2], u[8], u[9]);
            // Both 4 (already there) and -1 (unreachable) end the walk and report it as ended.
            if (step < 0 || step > 3)
            {
                u[5] = 0;
                u[12] = 0;
                u[13] = 0;
                ended = true;
            }
            else
            {
                u[12] = (short) (STEP_X[step] * SPEED);
                u[13] = (short) (STEP_Y[step] * SPEED);
            }
        }
        if (u[12] != 0 || u[13] != 0)
        {
            final int dx = u[12] > 0 ? 1 : u[12] < 0 ? -1 : 0;
            final int dy = u[13] > 0 ? 1 : u[13] < 0 ? -1 : 0;
            final int before = u[15];
            u[15] += SPEED;
            // At SPEED 4 a tile takes 8 ticks. The tile coordinates change at 16, on the 4th tick,
            // so draw order is re-sorted once per step.
            if (before < 16 && u[15] >= 16)
            {
                // Half-way: the walker now stands on the next tile
                u[1] += dx;
                u[2] += dy;
                DrawOrder.sort();
            }
            // Before half-way the offset runs 4..12 towards the next tile; after half-way it runs
            // -16..-4 back from the new tile. For example, [15] = 20 gives -12.
            final int off = u[15] < 16 ? u[15] : u[15] - 32;
            u[3] = (short) (dx * off);
            u[4] = (short) (dy * off);
            if (u[15] >= 32)
            {
                u[15] = 0;
                u[3] = 0;
                u[4] = 0;
                // Movement is cleared only at a centre, so a stopped walker first finishes its
                // step.
                if (u[5] == 0)
                {
                    u[12] = 0;
                    u[13] = 0;
                }
            }
        }
        return ended;
    }

    // Next step along the spawn path in [20], or -1 when its last waypoint is reached.
    private static int pathStep(final short[] u)
    {
        final byte[] path = GameData.entrancePaths[GameScreen.levelIndex][u[20] & 127];
        final boolean back = (u[20] & 128) != 0;
        int point = u[20] >> 8;
        // Every waypoint the walker already stands on is skipped. Running off either end of the
        // path returns -1.
        while (u[1] == path[point * 2] && u[2] == path[point * 2 + 1])
        {
            point += back ? -1 : 1;
            if (point < 0 || point * 2 >= path.length)
            {
                return -1;
            }
            // This keeps the low byte (path and direction) and replaces the waypoint number.
            u[20] = (short) ((u[20] & 255) + (point << 8));
        }
        final int dx = path[point * 2] - u[1];
        final int dy = path[point * 2 + 1] - u[2];
        // The walker closes the x gap before the y gap.
        if (dx != 0)
        {
            return dx < 0 ? 1 : 3;
        }
        return dy > 0 ? 0 : 2;
    }

    // Sets a walker down on tile (x, y), standing still at its centre.
    private static void place(final int index, final int x, final int y)
    {
        final short[] u = units[index];
        u[1] = (short) x;
        u[2] = (short) y;
        u[3] = 0;
        u[4] = 0;
        u[12] = 0;
        u[13] = 0;
        u[15] = 0;
        DrawOrder.sort();
    }

    // The work spot of a building: its origin plus the type's offset, swapped when the building is turned.
    private static int spotX(final int slot)
    {
        final int def = UnitTable.buildingSlots[0][slot];
        // Bit 0 of [5] swaps offsets 20 and 21, so a spot at (+2, +1) becomes (+1, +2) when the
        // building is turned.
        return UnitTable.buildingSlots[1][slot]
                + GameData.buildingDefs[def][(UnitTable.buildingSlots[5][slot] & 1) == 1 ? 21 : 20];
    }

    private static int spotY(final int slot)
    {
        final int def = UnitTable.buildingSlots[0][slot];
        return UnitTable.buildingSlots[2][slot]
                + GameData.buildingDefs[def][(UnitTable.buildingSlots[5][slot] & 1) == 1 ? 20 : 21];
    }

    // A tile a walker may cross: on the map, in an owned zone, with no building (MapManager keeps building tiles impassable).
    private static boolean isFree(final int x, final int y)
    {
        return MapManager.isOwned(x, y) && MapManager.isPassable(x, y);
    }

    // A building tile that is some building's work spot (walkers may end a walk there).
    private static boolean isWorkSpot(final int x, final int y)
    {
        for (int s = 0; s < 100; ++s)
        {
            if (UnitTable.buildingSlots[0][s] > 0 && spotX(s) == x && spotY(s) == y)
            {
                return true;
            }
        }
        return false;
    }

    // A tile a walk may end on: free, or a work spot in an owned zone (both are on the map).
    private static boolean isStop(final int x, final int y)
    {
        // && binds tighter than ||, so ownership is checked only for the work-spot case.
        return isFree(x, y) || MapManager.isOwned(x, y) && isWorkSpot(x, y);
    }

    // No wall between two neighbouring tiles (door pieces 6..9 of a wall let walkers through).
    private static boolean isOpen(final int ax, final int ay, final int bx, final int by)
    {
        final int wall;
        if (by < ay)
        {
            // A tile's north wall separates it from the tile above. Moving up reads the source's
            // wall, moving down reads the target's. West walls work the same way.
            wall = MapManager.getNorthWall(ax, ay);
        }
        else if (by > ay)
        {
            wall = MapManager.getNorthWall(bx, by);
        }
        else if (bx < ax)
        {
            wall = MapManager.getWestWall(ax, ay);
        }
        else
        {
            wall = MapManager.getWestWall(bx, by);
        }
        // A wall of 16 lets walkers through (piece 6); a wall of 15 blocks them.
        return wall <= 0 || wall % 10 >= 6;
    }

    // First step (0..3) of a shortest route from (sx, sy) to (tx, ty), 4 when already there,
    // -1 when the target is off the map, not walkable or not reachable.
    private static int route(final int sx, final int sy, final int tx, final int ty)
    {
        final int w = MapManager.mapWidth;
        final int h = MapManager.mapHeight;
        // The target must be a stop tile. The start need not be free, so a walker on a building's
        // work spot can still leave.
        if (!isStop(tx, ty))
        {
            return -1;
        }
        if (sx == tx && sy == ty)
        {
            return 4;
        }
        // The buffers only grow and are reused. Cells are stored as short, so w * h must stay
        // below 32768.
        if (dist == null || dist.length < w * h)
        {
            dist = new short[w * h];
            queue = new short[w * h];
        }
        for (int i = 0; i < w * h; ++i)
        {
            dist[i] = -1;
        }
        int head = 0;
        int tail = 0;
        dist[ty * w + tx] = 0;
        queue[tail++] = (short) (ty * w + tx);
        while (head < tail)
        {
            final int cell = queue[head++];
            final int cx = cell % w;
            final int cy = cell / w;
            for (int d = 0; d < 4; ++d)
            {
                final int nx = cx + STEP_X[d];
                final int ny = cy + STEP_Y[d];
                if (nx < 0 || ny < 0 || nx >= w || ny >= h || dist[ny * w + nx] >= 0 || !isOpen(cx, cy, nx, ny))
                {
                    continue;
                }
                // The search runs outward from the target, so the first time it meets the start
                // gives the first step directly. The start is checked before isFree; only free
                // tiles are expanded.
                if (nx == sx && ny == sy)
                {
                    // The walker steps from (nx, ny) towards (cx, cy): the opposite of d
                    return (d + 2) & 3;
                }
                if (isFree(nx, ny))
                {
                    dist[ny * w + nx] = (short) (dist[cell] + 1);
                    queue[tail++] = (short) (ny * w + nx);
                }
            }
        }
        return -1;
    }

    // The closest tile (x + y * 128) a walker may stand on, by rings around (x, y); -1 if none.
    private static int nearestFree(final int x, final int y)
    {
        final int w = MapManager.mapWidth;
        final int h = MapManager.mapHeight;
        // Rings are scanned row by row, so among tiles at equal ring distance the one found first
        // wins. Tiles off the map fail isFree.
        for (int r = 1; r < w + h; ++r)
        {
            for (int dy = -r; dy <= r; ++dy)
            {
                for (int dx = -r; dx <= r; ++dx)
                {
                    final int nx = x + dx;
                    final int ny = y + dy;
                    if ((Math.abs(dx) == r || Math.abs(dy) == r) && isFree(nx, ny))
                    {
                        return nx + ny * 128;
                    }
                }
            }
        }
        return -1;
    }

    // ── Looks ──────────────────────────────────────────────────────────────

    // The look code of a walker: family (0 visitors and player, 1 staff), head, body and legs.
    public static int encodeLook(final int family, final int head, final int body, final int legs)
    {
        // Each part takes 4 bits (0..15). For example, encodeLook(1, 2, 3, 4) = 0x1234 = 4660.
        return (family << 12) + (head << 8) + (body << 4) + legs;
    }

    public static int getLookFamily(final int code)
    {
        return code >> 12 & 15;
    }

    public static int getLookHead(final int code)
    {
        return code >> 8 & 15;
    }

    public static int getLookBody(final int code)
    {
        return code >> 4 & 15;
    }

    public static int getLookLegs(final int code)
    {
        return code & 15;
    }

    // The look code of a staff profile's look number: head, body and legs counted through the staff options.
    public static int staffLook(final int look)
    {
        final int[] range = GameScreen.lookOptionCounts[1];
        // Look is read in mixed radix: head + body * r0 + legs * r0 * r1. With counts {3, 4, 2},
        // look 17 gives head 2, body 1 and legs 1.
        return encodeLook(1, look % range[0], look / range[0] % range[1], look / (range[0] * range[1]) % range[2]);
    }

    // Applies the look chosen in the look editor to the player.
    public static void applyPlayerLook()
    {
        GameScreen.playerLook = encodeLook(0, GameScreen.lookChoices[0], GameScreen.lookChoices[1], GameScreen.lookChoices[2]);
        units[0][22] = (short) GameScreen.playerLook;
    }
}
