package com.ms.engage.widget.shared;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

/** Opens a page in a Custom Tab when a browser that supports them is installed, else in the fallback. */
public final class CustomTabActivityHelper {

    /** Opens the page some other way when no browser supports Custom Tabs. */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    private CustomTabActivityHelper() {
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = getPackageNameToUse(activity, uri);
        if (packageName == null) {
            if (fallback != null)
                fallback.openUri(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /** A browser that handles the page and supports Custom Tabs, the default one first. */
    static String getPackageNameToUse(Activity activity, Uri uri) {
        PackageManager pm = activity.getPackageManager();
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        ResolveInfo defaultHandler = pm.resolveActivity(view, 0);
        List<ResolveInfo> handlers = pm.queryIntentActivities(view, 0);
        String fallback = null;
        for (ResolveInfo info : handlers) {
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            service.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(service, 0) != null) {
                if (defaultHandler != null && defaultHandler.activityInfo != null
                        && info.activityInfo.packageName.equals(defaultHandler.activityInfo.packageName))
                    return info.activityInfo.packageName;
                if (fallback == null)
                    fallback = info.activityInfo.packageName;
            }
        }
        return fallback;
    }
}
