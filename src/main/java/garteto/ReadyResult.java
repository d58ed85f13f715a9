/*
 * A CommResult that adds one public boolean field, enabled.
 */
package garteto;

public final class ReadyResult extends CommResult {
    public boolean enabled;
}
