package garteto;

/**
 * One TLV element of a type-1 reader reply: a one- or two-byte tag (tag, tagExt), its length and
 * its value as hex.
 */
public final class TlvEntry {
    /**
     * How many of tag and tagExt are in use: one or two.
     */
    public int tagLen;
    public char tag;
    public char tagExt;
    public int length;
    public String value;
}
