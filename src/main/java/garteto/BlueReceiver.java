/*
 * Handles the Bluetooth broadcasts registered for a BlueManager and reports them through that
 * manager's StateCallback. A finished discovery reports discovery state 0. Each newly found device
 * that passes the UUID and name filters is added to the manager's device list, and discovery state
 * 1 is then reported. A dropped link to the recorded connected device reports connection state 2.
 * The other registered actions are only logged. The device field holds the device from the latest
 * FOUND broadcast while it is filtered.
 */
package garteto;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.List;

public final class BlueReceiver extends BroadcastReceiver {

    private BlueManager manager;
    private BluetoothDevice device;

    public BlueReceiver(final BlueManager manager) {
        this.manager = manager;
    }

    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Log.e("actionOnReceive", action);

        // This check stands outside the else-if chain below. It reports discovery state 0, which
        // ControllerStateCallback turns into handler message 1064.
        if (action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
            BlueManager.getCallback(this.manager).onDiscoveryState(0);
        }

        if ("android.bluetooth.device.action.FOUND".equals(action)) {
            this.device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

            // A device is considered only when SwipeUtils.hasMatchingName returns false for its
            // address against the devices collected so far. The same check runs again after UUID
            // filtering.
            if (!SwipeUtils.hasMatchingName(device.getAddress(), BlueManager.getDevices(this.manager))) {
                SwipeUtils.logDebug("BlueManager", "Found Device>>>" + "Name::" + this.device.getName() + ">>>Address::" + "getAddress::" + this.device.getAddress());
                boolean b;
                // A null UUID filter accepts every device. With a filter set, a device with no
                // cached UUIDs ends the whole onReceive call, so that device is dropped.
                if (BlueManager.getUuidFilter(this.manager) != null) {
                    final ParcelUuid[] uuids = this.device.getUuids();
                    if (uuids == null) {
                        return;
                    }
                    for (int i = 0; i < uuids.length; ++i) {
                        SwipeUtils.logDebug("BlueManager", "i::" + i + ">>>" + "Uuid::" + uuids[i]);
                    }
                    b = false;
                    // The inner break leaves only the filter loop, so this outer loop also tests
                    // the flag and stops at the first UUID that matches any filter entry, ignoring
                    // case.
                    for (int j = 0; j < uuids.length; ++j) {
                        final String uuid = uuids[j].toString();
                        for (final String filterUuid : (List<String>) BlueManager.getUuidFilter(this.manager)) {
                            if (uuid.equalsIgnoreCase(filterUuid)) {
                                b = true;
                                break;
                            }
                        }
                        if (b) {
                            break;
                        }
                    }
                }
                else {
                    b = true;
                }
                SwipeUtils.logDebug("BlueManager", "fFilterMatch::" + b);
                if (b && !SwipeUtils.hasMatchingName(device.getAddress(), BlueManager.getDevices(this.manager))) {
                    SwipeUtils.logDebug("BlueManager", "onDeviceDiscovered...");
                    String name;
                    // When a device has no name, its address with the colons removed is used
                    // instead, so six hex pairs become a twelve-character string.
                    if ((name = this.device.getName()) == null) {
                        SwipeUtils.logError("BlueManager", "设备名称为空..." + "地址::" + this.device.getAddress());
                        name = this.device.getAddress().replace(":", "");
                        SwipeUtils.logDebug("BlueManager", "获得设备名称::" + name);
                    }
                    final DeviceInfo deviceInfo = new DeviceInfo(name, this.device.getAddress(), "");
                    // The device is stored only when SwipeUtils.containsAny accepts its name
                    // against the name filter. State 1 is reported after the add, so the
                    // callback's copy of the list already includes this device.
                    if (SwipeUtils.containsAny(deviceInfo.name, BlueManager.getNameFilter(this.manager))) {
                        BlueManager.getDevices(this.manager).add(deviceInfo);
                        BlueManager.getCallback(this.manager).onDiscoveryState(1);
                    }
                }
            }
        }
        else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
            SwipeUtils.logDebug("BlueManager", "蓝牙连接断开");
            // A dropped link is reported as state 2 only when it is the device recorded as
            // connected; other disconnects are ignored.
            final BluetoothDevice lost = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (BlueManager.getConnectedDevice(this.manager) != null
                    && lost.getAddress().equals(BlueManager.getConnectedDevice(this.manager).address)) {
                BlueManager.getCallback(this.manager).onConnectionState(2);
            }
        }
        else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
            SwipeUtils.logDebug("BlueManager", "ACTION_BOND_STATE_CHANGED。。。");
        }
        else if ("android.bluetooth.adapter.action.SCAN_MODE_CHANGED".equals(action)) {
            SwipeUtils.logDebug("BlueManager", "ACTION_SCAN_MODE_CHANGED");
        }
        else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            // When the extra is missing, the value defaults to 0. Adapter state changes are only
            // logged and never reach the callback.
            final int intExtra = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
            SwipeUtils.logDebug("BlueManager", "ACTION_STATE_CHANGED>>>" + "bleState::" + intExtra);
        }
        else if ("android.bluetooth.device.action.PAIRING_REQUEST".equals(action)) {
            SwipeUtils.logDebug("BlueManager", "PAIRING_REQUEST...");
        }
    }
}
