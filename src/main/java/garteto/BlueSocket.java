/*
 * Maintains one RFCOMM Bluetooth link to a device given by MAC address and sends byte requests
 * over it. connect closes any open link, starts a ConnectTimeoutTask on its own thread, opens the
 * socket, takes its streams and starts a ReceiveThread that shares this object. send resets the
 * receive and transmit counters and the buffer before each write, and close shuts the streams and
 * socket. The static accessors read and write the same per-connection fields, and lock and unlock
 * keep a polled pair of read and write flags whose write side lockTx and unlockTx use. connect
 * must succeed before send writes anything.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class BlueSocket {
    /**
     * Compared against GINGERBREAD_MR1 in connect to choose the socket factory; it is public and
     * static, so changing it affects every instance.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Read when each instance's buffer is allocated; setBufferSize changes it for later instances,
     * but send always puts it back to 3 * 1024, which is 3072.
     */
    public static int bufferSize = 3 * 1024;

    static {
        Executors.newCachedThreadPool();
    }

    private String macAddress;

    private SocketListener listener;

    //for bluetooth.
    private int connState = 1;

    /**
     * Replaced by a new 3072-byte array at the start of each send, so a reference taken earlier
     * still points to the previous request's data.
     */
    public byte[] buffer = new byte[bufferSize];
    public int rxCount = 0;
    public boolean connected = false;
    private BluetoothAdapter syscon = BluetoothAdapter.getDefaultAdapter();

    private BluetoothSocket socket = null;
    private InputStream in = null;
    private OutputStream out = null;

    /**
     * timeIdle is 0 after any connect attempt that gets past the enabled check, and holds the
     * close time after close; totalSend only grows, by the length of each successful write.
     */
    private long totalStart = 0, totalSend = 0, timeStart = 0, timeIdle = 0;
    public boolean ready = false;
    /**
     * closing is set by close and setClosing and cleared only after socket.connect succeeds.
     */
    private boolean readLock = false, writeLock = false, closing = false;

    public boolean busy = false;
    /**
     * Created along with this instance; connect replaces it when it has already been started.
     */
    public ReceiveThread readThread = new ReceiveThread(this);//bluetooth receivethread.
    public BluetoothDevice remoteDevice;
    public boolean txPending = false;

    public BlueSocket(String macAddress) {
        SwipeUtils.logDebug("BlueSocket", "BlueSocket::");
        this.macAddress = macAddress;
    }

    public BlueSocket() {
    }

    /**
     * Lock a resource
     * <p>
     * 1 waits for the write lock to be released and takes the read lock,
     * 3 waits for the read lock to be released and takes the write lock.
     *
     * @param p_method 1 or 3
     */
    public final void lock(byte p_method) {
        if (1 == p_method) {
            // Polls every 2 ms with no timeout, so the caller blocks for as long as the write flag
            // stays set.
            while (writeLock == true) {
                SystemClock.sleep(2);
            }
            readLock = true;
        } else if (3 == p_method) {
            while (readLock == true) {
                SystemClock.sleep(2);
            }

            writeLock = true;
        }
    }

    /**
     * Unlock a resource
     * <p>
     * 2 releases the read lock, 4 releases the write lock.
     *
     * @param p_method 2 or 4
     */
    public final void unlock(byte p_method) {
        // Codes other than 2 and 4 leave both flags unchanged, just as lock ignores codes other
        // than 1 and 3.
        if (2 == p_method) {
            readLock = false;
        } else if (4 == p_method) {
            writeLock = false;
        }
    }

    private boolean waiting = false;
    private boolean connectFailed = false;

    // Static accessors for the connection state.
    public static boolean resetConnectFailed(BlueSocket conn) {
        // Returns false, the value just stored; the other static setters likewise return what they
        // store, and the clear methods return null.
        conn.connectFailed = false;
        return false;
    }

    public static boolean isConnected(BlueSocket conn) {
        return conn.connected;
    }

    public static long setTimeout(BlueSocket conn, long timeout) {
        conn.timeout = timeout;
        return timeout;
    }

    public static long getTimeout(BlueSocket conn) {
        return conn.timeout;
    }

    public static long getConnStart(BlueSocket conn) {
        return conn.connStart;
    }

    public static boolean isConnectFailed(BlueSocket conn) {
        return conn.connectFailed;
    }

    public static boolean setClosing(BlueSocket conn) {
        conn.closing = true;
        return true;
    }

    public static InputStream getInputStream(BlueSocket conn) {
        return conn.in;
    }

    public static OutputStream getOutputStream(BlueSocket conn) {
        return conn.out;
    }

    public static BluetoothSocket getSocket(BlueSocket conn) {
        return conn.socket;
    }

    public static boolean setDisconnected(BlueSocket conn) {
        conn.connected = false;
        return false;
    }

    public static InputStream clearInputStream(BlueSocket conn) {
        conn.in = null;
        return null;
    }

    public static OutputStream clearOutputStream(BlueSocket conn) {
        conn.out = null;
        return null;
    }

    public static BluetoothSocket clearSocket(BlueSocket conn) {
        conn.socket = null;
        return null;
    }

    public static long setIdleSince(BlueSocket conn, long timeIdle) {
        conn.timeIdle = timeIdle;
        return timeIdle;
    }

    public static boolean setReady(BlueSocket conn, boolean ready) {
        conn.ready = ready;
        return ready;
    }

    public static int setRxCount(BlueSocket conn, int rxCount) {
        conn.rxCount = rxCount;
        return rxCount;
    }

    public static int setTxCount(BlueSocket conn, int txCount) {
        conn.txCount = txCount;
        return txCount;
    }

    public static int setTxIndex(BlueSocket conn, int txIndex) {
        conn.txIndex = txIndex;
        return txIndex;
    }

    public static boolean isReady(BlueSocket conn) {
        return conn.ready;
    }

    public static int getRxCount(BlueSocket conn) {
        return conn.rxCount;
    }

    public static int getTxCount(BlueSocket conn) {
        return conn.txCount;
    }

    public static int getBufferSize() {
        return bufferSize;
    }

    public static byte[] getBuffer(BlueSocket conn) {
        return conn.buffer;
    }

    /**
     * Affects only arrays allocated later: no existing buffer is resized, and the next send resets
     * the size to 3072.
     */
    public static int setBufferSize(int size) {
        bufferSize = size;
        return size;
    }

    /**
     * The array set here is replaced by a new 3072-byte one at the next send.
     */
    public static byte[] setBuffer(BlueSocket conn, byte[] buffer) {
        conn.buffer = buffer;
        return buffer;
    }

    public static int getTxIndex(BlueSocket conn) {
        return conn.txIndex;
    }

    public static boolean isWaiting(BlueSocket conn) {
        return conn.waiting;
    }

    public static boolean setWaiting(BlueSocket conn, boolean waiting) {
        conn.waiting = waiting;
        return waiting;
    }

    /**
     * Takes the write side with code 3, waiting while the read flag is set; pair it with unlockTx,
     * which releases it with code 4.
     */
    public static void lockTx(BlueSocket conn) {
        conn.lock((byte) 3);
    }

    public static long getSessionStart(BlueSocket conn) {
        return conn.totalStart;
    }

    public static long setTotalStart(BlueSocket conn, long totalStart) {
        conn.totalStart = totalStart;
        return totalStart;
    }

    public static void unlockTx(BlueSocket conn) {
        conn.unlock((byte) 4);
    }

    public static SocketListener getListener(BlueSocket conn) {
        return conn.listener;
    }

    public static boolean isClosing(BlueSocket conn) {
        return conn.closing;
    }

    /**
     * Set by send from its argument and reset to 0 by close.
     */
    public int replyTimeout = 0;
    /**
     * Milliseconds of the last send, and 0 after close.
     */
    public long sendTime = 0;
    /**
     * Written only through setTimeout and cleared by close.
     */
    private long timeout = 0;

    /**
     * Returns false at once, leaving connectFailed untouched, when the adapter is disabled;
     * otherwise returns true only if socket.connect and the stream setup finish without an
     * IOException.
     */
    public final boolean connect(long outTime) {
        boolean result = true;
        if (!syscon.isEnabled()) {//bluetooth not enable
            return false;
        }


        // An open link is closed first, so its streams are shut before the fields are replaced.
        if (connected) {
            SwipeUtils.logDebug("BlueSocket",
                    "createConn::closeConn");
            close();
        }
        SwipeUtils.logDebug("BlueSocket",
                "outTime::" + outTime);
        SwipeUtils.logDebug("BlueSocket",
                "MAC::" + macAddress);
        // A malformed MAC address makes getRemoteDevice throw IllegalArgumentException; this line
        // is outside the try, so that exception leaves connect before the timeout task starts.
        remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        try {
            SwipeUtils.logDebug("BlueSocket", "start outTimetask...");
            // Recorded just before the timeout task starts; outTime is passed only to that task.
            connStart = System.currentTimeMillis();
            new Thread(new ConnectTimeoutTask(this, outTime)).start();

            SwipeUtils.logDebug("BlueSocket",
                    "SDK_VER::" + sdkVersion);
            //connect
            syscon.cancelDiscovery();
            // Discovery is cancelled just before this, since an ongoing scan slows connection
            // setup; insecure sockets are used on API 10 and later, where that call exists, and
            // older versions use the secure call.
            if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            } else {
                socket = remoteDevice.createRfcommSocketToServiceRecord(uuid);
            }

            SwipeUtils.logDebug("BlueSocket", "mbsSocket.connect()...");
            // Blocks until the link is up or fails with an IOException, which the catch below
            // handles.
            socket.connect();
            // Cleared only here, so a socket closed earlier stays marked as closing until the next
            // link is up.
            closing = false;

            out = socket.getOutputStream();
            in = socket.getInputStream();
            // connected and both streams are set before the reader thread is started.
            connected = true;
            timeStart = System.currentTimeMillis();

            // A thread runs only once, so a later connect on this socket gets a new reader.
            if (readThread.getState() != Thread.State.NEW) {
                readThread = new ReceiveThread(this);
            }
            readThread.start();

            out.flush();

            SystemClock.sleep(200);

        } catch (IOException e) {
            SwipeUtils.logError("BlueSocket",
                    "createConn IOException e::closeConn::" + e);
            // close only acts while connected is true, so a socket whose connect failed before
            // connected was set is closed here.
            close();
            try {
                // socket may still be null here when creating it threw; a failure to close just
                // drops the reference.
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException closeError) {
                socket = null;
            }
            // Stays true until resetConnectFailed clears it; a later successful connect does not
            // reset it.
            connectFailed = true;
            result = false;
        } finally {
            // Runs on both success and failure, so timeIdle is 0 after any attempt that reaches
            // the try block.
            timeIdle = 0;
        }

        return result;
    }

    private long connStart = 0;

    /**
     * Does nothing but log when connected is false, so a second call has no further effect.
     */
    public final void close() {
        SwipeUtils.logDebug("BlueSocket", "closeConn");
        if (connected) {
            replyTimeout = 0;
            sendTime = 0;
            timeout = 0;
            try {
                // Set before the streams close and not cleared here; only a later successful
                // connect clears it.
                closing = true;
                if (in != null) {
                    in.close();
                    SwipeUtils.logDebug("BlueSocket", "closeConn::this.misIn.close()");
                }

                if (out != null) {
                    out.close();
                }

                if (socket != null) {
                    socket.close();
                }
                // On this path the stream and socket fields keep their closed objects; only the
                // IOException path sets them to null.
                connected = false;

            } catch (IOException e) {
                in = null;
                out = null;
                socket = null;
                connected = false;
            } finally {
                // Records when the link went idle, whichever path was taken.
                timeIdle = System.currentTimeMillis();
            }
        }
    }

    /**
     * Reset to 0 by send; otherwise written only through setTxCount and setTxIndex.
     */
    public int txCount = 0;
    public int txIndex = 0;

    /**
     * Returns data.length when written, -2 when not connected and -3 on IOException, which also
     * closes the link. replyTimeout is stored for the caller's wait, in seconds, for the reply.
     */
    public final int send(byte[] data, int replyTimeout) {
        if (connected) {
            try {
                // Counters and the buffer are reset before writing, so receive data from the
                // previous request is discarded: after a 40-byte reply, for example, rxCount goes
                // back to 0 and a fresh 3072-byte buffer is allocated.
                rxCount = 0;
                txCount = 0;
                txIndex = 0;
                bufferSize = 3 * 1024;
                buffer = new byte[bufferSize];
                this.replyTimeout = replyTimeout;
                sendTime = System.currentTimeMillis();
                SwipeUtils.logDebug("BlueSocket", "sendTime.in.SendData::" + sendTime);
                txPending = false;

                waiting = false;

                // Waits 100 ms and flushes before the write, so every send takes at least that
                // long.
                SystemClock.sleep(100);
                out.flush();

                out.write(data);
                out.flush();
                // For a 16-byte request this adds 16 to totalSend and returns 16.
                totalSend += data.length;
                return data.length;
            } catch (IOException e) {
                SwipeUtils.logDebug("BlueSocket", "SendData IOException e::closeConn");
                close();
                return -3;
            }
        }
        // Nothing is written and no field changes when the link is not connected.
        return -2;
    }
}
