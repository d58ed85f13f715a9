package stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.UUID;

/**
 * Robolectric shadow that lets the reader stand-ins sit behind the sockets the SDK opens: each
 * insecure RFCOMM socket both reader stacks ask for is a new Robolectric socket, tied to this
 * device and attached to the reader in range at its address.
 */
@Implements(BluetoothDevice.class)
public class ReaderBluetoothDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", device);
        ReaderPeer.attach(device.getAddress(), Shadow.extract(socket));
        return socket;
    }
}
