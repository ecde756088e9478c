package com.ms.engage.ui;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.comm.ICacheModifiedListener;

public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier,
		IUpdateFeedCountListener, IFileDownloadListener,OnHeaderItemClickListener, DialogInterface.OnCancelListener,
		SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch,OnLoadMoreListener {

	final String logTag;
	private final Vector docsList;

	public static boolean isShareFlow = false;
	protected boolean isLatestServer;
	protected String docID;
	protected String projectId;
	protected NewAdvancedDocsRecyclerAdapter adapter;
	private boolean canCreateFolder;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected WeakReference _instance;
	protected String emptyDocTypeMessage;
	private ArrayList<String> composeOptions;
	public boolean isSavedDocsList;
	private SwipeMenuRecyclerView docsRecyclerView;

	protected void buildDocsList() {
		Log.d(logTag, "buildDocsList() :: BEGIN docs.size :" + docsList.size());
		if (isSavedDocsList) {
			updateHeader();
			if(docsList.size() > 0){
				docsRecyclerView.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setEnabled(true);
				setAdapterToDocList();
				findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
				findViewById(R.ViewIds.offline_empty_list_layout).setVisibility(View.GONE);
			}
			else{
				findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
				findViewById(R.ViewIds.offline_empty_list_layout).setVisibility(View.VISIBLE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				findViewById(R.ViewIds.empty_data_layout).setVisibility(View.GONE);
				docsRecyclerView.setVisibility(View.VISIBLE);
				// An empty saved list shows the offline empty layout and disables pull-to-refresh.
				swipeRefreshLayout.setEnabled(false);
				setAdapterToDocList();
			}
		} else {
			if (mMenuDrawer != null && docID != null) {
				// Root folder allows opening the drawer by swipe; sub folders don't
				if (docID.equals("0")) {
					mMenuDrawer.setTouchMode(1);
				} else {
					mMenuDrawer.setTouchMode(0);
				}
			}

			if (isShareFlow){
				swipeRefreshLayout.setEnabled(false);
			}else {
				// Pull-to-refresh is turned off for "Offline Files" only while nothing has been
				// downloaded.
				if (docID != null && docID.equalsIgnoreCase("Offline Files") && DocsCache.downloadDocuments.isEmpty()) {
					swipeRefreshLayout.setEnabled(false);
				} else {
					swipeRefreshLayout.setEnabled(true);
				}
			}


			updateHeader();
			MFolder fold = null;
			if (docID != null && docID.length() > 0) {
				// masterDocsList is checked first. searchDocsList is used only when the folder is
				// missing there.
				fold = (MFolder) DocsCache.masterDocsList.get(docID);
				if (fold == null) {
					fold = (MFolder) DocsCache.searchDocsList
							.getElement(docID);
				}
			}
			if (docsList.size() > 0) {
				findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
				findViewById(R.ViewIds.empty_data_layout).setVisibility(View.GONE);
				findViewById(R.ViewIds.offline_empty_list_layout).setVisibility(View.GONE);
				docsRecyclerView.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				setAdapterToDocList();

				// The cached items stay on screen while a refresh is sent for any non-root folder
				// whose status is still -1.
				if (fold != null && fold.requestStatus == -1 && !fold.id.equalsIgnoreCase("0")) {
					// RECENT, SHARED and PINNED use the newer details request only when
					// isLatestServer is set. Otherwise they fall back to the plain folder request.
					if((fold.id.equalsIgnoreCase("RECENT") || fold.id.equalsIgnoreCase("SHARED") || fold.id.equalsIgnoreCase("PINNED")) && isLatestServer) {
						RequestUtility.sendNewDocsDetails((ICacheModifiedListener) _instance.get(), fold.id, (Context) _instance.get(), 1);
					} else {
						RequestUtility.sendFolderDocRequest(docID, (ICacheModifiedListener) _instance.get(), getApplicationContext(), 1);
					}
				}
			} else {
				// Status -1 sends a request and shows the spinner. Status 1 shows the spinner
				// without sending another request. If fold is null, nothing is requested and the
				// views are left as they were.
				if (fold != null
						&& (fold.requestStatus == 1 || fold.requestStatus == -1)) {
					Log.d(logTag, "buildDocsList() :: fold.requestStatus :"
							+ fold.requestStatus + " fold.id " + fold.id
							+ " docID " + docID);
					docsRecyclerView.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.GONE);
					findViewById(R.ViewIds.progress_large).setVisibility(View.VISIBLE);
					if (fold.requestStatus == -1) {
						if (fold.id.equalsIgnoreCase("0")) {
							// The root request reports to BaseActivity.baseIntsance rather than to
							// this activity's own _instance.
							RequestUtility.sendRootDocRequest((ICacheModifiedListener) BaseActivity.baseIntsance.get(), getApplicationContext());
						} else if((fold.id.equalsIgnoreCase("RECENT") || fold.id.equalsIgnoreCase("SHARED") || fold.id.equalsIgnoreCase("PINNED")) && isLatestServer) {
							RequestUtility.sendNewDocsDetails((ICacheModifiedListener) _instance.get(), fold.id, (Context) _instance.get(), 1);
						}else {
							RequestUtility.sendFolderDocRequest(docID, (ICacheModifiedListener) _instance.get(), getApplicationContext(), 1);
						}
					}
				} else if (fold!=null && (fold.requestStatus == 3
						|| fold.requestStatus == 2)) {
					findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
					Log.d(logTag, "buildDocsList() :: ----- :");
					if (docsList.size() == 0) {
						findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
						docsRecyclerView.setVisibility(View.VISIBLE);
						swipeRefreshLayout.setVisibility(View.VISIBLE);

						// The default text applies only when no message was set or it is blank.
						// The share flow below always replaces it.
						if (emptyDocTypeMessage == null
								|| emptyDocTypeMessage.trim().length() == 0) {
							emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
						}

						if (isShareFlow) {
							emptyDocTypeMessage = getString(R.string.no_folders_msg);
							if (adapter!=null) {
                                adapter.setFooter(false);
                            }
						}

						((TextView) findViewById(R.ViewIds.empty_list_label)).setText(emptyDocTypeMessage);
						setAdapterToDocList();
                        setHeaderActions2();

					}
				}
			}
		}
		Log.d(logTag, "buildDocsList() :: END docs.size :" + docsList.size());
		// Runs after both branches. When this project's own folder is empty and the project's
		// isMyGroup is false, the join fragment fills the container instead of the list. docID is
		// dereferenced here whenever the earlier checks pass.
		if(projectId !=null && docsList.size() == 0 && !projectId.isEmpty()
				&& MATeamsCache.getProject(projectId) != null
				&& docID.equalsIgnoreCase(MATeamsCache.getProject(projectId).folderID)
				&& !MATeamsCache.getProject(projectId).isMyGroup){
			findViewById(R.ViewIds.container).setVisibility(View.VISIBLE);
			findViewById(R.ViewIds.search_header_layout_id).setVisibility(View.GONE);
			attacheProjectJoinFragment(R.ViewIds.container,MATeamsCache.getProject(projectId));
		}else {
			findViewById(R.ViewIds.container).setVisibility(View.GONE);
		}
	}

}
