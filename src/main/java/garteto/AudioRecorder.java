/*
 * Records 16-bit mono PCM at 44.1 kHz on a background RecordThread, from audioSource or, when
 * inputFileName is set, from a little-endian file in the audio folder. Every chunk goes to
 * NativeAudioDecode: decoded bytes collect in encodedBytes, and a result of 1 sets decodeReady.
 * The volatile status field orders start and stop: startRecord waits for 0, the thread sets 1 once
 * its source is open and 2 when it exits. stopRecord waits for 2, saves the chunks when saving is
 * on, and resets status to 0. AudioPlayer reads bpsBase for its packet headers.
 */
package garteto;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import com.mf.audio.decode.NativeAudioDecode;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AudioRecorder {
	// for Audio
	private static int sampleRate = 44100;
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Volatile so that the RecordThread loop sees stopRecord's change.
	 */
	private static volatile boolean recording = false;
	private static RecordThread recordThread;
	private static ArrayList<short[]> recordedChunks = new ArrayList<short[]>();
	private static boolean pcmQueueEnabled = false;
	private static boolean saveEnabled = false;
	/**
	 * 0 means idle or starting, 1 means the source is open and being read, and 2 means the thread
	 * has finished.
	 */
	private static volatile int status = 0;

	/**
	 * Filled only when pcmQueueEnabled is set, which startRecord turns off. Once more than 100
	 * chunks are queued, the whole queue is cleared.
	 */
	public static ConcurrentLinkedQueue<short[]> pcmQueue = new ConcurrentLinkedQueue<short[]>();
	public static String fileTag;

	static final class RecordThread extends Thread {
		int bufferSize = -1;

		public RecordThread() {
			// Ten times the platform minimum, used both as the AudioRecord buffer size and as the
			// number of samples asked for on each read.
			bufferSize = 10 * AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		}

		@Override
		public final void run() {
			
			try {
				AudioRecord mAudioRecord = null;
				FileInputStream ins = null;
				status = 0;
				// File input forces decode mode 3 and bpsBase 1 before decodeModeInit passes them
				// to the native decoder below.
				if (inputFileName != null) {
					decodeMode[0] = 3;
					bpsBase = 1;
				}
				
				int readsize = bufferSize;
				decodeModeInit();
				short[] readdata = new short[readsize];
				if (inputFileName == null) {
					try {
						int tc = 10;
						AudioRecord newRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
						Log.i("mf.audio.record", "mAudioRecord.getState() " + newRecord.getState());
						// Recreates the recorder up to 9 times, 500 ms apart, while it stays
						// uninitialised, which can take about 4.5 s.
						while (newRecord.getState() == AudioRecord.STATE_UNINITIALIZED && tc > 0) {
							tc--;
							if (tc > 0) {
								newRecord.release();
								ByteUtils.sleep(500);
								Log.e("mf.audio.record", "new AudioRecord  trycount=" + tc);
								newRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
							}
						}

						mAudioRecord = newRecord;
						mAudioRecord.startRecording();
					} catch (Exception e) {
						e.printStackTrace();
						// A recorder that cannot start ends the thread instead of reading errors.
						if (mAudioRecord != null) {
							mAudioRecord.release();
						}
						throw e;
					}
				} else {
					String fileNamePath = AudioMisc.getFilePath("audio", inputFileName);
					ins = new FileInputStream(fileNamePath);
				}

				// Setting status to 1 lets startRecord stop waiting.
				status = 1;
				while (recording) {
					int recsize = 0;
					if (inputFileName == null) {
						recsize = mAudioRecord.read(readdata, 0, readsize);
					} else {
						// Two bytes make one sample, low byte first: 0x34 followed by 0x12 becomes
						// 0x1234.
						byte[] readdata2 = new byte[readsize * 2];
						int rdlen = ins.read(readdata2, 0, readdata2.length);
						// End of file ends the loop as if recording had been stopped.
						if (rdlen == -1) {
							break;
						}

						for (int i = 0; i < rdlen; i += 2) {
							readdata[i / 2] = (short) ((readdata2[i + 1] << 8 & 0x0000ff00) | (readdata2[i] & 0x000000ff));
						}
						recsize = rdlen / 2;
					}

					if (recsize > 0) {
						// The chunk is copied so that saved and queued chunks are not overwritten
						// by the next read into readdata.
						short[] chunk = new short[recsize];
						System.arraycopy(readdata, 0, chunk, 0, recsize);
						sampleCount += recsize;

						if (saveEnabled) {
							recordedChunks.add(chunk);
						}

						if (pcmQueueEnabled) {
							pcmQueue.add(chunk);
							if (pcmQueue.size() > 100) {
								pcmQueue.clear();
							}
						}
						
						decodeAndQueue(chunk);
					}
				}

				if (	inputFileName == null	) {
					try {
						if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
							mAudioRecord.stop();
							// Polls every 100 ms until the recorder reports stopped, then releases
							// it.
							while (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
								Log.w("mf.audio.record", " wait ! AudioRecord.RECORDSTATE_STOPPED ");
								ByteUtils.sleep(100);
							}
						} else {
							Log.w("mf.audio.record", "stop mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED");
						}
						mAudioRecord.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ins.close();
				}
			} catch (Throwable t) {
				Log.e("mf.audio.record", t.toString());
			}
			
			status = 2;
		}
	}

	public static int sampleCount = 0;

	// for decode
	private static int[] decodeMode = { 1, 0 };
	public static boolean decodeReady = false; // 收到数据包
	private static int bpsBase = 1;
	public static ConcurrentLinkedQueue<Byte> encodedBytes = new ConcurrentLinkedQueue<Byte>();
	private static String inputFileName = null;
	public static int audioSource = AudioSource.MIC;
	
	/**
	 * The array is stored as given. Only element 0 is read, and one is subtracted from it to form
	 * the native mode index.
	 */
	public static void setDecodeMode(int[] decodeMode) {
		AudioRecorder.decodeMode = decodeMode;
	}

	public static void setBpsBase(int bpsBase) {
		AudioRecorder.bpsBase = bpsBase;
		Log.w("mf.audio.record", "setBpsBase " + bpsBase);
	}

	public static int getBpsBase() {
		return bpsBase;
	}

	/**
	 * Waits up to 10 s (100 × 100 ms) for an earlier session to reach status 0. It then resets the
	 * flags and chunks, logs the native library version and starts a new thread. It waits up to
	 * another 10 s for status 1 and returns after either timeout without signalling it.
	 */
	public static void startRecord(boolean isSave) {
		Log.i("mf.audio.record", "startRecord ");
		int trycount = 100;
		while (status != 0 && trycount > 0) {
			ByteUtils.sleep(100);
			Log.e("mf.audio.record", "startRecord wait status " + status);
			trycount--;
		}
		
		saveEnabled = isSave;
		pcmQueueEnabled = false;
		recording = true;
		decodeReady = false;
		recordedChunks.clear();

		// 64 bytes, the most that nullTerminatedToString reads.
		byte[] ver = new byte[64];
		NativeAudioDecode.lib_ver(ver);
		Log.w("mf.audio.record", "lib ver:" + AudioMisc.nullTerminatedToString(ver));

		status = 0;
		recordThread = new RecordThread();
		recordThread.start();

		// need wait for full start
		trycount = 100;
		while (status != 1 && trycount > 0) {
			ByteUtils.sleep(100);
			Log.i("mf.audio.record", "startRecord wait status2 " + status);
			trycount--;
		}
	}

	/**
	 * Clearing recording ends the thread's loop. The method waits up to 30 s (100 × 300 ms) for
	 * status 2 before saving, so recordedChunks is no longer being added to.
	 */
	public static void stopRecord() {

		if (recording == false) {
			return;
		}

		recording = false;
		int trycount = 100;
		while (status != 2 && trycount > 0) {
			ByteUtils.sleep(300);
			Log.i("mf.audio.record", "stopRecord wait status " + status);
			trycount--;
		}
		
		if (saveEnabled) {
			saveRecording();
			recordedChunks.clear();
		}
		
		status = 0;
	}

	/**
	 * Native modes start at zero, so a decodeMode[0] of 1 selects mode 0.
	 */
	public static void decodeModeInit(){
		Log.w("mf.audio.record", "decodeModeInit " + (decodeMode[0] - 1) + " " + bpsBase);
		NativeAudioDecode.decode_mode_init(decodeMode[0] - 1, bpsBase);
	}
	
	/**
	 * Runs on the record thread for each chunk. The native call fills the 4096-byte outdata and
	 * reports the count in outdatalen[0], and each reported byte is queued in encodedBytes in
	 * order.
	 */
	public static void decodeAndQueue(short[] pcmdata) {

		byte[] outdata = new byte[4096];
		int[] outdatalen = new int[1];
		outdatalen[0] = 0;
		int rtype = NativeAudioDecode.decode_mode_proc(decodeMode[0] - 1, pcmdata, pcmdata.length, outdata, outdatalen);

		if (rtype == 1) {
			decodeReady = true;
		}

		if (outdatalen[0] > 0) {
			for (int i = 0; i < outdatalen[0]; i++)
				encodedBytes.add(outdata[i]);

			Log.d("mf.audio.record", "recv data1:" + outdatalen[0]);
		}
	}

	/**
	 * Flattens every chunk into little-endian 16-bit bytes, so sample 0x1234 is stored as 0x34
	 * then 0x12. The data is written to audio/<yyyyMMddHHmmss>-<fileTag>.xnv; a null fileTag makes
	 * the name end in "-null".
	 */
	private static void saveRecording() {
		int sampleCount = 0;
		int chunksCount = recordedChunks.size();
		for (int i1 = 0; i1 < chunksCount; i1++) {
			sampleCount += recordedChunks.get(i1).length;
		}

		// write to file 写入原始pcm文件
		byte[] pcmData = new byte[sampleCount * 2];
		int index = 0;
		if (chunksCount != recordedChunks.size()) {
			Log.w("mf.audio.record", "save error");
		}

		for (int iChunk = 0; iChunk < chunksCount; iChunk++) {
			short[] chunk = recordedChunks.get(iChunk);
			for (int n = 0; n < chunk.length; n++) {
				pcmData[index + 1] = (byte) (chunk[n] >> 8 & 0xFF);
				pcmData[index] = (byte) (chunk[n] & 0xFF);
				index = index + 2;
			}
		}

		// java.sql.Date is used here only to carry the current time for formatting.
		String fileTag2 = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Calendar.getInstance().getTimeInMillis())) + "-"
				+ fileTag;
		saveWaveFile(AudioMisc.getFilePath("audio", fileTag2), pcmData, 2);

	}

	/**
	 * Format 0, 1 or 2 chooses .wav, .pcm or .xnv, and any other value adds no extension. Only raw
	 * bytes are written, with no header whatever the extension; an existing file is overwritten,
	 * and empty audio writes nothing.
	 */
	private static void saveWaveFile(String basename, byte[] audio, int format) {
		if (audio.length == 0)
			return;

		String extName = "";
		switch (format) {
		case 0:
			extName = ".wav";
			break;
		case 1:
			extName = ".pcm";
			break;
		case 2:
			extName = ".xnv";
			break;
		}

		String filename = basename + extName;

		try (FileOutputStream fos = new FileOutputStream(filename, false)) {
			Log.w("MfAudioMisc", "saveWaveFile:" + filename + " " + audio.length);
			fos.write(audio);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
