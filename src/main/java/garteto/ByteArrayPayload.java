package garteto;

public final class ByteArrayPayload extends CommResult {
    public byte[] data;
    public int length;
}
