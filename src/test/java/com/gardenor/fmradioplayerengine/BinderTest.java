/*
 * Drives the service's binder with raw transactions, as a remote client would. Each call writes
 * the interface token and then an optional int or binder argument, and it reads the reply's
 * exception before any result. The codes are checked by their effects: 4 sets the frequency, 1 to
 * 3 read values back, 5 and 6 add and remove a callback, and 7 halts the volume fade.
 */
package com.gardenor.fmradioplayerengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;

public class BinderTest extends ServiceTestBase {
    static final String TOKEN = "com.gardenor.fmradioplayerengine.ICWFMRadioPlayerService";

    @Test
    public void aClientDrivesTheServiceAndHearsItsEventsThroughTransactAlone() throws Exception {
        IBinder binder = service.onBind(new Intent());
        Events client = new Events();
        transact(binder, 5, client).recycle();
        transact(binder, 4, 98150).recycle();
        // 98150 is shown as 98.15, the value divided by 1000 with trailing zeros dropped.
        assertEquals("98.15", service.frequencyText);
        assertEquals(98150, transact(binder, 1, null).readInt());
        assertEquals(0, transact(binder, 2, null).readInt());
        assertEquals("filename", transact(binder, 3, null).readString());

        command("recordstart", "com.gardenor.fmradio.recording_frequency", 98100);
        idle(0);
        assertEquals("[state 1]", client.seen.toString());
        service.mStreamFileRecordThread.join(10000);
        // The join lets the first recording end; after code 6 removes the client, the second
        // recordstart must add nothing to what it saw.
        transact(binder, 6, client).recycle();
        command("recordstart", "com.gardenor.fmradio.recording_frequency", 98100);
        idle(0);
        assertEquals("[state 1]", client.seen.toString());
    }

    @Test
    public void stopEngineHaltsTheFadeAndKeepsTheVolumeReached() throws Exception {
        service.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        play();
        idle(600);
        // Code 7 arrives 600 ms into a fade toward 10, so the volume sits strictly between 0 and
        // 10.
        transact(service.onBind(new Intent()), 7, null).recycle();
        int reached = musicVolume();
        assertTrue(reached > 0 && reached < 10);
        idle(2000);
        assertEquals(reached, musicVolume());
        // playstop would otherwise restore the volume set before play (see PlaybackTest), so the
        // level must stay where the fade stopped.
        command("playstop", null, 0);
        assertEquals(reached, musicVolume());
    }

    @Test
    public void aCallWithAnotherInterfaceTokenIsRefused() throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.example.Other");
        // With a foreign token the service writes a SecurityException into the reply, and
        // readException rethrows it.
        service.onBind(new Intent()).transact(2, data, reply, 0);
        try {
            reply.readException();
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void theCallbackProxyReachesTheStubWithEachEvent() throws Exception {
        // Each proxy call must reach the Events stub as the matching event, in the order it was
        // made.
        FmRadioCallback proxy = new RadioCallbackProxy(events);
        proxy.onStateChanged(7);
        proxy.onPlayStart();
        proxy.onPlayStop();
        proxy.onRecordStart();
        assertEquals("[state 7, play start, play stop, record start]", events.seen.toString());
    }

    /**
     * The reply is returned unrecycled for the caller to read and recycle. A null argument writes
     * nothing after the token. readException rethrows any exception the service wrote, so a
     * failing call fails the test here.
     */
    static Parcel transact(IBinder binder, int code, Object argument) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(TOKEN);
        if (argument instanceof Integer) data.writeInt((Integer) argument);
        if (argument instanceof IBinder) data.writeStrongBinder((IBinder) argument);
        binder.transact(code, data, reply, 0);
        data.recycle();
        reply.readException();
        return reply;
    }
}
