/*
 * Shows this screen's layout and builds its header toolbar over the layout's header bar, titled
 * with the calendar string.
 */
package com.ms.engage.reactactivity;

import android.os.Bundle;

import com.ms.engage.R;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.widget.MAToolBar;

public class RoosterReactActivity extends EngageBaseActivity {

  /**
   * Public header toolbar, set up over the layout's header bar.
   */
  public MAToolBar headerBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rooster_react_layout);
    headerBar = new MAToolBar(this, findViewById(R.id.headerBar));
    headerBar.setActivityName(getString(R.string.str_calendar), this, true);
  }
}
