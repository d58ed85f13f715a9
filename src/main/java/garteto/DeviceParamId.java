/*
 * Lists the device parameters whose byte layout DeviceParamOffsets records. That class registers
 * them in this same order, so each offset comes from the sequence of its register calls, not from
 * a constant's position here.
 */
package garteto;

public enum DeviceParamId {
    DeviceParamTrmnlNo,
    DeviceParamMerchNo,
    DeviceParamBatchNo,
    DeviceParamFlowNo,
    DeviceParamSignFlag,
    DeviceParamSettleFlag,
    DeviceParamParamterVersion,
    DeviceParamParamterTaskId,
    DeviceParamSoftVersion,
    DeviceParamSoftTaskId,
    DeviceParamMerchNm,
    DeviceParamDebitTotalAmount,
    DeviceParamDebitTotalCount,
    DeviceParamCreditTotalAmount,
    DeviceParamCreditTotalCount,
    DeviceParamSignedDate,
    DeviceParamLastOrderPrintStatus,
    DeviceParamMerchCode,
    DeviceParamPosYear,
    DeviceParamUpadteUrl,
    DeviceParamPosDate,
    DeviceParamUnconfirmRecord,
    DeviceParamTmsFlag,
    DeviceParamPosSN;
}
