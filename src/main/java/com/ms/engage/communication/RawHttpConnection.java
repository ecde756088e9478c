/*
 * Opens a connection to a URL, following 301 and 302 redirects itself, and reports the outcome in
 * a Hashtable. On a 200 response the open input stream is handed back and the connection stays
 * open for the caller to read. On an exception only an ERROR entry is set.
 */
package com.ms.engage.communication;

import com.ms.engage.Engage;
import com.ms.engage.widget.LinkifyWithMangoApps;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class RawHttpConnection {
    
  public Hashtable fetchData(String s)
  {
  	Hashtable hashtable = new Hashtable();
  	int i = 0;
  	HttpURLConnection httpURLConnection = null;
  	String requestHost = null;
  	try {
  		while (true) {

  			// Media URLs over https on the app's own host carry the session id both as query parameter and as cookie.
  			s = s.replaceAll(" ", "%20");
  			String currentHost = new URL(s).getHost();
  			// The host of the first URL is fixed here, so the session id is only added while
  			// redirects stay on that same host.
  			if (requestHost == null)
  				requestHost = currentHost;
  			boolean sendSession = s.contains("/media") && requestHost.equalsIgnoreCase(currentHost) && s.startsWith("https://") && LinkifyWithMangoApps.isEngageHost(s);
  			if(sendSession)
  			{
  				if(s.contains("?"))
  					s=s+"&_felix_session_id="+Engage.sessionId;
  				else
  					s=s+"?_felix_session_id="+Engage.sessionId;
  			}

  			httpURLConnection = (HttpURLConnection) new URL(s).openConnection();

  			if(sendSession)
  				httpURLConnection.setRequestProperty("Cookie","_felix_session_id="+Engage.sessionId);
  			i = httpURLConnection.getResponseCode();
  			// Any code other than 301 or 302 ends the loop; a redirect reuses the Location header
  			// as the next URL.
  			if (i != 301 && i != 302) break;
  			s = httpURLConnection.getHeaderField("Location");
  			httpURLConnection.disconnect();
  		}
  		hashtable.put("RESPONSE_CODE", i);
  		// For non-200 codes only RESPONSE_CODE is returned and the connection is closed.
  		if (i == 200)
  			hashtable.put("INPUTSTREAM", httpURLConnection.getInputStream());
  		else
  			httpURLConnection.disconnect();
  	}
  	catch (Exception exception) {
  		exception.printStackTrace();
  		hashtable.put("ERROR", "-1");
  	}
  	return hashtable;
  }


}
