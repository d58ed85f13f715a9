/*
 * Tracks wired-headset and Bluetooth hands-free state from broadcasts. The wired flag starts from
 * AudioManager when the receiver is built and changes on headset plug intents. Those intents also
 * notify PosController.defaultListener, and unplugging clears AudioPlayer.powerOn.
 * AudioPlayer.powerOnPlay checks wiredHeadsetOn before playing.
 */
package garteto;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

public final class HeadsetPlugReceiver extends BroadcastReceiver {
	private final String TAG = "HeadsetPlugReceiver";
	public boolean wiredHeadsetOn = false;
	public boolean hfpConnected = false;
	private AudioManager audioManager = null;

	public HeadsetPlugReceiver(AudioManager am) {
		wiredHeadsetOn = am.isWiredHeadsetOn();
		audioManager = am;
	}

	public final void onReceive(Context context, Intent intent) {
		int state = -1;
		Log.i(TAG, "HeadsetPlugReceiver: " + intent.getAction() + " " + intent.getExtras());

		// A connected SCO state sets hfpConnected; other SCO states leave it as it was.
		if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
			state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

			switch (state) {
			case AudioManager.SCO_AUDIO_STATE_CONNECTED:
				if (false == hfpConnected) {
					hfpConnected = true;
				}
				Log.i(TAG, "isHFPConnect = " + hfpConnected);
				break;
			}
		} else if (intent.getAction().equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
			if (intent.hasExtra(BluetoothProfile.EXTRA_STATE)) {
				state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
				if (state == BluetoothProfile.STATE_CONNECTED) {
					hfpConnected = true;
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					hfpConnected = false;
				}
			} else {
				// Without the extra, getIntExtra returns the default 0, which equals
				// STATE_DISCONNECTED, so hfpConnected is cleared.
				state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
				if (state == BluetoothProfile.STATE_DISCONNECTED) {
					hfpConnected = false;
					Log.i(TAG, "isHFPConnect = " + hfpConnected);
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

			// A state of 0 means unplugged and 1 means plugged; other values are ignored. Plugging
			// in raises the music stream to its maximum, which powerOnPlay may later lower to
			// match volumePercent.
			if (intent.hasExtra("state")) {
				state = intent.getIntExtra("state", 0);

				if (state == 0) {
					wiredHeadsetOn = false;
					AudioPlayer.powerOn = false;
					PosController.defaultListener.onPlugout("");
				} else if (state == 1) {
					wiredHeadsetOn = true;
					PosController.defaultListener.onPlugin("");
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			// Only logs a home-key reason; no state changes here.
			String reason = intent.getStringExtra("reason");
			if (reason != null) {
				if (reason.equals("homekey")) {
					Log.i(TAG, "home key press");
				}
			}
		}
	}
}
