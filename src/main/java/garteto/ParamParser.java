package garteto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the connect parameter strings the channels take: "key=value" pairs joined by ';', for
 * example "mac=04:23:11:22:33:44" or "sendleading=300;nMaxVolume=80".
 */
final class ParamParser {
    /**
     * Audio link defaults, in the order sendleading, sendleading2, nMaxVolume, leadingnumber.
     */
    static final int[] paramDefaults = {300, 100, 100, 2000};

    /**
     * A bare address or device name, as the screen passes it, becomes the "mac" parameter.
     */
    static String normalize(String params) {
        // Only the presence of '=' decides, so any bare value containing '=' is read as
        // parameters.
        return params.contains("=") ? params : "mac=" + params;
    }

    static Map<String, String> parseParams(String params) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : params.split(";")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops pairs without '=' and pairs with an empty key such as "=5". A repeated
            // key keeps its last value.
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }

    static Map<String, Object> parse(String params) {
        return new HashMap<String, Object>(parseParams(params));
    }

    /**
     * The numeric values among the parameters, in the order they are written.
     */
    static int[] parseIntArray(String params) {
        List<Integer> values = new ArrayList<Integer>();
        for (String pair : params.split(";")) {
            // Keys are ignored, and a pair without '=' is tested whole. "a=1;b=x;c=3" gives {1,
            // 3}.
            String value = pair.substring(pair.indexOf('=') + 1).trim();
            if (value.matches("-?\\d+")) {
                // Digits beyond int range make parseInt throw NumberFormatException.
                values.add(Integer.parseInt(value));
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /**
     * The audio parameters a connect uses when the device string names none.
     */
    static String getConnectInfo() {
        // Gives "sendleading=300;sendleading2=100;nMaxVolume=100;leadingnumber=2000".
        return "sendleading=" + paramDefaults[0] + ";sendleading2=" + paramDefaults[1]
                + ";nMaxVolume=" + paramDefaults[2] + ";leadingnumber=" + paramDefaults[3];
    }
}
