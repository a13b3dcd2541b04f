/*
 * Runs FM playback as a service: after FM is switched on, audio from the MIC source is captured as
 * 44.1 kHz stereo 16-bit PCM, written to an AudioTrack and, on request, encoded to an MP3 file.
 * Command intents, whether broadcast or sent as start intents, go to RadioCommandReceiver, and
 * progress goes out as MSG_* codes to RadioEventHandler. startPlayback starts a CaptureTask thread
 * that feeds two StreamBufferManager queues and a StreamPlayTask thread that drains one;
 * startRecording adds a StreamFileRecordTask thread for the other. The running and recordingActive
 * flags end these loops, and the capture thread finally calls releaseResources, which waits for
 * the others before releasing audio.
 */
package com.gardenor.fmradioplayerengine;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

import com.gardenor.cwappcert.CWAppCert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CWFMRadioPlayerService extends Service 
{
  final        String                 TAG                        = "CWFMRadioPlayerService";
  private      RecordingController      mRecordingController;
  
  /**
   * onBind hands out this one binder for every bind.
   */
  private final IBinder mBinder = new RadioServiceBinder(this,this);

  private static final int MAX_VOLUME = 100;

  AudioManager  mAudioManager                      = null;

  /**
   * Set by StreamPlayTask and StreamFileRecordTask while their loops run; waitForThreads polls
   * them to learn when each worker has exited.
   */
  boolean   					          mbIsJStreamPlayThreadRunning = false;
  boolean                       mbIsJStreamFileRecordThreadRunning = false;
  
  AudioRecord mAudioInputRecord = null;
  AudioTrack     mAudioOutputTrack     = null;

  String                        recordFileName;
  
  /**
   * 98304 bytes is 24576 stereo 16-bit frames of 4 bytes, about 0.56 s at 44100 Hz; it sizes the
   * PCM buffer, each read, and the record and track buffers.
   */
  final int      REC_BUFFER_SIZE= 98304;
  /**
   * Only the capture thread reads into this buffer; the queues receive copies, so it can be reused
   * on the next read.
   */
  byte[]		       	  ucPcmBuffer;
  
  private boolean                            bIsInitialized  = false;
 
  /**
   * Play queue drained by StreamPlayTask; the record queue below is filled only while
   * recordingActive is true and is drained by StreamFileRecordTask.
   */
  StreamBufferManager mStreamPlayBufferManager;
  StreamBufferManager mStreamFileRecordBufferManager;

  CaptureTask                   mStreamCaptureTask;
  Thread                        mStreamCaptureThread;
  StreamPlayTask                mStreamPlayThreadRunnable;
  Thread                        mStreamPlayThread;
  StreamFileRecordTask          mStreamFileRecordRunnable;
  Thread                        mStreamFileRecordThread;
 
  Context                       mContext                    = this;
  
  /**
   * Static handler on which the delayed audio status polls are posted.
   */
  private static final Handler  mHandler                    = new Handler();
  /**
   * Static monitor shared by shutdown and clearRecordingFlag when they change running or
   * recordingActive.
   */
  public static PlayerLock stateLock                        = new PlayerLock();
  String                        recordPath;
    /**
     * Text of the frequency shown in the foreground notification; setFrequency rebuilds it.
     */
    String  frequencyText = "00.0";
    int     frequency = 0;
  
  /**
   * Capture and play loops run while running is true, the file record loop while both running and
   * recordingActive are true.
   */
  boolean running = false;
  boolean recordingActive = false;
  /**
   * Decides the last step of releaseResources: true stops the native FM engine, false schedules
   * the audio status poll instead.
   */
  boolean engineRunning = false;
  boolean stopping = false;


  	/**
  	 * Handles the command actions registered in onCreate and is also called directly from
  	 * onStartCommand.
  	 */
  	private BroadcastReceiver mIntentReceiver = new RadioCommandReceiver(this);
  	
    /**
     * Codes sent to mEventHandler for recording start, recording stop or failed start, playback
     * ready and playback start.
     */
    static final int MSG_REC_START  = 1;
	static final int MSG_REC_STOP   = 2;
	static final int MSG_PLAY_READY = 3;
	static final int MSG_PLAY_START = 5;
    
  @Override
  public void onCreate()
  {      	
      Log.d("CWFMRadioPlayerService::onCreate", ">>onCreate");
  	
  	// Both the certification check and the cpuinfo check must pass; otherwise only the toast is
  	// shown and no audio manager, controller or receiver is created.
  	if(!CWAppCert.isCertifiedDevice() || !isGardenorDevice())
  	{
      certified = false;
      Log.i(TAG, "*Failed, CWAppCert.isCertifiedDevice()");
      Toast.makeText(this, getResources().getString(R.string.info_popup_cannot_run_this_app), Toast.LENGTH_LONG).show();
  	}
  	else
  	{
      MediaQuery.setAppContext(mContext);
      mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      mRecordingController = new RecordingController(this);
      
	IntentFilter commandFilter = new IntentFilter();
	commandFilter.addAction("com.android.music.musicservicecommand");
    commandFilter.addAction("com.gardenor.fmradioplayerengine.radioservicecommand.playstart");
    commandFilter.addAction("com.gardenor.fmradioplayerengine.radioservicecommand.playstop");
    commandFilter.addAction("com.gardenor.fmradioplayerengine.radioservicecommand.recordstart");
    commandFilter.addAction("com.gardenor.fmradioplayerengine.radioservicecommand.recordstop");
	registerReceiver(mIntentReceiver, commandFilter);  	
  	}
  }
  
  int mValue = 0;
  /**
   * Polls the audio status system property every 250 ms; once it reads standby, or once the
   * counter exceeds 20 (status 21 on the 22nd run, about 5.25 s of retries), it resets the counter
   * and engine flag and sends MSG_PLAY_START.
   */
  Runnable statusCheckTask = new Runnable()
    {
        @Override
        public void run()
        {
            // status is the value before the increment. mValue is reset when a poll ends, so each
            // poll counts its own retries.
            int status = mValue++;
            Log.i(TAG, "**audioStatus: " + SystemProperties.get("gardenor.aud.alsa.status", null));
            if(!"standby".equals(SystemProperties.get("gardenor.aud.alsa.status", null)))
            {
                if(status > 20) //max. 5 seconds
                {
    				mValue = 0;
    				engineRunning = false;
    				mEventHandler.sendEmptyMessage(MSG_PLAY_START);
                }
                else
                {
                    mHandler.postDelayed(statusCheckTask, 250);
                }
            }
            else
            {
    			mValue = 0;
    			engineRunning = false;
    			mEventHandler.sendEmptyMessage(MSG_PLAY_START);	
            }
        }
    };
    
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
	 // A start intent is handled exactly like a received broadcast, so starting the service with a
	 // command action runs that command; START_STICKY asks the system to recreate the service if
	 // its process is killed.
	 mIntentReceiver.onReceive(this, intent);
	 return START_STICKY;
  }

  
  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
  }
  
    
  public boolean isRunning()
  {
    return running;
  }
  
  /**
   * Sleeps msec milliseconds and swallows an interrupt, so callers simply carry on after it.
   */
  final void sleepQuietly(int msec, String msg)
  {
	  try {Thread.sleep(msec);}
	  catch (InterruptedException e) {}
  }
  
  private void exitForeground(boolean force)
  { 
      stopForeground(force);
  }

  /**
   * Stops in two stages under stateLock: a call while recording clears only recordingActive,
   * ending the file record thread, and a call with no recording active clears running, ending
   * capture and playback. Either way the fader is closed and the service leaves the foreground,
   * removing the notification when force is true.
   */
  void shutdown(boolean force)
  {      
      MediaQuery.closeFader();
      stopping = true;

      synchronized(stateLock )
      {
          if(recordingActive)
          {
              recordingActive = false;
          }
          else
          {
              running = false;
          }
      }
      exitForeground(force);
  }
      
  /**
   * Waits up to 240 polls of 250 ms, 60 s, for each worker flag to clear, forcing running false
   * while it waits so a worker still looping exits, then pauses 500 ms more.
   */
  private final void waitForThreads()
  {
	  int i=0;
	  int max = 240;
	  if(mbIsJStreamPlayThreadRunning == true)
		  for(i=0;i<max;i++)
		  {
			  if(mbIsJStreamPlayThreadRunning == false) break;
			  sleepQuietly(250,"safeWaitChildThreads=mbIsJStreamPlayThreadRunning="+mbIsJStreamPlayThreadRunning);
			  running = false;//let threads finish
		  }
	  
	  if(mbIsJStreamFileRecordThreadRunning == true)
		  for(i=0;i<max;i++)
		  {
			  if(mbIsJStreamFileRecordThreadRunning == false) break;
			  sleepQuietly(250,"safeWaitChildThreads=mbIsJStreamFileRecordThreadRunning="+mbIsJStreamFileRecordThreadRunning);
			  running = false;//let threads finish
		  }
	  
		  sleepQuietly(500,"** last >> releaseThreadInstances=mStreamFileRecordBufferManager.getSize="+mStreamFileRecordBufferManager.getSize());
  }
  
  /**
   * Called at the end of CaptureTask and from onDestroy.
   */
  final void releaseResources()
  {
	  try
	  {
		  // The workers must be stopped before the record and track are released, or they would
		  // use released objects. Another caller first waits for the capture thread's own release.
		  if(mStreamCaptureThread != null && mStreamCaptureThread != Thread.currentThread()) mStreamCaptureThread.join();
		  waitForThreads();
		  
		  // Nulling both audio objects makes the next startPlayback take the branch that rebuilds
		  // them and the buffer queues.
		  if(mAudioInputRecord != null)
		  {        
			  mAudioInputRecord.stop();        
			  mAudioInputRecord.release();        
			  mAudioInputRecord = null;
		  }
		  
		  if(mAudioOutputTrack != null)
		  {        
			  mAudioOutputTrack.stop();        
			  mAudioOutputTrack.release();        
			  mAudioOutputTrack = null;
		  }
	  }
	  catch(Exception ex)
	  {
		  Log.e("CWFMRadioPlayerService", "*releaseThreadInstances-Exception!");
	  }
	  finally
	  {
          // The finally block runs even when a release throws: FM is switched off and this thread
          // spins in 50 ms sleeps until the audio manager reports it off.
          mAudioManager.setFMRadioOn(false);
          while(mAudioManager.isFMRadioOn()){sleepQuietly(50,"mAudioManager.isFMRadioOn()=true");}
          
          // With engineRunning true the native engine is stopped; otherwise statusCheckTask is
          // posted after 50 ms and ends by sending MSG_PLAY_START. The flag is false afterwards in
          // both cases.
          if(engineRunning == true)
          {
              CWFMRadioNativeEngine.stopFmNativeEngine();
          }
          if(engineRunning == false)
          {
              mHandler.postDelayed(statusCheckTask, 50);
          }
          engineRunning = false;
	  }   
  }
        

  @Override
  public void onDestroy()
  {
      // onCreate set up the audio manager and receiver only if the device passed its checks.
      if(mAudioManager != null)
      {
          unregisterReceiver(mIntentReceiver);
          running = false;
          recordingActive = false;
          releaseResources();
      }
	  // kill unregisters every client callback and refuses later registrations; it runs even when
	  // the device checks failed.
	  callbacks.kill();
	  
    super.onDestroy();
  }
  
  /**
   * If the audio status property already reads standby, MSG_PLAY_START goes out at once; otherwise
   * statusCheckTask is posted after 250 ms to keep polling.
   */
  void waitForAudioReady()
  {
      int status = 0;
      final int maxStatusCheckCount = 20;
      
      if(!"standby".equals(SystemProperties.get("gardenor.aud.alsa.status", null)))
      {
          
          if(status > maxStatusCheckCount) //max. 5 seconds
          {
              mEventHandler.sendEmptyMessage(MSG_PLAY_START);
          }
          else
          {
              mHandler.postDelayed(statusCheckTask, 250);
          }
      }
      else
      {
          mEventHandler.sendEmptyMessage(MSG_PLAY_START);	
      }
      
  }

  
  /**
   * Receives the MSG_* codes this service sends as playback and recording change.
   */
  private final Handler mEventHandler = new RadioEventHandler(this);

  /**
   * Two paths: with neither record nor track present it builds everything; when either still
   * exists it waits 2 s and only restarts the capture and play threads over the existing objects
   * and queues.
   */
  final void startPlayback()
  {
    engineRunning = false;
    
	if((mAudioInputRecord == null)&&(mAudioOutputTrack == null))
	{
		mAudioManager.setFMRadioOn(true);
		// Blocks in 50 ms sleeps until the audio manager reports FM on, before any audio object is
		// created.
		while(!mAudioManager.isFMRadioOn()){sleepQuietly(50,"00-radio_play_start==null");}
		
		ucPcmBuffer = new byte[REC_BUFFER_SIZE];
		
		       
		// Fresh queues on each full start, so no buffers from an earlier session are played or
		// encoded.
		mStreamPlayBufferManager       = new StreamBufferManager(CWFMRadioPlayerService.this);
        mStreamFileRecordBufferManager = new StreamBufferManager(CWFMRadioPlayerService.this);
        
        mEventHandler.sendEmptyMessage(MSG_PLAY_READY);
	    MediaQuery.openFader();
	     
        mAudioInputRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, REC_BUFFER_SIZE);
        mAudioOutputTrack = new AudioTrack(AudioManager.STREAM_MUSIC,  44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, REC_BUFFER_SIZE, AudioTrack.MODE_STREAM);
        mAudioOutputTrack.setPlaybackRate(44100);
        
        mStreamCaptureTask = new CaptureTask(CWFMRadioPlayerService.this);
        mStreamCaptureThread = new Thread(mStreamCaptureTask);        

		mStreamPlayThreadRunnable = new StreamPlayTask(CWFMRadioPlayerService.this);
		mStreamPlayThread = new Thread(mStreamPlayThreadRunnable);
        
        // Recording, playback and the running flag are all set before the threads start, because
        // both worker loops exit as soon as they see running false.
        mAudioInputRecord.startRecording();
        mAudioOutputTrack.play();        
        
        running = true;
        
        mStreamCaptureThread.start();
        mStreamPlayThread.start();
        
		// Puts the service in the foreground now that running is true; the restart branch below
		// doesn't call it.
		refreshState();
		
	}
	else
	{	    
	    // After the 2 s pause both threads are recreated and share the existing queues, buffer,
	    // record and track.
	    sleepQuietly(2000,"11-radio_play_start==null");	                    
        running     = true;
        mStreamCaptureTask = new CaptureTask(CWFMRadioPlayerService.this);
        mStreamCaptureThread = new Thread(mStreamCaptureTask);
		mStreamCaptureThread.start();
        
		mStreamPlayThreadRunnable = new StreamPlayTask(CWFMRadioPlayerService.this);
		mStreamPlayThread = new Thread(mStreamPlayThreadRunnable);
		mStreamPlayThread.start();
	}
    
  }

  /**
   * freq is divided by 1000 and formatted with one decimal, e.g. 98500 gives 98.5, and that text
   * with .mp3 goes to the recording controller to get the file path.
   */
  final void startRecording(int freq)
  {          
      String str = String.format("%.1f", ((float)freq/1000.0));
	  String fileName = mRecordingController.resolvePath(str, ".mp3");
	  
	  // A nonzero result from the native init counts as success; recordingActive is set before the
	  // thread starts because its loop exits while the flag is false. On failure MSG_REC_STOP is
	  // sent instead.
	  if(CWFMRadioMp3EncNative.InitEncMp3Native(fileName) != 0)
	  {
          recordPath = fileName;
          recordingActive = true;
          mStreamFileRecordRunnable   = new StreamFileRecordTask(CWFMRadioPlayerService.this);
      
          mStreamFileRecordThread = new Thread(mStreamFileRecordRunnable);
          mStreamFileRecordThread.start();
          mEventHandler.sendEmptyMessage(MSG_REC_START);
	  }
	  else
	  {
          mEventHandler.sendEmptyMessage(MSG_REC_STOP);
	  }
  }
  
  /**
   * Clears recordingActive under the same lock as shutdown, ending the file record thread on its
   * next check.
   */
  final void clearRecordingFlag()
  {
	  synchronized (stateLock) {
		  recordingActive = false;
	  }
  }

  /**
   * While playing, keeps the service in the foreground with a notification of the frequency.
   */
  private void refreshState()
  {
      if(running)
      {
          Notification notification = new Notification.Builder(this)
              .setSmallIcon(android.R.drawable.ic_media_play)
              .setContentTitle(getString(R.string.app_name))
              .setContentText(frequencyText)
              .getNotification();
          // Id 1 is reused, so each call replaces the notification, e.g. after a frequency change.
          startForeground(1, notification);
      }
  }
  
  /**
   * Runs cat /proc/cpuinfo through the shell and returns true only when the tenth line, after its
   * first space-separated word and that space are dropped, starts with the prefix tested below
   * regardless of letter case; e.g. for a tenth line "Processor X board", "X board" is tested.
   * Fewer than ten lines, a line of fewer than three words, or an IOException gives false.
   */
  public static boolean isGardenorDevice()
  {
      String[] proc_cpuinfo = {"/system/bin/sh", "-c", "cat /proc/cpuinfo"};
      
      BufferedReader input_stream = null;
      InputStream stream = null;
      InputStreamReader s = null;
      
      boolean isGardenor = false;
      try 
      {
        Process receiver = Runtime.getRuntime().exec(proc_cpuinfo);
        stream = receiver.getInputStream();
        s = new InputStreamReader(stream);
        input_stream = new BufferedReader(s, 1024);       
      
      	int iLine = 0;
      	String line = null;
        line = input_stream.readLine();       
      	while (line != null)
      	{
      	  if(iLine == 9)//only the tenth line is checked
      	  {
      	    String [] strTemp = line.split("[ ]");
      	    if((strTemp != null) && (strTemp.length > 2))
      	    {
      	      line = line.substring((strTemp[0].length() + 1));//including space
      	      
      	      if((line != null) && (line.toUpperCase().startsWith("GARDENOR")))//starts with target
      	      {
      	        isGardenor = true;
      	      }
      	    }
      	  }
      	  iLine++;
          line = input_stream.readLine();
        }
      } 
      catch (IOException e) 
      {
        e.printStackTrace();
      }
      finally
      {
        // Closes the reader, then its InputStreamReader and the process stream, ignoring close
        // errors.
        if(input_stream != null)
        {
          try{ input_stream.close();} catch(IOException e){}
          input_stream = null;
        }
        if(s != null)
        {
          try{ s.close();} catch(IOException e){}
          s = null;
        }    
        if(stream != null)
        {
          try{ stream.close();} catch(IOException e){}
          stream = null;
        }  
      }
      
      return isGardenor;
  }
  
      
    /**
     * Integer and float division agree when the value is a multiple of 100: 98500 gives 985 and
     * 985.0, so the text is 98.5, while 98550 gives 985 and 985.5, so the text is 98.55. The
     * notification is then refreshed.
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
        if (frequency/100 == frequency/100.0f)
        {
            frequencyText = String.format("%.1f", ((float)frequency/1000.0));
        } else {
            frequencyText = String.format("%.2f", ((float)frequency/1000.0));
        }
        refreshState();
    }

    /**
     * Returns the recorded file's name without folder and extension, e.g. /a/b/rec1.mp3 gives
     * rec1; a null path or one shorter than 3 characters gives filename.
     */
    public String getRecordFileName()
    {
        if(recordPath != null && recordPath.length() >= 3)
        {
            int slash=recordPath .lastIndexOf("/");
            int period=recordPath .lastIndexOf(".");
            recordFileName = recordPath.substring(slash+1,period);
        }
        else {
            recordFileName = "filename";
        }
        return recordFileName;
    }

    /**
     * Only pauses the fade through MediaQuery; no thread, flag or audio object of this service is
     * touched.
     */
    public void stopEngine() {
        MediaQuery.pauseFade();
    }
    
    public int getFrequency() {
        return frequency;
    }
    
    public int getMaxVolume() {
        return MAX_VOLUME;
    }
    
    private boolean certified = false;
    
    /**
     * Client callbacks registered with the service; onDestroy kills the list.
     */
    final RemoteCallbackList<FmRadioCallback> callbacks = new RemoteCallbackList<>();
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

}
