// A list row that shows the selected staff member's stat bars (ItemList draws it through BattleView.paintStaffStats).
public final class StatsItem {
}
