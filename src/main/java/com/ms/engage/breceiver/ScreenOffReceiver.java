/*
 * On each broadcast it receives, logs whether a network is available and then runs the shared
 * refresh with only the context.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ms.engage.utils.Utility;

public class ScreenOffReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ScreenOffReceiver","onReceive(): BEGIN");
        Log.d("ScreenOffReceiver","onReceive(): is network available "+Utility.isNetworkAvailable(context));
        // The three other refresh arguments are null, so the refresh is driven by the context
        // alone.
        Utility.refresh(context, null, null, null);
        Log.d("ScreenOffReceiver","onReceive(): END");
    }
}
