package garteto;

import java.util.List;
import java.util.Map;

/**
 * Events raised to the app for device readiness, discovery, data and connection changes.
 */
public interface BlueListener
{
    void onReady();
    
    void onDevicesFound(List<DeviceInfo> p0);
    
    void onDataReceived(Map<String, String> p0);
    
    void onStop();
    
    void onResultCode(int p0);
    
    void onConnecting();
    
    void onError();
    
    void onDisconnected();
    
    void onConnected();
}
