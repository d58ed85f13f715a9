package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the type-1 Bluetooth card reader (a device, not rebuilt: a plain stand-in that lets
 * the SDK run). It answers the "AF" frames from its own state: device info gives its serial, KSN
 * and model; import main key and import working keys (PIN, MAC and DES keys in one field) keep
 * the keys sent. A reader set to refuse the main key answers the import with the failure status.
 */
public final class Type1Reader extends ReaderPeer {
    public static final String ADDRESS = "47:19:AF:60:00:01";

    public final String serial;
    public final String ksn;
    private final boolean refuseMainKey;
    public String mainKey;
    public String pinKey;
    public String macKey;
    public String desKey;

    public Type1Reader(String serial, String ksn, boolean refuseMainKey) {
        super(ADDRESS, "AF60S-" + serial);
        this.serial = serial;
        this.ksn = ksn;
        this.refuseMainKey = refuseMainKey;
    }

    @Override
    protected synchronized byte[] answer(byte[] frame) {
        int command = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        byte[] data = Arrays.copyOfRange(frame, 4, frame.length);
        String status = "00";
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        if (command == 0xF101) {
            tlv(tlv, 0x01, serial);
            tlv(tlv, 0x06, ksn);
            tlv(tlv, 0x0C, "AF60S");
        } else if (command == 0x1E03 && !refuseMainKey) {
            mainKey = Dukpt.hex(field(data));
        } else if (command == 0x1E04) {
            String keys = Dukpt.hex(field(data));
            int third = keys.length() / 3;
            pinKey = keys.substring(0, third);
            macKey = keys.substring(third, 2 * third);
            desKey = keys.substring(2 * third);
        } else if (command != 0x1D08) {
            status = "07";
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        write(content, Arrays.copyOf(frame, 4), status.getBytes(StandardCharsets.US_ASCII), tlv.toByteArray());
        byte[] body = content.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] length = {(byte) (body.length >> 8), (byte) body.length};
        write(out, new byte[] {0x41, 0x46}, length, body, new byte[] {3});
        byte lrc = (byte) (length[0] ^ length[1]);
        for (byte b : body) {
            lrc ^= b;
        }
        out.write(lrc);
        return out.toByteArray();
    }

    /** The value of the request's single TLV field, tag 01, with a one-byte or 81-prefixed length. */
    private static byte[] field(byte[] data) {
        int at = (data[1] & 0xFF) == 0x81 ? 3 : 2;
        return Arrays.copyOfRange(data, at, at + (data[at - 1] & 0xFF));
    }

    private static void tlv(ByteArrayOutputStream out, int tag, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        write(out, new byte[] {(byte) tag, (byte) bytes.length}, bytes);
    }
}
