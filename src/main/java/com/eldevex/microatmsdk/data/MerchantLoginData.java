/*
 * Gson-mapped wrapper that nests a MerchantMasterData and a MerchantPermissionData under the JSON
 * keys merchantMasterData and merchantPermissionData. Either part missing from the parsed JSON
 * leaves its field null, so a caller reading one has to check it for null before use.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class MerchantLoginData {

    @SerializedName("merchantMasterData")
    private MerchantMasterData merchantMasterData;

    @SerializedName("merchantPermissionData")
    private MerchantPermissionData merchantPermissionData;

    public MerchantLoginData() {
    }

    public MerchantLoginData(MerchantMasterData merchantMasterData,
                             MerchantPermissionData merchantPermissionData) {
        this.merchantMasterData = merchantMasterData;
        this.merchantPermissionData = merchantPermissionData;
    }

    public MerchantMasterData getMerchantMasterData() {
        return merchantMasterData;
    }

    public void setMerchantMasterData(MerchantMasterData merchantMasterData) {
        this.merchantMasterData = merchantMasterData;
    }

    public MerchantPermissionData getMerchantPermissionData() {
        return merchantPermissionData;
    }

    public void setMerchantPermissionData(MerchantPermissionData merchantPermissionData) {
        this.merchantPermissionData = merchantPermissionData;
    }

    /**
     * Relies on each nested object's own toString for its text; a null part prints as null.
     */
    @Override
    public String toString() {
        return "MerchantLoginData{" +
                "merchantMasterData=" + merchantMasterData +
                ", merchantPermissionData=" + merchantPermissionData +
                '}';
    }
}
