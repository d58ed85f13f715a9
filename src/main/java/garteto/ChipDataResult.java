/*
 * Result holding raw chip data bytes and a separate length.
 */
package garteto;

public final class ChipDataResult extends CommResult {
    public byte[] data;
    public int length;
}
