/*
 * Result of a key load: a flag and the raw returned data.
 */
package garteto;

public final class KeyLoadResult extends CommResult {
    public boolean flag;
    public byte[] data;
}
