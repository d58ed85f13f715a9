/*
 * Carries the four values of a transaction status request, each serialized by Gson under the key
 * named in its @SerializedName. merchantId is a primitive int, so it reads as 0 when unset, while
 * the three other identifiers are Strings that stay null. The class only stores values and has no
 * checks.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class StatusReqModel {
    /**
     * An int, unlike the String merchant identifiers below, so it serializes as a JSON number and
     * can't hold leading zeros or values beyond the int range.
     */
    @SerializedName("merchantId")
    private int merchantId;

    @SerializedName("merchantTranId")
    private String merchantTranId;

    @SerializedName("merchantLoginId")
    private String merchantLoginId;

    @SerializedName("superMerchantId")
    private String superMerchantId;

    public StatusReqModel() {
    }

    /**
     * Arguments follow the field order: numeric merchant id, then transaction id, login id and
     * super merchant id, all three Strings and so easy to swap without a compile error.
     */
    public StatusReqModel(int merchantId, String merchantTranId, String merchantLoginId, String superMerchantId) {
        this.merchantId = merchantId;
        this.merchantTranId = merchantTranId;
        this.merchantLoginId = merchantLoginId;
        this.superMerchantId = superMerchantId;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantTranId() {
        return merchantTranId;
    }

    public void setMerchantTranId(String merchantTranId) {
        this.merchantTranId = merchantTranId;
    }

    public String getMerchantLoginId() {
        return merchantLoginId;
    }

    public void setMerchantLoginId(String merchantLoginId) {
        this.merchantLoginId = merchantLoginId;
    }

    public String getSuperMerchantId() {
        return superMerchantId;
    }

    public void setSuperMerchantId(String superMerchantId) {
        this.superMerchantId = superMerchantId;
    }

    @Override
    public String toString() {
        return "StatusReqModel{" +
                "merchantId=" + merchantId +
                ", merchantTranId='" + merchantTranId + '\'' +
                ", merchantLoginId='" + merchantLoginId + '\'' +
                ", superMerchantId='" + superMerchantId + '\'' +
                '}';
    }
}
