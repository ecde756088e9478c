/*
 * Hashtag that can appear as a mention token and be passed through a Parcel, with equality and
 * hashing based on the id only. merge always copies the core fields from another instance. It
 * copies the detail fields (follow state, counts, category, edit rights) only when isDetail is
 * true, and then sets isDetailsAvailable. Only id, name, description, color, isSuper and isSystem
 * are written to a Parcel, so after unparcelling the other fields hold their declared defaults.
 */
package com.ms.engage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ms.engage.mentions.Mentionable;

public class HashtagModel implements Parcelable, Mentionable
{
    public String description;
    public String id;
    public boolean isSuper;
    public boolean isSystem;
    public String name;
    public String color;
    public boolean canEdit;
    public boolean canDelete;
    public boolean isDetailsAvailable;

    public boolean isFollowed;
    /**
     * items and followers default to empty strings; only the second constructor and a detail merge
     * change them.
     */
    public String items = "";
    public String followers = "";
    public String categoryId;
    public String parentId = "";

    public HashtagModel(String id, String name, String color, String description, boolean isSuper, boolean isSystem, boolean isFollowed)
    {
        this.id = id;
        this.name = name;
        this.color = color;
        this.description = description;
        this.isSuper = isSuper;
        this.isSystem = isSystem;
        this.isFollowed = isFollowed;
    }

    @Override
    public boolean equals(Object obj) {
        HashtagModel hashtagModel = (HashtagModel)obj;
        // Compares ids; hashCode hashes the same id, so equal tags land in the same bucket.
        return this.id.equals(hashtagModel.id);
    }

    @Override
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    /**
     * Every hashtag reports FULL_DELETE.
     */
    public Mentionable.MentionDeleteStyle getDeleteStyle() {
        return Mentionable.MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The primary text and every display mode give the name with a leading #, so a tag named news
     * shows as #news.
     */
    public String getPrimaryText() {
        return "#" + this.name;
    }

    public String getTextForDisplayMode(Mentionable.MentionDisplayMode mode) {
        return "#" + this.name;
    }

    /**
     * Returns this instance for chaining. isDetailsAvailable is set true only here and is never
     * reset.
     */
    public HashtagModel merge(HashtagModel hm, boolean isDetail) {
        this.id = hm.id;
        this.name = hm.name;
        this.description = hm.description;
        this.color = hm.color;
        this.isSuper = hm.isSuper;
        this.isSystem = hm.isSystem;

        if(isDetail) {
            this.isFollowed = hm.isFollowed;
            this.items = hm.items;
            this.followers = hm.followers;
            this.categoryId = hm.categoryId;
            this.canEdit = hm.canEdit;
            this.canDelete = hm.canDelete;
            isDetailsAvailable = true;
        }
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the Parcel constructor: id, name, description, color,
        // isSuper, isSystem.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.color);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.isSuper ? 1 : 0));
        dest.writeByte((byte) (this.isSystem ? 1 : 0));
    }

    /**
     * Takes item and follower counts instead of follow state, so isFollowed stays false.
     */
    public HashtagModel(String id, String name, String color, String description, boolean isSuper, boolean isSystem, String items, String followers)
    {
        this.id = id;
        this.name = name;
        this.color = color;
        this.description = description;
        this.isSuper = isSuper;
        this.isSystem = isSystem;
        this.items = items;
        this.followers = followers;
    }

    protected HashtagModel(Parcel in)
    {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.color = in.readString();
        this.isSuper = in.readByte() != 0;
        this.isSystem = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HashtagModel> CREATOR = new Parcelable.Creator<HashtagModel>()
    {
        @Override
        public HashtagModel createFromParcel(Parcel source)
        {
            return new HashtagModel(source);
        }

        @Override
        public HashtagModel[] newArray(int size)
        {
            return new HashtagModel[size];
        }
    };

}
