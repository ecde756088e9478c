/*
 * A preference row whose widget area shows push-notification state instead of a plain switch. On
 * each bind it hides the icon frame, applies the stored visibility flags to the icon and the two
 * warning texts, and looks up the status text and switch from the layout. On KitKat and later the
 * switch is hidden and the status text shows whether NotificationManagerCompat reports
 * notifications as enabled; on older versions the switch is shown instead. Toggling the switch
 * writes the value to the settings shared preferences, then updates mChecked and calls the
 * optional listener. Most setters store state and call notifyChanged so the next bind applies it.
 */
package com.ms.engage.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;

public class CustomSwitchPreference extends Preference {
	
	/**
	 * Last known checked state; copied into the switch on every bind and returned by isChecked
	 * while no switch is held.
	 */
	private boolean mChecked;
	private boolean mSwitchEnabled = true;
	private Switch mSwitch;
	TextView mNotificationStatus;
	/**
	 * Cleared by clearDrawbles; it only suppresses the arrow drawable on the enabled status text,
	 * because the disabled branch removes drawables anyway.
	 */
	boolean drawablesEnabled = true;
	private OnCheckedChangeListener checkChangeListener = null;
	/**
	 * This and the two fields below hold View visibility constants (VISIBLE, GONE and so on) that
	 * onBindViewHolder applies to the icon and the two warning texts.
	 */
	private int visibility = FrameLayout.GONE;
	private int isVisibleImportantWaringText = View.GONE;
	private int isVisibleWaringText = View.GONE;
	
	Context context;
	public CustomSwitchPreference(Context context) {
		super(context, null);
		this.context = context;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
		
	}

	public CustomSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	
	}

	public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	
	}

	/**
	 * A switch passed here only serves isChecked until the first bind, which replaces mSwitch with
	 * the switchWidget found in the layout.
	 */
	public CustomSwitchPreference(Context context, Switch switchView) {
		super(context);
		this.context = context;
		mSwitch = switchView;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}

	public CustomSwitchPreference(Context context, AttributeSet attrs, Switch switchView) {
		super(context, attrs);
		this.context = context;
		mSwitch = switchView;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}

	public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle, Switch switchView) {
		super(context, attrs, defStyle);
		this.context = context;
		mSwitch = switchView;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Switch switchView) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		mSwitch = switchView;
		setWidgetLayoutResource(R.layout.preference_header_switch_item);
	}
	
	
	public void clearDrawbles(){
		drawablesEnabled = false;
	}

	@Override
	protected void onClick() {}
	
	/**
	 * Updates mChecked first, which through notifyChanged asks for a rebind, then forwards the
	 * change to the listener from setCheckChangeListener if one is set.
	 */
	static void dispatchCheckedChanged(CustomSwitchPreference preference, CompoundButton buttonView, boolean isChecked) {
		
		preference.setChecked(isChecked);
		if (preference.checkChangeListener != null) {
			preference.checkChangeListener.onCheckedChanged(buttonView, isChecked);
		}
	}

	/**
	 * Prefers the live switch state once a switch is held, so after the first bind this reflects
	 * the widget rather than mChecked.
	 */
	public boolean isChecked() {
		if (mSwitch != null) {
			return mSwitch.isChecked();
		} else {
			return mChecked;
		}
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// icon_frame, notif_status and switchWidget are used without null checks, so the layout
		// must contain them; the other views are optional.
		holder.findViewById(R.id.icon_frame).setVisibility(FrameLayout.GONE);
		final ImageView iconImgWaring = (ImageView) holder.findViewById(R.id.icon);
		if(iconImgWaring!=null){
			iconImgWaring.setVisibility(visibility);
		}
		TextView txtWaring = (TextView) holder.findViewById(R.id.warning);
		if(txtWaring!=null){
			txtWaring.setVisibility(isVisibleWaringText);
			// The warning string is a format whose placeholder is filled with the application
			// name.
			String message	= String.format(context.getResources().getString(R.string.warning_notification), Utility.getApplicationName(context));
			txtWaring.setText(message);
		}
		
		TextView importantWaring = (TextView) holder.findViewById(R.id.important_message_warning);
		if(importantWaring!=null){
			importantWaring.setVisibility(isVisibleImportantWaringText);
		}

		TextView title = (TextView) holder.findViewById(android.R.id.title);
		if(title!=null){
			title.setTextSize(18);
		}
		TextView summary =  (TextView) holder.findViewById(android.R.id.summary);
		if(summary!=null){
			summary.setTextSize(14);
		}
		mNotificationStatus= (TextView) holder.findViewById(R.id.notif_status);
		mSwitch = (Switch) holder.findViewById(R.id.switchWidget);

		final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		// On KitKat and later the switch stays bound but hidden, and only the status text is
		// visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mSwitch.setVisibility(View.GONE);
			mNotificationStatus.setVisibility(View.VISIBLE);
			mNotificationStatus.setEnabled(true);
			boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
			
			if (areNotificationsEnabled) {
				crashlytics.log("Notification Status ===>Enabled");
				mNotificationStatus.setText(R.string.notifications_enabled_str);
				if(drawablesEnabled) {
					mNotificationStatus.setCompoundDrawablesWithIntrinsicBounds(null, null,
							ContextCompat.getDrawable(context, R.drawable.messenger_arrow), null);
					mNotificationStatus.setCompoundDrawablePadding(12);
				}
			} else {
				crashlytics.log("Notification Status ===>Disabled");
				mNotificationStatus.setText(R.string.notifications_disabled_str);
				mNotificationStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
		} else {
			//for pre kitkat
			crashlytics.log("Notification Status ===>lower version");
			mNotificationStatus.setVisibility(View.GONE);
			mSwitch.setVisibility(View.VISIBLE);
		}
		
		// The checked and enabled state are applied before this bind's listener is attached, so
		// restoring mChecked does not run the write below.
		mSwitch.setChecked(mChecked);
		mSwitch.setEnabled(mSwitchEnabled);
		mSwitch.setClickable(mSwitchEnabled);
		// On toggle it persists the value under push_notification_pref with a synchronous commit,
		// logs it, then dispatches; any Throwable is printed and swallowed, so a failed write also
		// skips the dispatch.
		mSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					SharedPreferences shared = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putBoolean("push_notification_pref", isChecked);
					editor.commit();
					crashlytics.log("Notification Status ===>"+isChecked);
					CustomSwitchPreference.dispatchCheckedChanged(CustomSwitchPreference.this, buttonView, isChecked);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setCheckChangeListener(OnCheckedChangeListener listener) {
		checkChangeListener = listener;
	}

	/**
	 * notifyChanged makes the preference framework rebind the row, which is how the new value
	 * reaches the switch.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		notifyChanged();
	}
	
	public void setSwitchEnable(boolean checked) {
		mSwitchEnabled = checked;
		notifyChanged();
	}

	/**
	 * Unlike the other setters this does not call notifyChanged, so the icon visibility changes
	 * only when the row is next bound.
	 */
	public void setVisibility(int visibility) {
		this.visibility = visibility ;
		
	}
	
	public void visibleImportantMessageWaringString(int isVisible){
		this.isVisibleImportantWaringText = isVisible;
		notifyChanged();
	}

	public void visibleWaringString(int isVisible){
		this.isVisibleWaringText = isVisible;
		notifyChanged();
	}

}
