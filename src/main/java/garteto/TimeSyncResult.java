/*
 * A CommResult that adds one public byte field, value.
 */
package garteto;

public final class TimeSyncResult extends CommResult {
    public byte value;
}
