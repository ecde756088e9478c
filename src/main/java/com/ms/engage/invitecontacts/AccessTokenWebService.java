package com.ms.engage.invitecontacts;

import android.content.Context;

/**
 * Stand-in for the call that traded a LinkedIn sign-in code for an access token. This build has no
 * LinkedIn sign-in service, so no token is ever returned: execute() answers null, which the caller
 * (LinkedinWebViewClient) treats as a failed sign-in.
 */
public class AccessTokenWebService {

    public AccessTokenWebService(Context context, String accessUrl) {
    }

    public String execute() {
        return null;
    }
}
