package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the two card-reader stand-ins share: a reader in range is found by the SDK's Bluetooth
 * scan and answers on the socket the SDK opens to its address (Robolectric's socket shadow, see
 * ReaderBluetoothDevice). One long-lived thread per socket reads each request frame (two magic
 * bytes, a two-byte BCD length, that many bytes, then two trailing bytes), hands the counted
 * bytes to answer() and writes the reply back; it closes its end when the SDK closes the link.
 */
public abstract class ReaderPeer implements Runnable {
    private static final Map<String, ReaderPeer> IN_RANGE = new ConcurrentHashMap<>();

    public final String address;
    public final String name;
    private InputStream requests;
    private OutputStream replies;

    protected ReaderPeer(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** Puts the reader in range and lets the scan find it. */
    public final void bringInRange(Context context) {
        IN_RANGE.put(address, this);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** The reader goes out of range: it closes its end of the link. */
    public final void dropLink() throws IOException {
        replies.close();
    }

    /** Ties the socket to the reader at the address; the SDK's writes reach it at once, as on a real link. */
    static void attach(String address, ShadowBluetoothSocket socket) throws IOException {
        ReaderPeer peer = IN_RANGE.get(address);
        if (peer != null && peer.requests == null) {
            PipedInputStream sink = new PipedInputStream(4096);
            socket.setOutputStream(new PipedOutputStream(sink) {
                @Override
                public void write(byte[] bytes, int offset, int length) throws IOException {
                    super.write(bytes, offset, length);
                    flush();
                }
            });
            peer.requests = sink;
            peer.replies = socket.getInputStreamFeeder();
            Thread thread = new Thread(peer, peer.name);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** The reply to one request; frame holds the bytes the length counts. */
    protected abstract byte[] answer(byte[] frame);

    @Override
    public final void run() {
        try {
            byte[] head;
            while ((head = read(4)) != null) {
                int length = bcd(head[2]) * 100 + bcd(head[3]);
                byte[] frame = read(length + 2);
                if (frame == null) {
                    break;
                }
                replies.write(answer(Arrays.copyOf(frame, length)));
                replies.flush();
            }
        } catch (IOException linkClosed) {
            // the SDK closed the socket
        } finally {
            try {
                replies.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private byte[] read(int n) throws IOException {
        byte[] bytes = new byte[n];
        for (int got = 0; got < n; ) {
            int count = requests.read(bytes, got, n - got);
            if (count < 0) {
                return null;
            }
            got += count;
        }
        return bytes;
    }

    static int bcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    static byte toBcd(int value) {
        return (byte) (((value / 10) << 4) | (value % 10));
    }

    static void write(ByteArrayOutputStream out, byte[]... parts) {
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
    }
}
