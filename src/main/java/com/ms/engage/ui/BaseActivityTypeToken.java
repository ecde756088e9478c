package com.ms.engage.ui;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * A Gson TypeToken for a map of strings to strings, the form of the cached shortcut url map. The
 * activity argument is ignored.
 */
class BaseActivityTypeToken extends TypeToken<HashMap<String, String>> {
    BaseActivityTypeToken(BaseActivity activity) {
    }
}
