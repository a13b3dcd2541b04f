package com.gardenor.fmradioplayerengine;

class LibraryReleaseRunnable
    implements Runnable
{

    LibraryReleaseRunnable(VolumeFader volumefader)
    {
        library = volumefader;
    }

    @Override
    public void run()
    {
        library.restoreVolumeStep();
    }

    final VolumeFader library;
}
