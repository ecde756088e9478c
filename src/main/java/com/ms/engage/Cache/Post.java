/*
 * Models a feed post as a Room entity built on PostPageBaseModel, mostly filled from a parsed JSON
 * HashMap. The map constructor reads each key into a field, turning values into strings with "" +
 * value and booleans by comparing that string to "true". merge refreshes a cached post from a
 * newer one: the base fields always, the announcement, reaction and translation fields only when
 * the type after the base merge is 2, and the CC team list always.
 */
package com.ms.engage.Cache;

import android.util.Log;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

@Entity
public class Post  extends PostPageBaseModel {

    public final static String TAG = Post.class.getSimpleName();
    public boolean isCompanyAnnouncement, isAnnouncement;
    public boolean isCompanyMustRead, isDepartmentMustRead, isAlertPost;
    public Integer conversation_id;
    /**
     * Transient, and merge swaps its contents rather than the list object.
     */
    public transient ArrayList ccTeams = new ArrayList();
    public String postTitleLocale = "";
    public String teamName;
    public boolean showTranslatedText = false;
    public boolean isShowingTranslatedlText = false;
    public String iconProperties;
    public boolean canSeeViewMembers = true;
    public transient String postCategories = "";
    public String postTitleTranslatedText;
    public String postURL;

    public Post(String id){
        super(id);
        postID = id;
    }

    @Ignore
    public Post(String postID, String shortName) {
        super(postID);
        this.id = postID;
        this.postID = postID;
        // name and shortName both get the same tag-decoded title.
        this.shortName = this.name = Utility.decodeTags(shortName);
    }

    @Ignore
    public Post(HashMap hashMap, int type) {
        // The id is built as "" + value, so a missing id becomes the string "null" rather than
        // null.
        this("" + hashMap.get("id"), (String)hashMap.get("title"));
        this.postID = this.id;
        this.postURL = (String) hashMap.get("url");
        Log.d(TAG, "Title " + this.name + "\n" + this.postURL);
        if(this.postURL != null && !this.postURL.startsWith("https:") && !this.postURL.startsWith("http:"))
            this.postURL = "https://"+this.postURL;
        if (hashMap.containsKey("is_company_announcement")) {
            // Only a Boolean true or the exact string "true" gives true; "TRUE", "1" or a null
            // value give false. An absent key leaves the field untouched.
            this.isCompanyAnnouncement = ("" + hashMap.get("is_company_announcement")).equals("true");
        }
        if (hashMap.containsKey("is_announcement")) {
            this.isAnnouncement = ("" + hashMap.get("is_announcement")).equals("true");
        }
        if (hashMap.containsKey("is_company_must_read")) {
            this.isCompanyMustRead = ("" + hashMap.get("is_company_must_read")).equals("true");
        }
        if (hashMap.containsKey("is_department_must_read")) {
            this.isDepartmentMustRead = ("" + hashMap.get("is_department_must_read")).equals("true");
        }
        if (hashMap.containsKey("description") && hashMap.get("description") != null) {
            this.description = "" + hashMap.get("description");
            // Every occurrence is renamed; the contains checks only skip the regex work when
            // nothing matches.
            if (this.description.contains("font-family")) {
                this.description = this.description.replaceAll("font-family", "font2");
            }
            if (this.description.contains("font-size")) {
                this.description = this.description.replaceAll("font-size", "font3");
            }
        }
        if (hashMap.containsKey("stripped_description")) {
            this.stripDesc = "" + hashMap.get("stripped_description");
        }
        // Unlike the containsKey checks, a key present with a null value is skipped here instead
        // of storing the string "null".
        if (hashMap.get("created_by") != null) {
            this.creatorID = "" + hashMap.get("created_by");
        }
        if (hashMap.get("created_name") != null) {
            this.creatorName = "" + hashMap.get("created_name");
        }
        if (hashMap.containsKey("created_at")) {
            this.createdAt = "" + hashMap.get("created_at");
        }
        if ((hashMap.containsKey("creator_id_profile_url")) && (hashMap.get("creator_id_profile_url") != null)) {
            this.creatorImgUrl = Utility.convertToHDImage("" + hashMap.get("creator_id_profile_url"));
        }
        if ((hashMap.containsKey("conversation_id")) && (hashMap.get("conversation_id") != null)) {
            // Parsed with Integer.parseInt, so a non-integer value such as "12.0" throws
            // NumberFormatException.
            this.conversation_id = Integer.parseInt("" + hashMap.get("conversation_id"));
        }
        if (hashMap.containsKey("can_edit")) {
            this.canEdit = ("" + hashMap.get("can_edit")).equals("true");
        }
        if (hashMap.containsKey("associated_feed_id")) {
            this.assocFeedID = "" + hashMap.get("associated_feed_id");
        }
        if (hashMap.containsKey("can_comment")) {
            this.canComment = ("" + hashMap.get("can_comment")).equals("true");
        }
        if (hashMap.get("like_count") != null) {
            this.likeCount = Integer.parseInt("" + hashMap.get("like_count"));
        }
        if (hashMap.get("comment_count") != null) {
            this.commentCount = Integer.parseInt("" + hashMap.get("comment_count"));
        }
        if (hashMap.containsKey("liked")) {
            this.isLiked = ("" + hashMap.get("liked")).equals("true");
        }
        if (hashMap.containsKey("mlink")) {
            this.mLink = "" + hashMap.get("mlink");
        }
        if (hashMap.containsKey("tile")) {
            // The "tile" value must be a HashMap; tile_image is set only when the map and its
            // image entry are both non-null.
            HashMap tileDetails = (HashMap)hashMap.get("tile");
            if (tileDetails != null &&
                    (tileDetails.get("tile_image") != null)) {
                this.tile_image = Utility.convertToHDImage("" + tileDetails.get("tile_image"));
            }
        }
        if (hashMap.containsKey("is_post_acked")) {
            this.isAcknowledge = ("" + hashMap.get("is_post_acked")).equals("true");
        }
        if (hashMap.containsKey("is_post_ack_required")) {
            this.isAckRequired = ("" + hashMap.get("is_post_ack_required")).equals("true");
        }
        // Attachments are built after associated_feed_id is read, because each one receives
        // assocFeedID; moving this block above that read would pass null.
        ArrayList attachementJsonArray = (ArrayList)hashMap.get("attachments");
        if ((attachementJsonArray != null) && (!attachementJsonArray.isEmpty())) {
            Attachment attachment = null;
            for (int j = 0; j < attachementJsonArray.size(); j++) {
                HashMap attachmentJson = (HashMap)attachementJsonArray.get(j);
                attachment = Utility.createAttachment(attachmentJson, this.assocFeedID);

                this.attachments.add(attachment);
            }
        }
        // Referenced attachments are processed into the same list after the direct ones.
        Utility.processReferencedAttachments((ArrayList)hashMap.get("attachment_references"), this.attachments, this.assocFeedID, false);

        // Stored for PostPageBaseModel.merge, which branches on this value before replacing it.
        this.type = type;
        if (hashMap.containsKey("updated_by")) {
            this.updatedByID = "" + hashMap.get("updated_by");
        }
        if (hashMap.containsKey("updated_name")) {
            this.updatedByName = "" + hashMap.get("updated_name");
        }
        if ((hashMap.get("updated_at")) != null) {
            this.updatedAt = "" + hashMap.get("updated_at");
        } else {
            // A missing or null updated_at becomes "0" rather than null.
            this.updatedAt = "0";
        }
        if ((hashMap.containsKey("updator_id_profile_url")) && (hashMap.get("updator_id_profile_url") != null)) {
            this.updatedByImgUrl = Utility.convertToHDImage("" + hashMap.get("updator_id_profile_url"));
        }
    }

    /**
     * Ids compare case-insensitively, unlike the base class; obj must be a Post or the cast
     * throws.
     */
    public boolean equals(Object obj) {
        Post postObj = (Post) obj;
        return this.id.equalsIgnoreCase(postObj.id);
    }


    public String getName() {
        return name;
    }

    /**
     * super.merge ends by copying the incoming type into this.type, so the type == 2 test below
     * checks the incoming post's type. For example, a stored type 3 merged with an incoming type 2
     * copies these fields.
     */
    public Post merge(Post post) {
        super.merge(post);
        if(type == 2) {
            this.isCompanyAnnouncement = post.isCompanyAnnouncement;
            this.isAnnouncement = post.isAnnouncement;
            this.isCompanyMustRead = post.isCompanyMustRead;
            this.isDepartmentMustRead = post.isDepartmentMustRead;
            this.conversation_id = post.conversation_id;
            this.isPinned = post.isPinned;
            this.likeCount = post.likeCount;
            this.superlikeCount = post.superlikeCount;
            this.yayCount = post.yayCount;
            this.wowCount = post.wowCount;
            this.sadCount = post.sadCount;
            this.hahaCount = post.hahaCount;
            this.isLiked = post.isLiked;
            this.isSuperliked = post.isSuperliked;
            this.isYay = post.isYay;
            this.isWow = post.isWow;
            this.isSad = post.isSad;
            this.isHaha = post.isHaha;
            this.viewsCount = post.viewsCount;
            this.teamName = post.teamName;
            this.postTitleLocale = post.postTitleLocale;
            this.showTranslatedText = post.showTranslatedText;
            this.postCategories = post.postCategories;
            // The translation flag can be switched on by a merge but never off, and an existing
            // translated title is kept over the incoming one.
            if(!this.isShowingTranslatedlText) {
                this.isShowingTranslatedlText = post.isShowingTranslatedlText;
            }
            if(this.postTitleTranslatedText == null || this.postTitleTranslatedText.isEmpty()) {
                this.postTitleTranslatedText = post.postTitleTranslatedText;
            }
            this.isAlertPost = post.isAlertPost;
            this.iconProperties = post.iconProperties;
            this.ackCount = post.ackCount;
            this.canSeeViewMembers = post.canSeeViewMembers;
        }
        // Runs for every type; clearing and refilling keeps the same list object.
        this.ccTeams.clear();
        this.ccTeams.addAll(post.ccTeams);
        return this;
    }
}
