/*
 * Forwards connectivity-change broadcasts to the running push service so that it can act on the
 * new network info. When airplane mode is on, the change is dropped.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ms.engage.LogHelper;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Utility;

public class NetworkStateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("NetworkStateReceiver", "onReceive() BEGIN : intent "+intent);
        // The NetworkInfo extra is passed on as it is, with no null check.
        NetworkInfo networkInfo=(NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        boolean isAirplaneModeOn = Utility.isAirplaneMode(context);
        LogHelper.logMessage("onReceive() Utility.isAirplaneMode(context) ", isAirplaneModeOn, "NetworkStateReceiver");
        // The push service is called only if the running flag is set, an instance exists and
        // airplane mode is off.
        if(PushService.isRunning && PushService.getPushService()!=null && !isAirplaneModeOn)
            PushService.getPushService().onNetworkStateChanged(networkInfo);
        Log.d("NetworkStateReceiver", "onReceive() END");
    }
}
