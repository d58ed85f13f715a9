/*
 * Checksum and BCD helpers used when building frames.
 */
package garteto;

// 封包校验
public final class PacketUtil {

    // 异或校验
    public static byte xorChecksum(byte[] data, int dataLen) {
        byte checksum = 0;
        for (int i = 0; i < dataLen; ++i) checksum ^= data[i];
        return checksum;
    }

    /**
     * Packs 0..99 as two decimal nibbles, e.g. 47 becomes 0x47.
     */
    public static byte toBcd(int value) {
        int i = value / 10;
        int j = value - i * 10;
        return (byte) ((byte) (i << 4) + (byte) j);
    }
}
