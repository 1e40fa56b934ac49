// IconRowItem: an ItemList row of requirement icons: row `row` of research table `kind` (0 primary, 1 secondary).
final class IconRowItem {

    int kind;
    int row;

    /**
     * Stores the two indices only; neither is checked against the tables.
     */
    IconRowItem(int kind, int row) {
        this.kind = kind;
        this.row = row;
    }
}
