/*
 * Shared base for posts and pages cached with Room under the primary key postID, layered on
 * MModel. It holds text, creator and updater details, attachments, reaction counts and flags,
 * permission flags, and scheduling, expiry and archive settings. merge copies state from a newer
 * model: text and creator or updater fields only when the incoming value is non-empty, child posts
 * and reactions depending on the stored type, then the incoming type and remaining settings
 * unconditionally.
 */
package com.ms.engage.Cache;

import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

public class PostPageBaseModel extends MModel {
    /**
     * Room primary key; every constructor sets it to the same value as id.
     */
    @PrimaryKey
    @NotNull
    public String postID = "";

    public String name = "";
    public String shortName = "";
    public String description;
    public String stripDesc;
    public String creatorID, creatorName, creatorImgUrl;
    public String updatedByID, updatedByName, updatedByImgUrl;
    public String tile_image, mLink;
    public String createdAt;
    /**
     * The raw list is stored in the database through FeedTypeConverter.
     */
    @TypeConverters(FeedTypeConverter.class)
    public ArrayList attachments = new ArrayList();
    public int likeCount, superlikeCount, yayCount, wowCount, sadCount, hahaCount, commentCount, viewsCount, ackCount;
    public int type;
    public String uiParentId = "";
    public String parentId = "";
    public int children_count = 0;
    public String postDBType = "";

    /**
     * Transient child posts, replaced by merge only for stored types 3 and 5.
     */
    public transient ArrayList<Post> posts = new ArrayList<>();
    public boolean canEdit, canComment, canDelete, canDuplicate, canMove;
    public String updatedAt;
    public String assocFeedID;
    public boolean isYay, isWow, isSad, isHaha, isSuperliked, isLiked, isPinned;
    public boolean isExplored, isExploredPermission;
    public boolean isAcknowledge, isAckRequired;
    public boolean isVoiceEnabled = false;
    public String voiceUrl = "";
    public boolean canShowViewCount = true;
    public boolean canShowReactions = true;
    public boolean isCompanyPost = false;
    public boolean isScheduled = false;
    public boolean isDraft = false;
    public boolean canSeeAckMembers = true;
    public String expireOption;
    public String expiresOn;
    public long scheduledOn;
    public transient boolean isArchived = false;
    public transient String archiveOpt;
    public transient long archiveOn;


    public PostPageBaseModel(String id) {
        super(id);
        this.postID = id;
    }


    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        PostPageBaseModel postObj = (PostPageBaseModel) obj;
        // Case-sensitive id match; obj must be a PostPageBaseModel or the cast throws.
        return this.id.equals(postObj.id);
    }


    public void merge(PostPageBaseModel model) {
        super.merge(model);
        this.name = model.name;
        this.shortName = model.shortName;
        // Null or empty incoming text keeps the current description; the same rule applies to
        // stripDesc and the creator and updater fields below.
        if(model.description != null && model.description.length() != 0)
            this.description = model.description;
        if(model.stripDesc != null && model.stripDesc.length() != 0) {
            this.stripDesc = model.stripDesc;
        }
        this.assocFeedID = model.assocFeedID;
        this.canComment = model.canComment;
        this.commentCount = model.commentCount;
        this.parentId = model.parentId;
        this.mLink = model.mLink;
        this.tile_image = model.tile_image;
        this.isAcknowledge = model.isAcknowledge;
        this.isAckRequired = model.isAckRequired;
        this.isArchived = model.isArchived;
        if(model.creatorID != null && model.creatorID.length() != 0)
            this.creatorID = model.creatorID;
        if(model.creatorName != null && model.creatorName.length() != 0)
            this.creatorName = model.creatorName;
        if(model.createdAt != null && model.createdAt.length() != 0)
            this.createdAt = model.createdAt;
        if(model.creatorImgUrl != null && model.creatorImgUrl.length() != 0)
            this.creatorImgUrl = model.creatorImgUrl;
        if(model.updatedByID != null && model.updatedByID.length() != 0)
            this.updatedByID = model.updatedByID;
        if(model.updatedByName != null && model.updatedByName.length() != 0)
            this.updatedByName = model.updatedByName;
        if(model.updatedAt != null && model.updatedAt.length() != 0)
            this.updatedAt = model.updatedAt;
        if(model.updatedByImgUrl != null && model.updatedByImgUrl.length() != 0) {
            this.updatedByImgUrl = model.updatedByImgUrl;
        }

        // optimizeAttachments sees the old and new lists before the reference is swapped to the
        // incoming list.
        if (model.attachments != null) {
            Utility.optimizeAttachments(this.attachments, model.attachments);
            this.attachments = model.attachments;
        }
        this.likeCount = model.likeCount;
        this.isLiked = model.isLiked;
        // Tests the stored type, because this.type is overwritten with model.type only afterwards.
        // A stored 3 merged with an incoming 5 copies the reactions, then the type becomes 5.
        if(this.type == 3 || this.type == 5) {
            if(model.posts != null)
                this.posts = model.posts;

            // A children_count of 0 is treated as not supplied and keeps the current count;
            // viewsCount below follows the same rule.
            if(model.children_count != 0)
                this.children_count = model.children_count;

            if(this.type == 3) {
                this.superlikeCount = model.superlikeCount;
                this.hahaCount = model.hahaCount;
                this.yayCount = model.yayCount;
                this.wowCount = model.wowCount;
                this.sadCount = model.sadCount;
                this.isSuperliked = model.isSuperliked;
                this.isHaha = model.isHaha;
                this.isYay = model.isYay;
                this.isWow = model.isWow;
                this.isSad = model.isSad;
                this.isPinned = model.isPinned;
                if(model.viewsCount != 0)
                    this.viewsCount = model.viewsCount;
                this.canMove = model.canMove;
                this.canDelete = model.canDelete;
                this.canDuplicate = model.canDuplicate;
            }
        }
        this.canEdit = model.canEdit;
        this.type = model.type;
        this.voiceUrl = model.voiceUrl;
        // The copied flag is immediately replaced by whether voiceUrl is non-empty, so
        // model.voiceUrl must be non-null or this throws NullPointerException.
        this.isVoiceEnabled = model.isVoiceEnabled;
        this.isVoiceEnabled = !this.voiceUrl.isEmpty();
        this.canShowViewCount = model.canShowViewCount;
        this.canShowReactions = model.canShowReactions;
        this.isCompanyPost = model.isCompanyPost;
        this.isScheduled = model.isScheduled;
        this.expireOption = model.expireOption;
        this.expiresOn = model.expiresOn;
        this.isDraft = model.isDraft;
        this.scheduledOn = model.scheduledOn;
        this.ackCount = model.ackCount;
        this.canSeeAckMembers = model.canSeeAckMembers;
        this.archiveOpt = model.archiveOpt;
        this.archiveOn = model.archiveOn;
    }

}
