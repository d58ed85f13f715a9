package garteto;

import java.io.Serializable;

/**
 * Serializable, so a device entry can be passed whole between components.
 */
public final class DeviceInfo implements Serializable {
    /**
     * Firmware version the type-1 reader last reported when it opened.
     */
    public static String version;
    public String extra;
    public String address;
    public String name;
    
    public DeviceInfo() {
    }
    
    public DeviceInfo(final String name, final String address, final String extra) {
        this.name = name;
        this.address = address;
        this.extra = extra;
    }
}
