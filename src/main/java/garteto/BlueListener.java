/*
 * Callback interface for reader events: readiness, found devices, received data, result codes,
 * errors, stop and connection progress.
 */
package garteto;

import java.util.List;
import java.util.Map;

public interface BlueListener
{
    void onReady();
    
    void onDevicesFound(List<DeviceInfo> devices);
    
    void onDataReceived(Map<String, String> data);
    
    void onStop();
    
    void onResultCode(int code);
    
    void onConnecting();
    
    void onError();
    
    void onDisconnected();
    
    void onConnected();
}
