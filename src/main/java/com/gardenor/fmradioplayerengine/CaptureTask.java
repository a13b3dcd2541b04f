/*
 * Capture worker: while running is true it reads PCM from the AudioRecord into the service's
 * buffer, doubles each sample in place, and queues a copy of the bytes read for playback and,
 * while recordingActive is set, for the MP3 encoder. When running goes false it calls
 * releaseResources itself.
 */
package com.gardenor.fmradioplayerengine;

import java.util.Arrays;

class CaptureTask implements Runnable
{
    final CWFMRadioPlayerService service;
    final String              threadName;
    
    CaptureTask(CWFMRadioPlayerService service)
    {
    	this.service = service;
    	threadName = "CWFMRadioPlayerService::JStreamCaptureThread";
    }
    
    @Override
    public void run()
    {     
        MediaQuery.startFade();
        
        while(service.running)
        {
            // Only the bytes that read returns are processed below; an error code skips the pass.
            int read = service.mAudioInputRecord.read(service.ucPcmBuffer, 0, service.REC_BUFFER_SIZE);
            if(read <= 0) continue;
            
            short sPcm = 0;
            
            // double the 16-bit little-endian samples, clipping at the limits
            for(int lp = 0; lp + 1 < read; lp += 2)
            {
            	// Little-endian pair: low byte 0x34 and high byte 0x12 give 4660, doubled to 9320;
            	// values below -16384 or above 16383 clip, so 20000 becomes 32767.
            	sPcm = (short)((service.ucPcmBuffer[lp + 1]<<8) + (0x00ff&service.ucPcmBuffer[lp]));
            	
            	if(sPcm < Short.MIN_VALUE/2)
            		sPcm = Short.MIN_VALUE;
            	else if(sPcm>Short.MAX_VALUE/2)
            		sPcm = Short.MAX_VALUE;
            	else
            		sPcm <<= 1;
            	
            	service.ucPcmBuffer[lp + 1] = (byte)(sPcm>>8);
            	service.ucPcmBuffer[lp]     = (byte)(sPcm&0xff);
            }

            // The copy holds only the bytes read, so the buffer can be overwritten by the next
            // read while the queues keep this pass.
            byte[] pcm = Arrays.copyOf(service.ucPcmBuffer, read);
            service.mStreamPlayBufferManager.enqueue(pcm);
            if (service.recordingActive)
            {
                service.mStreamFileRecordBufferManager.enqueue(pcm);
			}
        }
    
        service.releaseResources();
    }
}
