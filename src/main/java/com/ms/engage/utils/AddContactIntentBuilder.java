/*
 * Builds an insert-contact Intent for a new contact with the given name. Each add method appends
 * one ContentValues row, tagged with its MIME type, and returns the builder for chaining. build
 * attaches the whole list as the insert DATA extra and returns the Intent for the caller to start.
 */
package com.ms.engage.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AddContactIntentBuilder {
    private Intent intent;
    /**
     * Declared raw, but only ContentValues rows are ever added, which is the row type the DATA
     * extra carries. Rows keep the order of the add calls.
     */
    private ArrayList contentValuesList;

    /**
     * Sets the action, the Contacts content URI and the name extra up front, so each add call only
     * has to build its data row.
     */
    public AddContactIntentBuilder(String name) {
        this.intent = new Intent();
        intent.setAction(ContactsContract.Intents.Insert.ACTION);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        contentValuesList = new ArrayList<ContentValues>();
    }

    /**
     * A null or empty email still adds a row holding only the MIME type and placeType. placeType
     * is stored as given, without a check against the Email type constants.
     */
    public AddContactIntentBuilder addEmail(String email, int placeType) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        if (email != null && !email.isEmpty()) {
            contentValue.put(ContactsContract.CommonDataKinds.Email.DATA, email);
        }
        contentValue.put(ContactsContract.CommonDataKinds.Email.TYPE, placeType);
        contentValuesList.add(contentValue);
        return this;
    }

    /**
     * Stores the whole address as one free-form string. addPostalAddress writes the same MIME type
     * split into parts, and calling both adds two separate address rows.
     */
    public AddContactIntentBuilder addFormattedAddress(String formattedAddress, int placeType) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        if (formattedAddress != null && !formattedAddress.isEmpty()) {
            contentValue.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, formattedAddress);
        }
        contentValue.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, placeType);
        contentValuesList.add(contentValue);
        return this;
    }

    public AddContactIntentBuilder addPhone(String number, int placeType) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // As with email, a missing number leaves out only the NUMBER column, not the row.
        if (number != null && !number.isEmpty()) {
            contentValue.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        }
        contentValue.put(ContactsContract.CommonDataKinds.Phone.TYPE, placeType);
        contentValuesList.add(contentValue);
        return this;
    }

    public AddContactIntentBuilder addPhoto(Bitmap photo) {
        if (photo != null) {
            ContentValues contentValue = new ContentValues();
            contentValue.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            ByteArrayOutputStream encoded = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the bytes. A null photo
            // adds no row at all, unlike the other add methods.
            photo.compress(Bitmap.CompressFormat.PNG, 100, encoded);
            contentValue.put(ContactsContract.CommonDataKinds.Photo.PHOTO, encoded.toByteArray());
            contentValuesList.add(contentValue);
        }
        return this;
    }

    /**
     * Null or empty parts are left out rather than stored empty. state goes to REGION and pincode
     * to POSTCODE. Example: giving only city and country yields a row with MIMETYPE, CITY, COUNTRY
     * and TYPE.
     */
    public AddContactIntentBuilder addPostalAddress(String street, String city, String state, String pincode, String country, int placeType) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        if (street != null && !street.isEmpty()) {
            contentValue.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street);
        }
        if (city != null && !city.isEmpty()) {
            contentValue.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
        }
        if (state != null && !state.isEmpty()) {
            contentValue.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state);
        }
        if (pincode != null && !pincode.isEmpty()) {
            contentValue.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, pincode);
        }
        if (country != null && !country.isEmpty()) {
            contentValue.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
        }
        contentValue.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, placeType);
        contentValuesList.add(contentValue);
        return this;
    }

    /**
     * Puts the current list on the one Intent this builder owns, so calling build again returns
     * that same Intent object.
     */
    public Intent build() {
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contentValuesList);
        return intent;
    }
}
