import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Job 11 (restocking a shop through the info panel) and the restock and sale-value rules.
public class ShopTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.boot();
    }

    // Level 0 on its plain map; its shop (slot 0, at 12,4) has sold n of its goods.
    private static void open(int sold) throws Exception {
        Play.startLevel(0);
        Play.key(-5);
        Play.frames(4);
        Play.key(-6);
        Play.frames(4);
        for (int i = 0; i < sold; i++) {
            UnitTable.sellOne(0);
        }
    }

    @Test
    public void restockThroughTheInfoPanel() throws Exception {
        open(15);
        // The full stock of the type in slot 0.
        int full = UnitTable.getMaxStock(UnitTable.buildingSlots[0][0]);
        int[] p = Play.tilePoint(12, 4);
        Play.tap(p[0], p[1]);
        Play.frames(4);
        assertTrue(GameScreen.isBuildingPanel);
        Play.key(-5);
        Play.frames(4);
        assertTrue(GameScreen.isInfoMode);
        // The info panel offers to restock all 15 sold.
        assertEquals(15, TurnPlanner.restockCount);
        // Each press of key -3 lowers the count by one: 15 becomes 13.
        Play.key(-3);
        Play.frames(2);
        Play.key(-3);
        Play.frames(2);
        assertEquals(13, TurnPlanner.restockCount);
        int money = GameScreen.budget + GameScreen.pendingMoney;
        Play.key(-5);
        Play.frames(2);
        assertFalse(GameScreen.isInfoMode);
        // Buying 13 of 15 leaves the stock row two short of full.
        assertEquals(full - 2, UnitTable.buildingSlots[7][0]);
        // Each unit costs shopTypes[0][1], so the charge is 13 times that.
        assertEquals(money - 13 * GameData.shopTypes[0][1], GameScreen.budget + GameScreen.pendingMoney);
    }

    @Test
    public void restockIsLimitedByMoneyAndSaleValuesFollowResearch() throws Exception {
        open(20);
        int price = GameData.shopTypes[0][1];
        // The restock offered is what the money pays for, nothing below the price of one
        GameScreen.budget = 7 * price + 1;
        TurnPlanner.loadRestock(0);
        assertEquals(20, TurnPlanner.stockSpace);
        assertEquals(7, TurnPlanner.restockCount);
        GameScreen.budget = price - 1;
        TurnPlanner.loadRestock(0);
        assertEquals(0, TurnPlanner.restockCount);

        // Sale values span the researched goods of the shop's type, else the type's base value
        assertEquals(GameData.goods[0][6], TurnPlanner.minSaleValue);
        assertEquals(GameData.goods[0][6], TurnPlanner.maxSaleValue);
        TurnPlanner.completeResearch(2, 1);
        TurnPlanner.loadRestock(0);
        assertEquals(GameData.goods[1][6], TurnPlanner.maxSaleValue);
        // With research undone, the sale values fall back to shopTypes[0][0].
        TurnPlanner.resetResearchTimes();
        TurnPlanner.loadRestock(0);
        assertEquals(GameData.shopTypes[0][0], TurnPlanner.minSaleValue);
        assertEquals(GameData.shopTypes[0][0], TurnPlanner.maxSaleValue);
        // ... and without that research the stock limit falls back to the type's own
        assertEquals(GameData.shopTypes[0][2], UnitTable.getMaxStock(UnitTable.buildingSlots[0][0]));

        // A visitor served at a kind-13 shop pays that type's own value (types 0..3 are kinds 10..13)
        assertTrue(UnitTable.place(11, 14, 10, 30, 0, -1));
        int slot = MapManager.getBuildingSlot(14, 10);
        CombatAi.spawnVisitor();
        int v = CombatAi.visitorStats[0][0];
        // Puts the visitor in state 11 at the new shop's slot, so one update serves it.
        Units.units[v][14] = 11;
        Units.units[v][25] = (short) slot;
        int money = GameScreen.budget + GameScreen.pendingMoney;
        CombatAi.updateUnit(v);
        assertEquals(money + GameData.shopTypes[3][0], GameScreen.budget + GameScreen.pendingMoney);
    }
}
