/*
 * Holder pairing a text with an int value and a validity flag.
 */
package garteto;

public final class TaggedValue {
    public String text;
    public int value;
    public boolean valid;
}
