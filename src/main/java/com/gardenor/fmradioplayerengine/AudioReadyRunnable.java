/*
 * Runs the service's waitForAudioReady on whatever thread or handler executes this task.
 */
package com.gardenor.fmradioplayerengine;

class AudioReadyRunnable
    implements Runnable
{

    AudioReadyRunnable(CWFMRadioPlayerService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        service.waitForAudioReady();
    }

    final CWFMRadioPlayerService service;
}
