package garteto;

/**
 * How the type-1 reader reports the card was presented.
 */
public enum CardMode {
    /**
     * ordinal() follows this order, so reordering changes any value derived from it.
     */
    IC,
    MAGNETIC,
    CONTACTLESS
}
