package garteto;

public final class ByteArrayResult extends CommResult {
    public byte[] data;
    public int length;
}
