package garteto;

/**
 * One BER-TLV element while it is parsed: tag holds the tag bytes (at most 4), tagLen how many of
 * them are used, value the element's value.
 */
public final class PacketBuffer {
    public byte[] value;
    public byte[] tag = new byte[4];
    public int length;
    public int tagLen;

    /**
     * Copies length bytes starting at offset into a fresh array. data must hold offset + length
     * bytes.
     */
    public final void readValue(byte[] data, int offset, int length) {
        this.length = length;
        value = new byte[length];
        ByteUtils.copyRange(value, 0, data, offset, length);
    }
}
