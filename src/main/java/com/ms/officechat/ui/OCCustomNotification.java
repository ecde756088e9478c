package com.ms.officechat.ui;

import com.ms.engage.ui.CustomNotification;
import com.ms.officechat.cache.OCCache;

import ms.imfusion.comm.IHttpTransactionListener;

/**
 * The quick-reply screen of a chat notification: the engage reply screen, with the answers of
 * its requests going to the OfficeChat response handler.
 */
public class OCCustomNotification extends CustomNotification {

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }
}
