/*
 * Wraps a connected payment terminal behind static methods. Each method builds a MessageBuilder
 * frame with a command code, sends it synchronously through CommManager, and copies fields from
 * the MessageReader reply into a result object only when the reply status is NOERROR. initialize
 * must run first: it sets up CommManager, fixes manufacturerId and picks the locale. connect then
 * opens the link, runs an audio handshake when the driver is AUDIO, and synchronises the clock.
 * Shared state includes manufacturerId (read by connect and sendRequest), lastPosInfo (filled by
 * readPosInfo, cleared by connect) and requestCallback (held only while executeTransaction runs).
 */
package garteto;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import garteto.CommDefs.AppointmentOp;
import garteto.CommDefs.DriverType;
import garteto.CommDefs.FunctionType;
import garteto.CommDefs.KeyIndex;
import garteto.CommDefs.KeyKind;
import garteto.CommDefs.ListAction;
import garteto.CommDefs.OpStatus;
import garteto.CommDefs.ResultCode;
import garteto.CommDefs.SwipeType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static-only facade over CommManager. All state here is static, so it is shared by every caller in
 * the process.
 */
public final class PosController {
    private static String TAG = "Controler";

    /**
     * Stays Locale.CHINA until initialize replaces it with the first locale of the app's current
     * configuration.
     */
    public static Locale locale = Locale.CHINA;
    /**
     * Zero until initialize sets it to 6. connect sends it as the last byte of the time-sync
     * frame, and sendRequest picks its reply layout by it.
     */
    public static byte manufacturerId = 0;

    public static boolean logEnabled = true;

    /**
     * Cached by readPosInfo only after an accepted reply. connect clears it after a successful
     * time sync, so information from an earlier connection is dropped once a new one succeeds.
     */
    static PosInfo lastPosInfo = null;

    /**
     * Fallback listener that only logs plug-in and plug-out events with the device id and keeps no
     * state.
     */
    public static DeviceListener defaultListener = new DeviceListener() {
        @Override
        public final void onPlugin(String deviceId) {
            //处理Pos上线或已经上线的情况
            Log.i(TAG, "listener device_Plugin " + deviceId);
        }

        @Override
        public final void onPlugout(String deviceId) {
            //处理Pos下线
            Log.i(TAG, "listener device_Plugout " + deviceId);
        }
    };
    /**
     * Holds the current request's attachment while executeTransaction runs; each return statement
     * of that method sets it back to null.
     */
    public static TransRequest.Attachment requestCallback = null;
    public static ResultCallback resultCallback = null;
    public static ConnectionCallback connectionCallback = null;
    static SessionLock sessionLock = new SessionLock();

    //region Global
    public static void initialize(Context context, DriverType mode) {
        Log.w(TAG, "vendor_mpos_sdk_v2.0.200227");
        Log.w(TAG, "MODEL:" + Build.MODEL);
        Log.w(TAG, "ModelConnectInfo:" + ParamParser.getConnectInfo());
        Log.w(TAG, "ManufacturerID:6");
        // The id is fixed here rather than read from the device, so every later time-sync frame
        // carries 6.
        manufacturerId = 6;

        Log.w(TAG, "SetManufacturerID:6");

        // CommManager must be set up before any frame is sent, since every command method in this
        // class goes through it.
        CommManager.init(context, mode);
        Configuration configuration =   context.getResources().getConfiguration();
        // API 24 and later expose a locale list whose first entry is the preferred one; older
        // releases only have the single configuration.locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//API 24及以上使用以下方式获取 locale
             locale = configuration.getLocales().get(0);
        } else {//否则还使用以前的方法获取
             locale = configuration.locale;
        }

        Log.d(TAG, "Controller locale:" + locale);
        Log.d(TAG, "Controller >>>:" + Locale.CHINA);
    }

    public static void close() {
        // Hands shutdown to CommManager.destroy; static fields here such as lastPosInfo and
        // manufacturerId keep their values.
        CommManager.destroy();
    }

    public static DriverType getMode() {
        return CommManager.getDriverType();
    }

    //endregion

    //region IO
    public static CardInfoResult sendRequest(String data) {
        // Frame 0x1A21 carries two fixed bytes, 6 then 30, before the encoded string, and the
        // reply may take up to 100000 ms.
        MessageBuilder frame = new MessageBuilder(0x1A21);
        frame.addByte((byte) 6);
        frame.addByte((byte) 30);
        frame.addEncodedString(data);

        MessageReader response = CommManager.sendCommandWithTimeout(frame, 100000);
        CardInfoResult result = new CardInfoResult();
        result.resultCode = response.getStatus();
        if (result.resultCode == ResultCode.NOERROR) {
            // Status byte 0x00 maps to OK, 0x02 to TIMEOUT and 0x06 to CANCEL. Any other value
            // returns at once with status left at its default and no data read.
            byte statusCode = response.readByte();
            if (statusCode == 0x00)
                result.status = OpStatus.OK;
            else if (statusCode == 0x02)
                result.status = OpStatus.TIMEOUT;
            else if (statusCode == 0x06)
                result.status = OpStatus.CANCEL;
            else
                return result;

            // Only an OK reply has a payload: one flag byte followed by data whose layout depends
            // on manufacturerId.
            if (result.status.equals(OpStatus.OK)) {
                result.flag = response.readByte();
                if (manufacturerId == 13) {// manufacturer 13 answers with a single 16-byte block
                    result.data = response.readBytes(16);
                } else {
                    // Other manufacturers send 8 data bytes and then 10 extra bytes. The reader is
                    // sequential, so data must be read before extra.
                    result.data = response.readBytes(8);
                    result.extra = response.readBytes(10);
                }
            }
        }

        return result;
    }

    /**
     * The three payloads are appended in the order keyLeft, keyRight, checkValue. flag is true only when the
     * device answers 0.
     */
    public static AuthResult authenticate(KeyKind kind, KeyIndex index, SwipeType mode, byte[] keyLeft, byte[] keyRight, byte[] checkValue) {
        MessageBuilder frame = new MessageBuilder(0x3A22);
        // Each enum contributes its code or index cast to a byte, so a value above 127 is sent as
        // its low eight bits, e.g. 200 becomes 0xC8.
        frame.addByte((byte) kind.code);
        frame.addByte((byte) index.index);
        frame.addByte((byte) mode.code);
        frame.appendPayload(keyLeft);
        frame.appendPayload(keyRight);
        frame.appendPayload(checkValue);

        // Uses CommManager's default timeout, unlike sendRequest, which passes its own.
        MessageReader response = CommManager.sendCommand(frame);
        AuthResult result = new AuthResult();
        result.resultCode = response.getStatus();
        if (result.resultCode == ResultCode.NOERROR) {
            result.flag = response.readByte() == 0;
        }

        return result;
    }

    public static ChipDataResult processChipData(ListAction action, byte[] tags) {
        // The action code byte goes first and the tag bytes follow it.
        MessageBuilder frame = new MessageBuilder(0x1C01);
        frame.addByte((byte) action.code);
        frame.addBytes(tags);

        MessageReader response = CommManager.sendCommand(frame);
        ChipDataResult result = new ChipDataResult();
        result.resultCode = response.getStatus();
        if (result.resultCode == ResultCode.NOERROR) {
            // The reply carries a length-prefixed block. A null block yields length 0, so callers
            // can test length without checking data for null.
            result.data = response.readLengthPrefixedBytes();
            if (result.data != null) {
                result.length = result.data.length;
            } else {
                result.length = 0;
            }
        }

        return result;
    }

    public static TrackDataResult processTrackData(AppointmentOp command, byte[] tags) {
        // Mirrors processChipData with command 0x1C02 and an AppointmentOp code as the first byte;
        // the reply is read the same way.
        MessageBuilder frame = new MessageBuilder(0x1C02);
        frame.addByte((byte) command.code);
        frame.addBytes(tags);

        MessageReader response = CommManager.sendCommand(frame);
        TrackDataResult result = new TrackDataResult();
        result.resultCode = response.getStatus();
        if (result.resultCode == ResultCode.NOERROR) {
            result.data = response.readLengthPrefixedBytes();
            if (result.data != null) {
                result.length = result.data.length;
            } else {
                result.length = 0;
            }
        }

        return result;
    }
    //endregion

    //region Pos
    public static List<byte[]> buildTagList(FunctionType function) {
        List<byte[]> tags = new ArrayList<>();
        switch (function) {
            case FUNC_REVERSAL:
                tags.add(PosTags.TAG_95);
                tags.add(PosTags.TAG_9F1E);
                tags.add(PosTags.TAG_9F10);
                tags.add(PosTags.TAG_9F36);
                tags.add(PosTags.TAG_DF31);
                break;
            case FUNC_BALANCE:
            case FUNC_SALE:
            case FUNC_PREAUTH:
            case FUNC_EC_PURCHASE:
            case FUNC_EC_LOAD_CASH:
            case FUNC_EC_NOT_BIND_IN:
            case FUNC_EC_VOID_LOAD_CASH:
            case FUNC_BONUS_ALLIANCE:
            case FUNC_BONUS_IIS_SALE:
            case FUNC_INSTALMENT:
            case FUNC_EC_LOAD:
            case FUNC_QPBOC:
                tags.add(PosTags.TAG_9F26);
                tags.add(PosTags.TAG_9F27);
                tags.add(PosTags.TAG_9F10);
                tags.add(PosTags.TAG_9F37);
                tags.add(PosTags.TAG_9F36);
                tags.add(PosTags.TAG_95);
                tags.add(PosTags.TAG_9A);
                tags.add(PosTags.TAG_9C);
                tags.add(PosTags.TAG_9F02);
                tags.add(PosTags.TAG_5F2A);
                tags.add(PosTags.TAG_82);
                tags.add(PosTags.TAG_9F1A);
                tags.add(PosTags.TAG_9F03);
                tags.add(PosTags.TAG_9F33);
                tags.add(PosTags.TAG_9F34);
                tags.add(PosTags.TAG_9F35);
                tags.add(PosTags.TAG_84);
                tags.add(PosTags.TAG_9F41);
                tags.add(PosTags.TAG_9F09);
                tags.add(PosTags.TAG_9F1E);
                tags.add(PosTags.TAG_9F63_B);
                break;
            case FUNC_EMV_SCRIPE:
                tags.add(PosTags.TAG_9F33);
                tags.add(PosTags.TAG_95);
                tags.add(PosTags.TAG_9F37);
                tags.add(PosTags.TAG_9F1E);
                tags.add(PosTags.TAG_9F10);
                tags.add(PosTags.TAG_9F26);
                tags.add(PosTags.TAG_9F36);
                tags.add(PosTags.TAG_82);
                tags.add(PosTags.TAG_DF31);
                tags.add(PosTags.TAG_9F1A);
                tags.add(PosTags.TAG_9A);
                break;
            case FUNC_TC:
                tags.add(PosTags.TAG_9F26);
                tags.add(PosTags.TAG_9F27);
                tags.add(PosTags.TAG_9F10);
                tags.add(PosTags.TAG_9F37);
                tags.add(PosTags.TAG_9F36);
                tags.add(PosTags.TAG_95);
                tags.add(PosTags.TAG_9A);
                tags.add(PosTags.TAG_9C);
                tags.add(PosTags.TAG_9F02);
                tags.add(PosTags.TAG_5F2A);
                tags.add(PosTags.TAG_82);
                tags.add(PosTags.TAG_9F1A);
                tags.add(PosTags.TAG_9F03);
                tags.add(PosTags.TAG_9F33);
                tags.add(PosTags.TAG_9F34);
                tags.add(PosTags.TAG_9F35);
                tags.add(PosTags.TAG_84);
                tags.add(PosTags.TAG_9F09);
                tags.add(PosTags.TAG_9F1E);
                tags.add(PosTags.TAG_9F63_B);
                break;
        }

        return tags;
    }

    public static PosInfo readPosInfo() {

        // Command 0x8008 is sent with an empty payload.
        MessageBuilder frame = new MessageBuilder(0x8008);
        MessageReader response = CommManager.sendCommand(frame);
        PosInfo info = new PosInfo();
        info.resultCode = response.getStatus();
        Log.d(TAG, "readPosInfo getCmd:" + response.getCommand());
        Log.d(TAG, "readPosInfo commResult:" + info.resultCode);
        // A reply is accepted only if it also echoes command 0x8008. Any other outcome, including
        // a transport error, is reported as PARAMSERR, replacing the original status.
        if (info.resultCode == ResultCode.NOERROR && response.getCommand() == 0x8008) {
            info.terminalId = response.readString();
            // Strips leading and trailing whitespace, such as space padding, from the terminal id.
            info.terminalId = info.terminalId.trim();

            // The key-load byte maps 0 to work key, 1 to main key and 2 to KEK. 0xFF, read as the
            // signed byte -1, and every unknown value fall back to DEFAULT.
            switch (response.readByte()) {
                case 0:
                    info.deviceType = CommDefs.KeyLoadType.WORKKEYLOAD;
                    break;
                case 1:
                    info.deviceType = CommDefs.KeyLoadType.MAINKEYLOAD;
                    break;
                case -1:
                    info.deviceType = CommDefs.KeyLoadType.DEFAULT;
                    break;
                case 2:
                    info.deviceType = CommDefs.KeyLoadType.KEKLOAD;
                    break;
                default:
                    info.deviceType = CommDefs.KeyLoadType.DEFAULT;
            }
            // The remaining fields are read strictly in this order: protocol version byte, then
            // hardware, software and serial strings. Reordering these reads would shift every
            // later field.
            info.protocolVersion = response.readByte();
            info.hardwareVersion = response.readString();
            info.softwareVersion = response.readString();
            info.serialNumber = response.readString();
            // debugEnabled comes from the hardware version string alone, via isValidVersion.
            info.debugEnabled = isValidVersion(info.hardwareVersion);
            lastPosInfo = info;
        } else {
            info.resultCode = ResultCode.PARAMSERR;
        }

        return info;
    }

    public static ReadyResult checkReady() {
        MessageBuilder frame = new MessageBuilder(0x1D08);
        // The ready check waits at most 1500 ms; enabled is true only when the device answers 0.
        MessageReader response = CommManager.sendCommandWithTimeout(frame, 1500);
        ReadyResult result = new ReadyResult();
        result.resultCode = response.getStatus();
        if (result.resultCode == ResultCode.NOERROR) {
            result.enabled = response.readByte() == 0;
        }

        return result;
    }

    /**
     * Normalizes the id and opens the link, then for AUDIO runs a 0x1DAA handshake, then syncs the
     * clock with 0x1D04. connected ends true only if every step succeeds, and a failure after the
     * link opened calls disconnect.
     */
    public static ConnectResult connect(String deviceId) {
        long begin = System.currentTimeMillis();
        Log.i(TAG, "connectPos  start ticks=" + begin);
        deviceId = ParamParser.normalize(deviceId);
        ConnectResult result = new ConnectResult();
        result.message = "Connection failed";

        boolean connected = CommManager.connect(deviceId);
        result.connected = connected;
        if (connected) {
            boolean succeeded = true;
            if (CommManager.getDriverType() == DriverType.AUDIO) {
                // Handshake fields come from parameters parsed out of the normalized id, with a
                // default for each missing key. A non-numeric value makes Integer.parseInt throw
                // NumberFormatException out of connect. Values are cast down, e.g. npacklen 70000
                // keeps only its low 16 bits, 4464.
                Map<String, String> params = ParamParser.parseParams(deviceId);
                MessageBuilder frame = new MessageBuilder(0x1DAA);
                if (params.containsKey("leadingnumber")) {
                    frame.addShort((short) Integer.parseInt(params.get("leadingnumber")));
                } else {
                    // Without leadingnumber, the fourth entry of ParamParser.paramDefaults is
                    // sent.
                    frame.addShort((short) ParamParser.paramDefaults[3]);
                }
                if (params.containsKey("npacklen")) {
                    frame.addShort((short) Integer.parseInt(params.get("npacklen")));
                } else {
                    frame.addShort((short) 0x00);
                }
                if (params.containsKey("nfudu")) {
                    frame.addByte((byte) Integer.parseInt(params.get("nfudu")));
                } else {
                    frame.addByte((byte) 0x00);
                }
                if (params.containsKey("termtype")) {
                    frame.addByte((byte) Integer.parseInt(params.get("termtype")));
                } else {
                    frame.addByte((byte) 0x00);
                }

                MessageReader response = CommManager.sendCommandWithTimeout(frame, 1000);
                // Only CANCEL aborts here; any other status, including an error, still lets the
                // time sync run.
                succeeded = response.getStatus() != ResultCode.CANCEL;
            }

            if (succeeded) {
                // Formats local time as 14 ASCII digits, e.g. 20240131235959, whatever the default
                // locale's digits are.
                String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                // Frame 0x1D04 holds the 14-digit time string followed by manufacturerId, with a
                // 5000 ms limit.
                MessageBuilder frame = new MessageBuilder(0x1D04);
                frame.addString(dateTime);
                frame.addByte(manufacturerId);
                MessageReader response = CommManager.sendCommandWithTimeout(frame, 5000);
                TimeSyncResult timeSyncResult = new TimeSyncResult();
                timeSyncResult.resultCode = response.getStatus();
                if (timeSyncResult.resultCode == ResultCode.NOERROR) {
                    // When the cursor has reached the last two bytes of the reply, no status byte
                    // is read and the value counts as 0, which means success. E.g. length 10 with
                    // cursor 8 gives atEnd.
                    boolean atEnd = response.cursor >= response.length - 2;
                    if (atEnd) {
                        timeSyncResult.value = 0x00;
                    } else {
                        timeSyncResult.value = response.readByte();
                    }
                }

                if (timeSyncResult.resultCode == ResultCode.NOERROR) {
                    // Connected only for value 0. The cached PosInfo is dropped, so readPosInfo
                    // must run again for this connection.
                    result.connected = (timeSyncResult.value) == 0;
                    lastPosInfo = null;
                } else {
                    result.connected = false;
                }
            } else {
                result.connected = false;
            }

            // A link that opened but failed the handshake or time sync is closed again here.
            if (!result.connected) {
                disconnect();
            }
        }

        // audioReady is filled for AUDIO whether or not the connect worked. On failure the message
        // checks run in order: a missing headset receiver replaces the generic hint, and an
        // unplugged headset replaces it only when the receiver exists.
        if (CommManager.getDriverType() == DriverType.AUDIO) {
            result.audioReady = AudioPlayer.isPowerOn();
            if (!result.connected) {
                result.message = "Make sure the sound is turned off, the volume is the highest, and recording is allowed";
                if (AudioPlayer.headsetReceiver == null) {
                    result.message = "Controler.Init() Not called";
                } else if (!AudioPlayer.headsetReceiver.wiredHeadsetOn) {
                    result.message = "Audio device is not plugged in";
                }
            }
        }
        // Logs the milliseconds elapsed since begin.
        Log.i(TAG, "connectPos  " + result.connected + " ticks=" + (System.currentTimeMillis() - begin));
        return result;
    }

    public static void disconnect() {
        CommManager.disconnect();
        Log.i(TAG, "disconnectPos  ");
    }

    public static boolean isConnected() {
        return CommManager.isConnected();
    }

    public static void cancel() {
        CommManager.cancel();
    }
    //endregion

    //region Transaction

    public static CardResult executeTransaction(TransRequest settings) {
        // Runs a card transaction with frame 0x8009. A zero-amount sale first asks the device for
        // the amount with 0x800D and writes the answer into settings.amount, changing the caller's
        // request object.
        CardResult result = new CardResult();
        requestCallback = settings.attachment;

        if (settings.amount == 0 && settings.funcType == FunctionType.FUNC_SALE) {
            // zero-amount sale: query the amount from the device first
            int transactionDelay = settings.maxLength;
            String orderNumber = settings.getDisplayName();
            SaleQueryResult query = new SaleQueryResult();
            MessageBuilder queryFrame = new MessageBuilder(0x800D);
            queryFrame.addByte((byte) transactionDelay);
            queryFrame.addEncodedString(orderNumber);
            // The query waits the delay plus ten seconds, e.g. maxLength 60 gives 70000 ms. The
            // delay is sent cast to a byte, so 200 goes out as -56.
            int queryTimeout = transactionDelay + 10;
            query.code = -1;
            MessageReader queryResponse = CommManager.sendCommandWithTimeout(queryFrame, queryTimeout * 1000);
            query.resultCode = queryResponse.getStatus();
            if (query.resultCode == ResultCode.NOERROR) {
                query.code = queryResponse.readByte();
                if (query.code == 0) {
                    // The 12 bytes are decoded with the platform default charset. Long.parseLong
                    // below throws NumberFormatException unless the text is only digits with an
                    // optional sign.
                    byte[] text = queryResponse.readBytes(12);
                    query.text = new String(text);
                }
            }
            result.resultCode = query.resultCode;
            if (result.resultCode != ResultCode.NOERROR) {
                requestCallback = null;
                return result;
            }

            // A non-zero query code ends the call with NOERROR and cardType 0, and no transaction
            // frame is sent.
            if (query.code != 0) {
                result.cardType = 0x00;
                requestCallback = null;
                return result;
            }

            settings.amount = Long.parseLong(query.text);
        }

        MessageBuilder request = new MessageBuilder(0x8009);
        settings.writeTo(request);

        // The transaction timeout is (header + posType + 10) seconds, e.g. header 60 and posType 0
        // give 70000 ms.
        int commTimeout = (settings.header + settings.posType + 10) * 1000;
        MessageReader response = CommManager.sendCommandWithTimeout(request, commTimeout);
        result.resultCode = response.getStatus();
        if (result.resultCode == ResultCode.NOERROR) {
            result.parse(response);
            // serialnumber is set to the amount, including one fetched by the query above.
            result.serialnumber = settings.amount;
        }

        requestCallback = null;
        return result;
    }

    //endregion

    //region EMV && PBOC
    public static boolean setEmvParam(String param) {
        Log.d(TAG, "SetEmvParam:" + param);
        MessageBuilder request = new MessageBuilder(0x1C03);
        // The parameter string is hex-decoded before sending. The boolean reflects only the reply
        // status, not any payload.
        request.addBytes(ByteUtils.hexToBytes(param));
        MessageReader response = CommManager.sendCommand(request);
        if (response.getStatus() != ResultCode.NOERROR) {
            return false;
        } else {
            return true;
        }

    }

    public static KeyLoadResult loadKey(KeyIndex index, byte[] enDataResult, byte[] checkResult) {
        // Key-load frame 0x9040 holds the fixed byte 4, the key index byte, then the encrypted
        // data and the check value, in that order.
        MessageBuilder frame = new MessageBuilder(0x9040);
        frame.addByte((byte) 4);
        frame.addByte((byte) index.index);
        frame.appendPayload(enDataResult);
        frame.appendPayload(checkResult);

        MessageReader response = CommManager.sendCommand(frame);
        KeyLoadResult result = new KeyLoadResult();
        // On a good reply, flag is true when the first byte is 0, and four data bytes follow;
        // otherwise the result keeps its defaults.
        if (response.getStatus() == ResultCode.NOERROR) {
            result.flag = response.readByte() == 0;
            result.data = response.readBytes(4);
        }

        return result;
    }

    /**
     * Returns true only when the string starts with the required prefix, is at least 17 characters
     * long, and the four characters after the prefix, with dots removed, parse to a number above
     * 251. E.g. prefix + "2.60" gives 260, true; "2.51" gives 251, false. A slice like "2.6a"
     * throws, is caught, and yields false.
     */
    private static boolean isValidVersion(String version){
        try{
            Log.d(TAG, "Controller version:" + version);
            String match = "M60M-READER-V";
            if(version != null && version.startsWith(match) && version.length() >= 17){
                String versionCode = version.substring(match.length(), 17);
                Log.d(TAG, "Controller versionCode:" + Integer.parseInt(versionCode.replace(".", "")));
                if(Integer.parseInt(versionCode.replace(".", "")) > 251){
                    return true;
                }
                else {
                    return false;
                }
            }
            return false;
        } catch (NumberFormatException e){
            return false;
        }

    }

    /**
     * Callback pair for device plug-in and plug-out, each given the device id; defaultListener is
     * the shown implementation.
     */
    public interface DeviceListener {
        //处理Pos上线系
        void onPlugin(String deviceId);

        //Pos断开连接
        void onPlugout(String deviceId);
    }

    public interface ResultCallback {
    }

    public interface ConnectionCallback {
    }
}
