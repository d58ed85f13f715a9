/*
 * Gson-mapped response bean holding a deviceProviderName and mposSerialNumber alongside tmk, ipek,
 * transport, pin, mac and des key strings and two companion values, tmkKcv and ipekKsn. Each field
 * uses a JSON key equal to its own name, and all are Strings, so a key absent from the response
 * leaves its field null. Values are kept exactly as parsed; nothing here checks one against
 * another, such as tmkKcv against tmk.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class KeysResponseModel {

    @SerializedName("deviceProviderName")
    private String deviceProviderName;

    @SerializedName("mposSerialNumber")
    private String mposSerialNumber;

    @SerializedName("tmk")
    private String tmk;

    @SerializedName("tmkKcv")
    private String tmkKcv;

    @SerializedName("ipek")
    private String ipek;

    @SerializedName("ipekKsn")
    private String ipekKsn;

    @SerializedName("transportKey")
    private String transportKey;

    @SerializedName("pinKey")
    private String pinKey;

    @SerializedName("macKey")
    private String macKey;

    @SerializedName("desKey")
    private String desKey;

    /**
     * Leaves all ten fields null; Gson then sets each field whose key is present in the JSON.
     */
    public KeysResponseModel() {
    }

    /**
     * Ten String parameters are assigned in declaration order with no checks, so swapping two
     * adjacent key arguments compiles and stores them under the wrong fields.
     */
    public KeysResponseModel(String deviceProviderName, String mposSerialNumber, String tmk, String tmkKcv,
                             String ipek, String ipekKsn, String transportKey, String pinKey, String macKey,
                             String desKey) {
        this.deviceProviderName = deviceProviderName;
        this.mposSerialNumber = mposSerialNumber;
        this.tmk = tmk;
        this.tmkKcv = tmkKcv;
        this.ipek = ipek;
        this.ipekKsn = ipekKsn;
        this.transportKey = transportKey;
        this.pinKey = pinKey;
        this.macKey = macKey;
        this.desKey = desKey;
    }

    public String getDeviceProviderName() {
        return deviceProviderName;
    }

    public void setDeviceProviderName(String deviceProviderName) {
        this.deviceProviderName = deviceProviderName;
    }

    public String getMposSerialNumber() {
        return mposSerialNumber;
    }

    public void setMposSerialNumber(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }

    public String getTmk() {
        return tmk;
    }

    public void setTmk(String tmk) {
        this.tmk = tmk;
    }

    public String getTmkKcv() {
        return tmkKcv;
    }

    public void setTmkKcv(String tmkKcv) {
        this.tmkKcv = tmkKcv;
    }

    public String getIpek() {
        return ipek;
    }

    public void setIpek(String ipek) {
        this.ipek = ipek;
    }

    public String getIpekKsn() {
        return ipekKsn;
    }

    public void setIpekKsn(String ipekKsn) {
        this.ipekKsn = ipekKsn;
    }

    public String getTransportKey() {
        return transportKey;
    }

    public void setTransportKey(String transportKey) {
        this.transportKey = transportKey;
    }

    public String getPinKey() {
        return pinKey;
    }

    public void setPinKey(String pinKey) {
        this.pinKey = pinKey;
    }

    public String getMacKey() {
        return macKey;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public String getDesKey() {
        return desKey;
    }

    public void setDesKey(String desKey) {
        this.desKey = desKey;
    }

    /**
     * Prints all ten fields in declaration order, quoting each value and printing null ones as the
     * word null.
     */
    @Override
    public String toString() {
        return "KeysResponseModel{" +
                "deviceProviderName='" + deviceProviderName + '\'' +
                ", mposSerialNumber='" + mposSerialNumber + '\'' +
                ", tmk='" + tmk + '\'' +
                ", tmkKcv='" + tmkKcv + '\'' +
                ", ipek='" + ipek + '\'' +
                ", ipekKsn='" + ipekKsn + '\'' +
                ", transportKey='" + transportKey + '\'' +
                ", pinKey='" + pinKey + '\'' +
                ", macKey='" + macKey + '\'' +
                ", desKey='" + desKey + '\'' +
                '}';
    }
}
