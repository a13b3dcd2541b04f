/*
 * Runs one restoreVolumeStep of the given VolumeFader each time a thread or handler executes this
 * task.
 */
package com.gardenor.fmradioplayerengine;

class FadeStepRunnable
    implements Runnable
{

    FadeStepRunnable(VolumeFader fader)
    {
        this.fader = fader;
    }

    @Override
    public void run()
    {
        fader.restoreVolumeStep();
    }

    final VolumeFader fader;
}
