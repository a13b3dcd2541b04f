/*
 * Fades the music stream back up to a saved volume after muting it. muteAndSave records the
 * current volume and sets it to 0; startFade computes a step delay so the remaining levels are
 * climbed in about 1.5 s and posts fadeStep. restoreVolumeStep raises the volume one level and
 * reposts fadeStep until savedVolume is reached. pauseFade and restoreVolume cancel pending steps,
 * and fadeState (0 idle, 1 fading, 2 finished or halted) decides which volume they keep.
 */
package com.gardenor.fmradioplayerengine;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

public class VolumeFader 
{
	private Handler handler = new Handler();
	private int fadeState = 0;
	public int savedVolume = 0;
	private AudioManager mAudioManager;
	private final Runnable fadeStep = new FadeStepRunnable(this);
    private int stepDelay = 0;
    
    /**
     * Climbing from 0 to 10 takes ten calls spaced stepDelay apart, and the next call sets
     * fadeState 2 instead of posting again.
     */
    final void restoreVolumeStep() 
    {
        final int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        if (volume < savedVolume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 1, 0);
            
            // Repeat after a while
            handler.postDelayed(fadeStep, stepDelay);
        } else {
            fadeState = 2;
        }
    }
    
    /**
     * startFade reads mAudioManager without a null check, so this must run first.
     */
    public void muteAndSave()
    {
        if (mAudioManager == null)
        {
            mAudioManager = (AudioManager)MediaQuery.appContext.getSystemService(Context.AUDIO_SERVICE);            
        }
        savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        if (savedVolume > 0)
        {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }
    
    public void startFade() 
    {
        final int FULL_FADE_DURATION = 1500;
        fadeState = 1;
        
        // Spread the steps back up to the saved volume over the fade duration.
        int fadeSteps = savedVolume - mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // With 10 levels to climb the delay is 1500 / 10 = 150 ms; with zero or a negative count
        // stepDelay keeps its previous value, 0 at first, and the first step just sets fadeState
        // 2.
        if (fadeSteps > 0) {
            stepDelay = FULL_FADE_DURATION / fadeSteps;
        }
        
        handler.postDelayed(fadeStep, stepDelay);
    }
    
    /**
     * Only an active fade is halted; the volume reached so far becomes the new savedVolume.
     */
    public void pauseFade() 
    {
        if (fadeState == 1) {
            // Halt the fade
            fadeState = 2;
            handler.removeCallbacks(fadeStep);
            savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * After a finished or halted fade the current volume is kept; in any other state, such as
     * mid-fade, the volume jumps straight to savedVolume.
     */
    public void restoreVolume() 
    {
        if (fadeState == 2) {
            // The fade is over or halted, so keep the current volume
            savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        
        handler.removeCallbacks(fadeStep);

        if (mAudioManager != null)
        {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
    }
}
