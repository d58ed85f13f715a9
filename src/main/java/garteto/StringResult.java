package garteto;

public final class StringResult extends CommResult {
    public byte code;
    public String text;
}
