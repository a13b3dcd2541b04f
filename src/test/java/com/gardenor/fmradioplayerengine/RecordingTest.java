/*
 * Drives recording through start commands and checks the result: where the file goes, how it is
 * named and numbered, its MP3 content, the media-scanner broadcast and client events. It also
 * covers an encoder that cannot open its file and how stop commands are split between recording
 * and playback.
 */
package com.gardenor.fmradioplayerengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingTest extends ServiceTestBase {
    static final String FREQUENCY = "com.gardenor.fmradio.recording_frequency";
    File recordings;

    @Before
    public void findTheRecordingsFolder() {
        recordings = new File(Environment.getNandStorageDirectory(), "Recordings/FM Radio");
    }

    @Test
    public void recordWritesAnMp3AndTellsTheMediaScannerAndTheClients() throws Exception {
        play();
        command("recordstart", FREQUENCY, 98100);
        idle(0);
        assertTrue(events.seen.contains("state 1"));
        File file = new File(service.recordPath);
        assertEquals(recordings, file.getParentFile());
        // A name is FMR, then the date and time to the second, then a number, here 1 because no
        // other file shares that second.
        assertTrue(service.getRecordFileName().matches("FMR \\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d 1"));

        // Waits up to 5 s for the encoder's first bytes, so the stop does not come before any
        // audio is written.
        for (int i = 0; i < 100 && file.length() == 0; i++) Thread.sleep(50);
        command("recordstop", null, 0);
        service.mStreamFileRecordThread.join(10000);
        byte[] mp3 = Files.readAllBytes(file.toPath());
        assertTrue(mp3.length > 1000);
        // The file must start with an ID3 tag or an MPEG frame sync, whose first 11 bits are set.
        assertTrue(new String(mp3, 0, 3, "ISO-8859-1").equals("ID3")
                || ((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                        && Uri.fromFile(file).equals(intent.getData())));
        // Ending the recording leaves playback running.
        assertTrue(service.isRunning());
    }

    @Test
    public void theNextRecordingTakesOneMoreThanTheHighestNumberOfItsSecond() throws Exception {
        recordings.mkdirs();
        long now = System.currentTimeMillis();
        // Files numbered 1 and 2 are made for three consecutive seconds starting now, so that
        // whichever of them resolvePath falls in, the next number is 3.
        for (long second = 0; second < 3; second++) {
            String stamp = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss ").format(new Date(now + 1000 * second));
            new File(recordings, "FMR " + stamp + "1.mp3").createNewFile();
            new File(recordings, "FMR " + stamp + "2.mp3").createNewFile();
        }
        String path = new RecordingController(service).resolvePath("98.1", ".mp3");
        assertTrue(path, path.startsWith(recordings + "/FMR ") && path.endsWith(" 3.mp3"));
    }

    @Test
    public void anEncoderThatCannotOpenItsFileStartsNoThread() throws Exception {
        recordings.getParentFile().getParentFile().mkdirs();
        // A plain file named Recordings takes the folder's place, so the encoder cannot create its
        // file.
        recordings.getParentFile().createNewFile();
        command("recordstart", FREQUENCY, 98100);
        idle(0);
        // The client hears only state 0, and no active flag or record thread is left behind.
        assertEquals("[state 0]", events.seen.toString());
        assertFalse(service.recordingActive);
        assertNull(service.mStreamFileRecordThread);
    }

    @Test
    public void aStopDuringARecordingEndsOnlyTheRecordingAndASecondEndsPlayback() throws Exception {
        play();
        command("recordstart", FREQUENCY, 98100);
        // The first playstop during a recording ends only the recording.
        command("playstop", null, 0);
        service.mStreamFileRecordThread.join(10000);
        assertFalse(service.recordingActive);
        assertTrue(service.isRunning());

        command("playstop", null, 0);
        awaitRelease();
        assertFalse(service.isRunning());
        // The second stop runs a full release, which clears stopping and the track; no
        // record-start event ever reached the client.
        assertFalse(service.stopping);
        assertNull(service.mAudioOutputTrack);
        assertFalse(events.seen.contains("record start"));
    }
}
