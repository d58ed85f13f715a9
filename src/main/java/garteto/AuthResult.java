/*
 * A CommResult that adds one public boolean field, flag.
 */
package garteto;

public final class AuthResult extends CommResult {
    public boolean flag;
}
