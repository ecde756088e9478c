/*
 * Shows one message string passed in the launching Intent under "message", with the toolbar titled
 * from "headerName". The back key, the toolbar home button and taps on either header logo all go
 * to handleBackKey. That method flags the activity as performed, finishes it, and runs the end
 * transition on the weakly held instance.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class MessageViewScreen extends EngageBaseActivity
{
	private MAToolBar toolBar;
	
	/**
	 * Weak handle to this activity, set in onCreate and read back wherever a concrete Activity or
	 * AppCompatActivity is needed. It must be set before any back handling runs.
	 */
	public WeakReference _instance;

	private void handleBackKey()
	{
		isActivityPerformed = true;
		finish();
		UiUtility.endActivityTransition((Activity)_instance.get());
	}

	@Override
	public void onClick(View view)
	{
		int viewId = view.getId();
		if(viewId == R.id.app_header_logo || viewId == R.id.activity_title_logo)
		{
			handleBackKey();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_instance = new WeakReference(this);
		setContentView(R.layout.message_view_screen);
		
		Toolbar headerTB = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity)_instance.get(), headerTB);
		
		TextView messageText = findViewById(R.id.message_txt);

		Intent data = getIntent();
		String message = data.getStringExtra("message");
		String headerName = data.getStringExtra("headerName");

		// A missing header becomes an empty title rather than passing null to setActivityName.
		if(headerName == null){
			headerName = "";
		}

		Toolbar headerTB_1 = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity)_instance.get(), headerTB_1);
		toolBar.removeAllActionViews();
		toolBar.setActivityName(headerName, (AppCompatActivity)_instance.get(), true);
		if(toolBar.getActionBar() != null) {
			toolBar.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.black_drawable));
		}
		messageText.setText(message); 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			handleBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			handleBackKey();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
