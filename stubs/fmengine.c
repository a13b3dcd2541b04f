/*
 * Stand-in for the device's FM driver library, loaded by CWFMRadioNativeEngine from
 * /system/lib/libcw_drv_fm_engine_v2.so. There is no FM tuner here: stopping it succeeds at once.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_gardenor_fmradioplayerengine_CWFMRadioNativeEngine_stopFmNativeEngine(JNIEnv *env, jclass cls)
{
    return 0;
}
