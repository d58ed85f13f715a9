package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the transaction limits request: the service code (cw, cd, bi, ms, pc, ca, rp)
 * and the merchant id.
 */
public class TxnLimitsReqModel {

    /**
     * A null service is left out of the JSON by a default Gson. merchantId, being primitive, is
     * always sent.
     */
    @SerializedName("service")
    private String service;

    @SerializedName("merchantId")
    private int merchantId;

    public void setService(String service) {
        this.service = service;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }
}
