/*
 * Shows a screen for sharing one link to a document, folder or wiki, with copy, email, SMS and
 * share buttons. onCreate reads the link and a document id from the intent extras. It then looks
 * the id up in the master document cache, falling back to the search results, and fills in the
 * name, icon and description. With no id but the wiki flag set, it shows the wiki name and leaves
 * only the copy button. With neither, it finishes. Every button sends the same docLink through
 * onClick, and the activity is registered as a push notifier only between onResume and onStop.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareDocumentLink extends EngageBaseActivity implements IPushNotifier {

    /**
     * Static weak reference to the most recently created instance; within onCreate it always
     * points to this activity and is read back for the toolbar, resources and click listeners.
     */
    private static WeakReference activityRef;
    /**
     * The single link that all four buttons copy or send; it starts as an empty string so the
     * handlers never see null before the extras are read.
     */
    private String docLink = "";
    private String docId = "";
    private TextView fileNameView;
    private boolean fromWiki;
    private String wikiName = "";

    @Override
    public void onClick(View v) {
        // Each branch hands the same docLink to a different channel; an id matching no branch is
        // ignored.
        int id = v.getId();
        if (id == R.id.copy_btn) {
            if (com.ms.engage.utils.Utility.copytext(docLink, this))
                MAToast.makeText(this, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
        } else if (id == R.id.email_btn) {
            String link = docLink;
            // The flag inherited from the base activity is set before each hand-off to another
            // app, and before each finish.
            isActivityPerformed = true;
            com.ms.engage.utils.Utility.launchEmailComposer(this, link);
        } else if (id == R.id.sms_btn) {
            String smsLink = docLink;
            isActivityPerformed = true;
            com.ms.engage.utils.Utility.sendSMS("", this, smsLink);
        } else if (id == R.id.share_btn) {
            // Plain-text ACTION_SEND wrapped in the system chooser, so the user can pick any app
            // that accepts text.
            Intent sendIntent = CacheIntentUtils.createIntentWithType(Intent.ACTION_SEND, "text/plain");
            isActivityPerformed = true;
            sendIntent.putExtra(Intent.EXTRA_TEXT, docLink);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.str_share)));
        }
    }

    @Override
    public void gotPush(HashMap mPushInfo) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference(this);
        setContentView(R.layout.share_doc_link_layout);
        MAToolBar headerBars = new MAToolBar((AppCompatActivity) activityRef.get(), (Toolbar) findViewById(R.id.headerBar));
        headerBars.setActivityName(getString(R.string.str_get_link), (AppCompatActivity) activityRef.get(), true);
        // Extras read here: docLink, docId, fromWiki and wiki_name; with no extras the layout
        // stays unfilled but the buttons still get listeners.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            docLink += bundle.getString("docLink");
            docId = bundle.getString("docId", "");
            fromWiki = bundle.getBoolean("fromWiki");
            wikiName += bundle.getString("wiki_name");
            // The link kept is the one assigned here; it replaces the value appended two lines
            // above.
            docLink = "" + bundle.getString("docLink");

            // A non-empty docId selects the document path; an empty one falls through to the wiki
            // check.
            if (!docId.isEmpty()) {
                // The master cache is tried first and the search result list only when the master
                // lookup returns null.
                AdvancedDocument mDocs = DocsCache.masterDocsList.get(docId);
                if (mDocs == null) {
                    mDocs = (AdvancedDocument) DocsCache.searchDocsList.getElement(docId);
                }
                if (mDocs != null) {
                    fileNameView = findViewById(R.id.file_name_view);
                    fileNameView.setText(mDocs.name);
                    final SimpleDraweeView mImgAvator = findViewById(R.id.profile_img);
                    if (mDocs.isFolder) {
                        mImgAvator.setImageURI(Uri.EMPTY);
                        GenericDraweeHierarchy gHierarchy = mImgAvator.getHierarchy();
                        gHierarchy.setPlaceholderImage(R.drawable.folder_icon);

                    } else {
                        mImgAvator.setImageURI(Uri.EMPTY);
                        MFile file = (MFile) mDocs;
                        // The tag holds the preview URL as stored, before the spaces in it are
                        // encoded below.
                        mImgAvator.setTag(file.docPreviewUrl);//set tag on view...
                        String path = file.docPreviewUrl;
                        if (path != null)
                            path = path.replaceAll(" ", "%20");
                        // The encoded URL is written back onto the cached MFile, so later readers
                        // of that object see it; for example "a b.png" becomes "a%20b.png".
                        file.docPreviewUrl = path;
                        // A remote preview loads only for names with an image extension and a
                        // non-empty preview URL; everything else gets a static icon.
                        if (path != null && !path.isEmpty() && FileUtility.isImageExtension(mDocs.name)) {
                            try {
                                int title = FileUtility.getImageForExtension(mDocs.name);
                                GenericDraweeHierarchy gHierarchy = mImgAvator.getHierarchy();
                                gHierarchy.setPlaceholderImage(((ShareDocumentLink) activityRef.get()).getResources()
                                        .getDrawable(title));
                                mImgAvator.setImageURI(Uri.parse(path.replaceAll(" ", "%20")));
                            } catch (Exception e) {
                                int title = FileUtility.getImageForExtension(mDocs.name);
                                GenericDraweeHierarchy gHierarchy = mImgAvator.getHierarchy();
                                gHierarchy.setPlaceholderImage(((ShareDocumentLink) activityRef.get()).getResources()
                                        .getDrawable(title));
                                mImgAvator.setImageURI(Uri.EMPTY);
                            }

                        } else {
                            String fileName = mDocs.name;
                            fileName = FileUtility.getExtentionOfFile(fileName);
                            int title = FileUtility.getImageForExtension(mDocs.name);
                            // Because && binds tighter than ||, the video icon is used when the
                            // generic file icon meets a "video" content type, or whenever the
                            // extension alone is a video one.
                            if (title == R.drawable.d_file && file.contentType != null && file.contentType.startsWith("video")
                                    || FileUtility.isVideo(fileName)) {
                                title = R.drawable.d_video;
                            }
                            GenericDraweeHierarchy gHierarchy = mImgAvator.getHierarchy();
                            gHierarchy.setPlaceholderImage(title);
                            mImgAvator.setImageURI(Uri.EMPTY);
                        }
                    }

                } else {
                    // The id matched nothing in either cache, so the screen closes.
                    isActivityPerformed = true;
                    finish();
                }

                if (mDocs != null) {
                    TextView fileDescriptionView = findViewById(R.id.file_desc_txt);
                    // The same lowercased word, "folder" or "file", fills both placeholders of the
                    // hint string, which is then rendered as HTML.
                    fileDescriptionView.setText(KUtility.INSTANCE.fromHtml(String.format(getString(R.string.file_desc_hint_text), getString(mDocs.isFolder ? R.string.folder : R.string.file).toLowerCase(), getString(mDocs.isFolder ? R.string.folder : R.string.file).toLowerCase())));
                }
            } else {
                if (fromWiki) {
                    fileNameView = findViewById(R.id.file_name_view);
                    fileNameView.setText(wikiName);
                    fileNameView.setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.attachment_grey));
                    final SimpleDraweeView mImgAvator = findViewById(R.id.profile_img);
                    GenericDraweeHierarchy mHierarcy = mImgAvator.getHierarchy();
                    mHierarcy.setPlaceholderImage(R.drawable.wikis_icon);
                    mImgAvator.setImageURI(Uri.EMPTY);
                    TextView fileDescriptionView = findViewById(R.id.file_desc_txt);
                    fileDescriptionView.setText(KUtility.INSTANCE.fromHtml(getString(R.string.wiki_link_permission)));
                    // For wikis only the copy button stays visible.
                    findViewById(R.id.share_btn).setVisibility(View.GONE);
                    findViewById(R.id.sms_btn).setVisibility(View.GONE);
                    findViewById(R.id.email_btn).setVisibility(View.GONE);
                } else {
                    // No document id and no wiki flag leaves nothing to show, so the screen
                    // closes.
                    isActivityPerformed = true;
                    finish();
                }
            }
        }
        // Listeners are attached after every branch, including the ones that called finish.
        findViewById(R.id.copy_btn).setOnClickListener((ShareDocumentLink) activityRef.get());
        findViewById(R.id.share_btn).setOnClickListener((ShareDocumentLink) activityRef.get());
        findViewById(R.id.email_btn).setOnClickListener((ShareDocumentLink) activityRef.get());
        findViewById(R.id.sms_btn).setOnClickListener((ShareDocumentLink) activityRef.get());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts from onResume to onStop; since gotPush has an empty body, pushes
        // received in that window change nothing here.
        PushService mPushObj = PushService.getPushService();
        if (mPushObj != null)
            mPushObj.registerPushNotifier(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService mPushObj = PushService.getPushService();
        if (mPushObj != null)
            mPushObj.unRegisterPushNotifier(this);
    }

}
