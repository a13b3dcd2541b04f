/*
 * Starts the launcher activity and the service without ServiceTestBase's manual set-up, so the
 * certification check refuses and both show the same notice. The activity then finishes, while the
 * service leaves its audio manager null and registers no command receiver.
 */
package com.gardenor.fmradioplayerengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    static final String NOTICE = "This app cannot run on this device.";

    @Test
    public void launcherShowsTheNoticeAndFinishes() {
        // setup runs create, start and resume in turn, so the notice and finish may come from any
        // of them.
        Activity activity = Robolectric.buildActivity(CWFMRadioPlayerEngine.class).setup().get();
        assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncertifiedServiceShowsTheNoticeAndSetsNothingUp() {
        CWFMRadioPlayerService service = Robolectric.buildService(CWFMRadioPlayerService.class).create().get();
        assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());
        assertNull(service.mAudioManager);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("com.gardenor.fmradioplayerengine.radioservicecommand.playstart")).isEmpty());
    }
}
