/*
 * Lets the user move the wiki given by the "wikiID" extra to a chosen team, optionally under a
 * parent wiki. The team field starts SelectProjects for result 225, and the folder row starts
 * ChooseWikiScreen for result 383. Their results fill projectIds, selectedPost and selectedPostId,
 * and add Post entries to Cache.masterPostList. Move sends the request through
 * RequestUtility.sendMoveWiki. cacheModified forwards the outcome to mHandler as what 1, and
 * handleUI shows a toast and, on success, finishes with a result that depends on type.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class MoveWiki extends EngageBaseActivity {
	/**
	 * Static weak handle to the current screen, set in onCreate and cast to listener, context or
	 * activity wherever needed.
	 */
	public static WeakReference _instance;
	TextView teamNameView, parentWikiView;
	Post selectedPost;
	int type;
	String dialogTag = "DIALOG", wikiId, selectedPostId;
	ArrayList projectIds = new ArrayList();
	private MAToolBar toolBar;

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// Clears the global in-progress flag and dismisses the progress dialog before looking at
		// the result, for errors and successes alike.
		Cache.requestInProgress = false;
		MResponse response = super.cacheModified(transaction);
		int requestType = transaction.requestType;
		ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(), dialogTag);
		if (!response.isHandled) {
			if(response.isError)
			{
				if (requestType == 392) {
					// arg2 marks the outcome for handleUI: 4 carries the error string, and 3 below
					// carries the response's "data" value.
					Message msg = mHandler.obtainMessage(1, requestType, 4, response.errorString);
					mHandler.sendMessage(msg);

				}
			} else {
				Message msg;
			if (requestType == 392) {
				msg = mHandler.obtainMessage(1, requestType, 3, response.response.get("data"));
				mHandler.sendMessage(msg);
			}
		}
		}
		return response;
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what != 1) {
			super.handleUI(msg);
			} else {

			if (msg.arg1 == 392) {
				if (msg.arg2 == 4) {
					MAToast.makeText((Context) MoveWiki._instance.get(), (String) msg.obj, Toast.LENGTH_LONG);
				} else {
					if (msg.obj != null) {
						HashMap result = (HashMap) msg.obj;
						if (result.get("message") != null) {
							MAToast.makeText((Context) MoveWiki._instance.get(), (String) result.get("message"), Toast.LENGTH_LONG);
							isActivityPerformed = true;
							// With type 1 the caller gets RESULT_OK with no data; otherwise it
							// gets the destination id in "wikiID".
							if (type == 1) {
								setResult(Activity.RESULT_OK, null);
							}else {
								Intent data = new Intent();
								// The team id is written first and then replaced by the parent
								// wiki id, with isSubWiki, when a folder was chosen.
								data.putExtra("wikiID", (String) this.projectIds.get(0));
								if (selectedPost != null) {
									data.putExtra("wikiID", selectedPost.id);
									data.putExtra("isSubWiki", true);
								}
								setResult(Activity.RESULT_OK, data);
							}
							finish();
						}
					}
				}
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 383) {
				if (data != null && data.getExtras() != null) {
					selectedPostId = data.getExtras().getString("data");
					if (selectedPostId != null && !selectedPostId.isEmpty()) {
						if (projectIds != null && !projectIds.isEmpty()) {
							// For type 1 the chosen id is looked up in the project-side post list
							// first, falling back to masterPostList.
							selectedPost = type == 1 ? (Post) Cache.masterPostListProject.get(selectedPostId) : null;
							if (selectedPost == null)
								selectedPost = Cache.masterPostList.get(selectedPostId);
							if (selectedPost != null) {
								parentWikiView.setText(selectedPost.name);
								// A parent found only in the project list is appended to the
								// children of the team's post in masterPostList.
								if (Cache.masterPostList.get(selectedPost.id) == null) {
									if (projectIds != null && !projectIds.isEmpty()) {
										Cache.masterPostList.get(projectIds.get(0)).posts.add(selectedPost);

									}
								}
							}
						}
					} else {
						// An empty result clears the chosen parent, so the move is sent with an
						// empty parent id.
						parentWikiView.setText("");
						selectedPost = null;
					}
				} else {
					parentWikiView.setText("");
					selectedPost = null;
				}
			} else if (requestCode == 225) {
				// A new team selection drops the chosen parent post. The field text and
				// selectedPostId are cleared only on the single-team path below.
				projectIds = data.getExtras().getStringArrayList("data");
				selectedPost = null;
				// Only a single selected team updates the screen. The team is searched in the
				// teams cache, then in its search list.
				if (projectIds != null && projectIds.size() == 1) {
					Project teamSpace = MATeamsCache.getInstance().getProject((String) projectIds.get(0));
					if (teamSpace == null) {
						teamSpace = MATeamsCache.getInstance().getProjectFromSearchList((String) projectIds.get(0));
					}
					if (teamSpace != null) {
						String teamNameValue = teamSpace.name;
						if (teamNameView != null) {
							teamNameView.setText(teamNameValue);
							teamNameView.setHint("");
							parentWikiView.setText("");
							teamNameView.setAlpha(0.65f);
							selectedPostId = null;
							teamNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_coworker, 0);
							teamNameView.setBackgroundResource(R.drawable.black_fill_round_rect);
							// The team field now shows a close icon, a filled round-rect
							// background, 0.65 alpha, and a WikiClearTouchListener.
							teamNameView.setOnTouchListener(new WikiClearTouchListener(this));
						}
						// If the team has no Post yet, a type 5 Post is made with the team's id
						// and name and parented to the ALL_WIKIS_ID root. The root is restored
						// first when it is absent.
						if (Cache.masterPostList.get(teamSpace.id) == null) {
							if (Cache.masterPostList.get(Constants.ALL_WIKIS_ID) == null) {
								Utility.restoreRootWiki((Context) _instance.get());
							}
							Post post = new Post((String) projectIds.get(0));
							post.name = teamSpace.name;
							post.type = 5;
							post.uiParentId = Constants.ALL_WIKIS_ID;
							post.isExplored = true;
							Cache.masterPostList.get(Constants.ALL_WIKIS_ID).isExplored = true;
							Cache.masterPostList.put(post.id, post);
							Cache.masterPostList.get(Constants.ALL_WIKIS_ID).posts.add(post);
						}else {
							if (Cache.masterPostList.get(Constants.ALL_WIKIS_ID) != null) {
								Cache.masterPostList.get(Constants.ALL_WIKIS_ID).isExplored = true;
							}

						}
						if (type == 1 && Cache.masterPostListProject.get(Constants.ALL_WIKIS_ID) != null) {
							((Post) Cache.masterPostListProject.get(Constants.ALL_WIKIS_ID)).isExplored = true;
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.teamName || id == R.id.selectTeam) {
			isActivityPerformed = true;
			Intent detailScreen = new Intent(getApplicationContext(), SelectProjects.class);
			detailScreen.putExtra("action", 15);
			detailScreen.putExtra("whichTeam", "TEAM");
			if (projectIds != null) {
				detailScreen.putExtra("projectId", projectIds);
			}
			// The shared Cache.selectedProjects is cleared before each launch of the team picker.
			Cache.selectedProjects.clear();
			startActivityForResult(detailScreen, 225);
		} else if (id == R.id.select_folder_layout) {
			Intent intent = new Intent(getApplicationContext(), ChooseWikiScreen.class);
			isActivityPerformed = true;
			// The folder picker needs a team first; without one, only a toast is shown.
			if (!projectIds.isEmpty()) {
				intent.putExtra("projectId", (String) projectIds.get(0));
				if (selectedPost != null) {
					intent.putExtra("wikiID", selectedPost.id);
				}
				startActivityForResult(intent, 383);
			} else {
				MAToast.makeText(this, getString(R.string.select_destination_team), Toast.LENGTH_SHORT);
			}
		} else if (id == R.id.action_btn) {
			if (projectIds.isEmpty()) {
				MAToast.makeText(this, getString(R.string.select_destination_team), Toast.LENGTH_SHORT);
			} else {
				ProgressDialogHandler.show((FragmentActivity) _instance.get(), getString(R.string.processing_str), true, false, dialogTag);
				// Every post involved (parent, team post and root) is marked explored before the
				// request goes out.
				if (selectedPost != null) {
					selectedPost.isExplored = true;
				}
				if (selectedPostId != null && Cache.masterPostList.get(selectedPostId) != null) {
					Cache.masterPostList.get(selectedPostId).isExplored = true;
				}
				if (Cache.masterPostList.get(projectIds.get(0)) != null) {
					Cache.masterPostList.get(projectIds.get(0)).isExplored = true;
				}
				if (Cache.masterPostList.get(Constants.ALL_WIKIS_ID) != null) {
					Cache.masterPostList.get(Constants.ALL_WIKIS_ID).isExplored = true;
				}
				// With no folder chosen, the parent id is sent as an empty string; the destination
				// team is the first entry of projectIds.
				RequestUtility.sendMoveWiki((ICacheModifiedListener) _instance.get(), wikiId, selectedPost != null ? selectedPost.id : "", (String) projectIds.get(0), (Context) _instance.get());
			}
		} else {
			super.onClick(v);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = new WeakReference(this);
		setContentView(R.layout.activity_create_or_duplicate_wiki);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			wikiId = bundle.getString("wikiID");
			type = bundle.getInt("type");
		}
		// Without a wiki id the screen finishes, but finish() only schedules the close, so the
		// view setup below still runs.
		if (wikiId == null || wikiId.isEmpty()) {
			isActivityPerformed = true;
			finish();
		}
		Toolbar headerTB = findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity)_instance.get(), headerTB);
		toolBar.setActivityName(getString(R.string.str_choose_a_destination), (AppCompatActivity)_instance.get(), true);
		toolBar.setLastActionTextBtn(R.string.str_move, getString(R.string.str_move), (View.OnClickListener)_instance.get());
		teamNameView = (TextView) findViewById(R.id.teamName);
		parentWikiView = (TextView) findViewById(R.id.parentWiki);
		teamNameView.setOnClickListener((View.OnClickListener) _instance.get());
		findViewById(R.id.selectTeam).setOnClickListener((View.OnClickListener) _instance.get());
		findViewById(R.id.select_folder_layout).setOnClickListener((View.OnClickListener) _instance.get());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is consumed; only home does anything, finishing the screen.
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
		}
		return true;
	}
}
