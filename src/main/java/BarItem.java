public final class BarItem {
    public short iconId;
    public short iconVariant;
    public int statId;
    public int percent;

    public BarItem(short iconId, short iconVariant, int value) {
        this.iconId = iconId;
        this.iconVariant = iconVariant;
        this.statId = 344;
        this.statId = 344;
        this.percent = value;
    }
}
