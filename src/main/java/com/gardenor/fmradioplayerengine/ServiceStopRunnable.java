package com.gardenor.fmradioplayerengine;

class ServiceStopRunnable
    implements Runnable
{

    ServiceStopRunnable(CWFMRadioPlayerService cwfmradioplayerservice)
    {
        service = cwfmradioplayerservice;
    }

    @Override
    public void run()
    {
        service.waitForAudioReady();
    }

    final CWFMRadioPlayerService service;
}
