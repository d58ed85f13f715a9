/*
 * Builds one outgoing frame from payload pieces added in call order: the MF header, two BCD length
 * bytes, 0x2F, two address bytes, a sequence byte, the joined data, 0x02 and an XOR checksum. The
 * static sequence advances on every build() and is what CommManager compares replies against.
 */
package garteto;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class MessageBuilder {
    private final String tag = "MessageSend";
    public int address;
    List<byte[]> payloads = new ArrayList<>();
    /**
     * Stays -1 until the first build(), then holds 0..127; all builders share it.
     */
    public static int sequence = -1;

    public MessageBuilder(int address) {
        this.address = address;
    }

    public final void addString(String value) {
        // Adds raw GBK bytes with no length prefix, unlike addEncodedString().
        appendPayload(value.getBytes(Charset.forName("GBK")));
    }

    public final void addShort(short value) {
        byte[] buf = new byte[2];
        // Big-endian, e.g. 0x1234 becomes 0x12 0x34.
        buf[0] = (byte) ((value >> 8) & 0xFF);
        buf[1] = (byte) (value & 0xFF);
        appendPayload(buf);
    }

    public final void addEncodedString(String value) {
        appendPayload(ByteUtils.toLengthPrefixedString(value));
    }

    public final void addBytes(byte[] bytes) {
        // A null array passes length 0 to the length-prefixed helper.
        addChunk(bytes, (bytes != null) ? bytes.length : 0);
    }

    private void addChunk(byte[] bytes, int length) {
        appendPayload(ByteUtils.toLengthPrefixed(bytes, length));
    }

    public final void addByte(byte value) {
        byte[] buf = new byte[1];
        buf[0] = value;
        appendPayload(buf);
    }

    public final void appendPayload(byte[] bytes) {
        if (bytes != null) {
            this.payloads.add(bytes);
        }
    }

    public final void addHeaderBytes(byte[] source) {
        // Takes a fixed 6-byte piece from source.
        byte[] bytes = new byte[6];
        ByteUtils.copyBytes(bytes, source, 6);
        this.payloads.add(bytes);
    }

    /**
     * The first call picks a random start in 0..127, then each call adds one and wraps 127 to 0,
     * so a random start of 127 yields 0.
     */
    private static void nextSequence() {
        if (sequence == -1) {
            sequence = 127 & (new Random()).nextInt();
        }

        if (sequence != 127) {
            sequence++;
        } else {
            sequence = 0;
        }
    }

    /**
     * out must hold the data plus 10 framing bytes; the return value is the frame size.
     */
    public final int build(byte[] out) {
        byte[] joinedData = ByteJoiner.concat(payloads);
        int dataLength = joinedData.length;

        int j = 0;

        // 报文开始符 MF
        int pos = 0;
        out[pos++] = (byte) 0x4D;
        out[pos++] = (byte) 0x46;

        // 长度
        int frameLength = dataLength + 4; // 0x2F, ADDR(2), SEQ
        // The length counts 0x2F, address, sequence and data, e.g. 10 data bytes give 14, written
        // as 0x00 0x14.
        out[pos++] = PacketUtil.toBcd((frameLength / 100) & 0xFF);
        out[pos++] = PacketUtil.toBcd((frameLength % 100) & 0xFF);

        // 固定字节
        out[pos++] = 0x2F;

        // 地址
        out[pos++] = (byte) ((address / 256) & 0xff);
        out[pos++] = (byte) ((address % 256) & 0xff);

        // 包序号
        nextSequence();
        out[pos++] = (byte) sequence;

        // 数据
        if (joinedData != null) {
            for (int i = 0; i < dataLength; ++i) {
                out[pos++] = joinedData[i];
            }
        }

        // ETX 报文结束符
        out[pos++] = 0x02;

        // 校验
        byte[] checksumFields = new byte[pos - 2];
        // The checksum covers the length bytes through the ETX and skips the MF header.
        for (int i = 2; i < pos; ++i) {
            checksumFields[j++] = out[i];
        }

        byte checksumByte = PacketUtil.xorChecksum(checksumFields, j);
        out[pos++] = checksumByte;

        return pos;
    }

}
