/*
 * Result holding raw track data bytes and a separate length.
 */
package garteto;

public final class TrackDataResult extends CommResult {
    public byte[] data;
    public int length;
}
