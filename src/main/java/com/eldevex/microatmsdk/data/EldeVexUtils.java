/*
 * Builds endpoint URLs by string concatenation from two fixed base addresses and a set of path
 * tags. The login and session-check URLs join baseUrl with one tag. Every micro ATM URL joins
 * microAtmBaseUrl, then microAtmTag, then a request-specific tag; the keys and history URLs then
 * append path segments supplied by the caller. The class holds only constants and static methods,
 * so it keeps no state between calls.
 */
package com.eldevex.microatmsdk.data;

public class EldeVexUtils {

    /**
     * Both base addresses end in a slash and no tag begins with one, which keeps exactly one slash
     * between joined segments; adding a leading slash to a tag would produce a double slash.
     */
    public static final String baseUrl = "https://aeps-service.example/fpaepsservice/";
    public static final String loginUrlTag = "auth/authenticate/login/v2";
    public static final String appSessionCheckerTag = "auth/authenticate/sessionCheck";

    public static final String microAtmBaseUrl = "https://card-service.example/fpcardwebservice/api/";
    /**
     * Ends in a slash because it sits between microAtmBaseUrl and every micro ATM tag.
     */
    public static final String microAtmTag = "microatm/";
    /**
     * Ends in a slash because getKeysUrl appends posType directly after it.
     */
    public static final String keysUrlTag = "keys/getkeys/";
    public static final String keyVerUrlTag = "keys/verification";
    public static final String microAtmCwUrlTag = "cashwithdrawal/request";
    public static final String microAtmCdUrlTag = "cashdeposit/request";
    public static final String microAtmBiUrlTag = "balanceinquiry/request";
    public static final String microAtmMsUrlTag = "ministatement/request";
    public static final String microAtmChangePinUrlTag = "pinchange/request";
    public static final String microAtmCardActivationUrlTag = "cardActivation/urn/request";
    public static final String microAtmPinResetUrlTag = "mpinreset/request";
    public static final String microAtmManufacturerListUrlTag = "mposmanufacturermaster/getmposmanufacturermaster/request";
    public static final String microAtmEmvAidParamsUrlTag = "aidemv/getemvaidparams/request";
    public static final String microAtmLimitsUrlTag = "txnamountlimts/gettxnamountlimts/request";
    /**
     * Ends in a slash because getMicroAtmHistoryUrl appends merchantId directly after it.
     */
    public static final String microAtmHistoryUrlTag = "transactionhistory/cwcd/";

    public static String getLoginUrl(){
        return EldeVexUtils.baseUrl+EldeVexUtils.loginUrlTag;
    }

    public static String getSessionCheckUrl(){
        return EldeVexUtils.baseUrl+EldeVexUtils.appSessionCheckerTag;
    }

    public static String getMicroAtmManufacturerListUrl(){
        return EldeVexUtils.microAtmBaseUrl+ EldeVexUtils.microAtmTag+EldeVexUtils.microAtmManufacturerListUrlTag;
    }

    /**
     * For posType "A" the result is microAtmBaseUrl + "microatm/" + "keys/getkeys/" + "A", i.e.
     * the card-service base followed by microatm/keys/getkeys/A; a null posType becomes the text
     * null in the path.
     */
    public static String getKeysUrl(String posType){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.keysUrlTag+posType;
    }

    public static String getKeyVerUrl(){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.keyVerUrlTag;
    }

    public static String getMicroAtmEmvAidUrl(){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.microAtmEmvAidParamsUrlTag;
    }

    public static String getMicroAtmLimitsUrl(){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.microAtmLimitsUrlTag;
    }

    public static String getMicroAtmCwUrl(){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.microAtmCwUrlTag;
    }

    public static String getMicroAtmCdUrl(){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.microAtmCdUrlTag;
    }

    public static String getMicroAtmBiUrl(){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.microAtmBiUrlTag;
    }

    public static String getMicroAtmMsUrl(){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.microAtmMsUrlTag;
    }

    public static String getMicroAtmChangePinUrl(){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.microAtmChangePinUrlTag;
    }

    public static String getMicroAtmCardActivationUrl(){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.microAtmCardActivationUrlTag;
    }

    public static String getMicroAtmPinResetUrl(){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.microAtmPinResetUrlTag;
    }

    /**
     * Path segments follow merchantId, serialNumber, cardNumber, not the parameter order:
     * arguments ("C", "M", "S") give the card-service base followed by
     * microatm/transactionhistory/cwcd/M/S/C. Values are inserted exactly as given, so a null
     * argument appears as the text null.
     */
    public static String getMicroAtmHistoryUrl(String cardNumber, String merchantId, String serialNumber){
        return EldeVexUtils.microAtmBaseUrl+EldeVexUtils.microAtmTag+EldeVexUtils.microAtmHistoryUrlTag+merchantId+"/"+
                serialNumber+"/"+cardNumber;
    }
}
