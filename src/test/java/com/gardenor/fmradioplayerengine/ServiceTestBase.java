/*
 * Gives each test a fresh service built by Robolectric, with its certified set-up done here by
 * hand, a fixed capture source, and a listener that gathers every buffer written to an AudioTrack.
 * The After step clears running and recordingActive and joins the worker threads so that none
 * outlives its test. Helpers send commands straight to onStartCommand, wait for the first audio or
 * for release, and advance the main looper, which runs posted work such as fade steps.
 */
package com.gardenor.fmradioplayerengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import devicestubs.MediaStoreProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Starts the service behind the certification gate, which the stand-in always keeps shut: it does
 * what onCreate's certified branch does, then the tests drive the service through its own entry
 * points. The device's media store is registered as the device would have it. The tuner's audio
 * is a steady pattern of samples 4096, 20000, -20000.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    /**
     * Prefix of the service's command actions; both command() and the receiver's filter append the
     * command name to it.
     */
    static final String ACTION = "com.gardenor.fmradioplayerengine.radioservicecommand.";
    static final short[] CAPTURED = {4096, 20000, -20000};

    ServiceController<CWFMRadioPlayerService> controller;
    CWFMRadioPlayerService service;
    /**
     * A CopyOnWriteArrayList, because the listener adds from the thread that writes the track
     * while the tests read on the main thread.
     */
    final List<byte[]> played = new CopyOnWriteArrayList<>();
    final Events events = new Events();
    final ShadowAudioTrack.OnAudioDataWrittenListener playedAudio = (track, bytes, format) -> played.add(bytes);

    @Before
    public void startBehindTheGate() {
        // Resets MediaQuery's static fader field to null, because statics outlive each test's
        // service.
        ReflectionHelpers.setStaticField(MediaQuery.class, "fader", null);
        ShadowSystemProperties.override("gardenor.aud.alsa.status", "standby");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes size/2 little-endian 16-bit samples cycling through CAPTURED; for size 8
                // the bytes are 00 10 20 4E E0 B1 00 10.
                for (int i = 0; i < size / 2; i++) {
                    short sample = CAPTURED[i % CAPTURED.length];
                    data[offset + 2 * i] = (byte) sample;
                    data[offset + 2 * i + 1] = (byte) (sample >> 8);
                }
                // Each read takes 20 ms, so the capture loop is paced rather than spinning.
                try { Thread.sleep(20); } catch (InterruptedException e) { }
                // Always reports the full size, even when size is odd and the last byte is left
                // unwritten.
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(playedAudio);

        // The media store is registered before create, so that media queries made during the tests
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        controller = Robolectric.buildService(CWFMRadioPlayerService.class).create();
        service = controller.get();
        MediaQuery.setAppContext(service);
        service.mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // mRecordingController and mIntentReceiver are reached by reflection, so the service's own
        // receiver handles these broadcasts.
        ReflectionHelpers.setField(service, "mRecordingController", new RecordingController(service));
        IntentFilter filter = new IntentFilter("com.android.music.musicservicecommand");
        for (String command : new String[] {"playstart", "playstop", "recordstart", "recordstop"})
            filter.addAction(ACTION + command);
        service.registerReceiver(ReflectionHelpers.<BroadcastReceiver>getField(service, "mIntentReceiver"), filter);
        service.callbacks.register(events);
    }

    @After
    public void stopThreads() throws InterruptedException {
        // Clearing these flags lets the capture, play and record loops end, so the joins return;
        // each join waits at most 10 s.
        service.recordingActive = false;
        service.running = false;
        for (Thread thread : new Thread[] {service.mStreamCaptureThread, service.mStreamPlayThread,
                service.mStreamFileRecordThread})
            if (thread != null) thread.join(10000);
        // Runs the work the ending threads posted to the main looper.
        idle(100);
        // The listener is registered statically on the shadow, so without this removal later
        // tests' buffers would land in this list.
        ShadowAudioTrack.removeAudioDataListener(playedAudio);
    }

    void command(String name, String extra, int value) {
        Intent intent = new Intent(ACTION + name);
        if (extra != null) intent.putExtra(extra, value);
        // Called directly with flags 0 and start id 1; the extra is added, as an int, only when a
        // name is given.
        service.onStartCommand(intent, 0, 1);
    }

    /** Plays until the first audio reaches the track, so the capture loop has begun. */
    void play() throws InterruptedException {
        command("playstart", null, 0);
        // Polls every 10 ms for up to 2 s and returns even if nothing has played.
        for (int i = 0; i < 200 && played.isEmpty(); i++) Thread.sleep(10);
    }

    /** Waits until playback has ended and its release has run, then lets the main looper run. */
    void awaitRelease() throws InterruptedException {
        // Assumes play has run so that a capture thread exists; the join waits up to 10 s, and the
        // 300 ms idle runs what was posted.
        service.mStreamCaptureThread.join(10000);
        idle(300);
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due by then; 0 runs
        // only what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    int musicVolume() {
        return service.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** A client's callback: records each event that reaches it. */
    static class Events extends RadioCallbackStub {
        final List<String> seen = new CopyOnWriteArrayList<>();

        /**
         * Returns the stub itself, so the service holds it as a local binder.
         */
        @Override public IBinder asBinder() { return this; }
        @Override public void onStateChanged(int state) { seen.add("state " + state); }
        @Override public void onPlayStart() { seen.add("play start"); }
        @Override public void onPlayStop() { seen.add("play stop"); }
        @Override public void onRecordStart() { seen.add("record start"); }
    }
}
