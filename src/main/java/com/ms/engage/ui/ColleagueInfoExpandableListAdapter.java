/*
 * Feeds an Android ExpandableListView with a colleague's profile, one group per profile section
 * and one child row per entry. Three parallel Vectors drive it: groups holds a KeyValue per
 * section whose key picks the layout branch and whose value is the header text, while childTitles
 * and childValues hold, per group position, a Vector of KeyValue labels and matching values.
 * getGroupView draws bold headers and getChildView fills a recycled four-row child layout,
 * splitting composite values on the profile separator for phone, education and experience entries.
 * setDataList replaces all three lists in place after construction.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.Vector;

public class ColleagueInfoExpandableListAdapter extends BaseExpandableListAdapter{

    /**
     * One Vector per group position, each holding the KeyValue values for that section's rows;
     * index i lines up with childTitles and groups at index i.
     */
    private Vector childValues;
    /**
     * Labels parallel to childValues; its inner sizes set getChildrenCount, so a group can report
     * more rows than it has values.
     */
    private Vector childTitles;
    /**
     * The context is read back with get() each time a layout is inflated or a string resource is
     * looked up.
     */
    private final SoftReference contextRef;
    /**
     * Copy of the outer childValues list, refreshed on every setDataList; the inner per-group
     * Vectors are shared with childValues, not duplicated.
     */
    private Vector originalValues;
    /**
     * Section descriptors: each KeyValue's key is compared against the PROFILE_SECTION constants
     * and its value becomes the header text.
     */
    private Vector groups;

    /**
     * Each list is copied into a fresh outer Vector, so later changes to the caller's outer lists
     * do not reach the adapter; the inner per-group Vectors are still shared because the Vector
     * copy constructor is shallow.
     */
    public ColleagueInfoExpandableListAdapter(Activity activity, Context context, Vector valueList, Vector groupList, Vector titleList) {
        contextRef = new SoftReference(context);
        childValues = new Vector<>(valueList);
        childTitles = new Vector<>(titleList);
        groups = new Vector<>(groupList);
        originalValues = new Vector<>(childValues);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null instead of throwing when either index is past the end, for example
        // groupPosition 3 with only three groups, or childPosition 0 in an empty group.
        if(!childValues.isEmpty()&&childValues.size()>groupPosition) {
            Vector vector = (Vector) childValues.get(groupPosition);
            if(!vector.isEmpty()&&vector.size()>childPosition)
                return vector.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0; with hasStableIds returning false the list does not rely on
        // these ids to track rows.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // ViewHolder pattern: the first inflation caches the eight TextViews in the view's tag, so
        // recycled views skip findViewById.
        final ViewHolder holder;
        if (convertView == null) {
            holder=new ViewHolder();
            // Inflated against parent without attaching, so the row takes its layout params from
            // the list.
            LayoutInflater layoutInflater = LayoutInflater.from((Context)contextRef.get());
            convertView = layoutInflater.inflate(R.layout.colleague_info_expandable_child_layout, parent, false);
            
            holder.title1=(TextView)convertView.findViewById(R.id.exp_edu_label_1);
            holder.title2=(TextView)convertView.findViewById(R.id.exp_edu_label_2);
            holder.title3=(TextView)convertView.findViewById(R.id.exp_edu_label_3);
            holder.title4=(TextView)convertView.findViewById(R.id.exp_edu_label_4);

            holder.value1=(TextView)convertView.findViewById(R.id.exp_edu_1);
            holder.value2=(TextView)convertView.findViewById(R.id.exp_edu_2);
            holder.value3=(TextView)convertView.findViewById(R.id.exp_edu_3);
            holder.value4=(TextView)convertView.findViewById(R.id.exp_edu_4);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Free-text sections use only the first label/value row. The size checks allow childTitles
        // to be longer than childValues: with three titles and two values, child 2 shows its title
        // and an empty value.
        if(((KeyValue)groups.get(groupPosition)).key.equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO) ||
                ((KeyValue)groups.get(groupPosition)).key.equals(Constants.PROFILE_SECTION_ABOUT_ME) ||
                        ((KeyValue)groups.get(groupPosition)).key.equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO) ||
                                ((KeyValue)groups.get(groupPosition)).key.equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS))
        {
            holder.title1.setVisibility(View.VISIBLE);
            holder.value1.setVisibility(View.VISIBLE);
            if(((Vector)childTitles.get(groupPosition)).size()>childPosition)
            {
                final KeyValue keyValue=(KeyValue)((Vector)childTitles.get(groupPosition)).get(childPosition);
                holder.title1.setText(keyValue.toString());
            }
            else
                holder.title1.setText("");

            if(((Vector)childValues.get(groupPosition)).size()>childPosition)
            {
                final KeyValue keyValue=(KeyValue)((Vector)childValues.get(groupPosition)).get(childPosition);
                holder.value1.setText(keyValue.toString());
            }
            else
                holder.value1.setText("");

            // Rows two to four are hidden explicitly because a recycled view may arrive with them
            // visible from an Education or Experience entry.
            holder.title2.setVisibility(View.GONE);
            holder.title3.setVisibility(View.GONE);
            holder.title4.setVisibility(View.GONE);

            holder.value2.setVisibility(View.GONE);
            holder.value3.setVisibility(View.GONE);
            holder.value4.setVisibility(View.GONE);
        }
        else if(((KeyValue)groups.get(groupPosition)).key.equals(Constants.PROFILE_SECTION_OVERVIEW)||
        		((KeyValue)groups.get(groupPosition)).key.equals(Constants.PROFILE_SECTION_CONTACT_DETAILS))// Overview Section
        {
            // Only the entry whose title key is PROFILE_OVERVIEW_PHONE_NUMBER is split; every
            // other overview or contact entry is shown as a single label and value.
            if(((KeyValue)((Vector)childTitles.get(groupPosition)).get(childPosition)).key.equals(Constants.PROFILE_OVERVIEW_PHONE_NUMBER))
            {
                holder.title1.setVisibility(View.VISIBLE);
                holder.value1.setVisibility(View.VISIBLE);
                holder.title2.setVisibility(View.GONE);
                holder.title3.setVisibility(View.GONE);
                holder.title4.setVisibility(View.GONE);

                holder.value3.setVisibility(View.GONE);
                holder.value4.setVisibility(View.GONE);
                holder.value2.setVisibility(View.GONE);

                // The value is split on COLLEAGUE_PROFILE_SEPARATOR_CHARACTER; the literal string
                // NULL marks a missing part.
                final Vector phoneParts=Utility.decodeString(((KeyValue)((Vector)childValues.get(groupPosition)).get(childPosition)).toString(), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                holder.title1.setText(((KeyValue)((Vector)childTitles.get(groupPosition)).get(childPosition)).toString());

                // first part is the number, second the desk extension
                if(phoneParts!=null&&phoneParts.size()>0)
                {
                    if(phoneParts.get(0)!=null)
                    {
                        // A NULL number hides value1 but keeps the title, so an entry with only an
                        // extension still shows its label.
                        if(!((String)phoneParts.get(0)).equals("NULL"))
                        {
                            holder.value1.setText((String)phoneParts.get(0));
                        }
                        else
                            holder.value1.setVisibility(View.GONE);
                    }
                    if(phoneParts.size()>1&&phoneParts.get(1)!=null)
                    {
                        if(!((String)phoneParts.get(1)).equals("NULL"))
                        {
                            holder.value2.setVisibility(View.VISIBLE);
                            // The extension is appended directly to the str_desk_extn resource
                            // text and shown in the second value row, which is made visible here
                            // after being hidden above.
                            final String txt = ((Context)contextRef.get()).getString(R.string.str_desk_extn) + (String)phoneParts.get(1);
                            holder.value2.setText(txt);
                        }
                        else
                            holder.value2.setVisibility(View.GONE);
                    }
                }

            }
            else
            {
                holder.title1.setVisibility(View.VISIBLE);
                holder.value1.setVisibility(View.VISIBLE);
                final KeyValue keyValue=(KeyValue)((Vector)childTitles.get(groupPosition)).get(childPosition);
                holder.title1.setText(keyValue.toString());
                final KeyValue keyValue1=(KeyValue)((Vector)childValues.get(groupPosition)).get(childPosition);
                holder.value1.setText(keyValue1.toString());
                holder.title2.setVisibility(View.GONE);
                holder.title3.setVisibility(View.GONE);
                holder.title4.setVisibility(View.GONE);

                holder.value2.setVisibility(View.GONE);
                holder.value3.setVisibility(View.GONE);
                holder.value4.setVisibility(View.GONE);
            }
        }
        else if(((KeyValue)groups.get(groupPosition)).key.equals(Constants.PROFILE_SECTION_EDUCATION))// Education Section
        {
            // Titles and values are split the same way and matched by index, so part n of the
            // title labels part n of the value. Up to three parts are shown and the fourth row
            // stays hidden.
            final Vector titleParts=Utility.decodeString(((KeyValue)((Vector)childTitles.get(groupPosition)).get(childPosition)).toString(), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
            final Vector valueParts=Utility.decodeString(((KeyValue)((Vector)childValues.get(groupPosition)).get(childPosition)).toString(), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

            holder.title1.setVisibility(View.VISIBLE);
            holder.value1.setVisibility(View.VISIBLE);
            holder.title2.setVisibility(View.VISIBLE);
            holder.title3.setVisibility(View.VISIBLE);
            holder.title4.setVisibility(View.GONE);

            holder.value2.setVisibility(View.VISIBLE);
            holder.value3.setVisibility(View.VISIBLE);
            holder.value4.setVisibility(View.GONE);

            final int len = valueParts.size();

            // A row is hidden when its value part is absent, null or NULL; with two value parts
            // len is 2, rows one and two are filled and row three is hidden. The title must split
            // into at least as many parts as each shown value, or titleParts.get throws.
            if(len > 0&&valueParts.get(0)!=null&&!((String)valueParts.get(0)).equals("NULL"))
            {
                holder.value1.setText((String)valueParts.get(0));
                holder.title1.setText((String)titleParts.get(0));
            }
            else
            {
                holder.title1.setVisibility(View.GONE);
                holder.value1.setVisibility(View.GONE);
            }

            if(len > 1&&valueParts.get(1)!=null&&!((String)valueParts.get(1)).equals("NULL"))
            {
                holder.value2.setText((String)valueParts.get(1));
                holder.title2.setText((String)titleParts.get(1));
            }
            else
            {
                holder.title2.setVisibility(View.GONE);
                holder.value2.setVisibility(View.GONE);
            }


            if(len > 2&&valueParts.get(2)!=null&&!((String)valueParts.get(2)).equals("NULL"))
            {
                holder.value3.setText((String)valueParts.get(2));
                holder.title3.setText((String)titleParts.get(2));
            }
            else
            {
                holder.title3.setVisibility(View.GONE);
                holder.value3.setVisibility(View.GONE);
            }
        }
        else if(((KeyValue)groups.get(groupPosition)).key.equals(Constants.PROFILE_SECTION_EXPERIENCE)) // Experience Section
        {
            // Same scheme as Education, but all four rows are enabled before the per-part checks
            // hide the missing ones.
            final Vector titleParts=Utility.decodeString(((KeyValue)((Vector)childTitles.get(groupPosition)).get(childPosition)).toString(), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
            final Vector valueParts=Utility.decodeString(((KeyValue)((Vector)childValues.get(groupPosition)).get(childPosition)).toString(), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

            holder.title1.setVisibility(View.VISIBLE);
            holder.value1.setVisibility(View.VISIBLE);
            holder.title2.setVisibility(View.VISIBLE);
            holder.title3.setVisibility(View.VISIBLE);
            holder.title4.setVisibility(View.VISIBLE);

            holder.value2.setVisibility(View.VISIBLE);
            holder.value3.setVisibility(View.VISIBLE);
            holder.value4.setVisibility(View.VISIBLE);

            final int len = valueParts.size();

            // Each row check is independent, so a NULL middle part hides only that row: parts a,
            // NULL, c, d show rows one, three and four.
            if(len > 0&&valueParts.get(0)!=null&&!((String)valueParts.get(0)).equals("NULL"))
            {
                holder.value1.setText((String)valueParts.get(0));
                holder.title1.setText((String)titleParts.get(0));
            }
            else
            {
                holder.title1.setVisibility(View.GONE);
                holder.value1.setVisibility(View.GONE);
            }

            if(len > 1&&valueParts.get(1)!=null&&!((String)valueParts.get(1)).equals("NULL"))
            {
                holder.value2.setText((String)valueParts.get(1));
                holder.title2.setText((String)titleParts.get(1));
            }
            else
            {
                holder.title2.setVisibility(View.GONE);
                holder.value2.setVisibility(View.GONE);
            }


            if(len > 2&&valueParts.get(2)!=null&&!((String)valueParts.get(2)).equals("NULL"))
            {
                holder.value3.setText((String)valueParts.get(2));
                holder.title3.setText((String)titleParts.get(2));
            }
            else
            {
                holder.title3.setVisibility(View.GONE);
                holder.value3.setVisibility(View.GONE);
            }

            if(len > 3&&valueParts.get(3)!=null&&!((String)valueParts.get(3)).equals("NULL"))
            {
                holder.value4.setText((String)valueParts.get(3));
                holder.title4.setText((String)titleParts.get(3));
            }
            else
            {
                holder.title4.setVisibility(View.GONE);
                holder.value4.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come from the title list, not the value list, which is why the free-text branch
        // guards against values running out before titles.
        return ((Vector)childTitles.get(groupPosition)).size();
    }

    @Override
    public Vector getGroup(int groupPosition) {
        // Returns the inner values Vector itself, not a copy, so changes made through it show up
        // in later getChildView calls.
        return (Vector)childValues.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View viewHeader;
        // Recycled header views are reused without re-inflating; only the label text and bold
        // style are set each time.
        if (convertView != null) {
            viewHeader = convertView;
        } else {
            final LayoutInflater from = LayoutInflater.from((Context)contextRef.get());
            viewHeader = from.inflate(R.layout.colleague_info_expandable_header_layout, parent, false);
        }

        TextView headerTextView = (TextView)viewHeader.findViewById(R.id.header_label);
        // With a null typeface, Android uses the default typeface in its bold style.
        headerTextView.setTypeface(null,Typeface.BOLD);
        headerTextView.setText(((KeyValue)groups.get(groupPosition)).value);

        return viewHeader;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, so child click listeners on the list receive clicks.
        return true;
    }

    /**
     * Replaces the data in place: each outer Vector is cleared and refilled, or created if null,
     * so the adapter keeps the same list objects. It does not call notifyDataSetChanged itself, so
     * displayed rows change only once that is called.
     */
    public void setDataList(Vector childValues, Vector groups, Vector childTitles) {

        if(this.childValues != null) {
            this.childValues.clear();
        }
        else
            this.childValues = new Vector<>();
        this.childValues.addAll(childValues);

        if(this.childTitles != null)
            this.childTitles.clear();
        else
            this.childTitles =  new Vector<>();
        this.childTitles.addAll(childTitles);

        if(this.groups == null)
            this.groups= new Vector<>();
        else
            this.groups.clear();
        this.groups.addAll(groups);
        if(originalValues == null)
            originalValues =new Vector<>();
        else
            originalValues.clear();
        // Rebuilt last, from the refilled childValues, so it mirrors the new data for the same
        // group positions.
        originalValues.addAll(this.childValues);
    }

    /**
     * Holds the four label/value row pairs of the child layout; rows 1 to 4 match the
     * exp_edu_label and exp_edu ids.
     */
    public class ViewHolder {
        public TextView title1,title2,title3,title4;
        public TextView value1,value2,value3,value4;
    }
}
