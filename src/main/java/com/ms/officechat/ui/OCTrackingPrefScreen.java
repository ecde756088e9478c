/*
 * Activity that hosts OCTrackingPrefFragment beneath an MAToolBar titled with the
 * tracking-settings string. Toolbar navigation, the logo ids, the home menu item and the hardware
 * back key all lead to handleBackKey, which marks the activity as performed, finishes it and plays
 * the end transition. onCreate returns early, before any layout or fragment is set up, when
 * OCUtility's base-activity check returns true.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;

public class OCTrackingPrefScreen extends OfficeChatBaseActivity {

    private MAToolBar toolBar;
    private WeakReference activityRef23;

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            handleBackKey();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef23 = new WeakReference(this);
        // When the check returns true, the activity stays without a content view, toolbar or
        // fragment.
        if(OCUtility.checkBaseActivityInstanceLife((Activity) activityRef23.get())) return;
        setContentView(R.layout.layout_with_simple_listview_only);
        Toolbar header_bar = findViewById(R.id.header_bar);
        toolBar = new MAToolBar((AppCompatActivity) activityRef23.get(), header_bar);
        header_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackKey();
            }
        });
        Utility.setOCHeaderBar(toolBar, getResources().getString(R.string.str_tracking_settings), (AppCompatActivity) activityRef23.get());
        if (getFragmentManager() != null) {
            // Places the fragment into R.id.content under its TAG. commitAllowingStateLoss lets
            // the commit run even after the activity state has been saved, at the risk of the
            // change being lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new OCTrackingPrefFragment(),OCTrackingPrefFragment.TAG).commitAllowingStateLoss();
        }
    }

    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        // The transition is applied through the weak reference immediately after finish().
        UiUtility.endActivityTransition((Activity) activityRef23.get());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The flag is set for every key, including keys passed on to the parent.
        isActivityPerformed = true;
        boolean status = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackKey();
                status = true;
                break;
            default:
                // Keys other than back get the parent's default handling and result.
                status = super.onKeyDown(keyCode, event);
                break;
        }
        return status;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home performs the back handling but still returns the parent's result rather
                // than true.
                handleBackKey();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
