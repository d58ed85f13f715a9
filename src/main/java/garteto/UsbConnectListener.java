/*
 * Callbacks that report how a USB HID open attempt ended.
 */
package garteto;

/**
 * usb连接监听器
 */
public interface UsbConnectListener {

    void onConnected();

    void onConnectFailed();

}
