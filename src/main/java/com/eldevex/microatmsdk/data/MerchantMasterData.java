package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the merchant master record of the login response; the SDK keeps only its id.
 */
public class MerchantMasterData {

    /**
     * Primitive, so a missing "id" reads as 0.
     */
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
