/*
 * Gson-mapped request bean pairing an mposSerialNumber with an ipek and an ipekKcv, each sent
 * under the JSON key of the same name. No field is checked here; with default Gson settings a null
 * field is left out of the serialized JSON.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class KeyVerReqModel {

    @SerializedName("mposSerialNumber")
    private String mposSerialNumber;
    @SerializedName("ipek")
    private String ipek;
    @SerializedName("ipekKcv")
    private String ipekKcv;

    public KeyVerReqModel() {

    }

    /**
     * Stores the three values in order with no checks; ipekKcv is not derived from ipek here, so
     * the caller supplies both.
     */
    public KeyVerReqModel(String mposSerialNumber, String ipek, String ipekKcv) {
        this.mposSerialNumber = mposSerialNumber;
        this.ipek = ipek;
        this.ipekKcv = ipekKcv;
    }

    public String getMposSerialNumber() {
        return mposSerialNumber;
    }

    public void setMposSerialNumber(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }

    public String getIpek() {
        return ipek;
    }

    public void setIpek(String ipek) {
        this.ipek = ipek;
    }

    public String getIpekKcv() {
        return ipekKcv;
    }

    public void setIpekKcv(String ipekKcv) {
        this.ipekKcv = ipekKcv;
    }

    @Override
    public String toString() {
        return "KeyVerReqModel{" +
                "mposSerialNumber='" + mposSerialNumber + '\'' +
                ", ipek='" + ipek + '\'' +
                ", ipekKcv='" + ipekKcv + '\'' +
                '}';
    }
}
