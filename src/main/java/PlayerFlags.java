// PlayerFlags: what outlives a run (completed levels, save slots, records, settings) in MIDP record stores.
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps what survives between runs in MIDP record stores, each holding one record built with a
 * DataOutputStream. The progress store holds a version, the completed-level bits, the used-slot
 * bits, the best score and one free-mode record per level; each slot store holds a whole game; the
 * settings store holds a byte array. Restoring a game takes two calls in order: loadSlot reads the
 * scalar state through the static pending stream, and after the level has started,
 * loadPendingState reads the world from that same stream. Every array is written as its length and
 * then its values, so each writer and its reader must list the same fields in the same order and
 * with the same types.
 */
public final class PlayerFlags {
    // one bit per completed campaign level 0..GameScreen.lastLevel
    public static int completedLevels;
    // bit 1 << slot while save slot `slot` holds a game: 0 free mode, 1 campaign save, 2 campaign autosave
    public static int savedSlots;
    // the best campaign result as stored (fewest rounds, -1 = none)
    public static int savedScore = -1;
    // the next GameScreen.loadLevel(0) restores slot restoreSlot instead of starting afresh
    public static boolean restorePending;
    public static int restoreSlot;

    private static final String PROGRESS_STORE = "progress";
    /**
     * A prefix, not a full name: the slot number is appended, giving one store per slot, such as
     * the store for slot 1 named "slot1".
     */
    private static final String SLOT_STORE = "slot";
    private static final String SETTINGS_STORE = "settings";
    /**
     * Only the progress record starts with this number, and loadProgress drops any record whose
     * first int differs; slot and settings records carry no version of their own.
     */
    private static final int VERSION = 1;

    // the slot being restored: loadSlot reads its first part, loadPendingState the rest
    private static DataInputStream pending;

    /**
     * Only looks for the progress store by name, so a store that exists but cannot be read still
     * counts; loadProgress is what rejects bad content.
     */
    public static boolean hasSaveData() {
        // MIDP returns null, not an empty array, when this MIDlet owns no record stores, which is
        // why the null test is needed.
        String[] names = RecordStore.listRecordStores();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(PROGRESS_STORE)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Fresh store: no completed levels, no saved games, no records.
    public static void createSave() {
        // Resets the fields first so that the writeProgress below stores the empty state; that
        // includes GameScreen.bestScore, which writeProgress copies into savedScore.
        clear();
        // Slots 0 to 2 are the free-mode, campaign and autosave slots listed for savedSlots.
        for (int slot = 0; slot < 3; slot++) {
            try {
                // deleteRecordStore throws RecordStoreNotFoundException, a subclass of
                // RecordStoreException, for a slot that never held a store.
                RecordStore.deleteRecordStore(SLOT_STORE + slot);
            } catch (RecordStoreException e) {
                // the slot had no store
            }
        }
        writeProgress();
    }

    // Reads the progress store; false (and a cleared state) when it is missing, unreadable or of another version.
    public static boolean loadProgress() {
        try {
            // Throws when the store is missing, and a record cut short ends in an EOFException;
            // both reach the catch below, which clears the state.
            DataInputStream in = read(PROGRESS_STORE);
            if (in.readInt() != VERSION) {
                clear();
                return false;
            }
            completedLevels = in.readInt();
            savedSlots = in.readInt();
            savedScore = in.readInt();
            // The array takes the length stored in the record, while clear sizes it as
            // GameScreen.lastLevel + 1.
            GameScreen.freeModeBestDays = getInts(in);
            // Copies the stored best into GameScreen so that the next writeProgress, which reads
            // bestScore back, stores the same value.
            GameScreen.bestScore = savedScore;
            return true;
        } catch (Exception e) {
            clear();
            return false;
        }
    }

    public static void saveProgress() {
        // Writes the same record as saveScore but without the free-mode record update.
        writeProgress();
    }

    // Stores the campaign best (GameScreen.bestScore) and, when a free-mode round has just ended,
    // the map's record: the most rounds survived on it.
    public static void saveScore() {
        // Rounds survived are dayNumber - 1, and only a strictly larger count replaces the record:
        // with dayNumber 8 and a stored 5 the record becomes 7, while dayNumber 6 against a stored
        // 5 leaves it at 5.
        if (GameScreen.inFreeMode && GameScreen.dayEnded && GameScreen.dayNumber - 1 > GameScreen.freeModeBestDays[GameScreen.levelIndex]) {
            GameScreen.freeModeBestDays[GameScreen.levelIndex] = GameScreen.dayNumber - 1;
        }
        writeProgress();
    }

    // Saves the running game into slot `slot` and marks the slot as used.
    public static void saveGame(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The state goes first and the world second in one record, the order in which loadSlot
            // and then loadPendingState read them back.
            writeState(out);
            writeWorld(out);
            out.flush();
            write(SLOT_STORE + slot, bytes.toByteArray());
            // Slot bits are set only after the write has succeeded: saving to slot 2 ORs in 1 << 2
            // = 4. If an exception occurs, savedSlots keeps its old value.
            savedSlots |= 1 << slot;
            // The progress store is rewritten so that the new slot bit survives a restart; this
            // also stores the current best score.
            writeProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Restores the scalar state of slot `slot` (level and mode first); the world follows in loadPendingState.
    public static void loadSlot(int slot) {
        try {
            // The record is held in memory, so the stream stays readable after read has closed the
            // store and until loadPendingState is called.
            pending = read(SLOT_STORE + slot);
            // Consumes exactly the part that writeState produced, which leaves the stream
            // positioned at the start of the world data.
            readState(pending);
        } catch (Exception e) {
            // Drops the stream so that loadPendingState returns without reading from an unknown
            // position.
            pending = null;
            e.printStackTrace();
        }
    }

    // Restores buildings, map, walkers and visitor/staff records after MapManager.startLevel(..., true).
    public static void loadPendingState() {
        // With no successful loadSlot before it, the freshly started level is left as it is.
        if (pending == null) {
            return;
        }
        try {
            readWorld(pending);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even after a failure, so a second call never reads the same stream again.
        pending = null;
    }

    // Overwrites the defaults in `settings` (HG's settings by id) with the stored ones, if any.
    public static void loadSettings(byte[] settings) {
        try {
            // The record holds the array as its length and then its bytes, the format written by
            // saveSettings.
            byte[] stored = getBytes(read(SETTINGS_STORE));
            // Copies the shorter of the two lengths: 5 stored bytes into an 8-byte array replace
            // bytes 0 to 4 and keep the last 3 defaults, while extra stored bytes are ignored.
            System.arraycopy(stored, 0, settings, 0, Math.min(stored.length, settings.length));
        } catch (RecordStoreNotFoundException e) {
            // nothing stored yet: the defaults stay
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the whole array; loadSettings later copies back only as much as the caller's array
     * holds.
     */
    public static void saveSettings(byte[] settings) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            put(out, settings);
            out.flush();
            write(SETTINGS_STORE, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clear() {
        completedLevels = 0;
        savedSlots = 0;
        savedScore = -1;
        GameScreen.bestScore = -1;
        // One entry per level index from 0 to lastLevel, so a fresh save has a record of 0 rounds
        // on every map.
        GameScreen.freeModeBestDays = new int[GameScreen.lastLevel + 1];
    }

    private static void writeProgress() {
        // Each write of the progress record takes the best score from GameScreen, so savedScore
        // always matches what was just stored.
        savedScore = GameScreen.bestScore;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The order of these writes must match the reads in loadProgress field for field.
            out.writeInt(VERSION);
            out.writeInt(completedLevels);
            out.writeInt(savedSlots);
            out.writeInt(savedScore);
            put(out, GameScreen.freeModeBestDays);
            out.flush();
            write(PROGRESS_STORE, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Level, mode, stage, day and round, money, stats, look, hints, research, job slots.
    private static void writeState(DataOutputStream out) throws IOException {
        // Each write here has a matching read at the same position in readState, with the same
        // type (writeInt with readInt, writeBoolean with readBoolean, put with the matching get).
        // A field added to only one of the two methods shifts every field after it.
        out.writeInt(GameScreen.levelIndex);
        out.writeBoolean(GameScreen.inCampaign);
        out.writeBoolean(GameScreen.inFreeMode);
        out.writeBoolean(GameScreen.firstLevelFlag);
        out.writeInt(GameScreen.shownHints);
        out.writeInt(MapManager.buildingsPlaced);
        out.writeInt(GameScreen.stageIndex);
        out.writeInt(GameScreen.lastStageIndex);
        out.writeInt(GameScreen.dayLimit);
        out.writeInt(GameScreen.blinkPeriod);
        out.writeInt(GameScreen.rating);
        out.writeInt(GameScreen.dayNumber);
        out.writeInt(GameScreen.dayTimer);
        out.writeInt(GameScreen.campaignDays);
        out.writeInt(GameScreen.tickCountdown);
        out.writeInt(GameScreen.debtDays);
        out.writeInt(GameScreen.budget);
        out.writeInt(GameScreen.pendingMoney);
        out.writeInt(GameScreen.pendingMoneyDelay);
        out.writeInt(GameScreen.spawnCountdown);
        out.writeInt(GameScreen.spawnDelay);
        out.writeInt(GameScreen.tileVariant);
        out.writeInt(GameScreen.shotCount);
        out.writeInt(GameScreen.roundScore);
        out.writeInt(GameScreen.killCount);
        out.writeInt(GameScreen.scoreDelta);
        out.writeInt(GameScreen.comboCount);
        out.writeInt(GameScreen.pendingHits);
        out.writeInt(GameScreen.menuSelection);
        out.writeInt(GameScreen.idleTimer);
        out.writeInt(GameScreen.prevMenuSelection);
        out.writeInt(GameScreen.effectTimer);
        out.writeInt(GameScreen.shakeTimer);
        out.writeInt(GameScreen.flashTimer);
        out.writeInt(GameScreen.pulseTimer);
        out.writeInt(GameScreen.stunTimer);
        out.writeInt(GameScreen.slowTimer);
        out.writeInt(GameScreen.animPhase);
        out.writeInt(GameScreen.hitsTaken);
        out.writeInt(GameScreen.movesLearned);
        out.writeInt(GameScreen.songsLearned);
        out.writeInt(GameScreen.goodsInvented);
        out.writeInt(GameScreen.playerDanceWins);
        out.writeInt(GameScreen.jobEarnings);
        out.writeInt(GameScreen.lastMoveResearched);
        out.writeInt(GameScreen.lastSongResearched);
        out.writeInt(GameScreen.lastGoodsResearched);
        out.writeInt(GameScreen.playerMusicWins);
        out.writeInt(GameScreen.musicLosses);
        out.writeInt(GameScreen.scrollX);
        out.writeInt(GameScreen.scrollY);
        out.writeInt(GameScreen.cursorX);
        out.writeInt(GameScreen.cursorY);
        out.writeInt(GameScreen.targetScrollX);
        out.writeInt(GameScreen.targetScrollY);
        out.writeInt(GameScreen.viewCenterX);
        out.writeInt(GameScreen.viewCenterY);
        // Int arrays use put(int[]), which getInts reads back; SlotPool.slots below is an int[][]
        // read by getInts2.
        put(out, GameScreen.lookChoices);
        out.writeInt(GameScreen.lookPart);
        out.writeInt(GameScreen.playerLook);
        put(out, GameScreen.ratingStats);
        put(out, TurnPlanner.danceMoveTimers);
        put(out, TurnPlanner.songTimers);
        put(out, TurnPlanner.goodsTimers);
        out.writeInt(TurnPlanner.danceMoveCount);
        out.writeInt(TurnPlanner.songCount);
        out.writeInt(TurnPlanner.goodsCount);
        put(out, SlotPool.slots);
        put(out, SlotPool.kindCounts);
        put(out, SlotPool.itemCounts);
    }

    private static void readState(DataInputStream in) throws IOException {
        // The level and the mode are read first; the remaining fields are assigned one by one in
        // the order writeState wrote them.
        GameScreen.levelIndex = in.readInt();
        GameScreen.inCampaign = in.readBoolean();
        GameScreen.inFreeMode = in.readBoolean();
        GameScreen.firstLevelFlag = in.readBoolean();
        GameScreen.shownHints = in.readInt();
        MapManager.buildingsPlaced = in.readInt();
        GameScreen.stageIndex = in.readInt();
        GameScreen.lastStageIndex = in.readInt();
        GameScreen.dayLimit = in.readInt();
        GameScreen.blinkPeriod = in.readInt();
        GameScreen.rating = in.readInt();
        GameScreen.dayNumber = in.readInt();
        GameScreen.dayTimer = in.readInt();
        GameScreen.campaignDays = in.readInt();
        GameScreen.tickCountdown = in.readInt();
        GameScreen.debtDays = in.readInt();
        GameScreen.budget = in.readInt();
        GameScreen.pendingMoney = in.readInt();
        GameScreen.pendingMoneyDelay = in.readInt();
        GameScreen.spawnCountdown = in.readInt();
        GameScreen.spawnDelay = in.readInt();
        GameScreen.tileVariant = in.readInt();
        GameScreen.shotCount = in.readInt();
        GameScreen.roundScore = in.readInt();
        GameScreen.killCount = in.readInt();
        GameScreen.scoreDelta = in.readInt();
        GameScreen.comboCount = in.readInt();
        GameScreen.pendingHits = in.readInt();
        GameScreen.menuSelection = in.readInt();
        GameScreen.idleTimer = in.readInt();
        GameScreen.prevMenuSelection = in.readInt();
        GameScreen.effectTimer = in.readInt();
        GameScreen.shakeTimer = in.readInt();
        GameScreen.flashTimer = in.readInt();
        GameScreen.pulseTimer = in.readInt();
        GameScreen.stunTimer = in.readInt();
        GameScreen.slowTimer = in.readInt();
        GameScreen.animPhase = in.readInt();
        GameScreen.hitsTaken = in.readInt();
        GameScreen.movesLearned = in.readInt();
        GameScreen.songsLearned = in.readInt();
        GameScreen.goodsInvented = in.readInt();
        GameScreen.playerDanceWins = in.readInt();
        GameScreen.jobEarnings = in.readInt();
        GameScreen.lastMoveResearched = in.readInt();
        GameScreen.lastSongResearched = in.readInt();
        GameScreen.lastGoodsResearched = in.readInt();
        GameScreen.playerMusicWins = in.readInt();
        GameScreen.musicLosses = in.readInt();
        GameScreen.scrollX = in.readInt();
        GameScreen.scrollY = in.readInt();
        GameScreen.cursorX = in.readInt();
        GameScreen.cursorY = in.readInt();
        GameScreen.targetScrollX = in.readInt();
        GameScreen.targetScrollY = in.readInt();
        GameScreen.viewCenterX = in.readInt();
        GameScreen.viewCenterY = in.readInt();
        GameScreen.lookChoices = getInts(in);
        GameScreen.lookPart = in.readInt();
        GameScreen.playerLook = in.readInt();
        GameScreen.ratingStats = getInts(in);
        TurnPlanner.danceMoveTimers = getInts(in);
        TurnPlanner.songTimers = getInts(in);
        TurnPlanner.goodsTimers = getInts(in);
        TurnPlanner.danceMoveCount = in.readInt();
        TurnPlanner.songCount = in.readInt();
        TurnPlanner.goodsCount = in.readInt();
        SlotPool.slots = getInts2(in);
        SlotPool.kindCounts = getInts(in);
        SlotPool.itemCounts = getInts(in);
    }

    // Building slots, the map's zones and tile layers, the walkers, the visitor and staff records.
    private static void writeWorld(DataOutputStream out) throws IOException {
        // The UnitTable and zone arrays are byte arrays and byte matrices, while the walker and
        // visitor/staff tables are short matrices; readWorld uses the matching getter for each.
        put(out, UnitTable.buildingsPerType);
        put(out, UnitTable.partsPerKind);
        put(out, UnitTable.buildingsPerKind);
        put(out, UnitTable.buildingSlots);
        out.writeInt(UnitTable.slotCursor);
        put(out, MapManager.zones);
        out.writeInt(MapManager.zoneCount);
        put(out, Units.units);
        put(out, CombatAi.visitorStats);
        put(out, CombatAi.staffStats);
        out.writeInt(CombatAi.visitorCount);
        out.writeInt(CombatAi.staffCount);
        put(out, GameScreen.profileStates);
    }

    private static void readWorld(DataInputStream in) throws IOException {
        // The building arrays and the zones must be read before refreshMap, which rebuilds the
        // tile layers from them; units and records come after it.
        UnitTable.buildingsPerType = getBytes(in);
        UnitTable.partsPerKind = getBytes(in);
        UnitTable.buildingsPerKind = getBytes(in);
        UnitTable.buildingSlots = getBytes2(in);
        UnitTable.slotCursor = in.readInt();
        MapManager.zones = getBytes2(in);
        MapManager.zoneCount = in.readInt();
        // the bought zones and the buildings give the visibility and building tile layers back
        MapManager.refreshMap();
        Units.units = getShorts2(in);
        CombatAi.visitorStats = getShorts2(in);
        CombatAi.staffStats = getShorts2(in);
        CombatAi.visitorCount = in.readInt();
        CombatAi.staffCount = in.readInt();
        GameScreen.profileStates = getBytes(in);
    }

    /**
     * The store is opened without creating it, so a missing store throws
     * RecordStoreNotFoundException instead of leaving an empty store behind.
     */
    private static DataInputStream read(String name) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            // The record is copied into a byte array before the store closes, so the returned
            // stream does not depend on the open store.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Keeps one record per store: the first write adds it, and in a new store record ids start at
     * 1; every later write replaces record 1 in place.
     */
    private static void write(String name, byte[] data) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            // The store is opened with create set to true, so it may be new and empty here, which
            // is why the record count is checked.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    // Array helpers: the length, then the values.
    private static void put(DataOutputStream out, int[] a) throws IOException {
        // The length comes first as a 4-byte int so that the reader can size the array before
        // reading the values.
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeInt(a[i]);
        }
    }

    /**
     * Each value takes 2 bytes after the 4-byte length: {3, -1} becomes 4 + 2 * 2 = 8 bytes.
     */
    private static void put(DataOutputStream out, short[] a) throws IOException {
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeShort(a[i]);
        }
    }

    private static void put(DataOutputStream out, byte[] a) throws IOException {
        out.writeInt(a.length);
        // The bytes are written in one block; getBytes reads them back the same way with
        // readFully.
        out.write(a);
    }

    private static void put(DataOutputStream out, int[][] a) throws IOException {
        // The outer length is written first, then each row with its own length, so rows of
        // different lengths are restored exactly.
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++) {
            put(out, a[i]);
        }
    }

    private static void put(DataOutputStream out, short[][] a) throws IOException {
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++) {
            put(out, a[i]);
        }
    }

    private static void put(DataOutputStream out, byte[][] a) throws IOException {
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++) {
            put(out, a[i]);
        }
    }

    private static int[] getInts(DataInputStream in) throws IOException {
        // A negative stored length throws NegativeArraySizeException, which falls into the catch
        // (Exception) blocks of loadProgress and loadSlot like any other read error.
        int[] a = new int[in.readInt()];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readInt();
        }
        return a;
    }

    private static short[] getShorts(DataInputStream in) throws IOException {
        short[] a = new short[in.readInt()];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readShort();
        }
        return a;
    }

    private static byte[] getBytes(DataInputStream in) throws IOException {
        byte[] a = new byte[in.readInt()];
        // Throws EOFException when the record ends before the stated length, instead of returning
        // a partly filled array.
        in.readFully(a);
        return a;
    }

    private static int[][] getInts2(DataInputStream in) throws IOException {
        // Only the outer array is created here; getInts then sizes and fills each row from its own
        // stored length.
        int[][] a = new int[in.readInt()][];
        for (int i = 0; i < a.length; i++) {
            a[i] = getInts(in);
        }
        return a;
    }

    private static short[][] getShorts2(DataInputStream in) throws IOException {
        short[][] a = new short[in.readInt()][];
        for (int i = 0; i < a.length; i++) {
            a[i] = getShorts(in);
        }
        return a;
    }

    private static byte[][] getBytes2(DataInputStream in) throws IOException {
        byte[][] a = new byte[in.readInt()][];
        for (int i = 0; i < a.length; i++) {
            a[i] = getBytes(in);
        }
        return a;
    }
}
