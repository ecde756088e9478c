/*
 * Node in a tree of team categories used for filtering, carrying an id, name, parent id, child
 * nodes and a checked state. getItemID, getItemText and their setters are aliases for id and name.
 */
package com.ms.engage.model;

import java.util.ArrayList;

public class FilterTeamCategory {
    /**
     * Starts unchecked under both constructors; only setChecked changes it.
     */
    private boolean checked = false;

    public String id;
    public String name;
    public String parentID;
    public ArrayList<FilterTeamCategory> childrenList = new ArrayList<>();

    public FilterTeamCategory() {

    }

    public String getItemID() {
        return this.id;
    }

    public String getItemText() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setItemID(String itemId) {
        this.id = itemId;
    }

    public void setItemText(String text) {
        this.name = text;
    }

    /**
     * Uses the given list as the children directly, replacing the default empty list; a null
     * subtree leaves childrenList null.
     */
    public FilterTeamCategory(String id, String name, ArrayList subtree) {
        this.id = id;
        this.name = name;
        this.childrenList = subtree;
    }
}
