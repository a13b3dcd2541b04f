package com.gardenor.fmradioplayerengine;

/**
 * This file defines an interface for
 * communicating with the FM radio recorder
 *
 */
public interface RecorderListener 
{
    /**
     * state receives FmRecorder's mState, which is 0 after release.
     */
    public void onProgress(int state);
    public void onError(int reason);
}
