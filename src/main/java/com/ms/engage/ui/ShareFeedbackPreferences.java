/*
 * Hosts ShareFeedbackPreferencesFragment beneath a toolbar titled with the share-feedback string.
 * The back key, the toolbar home item and a click on the title logo each set isActivityPerformed
 * and then finish.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class ShareFeedbackPreferences extends EngageBaseActivity {

    private WeakReference activityRef;
    MAToolBar toolBar;

    // ***************Method to perform action onclick of widgets********************

    @Override
    public void onClick(@NonNull View view) {

        int mId = view.getId();

        isActivityPerformed = true;
        if (mId == R.id.activity_title_logo) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The weak reference is read straight back as the activity for the toolbar calls.
        activityRef = new WeakReference(this);
        setContentView(R.layout.layout_with_simple_listview_only);
        toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), (Toolbar) findViewById(R.id.header_bar));
        // Action views are cleared before the title is set, so only the name and up button remain.
        toolBar.removeAllActionViews();
        toolBar.setActivityName(getResources().getString(R.string.preference_share_feedback), (AppCompatActivity) activityRef.get(), true);
        if (getSupportFragmentManager() != null) {
            // The fragment is added with its TAG, replacing anything already in R.id.content.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new ShareFeedbackPreferencesFragment(), ShareFeedbackPreferencesFragment.TAG).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            finish();
            // The back key is consumed here, so the superclass never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
        }
        // Every menu item is reported as handled, not only home.
        return true;
    }
}
