/*
 * Carries bytes over a USB HID device in fixed 64-byte packets. connect finds the device, either
 * requests permission or opens it directly, and blocks on a latch until the device reports back
 * through a UsbConnectListener. Success starts a UsbHidThread whose recvQueue then feeds
 * available, read and clear. write pads outgoing data to whole packets and sends each one with a
 * bulk transfer. The device sits in a static field, so every instance and getDevice see the same
 * one.
 */
package garteto;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public final class UsbHidChannel implements Channel {
    private final int packetSize = 64;
    private final String logTag = "CommUsbHid";
    private Context mContext;
    /**
     * Static, so it is shared across instances and returned by getDevice; disconnect clears it.
     */
    private static UsbHidDevice device = null;
    private boolean connected = false;

    private UsbHidThread hidThread;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isConnected() {
        if (device != null && connected) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean connect(String text) {
        // An existing connection is reused as is, and the text argument is never read.
        if (isConnected()) {
            return true;
        }
        device = null;
        device = UsbHidDevice.findDevice(mContext);
        if (device != null) {
            // Counted down by whichever callback fires, which releases the await below; until then
            // connect blocks.
            final CountDownLatch latch = new CountDownLatch(1);
            UsbConnectListener listener = new UsbConnectListener() {
                @Override
                public void onConnected() {
                    Log.d(logTag, "onUsbHidDeviceConnected");

                    // 开启数据接收线程
                    if (null != hidThread) {
                        // Any previous reader is told to stop before a new one replaces it.
                        hidThread.running = false;
                        hidThread = null;
                    }
                    hidThread = new UsbHidThread();
                    Log.d(UsbHidThread.TAG, "UsbHidThread start");
                    hidThread.running = true;
                    if (hidThread.reader != null) {
                        hidThread.reader.start();
                    }

                    connected = true;
                    latch.countDown();
                }

                @Override
                public void onConnectFailed() {
                    Log.d(logTag, "onUsbHidDeviceConnectFailed");
                    connected = false;
                    latch.countDown();
                }
            };
            device.listener = listener;
            Log.d("UsbHidDevice", "open >>> 1");
            device.handler = new Handler(mContext.getMainLooper());
            Log.d("UsbHidDevice", "open >>> 2");
            // Without permission, the device's permissionReceiver is registered for the permission
            // broadcast and a request is made. Otherwise the device is opened at once. Either path
            // must end in a listener callback for connect to return.
            if (!device.usbManager.hasPermission(device.usbDevice)) {
                Log.d("UsbHidDevice", "open >>> 3");
                PendingIntent broadcast = PendingIntent.getBroadcast(mContext, 0,
                        new Intent("com.android.example.USB_PERMISSION"), 0);
                IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
                mContext.registerReceiver(device.permissionReceiver, filter);
                device.usbManager.requestPermission(device.usbDevice, broadcast);
            } else {
                Log.d("UsbHidDevice", "open >>> 4");
                device.openDevice();
            }

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The interrupt flag is restored, and connect returns whatever connected holds at
                // that point.
                Thread.currentThread().interrupt();
            }
        }

        return connected;
    }

    @Override
    public void disconnect() {
        try {
            // The connection is closed and the static device cleared only when a reader exists;
            // connected is cleared either way.
            if (hidThread != null) {
                hidThread.running = false;
                hidThread = null;
                device.connection.close();
                device = null;
            }
            connected = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int write(byte[] data, int index, int len) {
        if (device == null) {
            return 0;
        }
        // The local packetSize is the packet count, len / 64 rounded up. For example, len 100
        // gives 2 packets and a 128-byte buffer, while len 0 sends nothing and returns 0.
        int packetSize = len / this.packetSize;
        if (len % this.packetSize != 0){
            packetSize += 1;
        }
        byte[] buf = new byte[packetSize * 64];
        Arrays.fill(buf, (byte) 0);
        System.arraycopy(data, index, buf, 0, len);
        Log.d(logTag, "CommUsbHid packetSize:"+packetSize);
        Log.d(logTag, "CommUsbHid index:"+index);
        Log.d(logTag, "CommUsbHid len:"+len);
        for (int i = 0; i < packetSize; i++) {
            // Packets are cut from the zero-padded buf, so the last one carries zeros past len.
            byte[] sendData = Arrays.copyOfRange(buf, i * this.packetSize, (i + 1) * this.packetSize);
            Log.d("UsbHidDevice", "write size:64");
            Log.d("UsbHidDevice", "write data:" + ByteUtils.bytesToHex(sendData));
            if (device.outEndpoint == null) {
                Log.d("UsbHidDevice", "mOutUsbEndpoint null");
                // A failure reports only the whole packets already sent, i * 64, never a partial
                // count.
                return i * this.packetSize;
            } else {
                // Each packet is a 64-byte bulk transfer with a 1000 ms timeout; a failed one ends
                // the write with the count of the bytes sent before it.
                if (device.connection.bulkTransfer(device.outEndpoint, sendData, 64, 1000) < 0) {
                    return i * this.packetSize;
                }
            }
        }
        // Success reports len, not the padded size that was sent.
        return len;
    }

    @Override
    public int available() {
        if (hidThread != null && hidThread.recvQueue != null) {
            return hidThread.recvQueue.size();
        }
        return 0;
    }

    @Override
    public void clear() {
        if (hidThread != null && hidThread.recvQueue != null) {
            hidThread.recvQueue.clear();
        }
    }

    @Override
    public int read(byte[] dest, int offset, int maxlen) {
        // Returns up to maxlen bytes without waiting, or 0 when there is no device or reader.
        if (device == null || hidThread == null) {
            return 0;
        }
        int len = 0;
        while (true) {
            if (len >= maxlen)
                break;
            if (hidThread.recvQueue.isEmpty() == false) {
                // Each poll holds the queue's own lock.
                synchronized (hidThread.recvQueue) {
                    Byte obj = hidThread.recvQueue.poll();
                    dest[len+offset] = obj.byteValue();
                    len += 1;
                }
            } else {
                break;
            }
        }
        return len;
    }


    public static UsbHidDevice getDevice() {
        return device;
    }
}
