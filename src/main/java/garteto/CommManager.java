/*
 * Runs a framed request/response link to a device over one of four interchangeable Channel
 * drivers, chosen by init(). A background thread started by init() reads the active channel and
 * reassembles MF-headed frames. It queues a frame whose sequence byte answers the last request, or
 * handles it on the spot as an unsolicited message. sendCommand() builds a request with
 * MessageBuilder, transceive() writes it, and waitForFrame() takes the matching reply off the
 * shared queue. The result comes back as a MessageReader whose negative length carries an
 * ErrorCode; init() must run before any send, and destroy() stops the thread and releases the
 * driver.
 */
package garteto;

import android.content.Context;
import android.util.Log;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

// 通信管理
public final class CommManager {
    static String TAG = "MessageComm";
    /**
     * All four drivers are created once when the class loads; init() only switches which one
     * driver points at, and driver starts as the Bluetooth one.
     */
    static Channel bluetoothDriver = new ClassicBluetoothChannel();
    static Channel audioDriver = new AudioTransport();
    static Channel bleDriver = new BleChannel();
    static Channel hidDriver = new UsbHidChannel();
    static Channel driver = bluetoothDriver;
    /**
     * Guards driver.init(); destroy() clears it, so a driver switch or context change initialises
     * the newly chosen driver again.
     */
    static boolean initialized = false;
    static Context context = null;
    public static Context appContext = null;

    private static Thread recvThread = null;
    /**
     * Volatile so destroy() on another thread can stop the receive loop, which checks it once per
     * pass.
     */
    private static volatile boolean recvStopped = false;
    private static Runnable recvRunnable = new Runnable() {
        @Override
        public final void run() {
            // len and messageLen live outside the loop, so a frame arriving over several reads is
            // assembled across passes: len counts bytes held, and messageLen is the full frame
            // size once known.
            byte[] recvBuf = new byte[4096];
            int len = 0;
            int messageLen = 0;
            Log.w(TAG, "recv runnable ");
            while (!recvStopped) {
                if (driver.isConnected()) {
                    try {
                        if (driver.available() > 0) {
                            Log.w(TAG, "ReceiveData: available=" + driver.available());

                            // Hunts for the header one byte at a time while nothing is held; a
                            // byte that is not 0x4D, or an 0x4D not followed by 0x46, is consumed
                            // and dropped.
                            if ((len == 0) && (driver.read(recvBuf, 0, 1) == 1) && (recvBuf[0] == 0x4D)
                                    && (driver.read(recvBuf, 1, 1) == 1) && (recvBuf[1] == 0x46)) {
                                // Found "MF"
                                len = 2;
                                messageLen = 0;
                            }
                            // Bytes 2 and 3 hold the length; a short read leaves len at 2 or 3,
                            // and the rest is read on a later pass.
                            if ((len >= 2) && (len < 4)) {
                                // read the message length
                                len += driver.read(recvBuf, len, 4 - len);
                                if (len == 4) {
                                    /* have the message len */
                                    String ch = String.format("%02X", recvBuf[2] & 0xFF);   // BCD
                                    // Each length byte is read as two decimal digits through its
                                    // hex text, e.g. 0x01 0x23 gives 1*100+23 = 123, plus 6
                                    // framing bytes = 129; a nibble above 9 makes parseInt throw
                                    // into the catch below.
                                    String cl = String.format("%02X", recvBuf[3] & 0xFF);   // BCD
                                    messageLen = (Integer.parseInt(ch)) * 100 + (Integer.parseInt(cl)) + 2 + 2 + 1 + 1; // messageLen= BCD + MF header(2) + BCD length(2) + ETX(1) + checksum(1)
                                }
                            }
                            // A frame under 8 bytes could not reach the sequence byte at index 7,
                            // and one over 4096 would overrun recvBuf, so either header is
                            // discarded and the hunt restarts.
                            if ((len >= 4) && ((messageLen < 8) || (messageLen > recvBuf.length))) {
                                // frame length does not fit the receive buffer, drop the header
                                len = 0;
                                messageLen = 0;
                            }
                            if ((len >= 4)) {
                                // Asks only for the bytes still missing so the read stops at the
                                // end of this frame.
                                len += driver.read(recvBuf, len, messageLen - len);
                                if (len == messageLen) {
                                    // A reply must carry the request's sequence plus one, wrapping
                                    // from 127 to 0, e.g. request 5 expects 6 and request 127
                                    // expects 0.
                                    boolean sequenceOK = ((MessageBuilder.sequence + 1) == recvBuf[7]); // check sequence
                                    if ((MessageBuilder.sequence == 127) && (recvBuf[7] == 0)) {
                                        sequenceOK = true;
                                    }
                                    if (sequenceOK) {
                                        Frame frame = new Frame();
                                        frame.data = new byte[len];
                                        frame.length = len;
                                        // Copied out because recvBuf is reused for the next frame
                                        // while this one may still sit in the queue.
                                        ByteUtils.copyBytes(frame.data, recvBuf, len);
                                        Log.w(TAG, "queueMessage data:" + frame.length);
                                        frameQueue.add(frame);
                                    } else {
                                        // frame not answering the last request
                                        MessageReader mReader = new MessageReader(recvBuf, len);
                                        // Frames that do not answer the pending request are
                                        // dispatched by the command word in bytes 5 and 6; 0x1DAB
                                        // frames carry length-prefixed GBK text that is logged
                                        // under the Terminal tag instead of being hex-dumped.
                                        int cmd = mReader.getCommand();
                                        if (cmd != 0x1DAB)
                                            ByteUtils.logHex(TAG, "handlerecv:", recvBuf, len);
                                        switch (cmd) {
                                            case 0x1DAB:
                                                byte[] msg = mReader.readLengthPrefixedBytes();
                                                String msgstr = new String(msg, Charset.forName("GBK"));
                                                Log.v("Terminal", msgstr);
                                                break;
                                            case 0x800A:
                                                mReader.readByte();
                                                if (PosController.requestCallback != null) {
                                                    // the callback is read but not invoked
                                                    Object callback = PosController.requestCallback;
                                                }
                                                break;
                                            case 0x9015:
                                                if (PosController.connectionCallback != null) {
                                                    MessageReader mr = new MessageReader(recvBuf, len);
                                                    mr.readByte();
                                                    mr.readByte();
                                                    // the callback is read but not invoked
                                                    Object callback = PosController.connectionCallback;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // Reset after every complete frame, matched or not, so the
                                    // next pass hunts for a new header.
                                    len = 0;
                                    messageLen = 0;
                                } // message len
                            } // process message body
                        } else {
                            // driver.available() = 0
                            Thread.sleep(10);
                        }

                    } catch (Exception e) {
                        // Any read failure, including a bad length digit, is logged and the loop
                        // backs off 300 ms; len and messageLen keep their values.
                        Log.e(TAG, "socket read fail." + e.getMessage());
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                } // driver.isConnected
                // Runs on every pass, connected or not, so an idle or disconnected driver is
                // polled about every 10 ms instead of in a busy loop.
                ByteUtils.sleep(10);
            } // while loop

        } // run
    };

    /**
     * A copy of one complete received frame, with length equal to data.length.
     */
    static final class Frame {
        public byte[] data;
        public int length;
    }

    /**
     * Hands replies from the receive thread to waitForFrame(); the concurrent queue lets both
     * threads use it without locks.
     */
    private static ConcurrentLinkedQueue<Frame> frameQueue = new ConcurrentLinkedQueue<>();

    /**
     * Set by cancel() and read by waitForFrame(); transceive() and connect() clear it, so a cancel
     * only counts once an exchange has started.
     */
    public static volatile boolean cancelled = false;

    /**
     * Uses a 5000 ms reply timeout.
     */
    public static MessageReader sendCommand(MessageBuilder command) {
        return sendCommandWithTimeout(command, 5000);
    }

    public static MessageReader sendCommandWithTimeout(MessageBuilder command, int timeout) {
        // When not connected, returns a reader with length -2, which getStatus() maps through
        // toResultCode() to CONNDISCONNECT.
        if (!CommManager.isConnected()) {
            return new MessageReader(null, -2);
        }
        // 4096 bytes matches the receive thread's buffer, the largest frame it accepts.
        byte[] data = new byte[1024 * 4];
        byte[] recv = new byte[1024 * 4];
        int len = 0;
        if (command != null) {
            len = command.build(data);
        }
        Log.d(TAG, "blue_comm_prc sendandrecv start");
        // rtn is the reply length or a negative ErrorCode value, and either way it becomes the
        // reader's length.
        int rtn = transceive(data, len, recv, timeout);
        // A drop during the wait also tears down the controller's connection.
        if (rtn == ErrorCode.DISCONNECTERROR.code) {
            Log.w(TAG, "TRANSERROR.DISCONNECTERROR disconnectPos");
            PosController.disconnect();
        }
        Log.d(TAG, "blue_comm_prc sendandrecv end");
        MessageReader recvMessage = new MessageReader(recv, rtn);
        Log.d(TAG, "blue_comm_prc MessageRecv end");
        // On a cancelled status, PosController.checkReady() runs before the reader is returned.
        if ((recvMessage.getStatus() == CommDefs.ResultCode.CANCEL)) {
            PosController.checkReady();
        }
        return recvMessage;
    }

    /**
     * Calls with the same context and type only start the receive thread if none runs. A new
     * context or driver type first calls destroy(), which joins the thread and clears initialized,
     * so the chosen driver is initialised again and a new thread is started.
     */
    public static void init(Context context, CommDefs.DriverType driverType) {
        Log.w(TAG, "init " + context.toString() + " " + driverType.name());

        if (CommManager.context != context) {
            destroy();
            CommManager.context = context;
        }

        if (CommManager.context != null) {
            appContext = CommManager.context.getApplicationContext();
        }
        // destroy() runs before driver is reassigned, so the old driver is the one torn down.
        if (getDriverType() != driverType) {
            destroy();
            // Any type other than BLUETOOTH, AUDIO or HID selects BLE.
            if (driverType == CommDefs.DriverType.BLUETOOTH) {
                driver = bluetoothDriver;
            } else if (driverType == CommDefs.DriverType.AUDIO) {
                driver = audioDriver;
            } else if (driverType == CommDefs.DriverType.HID) {
                driver = hidDriver;
            } else {
                driver = bleDriver;
            }
        }
        if (!initialized) {
            Log.w(TAG, "comm.init " + context.toString() + " " + driverType.name());
            driver.init(context);
            initialized = true;
        }
        if (recvThread == null) {
            recvThread = new Thread(recvRunnable);
            // Reset before start because destroy() leaves it true.
            recvStopped = false;
            recvThread.start();
        }
    }

    /**
     * Derived from the driver's class instead of being stored, so it matches the active driver;
     * the Bluetooth channel falls through to BLUETOOTH.
     */
    public static CommDefs.DriverType getDriverType() {
        if (driver instanceof BleChannel) {
            return CommDefs.DriverType.BLE;
        } else if (driver instanceof AudioTransport) {
            return CommDefs.DriverType.AUDIO;
        } else if (driver instanceof UsbHidChannel) {
            return CommDefs.DriverType.HID;
        }
        return CommDefs.DriverType.BLUETOOTH;
    }

    /**
     * Joins the receive thread before destroying the driver so the loop has stopped reading it;
     * initialized is cleared even if the join or driver.destroy() throws.
     */
    public static void destroy() {
        Log.w(TAG, "destory " + getDriverType().name());
        try {
            recvStopped = true;
            if (recvThread != null) {
                recvThread.join();
                recvThread = null;
            }
            driver.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialized = false;
    }

    public static boolean isConnected() {
        return driver.isConnected();
    }

    /**
     * Clears cancelled, then logs both the result and the elapsed milliseconds of the driver's
     * connect.
     */
    public static boolean connect(String address) {
        cancelled = false;
        long t = System.currentTimeMillis();
        boolean ret = driver.connect(address);
        Log.d(TAG, "comm.connect(address) = ret:" + String.valueOf(ret));
        Log.d(TAG, "comm.connect(address) = " + String.valueOf(System.currentTimeMillis() - t));
        return ret;
    }

    public static void disconnect() {
        driver.disconnect();
    }

    /**
     * Polls the queue every 10 ms until a reply with the expected sequence arrives, the timeout
     * passes, cancel() is called or the link drops.
     */
    private static int waitForFrame(int timeout, final byte[] recvdata) {
        long now = System.currentTimeMillis();

        while ((System.currentTimeMillis() - now) < timeout && !cancelled && driver.isConnected()) {
            if (!frameQueue.isEmpty()) {
                Frame frame = frameQueue.poll();
                // Checked again because sequence may have moved on since the receive thread queued
                // the frame; such a stale frame is dropped, though its bytes are still copied into
                // recvdata first.
                boolean sequenceOK = ((MessageBuilder.sequence + 1) == frame.data[7]);
                ByteUtils.copyBytes(recvdata, frame.data, frame.length);
                if ((MessageBuilder.sequence == 127) && ((frame.data[7] == 0))) {
                    sequenceOK = true;
                }
                if (sequenceOK) {
                    return frame.length;
                }
            }
            ByteUtils.sleep(10);
        }
        // Exit reasons are ranked: cancel first, then disconnect, otherwise timeout.
        if (cancelled) {
            return ErrorCode.USERCANCELERROR.code;
        } else if (!driver.isConnected()) {
            return ErrorCode.DISCONNECTERROR.code;
        }
        return ErrorCode.RECVTIMEOUTERROR.code;
    }


    /**
     * Every code is negative, so it cannot be mistaken for a positive frame length returned by
     * transceive().
     */
    static enum ErrorCode {
        CONNECTERROR(-1),            // 连接错误
        SENDERROR(-2),               // 发送数据错误
        RECVTIMEOUTERROR(-3),        // 接收超时
        USERCANCELERROR(-4),         // 用户取消
        DISCONNECTERROR(-5),         // 接收时异常掉线，
        OTHERERROR(-7),              // 其他异常
        ;

        int code = -7;

        ErrorCode(int code) {
            this.code = code;
        }
    }

    public static void cancel() {
        cancelled = true;
    }

    /**
     * SENDERROR and DISCONNECTERROR both map to CONNDISCONNECT; OTHERERROR and any unlisted value
     * give OTHERERR.
     */
    public static CommDefs.ResultCode toResultCode(int err) {
        if (err == ErrorCode.CONNECTERROR.code)
            return CommDefs.ResultCode.CONNFAIL;
        if (err == ErrorCode.SENDERROR.code)
            return CommDefs.ResultCode.CONNDISCONNECT;
        if (err == ErrorCode.RECVTIMEOUTERROR.code)
            return CommDefs.ResultCode.TIMEOUT;
        if (err == ErrorCode.USERCANCELERROR.code)
            return CommDefs.ResultCode.CANCEL;
        if (err == ErrorCode.DISCONNECTERROR.code)
            return CommDefs.ResultCode.CONNDISCONNECT;
        return CommDefs.ResultCode.OTHERERR;
    }

    /**
     * synchronized so only one exchange runs at a time; it clears cancelled and the driver before
     * writing.
     */
    private synchronized static int transceive(byte[] senddata, int sendlen, byte[] recvdata, int timeout) {
        int total = 0;
        int slen;
        cancelled = false;
        try {
            driver.clear();
            long now = System.currentTimeMillis();
            // Writes in 512-byte chunks within a 10-second budget, pausing 300 ms after each full
            // chunk and 100 ms after the last; e.g. 1200 bytes go as 512, 512, then 176.
            while ((total < sendlen) && (System.currentTimeMillis() - now) < 1000 * 10) {
                if (sendlen - total > 512) {
                    slen = driver.write(senddata, total, 512);
                    ByteUtils.sleep(300);
                } else {
                    slen = driver.write(senddata, total, sendlen - total);
                    ByteUtils.sleep(100);
                }
                total += slen;
            }
            // If the write budget runs out before all bytes are sent, SENDERROR is returned
            // without waiting for a reply.
            if (total == sendlen) {
                DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                if (PosController.logEnabled) {
                    ByteUtils.logHex(CommManager.TAG, "MFM60SEND(" + formatter.format(new Date()) + "):", senddata, sendlen);
                }
                // recvlen may be a negative error code; it is returned unchanged.
                int recvlen = waitForFrame(timeout, recvdata);
                if (recvlen > 0) {
                    if (PosController.logEnabled) {
                        ByteUtils.logHex(CommManager.TAG, "MFM60RECV(" + formatter.format(new Date()) + "):", recvdata, recvlen);
                    }
                }
                // elapsed spans both writing and waiting, and d is a rough bytes-per-second figure
                // for the log.
                long elapsed = System.currentTimeMillis() - now;
                String tstr = String.format("t=%d sendlen=%d recvlen=%d  d= %d ", elapsed, sendlen, recvlen,
                        1000 * (sendlen + recvlen) / elapsed);
                tstr += " mRecvHeaderData=" + AudioRecorder.decodeReady;
                Log.w(TAG, tstr);
                return recvlen;
            } else {
                return ErrorCode.SENDERROR.code;
            }
        } catch (Exception ee) {
            // Any exception, including one from the driver, becomes OTHERERROR.
            ee.printStackTrace();
            return ErrorCode.OTHERERROR.code;
        }
    }

}
