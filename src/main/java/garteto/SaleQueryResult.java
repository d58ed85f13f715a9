/*
 * Result of a sale query: one code byte and a text.
 */
package garteto;

public final class SaleQueryResult extends CommResult {
    public byte code;
    public String text;
}
