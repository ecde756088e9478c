/*
 * Collects a domain for Google Apps sign-in, checks it, and opens GAppsWebView to finish the
 * login. onCreate shows only the login part of the shared layout, pre-fills the field from
 * Engage.domain and Engage.url, and sends both the button and the editor action to submitDomain.
 * submitDomain validates the text in steps and launches the web view with request code 10.
 * onActivityResult then forwards an OK result and its data to the caller and closes this screen.
 * Each path that leaves the screen sets the inherited isActivityPerformed flag before finishing or
 * starting another activity.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.SubstringUtils;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.GAppsWebView;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;

import java.lang.ref.WeakReference;

public class GAppsLoginView extends BaseActivity implements View.OnClickListener
{
	/**
	 * Static weak reference to the latest instance, used as the context for toasts and intents
	 * without keeping the activity alive.
	 */
	private static WeakReference activityRef;
	private TextView domainField;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("GAppsLoginView", "onCreate() - begin");


		activityRef = new WeakReference(this);
		setContentView(R.layout.gapps_login_layout);
		final Toolbar toolbar = (Toolbar)findViewById(R.id.headerBar);
		final MAToolBar actionBarExt = new MAToolBar((AppCompatActivity)activityRef.get(), toolbar);				  
		actionBarExt.setActivityName(getString(R.string.gapp_login),(AppCompatActivity)activityRef.get(),true);
		((Button)findViewById(R.id.login_gapps_btn)).setOnClickListener((View.OnClickListener) activityRef.get());
		findViewById(R.id.btn_layout).setVisibility(View.GONE);
		findViewById(R.id.seprator).setVisibility(View.GONE);
		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.hint).setVisibility(View.GONE);
		domainField			= (TextView) findViewById(R.id.domainid_edit);

		// Pre-fills only when both parts are non-null and non-empty, e.g. domain "team" and url
		// "example.com" give "team.example.com".
		if(Engage.domain!=null && Engage.url!=null && Engage.domain.length()>0 && Engage.url.length() > 0)
			domainField.setText(Engage.domain+"."+Engage.url);
		domainField.setOnEditorActionListener(new GAppsLoginEditorActionListener(this));
		Log.d("GAppsLoginView", "onCreate() - end");
	}

	/**
	 * Runs three checks in order, stopping at the first failure: a non-blank trimmed domain, a
	 * valid service part, then a network connection. Only when all pass does it start the web
	 * view.
	 */
	void submitDomain()
	{
		final String strDomain = domainField.getText().toString().trim();

		if ( strDomain.length() == 0 )
		{
			Toast.makeText((Context) activityRef.get(), getString(R.string.str_enter_domainName), Toast.LENGTH_SHORT).show();

			if ( domainField != null )
			{
				domainField.requestFocus();
			}
		}
		else
		{
			// The sanitized full domain is what goes to the web view; only the text after a dot is
			// checked as the server address.
			final String serverUrl		= Utility.sanitaizDomain(strDomain);
			final int index				= serverUrl.indexOf(".");
			// With no dot, serviceUrl stays as set here, and isValidServerUrl alone decides
			// whether the input passes.
			String serviceUrl			= "";

			if ( index > -1)
			{
				serviceUrl	= SubstringUtils.substringAfter(serverUrl, ".",1);
			}

			if (  !Utility.isValidServerUrl(serviceUrl) )
			{
				Toast.makeText((Context) activityRef.get(), getString(R.string.server_url_field_validation_msg), Toast.LENGTH_LONG).show();

				if ( domainField != null )
				{
					domainField.requestFocus();
				}
			}
			else
			{
				if (!Utility.isNetworkAvailable(getApplicationContext())) {
					MAToast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
				} else {
					final Intent browserIntent	= new Intent((Context) activityRef.get(),GAppsWebView.class);
					browserIntent.putExtra("url", serverUrl);
					isActivityPerformed = true;
					// Request code 10 is the value onActivityResult matches to recognise this
					// login's result.
					startActivityForResult(browserIntent, 10);
				}
			}
		}
	}
	@Override
	public void onClick(View v)
	{
		if ( v.getId() == R.id.login_gapps_btn )
		{
			submitDomain();
		}
	}

	public void setBackgroundColorforLoginScreen(Context mContext,View [] mView)
	{
		// only these app types use the login background colour
		final int appType = EngageApp.getAppType();
		// App types outside this list get no background change, and null views or a null context
		// are skipped one by one.
		if(appType == 0 || appType == 1 || appType == 2 || appType == 3 || appType == 5)
		{
			if(mView!=null && mView.length>0)
			{
				for(int i=0; i<mView.length; i++)
				{
					if(mView[i]!=null && mContext!=null)
						mView[i].setBackgroundColor(mContext.getResources().getColor(R.color.login_bg));
				}
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
		}
		// Returns true for every item, so no menu selection reaches the superclass handler.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("GAppsLoginView ", "onActivityResult() :: START");
		// Only request code 10 is handled; any other code or result leaves the screen open.
		if(requestCode == 10 && resultCode == RESULT_OK){
			
			if (data != null) {
				// Data is forwarded only when present; on an OK result with null data the screen
				// still finishes.
				setResult(resultCode, data);
			}
			isActivityPerformed = true;
			this.finish();
			 
		} else if (requestCode == 10 && resultCode == RESULT_CANCELED){
			isActivityPerformed = true;
			this.finish();
		}
		Log.d("GAppsLoginView ", "onActivityResult() :: END");
	}
	
	
}
