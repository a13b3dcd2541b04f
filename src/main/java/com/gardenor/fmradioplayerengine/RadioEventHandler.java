/*
 * Turns service messages into notifications for every registered callback, with each case wrapping
 * its loop in beginBroadcast and finishBroadcast on service.callbacks.
 */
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
		case CWFMRadioPlayerService.MSG_REC_START:
			// A RemoteException from one callback is swallowed so the loop still reaches the rest,
			// and each beginBroadcast is paired with a finishBroadcast.
			int i = service.callbacks.beginBroadcast();
			for (int j = 0; j < i; j++)
				try {
					// Recording start is reported as state 1 and recording stop as state 0.
					service.callbacks.getBroadcastItem(j).onStateChanged(1);
				} catch (RemoteException e) {
				}
			service.callbacks.finishBroadcast();
			break;
		case CWFMRadioPlayerService.MSG_REC_STOP:
			int k = service.callbacks.beginBroadcast();
			for (int l = 0; l < k; l++)
				try {
					service.callbacks.getBroadcastItem(l).onStateChanged(0);
				} catch (RemoteException e) {
				}
			service.callbacks.finishBroadcast();
			break;
		case CWFMRadioPlayerService.MSG_PLAY_READY:
			int i1 = service.callbacks.beginBroadcast();
			for (int j1 = 0; j1 < i1; j1++)
				try {
					// MSG_PLAY_READY reaches callbacks as onPlayStop.
					service.callbacks.getBroadcastItem(j1).onPlayStop();
				} catch (RemoteException e) {
				}
			service.callbacks.finishBroadcast();
			break;
		case 4:
			int k1 = service.callbacks.beginBroadcast();
			for (int l1 = 0; l1 < k1; l1++)
				try {
					service.callbacks.getBroadcastItem(l1).onRecordStart();
				} catch (RemoteException e) {
				}
			service.callbacks.finishBroadcast();
			break;
		case CWFMRadioPlayerService.MSG_PLAY_START:
			// If a stop was requested, the start is not announced; running and stopping are both
			// cleared instead.
			if (service.stopping) {
				service.running = false;
				service.stopping = false;
				break;
			}
			int i2 = service.callbacks.beginBroadcast();
			for (int j2 = 0; j2 < i2; j2++)
				try {
					service.callbacks.getBroadcastItem(j2).onPlayStart();
				} catch (RemoteException e) {
				}
			service.callbacks.finishBroadcast();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
