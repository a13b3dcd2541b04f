package com.gardenor.fmradioplayerengine;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RadioCallbackProxy
    implements FmRadioCallback
{

    RadioCallbackProxy(IBinder ibinder)
    {
        binder = ibinder;
    }

    @Override
    public IBinder asBinder()
    {
        return binder;
    }

    @Override
    public void onStateChanged(int state)
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
            parcel.writeInt(state);
            // FLAG_ONEWAY with no reply parcel means the call returns without waiting for the
            // receiver and gets no result back.
            binder.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
            // Recycling in finally returns the parcel to the pool even when transact throws
            // RemoteException.
            parcel.recycle();
        }
    }

    @Override
    public void onPlayStart()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
            binder.transact(2, parcel, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
            parcel.recycle();
        }
    }

    @Override
    public void onPlayStop()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
            binder.transact(3, parcel, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
            parcel.recycle();
        }
    }

    @Override
    public void onRecordStart()
        throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.gardenor.fmradioplayerengine.ICWFMRadioPlayerServiceCallback");
            binder.transact(4, parcel, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
            parcel.recycle();
        }
    }

    private IBinder binder;
}
