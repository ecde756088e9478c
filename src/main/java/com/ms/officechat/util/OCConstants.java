/*
 * Holds shared constants: legal page links, server login flag values, preference and key names, a
 * domain suffix, display strings and a 500-character limit.
 */
package com.ms.officechat.util;

public final class OCConstants
{
    public static final String OFFICECHAT_TERMS_SERVICES_URL = "http://blog.product.example/tos";
    public static final String OFFICECHAT_PRIVACY_POLICY_URL = "http://blog.product.example/privacy";

    public static final String SERVER_FIRST_TIME_LOGIN_FLAG = "first_login";
    public static final String SERVER_ALREADY_LOGIN_FLAG = "user_already_logged_in";

    public static final String STR_EMAIL = "EMAIL_ID";

    public static final String OFC_PREFS = "officechat_preferences";
    
    public static final String OFFICE_CHAT_URL = ".product.example";

    public static final String READ_STR = "";
    public static final String DELIVERED_ON_STR = "";
    public static final String YESTERDAY_STR = "Yesterday,";
    /**
     * Unlike the other constants, this one is not final, so code can reassign it at runtime.
     */
    public static String REMOVED_STR = "You have been removed from ";

    public static final int MAX_CHAR_ABOUT_LIMIT = 500;
}
