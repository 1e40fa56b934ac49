/**
 * Keeps a fixed table of work slots, each an int[5] of kind, in-use flag, worker row, countdown
 * and accumulated gain, plus reward counters kept per index. init must run before any other call,
 * since it creates the arrays with slotCount rows. allocSlot claims a slot and settleSlot is
 * called again and again to add income from nearby qualifying buildings and count down. When the
 * countdown ends outside battles and dialogs, settleSlot pays out and records the reward in the
 * last* fields; freeSlot clears a slot.
 */
public final class SlotPool {
    public static int slotCount;
    public static int[][] slots;
    public static int[] kindCounts;
    public static int[] itemCounts;
    /**
     * Index into kindCounts or itemCounts chosen at the latest payout.
     */
    public static int pendingIndex;
    public static int lastCount;
    public static int lastReward;
    public static int lastSlot;

    static {
        slotCount = 10;
    }

    public static void init() {
        slots = new int[slotCount][5];
        kindCounts = new int[10];
        itemCounts = new int[10];
    }

    // Releases the player's active slots (worker row 0) when the player takes a new one, or when a staff member does
    // while playerWorkKind is neither 18 nor 19,
    // then takes the first free slot from index 1.
    public static int allocSlot(int workerRow, int kind) {
        for (int idx = 1; idx < slotCount; idx++) {
            if (slots[idx][1] == 1 && slots[idx][2] == 0) {
                if (workerRow == 0) {
                    slots[idx][1] = 0;
                }
                if (workerRow != 0 && GameScreen.playerWorkKind != 18 && GameScreen.playerWorkKind != 19) {
                    slots[idx][1] = 0;
                }
            }
        }
        int slot;
        // Index 0 is never handed out. Callers must leave a free slot, because this scan stops
        // only when it finds one.
        for (slot = 1; slots[slot][1] != 0; slot++) {
        }
        slots[slot][0] = kind;
        slots[slot][2] = workerRow;
        slots[slot][1] = 1;
        // Starts the countdown at 300, which settleSlot lowers by 10 per call, so a payout comes
        // after 30 calls.
        slots[slot][3] = 300;
        slots[slot][4] = 0;
        return slot;
    }

    /**
     * Leaves the worker row in column 2 as it is; allocSlot overwrites it on the next claim.
     */
    public static void freeSlot(int slot) {
        slots[slot][0] = 0;
        slots[slot][1] = 0;
        slots[slot][3] = 0;
        slots[slot][4] = 0;
    }

    // Settles allocated slot income and resolves depleted reward state.
    public static void settleSlot(int buildingSlot, int slot, int multiplier) {
        int score = 0;
        byte buildingX = UnitTable.buildingSlots[1][buildingSlot];
        byte buildingY = UnitTable.buildingSlots[2][buildingSlot];
        int rotation = UnitTable.buildingSlots[5][buildingSlot] & 1;
        byte zone = MapManager.zoneAt(buildingX, buildingY);
        // Counts every one of the 100 building entries in the same zone, including the settling
        // building itself, so a building can be worth 30, 25, 10 or 0.
        for (int other = 0; other < 100; other++) {
            int bonus;
            if (UnitTable.buildingSlots[0][other] > 0) {
                bonus = 0;
                if (UnitTable.buildingSlots[6][other] == 4 && UnitTable.buildingSlots[4][other] == 2 && UnitTable.buildingSlots[3][other] == 2) {
                    bonus = 30;
                }
                if (UnitTable.buildingSlots[6][other] == 2 && UnitTable.buildingSlots[4][other] == 2) {
                    bonus = 10;
                    if (UnitTable.buildingSlots[3][other] == 2) {
                        bonus += 15;
                    }
                }
                if (bonus > 0 && MapManager.zoneAt(UnitTable.buildingSlots[1][other], UnitTable.buildingSlots[2][other]) == zone) {
                    if (rotation == 1) {
                        score += bonus;
                    }
                    if (rotation != 1) {
                        score += bonus;
                    }
                }
            }
        }
        // For example, a score of 25 with multiplier 2 adds 50 per call, so 30 calls give 1500,
        // which pays 1.
        int gain = score * multiplier;
        slots[slot][4] += gain;
        slots[slot][3] -= 10;
        // While a battle or dialog is open, an expiring slot takes back this call's gain and holds
        // at 1, so the payout waits for a later call.
        if (GameScreen.isDanceBattle || GameScreen.isMusicBattle || GameScreen.isDialogOpen) {
            if (slots[slot][3] <= 0) {
                slots[slot][4] -= gain;
                slots[slot][3] = 1;
                return;
            }
        } else if (slots[slot][3] <= 0) {
            // Gains are kept in thousandths: the payout is the total divided by 1000, and the
            // remainder is dropped.
            GameScreen.dailyJobIncome[GameScreen.dayNumber % 7] += slots[slot][4] / 1000;
            MapManager.addMoney(slots[slot][4] / 1000);
            GameScreen.jobEarnings += slots[slot][4] / 1000;
            lastSlot = slot;
            lastReward = slots[slot][4] / 1000;
            pendingIndex = RandomSource.nextInt(10);
            if (slots[slot][0] == 0) {
                itemCounts[pendingIndex]++;
                lastCount = itemCounts[pendingIndex];
            }
            if (slots[slot][0] == 1) {
                kindCounts[pendingIndex]++;
                lastCount = kindCounts[pendingIndex];
            }
            MapManager.showMessage(23 + slots[slot][0]);
        }
    }
}
