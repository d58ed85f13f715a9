/*
 * Runs a byte channel over audio by driving the static state of AudioPlayer (sending) and
 * AudioRecorder (receiving and decoding). connect parses a parameter string with ParamParser and
 * copies the values into static fields of both classes. It then starts recording and powers on
 * playback. write hands a copy of the caller's bytes to AudioPlayer.playData, while read,
 * available and clear drain AudioRecorder.encodedBytes. All settings live in shared static fields,
 * so they apply to every user of those two classes, not just this instance.
 */
package garteto;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.util.Map;

public final class AudioTransport implements Channel {
    private String tag = "CommAudio";

    @Override
    public boolean connect(String param) {
        // Once playback is already powered on, this returns true straight away and applies none of
        // the new parameters until disconnect clears powerOn.
        if (AudioPlayer.isPowerOn()) {
            Log.w(tag, "connect    MfAudioTrack.isconnect()");
            return true;
        }

        boolean audiosave = false;

        Map<String, String> m = ParamParser.parseParams(param);

        // Only the exact value "1" turns saving on; this flag is later passed to startRecord.
        if (m.containsKey("audiosave")) {
            audiosave = m.get("audiosave").equals("1") ? true : false;
            if (audiosave) {
                int[] audioattrs = ParamParser.parseIntArray(param);
                String logname = "";
                for (int i = 0; i < audioattrs.length; i++) {
                    if (i != 0) {
                        logname += "-";
                    }
                    logname += audioattrs[i];
                }
            }
        }

        int bpsbase = 0;
        // Only 0 or 1 is accepted, so "setBpsBase=2" leaves bpsbase at 0. Any non-numeric value
        // here or in the other integer keys makes Integer.parseInt throw out of connect.
        if (m.containsKey("setBpsBase")) {
            int tmpBRate = Integer.parseInt(m.get("setBpsBase"));
            if (tmpBRate >= 0 && tmpBRate <= 1) {
                bpsbase = tmpBRate;
            }
        }

        if (m.containsKey("sendleading")) {
            AudioPlayer.preambleMs = Integer.parseInt(m.get("sendleading"));
        }
        if (m.containsKey("sendleading2")) {
            AudioPlayer.postambleMs = Integer.parseInt(m.get("sendleading2"));
        }
        if (m.containsKey("nMaxVolume")) {
            AudioPlayer.volumePercent = Integer.parseInt(m.get("nMaxVolume"));

        }
        // chunkSize, audioSource and volumeMode fall back to a default when their key is absent.
        // preambleMs, postambleMs and volumePercent instead keep whatever an earlier connect
        // stored.
        if (m.containsKey("nsendpacksize")) {
            AudioPlayer.chunkSize = Integer.parseInt(m.get("nsendpacksize"));
        } else {
            AudioPlayer.chunkSize = 0;
        }


            // dflag[2] stays 0 because no key overrides it; dflag0 and dflag1 replace the
            // per-model defaults.
            int[] dflag = new int[]{0, 0, 0};
            // 按机型设置默认解码标志
            if ("HUAWEI G750-T01".equals(Build.MODEL)) {
                dflag[0] = 1;
                dflag[1] = 1;
            } else {
                dflag[0] = 1;
                dflag[1] = 0;
            }
        if (m.containsKey("dflag0")) {
            dflag[0] = Integer.parseInt(m.get("dflag0"));
        }
        if (m.containsKey("dflag1")) {
            dflag[1] = Integer.parseInt(m.get("dflag1"));

        }


        if (m.containsKey("audioSource")) {
            AudioRecorder.audioSource = Integer.parseInt(m.get("audioSource"));
        } else {
            AudioRecorder.audioSource = MediaRecorder.AudioSource.MIC;
        }

        if(m.containsKey("sendmode")) {
            AudioPlayer.volumeMode = Integer.parseInt(m.get("sendmode"));
        }
        else {
            AudioPlayer.volumeMode = 0;
        }

        // Decode mode and bps base are set before startRecord so the recording starts with them.
        AudioRecorder.setDecodeMode(dflag);

        // 开始录音解码
        AudioRecorder.setBpsBase(bpsbase);
        AudioRecorder.startRecord(audiosave);

        //开启解码发送
        AudioPlayer.powerOnPlay();


        try {
            Thread.sleep(100);// 暂停下，等待powerOnPlay生效
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reports whether powerOnPlay took effect within the 100 ms pause.
        return AudioPlayer.isPowerOn();
    }

    @Override
    public void disconnect() {
        AudioRecorder.stopRecord();
        AudioPlayer.powerOn = false;
    }

    @Override
    public int write(byte[] buffer, int offset, int count) {
        AudioRecorder.decodeReady = false;

        // Copies count bytes starting at offset into a fresh array, so the caller may reuse buffer
        // after the call returns. The full count is always returned.
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = buffer[offset + i];
        }

        AudioPlayer.playData(data);
        return count;
    }

    @Override
    public int available() {
        return AudioRecorder.encodedBytes.size();
    }

    @Override
    public int read(byte[] buffer, int offset, int count) {
        int i = 0;
        // Copies at most count bytes and stops early once the queue is empty. It never blocks and
        // returns 0 when nothing has arrived.
        for (i = 0; i < count; i++) {
            if (AudioRecorder.encodedBytes.isEmpty()) {
                break;
            }

            buffer[i + offset] = AudioRecorder.encodedBytes.poll();
        }

        return i;
    }

    @Override
    public void init(Context context) {
        AudioPlayer.init(context);
    }

    @Override
    public void destroy() {
        // Does the same teardown as disconnect, then releases the player.
        AudioRecorder.stopRecord();
        AudioPlayer.powerOn = false;

        AudioPlayer.release();
    }

    @Override
    public boolean isConnected() {
        return AudioPlayer.isPowerOn();
    }

    @Override
    public void clear() {
        // 读空并丢弃接收队列
        while (AudioRecorder.encodedBytes.size() > 0) {
            // Each pass removes up to 1024 bytes, so for example 2500 queued bytes take three
            // passes.
            read(new byte[1024], 0, 1024);
        }
    }
}
