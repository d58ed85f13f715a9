package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a service response whose data is a EmvAidParamsRespModel.
 */
public class EmvAidParamsResponse extends GeneralResponse {

    /**
     * Null when the JSON carries no "data" member.
     */
    @SerializedName("data")
    private EmvAidParamsRespModel data;

    public EmvAidParamsRespModel getData() {
        return data;
    }
}
