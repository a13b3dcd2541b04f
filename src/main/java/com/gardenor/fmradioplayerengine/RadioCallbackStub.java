/*
 * Base for callback receivers: a subclass implements the FmRadioCallback methods, and incoming
 * transactions are decoded here into calls on them. asInterface turns a binder into an
 * FmRadioCallback, giving back the object itself when it lives in this process and a
 * RadioCallbackProxy otherwise.
 */
package com.gardenor.fmradioplayerengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RadioCallbackStub extends Binder
    implements FmRadioCallback
{

    public RadioCallbackStub()
    {
        // Registering the descriptor lets queryLocalInterface in asInterface find this object
        // directly for in-process callers.
        attachInterface(this, "com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
    }

    public static FmRadioCallback asInterface(IBinder ibinder)
    {
        // A null binder yields null, which registerCallback and unregisterCallback in
        // RadioServiceBinder then skip.
        if(ibinder == null)
            return null;
        IInterface iinterface = ibinder.queryLocalInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
        if(iinterface != null && (iinterface instanceof FmRadioCallback))
            return (FmRadioCallback)iinterface;
        else
            return new RadioCallbackProxy(ibinder);
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
        throws RemoteException
    {
        switch(i)
        {
        default:
            return super.onTransact(i, parcel, parcel1, j);

        // interface descriptor query
        case INTERFACE_TRANSACTION:
            parcel1.writeString("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
            return true;

        case 1:
            // enforceInterface throws SecurityException if the sender wrote a different
            // descriptor; no reply is written because the proxy sends these calls one-way.
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
            onStateChanged(parcel.readInt());
            return true;

        case 2:
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
            onPlayStart();
            return true;

        case 3:
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
            onPlayStop();
            return true;

        case 4:
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
            // Code 4 breaks out of the switch, so the onRecordStart call after it is reached only
            // by this case.
            break;
        }
        onRecordStart();
        return true;
    }
}
