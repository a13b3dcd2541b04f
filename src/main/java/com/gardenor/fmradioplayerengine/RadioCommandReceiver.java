/*
 * Turns broadcast intents into calls on the running CWFMRadioPlayerService, choosing the call by
 * the intent action and reading optional extras for its arguments.
 */
package com.gardenor.fmradioplayerengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RadioCommandReceiver extends BroadcastReceiver {
	final CWFMRadioPlayerService service;

	RadioCommandReceiver(CWFMRadioPlayerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			String command = intent.getStringExtra("command");
			String packageName = intent.getStringExtra("sender");
			if ("com.gardenor.fmradioplayerengine.radioservicecommand.playstart"
					.equals(action))
				service.startPlayback();
			else if ("com.gardenor.fmradioplayerengine.radioservicecommand.playstop"
					.equals(action)) {
				// When the extra is absent it defaults to 1, so flag is true; any other value
				// makes it false.
				boolean flag = intent.getIntExtra("com.gardenor.fmradio.play_stop_for_scanning",
						1) == 1;
				service.shutdown(flag);
			} else if ("com.gardenor.fmradioplayerengine.radioservicecommand.recordstart"
					.equals(action)) {
				// Without the extra the frequency falls back to 99900.
				int frequency = intent.getIntExtra(
						"com.gardenor.fmradio.recording_frequency", 99900);
				service.startRecording(frequency);
			} else if ("com.gardenor.fmradioplayerengine.radioservicecommand.recordstop"
					.equals(action))
				service.clearRecordingFlag();
			else if ("com.android.music.musicservicecommand".equals(action)
					&& "pause".equals(command)
					&& !"com.gardenor.fmradioplayer".equals(packageName)) {
				// Reached only for a pause command whose sender is not com.gardenor.fmradioplayer;
				// engineRunning is set after shutdown returns, so it ends true whatever shutdown
				// did with it.
				service.shutdown(true);
				service.engineRunning = true;
			}
		}
	}
}
