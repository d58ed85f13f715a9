/*
 * Static helpers for the device byte protocol, with no shared state. They cover conversions
 * between strings, chars, bytes and hex text, and an XOR check code over a byte array. Another
 * helper checks a check code carried as a string's last character. parseTlv turns a TLV byte
 * payload into TlvEntry items, which tlvToMap then keys by the hex of their tag bytes. There is
 * also amount formatting into a 12-digit cents string and two list searches, and logging reaches
 * android.util.Log only while DebugConfig.enabled is true.
 */
package garteto;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SwipeUtils {
    /** 调试开关打开时输出 debug 日志 */
    public static void logDebug(final String tag, final String msg) {
        if (DebugConfig.enabled) {
            Log.d(tag, msg);
        }
    }

    /** 调试开关打开时输出 error 日志 */
    public static void logError(final String tag, final String msg) {
        if (DebugConfig.enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * 将字符串转为字节数组
     */
    public static byte[] stringToBytes(final String s) {
        final byte[] array = new byte[s.length()];
        int length;
        int value;
        for (length = s.length(), value = 0; value < length; ++value) {
            array[value] = (byte)s.charAt(value);
        }
        return array;
    }

    /**
     * 将字节数组转为字符数组
     *
     * @param bArray 字节数组
     * @return 字符数组
     */
    public static char[] bytesToChars(final byte[] bArray) {
        final char[] array = new char[bArray.length];
        for (int i = 0; i < bArray.length; i++) {
            array[i] = (char) (bArray[i] & 0xFF);
        }
        return array;
    }

    /**
     * 将十六进制字符串转为字节数组
     *
     * @param hex 十六进制字符串
     * @return 字节数组 长度为奇数时返回 null
     */
    public static byte[] hexToBytes(final String hex) {
        int len;
        // An odd length returns null. A pair that is not hex makes Integer.parseInt throw
        // NumberFormatException. For example, "0012" gives {0x00, 0x12}.
        if ((len = hex.length()) % 2 != 0) {
            return null;
        }
        final byte[] array = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            array[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return array;
    }

    /**
     * 16进制字节数组转16进制字符
     *
     * @param data 16 进制字节数组
     * @return 返回格式化后的16进制字符串
     */
    public static String bytesToHex(final byte[] data) {
        if (data == null) {
            return "";
        }
        String s = "";
        for (final byte value : data) {
            // toHexString sign-extends negative bytes, so (byte) 0x80 yields "ffffff80" and the
            // last two characters give "80". A one-digit result is padded, so 0x0A becomes "0A".
            final String hexString = Integer.toHexString(value);
            final int length = hexString.length();
            String hexStr;
            if (length > 2) {
                hexStr = hexString.substring(length - 2).toUpperCase();
            }
            else if (length == 1) {
                hexStr = StringHelper.startBuilder("0").append(hexString.toUpperCase()).toString();
            }
            else {
                hexStr = hexString.toUpperCase();
            }
            s = StringHelper.concat(s, hexStr);
        }
        return s;
    }

    /**
     * 计算 data 的LRC 纵向冗余校验
     *
     * @param data 要计算的数据内容
     * @return 冗余校验码
     */
    public static char checksum(final byte[] data) {
        // Each byte is XORed in as an unsigned value, and an empty array gives 0. For example,
        // {0x00, 0x12, 0x2F} gives 0x12 ^ 0x2F = 0x3D.
        char value = '\0';
        for (final byte b : data) {
            value = (char)(value ^ (char)(b & 0xFF));
        }
        return value;
    }

    /**
     * 数据包是否校验通过
     *
     * @param data 最后一个字符为校验码的字符串
     * @return true 验证通过
     */
    public static boolean hasValidLrc(final String data) {
        final int len;
        // Strings shorter than three characters fail, since they cannot hold data, a skipped
        // character and a check character.
        if ((len = data.length()) < 3) {
            return false;
        }
        // 字符串去除最后一个字符后的内容
        final String value = data.substring(0, len - 1);
        // LRC 校验码
        final String s2 = data.substring(len - 1, len);
        // 纵向冗余数据校验
        char calcCheckC = '\0';
        final char[] chars = value.toCharArray();
        // Only chars[0] through chars[len - 3] are folded in, so the character just before the
        // check character is left out. For a four-character string "ab" + c + x, the test is 'a' ^
        // 'b' == x.
        for (int i = 0; i < len - 2; ++i) {
            calcCheckC ^= chars[i];
        }
        return s2.charAt(0) == calcCheckC;
    }

    /**
     * 字节数组转为TLV结构
     *
     * <p>
     *  <tag>(1 Byte) + <length> (1 Byte) + Data (n Byte)
     *      |                 |                   |
     *  数据类型         数据长度        缓冲区设备数据包
     *
     *  <tag>(1 Byte) + <tag>(1 Byte) + <length> (1 Byte) + Data (n Byte)
     *      |                 |               |               |
     *  数据类型       数据附加数据类型   数据长度        缓冲区设备数据包
     */
    public static ArrayList<TlvEntry> parseTlv(final byte[] data) {
        try
        {
            // TLV对象集合
            final ArrayList<TlvEntry> list = new ArrayList<TlvEntry>();
            int i = 0;

            // 数据长度
            final int dataLen = data.length;
            // Tag 2 未被新的双字节标签覆盖时保留上一次的值
            char t2 = 0;
            // 循环处理设备返回数据包
            while (i < dataLen) {
                // Tag
                char t = 0;
                // Tag 长度
                int tagLen = 1;
                // 数据长度 可能是一字节也可能是两字节长度
                int len;
                // 实际数据
                byte[] v;
                // 字符串16进制表示
                String vValue;
                // 双字节标签的首字节 9f,df,5f
                t = (char) (data[i++] & 0xff);
                // '_' is 0x5F, so 0x5F, 0x9F and 0xDF start a two-byte tag.
                if (t == '_' || t == '\u009f' || t == '\u00df') {
                    tagLen = 2;
                    // The second tag byte is read without a bounds check. If the first tag byte is
                    // the last byte of data, the read throws and the catch returns null.
                    t2 = (char) (data[i++] & 0xff);
                }

                // A tag with no length byte after it makes the whole parse return null.
                if( i >= dataLen )
                {
                    logError("AFCharUtils", "strLen::" + dataLen + ">>>curIndex::" + i);
                    return null;
                }

                // 长度
                len = (char) (data[i++] & 0xff);
                // 长度超过127的处理 只支持两字节
                if (len == 0x81) {
                    // With 0x81 the next byte is the length (0–255). With 0x82 the next two bytes
                    // form it big-endian, so 82 01 00 gives 256. Any other first byte, 0x80 and
                    // 0x83–0xFF included, is taken as the length itself. These extra reads are not
                    // bounds-checked either.
                    len = (char) (data[i++] & 0xff);
                } else if (len == 0x82) {
                    // 长度超过127的处理 只支持两字节
                    len = (char) ((data[i++] & 0xff) << 8);
                    len += (char) (data[i++] & 0xff);
                }
                logDebug("AFCharUtils", "t::" + Integer.toHexString(t) + ">>>l::" + len);

                // A value running past the end discards all entries parsed so far and returns
                // null, not a partial list.
                if ((i + len ) > dataLen)
                {
                    // 数据包不完整
                    logError("AFCharUtils", "strLen::" + dataLen + ">>>curIndex::" + i + ">>>len::" + len);
                    return null;
                }

                v = new byte[len];
                System.arraycopy(data, i, v, 0, len);
                // TLV 结构中V值按16进制显示
                vValue = SwipeUtils.bytesToHex(v);
                logDebug("AFCharUtils", "v::" + vValue);

                // 构建TLV 对象
                final TlvEntry tlvItem = new TlvEntry();
                // For example, bytes 9F 02 02 12 34 give tagLen 2, tag 0x9F, tagExt 0x02, length 2
                // and value "1234". For a one-byte tag, tagExt repeats the previous two-byte tag's
                // second byte, or 0 if there was none.
                tlvItem.tagLen = tagLen;
                tlvItem.tag = t;
                tlvItem.tagExt = t2;
                tlvItem.length = len;
                tlvItem.value = vValue;
                list.add(tlvItem);
                i = i + len;
            }

            return list;

        }
        catch (Exception e)
        {
            // Any exception, such as null data or a truncated tag or length, makes the whole
            // result null. Empty data returns an empty list.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 金额元转分 格式化为12位字符串
     *
     * @param amount 以元为单位的金额
     * @return 格式化后的金额
     */
    public static String toCentsString(final String amount) {
        String formatBuff = "";
        final String[] moneyArray = amount.split("\\.");
        final int len = moneyArray.length;
        final StringBuffer buff = new StringBuffer();
        if (len == 1) {
            // 传入的金额转为格式化为12位 例如 "3" -> "000000000300"
            final int temp = 10 - amount.length();
            for (int i = 0; i < temp; ++i) {
                buff.append("0");
            }
            buff.append(moneyArray[0]);
            if (buff.toString().length() < 12) {
                buff.append("00");
            }
            formatBuff = buff.toString();
        } else if (len == 2) {
            final int temp = 10 - moneyArray[0].length();
            for (int i = 0; i < temp; ++i) {
                buff.append("0");
            }
            buff.append(moneyArray[0]);
            final int radix = moneyArray[1].length();
            String value = "";
            // More than two decimals are cut, not rounded: "12.345" gives ten characters
            // "0000000012" plus "34", which is "000000001234".
            if (radix > 2) {
                value = moneyArray[1].substring(0, 2);
            } else if (radix == 1) {
                // 例如 "3.5" -> "000000000350"
                value = moneyArray[1] + "0";
            } else if (radix == 2) {
                value = moneyArray[1];
            }
            buff.append(value);
            formatBuff = buff.toString();
        }
        // An amount with two or more dots splits into three or more parts and returns the empty
        // string.
        return formatBuff;
    }

    /**
     * 将TLV对象集合转为 Map
     *
     * @param tlvEntryList TLV对象集合
     */
    public static Map<String, String> tlvToMap(final ArrayList<TlvEntry> tlvEntryList) {
        if (tlvEntryList == null) {
            return null;
        }
        final Map<String, String> resultMap = new HashMap<String, String>();
        for (int j = 0, arrSize = tlvEntryList.size(); j < arrSize; ++j) {
            final TlvEntry item = tlvEntryList.get(j);
            final int tLen = item.tagLen;
            final char t = item.tag;
            final char t2 = item.tagExt;
            final int l = item.length;
            final String v = item.value;
            logDebug("AFCharUtils", "tLen::" + tLen + ">>>T::" + Integer.toHexString(t) + ">>>T2::" + Integer.toHexString(t2) + ">>>L::" + l + ">>>V::" + v);
            // The key is the uppercase hex of the tag bytes: a one-byte tag 0x5A gives "5A", and
            // 0x9F with tagExt 0x02 gives "9F02". A repeated key keeps the value of the later
            // entry.
            if (tLen == 1) {
                resultMap.put(SwipeUtils.bytesToHex(SwipeUtils.stringToBytes(String.valueOf(t))), v);
            } else if (tLen == 2) {
                resultMap.put(SwipeUtils.bytesToHex(SwipeUtils.stringToBytes(new StringBuilder().append(t).append(t2).toString())), v);
            }
        }
        return resultMap;
    }

    /**
     * 判断 iStr 是否包含 list 中的任一子串 list 为 null 时视为包含
     *
     * @param iStr 目标字符串
     * @param list 子串列表
     * @return 是否包含
     */
    public static boolean containsAny(final String iStr, final List<String> list) {
        if (iStr == null || iStr.length() == 0) {
            return false;
        }
        // An empty list yields false. Otherwise the search stops at the first entry found inside
        // iStr.
        if (list == null) {
            return true;
        }
        boolean found = false;
        int i = 0;
        while (true) {
            final int size = list.size();
            boolean flag = true;
            if (i >= size) {
                flag = false;
            }
            if (!flag) {
                break;
            }
            if (iStr.indexOf(list.get(i)) == -1) {
                ++i;
            } else {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 判断列表中是否存在 address 与 str 相同（忽略大小写）的 DeviceInfo
     *
     * @param str 目标字符串
     * @param list DeviceInfo 列表
     * @return 是否存在
     */
    public static boolean hasMatchingName(final String str, final List<DeviceInfo> list) {
        final Iterator iterator = list.iterator();
        boolean b = false;
        while (iterator.hasNext()) {
            // A null str throws here, and a device whose address is null never matches.
            if (str.equalsIgnoreCase(((DeviceInfo)iterator.next()).address)) {
                b = true;
                break;
            }
        }
        return b;
    }
}
