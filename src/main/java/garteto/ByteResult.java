package garteto;

public final class ByteResult extends CommResult {
    public byte value;
}
