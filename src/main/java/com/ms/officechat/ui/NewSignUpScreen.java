/*
 * Runs a multi-step sign-up flow inside one activity by stacking fragments in R.id.container and
 * keeping their tags in fragmentTags, whose top names the step on screen. Server replies arrive in
 * cacheModified, which cancels the progress dialog, repacks the response into a HashMap and posts
 * it to mHandler. handleUI then reads msg.arg1 as the request type and msg.arg2 as 3 for success
 * data or 4 for error data, and either pushes the next step, updates the current step, shows a
 * toast or dialog, or opens LoginScreen. The back key, the header back button, IME Done, text
 * edits and a recognised gesture all act on the fragment found by peeking fragmentTags, so nothing
 * happens until onCreate or onServiceStartCompleted has filled that stack. emailId, domainName,
 * domainUrls, existsDomainUrlWithDetail and the static OCCache flags set from the request-329
 * reply carry state from one step to the next.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.MAWebView;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Acts as its own click listener, for the header back button only, and as its own gesture
 * listener; onCreate registers the gesture listener only when PushService.isRunning is true.
 */
public class NewSignUpScreen extends BaseActivity implements View.OnClickListener, GestureOverlayView.OnGesturePerformedListener {

    /**
     * Editor action listener
     */
    TextView.OnEditorActionListener    editorActionListener        = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action is forwarded, and only when the tag stack is non-empty, so the
            // visible step decides what Done means through handleEditorListener.
            if (actionId == EditorInfo.IME_ACTION_DONE && getSupportFragmentManager() != null && fragmentTags != null && fragmentTags.size() > 0) {
                BaseSignUpFragment fragment = (BaseSignUpFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());

                if (fragment != null) {
                    fragment.handleEditorListener();
                }
            }
            // Returning false leaves the event unconsumed, so the TextView still applies its
            // default handling for the action after the fragment has reacted.
            return false;
        }

    };
    /**
     * Holds the "domain_urls" list from the latest request-329 reply and stays null before it;
     * addDomainFragment passes it unchanged to SignupAlreadyPartOfDomainFragment.
     */
    ArrayList                          domainUrls                  = null;
    /**
     * Built from "active_domain_with_details" in the request-329 reply, always as a list, even
     * when the server sent one map. It is null when either key is missing, and its size helps
     * handleUI choose the next step.
     */
    public  ArrayList<HashMap<String, String>> existsDomainUrlWithDetail   = null;
    /**
     * Read only by saveLoginCredentials, which splits it into Engage.domain and Engage.url and
     * passes it to showLoginScreen; it is public and is not assigned within this class.
     */
    public  String                             domainUrlForLogin;
    /**
     * Replaced by each showProgressDialog call; every handled response branch in cacheModified
     * cancels it before posting to the UI handler.
     */
    private CustomProgressDialog               progressDialog;
    /**
     * Text change listener
     */
    TextWatcher                        textWatcher                 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change with non-null text goes to the top step's handleTextWatcher as a String;
            // the before and after callbacks below do nothing.
            if (s != null) {
                Log.w("SUS", "onTextChanged: " + fragmentTags + " , " + getSupportFragmentManager());
                if (getSupportFragmentManager() != null && fragmentTags != null && fragmentTags.size() > 0) {
                    // The step is looked up by the tag on top of fragmentTags, so the watcher
                    // follows whichever step was pushed or revealed last.
                    BaseSignUpFragment fragment = (BaseSignUpFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());

                    if (fragment != null) {
                        fragment.handleTextWatcher(s.toString());
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Static weak reference to the most recently created instance, set first thing in onCreate and
     * used as the Context for dialogs, toasts and intents. Being weak, it does not keep a finished
     * activity alive, and get() may return null after collection.
     */
    private static         WeakReference               activityRef;
    /**
     * Each entry is a fragment's toString(), used at once as its FragmentManager tag, its
     * back-stack name and its key here, so a step can always be found again by peek(). The stack
     * is saved in onSaveInstanceState and rebuilt in onCreate.
     */
    private                Stack<String>               fragmentTags;
    /**
     * Set from the request-329 success data; both values feed the argument bundles of every later
     * step, and emailId is also the login id passed to LoginScreen.
     */
    private                String                      domainName                  = "";
    private                String                      emailId                     = "";
    /**
     * Loaded from R.raw.gestures_quick only in onCreate's PushService.isRunning branch, the same
     * branch that registers the gesture listener that reads it.
     */
    private                GestureLibrary              gestureLibrary;
    /**
     * The prediction name the gesture must match, case-insensitively, to open the server-choice
     * dialog; it is set to "quick" in onCreate.
     */
    private                String                      gestureName;
    android.app.Dialog                                 gestureDialog;

    /**
     * Shows keyboard programmatically.
     *
     * @param mEdittext
     */
    public void showKeyboard(EditText mEdittext) {
        // The keyboard is shown only when there is no step yet or the top step is one of the three
        // text-entry steps; every other step ignores the request.
        Fragment fragment = null;

        if (getSupportFragmentManager() != null && fragmentTags != null && fragmentTags.size() > 0) {
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());
        }

        if (fragment == null || fragment instanceof SignupCustomizeDomainFragment || fragment instanceof SignupEmailFragment || fragment instanceof SignupSuggestionsWithCustomizeDomainFragment) {
            // Focus is taken before showSoftInput because InputMethodManager shows the keyboard
            // only for a view that currently has input focus.
            mEdittext.requestFocus();
            mEdittext.setFocusable(true);
            mEdittext.setFocusableInTouchMode(true);
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEdittext, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides keyboard programmatically.
     */
    public void hideKeyboard() {
        Fragment fragment = null;
        if (getSupportFragmentManager() != null && fragmentTags != null && fragmentTags.size() > 0) {
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());
        }
        // This is the mirror of showKeyboard's test: the keyboard is hidden when no step is found
        // or the top step is not a text-entry step. When no step is found, both methods act.
        if (fragment == null || !(fragment instanceof SignupCustomizeDomainFragment) && !(fragment instanceof SignupEmailFragment) && !(fragment instanceof SignupSuggestionsWithCustomizeDomainFragment)) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Uses the decor view's window token, so the keyboard closes whichever view in the
            // window owns it.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }

    @Override
    public void showProgressDialog() {
        // The dialog is created only while the activity referenced by activityRef is alive, which
        // avoids showing a window on a finished activity.
        if (activityRef != null && activityRef.get() != null && UiUtility.isActivityAlive((Activity) activityRef.get())) {
            progressDialog = new CustomProgressDialog((Context) activityRef.get(), R.layout.progress_component_layout);
            progressDialog.show();
        }
    }

    @Override
    public MResponse cacheModified(MTransaction mt) {
        // Called for every finished transaction. Responses already marked handled are returned
        // untouched; otherwise success and error are split, and each known request type posts a
        // message with what 1, arg1 set to the request type and arg2 set to 3 or 4 for handleUI.
        MResponse mResponse = mt.mResponse;
        int reqType = mt.requestType;
        HashMap response = mResponse.response;
        if (!mResponse.isHandled) {
            if (!mResponse.isError) {

                HashMap<String, String> data;
                String msg = "";

                switch (reqType) {
                    case 329:
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        HashMap signUpData = (HashMap) response.get("data");

                        // A missing or empty "data" map is reported through the error path, arg2
                        // 4, with the malformed-URL string and the server code, so handleUI treats
                        // it like any other failure.
                        if (signUpData == null || signUpData.size() == 0) {
                            HashMap<String, String> bundle = new HashMap<String, String>();
                            bundle.put("errorString", getString(R.string.EXP_MALFORMED_URL));
                            bundle.put("code", mResponse.code);
                            Message message4 = mHandler.obtainMessage(1, reqType, 4, bundle);
                            mHandler.sendMessage(message4);
                        } else {
                            // Both "available" and "public_domain" must be present, since equals
                            // is called on their values; any value other than "true" counts as
                            // false.
                            boolean isAvailable = ((String) signUpData.get("available")).equals("true");

                            // These flags are static in OCCache, so addDomainFragment and
                            // addDomainCreateFragment, called later from the steps, branch on the
                            // result of this reply.
                            OCCache.isDomainAvailable = isAvailable;
                            OCCache.isPublicDomain = ((String) signUpData.get("public_domain")).equals("true");

                            if (signUpData.containsKey("active_domain_with_details")) {
                                HashMap detail = (HashMap) signUpData.get("active_domain_with_details");

                                // "domain" may be a list or a single map; a single map is wrapped
                                // so callers only ever check the list size. One map gives a list
                                // of size 1, which handleUI can treat as the single "already in
                                // use" case.
                                if (detail.containsKey("domain")) {
                                    if (detail.get("domain") instanceof ArrayList) {
                                        existsDomainUrlWithDetail = (ArrayList<HashMap<String, String>>) detail.get("domain");
                                    } else {
                                        HashMap<String, String> domain = (HashMap<String, String>) detail.get("domain");
                                        existsDomainUrlWithDetail = new ArrayList<HashMap<String, String>>();
                                        existsDomainUrlWithDetail.add(domain);
                                    }
                                } else {
                                    existsDomainUrlWithDetail = null;
                                }
                            } else {
                                existsDomainUrlWithDetail = null;
                            }

                            // Carries the domain list, the email and the domain name to handleUI,
                            // which stores the last two in fields.
                            HashMap<String, Object> date = new HashMap<String, Object>();
                            domainUrls = (ArrayList) signUpData.get("domain_urls");
                            date.put("existDomainList", domainUrls);
                            // extraInfo for this request is a String[] whose index 1 holds the
                            // email; the sign-up domain name is derived from that same email by
                            // OCUtility.getSignUpDomain.
                            date.put("emailid", ((String[]) mt.extraInfo)[1]);

                            date.put("domainName", OCUtility.getSignUpDomain(((String[]) mt.extraInfo)[1]));

                            Message message4 = mHandler.obtainMessage(1, reqType, 3, date);
                            mHandler.sendMessage(message4);
                        }
                        break;

                    case 254:
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        HashMap<String, Object> bundle = new HashMap<String, Object>();

                        // For request 254 the reply's "data" strings are copied into one bundle,
                        // together with values known only to the transaction.
                        data = (HashMap<String, String>) response.get("data");
                        if (data != null) {
                            msg = data.get("message");
                            String successType = data.get("success_type");
                            String domainID = data.get("domain_id");
                            String domainSuggesstions = data.get("domain_suggestions");

                            bundle.put("msg", msg);
                            bundle.put("successType", successType);
                            // The domain URL prefix is taken from the last request parameter, and
                            // the domain name from extraInfo, which for this request is a plain
                            // String.
                            bundle.put("domainUrl", mt.requestParam[mt.requestParam.length - 1]);
                            bundle.put("domain", (String) mt.extraInfo);
                            bundle.put("domainID", domainID);
                            bundle.put("domainSuggesstions", domainSuggesstions);

                            Message message2 = mHandler.obtainMessage(1, reqType, 3, bundle);
                            mHandler.sendMessage(message2);
                        } else {
                            // With no "data" the error goes out with an empty errorString, and
                            // handleUI shows nothing for blank text, so this failure is silent
                            // apart from the dialog closing.
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            bundle.put("errorString", "");
                            bundle.put("code", mResponse.code);
                            Message message = mHandler.obtainMessage(1, reqType, 4, bundle);
                            mHandler.sendMessage(message);
                        }

                        break;

                    case 252:
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }

                        // For request 252, the status "ldap_auth" in the "success" map, in any
                        // letter case, saves credentials and opens login at once, and no message
                        // is posted. Any other status posts the email, and the message when
                        // present, with arg2 3.
                        HashMap successMap = (HashMap) response.get("data");
                        HashMap<String, Object> domainBundle = new HashMap<String, Object>();
                        String status = "";
                        if (successMap != null && successMap.get("success") != null) {
                            msg = (String) ((HashMap) successMap.get("success")).get("message");

                            if (((HashMap) successMap.get("success")).containsKey("status")) {
                                status = ((HashMap) successMap.get("success")).get("status").toString();
                            }
                            if (status != null && status.equalsIgnoreCase("ldap_auth")) {
                                saveLoginCredentials();
                            } else {
                                domainBundle.put("msg", msg);
                            }
                        }

                        // status starts as "" and is only replaced by a toString result. For
                        // example, "" or "pending" posts the message, while "LDAP_AUTH" matches
                        // equalsIgnoreCase and skips it.
                        if (status == null || status.length() == 0 || !status.equalsIgnoreCase("ldap_auth")) {
                            domainBundle.put("emailid", (String) mt.extraInfo);
                            Message message6 = mHandler.obtainMessage(1, reqType, 3, domainBundle);
                            mHandler.sendMessage(message6);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Error replies from the server: each known request type cancels the dialog and
                // forwards the server's errorString and code.
                String errorString = mResponse.errorString;
                switch (reqType) {
                    case 254:
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        HashMap<String, Object> errorMap = new HashMap<String, Object>();
                        errorMap.put("errorString", errorString);
                        errorMap.put("code", mResponse.code);
                        Message message = mHandler.obtainMessage(1, reqType, 4, errorMap);
                        mHandler.sendMessage(message);
                        break;
                    case 329:
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        HashMap<String, String> errorBundle = new HashMap<String, String>();
                        errorBundle.put("errorString", errorString);
                        errorBundle.put("code", mResponse.code);
                        Message message4 = mHandler.obtainMessage(1, reqType, 4, errorBundle);
                        mHandler.sendMessage(message4);
                        break;
                    case 252:
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        // Only non-blank error text is posted for request 252, and it uses what
                        // -1, arg1 -162 and arg2 1, unlike the what 1 messages used elsewhere in
                        // this method.
                        if (errorString != null && errorString.trim().length() > 0) {
                            Message message3 = mHandler.obtainMessage(-1, -162, 1, errorString);
                            mHandler.sendMessage(message3);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // The same response object is returned whether or not it was processed here.
        return mResponse;
    }

    /**
     * Reads the saved server index, default 2 when nothing is stored, and maps it through
     * OCUtility.getLoginDomainUrl. The gesture dialog preselects the same preference index, and
     * callers append the result to a domain prefix.
     */
    public String getDomainUrl() {
        SharedPreferences prefs = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int pos = prefs.getInt(Constants.DOMAIN_URL_PREF, 2);

        return OCUtility.getLoginDomainUrl(pos);
    }

    @Override
    public void handleUI(Message msg) {
        HashMap<String, Object> domainBundle;
        // Only what 1 messages are handled. Inside that block, request 252 is handled after the
        // switch and every other request type is also passed to super.handleUI.
        if (msg.what == 1) {
            switch (msg.arg1) {
                case 254:
                    // For errors, server_error_code shows a dialog and any other code shows a
                    // toast; blank or null messages show nothing.
                    if (msg.arg2 == 4) {
                        domainBundle = (HashMap<String, Object>) msg.obj;

                        String errMsg = (String) domainBundle.get("errorString");
                        String errorCode = (String) domainBundle.get("code");
                        if (errMsg != null && errMsg.trim().length() > 0) {
                            if (errorCode != null && errorCode.equals("server_error_code")) {
                                showErrorDialog(errMsg, "", "");
                            } else {
                                OCUtility.showToast((Context) activityRef.get(), errMsg, 0);
                            }
                        }
                    } else if (msg.arg2 == 3) {
                        domainBundle = (HashMap<String, Object>) msg.obj;
                        String msgStr = (String) domainBundle.get("msg");
                        String successType = (String) domainBundle.get("successType");
                        String domainUrl = (String) domainBundle.get("domainUrl");
                        String domainID = (String) domainBundle.get("domainID");
                        String domainName = (String) domainBundle.get("domain");
                        // successType must be present here. DOMAIN_CREATED sends the success
                        // analytics event and opens login with the request's domain prefix
                        // followed by the getDomainUrl suffix, with fromSignUp true and the new
                        // domain id.
                        if (successType.equalsIgnoreCase("DOMAIN_CREATED")) {
                        	AnalyticsUtility.sendScreenNameForSignUp("a_signup_success",getDomainUrl());
                            showLoginScreen(domainUrl + getDomainUrl(), true, domainID);
                        } else if (successType.equalsIgnoreCase("DOMAIN_ALREADY_EXISTING") || successType.equalsIgnoreCase("USER_ALREADY_PRESENT")) {

                            if (getSupportFragmentManager() != null && fragmentTags != null && fragmentTags.size() > 0) {

                                BaseSignUpFragment currentFragment = (BaseSignUpFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());


                                // The suggestion string is decoded with a "," separator, and the
                                // result reaches only a SignupCustomizeDomainFragment on top; with
                                // any other top step the suggestions are dropped. For example, two
                                // comma-separated names give a two-item list under "suggesstions".
                                if(domainBundle.containsKey("domainSuggesstions") && domainBundle.get("domainSuggesstions") != null){
                                    Vector suggestionSet = Utility.decodeString((String) domainBundle.get("domainSuggesstions"), ",");
                                    if(suggestionSet != null && suggestionSet.size() > 0){
                                        Bundle data = new Bundle();
                                        data.putString("emailId", emailId);
                                        data.putString("domainName", domainName);
                                        data.putString("domainURL", domainUrl);
                                        ArrayList<String> arrayList = new ArrayList<String>();
                                        arrayList.addAll(suggestionSet);
                                        data.putStringArrayList("suggesstions", arrayList);

                                        if(currentFragment instanceof SignupCustomizeDomainFragment) {
                                            ((SignupCustomizeDomainFragment) currentFragment).updateFragment(data);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any other success type shows the server message with an empty
                            // errorType, so the dialog's OK button only dismisses it.
                            showErrorDialog(msgStr, "", "");
                        }

                    }
                    break;

                case 329:
                    if (msg.arg2 == 4) {
                        HashMap<String, String> errorMap = (HashMap<String, String>) msg.obj;

                        String errMsg = errorMap.get("errorString");
                        String errorCode = errorMap.get("code");
                        if (errMsg != null && errMsg.trim().length() > 0) {
                            if (errorCode != null && errorCode.equals("server_error_code")) {
                                showErrorDialog(errMsg, "", "");
                            } else {
                                OCUtility.showToast((Context) activityRef.get(), errMsg, 0);
                            }
                        }
                    } else if (msg.arg2 == 3) {
                        domainBundle = (HashMap<String, Object>) msg.obj;
                        ArrayList<String> domanUrlList = (ArrayList<String>) domainBundle.get("existDomainList");
                        emailId = (String) domainBundle.get("emailid");
                        domainName = (String) domainBundle.get("domainName");
                        // The email is written to "officechat_preferences" with commit, which
                        // writes synchronously before the next step is built.
                        SharedPreferences preferences = getSharedPreferences("officechat_preferences", Activity.MODE_PRIVATE);

                        SharedPreferences.Editor emailEditor = preferences.edit();
                        emailEditor.putString("EMAIL_ID", emailId);
                        emailEditor.commit();
                        // The analytics label depends on the public-domain flag set when the
                        // request-329 reply was processed, just before this message was posted.
                        if (OCCache.isPublicDomain) {
                        	AnalyticsUtility.sendEventOnScreenForSignUp("a_signup", "signup","signup_action", "signup_public_domain",getDomainUrl());
                        }else{
                        	AnalyticsUtility.sendEventOnScreenForSignUp("a_signup", "signup","signup_action", "signup_private_domain",getDomainUrl());
                        } 

                        if (getSupportFragmentManager() != null && fragmentTags != null && fragmentTags.size() > 0) {

                            BaseSignUpFragment currentFragment = (BaseSignUpFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());

                            // Step choice: if both the detailed list and the URL list are
                            // non-empty, SignupExistsDomainFragment. Otherwise, if the domain is
                            // public or the detailed list is not exactly one entry,
                            // SignupCustomizeDomainFragment when public or unavailable, or else
                            // SignupDomainFragment. Otherwise SignupDomainAllreadyInUseFragment.
                            // For example, a private, available domain with no details leads to
                            // SignupDomainFragment.
                            if (existsDomainUrlWithDetail != null && existsDomainUrlWithDetail.size() > 0 && domanUrlList != null && domanUrlList.size() > 0) {
                                //complex third case
                                SignupExistsDomainFragment signupExistsDomainFragment = new SignupExistsDomainFragment();

                                // The same toString() value is used for the transaction tag, the
                                // back-stack name and the pushed entry, so handleBackKey can find
                                // the step later.
                                String tag = signupExistsDomainFragment.toString();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                                Bundle bundle = new Bundle();
                                bundle.putString("emailId", emailId);
                                bundle.putStringArrayList("existDomainList", domanUrlList);

                                signupExistsDomainFragment.setArguments(bundle);

                                fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);

                                // The previous step is hidden rather than replaced, so its views
                                // and state survive and handleBackKey can show it again.
                                if (currentFragment != null) {
                                    fragmentTransaction.hide(currentFragment);
                                }

                                fragmentTransaction.add(R.id.container, signupExistsDomainFragment, signupExistsDomainFragment.toString());
                                fragmentTransaction.addToBackStack(tag);
                                fragmentTags.add(tag);
                                Log.w("SUS", "add existsDomainFragment");

                                // commitAllowingStateLoss lets the push go through even if the
                                // activity has already saved its state, where a plain commit would
                                // throw.
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                Fragment fragment = null;
                                String tag = "";
                                // A public domain always gets a customise-style step, even if
                                // exactly one existing domain was reported.
                                if (OCCache.isPublicDomain || existsDomainUrlWithDetail == null || existsDomainUrlWithDetail.size() != 1) {

                                    Bundle bundle = new Bundle();
                                    if (OCCache.isPublicDomain || !OCCache.isDomainAvailable) {
                                        fragment = new SignupCustomizeDomainFragment();
                                        tag = fragment.toString();

                                        bundle.putString("domainName", domainName);
                                        bundle.putString("emailId", emailId);
                                    } else {
                                        //complex first
                                        fragment = new SignupDomainFragment();
                                        tag = fragment.toString();

                                        bundle.putString("domainName", domainName);
                                        bundle.putString("emailId", emailId);
                                    }
                                    fragment.setArguments(bundle);
                                } else {
                                    //second simple both
                                    fragment = new SignupDomainAllreadyInUseFragment();
                                    tag = fragment.toString();

                                    Bundle bundle = new Bundle();

                                    bundle.putString("domainName", domainName);
                                    bundle.putString("emailId", emailId);

                                    fragment.setArguments(bundle);
                                }

                                fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);

                                if (currentFragment != null) {
                                    fragmentTransaction.hide(currentFragment);
                                }

                                fragmentTransaction.add(R.id.container, fragment, fragment.toString());
                                fragmentTransaction.addToBackStack(tag);
                                fragmentTags.add(tag);
                                Log.w("SUS", "add SignUpDomain/Customize");

                                fragmentTransaction.commitAllowingStateLoss();
                            }

                        }
                    }

                    break;
                default:
                    break;
            }

            // A request-252 success shows the login confirmation with the email formatted into the
            // message and the app name as the title; its OK button saves credentials.
            if (msg.arg1 == 252) {
                if (msg.arg2 == 3) {
                    showAlertDialogForLogin(String.format(getResources().getString(R.string.str_domain_login_msg), emailId), this.getResources().getString(R.string.app_name));
                }
            } else {
                super.handleUI(msg);
            }
        }
    }

    /**
     * Pushes SignupCustomizeDomainFragment over the current step with the stored domain name and
     * email. fragmentTags must be non-null and non-empty, since peek() on an empty Stack throws
     * EmptyStackException.
     */
    public void handleSpanClick() {
        BaseSignUpFragment fragment = (BaseSignUpFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());
        SignupCustomizeDomainFragment signupCustomizeDomainFragment = new SignupCustomizeDomainFragment();
        String tag = signupCustomizeDomainFragment.toString();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("domainName", domainName);
        bundle.putString("emailId", emailId);

        signupCustomizeDomainFragment.setArguments(bundle);

        fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);

        if (fragment != null) {
            fragmentTransaction.hide(fragment);
        }

        fragmentTransaction.add(R.id.container, signupCustomizeDomainFragment, signupCustomizeDomainFragment.toString());
        fragmentTransaction.addToBackStack(tag);
        fragmentTags.add(tag);

        fragmentTransaction.commitAllowingStateLoss();
    }

    public void addDomainFragment() {
        Fragment fragment = null;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        String tag = "";
        Bundle bundle = new Bundle();
        // A public or unavailable domain shows SignupAlreadyPartOfDomainFragment with the server's
        // domain URL list; otherwise SignupDomainFragment is shown with the domain name.
        if (OCCache.isPublicDomain || !OCCache.isDomainAvailable) {
            fragment = new SignupAlreadyPartOfDomainFragment();
            tag = fragment.toString();

            bundle.putString("emailId", emailId);
            bundle.putStringArrayList("existDomainList", domainUrls);

            fragment.setArguments(bundle);
        } else {
            fragment = new SignupDomainFragment();
            tag = fragment.toString();

            bundle.putString("domainName", domainName);
            bundle.putString("emailId", emailId);
        }
        fragment.setArguments(bundle);

        fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);

        // Like the other push methods, this needs a non-empty fragmentTags for peek(); the top
        // step is hidden before the new one is added.
        BaseSignUpFragment currentFragment = (BaseSignUpFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }

        fragmentTransaction.add(R.id.container, fragment, fragment.toString());
        fragmentTransaction.addToBackStack(tag);
        fragmentTags.add(tag);

        fragmentTransaction.commitAllowingStateLoss();
    }

    public void addDomainCreateFragment() {
        Fragment fragment = null;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();

        String tag = "";

        // Uses the same public-or-unavailable test as handleUI: those cases get
        // SignupCustomizeDomainFragment, and an available private domain gets
        // SignupDomainFragment.
        if (OCCache.isPublicDomain || !OCCache.isDomainAvailable) {
            fragment = new SignupCustomizeDomainFragment();
            tag = fragment.toString();

            bundle.putString("domainName", domainName);
            bundle.putString("emailId", emailId);
        } else {
            fragment = new SignupDomainFragment();
            tag = fragment.toString();

            bundle.putString("domainName", domainName);
            bundle.putString("emailId", emailId);
        }

        fragment.setArguments(bundle);

        fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);

        BaseSignUpFragment currentFragment = (BaseSignUpFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }

        fragmentTransaction.add(R.id.container, fragment, fragment.toString());
        fragmentTransaction.addToBackStack(tag);
        fragmentTags.add(tag);

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Back navigation is done by hiding and showing steps against fragmentTags, not by popping the
     * FragmentManager back stack. On the first email step the activity finishes instead.
     */
    private void handleBackKey() {
        if (getSupportFragmentManager() != null && fragmentTags != null && fragmentTags.size() > 0) {
            Fragment backFragment;
            backFragment = getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());


            if (backFragment != null) {
                if (backFragment instanceof SignupEmailFragment) {
                	isActivityPerformed = true;
                    finish();
                    UiUtility.endActivityTransition((Activity) activityRef.get());
                } else {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                    // After the current step is hidden and its tag popped, the new top is
                    // revealed. This needs at least two tags whenever the top step is not the
                    // email step, since viewFragment is used without a null check.
                    BaseSignUpFragment hideFragment = (BaseSignUpFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());
                    if (hideFragment != null) {
                        fragmentTransaction.hide(hideFragment);
                    }
                    fragmentTags.pop();

                    BaseSignUpFragment viewFragment = (BaseSignUpFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());
                    // Custom animations apply only to operations added after this call in the
                    // transaction, so the slide-right animation affects the show below and not the
                    // hide above.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);

                    // showFragment runs before the transaction commits, so the step refreshes
                    // itself while still hidden.
                    viewFragment.showFragment();

                    fragmentTransaction.show(viewFragment);

                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }


    private void saveLoginCredentials() {
        // Splits the sanitised URL at its first dot. For example, "team.host.com" gives domain
        // "team" and url "host.com"; with no dot, both fields hold the whole string.
        Engage.url = Utility.sanitaizDomain(domainUrlForLogin);

        if (Engage.url != null && Engage.url.trim().length() > 0) {
            int index = Engage.url.indexOf(".");

            if (index > -1) {
                Engage.domain = Engage.url.substring(0, index);
                Engage.url = Engage.url.substring(index + 1);
            } else {
                Engage.domain = Engage.url;
            }
        }
        //Saving login screen values
        SharedPreferences settings = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // showLoginScreen only schedules the new activity and the finish, so the preference and
        // encrypted-value writes below still run in this call.
        showLoginScreen(domainUrlForLogin, false);

        // Login fields go to PULSE_PREF with an empty password, and commit writes them
        // synchronously.
        editor.putString("domain", Engage.domain);
        editor.putString("login_id", emailId);
        editor.putString("server_url", Engage.url);

        editor.putString("password", "");

        editor.commit();

        Engage.password = "";

        // The login id and the empty password are encrypted under separate key names before being
        // stored through Utility.storeEncryptedValuesInDB.
        Engage.loginId = EncryptDecryptUtility.getEncryptedValue("login_key", emailId, EngageApp.baseAppIntsance.get().getApplicationContext());
        Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key", Engage.password, getApplicationContext());
        Utility.storeEncryptedValuesInDB(Engage.loginId, Engage.password, (Context) activityRef.get());

        Utility.storeEncryptedValuesInDB(Engage.loginId, Engage.password, (Context) activityRef.get());

    }


    private void showErrorDialog(String msg, final String errorType, final String domainPrefix) {
        final AlertDialog.Builder alert;


        // The builder uses activityRef's Context, so this must run while the activity is alive;
        // the message is shown as plain text.
        alert = new AlertDialog.Builder((Context) activityRef.get(),R.style.customMaterialDialogNoTiitle);
        Spannable span = new SpannableString(msg);
        Linkify.addLinks(span, Linkify.ALL);

        alert.setMessage(msg);

        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // errorType must be non-null. For "USER_ALREADY_PRESENT" the OK button closes this
                // screen and opens login at domainPrefix plus the getDomainUrl suffix; every
                // caller in this class passes "", so OK only dismisses.
                if (errorType.equalsIgnoreCase("USER_ALREADY_PRESENT")) {
                    finish();
                    UiUtility.endActivityTransition((Activity) activityRef.get());
                    showLoginScreen(domainPrefix + getDomainUrl(), false);
                }
            }
        });

        AlertDialog alertDialog = alert.create();

        alertDialog.show();

    }


    /**
     * This method shows the Ok dialog
     *
     * @param message
     * @param title
     */
    public AlertDialog showAlertDialogForLogin(String message, String title) {

        AlertDialog.Builder builder;

        // A non-empty title selects the titled AppCompat style; a null or empty title uses the
        // no-title style.
        if (title != null && !title.isEmpty()) {
            builder = new AlertDialog.Builder((Context) activityRef.get(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(title);
        } else {
            builder = new AlertDialog.Builder((Context) activityRef.get(),R.style.customMaterialDialogNoTiitle);
        }
        builder.setMessage(message);

        // Confirming runs saveLoginCredentials, which stores the login fields and moves to
        // LoginScreen.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                saveLoginCredentials();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Text sizes are set after show() because the dialog's views exist only then. The title is
        // looked up by the platform's "alertTitle" id and may not be found, hence the null checks.
        int textViewId = getResources().getIdentifier("alertTitle", "id", "android");
        TextView dialogTitleTextView = (TextView) alertDialog.findViewById(textViewId);
        if (dialogTitleTextView != null)
            dialogTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        TextView dialogMessageTextView = (TextView) alertDialog.findViewById(android.R.id.message);
        if (dialogMessageTextView != null)
            dialogMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the header back button is handled, and it behaves exactly like the hardware back
        // key.
        if (id == R.id.header_back_btn) {
            handleBackKey();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the activity never takes the default back
        // action; handleBackKey decides whether to go back a step or finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

        // The gesture counts only on the first email step, and only when the best prediction
        // scores above 1.1 and its name matches gestureName.
        if (getSupportFragmentManager() != null && fragmentTags != null && fragmentTags.size() > 0) {
            Fragment backFragment = getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());

            if (backFragment != null && ((backFragment instanceof SignupEmailFragment))) {
                ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);

                if (predictions.size() > 0) {
                    Prediction prediction = predictions.get(0);

                    if (prediction.score > 1.1 && gestureName.equalsIgnoreCase(prediction.name)) {
                        gestureDialog = new android.app.Dialog(this);

                        gestureDialog.setContentView(R.layout.change_event_feed_rsvp_dialog);
                        gestureDialog.setTitle(R.string.str_select_domain);

                        // The dialog lists R.array.url_filters_list in single-choice mode and
                        // preselects the saved index, default 2, that getDomainUrl also reads;
                        // SignUpDomainItemClickListener handles the choice.
                        String[] options = getResources().getStringArray(R.array.url_filters_list);

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.single_choice_layout, options);

                        ListView listView = (ListView) gestureDialog.findViewById(R.id.rsvp_options_list);
                        listView.setAdapter(adapter);

                        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                        SharedPreferences prefs = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
                        int checkedItemIndex = prefs.getInt(Constants.DOMAIN_URL_PREF, 2);

                        // INVALID_POSITION is -1, so a stored -1 leaves no row checked.
                        if (checkedItemIndex != AdapterView.INVALID_POSITION) {
                            listView.setItemChecked(checkedItemIndex, true);
                        }

                        listView.setOnItemClickListener(new SignUpDomainItemClickListener(this));

                        listView.setBackgroundColor(ContextCompat.getColor((Context) activityRef.get(), android.R.color.transparent));

                        gestureDialog.findViewById(R.id.event_rsvp_title).setVisibility(View.GONE);
                        gestureDialog.findViewById(R.id.event_rsvp_btn_layout).setVisibility(View.GONE);

                        gestureDialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activityRef is set before any use, since the status bar helper and the gesture
        // registration below both read it.
        activityRef = new WeakReference(this);
        OCUtility.setStatusBarColor( (AppCompatActivity) activityRef.get());
        setContentView(R.layout.oc_new_sign_up_layout);

        // Two start paths. When the push service is running, gestures are set up and the step
        // stack is created fresh or restored. Otherwise a new email step is added regardless of
        // savedInstanceState.
        if (PushService.isRunning) {
            updateHeaderBar();
            gestureLibrary = GestureLibraries.fromRawResource((Context) activityRef.get(), R.raw.gestures_quick);
            // If the gesture library cannot be loaded, the activity is marked as performing an
            // action and finished.
            if (!gestureLibrary.load()) {
                isActivityPerformed = true;
                finish();
                UiUtility.endActivityTransition((Activity) activityRef.get());
            }

            GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
            gestures.addOnGesturePerformedListener((GestureOverlayView.OnGesturePerformedListener) activityRef.get());
            gestureName = "quick";

            // The first step is created only on a fresh start. After recreation fragmentTags is
            // restored from the saved state.
            if (savedInstanceState == null) {
                fragmentTags = new Stack();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                SignupEmailFragment emailFragment = new SignupEmailFragment();
                String tag = emailFragment.toString();

                fragmentTags.add(tag);
                fragmentTransaction.add(R.id.container, emailFragment, tag);

                fragmentTransaction.commitAllowingStateLoss();
            } else {
                // If no saved list exists, fragmentTags stays null and every null-guarded path
                // does nothing until onServiceStartCompleted creates an email step.
                ArrayList<String> savedTags = savedInstanceState.getStringArrayList("fragmentTags");
                if (savedTags != null) {
                    fragmentTags = new Stack();
                    fragmentTags.addAll(savedTags);
                }
            }
        } else {
            updateHeaderBar();
            fragmentTags = new Stack();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            SignupEmailFragment emailFragment = new SignupEmailFragment();
            String tag = emailFragment.toString();

            fragmentTags.add(tag);
            fragmentTransaction.add(R.id.container, emailFragment, tag);

            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void updateHeaderBar() {
        // This checks the platform action bar from getActionBar, not the support one; the header
        // back button is then shown with a press effect and wired to onClick.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        PressEffectHelper.attach(findViewById(R.id.header_back_btn));
        findViewById(R.id.header_back_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.header_back_btn).setOnClickListener(this);
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("NewSignUpScreen", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();


        // The header is refreshed on each call; an email step is added only when no steps exist,
        // so a restored or running flow is left in place.
        updateHeaderBar();
        // A new email step is added when the service start completes and no step exists yet.
        if (fragmentTags == null || fragmentTags.isEmpty()) {
            fragmentTags = new Stack();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            SignupEmailFragment emailFragment = new SignupEmailFragment();
            String tag = emailFragment.toString();

            fragmentTags.add(tag);
            fragmentTransaction.add(R.id.container, emailFragment, tag);

            fragmentTransaction.commitAllowingStateLoss();
        }

        Log.d("NewSignUpScreen", "onServiceStartCompleted() : END ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragmentTags != null) {
            // Stack iterates from bottom to top, so the saved list keeps that order and addAll in
            // onCreate puts the same tag back on top.
            outState.putStringArrayList("fragmentTags", new ArrayList<String>(fragmentTags));
        }
    }


    public void showLoginScreen(String url, boolean fromSignUp, String domainID) {
        Intent loginScreen = new Intent(this, LoginScreen.class);

        // CLEAR_TOP clears activities above an existing LoginScreen in the task; fromThankyou is
        // always true, and isActivityPerformed is set before startActivity.
        loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        loginScreen.putExtra("fromSignUp", fromSignUp);
        loginScreen.putExtra("fromThankyou", true);

        loginScreen.putExtra("loginid", emailId);
        loginScreen.putExtra("domainURL", url);
        loginScreen.putExtra("domainID", domainID);


        isActivityPerformed = true;
        startActivity(loginScreen);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }

    public void linkifyText(LinearLayout layout, TextView txt) {
        // The privacy string must contain "Terms", "and" and "Privacy", since indexOf returns -1
        // otherwise and setSpan rejects a negative start. Each span opens MAWebView with a fixed
        // URL and title.
        layout.setVisibility(View.VISIBLE);

        String message = getString(R.string.office_chat_privacy_policy);
        SpannableString spanString = new SpannableString(message);

        ClickableSpan connected = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent myAccIntent = new Intent((Context) activityRef.get(), MAWebView.class);
                myAccIntent.putExtra("url", "http://blog.messenger.example/tos");
                myAccIntent.putExtra("title", "Terms Of Services");
                isActivityPerformed = true;
                startActivity(myAccIntent);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            }
        };

        ClickableSpan connected2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent myAccIntent = new Intent((Context) activityRef.get(), MAWebView.class);
                myAccIntent.putExtra("url", "http://blog.messenger.example/privacy");
                myAccIntent.putExtra("title", "Privacy Policy");
                isActivityPerformed = true;
                startActivity(myAccIntent);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            }
        };
        // The first span ends one character before "and", which leaves out the space. For example,
        // in "Terms of Service and Privacy Policy" it covers positions 0 to 16, which is "Terms of
        // Service"; the second span runs from "Privacy" to the end.
        spanString.setSpan(connected, message.indexOf("Terms"), message.indexOf("and") - 1, 0);
        spanString.setSpan(connected2, message.indexOf("Privacy"), message.length(), 0);


        txt.setText(spanString);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the text would
        // not react.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * The whole string becomes one clickable span.
     */
    public void linkifyContactUs(TextView txt) {
        String message = getString(R.string.str_contact_us);

        SpannableString spanString = new SpannableString(message);

        ClickableSpan connected = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                if (getSupportFragmentManager() != null && fragmentTags != null && fragmentTags.size() > 0) {

                    BaseSignUpFragment currentFragment = (BaseSignUpFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.peek());

                    // When the email step is on top, the email currently typed there replaces the
                    // stored emailId before the contact request is sent; on other steps the stored
                    // value is used.
                    if (currentFragment instanceof SignupEmailFragment) {
                        emailId = ((SignupEmailFragment) currentFragment).getEmailId();
                    }
                }
                Utility.sendContactUs((Context) activityRef.get(), emailId, "", "", "None (Sign up)", getResources().getString(R.string.str_get_help));
            }
        };

        spanString.setSpan(connected, 0, message.length(), 0);
        txt.setText(spanString);
        txt.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        // Responses for this screen go through the shared static OCCache.responseHandler.
        return OCCache.responseHandler;
    }

    public void showLoginScreen(String url, boolean fromSignUp) {
        // Without an explicit domain id, the URL itself is sent as the "domainID" extra.
        showLoginScreen(url, fromSignUp, url);
    }
}
