/*
 * Finds a USB device that exposes an HID-class interface, opens it, claims that interface and
 * reads bulk packets from it. findDevice only records the manager, the device and the interface.
 * listener must be set before openDevice runs, whether openDevice is called directly or through
 * permissionReceiver after a permission prompt, because both paths report through it. readPacket
 * relies on a successful openDevice, since it uses connection and inEndpoint.
 */
package garteto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.util.Arrays;

/**
 * A USB HID card reader: found among the attached devices by its HID interface, opened directly
 * or once the user grants permission, and read in packets of up to 64 bytes.
 */
public final class UsbHidDevice {
    public UsbManager usbManager;
    public UsbDevice usbDevice;
    public UsbDeviceConnection connection;
    public UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    private UsbInterface hidInterface;
    public UsbConnectListener listener;
    public Handler handler;

    public final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself first, so each registration handles a single
            // permission answer; a later request needs it registered again.
            context.unregisterReceiver(this);
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                openDevice();
            } else {
                listener.onConnectFailed();
            }
        }
    };

    /**
     * Returns a wrapper for the first device, in the manager's iteration order, that has any
     * HID-class interface, and uses that interface; returns null when no attached device has one.
     */
    public static UsbHidDevice findDevice(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                    UsbHidDevice hid = new UsbHidDevice();
                    hid.usbManager = manager;
                    hid.usbDevice = device;
                    hid.hidInterface = device.getInterface(i);
                    return hid;
                }
            }
        }
        return null;
    }

    /**
     * Claims the HID interface and picks its in and out endpoints, then tells the listener.
     */
    public void openDevice() {
        connection = usbManager.openDevice(usbDevice);
        // If the open or the claim fails, the endpoints stay unset and the check below reports
        // failure. Any endpoint that is not OUT is taken as IN, and when there are several, the
        // last one of each direction wins.
        if (connection != null && connection.claimInterface(hidInterface, true)) {
            for (int i = 0; i < hidInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = hidInterface.getEndpoint(i);
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    outEndpoint = endpoint;
                } else {
                    inEndpoint = endpoint;
                }
            }
        }
        if (outEndpoint != null && inEndpoint != null) {
            listener.onConnected();
        } else {
            listener.onConnectFailed();
        }
    }

    /**
     * One packet from the reader, or null when none arrived within 100 ms.
     */
    public byte[] readPacket() {
        byte[] packet = new byte[64];
        // Waits up to 100 ms. A result of 0 or a negative code both give null; otherwise the
        // buffer is trimmed to the bytes read, so 12 bytes out of 64 yield a 12-byte array.
        int read = connection.bulkTransfer(inEndpoint, packet, packet.length, 100);
        return read > 0 ? Arrays.copyOf(packet, read) : null;
    }
}
