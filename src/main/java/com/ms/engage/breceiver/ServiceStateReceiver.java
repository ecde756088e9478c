/*
 * Runs the shared refresh when a received intent carries a true "state" extra. A null intent,
 * missing extras or a false state do nothing.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ms.engage.LogHelper;
import com.ms.engage.utils.Utility;

public class ServiceStateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("", "intent "+intent);
        if(intent!=null) {
            Bundle b = intent.getExtras();
            Log.d("", "intent.getExtras() " + b);
            if(b!=null) {
                Log.d("", "b.keySet() " + b.keySet());
                // getBoolean returns false for an absent key, so a broadcast without "state" never
                // triggers a refresh.
                boolean state=b.getBoolean("state");
                LogHelper.logMessage("b.keySet() ", state, "");
                if(state)
                {
                    Utility.refresh(context, null, null,null);
                }
            }
        }
    }
}
