package com.gardenor.fmradioplayerengine;

class StreamPlayTask implements Runnable
{
    
    byte[] 		Buffer;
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
    	// Marks this thread as running for waitForThreads.
    	service.mbIsJStreamPlayThreadRunning = true;
    	while(service.running)
    	{
    		Buffer = service.mStreamPlayBufferManager.getBuffer();
    		if (Buffer != null)
    		{
                // In stream mode the write blocks until the data is queued, which paces this loop.
                // The buffer is dequeued only after it is written.
                service.mAudioOutputTrack.write(Buffer, 0, Buffer.length);
                service.mStreamPlayBufferManager.dequeue();                
    		}
    		else
    		{
    			// When nothing is queued, this thread waits 250 ms before checking again.
    			service.sleepQuietly(250, "[JStreamPlayThread_Ms] ** inin sleep **");
    		}
    	}    	
    	
    	service.mbIsJStreamPlayThreadRunning = false;
    }
}
