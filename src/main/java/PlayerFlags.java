// PlayerFlags: what outlives a run (completed levels, save slots, records, settings) in MIDP record stores.
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PlayerFlags {
    // one bit per completed campaign level 0..GameScreen.maxSlots
    public static int completedLevels;
    // bit 1 << slot while save slot `slot` holds a game: 0 free mode, 1 campaign save, 2 campaign autosave
    public static int flags;
    // the best campaign result as stored (fewest rounds, -1 = none)
    public static int savedScore = -1;
    // the next GameScreen.loadLevel(0) restores slot slotIndex instead of starting afresh
    public static boolean pendingSlot;
    public static int slotIndex;

    private static final String PROGRESS_STORE = "progress";
    private static final String SLOT_STORE = "slot";
    private static final String SETTINGS_STORE = "settings";
    private static final int VERSION = 1;

    // the slot being restored: loadSlot reads its first part, loadPendingState the rest
    private static DataInputStream pending;

    public static boolean hasSaveData() {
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
        clear();
        for (int slot = 0; slot < 3; slot++) {
            try {
                RecordStore.deleteRecordStore(SLOT_STORE + slot);
            } catch (RecordStoreException e) {
                // the slot had no store
            }
        }
        writeProgress();
    }

    // Reads the progress store; false (and a cleared state) when it is missing, unreadable or of another version.
    public static boolean isValid() {
        try {
            DataInputStream in = read(PROGRESS_STORE);
            if (in.readInt() != VERSION) {
                clear();
                return false;
            }
            completedLevels = in.readInt();
            flags = in.readInt();
            savedScore = in.readInt();
            GameScreen.unitCounts = getInts(in);
            GameScreen.bestScore = savedScore;
            return true;
        } catch (Exception e) {
            clear();
            return false;
        }
    }

    public static void saveFlags() {
        writeProgress();
    }

    // Stores the campaign best (GameScreen.bestScore) and, when a free-mode round has just ended,
    // the map's record: the most rounds survived on it.
    public static void saveScore() {
        if (GameScreen.inBonusLevel && GameScreen.roundEndFlag && GameScreen.roundIndex - 1 > GameScreen.unitCounts[GameScreen.levelIndex]) {
            GameScreen.unitCounts[GameScreen.levelIndex] = GameScreen.roundIndex - 1;
        }
        writeProgress();
    }

    // Saves the running game into slot `slot` and marks the slot as used.
    public static void selectLevel(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeState(out);
            writeWorld(out);
            out.flush();
            write(SLOT_STORE + slot, bytes.toByteArray());
            flags |= 1 << slot;
            writeProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Restores the scalar state of slot `slot` (level and mode first); the world follows in loadPendingState.
    public static void loadSlot(int slot) {
        try {
            pending = read(SLOT_STORE + slot);
            readState(pending);
        } catch (Exception e) {
            pending = null;
            e.printStackTrace();
        }
    }

    // Restores buildings, map, walkers and visitor/staff records after MapManager.startLevel(..., true).
    public static void loadPendingState() {
        if (pending == null) {
            return;
        }
        try {
            readWorld(pending);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pending = null;
    }

    // Overwrites the defaults in `settings` (HG's settings by id) with the stored ones, if any.
    public static void loadSettings(byte[] settings) {
        try {
            byte[] stored = getBytes(read(SETTINGS_STORE));
            System.arraycopy(stored, 0, settings, 0, Math.min(stored.length, settings.length));
        } catch (RecordStoreNotFoundException e) {
            // nothing stored yet: the defaults stay
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
        flags = 0;
        savedScore = -1;
        GameScreen.bestScore = -1;
        GameScreen.unitCounts = new int[GameScreen.maxSlots + 1];
    }

    private static void writeProgress() {
        savedScore = GameScreen.bestScore;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(VERSION);
            out.writeInt(completedLevels);
            out.writeInt(flags);
            out.writeInt(savedScore);
            put(out, GameScreen.unitCounts);
            out.flush();
            write(PROGRESS_STORE, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Level, mode, stage, day and round, money, stats, look, hints, research, job slots.
    private static void writeState(DataOutputStream out) throws IOException {
        out.writeInt(GameScreen.levelIndex);
        out.writeBoolean(GameScreen.inMainLevel);
        out.writeBoolean(GameScreen.inBonusLevel);
        out.writeBoolean(GameScreen.firstLevelFlag);
        out.writeInt(GameScreen.saveFlagBits);
        out.writeInt(MapManager.messageCounter);
        out.writeInt(GameScreen.stageIndex);
        out.writeInt(GameScreen.lastStageIndex);
        out.writeInt(GameScreen.maxStage);
        out.writeInt(GameScreen.blinkPeriod);
        out.writeInt(GameScreen.currentDay);
        out.writeInt(GameScreen.roundIndex);
        out.writeInt(GameScreen.roundTimer);
        out.writeInt(GameScreen.roundsCompleted);
        out.writeInt(GameScreen.turnTimer);
        out.writeInt(GameScreen.debtDays);
        out.writeInt(GameScreen.budget);
        out.writeInt(GameScreen.pendingPenalty);
        out.writeInt(GameScreen.penaltyDelay);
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
        out.writeInt(GameScreen.spawnedCount);
        out.writeInt(GameScreen.clearedCount);
        out.writeInt(GameScreen.rewardTicks);
        out.writeInt(GameScreen.deathCount);
        out.writeInt(GameScreen.speedLevel);
        out.writeInt(GameScreen.dragStartX);
        out.writeInt(GameScreen.dragStartY);
        out.writeInt(GameScreen.dragEndX);
        out.writeInt(GameScreen.bonusPoints);
        out.writeInt(GameScreen.escapeCount);
        out.writeInt(GameScreen.scrollX);
        out.writeInt(GameScreen.scrollY);
        out.writeInt(GameScreen.cameraX);
        out.writeInt(GameScreen.cameraY);
        out.writeInt(GameScreen.targetCameraX);
        out.writeInt(GameScreen.targetCameraY);
        out.writeInt(GameScreen.viewCenterX);
        out.writeInt(GameScreen.viewCenterY);
        put(out, GameScreen.menuSlots);
        out.writeInt(GameScreen.menuPage);
        out.writeInt(GameScreen.lastCost);
        put(out, GameScreen.spawnCounts);
        put(out, TurnPlanner.zoneCooldowns);
        put(out, TurnPlanner.itemCooldowns);
        put(out, TurnPlanner.unitCooldowns);
        out.writeInt(TurnPlanner.countA);
        out.writeInt(TurnPlanner.countB);
        out.writeInt(TurnPlanner.countC);
        put(out, SlotPool.slots);
        put(out, SlotPool.kindCounts);
        put(out, SlotPool.itemCounts);
    }

    private static void readState(DataInputStream in) throws IOException {
        GameScreen.levelIndex = in.readInt();
        GameScreen.inMainLevel = in.readBoolean();
        GameScreen.inBonusLevel = in.readBoolean();
        GameScreen.firstLevelFlag = in.readBoolean();
        GameScreen.saveFlagBits = in.readInt();
        MapManager.messageCounter = in.readInt();
        GameScreen.stageIndex = in.readInt();
        GameScreen.lastStageIndex = in.readInt();
        GameScreen.maxStage = in.readInt();
        GameScreen.blinkPeriod = in.readInt();
        GameScreen.currentDay = in.readInt();
        GameScreen.roundIndex = in.readInt();
        GameScreen.roundTimer = in.readInt();
        GameScreen.roundsCompleted = in.readInt();
        GameScreen.turnTimer = in.readInt();
        GameScreen.debtDays = in.readInt();
        GameScreen.budget = in.readInt();
        GameScreen.pendingPenalty = in.readInt();
        GameScreen.penaltyDelay = in.readInt();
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
        GameScreen.spawnedCount = in.readInt();
        GameScreen.clearedCount = in.readInt();
        GameScreen.rewardTicks = in.readInt();
        GameScreen.deathCount = in.readInt();
        GameScreen.speedLevel = in.readInt();
        GameScreen.dragStartX = in.readInt();
        GameScreen.dragStartY = in.readInt();
        GameScreen.dragEndX = in.readInt();
        GameScreen.bonusPoints = in.readInt();
        GameScreen.escapeCount = in.readInt();
        GameScreen.scrollX = in.readInt();
        GameScreen.scrollY = in.readInt();
        GameScreen.cameraX = in.readInt();
        GameScreen.cameraY = in.readInt();
        GameScreen.targetCameraX = in.readInt();
        GameScreen.targetCameraY = in.readInt();
        GameScreen.viewCenterX = in.readInt();
        GameScreen.viewCenterY = in.readInt();
        GameScreen.menuSlots = getInts(in);
        GameScreen.menuPage = in.readInt();
        GameScreen.lastCost = in.readInt();
        GameScreen.spawnCounts = getInts(in);
        TurnPlanner.zoneCooldowns = getInts(in);
        TurnPlanner.itemCooldowns = getInts(in);
        TurnPlanner.unitCooldowns = getInts(in);
        TurnPlanner.countA = in.readInt();
        TurnPlanner.countB = in.readInt();
        TurnPlanner.countC = in.readInt();
        SlotPool.slots = getInts2(in);
        SlotPool.kindCounts = getInts(in);
        SlotPool.itemCounts = getInts(in);
    }

    // Building slots, the map's zones and tile layers, the walkers, the visitor and staff records.
    private static void writeWorld(DataOutputStream out) throws IOException {
        put(out, UnitTable.unitLevels);
        put(out, UnitTable.builtCounts);
        put(out, UnitTable.queuedCounts);
        put(out, UnitTable.unitSlots);
        out.writeInt(UnitTable.slotCursor);
        put(out, MapManager.zones);
        out.writeInt(MapManager.zoneCount);
        put(out, Units.units);
        put(out, CombatAi.visitorStats);
        put(out, CombatAi.staffStats);
        out.writeInt(CombatAi.visitorCount);
        out.writeInt(CombatAi.staffCount);
        put(out, GameScreen.tileMaterials);
    }

    private static void readWorld(DataInputStream in) throws IOException {
        UnitTable.unitLevels = getBytes(in);
        UnitTable.builtCounts = getBytes(in);
        UnitTable.queuedCounts = getBytes(in);
        UnitTable.unitSlots = getBytes2(in);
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
        GameScreen.tileMaterials = getBytes(in);
    }

    private static DataInputStream read(String name) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    private static void write(String name, byte[] data) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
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
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeInt(a[i]);
        }
    }

    private static void put(DataOutputStream out, short[] a) throws IOException {
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeShort(a[i]);
        }
    }

    private static void put(DataOutputStream out, byte[] a) throws IOException {
        out.writeInt(a.length);
        out.write(a);
    }

    private static void put(DataOutputStream out, int[][] a) throws IOException {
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
        in.readFully(a);
        return a;
    }

    private static int[][] getInts2(DataInputStream in) throws IOException {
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
