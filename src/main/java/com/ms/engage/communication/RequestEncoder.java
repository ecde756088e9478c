/*
 * Builds the text of outgoing protocol requests from an integer request type and an array of
 * string values. encode escapes every value for XML once, then picks a switch branch that writes a
 * fixed layout, placing values by array index. Some branches build message, presence or iq
 * stanzas, some build MSCSP transaction envelopes, and one wraps a JSON body in XML. getInstance
 * hands out one lazily created instance held in the inherited _instance field, and escapeValues
 * and escapeXml do the escaping.
 */
package com.ms.engage.communication;

import android.util.Log;

import com.ms.engage.utils.Utility;

import java.util.Vector;

import ms.imfusion.protocol.MXmlPullEncoder;

public class RequestEncoder extends MXmlPullEncoder 
{
	
	/**
	 * Creates the encoder on the first call and stores it in the inherited _instance field; later
	 * calls return that same object, cast back to RequestEncoder.
	 */
	public static RequestEncoder getInstance()
	{
		if(_instance == null)
		{
			_instance = new RequestEncoder();
		}
		return (RequestEncoder)_instance;
	}

	@Override
	public String encode(int pReqType, String[] pData)
	{
		Log.d("RequestEncoder","encode() : BEGIN");
		Log.d("RequestEncoder","encode() : reqType "+pReqType);

		// The unescaped array is kept for fields passed through Utility.encodeTagsForPush,
		// Utility.encodeTagsAsXml or Utility.decodeString. Those take the raw value, so they never see
		// text that has already been escaped.
		String[] rawData = pData;
		// From here on pData holds escaped copies, so a value such as Tom & Co is written as Tom
		// &amp; Co wherever pData is appended; null entries stay null.
		pData = escapeValues(pData);


		StringBuffer request = new StringBuffer();

		// A request type with no matching case appends nothing, so encode returns an empty string
		// for it.
		switch(pReqType)
		{
			// Chat message with an mstag child and a body. pData[10] is read without a length
			// check, so this branch needs at least 11 values (indexes 0 to 10); with that many,
			// the length test below is met and attachment_id comes from pData[9].
			case -210:
			{
				request.append("<message to=\"");
				request.append(pData[1]);
				request.append("\""+" from=\"");
				request.append(pData[2]);
				request.append("\""+" type=\"");
				request.append(pData[3]);
				request.append("\" ");	

				if(pData.length > 9){
					request.append("attachment_id=\"");
					request.append(pData[9]); 
					request.append("\"");

				}

				request.append(" xml:lang=\"eng\" id=\"");
				request.append(pData[4]);
				request.append("\""+" is_ack_required=\"");
				request.append(pData[7]);
				request.append("\""+" ack_type=\"");
				request.append(pData[8]);
				request.append("\""+" from_bg=\"");
				request.append(pData[10]);
				request.append("\">");
				request.append("<mstag jid=\"");
				request.append(pData[0]);
				request.append("\" userName=\"");	        
				request.append(Utility.encodeTagsForPush(rawData[5]));
				request.append("\"/>");
				request.append("<body>"); 
				request.append(Utility.encodeTagsForPush(rawData[6]));
				request.append("</body></message>");
				break;
			}
			// Subscribe request; it reads pData[0] to pData[8], so at least 9 values are needed.
			// app_id takes pData[5] after real_time_enabled (pData[6]) and
			// typing_indicator_enabled (pData[7]), so attribute order differs from index order.
			case 4:
			{	

				request.append("<iq type=\"set\" from=\"");
				request.append(pData[0]);
				request.append("\" to=\"-1\" id=\"1\">");
				request.append("<pubsub xmlns=\"http://jabber.org/protocol/pubsub\">");
				request.append("<subscribe platform=\"");
				request.append("8");
				request.append("\" jid=\"");
				request.append(pData[1]);
				request.append("\" userName=\"");
				request.append(Utility.encodeTagsForPush(rawData[2]));
				request.append("\" device_id=\"");
				request.append(pData[3]);				
				request.append("\" device_token=\"");
				request.append(pData[4]);				
				request.append("\" real_time_enabled=\"");
				request.append(pData[6]);				
				request.append("\" typing_indicator_enabled=\"");
				request.append(pData[7]);
				request.append("\" app_id=\"");
				request.append(pData[5]);				
				request.append("\" app_version=\"");
				request.append(pData[8]);				
				// escapeXml keeps null as null, so testing the escaped pData[9] for null or empty
				// matches testing the raw value. With exactly 9 values the attribute is omitted
				// and the quote below closes app_version instead.
				if(pData.length > 9 && pData[9] != null && !pData[9].isEmpty()){							
					request.append("\" recordBackgroundEvent=\""); 
					request.append(pData[9]);
				}				
				request.append("\"/>");
				request.append("</pubsub>");
				request.append("</iq>");
				break;
			}

			// Presence with an mstag child; reads pData[0] to pData[5], so at least 6 values are
			// needed. show and status are escaped text nodes, while the user name is encoded from
			// the raw value.
			case 36:
			{
				request.append("<presence from=\"");
				request.append(pData[0]);
				request.append("\" to=\"");
				request.append(pData[1]);
				request.append("\" xml:lang=\"eng\" id=\"1\"");
				request.append(">");
				request.append("<mstag jid=\"");
				request.append(pData[2]);
				request.append("\" userName=\"");
				request.append(Utility.encodeTagsForPush(rawData[3]));
				request.append("\"/>");
				request.append("<show>");
				request.append(pData[4]);
				request.append("</show>");
				request.append("<status>");
				request.append(pData[5]);
				request.append("</status>");
				request.append("</presence>");
			}
			// The break sits outside the case block but still ends case 36, so it does not fall
			// into the unsubscribe branch.
			break;
			// Both request types share one unsubscribe layout, which needs at least 9 values.
			// notifications_enabled takes pData[8] and app_version takes pData[7], the reverse of
			// their index order, and closeConnectionOnLastSession is written as true in every
			// case.
			case 5:
			case 293:
			{
				request.append("<iq type=\"set\" from=\"");	    
				request.append(pData[0]);
				request.append("\" to=\"-1\" id=\"1\">");
				request.append("<pubsub xmlns=\"http://jabber.org/protocol/pubsub\">");
				request.append("<unsubscribe platform=\"");
				request.append("8");
				request.append("\" jid=\"");
				request.append(pData[1]);
				request.append("\" closeConnectionOnLastSession=\""); 
				request.append("true");				
				request.append("\" userName=\"");
				request.append(Utility.encodeTagsForPush(rawData[2]));
				request.append("\" device_id=\"");
				request.append(pData[3]);
				request.append("\" device_token=\"");
				request.append(pData[4]);
				request.append("\" logout=\"");
				request.append(pData[5]);
				request.append("\" app_id=\"");				
				request.append(pData[6]);
				request.append("\" notifications_enabled=\"");
				request.append(pData[8]);
				request.append("\" app_version=\"");
				request.append(pData[7]);
				// Same optional tenth value rule as the subscribe branch.
				if(pData.length > 9 && pData[9] != null && !pData[9].isEmpty()){							
					request.append("\" recordBackgroundEvent=\""); 
					request.append(pData[9]);
				}
				request.append("\"/>");
				request.append("</pubsub>");
				request.append("</iq>");
				break;

			}
			
			// Chat message whose trailing fields depend on array length: more than 9 values adds
			// attachment_id, more than 10 fills anim, and more than 11 adds msgSubType to mstag.
			// Example: 10 values give attachment_id from pData[9], an empty anim value and no
			// msgSubType. pData[8] is always read, so at least 9 values are needed.
			case 12:
			{
				request.append("<message to=\"");
				request.append(pData[1]);
				request.append("\""+" from=\"");
				request.append(pData[2]);
				request.append("\""+" type=\"");
				request.append(pData[3]);
				request.append("\" ");	

				if(pData.length > 9){
					request.append("attachment_id=\"");
					request.append(pData[9]); 
					request.append("\"");   
				}
							
				request.append(" xml:lang=\"eng\" id=\"").append(pData[4]);			
				request.append("\""+" is_ack_required=\"").append(pData[7]);
				request.append("\""+" ack_type=\"").append(pData[8]);
				request.append("\""+" anim=\"");
				if(pData.length > 10)
					request.append(pData[10]);
				else
				request.append("");
				request.append("\">");
				request.append("<mstag jid=\"").append(pData[0]);
				request.append("\" userName=\"").append(Utility.encodeTagsForPush(rawData[5]));
				// The space written here before the optional msgSubType keeps the tag valid either
				// way, ending as userName="x" /> when msgSubType is absent.
				request.append("\" ");
				
				if(pData.length >11){
					request.append("msgSubType=\"");
					request.append(pData[11]);
					request.append("\"");
				}
				request.append("/>");
				request.append("<body>").append(Utility.encodeTagsForPush(rawData[6]));
				request.append("</body></message>");			
				break;
			}
			// MSCSP envelope with one CD element: pData[0] fills the SI attribute of TXN and
			// pData[1] fills FD, so 2 values are needed.
			case 11:
			{
				request.append("<MSCSP VE=\"1.0\" CI=\"android\">");
				// Same layout as case 36 plus a custom-status element encoded from the raw seventh
				// value, so at least 7 values are needed.
				request.append("<TXN TT=\"CD\" TI=\"005\" SI=\"").append(pData[0]).append("\">");
				request.append("<CD FD=\"").append(pData[1]).append("\"/>");
				request.append("</TXN >").append("</MSCSP>");
				break;
			}

			case 214:
			{
				request.append("<presence from=\"");
				request.append(pData[0]);
				request.append("\" to=\"");
				request.append(pData[1]);
				request.append("\" xml:lang=\"eng\" id=\"1\">");
				request.append("<mstag jid=\"");
				request.append(pData[2]);
				request.append("\" userName=\"");	        
				request.append(Utility.encodeTagsForPush(rawData[3]));
				request.append("\"/>");
				request.append("<show>");
				request.append(pData[4]);
				request.append("</show>");
				request.append("<status>");
				request.append(pData[5]);
				request.append("</status>");
				request.append("<custom-status>");
				request.append(Utility.encodeTagsForPush(rawData[6]));
				request.append("</custom-status>");
				request.append("</presence>");
				break;
			}

			
			case 264:
			{
				
				request.append("<message to=\"");
				request.append(pData[1]);
				request.append("\""+" from=\"");
				request.append(pData[2]);
				request.append("\""+" type=\"");
				request.append(pData[3]);
				request.append("\"" + " id=\"");
				request.append("\"" + ">");
				request.append("<mstag ");
				request.append("userName=\""+Utility.encodeTagsForPush(rawData[4]));
				request.append("\" jid=\""+pData[0]+"\" platform=\""+"8"+"\"/>");
				request.append("<").append(pData[6])
				.append(" xmlns=\"http://jabber.org/protocol/chatstates\" />")
				.append("</message>");

				break;
			}

			// MSCSP SDR transaction: pData[0] fills SI, and pData[1] to pData[4] fill SS, SDT, OU
			// and PE, so 5 values are needed.
			case 38:
			{
				request.append("<MSCSP VE=\"1.0\" CI=\"android\"><TXN TT=\"SDR\" TI=\"13\" SI=\"").append(pData[0]).append("\">");
				request.append("<SDR ").append("SS=\"").append(pData[1]).append("\" ")
				.append(" SDT=\"").append(pData[2]).append("\" ")
				.append(" OU=\"").append(pData[3]).append("\" ")
				.append(" PE=\"").append(pData[4]).append("\"/>");
				request.append("</TXN >").append("</MSCSP>");
				break;
			}

			// Only pData[0] is read; the CS element has no attributes.
			case 51:
				request.append("<MSCSP VE=\"0.5\" CI=\"android\">");
				request.append("<TXN TT=\"CS\" TI=\"3\" SI=\"").append(pData[0]).append("\">");
				request.append("<CS/>");
				request.append("</TXN></MSCSP>");
				break;

			case 125:
				request.append("<MSCSP VE=\"0.5\" CI=\"android\">");
				request.append("<TXN TT=\"GDP\" TI=\"7\" SI=\"").append(pData[0]).append("\">");
				request.append("<GDP>");
				request.append("<DLI>");
				StringBuffer docParam = new StringBuffer();
				// Utility.decodeString splits the packed raw value into a Vector. Each entry
				// becomes one DOC element and is escaped here on its own, and an empty Vector
				// yields an empty DLI element.
				Vector<String> odfTags = Utility.decodeString(rawData[1]);
				for(int loop1i = 0, loop1e = odfTags.size(); loop1i < loop1e; loop1i++){					
					String decodedFolderName = odfTags.elementAt(loop1i);
					docParam.append("<DOC AG=\"").append(escapeXml(decodedFolderName)).append("\" />");
				}
				request.append(docParam.toString());
				request.append("</DLI>");
				request.append("</GDP>");
				request.append("</TXN></MSCSP>");
				break;		
			// SNR transaction. pData[0] to pData[3] fill STN, DTO, APD and UID, while SI on TXN
			// and STR and STP on SLT are written empty.
			case 65:
				request.append("<MSCSP VE=\"0.5\" CI=\"android\">");
				request.append("<TXN TT=\"SNR\" TI=\"7\" SI=\"").append("\">");
				request.append("<SNR STN=\"").append(pData[0]).append("\"")
				.append(" DTO=\"").append(pData[1]).append("\"")
				.append(" APD=\"").append(pData[2]).append("\"")
				.append(" UID=\"").append(pData[3]).append("\">");
				request.append("<SLT STR=\"").append("\"");
				request.append(" STP=\"").append("\"/>");
				request.append("</SNR>");
				request.append("</TXN>");
				request.append("</MSCSP>");
				break;

			// Constant request: pData is never read, so this case also works with a null or empty
			// array, since escapeValues passes null through.
			case 57:
				request.append("<ms_request>");
				request.append("<transaction_id>").append("1").append("</transaction_id>");
				request.append("<access>").append("<status>").append("WO").append("</status>");
				request.append("</access>");
				request.append("</ms_request>");
				break;

			// UDO transaction. pData[1] to pData[6] fill the UDO attributes, and the raw eighth
			// value is split by Utility.decodeString into one escaped NU element per entry, so at
			// least 8 values are needed.
			case 59:
				request.append("<MSCSP VE=\"0.5\" CI=\"android\">");
				request.append("<TXN TT=\"UDO\" TI=\"3\" SI=\"").append(pData[0]).append("\">");

				request.append("<UDO ").append("NM=\"").append(pData[1]).append("\"")
				.append(" MX=\"").append(pData[2]).append("\"")
				.append(" AG=\"").append(pData[3]).append("\"")
				.append(" TAG=\"").append(pData[4]).append("\"")
				.append(" VIS=\"").append(pData[5]).append("\"")
				.append(" IN=\"").append(pData[6]).append("\"").append(">");
				request.append("<NS>");
				StringBuffer filePathBuffer = new StringBuffer();
				Vector<String> sharedWith =	Utility.decodeString(rawData[7]);
				for(int loop1i = 0, loop1e = sharedWith.size(); loop1i < loop1e; loop1i++){
					filePathBuffer.append("<NU FD=\"").append(escapeXml(sharedWith.elementAt(loop1i))).append("\"/>");
				}
				request.append(filePathBuffer.toString());
				request.append("</NS>");
				request.append("</UDO>");
				request.append("</TXN>");
				request.append("</MSCSP>");
				break;

			// Acknowledgement element needing 7 values. They are written in the order 1, 2, 5, 3,
			// 4, 6, and then 0 is used for the mstag jid.
			case 66:

				request.append("<ackMessage").append(" toUserId=\"").append(pData[1])
				.append("\"").append(" id=\"").append(pData[2])
				.append("\"").append(" conversation_id=\"").append(pData[5])
				.append("\"").append(" type=\"").append(pData[3])
				.append("\"").append(" uniqueId=\"").append(pData[4])
				.append("\"").append(" message_id=\"").append(pData[6])
				.append("\"").append(">")
				.append("<mstag ")				
				.append("jid=\"").append(pData[0]).append("\"/>")	
				.append("</ackMessage>");
				break;

			// pData[0] fills SI, and pData[1] and pData[2] fill OI and BZ.
			case 25:
				request.append("<MSCSP VE=\"1.0\" CI=\"android\">");
				request.append("<TXN TT=\"EN\" TI=\"007\" SI=\"").append(pData[0]).append("\">");
				request.append("<EN OI=\"").append(pData[1]).append("\"")
				.append(" BZ=\"").append(pData[2]).append("\"/>");
				request.append("</TXN></MSCSP>");
				break;

			// Adding HeartBeat
			case 64:
				// Needs two values: jid comes from pData[0] and userId from pData[1].
				request.append("<heartbeat-message").append(" type=\"request\"").append(" platform=\"").append("8").append("\"").append(" jid=\"").append(pData[0]).append("\"").append(" userId=\"").append(pData[1]).append("\"").append(" />");
				break;


				case 274:
					// With 9 or more values, the JSON body also carries "delete" from pData[8].
					// Otherwise it ends after "to". Both forms need at least 8 values. Values are
					// XML-escaped, and the changeset uses rawData[5] through Utility.encodeTagsAsXml.
					if(pData.length>8)
					{
						request.append("<data to=\"");
						request.append(pData[0]);
						request.append("\""+" from=\"");
						request.append(pData[1]);
						request.append("\" jid=\"");
						request.append(pData[2])
						.append("\">");
						request.append("<body>{");
						request.append("\"type\":\"")
						.append(pData[3])
						.append("\",\"rev\":\"")
						.append(pData[4])
						.append("\",\"changeset\":\"")
						.append(Utility
								.encodeTagsAsXml(rawData[5]))
						.append("\",\"from\":\"")
						.append(pData[6])
						.append("\",\"to\":\"").append(pData[7])
						.append("\",\"delete\":\"")
						.append(pData[8]);
						request.append("\"}</body></data>");
					}
					else {
						request.append("<data to=\"");
						request.append(pData[0]);
						request.append("\""+" from=\"");
						request.append(pData[1]);
						request.append("\" jid=\"");
						request.append(pData[2])
						.append("\">");
						request.append("<body>{");
						request.append("\"type\":\"")
						.append(pData[3])
						.append("\",\"rev\":\"")
						.append(pData[4])
						.append("\",\"changeset\":\"")
						.append(Utility
								.encodeTagsAsXml(rawData[5]))
						.append("\",\"from\":\"")
						.append(pData[6])
						.append("\",\"to\":\"").append(pData[7])
						.append("\"}");
						request.append("</body></data>");
					}
					break;
		}
		String reqString = request.toString();	
		// Heartbeat requests skip the full-request log; every other type goes through it,
		// including unmatched types with their empty output.
		if(pReqType != 64)
			Log.d("RequestEncoder","encode() :: Request XML =\n "+reqString);
		Log.d("RequestEncoder","encode() : END");
		return reqString;
	}

	/**
	 * Returns a new array of the same length with each entry passed through escapeXml. The
	 * caller's array is left unchanged, which is what lets encode keep it as rawData. A null array
	 * stays null.
	 */
	private static String[] escapeValues(String[] values)
	{
		if(values == null)
			return null;
		String[] escaped = new String[values.length];
		for(int i = 0; i < values.length; i++)
			escaped[i] = escapeXml(values[i]);
		return escaped;
	}

	/**
	 * Replaces the five XML special characters with entities, e.g. a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;. A null input returns null, and StringBuffer.append(null) then
	 * writes the text "null" into the request.
	 */
	private static String escapeXml(String value)
	{
		if(value == null)
			return null;
		// Capacity starts at the input length and grows as entities lengthen the text.
		StringBuilder out = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}
}
