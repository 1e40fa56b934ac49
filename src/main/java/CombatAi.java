/**
 * Runs visitor and staff units as a state machine over rows of Units.units, where field 14 holds
 * the state and field 25 the bound building slot, with each person's stats kept in visitorStats
 * and staffStats. updateUnit moves a unit to its next state: leaving the map, arriving at a
 * building, finishing a purchase, service, research or battle, or choosing where to go next by
 * weighted random rolls. updateVisitors and updateStaff handle each index on every fifth tick,
 * drifting visitor stats into new task codes and advancing staff research or pool work. tryEngage
 * pairs a waiting visitor with a staff member at one building and either starts an interactive
 * battle or resolves one at once into visitor field 27, which updateUnit later settles through the
 * win and lose methods. The spawn methods fill the first free stat row and create a unit that
 * walks in along a random entrance path.
 */
public final class CombatAi
{
    /**
     * Incremented by spawnVisitor each time a visitor row is filled.
     */
    public static int visitorCount;
    /**
     * Incremented by spawnStaff each time a staff row is filled.
     */
    public static int staffCount;
    /**
     * One row per visitor, indexed by unit code minus 100. Column 0 is the unit's row in
     * Units.units and column 1 is nonzero while the row is in use. Every purchase debits column 7,
     * and the visitor heads home once it reaches zero or below. Columns 12 to 14 hold the task
     * code and the tick it was set, and column 27 holds a packed battle result. spawnVisitor seeds
     * the rest from an archetype, and updateVisitors scans rows 0 to 24.
     */
    public static short[][] visitorStats;
    /**
     * One row per staff member, indexed by unit code minus 200. Column 0 is the unit row and
     * column 1 the status copied from profileStates; 4 is the working status that updateStaff acts
     * on. Column 10 holds a per-building value: a restock count, a research index or a SlotPool
     * handle. Columns 11 to 13 hold the task and its tick, and column 14 the profile index. Rows 0
     * to 9 are scanned.
     */
    public static short[][] staffStats;

    /**
     * Walks the unit to the x and y stored in rows 1 and 2 of its slot (field 25). It is used only
     * for staff at kind-2 buildings, both on arrival and after each finished use.
     */
    private static void enterBuilding(final int index)
    {
        Units.moveUnitTo(index, UnitTable.buildingSlots[1][Units.units[index][25]],
                UnitTable.buildingSlots[2][Units.units[index][25]], true, true);
    }

    /**
     * Dispatches on the state in field 14 of the unit's row. 112 removes the unit, 111 sends it
     * out, 10 handles arrival at its slot, and 11 ends a use of the building. 12 and 20 handle the
     * post-battle and waiting states, and any other state makes a fresh choice of where to go.
     * Codes 100 to 199 are visitors and 200 and up are staff; most branches write the next state
     * into field 14 and a value into field 7.
     */
    public static void updateUnit(final int index)
    {
        // Set once a move or an order succeeds; the wander loops further down retry random targets
        // until it turns true.
        boolean done = false;
        // Becomes 1 when an idle visitor decides to go home, which routes it to the entrance
        // instead of choosing a building.
        int leaving = 0;
        final short unit = Units.units[index][0];
        // State 112 is the last state: the row is cleared and nothing else runs.
        if (Units.units[index][14] == 112)
        {
            Units.clearUnit(index);
            return;
        }
        // State 111 is set whenever a unit is sent to the entrance. Visitors first feed their mood
        // into the global stat. Then the unit takes a random entrance path back to that path's
        // first point and moves to state 112, so the next update clears it.
        if (Units.units[index][14] == 111)
        {
            if (unit >= 100 && unit < 200)
            {
                rateVisitorMood(unit - 100);
            }
            final int path = RandomSource.nextInt(GameData.entrancePaths[GameScreen.levelIndex].length);
            final byte sx = GameData.entrancePaths[GameScreen.levelIndex][path][0];
            final byte sy = GameData.entrancePaths[GameScreen.levelIndex][path][1];
            Units.units[index][14] = 112;
            Units.units[index][7] = 10000;
            // Field 20 packs the path index plus 128 into the low byte and the index of the path's
            // last coordinate pair into the high byte. Path 2 with 10 bytes gives 2 + 128 + (4 <<
            // 8) = 1154.
            Units.units[index][20] = (short)(path + 128 + ((GameData.entrancePaths[GameScreen.levelIndex][path].length / 2 - 1) << 8));
            Units.moveUnit(index, sx, sy, true);
            return;
        }
        // State 10: the unit has been sent to the slot in field 25. Row 3 of buildingSlots is that
        // slot's visitor place and row 4 its staff place; a value of 2 means taken.
        if (Units.units[index][14] == 10)
        {
            if (unit >= 100 && unit < 200) {
				// A place at 0 or 1 lets the visitor in. The building kind from column 17 of the
				// slot's definition then decides the next state and the value of field 7.
				if (UnitTable.buildingSlots[3][Units.units[index][25]] < 2) {
					final int visitorIndex = unit - 100;
					int kind = GameData.buildingDefs[UnitTable.buildingSlots[0][Units.units[index][25]]][17];
					// Kinds 2 and 4 need a staff partner, so the visitor waits in state 20, where
					// tryEngage looks for it, with field 7 set to loadedLevel.
					if (kind == 4) {
						Units.units[index][14] = 20;
						Units.units[index][7] = (short) GameScreen.loadedLevel;
						Units.bindUnit(index, Units.units[index][25]);
					}
					// Kinds 1, 3, 7, 8 and 10 to 13 go straight to state 11 with a kind-specific
					// field 7 value; the state-11 branch then pays out or applies the effect.
					if (kind == 3) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 100;
						Units.moveUnitTo(index, UnitTable.buildingSlots[1][Units.units[index][25]],
								UnitTable.buildingSlots[2][Units.units[index][25]], false, true);
					}
					if (kind == 1) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 50;
					}
					if (kind == 2) {
						Units.units[index][14] = 20;
						Units.units[index][7] = (short) GameScreen.loadedLevel;
						Units.bindUnit(index, Units.units[index][25]);
					}
					if (kind == 8) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 10;
						Units.bindUnit(index, Units.units[index][25]);
					}
					if (kind == 7 || kind == 10 || kind == 11 || kind == 12 || kind == 13) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 25;
						if (kind == 7) {
							Sound.play(13);
						} else {
							Sound.play(14);
						}
						Units.bindUnit(index, Units.units[index][25]);
					}
					// Claims the visitor place and records the found task for this kind;
					// setTaskCode gives task 0 to kinds it does not map.
					UnitTable.buildingSlots[3][Units.units[index][25]] = 2;
					setTaskCode(visitorIndex, kind, true);
					if (kind == 1) {
						Units.moveUnitTo(index, UnitTable.buildingSlots[1][Units.units[index][25]],
								UnitTable.buildingSlots[2][Units.units[index][25]], true, true);
					}
				} else {
					// The place is taken: fields 1 and 2 are copied into fields 8 and 9 and the
					// state stays 10.
					Units.units[index][8] = Units.units[index][1];
					Units.units[index][9] = Units.units[index][2];
				}
			}
            // Staff arriving at their slot. Staff with status 4 need the staff place (row 4) free,
            // while other staff test the visitor place (row 3).
            if (unit >= 200)
            {
                final int staffIndex = unit - 200;
                if ((UnitTable.buildingSlots[4][Units.units[index][25]] < 2 && staffStats[staffIndex][1] == 4) || (UnitTable.buildingSlots[3][Units.units[index][25]] < 2 && staffStats[staffIndex][1] != 4))
                {
                    // Each matched kind binds the staff unit and sets row 4 to 2. Kinds 2 and 4
                    // wait in state 30 for tryEngage, research and pool kinds work in state 11
                    // with field 7 30000, and shop kinds start restocking with field 7 5.
                    final int kind = GameData.buildingDefs[UnitTable.buildingSlots[0][Units.units[index][25]]][17];
                    if (kind == 2) {
						enterBuilding(index);
						Units.units[index][14] = 30;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.buildingSlots[4][Units.units[index][25]] = 2;
					}
					if (kind == 4) {
						Units.units[index][14] = 30;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.buildingSlots[4][Units.units[index][25]] = 2;
					}
					if (kind == 5) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.buildingSlots[4][Units.units[index][25]] = 2;
					}
					if (kind == 14) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.buildingSlots[4][Units.units[index][25]] = 2;
					}
					if (kind == 15) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.buildingSlots[4][Units.units[index][25]] = 2;
					}
					if (kind == 18 || kind == 19) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.buildingSlots[4][Units.units[index][25]] = 2;
						// Kinds 18 and 19 take an entry from SlotPool pool 0 or 1. The handle is
						// kept in column 10, settled on each pass by updateStaff and freed by
						// leaveWorkplace.
						if (kind == 18) {
							staffStats[staffIndex][10] = (short) SlotPool.allocSlot(index, 0);
						}
						if (kind == 19) {
							staffStats[staffIndex][10] = (short) SlotPool.allocSlot(index, 1);
						}
					}
					if (kind == 11 || kind == 10 || kind == 13 || kind == 12 || kind == 7) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 5;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.buildingSlots[4][Units.units[index][25]] = 2;
						return;
					}
				}
            }
        }
        else if (Units.units[index][14] == 11)
        {
            if (unit >= 100 && unit < 200)
            {
                final int visitorIndex = unit - 100;
                final int kind = GameData.buildingDefs[UnitTable.buildingSlots[0][Units.units[index][25]]][17];
                // Kind 7 sells one item, using shop type 4, only while the slot has stock. The
                // visitor goes idle whether or not a sale happened.
                if (kind == 7)
                {
                    if (UnitTable.getStockCount(Units.units[index][25]) > 0)
                    {
                        final int amount = pickSaleValue(4);
                        MapManager.addMoney(amount);
                        // dayNumber % 7 picks one of seven weekday buckets, so day 9 adds to
                        // bucket 2.
                        GameScreen.dailyShopSales[GameScreen.dayNumber % 7] += amount;
                        // Column 10 can pass 10000 here; updateVisitors clamps it back on the
                        // visitor's next pass.
                        visitorStats[visitorIndex][10] += 5000;
                        UnitTable.sellOne(Units.units[index][25]);
                    }
                    Units.units[index][14] = 0;
                }
                if (kind == 1)
                {
                    visitorStats[visitorIndex][10] += 5000;
                    Units.units[index][14] = 0;
                }
                if (kind == 8)
                {
                    Units.units[index][14] = 0;
                }
                // Kinds 10 to 13 sell with shop types 0 to 3. Each sale takes the amount from the
                // budget in column 7, lowers column 8 by 5000, raises column 5 by 1000 and removes
                // one unit of stock.
                if (kind == 10)
                {
                    if (UnitTable.getStockCount(Units.units[index][25]) > 0)
                    {
                        final int amount = pickSaleValue(0);
                        MapManager.addMoney(amount);
                        GameScreen.kind10Purchases++;
                        GameScreen.kind10PurchasesToday++;
                        GameScreen.kind10PurchasesWeek++;
                        GameScreen.dailyShopSales[GameScreen.dayNumber % 7] += amount;
                        visitorStats[visitorIndex][7] -= amount;
                        visitorStats[visitorIndex][8] -= 5000;
                        visitorStats[visitorIndex][5] += 1000;
                        UnitTable.sellOne(Units.units[index][25]);
                    }
                    Units.units[index][14] = 0;
                }
                if (kind == 11)
                {
                    if (UnitTable.getStockCount(Units.units[index][25]) > 0)
                    {
                        final int amount = pickSaleValue(1);
                        MapManager.addMoney(amount);
                        GameScreen.kind11Purchases++;
                        GameScreen.kind11PurchasesToday++;
                        GameScreen.kind11PurchasesWeek++;
                        GameScreen.dailyShopSales[GameScreen.dayNumber % 7] += amount;
                        visitorStats[visitorIndex][7] -= amount;
                        visitorStats[visitorIndex][8] -= 5000;
                        visitorStats[visitorIndex][5] += 1000;
                        UnitTable.sellOne(Units.units[index][25]);
                    }
                    Units.units[index][14] = 0;
                }
                if (kind == 12)
                {
                    if (UnitTable.getStockCount(Units.units[index][25]) > 0)
                    {
                        final int amount = pickSaleValue(2);
                        MapManager.addMoney(amount);
                        GameScreen.kind12Purchases++;
                        GameScreen.kind12PurchasesToday++;
                        GameScreen.kind12PurchasesWeek++;
                        GameScreen.dailyShopSales[GameScreen.dayNumber % 7] += amount;
                        visitorStats[visitorIndex][7] -= amount;
                        visitorStats[visitorIndex][8] -= 5000;
                        visitorStats[visitorIndex][5] += 1000;
                        UnitTable.sellOne(Units.units[index][25]);
                    }
                    Units.units[index][14] = 0;
                }
                if (kind == 13)
                {
                    if (UnitTable.getStockCount(Units.units[index][25]) > 0)
                    {
                        final int amount = pickSaleValue(3);
                        MapManager.addMoney(amount);
                        GameScreen.kind13Purchases++;
                        GameScreen.kind13PurchasesToday++;
                        GameScreen.kind13PurchasesWeek++;
                        GameScreen.dailyShopSales[GameScreen.dayNumber % 7] += amount;
                        visitorStats[visitorIndex][7] -= amount;
                        visitorStats[visitorIndex][8] -= 5000;
                        visitorStats[visitorIndex][5] += 1000;
                        UnitTable.sellOne(Units.units[index][25]);
                    }
                    Units.units[index][14] = 0;
                }
                // Kinds 1 and 3 end with the visitor's binding to the building released.
                if (kind == 1 || kind == 3)
                {
                    Units.releaseUnit(index);
                }
                // Bit 0x400 of field 27 marks a lost duel, the low bits hold the amount
                if (kind == 2)
                {
                    // Values 1 to 1023 take the win path, which pays the stored amount. Any value
                    // with 0x400 set takes the loss path, which passes a rating change of -100 and
                    // drops the amount. Zero means tryEngage stored nothing, so the visitor is
                    // simply unbound. A payment of 45 reads 45 after a win and 1069 after a loss.
                    if (visitorStats[visitorIndex][27] < 1024 && visitorStats[visitorIndex][27] != 0)
                    {
                        winDanceBattle(index, Units.units[index][25], visitorStats[visitorIndex][27]);
                    }
                    else if ((visitorStats[visitorIndex][27] & 0x400) == 1024)
                    {
                        loseDanceBattle(index, Units.units[index][25], -100);
                    }
                    else if (visitorStats[visitorIndex][27] == 0)
                    {
                        Units.units[index][14] = 0;
                        Units.units[index][25] = -1;
                    }
                }
                // The music building settles the same packed value through winMusicBattle and
                // loseMusicBattle.
                if (kind == 4)
                {
                    if (visitorStats[visitorIndex][27] < 1024 && visitorStats[visitorIndex][27] != 0)
                    {
                        winMusicBattle(index, Units.units[index][25], visitorStats[visitorIndex][27]);
                    }
                    else if ((visitorStats[visitorIndex][27] & 0x400) == 1024)
                    {
                        loseMusicBattle(index, Units.units[index][25]);
                    }
                    else if (visitorStats[visitorIndex][27] == 0)
                    {
                        Units.units[index][14] = 0;
                        Units.units[index][25] = -1;
                    }
                }
                // The kind-3 service charges pickSaleValue(5) with no stock check, counts into
                // serviceTotal and dailyIncome, and lowers column 5 by 5000.
                if (kind == 3)
                {
                    final int amount = pickSaleValue(5);
                    MapManager.addMoney(amount);
                    GameScreen.serviceTotal++;
                    GameScreen.dailyIncome[GameScreen.dayNumber % 7] += amount;
                    visitorStats[visitorIndex][7] -= amount;
                    visitorStats[visitorIndex][5] -= 5000;
                    Units.units[index][14] = 0;
                    // Task codes around 1500 carry a rating change as 1500 plus the change, so a
                    // gain of 2 from adjustRating(30) stores task 1502.
                    setTask(visitorIndex, adjustRating(30) + 1500);
                }
            }
            if (unit >= 200)
            {
                final int staffIndex = unit - 200;
                final int kind = GameData.buildingDefs[UnitTable.buildingSlots[0][Units.units[index][25]]][17];
                // Staff at battle kinds go back to state 30 and retake the staff place, so
                // tryEngage can pair them with the next waiting visitor.
                if (kind == 2)
                {
                    Units.units[index][14] = 30;
                    Units.units[index][7] = 30000;
                    UnitTable.buildingSlots[4][Units.units[index][25]] = 2;
                    enterBuilding(index);
                }
                if (kind == 4)
                {
                    Units.units[index][14] = 30;
                    Units.units[index][7] = 30000;
                    UnitTable.buildingSlots[4][Units.units[index][25]] = 2;
                }
                // When a use of a research kind ends here, the staff member just goes idle;
                // updateStaff moves them out of state 11 itself when research finishes.
                if (kind == 5)
                {
                    Units.units[index][14] = 0;
                }
                if (kind == 14)
                {
                    Units.units[index][14] = 0;
                }
                if (kind == 15)
                {
                    Units.units[index][14] = 0;
                }
                // Shop kinds restock from the count in column 10, which assignStaff sets. Each
                // pass takes one from the count, sets field 7 to 2 and calls restockOne with the
                // negated restock price. At zero the staff goes idle and frees the staff place, so
                // a count of 3 gives three more restocks.
                if (kind == 11 || kind == 10 || kind == 13 || kind == 12 || kind == 7)
                {
                    if (staffStats[staffIndex][10] <= 0)
                    {
                        Units.units[index][14] = 0;
                        UnitTable.buildingSlots[4][Units.units[index][25]] = 0;
                    }
                    else
                    {
                        staffStats[staffIndex][10]--;
                        Units.units[index][7] = 2;
                        UnitTable.restockOne(Units.units[index][25], -UnitTable.getRestockPrice(Units.units[index][25]));
                    }
                }
                // Pool kinds leave state 11 idle, with field 7 set to 10, and return at once.
                if (kind == 18 || kind == 19)
                {
                    Units.units[index][14] = 0;
                    Units.units[index][7] = 10;
                    return;
                }
            }
        }
        else
        {
            // State 12 follows a settled battle or a finished research: the unit goes idle and is
            // unbound from its slot.
            if (Units.units[index][14] == 12)
            {
                Units.units[index][14] = 0;
                Units.units[index][25] = -1;
                return;
            }
            // State 20: a visitor waits at a battle building for a partner.
            if (Units.units[index][14] == 20)
            {
                if (unit >= 100 && unit < 200)
                {
                    // While a staff member holds or reserves the staff place, the visitor keeps
                    // waiting with field 7 set to 5, and its place stays claimed.
                    if (UnitTable.buildingSlots[4][Units.units[index][25]] > 0)
                    {
                        Units.units[index][7] = 5;
                        UnitTable.buildingSlots[3][Units.units[index][25]] = 2;
                        return;
                    }
                    final int visitorIndex = unit - 100;
                    final int kind = GameData.buildingDefs[UnitTable.buildingSlots[0][Units.units[index][25]]][17];
                    // With nobody in the staff place the visitor gives up. A one-time hint (4 for
                    // kind 2, 8 for kind 4) shown now extends the wait instead.
                    boolean giveUp = true;
                    if (!MapManager.isHintShown(4) && MapManager.hintsEnabled() && kind == 2)
                    {
                        MapManager.showMessage(103);
                        MapManager.markHintShown(4);
                        Units.units[index][7] = (short) GameScreen.loadedLevel;
                        giveUp = false;
                    }
                    if (!MapManager.isHintShown(8) && MapManager.hintsEnabled() && kind == 4)
                    {
                        MapManager.showMessage(104);
                        MapManager.markHintShown(8);
                        Units.units[index][7] = (short) GameScreen.loadedLevel;
                        giveUp = false;
                    }
                    if (giveUp)
                    {
                        // Giving up costs 2500 from columns 3 and 8, sets task 207 and makes the
                        // visitor idle.
                        visitorStats[visitorIndex][3] -= 2500;
                        visitorStats[visitorIndex][8] -= 2500;
                        Units.units[index][14] = 0;
                        setTask(visitorIndex, 207);
                        return;
                    }
                    // After a hint the place is set to 1, below the 2 that state 10 treats as
                    // taken, so another visitor can still claim it.
                    UnitTable.buildingSlots[3][Units.units[index][25]] = 1;
                    return;
                }
            }
            else
            {
                // Any other state, including 0: the unit is idle and chooses what to do next.
                if (unit >= 100 && unit < 200)
                {
                    Units.units[index][14] = 0;
                    final int visitorIndex = unit - 100;
                    // A visitor leaves when field 16 of its unit row is below 7000, or by a 1 in
                    // 20 chance when it is below 9400 (nextInt(20) > 18 holds only for 19). It
                    // also leaves when column 3 is under 555 or when the budget in column 7 is
                    // spent.
                    if (Units.units[index][16] < 9400)
                    {
                        if (RandomSource.nextInt(20) > 18)
                        {
                            leaving = 1;
                        }
                        if (Units.units[index][16] < 7000)
                        {
                            leaving = 1;
                        }
                    }
                    if (visitorStats[visitorIndex][3] < 555)
                    {
                        leaving = 1;
                    }
                    if (visitorStats[visitorIndex][7] <= 0)
                    {
                        leaving = 1;
                    }
                    if (leaving == 0)
                    {
                        // The roll bands come from three needs: column 5 above 6000, column 10
                        // below 3000 and column 8 above 7500. A roll below firstLimit picks kind
                        // 2, 4 or 3, up to secondLimit kind 1 or 7, and up to thirdLimit a shop. A
                        // roll at or past thirdLimit picks nothing.
                        int ordered = 0;
                        int secondLimit = 0;
                        int firstLimit = 0;
                        int thirdLimit = 0;
                        int rollRange = 0;
                        if (visitorStats[visitorIndex][5] > 6000)
                        {
                            // Example: column 5 at 9000, column 10 at 1000 and column 8 at 8500
                            // give firstLimit 3666 and secondLimit 3666 + 2000 = 5666. thirdLimit
                            // becomes 3666 + 5666 + 1000 = 10332 and rollRange 3666 + 5666 + 10332
                            // + 316 = 19980.
                            secondLimit = firstLimit = (8000 + (visitorStats[visitorIndex][5] - 6000)) / 3;
                            thirdLimit = firstLimit;
                            rollRange = firstLimit;
                        }
                        if (visitorStats[visitorIndex][10] < 3000)
                        {
                            secondLimit += 3000 - visitorStats[visitorIndex][10];
                            thirdLimit += secondLimit;
                            rollRange += secondLimit;
                        }
                        if (visitorStats[visitorIndex][8] > 7500)
                        {
                            thirdLimit += visitorStats[visitorIndex][8] - 7500;
                            rollRange += thirdLimit;
                        }
                        // The extra 316 keeps rollRange positive. With none of the three needs
                        // active every limit is 0, so each roll lands past thirdLimit and the loop
                        // stops on its first attempt.
                        rollRange += 316;
                        int fallback = -1;
                        int choice = -1;
                        // Up to three rolls for a building kind; a roll past the last limit stops early
                        for (int attempt = 0; attempt < 3; ++attempt)
                        {
                            final int roll = RandomSource.nextInt(rollRange);
                            if (roll < firstLimit)
                            {
                                // Twice column 16, minus the scaled excess of column 5, is the
                                // percent chance of kind 2. Column 16 at 30 with column 5 at 9000
                                // gives 60 - 75 = -15, so kind 2 is never picked and the choice
                                // falls to kind 4 or 3.
                                final int chance = (visitorStats[visitorIndex][16] << 1) - (visitorStats[visitorIndex][5] - 6000) * 100 / 4000;
                                if (RandomSource.nextInt(100) < chance)
                                {
                                    choice = 2;
                                }
                                else if (RandomSource.nextInt(visitorStats[visitorIndex][18] + visitorStats[visitorIndex][17]) < visitorStats[visitorIndex][18])
                                {
                                    choice = 4;
                                }
                                else
                                {
                                    choice = 3;
                                }
                            }
                            if (roll >= firstLimit && roll < secondLimit)
                            {
                                // Kind 1 is picked with probability column 19 over columns 19 plus
                                // 20, otherwise kind 7.
                                if (RandomSource.nextInt(visitorStats[visitorIndex][19] + visitorStats[visitorIndex][20]) < visitorStats[visitorIndex][19])
                                {
                                    choice = 1;
                                }
                                else
                                {
                                    choice = 7;
                                }
                            }
                            if (roll >= secondLimit && roll < thirdLimit)
                            {
                                // Shop kinds 10, 11, 12 and 13 are weighted by columns 24, 21, 22
                                // and 23 in that order.
                                final int pick = RandomSource.nextInt(visitorStats[visitorIndex][24] + visitorStats[visitorIndex][21] + visitorStats[visitorIndex][22] + visitorStats[visitorIndex][23]);
                                if (pick < visitorStats[visitorIndex][24])
                                {
                                    choice = 10;
                                }
                                else if (pick < visitorStats[visitorIndex][24] + visitorStats[visitorIndex][21])
                                {
                                    choice = 11;
                                }
                                else if (pick < visitorStats[visitorIndex][24] + visitorStats[visitorIndex][21] + visitorStats[visitorIndex][22])
                                {
                                    choice = 12;
                                }
                                else
                                {
                                    choice = 13;
                                }
                            }
                            if (roll >= thirdLimit)
                            {
                                attempt = 3;
                            }
                            // A pick is kept only if UnitTable.partsPerKind has a positive count
                            // for it and findNearest finds a slot. Otherwise it becomes the
                            // fallback and choice is reset, so the next attempt can roll again.
                            if (choice >= 0)
                            {
                                if (UnitTable.partsPerKind[choice] > 0)
                                {
                                    final int slot = UnitTable.findNearest(index, choice);
                                    if (slot >= 0)
                                    {
                                        ordered = 1;
                                        fallback = -1;
                                        // The order sends the visitor to the slot with field 7
                                        // between 150 and 174. fallback is reset so that no unmet
                                        // want is recorded.
                                        Units.orderUnit(index, slot, RandomSource.nextInt(25) + 150);
                                        done = true;
                                        attempt = 3;
                                    }
                                    else
                                    {
                                        fallback = choice;
                                        choice = -1;
                                    }
                                }
                                else
                                {
                                    fallback = choice;
                                    choice = -1;
                                }
                            }
                        }
                        // choice stays non-negative only after a successful order. Otherwise the
                        // last unmet pick is recorded with 200 added to its task code and costs
                        // 2500 from column 3; wanting kind 10 with no reachable shop stores task
                        // 209.
                        if (choice >= 0 || fallback >= 0)
                        {
                            if (choice >= 0)
                            {
                                setTaskCode(visitorIndex, choice, true);
                            }
                            else
                            {
                                setTaskCode(visitorIndex, fallback, false);
                                visitorStats[visitorIndex][3] -= 2500;
                                // Hint 1 shows when a shop of the wanted kind exists but none was
                                // found. Hint 64 shows when no kind-1 building exists and column 3
                                // is at most 5000.
                                if (!MapManager.isHintShown(1) && MapManager.hintsEnabled() && UnitTable.partsPerKind[fallback] > 0
                                        && (fallback == 10 || fallback == 11 || fallback == 12 || fallback == 13))
                                {
                                    MapManager.showMessage(101);
                                    MapManager.markHintShown(1);
                                }
                                if (!MapManager.isHintShown(64) && MapManager.hintsEnabled() && UnitTable.partsPerKind[fallback] <= 0 && visitorStats[visitorIndex][3] <= 5000 && fallback == 1)
                                {
                                    MapManager.showMessage(107);
                                    MapManager.markHintShown(64);
                                }
                            }
                        }
                        // With no order placed the visitor wanders. ra runs over 0 to 1, or 0 to 2
                        // when ratingStats[3] is positive. Values 0 and 1 pick a random map tile,
                        // and 2 heads for the nearest kind-8 building with task 13.
                        if (ordered == 0)
                        {
                            int action = 0;
                            if (GameScreen.ratingStats[3] > 0)
                            {
                                action = 1;
                            }
                            final int ra = RandomSource.nextInt(action + 2);
                            if (ra < 2)
                            {
                                // The loop retries random tiles until moveUnit accepts one, so it
                                // relies on the map having such a tile.
                                while (!done)
                                {
                                    done = Units.moveUnit(index, (short) RandomSource.nextInt(MapManager.mapWidth), (short) RandomSource.nextInt(MapManager.mapHeight), false);
                                }
                                // Wandering to a random tile sets field 7 between 50 and 74.
                                Units.units[index][7] = (short)(RandomSource.nextInt(25) + 50);
                            }
                            if (ra == 2)
                            {
                                final int slot = UnitTable.findNearest(index, 8);
                                if (slot >= 0)
                                {
                                    Units.orderUnit(index, slot, RandomSource.nextInt(50) + 75);
                                    setTask(Units.units[index][0] - 100, 13);
                                    done = true;
                                }
                                else
                                {
                                    // No kind-8 building was found, so the visitor wanders instead
                                    // and field 7 keeps its value.
                                    while (!done) {
										done = Units.moveUnit(index, (short) RandomSource.nextInt(MapManager.mapWidth),
												(short) RandomSource.nextInt(MapManager.mapHeight), false);
									}
                                }
                            }
                        }
                    }
                    else
                    {
                        // Going home: the visitor heads for the entrance in state 111, which its
                        // next update turns into an exit path.
                        Units.moveUnit(index, MapManager.entranceX, MapManager.entranceY, false);
                        Units.units[index][7] = 10000;
                        Units.units[index][14] = 111;
                    }
                }
                // Idle staff. Staff with a status other than 1 or 2 wander within -5 to +4 tiles
                // of unit row 0 and take task 16. Status 1 and 2 stay within -3 to +2 tiles of it.
                if (unit >= 200)
                {
                    Units.units[index][14] = 0;
                    final int staffIndex = unit - 200;
                    if (staffStats[staffIndex][1] != 1 && staffStats[staffIndex][1] != 2)
                    {
                        while (!done) {
							done = Units.moveUnit(index,
									(short) (Units.units[0][1] + RandomSource.nextInt(10) - 5),
									(short) (Units.units[0][2] + RandomSource.nextInt(10) - 5), false);
						}
                        Units.units[index][7] = (short)(RandomSource.nextInt(25) + 25);
                        setStaffTask(staffIndex, 16);
                    }
                    else
                    {
                        // Close to unit 0: open the dialog for this applicant
                        if (!GameScreen.isDanceBattle && !GameScreen.isMusicBattle && !GameScreen.staffPanelOpen && (Units.units[0][1] - Units.units[index][1]) * (Units.units[0][1] - Units.units[index][1]) + (Units.units[0][2] - Units.units[index][2]) * (Units.units[0][2] - Units.units[index][2]) < 9)
                        {
                            // A squared distance under 9 qualifies: offsets 2 and 2 give 8 and
                            // open the panel, while 3 and 0 give 9 and do not. The panel opens
                            // only when no battle or other staff panel is open.
                            GameScreen.cameraDragging = false;
                            // The packed screen position is split as x = value % 8192 - 4096 and y
                            // = value / 8192 - 4096, and the camera target is set to that point.
                            final int screenPos = MapManager.toScreenPos(Units.units[index][1], Units.units[index][2]);
                            GameScreen.targetScrollX = screenPos % 8192 - 4096;
                            GameScreen.targetScrollY = screenPos / 8192 - 4096;
                            GameScreen.applicantUnit = index;
                            GameScreen.dialogWage = staffStats[staffIndex][8];
                            GameScreen.dialogPrice = staffStats[staffIndex][9];
                            GameScreen.staffPanelOpen = true;
                            // Columns 8 and 9 fill the dialog's wage and price before the profile
                            // list is built for this applicant.
                            TurnPlanner.listStaffProfiles(1, GameScreen.applicantUnit);
                            MapManager.showMessage(6);
                            // Setting done here skips the wander loop below while the dialog
                            // opens.
                            done = true;
                        }
                        while (!done) {
							done = Units.moveUnit(index,
									(short) (Units.units[0][1] + RandomSource.nextInt(6) - 3),
									(short) (Units.units[0][2] + RandomSource.nextInt(6) - 3), false);
						}
                        // Wandering near unit row 0 sets field 7 between 25 and 37.
                        Units.units[index][7] = (short)(RandomSource.nextInt(13) + 25);
                    }
                    if (leaving != 0)
                    {
                        Units.moveUnit(index, MapManager.entranceX, MapManager.entranceY, false);
                        Units.units[index][7] = 10000;
                        Units.units[index][14] = 111;
                    }
                }
            }
        }
    }

    /**
     * Sends a staff unit out; codes below 200 give a negative index and are ignored. The status
     * becomes 2 both in the staff row and in the profile's entry of profileStates, so spawnStaff
     * skips that profile when it draws one at random.
     */
    public static void sendStaffAway(final int index)
    {
        final int staffIndex;
        if ((staffIndex = Units.units[index][0] - 200) >= 0)
        {
            staffStats[staffIndex][1] = 2;
            GameScreen.profileStates[staffStats[staffIndex][14]] = 2;
            // Frees the visitor place of the unit's slot if the unit was in state 11 or 20, before
            // it walks to the entrance in state 111.
            freeVisitorPlace(index);
            Units.moveUnit(index, MapManager.entranceX, MapManager.entranceY, false);
            Units.units[index][7] = 10000;
            Units.units[index][14] = 111;
        }
    }

    /**
     * Sends every staff row with status 1 or 2 to the entrance the same way sendStaffAway does,
     * but leaves their status unchanged.
     */
    public static void sendApplicantsAway()
    {
        for (int i = 0; i < 10; ++i)
        {
            if (staffStats[i][1] == 2 || staffStats[i][1] == 1)
            {
                // Column 0 is the unit row, so it indexes Units.units directly.
                final short staffRow = staffStats[i][0];
                freeVisitorPlace(staffRow);
                Units.moveUnit(staffRow, MapManager.entranceX, MapManager.entranceY, false);
                Units.units[staffRow][7] = 10000;
                Units.units[staffRow][14] = 111;
            }
        }
    }

    /**
     * Takes building origin coordinates, finds the slot there and looks for a visitor and a staff
     * unit bound to it; it returns true once both are found. At the marked slot, units already in
     * state 11 also count and an interactive battle starts. Elsewhere the battle is decided at
     * once, and both units enter state 11 for a computed duration.
     */
    public static boolean tryEngage(final int mx, final int my)
    {
        boolean ok = false;
        int slot = -1;
        int visitor = -1;
        int kind = -1;
        int sizeX = 0;
        int sizeY = 0;
        boolean used = false;
        // Scans the 100 building slots for an occupied one (row 0 positive) whose origin is (mx,
        // my). Setting i to 100 stops at the first match; if none matches, slot stays -1.
        for (int i = 0; i < 100; ++i)
        {
            if (UnitTable.buildingSlots[0][i] > 0 && UnitTable.buildingSlots[1][i] == mx && UnitTable.buildingSlots[2][i] == my)
            {
                slot = i;
                kind = GameData.buildingDefs[UnitTable.buildingSlots[0][i]][17];
                sizeX = GameData.buildingDefs[UnitTable.buildingSlots[0][i]][0];
                sizeY = GameData.buildingDefs[UnitTable.buildingSlots[0][i]][1];
                i = 100;
            }
        }
        if (GameScreen.markedSlot == slot)
        {
            used = true;
        }
        for (int row = 0; row < 35; ++row)
        {
            // The visitor is the first of the 35 unit rows with a code below 200 bound here and
            // waiting in state 20, or in state 11 at the marked slot.
            if (Units.units[row][25] == slot && Units.units[row][0] < 200 && (Units.units[row][14] == 20 || (Units.units[row][14] == 11 && used)))
            {
                visitor = row;
                row = 35;
            }
        }
        int staff = -1;
        for (int row = 0; row < 35; ++row)
        {
            // The staff partner is the first unit with code 200 or more bound here in state 30, or
            // in state 11 at the marked slot.
            if (Units.units[row][25] == slot && Units.units[row][0] >= 200 && (Units.units[row][14] == 30 || (Units.units[row][14] == 11 && used)))
            {
                staff = row;
                row = 35;
            }
        }
        if (visitor >= 0 && staff >= 0)
        {
            ok = true;
            if (kind == 4)
            {
                final short visitorId = Units.units[visitor][0];
                final short dx = UnitTable.buildingSlots[1][Units.units[visitor][25]];
                final short dy = UnitTable.buildingSlots[2][Units.units[visitor][25]];
                Units.moveUnitTo(visitor, dx, dy, false, true);
                Units.moveUnitTo(staff, dx, dy, false, true);
                // The marked slot starts mode 2 of PickGame unless the map is busy or a music
                // battle is running. Both units get field 7 30000, and the camera is scrolled so
                // the staff sits at the HUD centre, shifted up by 24.
                if (used)
                {
                    if (!MapManager.isBusy() && !GameScreen.isMusicBattle)
                    {
                        UnitTable.buildingSlots[4][GameScreen.markedSlot] = 2;
                        Units.units[visitor][14] = 11;
                        Units.units[visitor][7] = 30000;
                        Units.units[staff][14] = 11;
                        Units.units[staff][7] = 30000;
                        GameScreen.isMusicBattle = true;
                        PickGame.start(2, visitor, staff);
                        Hud.layout(2);
                        GameScreen.cameraDragging = false;
                        final int screenPos = MapManager.toScreenPos(Units.units[staff][1], Units.units[staff][2]);
                        final int ox = Screen.screenWidth / 2 - Hud.centerX;
                        final int oy = Screen.screenHeight / 2 - Hud.centerY - 24;
                        GameScreen.targetScrollX = screenPos % 8192 + ox - 4096;
                        GameScreen.targetScrollY = screenPos / 8192 + oy - 4096;
                        Sound.play(20);
                    }
                }
                else
                {
                    UnitTable.buildingSlots[4][Units.units[staff][25]] = 2;
                    final int staffIndex = Units.units[staff][0] - 200;
                    final int visitorIndex = visitorId - 100;
                    // Strength is staff column 5 plus 2 per researched song. The staff wins
                    // outright above visitor column 26, and otherwise when nextInt(strength) is at
                    // least twice nextInt(level - strength). Strength 40 against level 50 compares
                    // 0..39 with 0..18.
                    final short staffSkill = staffStats[staffIndex][5];
                    final short visitorLevel = visitorStats[visitorIndex][26];
                    int cleared = 0;
                    for (int i = 0; i < TurnPlanner.songCount; ++i)
                    {
                        if (TurnPlanner.isResearched(1, i))
                        {
                            ++cleared;
                        }
                    }
                    final int strength = staffSkill + (cleared << 1);
                    boolean staffWins = false;
                    if (strength > visitorLevel)
                    {
                        staffWins = true;
                    }
                    else if (RandomSource.nextInt(strength) >= RandomSource.nextInt(visitorLevel - strength) << 1)
                    {
                        staffWins = true;
                    }
                    // Example: skill 40 with 3 songs gives a base of 70, so 100 + 11 + nextInt(23)
                    // yields 111..133, scaled by 30/100 to 33..39.
                    final int payment = (100 + (staffSkill + cleared * 10) / 6 + RandomSource.nextInt((staffSkill + cleared * 10) / 3)) * 30 / 100;
                    if (staffWins)
                    {
                        visitorStats[visitorIndex][27] = (short) payment;
                    }
                    else
                    {
                        // A loss keeps the amount but sets bit 0x400, which routes the visitor to
                        // loseMusicBattle when its state-11 use ends.
                        visitorStats[visitorIndex][27] = (short)(payment | 0x400);
                    }
                    // Lower skill and level values make the use longer: skill 40 and level 50 give
                    // 50 + 30 + 25 = 105, and the staff gets 106. The * 100 / 100 leaves the value
                    // unchanged.
                    final int duration = (50 + (100 - staffSkill) / 2 + (100 - visitorLevel) / 2) * 100 / 100;
                    Units.units[staff][14] = 11;
                    Units.units[staff][7] = (short)(duration + 1);
                    Units.units[visitor][14] = 11;
                    Units.units[visitor][7] = (short) duration;
                    setStaffTask(staffIndex, 11);
                    // Hint 32 shows once, after the player has won at least one music battle.
                    if (!MapManager.isHintShown(32) && MapManager.hintsEnabled() && GameScreen.playerMusicWins > 0)
                    {
                        MapManager.showMessage(106);
                        MapManager.markHintShown(32);
                    }
                }
            }
            // Kind 2 runs the same steps as kind 4 but with dance data: mode 1 of PickGame, staff
            // column 4, visitor column 25, researched dance moves and a 25/100 payment scale.
            if (kind == 2)
            {
                final short visitorId = Units.units[visitor][0];
                if (visitorId >= 100 && visitorId < 200)
                {
                    if (used)
                    {
                        if (!MapManager.isBusy() && !GameScreen.isDanceBattle)
                        {
                            UnitTable.buildingSlots[4][GameScreen.markedSlot] = 2;
                            PickGame.start(1, visitor, staff);
                            Hud.layout(1);
                            GameScreen.isDanceBattle = true;
                            Units.units[visitor][14] = 11;
                            Units.units[visitor][7] = 30000;
                            Units.units[staff][14] = 11;
                            Units.units[staff][7] = 30000;
                            GameScreen.cameraDragging = false;
                            final int screenPos = MapManager.toScreenPos(Units.units[staff][1], Units.units[staff][2]);
                            final int ox2 = Screen.screenWidth / 2 - Hud.centerX;
                            // The vertical offset grows with the building footprint: a 3 by 2
                            // building adds (2 << 4) / 2 + 1 * 24 / 2 = 28 against the 40 taken
                            // off.
                            final int oy2 = Screen.screenHeight / 2 - Hud.centerY - 40 + (sizeX - 1 << 4) / 2 + (sizeY - 1) * 24 / 2;
                            GameScreen.targetScrollX = screenPos % 8192 + ox2 - 4096;
                            GameScreen.targetScrollY = screenPos / 8192 + oy2 - 4096;
                            Sound.play(21);
                        }
                    }
                    else
                    {
                        UnitTable.buildingSlots[4][Units.units[staff][25]] = 2;
                        final int staffIndex = Units.units[staff][0] - 200;
                        final int visitorIndex = visitorId - 100;
                        final short staffSkill = staffStats[staffIndex][4];
                        final short visitorLevel = visitorStats[visitorIndex][25];
                        int cleared = 0;
                        for (int i2 = 0; i2 < TurnPlanner.danceMoveCount; ++i2)
                        {
                            if (TurnPlanner.isResearched(0, i2))
                            {
                                ++cleared;
                            }
                        }
                        final int strength = staffSkill + (cleared << 1);
                        boolean staffWins = false;
                        if (strength > visitorLevel)
                        {
                            staffWins = true;
                        }
                        else if (RandomSource.nextInt(strength) >= RandomSource.nextInt(visitorLevel - strength) << 1)
                        {
                            staffWins = true;
                        }
                        // With skill 40 and 3 dance moves the base range 111..133 scales by 25/100
                        // to 27..33.
                        final int payment = (100 + (staffSkill + cleared * 10) / 6 + RandomSource.nextInt((staffSkill + cleared * 10) / 3)) * 25 / 100;
                        if (staffWins)
                        {
                            visitorStats[visitorIndex][27] = (short) payment;
                        }
                        else
                        {
                            visitorStats[visitorIndex][27] = (short)(payment | 0x400);
                        }
                        final int duration = (50 + (100 - staffSkill) / 2 + (100 - visitorLevel) / 2) * 100 / 100;
                        Units.units[staff][14] = 11;
                        Units.units[staff][7] = (short)(duration + 1);
                        Units.units[visitor][14] = 11;
                        Units.units[visitor][7] = (short) duration;
                        setStaffTask(staffIndex, 2);
                        if (!MapManager.isHintShown(16) && MapManager.hintsEnabled() && GameScreen.playerDanceWins > 0)
                        {
                            MapManager.showMessage(105);
                            MapManager.markHintShown(16);
                        }
                    }
                }
                if (visitorId >= 200 && !MapManager.isBusy())
                {
                    GameScreen.cameraDragging = false;
                    final int screenPos = MapManager.toScreenPos(Units.units[visitor][1], Units.units[visitor][2]);
                    GameScreen.targetScrollX = screenPos % 8192 - 4096;
                    GameScreen.targetScrollY = screenPos / 8192 - 4096;
                }
            }
        }
        return ok;
    }

    /**
     * Settles a won dance battle. The stored amount is paid into money and dailyIncome and taken
     * from the visitor's budget, columns 8, 3 and 5 rise, and field 27 is cleared. The visitor
     * enters state 12, so its next update unbinds it. Both places of the slot are freed, and the
     * partner found by findStaffAt gets task 6 with field 7 set to 1.
     */
    public static void winDanceBattle(final int index, final int slot, final int amount)
    {
        final int visitorIndex = Units.units[index][0] - 100;
        MapManager.addMoney(amount);
        GameScreen.dailyIncome[GameScreen.dayNumber % 7] += amount;
        visitorStats[visitorIndex][7] -= amount;
        visitorStats[visitorIndex][8] += 1000;
        visitorStats[visitorIndex][3] += 5000;
        visitorStats[visitorIndex][5] += 2500;
        visitorStats[visitorIndex][27] = 0;
        Units.units[index][7] = 10;
        Units.units[index][14] = 12;
        UnitTable.buildingSlots[4][slot] = 0;
        UnitTable.buildingSlots[3][slot] = 0;
        GameScreen.danceWins++;
        GameScreen.danceWinsTotal++;
        GameScreen.danceWinsToday++;
        GameScreen.danceWinsWeek++;
        // adjustRating(100) changes global rating stat 1, and the applied change is recorded as
        // task 1500 plus that change.
        setTask(visitorIndex, adjustRating(100) + 1500);
        final int staffIndex;
        if ((staffIndex = Units.findStaffAt(slot)) >= 0)
        {
            final short staffRow = staffStats[staffIndex][0];
            setStaffTask(staffIndex, 6);
            Units.units[staffRow][7] = 1;
        }
        else
        {
            // With no staff at the slot, pairedUnit is reset to -1.
            GameScreen.pairedUnit = -1;
        }
        MapRenderer.inAnimation = false;
        // Clearing markedSlot makes tryEngage resolve the next battle at this slot at once, unless
        // the slot is marked again.
        if (slot == GameScreen.markedSlot)
        {
            GameScreen.markedSlot = -1;
        }
    }

    /**
     * Same as the dance win, except that column 5 drops by 5000 instead of rising. Service
     * counters are also bumped, and both the visitor and the staff bindings are released.
     */
    public static void winMusicBattle(final int index, final int slot, final int amount)
    {
        final int visitorIndex = Units.units[index][0] - 100;
        MapManager.addMoney(amount);
        GameScreen.dailyIncome[GameScreen.dayNumber % 7] += amount;
        visitorStats[visitorIndex][7] -= amount;
        visitorStats[visitorIndex][8] += 1000;
        visitorStats[visitorIndex][3] += 5000;
        visitorStats[visitorIndex][5] -= 5000;
        visitorStats[visitorIndex][27] = 0;
        Units.units[index][7] = 10;
        Units.units[index][14] = 12;
        UnitTable.buildingSlots[4][slot] = 0;
        UnitTable.buildingSlots[3][slot] = 0;
        GameScreen.musicWins++;
        GameScreen.musicWinsTotal++;
        GameScreen.musicWinsToday++;
        GameScreen.musicWinsWeek++;
        GameScreen.serviceTotal++;
        GameScreen.serviceToday++;
        GameScreen.serviceWeek++;
        setTask(visitorIndex, adjustRating(100) + 1500);
        Units.releaseUnit(index);
        final int staffIndex;
        if ((staffIndex = Units.findStaffAt(slot)) >= 0)
        {
            final short staffRow = staffStats[staffIndex][0];
            setStaffTask(staffIndex, 6);
            Units.releaseUnit(staffStats[staffIndex][0]);
            Units.units[staffRow][7] = 1;
        }
        else
        {
            GameScreen.pairedUnit = -1;
        }
        MapRenderer.inAnimation = false;
        if (slot == GameScreen.markedSlot)
        {
            GameScreen.markedSlot = -1;
        }
    }

    /**
     * Settles a lost dance battle with no payment. Columns 8 and 3 drop by 5000 and column 5 by
     * 1000, the rating moves by ratingChange (updateUnit passes -100), and the staff gets task 7.
     */
    public static void loseDanceBattle(final int index, final int slot, final int ratingChange)
    {
        final int visitorIndex = Units.units[index][0] - 100;
        visitorStats[visitorIndex][8] -= 5000;
        visitorStats[visitorIndex][3] -= 5000;
        visitorStats[visitorIndex][5] -= 1000;
        visitorStats[visitorIndex][27] = 0;
        Units.units[index][7] = 10;
        Units.units[index][14] = 12;
        UnitTable.buildingSlots[4][slot] = 0;
        UnitTable.buildingSlots[3][slot] = 0;
        GameScreen.danceLosses++;
        setTask(visitorIndex, adjustRating(ratingChange) + 1500);
        final int staffIndex;
        if ((staffIndex = Units.findStaffAt(slot)) >= 0)
        {
            final short staffRow = staffStats[staffIndex][0];
            setStaffTask(staffIndex, 7);
            Units.units[staffRow][7] = 1;
        }
        else
        {
            GameScreen.pairedUnit = -1;
        }
        MapRenderer.inAnimation = false;
        if (slot == GameScreen.markedSlot)
        {
            GameScreen.markedSlot = -1;
        }
        Sound.play(19);
    }

    /**
     * Settles a lost music battle: columns 3, 8 and 5 each drop by 5000, the rating change is
     * fixed at -100, and both bindings are released.
     */
    public static void loseMusicBattle(final int index, final int slot)
    {
        final int visitorIndex = Units.units[index][0] - 100;
        visitorStats[visitorIndex][3] -= 5000;
        visitorStats[visitorIndex][8] -= 5000;
        visitorStats[visitorIndex][5] -= 5000;
        visitorStats[visitorIndex][27] = 0;
        Units.units[index][7] = 10;
        Units.units[index][14] = 12;
        UnitTable.buildingSlots[3][slot] = 0;
        UnitTable.buildingSlots[4][slot] = 0;
        GameScreen.musicLosses++;
        setTask(visitorIndex, adjustRating(-100) + 1500);
        Units.releaseUnit(index);
        final int staffIndex;
        if ((staffIndex = Units.findStaffAt(slot)) >= 0)
        {
            final short staffRow = staffStats[staffIndex][0];
            setStaffTask(staffIndex, 7);
            Units.releaseUnit(staffStats[staffIndex][0]);
            Units.units[staffRow][7] = 1;
        }
        else
        {
            GameScreen.pairedUnit = -1;
        }
        MapRenderer.inAnimation = false;
        if (slot == GameScreen.markedSlot)
        {
            GameScreen.markedSlot = -1;
        }
        Sound.play(19);
    }

    /**
     * Frees the visitor place of the unit's slot, but only when the unit is bound (field 25
     * non-negative) and in state 11 or 20.
     */
    public static void freeVisitorPlace(final int index)
    {
        final short slot;
        if ((slot = Units.units[index][25]) >= 0 && (Units.units[index][14] == 11 || Units.units[index][14] == 20))
        {
            UnitTable.buildingSlots[3][slot] = 0;
        }
    }

    /**
     * Detaches a unit from its slot, reading the kind from row 6 of buildingSlots. In states 11,
     * 20 and 30 it frees the staff place, releases the binding at kinds 2 and 4, and returns the
     * pool handle at kinds 18 and 19. In state 10 it only frees the staff place.
     */
    public static void leaveWorkplace(final int index)
    {
        final short slot;
        if ((slot = Units.units[index][25]) >= 0)
        {
            final byte kind = UnitTable.buildingSlots[6][slot];
            if (Units.units[index][14] == 11 || Units.units[index][14] == 20 || Units.units[index][14] == 30)
            {
                UnitTable.buildingSlots[4][slot] = 0;
                if (kind == 4 || kind == 2)
                {
                    Units.releaseUnit(index);
                }
                if (kind == 18 || kind == 19)
                {
                    final int staffIndex = Units.units[index][0] - 200;
                    SlotPool.freeSlot(staffStats[staffIndex][10]);
                }
                // If the visitor place is taken, the first visitor bound here is put into state 20
                // with field 7 set to 75. At kinds 2 and 4, visitors with no stored result are
                // skipped and the search goes on.
                if (UnitTable.buildingSlots[3][slot] == 2)
                {
                    for (int i = 0; i < 35; ++i)
                    {
                        if (Units.units[i][25] == slot && Units.units[i][0] >= 100 && Units.units[i][0] < 200)
                        {
                            final int visitorIndex = Units.units[i][0] - 100;
                            if (visitorStats[visitorIndex][27] == 0 && (kind == 4 || kind == 2))
                            {
                                continue;
                            }
                            Units.units[i][14] = 20;
                            Units.units[i][7] = 75;
                            if (kind == 4)
                            {
                                Units.releaseUnit(i);
                            }
                            // Setting i to 35 stops after the first visitor that was moved.
                            i = 35;
                        }
                    }
                }
            }
            if (Units.units[index][14] == 10)
            {
                UnitTable.buildingSlots[4][slot] = 0;
            }
        }
    }

    /**
     * Updates the stats of visitor rows 0 to 24. Stats drift only inside zones whose column 6 is
     * positive, are then clamped to 0..10000, and threshold crossings or long-held states choose a
     * new task code.
     */
    public static void updateVisitors()
    {
        for (int i = 0; i < 25; ++i)
        {
            // Each unit is updated on every fifth frame
            if (GameScreen.tickCounter % 5 == i % 5 && visitorStats[i][1] > 0)
            {
                final short index = visitorStats[i][0];
                final short ux = Units.units[index][1];
                final short uy = Units.units[index][2];
                final short state = Units.units[index][14];
                // Ticks since the last task: the stored tick is rebuilt as column 13 + column 14 *
                // 10000 and the current tickCountdown is subtracted. A task set at 123456 and read
                // at 123400 gives 56.
                final int elapsed = visitorStats[i][13] + visitorStats[i][14] * 10000 - GameScreen.tickCountdown;
                // Values from before this pass, used below to detect threshold crossings.
                final short moodBefore = visitorStats[i][3];
                final short activityBefore = visitorStats[i][5];
                final short shoppingBefore = visitorStats[i][8];
                final short comfortBefore = visitorStats[i][10];
                final short slot;
                // With field 7 below 10 at a shop kind, row 5 of the slot keeps its bit 0 and has
                // 30 added, so 0 becomes 30 and 1 becomes 31.
                if (Units.units[index][14] == 11 && (slot = Units.units[index][25]) >= 0)
                {
                    final int kind = GameData.buildingDefs[UnitTable.buildingSlots[0][slot]][17];
                    if ((kind == 11 || kind == 10 || kind == 13 || kind == 12 || kind == 7) && Units.units[index][7] < 10)
                    {
                        UnitTable.buildingSlots[5][Units.units[index][25]] = (byte)((UnitTable.buildingSlots[5][Units.units[index][25]] & 1) + 30);
                    }
                }
                final byte zone = MapManager.zoneAt(ux, uy);
                // Visitors in state 111 are excluded from the drift.
                if (MapManager.zones[zone][6] > 0 && Units.units[index][14] != 111)
                {
                    // Column 3 moves by four times the difference between the scaled entrance
                    // distance and column 4. A distance of 62 with column 4 at 150 gives 62 * 100
                    // / 31 - 150 = 50, so column 3 rises by 200.
                    final int delta = MapManager.distanceToEntrance(ux, uy) * 100 / 31 - visitorStats[i][4];
                    visitorStats[i][3] += delta << 2;
                    // On each pass column 10 falls by twice column 11 and column 8 rises by twice
                    // column 9.
                    visitorStats[i][10] -= visitorStats[i][11] << 1;
                    visitorStats[i][8] += visitorStats[i][9] << 1;
                    if (visitorStats[i][3] > 7500)
                    {
                        // Above 7500, column 3 pushes column 5 toward 8000, by less the closer it
                        // gets. Column 3 at 9000 with column 6 at 5 gives a boost of 10, which
                        // adds 5 when column 5 is 4000.
                        final int boost = (visitorStats[i][3] - 7500) * 10 * visitorStats[i][6] / 7500;
                        if (visitorStats[i][5] < 8000)
                        {
                            visitorStats[i][5] += boost * (8000 - visitorStats[i][5]) / 8000;
                        }
                    }
                    if (visitorStats[i][10] < 3000)
                    {
                        // Column 10 under 3000 lowers column 3 by up to 125, reached at 0.
                        final int loss = (3000 - visitorStats[i][10]) * 125 / 3000;
                        visitorStats[i][3] -= loss;
                    }
                    if (visitorStats[i][3] < 3333)
                    {
                        // Column 3 under 3333 lowers column 8 by up to 500 and column 5 by half
                        // that; at 0 the losses are 500 and 250.
                        final int loss = (3333 - visitorStats[i][3]) * 500 / 3333;
                        visitorStats[i][8] -= loss;
                        visitorStats[i][5] -= loss / 2;
                    }
                }
                // Clamps the four stats to 0..10000; column 10 can exceed the top after a kind-1
                // or kind-7 visit.
                if (visitorStats[i][3] < 0)
                {
                    visitorStats[i][3] = 0;
                }
                if (visitorStats[i][3] > 10000)
                {
                    visitorStats[i][3] = 10000;
                }
                if (visitorStats[i][5] < 0)
                {
                    visitorStats[i][5] = 0;
                }
                if (visitorStats[i][5] > 10000)
                {
                    visitorStats[i][5] = 10000;
                }
                if (visitorStats[i][10] < 0)
                {
                    visitorStats[i][10] = 0;
                }
                if (visitorStats[i][10] > 10000)
                {
                    visitorStats[i][10] = 10000;
                }
                if (visitorStats[i][8] < 0)
                {
                    visitorStats[i][8] = 0;
                }
                if (visitorStats[i][8] > 10000)
                {
                    visitorStats[i][8] = 10000;
                }
                // A visitor that was in state 11 at the start of the pass gets no new task.
                boolean changed = false;
                if (state == 11)
                {
                    changed = true;
                }
                // After 10 ticks, a task is set when a stat crossed a threshold during this pass,
                // unless that task is already current. The & evaluates both sides and gives the
                // same result as &&.
                if (!changed & elapsed > 10)
                {
                    if (visitorStats[i][3] >= 6666 && moodBefore < 6666 && visitorStats[i][12] != 6)
                    {
                        setTask(i, 6);
                        changed = true;
                    }
                    if (visitorStats[i][3] <= 3333 && moodBefore > 3333 && !changed && visitorStats[i][12] != 7)
                    {
                        setTask(i, 7);
                        changed = true;
                    }
                    // Task 4 also needs a positive budget in column 7.
                    if (visitorStats[i][8] >= 7500 && shoppingBefore < 7500 && !changed && visitorStats[i][12] != 4 && visitorStats[i][7] > 0)
                    {
                        setTask(i, 4);
                        changed = true;
                    }
                    if (visitorStats[i][5] >= 6000 && activityBefore < 6000 && !changed && visitorStats[i][12] != 0)
                    {
                        setTask(i, 0);
                        changed = true;
                    }
                    for (int level = 1; level <= 3; ++level)
                    {
                        // level * 3000 / 3 gives thresholds 1000, 2000 and 3000. Dropping below
                        // 1000 sets task 203, below 2000 task 103, and below 3000 task 3, so
                        // column 10 falling from 2100 to 1900 sets task 103.
                        if (visitorStats[i][10] < level * 3000 / 3 && !changed && comfortBefore >= level * 3000 / 3)
                        {
                            setTask(i, 3 + (3 - level) * 100);
                            changed = true;
                        }
                    }
                }
                // After 30 ticks, a task is set from the current stat ranges when it differs from
                // the current task modulo 100, so 203 and 3 count as the same.
                if (!changed && elapsed > 30)
                {
                    if (visitorStats[i][3] < 3333 && visitorStats[i][12] % 100 != 7)
                    {
                        setTask(i, 7);
                        changed = true;
                    }
                    if (visitorStats[i][3] > 6666 && visitorStats[i][12] % 100 != 6)
                    {
                        setTask(i, 6);
                        changed = true;
                    }
                    if (visitorStats[i][5] > 8000 && visitorStats[i][12] % 100 != 0 && !changed)
                    {
                        setTask(i, 0);
                        changed = true;
                    }
                    if (visitorStats[i][8] > 7500 && visitorStats[i][12] % 100 != 4 && visitorStats[i][7] > 0 && !changed)
                    {
                        setTask(i, 4);
                        changed = true;
                    }
                    if (visitorStats[i][10] < 1000 && visitorStats[i][12] % 100 != 3 && !changed)
                    {
                        setTask(i, 203);
                        changed = true;
                    }
                    if (visitorStats[i][5] > 6000 && visitorStats[i][12] % 100 != 0 && !changed)
                    {
                        setTask(i, 0);
                        changed = true;
                    }
                }
                // After 50 ticks the current ranges set a task even if it is the same one, which
                // refreshes the stored tick.
                if (!changed && elapsed > 50)
                {
                    if (visitorStats[i][3] < 3333)
                    {
                        setTask(i, 7);
                        changed = true;
                    }
                    if (visitorStats[i][3] > 6666)
                    {
                        setTask(i, 6);
                        changed = true;
                    }
                    if (visitorStats[i][8] > 7500 && visitorStats[i][7] > 0 && !changed)
                    {
                        setTask(i, 4);
                        changed = true;
                    }
                    if (visitorStats[i][10] < 1000 && !changed)
                    {
                        setTask(i, 203);
                        changed = true;
                    }
                    if (visitorStats[i][5] > 8666 && !changed)
                    {
                        setTask(i, 0);
                    }
                }
            }
        }
    }

    /**
     * Updates staff rows 0 to 9 on the same five-tick rotation as the visitors. Rows with status 1
     * or 2 just get task 1. Status-4 rows waiting in state 30 retry tryEngage at their building,
     * and those in state 11 advance research or settle pool work.
     */
    public static void updateStaff()
    {
        for (int i = 0; i < 10; ++i)
        {
            if (GameScreen.tickCounter % 5 == i % 5 && staffStats[i][1] > 0)
            {
                final short staffRow = staffStats[i][0];
                if (staffStats[i][1] == 2 || staffStats[i][1] == 1)
                {
                    setStaffTask(i, 1);
                }
                if (staffStats[i][1] == 4)
                {
                    if (Units.units[staffRow][14] == 30)
                    {
                        // Passes the origin of the slot the staff is bound to, which is what
                        // tryEngage matches against.
                        tryEngage(UnitTable.buildingSlots[1][Units.units[staffRow][25]], UnitTable.buildingSlots[2][Units.units[staffRow][25]]);
                    }
                    final short slot;
                    if (Units.units[staffRow][14] == 11 && (slot = Units.units[staffRow][25]) >= 0)
                    {
                        final int kind = GameData.buildingDefs[UnitTable.buildingSlots[0][slot]][17];
                        if (kind == 14)
                        {
                            // Column 10 indexes TurnPlanner's timers. At zero or below, the item
                            // is marked as last researched and completed once, with message 18 and
                            // a sound. The staff then enters state 12 and frees the staff place.
                            if (TurnPlanner.danceMoveTimers[staffStats[i][10]] <= 0)
                            {
                                TurnPlanner.setLastResearched(0, staffStats[i][10]);
                                if (!TurnPlanner.isResearched(0, staffStats[i][10]))
                                {
                                    MapManager.showMessage(18);
                                    TurnPlanner.completeResearch(0, staffStats[i][10]);
                                    Sound.play(22);
                                }
                                Units.units[staffRow][14] = 12;
                                Units.units[staffRow][7] = 15;
                                UnitTable.buildingSlots[4][slot] = 0;
                            }
                            else if (!TurnPlanner.isResearched(0, staffStats[i][10]))
                            {
                                // Each pass takes (column 4 + column 6) * 5 from the timer, so
                                // values 20 and 10 take 150. During a battle the timer stops at 1,
                                // so completion waits until no battle is running.
                                TurnPlanner.danceMoveTimers[staffStats[i][10]] -= (staffStats[i][4] + staffStats[i][6]) * 5;
                                if ((GameScreen.isMusicBattle || GameScreen.isDanceBattle) && TurnPlanner.danceMoveTimers[staffStats[i][10]] <= 0)
                                {
                                    TurnPlanner.danceMoveTimers[staffStats[i][10]] = 1;
                                }
                            }
                        }
                        // Songs subtract (column 5 + column 6) * 5 and show message 19.
                        if (kind == 15)
                        {
                            if (TurnPlanner.songTimers[staffStats[i][10]] <= 0)
                            {
                                TurnPlanner.setLastResearched(1, staffStats[i][10]);
                                if (!TurnPlanner.isResearched(1, staffStats[i][10]))
                                {
                                    MapManager.showMessage(19);
                                    TurnPlanner.completeResearch(1, staffStats[i][10]);
                                    Sound.play(22);
                                }
                                Units.units[staffRow][14] = 12;
                                Units.units[staffRow][7] = 15;
                                UnitTable.buildingSlots[4][slot] = 0;
                            }
                            else if (!TurnPlanner.isResearched(1, staffStats[i][10]))
                            {
                                TurnPlanner.songTimers[staffStats[i][10]] -= (staffStats[i][5] + staffStats[i][6]) * 5;
                                if ((GameScreen.isMusicBattle || GameScreen.isDanceBattle) && TurnPlanner.songTimers[staffStats[i][10]] <= 0)
                                {
                                    TurnPlanner.songTimers[staffStats[i][10]] = 1;
                                }
                            }
                        }
                        // Goods subtract 2 * column 6 * 5 and show message 20. The staff goes
                        // straight to state 0, with field 7 set to 0, rather than state 12.
                        if (kind == 5)
                        {
                            if (TurnPlanner.goodsTimers[staffStats[i][10]] <= 0)
                            {
                                TurnPlanner.setLastResearched(2, staffStats[i][10]);
                                if (!TurnPlanner.isResearched(2, staffStats[i][10]))
                                {
                                    MapManager.showMessage(20);
                                    TurnPlanner.completeResearch(2, staffStats[i][10]);
                                    Sound.play(22);
                                }
                                Units.units[staffRow][14] = 0;
                                Units.units[staffRow][7] = 0;
                                UnitTable.buildingSlots[4][slot] = 0;
                            }
                            else if (!TurnPlanner.isResearched(2, staffStats[i][10]))
                            {
                                TurnPlanner.goodsTimers[staffStats[i][10]] -= 2 * staffStats[i][6] * 5;
                                if ((GameScreen.isMusicBattle || GameScreen.isDanceBattle) && TurnPlanner.goodsTimers[staffStats[i][10]] <= 0)
                                {
                                    TurnPlanner.goodsTimers[staffStats[i][10]] = 1;
                                }
                            }
                        }
                        // Pool kinds settle the handle in column 10 with a scaled column 7. Column
                        // 7 at 9 gives 9 * 50 * 5 / 500 = 4 for kind 18 and 9 * 75 * 5 / 500 = 6
                        // for kind 19.
                        if (kind == 18)
                        {
                            SlotPool.settleSlot(Units.units[staffRow][25], staffStats[i][10], staffStats[i][7] * 50 * 5 / 500);
                        }
                        if (kind == 19)
                        {
                            SlotPool.settleSlot(Units.units[staffRow][25], staffStats[i][10], staffStats[i][7] * 75 * 5 / 500);
                        }
                    }
                }
            }
        }
    }

    // Stores the task code together with the turn it was set in
    private static void setTask(final int index, final int task)
    {
        visitorStats[index][12] = (short) task;
        // tickCountdown is split so that each part fits in a short: 123456 is stored as 3456 and
        // 12, and updateVisitors rebuilds it from the two.
        visitorStats[index][13] = (short)(GameScreen.tickCountdown % 10000);
        visitorStats[index][14] = (short)(GameScreen.tickCountdown / 10000);
    }

    /**
     * Stamps the staff task and its tick into columns 11 to 13, the same way setTask does for
     * visitors.
     */
    private static void setStaffTask(final int index, final int task)
    {
        staffStats[index][11] = (short) task;
        staffStats[index][12] = (short)(GameScreen.tickCountdown % 10000);
        staffStats[index][13] = (short)(GameScreen.tickCountdown / 10000);
    }

    /**
     * Maps a building kind to a task code, with 0 for kinds not listed. When found is false, 200
     * is added to mark an unmet want, so kind 10 gives 9 when found and 209 when not.
     */
    private static void setTaskCode(final int index, final int kind, final boolean found)
    {
        int task = 0;
        switch (kind)
        {
            case 1:
            {
                task = 14;
                break;
            }
            case 2:
            {
                task = 2;
                break;
            }
            case 3:
            {
                task = 5;
                break;
            }
            case 4:
            {
                task = 11;
                break;
            }
            case 7:
            {
                task = 15;
                break;
            }
            case 8:
            {
                task = 13;
                break;
            }
            case 10:
            {
                task = 9;
                break;
            }
            case 11:
            {
                task = 8;
                break;
            }
            case 12:
            {
                task = 10;
                break;
            }
            case 13:
            {
                task = 12;
                break;
            }
        }
        if (!found)
        {
            task += 200;
        }
        setTask(index, task);
    }

    /**
     * Creates a visitor in the first row whose column 1 is zero. The scan has no bound, so at
     * least one free row must exist.
     */
    public static void spawnVisitor()
    {
        int look = -1;
        // Looks are redrawn until one differs from the look in field 22 of unit row 0.
        while (look == -1 || look == Units.units[0][22])
        {
            look = Units.encodeLook(0, RandomSource.nextInt(GameScreen.lookOptionCounts[0][0]), RandomSource.nextInt(GameScreen.lookOptionCounts[0][1]), RandomSource.nextInt(GameScreen.lookOptionCounts[0][2]));
        }
        int i = 0;
        final int stageIndex = GameScreen.stageIndex;
        final int levelIndex = GameScreen.levelIndex;
        while (visitorStats[i][1] != 0)
        {
            ++i;
        }
        // The unit starts at the first coordinate pair of a random entrance path and walks to its
        // last pair in state 101, with field 20 holding the path index.
        final int path = RandomSource.nextInt(GameData.entrancePaths[levelIndex].length);
        final byte ux = GameData.entrancePaths[levelIndex][path][0];
        final byte uy = GameData.entrancePaths[levelIndex][path][1];
        final byte ux2 = GameData.entrancePaths[levelIndex][path][GameData.entrancePaths[levelIndex][path].length - 2];
        final byte uy2 = GameData.entrancePaths[levelIndex][path][GameData.entrancePaths[levelIndex][path].length - 1];
        final int n = Units.createUnit(ux, uy, i + 100, look);
        Units.units[n][14] = 101;
        Units.units[n][7] = 10000;
        Units.units[n][20] = (short) path;
        Units.moveUnit(n, ux2, uy2, true);
        int cnt = 0;
        byte archetype = -1;
        // In campaign mode a roll of 0..99 is matched against running sums of the (archetype,
        // weight) pairs for this level and stage. Pairs 3,60 and 5,40 with a roll of 70 give sums
        // of 60 and then 100, so archetype 5. A roll past all the weights leaves -1, which becomes
        // archetype 0.
        if (GameScreen.inCampaign)
        {
            final int roll = RandomSource.nextInt(100);
            for (int i2 = 0; i2 < GameData.visitorMix[levelIndex][stageIndex].length / 2; ++i2)
            {
                cnt += GameData.visitorMix[levelIndex][stageIndex][(i2 << 1) + 1];
                if (roll < cnt)
                {
                    archetype = GameData.visitorMix[levelIndex][stageIndex][i2 << 1];
                    i2 = GameData.visitorMix[levelIndex][stageIndex].length / 2;
                }
            }
        }
        // Free mode collects every archetype listed on any stage of this level whose rating window
        // (columns 40 and 41 times 50) holds the current rating. An archetype listed twice is
        // twice as likely, and the buffer holds 100 entries.
        if (GameScreen.inFreeMode)
        {
            final byte[] candidates = new byte[100];
            for (int j = GameScreen.levelIndex; j <= GameScreen.levelIndex; ++j)
            {
                if (GameData.levels[j].length > 0)
                {
                    for (int i2 = 0; i2 < GameData.levels[j][2]; ++i2)
                    {
                        for (int j2 = 0; j2 < GameData.visitorMix[j][i2].length / 2; ++j2)
                        {
                            final byte candidate = GameData.visitorMix[j][i2][j2 << 1];
                            if (GameScreen.rating >= GameData.visitorArchetypes[candidate][40] * 50 && GameScreen.rating <= GameData.visitorArchetypes[candidate][41] * 50)
                            {
                                candidates[cnt] = candidate;
                                ++cnt;
                            }
                        }
                    }
                }
            }
            archetype = candidates[RandomSource.nextInt(cnt)];
        }
        if (archetype == -1)
        {
            archetype = 0;
        }
        // Stats are drawn with RandomSource.nextInRange from consecutive min/max column pairs of
        // the archetype. Columns 3, 5, 8 and 10 are scaled by 100 and column 7 by 10. Task -1 and
        // the current tick give the visitor a fresh start.
        visitorStats[i][0] = (short) n;
        visitorStats[i][1] = 1;
        visitorStats[i][2] = 0;
        visitorStats[i][3] = (short)(RandomSource.nextInRange(GameData.visitorArchetypes[archetype][2], GameData.visitorArchetypes[archetype][3]) * 100);
        visitorStats[i][4] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][4], GameData.visitorArchetypes[archetype][5]);
        visitorStats[i][5] = (short)(RandomSource.nextInRange(GameData.visitorArchetypes[archetype][6], GameData.visitorArchetypes[archetype][7]) * 100);
        visitorStats[i][6] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][8], GameData.visitorArchetypes[archetype][9]);
        visitorStats[i][7] = (short)(RandomSource.nextInRange(GameData.visitorArchetypes[archetype][0], GameData.visitorArchetypes[archetype][1]) * 10);
        visitorStats[i][8] = (short)(RandomSource.nextInRange(GameData.visitorArchetypes[archetype][10], GameData.visitorArchetypes[archetype][11]) * 100);
        visitorStats[i][9] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][12], GameData.visitorArchetypes[archetype][13]);
        visitorStats[i][10] = (short)(RandomSource.nextInRange(GameData.visitorArchetypes[archetype][14], GameData.visitorArchetypes[archetype][15]) * 100);
        visitorStats[i][11] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][16], GameData.visitorArchetypes[archetype][17]);
        visitorStats[i][14] = (short)(GameScreen.tickCountdown / 10000);
        visitorStats[i][13] = (short)(GameScreen.tickCountdown % 10000);
        visitorStats[i][12] = -1;
        visitorStats[i][16] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][18], GameData.visitorArchetypes[archetype][19]);
        visitorStats[i][17] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][20], GameData.visitorArchetypes[archetype][21]);
        visitorStats[i][18] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][22], GameData.visitorArchetypes[archetype][23]);
        visitorStats[i][19] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][24], GameData.visitorArchetypes[archetype][25]);
        visitorStats[i][20] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][26], GameData.visitorArchetypes[archetype][27]);
        visitorStats[i][21] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][28], GameData.visitorArchetypes[archetype][29]);
        visitorStats[i][22] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][30], GameData.visitorArchetypes[archetype][31]);
        visitorStats[i][23] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][32], GameData.visitorArchetypes[archetype][33]);
        visitorStats[i][24] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][34], GameData.visitorArchetypes[archetype][35]);
        visitorStats[i][25] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][36], GameData.visitorArchetypes[archetype][37]);
        visitorStats[i][26] = (short) RandomSource.nextInRange(GameData.visitorArchetypes[archetype][38], GameData.visitorArchetypes[archetype][39]);
        DrawOrder.registerUnit(i + 100);
        ++visitorCount;
    }

    /**
     * Spawns a staff member with a randomly drawn profile.
     */
    public static void spawnApplicant()
    {
        spawnStaff(-1);
    }

    /**
     * Creates a staff unit for the given profile, or for a random allowed one when profile is -1,
     * and returns its staff index. If the random profile's entry in profileStates is 2, nothing is
     * spawned and 0 is returned.
     */
    public static int spawnStaff(int profile)
    {
        int staffIndex = 0;
        int stageIndex = GameScreen.stageIndex;
        final int levelIndex = GameScreen.levelIndex;
        boolean skip = false;
        if (GameScreen.inFreeMode)
        {
            // Free mode reads the applicant list of lastStageIndex.
            stageIndex = GameScreen.lastStageIndex;
        }
        if (profile == -1)
        {
            // Pick a random profile allowed on this stage that no active staff member uses yet
            int found = 0;
            // Draws until a profile is listed for this level and stage and unused by any active
            // staff row (column 1 nonzero). At least one such profile must be free for the loop to
            // end.
            while (found == 0)
            {
                profile = RandomSource.nextInt(GameData.staffProfiles.length);
                for (int i = 0; i < GameData.applicantProfiles[levelIndex][stageIndex].length; ++i)
                {
                    if (profile == GameData.applicantProfiles[levelIndex][stageIndex][i])
                    {
                        found = 1;
                        for (int j = 0; j < 10; ++j)
                        {
                            if (staffStats[j][14] == profile && staffStats[j][1] != 0)
                            {
                                found = 0;
                                j = 10;
                            }
                        }
                        if (found != 0)
                        {
                            i = GameData.applicantProfiles[levelIndex][stageIndex].length;
                        }
                    }
                }
            }
            if (GameScreen.profileStates[profile] == 2)
            {
                skip = true;
            }
        }
        if (!skip)
        {
            // Scans for the first free staff row, with no bound.
            for (staffIndex = 0; staffStats[staffIndex][1] != 0; ++staffIndex)
            {
            }
            final int path = RandomSource.nextInt(GameData.entrancePaths[levelIndex].length);
            final byte ux = GameData.entrancePaths[levelIndex][path][0];
            final byte uy = GameData.entrancePaths[levelIndex][path][1];
            final byte ux2 = GameData.entrancePaths[levelIndex][path][GameData.entrancePaths[levelIndex][path].length - 2];
            final byte uy2 = GameData.entrancePaths[levelIndex][path][GameData.entrancePaths[levelIndex][path].length - 1];
            final int n = Units.createUnit(ux, uy, staffIndex + 200, 0);
            Units.units[n][14] = 101;
            Units.units[n][7] = 10000;
            Units.units[n][20] = (short) path;
            Units.moveUnit(n, ux2, uy2, true);
            staffStats[staffIndex][0] = (short) n;
            // The status comes from the profile's entry in profileStates. Columns 4 to 9 and 15
            // copy the profile data, and column 10 starts at -1 with no assignment.
            staffStats[staffIndex][1] = GameScreen.profileStates[profile];
            staffStats[staffIndex][2] = -1;
            staffStats[staffIndex][3] = -1;
            staffStats[staffIndex][4] = GameData.staffProfiles[profile][0];
            staffStats[staffIndex][5] = GameData.staffProfiles[profile][1];
            staffStats[staffIndex][6] = GameData.staffProfiles[profile][2];
            staffStats[staffIndex][7] = GameData.staffProfiles[profile][3];
            staffStats[staffIndex][8] = GameData.staffProfiles[profile][4];
            staffStats[staffIndex][9] = GameData.staffProfiles[profile][5];
            staffStats[staffIndex][15] = GameData.staffProfiles[profile][8];
            staffStats[staffIndex][10] = -1;
            staffStats[staffIndex][14] = (short) profile;
            // The look comes from column 6 of the profile rather than from random parts.
            Units.units[n][22] = (short) Units.staffLook(GameData.staffProfiles[profile][6]);
            DrawOrder.registerUnit(staffIndex + 200);
            ++staffCount;
        }
        return staffIndex;
    }

    /**
     * Assigns staff row index to the building in GameScreen.selectedSlot. This happens for kinds
     * 2, 4, 18 and 19, or whenever assignment is non-negative. The staff then leaves its old
     * workplace, walks to the slot's work tile, enters state 10 and reserves the staff place with
     * 1, which arrival raises to 2. Research and shop kinds also open their selection UI, so a
     * negative assignment opens it without moving the staff.
     */
    public static void assignStaff(final int index, final int assignment)
    {
        final int slot = GameScreen.selectedSlot;
        final int kind = GameData.buildingDefs[GameScreen.selectedBuildingType][17];
        final short staffRow = staffStats[index][0];
        if (kind == 4 || kind == 2 || assignment >= 0 || kind == 18 || kind == 19)
        {
            leaveWorkplace(staffRow);
            int ofx = GameData.buildingDefs[UnitTable.buildingSlots[0][slot]][20];
            int ofy = GameData.buildingDefs[UnitTable.buildingSlots[0][slot]][21];
            // Rotated building: swap the offsets
            if ((UnitTable.buildingSlots[5][slot] & 1) == 1)
            {
                final int swap = ofx;
                ofx = ofy;
                ofy = swap;
            }
            // The work tile is the slot origin plus the offsets in columns 20 and 21 of the
            // definition; with row 5 bit 0 set, offsets 2 and 1 become 1 and 2.
            Units.moveUnit(staffRow, UnitTable.buildingSlots[1][slot] + ofx, UnitTable.buildingSlots[2][slot] + ofy, false);
            Units.units[staffRow][14] = 10;
            Units.units[staffRow][7] = 500;
            Units.units[staffRow][25] = (short) slot;
            UnitTable.buildingSlots[4][slot] = 1;
            if (assignment >= 0)
            {
                // Column 10 keeps the chosen research index or restock count, which updateStaff
                // and updateUnit read.
                staffStats[index][10] = (short) assignment;
            }
        }
        // Kinds 15, 14 and 5 open research lists 3, 1 and 5, laid out above the bottom sprite.
        if (kind == 15)
        {
            GameScreen.isResearchList = true;
            GameScreen.listMode = 3;
            TurnPlanner.buildResearchList(3);
            BattleView.layoutResearchList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
        }
        if (kind == 14)
        {
            GameScreen.isResearchList = true;
            GameScreen.listMode = 1;
            TurnPlanner.buildResearchList(1);
            BattleView.layoutResearchList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
        }
        if (kind == 5)
        {
            GameScreen.isResearchList = true;
            GameScreen.listMode = 5;
            TurnPlanner.buildResearchList(5);
            BattleView.layoutResearchList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
        }
        // Shop kinds open the restock info panel for the selected slot.
        if (kind == 10 || kind == 11 || kind == 12 || kind == 13 || kind == 7)
        {
            GameScreen.isInfoMode = true;
            GameScreen.messageTimer = 1;
            TurnPlanner.loadRestock(GameScreen.selectedSlot);
            BattleView.layoutInfo();
        }
    }

    /**
     * Counts entries of profileStates equal to status, so it counts profiles, not staff rows.
     */
    public static int countStaffWithStatus(final int status)
    {
        int ret = 0;
        for (int i = 0; i < GameScreen.profileStates.length; ++i)
        {
            if (GameScreen.profileStates[i] == status)
            {
                ++ret;
            }
        }
        return ret;
    }

    /**
     * Sets spawnDelay for this level and stage from applicantSpawning. It uses column 0 when the
     * rating is below column 2, column 1 when it is above column 3, and -1 when column 0 is not
     * positive.
     */
    public static void computeApplicantDelay(final int levelIndex, final int stageIndex)
    {
        if (GameData.applicantSpawning[levelIndex][stageIndex][0] > 0)
        {
            if (GameScreen.rating < GameData.applicantSpawning[levelIndex][stageIndex][2])
            {
                GameScreen.spawnDelay = GameData.applicantSpawning[levelIndex][stageIndex][0];
                return;
            }
            if (GameScreen.rating > GameData.applicantSpawning[levelIndex][stageIndex][3])
            {
                GameScreen.spawnDelay = GameData.applicantSpawning[levelIndex][stageIndex][1];
                return;
            }
            // Linear interpolation between the two values over the day window
            final int valueSpan = GameData.applicantSpawning[levelIndex][stageIndex][0] - GameData.applicantSpawning[levelIndex][stageIndex][1];
            final int daySpan = GameData.applicantSpawning[levelIndex][stageIndex][3] - GameData.applicantSpawning[levelIndex][stageIndex][2];
            // Example: values 600 and 200 over ratings 10 to 50 with a rating of 30 give 200 + (50
            // - 30) * 400 / 40 = 400.
            GameScreen.spawnDelay = GameData.applicantSpawning[levelIndex][stageIndex][1];
            GameScreen.spawnDelay += (GameData.applicantSpawning[levelIndex][stageIndex][3] - GameScreen.rating) * valueSpan / daySpan;
            return;
        }
        GameScreen.spawnDelay = -1;
    }

    /**
     * Feeds a leaving visitor's column 3 into global rating stat 2. Above 6666 the stat gains in
     * proportion to the headroom left, below 3333 it loses in proportion to its current value, and
     * values in between change nothing.
     */
    private static void rateVisitorMood(final int visitorIndex)
    {
        int n = 0;
        final short mood = visitorStats[visitorIndex][3];
        final int current = GameScreen.ratingStats[2];
        final int limit = GameScreen.ratingLimits[2];
        if (mood > 6666)
        {
            // Mood 10000 with the stat at 0 gives 3334 * 100 * 10 / 333400 = 10. The gain is at
            // least 2 while below the limit, or 1 when only one point remains.
            n = (mood - 6666) * ((limit - current) * 100 / limit) * 10 / 333400;
            if (n < 2 && current < limit)
            {
                n = 2;
                if (current + 2 > limit)
                {
                    n = 1;
                }
            }
            MapManager.adjustStat(n, 2);
        }
        if (mood < 3333)
        {
            // Mood 0 with the stat at its limit gives 3333 * 100 * 10 / 333300 = 10; a positive
            // stat loses at least 1.
            int drop = (3333 - mood) * (current * 100 / limit) * 10 / 333300;
            if (drop == 0 && current > 0)
            {
                drop = 1;
            }
            n = -drop;
            MapManager.adjustStat(n, 2);
        }
        if (n != 0)
        {
            // A nonzero change is recorded as task 1500 plus the change.
            setTask(visitorIndex, n + 1500);
        }
    }

    /**
     * Applies n to global rating stat 1, scaled by the headroom for gains and by the current value
     * for losses, and returns the applied change. n = 100 gives 10 with the stat at 0 and 5 at
     * half the limit. A result has size at least 1 while there is room to move, and n = 0 returns
     * 0.
     */
    private static int adjustRating(final int n)
    {
        int change = 0;
        final int current = GameScreen.ratingStats[1];
        final int limit = GameScreen.ratingLimits[1];
        if (n > 0)
        {
            change = n * ((limit - current) * 100 / limit) * 10 / 10000;
            if (change == 0 && current < limit)
            {
                change = 1;
            }
            MapManager.adjustStat(change, 1);
        }
        if (n < 0)
        {
            change = n * (current * 100 / limit) * 10 / 10000;
            if (change == 0 && current > 0)
            {
                change = -1;
            }
            MapManager.adjustStat(change, 1);
        }
        return change;
    }

    // Weighted random pick among the base reward and the researched goods of this shop type
    private static int pickSaleValue(final int shopType)
    {
        int count = 0;
        final short base = GameData.shopTypes[shopType][0];
        final short baseWeight = GameData.shopTypes[shopType][2];
        final int[] items = new int[10];
        final int[] cumulative = new int[10];
        if (base > 0)
        {
            items[0] = base;
            cumulative[0] = baseWeight;
            ++count;
        }
        // Researched goods of this shop type are added only when their weight is positive; the
        // base item counts only when its value is positive.
        for (int i = 0; i < TurnPlanner.goodsCount; ++i)
        {
            if (TurnPlanner.isResearched(2, i) && GameData.goods[i][4] == shopType)
            {
                final int item = GameData.goods[i][6];
                final int weight = GameData.goods[i][5];
                if (weight > 0)
                {
                    items[count] = item;
                    if (count == 0)
                    {
                        cumulative[count] = weight;
                    }
                    else
                    {
                        cumulative[count] = cumulative[count - 1] + weight;
                    }
                    ++count;
                }
            }
        }
        // The roll lands in [0, total weight), and the first cumulative value above it wins. A
        // base of 10 with weight 50 plus one good worth 25 with weight 30 gives cumulative values
        // 50 and 80, so a roll of 62 returns 25. At least one entry is needed, and at most ten
        // fit.
        final int roll = RandomSource.nextInt(cumulative[count - 1]);
        int chosen = 0;
        for (int j = 0; j < count; ++j)
        {
            if (roll < cumulative[j])
            {
                chosen = j;
                j = count;
            }
        }
        return items[chosen];
    }
}
