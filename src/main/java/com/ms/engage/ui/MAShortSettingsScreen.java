/*
 * Hosts MAShortSettingsFragment below a toolbar titled with the settings string. It reads the
 * "uName" and "domainName" extras, which the fragment passes on when it sends feedback. The home
 * button, the back key and the two logo views all go through handleBackKey, which sets
 * isActivityPerformed, finishes, and slides the screen out toward the bottom. Permission results
 * for request code 1000 are passed to the fragment, which it finds by its tag.
 */
package com.ms.engage.ui;

import androidx.fragment.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class MAShortSettingsScreen extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Defaults to "" so that the fragment gets an empty string when the extras are missing.
	 */
	public String domainName  = "";
	public String userName    = "";
	private WeakReference selfRef;
	
	private void handleBackKey() {
    	
		isActivityPerformed = true;
		finish();
		// 0 means no enter animation for the screen below, while this one slides out to the
		// bottom.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
    
	 @Override
	 public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.app_header_logo:
			case R.id.activity_title_logo:
				handleBackKey();
				break;			
			}			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfRef = new WeakReference(this);
		setContentView(R.layout.layout_with_simple_listview_only);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.header_bar);
		MAToolBar mToolbar = new MAToolBar((AppCompatActivity)selfRef.get() , toolbar);
		mToolbar.setActivityName(getResources().getString(R.string.settings_str) , (AppCompatActivity)selfRef.get() , true);
		
		
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				userName = bundle.getString("uName", "");
				domainName = bundle.getString("domainName","");
			}
		}
		
		if (getSupportFragmentManager() != null) {
			MAShortSettingsFragment fragment = new MAShortSettingsFragment();
			// The fragment is added under its TAG so onRequestPermissionsResult can find it again.
			// commitAllowingStateLoss lets the commit go through even after the state has been
			// saved.
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.content, fragment, MAShortSettingsFragment.TAG)
			.commitAllowingStateLoss();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			handleBackKey();
			break;
		}
		// Every menu item is reported as handled, whether or not it is the home button.
		return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        		// After handleBackKey finishes the activity, super still runs its own key handling
        		// for back.
        		handleBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	      case 1000: {
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        // When no fragment has the tag, the result is not forwarded. The activity's own super
	        // call still runs.
	        if (fragmentManager.findFragmentByTag(MAShortSettingsFragment.TAG) != null) {
	        	((MAShortSettingsFragment) getSupportFragmentManager().findFragmentByTag(MAShortSettingsFragment.TAG)).onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
	      }
	    }
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	  }

}
