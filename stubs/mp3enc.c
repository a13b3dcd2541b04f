/*
 * Stand-in for the device's MP3 encoder library, loaded by CWFMRadioMp3EncNative from
 * /system/lib/libCW.codec.mp3.enc.fmradioplayerenginev2.so. It encodes 44100 Hz 16-bit stereo
 * little-endian PCM to MP3 with Debian's libmp3lame and writes it to the file that Init opened.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <lame/lame.h>

static FILE *out;
static lame_global_flags *lame;

JNIEXPORT jint JNICALL
Java_com_gardenor_fmradioplayerengine_CWFMRadioMp3EncNative_InitEncMp3Native(JNIEnv *env, jclass cls, jstring path)
{
    if (path == NULL || out != NULL)
        return 0;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    out = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (out == NULL)
        return 0;
    lame = lame_init();
    if (lame != NULL) {
        lame_set_in_samplerate(lame, 44100);
        lame_set_num_channels(lame, 2);
    }
    if (lame == NULL || lame_init_params(lame) < 0) {
        if (lame != NULL)
            lame_close(lame);
        lame = NULL;
        fclose(out);
        out = NULL;
        return 0;
    }
    return 1;
}

JNIEXPORT jint JNICALL
Java_com_gardenor_fmradioplayerengine_CWFMRadioMp3EncNative_startEncMp3Native(JNIEnv *env, jclass cls, jbyteArray pcm, jint count)
{
    if (out == NULL || pcm == NULL)
        return -1;
    int samples = count / 4; /* per channel: 16-bit stereo */
    int size = samples + samples / 4 + 7200;
    unsigned char *mp3 = malloc(size);
    jbyte *bytes = (*env)->GetByteArrayElements(env, pcm, NULL);
    int written = lame_encode_buffer_interleaved(lame, (short *) bytes, samples, mp3, size);
    (*env)->ReleaseByteArrayElements(env, pcm, bytes, JNI_ABORT);
    if (written > 0)
        fwrite(mp3, 1, written, out);
    free(mp3);
    return written;
}

JNIEXPORT jint JNICALL
Java_com_gardenor_fmradioplayerengine_CWFMRadioMp3EncNative_DeInitEncMp3Native(JNIEnv *env, jclass cls)
{
    if (out == NULL)
        return -1;
    unsigned char mp3[7200];
    int written = lame_encode_flush(lame, mp3, sizeof mp3);
    if (written > 0)
        fwrite(mp3, 1, written, out);
    lame_close(lame);
    lame = NULL;
    fclose(out);
    out = NULL;
    return 0;
}
