/*
 * Notification settings screen that hosts OCNotificationsPreferencesFragment, built on the
 * framework Fragment API, under a toolbar with a save button. Cache responses of request type 132
 * go to that fragment. Unhandled error responses for types 1 or 251 are posted to mHandler, and
 * handleUI then logs the user out and shows the login screen. The toolbar navigation, the back key
 * and the options item each call updateNotificationSettingsRequest(false) before handleBackKey.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class OCNotificationsPreferences extends OfficeChatBaseActivity {
    private WeakReference activityRef;
    private Fragment contentFragment;
    /**
     * Created with the activity, so posted Runnables run on the thread that constructed it.
     */
    private Handler handler = new Handler();
    private MAToolBar toolBar;

    private void handleBackKey() {
        // finish is called before the end transition so the exit animation applies to this closing
        // activity.
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition((Activity) this.activityRef.get());
    }

    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        int i = mTransaction.requestType;
        // The progress dialog is dismissed for every transaction, before any branching.
        dismissProgressDialog();
        if (i != 132 || getFragmentManager() == null) {
            MResponse mResponse = mTransaction.mResponse;
            // For example, type 251 with isError true and isHandled false sends a message with
            // arg1 251, arg2 4 and the error string. super.cacheModified is still called
            // afterwards.
            if (!mResponse.isError || mResponse.isHandled || !(i == 1 || i == 251)) {
                return super.cacheModified(mTransaction);
            }
            Message obtainMessage = this.mHandler.obtainMessage(1, i, 4, mResponse.errorString);
            this.mHandler.sendMessage(obtainMessage);
            return super.cacheModified(mTransaction);
        }
        Fragment findFragmentByTag = getFragmentManager().findFragmentByTag(OCNotificationsPreferencesFragment.TAG);
        // If the tagged fragment is found and has the right type, only its result is returned and
        // the superclass is skipped.
        return (findFragmentByTag == null || !(findFragmentByTag instanceof OCNotificationsPreferencesFragment)) ? super.cacheModified(mTransaction) : ((OCNotificationsPreferencesFragment) findFragmentByTag).cacheModified(mTransaction);
    }

    @Override
    public void handleUI(Message message) {
        // Only what 1 with arg2 4 and arg1 of 1 or 251 is handled here; all other messages go to
        // the superclass.
        if (message.what != 1) {
            super.handleUI(message);
        } else if (message.arg2 != 4) {
            super.handleUI(message);
        } else {
            int i = message.arg1;
            if (i == 251 || i == 1) {
                String str = (String) message.obj;
                // A null or blank error string skips the toast, but the logout still proceeds.
                if (str != null && str.trim().length() > 0) {
                    MAToast.makeText((Context) this.activityRef.get(), str, Toast.LENGTH_LONG);
                }
                Utility.logoutOnDeviceDisabledForService((Context) this.activityRef.get(), OCCache.responseHandler, "");
                // The result code is set before finish so that the calling activity receives it.
                setResult(1020);
                finish();
                showLoginScreenUI();
                return;
            }
            super.handleUI(message);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        isActivityPerformed = true;
        // The logo ids act as back, but unlike the toolbar navigation no settings update is sent.
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            handleBackKey();
        } else if (id == R.id.save_preferences) {
            // This is null if the fragment has not been added yet, because commitAllowingStateLoss
            // applies asynchronously. The cast assumes the tag belongs to this fragment class.
            OCNotificationsPreferencesFragment oCNotificationsPreferencesFragment = (OCNotificationsPreferencesFragment) getFragmentManager().findFragmentByTag(OCNotificationsPreferencesFragment.TAG);
            if (oCNotificationsPreferencesFragment != null) {
                oCNotificationsPreferencesFragment.onClick(view);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Assigned before super.onCreate so that the reference is ready for the instance check
        // below.
        this.activityRef = new WeakReference<>(this);
        AnalyticsUtility.sendScreenName("a_notif_config");
        super.onCreate(bundle);
        // The layout is built only when this check returns false. Otherwise contentFragment stays
        // null and every back path skips the settings update.
        if (!OCUtility.checkBaseActivityInstanceLife((Activity) this.activityRef.get())) {
            setContentView(R.layout.oc_prefrence_bottom_button_layout);
            Toolbar toolbar = (Toolbar) findViewById(R.id.header_bar);
            this.toolBar = new MAToolBar((AppCompatActivity) this.activityRef.get(), toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pending settings are sent with false before the screen closes.
                    if (OCNotificationsPreferences.this.contentFragment != null) {
                        ((OCNotificationsPreferencesFragment) OCNotificationsPreferences.this.contentFragment).updateNotificationSettingsRequest(false);
                    }
                    OCNotificationsPreferences.this.handleBackKey();
                }
            });
            Utility.setOCHeaderBar(this.toolBar, getResources().getString(R.string.preference_notifications_title), (AppCompatActivity) this.activityRef.get());
            Utility.updateHeaderBarHeightInSettingAct((AppCompatActivity) this.activityRef.get());
            if (getFragmentManager() != null) {
                this.contentFragment = new OCNotificationsPreferencesFragment();
                // The tag is what cacheModified and onClick later use to look the fragment up;
                // commitAllowingStateLoss lets the commit go ahead even after the state has been
                // saved.
                getFragmentManager().beginTransaction().replace(R.id.content, this.contentFragment, OCNotificationsPreferencesFragment.TAG).commitAllowingStateLoss();
            }
            ((Button) findViewById(R.id.save_preferences)).setOnClickListener((View.OnClickListener) this.activityRef.get());
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        isActivityPerformed = true;
        // The back key is consumed: it sends the settings update, closes the screen and returns
        // true without calling super.
        if (i != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(i, keyEvent);
        }
        if (this.contentFragment != null) {
            ((OCNotificationsPreferencesFragment) this.contentFragment).updateNotificationSettingsRequest(false);
        }
        handleBackKey();
        return true;
    }

    @Override
    public void onNetworkConnected() {
        // Posting through the handler makes the view change run on the handler's thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                OCUtility.hideNoNetworkMsgView();
            }
        });
    }

    @Override
    public void onNetworkDisconnected() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                OCNotificationsPreferences preferences = OCNotificationsPreferences.this;
                OCUtility.showErrorToast(preferences, (Context) preferences.activityRef.get(), "");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // After the back handling, the superclass result is still returned, so the superclass also
        // sees this item.
        if (menuItem.getItemId() == 16908332) {
            if (this.contentFragment != null) {
                ((OCNotificationsPreferencesFragment) this.contentFragment).updateNotificationSettingsRequest(false);
            }
            handleBackKey();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The no-network view is hidden when the screen stops so that it is not left showing.
        OCUtility.hideNoNetworkMsgView();
    }
}
