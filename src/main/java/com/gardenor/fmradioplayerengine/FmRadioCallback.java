/*
 * Client callback interface for state changes, playback start and stop, and recording start; the
 * service keeps registrations in a RemoteCallbackList.
 */
package com.gardenor.fmradioplayerengine;

import android.os.IInterface;
import android.os.RemoteException;

public interface FmRadioCallback extends IInterface
{
    public void onStateChanged(int state) throws RemoteException;
    public void onPlayStart() throws RemoteException;
    public void onPlayStop() throws RemoteException;
    public void onRecordStart() throws RemoteException;
}
