package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the requests keyed by merchant id alone.
 */
public class MicroAtmManufacturerReqModel {

    /**
     * Primitive, so Gson always writes it, and an unset id goes out as 0.
     */
    @SerializedName("merchantId")
    private int merchantId;

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }
}
