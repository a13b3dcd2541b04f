/*
 * Checks playback on Robolectric's audio shadows. The base class's capture source feeds the
 * samples, the played list collects each buffer written to the track, and idling the main looper
 * advances the volume fade and other posted work. The cases cover FM switching, sample doubling,
 * short and failed reads, the queue's overflow rule, the notification text, stopping, pause
 * broadcasts from other players, and destroy.
 */
package com.gardenor.fmradioplayerengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PlaybackTest extends ServiceTestBase {

    @Test
    public void playTurnsFmOnAndPlaysTheCapturedAudioDoubledWhileTheVolumeFadesIn() throws Exception {
        service.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        play();
        assertTrue(service.mAudioManager.isFMRadioOn());
        assertTrue(service.isRunning());
        // Play drops the music volume to 0, and the fade then climbs back to the level set before
        // play.
        assertEquals(0, musicVolume());

        ByteBuffer samples = ByteBuffer.wrap(played.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        // Each sample is doubled and clipped: 4096 gives 8192, 20000 gives 40000, which clips to
        // 32767, and -20000 clips to -32768.
        assertEquals(8192, samples.getShort());
        assertEquals(Short.MAX_VALUE, samples.getShort());
        assertEquals(Short.MIN_VALUE, samples.getShort());

        // One second of looper time leaves the fade partway; a second one brings it back to 7.
        idle(1000);
        assertTrue(musicVolume() > 0 && musicVolume() < 7);
        idle(1000);
        assertEquals(7, musicVolume());
    }

    @Test
    public void onlyTheBytesThatAReadReturnsArePlayedAndAFailedReadPlaysNothing() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            boolean fail;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try { Thread.sleep(20); } catch (InterruptedException e) { }
                // Every other read fails; the rest return 4 bytes, two little-endian samples of
                // 0x1000.
                fail = !fail;
                if (fail) return AudioRecord.ERROR_INVALID_OPERATION;
                System.arraycopy(new byte[] {0, 0x10, 0, 0x10}, 0, data, offset, 4);
                return 4;
            }
        });
        play();
        Thread.sleep(200);
        assertFalse(played.isEmpty());
        // Each write must be exactly the 4 doubled bytes (0x1000 becomes 0x2000), so neither the
        // unread rest of the buffer nor a failed read ever reaches the track.
        for (byte[] bytes : played) assertArrayEquals(new byte[] {0, 0x20, 0, 0x20}, bytes);
    }

    @Test
    public void aFullQueueKeepsTheHeadBeingWrittenSoItsDequeueLeavesTheNewest() {
        StreamBufferManager queue = new StreamBufferManager(service);
        queue.enqueue(new byte[] {0});
        // getBuffer hands out {0} as the head being written; the test expects overflow from the
        // later enqueues to keep that head and drop the older waiting buffers, so {5} follows it.
        queue.getBuffer();
        for (byte i = 1; i <= 5; i++) queue.enqueue(new byte[] {i});
        queue.dequeue();
        assertArrayEquals(new byte[] {5}, queue.getBuffer());
    }

    @Test
    public void theNotificationShowsTheFrequencyWhilePlaying() throws Exception {
        play();
        service.setFrequency(98150);
        assertEquals("98.15", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        // 98100 shows as 98.1 because trailing zeros are dropped.
        service.setFrequency(98100);
        assertEquals("98.1", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
    }

    @Test
    public void stopRestoresTheVolumeAndReleasesEverything() throws Exception {
        service.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        play();
        command("playstop", "com.gardenor.fmradio.play_stop_for_scanning", 1);
        // The volume is back at 7 as soon as onStartCommand returns, before the release that
        // awaitRelease waits for.
        assertEquals(7, musicVolume());
        awaitRelease();

        assertNull(service.mAudioInputRecord);
        assertNull(service.mAudioOutputTrack);
        assertFalse(service.mAudioManager.isFMRadioOn());
        assertFalse(service.isRunning());
        // Once release has run, stopping is false again, no record-start event reached the client,
        // and the foreground notification is gone.
        assertFalse(service.stopping);
        assertFalse(events.seen.contains("record start"));
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void anotherPlayersPauseStopsFmThroughTheNativeEngineButTheFmPlayersOwnDoesNot() throws Exception {
        play();
        // A pause sent by the FM player's own package leaves playback running.
        pauseFrom("com.gardenor.fmradioplayer");
        assertTrue(service.isRunning());
        assertFalse(service.stopping);

        pauseFrom("com.example.music");
        // Any other sender stops FM through the native engine: engineRunning is still true right
        // after the broadcast and goes false only after release.
        assertTrue(service.engineRunning);
        awaitRelease();
        assertNull(service.mAudioInputRecord);
        assertFalse(service.mAudioManager.isFMRadioOn());
        assertFalse(service.engineRunning);
        // The native stop replaces the status poll, whose play-start event would clear stopping.
        assertTrue(service.stopping);
    }

    @Test
    public void destroyUnregistersStopsAndClosesTheClientList() throws Exception {
        play();
        // destroy must stop and release at once, because no wait follows it.
        controller.destroy();
        assertFalse(service.isRunning());
        assertNull(service.mAudioInputRecord);
        assertNull(service.mAudioOutputTrack);
        assertFalse(service.mAudioManager.isFMRadioOn());
        // register returning false shows the client list no longer takes clients.
        assertFalse(service.callbacks.register(new Events()));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(ACTION + "playstart")).isEmpty());
    }

    void pauseFrom(String sender) {
        // Sends the music-service pause command, then idles the looper so the receiver has run
        // before the caller's assertions.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.music.musicservicecommand")
                .putExtra("command", "pause").putExtra("sender", sender));
        idle(0);
    }
}
