/*
 * Connects OkHttp's cookie jar to the WebView CookieManager so HTTP calls and web views use one
 * cookie store: requests read the cookies stored for their URL, and responses write theirs back.
 */
package com.ms.engage.utils;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class WebViewCookieHandler implements CookieJar {

    private CookieManager cookieManager;

    public WebViewCookieHandler() {
        cookieManager = CookieManager.getInstance();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {

        String urlString = url.toString();
        String cookiesString = cookieManager.getCookie(urlString);

        if (cookiesString != null && !cookiesString.isEmpty()) {
            // getCookie returns one "name=value; name2=value2" string, so it is split on
            // semicolons and each piece is parsed against the request URL; pieces that fail to
            // parse are dropped.
            String[] headerSplit = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(headerSplit.length);
            for (String s : headerSplit) {
                Cookie cookie = Cookie.parse(url,s);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }


            return cookies;
        }
        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        String urlString = url.toString();
        for (Cookie cookie : cookies) {
            // Each cookie is written back in its Set-Cookie string form under the response URL.
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }
}
