/*
 * Shows the post preview screen with a toolbar titled by view_txt. Announcement and must-read
 * labels appear when their boolean extras are true. Without extras the activity finishes at once.
 * Both the back key and the toolbar home button set isActivityPerformed before finishing.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class PostPreview extends EngageBaseActivity {


    /**
     * A static weak reference to the latest instance, used to hand the activity to MAToolBar
     * without keeping a finished activity in memory.
     */
    private static WeakReference activityRef;
    private MAToolBar toolBar;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_preview);
        PostPreview.activityRef = new WeakReference<>(this);

        Toolbar headerToolBar = findViewById(R.id.headerBar);

        toolBar = new MAToolBar((AppCompatActivity) PostPreview.activityRef.get(), headerToolBar);
        toolBar.removeAllActionViews();
        AppCompatActivity activity = (AppCompatActivity) activityRef.get();
        String title = getString(R.string.view_txt);
        toolBar.setActivityName(title, activity, true);
        /* Set the Header Bar Text Color */
        toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each label stays hidden unless its extra is both present and true.
            if (bundle.containsKey(Constants.ANNOUNCEMENT) && bundle.getBoolean(Constants.ANNOUNCEMENT))
                findViewById(R.id.announcement_txt).setVisibility(View.VISIBLE);
            if (bundle.containsKey(Constants.MUST_READ) && bundle.getBoolean(Constants.MUST_READ))
                findViewById(R.id.mustread_txt).setVisibility(View.VISIBLE);
        } else {
            // No extras means there is nothing to preview, so the activity closes immediately.
            isActivityPerformed = true;
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            finish();
            // Returning true consumes the back key, so the default handling doesn't run as well.
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home finishes the activity but still falls through to the superclass handler.
        if (menuItem.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
        }

        return super.onOptionsItemSelected(menuItem);

    }


}
