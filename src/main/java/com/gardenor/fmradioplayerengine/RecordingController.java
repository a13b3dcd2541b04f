/*
 * Builds an FmRecorder on the given context, registers itself as that recorder's listener, and
 * resolves record paths through it. A progress result of 1 or 2 clears the active flag and the
 * pending path, and errors are ignored.
 */
package com.gardenor.fmradioplayerengine;

import android.content.Context;
import android.os.Handler;

public class RecordingController implements RecorderListener {
	private Context mContext;
	FmRecorder recorder;
	String mimeType = "audio/*";
	boolean active;
	String pendingPath;
	final Handler mHandler;
	long lastPosition;

	public RecordingController(Context context) {
		mimeType = "audio/*";
		active = false;
		pendingPath = null;
		mHandler = new Handler();
		lastPosition = -1L;
		mContext = context;
		if ("audio/*".equals(mimeType))
			mimeType = "audio/3gpp";
		recorder = new FmRecorder(mContext);
		recorder.setListener(this);
	}

	final String resolvePath(String fileName, String extension) {
		return recorder.getRecordPath(fileName, extension);
	}

	@Override
	public void onError(int what) {
	}

	@Override
	public void onProgress(int result) {
		if (result == 2 || result == 1) {
			active = false;
			pendingPath = null;
		}
	}
}
