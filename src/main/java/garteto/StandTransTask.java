/*
 * Runs one standard card transaction against the reader. It reads the trade type, the amount text
 * and a case selector from the shared SwipeController. From these it builds a tag string with
 * date, time, amount, transaction type, fixed flags and a requested tag list, wraps it under tag
 * 01 in a 0x1c/0x05 packet, and sends it through the BlueManager. The reply becomes a result code
 * under key "0000" of a fresh map. On success, the card's nested tag data is merged into that map
 * and a field 55 is rebuilt from selected tags. The map then replaces the controller's
 * responseData, and only after that is message 1026 posted to the controller's handler.
 */
package garteto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class StandTransTask implements Runnable {
    public final SwipeHandler handler;

    public StandTransTask(SwipeHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        SwipeUtils.logDebug("CAFSwipeController", "dealPBOCStandTrans before..." + this.handler.controller.status);

        SwipeController swipe = handler.controller;
        BlueManager manager = swipe.manager;
        // status is the trade type. It may be rewritten in the non-1 case below, and the reply
        // parsing uses the rewritten value, so the remapping decides which branch builds field 55.
        int status = handler.controller.status; //PBOCType
        String money = handler.controller.message; //money

        // retries is used here only as the case selector: 1 takes the fixed table for status 2, 3
        // and 4, and any other value derives tag 9C from status itself.
        int transType = handler.controller.retries;

        Object[] args;
        String transType02Str = "";
        String money9f02 = "";
        // ff55 stays empty for a case-1 status other than 2, 3 or 4, which drops the DF35 element
        // from the command.
        String ff55 = "";

        SwipeUtils.logDebug("BlueManager", "dealPBOCStandTrans...tradeType::" + status + "::money::" + money + "\tTransTypeCase:" + transType);
        // A new map on every run, so nothing from an earlier transaction reaches the controller
        // through it.
        Map<String, String> responseData = new HashMap<String, String>();
        String transDate = "";
        String transTime = "";
        String transType9c = "";
        String tag9f02Money = "";
        String tag9f03Money = "";
        String tag9f66 = "";
        String tag9f6C = "";
        String tag9aTlv;
        String tag9f21;
        String tag9cTlv;
        String tag9f67;
        String tag9f68;
        String tag9f6D;
        String tag9f6E;
        String tag9f55;
        String command;

        // Date and time come from BlueManager's shared formatters and feed tags 9A and 9F21.
        transDate = BlueManager.dateFormat.format(new Date());
        transTime = BlueManager.timeFormat.format(new Date());

        // Twelve zeros: the fixed 9F03 value, and the same width as the zero amount used for
        // status 4 and 30.
        String defaultVal = "000000000000";
        // Fixed flag values, sent below under DF7C and DF70 to DF73 in this order.
        String tag9f66Val = "01";
        String tag9f6CVal = "00";
        String tag9f67Val = "06";
        String tag9f68Val = "01";
        String tag9f6DVal = "00";

        // Case 1: status 4 sends a zero amount with 9C 31; status 2 and 3 convert the money text
        // with toCentsString and send 9C 01 and 20.
        if (transType == 1) {
            if (status == 4) {
                money9f02 = "000000000000";
                transType9c = "31";// PBOC 9C

                // List of tag numbers sent under DF35. It is the same text in every branch that
                // sets it, so a change must be made in all four places.
                ff55 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F09";

            } else if (status == 2) {
                transType9c = "01";// PBOC 9C
                money9f02 = SwipeUtils.toCentsString(money);// 9F02
                SwipeUtils.logDebug("BlueManager", "dealPBOCStandTrans...v2::" + money9f02);
                ff55 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F09";
            } else if (status == 3) {
                transType9c = "20";// PBOC 9C
                money9f02 = SwipeUtils.toCentsString(money);
                ff55 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F09";

            }
        } else {
            // Other cases: args passes status as the single vararg, so 9C is status as at least
            // two decimal digits. For example, status 9 gives 09 and status 30 gives 30, while a
            // value of 100 or more gives three digits.
            args = new Object[1];
            args[0] = status;

            transType02Str = String.format("%02d", args);
            SwipeUtils.logDebug("BlueManager", "transType 02 TAG 9C:" + transType02Str);
            transType9c = transType02Str;

            ff55 = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F09";

            // The remap happens after 9C was formatted, so 9C keeps the original number while the
            // reply is parsed as status 2 or 4. For example, status 20 sends 9C 20 with the money
            // amount and later builds field 55 in the status-2 branch. Any other value is left as
            // it is and sends no 9F02; if it is 2, 3 or 4, the reply still fills field 55.
            if (status == 0 || status == 1
                    || status == 9 || status == 20) {
                status = 2;
                money9f02 = SwipeUtils.toCentsString(money);
            } else if (status == 30) {
                status = 4;
                money9f02 = "000000000000";
            }
        }

        // An empty piece is left out of the command instead of being passed to wrapLongField.
        if (transDate == null || "".equals(transDate))
            tag9aTlv = "";
        else
            tag9aTlv = BlueManager.wrapLongField("9A", transDate);

        if (transTime == null || "".equals(transTime))
            tag9f21 = "";
        else
            tag9f21 = BlueManager.wrapLongField("9F21", transTime);

        // 9F02 is omitted when no branch chose an amount, which happens for status values matched
        // by no branch.
        if (money9f02 == null || "".equals(money9f02)) {
            tag9f02Money = "";
        } else {
            tag9f02Money = BlueManager.wrapLongField("9F02", money9f02);
        }

        // 9F03 is always sent, fixed at twelve zeros.
        tag9f03Money = BlueManager.wrapLongField("9F03", defaultVal);
        if (transType9c == null || "".equals(transType9c)) {
            tag9cTlv = "";
        } else {
            tag9cTlv = BlueManager.wrapLongField("9C", transType9c);
        }

        // The variable names follow 9F66 to 9F6E, but the tags written are DF7C and DF70 to DF73.
        tag9f66 = BlueManager.wrapLongField("DF7C", tag9f66Val);
        tag9f6C = BlueManager.wrapLongField("DF70", tag9f6CVal);
        tag9f67 = BlueManager.wrapLongField("DF71", tag9f67Val);
        tag9f68 = BlueManager.wrapLongField("DF72", tag9f68Val);
        tag9f6D = BlueManager.wrapLongField("DF73", tag9f6DVal);
        // Always empty, so it adds nothing to the command.
        tag9f6E = "";
        // The requested tag list goes under DF35 only when a branch set ff55.
        if ("".equals(ff55))
            tag9f55 = "";
        else
            tag9f55 = BlueManager.wrapLongField("DF35", ff55);

        // The concatenation order is the element order the reader receives; an element that is
        // empty simply vanishes from it.
        command = tag9aTlv + tag9f21 + tag9f02Money + tag9f03Money + tag9cTlv + tag9f66
                + tag9f6C + tag9f67 + tag9f68 + tag9f6D + tag9f6E + tag9f55;

        SwipeUtils.logDebug("BlueManager", "tlvStr::" + command);

        // The whole command is wrapped once more under tag 01 and converted from hex text to
        // bytes.
        byte[] sendBytes = SwipeUtils.hexToBytes(BlueManager.wrapLongField("01", command));// 指令类型
        // The current manager.sequence is used as it stands, since this task does not advance it.
        // The packet is also kept in lastPacket.
        manager.lastPacket = OrderPacketBuilder.buildPackage((char) 0x1c, (char) 0x05, manager.sequence, sendBytes);

        // The returned bytes are the reply classified below; a null result becomes code 0001.
        byte[] receiveRes = manager.sendBytes(manager.lastPacket, 0);

        StringHelper.appendEncoded(receiveRes, StringHelper.startBuilder("receiveRes::"), "BlueManager");

        // Codes under key 0000 are: 0000 for card data, 0002 and 0003 for specific status bytes,
        // and 0001 for a missing, short, unparsable or unmatched reply.
        if (receiveRes == null) {
            responseData.put("0000", "0001");
        }

        else if ((receiveRes == null) || ((receiveRes != null) && (receiveRes.length == 2) && (receiveRes[0] == 0x30) && (receiveRes[1] == 0x37))) {

            // A reply of exactly the two bytes 0x30 0x37 gets 0002, the same code as a longer
            // reply whose bytes 4 and 5 are 0x30 0x37.
            responseData.put("0000", "0002");
        }

        else if ((receiveRes != null) && (receiveRes.length > 5)) {
            // Only replies longer than five bytes reach this point, and bytes 4 and 5 hold a
            // two-byte status. 0x30 0x30 means everything from index 6 is card data; for example,
            // a 20-byte reply yields a 14-byte receiveMsg copied from index 6.
            if ((receiveRes[4] == 0x30) && (receiveRes[5] == 0x30)) {
                responseData.put("0000", "0000");
                byte[] receiveMsg = new byte[receiveRes.length - 6];
                System.arraycopy(receiveRes, 6, receiveMsg, 0, receiveMsg.length);

                // The first entry of this outer parse carries, as hex text, a nested block holding
                // the card tags.
                ArrayList<TlvEntry> list = SwipeUtils.parseTlv(receiveMsg);// PBOC

                // A null parse, an empty first value or a null tag map each change the result to
                // 0001, overwriting the 0000 stored above.
                if (list == null) {
                    responseData.put("0000", "0001");
                } else {
                    String encodeTlv = "";
                    ArrayList<TlvEntry> list2 = null;
                    if (list.get(0).value == null || "".equals(list.get(0).value)) {
                        responseData.put("0000", "0001");
                    } else {

                        // The outer value is hex text, so it is turned back into bytes and parsed
                        // again; tlvToMap then keys the inner entries by tag.
                        encodeTlv = list.get(0).value;
                        list2 = SwipeUtils.parseTlv(SwipeUtils.hexToBytes(encodeTlv));

                        // 解析到的tlv数据list
                        Map<String, String> map = SwipeUtils.tlvToMap(list2);

                        if (map == null) {
                            responseData.put("0000", "0001");
                        } else {
                            String pbocData = "";
                            String cardExp = "";

                            // cardNumber starts as the first six characters of tag 5A, so
                            // 1234567890123456 gives 123456. Tag 5A must be present and at least
                            // six characters long, or substring throws.
                            String cardNumber = map.get("5A").substring(0, 6);

                            // Each holder starts empty, and in the branches below a tag absent
                            // from the map stays empty text, so no wrapField call gets null.
                            String f82 = "";
                            String f84 = "";
                            String f9f1a = "";
                            String tag95 = "";
                            String tag9a = "";
                            String tag9c = "";
                            String tag5f2a = "";
                            String f9f02 = "";
                            String tag9f03 = "";
                            String tag9f10 = "";
                            String f9f37 = "";
                            String f9f36 = "";
                            String f9f26 = "";
                            String f9f27 = "";
                            String f9f34 = "";
                            String f9f33 = "";
                            String f9f35 = "";
                            String f9f41 = "";
                            String f9f06 = "";
                            String f9f07 = "";
                            String f9f08 = "";
                            String f9f09 = "";
                            // Branches 4, 2 and 3 read the same tags and build pbocData in the
                            // same element order; only the order of the reads differs. A change to
                            // field 55 must be made in all three.
                            if (status == 4) {

                                if (map.get("82") == null)
                                    f82 = "";
                                else
                                    f82 = map.get("82");

                                if (map.get("84") == null)
                                    f84 = "";
                                else
                                    f84 = map.get("84");

                                if (map.get("95") == null)
                                    tag95 = "";
                                else
                                    tag95 = map.get("95");

                                if (map.get("9A") == null)
                                    tag9a = "";
                                else
                                    tag9a = map.get("9A");

                                if (map.get("9C") == null)
                                    tag9c = "";
                                else
                                    tag9c = map.get("9C");

                                if (map.get("5F2A") == null)
                                    tag5f2a = "";
                                else
                                    tag5f2a = map.get("5F2A");

                                if (map.get("9F02") == null)
                                    f9f02 = "";
                                else
                                    f9f02 = map.get("9F02");

                                if (map.get("9F03") == null)
                                    tag9f03 = "";
                                else
                                    tag9f03 = map.get("9F03");

                                if (map.get("9F10") == null)
                                    tag9f10 = "";
                                else
                                    tag9f10 = map.get("9F10");

                                if (map.get("9F1A") == null)
                                    f9f1a = "";
                                else
                                    f9f1a = map.get("9F1A");

                                if (map.get("9F37") == null)
                                    f9f37 = "";
                                else
                                    f9f37 = map.get("9F37");

                                if (map.get("9F36") == null)
                                    f9f36 = "";
                                else
                                    f9f36 = map.get("9F36");

                                if (map.get("9F26") == null)
                                    f9f26 = "";
                                else
                                    f9f26 = map.get("9F26");

                                if (map.get("9F27") == null)
                                    f9f27 = "";
                                else
                                    f9f27 = map.get("9F27");

                                if (map.get("9F34") == null)
                                    f9f34 = "";
                                else
                                    f9f34 = map.get("9F34");

                                if (map.get("9F33") == null)
                                    f9f33 = "";
                                else
                                    f9f33 = map.get("9F33");

                                if (map.get("9F35") == null)
                                    f9f35 = "";
                                else
                                    f9f35 = map.get("9F35");

                                if (map.get("9F41") == null)
                                    f9f41 = "";
                                else
                                    f9f41 = map.get("9F41");

                                if (map.get("9F06") == null)
                                    f9f06 = "";
                                else
                                    f9f06 = map.get("9F06");

                                if (map.get("9F07") == null)
                                    f9f07 = "";
                                else
                                    f9f07 = map.get("9F07");

                                // Tag 42 replaces the card number when it is present and not empty.
                                if (map.get("42") != null && !"".equals(map.get("42"))) {
                                    cardNumber = map.get("42");
                                }

                                if (map.get("9F08") == null)
                                    f9f08 = "";
                                else
                                    f9f08 = map.get("9F08");

                                if (map.get("9F09") == null)
                                    f9f09 = "";
                                else
                                    f9f09 = map.get("9F09");

                                // Only the first four characters of 5F24 are kept, so 123456
                                // becomes 1234. A present 5F24 must therefore be at least four
                                // characters long.
                                if (map.get("5F24") == null)
                                    cardExp = "";
                                else
                                    cardExp = map.get("5F24").substring(0, 4);

                                // Field 55 is rebuilt in this fixed tag order, with the card
                                // number under 42 and a constant 9F1E element appended after 9F09.
                                pbocData = BlueManager.wrapField("9F33", f9f33) + BlueManager.wrapField("95", tag95)
                                        + BlueManager.wrapField("9F1A", f9f1a) + BlueManager.wrapField("9A", tag9a)
                                        + BlueManager.wrapField("9F37", f9f37) + BlueManager.wrapField("82", f82)
                                        + BlueManager.wrapField("9F36", f9f36) + BlueManager.wrapField("9F26", f9f26)
                                        + BlueManager.wrapField("9F10", tag9f10) + BlueManager.wrapField("9C", tag9c)
                                        + BlueManager.wrapField("9F02", f9f02) + BlueManager.wrapField("5F2A", tag5f2a)
                                        + BlueManager.wrapField("9F03", tag9f03) + BlueManager.wrapField("9F34", f9f34)
                                        + BlueManager.wrapField("9F27", f9f27) + BlueManager.wrapField("84", f84)
                                        + BlueManager.wrapField("9F35", f9f35) + BlueManager.wrapField("9F41", f9f41)
                                        + BlueManager.wrapField("9F06", f9f06) + BlueManager.wrapField("9F07", f9f07)
                                        + BlueManager.wrapField("42", cardNumber) + BlueManager.wrapField("9F08", f9f08)
                                        + BlueManager.wrapField("9F09", f9f09) + "9F1E083132333435363738";

                            } else if (status == 2) {

                                // Status 2: the same reads as status 4, except that 5F24 is taken
                                // before 9F06, which does not change the result.
                                if (map.get("82") == null)
                                    f82 = "";
                                else
                                    f82 = map.get("82");

                                if (map.get("84") == null)
                                    f84 = "";
                                else
                                    f84 = map.get("84");

                                if (map.get("95") == null)
                                    tag95 = "";
                                else
                                    tag95 = map.get("95");

                                if (map.get("9A") == null)
                                    tag9a = "";
                                else
                                    tag9a = map.get("9A");

                                if (map.get("9C") == null)
                                    tag9c = "";
                                else
                                    tag9c = map.get("9C");

                                if (map.get("5F2A") == null)
                                    tag5f2a = "";
                                else
                                    tag5f2a = map.get("5F2A");

                                if (map.get("9F02") == null)
                                    f9f02 = "";
                                else
                                    f9f02 = map.get("9F02");

                                if (map.get("9F03") == null)
                                    tag9f03 = "";
                                else
                                    tag9f03 = map.get("9F03");

                                if (map.get("9F10") == null)
                                    tag9f10 = "";
                                else
                                    tag9f10 = map.get("9F10");

                                if (map.get("9F1A") == null)
                                    f9f1a = "";
                                else
                                    f9f1a = map.get("9F1A");

                                if (map.get("9F37") == null)
                                    f9f37 = "";
                                else
                                    f9f37 = map.get("9F37");

                                if (map.get("9F36") == null)
                                    f9f36 = "";
                                else
                                    f9f36 = map.get("9F36");

                                if (map.get("9F26") == null)
                                    f9f26 = "";
                                else
                                    f9f26 = map.get("9F26");

                                if (map.get("9F27") == null)
                                    f9f27 = "";
                                else
                                    f9f27 = map.get("9F27");

                                if (map.get("9F34") == null)
                                    f9f34 = "";
                                else
                                    f9f34 = map.get("9F34");

                                if (map.get("9F33") == null)
                                    f9f33 = "";
                                else
                                    f9f33 = map.get("9F33");

                                if (map.get("9F35") == null)
                                    f9f35 = "";
                                else
                                    f9f35 = map.get("9F35");

                                if (map.get("9F41") == null)
                                    f9f41 = "";
                                else
                                    f9f41 = map.get("9F41");

                                if (map.get("5F24") == null)
                                    cardExp = "";
                                else
                                    cardExp = map.get("5F24").substring(0, 4);

                                if (map.get("9F06") == null)
                                    f9f06 = "";
                                else
                                    f9f06 = map.get("9F06");

                                if (map.get("9F07") == null)
                                    f9f07 = "";
                                else
                                    f9f07 = map.get("9F07");

                                // Same tag 42 override as in the status 4 branch.
                                if (map.get("42") != null && !"".equals(map.get("42"))) {
                                    cardNumber = map.get("42");
                                }

                                if (map.get("9F08") == null)
                                    f9f08 = "";
                                else
                                    f9f08 = map.get("9F08");

                                if (map.get("9F09") == null)
                                    f9f09 = "";
                                else
                                    f9f09 = map.get("9F09");

                                // Same expression and element order as the status 4 pbocData.
                                pbocData = BlueManager.wrapField("9F33", f9f33) + BlueManager.wrapField("95", tag95)
                                        + BlueManager.wrapField("9F1A", f9f1a) + BlueManager.wrapField("9A", tag9a)
                                        + BlueManager.wrapField("9F37", f9f37) + BlueManager.wrapField("82", f82)
                                        + BlueManager.wrapField("9F36", f9f36) + BlueManager.wrapField("9F26", f9f26)
                                        + BlueManager.wrapField("9F10", tag9f10) + BlueManager.wrapField("9C", tag9c)
                                        + BlueManager.wrapField("9F02", f9f02) + BlueManager.wrapField("5F2A", tag5f2a)
                                        + BlueManager.wrapField("9F03", tag9f03) + BlueManager.wrapField("9F34", f9f34)
                                        + BlueManager.wrapField("9F27", f9f27) + BlueManager.wrapField("84", f84)
                                        + BlueManager.wrapField("9F35", f9f35) + BlueManager.wrapField("9F41", f9f41)
                                        + BlueManager.wrapField("9F06", f9f06) + BlueManager.wrapField("9F07", f9f07)
                                        + BlueManager.wrapField("42", cardNumber) + BlueManager.wrapField("9F08", f9f08)
                                        + BlueManager.wrapField("9F09", f9f09) + "9F1E083132333435363738";

                            } else if (status == 3) {

                                // Status 3: the same reads and the same pbocData as status 2.
                                if (map.get("82") == null)
                                    f82 = "";
                                else
                                    f82 = map.get("82");

                                if (map.get("84") == null)
                                    f84 = "";
                                else
                                    f84 = map.get("84");

                                if (map.get("95") == null)
                                    tag95 = "";
                                else
                                    tag95 = map.get("95");

                                if (map.get("9A") == null)
                                    tag9a = "";
                                else
                                    tag9a = map.get("9A");

                                if (map.get("9C") == null)
                                    tag9c = "";
                                else
                                    tag9c = map.get("9C");

                                if (map.get("5F2A") == null)
                                    tag5f2a = "";
                                else
                                    tag5f2a = map.get("5F2A");

                                if (map.get("9F02") == null)
                                    f9f02 = "";
                                else
                                    f9f02 = map.get("9F02");

                                if (map.get("9F03") == null)
                                    tag9f03 = "";
                                else
                                    tag9f03 = map.get("9F03");

                                if (map.get("9F10") == null)
                                    tag9f10 = "";
                                else
                                    tag9f10 = map.get("9F10");

                                if (map.get("9F1A") == null)
                                    f9f1a = "";
                                else
                                    f9f1a = map.get("9F1A");

                                if (map.get("9F37") == null)
                                    f9f37 = "";
                                else
                                    f9f37 = map.get("9F37");

                                if (map.get("9F36") == null)
                                    f9f36 = "";
                                else
                                    f9f36 = map.get("9F36");

                                if (map.get("9F26") == null)
                                    f9f26 = "";
                                else
                                    f9f26 = map.get("9F26");

                                if (map.get("9F27") == null)
                                    f9f27 = "";
                                else
                                    f9f27 = map.get("9F27");

                                if (map.get("9F34") == null)
                                    f9f34 = "";
                                else
                                    f9f34 = map.get("9F34");

                                if (map.get("9F33") == null)
                                    f9f33 = "";
                                else
                                    f9f33 = map.get("9F33");

                                if (map.get("9F35") == null)
                                    f9f35 = "";
                                else
                                    f9f35 = map.get("9F35");

                                if (map.get("9F41") == null)
                                    f9f41 = "";
                                else
                                    f9f41 = map.get("9F41");

                                if (map.get("5F24") == null)
                                    cardExp = "";
                                else
                                    cardExp = map.get("5F24").substring(0, 4);

                                if (map.get("9F06") == null)
                                    f9f06 = "";
                                else
                                    f9f06 = map.get("9F06");

                                if (map.get("9F07") == null)
                                    f9f07 = "";
                                else
                                    f9f07 = map.get("9F07");

                                if (map.get("42") != null && !"".equals(map.get("42"))) {
                                    cardNumber = map.get("42");
                                }
                                if (map.get("9F08") == null)
                                    f9f08 = "";
                                else
                                    f9f08 = map.get("9F08");

                                if (map.get("9F09") == null)
                                    f9f09 = "";
                                else
                                    f9f09 = map.get("9F09");

                                pbocData = BlueManager.wrapField("9F33", f9f33) + BlueManager.wrapField("95", tag95)
                                        + BlueManager.wrapField("9F1A", f9f1a) + BlueManager.wrapField("9A", tag9a)
                                        + BlueManager.wrapField("9F37", f9f37) + BlueManager.wrapField("82", f82)
                                        + BlueManager.wrapField("9F36", f9f36) + BlueManager.wrapField("9F26", f9f26)
                                        + BlueManager.wrapField("9F10", tag9f10) + BlueManager.wrapField("9C", tag9c)
                                        + BlueManager.wrapField("9F02", f9f02) + BlueManager.wrapField("5F2A", tag5f2a)
                                        + BlueManager.wrapField("9F03", tag9f03) + BlueManager.wrapField("9F34", f9f34)
                                        + BlueManager.wrapField("9F27", f9f27) + BlueManager.wrapField("84", f84)
                                        + BlueManager.wrapField("9F35", f9f35) + BlueManager.wrapField("9F41", f9f41)
                                        + BlueManager.wrapField("9F06", f9f06) + BlueManager.wrapField("9F07", f9f07)
                                        + BlueManager.wrapField("42", cardNumber) + BlueManager.wrapField("9F08", f9f08)
                                        + BlueManager.wrapField("9F09", f9f09) + "9F1E083132333435363738";

                            } else {
                                // Any other status leaves field 55 empty; cardExp also stays
                                // empty, so 5F24 is written back as empty text.
                                pbocData = "";
                            }

                            // 55 and 5F24 are written into the card map, replacing any received 55
                            // and the full 5F24, and the whole map then merges into responseData.
                            // Tag 5A keeps its full value, since only cardNumber was shortened.
                            map.put("55", pbocData);
                            map.put("5F24", cardExp);

                            responseData.putAll(map);
                        }
                    }
                }
            } // 卡片响应数据失败
            else if (receiveRes[4] == 0x30 && receiveRes[5] == 0x37) {
                // Status bytes 0x30 0x37 give 0002.
                responseData.put("0000", "0002");
            } else if ((receiveRes[4] == 0x30 && receiveRes[5] == 0x32) || (receiveRes[4] == 0x30 && receiveRes[5] == 0x36)) {
                responseData.put("0000", "0003");
            } else {
                responseData.put("0000", "0001");
            }
        }

        else {
            // Non-null replies of at most five bytes, other than the two-byte 0x30 0x37 case, end
            // here with 0001.
            responseData.put("0000", "0001");
        }

        // responseData is replaced rather than merged, and this happens before the message is
        // posted, so the receiver reads this run's map.
        swipe.responseData = responseData;
        // Message 1026 carries no payload, so the receiver must take the result from the
        // controller's responseData.
        handler.controller.handler.sendEmptyMessage(1026);
    }
}
