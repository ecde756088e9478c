package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ms.engage.utils.Utility;

/**
 * Root of the task that SetPasscodeScreen restarts when the passcode prompt is backed out of.
 * It shows nothing: it opens the landing page in the fresh task and closes itself.
 */
public class DummyActivityForPassCode extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = Utility.getLandingPageIntent(getApplicationContext());
        if (intent != null)
            startActivity(intent);
        finish();
    }
}
