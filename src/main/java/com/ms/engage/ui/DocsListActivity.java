/*
 * Shows one level of the document folder tree held in DocsCache and lets the user filter it and
 * walk back up through parent folders. onCreate and onServiceStartCompleted both read the
 * launching intent to choose a folder id. They look that id up in DocsCache.masterDocsList,
 * falling back to searchDocsList in some paths, then set the header and pass the folder's
 * subfolders (or upload folders in share flow) and files to setDocsForList before building the
 * list. VIEW intents relaunch this activity for the target folder, and CREATE_SHORTCUT intents
 * either go to login or return a shortcut result. Back navigation swaps docID to the parent folder
 * in place until a top or stop folder is reached, then finishes; the static firstDocId and
 * DocsBaseActivity.isShareFlow outlive any single instance.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class DocsListActivity extends DocsBaseActivity
{
   
   public static final int			DEFAULT_STATE		= 0;
   /**
    * Static, so it is shared by every instance: it takes the first docID seen while it is empty,
    * and handleBackNavigation resets it to "" when the parent is one of the top container ids.
    */
   private static String        firstDocId      =  "";
   /**
    * Launch intent captured in onCreate and re-read in onServiceStartCompleted; onStart pulls the
    * share and project flags from its extras.
    */
   private Intent       pendingIntent;
   
   @Override
   protected void onCreate (Bundle savedInstanceState) 
   {
      Log.d("DocsListActivity","onCreate() :: BEGIN ");
      super.onCreate(savedInstanceState);

      findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.search_box_layout).setBackgroundResource(R.color.white);

      if (filterEditText == null) {
         filterEditText = findViewById(R.id.filter_edit_text);
      }
      filterEditText.setHint(getString(R.string.str_search_file));
      filterEditText.setBackgroundResource(R.drawable.search_background_grey);
      // The three leading spaces reserve room for the icon: the span replaces only the first
      // character, leaving two spaces between the icon and the hint text.
      String ns = "   " + filterEditText.getHint();
      SpannableString sss2 = new SpannableString(ns);
      Drawable d = ContextCompat.getDrawable(_instance.get(),R.drawable.search_icon);
      // The icon is scaled to the hint text size; for example, 40px text gives 50x50 bounds,
      // aligned on the text baseline.
      int textSize = (int) (filterEditText.getTextSize() * 1.25);
      d.setBounds(0, 0, textSize, textSize);
      ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
      sss2.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

      filterEditText.setHint(sss2);

      // Repointed to this activity so later calls through the weak reference (preferences, drawer,
      // menu) resolve to the current screen.
      _instance = new WeakReference<>(this);
      pendingIntent = getIntent();
      
      // Intent parsing runs here only when a push service instance exists; otherwise only
      // openScreenFromPendingIntent runs, and onServiceStartCompleted repeats the same intent
      // handling.
      if (PushService.getPushService() != null) {
         pendingIntent = getIntent();
         
         if (pendingIntent != null) {
            
            if((pendingIntent.getAction() != null && pendingIntent.getAction().equalsIgnoreCase("android.intent.action.VIEW")))
            {
               // For VIEW the data string itself is treated as the document id.
               String intentDocId = pendingIntent.getDataString();
               
               AdvancedDocument mModel = DocsCache.masterDocsList.get(intentDocId);
               // A new instance of this activity is started only when the id names a cached
               // folder, carrying the share, project and folder-chooser flags; in every VIEW case
               // this instance finishes right after.
               if (mModel != null && mModel.isFolder) {
                  if (!(intentDocId.equalsIgnoreCase("c") || intentDocId.equalsIgnoreCase("p") || intentDocId.equalsIgnoreCase("g") || intentDocId.equalsIgnoreCase("op"))) 
                  {
                     MFolder folder = (MFolder) mModel;
                  }
                  //starting intent
                  Context context = _instance.get();
                  Intent intent = new Intent(context, DocsListActivity.class);
                  intent.putExtra("intentDocId", intentDocId);
                  intent.putExtra("isShareFlow", DocsBaseActivity.isShareFlow);
                  intent.putExtra("isFromProjectAction", isFromProjectAction);
                  Bundle extras = getIntent().getExtras();
                  if (extras != null) {                    
                     intent.putExtra("fromFolderChooser", extras.getBoolean("fromFolderChooser", false));
                  }
                  startActivityForResult(intent, 106);
               }
               finish();
            }
            else if((pendingIntent.getAction() != null && pendingIntent.getAction().equalsIgnoreCase("android.intent.action.CREATE_SHORTCUT")))
            {
               // The preference defaults to true, so when it has never been written the shortcut
               // request goes to login instead of producing a shortcut.
               if (PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("last_logged_in", true)) {
                  Context context = getApplicationContext();
                  Intent loginIntent = new Intent(context,LoginView.class);             
                  loginIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                  startActivity(loginIntent);
                  finish();
               }
               else
               {
                  Bundle bundle = pendingIntent.getExtras();
                  if (bundle != null) {
                     docID = bundle.getString("intentDocId");
                  }
                  
                  // A null or empty id falls back to "0", which onKeyDown and handleBackNavigation
                  // treat as the top level.
                  if (docID == null || docID.equals("")) {
                     docID = "0";
                  }
                  
                  // A shortcut request never runs in share flow, and isShortcutFlow marks this
                  // launch for the base class.
                  DocsBaseActivity.isShareFlow = false;
                  isShortcutFlow = true;
                  
                  DocsCache.getInstance();
                  
                  Log.d("DocsListActivity","onCreate() :: BEGIN "+DocsCache.masterDocsList.size());
                  AdvancedDocument selectedItem =  DocsCache.masterDocsList.get(docID);
                  // The id must name a folder, because the entry is cast to MFolder before the
                  // null check.
                  MFolder mBaseFolder = (MFolder) selectedItem;
                  Log.d("DocsListActivity","onCreate() :: BEGIN "+mBaseFolder);
                  
                  if(mBaseFolder == null) {
                     finish();
                  }
                  else
                  {                         
                     // setupShortcut builds the intent that is returned to the caller with
                     // RESULT_OK.
                     Intent i = setupShortcut(selectedItem);
                     Log.d("","i "+i);
                     setResult(Activity.RESULT_OK,i);
                     finish();
                  }
               }
            } 
            else
            {
               // Normal launch: extras carry intentDocId, isShareFlow, isFromProjectAction and
               // projectId; missing booleans read as false.
               Bundle bundle = pendingIntent.getExtras();
                
               if(bundle != null)
               {
                  //starting intent
                  openScreenFromPendingIntent(pendingIntent);
                  docID = bundle.getString("intentDocId");
                   
                  DocsBaseActivity.isShareFlow = bundle.getBoolean("isShareFlow");
                  isFromProjectAction = bundle.getBoolean("isFromProjectAction");
                  projectId = bundle.getString("projectId");
                  Log.d("DocsListActivity","onCreate() :: BEGIN "+docID);
                  if(docID == null) {
                     docID = "0";
                  }

                  // Remembers only the first folder opened while firstDocId is empty; later
                  // folders leave it unchanged.
                  if(firstDocId.equals(""))
                     firstDocId = docID;

                  DocsCache.getInstance();
                   
                  Log.d("DocsListActivity","onCreate() :: BEGIN "+DocsCache.masterDocsList.size());
                  MFolder mBaseFolder = (MFolder) DocsCache.masterDocsList.get(docID);
                   
                  // Folders reached from search results are not in masterDocsList, so the search
                  // cache is tried next.
                  if (mBaseFolder == null) {
                     MFolder model = (MFolder)DocsCache.searchDocsList.getElement(docID); //search temp
                     mBaseFolder = model;
                  }
                                        
                  Log.d("DocsListActivity","onCreate() :: BEGIN basefolder "+mBaseFolder);

                  Log.d("DocsListActivity","onCreate() :: BEGIN intent "+pendingIntent);
                  // A folder that cannot be found ends the activity unless it was opened from the
                  // menu drawer or a link; a LAUNCH_DOC intent shows a loading toast first.
                  if(mBaseFolder == null && (!(bundle.containsKey("from_menu_drawer") || fromLink)))
                  {
                     if( (pendingIntent.getAction() != null && pendingIntent.getAction().equalsIgnoreCase("com.ms.engage.action.LAUNCH_DOC")) ) {
                        MAToast.makeText(getApplicationContext(), getString(R.string.str_folder_shortcut_loading_msg), Toast.LENGTH_SHORT);
                     }
                     makeActivityPerfromed();
                     finish();
                  }
                  else{
                     //opened from the navigation drawer or a link: this folder is the top of the list
                     if(bundle.containsKey("from_menu_drawer") || fromLink){
                        // folderId marks where handleBackNavigation stops climbing and finishes
                        // instead.
                        this.folderId = this.docID;
                     }
                                      
                     if(mBaseFolder == null) {
                        // Without a stop folder there is nothing to show or return to, so the
                        // activity closes before any list is built.
                        if (folderId == null || folderId.isEmpty()) {
                           makeActivityPerfromed();
                           finish();
                           Log.d("DocsListActivity","onCreate() :: END isShareFlow "+DocsBaseActivity.isShareFlow);
                           return;
                        }
                        String spec= docID;
                        String desc = getString(R.string.str_files);
                        // A placeholder folder is created with the current id and the Files label
                        // and stored in masterDocsList, so later lookups by the filter and back
                        // navigation find it.
                        mBaseFolder = new MFolder(spec, desc, "true");
                        DocsCache.masterDocsList.put(mBaseFolder.id, mBaseFolder);
                     }
                      
                     // The title is set only for folders not named root; project launches use the
                     // generic Files label instead of the folder name.
                     if (!mBaseFolder.name.equalsIgnoreCase("root")) {
                        findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
                        Log.d("DocsListActivity","onCreate() :: BEGIN "+mBaseFolder.name);
                        if (isFromProjectAction) {
                           setDocHeaderTitle(getString(R.string.str_files));
                        } else {
                           setDocHeaderTitle(mBaseFolder.name);
                        }
                     }
                     // Share flow lists uploadFolders instead of folders; files are listed in both
                     // cases.
                     if (DocsBaseActivity.isShareFlow) {
                        setDocsForList(mBaseFolder.uploadFolders, mBaseFolder.files);
                     } else {                    
                        setDocsForList(mBaseFolder.folders, mBaseFolder.files);
                     }
                     buildDocsList();
                  }
               }
            }
         }
      }
      else
      {
         // Without the push service only the screen-opening step runs; folder loading is left to
         // onServiceStartCompleted.
         if(pendingIntent != null)
         {
            //starting intent
            openScreenFromPendingIntent(pendingIntent);
         }
      }
      Log.d("DocsListActivity","onCreate() :: END isShareFlow "+DocsBaseActivity.isShareFlow);
   }

   @Override
   public void onServiceStartCompleted() {
      super.onServiceStartCompleted();
      
      pendingIntent = getIntent();
      
      if(pendingIntent != null)
      {
         // VIEW was already handled in onCreate by relaunching for the target folder, so here it
         // only finishes.
         if(pendingIntent.getAction() != null && pendingIntent.getAction().equalsIgnoreCase("android.intent.action.VIEW"))
         {
            finish();
         }
         else if(pendingIntent.getAction() != null && pendingIntent.getAction().equalsIgnoreCase("android.intent.action.CREATE_SHORTCUT"))
         {
            // Same login check as in onCreate: a missing preference reads as true and sends the
            // user to LoginView.
            if (PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("last_logged_in", true)) {
               Intent loginIntent = new Intent(getApplicationContext(),LoginView.class); 
               loginIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
               startActivity(loginIntent);
               finish();
               return;
            }
            Bundle bundle = pendingIntent.getExtras();
            if(bundle != null)
            {                    
               docID = bundle.getString("intentDocId");
            }                            
            // Only a null id falls back to "0" here; unlike onCreate, an empty string is kept and
            // looked up as it is.
            if (docID == null) {
               docID = "0";
            }
                
            DocsBaseActivity.isShareFlow = false;
            isShortcutFlow = true;
                
            DocsCache.getInstance();
            Log.d("DocsListActivity","onCreate() :: BEGIN "+DocsCache.masterDocsList.size());
            MFolder mBaseFolder = null;
                
            AdvancedDocument selectedItem =  DocsCache.masterDocsList.get(docID);
            mBaseFolder = (MFolder) selectedItem;
            Log.d("DocsListActivity","onCreate() :: BEGIN "+mBaseFolder);
            if(mBaseFolder == null)
            {
               // The performed flag is set directly before closing when the shortcut folder is not
               // cached.
               isActivityPerformed=true; 
               finish();
               return;
            }
                
            // A root folder loses its header actions; any other folder gets its name, or the Files
            // label for project launches, as title.
            if (mBaseFolder.name.equalsIgnoreCase("root")) {
               removeHeaderActions();
            } else {
               if (isFromProjectAction) {
                  setDocHeaderTitle(getString(R.string.str_files));
               } else {
                  setDocHeaderTitle(mBaseFolder.name);
               }
            }         
                
            if (DocsBaseActivity.isShareFlow) {
               setDocsForList(mBaseFolder.uploadFolders, mBaseFolder.files);
            } else {                    
               setDocsForList(mBaseFolder.folders, mBaseFolder.files);
            }
         }
         else
         {
            // Unlike onCreate, this path has no search-cache fallback, and a folder whose name is
            // null also ends the activity.
            Bundle bundle = pendingIntent.getExtras();
            if(bundle != null)
            {
               docID = bundle.getString("intentDocId");
                   
               DocsBaseActivity.isShareFlow = bundle.getBoolean("isShareFlow");
               Log.d("DocsListActivity","onCreate() :: BEGIN "+docID);
               if(docID == null) {
                  docID = "0";
               }
                
               if(firstDocId.equals(""))
                  firstDocId = docID;
                
               Log.d("DocsListActivity","onCreate() :: docID "+docID);
               MFolder mBaseFolder = null;
                
               DocsCache.getInstance();
               Log.d("DocsListActivity","onCreate() ::  "+DocsCache.masterDocsList.size());
               AdvancedDocument selectedItem =  DocsCache.masterDocsList.get(docID);
               mBaseFolder = (MFolder) selectedItem;
                
               if (mBaseFolder == null || mBaseFolder.name == null) {
                  if( (pendingIntent.getAction() != null && pendingIntent.getAction().equalsIgnoreCase("com.ms.engage.action.LAUNCH_DOC")))
                  {
                     MAToast.makeText(getApplicationContext(), getString(R.string.str_folder_shortcut_loading_msg), Toast.LENGTH_SHORT);
                  }
                  finish();
                  return;
               }
                
               if (mBaseFolder.name.equalsIgnoreCase("root")) {
                  removeHeaderActions();
               } else {
                  if (isFromProjectAction) {
                     setDocHeaderTitle(getString(R.string.str_files));
                  } else {
                     setDocHeaderTitle(mBaseFolder.name);
                  }
               }
               if (DocsBaseActivity.isShareFlow) {
                  setDocsForList(mBaseFolder.uploadFolders, mBaseFolder.files);
               } else {                    
                  setDocsForList(mBaseFolder.folders, mBaseFolder.files);
               }
                
            } else if (docID != null && DocsCache.masterDocsList != null) {
               // no extras: show the folder of the current docID
               Log.d("DocsListActivity","onCreate() :: docID--2 "+docID);
               Log.d("DocsListActivity","onCreate() ::  "+DocsCache.masterDocsList.size());
               AdvancedDocument selectedItem =  DocsCache.masterDocsList.get(docID);
               // When the id is not cached, setDocsForList is not called and the list is built
               // from whatever it last received.
               if (selectedItem != null) {
                  MFolder mBaseFolder = (MFolder) selectedItem;
                     
                  if (mBaseFolder.name.equalsIgnoreCase("root")) {
                     removeHeaderActions();
                  } else {
                     if (isFromProjectAction) {
                        setDocHeaderTitle(getString(R.string.str_files));
                     } else {
                        setDocHeaderTitle(mBaseFolder.name);
                     }
                  }
                  if (DocsBaseActivity.isShareFlow) {
                     setDocsForList(mBaseFolder.uploadFolders, mBaseFolder.files);
                  } else {                    
                     setDocsForList(mBaseFolder.folders, mBaseFolder.files);
                  }
               }
            }
         }
         // Runs for every path that did not return above, after setDocsForList has supplied the
         // folder contents.
         buildDocsList();
      }
      _instance = new WeakReference<>(this);
       
      Intent myintent = getIntent();
      if(myintent.getAction() != null) {
         "android.intent.action.VIEW".equals(myintent.getAction());
      }
      // The adapter is attached after the list is built, and this also happens when there is no
      // launch intent.
      setAdapterToDocList();
   }

   @Override
   protected void onStart() {
      Log.d("DocsListActivity","onStart() :: BEGIN ");
      super.onStart();
      
      // The weak reference is refreshed only while the push service reports running.
      if(PushService.isRunning) {
         _instance = new WeakReference<>(this);
      }
      // Each time the activity becomes visible, the static share flag and the project flag are
      // reloaded from this activity's own launch extras, so values written by another instance are
      // replaced; absent keys give false.
      if(pendingIntent!=null)
      {
         Bundle bundle = pendingIntent.getExtras();
         if(bundle != null)
         {
            DocsBaseActivity.isShareFlow = bundle.getBoolean("isShareFlow");
            isFromProjectAction = bundle.getBoolean("isFromProjectAction");
            Log.d("DocsListActivity","onStart() :: BEGIN "+DocsBaseActivity.isShareFlow);      
         }
      }
      
      Log.d("DocsListActivity","onStart() :: END ");
   }
   
   @Override
   protected void onResume() {
      Log.d("DocsListActivity","onResume() :: BEGIN ");
      super.onResume();
      if (PushService.isRunning) {
         // VIEW launches are skipped because they finish during startup; a SEARCH launch clears
         // the header action views and rebuilds the options menu.
         if(pendingIntent!=null && (pendingIntent.getAction() == null || !("android.intent.action.VIEW".equals(pendingIntent.getAction()))))
         {
            if(pendingIntent.getAction() != null && "android.intent.action.SEARCH".equals(pendingIntent.getAction()))
            {
               Log.d("DocsListActivity","onResume() :: search action ");      
               
               headerBar.removeAllActionViews();
               GreaterThanElevenHelper.invalidateOptionsMenu(_instance.get());
            }
         }
      }
      Log.d("DocsListActivity","onResume() :: END ");
      
      // Outside search mode the filter box is reset to empty and unfocused on every resume.
      if(! isInSearchMode())
      {
         updateFilterUI();
      }
   }
   
   @Override
   protected void onDestroy() {
      Log.d("DocsListActivity","onDestroy() :: BEGIN ");
      super.onDestroy();
      Log.d("DocsListActivity","onDestroy() :: BEGIN ");
   }
   
   @Override
   protected void onPause() {
      Log.d("DocsListActivity","onPause() :: BEGIN ");
      super.onPause();
      Log.d("DocsListActivity","onPause() :: END ");
   }

   @Override
   protected void onStop() {
      Log.d("DocsListActivity","onStop() :: BEGIN ");
      super.onStop();
      Log.d("DocsListActivity","onStop() :: END ");
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      Log.d("DocsListActivity","onKeyDown() :: BEGIN "+docID);
      
      // Back from a folder chooser cancels immediately and drops the temporary selection;
      // otherwise back climbs one folder without toggling the drawer. The search key is swallowed
      // at the top level "0", and unhandled keys return false without reaching super.
      switch (keyCode) {
      
         case KeyEvent.KEYCODE_BACK:
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null && bundle.getBoolean("fromFolderChooser",false)) {
               DocsCache.tempSelectionObj = null;
               setResult(RESULT_CANCELED);
               makeActivityPerfromed();
               finish();
               return true;
            }
            handleBackNavigation(false);
            return true;
         case KeyEvent.KEYCODE_SEARCH :
            if (docID.equals ("0")) {
               return true;
            }
            return super.onKeyDown(keyCode, event);
         default :
            Log.d("DocsListActivity","onKeyDown() :: END");
            return false;
      }
   }
   
   
   /**
    * Handles the home button as back navigation.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      // Unlike the back key, home passes toggle=true, so at the top level it opens or closes the
      // menu drawer when one exists instead of finishing.
      case android.R.id.home:
         Bundle bundle = getIntent().getExtras();
         handleBackNavigation(true);
         return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   
   }

   /**
    * Runs checks in a fixed order: close an open drawer; at top level "0" end with a result or
    * toggle the drawer; finish when the current folder has no known parent, is a project launch
    * under a container, or is the stop folderId; otherwise load the parent folder into this same
    * screen. It returns true on every path.
    */
   private boolean handleBackNavigation(boolean toggle){

      if (mMenuDrawer != null) {
         int drawerState = mMenuDrawer.getDrawerState();
         // drawer is open or opening
         if (drawerState == 8 || drawerState == 4) {
            mMenuDrawer.closeMenu();
            return true;
         }
      }

      // The move/delete panel is hidden before any navigation so it does not stay over another
      // folder's list.
      findViewById(R.id.move_delete_panel).setVisibility(View.GONE);

      if(docID != null)
      {
         if (docID.equals ("0")) {
            // Share flow at the top level ends with result code 501 and no data.
            if (DocsBaseActivity.isShareFlow) {
               setResult(501, null);
               makeActivityPerfromed();
               finish();
               return true;
            } else {
               Log.d("DocsListActivity","onKeyDown() :: Setting result  BACK_KEY_PRESSED_RESULT_CODE !!!");
               Log.d("DocsListActivity","onKeyDown() :: getCallingActivity() "+getCallingActivity());  

               if (toggle) {
                  if (mMenuDrawer != null) {
                     mMenuDrawer.toggleMenu();
                     return true;
                  }
               }
               setResult(Activity.RESULT_CANCELED);

               // The landing page preference defaults to "D", so unless it is set to FILE, the
               // drawer selection and active screen return to landing_page_index before finishing.
               SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
               if ( (!DocsBaseActivity.isFromSharePhotoVideo) && (!preferences.getString("domain_landing_page", "D").equalsIgnoreCase("FILE")) )
               {
                  //if Files is not the landing page then we need to change the Header and Tab to the landing page
                  int position = preferences.getInt("landing_page_index",Constants.DEFAULT_MODEL_POSITION);
                  MenuDrawer.setSelectedIndex(position);
                  Utility.setActiveScreenPosition(_instance.get(), position);
                  makeActivityPerfromed();
               }
               finish();
               return true;
            }
         }

         MFolder mBaseFolder = null;
         
         String parentID = null;
         
         AdvancedDocument mModel = DocsCache.masterDocsList.get(docID);
         
         if (mModel == null)
         {
            mModel = (MFolder)DocsCache.searchDocsList.getElement(docID); //folder can be fetch from searched result also
         }
         
         // With no cached document or no parent id there is nowhere to climb; a side-navigation
         // launch also resets the drawer to the landing page.
         if (mModel == null || mModel.parentDocID == null)
         {
            if(getIntent().hasExtra("from_side_navigation"))
            {
               int position = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getInt("landing_page_index",Constants.DEFAULT_MODEL_POSITION);   
               MenuDrawer.setSelectedIndex(position);
               Utility.setActiveScreenPosition(_instance.get(), position);
            }
            makeActivityPerfromed();
            finish();
            return true;
         }
                
         // When the parent is one of these container ids or "0", firstDocId is cleared;
         // project-action launches finish here instead of showing the container.
         if(mModel!=null && ((mModel.parentDocID !=null &&(mModel.parentDocID.equalsIgnoreCase("GROUP") || mModel.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") || mModel.parentDocID.equalsIgnoreCase("PROJECT") || mModel.parentDocID.equalsIgnoreCase("DEPARTMENT") || mModel.parentDocID.equalsIgnoreCase("OPPORTUNITY") ||mModel.parentDocID.equalsIgnoreCase("0"))))){
                     
            firstDocId ="";
            if(getIntent().getBooleanExtra("isFromProjectAction", false))
            {
               makeActivityPerfromed();
               finish();
               return true;
            }
         }
                       
         // Reaching the stop folder set from the drawer or a link finishes the activity; only a
         // menu-drawer launch resets the drawer index, without changing the active screen
         // position.
         if(folderId!=null && !folderId.isEmpty() && docID.equals(folderId)){
            if(getIntent()!=null && getIntent().hasExtra("from_menu_drawer")){
               int position = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
               MenuDrawer.setSelectedIndex(position);
            }
                	
            makeActivityPerfromed();
            finish();
            return true;
         }
         else
         {
            parentID = mModel.parentDocID;
         }
              
         mBaseFolder = (MFolder)DocsCache.masterDocsList.get(parentID);
         // Paging state is reset so the parent listing starts again at page 1 with no loading
         // footer.
         isSavedDocsList = false;
         pageNumber=1;

         if(adapter!=null){
            adapter.setFooter(false);
         }

         if (mBaseFolder == null) {
            // check if the parent folder's listing is in search results
            mBaseFolder = (MFolder)DocsCache.searchDocsList.getElement(parentID); //if it clicked from search result
         }


         // If the parent is found in neither cache, docID stays unchanged and the list is not
         // rebuilt, but the filter text is still cleared below.
         if (mBaseFolder != null) {

            if (swipeRefreshLayout != null)
               swipeRefreshLayout.setRefreshing(false);
                        
            resetEmptyText(false);
            
            // docID moves to the parent, so each back press climbs one level; for example, A under
            // B under "0" shows B, then folder "0" if cached, and the next press finishes through
            // the top-level branch.
            docID = mBaseFolder.id;
            if (mBaseFolder.name.equalsIgnoreCase("root")) {
               removeHeaderActions();
            } else {
               setDocHeaderTitle(mBaseFolder.name);
            }

            if (DocsBaseActivity.isShareFlow) {
               setDocsForList(mBaseFolder.uploadFolders, mBaseFolder.files);
            } else {
               setDocsForList(mBaseFolder.folders, mBaseFolder.files);
            }
            
            // Any pending temporary selection is dropped when the level changes.
            DocsCache.tempSelectionObj = null;
            buildDocsList();
         }


      }
      GreaterThanElevenHelper.invalidateOptionsMenu( _instance.get());
      // if the filter is applied, on back pressed the Filter UI is set for the current level
      findViewById(R.id.resultTextField).setVisibility(View.GONE);
      // Clearing the filter ensures the parent level is shown unfiltered and not narrowed by the
      // text typed at the child level.
      clearFilterText();
      return true;
   }
   
   @Override
   protected void removeFilterText() {
      // The watcher is detached and not re-added, so typing no longer filters until
      // clearFilterText or updateFilterUI attaches it again.
      if(filterEditText != null)
      {
         filterEditText.removeTextChangedListener(filterWatcher);
         filterEditText.setText("");
      }
   }

   @Override
   protected void clearFilterText() {
      if(filterEditText != null)
      {
         // The watcher is detached around setText("") so clearing does not trigger a rebuild and
         // filter pass, then reattached for later typing.
         filterEditText.removeTextChangedListener(filterWatcher);
       
         filterEditText.setText("");
         filterEditText.addTextChangedListener(filterWatcher);

         // The adapter filter's stored previous constraint is reset to empty together with the
         // text.
         if (adapter != null)
         {
            ((NewAdvancedDocsRecyclerAdapter.docsFilter)adapter.getFilter()).oldConstraint = "";
         }
      }
      
   }

   /**
    * Leaves the box visible and empty but unfocusable with no cursor, so it does not take focus on
    * resume; the touch listener makes it focusable on first touch.
    */
   @Override
   protected void updateFilterUI() {
      filterEditText.setVisibility(View.VISIBLE);

      filterEditText.removeTextChangedListener(filterWatcher); //removing the text watcher so that clearing the text doesn't trigger filtering

      filterEditText.setText("");
      filterEditText.addTextChangedListener(filterWatcher);


      if(filterEditText != null)
      {
         filterEditText.setCursorVisible(false);
         filterEditText.setFocusable(false);
         filterEditText.setFocusableInTouchMode(false);
      }
      // Returning false lets the touch continue to the normal text field handling, so the same tap
      // places the cursor and opens input.
      filterEditText.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if(filterEditText != null)
            {
               filterEditText.setCursorVisible(true);
               filterEditText.setFocusable(true);
               filterEditText.setFocusableInTouchMode(true);
            }
            return false;
         }
      });
   }
   
   /**
    * On each text change the full contents of the current docID folder are rebuilt and set on the
    * adapter before filtering, so every query runs against the whole folder rather than the
    * previous result; typing "re" then "rep" restores the full list before applying "rep".
    */
   private final TextWatcher filterWatcher = new TextWatcher() {
      
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         if(s != null && adapter != null) {
            resetEmptyText(true);
            ((TextView) findViewById(R.id.empty_list_label)).setText(emptyDocTypeMessage);
            MFolder rootFolder = (MFolder)DocsCache.masterDocsList.get(docID);
            MFolder basefolder = null;
            Vector<AdvancedDocument> newVectorFilteredList= new Vector<AdvancedDocument>();

            if (rootFolder == null) {
               basefolder = (MFolder)DocsCache.searchDocsList.getElement(docID); //if it clicked from search result
            }
            else
            {
               basefolder = rootFolder;
            }
            
            if(basefolder != null)
            {
               // The Offline Files list comes from DocsCache.downloadDocuments, and the folder's
               // own files are cleared so the files step below adds nothing more.
               if(docID.equalsIgnoreCase("Offline Files")) //offline files
               {
                  newVectorFilteredList.addAll(DocsCache.downloadDocuments);
                  basefolder.files.clear();
               }
               else if(DocsBaseActivity.isShareFlow) //direct share sending
                  newVectorFilteredList.addAll(basefolder.uploadFolders);
               else
                  newVectorFilteredList.addAll(basefolder.folders);
                
               // When files is null the adapter keeps its current data and no filtering happens.
               if(basefolder.files != null)
               {
                  newVectorFilteredList.addAll(basefolder.files);
                
                  adapter.setData(newVectorFilteredList);
                  adapter.setFooter(false);
                  // The query is trimmed, so " rep " filters the same as "rep".
                  adapter.getFilter().filter(s.toString().trim());
               }
            }
         }
      }
      
      public void  afterTextChanged(Editable s) {
      }  
      public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
      }   
   };
   
}
