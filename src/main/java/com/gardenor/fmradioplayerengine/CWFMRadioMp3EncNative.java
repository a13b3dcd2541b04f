/*
 * Loads the native MP3 encoder library when the class loads and declares its init, encode-buffer
 * and deinit calls.
 */
package com.gardenor.fmradioplayerengine;

class CWFMRadioMp3EncNative {
  static {
      System.load("/system/lib/libCW.codec.mp3.enc.fmradioplayerenginev2.so");      
  }

  static native int InitEncMp3Native(String path);
  static native int startEncMp3Native(byte[] writeArray,int writeSamples);
  static native int DeInitEncMp3Native();
}
