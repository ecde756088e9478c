/*
 * Represents a document-tree folder as an AdvancedDocument, adding child and upload counts, a
 * conversation id, upload and permission flags, and lists of child files and folders. The short
 * constructors and the HashMap constructor all delegate to the 19-argument constructor, which
 * hands the shared fields to the superclass and parses the two counts from strings. merge
 * refreshes an existing instance from a newer copy: the superclass part first, then the folder's
 * own flags. Counts, child lists, requestStatus and the sorting flags are not touched by merge, so
 * callers keep those across refreshes.
 */
package com.ms.engage.Cache;

import java.text.Collator;
import java.util.HashMap;
import java.util.Vector;

public class MFolder extends AdvancedDocument {

    public int folderCount, fileCount;
    public String convId, folderType;
    public boolean isExplored;
    public boolean canUpload, canShowPermission, canShowApplyParent;
    public String folderRel;
    /**
     * Raw Vectors, so any element type can be stored; toString prints folders before files.
     */
    public Vector files = new Vector();
    public Vector folders = new Vector();
    public Vector<MFolder> uploadFolders = new Vector<>();
    /**
     * Starts at -1; nothing in this class changes it.
     */
    public int requestStatus = -1;
    public boolean isFileNameSorting = false;
    public boolean isAscSorting = false;

    /**
     * Copies only ids, type, permission flags, folderRel and isPinned after the superclass merge,
     * and always returns true.
     */
    public boolean merge(MFolder folder) {
        super.merge(folder);
        this.convId = folder.convId;
        this.folderType = folder.folderType;
        this.isExplored = folder.isExplored;
        this.canUpload = folder.canUpload;
        this.canShowPermission = folder.canShowPermission;
        this.canShowApplyParent = folder.canShowApplyParent;
        this.folderRel = folder.folderRel;
        this.isPinned = folder.isPinned;
        return true;

    }

    @Override
    public boolean equals(Object obj) {
        // The ids are compared with the default-locale Collator rather than String.equals, and obj
        // must be an AdvancedDocument for the cast to succeed.
        if (Collator.getInstance().equals(this.id, ((AdvancedDocument) obj).id)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public String toString() {

        return ("" + this.name) + " " + this.folders + this.files;
    }

    public MFolder(HashMap str) {

        // Each key is read positionally into the main constructor and cast to String, so a missing
        // key gives null and a non-String value throws ClassCastException. The key "FOT" feeds
        // both the folderType and folderOrFileType parameters.
        this((String) str.get("IN"), (String) str.get("FQ"), (String) str.get("MX"), (String) str.get("AU"), (String) str.get("SL"), (String) str.get("SB"), (String) str.get("SZ"),
                (String) str.get("OU"), (String) str.get("FD"), (String) str.get("AID"), (String) str.get("URL"), (String) str.get("FC"), (String) str.get("FOC"), (String) str.get("OI"), (String) str.get("FOT"), (String) str.get("LUB"),(String) str.get("IF"), (String) str.get("DK"), (String) str.get("FOT"));

    }

    public MFolder(String folder_id, String folder_name, String folder_date_mx) {
        // All other arguments are empty strings, so both counts stay 0; folder_date_mx goes in the
        // 17th position, the one the main constructor names initialFilesPath.
        this(folder_id, folder_name, "", "", "", "", "", "", "", "", "", "", "", "", "", "", folder_date_mx, "", "");

    }

    public MFolder(String folder_id, String folder_name, String folder_date_mx, boolean isExpand, boolean canShowPer, boolean showApplyParent, String parent, String conv_id) {

        this(folder_id, folder_name, "", "", "", "", "", "", "", "", "", "", "", conv_id, "", "", folder_date_mx, "", "");
        // The flags are set only after delegation, because the main constructor leaves them at
        // false.
        canUpload = isExpand;
        canShowPermission = canShowPer;
        canShowApplyParent = showApplyParent;
        folderRel = parent;

    }

    public MFolder(AdvancedDocument advDocObj) {

        // Only the superclass is filled here; counts, convId and the folder flags keep their
        // defaults, and isFolder is passed as "Y" or "N".
        super(advDocObj.id, advDocObj.name, advDocObj.message, advDocObj.updatedAt, advDocObj.size, advDocObj.fromUserId, advDocObj.fromUserId, advDocObj.isFolder ? "Y" : "N", advDocObj.description, advDocObj.docType);
    }

    public MFolder(String folder_id, String folder_name, String folder_summary, String creator_name, String updator_name, String updated_at, String size, String owner, String fromUserId,
                   String initial_file_image, String file_image_url, String folder_file_count, String folder_folder_count, String convId, String folderType, String folderPermission, String initialFilesPath, String docName, String folderOrFileType) {
        super(folder_id, folder_name, folder_summary, updated_at, size, fromUserId, folderPermission, initialFilesPath, docName, folderOrFileType);
        // Blank or null counts leave the field at 0. The trim applies only to the check, so a
        // value like " 3" passes it yet makes Integer.parseInt throw NumberFormatException.
        if (folder_file_count != null && folder_file_count.trim().length() > 0) {
            fileCount = Integer.parseInt(folder_file_count);
        }
        if (folder_folder_count != null && folder_folder_count.trim().length() > 0) {
            folderCount = Integer.parseInt(folder_folder_count);
        }
        this.convId = convId;
        this.folderType = folderType;

    }
}
