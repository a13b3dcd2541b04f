/*
 * Recording worker: while both running and recordingActive are true it encodes the head buffer of
 * the record queue to MP3 and then removes it, sleeping 500 ms when the queue is empty. On exit it
 * closes the encoder, asks the media scanner to index recordPath and clears its running flag.
 */
package com.gardenor.fmradioplayerengine;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

class StreamFileRecordTask implements Runnable
{
  final String threadName;
  byte[] writeArray;
  boolean recordSuccess;
  final CWFMRadioPlayerService service;
  
  StreamFileRecordTask(CWFMRadioPlayerService service)
  {
      this.service = service;
      threadName = "CWFMRadioPlayerService::JStreamFileRecordThread";
      recordSuccess = false;
  }
    
  @Override
  public void run()
  {    
        service.mbIsJStreamFileRecordThreadRunning = true;
        while(service.running && service.recordingActive)
        {
            writeArray = service.mStreamFileRecordBufferManager.getBuffer();
            if (writeArray != null)
            {
                CWFMRadioMp3EncNative.startEncMp3Native(writeArray, writeArray.length);
                // Dequeuing only after encoding keeps the buffer at the head, which the queue
                // preserves when it trims.
                service.mStreamFileRecordBufferManager.dequeue();
            }                
            else
            {
    		service.sleepQuietly(500, "[JStreamFileRecordThread] ** inin sleep **");
            }
        }
        
        CWFMRadioMp3EncNative.DeInitEncMp3Native();
        
        // Let "Media Scanner" know...
        File file = new File(service.recordPath);
        service.mContext.sendBroadcast(new Intent(
        	Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
        	Uri.fromFile(file)));
        
        // True when the loop ended with recording still active, that is because running went
        // false.
        recordSuccess = service.recordingActive;
        
        service.mbIsJStreamFileRecordThreadRunning = false;
    }
}
