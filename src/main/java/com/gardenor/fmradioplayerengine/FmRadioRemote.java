package com.gardenor.fmradioplayerengine;

import android.os.IInterface;

/**
 * This is the client API for managing a remote FM radio service.
 *
 */
public interface FmRadioRemote extends IInterface
{
    /**
     * Unlike FmRadioCallback, these methods declare no RemoteException.
     */
    public void  stopEngine();
    public boolean isPlaying();

    public int getFrequency();

    public void setFrequency(int frequency);

    public String getFrequencyText();
    public void registerCallback(FmRadioCallback callback);
    public void unregisterCallback(FmRadioCallback callback);
}
