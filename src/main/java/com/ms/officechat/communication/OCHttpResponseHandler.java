/*
 * Adapts the shared HTTP response handler to this app, with each overridden hook delegating to
 * OCUtility, OCRequestUtility or Utility. handleOCLogin stores notification settings from a login
 * response, then applies the login data unless a logout has happened since. It records the outcome
 * as "isLoginSuccess" in the response map. getIHttpTransactionListener returns the static handler
 * held by OCCache rather than this object.
 */
package com.ms.officechat.communication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.EngageApp;
import com.ms.engage.communication.HttpResponseHandler;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;

/**
 * class responsible for processing the JSON response from the HTTP transaction.
 *
 */
public class OCHttpResponseHandler extends HttpResponseHandler {

    public OCHttpResponseHandler() {

    }

    @Override
    protected void checkForDomainSuspensionJSONResponse(HashMap res,
                                                        MTransaction transaction, Activity activity, IHttpTransactionListener listener) {
        // The activity argument is ignored; transaction.cacheModifiedListener is cast to Activity
        // instead, so that listener must be an Activity or the cast throws.
        OCUtility.checkForDomainSuspension(res, transaction,
                (Activity) transaction.cacheModifiedListener,
                getIHttpTransactionListener());
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    @Override
    protected void handleOCLogin(MTransaction transaction) {

        Log.d("OCHttpResponseHandler","handleOCLogin() BEGIN");

        HashMap data = (HashMap) transaction.mResponse.response.get("data");

        HashMap notifData = (HashMap) transaction.mResponse.response.get("notifData");
        // Settings are saved only when the response carries notifData and the app instance is
        // still reachable. If saving throws, the exception is printed and commit is skipped.
        if (notifData != null && EngageApp.baseAppIntsance.get() != null) {
            SharedPreferences sharedPreferences = EngageApp.baseAppIntsance.get().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            try {
                Utility.saveNotificationSettingsPrefsFromResponse(notifData, sharedPreferences, editor, (Context) EngageApp.baseAppIntsance.get());
                editor.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        HashMap configData = null;
        if (transaction.mResponse.response.get("configData") != null) {
            configData = (HashMap) transaction.mResponse.response.get("configData");
        }

        SharedPreferences pref = EngageApp.baseAppIntsance.get().getApplicationContext()
                .getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        // "last_logged_in" is true only after a log out until LoginScreen sends the next login (it
        // removes the key; absent counts as false here), so a late answer to an earlier login
        // after a log out is dropped and "isLoginSuccess" is never put into it.
        boolean killStatus = pref.getBoolean("last_logged_in", false);
        if(!killStatus){
            // configData stays null when the response has no "configData" entry.
            boolean val = OCUtility.handleLoginResponse(EngageApp.baseAppIntsance.get().getApplicationContext(), data,
                    transaction.cacheModifiedListener, configData);

            transaction.mResponse.response.put("isLoginSuccess", val);
        }

        // The notification settings check runs only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            Utility.checkForNotificationSettings((Context) EngageApp.baseAppIntsance.get(), transaction.cacheModifiedListener, transaction.listener);

        Log.d("OCHttpResponseHandler","handleOCLogin() END");
    }

    @Override
    protected void login(Context context,
                         ICacheModifiedListener cacheModifiedListener, FragmentActivity activity) {

        OCUtility.login(context, cacheModifiedListener, activity);

    }

    @Override
    protected void processLogoutRequest(Context context, boolean status) {

        // A true status leads to the failure handling and false to the success handling.
        if (status) {

            Utility.handleLogoutFailure(context);
        } else {
            OCUtility.handleLogoutSuccess(context);
        }

    }

    @Override
    protected void processUnsubRequest(Context context) {
        SharedPreferences preferences = EngageApp.baseAppIntsance.get().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

        boolean DEVICE_WIPED_OUT = preferences.getBoolean("device_wiped_out", false);
        boolean DEVICE_DISABLED  =  preferences.getBoolean("device_disabled", false);
        // last_logged_in defaults to true here but to false in handleOCLogin, so an absent key
        // blocks the logout request.
        boolean LastLoggedIn = preferences.getBoolean("last_logged_in",true);

        // A logout request is sent only when the device is neither disabled nor wiped and
        // last_logged_in is stored as false.
        if (!DEVICE_DISABLED && !DEVICE_WIPED_OUT && !LastLoggedIn){
            OCRequestUtility.sendOCLogoutRequest(null,context);
        }
    }
}
