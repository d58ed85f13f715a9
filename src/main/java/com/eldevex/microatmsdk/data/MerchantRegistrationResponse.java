package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a service response whose data is a MerchantLoginData.
 */
public class MerchantRegistrationResponse extends GeneralResponse {

    /**
     * Null when the JSON carries no "data" member.
     */
    @SerializedName("data")
    private MerchantLoginData data;

    public MerchantLoginData getData() {
        return data;
    }
}
