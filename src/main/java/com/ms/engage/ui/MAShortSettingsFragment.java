/*
 * Shows a short preference screen with three entries inside MAShortSettingsScreen and acts on
 * taps. About and sign-in help open the About and Help activities. Send feedback calls
 * Utility.sendFeedback with the user and domain names held by the host activity, but only if
 * storage permission is granted, and otherwise asks for it. The host activity forwards the
 * permission answer for request code 1000, and onRequestPermissionsResult then either sends the
 * feedback or shows the permission settings dialog. Every tap first sets the host's
 * isActivityPerformed flag.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.R;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;

public class MAShortSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    protected Preference aboutPreference;
    
    protected Preference sendFeedbackPreference;
    
    protected Preference writeReviewPreference;
    
    /**
     * Filled on the first getParentActivity call and reused after that.
     */
    private MAShortSettingsScreen parentActivity;
    
    protected static final String TAG = "MAShortSettingsScreen";
    
    /**
     * Holds this fragment weakly. It is used only to hand the fragment itself to the three
     * preferences as their click listener.
     */
    private WeakReference listenerRef;    
    
    public MAShortSettingsScreen getParentActivity() {
    	// The fragment must be hosted by MAShortSettingsScreen, or this cast throws.
    	if (parentActivity == null) {
    		parentActivity = (MAShortSettingsScreen) getActivity();
    	}
    	return parentActivity;
    }   
    
    /**
     * Opens Help for the preference whose title onCreatePreferences sets to the sign-in help
     * string.
     */
    protected void handleReview() {
    	
    	Intent intent = new Intent(getParentActivity(), Help.class);
    	getParentActivity().isActivityPerformed = true;
     	startActivity(intent);
   }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the preference list exists, so the divider can be added to its RecyclerView.
        getListView().addItemDecoration(new SimpleDividerItemDecoration(getContext()));

     }
    
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    	
    	listenerRef = new WeakReference(this);
    	// The XML must be loaded before findPreference. All three keys must exist in it, or the
    	// listener calls below fail on null.
    	addPreferencesFromResource(R.xml.short_preferences);
    	aboutPreference = findPreference(getString(R.string.about_preference_key));
    	aboutPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) listenerRef.get());
    	
    	sendFeedbackPreference = findPreference("send_feedback_preference");
    	sendFeedbackPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) listenerRef.get());
    	
    	writeReviewPreference = findPreference("write_review_preference");
    	writeReviewPreference.setOnPreferenceClickListener( (Preference.OnPreferenceClickListener) listenerRef.get());
    	writeReviewPreference.setTitle(R.string.str_sign_in_help);
    	
    }
    
   
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		getParentActivity().isActivityPerformed = true;
		// Each tapped preference is matched against the three stored ones with compareTo, not by
		// key.
		if (preference.compareTo(aboutPreference) == 0) {			
			showAboutScreen();
		} else if(preference.compareTo(sendFeedbackPreference) == 0) {
			// Without storage permission the request goes out, and the feedback is sent later from
			// onRequestPermissionsResult if access is granted.
			if(PermissionUtil.checkStoragePermission(getActivity())){
			Utility.sendFeedback(getParentActivity(), getParentActivity().userName, getParentActivity().domainName, Utility.getUserRole(getParentActivity()), Utility.getCurrentChannel(getParentActivity()));
			}else{
				PermissionUtil.askStorageStatePermission(getParentActivity());
			}
		} else if(preference.compareTo(writeReviewPreference) == 0) {
			handleReview();
		}
		
		// Returning false leaves any default click handling for the preference to run as well.
		return false;
	}
	
	 /**
	   *
	   * Callback received when a permission is granted or denied
	   *
	   * @param requestCode  Id of the request
	   * @param permissions  Permissions that the request relates to
	   * @param grantResults Whether the permission was granted or denied
	   */
	  @Override
	  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	      // Only request code 1000 is handled. MAShortSettingsScreen forwards results with this
	      // same code.
	      if (requestCode == 1000) {
	          if (permissions.length > 0) {
	              boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getParentActivity(), permissions[0]);
	              // When no rationale is due, the permission is either granted, and the feedback
	              // goes out, or refused for good, and the settings dialog opens. When a rationale
	              // is due, nothing happens here.
	              if (!showRationale) {
	                  if (ContextCompat.checkSelfPermission(getParentActivity(), permissions[0]) ==
	                          PackageManager.PERMISSION_GRANTED) {
	                	  Utility.sendFeedback(getParentActivity(), getParentActivity().userName, getParentActivity().domainName, Utility.getUserRole(getParentActivity()), Utility.getCurrentChannel(getParentActivity()));
	                  } else {
	                      PermissionUtil.showPermissionDialogSetting(getParentActivity(), permissions[0], false);
	                  }

	              }
	          }
	      }

	      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	  }
		
	protected void showAboutScreen() {
		
		Intent intent = new Intent(getParentActivity(), About.class);
		getParentActivity().isActivityPerformed = true;
		startActivity(intent);
	}

	/**
	 * Returning this routes the preference screen's fragment callbacks to this fragment.
	 */
	@Override
	public Fragment getCallbackFragment() {
		return this;
	}

}
