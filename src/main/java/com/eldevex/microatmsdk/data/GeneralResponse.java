package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the status and message every service response carries.
 */
public class GeneralResponse {

    /**
     * Primitive, so a response without "status" reads as false.
     */
    @SerializedName("status")
    private boolean status;

    /**
     * Null when the response has no "message".
     */
    @SerializedName("message")
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
