package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a service response whose data is a TxnLimitsRespModel.
 */
public class TxnLimitsResponse extends GeneralResponse {

    /**
     * Null when the JSON carries no "data" member.
     */
    @SerializedName("data")
    private TxnLimitsRespModel data;

    public TxnLimitsRespModel getData() {
        return data;
    }
}
