package com.gardenor.fmradioplayerengine;

import java.lang.ref.WeakReference;

class RadioServiceBinder extends RadioServiceStub {
	final CWFMRadioPlayerService service;
	WeakReference serviceRef;

	RadioServiceBinder(CWFMRadioPlayerService cwfmradioplayerservice,
			CWFMRadioPlayerService cwfmradioplayerservice1) {
		service = cwfmradioplayerservice;
		serviceRef = new WeakReference<>(cwfmradioplayerservice1);
	}

	@Override
	public void setFrequency(int frequency) {
		((CWFMRadioPlayerService) serviceRef.get()).setFrequency(frequency);
	}

	@Override
	public void registerCallback(FmRadioCallback fmradiocallback) {
		if (fmradiocallback != null)
			service.callbacks.register(fmradiocallback);
	}

	@Override
	public void unregisterCallback(FmRadioCallback fmradiocallback) {
		if (fmradiocallback != null)
			service.callbacks.unregister(fmradiocallback);
	}

	@Override
	public int getFrequency() {
		return ((CWFMRadioPlayerService) serviceRef.get()).getFrequency();
	}

	@Override
	public boolean isPlaying() {
		return ((CWFMRadioPlayerService) serviceRef.get()).isRunning();
	}

	@Override
	public String getFrequencyText() {
		return ((CWFMRadioPlayerService) serviceRef.get()).getRecordFileName();
	}

	@Override
	public void stopEngine() {
		((CWFMRadioPlayerService) serviceRef.get()).stopEngine();
	}
}
