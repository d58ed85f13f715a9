/*
 * Keeps tag-to-value bytes in tlvMap, which CardResult.parse fills, and reads them back as ints,
 * booleans, text or hex. An absent tag gives 0, false or null.
 */
package garteto;

import java.util.HashMap;

public class TlvResult extends CommResult {
    /**
     * Keyed by the one-byte tag; package-private so that CardResult can fill it.
     */
    HashMap<Byte, byte[]> tlvMap = new HashMap<>();

    //获取TLV的值
    public final byte[] getTlv(byte tagId) {
        // Returns the stored array itself, not a copy, so changes made through it alter the map.
        if (this.tlvMap.containsKey(tagId)) {
            return this.tlvMap.get(tagId);
        }
        return null;
    }

    //字节数组转为整数
    static int bytesToInt(byte[] data, int offset, int length) {
        int result = 0;
        if (data != null) {
            for (int i = 0; i < length; ++i) {
                // Big-endian: {01, 2C} gives 300. Beyond four bytes the leading bytes overflow out
                // of the int; null data gives 0.
                result = result * 256 + (data[offset + i] & 0xFF);
            }
        }
        return result;
    }

    //获取TLV的值
    private int getTlvInt(byte tagId) {
        byte[] bytes = this.getTlv(tagId);
        if (bytes != null) {
            return bytesToInt(bytes, 0, bytes.length);
        }
        return 0;
    }

    //获取TLV的值
    public final int getInt(CardResult.ResultTag identifier) {
        return this.getTlvInt(identifier.tagId);
    }

    //获取TLV的值
    public final boolean getBool(CardResult.ResultTag identifier) {
        int n = this.getTlvInt(identifier.tagId);
        // Only an exact value of 1 is true; absent tags and every other value are false.
        if (n == 1) {
            return true;
        }
        return false;
    }

    //获取TLV的值
    public final String getString(CardResult.ResultTag identifier) {
        String result = null;
        byte tagId = identifier.tagId;
        if (this.getTlv(tagId) != null) {
            // Decoded with the platform default charset.
            result = new String(this.getTlv(tagId));
        }
        return result;
    }

    //获取TLV的值
    public final String getHex(CardResult.ResultTag identifier) {
        String result = null;
        byte[] bytes = this.getTlv(identifier.tagId);
        if (bytes != null) {
            // Two uppercase hex digits per byte.
            result = ByteUtils.bytesToHexDigits(bytes, bytes.length * 2);
        }
        return result;
    }
}
