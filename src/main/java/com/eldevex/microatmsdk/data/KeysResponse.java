package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a service response whose data is a KeysResponseModel.
 */
public class KeysResponse extends GeneralResponse {

    /**
     * Null when the JSON carries no "data" member.
     */
    @SerializedName("data")
    private KeysResponseModel data;

    public KeysResponseModel getData() {
        return data;
    }
}
