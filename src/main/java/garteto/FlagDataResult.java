package garteto;

public final class FlagDataResult extends CommResult {
    public boolean flag;
    public byte[] data;
}
