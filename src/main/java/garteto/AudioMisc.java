/*
 * Builds file paths under external storage, or under fallbackDir when storage is not mounted, and
 * creates the parent folder when needed. It also turns a zero-terminated byte buffer of at most 64
 * bytes into a UTF-8 string through a bounded copy.
 */
package garteto;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;

public final class AudioMisc {
	private static String fallbackDir;

	/**
	 * A non-empty parent is appended to the root and created with mkdir, which makes only that one
	 * level. A mkdir failure is only logged, so the returned path can point into a folder that
	 * does not exist.
	 */
	public static String getFilePath(String parent, String file) {
		String root = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			root = Environment.getExternalStorageDirectory().toString();
		else
			root = fallbackDir;

		File fdir = null;
		if (parent.length() > 0) {
			root = root + File.separator + parent;
		}

		fdir = new File(root);
		if (!fdir.exists()) {
			if (!fdir.mkdir()) {
				Log.v("MfAudioMisc", "file.mkdir error " + root);
			}
		}

		return root + File.separator + file;
	}
	
	/**
	 * Copies min(len, dst.length, src.length) bytes starting at index 0 and returns that count.
	 */
	private static int copyBytes(byte[] dst, byte[] src, int len) {
		try {
			if (len > dst.length - 0)
				len = dst.length - 0;
			if (len > src.length - 0)
				len = src.length - 0;

			for (int i = 0; i < len; i++) {
				dst[i + 0] = src[i + 0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return len;
	}

	private static String bytesToString(byte[] data, int copyBytes, String encoding) {
		String ret = "";
		if (copyBytes <= 0) {
			return ret;
		}

		byte[] gbkdata = new byte[copyBytes];
		copyBytes(gbkdata, data, copyBytes);
		try {
			ret = new String(gbkdata, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Scans at most 64 bytes for the first zero. A zero at index 5 yields the 5-byte prefix, and
	 * no zero in the first 64 bytes yields all 64. The array must reach the terminator, or 64
	 * bytes.
	 */
	public static String nullTerminatedToString(byte[] data) {
		int i = 0;
		while (i < 64) {
			if (data[i] == 0) 
				break;

			i++;
		}

		if (i >= 64) {
			i = 64;
		}

		return bytesToString(data, i, "UTF8");
	}
}
