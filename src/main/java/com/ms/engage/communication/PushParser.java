/*
 * Turns one pushed XML document into a single flat result map and an integer push type that tells
 * the kind of event. The parse method walks the pull parser's events. Start tags copy attributes
 * or element text into the shared result map and set a running push type. Text right after a
 * message start tag is kept as the message text. Each end tag writes the current push type, and in
 * some cases the attachment list, into the map. Any exception stops parsing and returns whatever
 * has been gathered so far.
 */
package com.ms.engage.communication;

import android.util.Log;
import android.util.Xml;

import com.ms.engage.utils.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PushParser
{
    
    /**
     * Copies every attribute of the current start tag into the map as name to value, so a later
     * element with the same attribute name overwrites an earlier entry.
     */
    private static void putAttributes(XmlPullParser xmlpullparser, java.util.HashMap hashmap)
    {
    	int i = xmlpullparser.getAttributeCount();
        for(int j = 0; j < i; j++)
        {
            hashmap.put(xmlpullparser.getAttributeName(j), xmlpullparser.getAttributeValue(j));
        }
    }
    
    /**
     * Reads a param element whose name and value attributes form one entry, e.g. name="x"
     * value="1" stores x mapped to 1; the pair is stored once both are non-empty, in either
     * attribute order.
     */
    private static void putParamAttributes(XmlPullParser xmlpullparser, java.util.HashMap hashmap)
    {
        String key = "";
        String value = "";
        int i = xmlpullparser.getAttributeCount();
        for(int j = 0; j < i; j++)
        {
            if(xmlpullparser.getAttributeName(j).equals("name"))
                key = xmlpullparser.getAttributeValue(j);
            else
            if(xmlpullparser.getAttributeName(j).equals("value"))
                value = xmlpullparser.getAttributeValue(j);
            // An existing platform entry is never replaced, so the first platform param wins;
            // value is cleared after each store so it is not reused with another key.
            if(!key.equals("platform") || hashmap.get("platform") == null)
                if(key.length() > 0 && value.length() > 0)
                {
                    hashmap.put(key, value);
                    value = "";
                }
        }
    }
    
	/**
	 * Every element's data lands in the one returned map, keyed by attribute or tag name; if
	 * parsing fails before any end tag, the map has no pushType entry.
	 */
	public static HashMap parse(InputStream in)
	{
		HashMap htResult = new HashMap();
		int eventType;
		String tagName;
		ArrayList<HashMap> arrAttachmentList = new ArrayList<HashMap>();
		boolean isMessageElement = false;
		
		XmlPullParser xmlpullparser = Xml.newPullParser();
		try {
			// -1 means no recognised kind; start tags overwrite it, and the map keeps the value
			// current at the last end tag handled.
			int iPushType = -1;
			xmlpullparser.setInput(in,null);
			eventType = xmlpullparser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tagName = xmlpullparser.getName();
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
				{
					// Only text directly following a <message> start tag is kept as msgText.
					isMessageElement = false;
					if(tagName.equalsIgnoreCase("iq"))
					{
					    putAttributes(xmlpullparser, htResult);
					}
					else if(tagName.equalsIgnoreCase("data"))
					{
					    iPushType = 11;
					    putAttributes(xmlpullparser, htResult);
					}
					else if(tagName.equalsIgnoreCase("notification"))
					{
					    putAttributes(xmlpullparser, htResult);
					    // Since && binds tighter than ||, this holds for note_id alone, or for
					    // feed_comment_id together with poll_id; otherwise the element text
					    // becomes the notification entry.
					    if(htResult.containsKey("note_id") || htResult.containsKey("feed_comment_id") && htResult.containsKey("poll_id"))
					    {
					    	iPushType = 15;
					    }
					    else
					    {
						    try
						    {
						        // nextText leaves the parser on this element's end tag and the
						        // loop's next() steps past it, so the END_TAG branch never runs
						        // for elements read this way.
						        htResult.put("notification", Utility.encodeTags(xmlpullparser.nextText()));
						    }
						    catch(Exception exception3) { }
					    }
					}
					else if(tagName.equalsIgnoreCase("feedMessage"))
					{
					    putAttributes(xmlpullparser, htResult);
					    if(htResult.containsKey("isMarkAsRead")&&htResult.containsKey("isMarkAllAsRead"))
					    {
							String isMarkAsRead = (String)htResult.get("isMarkAsRead");
							String isMarkAllAsRead = (String)htResult.get("isMarkAllAsRead");
							// Only the pairs Y/N and N/Y pick 13 or 14; any other pair resets the
							// type to -1.
							if(isMarkAsRead.equalsIgnoreCase("Y")&&isMarkAllAsRead.equalsIgnoreCase("N"))
								iPushType = 13;
							else if(isMarkAsRead.equalsIgnoreCase("N")&&isMarkAllAsRead.equalsIgnoreCase("Y"))
								iPushType = 14;
							else
								iPushType = -1;
					    }
					}
					else if(tagName.equalsIgnoreCase("message"))
					{
					    putAttributes(xmlpullparser, htResult);
					    Log.d("", "finalTable  "+htResult);
					    isMessageElement = true;
					    if(htResult.containsKey("isreply")&&htResult.containsKey("isDelete"))
					    {
							String isReply = (String)htResult.get("isreply");
							String isDelete = (String)htResult.get("isDelete");
							// E.g. isreply="Y" with isDelete="N" gives 3; values other than Y or N
							// leave the type as it was.
							if(isReply.equalsIgnoreCase("N")&&isDelete.equalsIgnoreCase("N"))
								iPushType = 1;
							else if(isReply.equalsIgnoreCase("N")&&isDelete.equalsIgnoreCase("Y"))
								iPushType = 2;
							else if(isReply.equalsIgnoreCase("Y")&&isDelete.equalsIgnoreCase("N"))
								iPushType = 3;
							else if(isReply.equalsIgnoreCase("Y")&&isDelete.equalsIgnoreCase("Y"))
								iPushType = 4;							
					    }
						else
						{
							// Without isreply and isDelete, a chat or groupchat type makes it a chat
							// push. A missing type leaves the push type unchanged.
							if("chat".equalsIgnoreCase((String)htResult.get("type")) 
									|| 	"groupchat".equalsIgnoreCase((String)htResult.get("type")))
							{
								iPushType = 7;
							}
						}
					}
					else if(tagName.equalsIgnoreCase("liked"))
					{
					    putAttributes(xmlpullparser, htResult);
					    try
					    {
					    	htResult.put("likedValue", xmlpullparser.nextText());
					    }
					    catch(Exception exception) { }
					    // A missing or blank liked text leaves the push type unchanged; Y gives 5
					    // and any other non-blank text gives 6.
					    String likedValue = (String)htResult.get("likedValue");
						if(null!=likedValue && likedValue.trim().length()>0) {
					        if(likedValue.equalsIgnoreCase("Y"))
					        	iPushType = 5;
					        else
					        	iPushType = 6;
						}
					}
					else if(tagName.equalsIgnoreCase("attachment"))
					{
					    // Each attachment gets its own map, so its attributes never overwrite keys
					    // in the result map.
					    HashMap hashmap = new java.util.HashMap();
					    putAttributes(xmlpullparser, hashmap);
					    arrAttachmentList.add(hashmap);
					}
					else if(tagName.equalsIgnoreCase("error"))
					{
						putAttributes(xmlpullparser, htResult);
					}
					else if(tagName.equalsIgnoreCase("code"))
					{
						htResult.put("code",xmlpullparser.nextText());
					}
					else if(tagName.equalsIgnoreCase("text"))
					{
						htResult.put("text",xmlpullparser.nextText());
					}
					else if(tagName.equalsIgnoreCase("mstag"))
					{
						putAttributes(xmlpullparser, htResult);
					}
					else if(tagName.equalsIgnoreCase("body"))
					{
					    // Only &lt; and &gt; are turned back into brackets. Other entities stay as
					    // the parser returns them.
					    htResult.put("body", xmlpullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
					}
					else if(tagName.equalsIgnoreCase("presence"))
					{
						putAttributes(xmlpullparser, htResult);
						iPushType = 8;
					}
					else if(tagName.equalsIgnoreCase("active_at"))
					{
					    htResult.put("active_at", xmlpullparser.nextText());
					}
					else if(tagName.equalsIgnoreCase("show"))
					{
					    htResult.put("show", xmlpullparser.nextText());
					}
					else if(tagName.equalsIgnoreCase("status"))
					{
					    htResult.put("status", xmlpullparser.nextText());
					}
					else if(tagName.equalsIgnoreCase("custom-status"))
					{
					    htResult.put("custom-status", xmlpullparser.nextText());
					}
					else if(tagName.equalsIgnoreCase("custom-statuses"))
					{
					    putAttributes(xmlpullparser, htResult);
					}
					else if(tagName.equalsIgnoreCase("customparams"))
					{
					}
					else if(tagName.equalsIgnoreCase("param"))
					{
					    putParamAttributes(xmlpullparser, htResult);
					}
					else if(tagName.equalsIgnoreCase("ackMessage"))
					{
					    iPushType = 9;
					    putAttributes(xmlpullparser, htResult);
					}
					else if(tagName.equalsIgnoreCase("mark-msg-as-acked"))
					{
					    iPushType = 12;
					    putAttributes(xmlpullparser, htResult);
					}
					else if(tagName.equalsIgnoreCase("heartbeat-message"))
					{
					    iPushType = 64;
					    putAttributes(xmlpullparser, htResult);
					    // The heartbeat handler receives the map as built so far, before any later
					    // elements are parsed.
					    PushListener.getInstance().heartbeatProcessor.gotHeartbeat(htResult);
					}
					else if(tagName.equalsIgnoreCase("system"))
					{
						putAttributes(xmlpullparser, htResult);
						iPushType = 7;
					}
					else if(tagName.equalsIgnoreCase("attachment_references"))
					{
					}
					else if(tagName.equalsIgnoreCase("attachment_reference"))
					{
					    HashMap hashmap1 = new java.util.HashMap();
					    putAttributes(xmlpullparser, hashmap1);
					    arrAttachmentList.add(hashmap1);
					}
					else if(tagName.equalsIgnoreCase("desc"))
					{
					    htResult.put("body", xmlpullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
					}
					else if(tagName.equalsIgnoreCase("composing"))
					{
					    htResult.put("composing", xmlpullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
					}
					else if(tagName.equalsIgnoreCase("paused"))
					{
					    htResult.put("paused", xmlpullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
					}
					else if(tagName.equalsIgnoreCase("inactive"))
					{
					    htResult.put("inactive", xmlpullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
					}
					else if(tagName.equalsIgnoreCase("mark-as-read"))
					{
					    HashMap hashmap2 = new java.util.HashMap();
					    putAttributes(xmlpullparser, hashmap2);
					    // Unlike most elements, these attributes are nested under one key instead
					    // of being merged into the result map.
					    htResult.put("mark-as-read", hashmap2);
					    iPushType = 10;
					}
				}
				break;
				
				case XmlPullParser.TEXT:
				{
		            try {
		            	if (isMessageElement) {
				            	// The flag is reset at every start and end tag, so only text
				            	// between a message start tag and its first child or end tag is
				            	// kept.
				            	String text = xmlpullparser.getText().replaceAll("&lt;", "<").replaceAll("&gt;", ">");
				            	htResult.put("msgText",text);
		            	}							            	
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				break;		
				
				case XmlPullParser.END_TAG:
				{
					// The list itself is stored, so attachments added after this end tag still
					// show up in the map.
					if(tagName.equalsIgnoreCase("attachments") || tagName.equalsIgnoreCase("attachment_reference"))
						htResult.put("attachmentsList",arrAttachmentList);
					// Written on every end tag, so a type set by a later element replaces an
					// earlier one.
					htResult.put("pushType",iPushType);
					isMessageElement = false;
				}
				break;
				
				}
				
				eventType = xmlpullparser.next(); 
			}
			
			
		}
				
		catch(Exception e) 
		{
			e.printStackTrace();
		}
			
		return htResult;
	}
}
