/*
 * Service-side implementation of the remote interface: callback registration goes straight to
 * service.callbacks, while frequency, playing state, file name and stop requests go through
 * serviceRef to the referenced service.
 */
package com.gardenor.fmradioplayerengine;

import java.lang.ref.WeakReference;

class RadioServiceBinder extends RadioServiceStub {
	final CWFMRadioPlayerService service;
	WeakReference<CWFMRadioPlayerService> serviceRef;

	RadioServiceBinder(CWFMRadioPlayerService service,
			CWFMRadioPlayerService referencedService) {
		this.service = service;
		serviceRef = new WeakReference<>(referencedService);
	}

	@Override
	public void setFrequency(int frequency) {
		serviceRef.get().setFrequency(frequency);
	}

	@Override
	public void registerCallback(FmRadioCallback fmradiocallback) {
		// Null callbacks, which asInterface returns for a null binder, are skipped.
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
		return serviceRef.get().getFrequency();
	}

	@Override
	public boolean isPlaying() {
		return serviceRef.get().isRunning();
	}

	@Override
	public String getFrequencyText() {
		// Returns the service's record file name, not a frequency string.
		return serviceRef.get().getRecordFileName();
	}

	@Override
	public void stopEngine() {
		serviceRef.get().stopEngine();
	}
}
