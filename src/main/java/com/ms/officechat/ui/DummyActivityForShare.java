/*
 * Receives a share from another app and forwards it to OCColleagueListForShare, copying the
 * action, the MIME type and the shared text or streams, then finishes itself. For ACTION_SEND it
 * passes the text (for text/plain only) and a single stream Uri. For any other action it passes a
 * list of stream Uris.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ms.engage.utils.Constants;

public class DummyActivityForShare extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Intent intsectCol=new Intent(this, OCColleagueListForShare.class);
		boolean loggedIn = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE).getBoolean("last_logged_in", true);
	       if(Intent.ACTION_SEND.equals(intent.getAction()))
	       {
	            // getType is assumed non-null here; a send with no MIME type would throw a
	            // NullPointerException on equalsIgnoreCase.
	            if(Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType().equalsIgnoreCase("text/plain"))
	            {
	                intsectCol.putExtra("android.intent.extra.TEXT", intent.getStringExtra("android.intent.extra.TEXT"));
	            }
	            intsectCol.putExtra("android.intent.extra.STREAM",(Uri)intent.getParcelableExtra("android.intent.extra.STREAM"));

	       }
	       else
	       {
	        intsectCol.putExtra("android.intent.extra.STREAM",intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

	       }
	       intsectCol.setType(intent.getType());
	       intsectCol.setAction(intent.getAction());
	       // Clearing the task makes the colleague list the only activity in a fresh task.
	       intsectCol.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intsectCol);
		finish();	
	}
}
