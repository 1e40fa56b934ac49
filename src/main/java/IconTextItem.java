// A list row of an icon with lines of text beside it (drawn by ItemList.paint).
public final class IconTextItem {
    public int iconId;
    public int frame;
    /**
     * One String per line of text shown beside the icon.
     */
    public String[] lines;
}
