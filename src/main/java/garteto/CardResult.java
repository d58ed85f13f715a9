/*
 * Decodes a card-read reply into public fields. parse records the MessageReader status and, only
 * for command 0x8009, reads a length-prefixed block of records into the inherited tlvMap. Each
 * record is a one-byte tag, a two-byte big-endian length and the value. The typed fields are then
 * pulled from that map by ResultTag through TlvResult's getters. For card type 3 from two
 * manufacturer ids, one nested tag inside the IC data is zeroed, and plain tracks are trimmed to
 * their declared lengths. toString and two static helpers build a readable summary chosen by
 * PosController.locale.
 */
package garteto;

import android.util.Log;

import java.util.Locale;

public final class CardResult extends TlvResult {
    public int cardType; // 卡类型标识
    public boolean fallback; // 是否降级
    public int fallbackError; // 降级原因
    public String encPan;
    public String pan; // Pan Code
    public String expData; // 卡有效期
    public String serviceCode; // 服务类型
    public String track2; // 二磁道磁道信息
    public int track2Len; // 二磁道信息长度
    public String track3; // 三磁道磁道信息
    public int track3Len; // 三磁道信息长度
    public int pinLen; // Pin长度
    public String icKsn;
    public String pinKsn;
    public String magKsn; // 磁条卡数据KSN
    public String macKsn;
    public String pinBlock; // Pin密文
    public String ksn;
    public String mac;
    public String macRandom;
    /**
     * When true, parse trims track2 and track3 to track2Len and track3Len characters.
     */
    public boolean trackIsPlain;
    public String cardName;
    /**
     * Hex of tag 11; for some readers, rebuilt after a nested value is zeroed.
     */
    public String icData; //ic交互数据
    public String panSn; // 主账号序号
    public String randomData;
    public int plainLen;
    public long serialnumber;

    //解析返回的结果
    public final void parse(MessageReader msgReader) {
        // The status is recorded before the command check, so a reply for any other command still
        // carries its resultCode while every other field keeps its default.
        this.resultCode = msgReader.getStatus();
        if (msgReader.getCommand() != 0x8009) {
            return;
        }
        int n;
        // Example record: 01 00 01 03 stores {03} under tag 1, which later sets cardType to 3.
        byte[] tlvData = msgReader.readLengthPrefixedBytes();
        // n is the value length of the previous record. Adding it in the loop step moves i past
        // that value, after the tag and length bytes were consumed inside the body.
        for (int i = 0; i < tlvData.length; i += n) {
            // Fewer than three bytes cannot hold a tag and length, so trailing bytes are ignored.
            if (tlvData.length - i < 3) {
                break;
            }
            byte tag = tlvData[i++];
            n = TlvResult.bytesToInt(tlvData, i, 2);
            i += 2;
            Log.d("CommTLVResult", "loadFromRecv len:"+String.valueOf(n));
            // A length that runs past the block ends parsing; records already read are kept.
            if (n > tlvData.length - i) {
                break;
            }
            byte[] buffer = new byte[n];
            System.arraycopy(tlvData, i, buffer, 0, n);
            // A repeated tag overwrites the earlier value.
            this.tlvMap.put(tag, buffer);
        }
        // Missing tags yield 0 or false from getInt and getBool, and null from getString and
        // getHex.
        this.cardType = this.getInt(CardResult.ResultTag.cardType);
        this.pan = this.getString(CardResult.ResultTag.pan);
        this.expData = this.getString(CardResult.ResultTag.expData);
        this.serviceCode = this.getString(CardResult.ResultTag.serviceCode);
        this.track2Len = this.getInt(CardResult.ResultTag.track2Len);
        this.track3Len = this.getInt(CardResult.ResultTag.track3Len);
        // Track and IC data are kept as uppercase hex strings; pan, expData and similar fields are
        // decoded as text with the platform default charset.
        this.track2 = this.getHex(CardResult.ResultTag.track2);
        this.track3 = this.getHex(CardResult.ResultTag.track3);
        this.randomData = this.getString(CardResult.ResultTag.randomdata);
        this.plainLen = this.getInt(CardResult.ResultTag.plaintlen);
        this.icData = this.getHex(CardResult.ResultTag.icData);
        // Only for card type 3 with manufacturer id 12 or 23: the IC data is scanned as BER-TLV
        // for PosTags.TAG_95.
        if (this.cardType == 3 && (PosController.manufacturerId == 12 || PosController.manufacturerId == 23)) {
            // getTlv hands back the array stored in tlvMap, so the zeroing below changes the map's
            // entry as well as icData.
            byte[] bs = this.getTlv(CardResult.ResultTag.icData.tagId);
            int len = bs.length;
            int idx = 0;
            // Each pass reads a tag and a length and then skips the value; the loop ends when the
            // tag is found or idx leaves the array.
            while (len > 0 && idx >= 0 && idx < bs.length) {
                PacketBuffer tlvRead = new PacketBuffer();
                if ((n = ByteUtils.parseTag(tlvRead, bs, idx)) < 0) {
                    break;
                }
                idx += n;
                if ((n = ByteUtils.parseLength(tlvRead, bs, idx)) < 0) {
                    break;
                }
                idx += n;
                // A match needs both the same tag length and equal tag bytes.
                if (tlvRead.tagLen == PosTags.TAG_95.length && ByteUtils.compareBytes(tlvRead.tag, PosTags.TAG_95, PosTags.TAG_95.length) == 0) {
                    byte[] bs2 = new byte[tlvRead.length];
                    // bs2 is all zeros, so this test is true when any value byte is non-zero.
                    if (ByteUtils.compareBytes(tlvRead.value, bs2, bs2.length) != 0) {
                        // copyRange writes into its first argument, so this overwrites the value
                        // bytes in bs, starting at idx, with zeros.
                        ByteUtils.copyRange(bs, idx, bs2, 0, bs2.length);
                        Log.v("ReadCardResult", "change 95:");
                        Log.v("ReadCardResult", this.icData);
                        // icData is rebuilt from the whole modified array, and the strings before
                        // and after are logged.
                        this.icData = ByteUtils.bytesToHexDigits(bs, bs.length * 2);
                        Log.v("ReadCardResult", this.icData);
                    }
                    // The scan stops at the first TAG_95, whether or not it was changed.
                    break;
                }
                idx += tlvRead.length;
            }
        }

        this.panSn = this.getHex(CardResult.ResultTag.pansn);
        this.fallback = this.getBool(CardResult.ResultTag.fallback);
        this.pinLen = this.getInt(CardResult.ResultTag.pinLen);
        this.pinBlock = this.getHex(CardResult.ResultTag.pinblock);
        this.ksn = this.getString(CardResult.ResultTag.ksn);
        this.mac = this.getString(CardResult.ResultTag.mac);
        this.macRandom = this.getString(CardResult.ResultTag.macrandom);

        this.trackIsPlain = this.getBool(CardResult.ResultTag.trackisplain);
        this.cardName = this.getString(CardResult.ResultTag.cardname);
        this.encPan = this.getHex(CardResult.ResultTag.encPAN);
        this.fallbackError = this.getInt(CardResult.ResultTag.fallback_error);
        this.icKsn = this.getHex(CardResult.ResultTag.ic_ksn);
        this.pinKsn = this.getHex(CardResult.ResultTag.pin_ksn);
        this.macKsn = this.getHex(CardResult.ResultTag.mac_ksn);
        this.magKsn = this.getHex(CardResult.ResultTag.mag_ksn);

        // Trimming applies only to plain tracks, and the lengths are compared with hex characters:
        // a 37-digit track held in 19 bytes gives 38 characters and is cut to 37.
        if (this.trackIsPlain) {
            if (this.track2 != null && this.track2.length() > this.track2Len) {
                this.track2 = this.track2.substring(0, this.track2Len);
            }

            if (this.track3 != null && this.track3.length() > this.track3Len) {
                this.track3 = this.track3.substring(0, this.track3Len);
            }
        }
    }

    //返回日志
    @Override
    public final String toString() {
        // Lists the result code, the card type, the main card fields, the IC data and the PIN
        // fields one per line; null fields print as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("Communication results:" + CardResult.logTranslate(this.resultCode) + "\n");

        sb.append("Card type:" + this.cardType + "\n");
        sb.append("Explanation by card type:" + CardResult.logCardtypeTranslate(this.cardType) + "\n");
        sb.append("Whether FallBack:" + (this.fallback ? "Yes" : "No") + "\n");
        sb.append("Main account:" + this.pan + "\n");
        sb.append("Card validity:" + this.expData + "\n");
        sb.append("Service code:" + this.serviceCode + "\n");
        sb.append("Track 2 length:" + this.track2Len + "\n");
        sb.append("Track 2 message:" + this.track2 + "\n");
        sb.append("Track 3 length:" + this.track3Len + "\n");
        sb.append("Track 3 message:" + this.track3 + "\n");
        sb.append("Random data:" + this.randomData + "\n");
        sb.append("Card serial No.:" + this.panSn + "\n");
        sb.append("IC card data:" + this.icData + "\n");
        sb.append("PIN length:" + this.pinLen + "\n");
        sb.append("PIN Ciphertext:" + this.pinBlock + "\n");
        return sb.toString();
    }

    /**
     * Under an English locale the enum name is returned; otherwise five codes map to the phrases
     * below and the rest fall back to the name.
     */
    private static String logTranslate(CommDefs.ResultCode commResultCode) {
        String name = commResultCode.name();
        if (PosController.locale.equals(Locale.ENGLISH)) {
            return commResultCode.name();
        }
        switch(commResultCode) {
            case CANCEL:
                name = "Canceled";
                break;

            case CMDNOTSUPPORT:
                name = "Command is not supported";
                break;

            case CONNDISCONNECT:
                name = "Device is not connected";
                break;

            case CONNFAIL:
                name = "Connection failed";
                break;

            case TIMEOUT:
                name = "Receive timeout";
                break;

            default:
                break;
        }
        return name;
    }

    //卡类型说明
    private static String logCardtypeTranslate(int n) {
        String cardtype;
        // Codes 0 to 6 have fixed labels, and any other code gets a formatted label carrying the
        // number. The non-English branch returns escaped labels for the same codes.
        if (PosController.locale.equals(Locale.ENGLISH)) {
            switch(n) {
                case 0:
                    cardtype = "Canceled";
                    break;
                case 1:
                    cardtype = "Swipe card";
                    break;
                case 2:
                    cardtype = "Insert card";
                    break;
                case 3:
                    cardtype = "Swing card";
                    break;
                case 4:
                    cardtype = "Force IC";
                    break;
                case 5:
                    cardtype = "Timeout";
                    break;
                case 6:
                    cardtype = "Error";
                    break;
                default:
                    cardtype = String.format("Card Type:%d", n);
                    break;

            }
        } else {
            switch(n) {
                case 0:
                    cardtype = "\u53d6\u6d88";
                    break;

                case 1:
                    cardtype = "\u5237\u5361";
                    break;

                case 2:
                    cardtype = "\u63d2\u5361";
                    break;

                case 3:
                    cardtype = "\u6325\u5361";
                    break;

                case 4:
                    cardtype = "\u5f3a\u5236IC\u5361";
                    break;

                case 5:
                    cardtype = "\u8d85\u65f6";
                    break;

                case 6:
                    cardtype = "\u8bfb\u5361\u9519\u8bef";
                    break;

                default:
                    cardtype = String.format("\u7528\u5361\u7c7b\u578b:%d", n);
                    break;
            }
        }
        return cardtype;
    }

    //TAG名
    public enum ResultTag {
        /**
         * Tag ids must match the tag bytes in the reply. They run 1 to 26 (0x1A), written in
         * decimal up to 18 and in hex afterwards.
         */
        cardType(1), pan(2), expData(3), serviceCode(4), track2Len(5), track3Len(6), track2(7), track3(8), randomdata(9), plaintlen(10), icData(11), fallback(12), pinLen(13), pinblock(14), pansn(15),
        ksn(16), mac(17), macrandom(18), encPAN(0x13), trackisplain(0x14), cardname(0x15), fallback_error(0x16),
        pin_ksn(0x17), ic_ksn(0x18), mag_ksn(0x19), mac_ksn(0x1A),
        Max(0xFF);

        /**
         * Stored as a byte to match tlvMap's Byte keys; Max's 0xFF becomes -1.
         */
        byte tagId;

        ResultTag(int id) {
            this.tagId = (byte)id;
        }
    }
}
