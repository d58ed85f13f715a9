/*
 * Declares JNI entry points into the AudioDecode native library, which is loaded when the class
 * initialises: a version query and mode-based decoding of PCM samples.
 */
package com.mf.audio.decode;

public class NativeAudioDecode {
	
	private static String configKey = "nativa.class.pub";
	
	static {
		System.loadLibrary("AudioDecode");
	}
	
	public static native void lib_ver(byte[] buf);
	public static native void decode_mode_init(int mode, int freq);
	public static native int decode_mode_proc(int mode, short[] pcmbuf, int pcm_byte,
			byte[] token_buf, int[] token_byte);
	
}
