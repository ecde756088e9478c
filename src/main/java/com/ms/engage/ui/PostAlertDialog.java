/*
 * Shows a post alert as a dialog that can't be cancelled, filled from the shared
 * Cache.currentAlertPostDetails map; only the post id comes from the fragment arguments.
 * onCreateView binds the view fields and then calls setData. setData colours the header, sets the
 * title, and shows either a font icon or a remote image. It then copies the session cookie into
 * the WebView cookie store and loads the HTML description. The acknowledge button's handler,
 * acknowledgeAlert, dismisses the dialog, empties the shared map and sends the acknowledgement for
 * the stored post id.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextDrawable;

import java.util.HashMap;

public class PostAlertDialog extends DialogFragment {
    private TextView titleView, infoIconView;
    private WebView webView;
    private SimpleDraweeView iconView;
    /**
     * Stays empty when the arguments carry no "postID", and the acknowledgement is then sent with
     * that empty id.
     */
    private String postId = "";
    TextView dialogTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomAlertRoundCornerDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.alert_post_dialog_layout, container, false);
        titleView = rootView.findViewById(R.id.alertTitle);
        webView = rootView.findViewById(R.id.alertMsgView);
        Button ackBtn = rootView.findViewById(R.id.alertAckBtn);
        iconView = rootView.findViewById(R.id.alertImageView);
        infoIconView = rootView.findViewById(R.id.infoIcon);
        dialogTitleView = rootView.findViewById(R.id.dialog_title);
        // The header text is the formatted alert string with the configured domain UI name
        // inserted.
        dialogTitleView.setText(String.format(getString(R.string.str_alert_formatted), ConfigurationCache.domainUIName));

        // Must run after the findViewById calls above, because setData writes straight into those
        // fields.
        setData();

        ackBtn.setOnClickListener(v -> acknowledgeAlert(this, v));

        // Back presses and taps outside both leave the dialog open, so the acknowledge button is
        // how the user closes it.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // A transparent window background means only the inflated layout's own background is drawn
        // around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }


    @SuppressLint("SetJavaScriptEnabled")
    /** Acknowledges the alert post: closes the dialog and sends the acknowledgement. */
    static void acknowledgeAlert(PostAlertDialog dialog, View view) {
        dialog.dismiss();
        Cache.currentAlertPostDetails = new HashMap<>();
        RequestUtility.sendAckForAlertPost((BaseActivity) dialog.getActivity(), dialog.postId);
    }

    public void setData() {
        Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey("postID"))
            postId = bundle.getString("postID");

        // With no context, which happens when the fragment is detached, none of the views are
        // filled and they keep their layout defaults.
        Context context = getContext();
        if(context != null) {
            String titleColor = (String) Cache.currentAlertPostDetails.get("alert_title_color");
            if (titleColor != null && !titleColor.isEmpty()) {
                // Only values written with a leading '#' are applied. For example "#003366"
                // becomes the header background, and UiUtility picks a contrasting text colour for
                // it. Any other form leaves the layout's colours unchanged.
                if (titleColor.startsWith("#")) {
                    int color = Color.parseColor(titleColor);
                    dialogTitleView.setBackgroundColor(color);

                    int textColor = UiUtility.getContrastColor(color);
                    dialogTitleView.setTextColor(textColor);
                }
            }

            // The title is stored as HTML and converted to styled text before display.
            titleView.setText(KUtility.INSTANCE.fromHtml((String) Cache.currentAlertPostDetails.get("title")));

            String iconArray = (String) Cache.currentAlertPostDetails.get("icon_properties");
            // Icon properties take precedence over image_url and are read as
            // "name:background:iconColour". A value with fewer than three parts, or an unparsable
            // colour, throws inside the try. The empty catch then leaves the icon visible with
            // whatever styling was applied before the failure.
            if (iconArray != null && !iconArray.isEmpty()) {
                infoIconView.setVisibility(View.VISIBLE);
                try {
                    String[] iconProperties = iconArray.split(":");
                    String iconName = iconProperties[0];
                    String backgroundColor = iconProperties[1];
                    String iconColor = iconProperties[2];
                    infoIconView.setBackgroundColor(Color.parseColor(backgroundColor));
                    infoIconView.setTextColor(Color.parseColor(iconColor));
                    // The same name selects both the icon font and the string resource holding the
                    // glyph, so it must match an existing resource name.
                    infoIconView.setTypeface(TextDrawable.getFont(context, iconName));
                    infoIconView.setText(Utility.getStringResourceByName(context, iconName));
                } catch (Exception ignored) {
                }
            } else if (Cache.currentAlertPostDetails.get("image_url") != null && !((String) Cache.currentAlertPostDetails.get("image_url")).isEmpty()) {
                iconView.setVisibility(View.VISIBLE);
                // The aspect ratio is updated on intermediate images as well as the final one, so
                // the view resizes as progressive images arrive.
                BaseControllerListener controllerListener = new BaseControllerListener<Object>() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        updateImageAspectRatio(iconView, (ImageInfo) imageInfo);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {
                        super.onIntermediateImageSet(id, imageInfo);
                        updateImageAspectRatio(iconView, (ImageInfo) imageInfo);
                    }
                };

                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                // A low-res placeholder is shown first, and the old controller is reused for the
                // recycled view. Failed loads keep the last image shown. A null result leaves the
                // view's current controller in place.
                AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) ViewAnimationHelper.setLowResResource(getContext(), R.drawable.placeholder_1, builder))
                        .setImageRequest(ImageRequest.fromUri((String) Cache.currentAlertPostDetails.get("image_url")))
                        .setOldController(iconView.getController())
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .setControllerListener(controllerListener)
                        .build();
                if (null != controller)
                    iconView.setController(controller);
            }

            // Copies the app's session cookie into the WebView cookie store for Engage.url, with a
            // Domain attribute appended, and syncs it. Requests made by the description HTML then
            // carry the session.
            CookieSyncManager.createInstance(getContext()).startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookieString = Utility.getCookie();
            if (null != cookieString) {
                cookieString = cookieString + " ; Domain=" + Engage.url;
                cookieManager.setCookie(Engage.url, cookieString);
                CookieSyncManager.getInstance().sync();
            }


            String description = (String) Cache.currentAlertPostDetails.get("description");
            // A null base URL means relative links in the description have no site to resolve
            // against.
            webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }

               @Override
               public void onPageStarted(WebView view, String url, Bitmap favicon) {
                   super.onPageStarted(view, url, favicon);
                   CookieSyncManager.createInstance(getActivity()).startSync();
                   CookieManager cookieManager = CookieManager.getInstance();
                   cookieManager.setAcceptCookie(true);
                   String cookieString = Utility.getCookie();
                   if (null != cookieString && url != null) {
                       cookieManager.setCookie(url, cookieString);
                       String mangoUrl = "https://" + Engage.domain + "." + Engage.url
                               + "/";
                       cookieManager.setCookie(mangoUrl, cookieString);
                       CookieSyncManager.getInstance().sync();
                   }
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                       cookieManager.setAcceptThirdPartyCookies(webView, true);
               }

               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                   ((BaseActivity) getActivity()).isActivityPerformed = true;
                   startActivity(browserIntent);
                   return true;
               }
           });

           // JavaScript is enabled for the description content and for any pages opened inside it.
           webView.getSettings().setJavaScriptEnabled(true);
        }
    }

     /**
      * Sets width divided by height; an 800 x 400 image gives 2.0. A null ImageInfo leaves the
      * current ratio unchanged.
      */
     void updateImageAspectRatio(SimpleDraweeView view, ImageInfo imageInfo) {
        if (imageInfo != null)
            view.setAspectRatio(((float) imageInfo.getWidth()) / imageInfo.getHeight());
    }
}
