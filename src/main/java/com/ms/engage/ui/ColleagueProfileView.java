/*
 * Shows one colleague's profile screen, finding the user from a mention link, an id extra or a
 * shared link, and fetching the office card from the server when the cache has no match. The
 * header, a right-side drawer of tabs (info, timeline, badges, recognition, learns) and a toolbar
 * are built from that user, and each drawer row swaps a fragment into R.id.container. Server
 * results arrive in cacheModified and pushes arrive in gotPush; both post Messages to mHandler,
 * and handleUI sends each one by arg1 to the fragment that owns that request type. A popup of more
 * options starts chat, wall posting, follow or unfollow, link copying, contact insertion and vCard
 * sharing. currentTab (1 info, 2 timeline, 3 badges, 4 recognition, 5 learns) is shared by
 * updateHeader, handleBack and the tab methods, and the static felixId is shared with other
 * instances.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.ms.engage.Cache.Address;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.NewAddress;
import com.ms.engage.Cache.Phone;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.ui.learns.fragments.ColleagueLearnFragment;
import com.ms.engage.utils.AddContactIntentBuilder;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.BaseGridModel;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Activity behind the colleague profile screen. The RTL lint check is turned off because the
 * drawer and the filter dialog are placed with Gravity.RIGHT and Gravity.LEFT rather than START
 * and END. It listens for file downloads (vCard share), push messages (presence and feed updates)
 * and clicks on drawer rows.
 */
@SuppressLint("RtlHardcoded")
public class ColleagueProfileView extends EngageBaseActivity implements IFileDownloadListener, IPushNotifier, AdapterView.OnItemClickListener {

    /**
     * Icon string resources for the drawer rows. populateOptionsList clears and refills this list
     * on each call, and it stays index-aligned with tabLabels.
     */
    private final ArrayList tabIcons = new ArrayList();
    /**
     * Labels for the drawer rows, in the same order as tabIcons. onItemClick reads them back
     * through the adapter and the row tags to tell which tab a row stands for.
     */
    private final ArrayList tabLabels = new ArrayList();
    /**
     * String resource ids for the more-options popup. Each id is also used as the menu item id, so
     * MoreOptionsClickListener compares item ids directly against R.string constants.
     */
    private final ArrayList moreOptionIds = new ArrayList();
    /**
     * Taken from the FROM_LINK extra. When it is true and the cache has no such user, onCreate
     * makes a temporary user and requests the office card. The success response then swaps in
     * MAColleaguesCache.tempColleague.
     */
    public boolean isFromLink;
    /**
     * Current wall filter: 0 all, 1 unwatch, 2 my mentioned, and 3 or more a date range. These
     * values follow the labels onClick gives the dialog rows. The filter dialog puts its checkmark
     * on the row that matches this value.
     */
    public int wallFilterPosition = 0;
    /**
     * Toolbar wrapper. updateHeader clears and rebuilds its action buttons. downloadVCard shows
     * its progress loader, and onFileHandled or a what-2 message with arg1 -149 hides it again.
     */
    public MAToolBar headerBar;
    /**
     * Title text view for the colleague's name, filled by setUserName.
     */
    public TextView name;
    /**
     * This field is static, so it is shared by every instance. Opening another profile replaces
     * it, so onResume sets it back to this profile's id for share, direct message and get-link.
     */
    public static String felixId = "";
    /**
     * Read from preferences with a default of true, both in onCreate and in
     * loadProfilePermissions.
     */
    protected boolean allowNameChange;
    /**
     * Read from preferences with a default of true, both in onCreate and in
     * loadProfilePermissions.
     */
    protected boolean canUploadPhoto;
    /**
     * The user whose profile is shown. Most methods here dereference it without a check. onCreate
     * makes sure it is set, except in the link case, where a temporary user stands in until the
     * office card response replaces it.
     */
    protected EngageUser colleague;
    /**
     * Editable name field. setListeners hides it or its layout, depending on the colleague type.
     */
    protected EditText editName;
    /**
     * Main profile photo, filled by processColleagueProfileImage. Clicks on it open the picture
     * dialog in onClick.
     */
    protected SimpleDraweeView profileImg = null;
    /**
     * Tab shown in the container: 1 info, 2 timeline, 3 badges, 4 recognition, 5 learns.
     * updateHeader picks the title from it, and handleBack uses it to decide between returning to
     * info and closing the screen.
     */
    private int currentTab = 1;
    /**
     * The two choices offered by the call, SMS and map dialogs in the more-options listener. They
     * are the work heading and the dashboard title, filled in onCreate.
     */
    private CharSequence[] tabTitles;
    /**
     * Drawer that holds the tab list. onClick opens it on the right side, and onItemClick and
     * handleBack close it.
     */
    private DrawerLayout drawerLayout;
    /**
     * List inside the drawer. Its row 0 is headerView, so tab rows start at position 1.
     */
    private ListView optionsList;
    /**
     * Set from the fromChat extra. When true, the chat actions finish this screen instead of
     * opening a new chat, which returns to the chat it came from.
     */
    private boolean fromChat;
    /**
     * Weak reference to this activity, set in onCreate and used as the Context almost everywhere.
     * The static helpers reach the activity through it, so it must be set before any of them runs.
     */
    private WeakReference<ColleagueProfileView> activityRef;
    private TextView designationText;
    private TextView locationText;
    private TextView totalScoreText;
    private TextView currentLevelText;
    private TextView totalPointsText;
    private PopupMenu moreOptionsMenu;
    private Dialog sortDialog;
    /**
     * Set only while a vCard share waits for the storage permission. onRequestPermissionsResult
     * starts the download only if this is still true.
     */
    boolean pendingStoragePermission = false;
    /**
     * Drawer header with the colleague's name and photo, inflated once in onCreate. bindHeader
     * fills it and populateOptionsList attaches it to the list.
     */
    private View headerView;
    private SimpleDraweeView headerProfileImage;
    /**
     * Drawer row to highlight, counted without the header row: 0 info, 1 timeline, and position -
     * 1 for the other tabs. For example, tapping list position 3 stores 2.
     */
    private int selectedTabIndex = 0;
    /**
     * Launch intent, cached in onCreate before setUser runs, because setUser reads its data string
     * and extras.
     */
    private Intent intent;
    /**
     * Date-range bounds in epoch milliseconds. A value of 0 means not yet chosen, and the pickers
     * then open on the current time.
     */
    long fromDate, toDate;

    /**
     * Opens a date-only picker for the end of the wall date range. ToDateSetListener receives this
     * activity and the dialog view, so it can store the chosen day and update the dialog text.
     */
    public static void showToDatePicker(ColleagueProfileView object, View view) {

        SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(object.activityRef.get().getSupportFragmentManager());

        ToDateSetListener listener = new ToDateSetListener(object, view);

        builder.setListener(listener);

        // A stored toDate of 0 means nothing has been chosen yet, so the picker starts at now.
        // Otherwise it reopens on the earlier choice.
        builder.setInitialDate(new Date(object.toDate == 0 ? System.currentTimeMillis() : object.toDate));


        // The max date is the current moment, so days in the future cannot be picked.
        builder.setMaxDate(new Date(System.currentTimeMillis()));

        builder.setShowDateOnly(true);

        SlideDateTimePicker slideDateTimePicker = builder.build();
        slideDateTimePicker.show();

    }

    /**
     * Texts the colleague's mobile number. selected 0 looks for the MOBILE_WORK entry and 1 for
     * MOBILE_HOME. If no entry matches, or the number is blank, a "phone not available" toast is
     * shown instead.
     */
    static void sendSmsToPhone(ColleagueProfileView object, int selected) {
        String msg = "";
        String mobileNo = "";

        // Every phone entry is checked and a later match overwrites an earlier one, so the last
        // matching entry of the chosen type is used.
        for (int i = 0; i < object.colleague.phone.size(); i++) {
            String phoneNo = object.colleague.phone.get(i).phoneNumber;
            String phoneType = object.colleague.phone.get(i).phoneType;
            if (selected == 0 && phoneType.equals("MOBILE_WORK"))
                mobileNo = phoneNo;
            else if (selected == 1 && phoneType.equals("MOBILE_HOME"))
                mobileNo = phoneNo;
        }
        // Blank numbers are caught here. For example, "  " trims to length 0 and leads to the
        // toast.
        if (!(mobileNo == null) && mobileNo.trim().length() > 0) {
            String smsBody = msg;
            // Only app type 0 pre-fills the SMS body from Utility.getAppSmsBodyName. Other app
            // types send the empty msg.
            if (EngageApp.getAppType() == 0)
                smsBody = Utility.getAppSmsBodyName(object.activityRef.get());
            Utility.sendSMS(mobileNo, object.activityRef.get(), smsBody);
        } else
            MAToast.makeText(object.activityRef.get(), object.getString(R.string.phone_not_available), Toast.LENGTH_SHORT);

    }

    /**
     * Dials the colleague. location 0 accepts MOBILE_WORK or WORK entries and 1 accepts
     * MOBILE_HOME or HOME. Blank numbers are skipped, so a blank entry later in the list never
     * clears a number found earlier.
     */
    static void callPhone(ColleagueProfileView object, int location) {

        String mobileNo = "";
        for (int i = 0; i < object.colleague.phone.size(); i++) {
            String phoneNo = object.colleague.phone.get(i).phoneNumber;
            String phoneType = object.colleague.phone.get(i).phoneType;
            // Example: entries [MOBILE_WORK "12345", WORK " "] with location 0 keep "12345",
            // because the second number is blank and the old value is kept.
            if (location == 0 && (phoneType.equals("MOBILE_WORK") || phoneType.equals("WORK")))
                mobileNo = phoneNo != null && phoneNo.trim().length() > 0 ? phoneNo : mobileNo;
            else if (location == 1 && (phoneType.equals("MOBILE_HOME") || phoneType.equals("HOME")) && phoneNo != null && phoneNo.trim().length() > 0)
                mobileNo = phoneNo;
        }
        // The number is trimmed before it is handed to Utility.call. An empty result shows the
        // "phone not available" toast instead.
        if (mobileNo.trim().length() > 0)
            Utility.call(mobileNo.trim(), object.activityRef.get());
        else
            MAToast.makeText(object.activityRef.get(), object.getString(R.string.phone_not_available), Toast.LENGTH_SHORT);
    }

    /**
     * Starts the vCard share. If storage access is granted it downloads at once. Otherwise it
     * marks the request as pending and asks for the permission, and onRequestPermissionsResult
     * downloads later.
     */
    static void checkStoragePermissionAndShare(ColleagueProfileView object) {
        // Reset first, so a pending flag from an earlier attempt cannot start a download after
        // this call has already downloaded.
        object.pendingStoragePermission = false;
        if (PermissionUtil.checkStoragePermission(object.activityRef.get()))
            object.downloadVCard();
        else {
            object.pendingStoragePermission = true;
            PermissionUtil.askStorageStatePermission((BaseActivity) object.activityRef.get());
            // Sets isActivityPerformed before the system permission dialog takes the foreground,
            // the same as before every other screen switch in this class.
            object.markActivityAsPerformed();
        }
    }

    /*
     * 0 - Work
     * 1 - Home
     *
     */
    static void openMapForAddress(ColleagueProfileView object, int location, String mName) {

        // Both coordinates start as "0.0". If the geocoder throws or finds nothing they stay
        // "0.0", which passes the non-empty check below, so the map intent is still sent with
        // coordinates 0,0.
        String defaultLattitude = "0.0";
        String defaultLongitude = "0.0";
        String searchQuery = "";
        // Picks the address entry whose type matches the chosen location ("WORK" for 0, "HOME" for
        // 1). A later match overwrites an earlier one.
        for (int i = 0; i < object.colleague.address.size(); i++) {
            String address = object.colleague.address.get(i).address;
            String addressType = object.colleague.address.get(i).addressType;
            if (location == 0 && addressType.equals("WORK"))
                searchQuery = address;
            else if (location == 1 && addressType.equals("HOME"))
                searchQuery = address;
        }
        if (searchQuery != null && searchQuery.trim().length() > 0) {

            Geocoder coder = new Geocoder(object.activityRef.get(), Locale.getDefault());

            List<android.location.Address> mAddressList = null;
            try {
                // Asks Geocoder for at most one match for the address text. Only the first
                // result's latitude and longitude are used.
                mAddressList = coder.getFromLocationName(searchQuery, 1);
                if (!mAddressList.isEmpty()) {
                    android.location.Address location1 = mAddressList.get(0);
                    defaultLattitude = location1.getLatitude() + "";
                    defaultLongitude = location1.getLongitude() + "";
                }
            } catch (IOException e) {
                // An IOException from the geocoder is only printed, and the "0.0" defaults stay in
                // place.
                e.printStackTrace();
            }

            if (defaultLattitude.trim().length() > 0 && defaultLongitude.trim().length() > 0) {
                double latitude = Double.parseDouble(defaultLattitude);
                double longitude = Double.parseDouble(defaultLongitude);
                // Builds a geo URI with a labelled query. For example, latitude 12.5, longitude
                // 77.25 and name Ann give "geo:12.5,77.25?q=12.5%2C77.25(Ann)", because Uri.encode
                // escapes the comma and leaves the parentheses alone.
                String geoUri = "geo:" + latitude + "," + longitude + "?q=" + Uri.encode(latitude + "," + longitude + "(" + mName + ")");

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(geoUri));

                // Goes through this class's startActivity override, which marks the activity as
                // performed before launching the map app.
                object.startActivity(intent);

            } else {
                Message msgObj = object.mHandler.obtainMessage(-1, 0, 0, object.getString(R.string.address_not_available));
                object.mHandler.sendMessage(msgObj);
            }
        } else {
            // When no address of the chosen type exists, the "address not available" text is
            // posted to mHandler with what -1.
            Message msgObj = object.mHandler.obtainMessage(-1, 0, 0, object.getString(R.string.address_not_available));
            object.mHandler.sendMessage(msgObj);
        }
    }

    /**
     * Shows the recognition tab (currentTab 4). It reuses the fragment already added under its tag
     * if there is one, passes it the colleague id, and replaces the container with a back-stack
     * entry.
     */
    private void showAwardsTab(int position) {
        currentTab = 4;
        Bundle bundle = new Bundle();
        bundle.putString("colleagueId", ((MModel) colleague).id);

        ColleagueAwardsListViewFragment profileReceivedAwardsFragment;
        if (getSupportFragmentManager().findFragmentByTag(ColleagueAwardsListViewFragment.TAG) != null)
            profileReceivedAwardsFragment = (ColleagueAwardsListViewFragment) getSupportFragmentManager().findFragmentByTag(ColleagueAwardsListViewFragment.TAG);
        else
            profileReceivedAwardsFragment = new ColleagueAwardsListViewFragment();

        if (profileReceivedAwardsFragment != null) {
            profileReceivedAwardsFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, profileReceivedAwardsFragment, ColleagueAwardsListViewFragment.TAG)
                    .addToBackStack(ColleagueAwardsListViewFragment.TAG)
                    .commit();
            // Called after currentTab is set to 4, so the header picks up
            // ConfigurationCache.RecognitionPluralName as its title.
            updateHeader(false);
            selectedTabIndex = position - 1;
            // The collapsing profile area is hidden for every tab except info. showInfoTab shows
            // it again.
            findViewById(R.id.collapsing_toolbar).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the info tab (currentTab 1). handleBack returns here from every other tab. It is the
     * only tab that shows the collapsing toolbar again and expands the app bar with animation.
     */
    private void showInfoTab() {
        currentTab = 1;
        Bundle bundle = new Bundle();
        bundle.putString("colleagueId", ((MModel) colleague).id);

        ColleagueInfoFragment profileInfoFragment;
        if (getSupportFragmentManager().findFragmentByTag(ColleagueInfoFragment.TAG) != null)
            profileInfoFragment = (ColleagueInfoFragment) getSupportFragmentManager().findFragmentByTag(ColleagueInfoFragment.TAG);
        else
            profileInfoFragment = new ColleagueInfoFragment();

        if (profileInfoFragment != null) {
            profileInfoFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, profileInfoFragment, ColleagueInfoFragment.TAG)
                    .addToBackStack(ColleagueInfoFragment.TAG)
                    .commit();
            updateHeader(false);
            // The info row is always the first tab row, so its highlight index is always 0.
            selectedTabIndex = 0;
            findViewById(R.id.collapsing_toolbar).setVisibility(View.VISIBLE);
            ((AppBarLayout) findViewById(R.id.appBar)).setExpanded(true, true);
        }
    }

    /**
     * Shows the learns tab (currentTab 5). Unlike the other tabs it adds no back-stack entry, and
     * it also hides the gamification and loader layouts.
     */
    private void showLearnsTab(int position) {
        currentTab = 5;
        Bundle bundle = new Bundle();
        bundle.putString("colleagueId", ((MModel) colleague).id);

        ColleagueLearnFragment profileInfoFragment;
        if (getSupportFragmentManager().findFragmentByTag("ColleagueLearnFragment") != null)
            profileInfoFragment = (ColleagueLearnFragment) getSupportFragmentManager().findFragmentByTag("ColleagueLearnFragment");
        else
            profileInfoFragment = new ColleagueLearnFragment();

        profileInfoFragment = new ColleagueLearnFragment();
        profileInfoFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved. The tag "ColleagueLearnFragment" is the one getLearnFragment looks up.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, profileInfoFragment, "ColleagueLearnFragment")
                .commitAllowingStateLoss();
        updateHeader(false);
        this.selectedTabIndex = position - 1;
        findViewById(R.id.collapsing_toolbar).setVisibility(View.GONE);
        findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
        findViewById(R.id.loader_layout).setVisibility(View.GONE);
    }

    /**
     * Requests the colleague's vCard as a file named after the colleague and shows the toolbar
     * loader. The DownloadTransaction has request type 284 and this activity as listener, so the
     * result comes back in onFileHandled.
     */
    private void downloadVCard() {
        headerBar.showProgressLoaderInUI();
        String vCardPath = FileUtility.getFilePath(Constants.SYNCABLE_FILE_CARD);
        // Example: a colleague named "Ann Lee" is saved as "Ann Lee.vcf" under the syncable card
        // folder.
        String fileName = colleague.name + ".vcf";

        MFile mFile = new MFile(vCardPath, fileName, "", "", "", "", "", "", "", "", "", "", "", "", "0", "", "", "N", "N", "N", "", "");
        String[] downloadDetails = new String[2];
        boolean[] downloadFlags = new boolean[6];
        downloadFlags[0] = false;
        downloadFlags[1] = false;
        downloadFlags[2] = true;
        downloadFlags[3] = false;
        downloadFlags[4] = false;
        downloadFlags[5] = true;
        // downloadDetails is passed empty. The six flags are passed exactly as set above, in that
        // order.
        DownloadTransaction downloadTransaction = new DownloadTransaction(284, downloadDetails, this, mFile, downloadFlags);
        RequestUtility.downloadVCard(downloadTransaction, ((MModel) colleague).id, mFile);
    }

    /**
     * Returns the recognition fragment by tag, or null if that tab was never opened.
     */
    private Fragment getAwardsFragment() {
        return getSupportFragmentManager().findFragmentByTag(ColleagueAwardsListViewFragment.TAG);
    }

    /**
     * Returns the learns fragment by its literal tag, or null if that tab was never opened.
     * handleBack calls this without a null check, so it is only reached while currentTab is 5.
     */
    private ColleagueLearnFragment getLearnFragment() {
        return (ColleagueLearnFragment) getSupportFragmentManager().findFragmentByTag("ColleagueLearnFragment");
    }

    /**
     * Returns the timeline fragment by tag, or null if it was never opened. Most forwarding
     * methods here check for null before using it.
     */
    private Fragment getWallFragment() {
        return getSupportFragmentManager().findFragmentByTag(ColleagueWallFragment.TAG);
    }

    /**
     * Shows or hides the presence badge on the main photo. The argument is a View visibility
     * value, and it is applied only when chat is enabled. On the viewer's own SelfProfileView the
     * badge is always hidden, and for a non-circular photo the photo's margins are adjusted
     * instead.
     */
    private void updatePresenceIcon(int isMobile) {
        ImageView presence_bottom_imageview = findViewById(R.id.presence_bottom_imageview);
        SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        // The viewer's own presence, "Offline" by default. An offline viewer sees no presence
        // badge for anyone.
        String providedPresence = sharedPreferences.getString("self_presence", "Offline");
        if (Utility.getFelixID(activityRef.get()).equalsIgnoreCase(((MModel) colleague).id) && activityRef.get() instanceof SelfProfileView) {
            presence_bottom_imageview.setVisibility(View.GONE);
            // Photo shape 2 is the circular shape, as bindHeader shows by rounding the image as a
            // circle. Only other shapes need the square margins here.
            if (Utility.getPhotoShape(activityRef.get()) != 2) {
                ImageView profileImage = findViewById(R.id.profile_image1);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) profileImage.getLayoutParams();
                lp.setMargins(0, (int) getResources().getDimension(R.dimen.margin_top_square), (int) getResources().getDimension(R.dimen.margin_right_square), 0);
                profileImage.setLayoutParams(lp);
            }
        } else {
            if (!providedPresence.equalsIgnoreCase("Offline") && Utility.canShowPresence(colleague)) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) presence_bottom_imageview.getLayoutParams();
                // Circular photos use different badge offsets depending on whether the colleague
                // has the default photo. Square photos use one fixed offset.
                if (Utility.getPhotoShape(activityRef.get()) == 2) {
                    if (this.colleague.hasDefaultPhoto)
                        lp.setMargins((int) getResources().getDimension(R.dimen.margin_left_circle_for_default_photo), (int) getResources().getDimension(R.dimen.margin_top_circle), 0, 0);
                    else
                        lp.setMargins((int) getResources().getDimension(R.dimen.margin_left_circle), (int) getResources().getDimension(R.dimen.margin_top_circle), 0, 0);
                } else {
                    lp.setMargins((int) getResources().getDimension(R.dimen.margin_left_square), (int) getResources().getDimension(R.dimen.margin_top_square_for_presence), 0, 0);
                }
                presence_bottom_imageview.setLayoutParams(lp);
                if (AppManager.isMangoChat)
                    presence_bottom_imageview.setVisibility(isMobile);
                else
                    presence_bottom_imageview.setVisibility(View.GONE);

                presence_bottom_imageview.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
            } else {
                presence_bottom_imageview.setVisibility(View.GONE);
            }
            // On a screen that is not the self view but shows the viewer's own id, the presence
            // icon is always refreshed from the user's status.
            if (Utility.getFelixID(activityRef.get()).equalsIgnoreCase(((MModel) colleague).id)) {
                presence_bottom_imageview.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
            }
        }
    }

    /**
     * Fills the drawer header with the colleague's name and photo, and hides the last-active time
     * and the presence badge. It returns at once when there is no colleague yet.
     */
    private void bindHeader(SimpleDraweeView profile_image) {
        if (this.colleague == null)
            return;

        TextView name = headerView.findViewById(R.id.project_name);
        name.setText(colleague.name);
        headerView.findViewById(R.id.last_active_time).setVisibility(View.GONE);

        // Image
        profile_image.setVisibility(View.VISIBLE);

        // Photo shape 2 rounds the image as a circle. If the hierarchy has no rounding parameters,
        // the image is left as it is.
        if (Utility.getPhotoShape(activityRef.get()) == 2) {
            RoundingParams mRoundingParams = profile_image.getHierarchy().getRoundingParams();
            if (mRoundingParams != null) {
                mRoundingParams.setRoundAsCircle(true);
                profile_image.getHierarchy().setRoundingParams(mRoundingParams);
            }
        }
        // A colour is picked only once and stored on the colleague, so the default avatar keeps
        // the same colour each time the header is bound again.
        if (this.colleague.bgColor == 0) {
            this.colleague.bgColor = UiUtility.getNextColor();
        }

        // The value passed to the placeholder builder is 110 dp in pixels, so the letter avatar
        // fits the header size. The main photo uses 100 dp instead.
        int color = UiUtility.dpToPx(activityRef.get(), 110);
        profile_image.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activityRef.get(), colleague, color));
        if (!this.colleague.hasDefaultPhoto) {
            if (this.colleague.imageUrl != null) {
                // Spaces in the image URL are encoded before parsing. For example, ".../a b.png"
                // becomes ".../a%20b.png".
                String uri = this.colleague.imageUrl.replaceAll(" ", "%20");
                profile_image.setImageURI(Uri.parse(uri));
            } else
                profile_image.setImageURI(Uri.EMPTY);
        } else
            profile_image.setImageURI(Uri.EMPTY);
        headerView.findViewById(R.id.presence_bottom_imageview).setVisibility(View.GONE);
    }

    /**
     * Opens the compose screen for a one-to-one chat with the colleague. If the colleague has a
     * conversation id that is not in the cache, a chat between the viewer and the colleague is
     * added to the cache first.
     */
    private void openChat() {

        MConversation mConversation = null;
        Intent chatIntent = new Intent(activityRef.get(), MAComposeScreen.class);

        if (colleague.conversationId != null && colleague.conversationId.trim().length() != 0) {
            mConversation = Cache.getConversation(colleague.conversationId);
            if (mConversation == null) {
                mConversation = Cache.getInstance().addChat(colleague.conversationId, new String[]{Utility.getFelixID(activityRef.get()), ((MModel) colleague).id});
            }
        }

        chatIntent.putExtra("conv_id", colleague.conversationId);
        chatIntent.putExtra("colleague_felix_id", ((MModel) colleague).id);
        chatIntent.putExtra("isNewConversation", false);
        chatIntent.putExtra("fromInfo", true);

        // FROM_NOTIFICATION is sent only when the conversation is cached and not stale. When the
        // colleague has no conversation id, it is never sent.
        if (mConversation != null && !mConversation.isDataStale)
            chatIntent.putExtra("FROM_NOTIFICATION", true);

        markActivityAsPerformed();

        // Request code 13 results are passed to the timeline fragment in onActivityResult.
        startActivityForResult(chatIntent, 13);

    }

    /**
     * Opens the share screen to write on the colleague's wall, using share value 203 and the
     * static felixId that onResume keeps pointed at this profile.
     */
    private void openShareScreen() {

        Intent distIntent = new Intent(activityRef.get(), ShareScreen.class);
        distIntent.putExtra("shareValue", 203);
        distIntent.putExtra("felixId", felixId);
        markActivityAsPerformed();
        startActivityForResult(distIntent, 13);
    }

    /**
     * Rebuilds the toolbar and the profile summary. It sets the title for the current tab, the
     * designation and location lines and the gamification figures, then re-adds the action
     * buttons. isEdit only chooses between the check icon and the pencil icon on the edit button.
     */
    private void updateHeader(boolean isEdit) {
        headerBar.removeAllActionViews();

        if (activityRef != null && activityRef.get() != null) {


            // The "profile" title appears only when the viewer's own id is shown on
            // SelfProfileView. Otherwise the title starts blank, and tabs 2 to 5 overwrite it
            // below.
            if (colleague != null && Utility.getFelixID(activityRef.get()).equalsIgnoreCase(((MModel) colleague).id) && activityRef.get() instanceof SelfProfileView) {
                headerBar.setActivityName(getString(R.string.str_profile), activityRef.get(), true);
                setUserName();
            } else {
                headerBar.setActivityName("", activityRef.get(), true);
                setUserName();
            }


        }

        if (currentTab == 2) {
            headerBar.setActivityName(getString(R.string.str_timeline), activityRef.get(), true);
            if (Utility.isServerVersion13_2(activityRef.get())) {
                // The timeline filter button appears only on servers at version 13.2 or later. Its
                // clicks open the filter dialog in onClick.
                headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, this);
            }

        } else if (currentTab == 3)
            headerBar.setActivityName(getString(R.string.tab_badges_str), activityRef.get(), true);
        else if (currentTab == 5) {
            headerBar.setActivityName(ConfigurationCache.LearnsLabel, activityRef.get(), true);

        } else if (currentTab == 4) {
            if (activityRef != null)
                headerBar.setActivityName(ConfigurationCache.RecognitionPluralName, activityRef.get(), true);
        }
        if (colleague.title != null && !colleague.title.isEmpty()) {
            designationText.setText(colleague.title);
            designationText.setVisibility(View.VISIBLE);
        } else
            designationText.setVisibility(View.GONE);

        if (colleague.location != null && !colleague.location.isEmpty()) {
            locationText.setText(colleague.location);
            locationText.setVisibility(View.VISIBLE);
        } else
            locationText.setVisibility(View.GONE);

        if (AppManager.isGamification && !Engage.isGuestUser) {

            // Colleagues of type N, D or G never show level or points. The check ignores case.
            if (colleague.userType != null && (colleague.userType.equalsIgnoreCase("N") || colleague.userType.equalsIgnoreCase("D") || colleague.userType.equalsIgnoreCase("G"))) {
                findViewById(R.id.level_layout).setVisibility(View.GONE);
                findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
            } else {
                // Example: currentPoints "40" and pointsToClearNextLevel "100" show "40/100 ". If
                // either value is missing or empty, the text is cleared.
                if (colleague.currentPoints != null && colleague.pointsToClearNextLevel != null && colleague.currentPoints.length() > 0 && colleague.pointsToClearNextLevel.length() > 0) {
                    String totalScore = colleague.currentPoints + "/";
                    totalScore += colleague.pointsToClearNextLevel + " ";


                    totalScoreText.setText(totalScore);

                } else {
                    totalScoreText.setText("");
                }
                String currentLevel = "Level " + colleague.currentLevel;
                String totalPoints = "Total Points:" + colleague.TotalPoints;
                currentLevelText.setText(currentLevel);
                totalPointsText.setText(totalPoints);
                findViewById(R.id.progressbar_layout).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.level_layout).setVisibility(View.GONE);
            findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
        }
        int l_ServerVersion12_6;
        // Compares the stored server version with "12.6". A result above -1 sets the flag that
        // allows the edit button. If no version is stored, the default "0.0" is compared.
        int k_ServerVersion = PreferenceHtmlUtils.compareStoredString(PulsePreferencesUtility.INSTANCE, activityRef.get(), "mangoapps_current_version", "0.0", "12.6");
        if (k_ServerVersion > -1) {
            l_ServerVersion12_6 = 1;
        } else {
            l_ServerVersion12_6 = 0;
        }
        // G-type colleagues, the viewer's own profile and guest viewers get the menu button. The
        // edit button is added only on the info tab of the viewer's own profile on 12.6+ servers.
        if ((colleague.userType != null && colleague.userType.equalsIgnoreCase("G")) || Utility.getFelixID(activityRef.get()).equalsIgnoreCase(((MModel) colleague).id) || Engage.isGuestUser) {
            if (currentTab == 1 && Utility.getFelixID(activityRef.get()).equals(((MModel) colleague).id) && l_ServerVersion12_6 != 0) {
                headerBar.setTextAwesomeButtonAction(R.drawable.edit_bg, isEdit ? R.string.far_fa_check : R.string.far_fa_pencil_alt, this);
            }
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, this);
        } else if (colleague.userType == null || (!colleague.userType.equalsIgnoreCase("N") && !colleague.userType.equalsIgnoreCase("D"))) {
            if (currentTab == 1 && Utility.getFelixID(activityRef.get()).equals(((MModel) colleague).id) && l_ServerVersion12_6 != 0) {
                headerBar.setTextAwesomeButtonAction(R.drawable.edit_bg, isEdit ? R.string.far_fa_check : R.string.far_fa_pencil_alt, this);
            }
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, this);
        }

    }

    /**
     * Reloads the upload-photo and rename permissions from preferences, both defaulting to true.
     * UIStale and updateColleagueHeaderDetails call it after profile data changes.
     */
    private void loadProfilePermissions() {
        SharedPreferences mSharedPreferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        canUploadPhoto = mSharedPreferences.getBoolean("can_upload_photo", true);

        allowNameChange = mSharedPreferences.getBoolean("allow_name_change", true);

    }

    /**
     * Rebuilds the drawer list: the header, then the tab rows in a fixed order. onItemClick
     * depends on that order, because it maps list positions (header = 0) back to tabs.
     */
    private void populateOptionsList() {

        tabIcons.clear();
        tabLabels.clear();

        // The header is removed before being added again, so opening the drawer several times
        // never stacks more than one header row.
        if (optionsList.getHeaderViewsCount() != 0)
            optionsList.removeHeaderView(headerView);
        if (headerView != null)
            optionsList.addHeaderView(headerView);
        else {
            bindHeader(headerProfileImage);
            optionsList.addHeaderView(headerView);
        }

        int p = selectedTabIndex;

        tabIcons.add(R.string.far_fa_info_circle);
        tabLabels.add(getString(R.string.info_str));
        String timelineText = getString(R.string.str_timeline);
        // Timeline appears for every non-guest viewer. A guest sees it only on their own
        // SelfProfileView.
        if (Engage.isGuestUser && Utility.getFelixID(activityRef.get()).equalsIgnoreCase(((MModel) colleague).id) && activityRef.get() instanceof SelfProfileView) {
            tabIcons.add(R.string.far_fa_comments);
            tabLabels.add(timelineText);
        } else if (!Engage.isGuestUser) {
            tabIcons.add(R.string.far_fa_comments);
            tabLabels.add(timelineText);
        }
        // Badges need gamification, and either a colleague whose type is known and not G, or a
        // non-guest viewer looking at their own profile. The braceless if nests the gamification
        // check inside this condition.
        if ((colleague != null && colleague.userType != null && !colleague.userType.equals("G")) || (colleague != null && Engage.felixId.equalsIgnoreCase(((MModel) colleague).id) && !Engage.isGuestUser))
            if (AppManager.isGamification) {
                tabIcons.add(R.string.far_fa_award);
                tabLabels.add(getString(R.string.tab_badges_str));
            }

        // On 13.0+ servers, recognition is always listed when the awards feature is on. When it is
        // off, it is listed only for G-type colleagues.
        if (Utility.isServerVersion13_00(activityRef.get())) {
            if (!AppManager.isMangoAwards) {
                if (colleague != null && colleague.userType != null && colleague.userType.equals("G")) {
                    tabIcons.add(R.string.far_fa_trophy);
                    tabLabels.add(ConfigurationCache.RecognitionPluralName);
                }
            } else {
                tabIcons.add(R.string.far_fa_trophy);
                tabLabels.add(ConfigurationCache.RecognitionPluralName);

            }
        }
        // Learns needs a 14.3+ server with both the learns feature and LMS enabled.
        if (Utility.isServerVersion14_3(activityRef.get())) {
            if (AppManager.isMangoLearns && Constants.isLMSEnable) {
                tabIcons.add(R.string.far_fa_book_reader);
                tabLabels.add(ConfigurationCache.LearnsLabel);

            }
        }

        // p marks which row the adapter highlights, taken from selectedTabIndex.
        RHSCustomOptionAdapter rhsCustomOptionAdapter = new RHSCustomOptionAdapter(tabLabels, tabIcons, p, activityRef.get());

        optionsList.setAdapter(rhsCustomOptionAdapter);
    }

    /**
     * Re-runs the timeline fragment's refresh after a filter change, so it reloads with the new
     * wallFilterPosition. Nothing happens if the timeline was never opened.
     */
    private void createViews() {

        if (getSupportFragmentManager().findFragmentByTag(ColleagueWallFragment.TAG) != null) {
            ColleagueWallFragment colleagueWallFragment = (ColleagueWallFragment) getSupportFragmentManager().findFragmentByTag(ColleagueWallFragment.TAG);
            if (colleagueWallFragment != null)
                colleagueWallFragment.onRefresh();
        }
    }

    /**
     * Back handling. On learns with "view all" open, back returns to the pager. From tabs 2 to 5
     * it returns to info. On info it closes an open drawer first, and otherwise finishes after
     * restoring the landing page index.
     */
    private void handleBack() {
        if (currentTab == 5) {
            // Reached only when currentTab is 5, which is set only by showLearnsTab, so the learns
            // fragment has been added.
            if (getLearnFragment().isViewAllShown()) {
                getLearnFragment().showViewPager();
                updateHeader(false);
            } else {
                currentTab = 1;
                showInfoTab();
            }
        } else if (currentTab == 2) {
            currentTab = 1;
            showInfoTab();
        } else if (currentTab == 3) {
            currentTab = 1;
            showInfoTab();
        } else if (currentTab == 4) {
            currentTab = 1;
            showInfoTab();
        } else if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else {
            markActivityAsPerformed();
            setLandingPageIndexIfRequired();
            finish();
        }
    }

    /**
     * Opens the share screen in direct-message mode with only this colleague selected. Guest
     * viewers get a "not authorized" toast instead.
     */
    private void sendDirectMessage() {
        Intent shareIntent = new Intent(activityRef.get(), ShareScreen.class);
        if (Engage.isGuestUser) {
            MAToast.makeText(activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
            return;
        }
        shareIntent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
        shareIntent.putExtra("felixId", felixId);
        shareIntent.putExtra("isDirectMessage", true);
        // Replaces the shared Cache.selectionMap with a new map, so choices from earlier
        // selections do not carry over.
        Cache.selectionMap = new HashMap<>();
        Cache.selectionMap.put(((MModel) colleague).id, colleague);
        markActivityAsPerformed();
        startActivityForResult(shareIntent, 13);
    }

    /**
     * Only screens opened from the menu drawer reset the drawer's selected index to the saved
     * landing page, default Constants.DEFAULT_MODEL_POSITION.
     */
    private void setLandingPageIndexIfRequired() {
        if (getIntent() != null && getIntent().hasExtra("from_menu_drawer"))
            MenuDrawer.setSelectedIndex(PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
    }

    /**
     * Opens a date-only picker for the start of the wall date range, starting from fromDate or
     * from now while it is 0. Future dates are blocked.
     */
    public static void showFromDatePicker(ColleagueProfileView object, View view) {

        SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(object.activityRef.get().getSupportFragmentManager());

        FromDateSetListener listener = new FromDateSetListener(object, view);

        builder.setListener(listener);

        builder.setInitialDate(new Date(object.fromDate == 0 ? System.currentTimeMillis() : object.fromDate));


        builder.setMaxDate(new Date(System.currentTimeMillis()));

        builder.setShowDateOnly(true);

        SlideDateTimePicker slideDateTimePicker = builder.build();
        slideDateTimePicker.show();

    }

    /**
     * Applies the date range from the dialog. The order check runs only when the two shown texts
     * differ, so equal texts (one day) are always accepted. When the from day is after the to day,
     * a toast is shown and the dialog stays open.
     */
    public static void applyDateRange(ColleagueProfileView object, View view, DialogInterface dialog, View buttonView) {
        Date dateFromTime = new Date(object.fromDate);
        Date dateToTime = new Date(object.toDate);
        if (!((TextView) view.findViewById(R.id.from_text_view)).getText().equals(((TextView) view.findViewById(R.id.to_text_view)).getText())) {
            if (dateFromTime.after(dateToTime)) {
                MAToast.makeText(object.activityRef.get(), object.getString(R.string.str_fromtodate_error), Toast.LENGTH_SHORT);
                return;
            }
        }
        dialog.dismiss();

        // 3 is the date-range filter, so the next filter dialog puts its checkmark on the
        // date-range row.
        object.wallFilterPosition = 3;
        object.createViews();
    }

    /**
     * Download cancel, failure and success callbacks only log. The share itself is driven by
     * onFileHandled.
     */
    @Override
    public void OnDownloadCancel() {
        Log.d("ColleagueProfileView", "OnDownloadCancel : BEGIN");
    }

    @Override
    public void OnDownloadFailure(String url) {
        Log.d("ColleagueProfileView", "OnDownloadFailure : BEGIN");
    }

    @Override
    public void OnDownloadSuccess() {
        Log.d("ColleagueProfileView", "OnDownloadSuccess : BEGIN");
    }

    /**
     * Handles stale-UI notices by request type. Six timeline-related types are sent to the wall
     * fragment. Type 135 reloads the profile data, permissions and listeners. Anything else goes
     * to the base class.
     */
    @Override
    public void UIStale(int requestType) {

        if (requestType == 203 || requestType == 8 || requestType == 216 || requestType == 44
                || requestType == 403 || requestType == 343) {
            Fragment fragment = getWallFragment();
            if (fragment != null && fragment instanceof ColleagueWallFragment) {
                ((ColleagueWallFragment) fragment).UIStale(requestType);
            }
        } else if (requestType == 135) {
            setData();
            loadProfilePermissions();
            setListeners();
        } else
            super.UIStale(requestType);

    }

    /**
     * Returns the info fragment by tag, or null before showInfoTab has added it.
     */
    public Fragment getInfoFragment() {
        return getSupportFragmentManager().findFragmentByTag(ColleagueInfoFragment.TAG);
    }

    /**
     * Handles pushes for this screen. A map with an error code shows its text. Push types 1 to 5
     * post a feed update with that push type as arg1, which handleUI sends to the timeline. Type 8
     * is a presence change, and it refreshes the info fragment only when it comes from this
     * colleague.
     */
    @Override
    public void gotPush(HashMap hm_p) {
        Log.e("ColleagueProfileView", "hm " + hm_p);
        int pushType;
        if ((hm_p != null) && (hm_p.size() > 0)) {
            // Only the four listed codes show the "text" entry. Any other code is ignored without
            // a message.
            if (hm_p.containsKey("code")) {

                String error_msg;
                if (((error_msg = (String) hm_p.get("code")) != null)
                        && (error_msg.equals("MSSUB_001")
                        || error_msg.equals("MSSUB_002")
                        || error_msg.equals("ERR_001")
                        || error_msg.equals("ERR_002")
                )) {
                    String errorText = (String) hm_p.get("text");

                    Message msgObj = mHandler.obtainMessage(-1, 1, 1, errorText);
                    mHandler.sendMessage(msgObj);
                }

            } else {
                if ((hm_p.size() > 0) && hm_p.containsKey("pushType") && (hm_p.get("pushType") != null)) {
                    switch ((pushType = ((Integer) hm_p.get("pushType")).intValue())) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:

                            String feedId = null;

                            if (hm_p.get("feedId") != null)
                                feedId = CacheIntentUtils.appendMapValue(hm_p, "feedId", new StringBuilder(""));

                            // arg1 carries the push type (1 to 5), which is among the arg1 values
                            // handleUI sends to the timeline fragment. arg2 is 3 and obj is the
                            // feed id, or null when the push had none.
                            Message msgObj = mHandler.obtainMessage(1, pushType, 3, feedId);
                            mHandler.sendMessage(msgObj);

                            break;

                        case 8:
                            String felixIdOfPresenceUpdator = CacheIntentUtils.appendMapValue(hm_p, "from", new StringBuilder(""));

                            // Example: {pushType=8, from=<this colleague's id>} posts arg1 -139,
                            // and handleUI then calls updateUIonPush on the info fragment. A
                            // presence push from anyone else is dropped.
                            if (colleague != null && ((MModel) colleague).id.equals(felixIdOfPresenceUpdator)) {
                                Message msgObj1 = mHandler.obtainMessage(1, -139, -139);
                                mHandler.sendMessage(msgObj1);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Toggles following the colleague. It queues a GET with request type 15 to the follow or
     * unfollow endpoint. Without waiting for the reply it flips IAmFollowing, updates the
     * colleagues cache and the local users table, and redraws the follow button and presence
     * badge. It does nothing when offline, and guest viewers get a toast.
     */
    public void handleFollowUnfollow() {
        if (Utility.isNetworkAvailable(activityRef.get())) {
            if (Engage.isGuestUser) {
                MAToast.makeText(activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
                return;
            }
            String[] params = new String[3];
            params[0] = Engage.sessionId;
            params[1] = ((MModel) colleague).id;
            // params[2] is the new follow state. "Y" follows, and it changes to "N" below when the
            // viewer already follows the colleague.
            params[2] = "Y";
            String url = "https://" + Engage.domain + "." + Engage.url + "/follow?follower_id=" + ((MModel) colleague).id;


            if (this.colleague.IAmFollowing != null && this.colleague.IAmFollowing.equals("Y")) {


                params[2] = "N";
                url = "https://" + Engage.domain + "." + Engage.url + "/unfollow?follower_id=" + ((MModel) colleague).id;
            }


            // The request goes on the transaction queue with this activity as the cache listener,
            // so failures come back through cacheModified case 15.
            Transaction t1 = new Transaction(1,
                    "GET", url, Utility.getCookie(), 15,
                    params, Cache.responseHandler, (ICacheModifiedListener) activityRef.get(),
                    null, 1);
            TransactionQManager.getInstance().addRoRToQueue(t1);

            int iconResourceId;
            String followTextName;
            boolean showPresence;
            if (params[2].trim().equals("Y"))
                this.colleague.IAmFollowing = "Y";
            else
                this.colleague.IAmFollowing = "N";

            // Following adds the colleague to the colleagues list and re-sorts it by presence.
            // Unfollowing removes the cached entry and updates its following flag in the database.
            if (this.colleague.IAmFollowing.equals("Y")) {
                MAColleaguesCache.addColleague(this.colleague);
                Cache.sortColleaguesByPresence(MAColleaguesCache.colleaguesList);
                iconResourceId = R.drawable.following;
                followTextName = EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.following_txt);
                showPresence = true;

            } else {
                MModel colleague = MAColleaguesCache.getColleague(((MModel) this.colleague).id);
                if (colleague != null) {
                    MAColleaguesCache.colleaguesList.remove(colleague);
                    SQLiteDatabase _db = new DBManager(EngageApp.baseAppIntsance.get().getApplicationContext()).getWritableDatabase();
                    UsersTable.updateUserIMFollowingFlag(_db, colleague.id);
                    _db.close();
                }

                iconResourceId = R.drawable.follow;
                followTextName = EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.follow_txt);
                showPresence = false;
            }
            ColleagueInfoFragment infoFragment = (ColleagueInfoFragment) getInfoFragment();
            if (infoFragment != null)
                infoFragment.updateFollowIcon(false);
            // App type 7 never shows the presence badge. Other app types show it only while
            // following.
            if (EngageApp.getAppType() != 7) {
                if (showPresence)
                    updatePresenceIcon(View.VISIBLE);
                else
                    updatePresenceIcon(View.GONE);
            } else {
                findViewById(R.id.presence_bottom_imageview).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.follow)).setText(followTextName);
            ((TextView) findViewById(R.id.follow)).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(activityRef.get(), iconResourceId),
                    null, null, null);
            ((TextView) findViewById(R.id.follow)).setCompoundDrawablePadding(10);
            // For G-type colleagues, the follow button is replaced by the guest label without an
            // icon, whatever the follow state.
            if (colleague != null) {
                if (colleague.userType != null) {
                    if (colleague.userType.equalsIgnoreCase("G")) {
                        findViewById(R.id.follow).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.follow)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_guest)));
                        ((TextView) findViewById(R.id.follow)).setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                null);
                    }
                }
            }
        }
    }

    /**
     * Runs messages posted to mHandler. what 1 carries a finished request or push type in arg1 and
     * sends it to the fragment that owns that type. what 2 covers the timeline and awards cases
     * and the toolbar loader. Types not handled under what 1 go to the base class.
     */
    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {
            case 1:
                // -139 is the presence marker posted by gotPush. Only an info fragment whose view
                // exists is updated.
                if (msg.arg1 == -139) {

                    if (getSupportFragmentManager().findFragmentByTag(ColleagueInfoFragment.TAG) != null) {
                        ColleagueInfoFragment colleagueInfoFragment = (ColleagueInfoFragment) getSupportFragmentManager().findFragmentByTag(ColleagueInfoFragment.TAG);
                        if (colleagueInfoFragment != null)
                            if (colleagueInfoFragment.getView() != null) {
                                colleagueInfoFragment.updateUIonPush();
                            }
                    }
                } else if (msg.arg1 == 15) {
                    // arg2 4 comes from cacheModified case 15 with the grid model holding the
                    // follow icon and text. The button is redrawn only while it is visible and the
                    // model exists.
                    if (msg.arg2 == 4) {
                        BaseGridModel myCustomGridModel = (BaseGridModel) msg.obj;

                        if (findViewById(R.id.follow).getVisibility() == View.VISIBLE && myCustomGridModel != null) {

                            if (EngageApp.getAppType() != 7) {
                                if (myCustomGridModel.showUpdateIcon)
                                    updatePresenceIcon(View.VISIBLE);
                                else
                                    updatePresenceIcon(View.GONE);
                            } else {
                                findViewById(R.id.presence_bottom_imageview).setVisibility(View.GONE);
                            }
                            ((TextView) findViewById(R.id.follow)).setText(myCustomGridModel.displayName);
                            ((TextView) findViewById(R.id.follow)).setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(activityRef.get(), myCustomGridModel.iconResourceId),
                                    null, null, null);
                            ((TextView) findViewById(R.id.follow)).setCompoundDrawablePadding(10);
                        }
                    }
                    ColleagueInfoFragment infoFragment = (ColleagueInfoFragment) getInfoFragment();
                    if (infoFragment != null)
                        infoFragment.updateFollowIcon(false);

                } else if (msg.arg1 == 111 || msg.arg1 == 426 || msg.arg1 == 474 || msg.arg1 == 437) {
                    Fragment infoFragment = getInfoFragment();
                    if (infoFragment != null) {
                        if (infoFragment instanceof ColleagueInfoFragment)
                            ((ColleagueInfoFragment) infoFragment).handleUI(msg);
                        Fragment badgesFragmnet = getSupportFragmentManager().findFragmentByTag(BadgesListViewFragment.TAG);
                        if (badgesFragmnet instanceof BadgesListViewFragment) {
                            ((BadgesListViewFragment) badgesFragmnet).refreshBadges();
                        }
                    }
                } else if (msg.arg1 == 203 || msg.arg1 == 8 || msg.arg1 == 216 || msg.arg1 == 44
                        || msg.arg1 == 343 || msg.arg1 == 6 || msg.arg1 == 342 || msg.arg1 == 20
                        || msg.arg1 == 58 || msg.arg1 == 7 || msg.arg1 == 107 || msg.arg1 == 1
                        || msg.arg1 == 5 || msg.arg1 == 3 || msg.arg1 == 4 || msg.arg1 == 2
                        || msg.arg1 == 367 || msg.arg1 == 84 || msg.arg1 == 88 || msg.arg1 == 99) {
                    Fragment frament = getWallFragment();
                    if (frament != null && frament instanceof ColleagueWallFragment) {
                        ((ColleagueWallFragment) frament).handleUI(msg);

                    }
                } else if (msg.arg1 == 485) {

                    Fragment fragment = getAwardsFragment();
                    if (fragment != null && fragment instanceof ColleagueAwardsListViewFragment) {
                        ((ColleagueAwardsListViewFragment) fragment).handleUI(msg);
                    }
                } else if (msg.arg1 == 593 || msg.arg1 == 597 || msg.arg1 == 598 || msg.arg1 == 651) {

                    ColleagueLearnFragment fragment = getLearnFragment();
                    if (fragment != null) {
                        if (fragment.getView() != null) {
                            fragment.refreshLearn();
                        }
                    }
                } else if (msg.arg1 == 602) {
                    // For 602, arg2 4 is the error post from cacheModified, and its text, if any,
                    // is shown as a toast before the refresh.
                    if (msg.arg2 == 4 && msg.obj != null) {
                        MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT);
                    }
                    ColleagueLearnFragment fragment = getLearnFragment();
                    if (fragment != null) {
                        if (fragment.getView() != null) {
                            fragment.refreshLearn();
                        }
                    }
                } else if (msg.arg1 == 596) {

                    ColleagueLearnFragment fragment = getLearnFragment();
                    if (fragment != null) {
                        if (fragment.getView() != null) {
                            fragment.updateAllCourse();
                        }
                    }
                } else {
                    super.handleUI(msg);
                }
                break;

            case 2:
                // -149 only hides the toolbar progress loader, for example after the vCard request
                // has been started.
                if (msg.arg1 == -149) {
                    headerBar.hideProgressLoaderInUI();
                } else if (msg.arg1 == -203 || msg.arg1 == -131 || msg.arg1 == 403) {
                    Fragment frament = getWallFragment();
                    if (frament != null && frament instanceof ColleagueWallFragment) {
                        ((ColleagueWallFragment) frament).handleUI(msg);

                    }
                } else if (msg.arg1 == 485) {
                    Fragment fragment = getAwardsFragment();
                    if (fragment != null && fragment instanceof ColleagueAwardsListViewFragment) {
                        ((ColleagueAwardsListViewFragment) fragment).handleUI(msg);
                    }
                }
                break;
        }
    }

    /**
     * Sets the inherited isActivityPerformed flag. Each screen switch and finish in this class
     * calls it first.
     */
    public void markActivityAsPerformed() {
        isActivityPerformed = true;
    }

    /**
     * Sends results to the fragment that started the request: codes 13, 4 and 4000 go to the
     * timeline fragment, and 1515 and 300 go to the info fragment. The base class always sees the
     * result afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 13:
            case 4:
            case 4000:
                Fragment frament = getWallFragment();
                if (frament != null) {
                    if (frament instanceof ColleagueWallFragment)
                        frament.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 1515:
            case 300:
                Fragment infoFragment = getInfoFragment();
                if (infoFragment != null) {
                    if (infoFragment instanceof ColleagueInfoFragment)
                        infoFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles clicks for the toolbar, the profile buttons and the filter dialog rows. The toolbar
     * action button holds the drawable it was created with as its tag, which tells the edit,
     * filter and drawer-menu buttons apart.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.image_action_btn) {
            if (((Integer) view.getTag()) == R.drawable.edit_bg) {
                Fragment infoFragment = getInfoFragment();
                if (infoFragment != null) {
                    if (infoFragment instanceof ColleagueInfoFragment) {
                        // setEditMode returns the new edit state, so the header switches between
                        // the pencil and check icons to match.
                        boolean isEdit = ((ColleagueInfoFragment) infoFragment).setEditMode();
                        updateHeader(isEdit);
                    }
                }
            } else if (((Integer) view.getTag()) == R.drawable.feed_filter) {
                // The filter dialog reuses the task sort layout with new labels: row 0 "all", row
                // 1 "unwatch", row 2 "my mentioned", and a fourth row for a date range.
                int index = wallFilterPosition;
                sortDialog = new Dialog(this);
                sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sortDialog.setContentView(R.layout.task_sort_layout);
                if (sortDialog.getWindow() != null) {
                    sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                sortDialog.setCanceledOnTouchOutside(true);

                TextView mBySequence = sortDialog.findViewById(R.id.by_sequence);
                TextView mByPriority = sortDialog.findViewById(R.id.by_priority);
                TextView mByDueDate = sortDialog.findViewById(R.id.by_due_date);
                TextView dateByrangeText = sortDialog.findViewById(R.id.sort_by_desc);

                // The unwatch option appears only on the viewer's own timeline.
                if (!Utility.getFelixID(activityRef.get()).equals(((MModel) colleague).id))
                    mByPriority.setVisibility(View.GONE);

                mBySequence.setText(R.string.all);
                mByPriority.setText(R.string.unwatch);
                mByDueDate.setText(R.string.str_my_mentioned);
                dateByrangeText.setText(R.string.str_date_range);

                dateByrangeText.setVisibility(View.VISIBLE);

                mBySequence.setOnClickListener(ColleagueProfileView.this);
                mByPriority.setOnClickListener(ColleagueProfileView.this);
                mByDueDate.setOnClickListener(ColleagueProfileView.this);
                dateByrangeText.setOnClickListener(ColleagueProfileView.this);

                PressEffectHelper.attach(mBySequence);
                PressEffectHelper.attach(mByPriority);
                PressEffectHelper.attach(mByDueDate);
                PressEffectHelper.attach(dateByrangeText);

                TextView checkIndexView;

                // Example: wallFilterPosition 2 puts the checkmark on the "my mentioned" row. Any
                // value of 3 or more puts it on the date-range row.
                switch (index) {
                    case 0:
                        checkIndexView = mBySequence;
                        break;
                    case 1:
                        checkIndexView = mByPriority;
                        break;
                    case 2:
                        checkIndexView = mByDueDate;
                        break;
                    default:
                        checkIndexView = dateByrangeText;
                        break;
                }

                checkIndexView.setEms(8);
                checkIndexView.setCompoundDrawablePadding(4);
                checkIndexView.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        getResources().getDrawable(R.drawable.checkmark),
                        null);

                // Places the dialog's top-left corner at the tapped button's window position,
                // moved 5 px to the left.
                WindowManager.LayoutParams params = sortDialog.getWindow().getAttributes();
                int[] result = new int[2];
                view.getLocationInWindow(result);
                int x = result[0];
                int y = result[1];
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.x = x - 5;
                params.y = y;
                sortDialog.setOnDismissListener(dialog -> dialog.dismiss());


                sortDialog.show();

            } else {

                // Any other tag is the menu button. The drawer list is rebuilt first, so its
                // header and rows match the current state.
                if (drawerLayout != null) {
                    populateOptionsList();
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }

        } else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            // The title logo toggles the side menu when there is one. Otherwise it closes this
            // screen.
            if (mMenuDrawer != null) {
                mMenuDrawer.toggleMenu();
            } else {
                markActivityAsPerformed();
                finish();
            }

        } else if (id == R.id.chat_btn) {
            // Opened from a chat, the chat button just finishes, which leaves the user in that
            // chat instead of opening a second one.
            if (fromChat) {
                isActivityPerformed = true;
                ColleagueProfileView.this.finish();
            } else
                openChat();

        } else if (id == R.id.direct_msg_btn) {
            sendDirectMessage();

        } else if (id == R.id.write_on_wall_btn) {
            if (Engage.isGuestUser)
                MAToast.makeText(activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
            else
                openShareScreen();

        } else if (id == R.id.follow) {
            handleFollowUnfollow();

        } else if (id == R.id.profile_img) {

            if (colleague != null) {
                Dialog profilePicAlert = UiUtility.getProfilePicDialog(activityRef.get(), colleague);
                profilePicAlert.setCanceledOnTouchOutside(true);
                profilePicAlert.show();
            }

        } else if (id == R.id.by_sequence) {
            // Each filter row stores its position, closes the dialog and refreshes the timeline.
            wallFilterPosition = 0;
            sortDialog.dismiss();
            createViews();

        } else if (id == R.id.by_priority) {
            wallFilterPosition = 1;
            sortDialog.dismiss();
            createViews();

        } else if (id == R.id.by_due_date) {
            wallFilterPosition = 2;
            sortDialog.dismiss();
            createViews();

        } else if (id == R.id.sort_by_desc) {
            // Builds the date-range dialog. Its texts start from the stored bounds, its apply
            // button gets no listener here, and it cannot be cancelled by touching outside or
            // pressing back.
            sortDialog.dismiss();
            AlertDialog.Builder dateRangeDialog = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);

            dateRangeDialog.setTitle(R.string.str_date_range);

            View dateRangeView;
            dateRangeView = this.getLayoutInflater().inflate(R.layout.date_range_dialog_layout, null);

            dateRangeDialog.setView(dateRangeView);

            dateRangeDialog.setPositiveButton(getString(R.string.str_apply), null);

            dateRangeDialog.setNegativeButton(getString(R.string.cancel_txt), DateRangeCancelClickListener.INSTANCE);

            ((TextView) dateRangeView.findViewById(R.id.from_text_view)).setText(TimeUtility.formatTimeOfByUserDate(fromDate));
            ((TextView) dateRangeView.findViewById(R.id.to_text_view)).setText(TimeUtility.formatTimeOfByUserDate(toDate));

            final AlertDialog alertDialog = dateRangeDialog.create();

            // One watcher listens to both date texts. It gets the dialog and its view, so it can
            // react to either date changing.
            DateRangeTextWatcher watcher = new DateRangeTextWatcher(this, alertDialog, dateRangeView);
            ((TextView) dateRangeView.findViewById(R.id.to_text_view)).addTextChangedListener(watcher);
            ((TextView) dateRangeView.findViewById(R.id.from_text_view)).addTextChangedListener(watcher);

            // Tapping a date text opens the matching picker, which starts from the stored bound or
            // from now.
            dateRangeView.findViewById(R.id.from_text_view).setOnClickListener(v -> showFromDatePicker(ColleagueProfileView.this, v));
            dateRangeView.findViewById(R.id.to_text_view).setOnClickListener(v -> showToDatePicker(ColleagueProfileView.this, v));

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            // The show listener gets the dialog view, so the dialog's buttons can be wired once it
            // is on screen.
            ColleagueProfileShowListener colleagueProfileShowListener = new ColleagueProfileShowListener(ColleagueProfileView.this, dateRangeView);

            alertDialog.setOnShowListener(colleagueProfileShowListener);
            alertDialog.show();
        }

    }

    /**
     * Builds the screen. It reads the id and flags from the intent and picks the layout, then
     * finds the colleague (or makes a temporary one from a link and requests its office card). It
     * binds the views and header, lists the drawer tabs and opens the info tab. setData then
     * closes the screen for N-type users.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ColleagueProfileView", "onCreate() - " + Runtime.getRuntime().freeMemory());

        intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();

            // The static felixId is overwritten with the id of the profile being opened.
            // ID_FROM_LINK takes priority over felixId when both are present.
            felixId = bundle.getString("felixId");
            if (bundle.containsKey("ID_FROM_LINK"))
                felixId = bundle.getString("ID_FROM_LINK");
            // An id of "0" closes the screen at once, before any layout is set.
            if (felixId != null && felixId.equals("0")) {
                markActivityAsPerformed();
                finish();
                return;
            }
            if (bundle.containsKey("FROM_LINK"))
                this.isFromLink = bundle.getBoolean("FROM_LINK");
            if (bundle.containsKey("fromChat"))
                this.fromChat = bundle.getBoolean("fromChat");

            // Without bottom navigation, and when not opened from side navigation, the layout is
            // used directly. Otherwise it goes inside the side menu drawer. An intent without
            // extras gets the plain profile layout.
            if (!BaseActivity.isBottomNavigationOn && !intent.hasExtra("from_side_navigation"))
                setContentView(R.layout.colleague_profile_layout_navigation);
            else
                super.setMenuDrawer(R.layout.colleague_profile_layout_navigation);
        } else {
            setContentView(R.layout.colleague_profile_layout);
        }

        this.activityRef = new WeakReference<>(this);

        // setUser reads this.intent and the static felixId, so both are set before it runs.
        colleague = setUser();

        // Outside the link case, a missing user is replaced by a blank EngageUser with this id, so
        // the code after this never sees a null colleague.
        if (colleague == null && !isFromLink)
            colleague = new EngageUser(felixId, "");

        // Country and state data are loaded only once per process. The contact export looks up
        // state and country names in it.
        if (Utility.countryMap.size() == 0)
            Utility.loadCountryAndStateData();

        tabTitles = new CharSequence[2];
        tabTitles[0] = getString(R.string.hdr_work);
        tabTitles[1] = getString(R.string.dashboard_title);


        this.drawerLayout = findViewById(R.id.drawer_layout);
        optionsList = findViewById(R.id.nav_view).findViewById(R.id.options_list_id);
        optionsList.setOnItemClickListener(ColleagueProfileView.this);

        editName = findViewById(R.id.edit_name_txt);
        name = findViewById(R.id.name_txt);

        designationText = findViewById(R.id.designation_txt);
        locationText = findViewById(R.id.location_txt);
        totalScoreText = findViewById(R.id.total_score);
        currentLevelText = findViewById(R.id.current_level);
        totalPointsText = findViewById(R.id.total_points);
        RelativeLayout gamificationLayout = findViewById(R.id.progressbar_layout);
        gamificationLayout.setOnClickListener(this);

        if (headerBar == null) {
            Toolbar mToolbar_p = findViewById(R.id.headerBar);
            headerBar = new MAToolBar(activityRef.get(), mToolbar_p);
        }
        headerBar.setActivityName("", activityRef.get(), true);

        SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());

        if (headerView == null)
            headerView = LayoutInflater.from(ColleagueProfileView.this).inflate(R.layout.team_profile_heder_layout, null, false);
        headerView.findViewById(R.id.profile_layout).setOnClickListener(this);
        headerProfileImage = headerView.findViewById(R.id.profile_image);
        bindHeader(headerProfileImage);

        canUploadPhoto = sharedPreferences.getBoolean("can_upload_photo", true);

        allowNameChange = sharedPreferences.getBoolean("allow_name_change", true);

        if (headerBar == null) {
            Toolbar mToolbar_p = findViewById(R.id.headerBar);
            headerBar = new MAToolBar(activityRef.get(), mToolbar_p);
        }


        // Only the link case can get here with no colleague. A placeholder user marked as having
        // its office card request sent is used, and the request version is chosen by server
        // version.
        if (isFromLink && colleague == null) {

            colleague = new EngageUser(felixId, "tempColleague");
            colleague.officeCardRequestSent = 1;

            if (!Utility.isServerVersionLatest(activityRef.get())) {
                RequestUtility.sendOfficeCardRequest((ICacheModifiedListener) activityRef.get(),
                        ((MModel) colleague).id, isFromLink, true, Cache.responseHandler,
                        activityRef.get());
            } else {
                RequestUtility.sendOfficeCardRequestNewV2(
                        (ICacheModifiedListener) activityRef.get(),
                        ((MModel) colleague).id, isFromLink, true, Cache.responseHandler,
                        activityRef.get());

            }

        } else {

            // For a known colleague, the header, status, action list and listeners are set up at
            // once. In the link case this waits for the office card response.
            updateHeader(false);
            updateCustomStatus();
            Cache.getInstance().buildColleaguesActionList(getApplicationContext());
            setListeners();
        }

        // The placeholder from the link case also passes this check, so the drawer and the info
        // tab are built straight away.
        if (colleague != null) {
            populateOptionsList();
            // The shared course and certificate lists are cleared, so data from a previously
            // viewed profile does not show here.
            Cache.otherCourse.clear();
            Cache.profileCertificateModelArrayList.clear();
            showInfoTab();
        }
        setData();
    }

    /**
     * Clears the shared temporary colleague, so a later link opening cannot pick up this profile's
     * placeholder.
     */
    @Override
    protected void onDestroy() {
        MAColleaguesCache.tempColleague = null;
        super.onDestroy();
        Log.d("ColleagueProfileView", "onDestroy() - " + Runtime.getRuntime().freeMemory());
    }

    @Override
    public void onDownloadStarted(Object obj1, Object obj2) {
        Log.d("ColleagueProfileView", "onDownloadStarted : BEGIN");
    }

    /**
     * Gets the vCard download result as a status string. An empty or null result counts as -1.
     * Status 2 opens a share chooser for the saved file, and other statuses only hide the loader.
     */
    @Override
    public void onFileHandled(Object fileObj, String result) {
        Log.d("ColleagueProfileView", "onFileHandled : BEGIN");
        headerBar.hideProgressLoaderInUI();
        int resultStatus = -1;
        if (result != null && !result.isEmpty())
            resultStatus = Integer.parseInt(result);
        MFile mFile = (MFile) fileObj;
        mFile.fileDownloadStatus = resultStatus;
        Log.d("ColleagueProfileView", "onFileHandled Status: " + mFile.fileDownloadStatus);

        switch (mFile.fileDownloadStatus) {

            case 2: {
                Log.d("ColleagueProfileView", "onFileHandled RESPONSE_SUCCESSFUL: ");
                Intent vCardIntent = new Intent(android.content.Intent.ACTION_SEND);
                vCardIntent.setType("text/x-vcard");
                // The file comes from the MFile's download path and is shared through
                // Utility.getFileProvider, as the vcard type, to whichever app the user chooses.
                File file = new File(mFile.localStorageDownloadedPath);

                vCardIntent.putExtra(android.content.Intent.EXTRA_STREAM, Utility.getFileProvider(this.getBaseContext(), file));
                startActivity(Intent.createChooser(vCardIntent, getResources().getString(R.string.str_share)));
            }
            break;
        }
    }

    @Override
    public void onFileOpened() {
        Log.d("ColleagueProfileView", "onFileOpened : BEGIN");
    }

    /**
     * Opens the tab for a drawer row. Position 0 is the header and position 1 is info, and both
     * fall to the default case. Position 2 is the timeline only if its label is the timeline text.
     * Otherwise it is treated like position 3, where the row tag picks learns, recognition or
     * badges.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Example: a guest viewing another person has no timeline row, so a badges row at position
        // 2 becomes case 3, its tag matches neither label, and the badges tab opens with
        // selectedTabIndex 1.
        switch (position == 2 && !String.valueOf(parent.getItemAtPosition(position)).equals(getString(R.string.str_timeline)) ? 3 : position) {
            case 2:
                currentTab = 2;
                Bundle bundle = new Bundle();
                bundle.putString("colleagueId", ((MModel) colleague).id);

                ColleagueWallFragment colleagueWallFragment;

                if (getSupportFragmentManager().findFragmentByTag(ColleagueWallFragment.TAG) != null)
                    colleagueWallFragment = (ColleagueWallFragment) getSupportFragmentManager().findFragmentByTag(ColleagueWallFragment.TAG);
                else
                    colleagueWallFragment = new ColleagueWallFragment();


                if (colleagueWallFragment != null) {
                    colleagueWallFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, colleagueWallFragment, ColleagueWallFragment.TAG)
                            .addToBackStack(ColleagueWallFragment.TAG)
                            .commit();
                    updateHeader(false);
                    // The timeline row is always the second tab row when present, so its highlight
                    // index is fixed at 1.
                    selectedTabIndex = 1;
                    findViewById(R.id.collapsing_toolbar).setVisibility(View.GONE);
                }

                break;
            case 3:

                if (view.getTag().toString().equals(ConfigurationCache.LearnsLabel))
                    showLearnsTab(position);
                else if (view.getTag().toString().equals(ConfigurationCache.RecognitionPluralName))
                    showAwardsTab(position);
                else {
                    currentTab = 3;
                    Bundle bundleBage = new Bundle();
                    bundleBage.putString("colleagueId", ((MModel) colleague).id);

                    BadgesListViewFragment profileBadgesFragment;
                    if (getSupportFragmentManager().findFragmentByTag(BadgesListViewFragment.TAG) != null)
                        profileBadgesFragment = (BadgesListViewFragment) getSupportFragmentManager().findFragmentByTag(BadgesListViewFragment.TAG);
                    else
                        profileBadgesFragment = new BadgesListViewFragment();

                    if (profileBadgesFragment != null) {
                        profileBadgesFragment.setArguments(bundleBage);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, profileBadgesFragment, BadgesListViewFragment.TAG)
                                .addToBackStack(BadgesListViewFragment.TAG)
                                .commit();
                        updateHeader(false);
                        selectedTabIndex = position - 1;
                        findViewById(R.id.collapsing_toolbar).setVisibility(View.GONE);
                    }
                }
                break;
            // Position 4 is either learns or recognition, depending on which rows came before it.
            // Its tag decides which.
            case 4:
                if (view.getTag().toString().equals(ConfigurationCache.LearnsLabel))
                    showLearnsTab(position);
                else
                    showAwardsTab(position);
                break;
            case 5:
                showLearnsTab(position);
                break;
            default:
                showInfoTab();
                break;
        }
        // The drawer closes after every row tap, including the header row.
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * With a side menu, back first closes the menu if its state is 8 or 4. Otherwise it restores
     * the landing page index when the screen came from side navigation, then runs handleBack and
     * consumes the event. The menu key shows the more-options popup anchored on the action button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuDrawer != null) {
                int drawerState = mMenuDrawer.getDrawerState();
                if (drawerState == 8 || drawerState == 4) {
                    mMenuDrawer.closeMenu();
                    return true;
                }

                // side navigation set
                if (getIntent().hasExtra("from_side_navigation")) {
                    int landingPageIndex = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(landingPageIndex);
                    Utility.setActiveScreenPosition(activityRef.get(), landingPageIndex);
                }
                handleBack();
                return true;
            }
            // Without a side menu, handleBack runs and the event still goes on to the base class
            // below.
            handleBack();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMoreOptionPopup(false, findViewById(R.id.image_action_btn));
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards a long press on a timeline item to the wall fragment, if it has been added.
     */
    public void onLongRecyclerItem(View view, int pos) {
        Fragment frament = getWallFragment();
        if (frament != null && frament instanceof ColleagueWallFragment) {
            ((ColleagueWallFragment) frament).onLongRecyclerItem(view,pos);
        }
    }

    /**
     * Frees cached data through Utility.handleLowMemory before the base class's own handling.
     */
    @Override
    public void onLowMemory() {
        Log.d("ColleagueProfileView", "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("ColleagueProfileView", "onLowMemory : END");
    }

    /**
     * The toolbar home button finishes directly when a side menu is used without bottom
     * navigation. Otherwise it follows the tab-aware handleBack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            if (mMenuDrawer != null && !BaseActivity.isBottomNavigationOn) {
                markActivityAsPerformed();
                setLandingPageIndexIfRequired();
                finish();
            } else {
                handleBack();
            }

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * For request 1000, allow becomes true only if every listed permission is granted. A
     * permission that needs a rationale stops with allow false. A denied one without a rationale
     * opens the settings dialog. An empty permission array leaves allow false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean allow = false;
        if (requestCode == 1000) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    allow = false;
                    break;
                } else if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    allow = false;
                    PermissionUtil.showPermissionDialogSetting((BaseActivity) activityRef.get(), permission, false);
                    break;
                } else {
                    allow = true;
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The vCard download starts only if the permission request came from
        // checkStoragePermissionAndShare, which set the pending flag.
        if (allow && pendingStoragePermission)
            downloadVCard();
    }

    /**
     * Sets the static felixId back to this profile's id, then registers for pushes. onStop
     * unregisters, so gotPush runs only while this screen is started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (colleague != null)
            felixId = ((MModel) colleague).id;
        PushService mPushService = PushService.getPushService();
        if (mPushService != null)
            mPushService.registerPushNotifier((IPushNotifier) activityRef.get());
    }

    @Override
    protected void onStop() {
        super.onStop();

        PushService mPushService = PushService.getPushService();
        if (mPushService != null)
            mPushService.unRegisterPushNotifier((IPushNotifier) activityRef.get());
    }

    /**
     * Handles request results the base class left unhandled. Error results show their text, unless
     * the code is "Not Specified", and are sent on by request type. Successful results are sent to
     * the timeline, office card, awards and learns handlers. The awards cases return the awards
     * fragment's own response. Every other path returns a fresh call to super.cacheModified.
     */
    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        MResponse transactionResponse = super.cacheModified(mTransaction);

        if (!transactionResponse.isHandled) {
            int requestType = mTransaction.requestType;
            if (transactionResponse.isError) {
                // For request types 88 and 99, errors go only to the timeline fragment and return
                // early, without the error toast below.
                if (requestType == 88 || requestType == 99) {
                    Fragment frament = getWallFragment();
                    if (frament != null && frament instanceof ColleagueWallFragment)
                        ((ColleagueWallFragment) frament).cacheModified(mTransaction, transactionResponse);
                    return super.cacheModified(mTransaction);
                }
                // A "Not Specified" code, in any letter case, clears the error text, so no toast
                // is posted for it.
                if (transactionResponse.code != null && transactionResponse.code.trim().length() > 0
                        && transactionResponse.code.equalsIgnoreCase("Not Specified"))
                    transactionResponse.errorString = null;
                String errorText = transactionResponse.errorString;
                if (errorText != null && errorText.trim().length() > 0) {
                    Message msgObj = mHandler.obtainMessage(-1, 1, 1, errorText);
                    mHandler.sendMessage(msgObj);
                }
                switch (requestType) {
                    case 6:
                    case 7:
                    case 20:
                    case 44:
                    case 58:
                    case 63:
                    case 84:
                    case 129:
                    case 342:
                    case 343:
                    case 367: {
                        Fragment frament = getWallFragment();
                        if (frament != null && frament instanceof ColleagueWallFragment)
                            ((ColleagueWallFragment) frament).cacheModified(mTransaction, transactionResponse);
                        break;
                    }
                    case 15: {
                        String status_text = transactionResponse.errorString;
                        if (status_text != null && status_text.trim().length() > 0) {
                            Message msgObj = mHandler.obtainMessage(-1, 0, 0, status_text);
                            mHandler.sendMessage(msgObj);
                        }
                        // The follow button model is rebuilt from the IAmFollowing value
                        // handleFollowUnfollow set before sending the request, then posted with
                        // arg2 4 so handleUI redraws the button.
                        BaseGridModel myCustomGridModel = Cache.getColleaguesGridModel(3);
                        if (myCustomGridModel != null) {
                            if (colleague.IAmFollowing != null && colleague.IAmFollowing.equals("Y")) {
                                myCustomGridModel.iconResourceId =
                                        R.drawable.following;
                                myCustomGridModel.showUpdateIcon = true;
                                myCustomGridModel.displayName = getString(R.string.following_txt);
                            } else {
                                myCustomGridModel.iconResourceId =
                                        R.drawable.follow;
                                myCustomGridModel.showUpdateIcon = false;
                                myCustomGridModel.displayName = getString(R.string.follow_txt);

                            }
                        }

                        Message msgObj_p = mHandler.obtainMessage(1, requestType, 4, myCustomGridModel);
                        mHandler.sendMessage(msgObj_p);
                        break;
                    }
                    case 111:
                    case 426:
                    case 437:
                    case 474:
                        // Office-card errors run DelayedActionRunnable with code 3 after 500 ms on
                        // mHandler, instead of updating the UI at once.
                        mHandler.postDelayed(new DelayedActionRunnable(this, 3), 500L);
                        break;
                    case 485: {
                        Fragment fragment = getAwardsFragment();
                        if (fragment != null && fragment instanceof ColleagueAwardsListViewFragment)
                            return ((ColleagueAwardsListViewFragment) fragment).cacheModified(mTransaction);
                        break;
                    }
                    case 593:
                    case 597:
                    case 598: {
                        // These learn types post twice: first without an object, then with the
                        // error text. handleUI refreshes the learns fragment for each post.
                        Message msgObj1 = mHandler.obtainMessage(1, requestType, 4);
                        mHandler.sendMessage(msgObj1);
                        msgObj1 = mHandler.obtainMessage(1, mTransaction.requestType, 4, transactionResponse.errorString);
                        mHandler.sendMessage(msgObj1);
                        break;
                    }
                    case 596: {
                        Message msgObj2 = mHandler.obtainMessage(1, requestType, 4);
                        mHandler.sendMessage(msgObj2);
                        break;
                    }
                    case 602: {
                        Message msgObj3 = mHandler.obtainMessage(1, mTransaction.requestType, 4, transactionResponse.errorString);
                        mHandler.sendMessage(msgObj3);
                        break;
                    }
                    case 651: {
                        Message msgObj4 = mHandler.obtainMessage(1, mTransaction.requestType, 4, transactionResponse.errorString);
                        mHandler.sendMessage(msgObj4);
                        break;
                    }
                    default:
                        break;
                }

            } else {
                switch (requestType) {
                    case 6:
                    case 7:
                    case 20:
                    case 44:
                    case 58:
                    case 63:
                    case 88:
                    case 99:
                    case 129:
                    case 342:
                    case 343:
                    case 367: {
                        Fragment frament = getWallFragment();
                        if (frament != null && frament instanceof ColleagueWallFragment)
                            ((ColleagueWallFragment) frament).cacheModified(mTransaction, transactionResponse);
                        break;
                    }
                    case 111:
                    case 426:
                    case 437:
                    case 474: {
                        // Office card success: when the request was made from a link, the
                        // placeholder colleague is replaced by MAColleaguesCache.tempColleague
                        // before the info fragment is told through handleUI. A missing isFromLink
                        // entry counts as false.
                        HashMap extraInfo = (HashMap) mTransaction.extraInfo;
                        boolean isFromLink;
                        if (extraInfo.get("isFromLink") != null)
                            isFromLink = (Boolean) extraInfo.get("isFromLink");
                        else
                            isFromLink = false;
                        if (isFromLink) {
                            colleague = MAColleaguesCache.tempColleague;
                        }
                        Message msgObj = mHandler.obtainMessage(1, requestType, 2);
                        mHandler.sendMessage(msgObj);
                        break;
                    }
                    case 485: {
                        Fragment fragmentVal = getAwardsFragment();
                        if (fragmentVal != null && fragmentVal instanceof ColleagueAwardsListViewFragment)
                            return ((ColleagueAwardsListViewFragment) fragmentVal).cacheModified(mTransaction);
                        break;
                    }
                    case 593:
                    case 597:
                    case 598: {
                        // Learn successes post arg2 2, which skips the 602 toast check in handleUI
                        // and only refreshes the fragment.
                        Message msgObj1 = mHandler.obtainMessage(1, requestType, 2);
                        mHandler.sendMessage(msgObj1);
                        break;
                    }
                    case 596: {
                        Message msgObj2 = mHandler.obtainMessage(1, requestType, 2);
                        mHandler.sendMessage(msgObj2);
                        break;
                    }
                    case 651: {
                        Message msgObj3 = mHandler.obtainMessage(1, requestType, 2);
                        mHandler.sendMessage(msgObj3);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return super.cacheModified(mTransaction);
    }

    /**
     * Shows the main profile photo and makes it clickable to open the picture dialog. It rounds
     * the photo for shape 2 and uses a 100 dp letter placeholder. As in bindHeader, spaces in the
     * image URL become %20.
     */
    public void processColleagueProfileImage() {

        profileImg = findViewById(R.id.profile_img);
        profileImg.setOnClickListener(ColleagueProfileView.this);
        profileImg.setVisibility(View.VISIBLE);


        if (Utility.getPhotoShape(activityRef.get()) == 2) {
            RoundingParams mRoundingParams = profileImg.getHierarchy().getRoundingParams();
            if (mRoundingParams != null) {
                mRoundingParams.setRoundAsCircle(true);
                profileImg.getHierarchy().setRoundingParams(mRoundingParams);
            }
        }
        int color = UiUtility.dpToPx(activityRef.get(), 100);
        profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activityRef.get(), colleague, color));
        if (!this.colleague.hasDefaultPhoto) {
            if (this.colleague.imageUrl != null) {
                String uri = this.colleague.imageUrl.replaceAll(" ", "%20");
                profileImg.setImageURI(Uri.parse(uri));

            } else
                profileImg.setImageURI(Uri.EMPTY);
        } else
            profileImg.setImageURI(Uri.EMPTY);
    }

    /**
     * Hides the profile layout, then closes the screen for N-type colleagues and returns false, so
     * callers skip work that needs an open profile. Otherwise it returns true.
     */
    protected boolean setData() {
        findViewById(R.id.profile_layout).setVisibility(View.GONE);

        if (colleague != null && colleague.userType != null && colleague.userType.equalsIgnoreCase("N")) {
            isActivityPerformed = true;
            this.finish();
            return false;
        }

        return true;
    }

    /**
     * Sets up the edit controls. The edit button and the second photo view are hidden in both
     * branches. G, N and D colleagues, the viewer's own profile and app type 7 also hide the name
     * editor. Only other colleagues get a click listener on the follow button.
     */
    protected void setListeners() {

        if (colleague != null && ((colleague.userType != null && (colleague.userType.equalsIgnoreCase("G") || colleague.userType.equalsIgnoreCase("N") || colleague.userType.equalsIgnoreCase("D"))) || Utility.getFelixID(activityRef.get()).equalsIgnoreCase(((MModel) colleague).id) || EngageApp.getAppType() == 7)) {

            findViewById(R.id.profile_edit_btn).setVisibility(View.GONE);
            findViewById(R.id.profile_image1).setVisibility(View.GONE);

            // If the edit text is visible, its whole layout is hidden. Otherwise only the text
            // field is hidden.
            if (findViewById(R.id.edit_name_txt).getVisibility() == View.VISIBLE) {
                findViewById(R.id.edit_name_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.edit_name_txt).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.edit_name_txt).setVisibility(View.GONE);
            findViewById(R.id.profile_edit_btn).setVisibility(View.GONE);
            findViewById(R.id.profile_image1).setVisibility(View.GONE);
            findViewById(R.id.follow).setOnClickListener(this);
        }

    }

    protected EngageUser setUser() {

        if (intent.getDataString() != null) {
            String mentionName = "@" + intent.getDataString();
            felixId = Cache.getUserIdFromMentionName(mentionName, MAColleaguesCache.allColleagues);
            Log.e("getFelixIdCalled", "FELIX ID " + felixId + "");
            // A mention name that resolves to no id leaves both the static felixId and the
            // colleague null.
            if (felixId == null)
                colleague = null;
            else
                colleague = MAColleaguesCache.getColleague(felixId);
        } else if (intent.getExtras() != null)
            colleague = MAColleaguesCache.getColleague(felixId);

        if (colleague == null && !isFromLink) {
            Vector searchColleagues = Cache.searchColleagues;
            if (searchColleagues != null && !searchColleagues.isEmpty()) {
                colleague = MAColleaguesCache.getUserFromList(searchColleagues, felixId);
                if (colleague != null)
                    MAColleaguesCache.addColleaguetoMasterAll(colleague);
            }
        }

        return colleague;
    }

    /**
     * Copies the colleague's name into the title. The caller must make sure colleague is set.
     */
    protected void setUserName() {

        name.setText(colleague.name);

    }

    /**
     * Builds and shows the more-options popup. Send IM appears only when chat is on and the caller
     * did not ask to hide it. For other people, the follow entry is swapped for unfollow when
     * already following, and entries are removed by app type, wall permission and guest type. On
     * the viewer's own profile, wall and follow are removed. With no colleague, nothing is shown.
     */
    public void showMoreOptionPopup(boolean toShowSendMessage, View anchor) {


        moreOptionIds.clear();

        if (AppManager.isMangoChat && !toShowSendMessage)
            moreOptionIds.add(R.string.str_send_im);

        moreOptionIds.add(R.string.write_on_wall_txt);
        moreOptionIds.add(R.string.follow_txt);
        moreOptionIds.add(R.string.str_get_link);
        moreOptionIds.add(R.string.str_add_to_contacts);
        moreOptionIds.add(R.string.str_share_profile);


        int[] followOptions = null;
        if (colleague != null) {
            if (!((MModel) colleague).id.equalsIgnoreCase(Utility.getFelixID(activityRef.get()))) {
                int followText = R.string.follow_txt;
                if (colleague.IAmFollowing != null && colleague.IAmFollowing.equalsIgnoreCase("Y")) {
                    followText = R.string.un_follow_txt;
                }
                // Example: with chat on, a followed colleague and wall posting allowed, the list
                // becomes [send IM, write on wall, unfollow, get link, add contacts, share
                // profile].
                int followIndex = moreOptionIds.indexOf(R.string.follow_txt);

                if (followIndex == -1)
                    followIndex = moreOptionIds.indexOf(R.string.un_follow_txt);

                moreOptionIds.set(followIndex, followText);

                if (EngageApp.getAppType() == 7) {
                    moreOptionIds.remove((Integer) R.string.str_send_im);
                    moreOptionIds.remove((Integer) followText);

                }

                // entitlement check
                if (!ConfigurationCache.AllowUserToWriteOnWall)
                    moreOptionIds.remove((Integer) R.string.write_on_wall_txt);

                // For G-type colleagues this removes R.string.follow_txt. The entry chosen by the
                // follow state above has the same id when the viewer is not following.
                if (colleague.userType != null && colleague.userType.equalsIgnoreCase("G")) {
                    moreOptionIds.remove((Integer) R.string.follow_txt);
                }

                if (!moreOptionIds.isEmpty()) {
                    followOptions = new int[moreOptionIds.size()];
                    for (int i = 0; i < moreOptionIds.size(); i++) {
                        followOptions[i] = (int) moreOptionIds.get(i);
                    }
                }

            } else if (((MModel) colleague).id.equalsIgnoreCase(Utility.getFelixID(activityRef.get())) || (colleague.userType != null && colleague.userType.equalsIgnoreCase("G"))) {

                moreOptionIds.remove((Integer) R.string.write_on_wall_txt);
                moreOptionIds.remove((Integer) R.string.follow_txt);

                moreOptionIds.remove((Integer) R.string.call_txt);
                moreOptionIds.remove((Integer) R.string.sms_txt);
                moreOptionIds.remove((Integer) R.string.map_txt);

                if (EngageApp.getAppType() == 7) {
                    moreOptionIds.remove((Integer) R.string.str_send_im);
                }

                if (!moreOptionIds.isEmpty()) {
                    followOptions = new int[moreOptionIds.size()];
                    for (int i = 0; i < moreOptionIds.size(); i++) {
                        followOptions[i] = (int) moreOptionIds.get(i);
                    }
                }
            }
        }

        if (followOptions != null) {
            moreOptionsMenu = new PopupMenu(this, anchor, Gravity.CENTER, 0, R.style.PopupMenuOverlapAnchor);

            for (int i = 0; i < followOptions.length; i++) {
                // The string resource id is used as the item id and the index as group and order,
                // so items appear in list order and onMenuItemClick can compare ids with R.string
                // values.
                moreOptionsMenu.getMenu().add(i, followOptions[i], i, getString(followOptions[i]));
            }

            moreOptionsMenu.setOnMenuItemClickListener(new MoreOptionsClickListener());

            moreOptionsMenu.show();
        }
    }

    /**
     * Every activity start here goes through this override. A VIEW intent tagged with this app's
     * own package as the browser application id, which a tapped text link adds, is first offered
     * to the in-app link helper. If that does not handle it, the activity is marked as performed
     * and the intent is started normally.
     */
    @Override
    public void startActivity(Intent intent) {
        boolean isHandled = false;
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {

            String algoName = "";
            algoName = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);

            if (TextUtils.equals(getApplicationContext().getPackageName(), algoName)) {
                LinkifyWithMangoApps openWithMangoApps = new LinkifyWithMangoApps(activityRef.get(), intent);
                isHandled = openWithMangoApps.handleLinkifyText();
            }
        }
        if (!isHandled) {
            markActivityAsPerformed();
            super.startActivity(intent);
        }
    }

    /**
     * Refreshes the header and action list after new profile data. If the screen is still open and
     * the profile is not the viewer's, the colleague is added to the recently accessed people.
     * Then permissions and listeners are reloaded.
     */
    public void updateColleagueHeaderDetails() {
        updateHeader(false);
        Cache.getInstance().buildColleaguesActionList(getApplicationContext());
        if (setData()) {
            if (!((MModel) colleague).id.equalsIgnoreCase(Engage.felixId)) {
                RecentCache.INSTANCE.getRecentlyAccessedPeople().add(colleague);
            }
        }
        loadProfilePermissions();
        setListeners();

    }

    /**
     * Updates the custom status only while the info fragment has a view and is visible. Otherwise
     * the change waits for the next time that fragment builds its view.
     */
    protected void updateCustomStatus() {

        ColleagueInfoFragment colleagueInfoFragment = (ColleagueInfoFragment) getInfoFragment();
        if (colleagueInfoFragment != null)
            if (colleagueInfoFragment.getView() != null && colleagueInfoFragment.isVisible()) {
                colleagueInfoFragment.updateStatus();
            }

    }

    /**
     * Refreshes the timeline and then the info tab. Both refreshes run only when the timeline
     * fragment exists.
     */
    protected void updateTabDetails() {


        Fragment fragment = getWallFragment();
        if (fragment != null) {
            if (fragment instanceof ColleagueWallFragment)
                ((ColleagueWallFragment) fragment).refreshColleagueWall();

            Fragment infoFragment = getInfoFragment();
            if (infoFragment instanceof ColleagueInfoFragment)
                ((ColleagueInfoFragment) infoFragment).refreshColleagueInfo();
        }

    }

    /**
     * Clears the timeline fragment's isFromDetails flag, if the fragment exists.
     */
    public void updateWallTabDetails() {

        Fragment fragment = getWallFragment();
        if (fragment != null) {
            if (fragment instanceof ColleagueWallFragment)
                ((ColleagueWallFragment) fragment).isFromDetails = false;
        }


    }

    /**
     * Handles taps in the more-options popup. Each branch dismisses the menu and runs the action
     * for that R.string item id. It returns false after every tap.
     */
    class MoreOptionsClickListener implements PopupMenu.OnMenuItemClickListener {
        final ColleagueProfileView profileView = ColleagueProfileView.this;

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            Integer itemId = Integer.valueOf(item.getItemId());// R.string

            // With send IM chosen from a screen opened from a chat, the screen finishes and the
            // user is back in that chat.
            if (itemId == R.string.str_send_im) {
                moreOptionsMenu.dismiss();
                if (fromChat) {
                    isActivityPerformed = true;
                    ColleagueProfileView.this.finish();
                } else
                    openChat();

            } else if (itemId == R.string.send_direct_messages) {
                moreOptionsMenu.dismiss();
                sendDirectMessage();
            } else if (itemId == R.string.write_on_wall_txt) {
                moreOptionsMenu.dismiss();
                if (Engage.isGuestUser)
                    MAToast.makeText(activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
                else
                    openShareScreen();
            } else if (itemId == R.string.follow_txt || itemId == R.string.un_follow_txt) {
                moreOptionsMenu.dismiss();
                handleFollowUnfollow();
            } else if (itemId == R.string.call_txt) {
                moreOptionsMenu.dismiss();
                // Call, SMS and map each first ask which of the two tabTitles entries to use. Each
                // action has its own dialog listener class, built with this listener and 0.
                new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.select_str)).setItems(tabTitles, new DialogClickListener(this, 0)).create().show();
            } else if (itemId == R.string.sms_txt) {
                moreOptionsMenu.dismiss();
                new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.select_str)).setItems(tabTitles, new DialogOptionClickListener(this, 0)).create().show();
            } else if (itemId == R.string.map_txt) {
                moreOptionsMenu.dismiss();
                new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.select_str)).setItems(tabTitles, new DialogActionClickListener2(this, 0)).create().show();
            } else if (itemId == R.string.cancel_txt) {
                moreOptionsMenu.dismiss();
            } else if (itemId == R.string.str_get_link) {
                moreOptionsMenu.dismiss();

                // Copies a profile link to the clipboard, made of the configured domain and the
                // Base64 form of the id's bytes. For example, the id "abc" gives "YWJj". Nothing
                // happens if the static id is null.
                if (felixId != null) {
                    String copyURL = "https://" + Engage.domain + "." + Engage.url + "/mlink/user/" + Base64.encodeToString(felixId.getBytes(), Base64.DEFAULT);
                    Utility.copytext(copyURL, activityRef.get());
                    MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
                }

            } else if (itemId == R.string.str_add_to_contacts) {
                // Builds an insert-contact intent from the profile: full name, every phone and
                // email with mapped types, addresses (formatted before Android M, split into
                // fields from M on) and the job title.
                String strName = colleague.getProfileFirstName() + " " + colleague.getProfileLastName();
                ArrayList<KeyValue> phoneList = colleague.getProfileAllPhoneNumberList();
                ArrayList<KeyValue> emailList = colleague.getProfileAllEmailList();
                ArrayList<KeyValue> addressList = null;

                AddContactIntentBuilder Builder = new AddContactIntentBuilder(strName);

                for (int i = 0; i < phoneList.size(); i++) {
                    String mobileType = phoneList.get(i).label;
                    String mobileNo = phoneList.get(i).value;
                    int type_p = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                    // Example: "work_mobile" maps to TYPE_WORK_MOBILE and "work_fax" to
                    // TYPE_FAX_WORK. Any other label keeps TYPE_WORK.
                    switch (mobileType) {
                        case "work_mobile":

                            type_p = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
                            break;
                        case "work_landline":
                            type_p = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                            break;

                        case "work_fax":
                            type_p = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
                            break;
                    }
                    Builder.addPhone(mobileNo.trim(), type_p);

                }
                for (int i = 0; i < emailList.size(); i++) {
                    String mobileType = emailList.get(i).label;

                    int emailType_p = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                    // Only the "email_id" label maps to a work email. Every other label is stored
                    // as other.
                    switch (mobileType) {
                        case "email_id":
                            emailType_p = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                            break;
                    }
                    Builder.addEmail(emailList.get(i).value, emailType_p);

                }
                // Before Android M, each address is added as one formatted string. "Home" and
                // "Other" become home addresses and every other label becomes work.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    addressList = colleague.getProfileAllAddress();
                    for (int i = 0; i < addressList.size(); i++) {
                        String mobileType = addressList.get(i).label;

                        String address = addressList.get(i).value;

                        int addressType_p;

                        switch (mobileType) {
                            case "Home":

                            case "Other":
                                addressType_p = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                                break;

                            default:
                                addressType_p = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                                break;
                        }
                        Builder.addFormattedAddress(address, addressType_p);

                    }
                } else {
                    ArrayList<NewAddress> addressEntity = colleague.getProfileAllPostalAddress();

                    if (addressEntity != null) {

                        ArrayList<KeyValue> addresslist = null;
                        for (int i = 0; i < addressEntity.size(); i++) {
                            addresslist = addressEntity.get(i).addresslist;
                            if (addresslist != null) {
                                StringBuilder streetData;
                                streetData = new StringBuilder();
                                String cityData = "";
                                String stateData = "";
                                String countryData = "";
                                String zipData = "";
                                int addressType_p = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                                // Each address's key-value list is folded into fields.
                                // address_type sets the type ("Other" counts as home), and state
                                // and country codes are turned into names. The type starts as work
                                // when no address_type key is present.
                                for (int j = 0; j < addresslist.size(); j++) {
                                    String key = addresslist.get(j).key;
                                    if (key.equalsIgnoreCase("address_type")) {

                                        switch (addresslist.get(j).value) {
                                            case "Home":
                                                addressType_p = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                                                break;
                                            case "Work":
                                                addressType_p = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                                                break;
                                            case "Other":
                                                addressType_p = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                                                break;
                                        }

                                    }
                                    switch (addresslist.get(j).key) {
                                        case "address_line_1":
                                            streetData = new StringBuilder(addresslist.get(j).value);
                                            break;
                                        case "address_line_2":
                                            streetData.append(" ");
                                            streetData.append((addresslist.get(j).value));
                                            break;
                                        case "city":
                                            cityData = (addresslist.get(j).value);
                                            break;
                                        case "state":
                                            stateData = Utility.getStateName(addresslist.get(j).value, addresslist.get
                                                    (6).value);
                                            break;
                                        case "country":
                                            countryData = Utility.getCountryName(addresslist.get(j).value);
                                            break;
                                        case "zip":
                                            zipData = (addresslist.get(j).value);
                                            break;
                                    }
                                }
                                Builder.addPostalAddress(streetData.toString(), cityData, stateData, zipData, countryData, addressType_p);

                            }
                        }
                    }
                }

                Intent contactIntent = Builder.build();
                if (colleague.title != null && !colleague.title.isEmpty())
                    contactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, colleague.title);
                // The contact screen is started from the application context, which skips this
                // class's startActivity override, so the activity is marked as performed here
                // instead.
                markActivityAsPerformed();

                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // because it has no task of its own.
                contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(contactIntent);

                moreOptionsMenu.dismiss();

            } else if (itemId == R.string.str_share_profile) {

                // Sharing the profile goes through the storage permission check, which either
                // downloads the vCard at once or waits for the permission result.
                checkStoragePermissionAndShare(ColleagueProfileView.this);
                moreOptionsMenu.dismiss();
            }
            return false;
        }
    }

}
