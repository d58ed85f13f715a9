/*
 * Pairs a merchant's numeric ID with a list of manufacturer models, which Gson reads from JSON
 * keys that match the field names. The list is stored and handed back by reference, with no
 * copying. Changes made through the getter's result therefore show up in this object.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MicroAtmManufacturerRespModel {

    @SerializedName("merchantId")
    private int merchantId;

    /**
     * Stays null when the JSON omits this key; otherwise Gson builds each element as a
     * MicroAtmManufacturerModel.
     */
    @SerializedName("mposManufacturerMasterModels")
    private List<MicroAtmManufacturerModel> mposManufacturerMasterModels;

    public MicroAtmManufacturerRespModel(){}

    public MicroAtmManufacturerRespModel(int merchantId, List<MicroAtmManufacturerModel> mposManufacturerMasterModels) {
        this.merchantId = merchantId;
        this.mposManufacturerMasterModels = mposManufacturerMasterModels;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public List<MicroAtmManufacturerModel> getMposManufacturerMasterModels() {
        return mposManufacturerMasterModels;
    }

    public void setMposManufacturerMasterModels(List<MicroAtmManufacturerModel> mposManufacturerMasterModels) {
        this.mposManufacturerMasterModels = mposManufacturerMasterModels;
    }

    @Override
    public String toString() {
        // The list part is printed by the list's own toString, which calls each element's toString
        // inside square brackets, or prints null if the list was never set.
        return "MicroAtmManufacturerRespModel{" +
                "merchantId=" + merchantId +
                ", mposManufacturerMasterModels=" + mposManufacturerMasterModels +
                '}';
    }
}
