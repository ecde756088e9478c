package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.Cache.Comment;

/**
 * Each constructor fixes $r8$classId. The comment form (0) toggles a comment's translation, and
 * the gallery form (1) applies a sort option.
 */
public final class ItemClickListener2 implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ Object f$3;

    public ItemClickListener2(CommentListExpandableRecyclerAdapter commentListExpandableRecyclerAdapter, Comment comment, int i, LinearLayout linearLayout) {
        this.$r8$classId = 0;
        this.f$0 = commentListExpandableRecyclerAdapter;
        this.f$1 = comment;
        this.f$2 = i;
        this.f$3 = linearLayout;
    }

    public ItemClickListener2(MediaGalleryListActivity mediaGalleryListActivity, int i, View view, AlertDialog alertDialog) {
        this.$r8$classId = 1;
        this.f$0 = mediaGalleryListActivity;
        this.f$2 = i;
        // In this form f$1 holds a View, not a Comment, and f$3 holds the AlertDialog. onClick
        // casts them by id to match.
        this.f$1 = view;
        this.f$3 = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                CommentListExpandableRecyclerAdapter.toggleTranslation((CommentListExpandableRecyclerAdapter) this.f$0, (Comment) this.f$1, this.f$2, (LinearLayout) this.f$3, view);
                return;
            default:
                MediaGalleryListActivity.applySortOption((MediaGalleryListActivity) this.f$0, this.f$2, (View) this.f$1, (AlertDialog) this.f$3, view);
                return;
        }
    }
}
