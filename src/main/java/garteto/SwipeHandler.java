package garteto;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public final class SwipeHandler extends Handler {
    public final SwipeController controller;

    public SwipeHandler(SwipeController controller) {
        this.controller = controller;
    }

    public final void handleMessage(Message msg) {
        Map<String, String> tMap;
        String status;
        Map<String, String> error;
        String dataStr;
        switch (msg.what) {
            case 1001:
                controller.paused = false;
                controller.listener.onConnecting();
                break;
            case 1002:
                controller.paused = false;
                controller.listener.onStop();
                break;
            case 1003:
                controller.paused = false;
                controller.listener.onError();
                break;
            case 1004:
                controller.paused = false;
                SwipeUtils.logDebug("CAFSwipeController", "AFConstant.STATE_DISCONNECTED");
                controller.listener.onDisconnected();
                break;
            case 1063:
                SwipeUtils.logDebug("CAFSwipeController", "AFConstant.STATE_SCAN_SUCCESS");
                controller.listener.onDevicesFound(controller.devices);
                break;
            case 1064:
                SwipeUtils.logDebug("CAFSwipeController", "AFConstant.STATE_SCAN_OVER");
                controller.listener.onStop();
                break;
            case 1065:
                new Thread(new ResetTask(this)).start();
                break;
            case 1066:
                new Thread(new SendOrderTask(this)).start();
                break;
            case 1014:
                controller.paused = false;
                dealOpenDevice(controller.responseData);
                break;
            case 1021:
                controller.paused = true;
                new Thread(new CardNumberTask(this)).start();
                break;
            case 1025:
                controller.paused = true;
                new Thread(new PbocStandTransTask(this)).start();
                break;
            case 1069:
                controller.paused = true;
                new Thread(new StandTransTask(this)).start();
                break;
            case 1028:
                controller.paused = false;
                tMap = controller.responseData;
                SwipeUtils.logDebug("CAFSwipeController", "dealPBOCTransTwoTLV...");
                status = tMap.get("0000");
                if("0001".equals(status)) {
                    controller.listener.onResultCode(1001);
                } else if("0002".equals(status)) {
                } else if("0003".equals(status)) {
                    controller.listener.onResultCode(2006);
                } else {
                    String sw = "";
                    if(tMap.containsKey("DF75")) {
                        sw = tMap.get("DF75");
                        if(sw != null)
                            if(sw.equals("01") || sw.equals("02") || sw.equals("04")) {
                            } else if(sw.equals("05")) {
                                controller.listener.onResultCode(1005);
                            } else {
                                controller.listener.onResultCode(1006);
                            }
                    } else {
                        controller.listener.onResultCode(2008);
                    }
                }
                break;
            case 1026:
                controller.paused = false;
                Map TLVDATAmap = controller.responseData;
                error = null;
                Map<String, String> map = StringHelper.createMap("CAFSwipeController", "dealPBOCTransTLV...");
                status = (String) TLVDATAmap.get("0000");
                if("0001".equals(status)) {
                    controller.listener.onResultCode(1001);
                } else if("0002".equals(status)) {
                } else if("0003".equals(status)) {
                    controller.listener.onResultCode(2006);

                } else {
                    String TLVDATA = (String) TLVDATAmap.get("57");
                    if(TLVDATA != null) {
                        map.put("TRACK2LENGTH", String.valueOf(TLVDATA.length()));
                        map.put("TRACK2", TLVDATA);
                        if ((TLVDATA = (String) TLVDATAmap.get("5A")) != null) {
                            controller.lastAddress = TLVDATA.replaceAll("F", "");
                            if ("".equals(controller.lastAddress)) {
                                controller.listener.onResultCode(1002);
                                controller.signatureData = null;
                                break;
                            }
                            map.put("CARDNUMBER", controller.lastAddress);
                        }
                        if ((TLVDATA = (String) TLVDATAmap.get("5F34")) != null && !"".equals(TLVDATA)) {
                            map.put("CRDSQN", TLVDATA);
                        } else {
                            map.put("CRDSQN", "00");
                        }
                        if ((TLVDATA = (String) TLVDATAmap.get("5F24")) != null && !"".equals(TLVDATA)) {
                            map.put("EXPIRED", TLVDATA);
                        } else {
                            map.put("EXPIRED", "00");
                        }
                        if ((TLVDATA = (String) TLVDATAmap.get("DF75")) != null) {
                            if ("09".equals(TLVDATA)) {
                                String region_55_Str = (String) TLVDATAmap.get("55");
                                SwipeUtils.logDebug("CAFSwipeController", "region_55_Str::" + region_55_Str);

                                map.put("ICDATA", region_55_Str);
                                map.put("NEEDPIN", "01");
                                error = map;
                            } else if ("03".equals(TLVDATA)) {
                                String region_55_Str = (String) TLVDATAmap.get("55");
                                SwipeUtils.logDebug("CAFSwipeController", "region_55_Str::" + region_55_Str);

                                map.put("ICDATA", new String(SwipeUtils.bytesToChars(SwipeUtils.hexToBytes(region_55_Str))));
                                map.put("NEEDPIN", "00");
                                error = map;
                            } else if ("02".equals(TLVDATA)) {

                                controller.listener.onResultCode(1004);
                            } else if ("05".equals(TLVDATA)) {
                                controller.listener.onResultCode(1005);
                            } else {
                                controller.listener.onResultCode(1006);
                            }
                        } else {
                            error = map;
                        }
                    } else {
                        controller.listener.onResultCode(2002);
                    }
                }
                controller.signatureData = error;
                if (controller.signatureData != null) {
                    controller.signatureData.put("ICCARDFLAG", "01");

                    break;
                }

                break;
            case 1022:
                controller.paused = false;
                Map swipeDATAmap = controller.responseData;
                Map<String, String> trackMap = new HashMap<>();
                error = null;
                SwipeUtils.logDebug("CAFSwipeController", "getTrackInfoTLV...");
                status = (String) swipeDATAmap.get("0000");
                if ("0001".equals(status)) {
                    controller.listener.onResultCode(1001);
                } else if ("0002".equals(status)) {
                } else if ("0003".equals(status)) {
                    controller.listener.onResultCode(2005);
                } else if ("0005".equals(status)) {
                } else {
                    dataStr = (String) swipeDATAmap.get("01");
                    if (dataStr != null && "00".equals(dataStr)) {
                        dataStr = (String) swipeDATAmap.get("05");
                        if (dataStr != null) {
                            controller.lastAddress = dataStr.replaceAll("F", "");
                            trackMap.put("CARDNUMBER", controller.lastAddress);
                            dataStr = (String) swipeDATAmap.get("06");
                            if (dataStr != null) {
                                trackMap.put("EXPIRED", dataStr);
                                String NUMBER = (String) swipeDATAmap.get("08");
                                if (NUMBER == null || NUMBER.length() == 0 || "00".equals(NUMBER) || "FF".equals(NUMBER)) {
                                    controller.listener.onResultCode(2002);
                                } else {
                                    dataStr = (String) swipeDATAmap.get("0A");
                                    if (dataStr != null && dataStr.length() > 0) {
                                        trackMap.put("TRACK2", dataStr);
                                        trackMap.put("TRACK2LENGTH", String.valueOf(dataStr.length()));
                                    }
                                    dataStr = (String) swipeDATAmap.get("0B");
                                    if (dataStr != null) {
                                        trackMap.put("TRACK3", dataStr);
                                        trackMap.put("TRACK3LENGTH", String.valueOf(dataStr.length()));
                                    }
                                    error = trackMap;
                                    error.put("NEEDPIN", "01");
                                }
                            } else {
                                controller.listener.onResultCode(1002);
                            }
                        } else {
                            controller.listener.onResultCode(1002);
                        }
                    } else {
                        controller.listener.onResultCode(1002);
                    }
                }
                controller.signatureData = error;
                if (controller.signatureData != null) {
                    break;
                }

                break;
            case 1032:
                controller.paused = false;
                tMap = controller.responseData;
                SwipeUtils.logDebug("CAFSwipeController", "dealPinBlock...");
                if (tMap == null) {
                    controller.listener.onResultCode(1001);
                    break;
                }
                Map<String, String> pinMap = new HashMap<>();
                status = tMap.get("0000");
                if ("0001".equals(status)) {
                    controller.listener.onResultCode(1001);
                } else if (!"0002".equals(status) && !"0006".equals(status) && !"0007".equals(status)) {
                    String pinBlock = tMap.get("01");
                    if (pinBlock == null) {
                        controller.listener.onResultCode(1001);
                    } else {
                        pinMap.put("PINBLOCK", pinBlock);
                        controller.listener.onDataReceived(pinMap);
                    }
                }
                break;
            case 1068:
                controller.paused = false;
                tMap = controller.responseData;
                SwipeUtils.logDebug("CAFSwipeController", "dealMoneyBlock...");
                status = tMap.get("0000");
                if ("0001".equals(status)) {
                    controller.listener.onResultCode(1001);
                } else if (!"0002".equals(status) && !"0006".equals(status) && tMap.get("01") == null) {
                    controller.listener.onResultCode(1001);
                }
                break;
            case 1070:
                controller.paused = false;
                controller.listener.onResultCode(3001);
                break;
            case 1071:
                controller.paused = false;
                break;
            case 1072:
                controller.paused = false;
                controller.listener.onResultCode(1001);
                break;
            case 1073:
                controller.paused = false;
                tMap = controller.responseData;
                SwipeUtils.logDebug("CAFSwipeController", "dealGetESignatureLength...");
                status = tMap.get("0000");
                if ("0001".equals(status)) {
                    controller.listener.onResultCode(1001);
                    break;
                }
                if (!"0002".equals(status) && !"0006".equals(status) && !"0007".equals(status)) {
                    dataStr = tMap.get("01");
                    if (dataStr != null && dataStr.length() != 0 && dataStr.length() <= 4) {
                        int dataLen = Integer.parseInt(dataStr, 16);
                        SwipeUtils.logDebug("CAFSwipeController",
                                "dealGetESignatureLength...iDataLen = " + dataLen);
                        // the signature is read in blocks of 200
                        int blockCount = dataLen / 200;
                        int lastBlockLen = dataLen % 200;
                        String signature = "";
                        int block;
                        for (block = 0; block < blockCount; block++) {
                            BlueManager blueManager = controller.manager;
                            if (blueManager == null) {
                                SwipeUtils.logError("CAFSwipeController",
                                        "dealGetESignatureLength... mBlueManager is null");
                                return;
                            }
                            controller.responseData = blueManager.getESignatureData(block * 200, 200);
                            if (!"0000".equals(controller.responseData.get("0000"))) {
                                controller.listener.onResultCode(1001);
                                return;
                            }
                            signature = StringHelper.startBuilder(signature).append(controller.responseData.get("01")).toString();
                        }
                        if (lastBlockLen > 0) {
                            BlueManager blueManager = controller.manager;
                            if (blueManager == null) {
                                SwipeUtils.logError("CAFSwipeController",
                                        "dealGetESignatureLength... mBlueManager is null");
                                return;
                            }
                            controller.responseData = blueManager.getESignatureData(block * 200, lastBlockLen);
                            if (!"0000".equals(controller.responseData.get("0000"))) {
                                controller.listener.onResultCode(1001);
                                return;
                            }
                            signature = StringHelper.startBuilder(signature).append(controller.responseData.get("01")).toString();
                        }
                        if (signature.length() <= 0) {
                            SwipeUtils.logError("CAFSwipeController",
                                    "dealGetESignatureLength... error,signatureData::" + signature);
                            controller.listener.onResultCode(1001);
                            return;
                        }
                        Map<String, String> signatureMap = new HashMap<>();
                        signatureMap.put("SIGNATURE", signature);
                        controller.listener.onDataReceived(signatureMap);
                    } else {
                        controller.listener.onResultCode(4001);
                    }
                }
                break;
            case 1074:
                SwipeUtils.logDebug("CAFSwipeController", "responseDataMap...");
                status = controller.responseData.get("0000");
                if ("0001".equals(status)) {
                    controller.listener.onResultCode(1001);
                }
                break;
            case 1067:
                break;
        }
    }

    private void dealOpenDevice(Map<String, String> tMap) {
        SwipeUtils.logDebug("CAFSwipeController", "dealOpenDevice...");
        if (tMap == null) {
            SwipeUtils.logDebug("CAFSwipeController", "dealOpenDevice...tMap is null");
            controller.listener.onResultCode(1001);
            return;
        }
        String status = tMap.get("0000");
        if ("0001".equals(status)) {
            controller.listener.onResultCode(1001);
            return;
        }
        if (!"0002".equals(status) && !"0006".equals(status) && !"0007".equals(status)) {
            String mode = tMap.get("01");
            if (mode != null) {
                // the first character selects how the card is read next
                if (mode.charAt(0) == '\u0002') {
                    controller.cardMode = CardMode.IC;
                    if (!controller.paused) {
                        controller.handler.sendEmptyMessage(1025);
                    }
                } else if (mode.charAt(0) == '\u0001') {
                    controller.cardMode = CardMode.MAGNETIC;
                    if (!controller.paused) {
                        controller.handler.sendEmptyMessage(1021);
                    }
                } else if (mode.charAt(0) == '\u0003') {
                    controller.cardMode = CardMode.CONTACTLESS;
                    if (!controller.paused) {
                        controller.handler.sendEmptyMessage(1069);
                    }
                } else {
                    controller.listener.onResultCode(1001);
                }
            }
            String version = tMap.get("02");
            if (version != null) {
                DeviceInfo.version = version;
            }
        }
    }
}
