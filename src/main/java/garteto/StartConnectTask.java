/*
 * Runnable that stops discovery on the controller's manager, then starts a ConnectTask on a new
 * thread for the given address.
 */
package garteto;

public final class StartConnectTask implements Runnable {
    public final String addStr;
    public final long timeoutSeconds;
    public final SwipeController device;

    public StartConnectTask(SwipeController device, String addStr) {
        this.device = device;
        this.addStr = addStr;
        this.timeoutSeconds = 20L;
    }

    @Override
    public final void run() {
        BlueManager manager = device.manager;
        String addStr = this.addStr;
        // The fixed 20 seconds becomes 20000 milliseconds for ConnectTask.
        long timeout = timeoutSeconds * 1000L;
        manager.stopDiscovery();
        SwipeUtils.logDebug("BlueManager", "startConnect>>>addStr::".concat(String.valueOf(addStr)));
        new Thread(new ConnectTask(manager, addStr, timeout)).start();
    }
}
