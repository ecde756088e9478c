/*
 * One profile section shown as a parent row of an expandable list, with a label, position, key and
 * four child lists. getChildItemList returns one of these lists based on the section flags, and
 * every section starts expanded.
 */
package com.ms.engage.Cache;

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class ProfileData implements ParentListItem {

    public String label;
    public int position;
    public String key;
    public boolean isAddress;
    public boolean isEducation;
    public boolean isExperience;
    public ArrayList other = new ArrayList();
    public ArrayList education = new ArrayList();
    public ArrayList experience = new ArrayList();
    public ArrayList newAddresses = new ArrayList();

    @Override
    public List getChildItemList() {
        // Education wins over experience, then address. With both isEducation and isAddress set,
        // the education list is returned; with no flag set, the other list is returned.
        if (isEducation)
            return education;
        if (isExperience)
            return experience;
        else if (isAddress)
            return newAddresses;
        else {
            return other;
        }
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
