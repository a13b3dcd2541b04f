package com.gardenor.fmradioplayerengine;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class MediaQuery
{

    public MediaQuery()
    {
    }

    private static Cursor queryMedia(Context context, Uri uri, String as[], String s, String as1[], String s1)
    {
        Object obj = null;
        if(context == null)
        {
            obj = null;
        } else
        {
            obj = null;
            try
            {
                ContentResolver contentresolver = context.getContentResolver();
                if(contentresolver != null)
                    obj = contentresolver.query(uri, as, s, as1, s1);
            }
            catch(UnsupportedOperationException unsupportedoperationexception)
            {
                return ((Cursor) (obj));
            }
        }
        return ((Cursor) (obj));
    }

    public static Cursor queryByPath(Context context, String s)
    {
        StringBuilder stringbuilder = new StringBuilder();
        if(s != null)
            // quotes in the path are doubled so they stay inside the SQL literal
            stringbuilder.append((new StringBuilder("_data LIKE '")).append(s.replace("'", "''")).append("%'").toString());
        return queryAudio(context, stringbuilder.toString(), "_data");
    }

    private static Cursor queryAudio(Context context, String s, String s1)
    {
        return queryMedia(context, CONTENT_URI, PROJECTION, s, null, s1);
    }

    public static void openFader()
    {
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

    static 
    {
        if(Build.PRODUCT.equals("sdk"))
        {
        }
        VOLUME_NAME = "external";
        CONTENT_URI = MediaStore.Audio.Media.getContentUri(VOLUME_NAME);
    }
}
