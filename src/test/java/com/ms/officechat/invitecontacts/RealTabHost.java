package com.ms.officechat.invitecontacts;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHost as Android runs it, with its tabs' indicator views, in place of Robolectric's shadow that keeps only
 * the specs (SelectColleaguesScreen styles the current tab's indicator as it opens).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

  /** Its tab specs as Android keeps them. */
  @Implements(TabHost.TabSpec.class)
  public static class Spec {
  }
}
