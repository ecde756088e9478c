/*
 * Shows a quick-reply screen for one conversation, opened from a notification. onCreate calls
 * callOnCreate, which inflates the layout and passes the launch intent to onNewIntent. onNewIntent
 * reads the conversation extras, fills in the sender and cancels the notification. When the push
 * service is running, a reply is acknowledged, added to the cached conversation and queued through
 * RequestUtility, and the screen closes. Otherwise sendReplyOverHttp posts the reply on a worker
 * thread and closes the screen only on HTTP 200. onStart and onResume store the isMinimized
 * preference, and onDestroy clears the push-subscribed flag that a send sets.
 */
package com.ms.engage.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CustomNotification extends AppCompatActivity implements View.OnClickListener {

	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}

	/**
	 * Holds this activity weakly, so the static sendReplyOverHttp can get a Context from it.
	 */
	protected WeakReference _instance;
	private String convId;
	private String appId;
	private String senderId;
	private boolean groupConv;
	private SharedPreferences prefs;
	private EditText messageInput;
	Button sendButton;
	/**
	 * The id of the notification to cancel. It comes from the intent and defaults to 0.
	 */
	private int notifyId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.d("CustomNotification", "onCreate() BEGIN");

		// A window feature must be requested before any content view is set, and callOnCreate sets
		// the content view below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		_instance = new WeakReference(this);

		// prefs must exist before onStart and onResume, which both write to it.
		prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());

		callOnCreate();																		// call sub class implementation of on create
		
		Log.d("CustomNotification", "onCreate() End");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSend) {

			final boolean isNetworkAvailable = Utility.isNetworkAvailable(getApplicationContext());
			final String message = messageInput.getText().toString();

			if (isNetworkAvailable) {

				if (PushService.isRunning) {
					Cache.isPushSubscribedSuccessfully = true;

					// Send Ack for notification
					if(groupConv){
						// In a group conversation the sender slot of the acknowledgement is "0".
						// In a one-to-one conversation it is the sender id from the intent.
						RequestUtility.sendAckMsgOverHttp(new String[]{Engage.sessionId, "0", "", "F", "", convId, "", "false"}, null, getIHttpTransactionListener());
					}else{
						RequestUtility.sendAckMsgOverHttp(new String[]{Engage.sessionId, senderId, "", "F", "", convId, "", "false"}, null, getIHttpTransactionListener());
					}
					MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
					// This one timestamp serves as the local message id, its time, and the time
					// sent at index 4 of the request, so the local copy and the request carry the
					// same value.
					final long millSec = System.currentTimeMillis();

					if(conversation != null) {
						// The local copy is added only when the conversation is already in the
						// cache.
						EngageMMessage msg = new EngageMMessage(Engage.felixId, "" + millSec,
								message.getBytes(), (byte) 0, (byte) 1, Long.parseLong("" + millSec), Engage.myFullName);
						msg.strDateTime = TimeUtility.formatTime(msg.dateTime);
						msg.conv = conversation;
						conversation.lastMessage = msg;
						conversation.addMessage(msg);
						conversation.setLastActiveAt(msg.dateTime);
					}
					// Only '&' is escaped: "a & b" is sent as "a &amp; b".
					String[] arrParamsToRequestHandler = { Engage.sessionId, convId,
							Engage.felixId, groupConv ? "groupchat" : "chat", String.valueOf(millSec),
							Engage.myFullName, message.replaceAll("&", "&amp;"), "false", "", "", "true" };
					AnalyticsUtility.sendEventOnScreen("NA", "conversation", "messages_stats", "replied_from_notif");
					RequestUtility.sendChatMsgOverHttpInBackground(arrParamsToRequestHandler, null, null, getIHttpTransactionListener());

				} else {
					// execute() in sendReplyOverHttp blocks, so it must not run on the main
					// thread. The screen stays, with the reply, until the post succeeds.
					sendButton.setEnabled(false);
					new Thread(() -> sendReplyOverHttp(CustomNotification.this, message)).start();
					return;
				}
			} else {
				MAToast.makeText(CustomNotification.this, getString(R.string.network_error), Toast.LENGTH_LONG);
			}

			// The screen closes at once on the other branches.
			finish();
		} else if(v.getId() == R.id.txtlaunchApp){
			// An appId of "OfficeChat" launches that package instead of this app.
			String packageName = getPackageName();
			if (appId.equalsIgnoreCase("OfficeChat"))
				packageName = "com.ms.officechat";

			finish();
			Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
			// SINGLE_TOP with CLEAR_TASK starts the launched app in a fresh task. This screen has
			// already been finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {

		Log.d("CustomNotification", "onResume() Begin");

		super.onResume();

		// onStart has already written false at this point, so while the screen is shown the stored
		// value is true.
		final SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean("isMinimized", true);
		prefsEditor.apply();

		Log.d("CustomNotification", "onResume() End");
	}

	@Override
	protected void onNewIntent(final Intent n) {

		Log.d("CustomNotification", "onNewIntent() Begin");

		getBundleData(n);																// get bundle data
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification that opened this screen. Without a notifyId extra, id 0 is
		// cancelled.
		manager.cancel(notifyId);
		super.onNewIntent(n);

		Log.d("CustomNotification", "onNewIntent() End");
	}

	/**
	 * Reads the extras and wires the views. It needs messageInput and sendButton to have been
	 * found first, which callOnCreate does before calling onNewIntent.
	 */
	private void getBundleData(final Intent data) {

		Log.d("CustomNotification", "getBundleData() Begin");

		convId = data.getStringExtra("convId");
		appId = data.getStringExtra("appId");
		senderId = data.getStringExtra("senderId");
		notifyId = data.getIntExtra("notifyId", 0);
		groupConv = data.getBooleanExtra("isGroupConv",false);

		MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(convId);
		String sender = "";
		if(conv != null){
			sender = conv.name;
		}
		// sender is null only when the cached conversation has a null name. A missing conversation
		// shows just the leading space.
		if(sender != null) {
			sender = " "+sender;
			TextView txtSender = (TextView) findViewById(R.id.txtSender);
			txtSender.setText(sender);
		}

		findViewById(R.id.txtlaunchApp).setOnClickListener(this);
		// For any app other than OfficeChat, the launch link reads the open-app text followed by
		// this app's name.
		if(!appId.equalsIgnoreCase("OfficeChat"))
		{
			String open= getString(R.string.str_open_app)+" "+getString(R.string.app_name);
			((TextView)findViewById(R.id.txtlaunchApp)).setText(open);
		}
			sendButton.setOnClickListener(this);
		
		Log.d("CustomNotification", "getBundleData() End");
	}

	@Override
	protected void onStart() {

		Log.d("CustomNotification", "onStart() Begin");

		final SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean("isMinimized", false);
		prefsEditor.apply();

		super.onStart();

		Log.d("CustomNotification", "onStart() End");
	}

	@Override
	protected void onDestroy() {

		Log.d("CustomNotification", "onDestroy() Begin");

		super.onDestroy();

		// Resets the flag that onClick sets on the push-service path.
		Cache.isPushSubscribedSuccessfully = false;

		Log.d("CustomNotification", "onDestroy() End");
	}

	/**
	 * Calls the sub class implementation on on create.
	 */
	protected void callOnCreate() {

		setContentView(R.layout.activity_custom_notification);
		// Both views must be found before onNewIntent, because getBundleData attaches the click
		// listener to sendButton.
		messageInput=findViewById(R.id.edtMsg);
		sendButton = findViewById(R.id.btnSend);
		onNewIntent(getIntent());

		// The send button starts disabled, with the disabled background.
		sendButton.setEnabled(false);
		sendButton.setBackgroundResource(R.drawable.custom_chat_send_disable_button);

		messageInput.addTextChangedListener(new SendButtonTextWatcher(this));
	}

	public static void sendReplyOverHttp(CustomNotification cn, String message){

		try
		{

			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(30, TimeUnit.SECONDS)
					.writeTimeout(10, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS).build();
			final long timeElapsed = System.currentTimeMillis();

			if((Engage.domain == null || Engage.domain.trim().length() == 0 || Engage.url == null || Engage.url.trim().length() == 0) && BaseActivity.getBaseInstance() !=null && BaseActivity.getBaseInstance().get() != null)
			{
				SharedPreferences prefs = (PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.getBaseInstance().get()));
				Engage.domain = prefs.getString("domain", "");
				Engage.url = prefs.getString("server_url", "");
				Constants.JSON_GET_URL="https://"+Engage.domain + "." + Engage.url + "/api/";
			}

			final String httpUri = "https://" + Engage.domain + "." + Engage.url + "/api/httpsMessaging";
			final String[] arrParamsToRequestHandler = { Engage.sessionId, cn.convId,
					Engage.felixId, cn.groupConv ? "groupchat" : "chat", String.valueOf(timeElapsed),
					Engage.myFullName, message.replaceAll("&", "&amp;"), "false", "", "", "true" };

			// The message parameters are encoded first. The result is then wrapped in a JSON body
			// together with the user id, the session id, the conversation id and the timestamp.
			final String postData = RequestEncoder.getInstance().encode(-210, arrParamsToRequestHandler);
			MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(MEDIA_TYPE, JsonEncoder.getInstance().encode(12,new String[]{Engage.felixId, Engage.sessionId, postData, arrParamsToRequestHandler[1], arrParamsToRequestHandler[4]},
					new Object()).getBytes());
			// The request carries the server cookie obtained through this screen's Context.
			Request request = new Request.Builder().addHeader("Cookie", Utility.getServerCookie((Context) cn._instance.get())).url(httpUri).post(body).build();

			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				if (response.code() == 200) {
					Log.d("isValidaRedirectUrl", "isSuccessful: " + response.toString());
					// The screen is finished only on HTTP 200; on a failure it stays with the reply.
					cn.finish();
				}
			}
			response.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After finish(), isFinishing() is true and nothing more happens. After a non-200 response
		// or an IOException, the send button is re-enabled and an error toast is shown on the UI
		// thread, because views may only be touched there.
		if (!cn.isFinishing())
			cn.runOnUiThread(() -> {
				cn.sendButton.setEnabled(true);
				MAToast.makeText(cn, cn.getString(R.string.network_error), Toast.LENGTH_LONG);
			});
	}
}
