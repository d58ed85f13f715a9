package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a transaction or status-check response. statusCode is primitive, so a missing
 * "statusCode" reads as 0.
 */
public class MicroAtmTransactionResponse extends GeneralResponse {

    @SerializedName("statusCode")
    private int statusCode;

    /**
     * Null when the response has no "data", so check before reading it.
     */
    @SerializedName("data")
    private MicroAtmTransactionPrintModel data;

    /**
     * A 0 here cannot tell a real code 0 from an absent field.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public MicroAtmTransactionPrintModel getData() {
        return data;
    }
}
