package com.ms.officechat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class OCAbout extends OfficeChatBaseActivity implements GestureOverlayView.OnGesturePerformedListener {
	/**
	 * Loaded once in onCreate and used by onGesturePerformed to recognise strokes.
	 */
	private GestureLibrary 							gestureLibrary;
	/**
	 * Holds the environment dialog most recently opened.
	 */
	Dialog dialog;
	/**
	 * Set to "quick" in onCreate; a recognised gesture must have this name.
	 */
	private String expectedGestureName;
	private WeakReference activityRef;
	/**
	 * Sets the inherited flag, finishes, then plays the closing transition on this activity.
	 */
	private void handleBackKey()
	{
		isActivityPerformed = true;

		finish();

		UiUtility.endActivityTransition((Activity) activityRef.get());
	}
	
	@Override
	public void onClick(View view)
	{
		final int id = view.getId();
		if ( id == R.id.activity_title_logo || id == R.id.app_header_logo )
		{
			handleBackKey();
		}		 
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("OCAbout", "onCreate() BEGIN");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oc_about_layout);
		activityRef = new WeakReference(this);
		final Toolbar toolbar = (Toolbar)findViewById(R.id.headerbar);
		MAToolBar toolBarExt1 = new MAToolBar((AppCompatActivity)activityRef.get(), toolbar);
		Utility.setOCHeaderBar(toolBarExt1,getString(R.string.about_header),(AppCompatActivity)activityRef.get());
		TextView mTvdr;

		View mLlContainer=findViewById(R.id.about_view_id);
		mLlContainer.setBackgroundColor(getResources().getColor(R.color.about_screen_bg_color));

		mTvdr = (TextView)findViewById(R.id.about_sitelink);
		mTvdr.setText(getString(R.string.oc_about_sitelink_label));
		mTvdr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		Linkify.addLinks(mTvdr, Linkify.ALL);




		mTvdr = (TextView)findViewById(R.id.about_copyright);
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// The year comes from the device clock at creation, so the label changes only when the
		// screen is recreated.
		mTvdr.setText(String.format(getString(R.string.about_copyright_label) , ""+year));


		mTvdr = (TextView)findViewById(R.id.about_supportlink);
		mTvdr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		mTvdr.setVisibility(View.VISIBLE);
		mTvdr.setText(getString(R.string.oc_about_supportlink_label));
		Linkify.addLinks(mTvdr, Linkify.ALL);

		// Any failure in the package lookup is printed, and the version label keeps its layout
		// text.
		try{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pInfo.versionName;
			// A null or empty version name also leaves the label unchanged.
			if (versionName != null && versionName.length() > 0) {
				mTvdr = ((TextView) findViewById(R.id.about_version));
				mTvdr.setText(String.format(getString(R.string.version),
						" " + versionName));
			}
		}catch (Exception e) {
			e.printStackTrace();

		}

		final ImageView logoImg			= (ImageView) findViewById(R.id.about_logo);
		logoImg.setImageResource(R.drawable.logo_about_screen);


		final LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) findViewById(R.id.about_logo).getLayoutParams();
		// Left and right margins use Utility.convertPixelToDP applied to 20, with no top or bottom
		// margin.
		layoutParam.setMargins(Utility.convertPixelToDP((Context) activityRef.get(), 20), 0,Utility.convertPixelToDP((Context) activityRef.get(), 20), 0);

		findViewById(R.id.about_logo).setLayoutParams(layoutParam);

		gestureLibrary	= GestureLibraries.fromRawResource((Context) activityRef.get(), R.raw.gestures_quick);
		
		// If the raw gesture file cannot be loaded, the screen is closed.
		if ( !gestureLibrary.load() ) 
		{
			finish();
		}
		
		GestureOverlayView gestures	= (GestureOverlayView) findViewById(R.id.gestures);
		// The listener is this activity, taken back through activityRef.
		gestures.addOnGesturePerformedListener((GestureOverlayView.OnGesturePerformedListener) activityRef.get());
		expectedGestureName 	    = "quick";			
		Log.d("OCAbout", "onCreate() END");		 
	}		
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
        	handleBackKey();
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			handleBackKey();
		}
		
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
	{
		// Only the best match is considered, and it must score above 1.0 and have the expected
		// name, ignoring case; weaker or other matches do nothing.
		ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
		
		if ( predictions.size() > 0 ) 
		{
			Prediction prediction = predictions.get(0); 
				
			if ( prediction.score > 1.0 && expectedGestureName.equalsIgnoreCase(prediction.name))
			{						
				dialog = new Dialog(this);
				dialog.setContentView(R.layout.signout_dialog_layout);
				dialog.setTitle(R.string.str_select_domain);
				View title = dialog.findViewById(R.id.title);	
				title.setVisibility(View.GONE);
				// The list entries come from the url_filters_list array, shown single-choice
				// inside the dialog's delete_txt_layout in place of its usual content.
				String[] items = getResources().getStringArray(R.array.url_filters_list);			
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.single_choice_layout,items);
				
				ListView listView = new ListView(this);
				
				LinearLayout mBottomlayout = (LinearLayout)getLayoutInflater().inflate(R.layout.environment_bottom_view, null);
				
				Button btclose = (Button) mBottomlayout.findViewById(R.id.closeBtn);				
				final CheckBox chkbox = (CheckBox) mBottomlayout.findViewById(R.id.chkbox1);
				
				SharedPreferences mPrefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
				// The checkbox starts from "show_oc_premium" in the PULSE_PREF file, and is
				// unchecked if it was never stored.
				boolean showPremium 		 = mPrefs.getBoolean("show_oc_premium", false);
				chkbox.setChecked(showPremium);
				
				((RelativeLayout)mBottomlayout.findViewById(R.id.bottom_layout)).setOnClickListener(new ShowPremiumToggleListener(this, chkbox));
								
				btclose.setOnClickListener(new OCAboutPremiumClickListener(this, chkbox));
				
				// The footer is added before setAdapter, which older ListView versions require.
				listView.addFooterView(mBottomlayout);
				listView.setAdapter(adapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
							
				SharedPreferences mSharedPref = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);

				// With no stored choice, index 2 (the third entry) is pre-checked; a stored -1
				// leaves nothing checked.
				int selectedItem = mSharedPref.getInt(Constants.DOMAIN_URL_PREF, 2);
							
				if (selectedItem != -1) {
					listView.setItemChecked(selectedItem, true);
				}
				
				listView.setOnItemClickListener(new OCAboutDomainItemClickListener(this));
				LinearLayout deleteLayout=(LinearLayout)dialog.findViewById(R.id.delete_txt_layout);
				// Clears the dialog layout's own children so only the list appears.
				deleteLayout.removeAllViews();
				deleteLayout.addView(listView);
				dialog.show();
			}
		}
	}
}
