/*
 * Checks a URL with one blocking OkHttp GET and reports only through slot 0 of two caller-owned
 * boolean arrays. A 200 with a readable body sets both slots to true, and a non-success response
 * or a request error sets only failureFlags[0]. No slot is ever reset to false, so callers must
 * start both false and read them only after run returns.
 */
package com.ms.engage.communication;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class UrlValidationRunnable implements Runnable
{
	public final boolean[] failureFlags;
	public final String url;
	public final boolean[] validFlags;
	
	public UrlValidationRunnable(String url, boolean[] flagArr1, boolean[] flagArr2)
	{
		this.url = url;
		this.failureFlags = flagArr1;
		this.validFlags = flagArr2;
	}
	@Override
	public final void run()
	{

		try
		{OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.build();

		Request request = new Request.Builder()
				.url(url)
				.build();

		Response response = client.newCall(request).execute();

			// A 200 whose body is null or equals "Unknown action" in any case sets neither flag.
			// An IOException or a URL that cannot be parsed sets the failure flag.
			if (response != null && response.isSuccessful() && response.code() == 200) 
			{
                Log.d("isValidaRedirectUrl","isSuccessful: "+response.isSuccessful());

                // body().string() reads and closes the whole body, so it can be called only once
                // per response.
                if (response.body() != null && !response.body().string().equalsIgnoreCase("Unknown action")) 
				{
					failureFlags[0]=true;
					validFlags[0]=true;
				}
			} 
			else 
			{
				failureFlags[0] = true;
				if (response != null)
				{
					response.close();
				}
			}
		} 
		catch (IOException | IllegalArgumentException e) 
		{

			e.printStackTrace();
			failureFlags[0]=true;
		}
	}
}
