/*
 * Extends Task with the extra data a task carries, such as type, estimates, milestone, project and
 * list positions. It also defines string constants for task types, actions, statuses and
 * placeholder labels. The constructor passes the shared fields to Task and sets defaults. merge
 * copies a newer copy's fields into this object and then stores this object in TaskCache.master
 * under its id, so the cache points at the merged instance.
 */
package com.ms.engage.Cache;

import java.util.ArrayList;
import java.util.Vector;

public class AdvancedTask extends Task {

    /**
     * Task type names.
     */
    public static final String TTT   = "Other";
    public static final String TTF   = "Feature";
    public static final String TTC   = "Chore";
    public static final String TTD   = "Defect";
    public static final String TTO   = "Documentation";

    /**
     * Action names that can be applied to a task.
     */
    public static final String ACCEPT  = "Accept";
    public static final String COMPLETE = "Complete";
    public static final String REJECT  = "Reject";
    public static final String REOPEN  = "Reopen";
    public static final String START   = "Start";
    public static final String FINISH  = "Finish";
    public static final String DELIVER = "Deliver";
    public static final String REVERT  = "Revert";
    public static final String RESTART  = "Restart";
    public static final String ASSIGN = "Assign";

    /**
     * Status names a task reaches after those actions.
     */
    public static final String ACCEPTED = "Accepted";
    public static final String DELIVERED = "Delivered";
    public static final String FINISHED  = "Finished";
    public static final String REOPENED  = "Reopened";
    public static final String REJECTED  = "Rejected";
    public static final String STARTED  = "Started";

    /**
     * Placeholder texts for values not yet set.
     */
    public static final String NOT_YET_ASSIGNED  = "Not yet assigned";
    public static final String NOT_YET_STARTED   = "Not Yet Started";
    public static final String NOT_YET_SCHEDULED = "Not yet scheduled";
    public static final String NOT_YET_REVIEWED  = "Not Yet Reviewed";

    public ArrayList actions, attachments;
    public String type;
    public int bestCase;
    public String bestCaseUnit;
    public String bucket;
    public boolean isDelegated;
    public String taskDue;
    public String mileStoneID;
    public String mileStoneName;
    public String priorityID = "";
    public int worstCase;
    public String worstCaseUnit;
    public Vector reviewerList;

    public String projectId;
    public String projectName;
    public int personalPriority;
    public int projectPriority;
    public String updatedAt;
    public String createdAt;
    public String mLink = "";
    public String taskIdentifier;
    public String taskVisibility;
    public String feedId;
    public ArrayList hashTags;

    /**
     * Both positions start at -1 until they are set by other code or copied in by merge.
     */
    public int profilePosition = -1;
    public int projectPosition = -1;

    public AdvancedTask(String assigneeId, boolean isDelegated, boolean isPrivate, int priority, String title, String notes,
                        String date, String status, String assignerId, String type, String projectPriority) {
        super(assigneeId, isDelegated, isPrivate, priority, title, notes, date, status, assignerId, type);
        this.hashTags = new ArrayList();
        this.attachments = new ArrayList();
        this.priorityID = "";
        this.profilePosition = -1;
        this.projectPosition = -1;

        // The projectPriority argument is parsed into personalPriority. For example, "12" gives
        // 12, while null or blank leaves 0, and a non-numeric value is logged and also leaves 0.
        try {
            if(projectPriority != null && !projectPriority.trim().isEmpty())
                this.personalPriority = Integer.parseInt(projectPriority);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    public boolean merge(AdvancedTask task) {
        actions = task.actions;
        assigneeId = task.assigneeId;
        assigneeName = task.assigneeName;
        assignerId = task.assignerId;
        assignerName = task.assignerName;
        bestCase = task.bestCase;
        bestCaseUnit = task.bestCaseUnit;
        bucket = task.bucket;
        date = task.date;
        isDelegated = task.isDelegated;
        isPrivate = task.isPrivate;
        isProject = task.isProject;
        notes = task.notes;
        priority = task.priority;
        reviewerList = task.reviewerList;
        status = task.status;
        title = task.title;
        type = task.type;
        worstCase = task.worstCase;
        worstCaseUnit = task.worstCaseUnit;
        projectId = task.projectId;
        projectName = task.projectName;
        personalPriority = task.personalPriority;
        projectPriority = task.projectPriority;
        this.updatedAt = task.updatedAt;
        this.createdAt = task.createdAt;
        // attachments is replaced only when the incoming list is non-null, so the constructor's
        // empty list survives a merge. hashTags, taskDue, feedId and taskVisibility are not copied
        // at all.
        if(task.attachments != null)
            this.attachments = task.attachments;
        this.priorityID = task.priorityID;
        this.mLink = task.mLink;
        this.mileStoneID = task.mileStoneID;
        this.mileStoneName = task.mileStoneName;
        this.taskIdentifier = task.taskIdentifier;
        this.profilePosition = task.profilePosition;
        this.projectPosition = task.projectPosition;

        // Puts this merged instance into the shared cache under id, replacing whatever was stored
        // for that id.
        TaskCache.master.put(id, this);

        return true;
    }

    @Override
    public String toString() {
        return title+" visibility: "+isPrivate;
    }
}
