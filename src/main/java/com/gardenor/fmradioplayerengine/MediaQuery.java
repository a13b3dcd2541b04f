/*
 * Looks up audio rows in the external media store and holds one shared volume fader. queryByPath
 * builds a LIKE filter from a path prefix, passes it through queryAudio with the fixed column list
 * and content URI, and queryMedia runs it on the context's content resolver. The fader methods
 * share one static VolumeFader: openFader must run first, since pauseFade, startFade and
 * restoreVolume do nothing while it is null, and closeFader restores the volume before dropping
 * it.
 */
package com.gardenor.fmradioplayerengine;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaQuery
{

    public MediaQuery()
    {
    }

    /**
     * Returns null rather than throwing when the context or its resolver is null or the provider
     * rejects the query with UnsupportedOperationException; a non-null cursor belongs to the
     * caller, who must close it.
     */
    private static Cursor queryMedia(Context context, Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder)
    {
        Cursor cursor = null;
        if(context == null)
        {
            cursor = null;
        } else
        {
            cursor = null;
            try
            {
                ContentResolver contentresolver = context.getContentResolver();
                if(contentresolver != null)
                    cursor = contentresolver.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            catch(UnsupportedOperationException e)
            {
                return cursor;
            }
        }
        return cursor;
    }

    public static Cursor queryByPath(Context context, String path)
    {
        StringBuilder stringbuilder = new StringBuilder();
        // With a null path no filter text is added. For the path /music/it's the selection becomes
        // _data LIKE '/music/it''s%', matching every file under that prefix, and rows come back
        // ordered by _data.
        if(path != null)
            // quotes in the path are doubled so they stay inside the SQL literal
            stringbuilder.append("_data LIKE '").append(path.replace("'", "''")).append("%'");
        return queryAudio(context, stringbuilder.toString(), "_data");
    }

    private static Cursor queryAudio(Context context, String selection, String sortOrder)
    {
        return queryMedia(context, CONTENT_URI, PROJECTION, selection, null, sortOrder);
    }

    public static void openFader()
    {
        // Only the first call after a close creates a fader and calls muteAndSave; repeated calls
        // leave the existing one untouched.
        if(fader == null)
        {
            fader = new VolumeFader();
            fader.muteAndSave();
        }
    }

    public static void setAppContext(Context context)
    {
        appContext = context;
    }

    public static void pauseFade()
    {
        if(fader != null)
            fader.pauseFade();
    }

    public static void startFade()
    {
        if(fader != null)
            fader.startFade();
    }

    public static void closeFader()
    {
        if(fader != null)
        {
            restoreVolume();
            // Clearing the field lets the next openFader build a fresh fader and save again.
            fader = null;
        }
    }

    public static void restoreVolume()
    {
        if(fader != null)
            fader.restoreVolume();
    }

    public static final String PROJECTION[] = {
        "_id", "_data", "artist", "album", "title", "track", "album_id", "duration"
    };
    static Context appContext = null;
    private static final String VOLUME_NAME;
    private static VolumeFader fader;
    public static final Uri CONTENT_URI;

    /**
     * CONTENT_URI is derived from VOLUME_NAME, so the volume name must be assigned first.
     */
    static 
    {
        VOLUME_NAME = "external";
        CONTENT_URI = MediaStore.Audio.Media.getContentUri(VOLUME_NAME);
    }
}
