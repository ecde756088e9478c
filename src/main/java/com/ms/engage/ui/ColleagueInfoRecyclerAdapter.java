/*
 * Renders a colleague's profile as an expandable list. Each parent item is a ProfileData section
 * shown as a header, and its children are KeyValue fields, Experience or Education entries, or
 * NewAddress records, all bound into one shared child layout. Child binding first resets every
 * toggled view to a default state, then branches on the child's runtime type and collapses rows
 * whose values are empty. Header binding works in one of two ways. In edit mode it shows a tinted
 * edit button that opens EditProfileScreen for the section's key. Otherwise it hides the header
 * when no child in that section holds a non-empty value.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Education;
import com.ms.engage.Cache.Experience;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.NewAddress;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ColleagueInfoRecyclerAdapter extends ExpandableRecyclerAdapter<ColleagueInfoRecyclerAdapter.HeaderInfoViewHolder, ColleagueInfoRecyclerAdapter.ChildInfoViewHolder>
{
	public static final String TAG = ColleagueInfoRecyclerAdapter.class.getSimpleName();
	/**
	 * Holds the same list that was handed to the superclass. Only the first constructor reads it,
	 * to log it.
	 */
	public ArrayList fullProfile;
	public Context		context;
	/**
	 * Read on every parent bind, so a change through setInEditMode only shows on headers that are
	 * rebound afterwards.
	 */
	boolean inEditMode = false;

	public ColleagueInfoRecyclerAdapter(ArrayList profile, Context context, boolean inEditMode) {

		super(profile);
		this.fullProfile = profile;
		this.context = context;
		// Clears the inherited isHeader flag. onCreateHeaderHolder and onCreateFooterHolder in
		// this class both return null.
		isHeader = false;

		// editing is only offered from server version 12.6 on
		boolean currentVersion = Utility.compareVersion(PulsePreferencesUtility.INSTANCE.get(context)
				.getString("mangoapps_current_version", "0.0"), "12.6");
		// Edit mode needs both the caller's flag and the version check. A missing stored version
		// is compared as "0.0".
		this.inEditMode = inEditMode && currentVersion;

		Log.d(TAG, "ColleagueInfoRecyclerAdapter: " + fullProfile);

	}

	/**
	 * Leaves context unset and inEditMode false. The holder factories and header binding use
	 * context, so the public field must be assigned before any views are created.
	 */
	public ColleagueInfoRecyclerAdapter(@NonNull List list) {
		super(list);
	}

	/**
	 * Sets the flag directly, without the server-version check that the first constructor applies.
	 */
	public void setInEditMode(boolean editMode){
		inEditMode = editMode;
	}

	@Override
	public void onBindChildViewHolder(ChildInfoViewHolder childViewHolder, int position, Object childListItem) {
		// Holders are recycled across all four child types, so each view that any branch toggles
		// is reset here first. Without this, a row previously bound to a five-line experience
		// would keep stale visible lines. After the reset only slot 1 is visible.
		childViewHolder.parentLayout.setVisibility(View.GONE);
		childViewHolder.addressLayout.setVisibility(View.GONE);

		childViewHolder.expEdu2.setVisibility(View.GONE);
		childViewHolder.expEdu3.setVisibility(View.GONE);
		childViewHolder.expEdu4.setVisibility(View.GONE);
		childViewHolder.expEdu5.setVisibility(View.GONE);

		childViewHolder.expEduLabel2.setVisibility(View.GONE);
		childViewHolder.expEduLabel3.setVisibility(View.GONE);
		childViewHolder.expEduLabel4.setVisibility(View.GONE);
		childViewHolder.expEduLabel5.setVisibility(View.GONE);

		childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		childViewHolder.itemView.setPadding(0,10,0,0);
		childViewHolder.expEdu1.setVisibility(View.VISIBLE);
		childViewHolder.expEduLabel1.setVisibility(View.VISIBLE);

		if (childListItem instanceof KeyValue) {
			childViewHolder.parentLayout.setVisibility(View.VISIBLE);
			childViewHolder.addressLayout.setVisibility(View.GONE);

			KeyValue child = (KeyValue) childListItem;
			// A field is bound when it has a non-empty value. A "kid" field always enters, because
			// its content comes from subFields rather than from value.
			if ((child.value != null && !child.value.isEmpty()) || child.key.equals("kid")) {
				if (child.type.equals("date")) {
					// A date of "0" collapses the whole row: text, label, top padding and divider
					// are all hidden before returning.
					if (child.value.equals("0")) {
						childViewHolder.expEdu1.setVisibility(View.GONE);
						childViewHolder.expEduLabel1.setVisibility(View.GONE);
						childViewHolder.itemView.setPadding(0,0,0,0);
						childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
						return;
					}
					// A value of 10 or fewer digits is taken as seconds and turned into
					// milliseconds, e.g. "1600000000" becomes "1600000000000". The KeyValue itself
					// is modified, so a later rebind sees 13 digits and does not append again.
					if (child.value.length() <= 10)
						child.value = child.value + "000";
					try {
						String sDate = TimeUtility.getFormatForEventDate(Long.parseLong(child.value));
						// Any ", 1910" in the formatted date is removed, so such a date shows
						// without its year.
						if (sDate.contains(", 1910"))
							sDate = sDate.replace(", 1910", "");
						childViewHolder.expEdu1.setText(sDate);
					} catch (Exception ex) {
						ex.printStackTrace();
						childViewHolder.expEdu1.setText(child.value);
					}
				} else if (child.key.equals("kid")) {
					// Each subfield with a non-blank value adds a bold label and its value, e.g.
					// label "Name", value "Sam" gives "<b>Name </b> <br> Sam<br>".
					String kids = "";
					if (child.subFields.size() > 0) {
						for (int j = 0; j < child.subFields.size(); j++) {
							KeyValue item = (KeyValue) child.subFields.get(j);
							if (!item.value.trim().isEmpty())
								kids += "<b>"+item.label + " </b> <br> " + item.value + "<br>";

						}

						if (!kids.isEmpty()) {
							// drop the last character of the built html
							String strservices = kids.substring(0, kids.length() - 1);
							childViewHolder.expEdu1.setText(KUtility.INSTANCE.fromHtml(strservices));
							// The label view is hidden here because each subfield's label is
							// already inside the HTML text.
							childViewHolder.expEduLabel1.setVisibility(View.GONE);
						} else {
							// No subfield had text. The row collapses but, unlike the date and
							// empty-value cases, keeps its divider.
							childViewHolder.expEdu1.setVisibility(View.GONE);
							childViewHolder.expEduLabel1.setVisibility(View.GONE);
							childViewHolder.itemView.setPadding(0,0,0,0);
							childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
						}
					} else {
						childViewHolder.expEdu1.setVisibility(View.GONE);
						childViewHolder.expEduLabel1.setVisibility(View.GONE);
						childViewHolder.itemView.setPadding(0,0,0,0);
						childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
					}
					// Returns early so the generic label and visibility code below does not run
					// for "kid".
					return;
				} else
					childViewHolder.expEdu1.setText(child.value);

				childViewHolder.expEduLabel1.setText(child.label);
				childViewHolder.expEdu1.setVisibility(View.VISIBLE);
				childViewHolder.expEduLabel1.setVisibility(View.VISIBLE);
			} else {
				// The row is empty, so it collapses and also hides its divider.
				childViewHolder.expEdu1.setVisibility(View.GONE);
				childViewHolder.expEduLabel1.setVisibility(View.GONE);
				childViewHolder.itemView.setPadding(0,0,0,0);
				childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
			}
		} else if (childListItem instanceof Experience) {

			// Experience entries fill up to five positional slots. Slot n shows only when the list
			// has at least n entries and entry n-1 has a non-empty value. An empty first slot does
			// not stop the later slots from showing.
			Experience childItem = (Experience) childListItem;
			childViewHolder.parentLayout.setVisibility(View.VISIBLE);
			childViewHolder.addressLayout.setVisibility(View.GONE);

			if (childItem.experience.size() >= 1 && !childItem.experience.get(0).value.isEmpty()) {
				childViewHolder.expEduLabel1.setText(childItem.experience.get(0).label);
				childViewHolder.expEdu1.setText(childItem.experience.get(0).value);
			} else {
				// Slot 1 is visible after the reset, so it must be hidden explicitly. The divider
				// stays visible here.
				childViewHolder.expEdu1.setVisibility(View.GONE);
				childViewHolder.expEduLabel1.setVisibility(View.GONE);
				childViewHolder.itemView.setPadding(0,0,0,0);
				childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			}

			// Slots 2 to 5 start hidden after the reset and are only made visible when filled.
			if (childItem.experience.size() >= 2 && !childItem.experience.get(1).value.isEmpty()) {
				childViewHolder.expEduLabel2.setText(childItem.experience.get(1).label);
				childViewHolder.expEdu2.setText(childItem.experience.get(1).value);
				childViewHolder.expEduLabel2.setVisibility(View.VISIBLE);
				childViewHolder.expEdu2.setVisibility(View.VISIBLE);
			}

			if (childItem.experience.size() >= 3 && !childItem.experience.get(2).value.isEmpty())
			{
				childViewHolder.expEduLabel3.setText(childItem.experience.get(2).label);
				childViewHolder.expEdu3.setText(childItem.experience.get(2).value);
				childViewHolder.expEduLabel3.setVisibility(View.VISIBLE);
				childViewHolder.expEdu3.setVisibility(View.VISIBLE);
			}

			if (childItem.experience.size() >= 4 && !childItem.experience.get(3).value.isEmpty())
			{
				childViewHolder.expEduLabel4.setText(childItem.experience.get(3).label);
				childViewHolder.expEdu4.setText(childItem.experience.get(3).value);
				childViewHolder.expEduLabel4.setVisibility(View.VISIBLE);
				childViewHolder.expEdu4.setVisibility(View.VISIBLE);
			}

			if (childItem.experience.size() >= 5 && !childItem.experience.get(4).value.isEmpty())
			{
				childViewHolder.expEduLabel5.setText(childItem.experience.get(4).label);
				childViewHolder.expEdu5.setText(childItem.experience.get(4).value);
				childViewHolder.expEduLabel5.setVisibility(View.VISIBLE);
				childViewHolder.expEdu5.setVisibility(View.VISIBLE);
			}

		} else if (childListItem instanceof NewAddress) {
			NewAddress childItem = (NewAddress) childListItem;

			childViewHolder.parentLayout.setVisibility(View.GONE);
			childViewHolder.addressLayout.setVisibility(View.VISIBLE);
			String address;

			if (childItem.addresslist.size() >= 1 && !childItem.addresslist.get(0).value.isEmpty()) {
				childViewHolder.addressType.setText(childItem.addresslist.get(0).value);
				childViewHolder.addressType.setVisibility(View.VISIBLE);
			} else {
				childViewHolder.addressType.setVisibility(View.GONE);
			}

			// Without a non-empty index 1, the whole address collapses, including its type line.
			// The method then returns without binding the later fields.
			if (childItem.addresslist.size() >= 2 && !childItem.addresslist.get(1).value.isEmpty()) {
				childViewHolder.addressLine1.setText(childItem.addresslist.get(1).value);
				childViewHolder.addressLine1.setVisibility(View.VISIBLE);
			} else {
				childViewHolder.addressType.setVisibility(View.GONE);
				childViewHolder.addressLine1.setVisibility(View.GONE);
				childViewHolder.itemView.setPadding(0,0,0,0);
				childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
				return;
			}

			if (childItem.addresslist.size() >= 3 && !childItem.addresslist.get(2).value.isEmpty()) {
				childViewHolder.addressLine2.setText(childItem.addresslist.get(2).value);
				childViewHolder.addressLine2.setVisibility(View.VISIBLE);
			} else {
				childViewHolder.addressLine2.setVisibility(View.GONE);
			}

			if (childItem.addresslist.size() >= 4 && !childItem.addresslist.get(3).value.isEmpty()) {
				address = childItem.addresslist.get(3).value + ", ";
				if (childItem.addresslist.size() >= 7 && !childItem.addresslist.get(4).value.isEmpty()) {
					address += Utility.getStateName(childItem.addresslist.get(4).value,childItem.addresslist.get(6).value) + " ";
				}

				if (childItem.addresslist.size() >= 6 && !childItem.addresslist.get(5).value.isEmpty())
					address += childItem.addresslist.get(5).value;

				childViewHolder.addressLine3.setText(address);
				childViewHolder.addressLine3.setVisibility(View.VISIBLE);

			} else {
				childViewHolder.addressLine3.setVisibility(View.GONE);
			}

			if (childItem.addresslist.size() >= 7 && !childItem.addresslist.get(6).value.isEmpty()) {
				childViewHolder.addressCountry.setText(Utility.getCountryName(childItem.addresslist.get(6).value));
				childViewHolder.addressCountry.setVisibility(View.VISIBLE);
			} else {
				childViewHolder.addressCountry.setVisibility(View.GONE);
			}

			if (childItem.addresslist.size() >= 8 && !childItem.addresslist.get(7).value.isEmpty()) {
				// Only the exact value "1" shows the primary label. Any other value clears the
				// text and hides it.
				if (childItem.addresslist.get(7).value.equals("1")) {
					childViewHolder.addressPrimary.setText(context.getString(R.string.str_primary_address));
					childViewHolder.addressPrimary.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.addressPrimary.setText("");
					childViewHolder.addressPrimary.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.addressPrimary.setVisibility(View.GONE);
			}
		} else {

			// Any child that is not KeyValue, Experience or NewAddress is cast to Education, so
			// other types throw ClassCastException. Only four slots are bound here, so slot 5
			// stays hidden from the reset.
			Education childItem = (Education) childListItem;
			childViewHolder.parentLayout.setVisibility(View.VISIBLE);
			childViewHolder.addressLayout.setVisibility(View.GONE);

			if (childItem.education.size() >= 1 && !childItem.education.get(0).value.isEmpty()) {
				childViewHolder.expEduLabel1.setText(childItem.education.get(0).label);
				childViewHolder.expEdu1.setText(childItem.education.get(0).value);
			} else {
				childViewHolder.expEdu1.setVisibility(View.GONE);
				childViewHolder.expEduLabel1.setVisibility(View.GONE);
				childViewHolder.itemView.setPadding(0,0,0,0);
				childViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			}

			if (childItem.education.size() >= 2 && !childItem.education.get(1).value.isEmpty()) {
				childViewHolder.expEduLabel2.setText(childItem.education.get(1).label);
				childViewHolder.expEdu2.setText(childItem.education.get(1).value);
				childViewHolder.expEduLabel2.setVisibility(View.VISIBLE);
				childViewHolder.expEdu2.setVisibility(View.VISIBLE);
			}

			if (childItem.education.size() >= 3 && !childItem.education.get(2).value.isEmpty())
			{
				childViewHolder.expEduLabel3.setText(childItem.education.get(2).label);
				childViewHolder.expEdu3.setText(childItem.education.get(2).value);
				childViewHolder.expEduLabel3.setVisibility(View.VISIBLE);
				childViewHolder.expEdu3.setVisibility(View.VISIBLE);
			}

			if (childItem.education.size() >= 4 && !childItem.education.get(3).value.isEmpty())
			{
				childViewHolder.expEduLabel4.setText(childItem.education.get(3).label);
				childViewHolder.expEdu4.setText(childItem.education.get(3).value);
				childViewHolder.expEduLabel4.setVisibility(View.VISIBLE);
				childViewHolder.expEdu4.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {}

	@Override
	protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {}

	@Override
	public void onBindParentViewHolder(HeaderInfoViewHolder headerInfoViewHolder, int position, ParentListItem parentListItem) {
		// Every parent item must be a ProfileData; the cast is unchecked.
		final ProfileData profileElements = (ProfileData) parentListItem;
		Log.d(TAG, "position: " + position);
		headerInfoViewHolder.headerLabel.setText(profileElements.label);

		// In edit mode the header label is always shown, even for a section with no values.
		if (inEditMode) {
			headerInfoViewHolder.headerLabel.setVisibility(View.VISIBLE);
			headerInfoViewHolder.editButton.setVisibility(View.VISIBLE);
			Drawable drawable = context.getResources().getDrawable(R.drawable.editinfo);
			// SRC_IN keeps the icon's alpha shape and replaces its colour with the theme colour.
			drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
			((ImageView) headerInfoViewHolder.editButton).setImageDrawable(drawable);

			// The listener is on the whole header row, not just the edit button. Clicking passes
			// the section key and starts EditProfileScreen with request code 1515. This requires
			// context to be a BaseActivity, and isActivityPerformed is set before the activity
			// starts.
			headerInfoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, EditProfileScreen.class);
					intent.putExtra("key", profileElements.key);
					((BaseActivity)context).isActivityPerformed = true;
					((BaseActivity)context).startActivityForResult(intent, 1515);
				}
			});
		} else {
			headerInfoViewHolder.editButton.setVisibility(View.GONE);
			// Starts true and flips on the first non-null, non-empty value found. A section with
			// no entries therefore keeps its header hidden. The labelled break leaves both loops
			// at once.
			boolean hideHeader = true;
			if (profileElements.isExperience) {
				loop:
				for (Experience element: (ArrayList<Experience>) profileElements.experience) {
					for (KeyValue kv : element.experience) {
						if (kv.value != null && !kv.value.isEmpty()) {
							hideHeader = false;
							break loop;
						}
					}
				}
			} else if (profileElements.isEducation) {
				loop:
				for (Education element : (ArrayList<Education>) profileElements.education) {
					for (KeyValue kv : element.education) {
						if (kv.value != null && !kv.value.isEmpty()) {
							hideHeader = false;
							break loop;
						}
					}
				}
			} else if (profileElements.isAddress) {

				loop:
				for (NewAddress element: (ArrayList<NewAddress>) profileElements.newAddresses){
					for (KeyValue kv : element.addresslist) {
						if (kv.value != null && !kv.value.isEmpty()) {
							hideHeader = false;
							break loop;
						}
					}
				}
			} else {
				// Plain sections keep their fields directly in the other list, so only one loop is
				// needed here.
				for (KeyValue kv : (ArrayList<KeyValue>) profileElements.other) {
					if (kv.value != null && !kv.value.isEmpty()) {
						hideHeader = false;
						break;
					}
				}
			}

			// The header's divider follows the label's visibility, so empty sections leave no
			// separator line.
			if (hideHeader) {
				headerInfoViewHolder.headerLabel.setVisibility(View.GONE);
				headerInfoViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
			} else {
				headerInfoViewHolder.headerLabel.setVisibility(View.VISIBLE);
				headerInfoViewHolder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parent) {
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup parent) {
		return null;
	}

	@Override
	public HeaderInfoViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
		// attachToRoot is false because RecyclerView attaches holder views itself.
		View view = LayoutInflater.from(context).inflate(R.layout.colleague_info_expandable_header_layout, parentViewGroup, false);
		return new HeaderInfoViewHolder(view);
	}

	@Override
	public ChildInfoViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.colleague_info_expandable_child_layout, childViewGroup, false);
		return new ChildInfoViewHolder(view);
	}

	class HeaderInfoViewHolder extends ParentViewHolder {
		TextView headerLabel;
		View editButton;
		public HeaderInfoViewHolder(View itemView) {
			super(itemView);
			headerLabel = (TextView) itemView.findViewById(R.id.header_label);
			editButton = itemView.findViewById(R.id.edit);
		}
	}

	class ChildInfoViewHolder extends ChildViewHolder {
		View parentLayout;
		View addressLayout;
		TextView expEduLabel1, expEduLabel2, expEduLabel3, expEduLabel4, expEduLabel5;
		TextView expEdu1, expEdu2, expEdu3, expEdu4, expEdu5;
		TextView addressType;
		TextView addressPrimary;
		TextView addressLine1, addressLine2, addressLine3;
		TextView addressCountry;
		public ChildInfoViewHolder(View itemView) {
			super(itemView);
			parentLayout = itemView.findViewById(R.id.parentLayout);
			addressLayout = itemView.findViewById(R.id.address_layout);

			expEduLabel1 = (TextView) itemView.findViewById(R.id.exp_edu_label_1);
			expEduLabel2 = (TextView) itemView.findViewById(R.id.exp_edu_label_2);
			expEduLabel3 = (TextView) itemView.findViewById(R.id.exp_edu_label_3);
			expEduLabel4 = (TextView) itemView.findViewById(R.id.exp_edu_label_4);
			expEduLabel5 = (TextView) itemView.findViewById(R.id.exp_edu_label_5);

			expEdu1 = (TextView) itemView.findViewById(R.id.exp_edu_1);
			expEdu2 = (TextView) itemView.findViewById(R.id.exp_edu_2);
			expEdu3 = (TextView) itemView.findViewById(R.id.exp_edu_3);
			expEdu4 = (TextView) itemView.findViewById(R.id.exp_edu_4);
			expEdu5 = (TextView) itemView.findViewById(R.id.exp_edu_5);

			addressType = (TextView) itemView.findViewById(R.id.address_type);

			addressPrimary = (TextView) itemView.findViewById(R.id.address_primary);

			addressLine1 = (TextView) itemView.findViewById(R.id.address_line1);
			addressLine2 = (TextView) itemView.findViewById(R.id.address_line2);
			addressLine3 = (TextView) itemView.findViewById(R.id.address_line3);

			addressCountry = (TextView) itemView.findViewById(R.id.address_country);

			// Slots 2 to 4 start hidden here. Slot 5 and slot 1 are handled by the reset at the
			// start of each child bind.
			expEduLabel2.setVisibility(View.GONE);
			expEduLabel3.setVisibility(View.GONE);
			expEduLabel4.setVisibility(View.GONE);
			expEdu2.setVisibility(View.GONE);
			expEdu3.setVisibility(View.GONE);
			expEdu4.setVisibility(View.GONE);

			// Empty rows set this padding to 0 during binding; each bind restores it first.
			itemView.setPadding(0,10,0,0);
			itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		}
	}
}
