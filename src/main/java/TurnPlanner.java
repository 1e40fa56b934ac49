/**
 * Holds the static state behind the building menus, action panels and research lists, and fills it
 * from the level and definition tables in GameData. loadUnlocks works out, for the current level
 * and stage, which building types are unlocked, which tabs have entries and which building kinds
 * appear by the level's final stage. buildTabs, buildResearchList and showActionInfo call it
 * before reading those arrays. The research timers seeded by resetResearchTimes hold -9999 once an
 * entry is done, and isResearched, loadRestock and the research filters test that mark.
 * applyAction routes a chosen action by building kind into restock info, research lists, staff
 * picking or messages, and startResearch then hands the picked offer to the player's unit or to a
 * staff member.
 */
public final class TurnPlanner
{
    /**
     * Per visible tab, the building type indices it lists; only the first tabSizes[i] entries of
     * row i are filled by buildTabs.
     */
    public static byte[][] tabBuildingTypes;
    public static byte[] tabSizes;
    /**
     * Maps a visible tab position to one of the six tab ids held in building column 5; only the
     * first tabCount entries are meaningful.
     */
    public static byte[] tabIds;
    /**
     * Number of visible tabs; buildTabs updates it only inside the loop, so only when at least one
     * tab has entries.
     */
    public static int tabCount;
    /**
     * Action numbers 0 to 6 taken from the set bits of building column 6, in ascending order; only
     * the first actionCount entries are valid.
     */
    public static byte[] actionCodes;
    public static int actionCount;
    /**
     * Indices into the current research list that the menu offers, at most 25 because of the fixed
     * allocation in buildResearchList.
     */
    public static byte[] researchOffers;
    public static int researchOfferCount;
    /**
     * Which list the offers index: 0 dance moves, 1 songs, 2 goods, the same numbering that
     * isResearched, markResearched and completeResearch take.
     */
    public static int researchList;
    /**
     * Remaining research time per dance move, seeded by resetResearchTimes and set to -9999 once
     * researched; the song and goods arrays below follow the same rule.
     */
    public static int[] danceMoveTimers;
    public static int[] songTimers;
    public static int[] goodsTimers;
    public static int danceMoveCount;
    public static int songCount;
    public static int goodsCount;
    /**
     * Profile indices listed in the staff picker; staffIndexFor turns a position in this array
     * into a staff row.
     */
    public static byte[] staffProfileIds;
    public static int staffProfileCount;
    /**
     * Rebuilt by loadUnlocks: whether each of the six tabs holds at least one unlocked type that
     * may be listed.
     */
    private static boolean[] tabHasEntries;
    /**
     * Per building type, whether the current stage's unlock mask has its bit set.
     */
    private static boolean[] unlockedTypes;
    /**
     * Per building kind (column 17), whether a type of that kind is unlocked by the level's final
     * stage; kinds must be below 24.
     */
    private static boolean[] kindsInLevel;
    /**
     * Set by showBuildingInfo when the current tab holds more types than BattleView.slotsPerRow,
     * which shortens the text box by the arrow strip.
     */
    public static boolean tabOverflows;
    public static boolean pendingFlag;
    /**
     * True after buildResearchList when at least one offer is not yet researched.
     */
    public static boolean hasOpenResearch;
    /**
     * Start offset per building type, filled by initOffsets from the sizes of the types before it.
     */
    public static int[] pieceOffsets;
    public static int stepIndex;
    public static int costBlink;
    /**
     * tabCursor plus tabScroll is the selected tab position, used to index tabSizes and tabIds.
     */
    public static int tabCursor;
    public static int tabScroll;
    public static int entryCursor;
    public static int entryScroll;
    /**
     * Value reported by MapManager.saleValue for the building shown in showBuildingInfo.
     */
    public static int saleValue;
    public static int buildPrice;
    private static int bonusValue;
    public static int selectionMode;
    /**
     * Units of stock that can be bought now: stockSpace reduced until budget plus pending money
     * covers restockPrice for each unit.
     */
    public static int restockCount;
    public static int stockSpace;
    public static int shopStock;
    public static int restockPrice;
    public static int shopType;
    /**
     * Lowest and highest goods column 6 value among researched goods of this shop type, or the
     * shop type's column 0 default when none qualify.
     */
    public static int minSaleValue;
    public static int maxSaleValue;
    public static int actionCursor;
    public static int researchCursor;
    public static int researchScroll;
    public static int staffCursor;

    /**
     * Gives each building type with a non-empty definition an offset of 1 plus the width times
     * height (columns 0 and 1) of all earlier such types. Example: type 1 at 2 by 3 gets 1, type 2
     * at 1 by 1 gets 7, type 3 gets 8; type 0 and empty definitions keep 0.
     */
    public static void initOffsets()
    {
        // Starting at 1 means no filled type shares offset 0 with the types that get no offset.
        int sum = 1;

        pieceOffsets = new int[GameData.buildingDefs.length];

        for (int idx = 1; idx < GameData.buildingDefs.length; idx++)
        {
            if (GameData.buildingDefs[idx].length > 0)
            {
                int size = GameData.buildingDefs[idx][0] * GameData.buildingDefs[idx][1];

                pieceOffsets[idx] = sum;

                sum += size;
            }
        }
    }

    /**
     * Recomputes unlockedTypes, tabHasEntries and kindsInLevel from the current level's unlock
     * masks, allocating all four arrays anew, including an empty tabIds that buildTabs fills. Type
     * idx is tested against bit idx - 1 of the mask, so type 0 is never marked unlocked.
     */
    private static void loadUnlocks()
    {
        unlockedTypes = new boolean[GameData.buildingDefs.length];
        kindsInLevel = new boolean[24];
        tabHasEntries = new boolean[6];
        tabIds = new byte[6];

        for (int idx = 0; idx < 24; idx++)
        {
            kindsInLevel[idx] = false;
        }

        for (int idx = 0; idx < 6; idx++)
        {
            tabHasEntries[idx] = false;
        }

        for (int idx = 0; idx < GameData.buildingDefs.length; idx++)
        {
            unlockedTypes[idx] = false;
        }

        // One bit per building type in the level's unlock masks
        long mask = 1L;
        int stage;
        int finalStage;

        // In free mode both checks read the last stage, so the level-wide kinds equal the current
        // unlocks; otherwise the kinds come from the final stage, whose index is levels column 2
        // minus one.
        if (GameScreen.inFreeMode)
        {
            stage = GameScreen.lastStageIndex;
            finalStage = GameScreen.lastStageIndex;
        }
        else
        {
            stage = GameScreen.stageIndex;
            finalStage = GameData.levels[GameScreen.levelIndex][2] - 1;
        }

        for (int idx = 1; idx < GameData.buildingDefs.length; idx++)
        {
            if ((GameData.levelUnlocks[GameScreen.levelIndex][stage] & mask) == mask)
            {
                unlockedTypes[idx] = true;

                // A type whose column 9 is 100 or more shows in a tab only while none of it is
                // built; any other unlocked type always shows.
                if (GameData.buildingDefs[idx][9] < 100 || UnitTable.buildingsPerType[idx] == 0)
                {
                    tabHasEntries[GameData.buildingDefs[idx][5]] = true;
                }
            }

            // Tested apart from the stage check above, so a kind counts for the level even when
            // its types unlock only at a later stage.
            if ((GameData.levelUnlocks[GameScreen.levelIndex][finalStage] & mask) == mask)
            {
                kindsInLevel[GameData.buildingDefs[idx][17]] = true;
            }

            mask <<= 1;
        }
    }

    /**
     * Builds the tab menu in two passes: first compacts the tabs that have entries into tabIds,
     * then appends every unlocked, listable type to the row of its tab. The entry cursor, entry
     * scroll and selection mode reset because the rows may have changed.
     */
    public static void buildTabs()
    {
        // The stage choice below mirrors loadUnlocks, so both passes apply the same unlock and
        // listing rules and every appended type finds its tab.
        int stage = GameScreen.stageIndex;

        loadUnlocks();

        int count = 0;

        for (int tab = 0; tab < 6; tab++)
        {
            if (tabHasEntries[tab])
            {
                tabIds[count] = (byte)tab;

                count++;

                tabCount = count;
            }
        }

        // Each row is as long as the whole type table, so a tab can hold every type without
        // overflowing.
        tabSizes = new byte[tabCount];
        tabBuildingTypes = new byte[tabCount][GameData.buildingDefs.length];

        long mask = 1L;

        if (GameScreen.inFreeMode)
        {
            stage = GameScreen.lastStageIndex;
        }

        for (int idx = 1; idx < GameData.buildingDefs.length; idx++)
        {
            // Every skip path shifts the mask too; without it later types would be tested against
            // the wrong bit.
            if ((GameData.levelUnlocks[GameScreen.levelIndex][stage] & mask) != mask)
            {
                mask <<= 1;

                continue;
            }

            if (GameData.buildingDefs[idx][9] >= 100 && UnitTable.buildingsPerType[idx] != 0)
            {
                mask <<= 1;

                continue;
            }

            int tab = GameData.buildingDefs[idx][5];

            // Each tab id appears once in tabIds, so a type lands in exactly one row.
            for (int tabIndex = 0; tabIndex < tabCount; tabIndex++)
            {
                if (tabIds[tabIndex] == tab)
                {
                    tabBuildingTypes[tabIndex][tabSizes[tabIndex]] = (byte)idx;
                    tabSizes[tabIndex]++;
                }
            }

            tabHasEntries[GameData.buildingDefs[idx][5]] = true;
            mask <<= 1;
        }

        entryCursor = 0;
        entryScroll = 0;
        selectionMode = 0;

        // If the selection now lies past the last tab, it moves back one place: scroll first, else
        // cursor, and a cursor pushed below zero is reset while the scroll drops instead. Example:
        // tabCount shrinks to 3 with cursor 1 and scroll 2, so scroll becomes 1 and tab 2 is
        // selected.
        if (tabCursor + tabScroll >= tabCount)
        {
            if (tabScroll > 0)
            {
                tabScroll--;
            }
            else
            {
                tabCursor--;
            }

            if (tabCursor < 0)
            {
                tabCursor = 0;

                tabScroll--;
            }
        }
    }

    /**
     * Modes come in pairs: 0 and 1 dance moves, 2 and 3 songs, 4 and 5 goods; startResearch later
     * uses the even mode for the player's own unit and the odd one for an assigned staff member.
     * Any other mode leaves count 0 and an empty list.
     */
    public static void buildResearchList(int mode)
    {
        hasOpenResearch = true;

        int count = 0;

        researchOffers = new byte[25];
        researchOfferCount = 0;

        // Refreshes kindsInLevel, which the goods filter below reads.
        loadUnlocks();

        switch (mode)
        {
            case 0:
            case 1:
                researchList = 0;

                count = danceMoveCount;

                break;

            case 2:
            case 3:
                researchList = 1;

                count = songCount;

                break;

            case 4:
            case 5:
                researchList = 2;

                count = goodsCount;

                break;
        }

        for (int idx = 0; idx < count; idx++)
        {
            // Both branches append, so every dance move or song below the count is offered,
            // researched or not; startResearch tells them apart through isResearched.
            if (researchList == 1 || researchList == 0)
            {
                if (isResearched(researchList, idx))
                {
                    researchOffers[researchOfferCount++] = (byte)idx;
                }
                else if (!isResearched(researchList, idx))
                {
                    researchOffers[researchOfferCount++] = (byte)idx;
                }
            }
            else
            {
                // Goods column 4 names the shop type 0 to 3, mapped to building kinds 10 to 13; a
                // good is offered only if that kind appears in the level and its prerequisite is
                // met. A value outside 0 to 3 leaves shopKind at -1 and the kindsInLevel lookup
                // throws.
                int shopKind = -1;

                switch (GameData.goods[idx][4])
                {
                    case 0:
                        shopKind = 10;

                        break;

                    case 1:
                        shopKind = 11;

                        break;

                    case 2:
                        shopKind = 12;

                        break;

                    case 3:
                        shopKind = 13;

                        break;
                }

                if (kindsInLevel[shopKind])
                {
                    if (isPrerequisiteMet(idx, count))
                    {
                        if (isResearched(researchList, idx))
                        {
                            researchOffers[researchOfferCount++] = (byte)idx;
                        }
                        else if (!isResearched(researchList, idx))
                        {
                            researchOffers[researchOfferCount++] = (byte)idx;
                        }
                    }
                }
            }
        }

        researchCursor = 0;
        researchScroll = 0;

        hasOpenResearch = false;

        // Move the pick to the first entry that is still available
        for (int idx = 0; idx < researchOfferCount; idx++)
        {
            // Setting idx to the count ends the scan at the first open offer. Example: offers 0, 1
            // and 2 with the first two researched give scroll 2 and cursor 0, so offer 2 is
            // picked.
            if (!isResearched(researchList, researchOffers[idx]))
            {
                researchScroll = idx;

                idx = researchOfferCount;

                hasOpenResearch = true;
            }
        }

        // Tells GameScreen the list contents changed.
        GameScreen.selectionChanged = true;
    }

    /**
     * Bit i of column 6 enables action i for this type. Example: 37, binary 100101, gives actions
     * 0, 2 and 5.
     */
    public static void loadActions(int type)
    {
        actionCodes = new byte[7];
        actionCount = 0;
        actionCursor = 0;

        int bit = 1;

        for (int idx = 0; idx < 7; idx++)
        {
            if ((GameData.buildingDefs[type][6] & bit) == bit)
            {
                actionCodes[actionCount] = (byte)idx;
                actionCount++;
            }

            bit <<= 1;
        }
    }

    /**
     * Prepares restock figures for the shop in a slot: free space, the affordable count, the unit
     * price from shopTypes column 1, and the range of goods values for that shop type.
     */
    public static void loadRestock(int slot)
    {
        byte kind = UnitTable.buildingSlots[6][slot];
        byte maxStock = UnitTable.getMaxStock(UnitTable.buildingSlots[0][slot]);

        shopType = UnitTable.shopTypeOf(kind);
        shopStock = UnitTable.buildingSlots[7][slot];
        restockCount = stockSpace = maxStock - shopStock;
        restockPrice = GameData.shopTypes[shopType][1];

        // If even one unit is out of reach, the count is 0 without looping.
        if (GameScreen.budget + GameScreen.pendingMoney < restockPrice)
        {
            restockCount = 0;
        }
        else
        {
            // Drops one unit at a time until budget plus pending money covers the total. Example:
            // 50 available, price 12, space 6: 72 and 60 are too much, so 4 units at 48 remain.
            while (GameScreen.budget + GameScreen.pendingMoney < restockPrice * restockCount)
            {
                restockCount--;
            }
        }

        minSaleValue = 9999;
        maxSaleValue = 0;

        // The 9999 and 0 starting values let any researched good of this shop type replace them.
        for (int idx = 0; idx < goodsCount; idx++)
        {
            if (isResearched(2, idx) && GameData.goods[idx][4] == shopType)
            {
                int value;

                if ((value = GameData.goods[idx][6]) > maxSaleValue)
                {
                    maxSaleValue = value;
                }

                if (value < minSaleValue)
                {
                    minSaleValue = value;
                }
            }
        }

        // Still 9999 means no researched good matched, so the range collapses to the shop type's
        // column 0 value.
        if (minSaleValue == 9999)
        {
            maxSaleValue = minSaleValue = GameData.shopTypes[shopType][0];
        }

        GameScreen.selectionChanged = true;
    }

    /**
     * Seeds every timer with column 0 of its definition times 100, so 12 becomes 1200; this also
     * clears any -9999 researched marks.
     */
    public static void resetResearchTimes()
    {
        danceMoveTimers = new int[GameData.danceMoves.length];

        for (int idx = 0; idx < GameData.danceMoves.length; idx++)
        {
            danceMoveTimers[idx] = GameData.danceMoves[idx][0] * 100;
        }

        songTimers = new int[GameData.songs.length];

        for (int idx = 0; idx < GameData.songs.length; idx++)
        {
            songTimers[idx] = GameData.songs[idx][0] * 100;
        }

        goodsTimers = new int[GameData.goods.length];

        for (int idx = 0; idx < GameData.goods.length; idx++)
        {
            goodsTimers[idx] = GameData.goods[idx][0] * 100;
        }
    }

    /**
     * Sets the researched mark without touching the GameScreen tallies that completeResearch
     * increases; a list other than 0 to 2 does nothing.
     */
    public static void markResearched(int list, int index)
    {
        switch (list)
        {
            case 0:
                danceMoveTimers[index] = -9999;

                break;

            case 1:
                songTimers[index] = -9999;

                break;

            case 2:
                goodsTimers[index] = -9999;

                break;
        }
    }

    // -9999 marks an entry as cleared
    public static boolean isResearched(int list, int index)
    {
        // A list number other than 0 to 2 yields false.
        boolean cleared = false;

        switch (list)
        {
            case 0:
                cleared = danceMoveTimers[index] == -9999;

                break;

            case 1:
                cleared = songTimers[index] == -9999;

                break;

            case 2:
                cleared = goodsTimers[index] == -9999;

                break;
        }

        return cleared;
    }

    /**
     * Records the index as the latest researched entry for its list in GameScreen; other list
     * numbers are ignored.
     */
    public static void setLastResearched(int list, int index)
    {
        switch (list)
        {
            case 0:
                GameScreen.lastMoveResearched = index;

                break;

            case 1:
                GameScreen.lastSongResearched = index;

                break;

            case 2:
                GameScreen.lastGoodsResearched = index;

                break;
        }
    }

    /**
     * Marks the entry researched the same way markResearched does and also increments the matching
     * GameScreen tally.
     */
    public static void completeResearch(int list, int index)
    {
        switch (list)
        {
            case 0:
                danceMoveTimers[index] = -9999;

                GameScreen.movesLearned++;

                break;

            case 1:
                songTimers[index] = -9999;

                GameScreen.songsLearned++;

                break;

            case 2:
                goodsTimers[index] = -9999;

                GameScreen.goodsInvented++;

                break;
        }
    }

    /**
     * Goods column 9 names a prerequisite good, a negative value meaning none; an index at or
     * beyond count is never met.
     */
    private static boolean isPrerequisiteMet(int idx, int count)
    {
        boolean result = false;

        if (idx < count)
        {
            int prerequisite;

            if ((prerequisite = GameData.goods[idx][9]) < 0)
            {
                result = true;
            }
            else if (isResearched(2, prerequisite))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Maps a staff picker position to the staff row, among the first ten, whose column 1 is
     * nonzero and column 14 equals that profile; with several matches the last one wins, and -1
     * means none.
     */
    public static int staffIndexFor(int pick)
    {
        int found = -1;
        byte profile = staffProfileIds[pick];

        for (int idx = 0; idx < 10; idx++)
        {
            if (CombatAi.staffStats[idx][1] != 0 && CombatAi.staffStats[idx][14] == profile)
            {
                found = idx;
            }
        }

        return found;
    }

    /**
     * Fills the title box with the building name from column 15 and the text box with an optional
     * value row and the description from column 16, and records saleValue, bonusValue and
     * buildPrice for the panel. In each row array slot 1 holds the text width and slot 2 the row
     * height.
     */
    public static void showBuildingInfo(int type)
    {
        int   extra  = 0;
        int[] textRow   = new int[7];
        int[] titleRow   = new int[7];
        int[] iconRow   = new int[7];

        textRow[0] = 20;
        textRow[2] = Screen.fontHeight(1);
        textRow[3] = 1;
        textRow[4] = 0;
        textRow[5] = Screen.paletteColor(22);
        textRow[6] = 0;

        titleRow[0] = 20;
        titleRow[2] = Screen.fontHeight(2);
        titleRow[3] = 2;
        titleRow[4] = 2;
        titleRow[5] = Screen.paletteColor(22);
        titleRow[6] = Screen.paletteColor(23);

        iconRow[0] = 20;
        iconRow[2] = Screen.fontHeight(1);
        iconRow[3] = 1;
        iconRow[4] = 0;
        iconRow[5] = Screen.paletteColor(22);
        iconRow[6] = 0;

        // When the current tab holds more types than fit in one row, the text box loses the arrow
        // strip's height.
        if (tabSizes[tabCursor + tabScroll] > BattleView.slotsPerRow)
        {
            extra = BattleView.arrowStripHeight;
            tabOverflows = true;
        }
        else
        {
            tabOverflows = false;
        }

        String name = Strings.get(GameData.buildingDefs[type][15]);

        textRow[1] = Screen.stringWidth(name, Screen.getFont(1));

        // The title box is rebuilt at one line of font 1 and given a nonzero scroll speed and
        // pause, unlike the text box below.
        GameScreen.titleBox.reset(GameScreen.titleBox.width, Screen.fontHeight(1), GameScreen.titleBox.layoutFlags);
        GameScreen.titleBox.resetScroll();

        GameScreen.titleBox.scrollSpeed = 8;

        GameScreen.titleBox.setPause(10);

        GameScreen.titleBox.height = Screen.fontHeight(1);

        GameScreen.titleBox.addText(name, titleRow);
        GameScreen.textBox.reset(
            GameScreen.textBox.width,
            GameScreen.textBoxHeight - extra,
            GameScreen.textBox.layoutFlags);
        GameScreen.textBox.resetScroll();

        GameScreen.textBox.scrollSpeed = 0;

        GameScreen.textBox.setPause(0);

        saleValue = MapManager.saleValue(type, true);
        bonusValue = GameData.buildingDefs[type][10];

        // The value row is added only when the sale value or the column 10 bonus is positive; both
        // are narrowed to short for PairItem, and since the row bypasses addText its height is
        // added to contentHeight directly.
        if (saleValue > 0 || bonusValue > 0)
        {
            int scaledH = Screen.spriteHeight(64);

            iconRow[1] = 0;
            iconRow[2] = scaledH;

            GameScreen.textBox.items.addElement(new PairItem((short)saleValue, (short)bonusValue));
            GameScreen.textBox.itemData.addElement(iconRow);
            GameScreen.textBox.contentHeight += scaledH;
        }

        buildPrice = GameData.buildingDefs[type][7];

        String rowText = Strings.get(GameData.buildingDefs[type][16]);

        textRow[1] = Screen.stringWidth(rowText, Screen.getFont(1));

        GameScreen.textBox.addText(rowText, textRow);
    }

    /**
     * Shows the title and description for one of the building's actions, the default title being
     * string action plus 65655. Text depends on the building kind from column 17 and, for some
     * actions, on staff status counts.
     */
    public static void showActionInfo(int type, int actionIndex)
    {
        int[] textRow = new int[7];
        int[] titleRow = new int[7];
        String desc = "";
        byte action = actionCodes[actionIndex];

        textRow[0] = 20;
        textRow[2] = Screen.fontHeight(1);
        textRow[3] = 1;
        textRow[4] = 0;
        textRow[5] = Screen.paletteColor(22);
        textRow[6] = 0;

        titleRow[0] = 20;
        titleRow[2] = Screen.fontHeight(2);
        titleRow[3] = 2;
        titleRow[4] = 2;
        titleRow[5] = Screen.paletteColor(22);
        titleRow[6] = Screen.paletteColor(23);

        String title = Strings.get(action + 65655);

        GameScreen.textBox.reset(
            GameScreen.textBox.width,
            GameScreen.textBoxHeight,
            GameScreen.textBox.layoutFlags);
        GameScreen.textBox.resetScroll();

        GameScreen.textBox.scrollSpeed = 0;

        GameScreen.textBox.setPause(0);

        // Refreshes unlockedTypes, which action 4 reads below.
        loadUnlocks();

        int kind = GameData.buildingDefs[type][17];

        switch (action)
        {
            case 0:
            case 7:
                // Shop kinds 10 to 13 and 7 get string 65662 as title and no description; kind 9
                // gets 158, kinds 15, 14 and 5 share 65719, and other kinds use 65675.
                if (kind == 10 || kind == 11 || kind == 13 || kind == 12 || kind == 7)
                {
                    title = Strings.get(65662);
                    break;
                }

                if (kind == 9)
                {
                    desc = Strings.get(158);
                    break;
                }

                if (kind == 15)
                {
                    desc = Strings.get(65719);
                    break;
                }

                if (kind == 14)
                {
                    desc = Strings.get(65719);
                    break;
                }

                if (kind == 5)
                {
                    desc = Strings.get(65719);
                    break;
                }

                desc = Strings.get(65675);
                break;

            case 1:
            case 8:
                // With at least one staff member in status 4 the text depends on kind; without
                // one, description 159 is shown, and shop kinds still get title 65663.
                if (CombatAi.countStaffWithStatus(4) != 0)
                {
                    if (kind == 10 || kind == 11 || kind == 13 || kind == 12 || kind == 7)
                    {
                        title = Strings.get(65663);
                        break;
                    }

                    if (kind == 15)
                    {
                        desc = Strings.get(65719);
                        break;
                    }

                    if (kind == 14)
                    {
                        desc = Strings.get(65719);
                        break;
                    }

                    if (kind == 5)
                    {
                        desc = Strings.get(65719);
                        break;
                    }

                    desc = Strings.get(160);
                    break;
                }

                desc = Strings.get(159);

                if (kind == 10 || kind == 11 || kind == 13 || kind == 12 || kind == 7)
                {
                    title = Strings.get(65663);
                }

                break;

            case 2:
                // When the marked slot is the selected one, the title becomes action plus 65662.
                if (GameScreen.markedSlot == GameScreen.selectedSlot)
                {
                    title = Strings.get(action + 65662);
                }

                break;

            case 3:
                desc = Strings.get(65676);

                break;

            case 4:
                if (unlockedTypes[type])
                {
                    desc = Strings.get(65676);
                }
                else
                {
                    desc = Strings.get(65677);
                }

                break;

            case 5:
                desc = Strings.get(GameData.buildingDefs[type][16]);

                break;
        }

        GameScreen.textBox.addText(desc, textRow);

        // The text box starts collapsed, and BattleView.expandTarget gets its full content height
        // capped at maxExpandHeight.
        GameScreen.textBox.height = 0;

        int contentH;

        BattleView.expandTarget = contentH = GameScreen.textBox.contentHeight;

        if (contentH > BattleView.maxExpandHeight)
        {
            BattleView.expandTarget = BattleView.maxExpandHeight;
        }

        titleRow[1] = Screen.stringWidth(title, Screen.getFont(1));

        GameScreen.titleBox.reset(GameScreen.titleBox.width, Screen.fontHeight(1), GameScreen.titleBox.layoutFlags);
        GameScreen.titleBox.resetScroll();

        GameScreen.titleBox.scrollSpeed = 8;

        GameScreen.titleBox.setPause(10);

        GameScreen.titleBox.height = Screen.fontHeight(1);

        GameScreen.titleBox.addText(title, titleRow);
        GameScreen.textBox.resetScroll();
    }

    /**
     * Fills staffProfileIds by mode: 1 only the profile of the staff unit at walkerRow, 5 every
     * profile, 2 profiles in state 4, 4 profiles in state 2; other modes leave the list empty. The
     * current scroll and cursor positions are then copied into GameScreen's saved fields.
     */
    public static void listStaffProfiles(int mode, int walkerRow)
    {
        short start = 0;
        int end = GameData.staffProfiles.length - 1;

        staffProfileIds = new byte[GameData.staffProfiles.length];
        staffProfileCount = 0;
        staffCursor = 0;

        if (mode == 1)
        {
            // Unit column 0 holds 200 plus a staff row for staff units, the same encoding
            // applyAction relies on.
            int row = Units.units[walkerRow][0] - 200;

            start = CombatAi.staffStats[row][14];
            end = start;
        }

        for (int profile = start; profile <= end; profile++)
        {
            if (mode == 1 || mode == 5)
            {
                staffProfileIds[staffProfileCount] = (byte)profile;
                staffProfileCount++;
            }

            if (mode == 2 && GameScreen.profileStates[profile] == 4)
            {
                staffProfileIds[staffProfileCount] = (byte)profile;
                staffProfileCount++;
            }

            if (mode == 4 && GameScreen.profileStates[profile] == 2)
            {
                staffProfileIds[staffProfileCount] = (byte)profile;
                staffProfileCount++;
            }
        }

        // In mode 2 the cursor starts on the first listed staff whose unit has column 14 at 0,
        // otherwise the first at 30, otherwise position 0.
        if (mode == 2)
        {
            int found = 0;

            // First pass looks for a value of 0, second pass for 30
            for (int pass = 1; pass <= 2; pass++)
            {
                for (int pos = 0; pos < staffProfileCount; pos++)
                {
                    int staffIndex = staffIndexFor(pos);
                    short unitRow;

                    // Staff whose column 0 is negative have no unit row and are passed over in
                    // both passes.
                    if ((unitRow = CombatAi.staffStats[staffIndex][0]) >= 0)
                    {
                        switch (pass)
                        {
                            case 1:
                                if (Units.units[unitRow][14] == 0)
                                {
                                    found = pos;
                                    pos = staffProfileCount;
                                    // Setting pos to the count and pass to 3 ends both loops at
                                    // the first match.
                                    pass = 3;
                                }

                                break;

                            case 2:
                                if (Units.units[unitRow][14] == 30)
                                {
                                    found = pos;
                                    pos = staffProfileCount;
                                    pass = 3;
                                }

                                break;
                        }
                    }
                }
            }

            staffCursor = found;
        }

        GameScreen.savedScrollX = GameScreen.scrollX;
        GameScreen.savedScrollY = GameScreen.scrollY;
        GameScreen.savedCursorX = GameScreen.cursorX;
        GameScreen.savedCursorY = GameScreen.cursorY;
    }

    /**
     * Runs or probes a building action for the selected slot. Unconfirmed calls, apart from the
     * staff release, only set BattleView.expandDirection to 1 where the action cannot be used;
     * confirmed calls open the matching panel or start the order. Always returns true.
     */
    public static boolean applyAction(int action, boolean confirmed, boolean releaseStaff)
    {
        int type = GameScreen.selectedBuildingType;
        int kind = GameData.buildingDefs[type][17];
        int slot = GameScreen.selectedSlot;

        // For actions other than 2, 5 and 6, releaseStaff frees the first staff unit at this slot
        // in status 4: it leaves its workplace and its work fields are cleared, and idx = 35 stops
        // after one. This runs whether or not confirmed is set.
        if (action != 5 && action != 2 && action != 6 && releaseStaff)
        {
            for (int idx = 0; idx < 35; idx++)
            {
                if (Units.units[idx][25] != slot || Units.units[idx][0] < 200)
                {
                    continue;
                }

                int staff = Units.units[idx][0] - 200;

                if (CombatAi.staffStats[staff][1] == 4)
                {
                    CombatAi.leaveWorkplace(idx);

                    CombatAi.staffStats[staff][10] = 0;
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
                // Kinds 1, 16, 6, 20 and 21 cannot use this action.
                if (kind != 1 && kind != 16 && kind != 6 && kind != 20 && kind != 21)
                {
                    if (kind == 10 || kind == 11 || kind == 13 || kind == 12 || kind == 7)
                    {
                        // Shop kinds switch to info mode and load the restock figures for the
                        // selected slot.
                        if (confirmed)
                        {
                            GameScreen.isBuildingPanel = false;
                            GameScreen.isInfoMode = true;
                            GameScreen.messageTimer = 0;

                            loadRestock(GameScreen.selectedSlot);
                            BattleView.layoutInfo();
                        }

                        break;
                    }

                    // Kinds 14, 15 and 5 open the player's own research list for dance moves,
                    // songs or goods; an empty list keeps the panel open and sets expandDirection
                    // instead.
                    if (kind == 14)
                    {
                        if (confirmed)
                        {
                            GameScreen.listMode = 0;

                            buildResearchList(0);

                            if (researchOfferCount > 0)
                            {
                                GameScreen.isResearchList = true;
                                BattleView.layoutResearchList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
                                GameScreen.isBuildingPanel = false;

                                break;
                            }

                            BattleView.expandDirection = 1;
                        }

                        break;
                    }

                    if (kind == 15)
                    {
                        if (confirmed)
                        {
                            GameScreen.listMode = 2;

                            buildResearchList(2);

                            if (researchOfferCount > 0)
                            {
                                GameScreen.isResearchList = true;
                                BattleView.layoutResearchList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
                                GameScreen.isBuildingPanel = false;

                                break;
                            }

                            BattleView.expandDirection = 1;
                        }

                        break;
                    }

                    if (kind == 5)
                    {
                        if (confirmed)
                        {
                            GameScreen.listMode = 4;

                            buildResearchList(4);

                            if (researchOfferCount > 0)
                            {
                                GameScreen.isResearchList = true;
                                BattleView.layoutResearchList(Screen.screenHeight - 24 - Screen.spriteHeight(330));
                                GameScreen.isBuildingPanel = false;

                                break;
                            }

                            BattleView.expandDirection = 1;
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

                    // Kind 9 needs a staff member in status 2 and opens the staff picker on
                    // profiles in state 2.
                    if (kind == 9)
                    {
                        if (CombatAi.countStaffWithStatus(2) > 0)
                        {
                            if (confirmed)
                            {
                                GameScreen.staffPanelOpen = true;
                                GameScreen.isStaffPick = true;
                                GameScreen.staffPickMode = 1;

                                listStaffProfiles(4, -1);

                                BattleView.headerOffset = 0;

                                GameScreen.isBuildingPanel = false;
                            }

                            break;
                        }

                        BattleView.expandDirection = 1;

                        break;
                    }

                    // Any other usable kind sends unit 0 to the selected slot.
                    if (confirmed)
                    {
                        Units.orderUnit(0, GameScreen.selectedSlot, 9999);

                        GameScreen.isBuildingPanel = false;
                    }

                    break;
                }

                BattleView.expandDirection = 1;

                break;

            case 1:
            case 8:
                // Needs a staff member in status 4 and one of the listed kinds; for 14, 15 and 5
                // the odd research mode is built first, so an empty list blocks the staff picker
                // before it opens.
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
                                buildResearchList(1);

                                if (researchOfferCount == 0)
                                {
                                    blocked = 1;
                                }
                            }

                            if (kind == 15)
                            {
                                buildResearchList(3);

                                if (researchOfferCount == 0)
                                {
                                    blocked = 1;
                                }
                            }

                            if (kind == 5)
                            {
                                buildResearchList(5);

                                if (researchOfferCount == 0)
                                {
                                    blocked = 1;
                                }
                            }

                            if (blocked != 0)
                            {
                                BattleView.expandDirection = 1;

                                break;
                            }

                            GameScreen.staffPanelOpen = true;
                            GameScreen.isStaffPick = true;
                            GameScreen.staffPickMode = 0;

                            listStaffProfiles(2, -1);

                            BattleView.headerOffset = 0;

                            GameScreen.isBuildingPanel = false;
                        }

                        break;
                    }

                    BattleView.expandDirection = 1;

                    break;
                }

                BattleView.expandDirection = 1;

                break;

            case 2:
                if (confirmed)
                {
                    GameScreen.isBuildingPanel = false;

                    // Choosing a slot other than the marked one selects it and engages at the
                    // marked coordinates; choosing the marked slot again clears the selection.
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
                // A slot whose row 3 value is 2 cannot use this action or action 4.
                if (UnitTable.buildingSlots[3][slot] != 2)
                {
                    if (confirmed)
                    {
                        MapManager.startMovingBuilding(GameScreen.selectedBuildingType);

                        GameScreen.isBuildingPanel = false;
                    }

                    break;
                }

                BattleView.expandDirection = 1;

                break;

            case 4:
                if (UnitTable.buildingSlots[3][slot] != 2 && unlockedTypes[type])
                {
                    if (confirmed)
                    {
                        GameScreen.dialogPrice = GameData.buildingDefs[GameScreen.selectedBuildingType][7];

                        // Only slots with a non-negative shop type have the value of their missing
                        // stock subtracted, floored at 0.
                        if (UnitTable.shopTypeOf(UnitTable.buildingSlots[6][slot]) >= 0)
                        {
                            int missingStockValue = (UnitTable.getMaxStock(UnitTable.buildingSlots[0][slot])
                                - UnitTable.getStockCount(slot)) * UnitTable.getRestockPrice(slot);

                            if ((GameScreen.dialogPrice -= missingStockValue) < 0)
                            {
                                GameScreen.dialogPrice = 0;
                            }
                        }

                        // Example: price 500, max stock 10, stock 4, restock price 20: missing
                        // stock costs 120, leaving 380; a level column 6 of 50 then gives 190.
                        GameScreen.dialogPrice = GameScreen.dialogPrice * GameData.levels[GameScreen.levelIndex][6] / 100;

                        GameScreen.isBuildingPanel = false;

                        MapManager.showMessage(5);
                    }

                    break;
                }

                BattleView.expandDirection = 1;

                break;

            // Action 5 always reports itself unavailable.
            case 5:
                BattleView.expandDirection = 1;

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

    /**
     * Moves lookPart to the next part, up to part 3, whose option count in row 0 is above 1.
     * Example: lookPart 0 with counts 1 and 3 at parts 1 and 2 moves to 2. Returns false and
     * leaves lookPart unchanged when none qualifies; idx = 4 ends the loop.
     */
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

    /**
     * Mirror of seekForward, searching down to part 0; idx = 5 ends the loop after the first
     * match.
     */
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

    /**
     * Starts the offer at researchCursor plus researchScroll in the list chosen by
     * GameScreen.listMode: even modes set playerWorkId and send unit 0 to the selected slot, odd
     * modes assign it to the staff at staffCursor. An already researched offer only shows message
     * 26; otherwise the list closes and sound 11 plays.
     */
    public static void startResearch()
    {
        if (GameScreen.listMode == 1 || GameScreen.listMode == 0)
        {
            if (!isResearched(0, researchOffers[researchCursor + researchScroll]))
            {
                if (GameScreen.listMode == 0)
                {
                    GameScreen.playerWorkId = researchOffers[researchCursor + researchScroll];

                    Units.orderUnit(0, GameScreen.selectedSlot, 9999);
                }

                if (GameScreen.listMode == 1)
                {
                    CombatAi.assignStaff(staffIndexFor(staffCursor), researchOffers[researchCursor + researchScroll]);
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
            if (!isResearched(1, researchOffers[researchCursor + researchScroll]))
            {
                if (GameScreen.listMode == 2)
                {
                    GameScreen.playerWorkId = researchOffers[researchCursor + researchScroll];

                    Units.orderUnit(0, GameScreen.selectedSlot, 9999);
                }

                if (GameScreen.listMode == 3)
                {
                    CombatAi.assignStaff(staffIndexFor(staffCursor), researchOffers[researchCursor + researchScroll]);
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
            if (!isResearched(2, researchOffers[researchCursor + researchScroll]))
            {
                if (GameScreen.listMode == 4)
                {
                    GameScreen.playerWorkId = researchOffers[researchCursor + researchScroll];

                    Units.orderUnit(0, GameScreen.selectedSlot, 9999);
                }

                if (GameScreen.listMode == 5)
                {
                    CombatAi.assignStaff(staffIndexFor(staffCursor), researchOffers[researchCursor + researchScroll]);
                }

                GameScreen.isResearchList = false;

                Sound.play(11);

                return;
            }

            MapManager.showMessage(26);
        }
    }
}
