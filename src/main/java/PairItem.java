// A list row of two icon-and-number pairs: the gold a building earns and its bonus (drawn by ItemList.paint).
public final class PairItem {
    public int firstIcon;
    public int firstValue;
    public int secondIcon;
    public int secondFrame;
    public int secondValue;

    public PairItem(short gold, short bonus) {
        // secondFrame is not set here and stays 0. The short arguments widen to int and keep their
        // sign.
        firstIcon = 65;
        firstValue = gold;
        secondIcon = 29;
        secondValue = bonus;
    }
}
