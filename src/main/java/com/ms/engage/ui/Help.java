/*
 * Shows a help screen in one of two modes, chosen by the launching intent. With a "fromSSO" extra,
 * it shows a titled toolbar and a list built from the saml_list string array. Otherwise it shows
 * only the help image and hides the action bar. The home button, the header logos and the back key
 * all close the screen with finish, and incoming pushes are ignored.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class Help extends BaseActivity implements IPushNotifier, View.OnClickListener {
    /**
     * A weak reference to this activity, assigned in onCreate before the toolbar is built from it.
     */
    private WeakReference activityRef;

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so menu items other than home are consumed without any
        // action.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_title_logo:
            case R.id.app_header_logo:
                finish();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityRef = new WeakReference(this);
        setContentView(R.layout.help_layout);
        MAToolBar maToolBar = new MAToolBar((AppCompatActivity) this.activityRef.get(), (Toolbar) findViewById(R.id.headerBar));
        // Only the key's presence is checked and its value is never read; an intent with no extras
        // takes the image-only path.
        if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("fromSSO")) {
            findViewById(R.id.helpImage).setVisibility(View.VISIBLE);
            maToolBar.getActionBar().hide();
            return;
        }
        findViewById(R.id.helpImage).setVisibility(View.GONE);
        maToolBar.setActivityName(getString(R.string.saml_provider_str), (AppCompatActivity) this.activityRef.get(), true);
        // In SSO mode, the help image is hidden and the container gets the about_color background
        // behind the list.
        findViewById(R.id.container).setBackgroundResource(R.color.about_color);
        ListView samlList = (ListView) findViewById(R.id.samlList);
        // Each string of the saml_list array becomes one plain text row in the list.
        samlList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.saml_list)));
        samlList.setVisibility(View.VISIBLE);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d("Help", "onStop");
        super.onStop();
    }

    /**
     * Left empty, so pushes have no effect on this screen.
     */
    public void gotPush(@SuppressWarnings("rawtypes") HashMap map) {

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        // After finish, the key is still passed to the superclass, so its default back handling
        // also runs.
        return super.onKeyDown(keyCode, event);
    }
}
