/*
 * Gson-mapped bean grouping an mposSerialNumber with an ipek and three ksn strings, each bound to
 * the JSON key matching its field name. All five fields are Strings, so any key absent from parsed
 * JSON leaves that field null. Nothing here checks length or format.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class KeyInfo {

    @SerializedName("mposSerialNumber")
    private String mposSerialNumber;
    @SerializedName("ipek")
    private String ipek;
    @SerializedName("pinKsn")
    private String pinKsn;
    @SerializedName("magKsn")
    private String magKsn;
    @SerializedName("newPinKsn")
    private String newPinKsn;

    public KeyInfo() {

    }

    /**
     * All parameters are Strings assigned in order, so the three ksn values can be swapped at a
     * call site without a compile error.
     */
    public KeyInfo(String mposSerialNumber, String ipek, String pinKsn, String magKsn, String newPinKsn) {
        this.mposSerialNumber = mposSerialNumber;
        this.ipek = ipek;
        this.pinKsn = pinKsn;
        this.magKsn = magKsn;
        this.newPinKsn = newPinKsn;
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

    public String getPinKsn() {
        return pinKsn;
    }

    public void setPinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
    }

    public String getMagKsn() {
        return magKsn;
    }

    public void setMagKsn(String magKsn) {
        this.magKsn = magKsn;
    }

    public String getNewPinKsn() {
        return newPinKsn;
    }

    public void setNewPinKsn(String newPinKsn) {
        this.newPinKsn = newPinKsn;
    }

    /**
     * Prints all five fields in declaration order, each quoted, with null ones shown as the word
     * null.
     */
    @Override
    public String toString() {
        return "KeyInfo{" +
                "mposSerialNumber='" + mposSerialNumber + '\'' +
                ", ipek='" + ipek + '\'' +
                ", pinKsn='" + pinKsn + '\'' +
                ", magKsn='" + magKsn + '\'' +
                ", newPinKsn='" + newPinKsn + '\'' +
                '}';
    }
}
