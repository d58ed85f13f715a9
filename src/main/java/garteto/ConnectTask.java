/*
 * Connects the manager's BlueConnection to one address and reports the result through the
 * manager's StateCallback. connectTo runs first, and readiness is then copied from the socket's
 * connected flag. On success, the remote device's name and address are recorded as the connected
 * device before connection state 1 is reported. Otherwise state 0 is reported. When an exception
 * is thrown, only its stack trace is printed and no state is reported.
 */
package garteto;

public final class ConnectTask implements Runnable {

    private BlueManager manager;
    private String address;
    private long timeout;
    
    public ConnectTask(final BlueManager manager, final String address, final long timeout) {
        this.manager = manager;
        this.address = address;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            BlueManager.getConnection(this.manager).connectTo(this.address, this.timeout);
            final BlueConnection connection2 = BlueManager.getConnection(this.manager);
            connection2.ready = connection2.socket.connected;
            if (connection2.ready) {
                SwipeUtils.logDebug("BlueManager", "connect success:" + this.address);
                DeviceInfo deviceInfo;
                if (BlueManager.getConnection(this.manager).socket.connected) {
                    deviceInfo = new DeviceInfo(BlueManager.getConnection(this.manager).socket.connected ? BlueManager.getConnection(this.manager).socket.remoteDevice.getName() : null, BlueManager.getConnection(this.manager).socket.connected ? BlueManager.getConnection(this.manager).socket.remoteDevice.getAddress() : null, null);
                }
                else {
                    deviceInfo = null;
                }
                // The connected device must be recorded here: BlueReceiver reports a later ACL
                // disconnect as state 2 only when the address matches this device.
                BlueManager.setConnectedDevice(this.manager, deviceInfo);
                BlueManager.getCallback(this.manager).onConnectionState(1);
            }
            else {
                SwipeUtils.logDebug("BlueManager", "connect failed:" + this.address);
                BlueManager.getCallback(this.manager).onConnectionState(0);
            }
        }
        catch (Exception e) {
            // No connection state reaches the callback on this path, so listeners get no result
            // for an attempt that throws.
            e.printStackTrace();
        }
    }
}
