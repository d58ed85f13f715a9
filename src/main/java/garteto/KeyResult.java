package garteto;

public final class KeyResult extends CommResult {
    public CommDefs.OpStatus keyType;
    public int keyIndex;
    public byte[] keyData;
    public byte[] checkValue;
}
