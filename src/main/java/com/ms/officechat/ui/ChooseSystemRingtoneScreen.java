/*
 * Lets the user pick the notification sound from the system notification tones, with None and
 * Default placed first. Two parallel lists hold display names and URIs at matching indexes, and
 * the click handler relies on that. The chosen name and URI are written to the settings
 * preferences only when Done is pressed, and the name is also returned as the activity result.
 * Cancel, Back, or notifications being disabled close the screen without saving. callOnCreate
 * builds the UI, either straight from onCreate when the push service already exists or later from
 * onServiceStartCompleted.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.officechat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

	public class ChooseSystemRingtoneScreen extends OfficeChatBaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * Parallel to ringtoneUris: index i names the tone whose URI is at index i.
	 */
	private ArrayList ringtoneNames = new ArrayList();
	private ArrayList ringtoneUris = new ArrayList();
	/**
	 * The current choice. It starts from the saved preferences and changes on each row tap, but
	 * only Done saves it.
	 */
	private String selectedName, selectedUri;
	private SelectRingtonesAdapter ringtonesAdapter;
	private LinearLayout previewHeader;
	/**
	 * Weak reference to this activity, set in onCreate before callOnCreate runs. Every cast to
	 * Context, Activity or listener in this class goes through it.
	 */
	protected WeakReference _instance;

	protected void callOnCreate() 
	{
		setContentView(R.layout.activity_system_ringtones_list);
	
		listView = (ListView) findViewById(R.id.list_ringtones);
		// The activity itself receives row taps through onItemClick.
		listView.setOnItemClickListener((AdapterView.OnItemClickListener) _instance.get());

		previewHeader = (LinearLayout) findViewById(R.id.preview_header);

		SharedPreferences sharedPrefs = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		selectedName = sharedPrefs.getString("notification_sound_name", "");
		selectedUri = sharedPrefs.getString("notification_sound_uri", "");


		// With no saved name, the selection falls back to the Default label so the Default row
		// shows as selected. selectedUri stays empty.
		if(selectedName == null || selectedName.length() == 0){
			selectedName = getResources().getString(R.string.str_default);
		}
		
		RingtoneManager manager;
		try {
			manager = new RingtoneManager((Activity) _instance.get());
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			Cursor cursor = manager.getCursor();

			// Row 0 is None and row 1 is Default, both with an empty URI, so system tones start at
			// index 2.
			ringtoneNames.add(getResources().getString(R.string.str_none));
			ringtoneUris.add("");

			ringtoneNames.add(getResources().getString(R.string.str_default));
			ringtoneUris.add("");

			while (cursor.moveToNext()) {
				String name = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
				// Joins the cursor's base URI, "/" and the row id to form the tone's content URI,
				// which playRintone later parses.
				String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/"+ cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
				ringtoneNames.add(name);
				ringtoneUris.add(uri);
			}
			
			ringtonesAdapter = new SelectRingtonesAdapter((Context) _instance.get(), ringtoneNames, listView);
			// The adapter's selection is set by display name, not by index.
			ringtonesAdapter.setSelectedRington(selectedName);
			listView.setAdapter(ringtonesAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}


		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customNav = inflater.inflate(R.layout.officechat_custom_headerbar, null);

		//Set Title
		TextView activityTitle = (TextView) customNav.findViewById(R.id.activity_title);
		activityTitle.setText(getResources().getString(R.string.str_sound));
		activityTitle.setTextColor(getResources().getColor(R.color.custom_headerbar_title));
		activityTitle.setVisibility(View.VISIBLE);
		//Set Cancel
		TextView cancelButton = (TextView) customNav.findViewById(R.id.action_cancel);
		cancelButton.setOnClickListener((View.OnClickListener) _instance.get());
		cancelButton.setAllCaps(false);
		cancelButton.setText(getResources().getString(R.string.cancel_txt));
		cancelButton.setTextColor(getResources().getColor(R.color.custom_headerbar_action));
		cancelButton.setVisibility(View.VISIBLE);
		//Set Done
		Button doneButton = (Button) customNav.findViewById(R.id.action_btn);
		doneButton.setOnClickListener((View.OnClickListener) _instance.get());
		doneButton.setText(getResources().getString(R.string.done));
		doneButton.setAllCaps(false);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setTextColor(getResources().getColor(R.color.custom_headerbar_action));
		doneButton.setTag(R.string.done);
		PressEffectHelper.attach(doneButton);

		PressEffectHelper.attach(cancelButton);
		// Cleared first so previewHeader holds exactly one custom header bar.
		previewHeader.removeAllViews();
		previewHeader.addView(customNav);
	}

	private void handleBackKey() {
		// Shared exit path for Cancel, Done, Back and disabled notifications. Any result set
		// before it is delivered when the activity finishes.
		isActivityPerformed = true;
		Utility.hideKeyboard((Activity) _instance.get());
		finish();
		UiUtility.endActivityTransitionToBottom((Activity) _instance.get());
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		if (id == R.id.action_cancel) {
			handleBackKey();
		} else if (id == R.id.action_btn) {
			// Name and URI are saved together so they stay paired. For example, picking Default
			// stores the Default label with an empty URI.
			SharedPreferences sharedPrefs = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("notification_sound_name", selectedName);
			editor.putString("notification_sound_uri", selectedUri);
			editor.apply();

			Intent intent = new Intent();
			intent.putExtra("notification_sound_name", selectedName);
			// Only the name goes back to the caller; the URI is available from the preferences.
			setResult(RESULT_OK, intent);

			handleBackKey();
		}
	}

	@Override
	protected void onCreate( final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, which happens in callOnCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Assigned before callOnCreate, which dereferences _instance throughout.
		_instance = new WeakReference(this);
		// If the push service is not up yet, the UI is built later in onServiceStartCompleted.
		if(PushService.getPushService() != null) {
			callOnCreate();
		}
	}

	@Override
	public void onItemClick( final AdapterView< ? > parent,  final View view, final int position, final long id) {

		selectedName = (String) ringtoneNames.get(position);
		selectedUri = (String) ringtoneUris.get(position);

		// Tapping None only changes the selection; any other row is also previewed.
		if(!selectedName.equalsIgnoreCase(getResources().getString(R.string.str_none))){
			playRintone(position);
		}

		// The adapter is re-rendered so the tapped row shows as selected.
		ringtonesAdapter.setSelectedRington(selectedName);
		ringtonesAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Back is consumed and routed through the same exit path as Cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onServiceStartCompleted() {
		Log.d("ChooseSystemRingtoneScreen", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		callOnCreate();
		Log.d("ChooseSystemRingtoneScreen", "onServiceStartCompleted() : END ");
	}

	@Override
	public void onStart() {
		super.onStart();

		// On API 19 and above, the screen closes itself each time it starts while the app's
		// notifications are turned off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			boolean areNotificationsEnabled = NotificationManagerCompat.from((Context) _instance.get()).areNotificationsEnabled();
			if(!areNotificationsEnabled){
				handleBackKey();
			}
		}
	}

	public void playRintone(int position) {
		try {
			// Default plays with a null URI; any other row plays its stored URI. Playback
			// exceptions are printed and ignored.
			if(selectedName.equalsIgnoreCase(getResources().getString(R.string.str_default))){
				Utility.playMedia((Context) _instance.get(), null);
			} else {	
				Utility.playMedia((Context) _instance.get(), Uri.parse((String) ringtoneUris.get(position)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
