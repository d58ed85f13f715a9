/*
 * Collects bytes from a USB HID device into a queue on a background thread. The constructor takes
 * the device from UsbHidChannel once and creates ReadThread. The caller must set running to true
 * before starting reader, since the loop exits at once while running is false, and sets it to
 * false to stop. Each packet's bytes are added to recvQueue one by one, in order, for other
 * threads to drain.
 */
package garteto;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UsbHidThread {
    public static final String TAG = UsbHidThread.class.getName();

    /**
     * Fetched once when the object is built; if it is null, the loop keeps running without
     * reading.
     */
    private UsbHidDevice hidDevice = UsbHidChannel.getDevice();
    public ReadThread reader;
    public volatile boolean running;
    private final int queueLimit = 64;

    public ConcurrentLinkedQueue<Byte> recvQueue = new ConcurrentLinkedQueue<Byte>();

    public UsbHidThread() {
        Log.d(TAG, "UsbHidThread Init");
        reader = new ReadThread();
    }

    public final class ReadThread extends Thread {

        @Override
        public final void run() {
            Log.d(TAG, "UsbHidThread run1");
            // Bytes left from an earlier run are dropped when the thread starts.
            recvQueue.clear();
            // running is volatile, so a stop set from another thread is seen. A read that yields
            // null loops again at once, with no sleep.
            while (running) {
                if(hidDevice != null) {
                    try {
                        byte[] r;
                        if ((r = hidDevice.readPacket()) != null) {
                            Log.d(TAG, "hid recv:" + ByteUtils.bytesToHex(r));

                            for (int i = 0; i < r.length;i++ ) {
                                recvQueue.add(r[i]);
                            }
                        }
                    } catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
