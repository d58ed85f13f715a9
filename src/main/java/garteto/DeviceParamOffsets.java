/*
 * Builds a packed byte layout for the device parameters. The constructor registers each parameter
 * in turn with its size and a third value, and gives it the running offset, so every field starts
 * where the previous one ends and the whole record spans 299 bytes.
 */
package garteto;

import java.util.HashMap;

public final class DeviceParamOffsets {
    private static String TAG;

    private HashMap<DeviceParamId, int[]> paramLayout;
    // 参数的长度、偏移量与类型
    private int nextOffset;
    // 用于计算下一个参数的偏移量

    static {
        DeviceParamOffsets.TAG = "DeviceParamterHelper";
    }

    public DeviceParamOffsets() {
        this.paramLayout = new HashMap<DeviceParamId, int[]>();
        this.nextOffset = 0;
        // The order of these calls fixes the offsets: TrmnlNo takes bytes 0–7, MerchNo starts at
        // 8, BatchNo at 23, and MerchNm at 80.
        this.register(DeviceParamId.DeviceParamTrmnlNo, 8, 0);
        this.register(DeviceParamId.DeviceParamMerchNo, 15, 0);
        this.register(DeviceParamId.DeviceParamBatchNo, 6, 0);
        this.register(DeviceParamId.DeviceParamFlowNo, 6, 0);
        this.register(DeviceParamId.DeviceParamSignFlag, 1, 0);
        this.register(DeviceParamId.DeviceParamSettleFlag, 1, 0);
        this.register(DeviceParamId.DeviceParamParamterVersion, 16, 0);
        this.register(DeviceParamId.DeviceParamParamterTaskId, 8, 0);
        this.register(DeviceParamId.DeviceParamSoftVersion, 11, 0);
        this.register(DeviceParamId.DeviceParamSoftTaskId, 8, 0);
        this.register(DeviceParamId.DeviceParamMerchNm, 60, 0);
        // The third value is 4 only for these four entries and UnconfirmRecord, all of them four
        // bytes long; every other entry passes 0.
        this.register(DeviceParamId.DeviceParamDebitTotalAmount, 4, 4);
        this.register(DeviceParamId.DeviceParamDebitTotalCount, 4, 4);
        this.register(DeviceParamId.DeviceParamCreditTotalAmount, 4, 4);
        this.register(DeviceParamId.DeviceParamCreditTotalCount, 4, 4);
        this.register(DeviceParamId.DeviceParamSignedDate, 14, 0);
        this.register(DeviceParamId.DeviceParamLastOrderPrintStatus, 1, 0);
        this.register(DeviceParamId.DeviceParamMerchCode, 11, 0);
        this.register(DeviceParamId.DeviceParamPosYear, 4, 0);
        this.register(DeviceParamId.DeviceParamUpadteUrl, 64, 0);
        this.register(DeviceParamId.DeviceParamPosDate, 14, 0);
        this.register(DeviceParamId.DeviceParamUnconfirmRecord, 4, 4);
        this.register(DeviceParamId.DeviceParamTmsFlag, 1, 0);
        // The last field starts at 269, so nextOffset ends at 299.
        this.register(DeviceParamId.DeviceParamPosSN, 30, 0);
    }

    /**
     * Registering a key twice replaces its map entry but still advances nextOffset, which leaves a
     * gap where the first registration sat.
     */
    private void register(final DeviceParamId key, final int size, final int endianType) {
        this.paramLayout.put(key, new int[] { size, this.nextOffset, endianType });
        this.nextOffset += size;
    }
}
