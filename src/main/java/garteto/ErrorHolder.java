package garteto;

import com.eldevex.microatmsdk.data.KeysResponseModel;
import com.eldevex.microatmsdk.data.MerchantMasterData;
import com.eldevex.microatmsdk.data.MerchantPermissionData;
import com.eldevex.microatmsdk.data.MicroAtmTransactionResponse;
import com.eldevex.microatmsdk.data.TxnLimitsRespModel;

/**
 * Process-wide state shared between the screens, their background tasks and ApiClient: the
 * pending error message shown by the next post-execute step, and the service data of the session.
 */
public final class ErrorHolder {
    /**
     * Starts as the empty string while error starts as null, so each needs its own check.
     */
    public static String errorMessage = "";
    public static String error;
    /**
     * Static, so this session data stays across screens until something overwrites it.
     */
    public static MerchantMasterData merchantMasterData;
    public static MerchantPermissionData merchantPermissionData;
    public static KeysResponseModel keysData;
    public static TxnLimitsRespModel txnLimits;
    public static MicroAtmTransactionResponse transactionResponse;
}
