/*
 * Shared cache singleton for this app. When the class loads, its static block creates the
 * OCHttpResponseHandler kept in responseHandler and sets photoShape on the base cache instance.
 * processProfileImage shows a colleague's avatar either from the drawable already held by the
 * cached user or through the image processor, with a placeholder shown until the image is ready.
 */
package com.ms.officechat.cache;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.officechat.R;
import com.ms.officechat.communication.OCHttpResponseHandler;

import java.lang.ref.SoftReference;

public class OCCache extends Cache {

    public static String TAG = "OCCache";

    private static OCCache instance2;
    public static boolean isPublicDomain;
    public static boolean isDomainAvailable;
    public static OCHttpResponseHandler responseHandler;

    static {
        if (responseHandler == null)
            responseHandler = new OCHttpResponseHandler();

        Cache.getInstance().photoShape = 2;
    }


    /**
     * Uses its own instance2 field, which is separate from the object returned by
     * Cache.getInstance above.
     */
    public static Cache getInstance() {
        if (instance2 == null)
            instance2 = new OCCache();

        return instance2;
    }


    public void processProfileImage(SoftReference<Context> mContext, ImageView imageView, String userId, String imageUrl,
                                    String fullName, ImageAvailableNotifier notifier, String associatedId) {
        EngageUser user = MAColleaguesCache.getColleague(userId);

        ModelDataHolder holder = null;

        if (user != null) {
            // The cached drawable is reused when no URL was recorded or the URLs match ignoring
            // case, e.g. a stored "a.png" matches a requested "A.png".
            if (user.profileImage != null
                    && (user.imageUrl == null || user.imageUrl
                    .equalsIgnoreCase(imageUrl))) {
                imageView.setImageDrawable(user.profileImage);

            } else {
                Log.d("OCCache",
                        "processProfileImage() : BEGIN " + user.imageUrl + " "
                                + imageUrl);
                // The new URL is recorded before the download, so a repeat call with the same URL
                // takes the branch above while the user still holds a profileImage.
                user.imageUrl = imageUrl;

                holder = new ModelDataHolder(user.id, -1);
                holder.otherAssociatedId = associatedId;
                imageProcessor.setImageToView(imageView, imageUrl,
                        mContext.get(),
                        Cache.getDefaultDrawableFromUserName(mContext
                                .get(), user), user.name, holder, notifier);
            }
        } else {
            // For an unknown user, a holder is built only when associatedId is given; otherwise a
            // null holder is passed, with blank_profile as the placeholder.
            if (associatedId != null) {
                holder = new ModelDataHolder(null, -1);
                holder.otherAssociatedId = associatedId;
            }
            imageProcessor.setImageToView(imageView, imageUrl,
                    mContext.get(),
                    mContext.get().getResources().getDrawable(
                            R.drawable.blank_profile), null,
                    holder, notifier);
        }
    }
}
