/*
 * Supplies the same page tiles as CompanyAdapter but leaves the drawing to holder classes. The
 * constructor and setData copy the given models into a private items list. Rows appear only when
 * mode is 1. For each row, the adapter looks up the model, gives the holder the current activity,
 * and then calls the holder's onBind.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.ui.autoVideo.BaseViewHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class CompanyAdapterNew extends RecyclerView.Adapter
{
	/**
	 * These are the view-type values that onCreateViewHolder compares against.
	 */
	public static int NEWS_TYPE = 1;
	public static int PAGE_TYPE = 2;
	private ArrayList items = new ArrayList();
	private final SoftReference activityRef;
	private int mode = 0;
	protected boolean isProjectPage = false;
	public View.OnClickListener onclickListnr;
	private LayoutInflater inflater;
	
	public CompanyAdapterNew(CompanyInfoActivity activity, ArrayList list, final int layoutRes, View.OnClickListener listener, int mode) {
		this.activityRef = new SoftReference(activity);
		// The list is copied, so the caller's later changes are not seen until setData is called.
		this.items.clear();
		this.items.addAll(list);
		// Resets the selection stored in a static field, which every CompanyInfoViewHolder shares,
		// each time an adapter is built.
		CompanyInfoViewHolder.selectedModelId = "-1";
		this.mode = mode;
		this.onclickListnr = listener;
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		this.inflater = (LayoutInflater) ((CompanyInfoActivity) this.activityRef.get()).getSystemService("layout_inflater");
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public int getItemCount() {
		// Any mode other than 1, or an empty list, shows no rows.
		return this.mode == 1 && this.items.size() > 0 ? this.items.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports PAGE_TYPE, so onCreateViewHolder takes its CompanyInfoViewHolder
		// path.
		return CompanyAdapterNew.PAGE_TYPE;
	}

	public void isProjectPage(boolean isProjectPage) {
		this.isProjectPage = isProjectPage;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindViewHolder((BaseViewHolder)holder, position);
	}


	public void setData(ArrayList list) {
		this.items.clear();
		this.items.addAll(list);
		this.notifyDataSetChanged();
	}

	public void setFeedList(ArrayList list) {
		this.notifyDataSetChanged();
	}




	public void onBindViewHolder(BaseViewHolder holder, int position) {
		CompanyInfoModel item = (CompanyInfoModel) this.getItem(position);
		// The context is set before onBind on every bind, so the holder always works with the
		// activity the adapter holds right now.
		holder.setContext((Activity)(this.activityRef.get()));
		holder.onBind(holder, item, position);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		if (viewType == NEWS_TYPE) {
			return new NewsPageHolder(this.inflater.inflate(NewsPageHolder.layoutId, viewGroup, false), (CompanyInfoActivity) (this.activityRef.get()));
		}

		// The adapter passes itself in, so the holder can reach it.
		return new CompanyInfoViewHolder(this.inflater.inflate(CompanyInfoViewHolder.layoutId, viewGroup, false), (CompanyInfoActivity) (this.activityRef.get()), this);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
