/*
 * Holds the outcome of one micro ATM transaction as a plain data object. Each field's
 * @SerializedName string is the JSON key Gson reads and writes, so renaming a Java field keeps the
 * wire format, but editing an annotation string changes it. String and list fields stay null when
 * their key is absent, while the two double fields fall back to 0.0. Getters and setters only read
 * or assign, with no checks or conversion, and toString prints every field as currently stored.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MicroAtmTransactionPrintModel {
    @SerializedName("terminalId")
    private String terminalId;

    @SerializedName("requestTransactionTime")
    private String requestTransactionTime;

    /**
     * A primitive double, so a missing or JSON-null amount reads back as 0.0 and can't be told
     * apart from a real zero amount.
     */
    @SerializedName("transactionAmount")
    private double transactionAmount;

    @SerializedName("transactionStatus")
    private String transactionStatus;

    /**
     * Same rule as transactionAmount: an absent balance becomes 0.0, not null.
     */
    @SerializedName("balanceAmount")
    private double balanceAmount;

    @SerializedName("bankRRN")
    private String bankRRN;

    @SerializedName("transactionType")
    private String transactionType;

    @SerializedName("fpTransactionId")
    private String fpTransactionId;

    /**
     * Kept separate from merchantTransactionId under its own JSON key; nothing in this class
     * copies one into the other, so each must be set or parsed on its own.
     */
    @SerializedName("merchantTxnId")
    private String merchantTxnId;

    @SerializedName("errorCode")
    private String errorCode;

    @SerializedName("errorMessage")
    private String errorMessage;

    @SerializedName("merchantTransactionId")
    private String merchantTransactionId;

    @SerializedName("arpc")
    private String arpc;

    /**
     * Null, not empty, when the key is missing, so callers need a null check before iterating the
     * entries.
     */
    @SerializedName("miniStatementStructureModel")
    private List<MiniStatementModel> miniStatementStructureModel;

    @SerializedName("transactionRemark")
    private String transactionRemark;

    @SerializedName("cardType")
    private String cardType;

    @SerializedName("bankName")
    private String bankName;

    @SerializedName("cardNumber")
    private String cardNumber;

    /**
     * The no-argument constructor leaves every field at its Java default, which is the state a
     * Gson-built instance starts from before keys are applied.
     */
    public MicroAtmTransactionPrintModel() {
    }

    /**
     * Parameters are positional and most are String, so swapping two of them still compiles. Note
     * that arpc comes before the mini statement list, and the card fields come last in the order
     * type, bank name, then number.
     */
    public MicroAtmTransactionPrintModel(String terminalId, String requestTransactionTime, double transactionAmount, String transactionStatus, double balanceAmount, String bankRRN, String transactionType, String fpTransactionId, String merchantTxnId, String errorCode, String errorMessage, String merchantTransactionId, String arpc, List<MiniStatementModel> miniStatementStructureModel, String transactionRemark, String cardType, String bankName, String cardNumber) {
        this.terminalId = terminalId;
        this.requestTransactionTime = requestTransactionTime;
        this.transactionAmount = transactionAmount;
        this.transactionStatus = transactionStatus;
        this.balanceAmount = balanceAmount;
        this.bankRRN = bankRRN;
        this.transactionType = transactionType;
        this.fpTransactionId = fpTransactionId;
        this.merchantTxnId = merchantTxnId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.merchantTransactionId = merchantTransactionId;
        this.arpc = arpc;
        // Stores the caller's list reference itself, so later changes to that list show up in this
        // object.
        this.miniStatementStructureModel = miniStatementStructureModel;
        this.transactionRemark = transactionRemark;
        this.cardType = cardType;
        this.bankName = bankName;
        this.cardNumber = cardNumber;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getRequestTransactionTime() {
        return requestTransactionTime;
    }

    public void setRequestTransactionTime(String requestTransactionTime) {
        this.requestTransactionTime = requestTransactionTime;
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public String getBankRRN() {
        return bankRRN;
    }

    public void setBankRRN(String bankRRN) {
        this.bankRRN = bankRRN;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getFpTransactionId() {
        return fpTransactionId;
    }

    public void setFpTransactionId(String fpTransactionId) {
        this.fpTransactionId = fpTransactionId;
    }

    public String getMerchantTxnId() {
        return merchantTxnId;
    }

    public void setMerchantTxnId(String merchantTxnId) {
        this.merchantTxnId = merchantTxnId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    public List<MiniStatementModel> getMiniStatementStructureModel() {
        // Returns the stored reference, so changes made through it alter this object's list.
        return miniStatementStructureModel;
    }

    public void setMiniStatementStructureModel(List<MiniStatementModel> miniStatementStructureModel) {
        // Replaces the reference; passing null clears the list.
        this.miniStatementStructureModel = miniStatementStructureModel;
    }

    public String getTransactionRemark() {
        return transactionRemark;
    }

    public void setTransactionRemark(String transactionRemark) {
        this.transactionRemark = transactionRemark;
    }

    public String getArpc() {
        return arpc;
    }

    public void setArpc(String arpc) {
        this.arpc = arpc;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    @Override
    public String toString() {
        // The list field is printed through the list's own toString, which in turn prints each
        // element with its own toString, so the output's form depends on that element type.
        return "MicroAtmTransactionPrintModel{" +
                "terminalId='" + terminalId + '\'' +
                ", requestTransactionTime='" + requestTransactionTime + '\'' +
                ", transactionAmount=" + transactionAmount +
                ", transactionStatus='" + transactionStatus + '\'' +
                ", balanceAmount=" + balanceAmount +
                ", bankRRN='" + bankRRN + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", fpTransactionId='" + fpTransactionId + '\'' +
                ", merchantTxnId='" + merchantTxnId + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", merchantTransactionId='" + merchantTransactionId + '\'' +
                ", arpc='" + arpc + '\'' +
                ", miniStatementStructureModel=" + miniStatementStructureModel +
                ", transactionRemark='" + transactionRemark + '\'' +
                ", cardType='" + cardType + '\'' +
                ", bankName='" + bankName + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                '}';
    }
}
