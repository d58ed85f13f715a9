package com.eldevex.microatmsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevex.microatmsdk.data.CardDetails;
import com.eldevex.microatmsdk.data.EmvAidParamsRespModel;
import com.eldevex.microatmsdk.data.EmvAidParamsResponse;
import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.GeneralResponse;
import com.eldevex.microatmsdk.data.KeyInfo;
import com.eldevex.microatmsdk.data.KeyVerReqModel;
import com.eldevex.microatmsdk.data.KeysResponse;
import com.eldevex.microatmsdk.data.KeysResponseModel;
import com.eldevex.microatmsdk.data.MerchantMasterData;
import com.eldevex.microatmsdk.data.MicroAtmManufacturerReqModel;
import com.eldevex.microatmsdk.data.MicroAtmPaymentReqModel;
import com.eldevex.microatmsdk.data.MicroAtmTransactionPrintModel;
import com.eldevex.microatmsdk.data.MicroAtmTransactionResponse;
import com.eldevex.microatmsdk.data.StatusReqModel;
import com.eldevex.microatmsdk.data.TxnLimitsReqModel;
import com.eldevex.microatmsdk.data.TxnLimitsRespModel;
import com.eldevex.microatmsdk.data.TxnLimitsResponse;
import com.eldevex.microatmsdk.utils.Constants;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garteto.AppUtil;
import garteto.BlueListener;
import garteto.BlueManager;
import garteto.PosController;
import garteto.ByteUtils;
import garteto.CardInfoResult;
import garteto.CommDefs;
import garteto.StartConnectTask;
import garteto.DeviceInfo;
import garteto.ErrorHolder;
import garteto.ApiClient;
import garteto.KeyLoadResult;
import garteto.StringHelper;
import garteto.MessageDialog;
import garteto.OrderPacketBuilder;
import garteto.PosTags;
import garteto.PrefsDatabase;
import garteto.SwipeController;
import garteto.SwipeUtils;
import garteto.TransRequest;
import garteto.CardResult;

public class MATMKeyInjectionScreen extends Activity {

    private SwipeController swipeController = null;
    private String ksn;
    private boolean discoverableRequested = false;
    private BluetoothAdapter bluetoothAdapter = null;
    private final long timeoutMillis = 40000;
    private final long tickMillis = 1000;
    private boolean scanning;
    private ProgressBar progressBar;
    private Gson gson = new Gson();
    Context context;
    private MessageDialog dialog;
    private PrefsDatabase settings;
    private int deviceType;
    private String deviceAddress;
    private TextView statusText;
    private boolean amountEditable = false;
    private int transactionType;
    private String superMerchantId;
    private String merchantUserId;
    private String merchantPassword;
    private String mobileNumber;
    private String amount;
    private String remarks;
    private String txnId;
    private String imei;
    private double latitude;
    private double longitude;
    private final String[] pukKeys = new String[]{
            "9F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060",
            "9F0605A0000003339F220103DF050420221231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26",
            "9F0605A0000003339F220104DF050420221231DF060101DF070101DF0281F8BC853E6B5365E89E7EE9317C94B02D0ABB0DBD91C05A224A2554AA29ED9FCB9D86EB9CCBB322A57811F86188AAC7351C72BD9EF196C5A01ACEF7A4EB0D2AD63D9E6AC2E7836547CB1595C68BCBAFD0F6728760F3A7CA7B97301B7E0220184EFC4F653008D93CE098C0D93B45201096D1ADFF4CF1F9FC02AF759DA27CD6DFD6D789B099F16F378B6100334E63F3D35F3251A5EC78693731F5233519CDB380F5AB8C0F02728E91D469ABD0EAE0D93B1CC66CE127B29C7D77441A49D09FCA5D6D9762FC74C31BB506C8BAE3C79AD6C2578775B95956B5370D1D0519E37906B384736233251E8F09AD79DFBE2C6ABFADAC8E4D8624318C27DAF1DF040103DF0314F527081CF371DD7E1FD4FA414A665036E0F5E6E5"
    };
    private CountDownTimer timer;
    private boolean transactionInProgress = false;
    private KeysResponseModel keysResponse;
    private CardDetails cardDetails;
    private String pinKsn;
    EmvAidParamsRespModel emvAidParams;
    private boolean timedOut = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_keyinjection_screen);
        context = MATMKeyInjectionScreen.this;
        settings = new PrefsDatabase(context);
        String device = settings.preferences.get("MICROATM_MANUFACTURER");
        if (AppUtil.isNotBlank(device)) {
            deviceType = Integer.parseInt(device);
        }
        Intent intent = getIntent();

        if (intent != null) {
            superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
            merchantUserId = intent.getStringExtra("MERCHANT_USERID");
            merchantPassword = intent.getStringExtra("MERCHANT_PASSWORD");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            if (!AppUtil.isNotBlank(mobileNumber)) {
                mobileNumber = "";
            }

            amount = intent.getStringExtra("AMOUNT");
            if (!AppUtil.isNotBlank(amount)) {
                amount = "";
            }
            remarks = intent.getStringExtra("REMARKS");
            if (!AppUtil.isNotBlank(remarks)) {
                remarks = "";
            }
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
            latitude = intent.getDoubleExtra("LATITUDE", 0.0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0);
            transactionType = intent.getIntExtra("TYPE", 2);
        }

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);

        if (ErrorHolder.merchantMasterData == null) {
            String merchantData = settings.preferences.get("MERCHANT_DATA");
            if (AppUtil.isNotBlank(merchantData)) {
                MerchantMasterData masterData = gson.fromJson(merchantData, MerchantMasterData.class);
                if (masterData != null) {
                    ErrorHolder.merchantMasterData = masterData;
                }
            }
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

    }

    private boolean showMessageDialog() {

        boolean isSuccess = true;
        String message;
        try {
            if (!isFinishing() && ErrorHolder.errorMessage != null && ErrorHolder.errorMessage
                    .length() > 0) {
                message = ErrorHolder.errorMessage;
                dialog = new MessageDialog(MATMKeyInjectionScreen.this, message, true, true, false);
                dialog.setTitle(getString(R.string.alert_dialog_title));
                dialog.setCancelable(false);
                ErrorHolder.errorMessage = "";
                AppUtil.dismissLoadingDialog();
                isSuccess = false;
                dialog.show();
            }
        } catch (Exception e) {


        }
        return isSuccess;
    }

    private BlueListener deviceCallback = new BlueListener() {
        @Override
        public void onReady() {
            statusText.setText("Scanning Devices");
        }

        @Override
        public void onStop() {
            scanning = false;
        }

        @Override
        public void onDevicesFound(List<DeviceInfo> list) {
            for (DeviceInfo deviceInfo : list) {
                if (deviceInfo.address.startsWith("47") || deviceInfo.address.startsWith("08:00:46") || deviceInfo.address.startsWith("04:23")) {
                    deviceAddress = deviceInfo.address;

                    String name = deviceInfo.name;

                    if (deviceType == 1 && deviceInfo.address.startsWith("47") && (name.contains("mPOS") || name.contains("AF60S"))) {
                        SwipeController controller = swipeController;
                        String address = deviceAddress;
                        SwipeUtils.logDebug("CAFSwipeController", "enter connectDevice ......");
                        if (controller.paused) {
                            SwipeUtils.logDebug("CAFSwipeController", "return because isTransfering...");
                            return;
                        }
                        controller.paused = true;
                        if (!controller.adapter.isEnabled()) {
                            controller.listener.onResultCode(1003);
                            controller.paused = false;
                            return;
                        }
                        new Thread(new StartConnectTask(controller, address)).start();
                        return;
                    } else if (deviceType == 2 && deviceInfo.address.startsWith("04:23")) {
                        if (PosController.isConnected()) {
                            PosController.disconnect();
                        }
                        if (PosController.connect(deviceAddress).connected) {
                            statusText.setText("Device Connected");
                            if (PosController.isConnected()) {
                                ksn = PosController.readPosInfo().serialNumber;
                                new KeysDownloadTask().execute(ksn);
                            }
                        }
                    }
                }

            }
        }

        @Override
        public void onConnecting() {
            if (uiHandler != null) {
                statusText.setText("Device Connected");
                uiHandler.sendEmptyMessage(1001);
                readDeviceInfo();
            }
        }

        @Override
        public void onConnected() {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(1002);
            }
        }

        @Override
        public void onDisconnected() {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(1004);
            }
        }

        @Override
        public void onError() {
        }

        @Override
        public void onDataReceived(Map<String, String> map) {
            String ksn = map.get("KSN");
            if (AppUtil.isNotBlank(ksn)) {
                MATMKeyInjectionScreen.this.ksn = ksn;
                new KeysDownloadTask().execute(ksn);
            }
        }

        @Override
        public void onResultCode(int status) {
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    AppUtil.showToast(context, context.getString(R.string.toast_connect_success));
                    break;
                case 1002:
                    AppUtil.showToast(context, context.getString(R.string.toast_connect_fail));
                    break;
                case 1003:
                    AppUtil.showToast(context, context.getString(R.string.toast_no_connected));
                    break;
                case 1004:
                    AppUtil.showToast(context, context.getString(R.string.toast_device_disconnect));
                    break;
            }
        }
    };

    // Asks the swipe reader for its terminal info; the KSN in the reply starts the key download.
    private void readDeviceInfo() {
        SwipeController controller = swipeController;
        SwipeUtils.logDebug("CAFSwipeController", "enter getDeviceInfo ...202007272047");
        if (!controller.connected) {
            controller.listener.onError();
            return;
        }
        if (controller.paused) {
            controller.listener.onResultCode(1008);
            return;
        }
        controller.paused = true;
        BlueManager manager = controller.manager;
        Map map = StringHelper.createMap("BlueManager", "getDeviceInfo...");
        manager.nextSequence();
        manager.lastPacket = OrderPacketBuilder.buildPackage((char) 0xf1, (char) 0x01, manager.sequence, null);
        StringBuilder builder = StringHelper.startBuilder("sendMsg::");
        StringHelper.appendEncoded(manager.lastPacket, builder, "BlueManager");
        byte[] response = manager.sendBytes(manager.lastPacket, 0);
        StringHelper.appendEncoded(response, StringHelper.startBuilder("receiveRes::"), "BlueManager");
        Map resultMap;
        if (response == null) {
            resultMap = map;
            resultMap.put("0000", "0001");
        } else if (response.length == 2 && response[0] == 48 && response[1] == 55) {
            resultMap = map;
            resultMap.put("0000", "0002");
        } else if (response.length > 5) {
            byte first = response[4];
            byte second = response[5];
            if (first == 48 && second == 48) {
                map.put("0000", "0000");
                int dataLength = response.length - 6;
                byte[] data = new byte[dataLength];
                System.arraycopy(response, 6, data, 0, dataLength);
                Map tlvMap = SwipeUtils.tlvToMap(SwipeUtils.parseTlv(data));
                if (tlvMap != null && tlvMap.containsKey("01") && tlvMap.containsKey("06")) {
                    resultMap = map;
                    String serial = ((String) tlvMap.get("01")).replace("FF", "");
                    tlvMap.put("01", new String(SwipeUtils.bytesToChars(SwipeUtils.hexToBytes(serial))));
                    String ksnValue = ((String) tlvMap.get("06")).replace("FF", "");
                    tlvMap.put("06", new String(SwipeUtils.bytesToChars(SwipeUtils.hexToBytes(ksnValue))));
                    resultMap.putAll(tlvMap);
                } else {
                    resultMap = null;
                }
            } else if (first == 48 && second == 55) {
                resultMap = map;
                resultMap.put("0000", "0002");
            } else {
                resultMap = map;
                resultMap.put("0000", "0001");
            }
        } else {
            resultMap = map;
            resultMap.put("0000", "0001");
        }
        controller.paused = false;
        if (resultMap == null) {
            SwipeUtils.logDebug("CAFSwipeController", "getDeviceInfo...resMap is null");
            controller.listener.onResultCode(3003);
            return;
        }
        String code = (String) resultMap.get("0000");
        if ("0001".equals(code)) {
            controller.listener.onResultCode(1001);
            return;
        }
        if (!"0002".equals(code)) {
            HashMap infoMap = new HashMap<>();
            infoMap.put("TERMINALSN", resultMap.get("01"));
            infoMap.put("INIT", resultMap.get("02"));
            infoMap.put("KSN", resultMap.get("06"));
            infoMap.put("MPOS", resultMap.get("08"));
            infoMap.put("MPOS", resultMap.get("08"));
            String model = (String) resultMap.get("0C");
            if (model != null && model.length() != 0) {
                if (model.substring(0, 4).equals("4146")) {
                    controller.afModel = true;
                } else {
                    controller.afModel = false;
                }
            } else {
                controller.afModel = false;
            }
            controller.listener.onDataReceived(infoMap);
        }
    }

    final void downloadPuks() {
        for (int i = 0; i < pukKeys.length; i++) {
            String pukKey = pukKeys[i];

            PosController.processChipData(CommDefs.ListAction.ADD, ByteUtils.hexToBytes(pukKey));
        }
        if (!isFinishing()) {
            AppUtil.dismissLoadingDialog();
        }

        String serviceCode = "";
        if (transactionType != -1) {
            if (transactionType == Constants.CASH_WITHDRAWAL) {
                serviceCode = "cw";
            } else if (transactionType == Constants.CASH_DEPOSIT) {
                serviceCode = "cd";
            } else if (transactionType == Constants.BALANCE_ENQUIRY) {
                serviceCode = "bi";
            } else if (transactionType == Constants.CARD_ACTIVATION) {
                serviceCode = "ca";
            } else if (transactionType == Constants.CHANGE_PIN) {
                serviceCode = "pc";
            } else if (transactionType == Constants.PIN_RESET) {
                serviceCode = "rp";
            } else if (transactionType == Constants.MINI_STATEMENT) {
                serviceCode = "ms";
            }
            TxnLimitsReqModel limitsReqModel = new TxnLimitsReqModel();
            limitsReqModel.setService(serviceCode);
            limitsReqModel.setMerchantId(ErrorHolder.merchantMasterData.getId());
            new TxnLimitsTask().execute(limitsReqModel);
        }
    }


    public final class KeysDownloadTask extends AsyncTask<String, Object, Object> {
        @Override
        protected void onPreExecute() {
            ErrorHolder.errorMessage = "";

            if (!isFinishing()) {
                AppUtil.dismissLoadingDialog();
                AppUtil.showLoadingDialog(context);
            }
        }

        private Void fetchKeys(String... params) {
            try {

                String ksnNumber = params[0];
                String url = EldeVexUtils.getKeysUrl(ksnNumber);
                if (AppUtil.isNotBlank(url)) {
                    InputStream inputStream = ApiClient.get(url, context, imei, superMerchantId);
                    if (inputStream != null) {
                        KeysResponse response = (KeysResponse) AppUtil.parseStream(inputStream, KeysResponse.class, context);
                        if (response != null) {
                            if (response.isStatus()) {
                                KeysResponseModel keysTabModel = response.getData();
                                if (keysTabModel != null) {
                                    keysResponse = keysTabModel;
                                    ErrorHolder.keysData = keysTabModel;
                                }
                            } else {
                                ErrorHolder.errorMessage = response.getMessage();
                            }
                        } else {
                            ErrorHolder.errorMessage = getString(R.string.response_null);
                        }

                    } else {
                        ErrorHolder.errorMessage = getString(R.string.response_null);
                    }

                }

            } catch (Exception e) {
                if (!AppUtil.isNotBlank(ErrorHolder.errorMessage)) {
                    ErrorHolder.errorMessage = e.toString();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Object result) {

            boolean isSuccess = showMessageDialog();
            if (isSuccess) {
                if (!isFinishing()) {
                    AppUtil.dismissLoadingDialog();
                }

                if (keysResponse != null) {
                    if (deviceType == 2) {
                        byte[] tmk1 = ByteUtils.hexToBytesRange(keysResponse.getTmk(), 0, 16);
                        byte[] tmk2 = ByteUtils.hexToBytesRange(keysResponse.getTmk(), 16, 16);
                        byte[] tmk3 = ByteUtils.hexToBytesRange(keysResponse.getTmk(), 32, 6);
                        if (PosController.authenticate(CommDefs.KeyKind.KEK, CommDefs.KeyIndex.INDEX0, CommDefs.SwipeType.DOUBLE, tmk1, tmk2, tmk3).flag) {
                            String ipekKey = keysResponse.getIpek();
                            byte[] ipek = ByteUtils.hexToBytes(ipekKey);
                            byte[] ksn = ByteUtils.hexToBytes(keysResponse.getIpekKsn());
                            KeyLoadResult loadResult = PosController.loadKey(CommDefs.KeyIndex.INDEX0, ipek, ksn);
                            if (loadResult.flag) {
                                String kcv = ByteUtils.bytesToHex(loadResult.data);
                                KeyVerReqModel reqModel = new KeyVerReqModel();
                                reqModel.setIpek(ipekKey);
                                reqModel.setIpekKcv(kcv);
                                reqModel.setMposSerialNumber(MATMKeyInjectionScreen.this.ksn);
                                new KeyVerifyTask().execute(reqModel);

                            } else {
                                AppUtil.showToast(context, "Load Dukpt failed");
                                finish();
                            }
                        } else {
                            AppUtil.showToast(context, "Load Main Key failed");
                            finish();
                        }


                    } else if (deviceType == 1) {
                        String mainKey = keysResponse.getTmk();
                        SwipeController mainController = swipeController;
                        SwipeUtils.logDebug("CAFSwipeController", "enter importMainKey ......");
                        boolean sw;
                        if (!mainController.connected) {
                            mainController.listener.onError();
                            sw = false;
                        } else if (mainController.paused) {
                            mainController.listener.onResultCode(1008);
                            sw = false;
                        } else if (mainKey != null && mainKey.length() != 0) {
                            int keyLength = mainKey.length() / 2;
                            byte[] mainKeyBytes = new byte[keyLength];
                            byte[] decodedKey = SwipeUtils.hexToBytes(mainKey);
                            if (decodedKey != null) {
                                System.arraycopy(decodedKey, 0, mainKeyBytes, 0, keyLength);
                                mainController.paused = true;
                                BlueManager manager = mainController.manager;
                                manager.nextSequence();
                                byte[] payload = SwipeUtils.hexToBytes(BlueManager.wrapLongField("01", SwipeUtils.bytesToHex(mainKeyBytes)));
                                manager.lastPacket = OrderPacketBuilder.buildPackage((char) 0x1e, (char) 0x03, manager.sequence, payload);
                                byte[] reply = manager.sendBytes(manager.lastPacket, 0);
                                StringHelper.appendEncoded(reply, StringHelper.startBuilder("receiveRes::"), "BlueManager");
                                sw = BlueManager.checkResponse(reply, (char) 0x1e, (char) 0x03);
                                mainController.paused = false;
                            } else {
                                mainController.listener.onResultCode(2004);
                                sw = false;
                            }
                        } else {
                            mainController.listener.onResultCode(2004);
                            sw = false;
                        }
                        if (sw) {
                            String desKey = keysResponse.getDesKey();
                            String pinKey = keysResponse.getPinKey();
                            String macKey = keysResponse.getMacKey();
                            SwipeController workingController = swipeController;
                            SwipeUtils.logDebug("CAFSwipeController", "enter importWorkingKey ......");
                            boolean sWork;
                            // PIN, MAC and DES keys are sent together in one buffer, in that order
                            importWorking:
                            {
                                if (!workingController.connected) {
                                    workingController.listener.onError();
                                    sWork = false;
                                } else if (workingController.paused) {
                                    workingController.listener.onResultCode(1008);
                                    sWork = false;
                                } else {
                                    int pinLength = 0;
                                    int macLength = 0;
                                    int desLength = 0;
                                    byte[] pinBytes = null;
                                    byte[] macBytes = null;
                                    byte[] desBytes = null;
                                    if (pinKey != null) {
                                        pinLength = pinKey.length() / 2;
                                        if ((pinBytes = SwipeUtils.hexToBytes(pinKey)) == null) {
                                            workingController.listener.onResultCode(2004);
                                            sWork = false;
                                            break importWorking;
                                        }
                                    }
                                    if (macKey != null) {
                                        macLength = macKey.length() / 2;
                                        if ((macBytes = SwipeUtils.hexToBytes(macKey)) == null) {
                                            workingController.listener.onResultCode(2004);
                                            sWork = false;
                                            break importWorking;
                                        }
                                    }
                                    if (desKey != null) {
                                        desLength = desKey.length() / 2;
                                        if ((desBytes = SwipeUtils.hexToBytes(desKey)) == null) {
                                            workingController.listener.onResultCode(2004);
                                            sWork = false;
                                            break importWorking;
                                        }
                                    }
                                    if (desLength == 0 && pinLength == 0 && macLength == 0) {
                                        workingController.listener.onResultCode(2004);
                                        sWork = false;
                                    } else {
                                        int desOffset = pinLength + macLength;
                                        byte[] keyData = new byte[desOffset + desLength];
                                        if (pinLength != 0) {
                                            System.arraycopy(pinBytes, 0, keyData, 0, pinLength);
                                        }
                                        if (macLength != 0) {
                                            System.arraycopy(macBytes, 0, keyData, pinLength, macLength);
                                        }
                                        if (desLength != 0) {
                                            System.arraycopy(desBytes, 0, keyData, desOffset, desLength);
                                        }
                                        workingController.paused = true;
                                        BlueManager manager = workingController.manager;
                                        manager.nextSequence();
                                        byte[] payload = SwipeUtils.hexToBytes(BlueManager.wrapLongField("01", SwipeUtils.bytesToHex(keyData)));
                                        manager.lastPacket = OrderPacketBuilder.buildPackage((char) 0x1e, (char) 0x04, manager.sequence, payload);
                                        byte[] reply = manager.sendBytes(manager.lastPacket, 0);
                                        StringHelper.appendEncoded(reply, StringHelper.startBuilder("receiveRes::"), "BlueManager");
                                        sWork = BlueManager.checkResponse(reply, (char) 0x1e, (char) 0x04);
                                        workingController.paused = false;
                                    }
                                }
                            }
                            if (!sWork) {
                                AppUtil.showToast(context, "Import Working Key failed");
                                finish();
                            }
                        } else {
                            AppUtil.showToast(context, "Import Main Key failed");
                            finish();
                        }
                    }

                } else {
                    AppUtil.showAlertDialog(MATMKeyInjectionScreen.this, "Key Response model is null", true, true, false);
                }
            }
            super.onPostExecute(result);

        }

        @Override
        protected Object doInBackground(String... params) {
            return fetchKeys(params);
        }
    }

    public final class KeyVerifyTask extends AsyncTask<KeyVerReqModel, Object, Object> {
        @Override
        protected void onPreExecute() {
            ErrorHolder.errorMessage = "";

            if (!isFinishing()) {
                AppUtil.dismissLoadingDialog();
                AppUtil.showLoadingDialog(context);
            }
        }

        private Void verifyKey(KeyVerReqModel... params) {
            try {

                KeyVerReqModel keyVerReqModel = params[0];
                String request = gson.toJson(keyVerReqModel);
                String url = EldeVexUtils.getKeyVerUrl();
                if (AppUtil.isNotBlank(url) && AppUtil.isNotBlank(request)) {
                    InputStream inputStream = ApiClient.post(url, request, context, imei, superMerchantId);
                    if (inputStream != null) {
                        GeneralResponse generalResponse = (GeneralResponse) AppUtil.parseStream(inputStream, GeneralResponse.class, context);
                        if (generalResponse != null) {
                            if (!generalResponse.isStatus()) {
                                ErrorHolder.errorMessage = generalResponse.getMessage();
                            }
                        } else {
                            ErrorHolder.errorMessage = getString(R.string.response_null);
                        }
                    } else {
                        ErrorHolder.errorMessage = getString(R.string.response_null);
                    }
                }

            } catch (Exception e) {
                if (!AppUtil.isNotBlank(ErrorHolder.errorMessage)) {
                    ErrorHolder.errorMessage = e.toString();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Object result) {

            boolean isSuccess = showMessageDialog();
            if (isSuccess && !isFinishing()) {
                AppUtil.dismissLoadingDialog();
                new EmvAidTask().execute();
            }
            super.onPostExecute(result);

        }

        @Override
        protected Object doInBackground(KeyVerReqModel... params) {
            return verifyKey(params);
        }
    }


    public final class TxnLimitsTask extends AsyncTask<TxnLimitsReqModel, Object, Object> {
        @Override
        protected void onPreExecute() {
            ErrorHolder.errorMessage = "";

            if (!isFinishing()) {
                AppUtil.dismissLoadingDialog();
                AppUtil.showLoadingDialog(context);
            }
        }

        private Void fetchTxnLimits(TxnLimitsReqModel... params) {
            try {

                TxnLimitsReqModel txnLimitsReqModel = params[0];
                String request = gson.toJson(txnLimitsReqModel);
                String url = EldeVexUtils.getMicroAtmLimitsUrl();
                if (AppUtil.isNotBlank(url) && AppUtil.isNotBlank(request)) {
                    InputStream inputStream = ApiClient.post(url, request, context, imei, superMerchantId);
                    if (inputStream != null) {
                        TxnLimitsResponse response = (TxnLimitsResponse) AppUtil.parseStream(inputStream, TxnLimitsResponse.class, context);
                        if (response != null) {
                            if (response.isStatus()) {
                                TxnLimitsRespModel txnLimitsRespModel = response.getData();
                                if (txnLimitsRespModel != null) {
                                    ErrorHolder.txnLimits = txnLimitsRespModel;
                                } else {
                                    ErrorHolder.errorMessage = "No Limits";
                                }
                            } else {
                                ErrorHolder.errorMessage = response.getMessage();
                            }
                        } else {
                            ErrorHolder.errorMessage = getString(R.string.response_null);
                        }
                    } else {
                        ErrorHolder.errorMessage = getString(R.string.response_null);
                    }
                }

            } catch (Exception e) {
                if (!AppUtil.isNotBlank(ErrorHolder.errorMessage)) {
                    ErrorHolder.errorMessage = e.toString();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Object result) {

            boolean isSuccess = showMessageDialog();
            if (isSuccess) {
                if (deviceType == 2) {
                    if (!transactionInProgress) {

                        statusText.setText("Insert Card");
                        TransRequest request = new TransRequest();
                        request.header = 30;
                        request.printReceipt = true;

                        if (transactionType == Constants.CASH_WITHDRAWAL || transactionType == Constants.CASH_DEPOSIT) {

                            long amt = Long.parseLong(amount);
                            amt = amt * 100;
                            request.amount = amt;
                            request.extraData = "Amount : " + String.valueOf(request.amount);
                            request.funcType = CommDefs.FunctionType.FUNC_SALE;
                            request.customName = "";
                        } else {
                            request.funcType = CommDefs.FunctionType.FUNC_BALANCE;
                            request.customName = "Get card number";
                            request.amount = 0;
                        }


                        request.pinCapability = 6;

                        request.posEntry = 1;

                        request.extraFlag = 1;

                        request.customName = "";
                        if (transactionType == Constants.CASH_WITHDRAWAL) {
                            request.overrideCode = 1;
                        } else if (transactionType == Constants.BALANCE_ENQUIRY) {
                            request.overrideCode = 49;
                        } else {
                            request.overrideCode = 0;
                        }


                        List tlvData = new ArrayList<>();

                        tlvData.add(PosTags.TAG_EMV_TRANS_TYPE);
                        tlvData.add(PosTags.TAG_AMT_AUTH);
                        tlvData.add(PosTags.TAG_AMT_OTHER);
                        tlvData.add(PosTags.TAG_TRANS_DATE);
                        tlvData.add(PosTags.TAG_TRANS_TIME);
                        tlvData.add(PosTags.TAG_APP_SEL_FLAG);
                        tlvData.add(PosTags.TAG_FORCE_ONLINE_FLAG);
                        tlvData.add(PosTags.TAG_TERM_COUNTRY_CODE);
                        tlvData.add(PosTags.TAG_TRANS_CURR_CODE);
                        tlvData.add(PosTags.TAG_TRANS_CURR_EXP);
                        tlvData.add(PosTags.TAG_AMT_REFERENCE);
                        tlvData.add(PosTags.TAG_EMV_TRANS_CAT);
                        tlvData.add(PosTags.TAG_EC_MERCHANT_CATEGORY_CODE);
                        tlvData.add(PosTags.TAG_EC_MERCHANT_COUNTRY_CODE);
                        tlvData.add(PosTags.TAG_EC_MERCHANT_TYPE_INDICATOR);
                        tlvData.add(PosTags.TAG_FLOOR_LIMIT);
                        tlvData.add(PosTags.TAG_GET_DATA_FOR_PIN_TRY_COUNTER);
                        tlvData.add(PosTags.TAG_ACQUIER_ID);
                        tlvData.add(PosTags.TAG_EC_SINGLE_TRANS_LIMIT);
                        tlvData.add(PosTags.TAG_TERMINAL_TRANS_PROPERTIES);
                        tlvData.add(PosTags.TAG_STATUS_CHECK_SUPPORT);
                        tlvData.add(PosTags.TAG_APP_SEL_INDICATOR);
                        tlvData.add(PosTags.TAG_EC_RESET_THRESHOLD);

                        request.tlvData = tlvData;

                        // The reader waits here for the card and the PIN, so the call runs off the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final CardResult startEMVTransResult = PosController.executeTransaction(request);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (startEMVTransResult.resultCode.equals(CommDefs.ResultCode.NOERROR)) {
                                            switch (startEMVTransResult.cardType) {
                                                case 0:
                                                    AppUtil.showToast(context, getString(R.string.user_cancel));
                                                    finish();
                                                    break;
                                                case 5:
                                                    AppUtil.showToast(context, getString(R.string.timeout));
                                                    break;
                                                case 1:
                                                case 2:
                                                case 3:
                                                    StringBuilder results = new StringBuilder();
                                                    if (startEMVTransResult.cardType == 1) {
                                                        results.append("\ncardType:Mag Card");

                                                    } else if (startEMVTransResult.cardType == 2) {
                                                        results.append("\ncardType:IC Card");

                                                    } else if (startEMVTransResult.cardType == 3) {
                                                        results.append("\ncardType:RF Card");
                                                    }

                                                    if (cardDetails == null) {
                                                        cardDetails = new CardDetails();
                                                    }

                                                    if (AppUtil.isNotBlank(startEMVTransResult.pan)) {
                                                        cardDetails.setCardNumber(startEMVTransResult.pan);
                                                    }

                                                    if (AppUtil.isNotBlank(startEMVTransResult.panSn)) {
                                                        cardDetails.setPansn(startEMVTransResult.panSn);
                                                    }

                                                    if (AppUtil.isNotBlank(startEMVTransResult.track2)) {
                                                        cardDetails.setTrack2Data(startEMVTransResult.track2);
                                                    }

                                                    if (AppUtil.isNotBlank(startEMVTransResult.icData)) {
                                                        cardDetails.setChipData(startEMVTransResult.icData);
                                                    }

                                                    if (startEMVTransResult.cardType == 1) {
                                                        cardDetails.setPosEntryMode("801");
                                                    } else if (startEMVTransResult.cardType == 2) {
                                                        cardDetails.setPosEntryMode("051");
                                                    }

                                                    if (AppUtil.isNotBlank(startEMVTransResult.expData)) {
                                                        cardDetails.setExpiryDate(startEMVTransResult.expData);
                                                    }


                                                    if (transactionType == Constants.CASH_WITHDRAWAL || transactionType == Constants.CASH_DEPOSIT) {
                                                        double amt = Double.parseDouble(amount);
                                                        cardDetails.setAmount(amt);
                                                    }

                                                    if (AppUtil.isNotBlank(startEMVTransResult.pinBlock)) {
                                                        cardDetails.setPin(startEMVTransResult.pinBlock);
                                                    }

                                                    String mag_ksn = startEMVTransResult.magKsn;
                                                    String pin_ksn = startEMVTransResult.pinKsn;


                                                    if (AppUtil.isNotBlank(pin_ksn)) {
                                                        if (transactionType == Constants.CHANGE_PIN || transactionType == Constants.PIN_RESET) {
                                                            String cardNumber = startEMVTransResult.pan;
                                                            sendRequest(cardNumber, pin_ksn, mag_ksn);
                                                        } else {
                                                            sendPayment(pin_ksn, mag_ksn);
                                                        }
                                                    }


                                                    results.append("\npan:" + startEMVTransResult.pan);
                                                    results.append("\npansn:" + startEMVTransResult.panSn);
                                                    results.append("\npinBlock:" + startEMVTransResult.pinBlock);
                                                    results.append("\ntrack2:" + startEMVTransResult.track2);
                                                    results.append("\ntrack3:" + startEMVTransResult.track3);
                                                    results.append("\nicData:" + startEMVTransResult.icData);
                                                    results.append("\nexpData:" + startEMVTransResult.expData);
                                                    results.append("\nksn:" + startEMVTransResult.ksn);
                                                    results.append("\nmac_ksn:" + startEMVTransResult.macKsn);
                                                    results.append("\nmag_ksn:" + startEMVTransResult.magKsn);
                                                    results.append("\npin_ksn:" + startEMVTransResult.pinKsn);



                                                    break;
                                                case 4:
                                                    AppUtil.showToast(context, getString(R.string.need_insert_iccard));
                                                    finish();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {

                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }

            }
            if (!isFinishing()) {
                AppUtil.dismissLoadingDialog();
            }
            super.onPostExecute(result);

        }

        @Override
        protected Object doInBackground(TxnLimitsReqModel... params) {
            return fetchTxnLimits(params);
        }
    }


    private void sendPayment(String pin_ksn, String mag_ksn) {

        try {

            PosController.cancel();
            PosController.disconnect();

            MicroAtmPaymentReqModel microAtmPaymentReqModel = new MicroAtmPaymentReqModel();
            microAtmPaymentReqModel.setLatitude(latitude);
            microAtmPaymentReqModel.setLongitude(longitude);
            microAtmPaymentReqModel.setTxnId(txnId);

            if (ErrorHolder.txnLimits != null) {
                String authToken = ErrorHolder.txnLimits.getAuthToken();
                if (AppUtil.isNotBlank(authToken)) {
                    microAtmPaymentReqModel.setAuthToken(authToken);
                }
            }
            microAtmPaymentReqModel.setCardDetails(cardDetails);
            KeyInfo keyInfo = new KeyInfo();

            if (ErrorHolder.keysData != null) {
                String ipek = ErrorHolder.keysData.getIpek();
                if (AppUtil.isNotBlank(ipek)) {
                    keyInfo.setIpek(ipek);
                } else {
                }
            }

            if (AppUtil.isNotBlank(pin_ksn)) {

                if (transactionType == Constants.CHANGE_PIN || transactionType == Constants.PIN_RESET) {
                    if (AppUtil.isNotBlank(pinKsn)) {
                        keyInfo.setPinKsn(pinKsn);
                    }
                    keyInfo.setNewPinKsn(pin_ksn);
                } else {
                    keyInfo.setPinKsn(pin_ksn);
                }
            }

            if (AppUtil.isNotBlank(mag_ksn)) {
                keyInfo.setMagKsn(mag_ksn);
            }
            microAtmPaymentReqModel.setKeyInfo(keyInfo);
            if (AppUtil.isNotBlank(ksn)) {
                microAtmPaymentReqModel.setMposSerialNumber(ksn);
            }
            microAtmPaymentReqModel.setRequestRemarks(remarks);

            String merchantId = settings.preferences.get("MERCHANT_ID");
            if (AppUtil.isNotBlank(merchantId)) {
                microAtmPaymentReqModel.setMerchantTransactionId(merchantId);
            }
            microAtmPaymentReqModel.setPhoneNumber(mobileNumber);
            if (AppUtil.isNotBlank(imei)) {
                microAtmPaymentReqModel.setDeviceImei(imei);
            }


            new PaymentTask().execute(microAtmPaymentReqModel);


        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    final class PaymentTask extends AsyncTask<MicroAtmPaymentReqModel, Object, Object> {
        @Override
        protected void onPreExecute() {
            transactionInProgress = true;
            statusText.setText("Processing...");
            if (!isFinishing()) {
                AppUtil.dismissLoadingDialog();
                ErrorHolder.errorMessage = "";
                AppUtil.showLoadingDialog(context);
            }
        }

        private Object submitPayment(MicroAtmPaymentReqModel... params) {
            try {

                MicroAtmPaymentReqModel microAtmPaymentReqModel = params[0];
                String url = "";
                switch (transactionType) {
                    case 2:
                        url = EldeVexUtils.getMicroAtmCwUrl();
                        break;
                    case 3:
                        url = EldeVexUtils.getMicroAtmCdUrl();
                        break;
                    case 4:
                        url = EldeVexUtils.getMicroAtmBiUrl();
                        break;
                    case 7:
                        url = EldeVexUtils.getMicroAtmMsUrl();
                        break;
                    case 8:
                        url = EldeVexUtils.getMicroAtmChangePinUrl();
                        break;
                    case 9:
                        url = EldeVexUtils.getMicroAtmCardActivationUrl();
                        break;
                    case 10:
                        url = EldeVexUtils.getMicroAtmPinResetUrl();
                        break;
                }
                String request = gson.toJson(microAtmPaymentReqModel);
                if (AppUtil.isNotBlank(request)) {
                    MicroAtmTransactionResponse paymentResponse = (MicroAtmTransactionResponse) ApiClient.postForObject(url, request, context, MicroAtmTransactionResponse.class, imei, superMerchantId);
                    if (paymentResponse != null) {
                        if (paymentResponse.getStatusCode() == Constants.ERROR_INVAILD_SESSION_STATUS_CODE) {
                            timedOut = true;
                            ErrorHolder.errorMessage = paymentResponse.getMessage();
                        } else {
                            gson.toJson(paymentResponse);
                            ErrorHolder.transactionResponse = paymentResponse;
                        }
                    } else {
                        if (!AppUtil.isNotBlank(ErrorHolder.errorMessage)) {
                            ErrorHolder.errorMessage = getString(R.string.response_null);
                        }
                    }
                }

            } catch (Exception e) {
                if (!AppUtil.isNotBlank(ErrorHolder.errorMessage)) {
                    ErrorHolder.errorMessage = e.toString();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Object result) {

            if (!isFinishing()) {
                if (transactionType == Constants.CASH_WITHDRAWAL && ErrorHolder.errorMessage.equals(context.getString(R.string.timeout))) {
                    transactionInProgress = true;
                    timer = new StatusPollTimer();
                    timer.start();
                } else {
                    if (AppUtil.isNotBlank(ErrorHolder.errorMessage) && !ErrorHolder.errorMessage.equals(context.getString(R.string.timeout))) {

                        AppUtil.dismissLoadingDialog();
                        transactionInProgress = false;
                        finishWithMessage(ErrorHolder.errorMessage);
                    } else {
                        transactionInProgress = false;
                        AppUtil.dismissLoadingDialog();
                        Intent output = new Intent();

                        boolean transStatus = false;
                        String message = "";
                        double transAmount = 0;
                        String rrn = "";
                        double balanceAmount = 0;
                        String transType = "";
                        String fpTransId = "";
                        String cardType = "";
                        String bankName = "";
                        String cardNumber = "";
                        String terminalId = "";


                        if (ErrorHolder.transactionResponse != null) {
                            transStatus = ErrorHolder.transactionResponse.isStatus();
                            message = ErrorHolder.transactionResponse.getMessage();
                            MicroAtmTransactionPrintModel printModel = ErrorHolder.transactionResponse.getData();
                            if (printModel != null) {
                                transAmount = printModel.getTransactionAmount();
                                rrn = printModel.getBankRRN();
                                balanceAmount = printModel.getBalanceAmount();
                                transType = printModel.getTransactionType();
                                fpTransId = printModel.getFpTransactionId();
                                cardType = printModel.getCardType();
                                bankName = printModel.getBankName();
                                cardNumber = printModel.getCardNumber();
                                terminalId = printModel.getTerminalId();

                                if (transactionType == Constants.MINI_STATEMENT) {

                                    List list = printModel.getMiniStatementStructureModel();
                                    if (AppUtil.isNotEmpty((ArrayList) list)) {
                                        output.putParcelableArrayListExtra("LIST", (ArrayList) list);
                                    }
                                }


                            }
                        }


                        output.putExtra("TRANS_STATUS", transStatus);
                        output.putExtra("MESSAGE", message);
                        output.putExtra("TRANS_AMOUNT", transAmount);
                        output.putExtra("BALANCE_AMOUNT", balanceAmount);
                        output.putExtra("RRN", rrn);
                        output.putExtra("TRANS_TYPE", transType);
                        output.putExtra("TYPE", transactionType);
                        output.putExtra("TXN_ID", txnId);
                        output.putExtra("FP_TRANS_ID", fpTransId);
                        output.putExtra("CARD_NAME", cardNumber);
                        output.putExtra("BANK_NAME", bankName);
                        output.putExtra("CARD_TYPE", cardType);
                        output.putExtra("TERMINAL_ID", terminalId);

                        if (AppUtil.isNotBlank(message)) {
                            setResult(RESULT_OK, output);
                        } else {
                            setResult(RESULT_CANCELED, output);
                        }

                        ErrorHolder.transactionResponse = null;
                        finish();
                    }
                }
            }
            super.onPostExecute(result);

        }

        @Override
        protected Object doInBackground(MicroAtmPaymentReqModel... params) {
            return submitPayment(params);
        }
    }


    private void sendRequest(String cardNumber, String pin_ksn, String mag_ksn) {

        this.statusText.setText("Enter Pin");
        this.pinKsn = pin_ksn;
        // The cardholder types the new PIN on the reader, so the call runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CardInfoResult resSendCardNumber = PosController.sendRequest(cardNumber);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resSendCardNumber.resultCode == CommDefs.ResultCode.NOERROR) {
                            if (resSendCardNumber.status.equals(CommDefs.OpStatus.OK)) {
                                byte[] newPinBlock = resSendCardNumber.data;
                                String hexNewPinBlock = ByteUtils.bytesToHex(newPinBlock);
                                cardDetails.setNewPin(hexNewPinBlock);
                                sendPayment(ByteUtils.bytesToHex(resSendCardNumber.extra), mag_ksn);
                            } else if (resSendCardNumber.status.equals(CommDefs.OpStatus.CANCEL)) {
                                finishWithMessage(getString(R.string.user_cancel));
                            } else if (resSendCardNumber.status.equals(CommDefs.OpStatus.TIMEOUT)) {
                                finishWithMessage(getString(R.string.timeout));
                            }

                        } else if (resSendCardNumber.resultCode == CommDefs.ResultCode.TIMEOUT) {

                            finishWithMessage(getString(R.string.timeout));
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        discoverableRequested = false;

        if (deviceType == 1) {
            if (swipeController.connected) {
                SwipeController controller = swipeController;
                SwipeUtils.logDebug("CAFSwipeController", "enter disconnectDevice ......");
                SwipeUtils.logDebug("CAFSwipeController", "enter disconnectDevice mBlueManager is " + controller.manager);
                if (controller.manager != null) {
                    SwipeUtils.logDebug("CAFSwipeController", "mBlueManager != null");
                    controller.manager.disconnect();
                    controller.manager.connection.socket.close();
                    controller.manager.connection.ready = false;
                }
            }
        } else if (deviceType == 2) {
            PosController.disconnect();
        }

        if (this.scanning) {
            this.scanning = false;
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
            SwipeUtils.logDebug("CAFSwipeController", "enter stopScanDevice ......");
            BlueManager manager = this.swipeController.manager;
            if (manager != null) {
                manager.stopDiscovery();
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (swipeController != null) {
            SwipeController controller = swipeController;
            controller.paused = false;
            controller.items.clear();
            controller.currentRequest = null;
            controller.currentResponse = null;
            controller.currentIndex = 0;
            controller.currentKey = null;
            controller.currentTask = null;
            BlueManager manager = controller.manager;
            SwipeUtils.logDebug("BlueManager", "blueManager is onDestroy...");
            manager.unregisterReceiver();
            if (manager.discovering) {
                manager.stopDiscovery();
            }
            BlueManager.instance = null;
            controller.manager = null;
            controller.adapter = null;
            controller.context = null;
            swipeController = null;
        }

        if (deviceType == 2) {
            PosController.close();
        }
        try {
            if (!isFinishing()) {
                AppUtil.dismissLoadingDialog();
            }

        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (swipeController == null) {
            swipeController = new SwipeController(this.getApplicationContext(), deviceCallback);
        }

        if (deviceType == 2) {
            PosController.initialize(this, CommDefs.DriverType.BLUETOOTH);
        }
        if (bluetoothAdapter == null) {
            Toast.makeText(this.getApplicationContext(), R.string.tip_no_device_found, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            if (!discoverableRequested) {
                discoverableRequested = true;
                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                startActivity(discoverableIntent);
            }
        } else {
            if (!scanning) {
                scanning = true;
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                SwipeController controller = this.swipeController;
                SwipeUtils.logDebug("CAFSwipeController", "enter startScanDevice ......");
                BluetoothAdapter adapter = controller.adapter;
                if (adapter != null) {
                    if (!adapter.isEnabled()) {
                        SwipeUtils.logDebug("CAFSwipeController", "please Open blueTooth...");
                        controller.listener.onResultCode(1003);
                        return;
                    }
                    controller.listener.onReady();
                    BlueManager.setConnectedDevice(controller.manager, null);
                    BlueManager manager = controller.manager;
                    List devices = manager.devices;
                    if (devices != null) {
                        devices.clear();
                    }
                    manager.discovering = true;
                    SwipeUtils.logDebug("BlueManager", "\u6b63\u5728\u641c\u7d22>>>\u84dd\u7259\u7248\u672c:3.0");
                    manager.adapter.startDiscovery();
                }
            }

        }
    }

    public final class EmvAidTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            ErrorHolder.errorMessage = "";

            if (!isFinishing()) {
                AppUtil.dismissLoadingDialog();
                AppUtil.showLoadingDialog(context);
            }
        }

        private Void fetchEmvAids(Object... objects) {
            try {

                int merchantId = ErrorHolder.merchantMasterData.getId();
                MicroAtmManufacturerReqModel manufacturerReqModel = new MicroAtmManufacturerReqModel();
                manufacturerReqModel.setMerchantId(merchantId);
                String request = gson.toJson(manufacturerReqModel);
                String url = EldeVexUtils.getMicroAtmEmvAidUrl();
                if (AppUtil.isNotBlank(url) && AppUtil.isNotBlank(request)) {
                    InputStream inputStream = ApiClient.post(url, request, context, imei, superMerchantId);
                    if (inputStream != null) {
                        EmvAidParamsResponse response = (EmvAidParamsResponse) AppUtil.parseStream(inputStream, EmvAidParamsResponse.class, context);
                        if (response != null) {
                            if (response.isStatus()) {
                                EmvAidParamsRespModel emvAidParamsRespModel = response.getData();

                                if (emvAidParamsRespModel != null) {
                                    emvAidParams = emvAidParamsRespModel;
                                } else {
                                    ErrorHolder.errorMessage = getString(R.string.response_null);
                                }

                            } else {
                                ErrorHolder.errorMessage = response.getMessage();
                            }
                        } else {
                            ErrorHolder.errorMessage = getString(R.string.response_null);
                        }
                    } else {
                        ErrorHolder.errorMessage = getString(R.string.response_null);
                    }
                }

            } catch (Exception e) {
                if (!AppUtil.isNotBlank(ErrorHolder.errorMessage)) {
                    ErrorHolder.errorMessage = e.toString();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Object result) {

            boolean isSuccess = showMessageDialog();
            if (isSuccess && !isFinishing()) {
                AppUtil.dismissLoadingDialog();

                String emvParams = emvAidParams.getEmvParams();
                if (AppUtil.isNotBlank(emvParams)) {
                    boolean isEmvTag = PosController.setEmvParam(emvParams);
                    if (isEmvTag) {
                        AppUtil.storeWithToday(context, "EMV_TAG_PREF");
                        AppUtil.showLoadingDialog(context);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                List<String> aids = emvAidParams.getAids();
                                if (AppUtil.isNotEmpty((ArrayList<String>) aids)) {
                                    for (int i = 0; i < aids.size(); i++) {
                                        String emvTag = aids.get(i);

                                        PosController.processTrackData(CommDefs.AppointmentOp.ADD, ByteUtils.hexToBytes(emvTag));
                                    }
                                }
                                AppUtil.storeWithToday(context, "DOWNLOAD_AID_PREF");
                                if (!isFinishing()) {
                                    AppUtil.dismissLoadingDialog();
                                }

                                downloadPuks();
                            }
                        });
                    } else {
                        AppUtil.showToast(context, "Set Emv Tag failed");
                        finish();
                    }
                }

            }
            super.onPostExecute(result);

        }

        @Override
        protected Object doInBackground(Object... params) {
            return fetchEmvAids(params);
        }
    }

    public final void finishWithMessage(String message) {
        Intent output = new Intent();
        output.putExtra("TRANS_STATUS", false);
        output.putExtra("MESSAGE", message);
        output.putExtra("TXN_ID", txnId);
        if (AppUtil.isNotBlank(message)) {
            setResult(RESULT_OK, output);
        } else {
            setResult(RESULT_CANCELED, output);
        }

        ErrorHolder.transactionResponse = null;
        finish();
    }


    public final class StatusPollTimer extends CountDownTimer {

        public StatusPollTimer() {
            super(timeoutMillis, tickMillis);
        }

        @Override
        public void onFinish() {
            StatusReqModel reqModel = new StatusReqModel();
            reqModel.setMerchantLoginId(merchantUserId);
            reqModel.setMerchantTranId(txnId);
            reqModel.setSuperMerchantId(superMerchantId);
            new StatusCheckTask().execute(reqModel);

        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    final class StatusCheckTask extends AsyncTask<StatusReqModel, Object, Object> {
        @Override
        protected void onPreExecute() {
            transactionInProgress = true;
            statusText.setText("Processing...");
            if (!isFinishing()) {
                AppUtil.dismissLoadingDialog();
                ErrorHolder.errorMessage = "";
                AppUtil.showLoadingDialog(context);
            }
        }

        private Object checkStatus(StatusReqModel... params) {
            try {

                StatusReqModel reqModel = params[0];
                String url = "https://api.example/fpcardwebservice/api/ma/statuscheck/internal/cw";
                String request = gson.toJson(reqModel);
                if (AppUtil.isNotBlank(request)) {
                    MicroAtmTransactionResponse statusResponse = (MicroAtmTransactionResponse) ApiClient.postForObject(url, request, context, MicroAtmTransactionResponse.class, imei, superMerchantId);
                    if (statusResponse != null) {
                        if (statusResponse.getStatusCode() == Constants.ERROR_INVAILD_SESSION_STATUS_CODE) {
                            timedOut = true;
                            ErrorHolder.errorMessage = statusResponse.getMessage();
                        } else {
                            gson.toJson(statusResponse);
                            ErrorHolder.transactionResponse = statusResponse;
                        }
                    } else {
                        if (!AppUtil.isNotBlank(ErrorHolder.errorMessage)) {
                            ErrorHolder.errorMessage = getString(R.string.response_null);
                        }
                    }
                }

            } catch (Exception e) {
                if (!AppUtil.isNotBlank(ErrorHolder.errorMessage)) {
                    ErrorHolder.errorMessage = e.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            if (!isFinishing()) {
                AppUtil.dismissLoadingDialog();
            }
            timer.cancel();
            transactionInProgress = false;
            if (AppUtil.isNotBlank(ErrorHolder.errorMessage)) {
                finishWithMessage(ErrorHolder.errorMessage);
            } else {
                Intent send = new Intent();
                String message = "";
                boolean transStatus = false;

                double transAmount = 0;

                double balanceAmount = 0;
                String transType = "";
                String rrnNo = "";
                String eldevexTransactionId = "";
                String bankName = "";
                String cardName = "";
                String cardType = "";
                String terminalId = "";
                if (ErrorHolder.transactionResponse != null) {
                    transStatus = ErrorHolder.transactionResponse.isStatus();
                    message = ErrorHolder.transactionResponse.getMessage();
                    MicroAtmTransactionPrintModel transactionPrintModel = ErrorHolder.transactionResponse.getData();
                    if (transactionPrintModel != null) {
                        transAmount = transactionPrintModel.getTransactionAmount();
                        rrnNo = transactionPrintModel.getBankRRN();
                        balanceAmount = transactionPrintModel.getBalanceAmount();
                        transType = transactionPrintModel.getTransactionType();
                        eldevexTransactionId = transactionPrintModel.getFpTransactionId();
                        cardType = transactionPrintModel.getCardType();
                        bankName = transactionPrintModel.getBankName();
                        cardName = transactionPrintModel.getCardNumber();
                        terminalId = transactionPrintModel.getTerminalId();


                        if (transactionType == Constants.MINI_STATEMENT) {
                            List list = transactionPrintModel.getMiniStatementStructureModel();
                            if (AppUtil.isNotEmpty((ArrayList) list)) {
                                send.putParcelableArrayListExtra("LIST", (ArrayList) list);
                            }
                        }

                    }
                }
                send.putExtra("TRANS_STATUS", transStatus);
                send.putExtra("MESSAGE", message);
                send.putExtra("TRANS_AMOUNT", transAmount);

                send.putExtra("BALANCE_AMOUNT", balanceAmount);

                send.putExtra("RRN", rrnNo);
                send.putExtra("TRANS_TYPE", transType);

                send.putExtra("TYPE", transactionType);

                send.putExtra("TXN_ID", txnId);
                send.putExtra("FP_TRANS_ID", eldevexTransactionId);

                send.putExtra("CARD_NAME", cardName);

                send.putExtra("BANK_NAME", bankName);

                send.putExtra("CARD_TYPE", cardType);

                send.putExtra("TERMINAL_ID", terminalId);

                if (AppUtil.isNotBlank(message)) {
                    setResult(RESULT_OK, send);
                } else {
                    setResult(RESULT_CANCELED, send);
                }

                ErrorHolder.transactionResponse = null;
                finish();
            }
            super.onPostExecute(result);

        }

        @Override
        protected Object doInBackground(StatusReqModel... params) {
            return checkStatus(params);
        }
    }
}
