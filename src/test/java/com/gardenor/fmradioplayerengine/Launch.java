/*
 * Prints the toast after each start; because the certification check refuses here, both lines show
 * the notice that StartupTest expects.
 */
package com.gardenor.fmradioplayerengine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: launches the launcher activity, then starts the
 * service, and prints what a user would see. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Robolectric.buildActivity(CWFMRadioPlayerEngine.class).setup();
        System.out.println("Launcher activity shows: " + ShadowToast.getTextOfLatestToast());
        // startCommand passes flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(CWFMRadioPlayerService.class).create().startCommand(0, 1);
        System.out.println("Service shows: " + ShadowToast.getTextOfLatestToast());
    }
}
