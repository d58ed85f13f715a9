/*
 * Device information result: the model defaults to "MP60", plus versions, serial number, terminal
 * id, key load type and protocol version.
 */
package garteto;

public final class PosInfo extends CommResult {
    public String model = "MP60";
    public String softwareVersion; //固件版本
    public String hardwareVersion;
    public String serialNumber;
    public CommDefs.KeyLoadType deviceType;
    public String terminalId;
    public byte protocolVersion;
    public boolean debugEnabled = false;
}
