/*
 * Runs one PBOC standard card transaction on a worker thread. It reads the trade type, amount and
 * case selector from the shared SwipeController, builds a hex TLV request and sends it through the
 * controller's BlueManager. It then turns the reply into a string map that holds a result code
 * under key "0000" and, on success, the card's returned tags plus a rebuilt field 55 and a trimmed
 * 5F24. The map is stored in controller.responseData and message 1026 is then posted to the
 * controller's handler. The controller fields must be filled before run is called, because run
 * reads them only once, at its start.
 */
package garteto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no state of its own beyond the handler; each run works on fresh locals plus the shared
 * controller and manager fields it reads and writes.
 */
public final class PbocStandTransTask implements Runnable {

    /**
     * Gives access to the SwipeController whose fields supply the input and receive the result;
     * run dereferences handler.controller repeatedly, so it must not be null.
     */
    public final SwipeHandler handler;

    /**
     * Stores the handler only; nothing is read from the controller until run.
     */
    public PbocStandTransTask(SwipeHandler handler) {
        this.handler = handler;
    }

    /**
     * Proceeds in three stages: choose the amount, 9C value and requested tag list from the
     * inputs; encode and send the request; decode the reply into responseMap. Every normal path
     * through the reply handling puts a code under key "0000" before the map is published at the
     * end.
     */
    @Override
    public final void run() {
        SwipeUtils.logDebug("CAFSwipeController", "dealPBOCStandTrans before..." + this.handler.controller.status);
        SwipeController controller = this.handler.controller;
        BlueManager manager = controller.manager;
        // The controller's status, message and retries fields are read as trade type, amount text
        // and case selector; tradeType is a local copy and may be remapped below without changing
        // controller.status.
        int tradeType = this.handler.controller.status;
        String money = this.handler.controller.message;
        int transTypeCase = this.handler.controller.retries;
        SwipeUtils.logDebug("BlueManager", "dealPBOCStandTrans_RFCard...tradeType::" + tradeType + "::money::" + money + "\tTransTypeCase:" + transTypeCase);
        // A new HashMap is built on each run, so each published result replaces the previous one
        // rather than adding to it.
        Map<String,String> responseMap = new HashMap<String, String>();
        String amount = "";
        String transType = "";
        String emvTags = "";
        // Date and time come from BlueManager's shared formatters and are sent as tags 9A and
        // 9F21; both use the device clock at the moment the task runs.
        String date = BlueManager.dateFormat.format(new Date());
        String time = BlueManager.timeFormat.format(new Date());
        // Tag 9F03 is always sent as twelve zero digits, and the DF7C and DF70 to DF73 values
        // below are fixed for every request.
        String otherAmount = "000000000000";
        String tagDF7C = "01";
        String tagDF70 = "00";
        String tagDF71 = "06";
        String tagDF72 = "01";
        String tagDF73 = "00";
        // Stays empty unless the reply succeeds and tradeType ends as 2, 3 or 4; it then becomes
        // the value stored under "55".
        String wrapDataStr = "";
        // With case 1, trade type 4 sends a zero amount and 9C "31", 2 sends the converted amount
        // with "01", and 3 sends the converted amount with "20". Any other trade type leaves
        // amount, transType and emvTags empty, so 9F02, 9C and DF35 are all dropped from the
        // request.
        if (transTypeCase == 1) {
            if (tradeType == 4) {
                amount = "000000000000";
                transType = "31";
                emvTags = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F09";
            } else if (tradeType == 2) {
                // SwipeUtils.toCentsString converts the money text into the digit string sent as
                // tag 9F02; the debug line after it shows the converted value.
                amount = SwipeUtils.toCentsString(money);
                transType = "01";
                SwipeUtils.logDebug("BlueManager", "dealPBOCStandTrans...v2::" + amount);
                emvTags = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F09";
            } else if (tradeType == 3) {
                amount = SwipeUtils.toCentsString(money);
                transType = "20";
                emvTags = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F09";
            }
        } else {
            // The trade type is zero-padded to two digits for 9C, so 1 becomes "01" and 20 stays
            // "20"; a value above 99 would give three digits.
            transType = String.format("%02d", tradeType);
            SwipeUtils.logDebug("BlueManager", "transType 02 TAG 9C:" + transType);
            // Every branch that sets a tag list sends the same list under DF35.
            emvTags = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F09";
            // map the requested trade type onto the response layout used below
            if (tradeType == 0 || tradeType == 1 || tradeType == 9 || tradeType == 20) {
                // Trade types 0, 1, 9 and 20 are treated as 2 for reply handling but keep their
                // own 9C value; for example 9 sends 9C "09" with the converted amount, and its
                // reply is decoded by the tradeType 2 block.
                tradeType = 2;
                amount = SwipeUtils.toCentsString(money);
            } else if (tradeType == 30) {
                // 30 sends 9C "30" with a zero amount and is decoded by the tradeType 4 block. Any
                // other value keeps its trade type and an empty amount, so unless it is 2, 3 or 4,
                // field 55 comes back empty.
                tradeType = 4;
                amount = "000000000000";
            }
        }
        String wrapDate;
        // Each optional element is appended only when its value is non-empty, so an empty amount
        // or type shortens the request instead of sending an element with no value.
        if (date == null || date.equals("")) {
            wrapDate = "";
        } else {
            wrapDate = BlueManager.wrapLongField("9A", date);
        }
        String wrapTime;
        if (time == null || time.equals("")) {
            wrapTime = "";
        } else {
            wrapTime = BlueManager.wrapLongField("9F21", time);
        }
        String wrap9f02;
        if (amount == null || amount.equals("")) {
            wrap9f02 = "";
        } else {
            wrap9f02 = BlueManager.wrapLongField("9F02", amount);
        }
        // 9F03 and the DF7x elements are always present because their values are constants.
        String wrap9f03 = BlueManager.wrapLongField("9F03", otherAmount);
        String wrapTransType;
        if (transType == null || transType.equals("")) {
            wrapTransType = "";
        } else {
            wrapTransType = BlueManager.wrapLongField("9C", transType);
        }
        String wrapDF7C = BlueManager.wrapLongField("DF7C", tagDF7C);
        String wrapDF70 = BlueManager.wrapLongField("DF70", tagDF70);
        String wrapDF71 = BlueManager.wrapLongField("DF71", tagDF71);
        String wrapDF72 = BlueManager.wrapLongField("DF72", tagDF72);
        String wrapDF73 = BlueManager.wrapLongField("DF73", tagDF73);
        String wrap55 = "";
        String wrapDF35;
        // emvTags starts as "" and is never null here, so only the empty check is needed; a
        // non-empty list goes out under DF35.
        if (emvTags.equals("")) {
            wrapDF35 = "";
        } else {
            wrapDF35 = BlueManager.wrapLongField("DF35", emvTags);
        }
        // The order of concatenation fixes the element order in the request: 9A, 9F21, 9F02, 9F03,
        // 9C, DF7C, DF70 to DF73, then DF35.
        String tlvStr = wrapDate + wrapTime + wrap9f02 + wrap9f03 + wrapTransType + wrapDF7C + wrapDF70 + wrapDF71 + wrapDF72 + wrapDF73 + wrap55 + wrapDF35;

        SwipeUtils.logDebug("BlueManager", "tlvStr::" + tlvStr);
        // The whole element string is wrapped once more under tag "01" and converted from hex text
        // to bytes by SwipeUtils.hexToBytes before packing.
        byte[] payload = SwipeUtils.hexToBytes(BlueManager.wrapLongField("01", tlvStr));
        // The built packet is kept in manager.lastPacket before sending, so the manager holds the
        // most recent request; manager.sequence is read as it stands and is not advanced here.
        manager.lastPacket = OrderPacketBuilder.buildPackage((char) 0x1c, (char) 0x08, manager.sequence, payload);
        // sendBytes returns its reply to this thread, and that return value drives every branch
        // below.
        byte[] receiveRes = manager.sendBytes(manager.lastPacket, 0);
        StringHelper.appendEncoded(receiveRes, StringHelper.startBuilder("receiveRes::"), "BlueManager");
        // key "0000" carries the result code of the transaction
        if (receiveRes == null) {
            // 0001 is the catch-all failure code, used for no reply, a short reply, an unknown
            // status and any decoding failure.
            responseMap.put("0000", "0001");
        } else if ((receiveRes.length == 2) && (receiveRes[0] == 0x30) && (receiveRes[1] == 0x37)) {
            responseMap.put("0000", "0002");
        } else{
            // A full reply needs at least six bytes: bytes 0 to 3 are skipped, bytes 4 and 5 hold
            // the status, and the rest is TLV data. A reply of five bytes or fewer, other than the
            // two-byte case above, gets 0001.
            if (receiveRes.length > 5) {
                byte statusByte1 = receiveRes[4];
                byte statusByte2 = receiveRes[5];
                // Status "00" marks success; code 0000 is written first and is later replaced with
                // 0001 if the TLV data cannot be decoded.
                if ((statusByte1 == 0x30 && statusByte2 == 0x30)) {
                    responseMap.put("0000", "0000");
                    // tlvData takes everything after the status, so a 20-byte reply gives 14 bytes
                    // and a 6-byte reply gives an empty array.
                    byte[] tlvData = new byte[receiveRes.length - 6];
                    System.arraycopy(receiveRes, 6, tlvData, 0, tlvData.length);

                    // The list is raw and its entries are cast to TlvEntry. When it is non-null,
                    // get(0) is called without a size check, so it must hold at least one entry.
                    ArrayList list = SwipeUtils.parseTlv(tlvData);
                    if (list == null){
                        responseMap.put("0000", "0001");
                    }else {
                        // The first element's value is hex text that wraps the tags of interest;
                        // it is parsed a second time and turned into a tag-to-value map.
                        String tlv6f = ((TlvEntry) list.get(0)).value;
                        if (tlv6f != null && !tlv6f.equals("")) {
                            // The map keys are tag names as hex text, such as "5A" and "9F26", as
                            // the lookups below show.
                            Map<String, String> tlvMap = SwipeUtils.tlvToMap(SwipeUtils.parseTlv(SwipeUtils.hexToBytes(tlv6f)));
                            if (tlvMap == null) {
                                responseMap.put("0000", "0001");
                            }else{
                                // issuer identifier, taken from the PAN unless tag 42 is present
                                String issuerId = tlvMap.get("5A") == null ? "" : tlvMap.get("5A").substring(0, 6);

                                String tag84 = "";
                                String tag95 = "";
                                String tag9A = "";
                                String tag9C = "";
                                String tag5F2A = "";
                                String tag9F02 = "";
                                String tag9F03 = "";
                                String tag9F10 = "";
                                String tag9F1A = "";
                                String tag9F26 = "";
                                String tag9F27 = "";
                                String tag9F33 = "";
                                String tag9F34 = "";
                                String tag9F36 = "";
                                String tag9F37 = "";
                                String tag9F35 = "";
                                String tag9F41 = "";
                                String tag82 = "";
                                String expiryDate = "";
                                String tag9F06 = "";
                                String tag9F07="";
                                String tag9F08="";
                                String tag9F09="";
                                // The blocks for 4, 2 and 3 read the same tags with the same empty
                                // defaults and build field 55 in the same order, so the results
                                // differ only in which trade types reach each block.
                                if (tradeType == 4) {
                                    // Each lookup turns a missing tag into an empty string, so
                                    // wrapField always receives non-null text.
                                    if (tlvMap.get("82") == null) {
                                        tag82 = "";
                                    }else{
                                        tag82 = tlvMap.get("82");
                                    }
                                    if (tlvMap.get("84") == null) {
                                        tag84 = "";
                                    }else{
                                        tag84 = tlvMap.get("84");
                                    }
                                    if (tlvMap.get("95") == null) {
                                        tag95 = "";
                                    }else{
                                        tag95 = tlvMap.get("95");
                                    }
                                    if (tlvMap.get("9A") == null) {
                                        tag9A = "";
                                    }else{
                                        tag9A = tlvMap.get("9A");
                                    }
                                    if (tlvMap.get("9C") == null) {
                                        tag9C = "";
                                    }else{
                                        tag9C = tlvMap.get("9C");
                                    }
                                    if (tlvMap.get("5F2A") == null) {
                                        tag5F2A = "";
                                    }else{
                                        tag5F2A = tlvMap.get("5F2A");
                                    }
                                    if (tlvMap.get("9F02") == null) {
                                        tag9F02 = "";
                                    }else{
                                        tag9F02 = tlvMap.get("9F02");
                                    }
                                    if (tlvMap.get("9F03") == null) {
                                        tag9F03 = "";
                                    }else{
                                        tag9F03 = tlvMap.get("9F03");
                                    }
                                    if (tlvMap.get("9F10") == null) {
                                        tag9F10 = "";
                                    }else{
                                        tag9F10 = tlvMap.get("9F10");
                                    }
                                    if (tlvMap.get("9F1A") == null) {
                                        tag9F1A = "";
                                    }else{
                                        tag9F1A = tlvMap.get("9F1A");
                                    }
                                    if (tlvMap.get("9F26") == null) {
                                        tag9F26 = "";
                                    }else{
                                        tag9F26 = tlvMap.get("9F26");
                                    }
                                    if (tlvMap.get("9F27") == null) {
                                        tag9F27 = "";
                                    }else{
                                        tag9F27 = tlvMap.get("9F27");
                                    }
                                    if (tlvMap.get("9F33") == null) {
                                        tag9F33 = "";
                                    }else{
                                        tag9F33 = tlvMap.get("9F33");
                                    }
                                    if (tlvMap.get("9F34") == null) {
                                        tag9F34 = "";
                                    }else{
                                        tag9F34 = tlvMap.get("9F34");
                                    }
                                    if (tlvMap.get("9F36") == null) {
                                        tag9F36 = "";
                                    }else{
                                        tag9F36 = tlvMap.get("9F36");
                                    }
                                    if (tlvMap.get("9F37") == null) {
                                        tag9F37 = "";
                                    }else{
                                        tag9F37 = tlvMap.get("9F37");
                                    }
                                    if (tlvMap.get("9F35") == null) {
                                        tag9F35 = "";
                                    }else{
                                        tag9F35 = tlvMap.get("9F35");
                                    }
                                    if (tlvMap.get("9F41") == null) {
                                        tag9F41 = "";
                                    }else{
                                        tag9F41 = tlvMap.get("9F41");
                                    }
                                    if (tlvMap.get("9F06") == null) {
                                        tag9F06 = "";
                                    }else{
                                        tag9F06 = tlvMap.get("9F06");
                                    }
                                    if (tlvMap.get("9F07") == null) {
                                        tag9F07 = "";
                                    }else{
                                        tag9F07 = tlvMap.get("9F07");
                                    }
                                    // Tag 42, when present and non-empty, replaces the six
                                    // characters taken from 5A; for example, a 5A value of
                                    // "1234567890123" gives "123456" unless a tag 42 value is
                                    // present.
                                    if (tlvMap.get("42") != null && !"".equals(tlvMap.get("42"))) {
                                        issuerId = tlvMap.get("42");
                                    }
                                    if (tlvMap.get("9F08") == null) {
                                        tag9F08 = "";
                                    }else{
                                        tag9F08 = tlvMap.get("9F08");
                                    }
                                    if (tlvMap.get("9F09") == null) {
                                        tag9F09 = "";
                                    }else{
                                        tag9F09 = tlvMap.get("9F09");
                                    }
                                    if (tlvMap.get("5F24") == null) {
                                        expiryDate = "";
                                    }else{
                                        // 5F24 is cut to its first four characters, so "123456"
                                        // becomes "1234"; a value shorter than four characters
                                        // makes substring throw StringIndexOutOfBoundsException.
                                        expiryDate = tlvMap.get("5F24").substring(0, 4);
                                    }
                                    // fixed 9F1E value "12345678"
                                    String tag9F1E = "083132333435363738";
                                    // Field 55 chains 23 wrapField results and then appends 9F1E
                                    // with its length byte already written: "08" followed by
                                    // sixteen hex digits, which is eight bytes. The 9F1E part does
                                    // not depend on the card reply.
                                    wrapDataStr = BlueManager.wrapField("9F33", tag9F33) + BlueManager.wrapField("95", tag95) + BlueManager.wrapField("9F1A", tag9F1A) + BlueManager.wrapField("9A", tag9A) + BlueManager.wrapField("9F37", tag9F37) + BlueManager.wrapField("82", tag82) + BlueManager.wrapField("9F36", tag9F36) + BlueManager.wrapField("9F26", tag9F26) + BlueManager.wrapField("9F10", tag9F10) + BlueManager.wrapField("9C", tag9C) + BlueManager.wrapField("9F02", tag9F02) + BlueManager.wrapField("5F2A", tag5F2A) + BlueManager.wrapField("9F03", tag9F03) + BlueManager.wrapField("9F34", tag9F34) + BlueManager.wrapField("9F27", tag9F27) + BlueManager.wrapField("84", tag84) + BlueManager.wrapField("9F35", tag9F35) + BlueManager.wrapField("9F41", tag9F41) + BlueManager.wrapField("9F06", tag9F06) + BlueManager.wrapField("9F07", tag9F07) + BlueManager.wrapField("42", issuerId) + BlueManager.wrapField("9F08", tag9F08) + BlueManager.wrapField("9F09", tag9F09) + "9F1E" + tag9F1E;
                                } else if (tradeType == 2) {
                                    if (tlvMap.get("82") == null) {
                                        tag82 = "";
                                    }else{
                                        tag82 = tlvMap.get("82");
                                    }
                                    if (tlvMap.get("84") == null) {
                                        tag84 = "";
                                    }else{
                                        tag84 = tlvMap.get("84");
                                    }
                                    if (tlvMap.get("95") == null) {
                                        tag95 = "";
                                    }else{
                                        tag95 = tlvMap.get("95");
                                    }
                                    if (tlvMap.get("9A") == null) {
                                        tag9A = "";
                                    }else{
                                        tag9A = tlvMap.get("9A");
                                    }
                                    if (tlvMap.get("9C") == null) {
                                        tag9C = "";
                                    }else{
                                        tag9C = tlvMap.get("9C");
                                    }
                                    if (tlvMap.get("5F2A") == null) {
                                        tag5F2A = "";
                                    }else{
                                        tag5F2A = tlvMap.get("5F2A");
                                    }
                                    if (tlvMap.get("9F02") == null) {
                                        tag9F02 = "";
                                    }else{
                                        tag9F02 = tlvMap.get("9F02");
                                    }
                                    if (tlvMap.get("9F03") == null) {
                                        tag9F03 = "";
                                    }else{
                                        tag9F03 = tlvMap.get("9F03");
                                    }
                                    if (tlvMap.get("9F10") == null) {
                                        tag9F10 = "";
                                    }else{
                                        tag9F10 = tlvMap.get("9F10");
                                    }
                                    if (tlvMap.get("9F1A") == null) {
                                        tag9F1A = "";
                                    }else{
                                        tag9F1A = tlvMap.get("9F1A");
                                    }
                                    if (tlvMap.get("9F26") == null) {
                                        tag9F26 = "";
                                    }else{
                                        tag9F26 = tlvMap.get("9F26");
                                    }
                                    if (tlvMap.get("9F27") == null) {
                                        tag9F27 = "";
                                    }else{
                                        tag9F27 = tlvMap.get("9F27");
                                    }
                                    if (tlvMap.get("9F33") == null) {
                                        tag9F33 = "";
                                    }else{
                                        tag9F33 = tlvMap.get("9F33");
                                    }
                                    if (tlvMap.get("9F34") == null) {
                                        tag9F34 = "";
                                    }else{
                                        tag9F34 = tlvMap.get("9F34");
                                    }
                                    if (tlvMap.get("9F36") == null) {
                                        tag9F36 = "";
                                    }else{
                                        tag9F36 = tlvMap.get("9F36");
                                    }
                                    if (tlvMap.get("9F37") == null) {
                                        tag9F37 = "";
                                    }else{
                                        tag9F37 = tlvMap.get("9F37");
                                    }
                                    if (tlvMap.get("9F35") == null) {
                                        tag9F35 = "";
                                    }else{
                                        tag9F35 = tlvMap.get("9F35");
                                    }
                                    if (tlvMap.get("9F41") == null) {
                                        tag9F41 = "";
                                    }else{
                                        tag9F41 = tlvMap.get("9F41");
                                    }
                                    if (tlvMap.get("5F24") == null) {
                                        expiryDate = "";
                                    }else{
                                        expiryDate = tlvMap.get("5F24").substring(0, 4);
                                    }
                                    if (tlvMap.get("9F06") == null) {
                                        tag9F06 = "";
                                    }else{
                                        tag9F06 = tlvMap.get("9F06");
                                    }
                                    if (tlvMap.get("9F07") == null) {
                                        tag9F07 = "";
                                    }else{
                                        tag9F07 = tlvMap.get("9F07");
                                    }
                                    if (tlvMap.get("42") != null && !"".equals(tlvMap.get("42"))) {
                                        issuerId = tlvMap.get("42");
                                    }
                                    if (tlvMap.get("9F08") == null) {
                                        tag9F08 = "";
                                    }else{
                                        tag9F08 = tlvMap.get("9F08");
                                    }
                                    if (tlvMap.get("9F09") == null) {
                                        tag9F09 = "";
                                    }else{
                                        tag9F09 = tlvMap.get("9F09");
                                    }
                                    // fixed 9F1E value "12345678"
                                    String tag9F1E = "083132333435363738";
                                    wrapDataStr = BlueManager.wrapField("9F33", tag9F33) + BlueManager.wrapField("95", tag95) + BlueManager.wrapField("9F1A", tag9F1A) + BlueManager.wrapField("9A", tag9A) + BlueManager.wrapField("9F37", tag9F37) + BlueManager.wrapField("82", tag82) + BlueManager.wrapField("9F36", tag9F36) + BlueManager.wrapField("9F26", tag9F26) + BlueManager.wrapField("9F10", tag9F10) + BlueManager.wrapField("9C", tag9C) + BlueManager.wrapField("9F02", tag9F02) + BlueManager.wrapField("5F2A", tag5F2A) + BlueManager.wrapField("9F03", tag9F03) + BlueManager.wrapField("9F34", tag9F34) + BlueManager.wrapField("9F27", tag9F27) + BlueManager.wrapField("84", tag84) + BlueManager.wrapField("9F35", tag9F35) + BlueManager.wrapField("9F41", tag9F41) + BlueManager.wrapField("9F06", tag9F06) + BlueManager.wrapField("9F07", tag9F07) + BlueManager.wrapField("42", issuerId) + BlueManager.wrapField("9F08", tag9F08) + BlueManager.wrapField("9F09", tag9F09) + "9F1E" + tag9F1E;
                                } else if (tradeType == 3) {
                                    if (tlvMap.get("82") == null) {
                                        tag82 = "";
                                    }else{
                                        tag82 = tlvMap.get("82");
                                    }
                                    if (tlvMap.get("84") == null) {
                                        tag84 = "";
                                    }else{
                                        tag84 = tlvMap.get("84");
                                    }
                                    if (tlvMap.get("95") == null) {
                                        tag95 = "";
                                    }else{
                                        tag95 = tlvMap.get("95");
                                    }
                                    if (tlvMap.get("9A") == null) {
                                        tag9A = "";
                                    }else{
                                        tag9A = tlvMap.get("9A");
                                    }
                                    if (tlvMap.get("9C") == null) {
                                        tag9C = "";
                                    }else{
                                        tag9C = tlvMap.get("9C");
                                    }
                                    if (tlvMap.get("5F2A") == null) {
                                        tag5F2A = "";
                                    }else{
                                        tag5F2A = tlvMap.get("5F2A");
                                    }
                                    if (tlvMap.get("9F02") == null) {
                                        tag9F02 = "";
                                    }else{
                                        tag9F02 = tlvMap.get("9F02");
                                    }
                                    if (tlvMap.get("9F03") == null) {
                                        tag9F03 = "";
                                    }else{
                                        tag9F03 = tlvMap.get("9F03");
                                    }
                                    if (tlvMap.get("9F10") == null) {
                                        tag9F10 = "";
                                    }else{
                                        tag9F10 = tlvMap.get("9F10");
                                    }
                                    if (tlvMap.get("9F1A") == null) {
                                        tag9F1A = "";
                                    }else{
                                        tag9F1A = tlvMap.get("9F1A");
                                    }
                                    if (tlvMap.get("9F26") == null) {
                                        tag9F26 = "";
                                    }else{
                                        tag9F26 = tlvMap.get("9F26");
                                    }
                                    if (tlvMap.get("9F27") == null) {
                                        tag9F27 = "";
                                    }else{
                                        tag9F27 = tlvMap.get("9F27");
                                    }
                                    if (tlvMap.get("9F33") == null) {
                                        tag9F33 = "";
                                    }else{
                                        tag9F33 = tlvMap.get("9F33");
                                    }
                                    if (tlvMap.get("9F34") == null) {
                                        tag9F34 = "";
                                    }else{
                                        tag9F34 = tlvMap.get("9F34");
                                    }
                                    if (tlvMap.get("9F36") == null) {
                                        tag9F36 = "";
                                    }else{
                                        tag9F36 = tlvMap.get("9F36");
                                    }
                                    if (tlvMap.get("9F37") == null) {
                                        tag9F37 = "";
                                    }else{
                                        tag9F37 = tlvMap.get("9F37");
                                    }
                                    if (tlvMap.get("9F35") == null) {
                                        tag9F35 = "";
                                    }else{
                                        tag9F35 = tlvMap.get("9F35");
                                    }
                                    if (tlvMap.get("9F41") == null) {
                                        tag9F41 = "";
                                    }else{
                                        tag9F41 = tlvMap.get("9F41");
                                    }
                                    if (tlvMap.get("5F24") == null) {
                                        expiryDate = "";
                                    }else{
                                        expiryDate = tlvMap.get("5F24").substring(0, 4);
                                    }
                                    if (tlvMap.get("9F06") == null) {
                                        tag9F06 = "";
                                    }else{
                                        tag9F06 = tlvMap.get("9F06");
                                    }
                                    if (tlvMap.get("9F07") == null) {
                                        tag9F07 = "";
                                    }else{
                                        tag9F07 = tlvMap.get("9F07");
                                    }
                                    if (tlvMap.get("42") != null && !"".equals(tlvMap.get("42"))) {
                                        issuerId = tlvMap.get("42");
                                    }
                                    if (tlvMap.get("9F08") == null) {
                                        tag9F08 = "";
                                    }else{
                                        tag9F08 = tlvMap.get("9F08");
                                    }
                                    if (tlvMap.get("9F09") == null) {
                                        tag9F09 = "";
                                    }else{
                                        tag9F09 = tlvMap.get("9F09");
                                    }
                                    // fixed 9F1E value "12345678"
                                    String tag9F1E = "083132333435363738";
                                    wrapDataStr = BlueManager.wrapField("9F33", tag9F33) + BlueManager.wrapField("95", tag95) + BlueManager.wrapField("9F1A", tag9F1A) + BlueManager.wrapField("9A", tag9A) + BlueManager.wrapField("9F37", tag9F37) + BlueManager.wrapField("82", tag82) + BlueManager.wrapField("9F36", tag9F36) + BlueManager.wrapField("9F26", tag9F26) + BlueManager.wrapField("9F10", tag9F10) + BlueManager.wrapField("9C", tag9C) + BlueManager.wrapField("9F02", tag9F02) + BlueManager.wrapField("5F2A", tag5F2A) + BlueManager.wrapField("9F03", tag9F03) + BlueManager.wrapField("9F34", tag9F34) + BlueManager.wrapField("9F27", tag9F27) + BlueManager.wrapField("84", tag84) + BlueManager.wrapField("9F35", tag9F35) + BlueManager.wrapField("9F41", tag9F41) + BlueManager.wrapField("9F06", tag9F06) + BlueManager.wrapField("9F07", tag9F07) + BlueManager.wrapField("42", issuerId) + BlueManager.wrapField("9F08", tag9F08) + BlueManager.wrapField("9F09", tag9F09) + "9F1E" + tag9F1E;
                                }
                                // The rebuilt field 55 and the trimmed expiry overwrite whatever
                                // the card returned under those keys. With a trade type outside 2,
                                // 3 and 4, "55" and "5F24" are both set to empty strings.
                                tlvMap.put("55", wrapDataStr);
                                tlvMap.put("5F24", expiryDate);
                                // putAll places every tag from the reply next to the "0000" code
                                // already set, including tags that field 55 does not use.
                                responseMap.putAll(tlvMap);
                            }
                        } else {
                            // An empty or null value in the first element leaves nothing to
                            // decode, so the earlier 0000 is replaced by 0001.
                            responseMap.put("0000", "0001");
                        }
                    }
                } else if (statusByte1 == 0x30 && statusByte2 == 0x37) {
                    // Status "07" inside a full reply gets the same code as the bare two-byte
                    // reply above.
                    responseMap.put("0000", "0002");
                } else if ((statusByte1 == 0x30 && statusByte2 == 0x32)||(statusByte1 == 0x30 && statusByte2 == 0x36)) {
                    // Statuses "02" and "06" share code 0003; any other status falls through to
                    // 0001.
                    responseMap.put("0000", "0003");
                }else {
                    responseMap.put("0000", "0001");
                }
            }else {
                responseMap.put("0000", "0001");
            }
        }
        // The map is stored on the controller before the message is sent so the handler can read
        // it when message 1026 arrives.
        controller.responseData = responseMap;
        // Message 1026 carries no data, so the receiver must read the result from
        // controller.responseData. The map goes on the controller read at the start of run, while
        // the message goes to the handler reached through handler.controller as it is read at this
        // point.
        this.handler.controller.handler.sendEmptyMessage(1026);
    }
}
