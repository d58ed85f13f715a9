/*
 * Provides string concatenation and builder helpers plus two logging helpers: createMap logs a
 * message and returns a new empty map, and appendEncoded appends SwipeUtils.bytesToHex of data to
 * tag, then logs it.
 */
package garteto;

import java.util.HashMap;

public final class StringHelper {

	public static String concat (String first, String second) {
		return first+second;
	}
	
	public static StringBuilder startBuilder (String text) {
		return new StringBuilder().append(text);
	}
	
	public static HashMap createMap (String tag, String message) {
		SwipeUtils.logDebug(tag,message);
		return new HashMap();
	}
	
	public static void appendEncoded (byte[] data, StringBuilder tag, String logTag) {
		String hex = SwipeUtils.bytesToHex(data);
		SwipeUtils.logDebug(logTag, tag.append(hex).toString());
	}
	
}
