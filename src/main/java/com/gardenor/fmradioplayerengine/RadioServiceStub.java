/*
 * Decodes incoming transactions for the player service interface and calls the matching abstract
 * method, which RadioServiceBinder implements. Codes 1 to 7 map to getFrequency, isPlaying,
 * getFrequencyText, setFrequency, registerCallback, unregisterCallback and stopEngine; a client
 * must send the code, then the service descriptor, then any arguments in that order. Unknown codes
 * go to Binder.onTransact.
 */
package com.gardenor.fmradioplayerengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RadioServiceStub extends Binder
    implements FmRadioRemote
{

    public RadioServiceStub()
    {
        // Attaching the descriptor lets queryLocalInterface return this object to callers in the
        // same process.
        attachInterface(this, "com.gardenor.fmradioplayerengine.ICWFMRadioPlayerService");
    }

    @Override
    public IBinder asBinder()
    {
        return this;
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
            parcel1.writeString("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerService");
            return true;

        case 1:
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerService");
            int k = getFrequency();
            // Every reply starts with writeNoException so the client can read the exception header
            // before the result.
            parcel1.writeNoException();
            parcel1.writeInt(k);
            return true;

        case 2:
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerService");
            boolean playing = isPlaying();
            parcel1.writeNoException();
            // The boolean travels as an int: 1 for playing, 0 otherwise.
            parcel1.writeInt(playing ? 1 : 0);
            return true;

        case 3:
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerService");
            String s = getFrequencyText();
            parcel1.writeNoException();
            parcel1.writeString(s);
            return true;

        case 4:
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerService");
            int i1 = parcel.readInt();
            setFrequency(i1);
            parcel1.writeNoException();
            return true;

        case 5:
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerService");
            // The callback arrives as a raw binder and is wrapped by
            // RadioCallbackStub.asInterface, which yields a proxy when the caller is remote.
            FmRadioCallback callback1 = RadioCallbackStub.asInterface(parcel.readStrongBinder());
            registerCallback(callback1);
            parcel1.writeNoException();
            return true;

        case 6:
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerService");
            FmRadioCallback callback = RadioCallbackStub.asInterface(parcel.readStrongBinder());
            unregisterCallback(callback);
            parcel1.writeNoException();
            return true;

        case 7:
            parcel.enforceInterface("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerService");
            // Code 7 breaks out of the switch, so stopEngine and its empty reply after it run only
            // for this case.
            break;
        }
        stopEngine();
        parcel1.writeNoException();
        return true;
    }
}
