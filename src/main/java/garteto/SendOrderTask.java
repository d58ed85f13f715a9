/*
 * Runnable that advances the manager's sequence, builds a packet with command bytes 0x1d and 0x08
 * carrying the bytes of hex "00", stores it in manager.lastPacket, and writes it if the socket is
 * connected.
 */
package garteto;

public final class SendOrderTask implements Runnable {
    public final SwipeHandler handler;

    public SendOrderTask(SwipeHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        BlueManager manager = handler.controller.manager;
        // The sequence is advanced first so the packet carries the new manager.sequence value.
        manager.nextSequence();
        byte[] sendBytes = SwipeUtils.hexToBytes("00");
        manager.lastPacket = OrderPacketBuilder.buildPackage((char) 0x1d, (char) 0x08, manager.sequence, sendBytes);
        byte[] endBytes = manager.lastPacket;
        if (endBytes != null) {
            StringHelper.appendEncoded(endBytes, StringHelper.startBuilder("sendOrder_onlySend::endBytes::"), "BlueManager");
        } else {
            SwipeUtils.logError("BlueManager", "sendBytes is null...");
        }
        BlueConnection device = manager.connection;
        // ready is refreshed from the socket's connected flag just before the check.
        device.ready = device.socket.connected;
        int sendCount;
        // only a complete write counts as sent
        if (device.ready && endBytes != null) {
            StringHelper.appendEncoded(endBytes, StringHelper.startBuilder("orderStr::"), "ConnectDevice");
            // The reply wait is set to 30 seconds; a short write counts as zero sent.
            int written = device.socket.send(endBytes, 30);
            SwipeUtils.logDebug("ConnectDevice", "l::".concat(String.valueOf(written)));
            if (written == endBytes.length) {
                sendCount = written;
            } else {
                sendCount = 0;
            }
        } else {
            sendCount = 0;
        }
        // sendCount is only logged and nothing is returned to the caller.
        SwipeUtils.logDebug("BlueManager", "cancleTrans_onlySend::sendCount::" + sendCount);
    }
}
