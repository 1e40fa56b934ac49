// DrawOrder: the walker ids (1 = player, 100+i = visitor i, 200+a = staff a) that MapRenderer draws, kept sorted by the walkers' tile (y, x).
public final class DrawOrder
{
    // The list (GameScreen allocates 100 entries per level); 0 = empty entry.
    public static int[] ids;
    // Number of used entries.
    public static int count;

    // Adds a walker id and puts it in its place by the walker's tile.
    public static void registerUnit(final int id)
    {
        // count must stay below ids.length; this adds no bound check of its own.
        ids[count] = id;
        ++count;
        // Only the new entry is out of place, so one insertion-sort pass settles it.
        sort();
    }

    // Takes a walker id out of the list.
    static void removeUnit(final int id)
    {
        for (int i = 0; i < count; ++i)
        {
            if (ids[i] == id)
            {
                // Every match is zeroed, so a duplicated id leaves in full; compact then closes
                // the gaps.
                ids[i] = 0;
            }
        }
        compact();
    }

    // Re-sorts the list after walkers changed tiles (insertion sort: the list is nearly sorted).
    static void sort()
    {
        for (int i = 1; i < count; ++i)
        {
            final int id = ids[i];
            final int key = keyOf(id);
            int j = i - 1;
            // The strict > leaves walkers with equal keys in their present order.
            while (j >= 0 && keyOf(ids[j]) > key)
            {
                ids[j + 1] = ids[j];
                --j;
            }
            ids[j + 1] = id;
        }
    }

    // Drops the emptied entries, so that the list never holds a 0 below count.
    private static void compact()
    {
        int n = 0;
        for (int i = 0; i < count; ++i)
        {
            if (ids[i] > 0)
            {
                ids[n] = ids[i];
                ++n;
            }
        }
        for (int i = n; i < count; ++i)
        {
            ids[i] = 0;
        }
        count = n;
    }

    // The drawing order of a walker: row by row (y), then by column (x), as MapRenderer walks the cells.
    private static int keyOf(final int id)
    {
        int row = -1;
        if (id == 1)
        {
            row = 0;
        }
        if (id >= 100 && id < 200)
        {
            row = CombatAi.visitorStats[id - 100][0];
        }
        if (id >= 200)
        {
            row = CombatAi.staffStats[id - 200][0];
        }
        // A walker whose stats row does not hold its id sorts last, with key MAX_VALUE.
        if (row < 0 || Units.units[row][0] != id)
        {
            return Integer.MAX_VALUE;
        }
        // Example: tile x 5, y 3 gives 3 * 128 + 5 = 389; x must stay below 128 for rows to order
        // first.
        return Units.units[row][2] * 128 + Units.units[row][1];
    }
}
