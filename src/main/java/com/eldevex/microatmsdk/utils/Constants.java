/*
 * Gathers the SDK's shared constants in one holder: date and number format patterns, string keys
 * used to pass or store values by name, numeric status and transaction type codes, short
 * transaction codes and device maker ids. Everything is static final, so primitive and String
 * values are inlined into the code that reads them. Changing a key string breaks lookups of
 * anything already stored under the old key.
 */
package com.eldevex.microatmsdk.utils;

public class Constants {

    public static final String LOG_TAG = "EldeVex";

    /**
     * Single pattern letters print without zero padding, so nine seconds past seven past nine
     * shows as 9:7:9, while DATE_FORMAT_NEW shows 09:07:09.
     */
    public static final String DATE_FORMAT = "d/M/yyyy H:m:s";
    public static final String DATE_FORMAT_NEW = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_FORMAT2 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_HISTORY = "dd-MM-yyyy";
    public static final String DATE_FORMAT_NEW_HISTORY = "dd-MM-yyyy HH:mm:ss";
    public static final String DATE_FORMAT_MINISTATEMENT = "dd/MM/yyyy";
    /**
     * The doubled quote in the pattern is an escaped apostrophe, so the year prints as an
     * apostrophe followed by two digits.
     */
    public static final String DATE_FORMAT_MINISTATEMENTUI = "d MMM ''yy";
    /**
     * The "0.00" tail always prints one integer digit and two decimals, so 0.5 becomes "0.50".
     */
    public static final String PRICE_FORMAT = "#,##,##,##0.00";
    /**
     * With no forced integer digit, a standard DecimalFormat renders 0.5 as ".50", and larger
     * values get no grouping separators.
     */
    public static final String PRICE_FORMAT2 = "#####.00";

    public static final String MERCHANT_ID = "MERCHANT_ID";
    public static final String MERCHANT_DATA = "MERCHANT_DATA";
    public static final String USERNAME = "USERNAME";
    public static final String MERCHANT_PERMISSION_DATA = "MERCHANT_PERMISSION_DATA";

    /**
     * Status codes run from 10000 to 10006 as long values, with 10000 the success code; compare
     * them as long values.
     */
    public static final long CORRECT_STATUS_CODE = 10000;
    public static final long ERROR_TRANSACTION_LIMIT_STATUS_CODE = 10001;
    public static final long INVALID_STATUS_CODE = 10002;
    public static final long SERVER_TIME_OUT_STATUS_CODE = 10003;
    public static final long EXCEPTION_IN_SERVER_STATUS_CODE = 10004;
    public static final long ERROR_INCOMPLETE_DATA_STATUS_CODE = 10005;
    public static final long ERROR_INVAILD_SESSION_STATUS_CODE = 10006;

    public static final String SESSION_ID = "SESSION_ID";
    public static final String TOKEN = "TOKEN";
    public static final String SUPER_MERCHANTID = "SUPER_MERCHANTID";
    public static final String MERCHANT_USERID = "MERCHANT_USERID";
    public static final String MERCHANT_PASSWORD = "MERCHANT_PASSWORD";
    public static final String AMOUNT = "AMOUNT";
    public static final String AMOUNT_EDITABLE = "AMOUNT_EDITABLE";
    public static final String REMARKS = "REMARKS";
    public static final String TXN_ID = "TXN_ID";
    public static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    public static final String IMEI = "IMEI";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String TYPE = "TYPE";

    /**
     * The transaction type codes skip 5 and 6, so they can't be used as array indexes or looped
     * over as a range.
     */
    public static final int CASH_WITHDRAWAL = 2;
    public static final int CASH_DEPOSIT = 3;
    public static final int BALANCE_ENQUIRY = 4;
    public static final int MINI_STATEMENT = 7;
    public static final int CHANGE_PIN = 8;
    public static final int CARD_ACTIVATION = 9;
    public static final int PIN_RESET = 10;

    /**
     * The leading space is part of the value, so trimming or exact comparisons must allow for it.
     */
    public static final String ZERO_AMOUNT = " 0.00";

    public static final String TRUE = "TRUE";
    public static final String FALSE = "FALSE";
    public static final String GZIP_ENABLED = "GZIP_ENABLED";

    public static final String MICROATM_MANUFACTURER = "MICROATM_MANUFACTURER";
    public static final String MICROATM_DATE_PREF = "MICROATM_DATE_PREF";
    /**
     * These two-letter codes are a separate scheme from the integer transaction types above, and
     * nothing here maps one to the other.
     */
    public static final String MICROATM_CW = "cw";
    public static final String MICROATM_BI = "bi";
    public static final String MICROATM_MS = "ms";
    public static final String MICROATM_PC = "pc";
    public static final String MICROATM_CD = "cd";
    public static final String MICROATM_CA = "ca";
    public static final String MICROATM_RP = "rp";

    /**
     * Device maker ids 1 to 3; the value 0 matches none of them.
     */
    public static final int Pax = 1;
    public static final int MoreFun = 2;
    public static final int NewLand = 3;

    public static final String DEVICE_MAC = "DEVICE_MAC";

    public static final String DOWNLOAD_AID_PREF = "DOWNLOAD_AID_PREF";
    public static final String EMV_TAG_PREF = "EMV_TAG_PREF";

    public static final String TRANS_ID = "TRANS_ID";
    public static final String TRANS_AMOUNT = "TRANS_AMOUNT";
    public static final String RRN = "RRN";
    public static final String MESSAGE = "MESSAGE";
    public static final String TRANS_STATUS = "TRANS_STATUS";
    public static final String TRANS_TYPE = "TRANS_TYPE";
    public static final String BALANCE_AMOUNT = "BALANCE_AMOUNT";
    public static final String FP_TRANS_ID = "FP_TRANS_ID";
    public static final String LIST = "LIST";
    public static final String CARD_TYPE = "CARD_TYPE";
    public static final String BANK_NAME = "BANK_NAME";
    public static final String CARD_NUM = "CARD_NAME";
    public static final String TERMINAL_ID = "TERMINAL_ID";
    public static final String ERROR_MSG = "ERROR_MSG";

}
