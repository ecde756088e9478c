/*
 * Shows a dialog-styled screen whose OK button opens OCPremiumScreen at an upgrade URL and then
 * closes this screen. The URL comes from the upgradeURL extra when one is present; otherwise it is
 * built from Engage.domain and Engage.url with a fixed path. Outside touches do not close the
 * screen, and back presses skip the superclass key handling.
 */
package com.ms.officechat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ms.engage.Engage;
import com.ms.engage.utils.Constants;
import com.ms.officechat.R;

public class DialogActivity extends OfficeChatBaseActivity {

    private String upgradeUrl;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, so it comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.dialog);
        setContentView(R.layout.dialog_layout);
        upgradeUrl = getIntent().getStringExtra("upgradeURL");

        final TextView okButton = (TextView) findViewById(R.id.ok_btn_id);
        okButton.setOnClickListener(this);
        setFinishOnTouchOutside(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ok_btn_id) {

                Intent upgradeScreen = new Intent(this, OCPremiumScreen.class);
                if (upgradeUrl == null) {
                    upgradeScreen.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/domain/upgrade/initiate");
                } else {
                    upgradeScreen.putExtra("url", "https://" + upgradeUrl);
                }
                upgradeScreen.putExtra("headerVal",getString(R.string.str_upgrade_header));
            isActivityPerformed = true;
            startActivity(upgradeScreen);
            Constants.isSuspendedDialogOpen = true;
                finish();

        }
    }
}
