/*
 * Office-chat version of the shared change-photo screen. It hides the email and phone rows, themes
 * the header with a logo, and lets the user edit their display name. Photo uploads go onto the
 * OCTransactionQManager queue, and profile edits go through OCRequestUtility, while the parent
 * drives the gallery and crop activities this class names. Saving a new name and skipping both
 * finish the screen and open the home screen with from_login set. The upload callbacks at the end
 * are empty, and helpers reach the activity through the parent's _instance weak reference.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Engage;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.MAChangePhotoScreen;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.handler.OCTransactionQManager;
import com.ms.officechat.util.OCRequestUtility;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ChangePhotoScreen extends MAChangePhotoScreen {


    @Override
    protected void addTransaction(final Transaction transaction) {
        // Upload transactions are queued on the shared manager instead of being sent from this
        // activity.
        OCTransactionQManager.getInstance().addUploadAttToQueue(transaction);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        return super.cacheModified(transaction);
    }

    @Override
    protected void callOnCreate() {
        super.callOnCreate();
        // Reports the screen name after the parent has built the layout, then removes the email
        // row.
        sendScreenName();
        findViewById(R.id.edit_email_layout).setVisibility(View.GONE);
        if(headerBar != null) {
            // The header colour is applied only when the parent created a header bar.
            headerBar.setBackgroundColor(ContextCompat.getColor((Context) _instance.get(),R.color.header_bar_bg_color));
        }
        ((TextView)findViewById(R.id.skip_btn)).setTextColor(ContextCompat.getColor((Context) _instance.get(),R.color.office_chat_theme_color));


        // The header shows the logo image and hides the text title.
        findViewById(R.id.headerbarImage).setVisibility(View.VISIBLE);

        findViewById(R.id.headerBarTittle).setVisibility(View.GONE);
    }

    @Override
    protected void editProfileRequest(String[] array, boolean isFromEmp) {

        // isFromEmp is not used. Every edit is sent as the same OC edit-profile request carrying
        // the given field array.
        OCRequestUtility.sendOCEditProfileRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), array);
    }

    @Override
    protected Intent getGalleryIntent() {
        return new Intent((Context) _instance.get(), com.ms.officechat.ui.OCCustomGalleryActivity.class);
    }

    @Override
    protected Intent getImageCropActivity() {
        return new Intent((Context) _instance.get(), OCImageCropActivity.class);
    }

    @Override
    protected void handleNameChange() {
        newName = nameEditText.getText().toString().trim();
        Utility.hideKeyboard((Activity) _instance.get());

        // The trimmed text is compared with the current name. If it is empty or unchanged (for
        // example, "  Sam " when the name is already "Sam"), the method just skips. Any other
        // value reaches the else branch, whose check is then always true.
        if (newName.length() == 0 || newName.equals(Engage.myUser.name)) {
            handleSkipButton();
        } else if (!newName.equals(Engage.myUser.name)) {
            // Only the first of the five slots holds the name; the other four are empty strings.
            String[] array = {newName, "", "", "", ""};
            OCRequestUtility.sendOCEditProfileRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), array);
            // Moves on right away without waiting for the edit response.
            handleSkipButton();
        }
    }

    @Override
    protected void handleSkipButton() {
        // finish only schedules the close, so _instance still resolves to this activity for the
        // intent and transition below.
        ChangePhotoScreen.this.finish();
        Intent homeScreen = new Intent((Context) _instance.get(),
                com.ms.officechat.ui.OCNewHomeScreen.class);
        // The home screen is told it was reached from login.
        homeScreen.putExtra("from_login", true);

        isActivityPerformed = true;
        startActivity(homeScreen);
        UiUtility.startActivityTransition((Activity) _instance.get());
    }

    @Override
    public void handleUI(final Message msg) {
        super.handleUI(msg);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View view) {
        super.onClick(view);
        Log.d("ChangePhotoScreen", "onClick() END");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("ChangePhotoScreen", "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Log.d("ChangePhotoScreen", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("ChangePhotoScreen", "onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d("ChangePhotoScreen", "onResume() - BEGIN");
        super.onResume();


        Log.d("ChangePhotoScreen", "onResume() - END");
    }

    @Override
    protected void onStart() {
        Log.d("ChangePhotoScreen", "onStart() - BEGIN");
        super.onStart();
        Log.d("ChangePhotoScreen", "onStart() - END");
    }

    @Override
    protected void processProfileImageAndName() {
        // The activity becomes the profile image's click listener, so taps reach onClick, which
        // defers to the parent.
        profileImageView.setOnClickListener((View.OnClickListener) _instance.get());

        findViewById(R.id.profile_image1).setVisibility(View.VISIBLE);
        profileImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The name field starts with the current user name, stays editable, submits through the
        // parent's doneBtnListener and filters out emoji.
        nameEditText.setText(Engage.myUser.name);
        nameEditText.setEnabled(true);
        nameEditText.setOnEditorActionListener(doneBtnListener);
        Utility.setEmojiFilter(nameEditText);
        // The phone row is hidden, so only the name and image can be edited here.
        findViewById(R.id.edit_phone_txt).setVisibility(View.GONE);
    }

    @Override
    protected void sendEventOnScreen(String category, String action, String label, String screen) {
        AnalyticsUtility.sendEventOnScreen(category, action , label, screen);

    }

    @Override
    protected void sendFBEvent(String event, MAChangePhotoScreen instance) {
        AnalyticsUtility.sendFBEvent(event,instance);

    }

    @Override
    protected void sendScreenName() {
        AnalyticsUtility.sendScreenName("a_edit_my_profile_image");
    }

    @Override
    protected void setheaderbarImage(ImageView imageView) {
        imageView.setImageDrawable(ContextCompat.getDrawable((Context) _instance.get(),R.drawable.office_chat_header_middle_logo));
    }

    @Override
    public void OnUploadStarted(Object reqObj, Object taskObj) {

    }

    @Override
    public void OnUploadSuccess(Object obj) {

    }

    @Override
    public void OnUploadCancel() {

    }

    @Override
    public void OnUploadFailure(String error) {

    }
}
