/*
 * Waits for a pending BlueSocket connection to come up, checking every 100 ms, and closes it if it
 * neither connects nor raises its failure flag within timeoutMs. Elapsed time is measured from the
 * connection's getConnStart value, and all state is read and written through BlueSocket's static
 * accessors.
 */
package garteto;

import android.os.SystemClock;

import java.io.IOException;

public final class ConnectTimeoutTask implements Runnable {
    private BlueSocket connection;
    private long timeoutMs;

    public ConnectTimeoutTask(final BlueSocket blueSocket, final long timeoutMs) {
        this.connection = blueSocket;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final void run() {
        // The failure flag is cleared first, so a flag left over from an earlier attempt does not
        // end this wait on the first check.
        BlueSocket.resetConnectFailed(this.connection);
        while (true) {
            final boolean connected = BlueSocket.isConnected(this.connection);
            if (connected) {
                break;
            }
            SystemClock.sleep(100L);
            BlueSocket.setTimeout(this.connection, System.currentTimeMillis());
            // The wait ends only when the limit is exceeded: with timeoutMs 5000, an elapsed 5000
            // ms keeps waiting and an elapsed 5001 ms gives up.
            final boolean failed = BlueSocket.getTimeout(this.connection) - BlueSocket.getConnStart(this.connection) > this.timeoutMs || BlueSocket.isConnectFailed(this.connection);
            if (failed) {
                SwipeUtils.logDebug("BlueSocket", "break");
                break;
            }
        }
        SwipeUtils.logDebug("BlueSocket", StringHelper.startBuilder("mbConectOk::").append(BlueSocket.isConnected(this.connection)).toString());
        // When the failure flag ended the wait, nothing is closed here and the idle time is left
        // unchanged.
        final boolean value = BlueSocket.isConnectFailed(this.connection);
        if (value) {
            SwipeUtils.logDebug("BlueSocket", "errortag == true");
            return;
        }
        // The connection is read again here, so one that completed just after the timeout check is
        // kept open.
        final boolean connect = BlueSocket.isConnected(this.connection);
        if (!connect) {
            try {
                SwipeUtils.logDebug("BlueSocket", "timerOut");
                BlueSocket.setClosing(this.connection);
                // Each part is closed only if present. An IOException from one close skips the
                // later closes, and the catch clears all three references instead.
                if (BlueSocket.getInputStream(this.connection) != null) {
                    BlueSocket.getInputStream(this.connection).close();
                }
                if (BlueSocket.getOutputStream(this.connection) != null) {
                    BlueSocket.getOutputStream(this.connection).close();
                }
                if (BlueSocket.getSocket(this.connection) != null) {
                    BlueSocket.getSocket(this.connection).close();
                }
                BlueSocket.setDisconnected(this.connection);
            }
            catch (IOException ex) {
                SwipeUtils.logDebug("BlueSocket", "connect e".concat(String.valueOf(ex)));
                BlueSocket.clearInputStream(this.connection);
                BlueSocket.clearOutputStream(this.connection);
                BlueSocket.clearSocket(this.connection);
                BlueSocket.setDisconnected(this.connection);
            }
            finally {
                // The idle time is stamped whether closing succeeded or failed.
                BlueSocket.setIdleSince(this.connection, System.currentTimeMillis());
            }
        }
    }
}
