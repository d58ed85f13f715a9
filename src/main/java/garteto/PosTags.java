/*
 * Holds BER-TLV tag byte sequences as public static arrays, which PosController.buildTagList
 * collects into request lists. A first byte whose low five bits are all set (0x5F, 0x9F, 0xBF,
 * 0xDF) marks a two-byte tag; the rest are one byte. Under BER-TLV, bit 0x20 of the first byte
 * marks a constructed tag holding nested elements. The named fields at the end alias earlier
 * arrays, so both names point to one object, and since nothing here is final, reassigning or
 * editing a field changes it for every reader.
 */
package garteto;

public final class PosTags{
    /**
     * Two-byte tags start with a byte whose low five bits are 11111, e.g. 0x9F = 1001 1111, which
     * tells a BER-TLV parser the tag continues into the next byte. PacketBuffer keeps up to four
     * such tag bytes.
     */
    public static byte[] TAG_9F26 = new byte[]{(byte)0x9F, (byte)0x26};
    public static byte[] TAG_9F42 = new byte[]{(byte)0x9F, (byte)0x42};
    public static byte[] TAG_9F44 = new byte[]{(byte)0x9F, (byte)0x44};
    public static byte[] TAG_9F05 = new byte[]{(byte)0x9F, (byte)0x05};
    public static byte[] TAG_5F25 = new byte[]{(byte)0x5F, (byte)0x25};
    public static byte[] TAG_5F24 = new byte[]{(byte)0x5F, (byte)0x24};
    /**
     * A first byte like 0x94 = 1001 0100 has low bits 10100, not 11111, so the tag ends after one
     * byte.
     */
    public static byte[] TAG_94 = new byte[]{(byte)0x94};
    public static byte[] TAG_4F = new byte[]{(byte)0x4F};
    public static byte[] TAG_82 = new byte[]{(byte)0x82};
    public static byte[] TAG_50 = new byte[]{(byte)0x50};
    public static byte[] TAG_9F12 = new byte[]{(byte)0x9F, (byte)0x12};
    public static byte[] TAG_5A = new byte[]{(byte)0x5A};
    public static byte[] TAG_5F34 = new byte[]{(byte)0x5F, (byte)0x34};
    public static byte[] TAG_87 = new byte[]{(byte)0x87};
    public static byte[] TAG_9F3B = new byte[]{(byte)0x9F, (byte)0x3B};
    public static byte[] TAG_9F43 = new byte[]{(byte)0x9F, (byte)0x43};
    /**
     * 0x61 = 0110 0001 has bit 0x20 set, so under BER-TLV its value is itself a sequence of TLV
     * elements rather than raw data. The same holds for 0x6F, 0x70, 0x73, 0x77 and 0xA5.
     */
    public static byte[] TAG_61 = new byte[]{(byte)0x61};
    public static byte[] TAG_9F36 = new byte[]{(byte)    0x9F, (byte)    0x36};
    public static byte[] TAG_9F07 = new byte[]{(byte)    0x9F, (byte)    0x07};
    public static byte[] TAG_9F08 = new byte[]{(byte)0x9F, (byte)     0x08};
    public static byte[] TAG_5F54 = new byte[]{(byte)     0x5F, (byte)    0x54};
    public static byte[] TAG_8C = new byte[]{(byte)    0x8C};
    public static byte[] TAG_8D = new byte[]{(byte)0x8D};
    public static byte[] TAG_5F20 = new byte[]{(byte)     0x5F, (byte)    0x20};
    public static byte[] TAG_9F0B = new byte[]{(byte)     0x9F, (byte)    0x0B};
    public static byte[] TAG_8E = new byte[]{(byte) 0x8E};
    public static byte[] TAG_8F = new byte[]{(byte)    0x8F};
    public static byte[] TAG_9F27 = new byte[]{(byte)    0x9F, (byte)    0x27};
    public static byte[] TAG_9F45 = new byte[]{(byte)    0x9F, (byte)    0x45};
    public static byte[] TAG_84 = new byte[]{(byte) 0x84};
    public static byte[] TAG_9D = new byte[]{(byte)    0x9D};
    public static byte[] TAG_73 = new byte[]{(byte)0x73};
    public static byte[] TAG_9F49 = new byte[]{(byte)    0x9F, (byte)    0x49};
    /**
     * 0xBF combines both rules: bit 0x20 marks it constructed and its low five bits continue the
     * tag, so BF0C is a two-byte constructed tag.
     */
    public static byte[] TAG_BF0C = new byte[]{(byte)    0xBF, (byte)    0x0C};
    public static byte[] TAG_A5 = new byte[]{(byte)     0xA5};
    public static byte[] TAG_6F = new byte[]{(byte) 0x6F};
    public static byte[] TAG_9F4C = new byte[]{(byte)    0x9F, (byte)    0x4C};
    public static byte[] TAG_9F2D = new byte[]{(byte)    0x9F, (byte)    0x2D};
    public static byte[] TAG_9F2E = new byte[]{(byte)    0x9F, (byte)    0x2E};
    public static byte[] TAG_9F2F = new byte[]{(byte)     0x9F, (byte)    0x2F};
    public static byte[] TAG_9F46 = new byte[]{(byte)    0x9F, (byte)    0x46};
    public static byte[] TAG_9F47 = new byte[]{(byte)    0x9F, (byte)    0x47};
    public static byte[] TAG_9F48 = new byte[]{(byte)     0x9F, (byte)    0x48};
    public static byte[] TAG_5F53 = new byte[]{(byte)    0x5F, (byte)    0x53};
    public static byte[] TAG_9F0D = new byte[]{(byte)    0x9F, (byte)    0x0D};
    public static byte[] TAG_9F0E = new byte[]{(byte)    0x9F, (byte)    0x0E};
    public static byte[] TAG_9F0F = new byte[]{(byte)    0x9F, (byte)     0x0F};
    public static byte[] TAG_9F10 = new byte[]{(byte)    0x9F, (byte)    0x10};
    public static byte[] TAG_9F11 = new byte[]{(byte)    0x9F, (byte)    0x11};
    public static byte[] TAG_5F28 = new byte[]{(byte)    0x5F, (byte)    0x28};
    public static byte[] TAG_5F55 = new byte[]{(byte)    0x5F, (byte)    0x55};
    public static byte[] TAG_5F56 = new byte[]{(byte)    0x5F, (byte)    0x56};
    public static byte[] TAG_42 = new byte[]{(byte)     0x42};
    public static byte[] TAG_90 = new byte[]{(byte) 0x90};
    public static byte[] TAG_9F32 = new byte[]{(byte)    0x9F, (byte)    0x32};
    public static byte[] TAG_92 = new byte[]{(byte) 0x92};
    public static byte[] TAG_5F50 = new byte[]{(byte)    0x5F, (byte)    0x50};
    public static byte[] TAG_5F2D = new byte[]{(byte)    0x5F, (byte)    0x2D};
    public static byte[] TAG_9F13 = new byte[]{(byte)    0x9F, (byte)    0x13};
    public static byte[] TAG_9F14 = new byte[]{(byte)    0x9F, (byte)    0x14};
    public static byte[] TAG_9F17 = new byte[]{(byte)    0x9F, (byte)    0x17};
    public static byte[] TAG_9F38 = new byte[]{(byte)    0x9F, (byte)    0x38};
    /**
     * 0x80 = 1000 0000 is a one-byte primitive tag; its low five bits are zero, not the
     * continuation pattern.
     */
    public static byte[] TAG_80 = new byte[]{(byte)    0x80};
    public static byte[] TAG_77 = new byte[]{(byte) 0x77};
    public static byte[] TAG_5F30 = new byte[]{(byte)    0x5F, (byte)    0x30};
    public static byte[] TAG_88 = new byte[]{(byte) 0x88};
    public static byte[] TAG_9F4B = new byte[]{(byte)    0x9F, (byte)    0x4B};
    public static byte[] TAG_93 = new byte[]{(byte) 0x93};
    public static byte[] TAG_9F4A = new byte[]{(byte)    0x9F, (byte)    0x4A};
    public static byte[] TAG_9F1F = new byte[]{(byte)    0x9F, (byte)    0x1F};
    public static byte[] TAG_9F20 = new byte[]{(byte)    0x9F, (byte)    0x20};
    public static byte[] TAG_57 = new byte[]{(byte) 0x57};
    public static byte[] TAG_97 = new byte[]{(byte) 0x97};
    public static byte[] TAG_9F23 = new byte[]{(byte)    0x9F, (byte)    0x23};
    public static byte[] TAG_70 = new byte[]{(byte) 0x70};
    public static byte[] TAG_9F61 = new byte[]{(byte)0x9F, (byte)0x61};

    public static byte[] TAG_9F62 = new byte[]{(byte)0x9F, (byte)0x62};
    public static byte[] TAG_9F4D = new byte[]{(byte)    0x9F, (byte)    0x4D};
    public static byte[] TAG_9F4F = new byte[]{(byte)    0x9F, (byte)    0x4F};
    public static byte[] TAG_DF4D = new byte[]{(byte)0xDF, (byte)0x4D};
    public static byte[] TAG_9F69 = new byte[]{(byte)    0x9F, (byte)    0x69};
    public static byte[] TAG_9F63 = new byte[]{(byte)    0x9F, (byte)    0x63};
    public static byte[] TAG_9F01 = new byte[]{(byte)    0x9F, (byte)    0x01};
    public static byte[] TAG_9F40 = new byte[]{(byte)    0x9F, (byte)    0x40};
    public static byte[] TAG_81 = new byte[]{(byte) 0x81};
    public static byte[] TAG_9F02 = new byte[]{(byte)    0x9F, (byte)    0x02};
    public static byte[] TAG_9F04 = new byte[]{(byte)    0x9F, (byte)    0x04};

    public static byte[] TAG_9F03 = new byte[]{(byte)0x9F, (byte)0x03};
    public static byte[] TAG_9F3A = new byte[]{(byte)0x9F, (byte)0x3A};
    public static byte[] TAG_9F06 = new byte[]{(byte)0x9F, (byte)0x06};
    public static byte[] TAG_9F09 = new byte[]{(byte)0x9F, (byte)0x09};
    public static byte[] TAG_5F57 = new byte[]{(byte)    0x5F, (byte)    0x57};
    public static byte[] TAG_8A = new byte[]{(byte) 0x8A};
    public static byte[] TAG_9F34 = new byte[]{(byte)    0x9F, (byte)    0x34};
    public static byte[] TAG_9F22 = new byte[]{(byte)    0x9F, (byte)    0x22};
    public static byte[] TAG_9F1E = new byte[]{(byte)    0x9F, (byte)    0x1E};
    public static byte[] TAG_83 = new byte[]{(byte) 0x83};
    public static byte[] TAG_86 = new byte[]{(byte) 0x86};
    public static byte[] TAG_9F18 = new byte[]{(byte)    0x9F, (byte)    0x18};
    public static byte[] TAG_9F15 = new byte[]{(byte)    0x9F, (byte)    0x15};
    public static byte[] TAG_9F16 = new byte[]{(byte)    0x9F, (byte)    0x16};
    public static byte[] TAG_9F39 = new byte[]{(byte)    0x9F, (byte)    0x39};
    public static byte[] TAG_9F33 = new byte[]{(byte)0x9F, (byte)   0x33};
    public static byte[] TAG_9F1A = new byte[]{(byte)0x9F, (byte)0x1A};
    public static byte[] TAG_9F1B = new byte[]{(byte)0x9F, (byte)0x1B};
    public static byte[] TAG_9F1C = new byte[]{(byte)0x9F, (byte)0x1C};
    public static byte[] TAG_9F1D = new byte[]{(byte)0x9F, (byte)0x1D};
    public static byte[] TAG_9F35 = new byte[]{(byte)    0x9F, (byte)    0x35};
    public static byte[] TAG_95 = new byte[]{(byte) 0x95};
    public static byte[] TAG_98 = new byte[]{(byte) 0x98};


    public static byte[] TAG_5F2A = new byte[]{(byte)0x5F, (byte)0x2A};
    public static byte[] TAG_5F36 = new byte[]{(byte)0x5F, (byte)0x36};
    public static byte[] TAG_9A = new byte[]{(byte) 0x9A};
    public static byte[] TAG_99 = new byte[]{(byte) 0x99};
    public static byte[] TAG_9F3C = new byte[]{(byte)     0x9F, (byte)    0x3C};
    public static byte[] TAG_9F3D = new byte[]{(byte)     0x9F, (byte)    0x3D};
    public static byte[] TAG_9F41 = new byte[]{(byte)     0x9F, (byte)    0x41};
    public static byte[] TAG_9B = new byte[]{(byte) 0x9B};
    public static byte[] TAG_9F21 = new byte[]{(byte)     0x9F, (byte)    0x21};
    public static byte[] TAG_9C = new byte[]{(byte) 0x9C};
    public static byte[] TAG_9F37 = new byte[]{(byte)     0x9F, (byte)    0x37};
    public static byte[] TAG_9F4E = new byte[]{(byte)     0x9F, (byte)    0x4E};
    public static byte[] TAG_89 = new byte[]{(byte)0x89};
    public static byte[] TAG_91 = new byte[]{(byte)0x91};
    public static byte[] TAG_71 = new byte[]{(byte)0x71};
    public static byte[] TAG_72 = new byte[]{(byte)0x72};
    /**
     * Unlike the other fields, these are single bytes, not arrays. Both have low five bits 11111
     * (0x3F = 0011 1111, 0x7F = 0111 1111), so a tag starting with either always continues into
     * further bytes.
     */
    public static byte TAG_3F = 0x3F;
    public static byte TAG_7F = 0x7F;
    /**
     * The DF-prefixed tags are two bytes long because 0xDF = 1101 1111 ends in the continuation
     * bits. TAG_DF31 is requested by buildTagList for the reversal and script functions.
     */
    public static byte[] TAG_DF01 = new byte[]{(byte)0xDF, (byte)0x01};
    public static byte[] TAG_DF11 = new byte[]{(byte)0xDF, (byte)0x11};
    public static byte[] TAG_DF12 = new byte[]{(byte)0xDF, (byte)0x12};
    public static byte[] TAG_DF13 = new byte[]{(byte)0xDF, (byte)0x13};
    public static byte[] TAG_DF14 = new byte[]{(byte)0xDF, (byte)0x14};
    public static byte[] TAG_DF15 = new byte[]{(byte)0xDF, (byte)0x15};
    public static byte[] TAG_DF16 = new byte[]{(byte)0xDF, (byte)0x16};
    public static byte[] TAG_DF17 = new byte[]{(byte)0xDF, (byte)0x17};
    public static byte[] TAG_DF18 = new byte[]{(byte)0xDF, (byte)0x18};
    public static byte[] TAG_DF02 = new byte[]{(byte)0xDF, (byte)0x02};
    public static byte[] TAG_DF03 = new byte[]{(byte)0xDF, (byte)0x03};
    public static byte[] TAG_DF04 = new byte[]{(byte)0xDF, (byte)0x04};
    public static byte[] TAG_DF05 = new byte[]{(byte)0xDF, (byte)0x05};
    public static byte[] TAG_DF06 = new byte[]{(byte)0xDF, (byte)0x06};
    public static byte[] TAG_DF07 = new byte[]{(byte)0xDF, (byte)0x07};
    public static byte[] TAG_DF31 = new byte[]{(byte)0xDF, (byte)0x31};
    public static byte[] TAG_DF69 = new byte[]{(byte)0xDF, (byte)0x69};
    /**
     * Holds the same two bytes as TAG_9F63 but in a separate array, so comparing the two with ==
     * is false and content checks need Arrays.equals. buildTagList uses this copy.
     */
    public static byte[] TAG_9F63_B = new byte[]{(byte)0x9F, (byte)0x63};
    /**
     * The B0–BE group is one-byte tags with bit 0x20 set, e.g. 0xB0 = 1011 0000, so each is
     * constructed. B0–B4 are written in lower-case hex, but the values are the same kind.
     */
    public static byte[] TAG_B0 = new byte[]{(byte)0xb0};
    public static byte[] TAG_B1 = new byte[]{(byte)0xb1};
    public static byte[] TAG_B2 = new byte[]{(byte)0xb2};
    public static byte[] TAG_B3 = new byte[]{(byte)0xb3};
    public static byte[] TAG_B4 = new byte[]{(byte)0xb4};
    public static byte[] TAG_B8 = new byte[]{(byte)0xB8};
    public static byte[] TAG_B9 = new byte[]{(byte) 0xB9};
    public static byte[] TAG_BD = new byte[]{(byte) 0xBD};
    public static byte[] TAG_BE = new byte[]{(byte) 0xBE};
    public static byte[] TAG_BA = new byte[]{(byte) 0xBA};
    public static byte[] TAG_BB = new byte[]{(byte) 0xBB};
    /**
     * 0xC5 = 1100 0101 and 0xC6 = 1100 0110 have bit 0x20 clear, so these one-byte tags are
     * primitive.
     */
    public static byte[] TAG_C5 = new byte[]{(byte) 0xC5};
    public static byte[] TAG_C6 = new byte[]{(byte) 0xC6};
    public static byte[] TAG_DF79 = new byte[]{(byte)0xDF, (byte)0x79};
    public static byte[] TAG_DF77 = new byte[]{(byte)0xDF, (byte)0x77};
    public static byte[] TAG_DF78 = new byte[]{(byte)0xDF, (byte)0x78};
    public static byte[] TAG_DF76 = new byte[]{(byte)0xDF, (byte)0x76};
    public static byte[] TAG_DF71 = new byte[]{(byte)0xDF, (byte)0x71};

    public static byte[] TAG_9F79 = new byte[]{(byte)0x9F, (byte)   0x79};
    public static byte[] TAG_9F77 = new byte[]{(byte)0x9F, (byte)   0x77};
    public static byte[] TAG_9F74 = new byte[]{(byte)0x9F, (byte)   0x74};
    public static byte[] TAG_9F78 = new byte[]{(byte)0x9F, (byte)   0x78};
    public static byte[] TAG_9F6D = new byte[]{(byte)0x9F, (byte)   0x6D};
    public static byte[] TAG_9F51 = new byte[]{(byte)0x9F, (byte)   0x51};
    public static byte[] TAG_9F7A = new byte[]{(byte)0x9F, (byte)   0x7A};

    public static byte[] TAG_9F7B = new byte[]{(byte)0x9F, (byte)   0x7B};
    public static byte[] TAG_DF4F = new byte[]{(byte)0xDF, (byte)   0x4F};

    /**
     * Holds the same bytes as TAG_DF79 in its own array, so the two are equal by content but not
     * by reference.
     */
    public static byte[] TAG_DF79_B = new byte[]{(byte)0xDF, (byte)   0x79};

    public static byte[] TAG_9F66 = new byte[]{(byte)0x9F, (byte)   0x66};
    public static byte[] TAG_DF19 = new byte[]{(byte)0xDF, (byte)   0x19};
    public static byte[] TAG_DF20 = new byte[]{(byte)0xDF, (byte)   0x20};
    public static byte[] TAG_9F5D = new byte[]{(byte)0x9F, (byte)   0x5D};
    public static byte[] TAG_9F6C = new byte[]{(byte)0x9F, (byte)   0x6C};
    public static byte[] TAG_DF21 = new byte[]{(byte)0xDF, (byte)   0x21};

    /**
     * Named tags for the terminal data a transaction request asks for. The kernel-private flags
     * (application selection, forced online, status check, merchant country) use the DF range.
     */
    public static byte[] TAG_EMV_TRANS_TYPE = TAG_9C;
    /**
     * These aliases reuse the earlier arrays, so TAG_AMT_AUTH and TAG_9F02 are one object. Editing
     * a byte through one name shows through the other and in every buildTagList result that
     * contains it.
     */
    public static byte[] TAG_AMT_AUTH = TAG_9F02;
    public static byte[] TAG_AMT_OTHER = TAG_9F03;
    public static byte[] TAG_TRANS_DATE = TAG_9A;
    public static byte[] TAG_TRANS_TIME = TAG_9F21;
    /**
     * Only these four names hold the DF7A–DF7D bytes. Each is a new array of its own, so unlike
     * the aliases around them they share nothing with earlier fields.
     */
    public static byte[] TAG_APP_SEL_FLAG = new byte[]{(byte)0xDF, (byte)0x7A};
    public static byte[] TAG_FORCE_ONLINE_FLAG = new byte[]{(byte)0xDF, (byte)0x7B};
    public static byte[] TAG_TERM_COUNTRY_CODE = TAG_9F1A;
    public static byte[] TAG_TRANS_CURR_CODE = TAG_5F2A;
    public static byte[] TAG_TRANS_CURR_EXP = TAG_5F36;
    public static byte[] TAG_AMT_REFERENCE = TAG_9F3A;
    /**
     * TAG_EMV_TRANS_CAT and TAG_EC_MERCHANT_TYPE_INDICATOR likewise get new arrays, as two-byte
     * tags in the 9F range.
     */
    public static byte[] TAG_EMV_TRANS_CAT = new byte[]{(byte)0x9F, (byte)0x53};
    public static byte[] TAG_EC_MERCHANT_CATEGORY_CODE = TAG_9F15;
    public static byte[] TAG_EC_MERCHANT_COUNTRY_CODE = new byte[]{(byte)0xDF, (byte)0x7C};
    public static byte[] TAG_EC_MERCHANT_TYPE_INDICATOR = new byte[]{(byte)0x9F, (byte)0x58};
    public static byte[] TAG_FLOOR_LIMIT = TAG_9F1B;
    public static byte[] TAG_GET_DATA_FOR_PIN_TRY_COUNTER = TAG_9F17;
    public static byte[] TAG_ACQUIER_ID = TAG_9F01;
    public static byte[] TAG_EC_SINGLE_TRANS_LIMIT = TAG_9F7B;
    public static byte[] TAG_TERMINAL_TRANS_PROPERTIES = TAG_9F66;
    public static byte[] TAG_STATUS_CHECK_SUPPORT = new byte[]{(byte)0xDF, (byte)0x7D};
    public static byte[] TAG_APP_SEL_INDICATOR = TAG_DF01;
    /**
     * The last alias is again the same object as TAG_9F6D rather than a copy.
     */
    public static byte[] TAG_EC_RESET_THRESHOLD = TAG_9F6D;
}
