/*
 * Builds a preference screen from XML with four entries: send feedback, write a review, rate the
 * app and tell a friend. onCreatePreferences binds each of them to this fragment, and
 * onPreferenceClick picks an action by matching the clicked preference against the stored fields.
 * Feedback and tell-a-friend compose emails, while review and rate open the app's store page. Rate
 * also records a flag in the shared preferences first. The fragment must be hosted by
 * ShareFeedbackPreferences, because getParentActivity casts to it and caches the result.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class ShareFeedbackPreferencesFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    /**
     * Tag under which the host activity adds this fragment.
     */
    public static String TAG = "ShareFeedbackPreferencesFragment";
    private Preference sendFeedbackPreference;
    private Preference writeReviewPreference;
    private Preference tellFriendPreference;
    private Preference rateAppPreference;
    private ShareFeedbackPreferences parentActivity;
    private static WeakReference fragmentRef;

    /**
     * Lazily caches the host activity on first use; a host of any other type makes the cast throw.
     */
    public ShareFeedbackPreferences getParentActivity() {
        if (parentActivity == null) {
            parentActivity = (ShareFeedbackPreferences) getActivity();
        }
        return parentActivity;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        parentActivity = getParentActivity();
        fragmentRef = new WeakReference(this);
        // The four keys below must exist in this XML, because findPreference results are used
        // without null checks.
        addPreferencesFromResource(R.xml.share_feedback_preferences);
        sendFeedbackPreference = getPreferenceScreen().findPreference("send_feedback_preference");
        sendFeedbackPreference.setOnPreferenceClickListener((ShareFeedbackPreferencesFragment) fragmentRef.get());
        writeReviewPreference = getPreferenceScreen().findPreference("write_review_preference");
        writeReviewPreference.setOnPreferenceClickListener((ShareFeedbackPreferencesFragment) fragmentRef.get());
        rateAppPreference = getPreferenceScreen().findPreference("rate_app_preference");
        rateAppPreference.setOnPreferenceClickListener((ShareFeedbackPreferencesFragment) fragmentRef.get());
        tellFriendPreference = getPreferenceScreen().findPreference("tell_friend_preference");
        tellFriendPreference.setOnPreferenceClickListener((ShareFeedbackPreferencesFragment) fragmentRef.get());

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.compareTo(sendFeedbackPreference) == 0) {
            String versionUid, deviceInfo;
            PackageManager mPackageMgr = getParentActivity().getPackageManager();
            try {
                // Version name of this package; if the lookup throws, an empty string is used in
                // both the subject and the body.
                PackageInfo pInfo = mPackageMgr.getPackageInfo(getParentActivity().getPackageName(), 0);
                versionUid = pInfo.versionName;
            } catch (Exception e) {
                versionUid = "";
                e.printStackTrace();
            }

            // Device block, one line each: the Android release, then manufacturer and model, then
            // app version.
            deviceInfo = getString(R.string.str_android_version) + " " + Build.VERSION.RELEASE;
            deviceInfo += "\n";
            deviceInfo += getString(R.string.str_android_device) + " " + Build.MANUFACTURER + " : " + Build.MODEL;
            deviceInfo += "\n";
            deviceInfo += getString(R.string.str_app_version) + " " + versionUid;

            String subject = com.ms.engage.utils.Utility.getApplicationName(getParentActivity()) + " " + versionUid;

            // The message/rfc822 type limits the targets to email-capable apps.
            Intent mSendfeedbackIntent = CacheIntentUtils.createIntentWithType(Intent.ACTION_SEND, "message/rfc822");

            // The recipient comes from a string resource, passed as the one-element array that
            // EXTRA_EMAIL expects.
            mSendfeedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    getString(R.string.feedback_link_label)
            });

            // Two leading newlines leave space above the device details for the user's own text.
            mSendfeedbackIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + deviceInfo);
            mSendfeedbackIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            boolean isGmailClientExixt = UiUtility.isGmailClientExists(mSendfeedbackIntent, mPackageMgr);
            getParentActivity().isActivityPerformed = true;
            // When UiUtility.isGmailClientExists returns true the intent is started directly;
            // otherwise a chooser titled with the subject plus " via" is shown.
            if (isGmailClientExixt)
                startActivity(mSendfeedbackIntent);
            else
                startActivity(Intent.createChooser(mSendfeedbackIntent, subject + " via"));
        } else if (preference.compareTo(writeReviewPreference) == 0) {
            // The store URI is the get_suite_uri string with the package name appended; rate below
            // builds the same URI.
            Intent mWriteReviewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.get_suite_uri) + getParentActivity().getPackageName()));
            getParentActivity().isActivityPerformed = true;
            startActivity(mWriteReviewIntent);
        } else if (preference.compareTo(tellFriendPreference) == 0) {
            String appName = Utility.getApplicationName(getParentActivity());
            PackageManager mPackageMgr = getParentActivity().getPackageManager();
            // The body is HTML with a link to the app's store listing, converted to styled text
            // before being put in the intent.
            String clickHere = "<a href=\"http://play.google.com/store/apps/details?id=" + getParentActivity().getPackageName() + "\">Get " + appName + "</a>";
            String mTellAFriend = getString(R.string.str_tell_a_friend_body1) + " " + appName + " " + getString(R.string.str_tell_a_friend_body2) + " " + clickHere;
            String mSubject = getString(R.string.str_tell_a_friend_subject) + " " + appName;

            Intent mTellAFriendIntent = CacheIntentUtils.createIntentWithType(Intent.ACTION_SEND, "message/rfc822");
            mTellAFriendIntent.putExtra(Intent.EXTRA_TEXT, KUtility.INSTANCE.fromHtml(mTellAFriend));
            mTellAFriendIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);

            boolean isGmailClientExixt = UiUtility.isGmailClientExists(mTellAFriendIntent, mPackageMgr);
            getParentActivity().isActivityPerformed = true;

            if (isGmailClientExixt)
                startActivity(mTellAFriendIntent);
            else
                startActivity(Intent.createChooser(mTellAFriendIntent, mSubject + " via"));
        } else if (preference.compareTo(rateAppPreference) == 0) {
            // isAppRaterDlgShown is written as true in the PULSE_PREF file before the store page
            // is opened, so the flag is set whether or not that launch succeeds.
            SharedPreferences.Editor mEdit = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit();
            mEdit.putBoolean("isAppRaterDlgShown", true);
            mEdit.apply();
            Intent mRateAppintent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.get_suite_uri) + getParentActivity().getPackageName()));
            getParentActivity().isActivityPerformed = true;
            startActivity(mRateAppintent);
        }

        return false;
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

}
