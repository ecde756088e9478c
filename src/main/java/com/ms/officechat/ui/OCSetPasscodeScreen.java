/*
 * Passcode-setup screen that keeps the inherited SetPasscodeScreen behaviour and wraps each
 * lifecycle callback and activity result in begin/end debug log lines. Its only added behaviour is
 * recolouring the status bar through OCUtility in onCreate.
 */
package com.ms.officechat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ms.engage.ui.SetPasscodeScreen;
import com.ms.officechat.util.OCUtility;

public class OCSetPasscodeScreen extends SetPasscodeScreen {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("OCSetPasscodeScreen","onActivityResult() BEGIN");
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("OCSetPasscodeScreen","onActivityResult() END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("OCSetPasscodeScreen","onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the colour is applied on top of whatever the parent's
        // setup did to the window.
        OCUtility.setStatusBarColor(this);
        Log.d("OCSetPasscodeScreen","onCreate() - END");
    }

    @Override
    protected void onDestroy() {
        Log.d("OCSetPasscodeScreen","onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("OCSetPasscodeScreen","onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d("OCSetPasscodeScreen","onResume() - BEGIN");
        super.onResume();
        Log.d("OCSetPasscodeScreen","onResume() - END");
    }

    @Override
    protected void onStart() {
        Log.d("OCSetPasscodeScreen","onStart() - BEGIN");
        super.onStart();
        Log.d("OCSetPasscodeScreen","onStart() - END");
    }

}
