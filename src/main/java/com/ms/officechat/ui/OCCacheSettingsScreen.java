/*
 * Hosts OCCacheSettingsFragment under an OC header bar titled with the cache preference string.
 * The screen is built only when OCUtility.checkBaseActivityInstanceLife returns false for this
 * activity; otherwise onCreate does nothing beyond the superclass. The toolbar navigation button,
 * the back key and the home menu item all go through handleBackKey. That method raises
 * isActivityPerformed, finishes the activity and runs the closing transition.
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

public class OCCacheSettingsScreen extends OfficeChatBaseActivity {
    private WeakReference activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityRef = new WeakReference<>(this);
        if (!OCUtility.checkBaseActivityInstanceLife((Activity)activityRef.get())) {
            setContentView(R.layout.layout_with_simple_listview_only);
            Toolbar settingToolBar = (Toolbar) findViewById(R.id.header_bar);
            Utility.setOCHeaderBar(new MAToolBar((AppCompatActivity) activityRef.get(), settingToolBar), getResources().getString(R.string.cache_preference_title), (AppCompatActivity) activityRef.get());
            Utility.updateHeaderBarHeightInSettingAct((AppCompatActivity) activityRef.get());
            settingToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackKey();
                }
            });
            if (getFragmentManager() != null)
                getFragmentManager().beginTransaction().replace(R.id.content, new OCCacheSettingsFragment(), OCCacheSettingsFragment.TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The flag is raised for every key, not only back; back is consumed by returning true.
        isActivityPerformed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition((Activity)activityRef.get());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            handleBackKey();

        // super still runs after home has been handled, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
