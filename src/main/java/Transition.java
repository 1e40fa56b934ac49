// Transition: the slide state of MapRenderer's message bar (flagsA - flagsB steps of 2 px).
final class Transition {

    static int flagsA;
    static int flagsB;
}
