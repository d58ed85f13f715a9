/*
 * Holds one card interaction's data as a mutable Gson-mapped bean. Each field is bound to a JSON
 * key equal to its own name, so JSON written or read with Gson carries the same keys as the Java
 * fields. Every field is a reference type, so any key missing from parsed JSON leaves its field
 * null, including amount. Nothing is checked or formatted here: values pass unchanged from the
 * constructor or setters to the getters and to serialization.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class CardDetails {

    /**
     * The SerializedName strings match the field names, so renaming a Java field keeps its JSON
     * key only while the annotation string is left as it is.
     */
    @SerializedName("cardNumber") private String cardNumber;
    @SerializedName("cvv") private String cvv;
    @SerializedName("track2Data") private String track2Data;
    @SerializedName("chipData") private String chipData;
    @SerializedName("posEntryMode") private String posEntryMode;
    @SerializedName("expiryDate") private String expiryDate;
    @SerializedName("pin") private String pin;
    @SerializedName("nameOnTheCard") private String nameOnTheCard;
    /**
     * Boxed, so an absent amount stays null instead of 0.0; unboxing it into a double while it is
     * null throws NullPointerException.
     */
    @SerializedName("amount") private Double amount;
    @SerializedName("newPin") private String newPin;
    @SerializedName("pansn") private String pansn;

    /**
     * Leaves every field null, for code that fills the bean through its setters.
     */
    public CardDetails() {
    }

    /**
     * Arguments are assigned in declaration order with no checks, so two adjacent String arguments
     * passed in swapped order still compile and are stored in the wrong fields.
     */
    public CardDetails(String cardNumber, String cvv, String track2Data, String chipData, String posEntryMode,
                       String expiryDate, String pin, String nameOnTheCard, Double amount, String newPin,
                       String pansn) {
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.track2Data = track2Data;
        this.chipData = chipData;
        this.posEntryMode = posEntryMode;
        this.expiryDate = expiryDate;
        this.pin = pin;
        this.nameOnTheCard = nameOnTheCard;
        this.amount = amount;
        this.newPin = newPin;
        this.pansn = pansn;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public void setTrack2Data(String track2Data) {
        this.track2Data = track2Data;
    }

    public String getChipData() {
        return chipData;
    }

    public void setChipData(String chipData) {
        this.chipData = chipData;
    }

    public String getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getNameOnTheCard() {
        return nameOnTheCard;
    }

    public void setNameOnTheCard(String nameOnTheCard) {
        this.nameOnTheCard = nameOnTheCard;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getNewPin() {
        return newPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    public String getPansn() {
        return pansn;
    }

    public void setPansn(String pansn) {
        this.pansn = pansn;
    }

    /**
     * Builds the text from every field in declaration order, quoting String values and printing
     * null ones as the bare word null; amount is printed without quotes.
     */
    @Override
    public String toString() {
        return "CardDetails{" +
                "cardNumber='" + cardNumber + '\'' +
                ", cvv='" + cvv + '\'' +
                ", track2Data='" + track2Data + '\'' +
                ", chipData='" + chipData + '\'' +
                ", posEntryMode='" + posEntryMode + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", pin='" + pin + '\'' +
                ", nameOnTheCard='" + nameOnTheCard + '\'' +
                ", amount=" + amount +
                ", newPin='" + newPin + '\'' +
                ", pansn='" + pansn + '\'' +
                '}';
    }
}
