/*
 * Base for results; holds the result code every subclass shares.
 */
package garteto;

public class CommResult {
    public CommDefs.ResultCode resultCode;
}
