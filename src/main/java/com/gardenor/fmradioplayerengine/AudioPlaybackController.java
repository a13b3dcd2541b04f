package com.gardenor.fmradioplayerengine;

import android.content.Context;
import android.os.Handler;

public class AudioPlaybackController implements RecorderListener {
	private Context mContext;
	FmRecorder mediaIndex;
	String mimeType = "audio/*";
	boolean active;
	String pendingPath;
	final Handler mHandler;
	long lastPosition;

	public AudioPlaybackController(Context context) {
		mimeType = "audio/*";
		active = false;
		pendingPath = null;
		mHandler = new Handler();
		lastPosition = -1L;
		mContext = context;
		if ("audio/*".equals(mimeType))
			mimeType = "audio/3gpp";
		mediaIndex = new FmRecorder(mContext);
		mediaIndex.setListener(this);
	}

	final String resolvePath(String fileName, String extension) {
		String resolved = mediaIndex.getRecordPath(fileName, extension);
		return resolved;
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
