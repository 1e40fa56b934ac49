/**
 * Holds one progress-bar row for ItemList: an optional icon and frame, the bar sprite fixed at
 * 344, and a percent.
 */
public final class BarItem {
    public short iconId;
    public short iconVariant;
    public int barSpriteId;
    public int percent;

    public BarItem(short iconId, short iconVariant, int value) {
        this.iconId = iconId;
        this.iconVariant = iconVariant;
        this.barSpriteId = 344;
        this.percent = value;
    }
}
