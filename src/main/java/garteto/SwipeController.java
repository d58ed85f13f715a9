/*
 * Holds one reader session's state and wires it to the shared BlueManager. The constructor builds
 * a ControllerStateCallback and a SwipeHandler bound to this controller, then passes the callback
 * to BlueManager.getInstance. That call replaces the callback on an existing instance, so only the
 * most recently constructed controller receives manager events. The context is kept by the manager
 * only when the instance is first created.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SwipeController
{
    public Context context;
    public BlueListener listener;
    public BlueManager manager;
    public BluetoothAdapter adapter;
    /**
     * This list is the controller's own copy of discovered devices. ControllerStateCallback
     * refills it from the manager on each discovery state 1.
     */
    public List<DeviceInfo> devices;
    public Map<String, String> responseData;
    public Map<String, String> signatureData;
    public int status;
    public String message;
    public int cmdIndex;
    public String lastAddress;
    public boolean scanning;
    public boolean swiping;
    public boolean paused;
    public boolean enabled;
    /**
     * Written by ControllerStateCallback: true only after connection state 1, and false after
     * state 0 or any other state.
     */
    public boolean connected;
    public StateCallback callback;
    public Handler handler;
    public int retries;
    public boolean afModel;
    public CardMode cardMode;
    public List<byte[]> items = new ArrayList<byte[]>();
    public byte[] currentRequest;
    public byte[] currentResponse;
    public int currentIndex;
    public String currentKey;
    public Runnable currentTask;
    
    public SwipeController(final Context context, final BlueListener listener) {
        super();
        this.context = null;
        this.listener = null;
        this.manager = null;
        this.adapter = null;
        this.devices = new ArrayList<DeviceInfo>();
        this.responseData = null;
        this.signatureData = null;
        this.status = 0;
        this.message = "";
        this.lastAddress = "";
        this.scanning = false;
        this.swiping = false;
        this.paused = false;
        this.enabled = false;
        this.connected = false;
        // The callback and handler are created before the manager is fetched, because getInstance
        // stores the callback at once and later events read the handler through it.
        this.callback = new ControllerStateCallback(this);
        this.handler = new SwipeHandler(this);
        this.retries = 0;
        this.context = context;
        this.listener = listener;
        // On the first call, this context is the one the broadcast receiver is registered and
        // unregistered on.
        this.manager = BlueManager.getInstance(this.context, this.callback);
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }
}
