/*
 * Playback worker: while running is true it writes the head buffer of the play queue to the
 * AudioTrack and then removes it, sleeping 250 ms when the queue is empty; it clears its running
 * flag on exit so waitForThreads can stop waiting.
 */
package com.gardenor.fmradioplayerengine;

class StreamPlayTask implements Runnable
{
    
    byte[] buffer;
    final CWFMRadioPlayerService service;
    final String threadName;
    
    StreamPlayTask(CWFMRadioPlayerService service)
    {
    	this.service = service;
    	threadName = "CWFMRadioPlayerService::JStreamPlayThread";
    }
    
    @Override
    public void run()
    {
    	service.mbIsJStreamPlayThreadRunning = true;
    	while(service.running)
    	{
    		buffer = service.mStreamPlayBufferManager.getBuffer();
    		if (buffer != null)
    		{
                service.mAudioOutputTrack.write(buffer, 0, buffer.length);
                service.mStreamPlayBufferManager.dequeue();                
    		}
    		else
    		{
    			service.sleepQuietly(250, "[JStreamPlayThread_Ms] ** inin sleep **");
    		}
    	}    	
    	
    	service.mbIsJStreamPlayThreadRunning = false;
    }
}
