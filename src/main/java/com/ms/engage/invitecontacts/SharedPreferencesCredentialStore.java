package com.ms.engage.invitecontacts;

import android.content.SharedPreferences;

/**
 * The LinkedIn credentials kept in the LinkedIn auth preferences (Constants.LINKEDIN_AUTH_PREF_NAME).
 */
public class SharedPreferencesCredentialStore {

    private final SharedPreferences preferences;

    private SharedPreferencesCredentialStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPreferencesCredentialStore getInstance(SharedPreferences preferences) {
        return new SharedPreferencesCredentialStore(preferences);
    }

    /** Forgets the stored access token and its expiry. */
    public void clearLinkedInCredentials() {
        preferences.edit().remove(LinkedinWebView.ACCESS_TOKEN_KEY).remove("token_expiration_period").apply();
    }
}
