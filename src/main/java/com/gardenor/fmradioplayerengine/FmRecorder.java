/*
 * Builds numbered file paths for FM recordings and tears down a MediaRecorder, reporting state and
 * errors to an optional RecorderListener. buildRecordPath forms a prefix from FMR and the current
 * date and time, makes sure the Recordings/FM Radio folder exists under the NAND storage
 * directory, and reads the matching paths that MediaQuery returns to pick the next number.
 * releaseRecorder stops and releases the recorder, works out its duration and reports state 0;
 * stop and both MediaPlayer callbacks lead to it.
 */
package com.gardenor.fmradioplayerengine;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

/**
 * This class provides recording functionality for
 * the FM radio
 *
 */
public class FmRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener 
{
	final String TAG = "Recorder";
	/**
	 * Last state reported to the listener; setState passes on only changes, and releaseRecorder
	 * returns it to 0.
	 */
	int         mState        = 0; 

    private Context mContext;
    RecorderListener   listener      = null;
    /**
     * Time base for durationSeconds, which releaseRecorder computes as whole seconds since it.
     */
    long  startTime = 0;
    int   durationSeconds = 0;
    File currentFile = null;
    MediaRecorder mediaRecorder = null;
    MediaPlayer mediaPlayer = null;

    public FmRecorder(Context context) 
    {
    	mContext = context;
    }

    /**
     * Returns the folder path plus prefix, next number and extension, or null when the media query
     * gives no cursor. The prefix is FMR, a space, the date as year-month-day and the time as
     * hour-minute-second, each group followed by a space.
     */
    private String buildRecordPath(String itemName, String extension)
    {   
        String fileName = "FM_RECORD" + extension;
        String recordItem;
        
        String fmRadio = "FMR ";
        
        // The fixed prefix has no slash, so recordItem becomes the whole prefix.
        int slashPosition = fmRadio.lastIndexOf('/');
        
        if(slashPosition != -1)
        {
            recordItem = fmRadio.substring(slashPosition + 1, fmRadio.length());
        }
        else
        {
            recordItem = fmRadio;
        }

        Calendar c = Calendar.getInstance();
        String number = "";
        number += String.format("%04d-%02d-%02d ", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH));//month starts from 0! Correct this to 1 based!
        number += String.format("%02d-%02d-%02d ", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        recordItem += number;

        String[] recordFolderFiles = null;
        String returnString = null;

        // The folder is created if absent; a failure to create it is swallowed and the lookup goes
        // on.
        String recordingsDir = Environment.getNandStorageDirectory() + "/Recordings/FM Radio";
        try
        {
            File dir = new File(recordingsDir);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
        }
        catch (Exception e)
        {
        }

            // Asks MediaQuery for rows matching the folder plus prefix; column 1 of each row is
            // taken as the file's path.
            Cursor cursor = MediaQuery.queryByPath(mContext, recordingsDir + "/" + recordItem);
            if(cursor != null)
            {
                try
                {
                    // The array is sized from the row count and filled in cursor order; the loop
                    // stops early if the cursor leaves its rows.
                    recordFolderFiles = new String[cursor.getCount()];
                    cursor.moveToFirst();
                    for(int index = 0;index < cursor.getCount(); ++index)
                    {
            			if(cursor.isBeforeFirst() || cursor.isAfterLast()) break;
            			
            			String itemPath = cursor.getString(1);            			
            			if(recordFolderFiles .length > index)
            			{
            			    recordFolderFiles[index] = itemPath;
            			}
            			
            			cursor.moveToNext();
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    if(cursor != null)
                    {
                        cursor.close();
                    }
                }

                // An empty cursor yields an empty array, so nothing is found and the number
                // becomes 1.
                if(recordFolderFiles != null)
                {
                    int latestNumber = 0;
                    boolean found = false;
                    int index = 0;

                    // find the first file of this recording name
                    for(; index < recordFolderFiles.length; ++index)
                    {
                        String eachName = recordFolderFiles[index];
                        int slashPos = eachName.lastIndexOf('/');
                        if(slashPos != -1)
                        {
                            eachName = eachName.substring(slashPos + 1, eachName.length());
                        }

                        // A name matches when it begins with the prefix; the text between the
                        // prefix and its last dot is parsed as the number, and a negative value
                        // counts as 0.
                        if(eachName.length() >= recordItem.length()
                                && recordItem.compareTo(eachName.substring(0, recordItem.length())) == 0)
                        {
                            int pointDiff = eachName.lastIndexOf('.');
                            latestNumber = Integer.parseInt(eachName.substring(recordItem.length(), pointDiff));
                            if (latestNumber <= 0)
                            {
                                latestNumber = 0;
                            }
                            found = true;
                            break;
                        }
                    }

                    // take the highest number among the files that follow with the same name
                    if(found)
                    {
                        // The scan restarts at the first match and stops at the first row without
                        // the prefix, so only a consecutive run of matches is compared.
                        for(; index < recordFolderFiles.length; ++index)
                        {
                            String eachName = recordFolderFiles[index];
                            int slashPos = eachName.lastIndexOf('/');
                            if(slashPos != -1)
                            {
                                eachName = eachName.substring(slashPos + 1, eachName.length());
                            }

                            if(eachName.length() < recordItem.length())
                            {
                                break;
                            }
                            if(recordItem.compareTo(eachName.substring(0, recordItem.length())) != 0)
                            {
                                break;
                            }

                            int pointDiff = eachName.lastIndexOf('.');
                            int existingMediaNumber = Integer.parseInt(eachName.substring(recordItem.length(), pointDiff));
                            if(existingMediaNumber > latestNumber)
                            {
                                latestNumber = existingMediaNumber;
                            }
                        }
                    }

                    // The next number is one above the highest found: with <prefix>3.mp3 and
                    // <prefix>7.mp3 as consecutive rows the result is <prefix>8.mp3 in the folder;
                    // with no match it is <prefix>1.mp3.
                    latestNumber += 1;
                    String recordName = recordItem + String.format("%d", latestNumber) + extension;
                    returnString = recordingsDir + "/" + recordName;
                }
            }
            else if(cursor != null)
            {
                cursor.close();
            }

        return returnString;
    }
    
    private void dispatchProgress(int progress)
    {
    	if(listener != null) listener.onProgress(progress);
    } 
    
    private void dispatchError(int errorCode)
    {
    	if(listener != null) listener.onError(errorCode);
    } 
    
    /**
     * Only a change of state reaches dispatchProgress, so repeated equal states notify once.
     */
    private void setState(int state)
    {
    	if(state != this.mState)
    	{
    		mState = state;
    		dispatchProgress(mState);
    	}
    }    

    public void setListener(RecorderListener listener)
    {
    	this.listener = listener;
    }

    final String getRecordPath(String itemName, String extension)
    {
        return buildRecordPath(itemName, extension);
    }

    /**
     * Does nothing when no recorder exists, so a second call has no effect.
     */
    public void releaseRecorder()
    {
	    if (mediaRecorder != null)
	    {
			// stop throws when nothing was recorded; the recorder is released all the same.
			try { mediaRecorder.stop(); } catch (RuntimeException e) { }
			mediaRecorder.release();
			mediaRecorder = null;
			
			// Whole seconds elapsed since startTime, truncated.
			durationSeconds = (int)((System.currentTimeMillis() - startTime)/1000);
	        setState(0);
	    }
    }

    @Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	/**
	 * Returning true marks the MediaPlayer error as handled, so MediaPlayer does not also call
	 * onCompletion; the listener receives error code 1.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {		
		stop();
		dispatchError(1);
		return true;
	}
	
	 public void stop()
	 {
		 releaseRecorder();
	 }
}
