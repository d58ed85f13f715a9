package garteto;

/**
 * count is never touched here. header is fixed at 4 bytes.
 */
public final class PacketBuffer {
    public byte[] buffer;
    public byte[] header = new byte[4];
    public int length;
    public int count;

    /**
     * Copies length bytes starting at offset into a fresh array. data must hold offset + length
     * bytes.
     */
    public final void setData(byte[] data, int offset, int length) {
        this.length = length;
        buffer = new byte[length];
        ByteUtils.copyRange(buffer, 0, data, offset, length);
    }
}
