/*
 * Loads the native FM engine library when the class loads and declares its stop call.
 */
package com.gardenor.fmradioplayerengine;

class CWFMRadioNativeEngine {
  static { System.load("/system/lib/libcw_drv_fm_engine_v2.so"); }

  static native int stopFmNativeEngine();

}
