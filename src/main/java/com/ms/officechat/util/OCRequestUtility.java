/*
 * Builds REST requests for the chat client and queues them on OCTransactionQManager. Most methods
 * form a URL from Constants.JSON_GET_URL and pack their fields into a positional string array.
 * Each wraps these in a Transaction with a numeric request code, OCCache.responseHandler and the
 * caller's listener, so every response returns through that shared handler. Sign-up, domain
 * checks, password resend and forgot-password build an https URL from a given host and send a null
 * cookie; the rest send Utility.getCookie(). Only the login request starts the queue's thread
 * executor.
 */
package com.ms.officechat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.PreferenceAppender;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.handler.OCTransactionQManager;

import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;

public class OCRequestUtility {

	// To send request for colleagues and teams
	public static void sendOCColleaguesTeamsRequest(ICacheModifiedListener listener,Context context, int teamsPage) {
		Transaction transaction;
		// The shared Cache.colleaguesRequestResponse is set to 1 before the transaction is queued,
		// so the value is in place before any response can arrive.
		Cache.colleaguesRequestResponse = 1;
		String url =  Constants.JSON_GET_URL+"conversations/get_teams_colleagues.json?limit=250";
		// teamsPage rides along as the transaction's extra object; the URL fixes limit=250
		// whatever the page.
		transaction=new Transaction(1,"GET",url,Utility.getCookie(),256 ,new String[]{},OCCache.responseHandler,listener ,teamsPage, 1);
		OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendOCLoginRequest(ICacheModifiedListener listener,Context context, String username, String remoteauthkey) {
		// The executor is started before the login transaction is added to the queue.
		OCTransactionQManager.getInstance().startThreadExecutor();
 		 
		Transaction transaction;

		String url =  Constants.JSON_GET_URL+"login.json";
		// NO_WRAP keeps line breaks out of the encoded key; getBytes uses the platform default
		// charset.
		String encoded_Pass = Base64.encodeToString(remoteauthkey.getBytes(), Base64.NO_WRAP);
		
		SharedPreferences pref = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME,Context.MODE_PRIVATE);
			 
		// The push-notification preference is turned into a string by PreferenceAppender and sent
		// as one of the login fields.
		String pushNotificationPref = PreferenceAppender.appendPreference(pref,"push_notification_pref",true,new StringBuilder(""));
		 
		// The array is positional: app name, username, app version, encoded key, device id, device
		// token, platform, package name, push preference, OS name and OS release.
		String[] strings = new String[]{ "OfficeChat", username, Utility.getAppVersion(context), encoded_Pass.trim(), Utility.getDeviceId(context), Utility.getDeviceToken(context), "android", context.getPackageName(), pushNotificationPref,"Android" ,  Build.VERSION.RELEASE};
		 
		// Engage.myUser is set to a user with id "-1" and the entered username before the request
		// is queued.
		Engage.myUser = new EngageUser("-1",username);		
		
		transaction=new Transaction(1,"POST",url,Utility.getCookie(),251 ,strings,OCCache.responseHandler,listener ,null, 1);
 		OCTransactionQManager.getInstance().addRoRToQueue(transaction);
		
	}
	
	public static void sendOCLogoutRequest(ICacheModifiedListener listener,Context context) {
			Transaction transaction;
			
			String url =  Constants.JSON_GET_URL+"logout.json";
			
			// Logout repeats the device id, device token, platform and package name fields sent at
			// login, followed by a fixed "Y".
			String []strings = new String[]{ "OfficeChat", Utility.getDeviceId(context), Utility.getDeviceToken(context), "android",context.getPackageName() ,  "Y"} ;
			
			transaction=new Transaction(1,"POST",url,Utility.getCookie(),265 ,strings,OCCache.responseHandler,listener ,null, 1);
			OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendInviteColleagueRequest(ICacheModifiedListener listener,Context context,String email, String note) {
		Transaction transaction;
		
		String url =  Constants.JSON_GET_URL+"users.json";
		
		String []strings = new String[]{ email, note};
		
		// The invite is a POST to users.json carrying only the email and note, in that order.
		transaction=new Transaction(1,"POST",url,Utility.getCookie(),134 ,strings,OCCache.responseHandler,listener ,null, 1);
		OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendOCGetTeamMembersRequest(ICacheModifiedListener listener,Context context, MConversation conversation) {
		// With a null base URL nothing is queued; otherwise the conversation is passed along as
		// the transaction's extra object.
		if(Constants.JSON_GET_URL !=null){
			Transaction transaction;
	
			String[] parameters = new String[]{};			
			String url = Constants.JSON_GET_URL+"conversations/"+ conversation.id +"/members.json";
	 
			transaction=new Transaction(1,"GET",url,Utility.getCookie(),268 ,parameters,OCCache.responseHandler,listener ,conversation, 1);
			OCTransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}
	
	public static void sendOCEditProfileRequest(ICacheModifiedListener listener,Context context,String[] parameters) {
		Transaction transaction;
		String url =  Constants.JSON_GET_URL+"users.json";
		
		// Same users.json endpoint as the invite, but as a PUT, with the caller-built parameters
		// passed through unchanged.
		transaction=new Transaction(1,"PUT",url,Utility.getCookie(),266 ,parameters,OCCache.responseHandler,listener ,null, 1);
		OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendOCChangePasswordRequest(ICacheModifiedListener listener,Context context, String userid, String newpassword) {
		Transaction transaction;
		
		String url =  Constants.JSON_GET_URL+"users/change_password.json";
		
		// Both the user id and the new password are Base64-encoded, and the raw new password is
		// also passed as the transaction's extra object.
		String encoded_Pass = Base64.encodeToString(newpassword.getBytes(), Base64.NO_WRAP);
		String []strings = new String[]{ "OfficeChat", Base64.encodeToString(userid.getBytes(), Base64.NO_WRAP),encoded_Pass};
		
		transaction=new Transaction(1,"PUT",url,Utility.getCookie(),288 ,strings,OCCache.responseHandler,listener ,newpassword, 1);
		OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendOCForgotPasswordRequest(ICacheModifiedListener listener,Context context, String emailId, String domain) {
		// A null or blank domain queues nothing, so the listener gets no response.
		if(domain != null && domain.trim().length() >0){
			Transaction transaction;
			
			String url = "https://"+domain+"/api/forgot_password.json";
			String []strings = new String[]{ emailId};
			
			// The host comes from the given domain rather than the stored base URL, and no session
			// cookie is sent.
			transaction=new Transaction(1,"POST",url,null,252 ,strings,OCCache.responseHandler,listener ,emailId, 1);
			OCTransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}
	
	public static void sendTeamDeatailsRequest(ICacheModifiedListener listener,MConversation conversation , Context context) {
 
		String url =  Constants.JSON_GET_URL+"teams/"+ conversation.id +".json";
		
		if(Engage.domain ==null || Engage.domain.trim().length() ==0 || Engage.url ==null || Engage.url.trim().length() ==0){
			SharedPreferences prefs=context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
			Engage.domain =prefs.getString("domain", "");
			Engage.url =prefs.getString("server_url", "");
			Constants.JSON_GET_URL = "https://"+Engage.domain+"."+Engage.url+"/api/";
 			// url must be rebuilt here because it was first formed from the old base before the
 			// check.
 			url =  Constants.JSON_GET_URL+"teams/"+ conversation.id +".json";
		}
		
		Transaction transaction=new Transaction(1,"GET",url,Utility.getCookie(),121 ,new String[]{},OCCache.responseHandler,listener ,conversation, 1);
		// extraInfo carries the conversation again together with isFromLink=false for the response
		// handler.
		HashMap<String,Object>extraInfo=new HashMap<String, Object>();
		extraInfo.put("conv", conversation);
		extraInfo.put("isFromLink", false);
		transaction.extraInfo = extraInfo;
		OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendOfficeCardRequest(ICacheModifiedListener listener,String felixId){
		Transaction transaction;
		
		String url

				= Constants.JSON_GET_URL
				+ "users/"+ felixId +".json";
		
		// This Transaction is built with nine arguments, without the trailing 1 the other calls
		// pass.
		transaction = new Transaction(1, "GET", url,Utility.getCookie(), 111, new String[]{}, OCCache.responseHandler, listener, null);
		
		HashMap<String, Object> extraInfo = new HashMap<String, Object>();
		extraInfo.put("felixId", felixId);
		extraInfo.put("isFromLink", false);
		transaction.extraInfo = extraInfo;
		
		OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	/***********************************************************************************
	 * SIGNUP
	 ***********************************************************************************/
	
	public static void sendOCSetPasswordRequest(ICacheModifiedListener listener,Context context, String newPassword) {
		Transaction transaction;
		
		String url =  Constants.JSON_GET_URL+"users/change_password.json";
		
		String encoded_Pass = Base64.encodeToString(newPassword.getBytes(), Base64.NO_WRAP);
		// The Base64 of the decrypted "password_key" value stands where the change-password
		// request sends the user id; the endpoint is the same.
		String key = EncryptDecryptUtility.getDecryptedValue("password_key", context);
		 
		String []strings = new String[]{ "OfficeChat", Base64.encodeToString(key.getBytes(), Base64.NO_WRAP),encoded_Pass};
		
		transaction=new Transaction(1,"PUT",url,Utility.getCookie(),253 ,strings,OCCache.responseHandler,listener ,newPassword, 1);
		OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	
	public static void sendOCSignUpDomainAvailableRequest(ICacheModifiedListener listener,Context context, String domain, boolean sendSuspended) {
		Transaction transaction;
	 
		String url;
		SharedPreferences prefs = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// A missing DOMAIN_URL_PREF gives 2, and OCUtility.getSignUpUrl turns the value into the
		// sign-up host.
		int domainPref = prefs.getInt(Constants.DOMAIN_URL_PREF, 2);
		// The flag only switches the send_suspended query value between true and false.
		if(sendSuspended)
			url =  "https://"+OCUtility.getSignUpUrl(domainPref) + "/api/domain/available.json"+"?send_suspended=true";
		else
			url =  "https://"+OCUtility.getSignUpUrl(domainPref) + "/api/domain/available.json"+"?send_suspended=false";
		
		String []strings = new String[]{ "OfficeChat",domain};
		
		// The same strings array is also passed as the transaction's extra object.
		transaction=new Transaction(1,"POST",url,null,329 ,strings,OCCache.responseHandler,listener ,strings, 1);
		OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendOCSignUpRequest(ICacheModifiedListener listener,Context context, String email,String id, String domain, String tag) {
		Transaction transaction;
		SharedPreferences prefs = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		int domainPref = prefs.getInt(Constants.DOMAIN_URL_PREF, 2);
		String url =  "https://"+OCUtility.getSignUpUrl(domainPref) + "/api/domain/signup.json";
		
		String []strings = new String[]{ "OfficeChat",email,"android",id, domain } ;
		
		// tag is passed back as the transaction's extra object, not sent in the request fields.
		transaction=new Transaction(1,"POST",url,null,254 ,strings,OCCache.responseHandler,listener ,tag, 1);
		OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendOCResendPasswordRequest(ICacheModifiedListener listener,Context context, String emailid, String domain, String domainExt) {
			Transaction transaction;
			// domainExt supplies the host, while domain is sent as the first field followed by
			// emailid.
			String url = "https://"+domainExt+"/api/users/resend_login_info_email.json";
			
			String []strings = new String[]{ domain,emailid};
			
			transaction=new Transaction(1,"POST",url,null,408 ,strings,OCCache.responseHandler,listener ,strings, 1);
			OCTransactionQManager.getInstance().addRoRToQueue(transaction);
	}
}
