/*
 * Turns BlueManager's state codes into the controller's connected flag and messages on its
 * handler. Discovery state 1 refreshes the controller's device list and sends 1063, and state 0
 * sends 1064. Connection state 1 sets connected and sends 1001, state 0 sends 1002, and any other
 * value sends 1004. When the handler is null, the flags and list still change but no message is
 * sent.
 */
package garteto;

public final class ControllerStateCallback implements StateCallback {
    public final SwipeController controller;
    
    public ControllerStateCallback(final SwipeController controller) {
        this.controller = controller;
    }
    
    @Override
    public void onDiscoveryState(final int state) {
        SwipeUtils.logDebug("CAFSwipeController", "state::" + state);
        if (state == 1) {
            // The list is cleared before copying, so the controller's list mirrors the manager's
            // list instead of collecting repeats on each state-1 report.
            this.controller.devices.clear();
            for (DeviceInfo deviceInfo : this.controller.manager.devices) {
                SwipeUtils.logError("CAFSwipeController", "address::" + deviceInfo.address);
                this.controller.devices.add(deviceInfo);
            }
            if (this.controller.handler != null) {
                this.controller.handler.sendEmptyMessage(1063);
            }
        }
        else if (state == 0 && this.controller.handler != null) {
            this.controller.handler.sendEmptyMessage(1064);
        }
    }
    
    @Override
    public void onConnectionState(final int state) {
        SwipeUtils.logDebug("CAFSwipeController", "state::" + state);
        if (state == 0) {
            this.controller.connected = false;
            if (this.controller.handler != null) {
                this.controller.handler.sendEmptyMessage(1002);
            }
        }
        else if (state == 1) {
            this.controller.connected = true;
            if (this.controller.handler != null) {
                this.controller.handler.sendEmptyMessage(1001);
            }
        }
        else {
            // This branch catches state 2, which BlueReceiver reports when the recorded device's
            // link drops.
            this.controller.connected = false;
            if (this.controller.handler != null) {
                this.controller.handler.sendEmptyMessage(1004);
            }
        }
    }
}
