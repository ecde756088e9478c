package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import ms.imfusion.model.MModel;

public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier,
		IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener,
		SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener
{
	public static final int BACK_KEY_PRESSED_RESULT_CODE;

	final String logTag;
	protected WeakReference<DocsBaseActivity> _instance;

	protected String docID;
	protected boolean isFromProjectAction;
	protected boolean fromLink;
	private final Vector docsList;

	protected NewAdvancedDocsRecyclerAdapter adapter;
    /**
     * This is static, so the share-flow mode applies to every instance at once.
     */
    public static boolean isShareFlow;
    private PopupWindow popupWindow;
	private PopupWindow hierarchyPopup;
	protected MAToolBar headerBar;
	private MAUploadModel uploadModel;
	BottomSheetMenu bottomSheetMenu;
	private ArrayList<String> composeOptions;

	protected void showFlyout()
	{
		// The root and the offline list have no parent chain to show, so the flyout is skipped for
		// them.
		if (docID == null || docID.equalsIgnoreCase("0") || docID.equalsIgnoreCase("Offline Files"))
			return;

		LayoutInflater inflater0 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view_hierarchy = inflater0.inflate(R.layout.intranet_subpages_list, null, false);

		view_hierarchy.findViewById(R.id.arrow_up).setVisibility(View.GONE);

		View notificationsContainer = view_hierarchy.findViewById(R.id.notifications_list_container);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
		notificationsContainer.startAnimation(animation);

		AdvancedDocument docItem = (AdvancedDocument) DocsCache.masterDocsList.get(docID);
		ArrayList<AdvancedDocument> hierarchyDocsList = new ArrayList<>();

		// The cache may not hold the current folder yet. In that case there is nothing to walk and
		// the inflated view is discarded.
		if (docItem == null) return;

		// Inside a project, a folder that sits directly under one of these root markers has no
		// ancestors worth listing, so no flyout opens.
		if (isFromProjectAction && (docItem.parentDocID.equalsIgnoreCase("GROUP") ||
				docItem.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") ||
				docItem.parentDocID.equalsIgnoreCase("PROJECT") ||
				docItem.parentDocID.equalsIgnoreCase("DEPARTMENT") ||
				docItem.parentDocID.equalsIgnoreCase("0") ||
				docItem.parentDocID.equalsIgnoreCase("Offline Files") ||
				docItem.parentDocID.equalsIgnoreCase("OPPORTUNITY")))
			return;
		// Collect the ancestors of the current folder, nearest first
		while (true)
		{
			if (isFromProjectAction)
			{
				// Project roots end the walk at the top-level container marker rather than at "0".
				// Otherwise the walk would climb past the project into the global tree.
				if (docItem.parentDocID.equalsIgnoreCase("GROUP") ||
						docItem.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") ||
						docItem.parentDocID.equalsIgnoreCase("PROJECT") ||
						docItem.parentDocID.equalsIgnoreCase("DEPARTMENT") ||
						docItem.parentDocID.equalsIgnoreCase("0") ||
						docItem.parentDocID.equalsIgnoreCase("OPPORTUNITY"))
					break;
			}
			else
				if (docItem.parentDocID.equalsIgnoreCase("0"))
					break;

			docItem = (AdvancedDocument) DocsCache.masterDocsList.get(docItem.parentDocID);
			hierarchyDocsList.add(docItem);
		}
		// Reversing gives root-first order. In the example above the result is A, B, and outside a
		// project the prepended "0" entry makes it root, A, B.
		Collections.reverse(hierarchyDocsList);
		if (!isFromProjectAction)
			hierarchyDocsList.add(0, (AdvancedDocument) DocsCache.masterDocsList.get("0"));

		final FileHierarchyAdapter hierarchyAdapter = new FileHierarchyAdapter(hierarchyDocsList);

		ListView hierarchyListView = view_hierarchy.findViewById(R.id.subpages_list_id);
		hierarchyListView.setAdapter(hierarchyAdapter);
		hierarchyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Screens opened from a link stay on their folder, so tapping a breadcrumb does
				// nothing.
				if (DocsBaseActivity.this.fromLink)
					return;

				// docID must change before buildDocsList() runs, since later responses are matched
				// against it in gotDocsList.
				DocsBaseActivity.this.docID = ((MModel) hierarchyAdapter.getItem(position)).id;

				MFolder clickedFolder = (MFolder) hierarchyAdapter.getItem(position);

				// In the share flow only the folders that accept uploads are listed.
				if (isShareFlow)
					setDocsForList(clickedFolder.uploadFolders, clickedFolder.files);
				else
					setDocsForList(clickedFolder.folders, clickedFolder.files);

				// The footer is cleared before the rebuild so a load-more footer from the previous
				// folder is not carried over.
				if (DocsBaseActivity.this.adapter != null)
					DocsBaseActivity.this.adapter.setFooter(false);

				buildDocsList();
				hierarchyPopup.dismiss();
			}
		});
		view_hierarchy.findViewById(R.id.intranet_pages_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hierarchyPopup.dismiss();
				hierarchyPopup = null;
				return false;
			}
		});

		// From API 25 on, the container is pushed down by the header bar height so it opens below
		// the toolbar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)notificationsContainer.getLayoutParams();
			layoutParams.setMargins(0 ,(int) getResources().getDimension(R.dimen.headerbar_height), 0, 0);
			notificationsContainer.setLayoutParams(layoutParams);
		}
        hierarchyPopup = new PopupWindow(view_hierarchy, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        hierarchyPopup.setOutsideTouchable(true);
        // A background drawable is set so that touches outside can dismiss the popup.
        hierarchyPopup.setBackgroundDrawable(new BitmapDrawable());

		Toolbar view;
		// When hosted inside ProjectDetailsView, the pointer anchors to the parent's toolbar,
		// because this activity's own header is not the visible one.
		if (getParent() != null)
		{
			ProjectDetailsView projectDetailsView = (ProjectDetailsView) getParent();
			view = projectDetailsView.headerBar.toolbar;
		}
		else
			view = headerBar.toolbar;

		view_hierarchy.findViewById(R.id.intranet_pages_layout).setOnClickListener(_instance.get());

		if (view != null)
			UiUtility.showPopupWindowWithPointer((Context) BaseActivity.baseIntsance.get(), hierarchyPopup, view_hierarchy, view, (int)getResources().getDimension(R.dimen.notification_popup_xoffset), (int)getResources().getDimension(R.dimen.notification_popup_xoffset));
		// The title shows a down arrow while the flyout is open, and setDownIcon() restores it on
		// dismiss.
		if (headerBar.toolbar != null)
			((TextView) headerBar.toolbar.findViewById(R.id.activity_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_down_arrow, 0);
		// The null check and the reset make the icon restore run once even when dismiss() is
		// reached from more than one path.
		hierarchyPopup.setOnDismissListener(() -> {
            if (hierarchyPopup != null)
            {
                hierarchyPopup.dismiss();
                headerBar.setDownIcon();
                hierarchyPopup = null;
            }
        });
	}

	Dialog attachmentDialog;
	/**
	 * Every tappable option goes to this activity's click handler through _instance.
	 */
	protected void showOptionDialog(MAToolBar header)
	{
		attachmentDialog = new Dialog((Context) _instance.get());
		attachmentDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		attachmentDialog.setContentView(R.layout.file_option_dialog_layout);
		attachmentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		attachmentDialog.setCanceledOnTouchOutside(true);

		Window window = attachmentDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.x = 10;
		wlp.y = (int)getResources().getDimension(R.dimen.headerbar_height) - 60;

		attachmentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		attachmentDialog.findViewById(R.id.create_folder).setOnClickListener(_instance.get());
		attachmentDialog.findViewById(R.id.arrow_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (attachmentDialog != null)
					attachmentDialog.dismiss();
			}
		});

		attachmentDialog.findViewById(R.id.arrow_up).setVisibility(View.GONE);


		int arrowPos[] = new int[2];

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		Log.e(logTag,"showOptionDialog: " + (width - arrowPos[0]) + " " + UiUtility.pxToDp((Context) _instance.get(), (width - arrowPos[0])));
		Log.e(logTag,"showOptionDialog: " + UiUtility.dpToPx((Context) _instance.get(), 10f));

		attachmentDialog.findViewById(R.id.take_photo_layout).setOnClickListener(_instance.get());
		attachmentDialog.findViewById(R.id.pick_from_gallery_layout).setOnClickListener(_instance.get());
		attachmentDialog.findViewById(R.id.record_audio_layout).setOnClickListener(_instance.get());
		attachmentDialog.findViewById(R.id.choose_file_layout).setOnClickListener(_instance.get());

		// The isYMCAApp resource flag tints every option icon with the theme colour.
		if(getResources().getBoolean(R.bool.isYMCAApp))
		{
			((TextAwesome) attachmentDialog.findViewById(R.id.create_folder_icon)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color));
			((TextAwesome) attachmentDialog.findViewById(R.id.take_photo_icon)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color));
			((TextAwesome) attachmentDialog.findViewById(R.id.pick_from_gallery_icon)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color));
			((TextAwesome) attachmentDialog.findViewById(R.id.record_audio_icon)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color));
			((TextAwesome) attachmentDialog.findViewById(R.id.choose_file_icon)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color));
		}

		attachmentDialog.show();
	}

	protected void updateFilterUI()
	{
	}

	private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener
	{
		MoreOptionsItemClickListener(MFile file)
		{
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Each row's tag holds the string resource id of its title, and that id selects the
			// action.
			if (parent.getId() == R.id.more_option_list)
			{
				final int title = (int) view.getTag();
				if (title == R.string.str_filter)
				{
					DocsBaseActivity.this.popupWindow.dismiss();
					showFileTypeDialog();
				}
				else
					if (title == R.string.str_like)
					{
						throw null;
					}
					else
						if (title == R.string.str_view_like)
						{
							throw null;
						}
						else
							if (title == R.string.str_document_feeds)
							{
								throw null;
							}
			}
		}
	}

    protected void showPopWindowForSortOpt(int viewId, MAToolBar header)
    {
        View view = null;
        if (getParent() != null && getParent() instanceof ProjectDetailsView)
        {
            ProjectDetailsView projectDetailsView = (ProjectDetailsView)getParent();
            view = projectDetailsView.headerBar.getActionBtnTextByTag(R.drawable.sort_action);
        }
        else
            view = header.getActionBtnTextByTag(R.drawable.sort_action);

        sortDialog = new Dialog((Context) _instance.get());
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.task_sort_layout);

        sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialog.setCanceledOnTouchOutside(true);

        Window window = sortDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.END | Gravity.TOP;
        wlp.x = 10;
        wlp.y = (int)getResources().getDimension(R.dimen.headerbar_height) - 60;
        ImageView imageView = sortDialog.findViewById(R.id.arrow_up);
        TextView textView1 = sortDialog.findViewById(R.id.by_sequence);
        TextView textView2 = sortDialog.findViewById(R.id.by_priority);
        TextView textView3 = sortDialog.findViewById(R.id.by_due_date);
        TextView textView4 = sortDialog.findViewById(R.id.sort_by_desc);
        View view1 = sortDialog.findViewById(R.id.divider);
        view1.setVisibility(View.VISIBLE);

        textView2.setText(R.string.str_updated_at);
        textView1.setText(getString(R.string.lbl_name).replace(":", ""));
        textView3.setText(R.string.sort_by_asc);
        textView4.setText(R.string.sort_by_desc);
        textView4.setVisibility(View.VISIBLE);

        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);

        PressEffectHelper.attach(textView1);
        PressEffectHelper.attach(textView2);
        PressEffectHelper.attach(textView3);
        PressEffectHelper.attach(textView4);

        // A viewId of 0 marks "updated at" as the active sort, any other value marks name. A
        // non-zero DocsCache.currentSortOrder marks descending.
        applyCheckmarkStyle(viewId == 0 ? textView2 : textView1);
        applyCheckmarkStyle(DocsCache.currentSortOrder != 0 ? textView4 : textView3);
        // The arrow is positioned against the sort button of the given header bar
        view = header.getActionBtnTextByTag(R.drawable.sort_action);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The arrow's right margin is the gap from the sort button's left edge to the screen's
        // right edge, minus half the button width, which puts the arrow under the button's centre.
        // With a 1080 px screen, the button at x=960 and 80 px wide, space = 120 - 40 = 80 px,
        // plus 5 dp.
        float restrictedXDiff = ((float) view.getWidth() / 2);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        Log.e(logTag, "showOptionDialog: " + (width - location[0]) + " " + UiUtility.pxToDp((Context) _instance.get(), (width - location[0])));
        Log.e(logTag, "showOptionDialog: " + UiUtility.dpToPx((Context) _instance.get(), 10f));

        RelativeLayout.LayoutParams L = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // For the auto-delete list only the fixed 5 dp offset is used.
        if (docID.equalsIgnoreCase("AUTO_DELETE_FILES")) {
            L.setMargins(0, 30, UiUtility.dpToPx((Context) _instance.get(), +5), UiUtility.dpToPx((Context) _instance.get(), -2) + 3);
        } else {
            int space = (width - location[0]) - (int) restrictedXDiff;
            L.setMargins(0, 30, UiUtility.dpToPx((Context) _instance.get(), +5) + space, UiUtility.dpToPx((Context) _instance.get(), -2) + 3);
        }
        L.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(L);
        sortDialog.setOnDismissListener(dialog -> dialog.dismiss());

        sortDialog.show();
    }

	private Dialog sortDialog;

	@Override
	public void onCancel(DialogInterface dialog)
	{
	}

	@Override
	public void updateCounts()
	{
		// Only the root listing posts the count refresh to the handler.
		if (docID != null && docID.equalsIgnoreCase("0"))
		{
			Message message = mHandler.obtainMessage(2, -133, -133);
			mHandler.sendMessage(message);
		}
	}

	public void updateProgressUI(String fileId, int responseCode1)
	{
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void updateUniversalComposeOptions()
	{
		// With no share actions for documents the compose button is hidden. The list is still
		// kept, empty, in composeOptions.
		String[] options = Utility.getAppsRelatedShareActions((Context) _instance.get(),"MangoDocs",false);
		composeOptions = new ArrayList<>(Arrays.asList(options));
		if(composeOptions.isEmpty()) {
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}
	}

	@Override
	public void updateWhatsNewChats()
	{
	}
	protected void removeFilterText()
	{
	}
	@Override
	public void setFilterListActions(String popup) {
	}
	@Override
	public void handleListFilterActions(String filter)
	{
	}
	protected void clearFilterText()
	{
	}

	@Override
	public void gotDocsList(int type, String ObjID)
	{
		Log.d(logTag, "gotDocsList() - begin ");

		Log.d(logTag, "gotDocsList() - begin cuurentUI docID=" + docID + "gotresponse docId=" + ObjID);
		// Responses for any folder other than the one on screen are dropped, for example after the
		// user has navigated away. A null docID drops everything.
		if (docID == null || !docID.equals(ObjID))
		{
			Log.d(logTag, "gotDocsList() - end");
			return;
		}

		// Only types 2 and 3 post to the handler. Any other type just logs and returns.
		if (type == 2)
		{
			if (ObjID != null)
			{
				// A folder missing from the master cache is looked up in search results. For type
				// 2 the message is posted even if both lookups return null.
				MFolder folder = (MFolder) DocsCache.masterDocsList.get(ObjID);
				if (folder == null)
					folder = (MFolder) DocsCache.searchDocsList.getElement(ObjID);

				if (folder != null && folder.folders.size() == 0 && folder.files.size() == 0)
				{}

				Message message = mHandler.obtainMessage(2, -152, type, folder);
				mHandler.sendMessage(message);
			}
		}
		else
			if (type == 3)
			{
				if (ObjID != null)
				{
					MFolder folder = (MFolder) DocsCache.masterDocsList.get(ObjID);
					if (folder == null)
						folder = (MFolder) DocsCache.searchDocsList.getElement(ObjID);

					// Type 3 marks the folder's requestStatus as 3 and posts the current docsList
					// rather than the folder.
					folder.requestStatus = 3;
				}
				Message message = mHandler.obtainMessage(2, -152, type, docsList);
				mHandler.sendMessage(message);
			}
		Log.d(logTag, "gotDocsList() - end");
	}
}
