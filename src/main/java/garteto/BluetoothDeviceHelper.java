/*
 * Turns the asynchronous Android BLE GATT client into blocking calls. connect, disconnect,
 * discoverServices and the descriptor and characteristic methods first call beginWait, which
 * clears waitResult and records the calling method's name. They then issue the GATT request and
 * call waitFor, which polls every 100 ms until GattCallback stores a status through setWaitResult,
 * the timeout passes, or CommManager.cancelled is set. A callback result counts only when its flag
 * contains the recorded name, so stray callbacks are logged and dropped. Notifications from
 * onCharacteristicChanged bypass this handshake and are appended to receivedBytes for a reader to
 * drain.
 */
package garteto;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class BluetoothDeviceHelper {
    private final String logTag = "BluetoothDeviceHelper";

    /**
     * Must be assigned before connect or getGatt, both of which call device.connectGatt.
     */
    BluetoothDevice device = null;

    // Gatt 异步
    private GattCallback gattCallback = null;
    private BluetoothGatt gatt = null;
    /**
     * Created once in the constructor and kept across reconnects. onCharacteristicChanged locks it
     * while adding one notification's bytes, so that payload goes in as one run relative to other
     * code locking the queue.
     */
    public ConcurrentLinkedQueue<Byte> receivedBytes;

    /**
     * Every callback except onCharacteristicChanged reports its status through setWaitResult, keyed
     * by the name of the method that is waiting.
     */
    final class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) { // 当连接状态改变的时候被调用
            super.onConnectionStateChange(gatt, status, newState);
            Log.v(logTag, "onConnectionStateChange status=" + status
                    + " newState=" + newState);

            // Only logs; the waiting result is set after this switch.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.v(logTag, "STATE_CONNECTED");
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    Log.v(logTag, "STATE_CONNECTING");
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.v(logTag, "STATE_DISCONNECTED");
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    Log.v(logTag, "STATE_DISCONNECTING");
                    break;
            }

            // A disconnect stores -2 as the result, but setWaitResult below then replaces it with
            // newState whenever connect or disconnect is the waiting method. So -2 only lasts
            // while some other operation is waiting.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (_lock) {
                    waitResult = -2;
                }
            }

            // setWaitResult matches by substring, so both a waiting "connect" and a waiting
            // "disconnect" accept this state.
            setWaitResult("connect|disconnect", newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) { // 当远程设备的 Services
            // 被发现的时候调用
            super.onServicesDiscovered(gatt, status);
            Log.v(logTag, "onServicesDiscovered status=" + status);

            setWaitResult("discoverServices", status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) { // 当读取设备时被调用。
            super.onCharacteristicRead(gatt, characteristic, status);

            Log.v(logTag, "onCharacteristicRead status = " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.v(logTag, toHex(characteristic.getValue()));
            }

            setWaitResult("readCharacteristic", status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) { // 当向设备Characteristic中写数据时
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.v(logTag, "onCharacteristicWrite status=" + status);

            setWaitResult("writeCharacteristic", status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {// 当Characteristic改变时发起的通知
            super.onCharacteristicChanged(gatt, characteristic);
            Log.v(logTag,
                    "onCharacteristicChanged:"
                            + toHex(characteristic.getValue()));
            // 将数据出入队列
            byte[] dat = characteristic.getValue();
            // getValue can be null; the loop would then throw here before anything is queued.
            synchronized (receivedBytes) { // 关键区域：写buffer队列
                for (int i = 0; i < dat.length; i++) {
                    receivedBytes.add(dat[i]);
                }
            }
            Log.v(logTag, "onCharacteristicChanged: queueData size = "
                    + receivedBytes.size());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) { // 当读取设备Descriptor中的数据时
            super.onDescriptorRead(gatt, descriptor, status);
            Log.v(logTag, "onDescriptorRead status=" + status + ":");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.v(logTag, toHex(descriptor.getValue()));
            }

            setWaitResult("readDescriptor", status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) { // 当向Descriptor中写数据时
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.v(logTag, "onDescriptorWrite status=" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.v(logTag, toHex(descriptor.getValue()));
            }

            setWaitResult("writeDescriptor", status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) { // 当reliable模式的写操作完成时
            super.onReliableWriteCompleted(gatt, status);
            Log.v(logTag, "onReliableWriteCompleted status=" + status);

            setWaitResult("executeReliableWrite", status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) { // 获取远程蓝牙设备的信号强度RSSI
            super.onReadRemoteRssi(gatt, rssi, status);
            Log.v(logTag, "onReadRemoteRssi rssi=" + rssi + " status=" + status);

            setWaitResult("readRemoteRssi", status);
        }
    }

    private final Handler workHandler;
    private Handler mainHandler = null;

    Context context;
    /**
     * Set true only by connect when STATE_CONNECTED arrives within 5 s, and cleared only by
     * disconnect. onConnectionStateChange never updates it.
     */
    boolean connected = false;

    public boolean isConnected() {
        Log.v(logTag, "isConnected " + connected);
        return connected;
    }

    public BluetoothDeviceHelper(Context context) {
        device = null;
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("BluetoothDeviceHelper");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        gattCallback = new GattCallback();
        // Queue shared with the callback thread; a concurrent queue lets readers poll it without
        // taking the lock.
        receivedBytes = new ConcurrentLinkedQueue<Byte>();
    }

    // waitret相关
    private void markTimeout() {
        synchronized (_lock) {
            // Timeout code; waitResult uses null for pending, -1 for cancelled and -2 for
            // disconnected.
            waitResult = -3;
        }
    }

    private void markCancelled() {
        synchronized (_lock) {
            waitResult = -1;
        }
    }

    private void beginWait() {
        synchronized (_lock) {
            waitResult = null;
            // Stack element [1] is the method that called beginWait, for example "connect". If
            // that is "waitret", element [2] is used instead. beginWait must therefore be called
            // directly from the method whose name appears in the callback flags.
            StackTraceElement[] stackElements = new Exception()
                    .getStackTrace();
            waitFuncName = new Exception().getStackTrace()[1].getMethodName();
            if (waitFuncName.compareTo("waitret") == 0) {
                waitFuncName = stackElements[2].getMethodName();
            }
            Log.v(logTag, waitFuncName + " waitret begin");
        }
    }

    // 返回是否是主thread如果在主thread的情况下用waitret引起anr
    private boolean isMainThread() {
        long threadid = Thread.currentThread().getId();
        // Compares thread ids with the thread of the main looper to spot the UI thread.
        long mainid = context.getMainLooper().getThread().getId();
        if (threadid == mainid) {
            return true;
        } else {
            return false;
        }
    }

    // 默认等待1000 毫秒
    private Object waitDefault() {
        return waitFor(1000);
    }

    private Object waitFor(int timeOut) {
        // On the main thread nothing is awaited and 0 is reported. 0 equals GATT_SUCCESS, so
        // discoverServices and the read and write methods return true. For connect, 0 is
        // STATE_DISCONNECTED, so connect fails.
        if (isMainThread()) {
            Log.v(logTag, waitFuncName + " waitret not end (MainThread!!!)");
            waitResult = 0;
        } else {
            long t = System.currentTimeMillis();

            // Polling granularity is 100 ms, so a 1000 ms wait with no callback ends after about
            // ten sleeps and yields -3.
            while (System.currentTimeMillis() - t < timeOut && waitResult == null
                    && !CommManager.cancelled) {
                sleepBriefly();
            }

            if (waitResult != null) {
                Log.v(logTag, waitFuncName + " waitret end "
                        + waitResult.toString());
            } else {
                if (CommManager.cancelled) {
                    Log.v(logTag, waitFuncName + " waitret end  cancel");
                    markCancelled();
                } else {
                    Log.v(logTag, waitFuncName + " waitret end  timeout");
                    markTimeout();
                }
            }
        }

        // Returns the callback's status, -1 on cancel, -3 on timeout, or -2 if a disconnect
        // arrived while another operation was waiting.
        return waitResult;
    }

    // 回调设置等待结果：标志中包含当前等待的方法名时才生效
    private void setWaitResult(String flag, int newState) {
        synchronized (_lock) {
            Log.v(logTag, waitFuncName + " setwaitret " + flag + " " + Integer.toString(newState));
            // indexOf does a substring test: "writeCharacteristic" matches its own flag but not
            // "readCharacteristic". A callback that arrives after the timeout is dropped once
            // another operation has started waiting.
            if (waitFuncName != null && flag.indexOf(waitFuncName) != -1) {
                waitResult = newState;
            } else {
                Log.v(logTag, "setwaitret2 error !!! newState=" + newState
                        + " waitfuncname=" + waitFuncName + " flag=" + flag);
            }
        }
    }

    volatile Object waitResult = null;
    String waitFuncName = null;
    /**
     * Empty array used only as the monitor guarding waitResult and waitFuncName.
     */
    byte[] _lock = new byte[0];

    // 连接
    public boolean connect() {
        // Registers the wait before connectGatt so that a state callback arriving immediately is
        // still accepted.
        beginWait();

        // autoConnect is true, so the stack would finish connecting later: a client from an earlier
        // attempt, or one getGatt opened, is closed first, and one that misses the 5 s wait is
        // closed below.
        if (gatt != null) {
            gatt.close();
        }
        gatt = device.connectGatt(context, true, gattCallback);
        if (gatt != null) {
            Log.v(logTag, "connectGatt " + device.getAddress());
            Object ret = waitFor(5000);
            // Only STATE_CONNECTED (2) counts as success; -1, -3 or any other state closes the
            // client and leaves connected false.
            if (ret != null && ((int) ret == BluetoothProfile.STATE_CONNECTED)) {
                connected = true;
            } else {
                gatt.close();
                gatt = null;
            }
        }

        return isConnected();
    }

    public boolean disconnect() {
        // When not connected, nothing is sent and true is returned at once.
        if (connected) {
            beginWait();
            getGatt().disconnect();
            Log.v(logTag, "disconnect " + getGatt().getDevice().getAddress());

            // The result is ignored; the client is closed whether or not the disconnect callback
            // arrived.
            waitFor(1000);

            getGatt().close();
            gatt = null;

            // 即使蓝牙成功断开没有回调，咱也认为断开了。。。
            connected = false;
        }

        return !isConnected();
    }

    public boolean discoverServices() {
        beginWait();

        // If the request itself is refused, nothing is awaited. Otherwise only GATT_SUCCESS within
        // 5 s gives true, and -1 or -3 gives false.
        boolean ret = getGatt().discoverServices();
        if (ret) {
            ret = ((int) waitFor(5000) == BluetoothGatt.GATT_SUCCESS);
        }

        Log.v(logTag, "discoverServices " + String.valueOf(ret));
        return ret;
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        beginWait();

        // getGatt opens a new connection when gatt is null, so calling this before connect starts
        // connecting instead of failing fast.
        boolean ret = getGatt().writeDescriptor(descriptor);

        Log.v(logTag, "writeDescriptor " + String.valueOf(ret));

        if (ret) {
            ret = (int) waitFor(1000) == BluetoothGatt.GATT_SUCCESS;
        }

        return ret;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        beginWait();

        boolean ret = getGatt().readCharacteristic(characteristic);

        Log.v(logTag, "readCharacteristic " + String.valueOf(ret));

        if (ret) {
            ret = (int) waitFor(1000) == BluetoothGatt.GATT_SUCCESS;
        }
        return ret;
    }

    public boolean writeCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        beginWait();

        boolean ret = getGatt().writeCharacteristic(characteristic);

        Log.v(logTag, "writeCharacteristic value="
                + toHex(characteristic.getValue()) + " ret=" + ret);

        if (ret) {
            // Waits the default 1000 ms.
            ret = (int) waitDefault() == BluetoothGatt.GATT_SUCCESS;
        }

        return ret;
    }

    private static void sleepBriefly() {
        try {
            // An interrupt is only printed, so waitFor keeps polling until its own exit conditions
            // are met.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public BluetoothGatt getGatt() {
        // Lazily opens an autoConnect client with a fresh callback. This does not wait for the
        // connection and does not set connected.
        if (gatt == null) { // gatt 断开连接的时候被设置为null
            gattCallback = new GattCallback();
            gatt = device.connectGatt(context, true, gattCallback);
        }
        return gatt;
    }

    private static String toHex(byte[] data, int len) {
        // Writes two uppercase hex digits per byte inside brackets; for example {0x0A, 0xFF} gives
        // "[0AFF]". len must not exceed data.length.
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < len - 0; i++) {
            sb.append(String.format("%02X", data[i]));
        }
        sb.append("]");

        return sb.toString();
    }

    static String toHex(byte[] data) {
        // Characteristic and descriptor values can be null before any read, so null is printed as
        // text.
        if (data == null) {
            return "null";
        }
        return toHex(data, data.length);
    }
}
