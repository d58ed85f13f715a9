/*
 * Static helpers for the byte-level encoding the other classes use: hex and BCD conversion,
 * clamped array copying, prefix comparison, two-byte BCD length prefixes, and parsing of BER-TLV
 * tags and lengths into a PacketBuffer. Text goes through the mutable static charset, so changing
 * it affects padLeft and toLengthPrefixedString. Several helpers catch their own exceptions and
 * fall back to empty or zero results instead of throwing.
 */
package garteto;

import android.annotation.SuppressLint;
import android.media.SoundPool;
import android.util.Log;

import java.io.UnsupportedEncodingException;

@SuppressLint({"DefaultLocale"})
public final class ByteUtils {
    private static String logTag = "pub.misc";
    // Encoding used by toBytes, so it sets the byte length padLeft counts and the bytes
    // toLengthPrefixedString emits; it is public and static, so a change applies to every caller.
    public static String charset = "GBK";

    private static int soundId = 0;
    private static int streamId = 0;
    private static SoundPool soundPool = null;

    //左侧填充至12字节
    public static String padLeft(String input, String padding) {

        // Lengths are counted in charset bytes, not characters, and the whole padding is prepended
        // until the count reaches at least 12. With input "123" and padding "0", nine zeros are
        // added, giving "000000000123". Input already 12 bytes or longer is returned unchanged,
        // and a multi-byte padding can overshoot 12.
        int inputLen = toBytes(input).length;
        int padLen = toBytes(padding).length;
        //1、原内容转为Byte数组，然后获取Byte数组的长度

        while(inputLen < 12)  {//对字符串的左侧补齐，直至其长度为12
             inputLen += padLen;
             input = padding + input;
        }

        return input;
    }

    //复制内容
    public static int copyBytes(byte[] src, byte[] dst, int len) {
        // Same clamped copy as copyRange, starting at index 0 of both arrays.
        return copyRange(src, 0, dst, 0, len);
    }

    //复制内容
    public static int copyRange(byte[] src, int a, byte[] dst, int b, int len) {
        // The first array is the one written: bytes are copied from dst starting at b into src
        // starting at a. len is first clamped so neither array is overrun, and the clamped count
        // is returned. Example: src of 4 bytes, a=2, dst of 10 bytes, len=5 gives len=2. A
        // negative len copies nothing and is returned as is.
        try {
            if(len > src.length - a) {
                len = src.length - a;
            }

            if(len > dst.length - b) {
                len = dst.length - b;
            }

            for(int i = 0; i < len; ++i) {
                src[i + a] = dst[i + b];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return len;
    }

    //比较2个Byte数组
    public static int compareBytes(byte[] src, byte[] dst, int len) {
        return compareBytesPrefix(src, dst, len);
    }

    //比较2个Byte数组
    private static int compareBytesPrefix(byte[] src, byte[] dst, int len) {
        // Bytes compare as signed Java bytes, so 0x80 ranks below 0x01. The sign of the first
        // differing byte decides, and 0 means the first len bytes match. An index past either
        // array is caught and printed, and 0 is then returned.
        try {
            for(int i = 0; i < len; ++i) {
                if(src[i + 0] > dst[i + 0]) {
                    return 1;
                }

                if(src[i + 0] < dst[i + 0]) {
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    //字节数组转为Hex字符串
    public static String bytesToHex(byte[] data) {

        // A null array gives an empty string; otherwise every byte becomes two uppercase hex
        // digits.
        if(data == null) {
            return "";
        }
        return bytesToHexDigits(data, data.length * 2);
    }

    //字节数组转为指定长度的Hex字符串
    public static String bytesToHexDigits(byte[] data, int length) {

        String result = "";
        // Enough bytes are read to cover an odd length, then the string is cut back: length 5
        // reads three bytes, builds six digits and keeps five.
        int blen = (length + 1) / 2; //如果有余数，那么自动进1

        /**
         * 【函数说  明】将字节数组转成Hex形式
         */
        for(int i = 0; i < blen; ++i) {
            //通过&运算：mask将b中的位,截断成长为8的二进制数。
            String tmp = Integer.toHexString(data[i] & 255).toUpperCase();//将转换成的HEX全部变成大写
            // toHexString gives a single digit for values below 0x10, so a leading zero keeps each
            // byte at two characters.
            if(tmp.length() == 1) {
                result = result + "0" + tmp;
            } else {
                result = result + tmp;
            }
        }
        // The third argument of safeSubstring is an end index, so this keeps the first length
        // characters; if length exceeds the built string, the exception is caught and an empty
        // string comes back.
        return safeSubstring(result, 0, length);
    }

    //Hex字符串转为字节数组
    public static byte[] hexToBytesRange(String str, int offset, int len) {

        // Takes the characters from offset up to offset+len and decodes them as len hex digits.
        // TransRequest uses this to pack a 12-digit decimal string into six BCD bytes.
        return decodeHex(safeSubstring(str, offset, len + offset),len,0);
    }

    public static byte[] hexToBytes(String input) {
        // An odd-length string is completed with a trailing zero digit, so "ABC" decodes to AB C0.
        return decodeHex(input,input.length(),0);
    }

    private static byte[] decodeHex(String input,int len,int padFront) {
        // An odd digit count is made even with one '0' digit: in front when padFront is 1, which
        // keeps the numeric value as intToBcd needs, or at the end otherwise.
        if(len % 2 == 1) {
            if(padFront == 1) {
                input = "0" + input;
            } else {
                input = input + "0";
            }
        }

        // One output byte per pair of digits, rounding up; even*2/2 is simply even.
        int even = (len + 1) / 2;
        byte[] result = new byte[even * 2 / 2];

        // Each pair is parsed as hex with Integer.decode. A pair that fails to parse, or one that
        // falls past the array when input holds more than len digits, is logged and its byte stays
        // 0.
        for(int i = 0; i < input.length(); i += 2) {
            try {
                int b = Integer.decode("0x" + safeSubstring(input, i, i + 2));
                result[i / 2] = (byte)b;
            } catch (Exception e) {
                Log.v("error", "asc2hex error");
            }
        }

        return result;
    }

    private static byte[] intToBcd(int n) {
        // Renders n as at least four decimal digits and reads those digits as hex, producing two
        // BCD bytes: 25 becomes "0025" and then 00 25. Values above 9999 keep only their first
        // four digits, because decodeHex sizes the array for four.
        String s = String.valueOf(n);
        if(s.length() < 4) {
            s = String.format("%04d", new Object[]{Integer.valueOf(n)});
        }

        return decodeHex(s, 4, 1);
    }

    //Log输出
    public static void logHex(String tag, String msg, byte[] data, int len) {
        String result = msg + " ";

        for(int i = 0; i < len; ++i) {
            // Adds 256 to negative bytes so each prints as its unsigned value, zero-padded to two
            // uppercase hex digits after msg and a space; len must not exceed data.length.
            int b = data[i] >= 0?data[i]:data[i] + 256;

            String s = Integer.toHexString(b).toUpperCase();

            if(b < 16) {
                s = "0" + s;
            }

            result += s;
        }

        if(result != null) {
            Log.i(tag, result);
        }

    }

    //获取字节数组的子数组
    public static byte[] subBytes(byte[] data, int offset, int len) {
        // Returns exactly len bytes from data starting at offset; copyRange stops at the end of
        // data, so any shortfall is left as zeros.
        byte[] result = new byte[len];
        copyRange(result, 0, data, offset, len);
        return result;
    }

    //按指定编码将字节数组转为String
    private static String decodeString(byte[] data, int len, String charset) {
        // A non-positive len gives an empty string. Otherwise the first len bytes are decoded, and
        // an unknown charset name leaves the result empty.
        String result = "";
        if(len <= 0) {
            return result;
        } else {
            byte[] subByte = subBytes(data, 0, len);

            try {
                result = new String(subByte, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    public static String decodeGbk(byte[] data, int len) {
        // Always decodes as GBK, independent of the static charset field.
        return decodeString(data, len, "GBK");
    }

    //睡眠指定时间
    public static void sleep(long msecond) {
        // An interrupt ends the sleep early; it is printed and not rethrown.
        try {
            Thread.sleep(msecond);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    //字符串转为字节数组
    private static byte[] toBytes(String input) {
        byte[] out = null;
        // An empty string returns null rather than an empty array, which is why
        // toLengthPrefixedString tests for null; an unsupported charset also yields null.
        if(input.length() > 0) {
            try {
                out = input.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return out;
    }

    public static int parseTag(PacketBuffer result, byte[] srcBuf, int pos) {
        // Under the BER-TLV rule, a first byte with its low five bits all set means the tag
        // continues into a second byte. This reads at most two tag bytes, copies them into
        // result.tag and returns how many were consumed.
        if((srcBuf[pos] & 31) == 31) {
            result.tagLen = 2;
        } else {
            result.tagLen = 1;
        }

        copyRange(result.tag, 0, srcBuf, pos, result.tagLen);
        return result.tagLen;
    }

    // Reads a BER length at pos, stores it in result.length, passes the value's start offset and
    // length to result.readValue, and returns how many length bytes were consumed. A zero byte,
    // 0x80 and first bytes above 0x83 return 0 without setting the length. Example: 82 01 04 gives
    // 260, with the value at pos+3, and returns 3.
    public static int parseLength(PacketBuffer result, byte[] srcBuf, int pos) {
        // Length bytes are unsigned; 0x81 to 0x83 give the count of big-endian length bytes after.
        if(0 == srcBuf[pos]) {
            return 0;
        } else {
            // Short form: a first byte below 0x80 is the length itself.
            if(128 > (srcBuf[pos] & 0xFF)) {
                result.length = srcBuf[pos];
                result.readValue(srcBuf, pos + 1, result.length);
                return 1;
            } else if(129 == (srcBuf[pos] & 0xFF)) {
                result.length = srcBuf[pos + 1] & 0xFF;
                result.readValue(srcBuf, pos + 2, result.length);
                return 2;
            } else if(130 == (srcBuf[pos] & 0xFF)) {
                result.length = ((srcBuf[pos + 1] & 0xFF) << 8) + (srcBuf[pos + 2] & 0xFF);
                result.readValue(srcBuf, pos + 3, result.length);
                return 3;
            } else if(131 == (srcBuf[pos] & 0xFF)) {
                result.length = ((srcBuf[pos + 1] & 0xFF) << 16) + ((srcBuf[pos + 2] & 0xFF) << 8) + (srcBuf[pos + 3] & 0xFF);
                result.readValue(srcBuf, pos + 4, result.length);
                return 4;
            } else {
                return 0;
            }
        }
    }

    //安全获取子字符串
    private static String safeSubstring(String input, int startPos, int length) {
        // length is used as an end index, not a count, and a negative value takes the rest of the
        // string. Any out-of-range index is caught and yields an empty string.
        String str = "";

        try {
            if(length >= 0) {
                str = input.substring(startPos, length);
            } else {
                str = input.substring(startPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    //内容前面添加2位字节长度
    public static byte[] toLengthPrefixedString(String src) {
        // The output is a two-byte BCD count of the charset bytes, followed by those bytes: "AB"
        // gives 00 02 41 42.
        byte[] payload = toBytes(src);
        byte[] out;
        if(payload != null) {
            out = new byte[payload.length + 2];
            copyBytes(out, intToBcd(payload.length), 2);
            copyRange(out, 2, payload, 0, payload.length);
        } else {
            // toBytes returns null for an empty string, so only the BCD length 00 00 is written.
            out = new byte[2];
            copyBytes(out, intToBcd(0), 2);
        }

        return out;
    }

    //内容前面添加2位字节长度
    public static byte[] toLengthPrefixed(byte[] payload, int length) {
        // The prefix encodes the length argument, not payload.length. A null payload leaves the
        // body zeroed, and a shorter payload is copied only as far as it goes.
        byte[] out = new byte[2 + length];
        copyBytes(out, intToBcd(length), 2);
        if(payload != null) {
            copyRange(out, 2, payload, 0, length);
        }

        return out;
    }

    //读取Hex最开始的2位长度，并返回其代表的字节长度
    public static byte[] readLengthPrefixed(byte[] data, int offset) {
        // Null data, or fewer than two bytes from offset, gives an empty array.
        byte[] result = new byte[0];
        if(data == null) {
            return result;
        } else if(data.length < offset + 2) {
            return result;
        } else {
            // The two bytes are printed as four hex digits and then parsed as decimal, which reads
            // a BCD length: 01 20 becomes "0120", meaning 120 bytes. Any nibble above 9 makes
            // parseInt fail, and the empty array is returned.
            String input = String.format("%02x%02x", new Object[]{Byte.valueOf(data[offset]), Byte.valueOf(data[offset + 1])});

            try {
                int len = Integer.parseInt(input);
                result = new byte[len];
                // The copy is clamped to what data holds, so a declared length longer than the
                // remaining bytes leaves the tail zeroed.
                copyRange(result, 0, data, offset + 2, len);
            } catch (NumberFormatException e) {
                ;
            }

            return result;
        }
    }
}
