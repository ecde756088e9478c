/*
 * Reconnect callback in three forms: with a context only, with input data, or with a transaction
 * and URL.
 */
package com.ms.engage.callback;

import android.content.Context;

import com.ms.engage.model.Transaction;

import java.util.Hashtable;

public interface IReconnectCallback
{
    void onReconnect(Context context);
    void onReconnect(Context context,Hashtable<String, Object> inputData);
    void onReconnect(Context context,Transaction t, String url);
}
