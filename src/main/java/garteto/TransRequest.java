/*
 * Describes one transaction request and writes it, in a fixed order, to a MessageBuilder. writeTo
 * sends the channel and header bytes, the display name, the amount, the manufacturer id, the trace
 * and batch numbers packed as BCD, and a command byte chosen from funcType unless overrideCode is
 * set. The concatenated TLV list follows, then the card and PIN settings, then the trailing
 * operator and extra fields. getDisplayName and the default TLV list depend on PosController
 * state, so locale and function type must be set before writeTo.
 */
package garteto;

import java.util.List;
import java.util.Locale;

public final class TransRequest {
    /**
     * Written right after the channel byte.
     */
    public byte header = 0x3C;          // '<'
    public String customName = null;
    /**
     * Written as the first byte of each request.
     */
    private byte channel = 7;
    /**
     * Sent as a decimal string, with 0 sent as an empty string.
     */
    public long amount = 0L;
    private long traceNo = -1L;
    private long batchNo = 0L;
    /**
     * When null, writeTo uses PosController.buildTagList for funcType. Each entry is written as
     * is, back to back.
     */
    public List<byte[]> tlvData = null;
    public CommDefs.FunctionType funcType = CommDefs.FunctionType.FUNC_SALE;
    @SuppressWarnings("FieldCanBeLocal")
    private CommDefs.FillMode cardMode = CommDefs.FillMode.FULL;
    private CommDefs.Permission pinPolicy = CommDefs.Permission.FORBIT;
    boolean cardPresent = true;
    public byte posEntry = 1;
    public byte pinCapability = 0xC;
    public byte posType = 0x3C;
    private String operatorId = "";
    public byte extraFlag = 0;
    public String extraData = "";
    public int maxLength = 60;
    @SuppressWarnings("FieldCanBeLocal")
    private long reserved = 0;
    /**
     * 0xFF (byte -1) means no override; any other value is sent as the command byte in place of
     * the funcType mapping.
     */
    public byte overrideCode = (byte)0xFF; //-1
    public Attachment attachment;

    /**
     * Sent as byte 1 or 0 near the end of the message.
     */
    public boolean printReceipt = true;


    /**
     * Marker type with no methods, for caller data attached to a request.
     */
    public interface Attachment{}

    //获取显示的名字
    public final String getDisplayName() {
        // A non-null customName always wins over the built-in labels.
        if (this.customName == null) {
            // The locale's string form must contain "zh_CN" to get the escaped labels. Four
            // function types have them; other types fall through to the enum name.
            if (PosController.locale.toString().contains(Locale.CHINA.toString())) {
                switch (this.funcType) {
                    case FUNC_SALE:
                        return "\u6d88\u8d39";
                    case FUNC_BALANCE:
                        return "\u4f59\u989d\u67e5\u8be2";
                    case FUNC_VOID_SALE:
                        return "\u6d88\u8d39\u64a4\u9500";
                    case FUNC_REFUND:
                        return "\u9000\u8d27";
                    default:
                        break;
                }
            } else {
                // Other locales label only sale and balance; every other type uses its enum name.
                switch (this.funcType) {
                    case FUNC_SALE:
                        return "Sale";
                    case FUNC_BALANCE:
                        return "Balance";
                    default:
                        break;
                }
            }
            return this.funcType.name();
        }
        return customName;
    };

    //获取TLV列表中的内容
    private List<byte[]> getTlvList() {
        // Uses the caller's TLV list if one is set, otherwise the default list for the function
        // type.
        if (this.tlvData == null) {
            return PosController.buildTagList(this.funcType);
        }
        return this.tlvData;
    }

    //序列化，包装成Message
    public final void writeTo(MessageBuilder msg) {
        // The order of these calls is the message layout; reordering or dropping one shifts every
        // later field.
        msg.addByte(this.channel);
        msg.addByte(this.header);
        // A constant 1 follows the header.
        msg.addByte((byte)1);
        msg.addEncodedString(this.getDisplayName());
        msg.addEncodedString(this.amount == 0 ? "" : String.valueOf(this.amount));//if amount==0 send empty string,else send string format of amount
        // The same manufacturerId that CardResult checks.
        msg.addByte(PosController.manufacturerId);

        {
            // The amount stands in for the trace number while traceNo is -1.
            long n = this.traceNo == -1 ? this.amount : this.traceNo;
            // Packed into six BCD bytes from 12 decimal digits: 123 becomes "000000000123" and
            // then 00 00 00 00 01 23. padLeft does not truncate, so with more than 12 digits only
            // the first 12 characters are packed.
            String str = ByteUtils.padLeft(String.valueOf(n), "0");
            byte[] bs = ByteUtils.hexToBytesRange(str, 0, 12);
            msg.addHeaderBytes(bs);
        }
        {
            // The batch number is packed the same way into six bytes.
            String str = ByteUtils.padLeft(String.valueOf(this.batchNo), "0");
            byte[] bs = ByteUtils.hexToBytesRange(str, 0, 12);
            msg.addHeaderBytes(bs);
        }

        byte cmd;
        // The byte is promoted to int, so the default 0xFF compares equal to -1 and the funcType
        // switch is used instead.
        if (this.overrideCode != -1) {
            cmd = this.overrideCode;
        } else {
            CommDefs.FunctionType funcType = this.funcType;
            // Several types share a code: the sale, instalment and bonus types send 0, both
            // balance types send '1' (0x31), and both EC_NOT_BIND types send 'b'. Unlisted types
            // send 0x99.
            switch(funcType) {
                case FUNC_SALE:
                case FUNC_QPBOC:
                case FUNC_EC_PURCHASE:
                    cmd = 0;
                    break;

                case FUNC_INSTALMENT:
                case FUNC_BONUS_ALLIANCE:
                case FUNC_BONUS_IIS_SALE:
                    cmd = 0;
                    break;
                case FUNC_PREAUTH:
                    cmd = 3;
                    break;
                case FUNC_BALANCE:
                case FUNC_ALLIANCE_BALANCE:
                    cmd = '1';
                    break;

                case FUNC_EC_BALANCE:
                    cmd = 'g';
                    break;
                case FUNC_EC_LOAD:
                    cmd = '`';
                    break;
                case FUNC_EC_LOAD_CASH:
                    cmd = 'c';
                    break;
                case FUNC_EC_NOT_BIND_OUT:
                    cmd = 'b';
                    break;
                case FUNC_EC_NOT_BIND_IN:
                    cmd = 'b';
                    break;
                case FUNC_EC_VOID_LOAD_CASH:
                    cmd = 0x17;
                    break;

                case FUNC_PBOC_LOG:
                    cmd = 0x0A;
                    break;
                case FUNC_LOAD_LOG:
                    cmd = 0x0B;
                    break;
                default:
                    cmd = (byte) 0x99;
                    break;
            }
        }
        msg.addByte(cmd);

        // The total size is summed first so the TLV entries can be copied in order into one array.
        List<byte[]> list = this.getTlvList();

        int length = 0;
        //请求的TLV的每一个内容的字节长度相加
        for (byte[] tlv : list) {
            length += tlv.length;
        }

        byte[] result = new byte[length];
        int offset = 0;
        // getTlvList is called again, and when tlvData is null this calls buildTagList a second
        // time, so both calls must give entries of the same total length.
        for (byte[] tlv : this.getTlvList()) {
            System.arraycopy(tlv, 0, result, offset, tlv.length);
            offset += tlv.length;
        }
        msg.addBytes(result);

        // The card and PIN modes are sent as their enum codes cut to one byte.
        msg.addByte((byte)this.cardMode.code);
        msg.addByte((byte)this.pinPolicy.code);
        // Sent as ASCII '1' or '0', unlike printReceipt below, which is sent as 1 or 0.
        msg.addByte((byte)(this.cardPresent ? '1' : '0'));
        msg.addByte(this.posEntry);
        msg.addByte(this.pinCapability);
        msg.addByte(this.posType);
        msg.addByte((byte)(this.printReceipt ? 1 : 0));
        // Left-aligned and space-padded to at least six characters; a longer id is not cut.
        String opStr = String.format("%-6s", this.operatorId);
        msg.addString(opStr);
        // extraData comes before extraFlag, which is the last byte of the request.
        msg.addEncodedString(this.extraData);
        msg.addByte(this.extraFlag);
    }
}
