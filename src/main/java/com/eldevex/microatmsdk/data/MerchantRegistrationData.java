/*
 * Carries a merchant ID and PIN, both strings, between Java code and JSON through Gson, using key
 * names that match the fields. Values are stored and returned without checks, so a key missing
 * from the JSON leaves its field null.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class MerchantRegistrationData {

    @SerializedName("merchantId")
    private String merchantId;

    @SerializedName("merchantPin")
    private String merchantPin;

    public MerchantRegistrationData(){}

    public MerchantRegistrationData(String merchantId, String merchantPin) {
        this.merchantId = merchantId;
        this.merchantPin = merchantPin;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantPin() {
        return merchantPin;
    }

    public void setMerchantPin(String merchantPin) {
        this.merchantPin = merchantPin;
    }

    @Override
    public String toString() {
        // String concatenation turns a null field into the text null, so an unfilled object
        // renders as merchantId='null', merchantPin='null'.
        return "MerchantRegistrationData{" +
                "merchantId='" + merchantId + '\'' +
                ", merchantPin='" + merchantPin + '\'' +
                '}';
    }
}
