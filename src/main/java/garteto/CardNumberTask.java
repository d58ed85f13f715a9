/*
 * Runs on a worker thread to read card data from the reader. It builds a hex request from two
 * wrapped fields, packs it with the manager's sequence number and sends it. The reply is reduced
 * to a status under key "0000", with TLV entries added on success. The result goes into the
 * controller's responseData, and message 1022 is then posted so the handler can read it.
 */
package garteto;

import java.util.Map;

public final class CardNumberTask implements Runnable{
    public final SwipeHandler handler;

    public CardNumberTask(SwipeHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
            SwipeController controller = this.handler.controller;
            BlueManager blueManager = controller.manager;
            Map result = StringHelper.createMap("BlueManager", "getCardNumber...");
            StringBuilder request = new StringBuilder();
            String length = BlueManager.wrapLongField("01", "06");
            request.append(length);
            String timeout = BlueManager.wrapLongField("02", "00000000ffffff000000");
            request.append(timeout);
            byte[] data = SwipeUtils.hexToBytes(request.toString());
            // The packet is also kept in the shared manager's lastPacket field.
            blueManager.lastPacket = OrderPacketBuilder.buildPackage((char) 0xd1, (char) 0x22, blueManager.sequence, data);
            byte[] receiveRes = blueManager.sendBytes(blueManager.lastPacket, 0);
            StringHelper.appendEncoded(receiveRes, StringHelper.startBuilder("receiveRes::"), "BlueManager");
            if(receiveRes == null) {
                result.put("0000", "0001");
            } else if(receiveRes.length == 2 && receiveRes[0] == (byte) 48 && receiveRes[1] == (byte) 55) {
                result.put("0000", "0002");
            } else if(receiveRes.length > 5) {
                // Bytes 4 and 5 hold a status as ASCII digits (48 is '0', 55 is '7'). "00" copies
                // everything after byte 6 and parses it as TLV. "07", "06" and "09" map to "0002",
                // "0003" and "0005". Any other status maps to "0001".
                byte sw1 = receiveRes[4];
                byte sw2 = receiveRes[5];
                byte[] tlvByte;
                if(sw1 == (byte) 48 && sw2 == (byte) 48) {
                    result.put("0000", "0000");
                    tlvByte = new byte[receiveRes.length - 6];
                    System.arraycopy(receiveRes, 6, tlvByte, 0, tlvByte.length);
                    result.putAll(SwipeUtils.tlvToMap(SwipeUtils.parseTlv(tlvByte)));
                } else if(sw1 == (byte) 48 && sw2 == (byte) 55) {
                    result.put("0000", "0002");
                } else if(sw1 == (byte) 48 && sw2 == (byte) 54) {
                    result.put("0000", "0003");
                } else if(sw1 == (byte) 48 && sw2 == (byte) 57) {
                    result.put("0000", "0005");
                } else {
                    result.put("0000", "0001");
                }
            } else {
                result.put("0000", "0001");
            }

            // This must be set before the message is sent, because the handler's 1022 case reads
            // responseData.
            controller.responseData = result;
            this.handler.controller.handler.sendEmptyMessage(1022);
    }
}
