package garteto;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BlueManager {

    private static WeakReference<Context> contextRef;
    public static BlueManager instance = null;

    private List<String> uuidFilter = null;
    public List<String> nameFilter = null;
    private boolean ready = false;
    private StateCallback callback;
    public List<DeviceInfo> devices;
    public BluetoothAdapter adapter;
    public BlueConnection connection;
    public boolean discovering;
    private DeviceInfo connectedDevice;
    public char sequence;
    public byte[] lastPacket;
    private int bufferSize;
    private int mode;
    private int errorCount;
    private int successCount;
    private int timeoutCount;
    private int retryCount;
    private Map<String, String> dataMap;
    private boolean receiverRegistered;
    private BroadcastReceiver receiver;

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

    public BlueManager() {
        this.discovering = false;
        this.devices = new ArrayList<DeviceInfo>();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.receiver = new BlueReceiver(this);
        this.sequence = '\0';
        this.lastPacket = null;
        this.bufferSize = 256;
        this.mode = 1;
        this.errorCount = 0;
        this.successCount = 0;
        this.timeoutCount = 0;
        this.retryCount = 0;
        this.dataMap = new HashMap<String, String>();
    }

    public static BlueManager getInstance(final Context context, final StateCallback callback) {
        if (BlueManager.instance == null) {
            // Kept from the first caller: the receiver is registered, and later unregistered, on it.
            BlueManager.contextRef = new WeakReference<Context>(context);
            SwipeUtils.logDebug("BlueManager", "blueManager is null and new instance");
            BlueManager.instance = new BlueManager();
            BlueManager.instance.ready = false;
            SwipeUtils.logDebug("BlueManager", "isBLE::" + false);
            BlueManager.instance.connection = new BlueConnection();
            if (BlueManager.instance.receiverRegistered) {
                BlueManager.instance.unregisterReceiver();
            }
            BlueManager.instance.registerBluetoothReceiver();
        }
        BlueManager.instance.callback = callback;
        return BlueManager.instance;
    }

    public static boolean isSupported() {
        return false;
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
    }

    public final void stopDiscovery() {
        SwipeUtils.logDebug("BlueManager", "stopDiscovery...");
        if (this.discovering) {
            this.discovering = false;
            this.adapter.cancelDiscovery();
            this.callback.onDiscoveryState(0);
        }
    }

    /**
     * Forgets the connected device, so a later link drop is not reported as a state change.
     */
    public final void disconnect() {
        SwipeUtils.logDebug("BlueManager", "disconnect...");
        this.connectedDevice = null;
    }

    public final void unregisterReceiver() {
        SwipeUtils.logDebug("BlueManager", "unRegistReceive...isRegist::" + this.receiverRegistered);
        if (this.receiverRegistered) {
            BlueManager.contextRef.get().unregisterReceiver(this.receiver);
        }
        this.receiverRegistered = false;
    }

    private void registerBluetoothReceiver() {
        SwipeUtils.logDebug("BlueManager", "regisitBluetoothReceiver...");
        this.receiverRegistered = true;
        final IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.bluetooth.device.action.FOUND");
        filter1.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter1.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        filter1.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter1.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter1.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter1.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        filter1.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        BlueManager.contextRef.get().registerReceiver(this.receiver, filter1);
    }

    public final void nextSequence() {
        if (this.sequence == '\u00ff') {
            this.sequence = '\u0001';
        } else {
            this.sequence += '\u0001';
        }
    }

    public final byte[] sendBytes(final byte[] packet, final int timeoutSeconds) {
        int timeout;
        if (timeoutSeconds > 0) {
            timeout = timeoutSeconds;
        } else {
            timeout = 30;
        }
        if (packet != null) {
            SwipeUtils.logDebug("BlueManager", "sendBytes::" + SwipeUtils.bytesToHex(packet));
        } else {
            SwipeUtils.logError("BlueManager", "sendBytes is null...");
        }
        final BlueConnection connection = this.connection;
        connection.ready = connection.socket.connected;
        byte[] response;
        if (!connection.ready || packet == null) {
            response = null;
        } else {
            final int sent = connection.socket.send(packet, timeout);
            SwipeUtils.logDebug("ConnectDevice", "l::" + sent);
            if (connection.socket.connected) {
                SwipeUtils.logDebug("BlueSocket", "mbReceiveThread::" + connection.socket.ready);
                if (!connection.socket.ready) {
                    if (BlueSocket.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                        connection.socket.readThread.start();
                    }
                    SystemClock.sleep(50L);
                }
                SwipeUtils.logDebug("BlueSocket", "outTime* 1000::" + connection.socket.replyTimeout * 1000);
                connection.socket.busy = false;
                while (connection.socket.rxCount <= 0) {
                    SystemClock.sleep(500L);
                    final long currentTimeMillis = System.currentTimeMillis();
                    SwipeUtils.logDebug("BlueSocket", "curTime::" + currentTimeMillis);
                    if (currentTimeMillis - connection.socket.sendTime > connection.socket.replyTimeout * 1000) {
                        SwipeUtils.logDebug("BlueSocket", "超时(curTime - sendTime)>outTime * 1000::" + (currentTimeMillis - connection.socket.sendTime) + ">" + connection.socket.replyTimeout * 1000);
                        SwipeUtils.logDebug("BlueSocket", "curTime::" + currentTimeMillis);
                        SwipeUtils.logDebug("BlueSocket", "sendTime.in.while::" + connection.socket.sendTime);
                        connection.socket.txPending = true;
                        break;
                    }
                }
                SwipeUtils.logDebug("BlueSocket", "isTimeOut::" + connection.socket.txPending);
                if (connection.socket.txPending) {
                    // "07" marks a receive timeout
                    response = new byte[]{48, 55};
                } else {
                    response = null;
                    while (connection.socket.connected) {
                        if (connection.socket.rxCount > 0) {
                            SwipeUtils.logDebug("BlueSocket", "miBufDataSite::" + connection.socket.rxCount);
                            connection.socket.lock((byte) 1);
                            final byte[] out = new byte[connection.socket.rxCount];
                            for (int txCount = 0; txCount < connection.socket.rxCount; ++txCount) {
                                out[txCount] = connection.socket.buffer[txCount];
                            }
                            connection.socket.rxCount = 0;
                            connection.socket.txCount = 0;
                            connection.socket.txIndex = 0;
                            BlueSocket.bufferSize = 3072;
                            connection.socket.buffer = new byte[3072];
                            connection.socket.unlock((byte) 2);
                            SwipeUtils.logDebug("BlueSocket", "set outTime = 0");
                            connection.socket.replyTimeout = 0;
                            response = out;
                            break;
                        }
                        SystemClock.sleep(100L);
                    }
                }
            } else {
                response = null;
            }
            connection.response = response;
            if (sent <= 0 || connection.response == null) {
                response = null;
            }
        }
        if (response == null) {
            return null;
        }
        if (response.length == 2 && response[0] == 48 && response[1] == 55) {
            return response;
        }
        SwipeUtils.logDebug("BlueManager", "revBytes::" + SwipeUtils.bytesToHex(response));
        final byte[] frame = extractPayload(response);
        SwipeUtils.logDebug("BlueManager", "verifyReVXXX return::" + SwipeUtils.bytesToHex(frame));
        return frame;
    }

    // Extracts the payload after the two length bytes, checked by LRC
    private static byte[] extractPayload(final byte[] array) {
        if (array == null || array.length < 4) {
            return null;
        }
        final byte lenHigh = array[2];
        final byte lenLow = array[3];
        SwipeUtils.logDebug("BlueManager", "lenH::" + (lenHigh & 0xFF) + ">>>" + "lenL::" + (lenLow & 0xFF));
        final int dataLen = (lenLow & 0xFF) + (lenHigh & 0xFF) * 256;
        SwipeUtils.logDebug("BlueManager", "dataLen::" + dataLen);
        final int checkedLen = dataLen + 4;
        if (checkedLen > array.length - 2) {
            SwipeUtils.logDebug("BlueManager", "dataLen exceeds received bytes::" + array.length);
            return null;
        }
        final byte[] dest = new byte[checkedLen];
        System.arraycopy(array, 2, dest, 0, checkedLen);
        if (!SwipeUtils.hasValidLrc(new String(SwipeUtils.bytesToChars(dest)))) {
            SwipeUtils.logDebug("BlueManager", "LRC \u6821\u9a8c\u5931\u8d25...");
            return null;
        }
        final byte[] payload = new byte[dataLen];
        System.arraycopy(array, 4, payload, 0, dataLen);
        return payload;
    }

    public static boolean checkResponse(final byte[] response, final char command, final char subCommand) {
        if (response != null && response.length >= 6) {
            final byte first = response[1];
            final byte second = response[2];
            SwipeUtils.logDebug("BlueManager", "id::" + SwipeUtils.bytesToHex(new byte[]{first, second}));
            if ((first & 0xFF) == command && (second & 0xFF) == subCommand) {
                final byte statusHigh = response[4];
                final byte statusLow = response[5];
                SwipeUtils.logDebug("BlueManager", "id::" + SwipeUtils.bytesToHex(new byte[]{statusHigh, statusLow}));
                if ((statusHigh & 0xFF) == '0' && (statusLow & 0xFF) == '0') {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public static String wrapField(final String s, final String s2) {
        return s + SwipeUtils.bytesToHex(SwipeUtils.stringToBytes("" + (char) (s2.length() / 2))) + s2;
    }

    public static String wrapLongField(final String s, final String s2) {
        final int length = s2.length();
        if (length <= 254) {
            return s + SwipeUtils.bytesToHex(SwipeUtils.stringToBytes("" + (char) (length / 2))) + s2;
        }
        if (256 <= length && length <= 510) {
            return s + "81" + SwipeUtils.bytesToHex(SwipeUtils.stringToBytes("" + (char) (length / 2))) + s2;
        }
        final int n = length / 2;
        return s + "82" + SwipeUtils.bytesToHex(SwipeUtils.stringToBytes("" + (char) (n >> 8))) + SwipeUtils.bytesToHex(SwipeUtils.stringToBytes("" + (char) (n & 0xFF))) + s2;
    }

    public final boolean cancelTransfer() {
        SwipeUtils.logDebug("BlueManager", "cancleTrans()");
        this.nextSequence();
        final byte[] hexToBytes = SwipeUtils.hexToBytes("00");
        this.lastPacket = OrderPacketBuilder.buildPackage((char) 0x1d, (char) 0x08, this.sequence, hexToBytes);
        final byte[] sendBytes = this.sendBytes(this.lastPacket, 10);
        SwipeUtils.logDebug("BlueManager", "receiveRes::" + SwipeUtils.bytesToHex(sendBytes));
        return checkResponse(sendBytes, (char) 0x1d, (char) 0x08);
    }

    public final Map<String, String> getESignatureData(final int n, final int n2) {
        final Map<String, String> hashMap = new HashMap<String, String>();
        SwipeUtils.logDebug("BlueManager", "getESignatureData...");
        this.nextSequence();
        final byte[] array = new byte[2];
        final byte[] array2 = new byte[2];
        array[0] = (byte) (n >> 8);
        array[1] = (byte) n;
        array2[0] = (byte) (n2 >> 8);
        array2[1] = (byte) n2;
        final String bytesToHex = SwipeUtils.bytesToHex(array);
        final String bytesToHex2 = SwipeUtils.bytesToHex(array2);
        final String firstField = wrapLongField("01", bytesToHex);
        final String secondField = wrapLongField("02", bytesToHex2);
        final byte[] hexToBytes2 = SwipeUtils.hexToBytes(firstField + secondField);
        this.lastPacket = OrderPacketBuilder.buildPackage((char) 0x95, (char) 0x02, this.sequence, hexToBytes2);
        SwipeUtils.logDebug("BlueManager", "sendMsg::" + SwipeUtils.bytesToHex(this.lastPacket));
        final byte[] sendBytes = this.sendBytes(this.lastPacket, 0);
        SwipeUtils.logDebug("BlueManager", "receiveRes::" + SwipeUtils.bytesToHex(sendBytes));
        if (sendBytes == null) {
            hashMap.put("0000", "0001");
            return hashMap;
        }
        if (sendBytes.length == 2 && sendBytes[0] == 48 && sendBytes[1] == 55) {
            hashMap.put("0000", "0002");
            return hashMap;
        }
        if (sendBytes.length > 5) {
            final byte b = sendBytes[4];
            final byte b2 = sendBytes[5];
            if (b == 48 && b2 == 48) {
                hashMap.put("0000", "0000");
                final byte[] array3 = new byte[sendBytes.length - 6];
                System.arraycopy(sendBytes, 6, array3, 0, sendBytes.length - 6);
                final ArrayList tlv = SwipeUtils.parseTlv(array3);
                if (tlv == null) {
                    return hashMap;
                }
                final Map<String, String> tlvToMap = SwipeUtils.tlvToMap(tlv);
                if (tlvToMap == null) {
                    return hashMap;
                }
                hashMap.putAll(tlvToMap);
                return hashMap;
            }
            else {
                if (b == 48 && b2 == 55) {
                    hashMap.put("0000", "0002");
                    return hashMap;
                }
                if (b == 48 && b2 == 56) {
                    hashMap.put("0000", "0006");
                    return hashMap;
                }
                hashMap.put("0000", "0001");
            }
        }
        else {
            hashMap.put("0000", "0001");
        }
        return hashMap;
    }

    public static WeakReference getContextRef() {
        return BlueManager.contextRef;
    }
    
    public static BlueConnection getConnection(final BlueManager blueManager) {
        return blueManager.connection;
    }
    
    public static DeviceInfo setConnectedDevice(final BlueManager blueManager, final DeviceInfo connectedDevice) {
        return blueManager.connectedDevice = connectedDevice;
    }
    
    public static StateCallback getCallback(final BlueManager blueManager) {
        return blueManager.callback;
    }
    
    public static DeviceInfo getConnectedDevice(final BlueManager blueManager) {
        return blueManager.connectedDevice;
    }
    
    public static List getDevices(final BlueManager blueManager) {
        return blueManager.devices;
    }
    
    public static List getUuidFilter(final BlueManager blueManager) {
        return blueManager.uuidFilter;
    }
    
    public static List getNameFilter(final BlueManager blueManager) {
        return blueManager.nameFilter;
    }
}
