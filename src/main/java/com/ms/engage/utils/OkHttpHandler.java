/*
 * Runs one HTTP request for the OKTA sign-in flow on a background thread and routes the response
 * to an IGotOKTAResponse callback. execute takes the URL, the request type, an optional JSON body
 * for POST and an optional expected code. doInBackground returns the body, a redirect status code,
 * "error" or null, and onPostExecute decides what that text means. A response holding a
 * sessionToken starts a second instance that fetches the session cookie, an MFA status goes to
 * mfaParsing, and the session-cookie result goes to gotOKTAResponse.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.callback.IGotOKTAResponse;
import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.ui.SingleSignOnWebView;
import com.ms.engage.widget.MAToast;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * AsyncTask that performs the OKTA sign-in requests and reports the results to the callback.
 */
public class OkHttpHandler extends AsyncTask {
    public Context context;
    IGotOKTAResponse callback;
    String requestUrl = "", oktaUrl = "";
    /**
     * Stays -1 unless a POST passes a fourth parameter; onPostExecute reports auth errors to the
     * callback only when it is 0.
     */
    int expectedCode = -1;

    public final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public OkHttpHandler(Context context, IGotOKTAResponse responseCallback) {
        this.context = context;
        this.callback = responseCallback;
        // Base URL read from preferences when the handler is built; the session-cookie request
        // appends its API path and the token to it.
        oktaUrl = PulsePreferencesUtility.INSTANCE.get(context).getString("OKTA_URL", "");
    }

    @Override
    protected String doInBackground(Object... params) {
        // Each request builds its own client, whose cookie jar is a WebViewCookieHandler.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new WebViewCookieHandler())
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(params[0] + "");
        Log.d("OkHttpHandler","doInBackground() :Final request URL built");
        requestUrl = params[0] + "";

        builder.addHeader("Accept", "application/json");
        builder.addHeader("Content-Type", "application/json");
        client.cookieJar();
        String result = "";
        // params[1] selects GET or POST, and a POST also needs params[2] as its body. With any
        // other combination the builder keeps its default GET.
        if (params[1].equals(Constants.REQUEST_TYPE_GET)) {
            builder.get();
        } else if (params[2] != null && params[1].equals(Constants.REQUEST_TYPE_POST)) {
            builder.post(RequestBody.create(JSON, params[2].toString()));
            if (params.length == 4) {
                // The fourth parameter must be an Integer, because the cast unboxes it.
                expectedCode = (int) params[3];
            }
        }
        Request request = builder.build();

        try {
            Response response = client.newCall(request).execute();
            // For the session-cookie call the redirect itself is the answer: if the final response
            // followed a redirect, that redirect's status code, for example "302", becomes the
            // result instead of the body.
            if (requestUrl.contains(Constants.OKTA_GET_SESSION_COOKIE_API)
                    && response.priorResponse() != null
                    && response.priorResponse().isRedirect()) {
                result = response.priorResponse().code() + "";
            } else if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                // Any other non-2xx status yields the literal "error", which onPostExecute treats
                // as a failure.
                result = "error";
            }
            response.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null marks a failed call; onPostExecute then only hides the progress dialog.
        return null;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);
        if (s != null) {
            callback.hideProgressDialog(1);
            Log.d("OkHttpHandler", "onPostExecute() :Final Response received");
            String result = s.toString();

            // These are substring matches on the whole text, so any body containing "error" takes
            // this branch before the token and MFA checks.
            if (result.contains("errorCode") || result.contains("error")) {
                try {
                    if (callback instanceof SingleSignOnWebView) {
                        MAToast.makeText(context, "Sign in failed!", Toast.LENGTH_LONG);
                    }
                    callback.hideProgressDialog(2);
                    if (requestUrl.contains(Constants.OKTA_AUTH_API) && expectedCode == 0) {
                        callback.gotOKTAResponse("Error", result);
                    }
                } catch (Exception e) {
                    callback.hideProgressDialog(2);
                }
            }  else if (result.contains("sessionToken")) {
                callback.presentProgressDialog(1);
                try {
                    JSONObject json = new JSONObject(result);
                    // An AsyncTask runs only once, so the follow-up cookie request needs a fresh
                    // handler that shares the same callback.
                    AsyncTask asyncTaskOkta = new OkHttpHandler(context, callback);
                    // commit writes the token synchronously, so it is stored before the next
                    // request starts.
                    PulsePreferencesUtility.INSTANCE.get(context).edit()
                            .putString("SessionToken", json.get("sessionToken") + "")
                            .commit();
                    String urlOkta = oktaUrl
                            + Constants.OKTA_GET_SESSION_COOKIE_API
                            + json.get("sessionToken")
                            + "&redirectUrl=REDIRECT_URI";
                    asyncTaskOkta.execute(urlOkta, Constants.REQUEST_TYPE_GET);
                } catch (Exception e) {
                    callback.hideProgressDialog(2);
                }
            }else {
                // The remaining text is parsed into a map and kept in Cache.mfaFactor.
                // MFA_REQUIRED calls mfaParsing with true, and MFA_ENROLL or MFA_ENROLL_ACTIVATE
                // call it with false; any other status only hides the dialog.
                HashMap mfaFactor = new HashMap();
                ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes());
                JsonDecoder decoder = (JsonDecoder) JsonDecoder.getInstance();
                JsonReader reader = new JsonReader(new InputStreamReader(is));
                decoder.readJsonObject(mfaFactor, reader);
                Cache.mfaFactor = mfaFactor;
                callback.hideProgressDialog(2);
                if (mfaFactor.get("status") != null) {
                    if (mfaFactor.get("status").equals("MFA_REQUIRED")) {
                        callback.mfaParsing(true, result);
                    } else if (mfaFactor.get("status").equals("MFA_ENROLL")
                            || mfaFactor.get("status").equals("MFA_ENROLL_ACTIVATE")) {
                        callback.mfaParsing(false, result);
                    }
                } else {
                    Log.e("@@", "parseResponse: " + mfaFactor.toString());
                    // Without a status, only the session-cookie request reports back, passing the
                    // raw result with an empty tag.
                    if (requestUrl.contains(Constants.OKTA_GET_SESSION_COOKIE_API)) {
                        callback.gotOKTAResponse("", result);
                    }
                }
            }
        }else{
            callback.hideProgressDialog(2);
        }
    }
}
