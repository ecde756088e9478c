/*
 * Builds the rows of an options list from an array of string resource ids, turning each id into a
 * title and styling it per row. Some ids swap in labels from ConfigurationCache or TaskCache, and
 * delete and cancel rows get special colors. Optional flags add a checkmark on the selected row, a
 * leading icon, or a summary line showing until when notifications would be muted. Callers set
 * selPosition, showIcon and switchIconState before the list redraws.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

import org.jetbrains.annotations.NotNull;

public class MoreOptionsAdapter extends ArrayAdapter{
	private final Context context;
	private final LayoutInflater inflater;
	private final int[] items;
	private final int itemPadding;
	private int sidePadding,verticalPadding;
	/**
	 * Row index to mark with a checkmark; -1 leaves the row drawables untouched.
	 */
	private Integer selPosition=-1;
	private boolean showIcon = false;
	/**
	 * Color-state-list resource for row text. 0 centers the text and -1 keeps the default black;
	 * neither applies a color list.
	 */
	private int textColorRes;
	private boolean switchIconState = false;
	/**
	 * When set, every row except the last shows a mute-until summary, with centered, theme-colored
	 * text.
	 */
	private boolean showMuteSummary;

	public MoreOptionsAdapter(Context context, int[] items, int txtcolorres) {
		super(context,R.layout.more_option_list_item);
		this.context = context;
		this.items = items;
		this.textColorRes = txtcolorres;
		final float scale = context.getResources().getDisplayMetrics().density;
		// Converts 14 dp to pixels with rounding: at density 2.0, 14*2+0.5 = 28.5 truncates to 28.
		itemPadding = (int) (14 * scale + 0.5f);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sidePadding =  Utility.convertPixelsToDP(20,context);
		verticalPadding =  Utility.convertPixelsToDP(15,context);
	}
	public MoreOptionsAdapter(Context context, int[] items, int txtcolorres, boolean showMuteSummary)
	{
		this(context, items, txtcolorres);
		this.showMuteSummary = showMuteSummary;
	}
	@Override
	public int getCount() {
		return items.length;
	}
	
	public void setSelPosition(Integer position){
		selPosition=position;
	}
	
	public void setShowIcon(boolean showIcon){
		this.showIcon = showIcon;
	}

	public void setSwitchIconState(boolean showSwitch){
		this.switchIconState = showSwitch;
	}

	@Override
	public View getView(int position, View convertView, @NotNull ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null)
		{
			// The holder goes under the keyed fa_tag slot because the plain tag is overwritten
			// with the resource id further down.
			convertView = inflater.inflate(R.layout.mute_option_list_item, parent, false);
			holder = new ViewHolder();
			holder.optionItem = (TextView) convertView.findViewById(R.id.option_item);
			holder.icon=(TextAwesome) convertView.findViewById(R.id.icon);
			holder.summaryItem = (TextView)convertView.findViewById(R.id.summary_item);
			holder.switchBtn=(androidx.appcompat.widget.SwitchCompat) convertView.findViewById(R.id.switch_btn);
			// The inflated background is kept so a recycled row can drop a cancel row's colored
			// background.
			holder.defaultBg = convertView.getBackground();
			convertView.setTag(R.string.fa_tag, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.fa_tag);
		}
		// Text color and background are reset on every bind, so styling from the previous row of a
		// recycled view does not carry over.
		holder.optionItem.setTextColor(context.getResources().getColor(R.color.black));
		convertView.setBackground(holder.defaultBg);
		String itemTitle = context.getResources().getString(items[position]);

		if(items[position] == R.string.str_pages){
			itemTitle = context.getString(R.string.str_pages);	
		}else if(items[position] == R.string.str_delete){
			holder.optionItem.setTextColor(context.getResources().getColor(R.color.delete_txt_color));
		}else if(items[position] == R.string.str_tasks){
			itemTitle = TaskCache.taskNamePlural;
		}
		else if(items[position] == R.string.str_invite){
			itemTitle = itemTitle + " " + ConfigurationCache.ColleaguePluralName;		
		}else if(items[position] == R.string.invite_colleague_str){
			itemTitle = ConfigurationCache.InviteColleagueLable;
		}
		else if (items[position] == R.string.cancel_txt) {
			holder.optionItem.setTextColor(context.getResources().getColor(R.color.white));
			convertView.setBackground(new ColorDrawable(context.getResources().getColor(R.color.cancel_txt_bg_color)));
		}else if(items[position] == R.string.str_add_a_task){
			itemTitle = context.getResources().getString(R.string.menu_add_as_task)+" "+TaskCache.taskNameSingular;
		}else if(items[position] == R.string.view_task){
			itemTitle = String.format(context.getResources().getString(R.string.str_format_view),TaskCache.taskNameSingular);
		}else if(items[position] == R.string.str_all_questions){
			itemTitle = String.format(context.getResources().getString(R.string.str_all_questions),ConfigurationCache.QuestionLabel);
		}else if(items[position] == R.string.str_answered_questions){
			itemTitle = String.format(context.getResources().getString(R.string.str_answered_questions),ConfigurationCache.QuestionLabel);
		}else if(items[position] == R.string.str_unanswered_questions){
			itemTitle = String.format(context.getResources().getString(R.string.str_unanswered_questions),ConfigurationCache.QuestionLabel);
		}else if(items[position] == R.string.str_pinned_questions){
			itemTitle = String.format(context.getResources().getString(R.string.str_pinned_questions),ConfigurationCache.QuestionLabel);
		}
		if(items[position] == R.string.send_direct_messages)
			itemTitle = Utility.getDirectMessageName(context);
		
		if(items[position]== R.string.str_news_setting_title_format)
		{
			itemTitle = String.format(context.getResources().getString(R.string.str_news_setting_title_format),ConfigurationCache.InboxLabel);
		}
		
		// Only the link-sharing row shows the switch, checked from switchIconState. Every other
		// row hides it so recycled views don't keep it.
		if(this.items[position]==R.string.str_link_sharing)
		{
			holder.switchBtn.setVisibility(View.VISIBLE);
			holder.switchBtn.setChecked(switchIconState);
		}
		else
		{
			holder.switchBtn.setVisibility(View.GONE);
		}

		if(textColorRes!=-1 && textColorRes!=0){
			holder.optionItem.setTextColor(context.getResources().getColorStateList(textColorRes));
			holder.optionItem.setPadding(itemPadding, itemPadding, 0, itemPadding);
			holder.optionItem.setGravity(Gravity.START);
		}else if(textColorRes==0){
			holder.optionItem.setGravity(Gravity.CENTER);
		}
		
		// With icons on, the left padding is a raw 10 px instead of sidePadding. Right, top and
		// bottom always use the converted side and vertical padding.
		int leftPad = showIcon?10:   sidePadding;
		holder.optionItem.setPadding(leftPad, verticalPadding, sidePadding, verticalPadding);
		
		holder.optionItem.setText(itemTitle);


		// The plain tag holds the row's resource id, so code holding only the view can tell which
		// option it is.
		convertView.setTag(items[position]);	

		if(selPosition != -1)
		{
			if(selPosition == position)
			{
				holder.optionItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkmark, 0);
			}
			else
			{
				holder.optionItem.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}
		}

		if(showIcon)
		{
			TextAwesome mIcon = holder.icon;
			int MenuId = items[position];
			mIcon.setVisibility(View.VISIBLE);
			// Only the holidays, people-at-location and location-group options get an icon; any
			// other id hides it even when showIcon is set.
			if(MenuId==R.string.str_view_holidays)
				mIcon.setText(R.string.far_fa_calendar);
			else if(MenuId==R.string.str_view_ppl_at_location)
				mIcon.setText(R.string.far_fa_user);
			else if(MenuId==R.string.str_go_to_location_grp)
				mIcon.setText(R.string.far_fa_users);
			else
				mIcon.setVisibility(View.GONE);

		}
		else{
			holder.icon.setVisibility(View.GONE);
		}


		if(showMuteSummary)
		{
			holder.optionItem.setTextColor(context.getResources().getColor(R.color.theme_selector));
			holder.optionItem.setGravity(Gravity.CENTER);

			// The last row gets no summary; every other position maps to a mute length below.
			if(position != items.length-1)
			{
				holder.summaryItem.setVisibility(View.VISIBLE);
				String formattedString = context.getString(R.string.str_notif_paused_until_format);
				long long_time;

				// Position picks the mute length in ms. For example, position 2 gives 60*60*8*1000
				// = 28,800,000 ms. The largest, 7 days, is 604,800,000, which still fits in int
				// arithmetic.
				switch(position)
				{
					// 30 mins
					case 0 : long_time = 60000 * 30; break;

					// 1 hr
					case 1 :long_time = 60 * 60000; break;

					// 8 hrs
					case 2 :long_time = 60 * 60 * 8 * 1000; break;

					// 1 day
					case 3 :long_time = 60 * 60 * 24 * 1000; break;

					// 7 days
					case 4 :long_time = 60 * 60 * 24 * 7 * 1000; break;

					// indefinite
					case 5 : long_time = 0; break;

					// Positions past 5 that are not last get -1, which is nonzero and so is still
					// formatted as a time.
					default :  long_time = -1;
				}

				// A nonzero length is passed to TimeCalculator.timeAfter, and the result is
				// formatted with TimeUtility's time-zone offset. A length of 0 (indefinite) puts
				// an empty string into the format instead.
				holder.summaryItem.setText(String.format(formattedString,(long_time != 0)?TimeUtility.formatTimeForMuteNotification(TimeCalculator.timeAfter(long_time),new StringBuilder("").append(TimeUtility.getTimeZoneOffset()).toString()):""));

			}
			else
			{
				holder.summaryItem.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.summaryItem.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	static class ViewHolder
	{
		TextView optionItem,summaryItem;
		TextAwesome icon;
		SwitchCompat switchBtn;
		Drawable defaultBg;

	}


	/**
	 * Returns the string resource id, not the displayed title, which can differ for cache-driven
	 * labels.
	 */
	@Override
	public Integer getItem(int position) {
		return items[position];
	}

}
