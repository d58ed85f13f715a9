package com.eldevex.microatmsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one mini statement row, Parcelable so the rows can go back to the calling app
 * in the result's LIST extra. date is in Constants.DATE_FORMAT_MINISTATEMENT, txnType is "Cr" or
 * "Dr".
 */
public class MiniStatementModel implements Parcelable {

    @SerializedName("date")
    private String date;

    @SerializedName("txnType")
    private String txnType;

    /**
     * Primitive, so a row without "amount" reads as 0.0.
     */
    @SerializedName("amount")
    private double amount;

    @SerializedName("narration")
    private String narration;

    /**
     * Reads in the same order writeToParcel writes: string, string, double, string. Changing one
     * order without the other mixes up the fields.
     */
    protected MiniStatementModel(Parcel in) {
        date = in.readString();
        txnType = in.readString();
        amount = in.readDouble();
        narration = in.readString();
    }

    /**
     * Used by Parcelable to rebuild the rows on the receiving side.
     */
    public static final Creator<MiniStatementModel> CREATOR = new Creator<MiniStatementModel>() {
        @Override
        public MiniStatementModel createFromParcel(Parcel in) {
            return new MiniStatementModel(in);
        }

        @Override
        public MiniStatementModel[] newArray(int size) {
            return new MiniStatementModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(txnType);
        dest.writeDouble(amount);
        dest.writeString(narration);
    }

    public String getDate() {
        return date;
    }

    public String getTxnType() {
        return txnType;
    }

    public double getAmount() {
        return amount;
    }

    public String getNarration() {
        return narration;
    }
}
