/*
 * A CommResult adding an OpStatus, an int flag and two byte arrays.
 */
package garteto;

public final class CardInfoResult extends CommResult {
    public CommDefs.OpStatus status;
    public int flag;
    public byte[] data;
    public byte[] extra;
}
