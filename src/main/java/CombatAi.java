public final class CombatAi
{
    public static int enemyCount;
    public static int allyCount;
    public static short[][] enemyStats;
    public static short[][] allyStats;

    private static void notifyTarget(final int index)
    {
        Units.moveUnitTo(index, (short) UnitTable.unitSlots[1][Units.units[index][25]],
                (short) UnitTable.unitSlots[2][Units.units[index][25]], true, true);
    }

    public static void updateUnit(final int index)
    {
        boolean done = false;
        int tick = 0;
        final short unit = Units.units[index][0];
        if (Units.units[index][14] == 112)
        {
            Units.clearUnit(index);
            return;
        }
        if (Units.units[index][14] == 111)
        {
            if (unit >= 100 && unit < 200)
            {
                rebalanceForces(unit - 100);
            }
            final int sp = RandomSource.nextInt(GameData.spawnPools[GameScreen.levelIndex].length);
            final byte sx = GameData.spawnPools[GameScreen.levelIndex][sp][0];
            final byte sy = GameData.spawnPools[GameScreen.levelIndex][sp][1];
            Units.units[index][14] = 112;
            Units.units[index][7] = 10000;
            Units.units[index][20] = (short)(sp + 128 + ((GameData.spawnPools[GameScreen.levelIndex][sp].length / 2 - 1) << 8));
            Units.moveUnit(index, sx, sy, true);
            return;
        }
        if (Units.units[index][14] == 10)
        {
            if (unit >= 100 && unit < 200) {
				if (UnitTable.unitSlots[3][Units.units[index][25]] < 2) {
					final int af = unit - 100;
					final byte bd = UnitTable.unitSlots[0][Units.units[index][25]];
					int md = GameData.buildingDefs[bd][17];
					if (md == 4) {
						Units.units[index][14] = 20;
						Units.units[index][7] = (short) GameScreen.loadedLevel;
						Units.bindUnit(index, Units.units[index][25]);
					}
					if (md == 3) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 100;
						Units.moveUnitTo(index, (short) UnitTable.unitSlots[1][Units.units[index][25]],
								(short) UnitTable.unitSlots[2][Units.units[index][25]], false, true);
					}
					if (md == 1) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 50;
					}
					if (md == 2) {
						Units.units[index][14] = 20;
						Units.units[index][7] = (short) GameScreen.loadedLevel;
						Units.bindUnit(index, Units.units[index][25]);
					}
					if (md == 8) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 10;
						Units.bindUnit(index, Units.units[index][25]);
					}
					if (md == 7 || md == 10 || md == 11 || md == 12 || md == 13) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 25;
						if (md == 7) {
							Sound.play(13);
						} else {
							Sound.play(14);
						}
						Units.bindUnit(index, Units.units[index][25]);
					}
					UnitTable.unitSlots[3][Units.units[index][25]] = 2;
					setTaskCode(af, md, true);
					if (md == 1) {
						Units.moveUnitTo(index, (short) UnitTable.unitSlots[1][Units.units[index][25]],
								(short) UnitTable.unitSlots[2][Units.units[index][25]], true, true);
					}
				} else {
					final short x = Units.units[index][1];
					final short y = Units.units[index][2];
					Units.units[index][8] = x;
					Units.units[index][9] = y;
				}
			}
            if (unit >= 200)
            {
                final int af = unit - 200;
                if ((UnitTable.unitSlots[4][Units.units[index][25]] < 2 && allyStats[af][1] == 4) || (UnitTable.unitSlots[3][Units.units[index][25]] < 2 && allyStats[af][1] != 4))
                {
                    final byte bd = UnitTable.unitSlots[0][Units.units[index][25]];
                    final int md = GameData.buildingDefs[bd][17];
                    if (md == 2) {
						notifyTarget(index);
						Units.units[index][14] = 30;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.unitSlots[4][Units.units[index][25]] = 2;
					}
					if (md == 4) {
						Units.units[index][14] = 30;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.unitSlots[4][Units.units[index][25]] = 2;
					}
					if (md == 5) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.unitSlots[4][Units.units[index][25]] = 2;
					}
					if (md == 14) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.unitSlots[4][Units.units[index][25]] = 2;
					}
					if (md == 15) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.unitSlots[4][Units.units[index][25]] = 2;
					}
					if (md == 18 || md == 19) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 30000;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.unitSlots[4][Units.units[index][25]] = 2;
						if (md == 18) {
							allyStats[af][10] = (short) SlotPool.allocSlot(index, 0);
						}
						if (md == 19) {
							allyStats[af][10] = (short) SlotPool.allocSlot(index, 1);
						}
					}
					if (md == 11 || md == 10 || md == 13 || md == 12 || md == 7) {
						Units.units[index][14] = 11;
						Units.units[index][7] = 5;
						Units.bindUnit(index, Units.units[index][25]);
						UnitTable.unitSlots[4][Units.units[index][25]] = 2;
						return;
					}
				}
            }
        }
        else if (Units.units[index][14] == 11)
        {
            if (unit >= 100 && unit < 200)
            {
                final int af = unit - 100;
                final int md = GameData.buildingDefs[UnitTable.unitSlots[0][Units.units[index][25]]][17];
                if (md == 7)
                {
                    if (UnitTable.getHealthValue(Units.units[index][25]) > 0)
                    {
                        final int rw = pickLootItem(4);
                        MapManager.addMoney(rw);
                        GameScreen.dailyMisses[GameScreen.roundIndex % 7] += rw;
                        enemyStats[af][10] += 5000;
                        UnitTable.damage(Units.units[index][25]);
                    }
                    Units.units[index][14] = 0;
                }
                if (md == 1)
                {
                    enemyStats[af][10] += 5000;
                    Units.units[index][14] = 0;
                }
                if (md == 8)
                {
                    Units.units[index][14] = 0;
                }
                if (md == 10)
                {
                    if (UnitTable.getHealthValue(Units.units[index][25]) > 0)
                    {
                        final int rw = pickLootItem(0);
                        MapManager.addMoney(rw);
                        GameScreen.kind10Purchases++;
                        GameScreen.kind10PurchasesToday++;
                        GameScreen.kind10PurchasesWeek++;
                        GameScreen.dailyMisses[GameScreen.roundIndex % 7] += rw;
                        enemyStats[af][7] -= rw;
                        enemyStats[af][8] -= 5000;
                        enemyStats[af][5] += 1000;
                        UnitTable.damage(Units.units[index][25]);
                    }
                    Units.units[index][14] = 0;
                }
                if (md == 11)
                {
                    if (UnitTable.getHealthValue(Units.units[index][25]) > 0)
                    {
                        final int rw = pickLootItem(1);
                        MapManager.addMoney(rw);
                        GameScreen.kind11Purchases++;
                        GameScreen.kind11PurchasesToday++;
                        GameScreen.kind11PurchasesWeek++;
                        GameScreen.dailyMisses[GameScreen.roundIndex % 7] += rw;
                        enemyStats[af][7] -= rw;
                        enemyStats[af][8] -= 5000;
                        enemyStats[af][5] += 1000;
                        UnitTable.damage(Units.units[index][25]);
                    }
                    Units.units[index][14] = 0;
                }
                if (md == 12)
                {
                    if (UnitTable.getHealthValue(Units.units[index][25]) > 0)
                    {
                        final int rw = pickLootItem(2);
                        MapManager.addMoney(rw);
                        GameScreen.kind12Purchases++;
                        GameScreen.kind12PurchasesToday++;
                        GameScreen.kind12PurchasesWeek++;
                        GameScreen.dailyMisses[GameScreen.roundIndex % 7] += rw;
                        enemyStats[af][7] -= rw;
                        enemyStats[af][8] -= 5000;
                        enemyStats[af][5] += 1000;
                        UnitTable.damage(Units.units[index][25]);
                    }
                    Units.units[index][14] = 0;
                }
                if (md == 13)
                {
                    if (UnitTable.getHealthValue(Units.units[index][25]) > 0)
                    {
                        final int rw = pickLootItem(3);
                        MapManager.addMoney(rw);
                        GameScreen.kind13Purchases++;
                        GameScreen.kind13PurchasesToday++;
                        GameScreen.kind13PurchasesWeek++;
                        GameScreen.dailyMisses[GameScreen.roundIndex % 7] += rw;
                        enemyStats[af][7] -= rw;
                        enemyStats[af][8] -= 5000;
                        enemyStats[af][5] += 1000;
                        UnitTable.damage(Units.units[index][25]);
                    }
                    Units.units[index][14] = 0;
                }
                if (md == 1 || md == 3)
                {
                    Units.releaseUnit(index);
                }
                // Bit 0x400 of field 27 marks a lost duel, the low bits hold the amount
                if (md == 2)
                {
                    if (enemyStats[af][27] < 1024 && enemyStats[af][27] != 0)
                    {
                        final short rw = enemyStats[af][27];
                        resolveRetreat(index, Units.units[index][25], rw);
                    }
                    else if ((enemyStats[af][27] & 0x400) == 1024)
                    {
                        resolveSurrender(index, Units.units[index][25], -100);
                    }
                    else if (enemyStats[af][27] == 0)
                    {
                        Units.units[index][14] = 0;
                        Units.units[index][25] = -1;
                    }
                }
                if (md == 4)
                {
                    if (enemyStats[af][27] < 1024 && enemyStats[af][27] != 0)
                    {
                        final short rw = enemyStats[af][27];
                        resolveLoss(index, Units.units[index][25], rw);
                    }
                    else if ((enemyStats[af][27] & 0x400) == 1024)
                    {
                        resolveEscape(index, Units.units[index][25]);
                    }
                    else if (enemyStats[af][27] == 0)
                    {
                        Units.units[index][14] = 0;
                        Units.units[index][25] = -1;
                    }
                }
                if (md == 3)
                {
                    final int rw = pickLootItem(5);
                    MapManager.addMoney(rw);
                    GameScreen.serviceTotal++;
                    GameScreen.dailyIncome[GameScreen.roundIndex % 7] += rw;
                    enemyStats[af][7] -= rw;
                    enemyStats[af][5] -= 5000;
                    Units.units[index][14] = 0;
                    setTask(af, adjustMorale(30) + 1500);
                }
            }
            if (unit >= 200)
            {
                final int af = unit - 200;
                final byte bd = UnitTable.unitSlots[0][Units.units[index][25]];
                final int md = GameData.buildingDefs[bd][17];
                if (md == 2)
                {
                    Units.units[index][14] = 30;
                    Units.units[index][7] = 30000;
                    UnitTable.unitSlots[4][Units.units[index][25]] = 2;
                    notifyTarget(index);
                }
                if (md == 4)
                {
                    Units.units[index][14] = 30;
                    Units.units[index][7] = 30000;
                    UnitTable.unitSlots[4][Units.units[index][25]] = 2;
                }
                if (md == 5)
                {
                    Units.units[index][14] = 0;
                }
                if (md == 14)
                {
                    Units.units[index][14] = 0;
                }
                if (md == 15)
                {
                    Units.units[index][14] = 0;
                }
                if (md == 11 || md == 10 || md == 13 || md == 12 || md == 7)
                {
                    if (allyStats[af][10] <= 0)
                    {
                        Units.units[index][14] = 0;
                        UnitTable.unitSlots[4][Units.units[index][25]] = 0;
                    }
                    else
                    {
                        allyStats[af][10]--;
                        Units.units[index][7] = 2;
                        UnitTable.repair(Units.units[index][25], -UnitTable.getPower(Units.units[index][25]));
                    }
                }
                if (md == 18 || md == 19)
                {
                    Units.units[index][14] = 0;
                    Units.units[index][7] = 10;
                    return;
                }
            }
        }
        else
        {
            if (Units.units[index][14] == 12)
            {
                Units.units[index][14] = 0;
                Units.units[index][25] = -1;
                return;
            }
            if (Units.units[index][14] == 20)
            {
                if (unit >= 100 && unit < 200)
                {
                    if (UnitTable.unitSlots[4][Units.units[index][25]] > 0)
                    {
                        Units.units[index][7] = 5;
                        UnitTable.unitSlots[3][Units.units[index][25]] = 2;
                        return;
                    }
                    final int af = unit - 100;
                    final byte bd = UnitTable.unitSlots[0][Units.units[index][25]];
                    final int md = GameData.buildingDefs[bd][17];
                    boolean hit = true;
                    if (!MapManager.hasFlag(4) && MapManager.hintsEnabled() && md == 2)
                    {
                        MapManager.showMessage(103);
                        MapManager.setFlag(4);
                        Units.units[index][7] = (short) GameScreen.loadedLevel;
                        hit = false;
                    }
                    if (!MapManager.hasFlag(8) && MapManager.hintsEnabled() && md == 4)
                    {
                        MapManager.showMessage(104);
                        MapManager.setFlag(8);
                        Units.units[index][7] = (short) GameScreen.loadedLevel;
                        hit = false;
                    }
                    if (hit)
                    {
                        enemyStats[af][3] -= 2500;
                        enemyStats[af][8] -= 2500;
                        Units.units[index][14] = 0;
                        setTask(af, 207);
                        return;
                    }
                    UnitTable.unitSlots[3][Units.units[index][25]] = 1;
                    return;
                }
            }
            else
            {
                if (unit >= 100 && unit < 200)
                {
                    Units.units[index][14] = 0;
                    final int af = unit - 100;
                    if (Units.units[index][16] < 9400)
                    {
                        if (RandomSource.nextInt(20) > 18)
                        {
                            tick = 1;
                        }
                        if (Units.units[index][16] < 7000)
                        {
                            tick = 1;
                        }
                    }
                    if (enemyStats[af][3] < 555)
                    {
                        tick = 1;
                    }
                    if (enemyStats[af][7] <= 0)
                    {
                        tick = 1;
                    }
                    if (tick == 0)
                    {
                        int ordered = 0;
                        int secondLimit = 0;
                        int firstLimit = 0;
                        int thirdLimit = 0;
                        int rollRange = 0;
                        if (enemyStats[af][5] > 6000)
                        {
                            secondLimit = firstLimit = (8000 + (enemyStats[af][5] - 6000)) / 3;
                            thirdLimit = firstLimit;
                            rollRange = firstLimit;
                        }
                        if (enemyStats[af][10] < 3000)
                        {
                            secondLimit += 3000 - enemyStats[af][10];
                            thirdLimit += secondLimit;
                            rollRange += secondLimit;
                        }
                        if (enemyStats[af][8] > 7500)
                        {
                            thirdLimit += enemyStats[af][8] - 7500;
                            rollRange += thirdLimit;
                        }
                        rollRange += 316;
                        int fallback = -1;
                        int choice = -1;
                        // Up to three rolls for a building kind; a roll past the last limit stops early
                        for (int attempt = 0; attempt < 3; ++attempt)
                        {
                            final int roll = RandomSource.nextInt(rollRange);
                            if (roll < firstLimit)
                            {
                                final int chance = (enemyStats[af][16] << 1) - (enemyStats[af][5] - 6000) * 100 / 4000;
                                if (RandomSource.nextInt(100) < chance)
                                {
                                    choice = 2;
                                }
                                else if (RandomSource.nextInt(enemyStats[af][18] + enemyStats[af][17]) < enemyStats[af][18])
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
                                if (RandomSource.nextInt(enemyStats[af][19] + enemyStats[af][20]) < enemyStats[af][19])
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
                                final int pick = RandomSource.nextInt(enemyStats[af][24] + enemyStats[af][21] + enemyStats[af][22] + enemyStats[af][23]);
                                if (pick < enemyStats[af][24])
                                {
                                    choice = 10;
                                }
                                else if (pick < enemyStats[af][24] + enemyStats[af][21])
                                {
                                    choice = 11;
                                }
                                else if (pick < enemyStats[af][24] + enemyStats[af][21] + enemyStats[af][22])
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
                            if (choice >= 0)
                            {
                                if (UnitTable.builtCounts[choice] > 0)
                                {
                                    final int slot = UnitTable.findNearest(index, choice);
                                    if (slot >= 0)
                                    {
                                        ordered = 1;
                                        fallback = -1;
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
                        if (choice >= 0 || fallback >= 0)
                        {
                            if (choice >= 0)
                            {
                                setTaskCode(af, choice, true);
                            }
                            else
                            {
                                setTaskCode(af, fallback, false);
                                enemyStats[af][3] -= 2500;
                                if (!MapManager.hasFlag(1) && MapManager.hintsEnabled() && UnitTable.builtCounts[fallback] > 0
                                        && (fallback == 10 || fallback == 11 || fallback == 12 || fallback == 13))
                                {
                                    MapManager.showMessage(101);
                                    MapManager.setFlag(1);
                                }
                                if (!MapManager.hasFlag(64) && MapManager.hintsEnabled() && UnitTable.builtCounts[fallback] <= 0 && enemyStats[af][3] <= 5000 && fallback == 1)
                                {
                                    MapManager.showMessage(107);
                                    MapManager.setFlag(64);
                                }
                            }
                        }
                        if (ordered == 0)
                        {
                            int action = 0;
                            if (GameScreen.spawnCounts[3] > 0)
                            {
                                action = 1;
                            }
                            final int ra = RandomSource.nextInt(action + 2);
                            if (ra < 2)
                            {
                                while (!done)
                                {
                                    done = Units.moveUnit(index, (short) RandomSource.nextInt(MapManager.mapWidth), (short) RandomSource.nextInt(MapManager.mapHeight), false);
                                }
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
                        Units.moveUnit(index, MapManager.spawnX, MapManager.spawnY, false);
                        Units.units[index][7] = 10000;
                        Units.units[index][14] = 111;
                    }
                }
                if (unit >= 200)
                {
                    Units.units[index][14] = 0;
                    final int af = unit - 200;
                    if (allyStats[af][1] != 1 && allyStats[af][1] != 2)
                    {
                        while (!done) {
							done = Units.moveUnit(index,
									(short) (Units.units[0][1] + RandomSource.nextInt(10) - 5),
									(short) (Units.units[0][2] + RandomSource.nextInt(10) - 5), false);
						}
                        Units.units[index][7] = (short)(RandomSource.nextInt(25) + 25);
                        setAllyTask(af, 16);
                    }
                    else
                    {
                        // Close to unit 0: open the dialog for this ally
                        if (!GameScreen.isAttackMode && !GameScreen.isRepairMode && !GameScreen.pendingPlacement && (Units.units[0][1] - Units.units[index][1]) * (Units.units[0][1] - Units.units[index][1]) + (Units.units[0][2] - Units.units[index][2]) * (Units.units[0][2] - Units.units[index][2]) < 9)
                        {
                            GameScreen.cameraDragging = false;
                            final int id = MapManager.toScreenPos(Units.units[index][1], Units.units[index][2]);
                            GameScreen.targetCameraX = id % 8192 - 4096;
                            GameScreen.targetCameraY = id / 8192 - 4096;
                            GameScreen.releaseAllyIndex = index;
                            GameScreen.pendingShotBonus = allyStats[af][8];
                            GameScreen.fireCost = allyStats[af][9];
                            GameScreen.pendingPlacement = true;
                            TurnPlanner.collectReachable(1, GameScreen.releaseAllyIndex);
                            MapManager.showMessage(6);
                            done = true;
                        }
                        while (!done) {
							done = Units.moveUnit(index,
									(short) (Units.units[0][1] + RandomSource.nextInt(6) - 3),
									(short) (Units.units[0][2] + RandomSource.nextInt(6) - 3), false);
						}
                        Units.units[index][7] = (short)(RandomSource.nextInt(13) + 25);
                    }
                    if (tick != 0)
                    {
                        Units.moveUnit(index, MapManager.spawnX, MapManager.spawnY, false);
                        Units.units[index][7] = 10000;
                        Units.units[index][14] = 111;
                    }
                }
            }
        }
    }

    public static void returnToBase(final int index)
    {
        final int af;
        if ((af = Units.units[index][0] - 200) >= 0)
        {
            allyStats[af][1] = 2;
            GameScreen.tileMaterials[allyStats[af][14]] = 2;
            clearGarrison(index);
            Units.moveUnit(index, MapManager.spawnX, MapManager.spawnY, false);
            Units.units[index][7] = 10000;
            Units.units[index][14] = 111;
        }
    }

    public static void recallAll()
    {
        for (int i = 0; i < 10; ++i)
        {
            if (allyStats[i][1] == 2 || allyStats[i][1] == 1)
            {
                final short allyUnit = allyStats[i][0];
                clearGarrison(allyUnit);
                Units.moveUnit(allyUnit, MapManager.spawnX, MapManager.spawnY, false);
                Units.units[allyUnit][7] = 10000;
                Units.units[allyUnit][14] = 111;
            }
        }
    }

    public static boolean tryEngage(final int mx, final int my)
    {
        boolean ok = false;
        int slot = -1;
        int visitor = -1;
        int kind = -1;
        int sizeX = 0;
        int sizeY = 0;
        boolean used = false;
        for (int tm = 0; tm < 100; ++tm)
        {
            if (UnitTable.unitSlots[0][tm] > 0 && UnitTable.unitSlots[1][tm] == mx && UnitTable.unitSlots[2][tm] == my)
            {
                slot = tm;
                kind = GameData.buildingDefs[UnitTable.unitSlots[0][tm]][17];
                sizeX = GameData.buildingDefs[UnitTable.unitSlots[0][tm]][0];
                sizeY = GameData.buildingDefs[UnitTable.unitSlots[0][tm]][1];
                tm = 100;
            }
        }
        if (GameScreen.pendingLevelId == slot)
        {
            used = true;
        }
        for (int uy = 0; uy < 35; ++uy)
        {
            if (Units.units[uy][25] == slot && Units.units[uy][0] < 200 && (Units.units[uy][14] == 20 || (Units.units[uy][14] == 11 && used)))
            {
                visitor = uy;
                uy = 35;
            }
        }
        int ally = -1;
        for (int uy = 0; uy < 35; ++uy)
        {
            if (Units.units[uy][25] == slot && Units.units[uy][0] >= 200 && (Units.units[uy][14] == 30 || (Units.units[uy][14] == 11 && used)))
            {
                ally = uy;
                uy = 35;
            }
        }
        if (visitor >= 0 && ally >= 0)
        {
            ok = true;
            if (kind == 4)
            {
                final short visitorId = Units.units[visitor][0];
                final short dx = (short) UnitTable.unitSlots[1][Units.units[visitor][25]];
                final short dy = (short) UnitTable.unitSlots[2][Units.units[visitor][25]];
                Units.moveUnitTo(visitor, dx, dy, false, true);
                Units.moveUnitTo(ally, dx, dy, false, true);
                if (used)
                {
                    if (!MapManager.isBusy() && !GameScreen.isRepairMode)
                    {
                        UnitTable.unitSlots[4][GameScreen.pendingLevelId] = 2;
                        Units.units[visitor][14] = 11;
                        Units.units[visitor][7] = 30000;
                        Units.units[ally][14] = 11;
                        Units.units[ally][7] = 30000;
                        GameScreen.isRepairMode = true;
                        PickGame.start(2, visitor, ally);
                        Hud.layout(2);
                        GameScreen.cameraDragging = false;
                        final int id = MapManager.toScreenPos(Units.units[ally][1], Units.units[ally][2]);
                        final int ox = Screen.screenWidth / 2 - Hud.centerX;
                        final int oy = Screen.screenHeight / 2 - Hud.centerY - 24;
                        GameScreen.targetCameraX = id % 8192 + ox - 4096;
                        GameScreen.targetCameraY = id / 8192 + oy - 4096;
                        Sound.play(20);
                    }
                }
                else
                {
                    UnitTable.unitSlots[4][Units.units[ally][25]] = 2;
                    final int af = Units.units[ally][0] - 200;
                    final int vf = visitorId - 100;
                    final short fv = allyStats[af][5];
                    final short fu = enemyStats[vf][26];
                    int cleared = 0;
                    for (int i = 0; i < TurnPlanner.countB; ++i)
                    {
                        if (TurnPlanner.isCostCleared(1, i))
                        {
                            ++cleared;
                        }
                    }
                    final int strength = fv + (cleared << 1);
                    boolean wn = false;
                    if (strength > fu)
                    {
                        wn = true;
                    }
                    else if (RandomSource.nextInt(strength) >= RandomSource.nextInt(fu - strength) << 1)
                    {
                        wn = true;
                    }
                    final int amt = (100 + (fv + cleared * 10) / 6 + RandomSource.nextInt((fv + cleared * 10) / 3)) * 30 / 100;
                    if (wn)
                    {
                        enemyStats[vf][27] = (short) amt;
                    }
                    else
                    {
                        enemyStats[vf][27] = (short)(amt | 0x400);
                    }
                    final int d2 = (50 + (100 - fv) / 2 + (100 - fu) / 2) * 100 / 100;
                    Units.units[ally][14] = 11;
                    Units.units[ally][7] = (short)(d2 + 1);
                    Units.units[visitor][14] = 11;
                    Units.units[visitor][7] = (short) d2;
                    setAllyTask(af, 11);
                    if (!MapManager.hasFlag(32) && MapManager.hintsEnabled() && GameScreen.bonusPoints > 0)
                    {
                        MapManager.showMessage(106);
                        MapManager.setFlag(32);
                    }
                }
            }
            if (kind == 2)
            {
                final short visitorId = Units.units[visitor][0];
                if (visitorId >= 100 && visitorId < 200)
                {
                    if (used)
                    {
                        if (!MapManager.isBusy() && !GameScreen.isAttackMode)
                        {
                            UnitTable.unitSlots[4][GameScreen.pendingLevelId] = 2;
                            PickGame.start(1, visitor, ally);
                            Hud.layout(1);
                            GameScreen.isAttackMode = true;
                            Units.units[visitor][14] = 11;
                            Units.units[visitor][7] = 30000;
                            Units.units[ally][14] = 11;
                            Units.units[ally][7] = 30000;
                            GameScreen.cameraDragging = false;
                            final int id2 = MapManager.toScreenPos(Units.units[ally][1], Units.units[ally][2]);
                            final int ox2 = Screen.screenWidth / 2 - Hud.centerX;
                            final int oy2 = Screen.screenHeight / 2 - Hud.centerY - 40 + (sizeX - 1 << 4) / 2 + (sizeY - 1) * 24 / 2;
                            GameScreen.targetCameraX = id2 % 8192 + ox2 - 4096;
                            GameScreen.targetCameraY = id2 / 8192 + oy2 - 4096;
                            Sound.play(21);
                        }
                    }
                    else
                    {
                        UnitTable.unitSlots[4][Units.units[ally][25]] = 2;
                        final int af2 = Units.units[ally][0] - 200;
                        final int vf2 = visitorId - 100;
                        final short fv2 = allyStats[af2][4];
                        final short fu2 = enemyStats[vf2][25];
                        int cleared = 0;
                        for (int i2 = 0; i2 < TurnPlanner.countA; ++i2)
                        {
                            if (TurnPlanner.isCostCleared(0, i2))
                            {
                                ++cleared;
                            }
                        }
                        final int strength = fv2 + (cleared << 1);
                        boolean wn2 = false;
                        if (strength > fu2)
                        {
                            wn2 = true;
                        }
                        else if (RandomSource.nextInt(strength) >= RandomSource.nextInt(fu2 - strength) << 1)
                        {
                            wn2 = true;
                        }
                        final int amt2 = (100 + (fv2 + cleared * 10) / 6 + RandomSource.nextInt((fv2 + cleared * 10) / 3)) * 25 / 100;
                        if (wn2)
                        {
                            enemyStats[vf2][27] = (short) amt2;
                        }
                        else
                        {
                            enemyStats[vf2][27] = (short)(amt2 | 0x400);
                        }
                        final int d3 = (50 + (100 - fv2) / 2 + (100 - fu2) / 2) * 100 / 100;
                        Units.units[ally][14] = 11;
                        Units.units[ally][7] = (short)(d3 + 1);
                        Units.units[visitor][14] = 11;
                        Units.units[visitor][7] = (short) d3;
                        setAllyTask(af2, 2);
                        if (!MapManager.hasFlag(16) && MapManager.hintsEnabled() && GameScreen.deathCount > 0)
                        {
                            MapManager.showMessage(105);
                            MapManager.setFlag(16);
                        }
                    }
                }
                if (visitorId >= 200 && !MapManager.isBusy())
                {
                    GameScreen.cameraDragging = false;
                    final int id3 = MapManager.toScreenPos(Units.units[visitor][1], Units.units[visitor][2]);
                    GameScreen.targetCameraX = id3 % 8192 - 4096;
                    GameScreen.targetCameraY = id3 / 8192 - 4096;
                }
            }
        }
        return ok;
    }

    public static void resolveRetreat(final int index, final int slot, final int amount)
    {
        final int af = Units.units[index][0] - 100;
        MapManager.addMoney(amount);
        GameScreen.dailyIncome[GameScreen.roundIndex % 7] += amount;
        enemyStats[af][7] -= amount;
        enemyStats[af][8] += 1000;
        enemyStats[af][3] += 5000;
        enemyStats[af][5] += 2500;
        enemyStats[af][27] = 0;
        Units.units[index][7] = 10;
        Units.units[index][14] = 12;
        UnitTable.unitSlots[4][slot] = 0;
        UnitTable.unitSlots[3][slot] = 0;
        GameScreen.retreatCount++;
        GameScreen.retreatTotal++;
        GameScreen.retreatToday++;
        GameScreen.retreatWeek++;
        setTask(af, adjustMorale(100) + 1500);
        final int f;
        if ((f = Units.findUnitAt(slot)) >= 0)
        {
            final short allyUnit = allyStats[f][0];
            setAllyTask(f, 6);
            Units.units[allyUnit][7] = 1;
        }
        else
        {
            GameScreen.pairedUnit = -1;
        }
        MapRenderer.inAnimation = false;
        if (slot == GameScreen.pendingLevelId)
        {
            GameScreen.pendingLevelId = -1;
        }
    }

    public static void resolveLoss(final int index, final int slot, final int amount)
    {
        final int af = Units.units[index][0] - 100;
        MapManager.addMoney(amount);
        GameScreen.dailyIncome[GameScreen.roundIndex % 7] += amount;
        enemyStats[af][7] -= amount;
        enemyStats[af][8] += 1000;
        enemyStats[af][3] += 5000;
        enemyStats[af][5] -= 5000;
        enemyStats[af][27] = 0;
        Units.units[index][7] = 10;
        Units.units[index][14] = 12;
        UnitTable.unitSlots[4][slot] = 0;
        UnitTable.unitSlots[3][slot] = 0;
        GameScreen.lossCount++;
        GameScreen.lossTotal++;
        GameScreen.lossToday++;
        GameScreen.lossWeek++;
        GameScreen.serviceTotal++;
        GameScreen.serviceToday++;
        GameScreen.serviceWeek++;
        setTask(af, adjustMorale(100) + 1500);
        Units.releaseUnit(index);
        final int f;
        if ((f = Units.findUnitAt(slot)) >= 0)
        {
            final short allyUnit = allyStats[f][0];
            setAllyTask(f, 6);
            Units.releaseUnit(allyStats[f][0]);
            Units.units[allyUnit][7] = 1;
        }
        else
        {
            GameScreen.pairedUnit = -1;
        }
        MapRenderer.inAnimation = false;
        if (slot == GameScreen.pendingLevelId)
        {
            GameScreen.pendingLevelId = -1;
        }
    }

    public static void resolveSurrender(final int index, final int slot, final int morale)
    {
        final int af = Units.units[index][0] - 100;
        enemyStats[af][8] -= 5000;
        enemyStats[af][3] -= 5000;
        enemyStats[af][5] -= 1000;
        enemyStats[af][27] = 0;
        Units.units[index][7] = 10;
        Units.units[index][14] = 12;
        UnitTable.unitSlots[4][slot] = 0;
        UnitTable.unitSlots[3][slot] = 0;
        GameScreen.surrenderCount++;
        setTask(af, adjustMorale(morale) + 1500);
        final int f;
        if ((f = Units.findUnitAt(slot)) >= 0)
        {
            final short allyUnit = allyStats[f][0];
            setAllyTask(f, 7);
            Units.units[allyUnit][7] = 1;
        }
        else
        {
            GameScreen.pairedUnit = -1;
        }
        MapRenderer.inAnimation = false;
        if (slot == GameScreen.pendingLevelId)
        {
            GameScreen.pendingLevelId = -1;
        }
        Sound.play(19);
    }

    public static void resolveEscape(final int index, final int slot)
    {
        final int af = Units.units[index][0] - 100;
        enemyStats[af][3] -= 5000;
        enemyStats[af][8] -= 5000;
        enemyStats[af][5] -= 5000;
        enemyStats[af][27] = 0;
        Units.units[index][7] = 10;
        Units.units[index][14] = 12;
        UnitTable.unitSlots[3][slot] = 0;
        UnitTable.unitSlots[4][slot] = 0;
        GameScreen.escapeCount++;
        setTask(af, adjustMorale(-100) + 1500);
        Units.releaseUnit(index);
        final int f;
        if ((f = Units.findUnitAt(slot)) >= 0)
        {
            final short allyUnit = allyStats[f][0];
            setAllyTask(f, 7);
            Units.releaseUnit(allyStats[f][0]);
            Units.units[allyUnit][7] = 1;
        }
        else
        {
            GameScreen.pairedUnit = -1;
        }
        MapRenderer.inAnimation = false;
        if (slot == GameScreen.pendingLevelId)
        {
            GameScreen.pendingLevelId = -1;
        }
        Sound.play(19);
    }

    public static void clearGarrison(final int index)
    {
        final short s;
        if ((s = Units.units[index][25]) >= 0 && (Units.units[index][14] == 11 || Units.units[index][14] == 20))
        {
            UnitTable.unitSlots[3][s] = 0;
        }
    }

    public static void consumeSupplies(final int index)
    {
        final short slot;
        if ((slot = Units.units[index][25]) >= 0)
        {
            final byte bd = UnitTable.unitSlots[6][slot];
            if (Units.units[index][14] == 11 || Units.units[index][14] == 20 || Units.units[index][14] == 30)
            {
                UnitTable.unitSlots[4][slot] = 0;
                if (bd == 4 || bd == 2)
                {
                    Units.releaseUnit(index);
                }
                if (bd == 18 || bd == 19)
                {
                    final int af = Units.units[index][0] - 200;
                    SlotPool.freeSlot(allyStats[af][10]);
                }
                if (UnitTable.unitSlots[3][slot] == 2)
                {
                    for (int i = 0; i < 35; ++i)
                    {
                        if (Units.units[i][25] == slot && Units.units[i][0] >= 100 && Units.units[i][0] < 200)
                        {
                            final int af2 = Units.units[i][0] - 100;
                            if (enemyStats[af2][27] == 0 && (bd == 4 || bd == 2))
                            {
                                continue;
                            }
                            Units.units[i][14] = 20;
                            Units.units[i][7] = 75;
                            if (bd == 4)
                            {
                                Units.releaseUnit(i);
                            }
                            i = 35;
                        }
                    }
                }
            }
            if (Units.units[index][14] == 10)
            {
                UnitTable.unitSlots[4][slot] = 0;
            }
        }
    }

    public static void updateAiUnits()
    {
        for (int i = 0; i < 25; ++i)
        {
            // Each unit is updated on every fifth frame
            if (GameScreen.tickCounter % 5 == i % 5 && enemyStats[i][1] > 0)
            {
                final short index = enemyStats[i][0];
                final short ux = Units.units[index][1];
                final short uy = Units.units[index][2];
                final short state = Units.units[index][14];
                final int elapsed = enemyStats[i][13] + enemyStats[i][14] * 10000 - GameScreen.turnTimer;
                final short e3 = enemyStats[i][3];
                final short e5 = enemyStats[i][5];
                final short e8 = enemyStats[i][8];
                final short e10 = enemyStats[i][10];
                final short slot;
                if (Units.units[index][14] == 11 && (slot = Units.units[index][25]) >= 0)
                {
                    final byte bd = UnitTable.unitSlots[0][slot];
                    final int md = GameData.buildingDefs[bd][17];
                    if ((md == 11 || md == 10 || md == 13 || md == 12 || md == 7) && Units.units[index][7] < 10)
                    {
                        UnitTable.unitSlots[5][Units.units[index][25]] = (byte)((UnitTable.unitSlots[5][Units.units[index][25]] & 1) + 30);
                    }
                }
                final byte mt = MapManager.tileAt(ux, uy);
                if (MapManager.zones[mt][6] > 0 && Units.units[index][14] != 111)
                {
                    final int delta = MapManager.distanceBetween(ux, uy) * 100 / 31 - enemyStats[i][4];
                    enemyStats[i][3] += delta << 2;
                    final short drain = enemyStats[i][11];
                    enemyStats[i][10] -= drain << 1;
                    final short gain = enemyStats[i][9];
                    enemyStats[i][8] += gain << 1;
                    if (enemyStats[i][3] > 7500)
                    {
                        final int boost = (enemyStats[i][3] - 7500) * 10 * enemyStats[i][6] / 7500;
                        if (enemyStats[i][5] < 8000)
                        {
                            final int rp = boost * (8000 - enemyStats[i][5]) / 8000;
                            enemyStats[i][5] += rp;
                        }
                    }
                    if (enemyStats[i][10] < 3000)
                    {
                        final int loss = (3000 - enemyStats[i][10]) * 125 / 3000;
                        enemyStats[i][3] -= loss;
                    }
                    if (enemyStats[i][3] < 3333)
                    {
                        final int loss = (3333 - enemyStats[i][3]) * 500 / 3333;
                        enemyStats[i][8] -= loss;
                        enemyStats[i][5] -= loss / 2;
                    }
                }
                if (enemyStats[i][3] < 0)
                {
                    enemyStats[i][3] = 0;
                }
                if (enemyStats[i][3] > 10000)
                {
                    enemyStats[i][3] = 10000;
                }
                if (enemyStats[i][5] < 0)
                {
                    enemyStats[i][5] = 0;
                }
                if (enemyStats[i][5] > 10000)
                {
                    enemyStats[i][5] = 10000;
                }
                if (enemyStats[i][10] < 0)
                {
                    enemyStats[i][10] = 0;
                }
                if (enemyStats[i][10] > 10000)
                {
                    enemyStats[i][10] = 10000;
                }
                if (enemyStats[i][8] < 0)
                {
                    enemyStats[i][8] = 0;
                }
                if (enemyStats[i][8] > 10000)
                {
                    enemyStats[i][8] = 10000;
                }
                boolean changed = false;
                if (state == 11)
                {
                    changed = true;
                }
                if (!changed & elapsed > 10)
                {
                    if (enemyStats[i][3] >= 6666 && e3 < 6666 && enemyStats[i][12] != 6)
                    {
                        setTask(i, 6);
                        changed = true;
                    }
                    if (enemyStats[i][3] <= 3333 && e3 > 3333 && !changed && enemyStats[i][12] != 7)
                    {
                        setTask(i, 7);
                        changed = true;
                    }
                    if (enemyStats[i][8] >= 7500 && e8 < 7500 && !changed && enemyStats[i][12] != 4 && enemyStats[i][7] > 0)
                    {
                        setTask(i, 4);
                        changed = true;
                    }
                    if (enemyStats[i][5] >= 6000 && e5 < 6000 && !changed && enemyStats[i][12] != 0)
                    {
                        setTask(i, 0);
                        changed = true;
                    }
                    for (int level = 1; level <= 3; ++level)
                    {
                        if (enemyStats[i][10] < level * 3000 / 3 && !changed && e10 >= level * 3000 / 3)
                        {
                            setTask(i, 3 + (3 - level) * 100);
                            changed = true;
                        }
                    }
                }
                if (!changed && elapsed > 30)
                {
                    if (enemyStats[i][3] < 3333 && enemyStats[i][12] % 100 != 7)
                    {
                        setTask(i, 7);
                        changed = true;
                    }
                    if (enemyStats[i][3] > 6666 && enemyStats[i][12] % 100 != 6)
                    {
                        setTask(i, 6);
                        changed = true;
                    }
                    if (enemyStats[i][5] > 8000 && enemyStats[i][12] % 100 != 0 && !changed)
                    {
                        setTask(i, 0);
                        changed = true;
                    }
                    if (enemyStats[i][8] > 7500 && enemyStats[i][12] % 100 != 4 && enemyStats[i][7] > 0 && !changed)
                    {
                        setTask(i, 4);
                        changed = true;
                    }
                    if (enemyStats[i][10] < 1000 && enemyStats[i][12] % 100 != 3 && !changed)
                    {
                        setTask(i, 203);
                        changed = true;
                    }
                    if (enemyStats[i][5] > 6000 && enemyStats[i][12] % 100 != 0 && !changed)
                    {
                        setTask(i, 0);
                        changed = true;
                    }
                }
                if (!changed && elapsed > 50)
                {
                    if (enemyStats[i][3] < 3333)
                    {
                        setTask(i, 7);
                        changed = true;
                    }
                    if (enemyStats[i][3] > 6666)
                    {
                        setTask(i, 6);
                        changed = true;
                    }
                    if (enemyStats[i][8] > 7500 && enemyStats[i][7] > 0 && !changed)
                    {
                        setTask(i, 4);
                        changed = true;
                    }
                    if (enemyStats[i][10] < 1000 && !changed)
                    {
                        setTask(i, 203);
                        changed = true;
                    }
                    if (enemyStats[i][5] > 8666 && !changed)
                    {
                        setTask(i, 0);
                    }
                }
            }
        }
    }

    public static void consumeAllySupplies()
    {
        for (int i = 0; i < 10; ++i)
        {
            if (GameScreen.tickCounter % 5 == i % 5 && allyStats[i][1] > 0)
            {
                final short allyUnit = allyStats[i][0];
                if (allyStats[i][1] == 2 || allyStats[i][1] == 1)
                {
                    setAllyTask(i, 1);
                }
                if (allyStats[i][1] == 4)
                {
                    if (Units.units[allyUnit][14] == 30)
                    {
                        tryEngage(UnitTable.unitSlots[1][Units.units[allyUnit][25]], UnitTable.unitSlots[2][Units.units[allyUnit][25]]);
                    }
                    final short slot;
                    if (Units.units[allyUnit][14] == 11 && (slot = Units.units[allyUnit][25]) >= 0)
                    {
                        final byte bd = UnitTable.unitSlots[0][slot];
                        final int md = GameData.buildingDefs[bd][17];
                        if (md == 14)
                        {
                            if (TurnPlanner.zoneCooldowns[allyStats[i][10]] <= 0)
                            {
                                TurnPlanner.setCounter(0, allyStats[i][10]);
                                if (!TurnPlanner.isCostCleared(0, allyStats[i][10]))
                                {
                                    MapManager.showMessage(18);
                                    TurnPlanner.clearAndCount(0, allyStats[i][10]);
                                    Sound.play(22);
                                }
                                Units.units[allyUnit][14] = 12;
                                Units.units[allyUnit][7] = 15;
                                UnitTable.unitSlots[4][slot] = 0;
                            }
                            else if (!TurnPlanner.isCostCleared(0, allyStats[i][10]))
                            {
                                TurnPlanner.zoneCooldowns[allyStats[i][10]] -= (allyStats[i][4] + allyStats[i][6]) * 5;
                                if ((GameScreen.isRepairMode || GameScreen.isAttackMode) && TurnPlanner.zoneCooldowns[allyStats[i][10]] <= 0)
                                {
                                    TurnPlanner.zoneCooldowns[allyStats[i][10]] = 1;
                                }
                            }
                        }
                        if (md == 15)
                        {
                            if (TurnPlanner.itemCooldowns[allyStats[i][10]] <= 0)
                            {
                                TurnPlanner.setCounter(1, allyStats[i][10]);
                                if (!TurnPlanner.isCostCleared(1, allyStats[i][10]))
                                {
                                    MapManager.showMessage(19);
                                    TurnPlanner.clearAndCount(1, allyStats[i][10]);
                                    Sound.play(22);
                                }
                                Units.units[allyUnit][14] = 12;
                                Units.units[allyUnit][7] = 15;
                                UnitTable.unitSlots[4][slot] = 0;
                            }
                            else if (!TurnPlanner.isCostCleared(1, allyStats[i][10]))
                            {
                                TurnPlanner.itemCooldowns[allyStats[i][10]] -= (allyStats[i][5] + allyStats[i][6]) * 5;
                                if ((GameScreen.isRepairMode || GameScreen.isAttackMode) && TurnPlanner.itemCooldowns[allyStats[i][10]] <= 0)
                                {
                                    TurnPlanner.itemCooldowns[allyStats[i][10]] = 1;
                                }
                            }
                        }
                        if (md == 5)
                        {
                            if (TurnPlanner.unitCooldowns[allyStats[i][10]] <= 0)
                            {
                                TurnPlanner.setCounter(2, allyStats[i][10]);
                                if (!TurnPlanner.isCostCleared(2, allyStats[i][10]))
                                {
                                    MapManager.showMessage(20);
                                    TurnPlanner.clearAndCount(2, allyStats[i][10]);
                                    Sound.play(22);
                                }
                                Units.units[allyUnit][14] = 0;
                                Units.units[allyUnit][7] = 0;
                                UnitTable.unitSlots[4][slot] = 0;
                            }
                            else if (!TurnPlanner.isCostCleared(2, allyStats[i][10]))
                            {
                                TurnPlanner.unitCooldowns[allyStats[i][10]] -= 2 * allyStats[i][6] * 5;
                                if ((GameScreen.isRepairMode || GameScreen.isAttackMode) && TurnPlanner.unitCooldowns[allyStats[i][10]] <= 0)
                                {
                                    TurnPlanner.unitCooldowns[allyStats[i][10]] = 1;
                                }
                            }
                        }
                        if (md == 18)
                        {
                            SlotPool.settleSlot(Units.units[allyUnit][25], allyStats[i][10], allyStats[i][7] * 50 * 5 / 500);
                        }
                        if (md == 19)
                        {
                            SlotPool.settleSlot(Units.units[allyUnit][25], allyStats[i][10], allyStats[i][7] * 75 * 5 / 500);
                        }
                    }
                }
            }
        }
    }

    // Stores the task code together with the turn it was set in
    private static void setTask(final int index, final int task)
    {
        enemyStats[index][12] = (short) task;
        enemyStats[index][13] = (short)(GameScreen.turnTimer % 10000);
        enemyStats[index][14] = (short)(GameScreen.turnTimer / 10000);
    }

    private static void setAllyTask(final int index, final int task)
    {
        allyStats[index][11] = (short) task;
        allyStats[index][12] = (short)(GameScreen.turnTimer % 10000);
        allyStats[index][13] = (short)(GameScreen.turnTimer / 10000);
    }

    private static void setTaskCode(final int index, final int md, final boolean enemy)
    {
        int an = 0;
        switch (md)
        {
            case 1:
            {
                an = 14;
                break;
            }
            case 2:
            {
                an = 2;
                break;
            }
            case 3:
            {
                an = 5;
                break;
            }
            case 4:
            {
                an = 11;
                break;
            }
            case 7:
            {
                an = 15;
                break;
            }
            case 8:
            {
                an = 13;
                break;
            }
            case 10:
            {
                an = 9;
                break;
            }
            case 11:
            {
                an = 8;
                break;
            }
            case 12:
            {
                an = 10;
                break;
            }
            case 13:
            {
                an = 12;
                break;
            }
        }
        if (!enemy)
        {
            an += 200;
        }
        setTask(index, an);
    }

    public static void spawnEnemy()
    {
        int fi = -1;
        while (fi == -1 || fi == Units.units[0][22])
        {
            fi = Units.findFreeUnit(0, RandomSource.nextInt(GameScreen.tileRules[0][0]), RandomSource.nextInt(GameScreen.tileRules[0][1]), RandomSource.nextInt(GameScreen.tileRules[0][2]));
        }
        final int ui = fi;
        int i = 0;
        final int stageIndex = GameScreen.stageIndex;
        final int levelIndex = GameScreen.levelIndex;
        while (enemyStats[i][1] != 0)
        {
            ++i;
        }
        final int sp = RandomSource.nextInt(GameData.spawnPools[levelIndex].length);
        final byte ux = GameData.spawnPools[levelIndex][sp][0];
        final byte uy = GameData.spawnPools[levelIndex][sp][1];
        final byte ux2 = GameData.spawnPools[levelIndex][sp][GameData.spawnPools[levelIndex][sp].length - 2];
        final byte uy2 = GameData.spawnPools[levelIndex][sp][GameData.spawnPools[levelIndex][sp].length - 1];
        final int n = Units.createUnit(ux, uy, i + 100, ui);
        Units.units[n][14] = 101;
        Units.units[n][7] = 10000;
        Units.units[n][20] = (short) sp;
        Units.moveUnit(n, ux2, uy2, true);
        int cnt = 0;
        byte an = -1;
        if (GameScreen.inMainLevel)
        {
            final int trg = RandomSource.nextInt(100);
            for (int i2 = 0; i2 < GameData.unitWeights[levelIndex][stageIndex].length / 2; ++i2)
            {
                cnt += GameData.unitWeights[levelIndex][stageIndex][(i2 << 1) + 1];
                if (trg < cnt)
                {
                    an = GameData.unitWeights[levelIndex][stageIndex][i2 << 1];
                    i2 = GameData.unitWeights[levelIndex][stageIndex].length / 2;
                }
            }
        }
        if (GameScreen.inBonusLevel)
        {
            final byte[] candidates = new byte[100];
            for (int j = GameScreen.levelIndex; j <= GameScreen.levelIndex; ++j)
            {
                if (GameData.table[j].length > 0)
                {
                    for (int i2 = 0; i2 < GameData.table[j][2]; ++i2)
                    {
                        for (int j2 = 0; j2 < GameData.unitWeights[j][i2].length / 2; ++j2)
                        {
                            final byte xb = GameData.unitWeights[j][i2][j2 << 1];
                            if (GameScreen.currentDay >= GameData.unitStats[xb][40] * 50 && GameScreen.currentDay <= GameData.unitStats[xb][41] * 50)
                            {
                                candidates[cnt] = xb;
                                ++cnt;
                            }
                        }
                    }
                }
            }
            an = candidates[RandomSource.nextInt(cnt)];
        }
        if (an == -1)
        {
            an = 0;
        }
        enemyStats[i][0] = (short) n;
        enemyStats[i][1] = 1;
        enemyStats[i][2] = 0;
        enemyStats[i][3] = (short)(RandomSource.nextInRange(GameData.unitStats[an][2], GameData.unitStats[an][3]) * 100);
        enemyStats[i][4] = (short) RandomSource.nextInRange(GameData.unitStats[an][4], GameData.unitStats[an][5]);
        enemyStats[i][5] = (short)(RandomSource.nextInRange(GameData.unitStats[an][6], GameData.unitStats[an][7]) * 100);
        enemyStats[i][6] = (short) RandomSource.nextInRange(GameData.unitStats[an][8], GameData.unitStats[an][9]);
        enemyStats[i][7] = (short)(RandomSource.nextInRange(GameData.unitStats[an][0], GameData.unitStats[an][1]) * 10);
        enemyStats[i][8] = (short)(RandomSource.nextInRange(GameData.unitStats[an][10], GameData.unitStats[an][11]) * 100);
        enemyStats[i][9] = (short) RandomSource.nextInRange(GameData.unitStats[an][12], GameData.unitStats[an][13]);
        enemyStats[i][10] = (short)(RandomSource.nextInRange(GameData.unitStats[an][14], GameData.unitStats[an][15]) * 100);
        enemyStats[i][11] = (short) RandomSource.nextInRange(GameData.unitStats[an][16], GameData.unitStats[an][17]);
        enemyStats[i][14] = (short)(GameScreen.turnTimer / 10000);
        enemyStats[i][13] = (short)(GameScreen.turnTimer % 10000);
        enemyStats[i][12] = -1;
        enemyStats[i][16] = (short) RandomSource.nextInRange(GameData.unitStats[an][18], GameData.unitStats[an][19]);
        enemyStats[i][17] = (short) RandomSource.nextInRange(GameData.unitStats[an][20], GameData.unitStats[an][21]);
        enemyStats[i][18] = (short) RandomSource.nextInRange(GameData.unitStats[an][22], GameData.unitStats[an][23]);
        enemyStats[i][19] = (short) RandomSource.nextInRange(GameData.unitStats[an][24], GameData.unitStats[an][25]);
        enemyStats[i][20] = (short) RandomSource.nextInRange(GameData.unitStats[an][26], GameData.unitStats[an][27]);
        enemyStats[i][21] = (short) RandomSource.nextInRange(GameData.unitStats[an][28], GameData.unitStats[an][29]);
        enemyStats[i][22] = (short) RandomSource.nextInRange(GameData.unitStats[an][30], GameData.unitStats[an][31]);
        enemyStats[i][23] = (short) RandomSource.nextInRange(GameData.unitStats[an][32], GameData.unitStats[an][33]);
        enemyStats[i][24] = (short) RandomSource.nextInRange(GameData.unitStats[an][34], GameData.unitStats[an][35]);
        enemyStats[i][25] = (short) RandomSource.nextInRange(GameData.unitStats[an][36], GameData.unitStats[an][37]);
        enemyStats[i][26] = (short) RandomSource.nextInRange(GameData.unitStats[an][38], GameData.unitStats[an][39]);
        DrawOrder.registerUnit(i + 100);
        ++enemyCount;
    }

    public static void spawnUnit()
    {
        spawnAlly(-1);
    }

    public static int spawnAlly(int an)
    {
        int af = 0;
        int stageIndex = GameScreen.stageIndex;
        final int levelIndex = GameScreen.levelIndex;
        boolean skip = false;
        if (GameScreen.inBonusLevel)
        {
            stageIndex = GameScreen.lastStageIndex;
        }
        if (an == -1)
        {
            // Pick a random profile allowed on this stage that no active ally uses yet
            int spawnSlot = 0;
            while (spawnSlot == 0)
            {
                an = RandomSource.nextInt(GameData.unitProfiles.length);
                for (int i = 0; i < GameData.spawnSlots[levelIndex][stageIndex].length; ++i)
                {
                    if (an == GameData.spawnSlots[levelIndex][stageIndex][i])
                    {
                        spawnSlot = 1;
                        for (int j = 0; j < 10; ++j)
                        {
                            if (allyStats[j][14] == an && allyStats[j][1] != 0)
                            {
                                spawnSlot = 0;
                                j = 10;
                            }
                        }
                        if (spawnSlot != 0)
                        {
                            i = GameData.spawnSlots[levelIndex][stageIndex].length;
                        }
                    }
                }
            }
            if (GameScreen.tileMaterials[an] == 2)
            {
                skip = true;
            }
        }
        if (!skip)
        {
            for (af = 0; allyStats[af][1] != 0; ++af)
            {
            }
            final int sp = RandomSource.nextInt(GameData.spawnPools[levelIndex].length);
            final byte ux = GameData.spawnPools[levelIndex][sp][0];
            final byte uy = GameData.spawnPools[levelIndex][sp][1];
            final byte ux2 = GameData.spawnPools[levelIndex][sp][GameData.spawnPools[levelIndex][sp].length - 2];
            final byte uy2 = GameData.spawnPools[levelIndex][sp][GameData.spawnPools[levelIndex][sp].length - 1];
            final int n = Units.createUnit(ux, uy, af + 200, 0);
            Units.units[n][14] = 101;
            Units.units[n][7] = 10000;
            Units.units[n][20] = (short) sp;
            Units.moveUnit(n, ux2, uy2, true);
            allyStats[af][0] = (short) n;
            allyStats[af][1] = (short) GameScreen.tileMaterials[an];
            allyStats[af][2] = -1;
            allyStats[af][3] = -1;
            allyStats[af][4] = GameData.unitProfiles[an][0];
            allyStats[af][5] = GameData.unitProfiles[an][1];
            allyStats[af][6] = GameData.unitProfiles[an][2];
            allyStats[af][7] = GameData.unitProfiles[an][3];
            allyStats[af][8] = GameData.unitProfiles[an][4];
            allyStats[af][9] = GameData.unitProfiles[an][5];
            allyStats[af][15] = GameData.unitProfiles[an][8];
            allyStats[af][10] = -1;
            allyStats[af][14] = (short) an;
            Units.units[n][22] = (short) Units.lookupSlot(GameData.unitProfiles[an][6]);
            DrawOrder.registerUnit(af + 200);
            ++allyCount;
        }
        return af;
    }

    public static void orderAlly(final int index, final int ed)
    {
        final int slot = GameScreen.selectedSlot;
        final int bd = GameScreen.selectedUnitId;
        final int md = GameData.buildingDefs[bd][17];
        final short allyUnit = allyStats[index][0];
        if (md == 4 || md == 2 || ed >= 0 || md == 18 || md == 19)
        {
            consumeSupplies(allyUnit);
            int ofx = GameData.buildingDefs[UnitTable.unitSlots[0][slot]][20];
            int ofy = GameData.buildingDefs[UnitTable.unitSlots[0][slot]][21];
            // Rotated building: swap the offsets
            if ((UnitTable.unitSlots[5][slot] & 1) == 1)
            {
                final int swap = ofx;
                ofx = ofy;
                ofy = swap;
            }
            Units.moveUnit(allyUnit, UnitTable.unitSlots[1][slot] + ofx, UnitTable.unitSlots[2][slot] + ofy, false);
            Units.units[allyUnit][14] = 10;
            Units.units[allyUnit][7] = 500;
            Units.units[allyUnit][25] = (short) slot;
            UnitTable.unitSlots[4][slot] = 1;
            if (ed >= 0)
            {
                allyStats[index][10] = (short) ed;
            }
        }
        if (md == 15)
        {
            GameScreen.isUpgradeMode = true;
            GameScreen.listMode = 3;
            TurnPlanner.planSlots(3);
            BattleView.layoutList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
        }
        if (md == 14)
        {
            GameScreen.isUpgradeMode = true;
            GameScreen.listMode = 1;
            TurnPlanner.planSlots(1);
            BattleView.layoutList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
        }
        if (md == 5)
        {
            GameScreen.isUpgradeMode = true;
            GameScreen.listMode = 5;
            TurnPlanner.planSlots(5);
            BattleView.layoutList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
        }
        if (md == 10 || md == 11 || md == 12 || md == 13 || md == 7)
        {
            GameScreen.isInfoMode = true;
            GameScreen.messageTimer = 1;
            TurnPlanner.loadStats(GameScreen.selectedSlot);
            BattleView.layoutSummary();
        }
    }

    public static int countUnitsOfType(final int type)
    {
        int ret = 0;
        for (int i = 0; i < GameScreen.tileMaterials.length; ++i)
        {
            if (GameScreen.tileMaterials[i] == type)
            {
                ++ret;
            }
        }
        return ret;
    }

    public static void computeTerrainRate(final int stage, final int level)
    {
        if (GameData.spawnWindows[stage][level][0] > 0)
        {
            if (GameScreen.currentDay < GameData.spawnWindows[stage][level][2])
            {
                GameScreen.spawnDelay = GameData.spawnWindows[stage][level][0];
                return;
            }
            if (GameScreen.currentDay > GameData.spawnWindows[stage][level][3])
            {
                GameScreen.spawnDelay = GameData.spawnWindows[stage][level][1];
                return;
            }
            // Linear interpolation between the two values over the day window
            final int valueSpan = GameData.spawnWindows[stage][level][0] - GameData.spawnWindows[stage][level][1];
            final int daySpan = GameData.spawnWindows[stage][level][3] - GameData.spawnWindows[stage][level][2];
            GameScreen.spawnDelay = GameData.spawnWindows[stage][level][1];
            GameScreen.spawnDelay += (GameData.spawnWindows[stage][level][3] - GameScreen.currentDay) * valueSpan / daySpan;
            return;
        }
        GameScreen.spawnDelay = -1;
    }

    private static void rebalanceForces(final int vf)
    {
        int n = 0;
        final short value = enemyStats[vf][3];
        final int current = GameScreen.spawnCounts[2];
        final int limit = GameScreen.levelStats[2];
        if (value > 6666)
        {
            n = (value - 6666) * ((limit - current) * 100 / limit) * 10 / 333400;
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
        if (value < 3333)
        {
            int drop = (3333 - value) * (current * 100 / limit) * 10 / 333300;
            if (drop == 0 && current > 0)
            {
                drop = 1;
            }
            n = -drop;
            MapManager.adjustStat(n, 2);
        }
        if (n != 0)
        {
            setTask(vf, n + 1500);
        }
    }

    private static int adjustMorale(final int n)
    {
        int change = 0;
        final int current = GameScreen.spawnCounts[1];
        final int limit = GameScreen.levelStats[1];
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

    // Weighted random pick among the base reward and the unlocked loot entries of this kind
    private static int pickLootItem(final int md)
    {
        int count = 0;
        final short base = GameData.rewardTable[md][0];
        final short baseWeight = GameData.rewardTable[md][2];
        final int[] items = new int[10];
        final int[] cumulative = new int[10];
        if (base > 0)
        {
            items[0] = base;
            cumulative[0] = baseWeight;
            ++count;
        }
        for (int i = 0; i < TurnPlanner.countC; ++i)
        {
            if (TurnPlanner.isCostCleared(2, i) && GameData.thirdCategory[i][4] == md)
            {
                final int item = GameData.thirdCategory[i][6];
                final int weight = GameData.thirdCategory[i][5];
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
