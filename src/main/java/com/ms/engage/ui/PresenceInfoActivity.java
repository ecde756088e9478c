/*
 * Lists the presence states, each with an icon, a name and an explanation, under a toolbar styled
 * one way when EngageApp.getAppType() is 6 and another way otherwise. The Back key, the header
 * logo clicks and the home menu item all end in handleBackKey. The list adapter is rebuilt on
 * every resume.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class PresenceInfoActivity extends EngageBaseActivity {
    private MAToolBar toolBar;
    private ListView listView;
    public WeakReference _instance;

    /**
     * Finishes first and then applies the end transition to the same activity through the weak
     * reference.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition((Activity) _instance.get());
    }
    
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.app_header_logo || v.getId() == R.id.activity_title_logo) {
            handleBackKey();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance= new WeakReference<>(this);
        setContentView(R.layout.presence_info_list_layout);
		Toolbar preferencetoolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) _instance.get(), preferencetoolbar);
        listView = findViewById(R.id.presence_info_list);
		// A second toolbar wrapper is built from the same header view, and this second one is the
		// one kept in toolBar and styled below.
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);
        toolBar.removeAllActionViews();
        //for OC
        if(EngageApp.getAppType() == 6) {
            Utility.setOCHeaderBar(toolBar, getString(R.string.str_presence_info), (AppCompatActivity)_instance.get());
        }else {
            toolBar.removeAllActionViews();
            toolBar.setActivityName(getString(R.string.str_presence_info), (AppCompatActivity)_instance.get(), true);
            toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
        }
        toolBar.setTitleToCentre();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackKey();
        }
        // The home item is handled above and the event is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The three arrays are index-aligned, with four entries each: entry i of every array
        // describes the same state. For example, index 0 pairs the online icon, the online name
        // and the online explanation.
        final int[] imgResourceId = {R.drawable.online_icon, R.drawable.onmobile_bullet, R.drawable.idle_icon, R.drawable.offline_bullet};
        final int[] presenceNameResId = {R.string.presence_online, R.string.onmobile_str, R.string.idle_str, R.string.presence_offline};
        final int[] presenceInfoResId = {R.string.online_info_str, R.string.onmobile_info_str, R.string.idle_info_str, R.string.offline_info_str};
        // A new adapter is created on every resume, so the list is rebuilt each time the screen
        // returns to the foreground.
        PresenceInfoAdapter adapter = new PresenceInfoAdapter((Context)_instance.get(), R.layout.presence_info_list_item
                , imgResourceId
                , presenceNameResId
                , presenceInfoResId);
        listView.setAdapter(adapter);

    }
}
