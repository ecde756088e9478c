/*
 * Screen for typing a new custom status or editing one stored in Cache.customStatusOptions. It
 * needs intent extras and closes at once without them; SELECTED_STATUS_POS picks the entry to
 * edit. The toolbar's save action leads to saveCustomStatus, which rejects empty text, built-in
 * presence names and duplicates. A new status goes back to the caller as the CUSTOM_STATUS result
 * extra, while an edit renames the cached entry in place and returns only RESULT_OK.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;

import ms.imfusion.comm.IHttpTransactionListener;

public class AddCustomStatusScreen extends EngageBaseActivity {

    /**
     * Holds the activity softly; each use casts get() to the type the call needs.
     */
    protected SoftReference _instance;
    EditText statusEditText;
    TextView countTextView;

    // check user using add or edit status (-1 for add, !-1 for edit)
    private int selectedPosition = -1;

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;
    }

    @Override
    public void onClick(View view) {
        // isActivityPerformed is set before any action. Saving runs only when the tapped button's
        // tag equals the save text or the done icon resource id.
        isActivityPerformed = true;
        int id = view.getId();
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            handleBackKey();
        } else if (id == R.id.action_btn || id == R.id.image_action_btn) {
            int tag = Utility.getViewTag(view);
            if (tag == R.string.save_txt || tag == R.drawable.done)
                saveCustomStatus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new SoftReference(this);
        setContentView(R.layout.add_custom_status_layout);
        Toolbar toolbar = findViewById(R.id.headerBar);
        MAToolBar maToolbar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);
        if (EngageApp.getAppType() == 6)
            Utility.setOCHeaderBar(maToolbar, "Your Status (150)", (AppCompatActivity) _instance.get());
        else {
            maToolbar.removeAllActionViews();
            maToolbar.setActivityName("Your Status (150)", (AppCompatActivity) _instance.get(), true);
            maToolbar.setTitleTextColor(R.color.header_bar_title_txt_color);
        }
        maToolbar.setTitleToCentre();
        maToolbar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), (View.OnClickListener) _instance.get());

        statusEditText = findViewById(R.id.add_status_view);
        statusEditText.setVisibility(View.VISIBLE);
        // The emoji filter is applied only outside app type 6, and only when comparing the stored
        // version (default 0.0) against 12.8 gives -1 or less.
        int compareVersion = PreferenceHtmlUtils.compareStoredString(PulsePreferencesUtility.INSTANCE, (Context) _instance.get(), "mangoapps_current_version", "0.0", "12.8");
        boolean iosVersion = compareVersion > -1;
        if (EngageApp.getAppType() != 6 && !iosVersion)
            Utility.setEmojiFilter(statusEditText);
        countTextView = findViewById(R.id.count_text_view);
        statusEditText.setOnFocusChangeListener(new FocusShowKeyboardListener(this));
        // Turning off horizontal scrolling and allowing unlimited lines lets a long status wrap
        // instead of scrolling sideways.
        statusEditText.setHorizontallyScrolling(false);
        statusEditText.setMaxLines(Integer.MAX_VALUE);
        statusEditText.setOnEditorActionListener(new EditorSubmitListener(this));
        statusEditText.addTextChangedListener(new CharCounterWatcher(this));
        statusEditText.setFocusable(true);
        statusEditText.requestFocus();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Edit mode preloads the entry at that position and puts the cursor at its end.
            if (bundle.containsKey("SELECTED_STATUS_POS")) {
                // user editing  existing status
                selectedPosition = bundle.getInt("SELECTED_STATUS_POS");
                String status = Cache.customStatusOptions.get(selectedPosition).toString();
                statusEditText.setText(status);
                statusEditText.setSelection(status.length());
            }
            AnalyticsUtility.sendScreenName("a_new_custom_status");

        } else {
            // Without extras there is nothing to add or edit, so the screen closes.
            isActivityPerformed = true;
            finish();
        }
    }

    final void saveCustomStatus() {
        // The text is trimmed first, so input made only of spaces counts as empty. The duplicate
        // check depends on how CustomStatusModel compares with the cached options.
        String customStatus = statusEditText.getText().toString().trim();

        if (customStatus.length() == 0)
            Utility.showHeaderToast((Context)_instance.get(),getString(R.string.str_custom_status_empty), Toast.LENGTH_SHORT);
        else if (isDefaultStatus(customStatus))
            Utility.showHeaderToast((Context)_instance.get(),customStatus + " " + getString(R.string.str_custom_status_enter_different), Toast.LENGTH_SHORT);
        else if (Cache.customStatusOptions.contains(new CustomStatusModel(customStatus)))
            Utility.showHeaderToast((Context)_instance.get(),getString(R.string.str_custom_status_already_exists), Toast.LENGTH_SHORT);
        else {
        	if(selectedPosition == -1) {
        		final Intent data = new Intent();
                data.putExtra("CUSTOM_STATUS", customStatus);
                setResult(RESULT_OK, data);
        	}
        	else {
        		String selectedStatus = Cache.customStatusOptions.get(selectedPosition).toString();
            	 // When the edited entry is the user's current status, the new name is also sent
            	 // with the current presence, so the shown status changes too.
            	 if(Engage.myCustomStatus!=null && Engage.myCustomStatus.equals(selectedStatus))
            	 {
            		 ((CustomStatusModel) Cache.customStatusOptions.get(selectedPosition)).name = customStatus;
            		 Utility.updateCustomStatusOnUI(Engage.myUser.presence, customStatus, (Context)_instance.get(), getIHttpTransactionListener());
            	 }
            	 else
            		 ((CustomStatusModel) Cache.customStatusOptions.get(selectedPosition)).name = customStatus;
            	 setResult(RESULT_OK);
        	}
            
            handleBackKey();
        }
    }

    private boolean isDefaultStatus(String customStatus) {
        // The comparison ignores case, so online and ON MOBILE are both refused.
        return customStatus.equalsIgnoreCase("Offline") ||
                customStatus.equalsIgnoreCase("Online") ||
                customStatus.equalsIgnoreCase("Idle") ||
                customStatus.equalsIgnoreCase("Online on mobile") ||
                customStatus.equalsIgnoreCase("On Mobile");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            handleBackKey();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default handling does not run and
        // handleBackKey closes the screen instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackKey() {
        // Finishes the screen, then applies the closing transition; isActivityPerformed is set
        // first, as on the other exits.
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition((Activity) _instance.get());
    }
}
