package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.Cache.Comment;

/**
 * Each constructor fixes kind. The comment form (0) toggles a comment's translation, and
 * the gallery form (1) applies a sort option.
 */
public final class ItemClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object item;
    public final int value;
    public final Object extra;

    public ItemClickListener2(CommentListExpandableRecyclerAdapter commentListExpandableRecyclerAdapter, Comment comment, int index, LinearLayout linearLayout) {
        this.kind = 0;
        this.target = commentListExpandableRecyclerAdapter;
        this.item = comment;
        this.value = index;
        this.extra = linearLayout;
    }

    public ItemClickListener2(MediaGalleryListActivity mediaGalleryListActivity, int sortBy, View view, AlertDialog alertDialog) {
        this.kind = 1;
        this.target = mediaGalleryListActivity;
        this.value = sortBy;
        // In this form item holds a View, not a Comment, and extra holds the AlertDialog. onClick
        // casts them by kind to match.
        this.item = view;
        this.extra = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CommentListExpandableRecyclerAdapter.toggleTranslation((CommentListExpandableRecyclerAdapter) this.target, (Comment) this.item, this.value, (LinearLayout) this.extra, view);
                return;
            default:
                MediaGalleryListActivity.applySortOption((MediaGalleryListActivity) this.target, this.value, (View) this.item, (AlertDialog) this.extra, view);
                return;
        }
    }
}
