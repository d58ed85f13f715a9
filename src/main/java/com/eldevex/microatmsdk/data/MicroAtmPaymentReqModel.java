/*
 * Gathers the values of one request so that Gson can turn them into JSON with keys named like the
 * fields. These are location, an auth token, nested card and key objects, device identifiers, a
 * phone number, remarks and two separate transaction IDs. The class stores each value as it is set
 * and never checks, fills or links any of them. A field left unset stays 0.0 or null. The nested
 * CardDetails and KeyInfo objects serialize as nested JSON objects shaped by their own classes.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class MicroAtmPaymentReqModel {

    /**
     * Latitude and longitude are primitives, so an unset location is serialized as 0.0 and 0.0
     * rather than being left out.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("authToken")
    private String authToken;

    /**
     * The card details and key info are held by reference, so changing those objects after they
     * are set also changes what this request serializes.
     */
    @SerializedName("cardDetails")
    private CardDetails cardDetails;

    @SerializedName("mposSerialNumber")
    private String mposSerialNumber;

    @SerializedName("requestRemarks")
    private String requestRemarks;

    /**
     * merchantTransactionId and txnId are independent fields. Nothing here copies one into the
     * other, so each must be set on its own.
     */
    @SerializedName("merchantTransactionId")
    private String merchantTransactionId;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("deviceImei")
    private String deviceImei;

    @SerializedName("keyInfo")
    private KeyInfo keyInfo;

    @SerializedName("txnId")
    private String txnId;

    public MicroAtmPaymentReqModel(){}

    /**
     * The parameters follow field order. Several adjacent parameters are Strings, so swapping two
     * of them, such as phoneNumber and deviceImei, compiles without complaint and sends the values
     * under the wrong keys.
     */
    public MicroAtmPaymentReqModel(double latitude, double longitude, String authToken, CardDetails cardDetails, String mposSerialNumber, String requestRemarks, String merchantTransactionId, String phoneNumber, String deviceImei, KeyInfo keyInfo, String txnId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.authToken = authToken;
        this.cardDetails = cardDetails;
        this.mposSerialNumber = mposSerialNumber;
        this.requestRemarks = requestRemarks;
        this.merchantTransactionId = merchantTransactionId;
        this.phoneNumber = phoneNumber;
        this.deviceImei = deviceImei;
        this.keyInfo = keyInfo;
        this.txnId = txnId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public CardDetails getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(CardDetails cardDetails) {
        this.cardDetails = cardDetails;
    }

    public String getMposSerialNumber() {
        return mposSerialNumber;
    }

    public void setMposSerialNumber(String mposSerialNumber) {
        this.mposSerialNumber = mposSerialNumber;
    }

    public String getRequestRemarks() {
        return requestRemarks;
    }

    public void setRequestRemarks(String requestRemarks) {
        this.requestRemarks = requestRemarks;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    @Override
    public String toString() {
        // Prints every field on one line, with strings in single quotes and nested objects through
        // their own toString. An unset cardDetails shows as cardDetails=null without quotes, and
        // an unset authToken shows as authToken='null'.
        return "MicroAtmPaymentReqModel{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", authToken='" + authToken + '\'' +
                ", cardDetails=" + cardDetails +
                ", mposSerialNumber='" + mposSerialNumber + '\'' +
                ", requestRemarks='" + requestRemarks + '\'' +
                ", merchantTransactionId='" + merchantTransactionId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", deviceImei='" + deviceImei + '\'' +
                ", keyInfo=" + keyInfo +
                ", txnId='" + txnId + '\'' +
                '}';
    }
}
