package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the transaction limits answer; the auth token must go with the payment.
 */
public class TxnLimitsRespModel {

    /**
     * Null when the answer carries no "authToken".
     */
    @SerializedName("authToken")
    private String authToken;

    public String getAuthToken() {
        return authToken;
    }
}
