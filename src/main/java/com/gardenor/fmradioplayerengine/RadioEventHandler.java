package com.gardenor.fmradioplayerengine;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

class RadioEventHandler extends Handler {
	final CWFMRadioPlayerService service;

	RadioEventHandler(CWFMRadioPlayerService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			int i = service.callbacks.beginBroadcast();
			for (int j = 0; j < i; j++)
				try {
					((FmRadioCallback) service.callbacks
							.getBroadcastItem(j)).onStateChanged(1);
				} catch (RemoteException remoteexception) {
				}
			service.callbacks.finishBroadcast();
			break;
		case 2:
			int k = service.callbacks.beginBroadcast();
			for (int l = 0; l < k; l++)
				try {
					((FmRadioCallback) service.callbacks
							.getBroadcastItem(l)).onStateChanged(0);
				} catch (RemoteException remoteexception1) {
				}
			service.callbacks.finishBroadcast();
			break;
		case 3:
			int i1 = service.callbacks.beginBroadcast();
			for (int j1 = 0; j1 < i1; j1++)
				try {
					((FmRadioCallback) service.callbacks
							.getBroadcastItem(j1)).onPlayStop();
				} catch (RemoteException remoteexception2) {
				}
			service.callbacks.finishBroadcast();
			break;
		case 4:
			int k1 = service.callbacks.beginBroadcast();
			for (int l1 = 0; l1 < k1; l1++)
				try {
					((FmRadioCallback) service.callbacks
							.getBroadcastItem(l1)).onRecordStart();
				} catch (RemoteException remoteexception3) {
				}
			service.callbacks.finishBroadcast();
			break;
		case 5:
			if (service.stopping) {
				service.running = false;
				service.stopping = false;
				break;
			}
			int i2 = service.callbacks.beginBroadcast();
			for (int j2 = 0; j2 < i2; j2++)
				try {
					((FmRadioCallback) service.callbacks
							.getBroadcastItem(j2)).onPlayStart();
				} catch (RemoteException remoteexception4) {
				}
			service.callbacks.finishBroadcast();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
