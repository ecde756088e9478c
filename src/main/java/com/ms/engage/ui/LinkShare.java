/*
 * Displays one link string passed in the "link" extra and offers buttons to copy it, open it,
 * email it or text it. The open button picks an action by content: text with "http" goes to
 * LinkifyWithMangoApps, text with "@" starts an email to that address, and a number-like string
 * opens the dialer. The activity registers for push notifications while resumed and unregisters on
 * stop. It also overrides startActivity, so view links raised from inside the app can be handled
 * in-app first.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LinkShare extends EngageBaseActivity implements IPushNotifier {
    private static final String TAG = "LinkShare";
    /**
     * Static weak reference to the current instance, set in onCreate. The click handlers and the
     * push registration all read the activity through it.
     */
    private static WeakReference activityRef;
    private TextView txt_link;
    private String link = "";

    @Override
    public void gotPush(HashMap push) {
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG,"onLowMemory : BEGIN");
        // Shared low-memory handling runs before the base class callback.
        Utility.handleLowMemory();
         super.onLowMemory();
        Log.d(TAG,"onLowMemory : END");

    }

    @Override
    public void onClick(View v) {
        int _clickId = v.getId();
        if (_clickId == R.id.copy_btn) {
            // The toast shows only when copytext reports success.
            if (Utility.copytext(txt_link.getText().toString(), (Context) activityRef.get())) {
                MAToast.makeText((Context) activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
            }
        } else if (_clickId == R.id.go_btn) {
            String link_txt = txt_link.getText().toString().trim();
            Log.d(TAG, "String - " + link_txt);
            if (link_txt.contains("http")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(link_txt));
                LinkifyWithMangoApps linkify = new LinkifyWithMangoApps((Context) activityRef.get(), intent);
                linkify.handleLinkifyText();
            } else if (link_txt.contains("@")) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The text becomes the recipient, and the subject and body are left empty.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{link_txt});
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(emailIntent);
            } else if (link_txt.matches("-?\\d+(.\\d+)?")) {
                // The pattern's dot matches any character, so besides "42" and "-3.5" it also
                // accepts "555-1234" or "12 34". These are dialed as given.
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + link_txt));
                startActivity(i);
            }
        } else if (_clickId == R.id.email_btn) {
            String _sendBody = txt_link.getText().toString();
            // Email and SMS both send the text followed by a blank line and the string from
            // getAppSmsBodyName.
            _sendBody += "\n\n" + Utility.getAppSmsBodyName((Activity) activityRef.get());
            Utility.launchEmailComposer((Context) activityRef.get(), _sendBody);

        } else if (_clickId == R.id.sms_btn) {
            String _sendBody = txt_link.getText().toString();
            _sendBody += "\n\n" + Utility.getAppSmsBodyName((Activity) activityRef.get());
            Utility.sendSMS("", (Activity) activityRef.get(), _sendBody);

        } else if (_clickId == R.id.activity_title_logo) {
            isActivityPerformed = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference(this);
        setContentView(R.layout.link_share_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
        new MAToolBar((AppCompatActivity) activityRef.get(), toolbar).setActivityName(getString(R.string.str_view_link), (AppCompatActivity) activityRef.get(), true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            link = "" + extras.getString("link");
        }
        txt_link = (TextView) findViewById(R.id.link_txt);
        txt_link.setText(link);
        // All four buttons share onClick, which dispatches on the view id.
        findViewById(R.id.copy_btn).setOnClickListener((View.OnClickListener) activityRef.get());
        findViewById(R.id.go_btn).setOnClickListener((View.OnClickListener) activityRef.get());
        findViewById(R.id.email_btn).setOnClickListener((View.OnClickListener) activityRef.get());
        findViewById(R.id.sms_btn).setOnClickListener((View.OnClickListener) activityRef.get());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Marks the activity as acted on before finishing, and the item is still passed on to
            // the base class.
            isActivityPerformed = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Push registration lasts from onResume to onStop, and gotPush ignores whatever arrives.
        PushService _ps = PushService.getPushService();
        if(_ps != null) {
            _ps.unRegisterPushNotifier((IPushNotifier)activityRef.get());
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        PushService _ps = PushService.getPushService();
        if(_ps != null) {
            _ps.registerPushNotifier((IPushNotifier)activityRef.get());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        boolean isMangoLink = false;
        // Links opened from this app are handled in-app when possible
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW) && TextUtils.equals(getApplicationContext().getPackageName(), intent.getStringExtra(Browser.EXTRA_APPLICATION_ID))) {
            // Link spans clicked in this app's text tag their ACTION_VIEW intent with the app's
            // package as EXTRA_APPLICATION_ID, and only those are offered to LinkifyWithMangoApps.
            // The system start is skipped when it reports the link handled.
            LinkifyWithMangoApps linkify = new LinkifyWithMangoApps((Context) activityRef.get(), intent);
            isMangoLink = linkify.handleLinkifyText();
        }

        // Any other intent, including the email and dial intents from onClick, goes to the system
        // as usual.
        if(!isMangoLink) {
            super.startActivity(intent);
        }
    }
}
