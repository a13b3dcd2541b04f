/*
 * Activity that never shows content: on creation it logs a failed-certification message, shows the
 * cannot-run toast and finishes at once.
 */
package com.gardenor.fmradioplayerengine;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class CWFMRadioPlayerEngine extends
                                                                                 Activity 
{
  final String TAG = "CWFMRadioPlayerEngine";



  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    certified = false;
    Log.i(TAG, "*Failed, CWAppCert.isCertifiedDevice()");
    Toast.makeText(this, getResources().getString(R.string.info_popup_cannot_run_this_app), Toast.LENGTH_LONG).show();
    // finish runs inside onCreate, so the activity closes without drawing any layout.
    finish();
  }

  private boolean certified = false;
}
