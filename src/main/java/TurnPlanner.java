public final class TurnPlanner
{
    public static byte[][] slotTargets;
    public static byte[] slotFill;
    public static byte[] slotKinds;
    public static int slotTotal;
    public static byte[] kindIndices;
    public static int kindCount;
    public static byte[] plannedIds;
    public static int plannedCount;
    public static int planMode;
    public static int[] zoneCooldowns;
    public static int[] itemCooldowns;
    public static int[] unitCooldowns;
    public static int countA;
    public static int countB;
    public static int countC;
    public static byte[] reachableIds;
    public static int reachableCount;
    private static boolean[] slotFilled;
    private static boolean[] ownedFlags;
    private static boolean[] kindFlags;
    public static boolean overLimit;
    public static boolean pendingFlag;
    public static boolean planning;
    public static int[] slotOffsets;
    public static int stepIndex;
    public static int costBlink;
    public static int levelA;
    public static int levelB;
    public static int rowCursor;
    public static int colCursor;
    public static int goldCost;
    public static int turnCost;
    private static int bonusValue;
    public static int selectionMode;
    public static int markCount;
    public static int restCost;
    public static int baseCost;
    public static int minPrice;
    public static int typeKey;
    public static int bestLow;
    public static int bestHigh;
    public static int kindRef;
    public static int startOffset;
    public static int pickOffset;
    public static int slotPick;

    public static void initOffsets()
    {
        int sum = 1;

        slotOffsets = new int[GameData.buildingDefs.length];

        for (int idx = 1; idx < GameData.buildingDefs.length; idx++)
        {
            if (GameData.buildingDefs[idx].length > 0)
            {
                int size = GameData.buildingDefs[idx][0] * GameData.buildingDefs[idx][1];

                slotOffsets[idx] = sum;

                sum += size;
            }
        }
    }

    private static void loadFlags()
    {
        ownedFlags = new boolean[GameData.buildingDefs.length];
        kindFlags = new boolean[24];
        slotFilled = new boolean[6];
        slotKinds = new byte[6];

        for (int idx = 0; idx < 24; idx++)
        {
            kindFlags[idx] = false;
        }

        for (int idx = 0; idx < 6; idx++)
        {
            slotFilled[idx] = false;
        }

        for (int idx = 0; idx < GameData.buildingDefs.length; idx++)
        {
            ownedFlags[idx] = false;
        }

        // One bit per card in the level's unlock masks
        long mask = 1L;
        int stage;
        int finalStage;

        if (GameScreen.inFreeMode)
        {
            stage = GameScreen.lastStageIndex;
            finalStage = GameScreen.lastStageIndex;
        }
        else
        {
            stage = GameScreen.stageIndex;
            finalStage = GameData.table[GameScreen.levelIndex][2] - 1;
        }

        for (int idx = 1; idx < GameData.buildingDefs.length; idx++)
        {
            if ((GameData.levelUnlocks[GameScreen.levelIndex][stage] & mask) == mask)
            {
                ownedFlags[idx] = true;

                if (GameData.buildingDefs[idx][9] < 100 || UnitTable.unitLevels[idx] == 0)
                {
                    slotFilled[GameData.buildingDefs[idx][5]] = true;
                }
            }

            if ((GameData.levelUnlocks[GameScreen.levelIndex][finalStage] & mask) == mask)
            {
                kindFlags[GameData.buildingDefs[idx][17]] = true;
            }

            mask <<= 1;
        }
    }

    public static void buildSlotTable()
    {
        int stage = GameScreen.stageIndex;

        loadFlags();

        int count = 0;

        for (int kind = 0; kind < 6; kind++)
        {
            if (slotFilled[kind])
            {
                slotKinds[count] = (byte)kind;

                count++;

                slotTotal = count;
            }
        }

        slotFill = new byte[slotTotal];
        slotTargets = new byte[slotTotal][GameData.buildingDefs.length];

        long mask = 1L;

        if (GameScreen.inFreeMode)
        {
            stage = GameScreen.lastStageIndex;
        }

        for (int idx = 1; idx < GameData.buildingDefs.length; idx++)
        {
            if ((GameData.levelUnlocks[GameScreen.levelIndex][stage] & mask) != mask)
            {
                mask <<= 1;

                continue;
            }

            if (GameData.buildingDefs[idx][9] >= 100 && UnitTable.unitLevels[idx] != 0)
            {
                mask <<= 1;

                continue;
            }

            int kind = GameData.buildingDefs[idx][5];

            for (int slot = 0; slot < slotTotal; slot++)
            {
                if (slotKinds[slot] == kind)
                {
                    slotTargets[slot][slotFill[slot]] = (byte)idx;
                    slotFill[slot]++;
                }
            }

            slotFilled[GameData.buildingDefs[idx][5]] = true;
            mask <<= 1;
        }

        rowCursor = 0;
        colCursor = 0;
        selectionMode = 0;

        if (levelA + levelB >= slotTotal)
        {
            if (levelB > 0)
            {
                levelB--;
            }
            else
            {
                levelA--;
            }

            if (levelA < 0)
            {
                levelA = 0;

                levelB--;
            }
        }
    }

    public static void planSlots(int mode)
    {
        planning = true;

        int count = 0;

        plannedIds = new byte[25];
        plannedCount = 0;

        loadFlags();

        switch (mode)
        {
            case 0:
            case 1:
                planMode = 0;

                count = countA;

                break;

            case 2:
            case 3:
                planMode = 1;

                count = countB;

                break;

            case 4:
            case 5:
                planMode = 2;

                count = countC;

                break;
        }

        for (int idx = 0; idx < count; idx++)
        {
            if (planMode == 1 || planMode == 0)
            {
                if (isCostCleared(planMode, idx))
                {
                    plannedIds[plannedCount++] = (byte)idx;
                }
                else if (!isCostCleared(planMode, idx))
                {
                    plannedIds[plannedCount++] = (byte)idx;
                }
            }
            else
            {
                int cost = -1;

                switch (GameData.thirdCategory[idx][4])
                {
                    case 0:
                        cost = 10;

                        break;

                    case 1:
                        cost = 11;

                        break;

                    case 2:
                        cost = 12;

                        break;

                    case 3:
                        cost = 13;

                        break;
                }

                if (kindFlags[cost])
                {
                    if (isPlannable(idx, count))
                    {
                        if (isCostCleared(planMode, idx))
                        {
                            plannedIds[plannedCount++] = (byte)idx;
                        }
                        else if (!isCostCleared(planMode, idx))
                        {
                            plannedIds[plannedCount++] = (byte)idx;
                        }
                    }
                }
            }
        }

        startOffset = 0;
        pickOffset = 0;

        planning = false;

        // Move the pick to the first entry that is still available
        for (int idx = 0; idx < plannedCount; idx++)
        {
            if (!isCostCleared(planMode, plannedIds[idx]))
            {
                pickOffset = idx;

                idx = plannedCount;

                planning = true;
            }
        }

        GameScreen.selectionChanged = true;
    }

    public static void loadKinds(int unit)
    {
        kindIndices = new byte[7];
        kindCount = 0;
        kindRef = 0;

        int bit = 1;

        for (int idx = 0; idx < 7; idx++)
        {
            if ((GameData.buildingDefs[unit][6] & bit) == bit)
            {
                kindIndices[kindCount] = (byte)idx;
                kindCount++;
            }

            bit <<= 1;
        }
    }

    public static void loadStats(int unitIndex)
    {
        byte slotNum = UnitTable.unitSlots[6][unitIndex];
        byte defense = UnitTable.getDefense(UnitTable.unitSlots[0][unitIndex]);

        typeKey = UnitTable.statIndex(slotNum);
        baseCost = UnitTable.unitSlots[7][unitIndex];
        markCount = restCost = defense - baseCost;
        minPrice = GameData.rewardTable[typeKey][1];

        if (GameScreen.budget + GameScreen.pendingMoney < minPrice)
        {
            markCount = 0;
        }
        else
        {
            while (GameScreen.budget + GameScreen.pendingMoney < minPrice * markCount)
            {
                markCount--;
            }
        }

        bestLow = 9999;
        bestHigh = 0;

        for (int idx = 0; idx < countC; idx++)
        {
            if (isCostCleared(2, idx) && GameData.thirdCategory[idx][4] == typeKey)
            {
                int cost;

                if ((cost = GameData.thirdCategory[idx][6]) > bestHigh)
                {
                    bestHigh = cost;
                }

                if (cost < bestLow)
                {
                    bestLow = cost;
                }
            }
        }

        if (bestLow == 9999)
        {
            bestHigh = bestLow = GameData.rewardTable[typeKey][0];
        }

        GameScreen.selectionChanged = true;
    }

    public static void loadCosts()
    {
        zoneCooldowns = new int[GameData.firstCategory.length];

        for (int idx = 0; idx < GameData.firstCategory.length; idx++)
        {
            zoneCooldowns[idx] = GameData.firstCategory[idx][0] * 100;
        }

        itemCooldowns = new int[GameData.secondCategory.length];

        for (int idx = 0; idx < GameData.secondCategory.length; idx++)
        {
            itemCooldowns[idx] = GameData.secondCategory[idx][0] * 100;
        }

        unitCooldowns = new int[GameData.thirdCategory.length];

        for (int idx = 0; idx < GameData.thirdCategory.length; idx++)
        {
            unitCooldowns[idx] = GameData.thirdCategory[idx][0] * 100;
        }
    }

    public static void clearCost(int kind, int index)
    {
        switch (kind)
        {
            case 0:
                zoneCooldowns[index] = -9999;

                break;

            case 1:
                itemCooldowns[index] = -9999;

                break;

            case 2:
                unitCooldowns[index] = -9999;

                break;
        }
    }

    // -9999 marks an entry as cleared
    public static boolean isCostCleared(int kind, int index)
    {
        boolean cleared = false;

        switch (kind)
        {
            case 0:
                cleared = zoneCooldowns[index] == -9999;

                break;

            case 1:
                cleared = itemCooldowns[index] == -9999;

                break;

            case 2:
                cleared = unitCooldowns[index] == -9999;

                break;
        }

        return cleared;
    }

    public static void setCounter(int kind, int value)
    {
        switch (kind)
        {
            case 0:
                GameScreen.lastMoveResearched = value;

                break;

            case 1:
                GameScreen.lastSongResearched = value;

                break;

            case 2:
                GameScreen.lastGoodsResearched = value;

                break;
        }
    }

    public static void clearAndCount(int kind, int index)
    {
        switch (kind)
        {
            case 0:
                zoneCooldowns[index] = -9999;

                GameScreen.movesLearned++;

                break;

            case 1:
                itemCooldowns[index] = -9999;

                GameScreen.songsLearned++;

                break;

            case 2:
                unitCooldowns[index] = -9999;

                GameScreen.goodsInvented++;

                break;
        }
    }

    private static boolean isPlannable(int idx, int count)
    {
        boolean result = false;

        if (idx < count)
        {
            int slot;

            if ((slot = GameData.thirdCategory[idx][9]) < 0)
            {
                result = true;
            }
            else if (isCostCleared(2, slot))
            {
                result = true;
            }
        }

        return result;
    }

    public static int findSlotFor(int slot)
    {
        int found = -1;
        byte kind = reachableIds[slot];

        for (int idx = 0; idx < 10; idx++)
        {
            if (CombatAi.staffStats[idx][1] != 0 && CombatAi.staffStats[idx][14] == kind)
            {
                found = idx;
            }
        }

        return found;
    }

    public static void buildAbilityMenu(int unit)
    {
        int   extra  = 0;
        int[] rowA   = new int[7];
        int[] rowB   = new int[7];
        int[] rowC   = new int[7];

        rowA[0] = 20;
        rowA[2] = Screen.fontHeight(1);
        rowA[3] = 1;
        rowA[4] = 0;
        rowA[5] = Screen.metric(22);
        rowA[6] = 0;

        rowB[0] = 20;
        rowB[2] = Screen.fontHeight(2);
        rowB[3] = 2;
        rowB[4] = 2;
        rowB[5] = Screen.metric(22);
        rowB[6] = Screen.metric(23);

        rowC[0] = 20;
        rowC[2] = Screen.fontHeight(1);
        rowC[3] = 1;
        rowC[4] = 0;
        rowC[5] = Screen.metric(22);
        rowC[6] = 0;

        if (slotFill[levelA + levelB] > BattleView.slotsPerRow)
        {
            extra = BattleView.smallPad;
            overLimit = true;
        }
        else
        {
            overLimit = false;
        }

        String name = Strings.get(GameData.buildingDefs[unit][15]);

        rowA[1] = Screen.stringWidth(name, Screen.getFont(1));

        GameScreen.titleBox.reset(GameScreen.titleBox.width, Screen.fontHeight(1), GameScreen.titleBox.layoutFlags);
        GameScreen.titleBox.resetScroll();

        ItemList hudList = GameScreen.titleBox;
        int scroll = 8;

        hudList.scrollSpeed = scroll;

        GameScreen.titleBox.setPause(10);

        ItemList hudBody = GameScreen.titleBox;
        int lineH = Screen.fontHeight(1);
        int zero = 0;

        hudBody.height = lineH;

        GameScreen.titleBox.addText(name, rowB);
        GameScreen.textBox.reset(
            GameScreen.textBox.width,
            GameScreen.textBoxHeight - extra,
            GameScreen.textBox.layoutFlags);
        GameScreen.textBox.resetScroll();

        ItemList invList = GameScreen.textBox;
        int zero2 = 0;

        invList.scrollSpeed = zero2;

        GameScreen.textBox.setPause(0);

        goldCost = MapManager.rewardFor(unit, true);
        bonusValue = GameData.buildingDefs[unit][10];

        if (goldCost > 0 || bonusValue > 0)
        {
            ItemList invBody = GameScreen.textBox;
            short gold = (short)goldCost;
            short bonus = (short)bonusValue;
            int[] rowD = rowC;
            short bonus2 = bonus;
            short gold2 = gold;
            ItemList invBody2 = invBody;
            int scaledH = Screen.spriteHeight(64);

            rowD[1] = 0;
            rowD[2] = scaledH;

            PairItem entry = new PairItem(gold2, bonus2);

            invBody2.items.addElement(entry);
            invBody2.itemData.addElement(rowD);
            invBody2.contentHeight += scaledH;
        }

        turnCost = GameData.buildingDefs[unit][7];

        String rowText = Strings.get(GameData.buildingDefs[unit][16]);

        rowA[1] = Screen.stringWidth(rowText, Screen.getFont(1));

        GameScreen.textBox.addText(rowText, rowA);
    }

    public static void buildItemMenu(int unit, int index)
    {
        int[] rowA = new int[7];
        int[] rowB = new int[7];
        String desc = "";
        byte code = kindIndices[index];

        rowA[0] = 20;
        rowA[2] = Screen.fontHeight(1);
        rowA[3] = 1;
        rowA[4] = 0;
        rowA[5] = Screen.metric(22);
        rowA[6] = 0;

        rowB[0] = 20;
        rowB[2] = Screen.fontHeight(2);
        rowB[3] = 2;
        rowB[4] = 2;
        rowB[5] = Screen.metric(22);
        rowB[6] = Screen.metric(23);

        String title = Strings.get(code + 65655);

        GameScreen.textBox.reset(
            GameScreen.textBox.width,
            GameScreen.textBoxHeight,
            GameScreen.textBox.layoutFlags);
        GameScreen.textBox.resetScroll();

        ItemList invPanel = GameScreen.textBox;
        int zero = 0;

        invPanel.scrollSpeed = zero;

        GameScreen.textBox.setPause(0);

        loadFlags();

        int cardKind = GameData.buildingDefs[unit][17];

        switch (code)
        {
            case 0:
            case 7:
                if (cardKind == 10 || cardKind == 11 || cardKind == 13 || cardKind == 12 || cardKind == 7)
                {
                    title = Strings.get(65662);
                    break;
                }

                if (cardKind == 9)
                {
                    desc = Strings.get(158);
                    break;
                }

                if (cardKind == 15)
                {
                    desc = Strings.get(65719);
                    break;
                }

                if (cardKind == 14)
                {
                    desc = Strings.get(65719);
                    break;
                }

                if (cardKind == 5)
                {
                    desc = Strings.get(65719);
                    break;
                }

                desc = Strings.get(65675);
                break;

            case 1:
            case 8:
                if (CombatAi.countStaffWithStatus(4) != 0)
                {
                    if (cardKind == 10 || cardKind == 11 || cardKind == 13 || cardKind == 12 || cardKind == 7)
                    {
                        title = Strings.get(65663);
                        break;
                    }

                    if (cardKind == 15)
                    {
                        desc = Strings.get(65719);
                        break;
                    }

                    if (cardKind == 14)
                    {
                        desc = Strings.get(65719);
                        break;
                    }

                    if (cardKind == 5)
                    {
                        desc = Strings.get(65719);
                        break;
                    }

                    desc = Strings.get(160);
                    break;
                }

                desc = Strings.get(159);

                if (cardKind == 10 || cardKind == 11 || cardKind == 13 || cardKind == 12 || cardKind == 7)
                {
                    title = Strings.get(65663);
                }

                break;

            case 2:
                if (GameScreen.markedSlot == GameScreen.selectedSlot)
                {
                    title = Strings.get(code + 65662);
                }

                break;

            case 3:
                desc = Strings.get(65676);

                break;

            case 4:
                if (ownedFlags[unit])
                {
                    desc = Strings.get(65676);
                }
                else
                {
                    desc = Strings.get(65677);
                }

                break;

            case 5:
                desc = Strings.get(GameData.buildingDefs[unit][16]);

                break;
        }

        GameScreen.textBox.addText(desc, rowA);

        GameScreen.textBox.height = 0;

        int contentH;

        BattleView.scrollOffset = contentH = GameScreen.textBox.contentHeight;

        if (contentH > BattleView.bottomBar)
        {
            BattleView.scrollOffset = BattleView.bottomBar;
        }

        rowB[1] = Screen.stringWidth(title, Screen.getFont(1));

        GameScreen.titleBox.reset(GameScreen.titleBox.width, Screen.fontHeight(1), GameScreen.titleBox.layoutFlags);
        GameScreen.titleBox.resetScroll();

        ItemList hudRef = GameScreen.titleBox;
        int eight = 8;

        hudRef.scrollSpeed = eight;

        GameScreen.titleBox.setPause(10);

        GameScreen.titleBox.height = Screen.fontHeight(1);

        GameScreen.titleBox.addText(title, rowB);
        GameScreen.textBox.resetScroll();
    }

    public static void collectReachable(int mode, int slot)
    {
        short start = 0;
        int end = GameData.unitProfiles.length - 1;

        reachableIds = new byte[GameData.unitProfiles.length];
        reachableCount = 0;
        slotPick = 0;

        if (mode == 1)
        {
            int row = Units.units[slot][0] - 200;

            start = CombatAi.staffStats[row][14];
            end = start;
        }

        for (int tile = start; tile <= end; tile++)
        {
            if (mode == 1 || mode == 5)
            {
                reachableIds[reachableCount] = (byte)tile;
                reachableCount++;
            }

            if (mode == 2 && GameScreen.profileStates[tile] == 4)
            {
                reachableIds[reachableCount] = (byte)tile;
                reachableCount++;
            }

            if (mode == 4 && GameScreen.profileStates[tile] == 2)
            {
                reachableIds[reachableCount] = (byte)tile;
                reachableCount++;
            }
        }

        if (mode == 2)
        {
            int found = 0;

            // First pass looks for a value of 0, second pass for 30
            for (int pass = 1; pass <= 2; pass++)
            {
                for (int pos = 0; pos < reachableCount; pos++)
                {
                    int allyIdx = findSlotFor(pos);
                    short unitRow;

                    if ((unitRow = CombatAi.staffStats[allyIdx][0]) >= 0)
                    {
                        switch (pass)
                        {
                            case 1:
                                if (Units.units[unitRow][14] == 0)
                                {
                                    found = pos;
                                    pos = reachableCount;
                                    pass = 3;
                                }

                                break;

                            case 2:
                                if (Units.units[unitRow][14] == 30)
                                {
                                    found = pos;
                                    pos = reachableCount;
                                    pass = 3;
                                }

                                break;
                        }
                    }
                }
            }

            slotPick = found;
        }

        GameScreen.savedScrollX = GameScreen.scrollX;
        GameScreen.savedScrollY = GameScreen.scrollY;
        GameScreen.savedCursorX = GameScreen.cursorX;
        GameScreen.savedCursorY = GameScreen.cursorY;
    }

    public static boolean applyAction(int action, boolean confirmed, boolean releaseAllies)
    {
        int unit = GameScreen.selectedBuildingType;
        int kind = GameData.buildingDefs[unit][17];
        int slot = GameScreen.selectedSlot;

        if (action != 5 && action != 2 && action != 6 && releaseAllies)
        {
            for (int idx = 0; idx < 35; idx++)
            {
                if (Units.units[idx][25] != slot || Units.units[idx][0] < 200)
                {
                    continue;
                }

                int ally = Units.units[idx][0] - 200;

                if (CombatAi.staffStats[ally][1] == 4)
                {
                    CombatAi.leaveWorkplace(idx);

                    CombatAi.staffStats[ally][10] = 0;
                    Units.units[idx][14] = 0;
                    Units.units[idx][7] = 0;
                    Units.units[idx][25] = -1;

                    idx = 35;
                }
            }
        }

        switch (action)
        {
            case 0:
            case 7:
                if (kind != 1 && kind != 16 && kind != 6 && kind != 20 && kind != 21)
                {
                    if (kind == 10 || kind == 11 || kind == 13 || kind == 12 || kind == 7)
                    {
                        if (confirmed)
                        {
                            GameScreen.isBuildingPanel = false;
                            GameScreen.isInfoMode = true;
                            GameScreen.messageTimer = 0;

                            loadStats(GameScreen.selectedSlot);
                            BattleView.layoutSummary();
                        }

                        break;
                    }

                    if (kind == 14)
                    {
                        if (confirmed)
                        {
                            GameScreen.listMode = 0;

                            planSlots(0);

                            if (plannedCount > 0)
                            {
                                GameScreen.isResearchList = true;
                                BattleView.layoutList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
                                GameScreen.isBuildingPanel = false;

                                break;
                            }

                            BattleView.scrollMax = 1;
                        }

                        break;
                    }

                    if (kind == 15)
                    {
                        if (confirmed)
                        {
                            GameScreen.listMode = 2;

                            planSlots(2);

                            if (plannedCount > 0)
                            {
                                GameScreen.isResearchList = true;
                                BattleView.layoutList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
                                GameScreen.isBuildingPanel = false;

                                break;
                            }

                            BattleView.scrollMax = 1;
                        }

                        break;
                    }

                    if (kind == 5)
                    {
                        if (confirmed)
                        {
                            GameScreen.listMode = 4;

                            planSlots(4);

                            if (plannedCount > 0)
                            {
                                GameScreen.isResearchList = true;
                                BattleView.layoutList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
                                GameScreen.isBuildingPanel = false;

                                break;
                            }

                            BattleView.scrollMax = 1;
                        }

                        break;
                    }

                    if (kind == 8)
                    {
                        if (confirmed)
                        {
                            MapManager.showMessage(8);

                            GameScreen.isBuildingPanel = false;
                        }

                        break;
                    }

                    if (kind == 9)
                    {
                        if (CombatAi.countStaffWithStatus(2) > 0)
                        {
                            if (confirmed)
                            {
                                GameScreen.staffPanelOpen = true;
                                GameScreen.isStaffPick = true;
                                GameScreen.staffPickMode = 1;

                                collectReachable(4, -1);

                                BattleView.headerOffset = 0;

                                GameScreen.isBuildingPanel = false;
                            }

                            break;
                        }

                        BattleView.scrollMax = 1;

                        break;
                    }

                    if (confirmed)
                    {
                        Units.orderUnit(0, GameScreen.selectedSlot, 9999);

                        GameScreen.isBuildingPanel = false;
                    }

                    break;
                }

                BattleView.scrollMax = 1;

                break;

            case 1:
            case 8:
                if (CombatAi.countStaffWithStatus(4) > 0)
                {
                    if (kind == 15 || kind == 14 || kind == 5 || kind == 2 || kind == 4 || kind == 10
                            || kind == 11 || kind == 13 || kind == 12 || kind == 7
                            || kind == 18 || kind == 19)
                    {
                        if (confirmed)
                        {
                            int blocked = 0;

                            if (kind == 14)
                            {
                                planSlots(1);

                                if (plannedCount == 0)
                                {
                                    blocked = 1;
                                }
                            }

                            if (kind == 15)
                            {
                                planSlots(3);

                                if (plannedCount == 0)
                                {
                                    blocked = 1;
                                }
                            }

                            if (kind == 5)
                            {
                                planSlots(5);

                                if (plannedCount == 0)
                                {
                                    blocked = 1;
                                }
                            }

                            if (blocked != 0)
                            {
                                BattleView.scrollMax = 1;

                                break;
                            }

                            GameScreen.staffPanelOpen = true;
                            GameScreen.isStaffPick = true;
                            GameScreen.staffPickMode = 0;

                            collectReachable(2, -1);

                            BattleView.headerOffset = 0;

                            GameScreen.isBuildingPanel = false;
                        }

                        break;
                    }

                    BattleView.scrollMax = 1;

                    break;
                }

                BattleView.scrollMax = 1;

                break;

            case 2:
                if (confirmed)
                {
                    GameScreen.isBuildingPanel = false;

                    if (GameScreen.markedSlot != GameScreen.selectedSlot)
                    {
                        UnitTable.selectSlot(GameScreen.selectedSlot);
                        CombatAi.tryEngage(GameScreen.markedX, GameScreen.markedY);

                        break;
                    }

                    UnitTable.selectSlot(-1);
                }

                break;

            case 3:
                if (UnitTable.unitSlots[3][slot] != 2)
                {
                    if (confirmed)
                    {
                        MapManager.beginUnitAction(GameScreen.selectedBuildingType);

                        GameScreen.isBuildingPanel = false;
                    }

                    break;
                }

                BattleView.scrollMax = 1;

                break;

            case 4:
                if (UnitTable.unitSlots[3][slot] != 2 && ownedFlags[unit])
                {
                    if (confirmed)
                    {
                        GameScreen.dialogPrice = GameData.buildingDefs[GameScreen.selectedBuildingType][7];

                        if (UnitTable.statIndex(UnitTable.unitSlots[6][slot]) >= 0)
                        {
                            int refund = (UnitTable.getDefense(UnitTable.unitSlots[0][slot])
                                - UnitTable.getHealthValue(slot)) * UnitTable.getPower(slot);

                            if ((GameScreen.dialogPrice -= refund) < 0)
                            {
                                GameScreen.dialogPrice = 0;
                            }
                        }

                        GameScreen.dialogPrice = GameScreen.dialogPrice * GameData.table[GameScreen.levelIndex][6] / 100;

                        GameScreen.isBuildingPanel = false;

                        MapManager.showMessage(5);
                    }

                    break;
                }

                BattleView.scrollMax = 1;

                break;

            case 5:
                BattleView.scrollMax = 1;

                break;

            case 6:
                if (confirmed)
                {
                    GameScreen.isBuildingPanel = false;

                    MapManager.showMessage(12);
                }

                break;
        }

        return true;
    }

    public static boolean seekForward()
    {
        boolean found = false;

        for (int idx = 0; GameScreen.lookPart + idx < 3; idx++)
        {
            if (GameScreen.lookOptionCounts[0][GameScreen.lookPart + idx + 1] > 1)
            {
                found = true;

                GameScreen.lookPart += idx + 1;

                idx = 4;
            }
        }

        return found;
    }

    public static boolean seekBackward()
    {
        boolean found = false;

        for (int idx = 0; GameScreen.lookPart - idx > 0; idx++)
        {
            if (GameScreen.lookOptionCounts[0][GameScreen.lookPart - idx - 1] > 1)
            {
                found = true;

                GameScreen.lookPart -= idx + 1;

                idx = 5;
            }
        }

        return found;
    }

    public static void commitPlan()
    {
        if (GameScreen.listMode == 1 || GameScreen.listMode == 0)
        {
            if (!isCostCleared(0, plannedIds[startOffset + pickOffset]))
            {
                if (GameScreen.listMode == 0)
                {
                    GameScreen.playerWorkId = plannedIds[startOffset + pickOffset];

                    Units.orderUnit(0, GameScreen.selectedSlot, 9999);
                }

                if (GameScreen.listMode == 1)
                {
                    CombatAi.assignStaff(findSlotFor(slotPick), plannedIds[startOffset + pickOffset]);
                }

                GameScreen.isResearchList = false;

                Sound.play(11);
            }
            else
            {
                MapManager.showMessage(26);
            }
        }

        if (GameScreen.listMode == 3 || GameScreen.listMode == 2)
        {
            if (!isCostCleared(1, plannedIds[startOffset + pickOffset]))
            {
                if (GameScreen.listMode == 2)
                {
                    GameScreen.playerWorkId = plannedIds[startOffset + pickOffset];

                    Units.orderUnit(0, GameScreen.selectedSlot, 9999);
                }

                if (GameScreen.listMode == 3)
                {
                    CombatAi.assignStaff(findSlotFor(slotPick), plannedIds[startOffset + pickOffset]);
                }

                GameScreen.isResearchList = false;

                Sound.play(11);
            }
            else
            {
                MapManager.showMessage(26);
            }
        }

        if (GameScreen.listMode == 5 || GameScreen.listMode == 4)
        {
            if (!isCostCleared(2, plannedIds[startOffset + pickOffset]))
            {
                if (GameScreen.listMode == 4)
                {
                    GameScreen.playerWorkId = plannedIds[startOffset + pickOffset];

                    Units.orderUnit(0, GameScreen.selectedSlot, 9999);
                }

                if (GameScreen.listMode == 5)
                {
                    CombatAi.assignStaff(findSlotFor(slotPick), plannedIds[startOffset + pickOffset]);
                }

                GameScreen.isResearchList = false;

                Sound.play(11);

                return;
            }

            MapManager.showMessage(26);
        }
    }
}
