/*
 * Holds a merchant's per-service switches, per-service amount bounds and two version strings,
 * which Gson fills from JSON whose keys match the field names one for one. Each value is stored
 * and returned as it is. The class has no logic, checks or derived values, so whatever a response
 * carries reaches callers unchanged, including a minimum above its maximum. Gson builds an
 * instance with the no-argument constructor and then sets the fields, so a key missing from the
 * JSON leaves its field at the Java default. The full constructor is for code that assembles an
 * instance directly.
 */
package com.eldevex.microatmsdk.data;

import com.google.gson.annotations.SerializedName;

public class MerchantPermissionData {

    /**
     * The switches are numbers rather than booleans, so the JSON must carry numbers for these
     * keys; a JSON true or false here makes Gson fail the whole parse with an exception.
     */
    @SerializedName("aepsEnable")
    private int aepsEnable;

    @SerializedName("cashWithdrawEnable")
    private int cashWithdrawEnable;

    @SerializedName("upiEnable")
    private int upiEnable;

    @SerializedName("upiQREnable")
    private int upiQREnable;

    @SerializedName("fundTransferEnable")
    private int fundTransferEnable;

    @SerializedName("cashDepositEnable")
    private int cashDepositEnable;

    @SerializedName("balanceEnquiryEnable")
    private int balanceEnquiryEnable;

    @SerializedName("miniStatementEnable")
    private int miniStatementEnable;

    /**
     * pgEnable, mposEnable and microAtmEnable are boxed, so an absent or null key leaves them null
     * rather than 0. Code that unboxes them, for example by comparing with an int literal, throws
     * NullPointerException in that case, while the eight int switches simply read 0.
     */
    @SerializedName("pgEnable")
    private Integer pgEnable;

    @SerializedName("mposEnable")
    private Integer mposEnable;

    @SerializedName("microAtmEnable")
    private Integer microAtmEnable;

    /**
     * Amount bounds are doubles that default to 0.0 when their key is missing, so a maximum that
     * was never sent reads the same as a maximum of zero.
     */
    @SerializedName("aepsMaximumAmount")
    private double aepsMaximumAmount;

    @SerializedName("aepsMinimumAmount")
    private double aepsMinimumAmount;

    /**
     * This plain cash pair is parsed separately from the cash-deposit and cash-withdrawal pairs
     * below. Nothing in this class picks one over another or keeps them consistent.
     */
    @SerializedName("cashMaximumAmount")
    private double cashMaximumAmount;

    @SerializedName("cashMinimumAmount")
    private double cashMinimumAmount;

    @SerializedName("cashDepositMaximumAmount")
    private double cashDepositMaximumAmount;

    @SerializedName("cashDepositMinimumAmount")
    private double cashDepositMinimumAmount;

    @SerializedName("cashWithdrawalMaximumAmount")
    private double cashWithdrawalMaximumAmount;

    @SerializedName("cashWithdrawalMinimumAmount")
    private double cashWithdrawalMinimumAmount;

    @SerializedName("fundTransferMaximumAmount")
    private double fundTransferMaximumAmount;

    @SerializedName("fundTransferMinimumAmount")
    private double fundTransferMinimumAmount;

    @SerializedName("upiMaximumAmount")
    private double upiMaximumAmount;

    @SerializedName("upiMinimumAmount")
    private double upiMinimumAmount;

    /**
     * The versions are kept as raw strings and are never parsed or compared here, so any ordering,
     * such as "1.10" against "1.9", is up to the code that reads them.
     */
    @SerializedName("minVersion")
    private String minVersion;

    @SerializedName("currVersion")
    private String currVersion;


    /**
     * Leaves every field at its default (0, 0.0 or null) until Gson or the setters fill it; Gson
     * uses this constructor when it creates an instance during parsing.
     */
    public MerchantPermissionData(){}

    /**
     * The parameters follow field order: the eleven switches, then the twelve amounts as
     * alternating maximum and minimum pairs, then minVersion and currVersion. All amounts are
     * double, so swapping a minimum and a maximum argument compiles without complaint.
     * microAtmEnable is taken as an int and boxed, so through this constructor it is never null,
     * while pgEnable and mposEnable may be passed as null.
     */
    public MerchantPermissionData(int aepsEnable, int cashWithdrawEnable, int upiEnable, int upiQREnable, int fundTransferEnable, int cashDepositEnable, int balanceEnquiryEnable, int miniStatementEnable, Integer pgEnable, Integer mposEnable, int microAtmEnable, double aepsMaximumAmount, double aepsMinimumAmount, double cashMaximumAmount, double cashMinimumAmount, double cashDepositMaximumAmount, double cashDepositMinimumAmount, double cashWithdrawalMaximumAmount, double cashWithdrawalMinimumAmount, double fundTransferMaximumAmount, double fundTransferMinimumAmount, double upiMaximumAmount, double upiMinimumAmount, String minVersion, String currVersion) {
        this.aepsEnable = aepsEnable;
        this.cashWithdrawEnable = cashWithdrawEnable;
        this.upiEnable = upiEnable;
        this.upiQREnable = upiQREnable;
        this.fundTransferEnable = fundTransferEnable;
        this.cashDepositEnable = cashDepositEnable;
        this.balanceEnquiryEnable = balanceEnquiryEnable;
        this.miniStatementEnable = miniStatementEnable;
        this.pgEnable = pgEnable;
        this.mposEnable = mposEnable;
        this.microAtmEnable = microAtmEnable;
        this.aepsMaximumAmount = aepsMaximumAmount;
        this.aepsMinimumAmount = aepsMinimumAmount;
        this.cashMaximumAmount = cashMaximumAmount;
        this.cashMinimumAmount = cashMinimumAmount;
        this.cashDepositMaximumAmount = cashDepositMaximumAmount;
        this.cashDepositMinimumAmount = cashDepositMinimumAmount;
        this.cashWithdrawalMaximumAmount = cashWithdrawalMaximumAmount;
        this.cashWithdrawalMinimumAmount = cashWithdrawalMinimumAmount;
        this.fundTransferMaximumAmount = fundTransferMaximumAmount;
        this.fundTransferMinimumAmount = fundTransferMinimumAmount;
        this.upiMaximumAmount = upiMaximumAmount;
        this.upiMinimumAmount = upiMinimumAmount;
        this.minVersion = minVersion;
        this.currVersion = currVersion;
    }

    public int getAepsEnable() {
        return aepsEnable;
    }

    public void setAepsEnable(int aepsEnable) {
        this.aepsEnable = aepsEnable;
    }

    public int getCashWithdrawEnable() {
        return cashWithdrawEnable;
    }

    public void setCashWithdrawEnable(int cashWithdrawEnable) {
        this.cashWithdrawEnable = cashWithdrawEnable;
    }

    public int getUpiEnable() {
        return upiEnable;
    }

    public void setUpiEnable(int upiEnable) {
        this.upiEnable = upiEnable;
    }

    public int getUpiQREnable() {
        return upiQREnable;
    }

    public void setUpiQREnable(int upiQREnable) {
        this.upiQREnable = upiQREnable;
    }

    public int getFundTransferEnable() {
        return fundTransferEnable;
    }

    public void setFundTransferEnable(int fundTransferEnable) {
        this.fundTransferEnable = fundTransferEnable;
    }

    public int getCashDepositEnable() {
        return cashDepositEnable;
    }

    public void setCashDepositEnable(int cashDepositEnable) {
        this.cashDepositEnable = cashDepositEnable;
    }

    public int getBalanceEnquiryEnable() {
        return balanceEnquiryEnable;
    }

    public void setBalanceEnquiryEnable(int balanceEnquiryEnable) {
        this.balanceEnquiryEnable = balanceEnquiryEnable;
    }

    /**
     * Amount getters return the stored double with no rounding or currency handling, so a JSON
     * value of 5000 reads back as 5000.0.
     */
    public double getAepsMaximumAmount() {
        return aepsMaximumAmount;
    }

    public void setAepsMaximumAmount(double aepsMaximumAmount) {
        this.aepsMaximumAmount = aepsMaximumAmount;
    }

    public double getAepsMinimumAmount() {
        return aepsMinimumAmount;
    }

    public void setAepsMinimumAmount(double aepsMinimumAmount) {
        this.aepsMinimumAmount = aepsMinimumAmount;
    }

    public double getCashMaximumAmount() {
        return cashMaximumAmount;
    }

    public void setCashMaximumAmount(double cashMaximumAmount) {
        this.cashMaximumAmount = cashMaximumAmount;
    }

    public double getCashMinimumAmount() {
        return cashMinimumAmount;
    }

    public void setCashMinimumAmount(double cashMinimumAmount) {
        this.cashMinimumAmount = cashMinimumAmount;
    }

    public double getCashDepositMaximumAmount() {
        return cashDepositMaximumAmount;
    }

    public void setCashDepositMaximumAmount(double cashDepositMaximumAmount) {
        this.cashDepositMaximumAmount = cashDepositMaximumAmount;
    }

    public double getCashDepositMinimumAmount() {
        return cashDepositMinimumAmount;
    }

    public void setCashDepositMinimumAmount(double cashDepositMinimumAmount) {
        this.cashDepositMinimumAmount = cashDepositMinimumAmount;
    }

    public double getCashWithdrawalMaximumAmount() {
        return cashWithdrawalMaximumAmount;
    }

    public void setCashWithdrawalMaximumAmount(double cashWithdrawalMaximumAmount) {
        this.cashWithdrawalMaximumAmount = cashWithdrawalMaximumAmount;
    }

    public double getCashWithdrawalMinimumAmount() {
        return cashWithdrawalMinimumAmount;
    }

    public void setCashWithdrawalMinimumAmount(double cashWithdrawalMinimumAmount) {
        this.cashWithdrawalMinimumAmount = cashWithdrawalMinimumAmount;
    }

    public double getFundTransferMaximumAmount() {
        return fundTransferMaximumAmount;
    }

    public void setFundTransferMaximumAmount(double fundTransferMaximumAmount) {
        this.fundTransferMaximumAmount = fundTransferMaximumAmount;
    }

    public double getFundTransferMinimumAmount() {
        return fundTransferMinimumAmount;
    }

    public void setFundTransferMinimumAmount(double fundTransferMinimumAmount) {
        this.fundTransferMinimumAmount = fundTransferMinimumAmount;
    }

    public double getUpiMaximumAmount() {
        return upiMaximumAmount;
    }

    public void setUpiMaximumAmount(double upiMaximumAmount) {
        this.upiMaximumAmount = upiMaximumAmount;
    }

    public double getUpiMinimumAmount() {
        return upiMinimumAmount;
    }

    public void setUpiMinimumAmount(double upiMinimumAmount) {
        this.upiMinimumAmount = upiMinimumAmount;
    }

    /**
     * Returns null when the response had no minVersion key.
     */
    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getCurrVersion() {
        return currVersion;
    }

    public void setCurrVersion(String currVersion) {
        this.currVersion = currVersion;
    }

    /**
     * Returns the boxed value, which is null when the JSON omitted pgEnable or sent null for it.
     */
    public Integer getPgEnable() {
        return pgEnable;
    }

    public void setPgEnable(Integer pgEnable) {
        this.pgEnable = pgEnable;
    }

    public Integer getMposEnable() {
        return mposEnable;
    }

    public void setMposEnable(Integer mposEnable) {
        this.mposEnable = mposEnable;
    }

    public int getMiniStatementEnable() {
        return miniStatementEnable;
    }

    public void setMiniStatementEnable(int miniStatementEnable) {
        this.miniStatementEnable = miniStatementEnable;
    }

    /**
     * Unlike the constructor parameter, the setter accepts a null Integer, so this value can
     * become null even on an object built with the full constructor.
     */
    public Integer getMicroAtmEnable() {
        return microAtmEnable;
    }

    public void setMicroAtmEnable(Integer microAtmEnable) {
        this.microAtmEnable = microAtmEnable;
    }

    /**
     * Builds a one-line dump of every field in declaration order. Numbers print bare, so an amount
     * of 5000 prints as 5000.0, and an unset Integer switch prints as null. The two version
     * strings are wrapped in single quotes, so a missing minVersion shows as minVersion='null'.
     */
    @Override
    public String toString() {
        return "MerchantPermissionData{" +
                "aepsEnable=" + aepsEnable +
                ", cashWithdrawEnable=" + cashWithdrawEnable +
                ", upiEnable=" + upiEnable +
                ", upiQREnable=" + upiQREnable +
                ", fundTransferEnable=" + fundTransferEnable +
                ", cashDepositEnable=" + cashDepositEnable +
                ", balanceEnquiryEnable=" + balanceEnquiryEnable +
                ", miniStatementEnable=" + miniStatementEnable +
                ", pgEnable=" + pgEnable +
                ", mposEnable=" + mposEnable +
                ", microAtmEnable=" + microAtmEnable +
                ", aepsMaximumAmount=" + aepsMaximumAmount +
                ", aepsMinimumAmount=" + aepsMinimumAmount +
                ", cashMaximumAmount=" + cashMaximumAmount +
                ", cashMinimumAmount=" + cashMinimumAmount +
                ", cashDepositMaximumAmount=" + cashDepositMaximumAmount +
                ", cashDepositMinimumAmount=" + cashDepositMinimumAmount +
                ", cashWithdrawalMaximumAmount=" + cashWithdrawalMaximumAmount +
                ", cashWithdrawalMinimumAmount=" + cashWithdrawalMinimumAmount +
                ", fundTransferMaximumAmount=" + fundTransferMaximumAmount +
                ", fundTransferMinimumAmount=" + fundTransferMinimumAmount +
                ", upiMaximumAmount=" + upiMaximumAmount +
                ", upiMinimumAmount=" + upiMinimumAmount +
                ", minVersion='" + minVersion + '\'' +
                ", currVersion='" + currVersion + '\'' +
                '}';
    }
}
