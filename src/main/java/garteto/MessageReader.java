/*
 * Reads a received frame: the command word from bytes 5-6, a two-digit status from bytes 8-9, then
 * fields in order from byte 10 through a shared cursor. A negative length carries a CommManager
 * error code instead of a frame.
 */
package garteto;

public final class MessageReader {
    public byte[] data;
    public int length;
    /**
     * Starts past the 8 header bytes and the 2 status bytes.
     */
    public int cursor = 10;

    public MessageReader(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public final int getCommand() {
        // Also returns 0 for error readers, whose length is negative.
        if (this.length > 7) {
            return ((this.data[5] & 0xff) * 256 + (this.data[6] & 0xff)) & 0xffff;
        }
        return 0;
    }

    public final CommDefs.ResultCode getStatus() {
        if (this.length < 0) {
            // For example, -3 gives TIMEOUT.
            return CommManager.toResultCode(this.length);
        }

        try {
            // Status is two ASCII digits at bytes 8-9 used as an index into CommDefs.ResultCode;
            // non-digits or an out-of-range index give OTHERERR.
            int i = Integer.parseInt(new String(this.data, 8, 2));
            return CommDefs.ResultCode.values()[i];
        } catch (Exception e) {
        }
        return CommDefs.ResultCode.OTHERERR;
    }

    public final byte[] readBytes(int count) {
        byte[] bytes = new byte[count];
        ByteUtils.copyRange(bytes, 0, this.data, this.cursor, count);
        this.cursor += count;
        return bytes;
    }

    public final byte readByte() {
        byte[] bytes = this.data;
        int i = this.cursor;
        this.cursor = (i + 1);
        return bytes[i];
    }

    /**
     * Advances past a 2-byte length prefix and then the payload.
     */
    public final byte[] readLengthPrefixedBytes() {
        int i = this.cursor;
        byte[] prefixed = ByteUtils.readLengthPrefixed(this.data, i);
        this.cursor = (i + 2);
        this.cursor += prefixed.length;
        return prefixed;
    }

    public final String readString() {
        byte[] bytes = readLengthPrefixedBytes();
        return ByteUtils.decodeGbk(bytes, bytes.length);
    }

}
