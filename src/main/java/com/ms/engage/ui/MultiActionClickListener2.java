package com.ms.engage.ui;

import android.view.View;
import android.widget.EditText;

import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.ToDoItem;

public final class MultiActionClickListener2 implements android.view.View.OnClickListener {

  public final Object arg;
  public final Object target;
  public final int kind;

  /**
   * The objects must match kind, because a mismatched pair fails with a ClassCastException only
   * when the view is clicked.
   */
  public MultiActionClickListener2(Object target, Object arg, int kind) {
    this.kind = kind;
    this.target = target;
    this.arg = arg;
  }

  @Override public final void onClick(View v) {
    switch (kind) {
      case 0:
        ColleagueWallFragment.hideKeyboardAndDismissVote((ColleagueWallFragment) target,(EditText) arg, v);
        break;
      case 1:
        ProjectPostAdapterNew.openWikiViewList((ProjectPostAdapterNew) target, (Post) arg, v);
        break;
      default:
        ToDoRecyclerAdapterNew.openSharedListWithMode((ToDoRecyclerAdapterNew) target, (ToDoItem.Priority)arg, v);
        break;
    }
  }
}
