/*
 * Short settings screen built on MAShortSettingsScreen. It sends HTTP transaction callbacks to the
 * shared OCCache handler. On creation it inflates a list-only layout and wraps the layout's header
 * toolbar in an MAToolBar titled with the more-info string.
 */
package com.ms.officechat.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.ui.MAShortSettingsScreen;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.IHttpTransactionListener;

public class OCShortSettingsScreenActivity extends MAShortSettingsScreen {
     /**
      * Weak reference to this activity, set in onCreate and read back at once to get the
      * AppCompatActivity that the toolbar helpers need.
      */
     WeakReference activityRef;
     @Override
     protected IHttpTransactionListener getIHttpTransactionListener() {

          // Returns the shared static handler, so responses for this screen reach the same
          // listener as the other screens in this package.
          return OCCache.responseHandler;
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          activityRef = new WeakReference(this);
          // Must come before findViewById, because header_bar only exists once this layout is
          // inflated.
          setContentView(R.layout.layout_with_simple_listview_only);
          final Toolbar header_bar = findViewById(R.id.header_bar);

          final MAToolBar toolbar = new MAToolBar((AppCompatActivity) activityRef.get(), header_bar);
          Utility.updateHeaderBarHeightInSettingAct((AppCompatActivity) activityRef.get());
          OCShortSettingsScreen ocShortSettingsScreen = new OCShortSettingsScreen();
          Utility.setOCHeaderBar(toolbar, getResources().getString(R.string.more_info_str), OCShortSettingsScreenActivity.this);
     }

}
