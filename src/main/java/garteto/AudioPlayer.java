/*
 * Turns a byte payload into a square-wave signal on a mono 16-bit 44.1 kHz AudioTrack. init builds
 * four 10-sample wave patterns, creates the track and registers a HeadsetPlugReceiver. playData
 * wraps the payload with buildPacket and sends each byte as eight bits plus a parity bit, between
 * runs of silence bits. All samples are gathered in devBuffer and written to the track in one
 * call. powerOnPlay needs a wired headset; it sets the music volume and plays an alternating tone,
 * and playData runs it first when volumeMode is 1. The packet header carries AudioRecorder's
 * bpsBase, and playData clears AudioRecorder.decodeReady when it finishes.
 */
package garteto;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public final class AudioPlayer {
	public static AudioTrack audioTrack;
	private static int trackSampleRate;
	private static int trackBufferSize;
	/**
	 * Each 10-sample wave is one bit period, which at 44100 Hz is about 0.23 ms, or roughly 4410
	 * bits per second.
	 */
	private static short[] waveA0;
	private static short[] waveA1;
	private static short[] waveB0;
	private static short[] waveB1;
	/**
	 * All samples for one frame are collected here before a single write. 135000 samples hold
	 * 13500 bits, so the preamble, packet and postamble bits together must stay within that.
	 */
	private static short[] devBuffer;
	private static int devBuffIndex = 0;
	/**
	 * Phase state that playWaveA and playWaveB read and update to choose between the 0 and 1
	 * variant of each wave.
	 */
	private static int toggle;
	public static int volumePercent = 100;
	private static Context context;
	public static HeadsetPlugReceiver headsetReceiver = null;

	/**
	 * These counts are in bits, not milliseconds: 300 silence bits are 3000 samples, about 68 ms.
	 */
	public static int preambleMs = 300;
	public static int postambleMs = 100;
	/**
	 * 0 sends the whole payload as one packet; any other value splits it into packets of at most
	 * chunkSize bytes.
	 */
	public static int chunkSize = 0; // 0-max
	public static int volumeMode = 0; // 0-auto 1-always
	public static boolean powerOn = false; // 音量开启

	public static void init(Context context) {

		toggle = 1;
		devBuffer = new short[135000];
		trackSampleRate = 44100;
		waveA0 = new short[10];
		waveA1 = new short[10];
		waveB0 = new short[10];
		waveB1 = new short[10];
		// The first five samples form one half of the period and the last five the other. A0 and
		// A1 are single cycles of opposite phase, while B0 stays at the minimum and B1 at the
		// maximum for all 10 samples.
		for (int i = 0; i < 10; i++) {
			if (i < 5) {
				waveA0[i] = Short.MIN_VALUE;
				waveB0[i] = Short.MIN_VALUE;
				waveA1[i] = Short.MAX_VALUE;
				waveB1[i] = Short.MAX_VALUE;
			} else {
				waveA0[i] = Short.MAX_VALUE;
				waveB0[i] = Short.MIN_VALUE;
				waveA1[i] = Short.MIN_VALUE;
				waveB1[i] = Short.MAX_VALUE;
			}
		}
		// The track buffer is the platform minimum; in streaming mode the much larger devBuffer is
		// fed through it by the single write in flushDevBuffer.
		trackBufferSize = AudioTrack.getMinBufferSize(trackSampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// A track from an earlier init is released before it is replaced.
		if (audioTrack != null) {
			audioTrack.release();
		}
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, trackSampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, trackBufferSize, AudioTrack.MODE_STREAM);
		audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
		{

			public final void onMarkerReached(AudioTrack track) {
			}

			public final void onPeriodicNotification(AudioTrack track) {
			}
		});

		AudioPlayer.context = context;
		// When the context is an Activity, the receiver is re-registered on the UI thread;
		// otherwise it runs on the caller's thread. A null context skips registration, which
		// leaves headsetReceiver null, so powerOnPlay returns false.
		if (context != null) {
			if (AudioPlayer.context instanceof Activity) {
				((Activity)(AudioPlayer.context)).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AudioPlayer.unregisterHeadsetReceiver();
						AudioPlayer.registerHeadsetReceiver();
					}
				});
			} else {
				AudioPlayer.unregisterHeadsetReceiver();
				AudioPlayer.registerHeadsetReceiver();
			}
		}
	}

	/**
	 * headsetReceiver is cleared even when unregistering throws.
	 */
	static void unregisterHeadsetReceiver() {
		if (headsetReceiver != null) {
			try {
				context.unregisterReceiver(headsetReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		headsetReceiver = null;
	}

	/**
	 * The filter holds only the headset plug action, so the wired flag changes only through that
	 * broadcast; its starting value comes from the receiver's constructor.
	 */
	static void registerHeadsetReceiver() {
		try {
			AudioManager am = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

			headsetReceiver = new HeadsetPlugReceiver(am);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.HEADSET_PLUG");
			context.registerReceiver(headsetReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isPowerOn() {
		return powerOn;
	}
	
	/**
	 * After this release, init must run again before anything is played.
	 */
	public static void release()  {
		if (audioTrack != null) {
			audioTrack.release();
		}
		if (context != null) {
			if (context instanceof Activity) {
				((Activity)(context)).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AudioPlayer.unregisterHeadsetReceiver();
					}
				});
			} else {
				AudioPlayer.unregisterHeadsetReceiver();
			}
		}
	}

	/**
	 * Silence here is a run of 1 bits played with playWaveA, not zero-valued samples.
	 */
	private static void playSilence(int duration) {
		for (int i = 0; i < duration; i++)
			playBit(1);
	}

	private static int fillDevBuffer(short[] data, int len) {

		for (int i = 0; i < len; i++) {
			devBuffer[devBuffIndex] = data[i];
			devBuffIndex++;
		}
		return len;
	}

	private static void flushDevBuffer() {
		int n = audioTrack.write(devBuffer, 0, devBuffIndex);
		Log.d("mf.audio.track", "writeDev devBuffIndex=" + devBuffIndex + " n=" + n);
		devBuffIndex = 0;
	}

	private static void playWaveA() {
		if (toggle == 0) {
			fillDevBuffer(waveA1, waveA1.length);
			toggle = 0;
		} else {
			fillDevBuffer(waveA0, waveA0.length);
			toggle = 1;
		}
	}

	private static void playWaveB() {
		if (toggle == 0) {
			fillDevBuffer(waveB1, waveB1.length);
			toggle = 1;
		} else {
			fillDevBuffer(waveB0, waveB0.length);
			toggle = 0;
		}
	}

	/**
	 * Values other than 0 and 1 add no samples.
	 */
	private static void playBit(int val) {
		if (val == 1)
			playWaveA();
		else if (val == 0)
			playWaveB();
	}

	/**
	 * Bits go least significant first. A ninth bit then makes the total count of ones even: 0x03
	 * has two ones, so a 0 follows, while 0x07 has three ones, so a 1 follows.
	 */
	private static int playByte(byte dat) {
		int sum = 0;
		String buffStr = "";
		for (int i = 0; i < 8; i++) {
			int t = (dat >> i) & 0x01;
			sum += t;
			buffStr = t + buffStr;
			playBit(t);
		}

		if (sum % 2 == 0)
			playBit(0);
		else
			playBit(1);

		return sum;
	}

	/**
	 * Resets devBuffIndex, queues the preamble, every byte of the packet and the postamble, then
	 * starts the track, writes once and stops it. A 3-byte payload makes an 8-byte packet of 72
	 * bits, so 300 + 72 + 100 = 472 bits, or 4720 samples.
	 */
	private static void playFrame(byte[] buffer) {
		// buffer: start flag, length, data..., checksum, end flag
		devBuffIndex = 0;
		playSilence(preambleMs);

		for (int i = 0; i < buffer.length; i++) {
			if (i >= buffer.length) {
				break;
			}

			if (i > 0 && i < buffer.length - 1) {
				playByte(buffer[i]);
			} else {
				playByte(buffer[i]);
			}
		}

		playSilence(postambleMs);
		audioTrack.play();
		flushDevBuffer();
		audioTrack.stop();
	}

	/**
	 * The packet adds five bytes around the payload: a header byte, the high length bits with
	 * bpsBase in the top two bits, the low length byte, the payload, an XOR over index 1 through
	 * the last payload byte, and a trailer byte. A 2-byte payload with base 1 gives dat[1] = 0x40
	 * and dat[2] = 2. Lengths up to 16383 keep the high length bits clear of the base field.
	 */
	private static byte[] buildPacket(byte[] data) {
		int pLen = data.length;

		

		int base = AudioRecorder.getBpsBase();
		byte[] dat = new byte[pLen + 5];

		dat[0] = (byte) 0xAA;
		dat[1] = (byte) ((pLen >> 8) + (base << 6));
		dat[2] = (byte) pLen;
		System.arraycopy(data, 0, dat, 3, pLen);

		int sum1 = 0;
		for (int i = 0x01; i < dat.length - 2; i++) {
			sum1 ^= dat[i];
		}

		dat[3 + pLen] = (byte) sum1;
		dat[4 + pLen] = (byte) 0xFF;

		return dat;
	}

	public static boolean powerOnPlay() {

		// Without a registered receiver that reports a wired headset, powerOn is cleared and
		// nothing plays.
		if (headsetReceiver == null || headsetReceiver.wiredHeadsetOn == false) {
			powerOn = false;
			return false;
		}

		AudioManager am = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int oldVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int setVolume = maxVolumn;
		// A volumePercent from 11 to 100 scales the maximum with integer division; for example, a
		// maximum of 15 at 80% gives 12. Any other value uses the maximum.
		if (volumePercent > 10 && volumePercent <= 100) {
			setVolume = maxVolumn * volumePercent / 100;
		}

		if (Math.abs(oldVolume - setVolume) > 0) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);
			Log.w("mf.audio.track", "audioManager.setStreamVolume " + setVolume);
		}
		// If the set value did not take effect, the volume is raised three steps with the system
		// volume UI shown.
		if (Math.abs(am.getStreamVolume(AudioManager.STREAM_MUSIC) - setVolume) > 0) {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			Log.w("mf.audio.track", "audioManager.adjustStreamVolume ");
		}

		audioTrack.play();

		// Relies on devBuffIndex being 0, which the last flush leaves. 1000 pairs of bits fill
		// 20000 samples, well under the 135000 limit, and play for about 0.45 s.
		for (int j = 0; j < 1000; j++) {
			playBit(0);
			playBit(1);
		}

		flushDevBuffer();
		audioTrack.stop();
		Log.w("mf.audio.track", "powerOnPlay ");

		powerOn = true;
		return true;
	}

	public static void playData(byte[] data) {

		if (volumeMode == 1) {
			powerOnPlay();
		}

		if (chunkSize == 0) {
			byte[] buffer = buildPacket(data);
			playFrame(buffer);
		} else {
			int p = 0;

			// Each chunk gets its own packet, with its own length and checksum, played as a full
			// frame with a preamble. A 100 ms pause follows each one; for example, 10 bytes at
			// chunkSize 4 give packets of 4, 4 and 2.
			while (data.length > p) {
				int sz = data.length - p;
				if (sz > chunkSize) {
					sz = chunkSize;
				}

				byte[] data2 = new byte[sz];
				System.arraycopy(data, p, data2, 0, sz);
				byte[] buffer = buildPacket(data2);
				playFrame(buffer);
				p += sz;
				
				ByteUtils.sleep(100);
			}
		}

		AudioRecorder.decodeReady = false;
	}
}
