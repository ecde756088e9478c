package com.ms.engage.reactactivity;

import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.widget.MAToolBar;

public class RoosterReactActivity extends EngageBaseActivity {

  /**
   * Public header toolbar; this class never assigns it.
   */
  public MAToolBar headerBar;
}
