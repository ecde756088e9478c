/*
 * Core value with a numeric id, name, colour and count, passable between Android components as a
 * Parcelable. Identity rests on the id alone: equals compares ids and hashCode returns the id. Two
 * values with the same id but different names are therefore equal in sets and maps.
 */
package com.ms.engage.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CoreValue implements Parcelable {
    public String color;
    public int id;
    public String name;
    public String count;

    public CoreValue(int id, String name, String color, String count) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.count = count;
    }

    public boolean equals(Object obj) {
        return (obj instanceof CoreValue) && ((CoreValue) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * The write order must match the Parcel constructor: id, name, color, count.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.color);
        dest.writeString(this.count);
    }

    protected CoreValue(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.color = in.readString();
        this.count = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public CoreValue createFromParcel(Parcel source) {
            return new CoreValue(source);
        }

        @Override
        public CoreValue[] newArray(int size) {
            return new CoreValue[size];
        }
    };

    public int describeContents() {
        return 0;
    }
}
