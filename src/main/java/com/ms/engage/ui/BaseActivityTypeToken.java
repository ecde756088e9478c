package com.ms.engage.ui;

import com.google.gson.reflect.TypeToken;

/**
 * A raw Gson TypeToken subclass. The activity argument is ignored.
 */
class BaseActivityTypeToken extends TypeToken {
    BaseActivityTypeToken(BaseActivity activity) {
    }
}
