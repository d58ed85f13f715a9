/*
 * Gson-mapped response bean carrying a merchant id, a list of aid strings and one emvParams
 * string, each under the JSON key of the same name.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmvAidParamsRespModel {

    /**
     * A primitive int, so a response without merchantId leaves it 0 rather than null.
     */
    @SerializedName("merchantId")
    private int merchantId;

    /**
     * The list reference is stored and returned as given, so changes made through the returned
     * list are seen by this object, and an absent key leaves it null.
     */
    @SerializedName("aids")
    private List<String> aids;

    @SerializedName("emvParams")
    private String emvParams;

    public EmvAidParamsRespModel() {

    }

    public EmvAidParamsRespModel(int merchantId, List<String> aids, String emvParams) {
        this.merchantId = merchantId;
        this.aids = aids;
        this.emvParams = emvParams;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public List<String> getAids() {
        return aids;
    }

    public void setAids(List<String> aids) {
        this.aids = aids;
    }

    public String getEmvParams() {
        return emvParams;
    }

    public void setEmvParams(String emvParams) {
        this.emvParams = emvParams;
    }

    @Override
    public String toString() {
        return "EmvAidParamsRespModel{" +
                "merchantId=" + merchantId +
                ", aids=" + aids +
                ", emvParams='" + emvParams + '\'' +
                '}';
    }
}
