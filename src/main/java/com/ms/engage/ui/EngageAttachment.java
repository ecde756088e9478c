package com.ms.engage.ui;

import com.ms.engage.Cache.MFile;

/**
 * File of an important (acknowledge) message, opened from the acknowledgement report: the file
 * plus the message and conversation it belongs to, for the file action dialog.
 */
public class EngageAttachment extends MFile {
    public String ackMessageID;
    public String conversationId;

    public EngageAttachment(MFile file) {
        super(file);
        // The copy constructor keeps the document fields only; the links are carried over too.
        documentUrl = file.documentUrl;
        docPreviewUrl = file.docPreviewUrl;
        contentType = file.contentType;
    }
}
