/*
 * Builds the JSON request bodies for numbered transaction types by concatenating text into a
 * StringBuffer, without a JSON library. encode switches on the transaction type and reads fixed
 * positions of args, and most payloads are wrapped in a top-level ms_request object. The static
 * helpers turn delimited strings from Utility.decodeString into JSON arrays, quoted lists or
 * reviewer objects, and the private helpers escape free text before it goes between quotes.
 * getInstance creates one encoder lazily and keeps it in the inherited _instance field. Each case
 * relies on the caller for the length and content of args; values that no helper handles are
 * spliced in as given.
 */
package com.ms.engage.communication;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.utils.Utility;

import java.util.Vector;

import ms.imfusion.protocol.MJsonEncoder;

/**
 * Subclass of MJsonEncoder that overrides encode; callers reach it through getInstance, which
 * returns it typed as the base class.
 */
public class JsonEncoder extends MJsonEncoder
{
	/**
	 * Prepares free text for a JSON string value. The value goes through Utility.encodeTags, then
	 * each literal newline and tab character is replaced by the two-character escapes backslash-n
	 * and backslash-t, so the text stays inside one JSON string. If encodeTags returns null, the
	 * null checks skip both replacements and null is returned. StringBuffer.append then writes the
	 * four characters null between the caller's quotes.
	 */
	private String escapeJsonString(String value) {
		String escaped = Utility.encodeTags(value);
		if (escaped != null && escaped.contains("\n")) {
			escaped = escaped.replace("\n", "\\n");
		}
		if (escaped != null && escaped.contains("\t")) {
			escaped = escaped.replace("\t", "\\t");
		}
		return escaped;
	}

	/**
	 * Escapes backslashes and then double quotes so the value can sit inside a quoted JSON value;
	 * null passes through unchanged. The order matters: doubling backslashes first keeps the
	 * backslash added before each quote from being doubled again. Example: a"b\ becomes a\"b\\.
	 * Escaping quotes first would give a\\"b\\, and that quote would close the string early.
	 */
	private static String escapeQuotes(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Serialises the tasks of one bucket as comma-separated JSON objects with no surrounding
	 * brackets; case 109 of encode adds the array brackets. Each entry carries the task id and
	 * personalPriority as bare values, prevParentId as the quoted bucket, and a sequence that
	 * follows vector order. Example: tasks with ids 5 and 9 in bucket B give
	 * {"id":5,...,"bucket":"B","sequence":1},{"id":9,...,"bucket":"B","sequence":2}.
	 */
	private String buildTaskEntries(Vector tasks, String prevParentId) {
		StringBuffer sb = new StringBuffer();
		// seq is incremented before each append, so the first task gets sequence 1 and seq equals
		// i + 1 for every entry.
		int seq = 0;
		// The vector must hold AdvancedTask objects and at least one of them. With none,
		// lastIndexOf below returns -1 and deleteCharAt throws StringIndexOutOfBoundsException.
		for (int i = 0; i < tasks.size(); i++) {
			seq++;
			sb.append("{\"id\":").append(((AdvancedTask) tasks.get(i)).id)
			  .append(",\"priority\":").append(((AdvancedTask) tasks.get(i)).personalPriority)
			  .append(",\"bucket\":\"").append(prevParentId).append("\",\"sequence\":").append(seq).append("},");
		}
		// Remove last comma
		sb.deleteCharAt(sb.lastIndexOf(","));
		return sb.toString();
	}

	/**
	 * Creates a JsonEncoder on the first call and stores it in the _instance field inherited from
	 * MJsonEncoder, so later calls return that same object.
	 */
	public static MJsonEncoder getInstance()
	{
		if(_instance == null)
		{
			_instance = new JsonEncoder();
		}
		return _instance;
	}
	/**
	 * Turns a delimited string into a JSON array of quoted strings. Utility.decodeString splits
	 * the input into a Vector, each element is wrapped in quotes and followed by a comma, and the
	 * final comma is dropped. Example: if decodeString yields 12 and 34, the result is
	 * ["12","34"]. Null or blank input gives "[]", but input that decodes to no elements gives an
	 * empty string instead.
	 */
	public static String getRequiredArrayStringValues(String decodeString)
	{
		StringBuffer requestBuffer=new StringBuffer();
	
		if(decodeString!=null && decodeString.trim().length()>0)
		{
			Vector tempVec = Utility.decodeString(decodeString);

			Log.d("JsonEncoder", "tempVector " + tempVec);
			int tmpCount = tempVec.size();
			if (tmpCount == 0) {
				Log.d("JsonEncoder", "tempVector is blank....");
				return "";
			}
	
			
			requestBuffer.append("[");
	
			for (int r = 0; r < tmpCount; r++) {
				requestBuffer.append("\"").append(((String) tempVec.elementAt(r))).append("\",");
			}
	
			// lastIndexOf finds the comma appended after the final element, so a comma inside an
			// element's own text does not affect where the cut happens.
			String encodedString = requestBuffer.substring(0,
					requestBuffer.lastIndexOf(","));
			
			encodedString += "]";
			return encodedString;
		}else{
			requestBuffer.append("[]");
			return requestBuffer.toString();
		}
		
	}
	/**
	 * Works like getRequiredArrayStringValues, but the elements stay unquoted, giving an array of
	 * bare literals such as [12,34] when decodeString yields 12 and 34. Null or blank input gives
	 * "[]", and input that decodes to nothing gives "". Case 60 uses it for idea tags.
	 */
	public static String getRequiredArrayValues(String decodeString)
	{
		StringBuffer requestBuffer=new StringBuffer();
	
		if(decodeString!=null && decodeString.trim().length()>0)
		{
			Vector tempVec = Utility.decodeString(decodeString);

			Log.d("JsonEncoder", "tempVector " + tempVec);
			int tmpCount = tempVec.size();
			if (tmpCount == 0) {
				Log.d("JsonEncoder", "tempVector is blank....");
				return "";
			}
	
			
			requestBuffer.append("[");
	
			for (int r = 0; r < tmpCount; r++) {
				requestBuffer.append(((String) tempVec.elementAt(r))).append(",");
			}
	
			String encodedString = requestBuffer.substring(0,
					requestBuffer.lastIndexOf(","));
			encodedString += "]";
			return encodedString;
		}else{
			requestBuffer.append("[]");
			return requestBuffer.toString();
		}
		
	}
	
	/**
	 * Returns the value as a quoted JSON string escaped by escapeQuotes, or the empty object {}
	 * when the value is empty or only whitespace. Example: "  " gives {}, while ab"c gives
	 * "ab\"c". The value must not be null, because trim is called on it directly.
	 */
	public static String getRequiredValue(String value)
	{
		if(value.trim().length()==0)
		{
			return "{}";
		}
		else
			return "\""+escapeQuotes(value)+"\"";
	}
	/**
	 * Joins the decoded elements with commas inside one quoted JSON string rather than an array;
	 * for example, elements 12 and 34 give "12,34". Null, blank or empty-decoding input returns
	 * null. Cases 103 and 104 append that null through StringBuffer.append, which writes the text
	 * null, read as JSON null.
	 */
	public static String getResponsibleRequestString(String decodeString)
	{
		StringBuffer requestBuffer=new StringBuffer();
	
		if(decodeString!=null && decodeString.trim().length()>0)
		{
			Vector tempVec = Utility.decodeString(decodeString);

			int tmpCount = tempVec.size();
			if (tmpCount == 0) {
				return null;
			}
	
			
			// Only the enclosing quotes are added; the elements are appended as given, with a
			// comma after each, and the final comma is removed below.
			requestBuffer.append("\""); 
	
			for (int r = 0; r < tmpCount; r++) {
				requestBuffer.append(((String) tempVec.elementAt(r))).append(",");
			}
	
			String encodedString = requestBuffer.substring(0,
					requestBuffer.lastIndexOf(","));
			encodedString += "\"";
			return encodedString;
		}else{
			return null;
		}
		
	}
	

	/**
	 * Builds the reviewers value. One decoded element gives {"reviewer":12}, with the element as a
	 * bare value. Two or more give {"reviewer":[12,34]}. Null, blank or empty-decoding input gives
	 * null.
	 */
	public static String getReviewerRequestString(String decodeString)
	{
		StringBuffer requestBuffer=new StringBuffer();
	
		if(decodeString!=null && decodeString.trim().length()>0)
		{
			Vector tempVec = Utility.decodeString(decodeString);

			int tmpCount = tempVec.size();
			if (tmpCount == 0) {
				return null;
			}
			
			// The multi-element branch returns its own string early, while the single-element
			// branch falls through to the final toString of requestBuffer.
			if(tmpCount==1)
			{
				requestBuffer.append("{");
				requestBuffer.append("\"reviewer\":").append(( (String)tempVec.elementAt(0)));
				requestBuffer.append("}");
			} else{
				requestBuffer.append("{");
				requestBuffer.append("\"reviewer\":["); 
		
				for (int r = 0; r < tmpCount; r++) {
					requestBuffer.append(((String) tempVec.elementAt(r))).append(",");
				}
		
				String encodedString = requestBuffer.substring(0,
						requestBuffer.lastIndexOf(","));
				encodedString += "]}";
				return encodedString;
			}
		}else{
			return null;
		}
		
		return requestBuffer.toString();
	}
	

	/**
	 * Builds the request body for transType from the positional args; buffer is read only by case
	 * 109. Each case appends one complete JSON document to segment and breaks. The indices each
	 * case reads are fixed, so an array shorter than the highest index read throws
	 * ArrayIndexOutOfBoundsException at that index.
	 */
	@Override
	public String encode(int transType, String args[], Object buffer) {
		StringBuffer segment = new StringBuffer();
		switch (transType) {
		// Login body. The username and password go through escapeQuotes, and the other values are
		// inserted as given. args needs at least ten entries because args[9] is read
		// unconditionally, and eleven when args[9] is non-empty.
		case 1: // Authentication
		case 251: {
			segment.append("{\"ms_request\":{\"user\":{");
			segment.append("\"api_key\":").append("\"").append(args[0]).append("\"").append(",");
			segment.append("\"username\":").append("\"").append(escapeQuotes(args[1])).append("\"").append(",");
			segment.append("\"current_version\":").append("\"").append(args[2]).append("\"").append(",");
			segment.append("\"password\":").append("\"").append(escapeQuotes(args[3])).append("\"").append(",");
			segment.append("\"device_id\":").append("\"").append(args[4]).append("\"").append(",");
			segment.append("\"device_token\":").append("\"").append(args[5]).append("\"").append(",");
			segment.append("\"client_id\":").append("\"").append(args[6]).append("\"");
			// is_active from args[8] is sent only on Android API level 19 or lower; on newer
			// devices args[8] is not read.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			   segment.append(",").append("\"is_active\":").append("\"").append(args[8]).append("\"");
			segment.append(",").append("\"app_id\":").append("\"").append(args[7]).append("\"");
			// os_name and os_version are added as a pair only when args[9] is non-empty; an empty
			// args[9] leaves both keys out.
			if (!args[9].isEmpty()) {
				segment.append(",").append("\"os_name\":").append("\"").append(args[9]).append("\"");
				segment.append(",").append("\"os_version\":").append("\"").append(args[10]).append("\"");
			}
			segment.append("}}}");
			break;
		}
		// Shared envelope with userid, sessionid and xml directly under ms_request. The xml
		// payload in args[2] is placed between quotes as given, so any double quote in it must
		// already be escaped.
		case 4:
		case 5:
		case 12:
		case 214:
		case 264:
		case 293:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"userid\":").append("\"").append(args[0]).append("\",");
			segment.append("\"sessionid\":").append("\"").append(args[1]).append("\",");
			segment.append("\"xml\":").append("\"").append(args[2]).append("\"");
			segment.append("}}");
			break;

		}

		case 8: // Post a comment
		{
			// args[0] is spliced in as raw JSON, so it must already be a JSON value such as [] or
			// an array of attachment objects.
			segment.append("{\"ms_request\":{\"comment\":{\"attachments\":");

			segment.append(args[0]).append(",").append("\"comment_type\":").append("\"").append(args[2]).append("\",")
			.append("\"body\":");
			// args[4] is the content type and is read here without a length check, so the array
			// needs five entries. When it equals RICH, the body in args[1] is sent as given; for
			// any other value, including empty, the body goes through escapeJsonString.
			if(!args[4].isEmpty())
			segment.append("\"").append(args[4].equals("RICH")?args[1]:escapeJsonString(args[1])).append("\"");
			else
			segment.append("\"").append(escapeJsonString(args[1])).append("\"");

			segment.append(",\"gif_url\":").append("\"").append(args[3]).append("\"");
			
			// msg_content_type is added only when the content type is non-empty, so plain comments
			// carry no such key.
			if(args.length > 4 && !args[4].isEmpty())
				segment.append(",\"msg_content_type\":").append("\"").append(args[4]).append("\"");

			segment.append("}}}");
			break;
		}

		// Device registration body: the same user object as the login case but without username,
		// password or version, and with every value quoted as given.
		case 10:
		case 265: {
			segment.append("{\"ms_request\":");
			segment.append("{\"user\":{");
			segment.append("\"api_key\":").append("\"").append(args[0]).append("\",");
			
			segment.append("\"device_id\":").append("\"").append(args[1]).append("\",");
			segment.append("\"device_token\":").append("\"").append(args[2]).append("\",");
			segment.append("\"client_id\":").append("\"").append(args[3]).append("\",");
			segment.append("\"app_id\":").append("\"").append(args[4]).append("\"");
			segment.append("}}}");
			break;
		}

		case 28:
		{
			// args[0] becomes the name of the object under ms_request; for example, project gives
			// {"ms_request":{"project":{...}}}.
			segment.append("{\"ms_request\":{\"").append(args[0]).append("\":{\"add_member_ids\":");
			
				// A blank input takes the helper's blank branch and returns [], so both add lists
				// are sent empty, while generate_feed is fixed to Y.
				segment.append(JsonEncoder.getRequiredArrayStringValues("") + ",");
			

				segment.append("\"generate_feed\":\"Y\",");
			segment.append("\"add_member_emails\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues("") + ",");

			segment.append("\"remove_member_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[1])); // remove members

			segment.append("}}}");
			break;
		}

		case 29:
		case 456:
		{
			// Same shape as the removal case, keyed by args[0]. The ids come from args[1] through
			// the default split, and generate_feed comes from args[3].
			segment.append("{\"ms_request\":{\"").append(args[0]).append("\":{\"add_member_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[1]) + ","); // invite user_ids
			segment.append("\"generate_feed\":\"").append(args[3]).append("\",");

			segment.append("\"add_member_emails\":");
			// The emails in args[2] are split on commas by the two-argument overload, which also
			// trims each address.
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[2], ",")); // invite emails
			segment.append("}}}");
			break;
		}

		case 30:
		{
			// The conversation name and description go only through Utility.encodeTags.
			// privacy_type, other_member_invite and upload_access are copied as given.
			segment.append("{\"ms_request\":{\"conversation\":{\"name\":").append("\"")
			.append((Utility.encodeTags(args[0]))).append("\",");

			segment.append("\"description\":");
			segment.append("\"" + Utility.encodeTags(args[1]) + "\",");
			segment.append("\"privacy_type\":");
			segment.append("\"").append(args[2]).append("\",");

			segment.append("\"other_member_invite\":").append("\"").append(args[3]).append("\",");
			
			segment.append("\"upload_access\":").append("\"").append(args[4]).append("\"");
			
			segment.append("}}}");
			break;
		}
		
		case 33: // Post Comment
		{
			segment.append("{\"ms_request\":{\"comment\":{\"attachments\":");

			segment.append(args[0]).append(",").append("\"body\":").append("\"")
			.append(escapeJsonString(args[1])).append("\"").append(",\"gif_url\":").append("\"").append(args[3]).append("\"");
			// The comment object closes with "}," before parent_id, so parent_id sits beside
			// comment under ms_request rather than inside it.
			segment.append("},");
			segment.append("\"parent_id\":").append("\"").append(args[2]).append("\"");
			segment.append("}}");
			break;
		}
		case 35: // Update contact details
		{
			// args.length selects one of three shapes. With 2, show_full_profile is placed beside
			// user rather than inside it. With 4, work phone and mobile are added. With 5,
			// email_id is also added. Any other length appends nothing, so encode returns an empty
			// string.
			if(args.length==2){
				segment.append("{\"ms_request\":{\"user\":{\"name\":").append("\"").append((Utility.encodeTags(args[0]))).append("\"");
				segment.append("},");
				segment.append("\"show_full_profile\":");
				segment.append("\"" + Utility.encodeTags(args[1]) + "\"");
				segment.append("}}");
			}else if(args.length==4){
				segment.append("{\"ms_request\":{\"user\":{\"name\":").append("\"").append((Utility.encodeTags(args[0]))).append("\",");
				segment.append("\"work\":{\"phone\":");
				segment.append("\"").append(args[1]).append("\",").append("\"mobile\":").append("\"").append(args[2]).append("\"},");
				segment.append("\"show_full_profile\":").append("\"").append(Utility.encodeTags(args[3])).append("\"");
				segment.append("}}}");
			}else if(args.length==5){
				segment.append("{\"ms_request\":{\"user\":{\"name\":").append("\"").append((Utility.encodeTags(args[0]))).append("\",");
				segment.append("\"email_id\":");
				segment.append("\"").append(args[1]).append("\",").append("\"work\":{\"phone\":").append("\"").append(args[2]).append("\",").append("\"mobile\":").append("\"").append(args[3]).append("\"},");
				segment.append("\"show_full_profile\":").append("\"").append(Utility.encodeTags(args[4])).append("\"");
				segment.append("}}}");
			}
			break;
		}

		case 42:
		{
			// Feed post with recipients. args needs at least nine entries because args[6], args[7]
			// and args[8] are read without length checks. args[7] is the content type: RICH keeps
			// the body raw, and a non-empty value is also emitted as msg_content_type.
			segment.append("{\"ms_request\":{\"feed\":{\"attachments\":");

			segment.append(args[0]).append(",");

			// Recipients use the default decodeString split and come out as an array of quoted
			// strings.
			segment.append("\"users\":").append(JsonEncoder.getRequiredArrayStringValues(args[1])).append(",");

			segment.append("\"feed_type\":");
			segment.append("\"").append(args[2]).append("\",");
			segment.append("\"body\":");
			
			if(!args[7].isEmpty())
			segment.append("\"").append(args[7].equals("RICH")?args[3]:escapeJsonString(args[3])).append("\"");
			else
			segment.append("\"").append(escapeJsonString(args[3])).append("\"");

			// dm_subject is always passed through escapeJsonString, whatever the content type,
			// unlike body.
			segment.append(",\"gif_url\":").append("\"").append(args[4]).append("\"").append(",\"dm_subject\":").append("\"").append(escapeJsonString(args[5]))
			.append("\"");

			// dm_status and is_ack each get a leading comma and are added only for non-empty
			// values, so the closing braces stay valid when they are absent.
			if(!args[6].isEmpty())
				segment.append(",\"dm_status\":").append("\"").append(args[6]).append("\"");
			if(!args[8].isEmpty())
				segment.append(",\"is_ack\":").append("\"").append(args[8]).append("\"");
			if(!args[7].isEmpty())
			    segment.append(",\"msg_content_type\":").append("\"").append(args[7]).append("\"");

			segment.append("}}}");

			break;
		}
		case 44:
		case 385:
		{
			// Only args[3] is read here; it becomes the quoted pin value inside feed.
			segment.append("{\"ms_request\":{\"feed\":{\"pin\":").append("\"").append(args[3]).append("\"");

			segment.append("}}}");

			break;
		}

		case 57: {
			segment.append("{\"ms_request\":{");
			// transaction_id is the fixed string "1". status is nested under access, while
			// device_id and email_id sit directly under ms_request.
			segment.append(
					"\"transaction_id\":").append("\"1").append("\"");
			segment.append(",");
			segment.append("\"device_id\":").append("\"").append(args[0]).append("\"");
			segment.append(",");
			segment.append("\"email_id\":").append("\"").append(args[2]).append("\"");
			segment.append(",");
			segment.append("\"access\":{");
			segment.append("\"status\":").append("\"").append(args[1]).append("\"");
			segment.append("}");

			segment.append("}}");
			break;

		}

		case 60:
		{
			segment.append("{\"ms_request\":{\"transaction_id\":\"").append(args[0]).append("\"").append(",");

			segment.append("\"idea\":{");

			segment.append("\"title\":");
			// getRequiredValue sends a blank title as {} rather than an empty string.
			segment.append(JsonEncoder.getRequiredValue(args[1])).append(",");

			segment.append("\"is_patentable\":");
			segment.append("\"").append(args[2]).append("\"").append(",");

			// group_id is included only when args[7] is non-null and non-empty, and carries its
			// own trailing comma so tags can follow directly.
			if (args[7] != null && !args[7].isEmpty()) {
				segment.append("\"group_id\":").append("\"").append(args[7]).append("\",");
			}

			segment.append("\"tags\":");
			// Tags become an array of unquoted elements, and the description in args[4] is quoted
			// as given.
			segment.append(JsonEncoder.getRequiredArrayValues(args[3])).append(",");

			segment.append("\"description\":");
			segment.append("\"").append(args[4]).append("\"").append(",");

			// Attachments
			segment.append("\"attachments\":");
			// args[5] is inserted as raw JSON and is the last required member, so it must be a
			// complete JSON value.
			segment.append(args[5]);

			// idea_campaign_id is appended with a leading comma after attachments, so without a
			// campaign, attachments remains the last member.
			if (args[6] != null && !args[6].isEmpty()) {
				segment.append(",").append("\"idea_campaign_id\":").append("\"").append(args[6]).append("\"");
			}
			// These three braces close idea, ms_request and the root object, in that order.
			segment.append("}");
			segment.append("}");
			segment.append("}");
			break;
		}

		case 66:
		{
			segment.append("{\"ms_request\":{");

			segment.append("\"userid\":").append("\"").append(args[0]).append("\",");
			segment.append("\"sessionid\":").append("\"").append(args[1]).append("\",");
			segment.append("\"xml\":").append("\"").append(args[2]).append("\",");
			// Same envelope as the shared userid/sessionid/xml case, with ackbasedrequest taken
			// from args[5].
			segment.append("\"ackbasedrequest\":").append("\"").append(args[5]).append("\"");
			segment.append("}}");
			break;
		}

		case 68:
		{
			segment.append("{\"ms_request\":{\"feed\":{\"attachments\":");

			segment.append(args[0]).append(",").append("\"feed_type\":").append("\"").append(args[1]).append("\",")
			.append("\"group_id\":").append("\"").append(args[2]).append("\",").append("\"visibility\":")
			.append("\"").append(args[3]).append("\",");

			segment.append("\"body\":");
			segment.append("\"").append(escapeJsonString(args[4])).append("\",");
			segment.append("\"gif_url\":").append("\"").append(args[5]).append("\"");

			// Ext tag
			if (args.length == 7 && !args[6].isEmpty()) {
				// ext_tags is added only when args has exactly seven entries and the last one is
				// non-empty. It is raw JSON, and the leading comma leaves gif_url as the last
				// member when it is absent.
				segment.append(",");
				segment.append("\"ext_tags\":");
				segment.append(args[6]);
			}

			segment.append("}}}");
			break;
		}

		case 87:
		{
			// The description goes through encodeTags, tags are quoted as given, and dimensions in
			// args[2] is inserted as a raw JSON value.
			segment.append("{\"ms_request\":{");
			segment.append("\"attachment\":{");
			segment.append("\"description\":");
			segment.append("\"" + Utility.encodeTags(args[0]) + "\",");
			segment.append("\"tags\":");
			segment.append("\"").append(args[1]).append("\",");
			segment.append("\"dimensions\":");
			segment.append(args[2]);
			segment.append("}}}");
			break;
		}

		case 103:
		case 104:
		{
			segment.append("{\"ms_request\":{\"transaction_id\":\"").append(args[0]).append("\"").append(",");

			segment.append("\"task\":{");

			segment.append("\"name\":");

			// getRequiredValue turns a blank name, unit, due or visibility into {} instead of a
			// quoted empty string.
			segment.append(JsonEncoder.getRequiredValue(args[1])).append(",");

			segment.append("\"notes\":").append("\"").append(args[2]).append("\"").append(",");

			segment.append("\"best_case\":").append("\"").append(args[3]).append("\"").append(",");

			segment.append("\"best_case_unit\":");
			segment.append(JsonEncoder.getRequiredValue(args[4])).append(",");

			segment.append("\"worst_case\":").append("\"").append(args[5]).append("\"").append(",");

			segment.append("\"worst_case_unit\":");
			segment.append(JsonEncoder.getRequiredValue(args[6])).append(",");

			segment.append("\"assigned_to\":");
			// assigned_to becomes one quoted comma-joined string, or the text null when nothing
			// decodes.
			segment.append(JsonEncoder.getResponsibleRequestString(args[7])).append(",");
			segment.append("\"due\":");
			segment.append(JsonEncoder.getRequiredValue(args[8])).append(",");
			segment.append("\"due_on\":");
			segment.append("\"").append(args[9]).append("\"").append(",");
			segment.append("\"task_property_type_id\":").append("\"").append(args[10]).append("\"").append(",");
			segment.append("\"visibility\":");
			segment.append(JsonEncoder.getRequiredValue(args[11])).append(",");

			segment.append("\"reviewers\":");
			// reviewers becomes a reviewer object, or the text null when args[12] is blank or
			// decodes to nothing.
			segment.append(JsonEncoder.getReviewerRequestString(args[12])).append(",");

			segment.append("\"project_id\":");
			segment.append("\"").append(args[13]).append("\"").append(",");

			segment.append("\"from_feed_id\":").append("\"").append(args[14]).append("\"").append(",");

			segment.append("\"task_property_priority_id\":").append("\"").append(args[15]).append("\"").append(",");
			
			segment.append("\"milestone_id\":").append("\"").append(args[16]).append("\"").append(",");

			// Attachments
			segment.append("\"attachments\":");
			// args[17] is raw JSON for the attachments, and the array needs at least eighteen
			// entries.
			segment.append(args[17]);

			// Ext tag
			if (args.length == 19 && !args[18].isEmpty()) {
				// ext_tags is appended only when args has exactly nineteen entries and args[18] is
				// non-empty.
				segment.append(",");
				segment.append("\"ext_tags\":");
				segment.append(args[18]);
			}

			segment.append("}");
			segment.append("}");
			segment.append("}");
			break;

		}

		case 106:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"task\":{");
			
			segment.append("\"id\":");
			segment.append("\"").append(args[0]).append("\"").append(",");
			
			segment.append("\"action\":");
			segment.append(JsonEncoder.getRequiredValue(args[1])).append(",");
			
			segment.append("\"comment\":").append("\"").append(args[2]).append("\"");
			
			segment.append("}");
			segment.append("}");
			segment.append("}");
			break;
		}

		case 109:
		{
			// buffer must be a non-empty Vector of AdvancedTask, and args[0] is the bucket id
			// repeated in every entry. buildTaskEntries supplies the objects, and this case adds
			// the brackets and closing braces around them.
			segment.append("{\"ms_request\":{").append("\"tasks\":{").append("\"task\":[");
			segment.append(buildTaskEntries((Vector) buffer, args[0])).append("]").append("}").append("}");
			segment.append("}");
			break;
		}

		case 120:
		{
			// When args[0] equals Team, a team_share body is built with args[1] as a bare id, and
			// that branch breaks before the user_share code. Any other value builds user_share
			// with quoted id and email arrays.
			if (args[0].equals("Team")) {
				segment.append("{\"ms_request\":{").append("\"team_share\":").append("{\"id\":");
				segment.append(args[1]);
				segment.append("},");
				segment.append("\"message\":");
				segment.append("\"" + Utility.encodeTags(args[2]) + "\",");
				segment.append("\"share_type\":");
				segment.append("\"").append(args[3]).append("\"");
				segment.append("}}");
				break;
			}
			segment.append("{\"ms_request\":{").append("\"user_share\":").append("{\"ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[1]));
			segment.append(",");
			segment.append("\"email_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[2]));
			segment.append(",");
			segment.append("\"role_name\":");
			segment.append("\"").append(args[3]).append("\"},");
			segment.append("\"message\":").append("\"").append(Utility.encodeTags(args[4])).append("\"");
			segment.append("}}");
			break;
		}

		case 129:
		{
			// The body is escaped with escapeJsonString, while response in args[1] is quoted as
			// given.
			segment.append("{\"ms_request\":{\"comment\":{\"body\":").append("\"").append(escapeJsonString(args[0]))
			.append("\",").append("\"response\":").append("\"").append(args[1]).append("\"");
			segment.append("}}}");
			break;
		}

		case 130: // Updates RSVP Status
		{
			segment.append("{\"ms_request\":{\"event\":{");

			segment.append("\"user_id\":").append("\"").append(args[0]).append("\",");
			segment.append("\"rsvp\":").append("\"").append(args[1]).append("\",");
			segment.append("\"note\":").append("\"").append(args[2]).append("\"");

			segment.append("}}}");
			break;
		}

		case 132:// Update Notification Setting
		{
			// With exactly four entries, only is_active is sent. Any other length takes the full
			// form, which reads args[0] through args[20] and so needs 21 entries. Both branches
			// end in break, so control never falls into case 133.
			if(args.length==4){
				segment.append("{\"ms_request\":{\"notification\":{");

				segment.append("\"device_token\":").append("\"").append(args[0]).append("\"").append(",");

				segment.append("\"app_id\":").append("\"").append(args[1]).append("\"").append(",");

				// client_id is the fixed string android rather than a value from args.
				segment.append("\"client_id\":").append("\"").append("android").append("\"").append(",");

				segment.append("\"device_id\":").append("\"").append(args[2]).append("\"").append(",");

				segment.append("\"settings\":{");

				segment.append("\"is_active\":").append("\"").append(args[3]).append("\"");

				segment.append("}}}}");
				break;

			}else{

				segment.append("{\"ms_request\":{\"notification\":{");

				segment.append("\"device_token\":").append("\"").append(args[0]).append("\"").append(",");

				segment.append("\"app_id\":").append("\"").append(args[1]).append("\"").append(",");

				segment.append("\"client_id\":").append("\"").append("android").append("\"").append(",");

				segment.append("\"device_id\":").append("\"").append(args[2]).append("\"").append(",");

				segment.append("\"settings\":{");

				segment.append("\"is_active\":").append("\"").append(args[3]).append("\"").append(",");

				segment.append("\"send_status_updates\":").append("\"").append(args[4]).append("\"").append(",");

				segment.append("\"send_wall_updates\":").append("\"").append(args[5]).append("\"").append(",");

				segment.append("\"send_direct_messages\":").append("\"").append(args[6]).append("\"").append(",");

				segment.append("\"send_team_updates\":").append("\"").append(args[7]).append("\"").append(",");

				segment.append("\"send_huddle_updates\":").append("\"").append(args[8]).append("\"").append(",");

				segment.append("\"send_task_updates\":").append("\"").append(args[9]).append("\"").append(",");

				segment.append("\"send_application_feeds\":").append("\"").append(args[10]).append("\"").append(",");

				segment.append("\"send_file_updates\":").append("\"").append(args[11]).append("\"").append(",");

				segment.append("\"send_team_chats\":").append("\"").append(args[12]).append("\"").append(",");

				segment.append("\"send_private_chats\":").append("\"").append(args[13]).append("\"").append(",");

				segment.append("\"silent_time_enabled\":").append("\"").append(args[14]).append("\"").append(",");

				segment.append("\"silent_start_time\":").append("\"").append(args[15]).append("\"").append(",");

				segment.append("\"silent_end_time\":").append("\"").append(args[16]).append("\"").append(",");

				segment.append("\"time_zone_offset\":").append("\"").append(args[17]).append("\"").append(",");

				segment.append("\"primary\":").append("\"").append(args[18]).append("\"").append(",");

				segment.append("\"secondary\":").append("\"").append(args[19]).append("\"").append(",");

				segment.append("\"mentions\":").append("\"").append(args[20]).append("\"").append("}}}}");
				break;
			}
		}

		case 133:
		case 417:
		{
			// Identifies the device with token, app id, the fixed client id android, and device
			// id.
			segment.append("{\"ms_request\":{\"notification\":{");

			segment.append("\"device_token\":").append("\"").append(args[0]).append("\"").append(",");

			segment.append("\"app_id\":").append("\"").append(args[1]).append("\"").append(",");

			segment.append("\"client_id\":").append("\"").append("android").append("\"").append(",");

			segment.append("\"device_id\":").append("\"").append(args[2]).append("\"");

			segment.append("}}}");
			break;
		}

		case 134:
		{
			// personal_note in args[0] is quoted as given, and the email ids are split by the
			// default decodeString rule.
			segment.append("{\"ms_request\":{\"user\":{\"personal_note\":").append("\"").append(args[0]).append("\"")
			.append(",");
			segment.append("\"email\":{\"ids\":").append(JsonEncoder.getRequiredArrayStringValues(args[1]));
		
			// Four braces close email, user, ms_request and the root object.
			segment.append("}}}}");
			break;
		}

		case 163:
		{
			// Only args[1] and args[2] are read; the description is escaped with escapeJsonString.
			segment.append("{\"ms_request\":{\"todo\":{");
			segment.append("\"description\":");
			segment.append("\"").append(escapeJsonString(args[1])).append("\"").append(",");
			segment.append("\"priority\":").append("\"").append(args[2]).append("\"");
			segment.append("}}}");
			break;
		}

		case 168:
		{
			segment.append("{\"ms_request\":{\"todo\":{");
			segment.append("\"id\":").append("\"").append(args[1]).append("\"").append(",");
			segment.append("\"description\":");
			segment.append("\"").append(escapeJsonString(args[2])).append("\"").append(",");
			// priority comes from args[4] and position from args[3], so the key order differs from
			// the argument order.
			segment.append("\"priority\":").append("\"").append(args[4]).append("\"");
			segment.append(",");
			segment.append("\"position\":").append("\"").append(args[3]).append("\"");
			segment.append("}}}");
			break;
		}

		case 172:
		{
			segment.append("{\"ms_request\":{\"todo\":{");
			segment.append("\"id\":").append("\"").append(args[1]).append("\"").append(",");
			segment.append("\"description\":");
			segment.append("\"").append(escapeJsonString(args[2])).append("\"").append(",");
			segment.append("\"priority\":").append("\"").append(args[3]).append("\"");
			segment.append(",");
			segment.append("\"is_pending\":").append("\"").append(args[4]).append("\"");

			// duedate is added only when args has exactly six entries. It is inserted raw, so
			// args[5] must itself be a JSON value such as a quoted date string.
			if (args.length == 6) {

				segment.append(",");
				segment.append("\"duedate\":");
				segment.append(args[5]);
			}

			segment.append("}}}");
			break;
		}

		case 200:
		case 203:
		{
			// Feed post without group or visibility; the body is escaped.
			segment.append("{\"ms_request\":{\"feed\":{\"attachments\":");

			segment.append(args[0]).append(",").append("\"feed_type\":").append("\"").append(args[1]).append("\",")
			.append("\"body\":").append("\"").append(escapeJsonString(args[2]))
			.append("\",").append("\"gif_url\":").append("\"").append(args[3]).append("\"");

			// Ext tag
			if (args.length == 5 && !args[4].isEmpty()) {
				// ext_tags is appended only when args has exactly five entries and args[4] is
				// non-empty.
				segment.append(",");
				segment.append("\"ext_tags\":");
				segment.append(args[4]);
			}

			segment.append("}}}");
			break;
		}

		case 201:
		case 202:
		case 209:
		case 221:
		{
			// Group feed post. args needs at least eight entries because args[6] and args[7] are
			// read without length checks.
			segment.append("{\"ms_request\":{\"feed\":{\"attachments\":");

			segment.append(args[0]).append(",").append("\"feed_type\":").append("\"").append(args[1]).append("\",")
			.append("\"group_id\":").append("\"").append(args[2]).append("\",").append("\"visibility\":")
			.append("\"").append(args[3]).append("\",");
			
			// is_ack carries its own trailing comma and comes before body, so leaving it out keeps
			// the member list valid.
			if(args[6] != null && !args[6].isEmpty())
				segment.append("\"is_ack\":").append("\"").append(args[6]).append("\",");
			
			segment.append("\"body\":");
			segment.append("\"").append(escapeJsonString(args[4])).append("\"");
			segment.append(",\"gif_url\":").append("\"").append(args[5]).append("\"");
			if(args[7] != null && !args[7].isEmpty())
				segment.append(",\"ext_tags\":").append("").append(args[7]).append("");
			segment.append("}}}");
			break;
		}

		case 216:
		{
			// Message edit. args[6] is the content type: RICH keeps args[0] raw, and a non-empty
			// value is also sent as msg_content_type. The array therefore needs seven entries.
			segment.append("{\"ms_request\":{").append("\"feed\":{").append("\"message\":");
			if(!args[6].isEmpty())
			segment.append("\"").append(args[6].equals("RICH")?args[0]:escapeJsonString(args[0])).append("\"");
			else
			segment.append("\"").append(escapeJsonString(args[0])).append("\"");

			// gif_url is included only when args[5] is non-empty.
			if(!args[5].isEmpty())
				segment.append(",\"gif_url\":").append("\"").append(args[5]).append("\"");
			if(!args[6].isEmpty())
				segment.append(",\"msg_content_type\":").append("\"").append(args[6]).append("\"");

			segment.append("}}}");
			break;
		}

		case 219:
		{
			// Comment edit, following the same RICH rule, with args[3] as the content type and
			// args[2] as the gif URL. The array needs four entries.
			segment.append("{\"ms_request\":{").append("\"comment\":{").append("\"comment\":");
			if(!args[3].isEmpty())
			segment.append("\"").append(args[3].equals("RICH")?args[0]:escapeJsonString(args[0])).append("\"");
			else
			segment.append("\"").append(escapeJsonString(args[0])).append("\"");

			if(!args[2].isEmpty())
				segment.append(",\"gif_url\":").append("\"").append(args[2]).append("\"");
			if(!args[3].isEmpty())
				segment.append(",\"msg_content_type\":").append("\"").append(args[3]).append("\"");

			segment.append("}}}");
			break;
		}

		case 220:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"feed\":{");
			segment.append("\"attachments\":");
			segment.append(args[0]).append(",");
			// Recipients are split on commas and trimmed, unlike case 42, which uses the default
			// split.
			segment.append("\"users\":").append(JsonEncoder.getRequiredArrayStringValues(args[1], ",")).append(",");
			segment.append("\"feed_type\":");
			segment.append("\"").append(args[2]).append("\",");
			segment.append("\"body\":").append("\"").append(escapeJsonString(args[3])).append("\"");
			segment.append("}}}");
			break;
		}

		case 226: //  Check for upgrade
		{
			segment.append("{\"ms_request\":{\"check_for_upgrade\":{");
			segment.append("\"app_version\":").append("\"").append(args[0]).append("\",");
			segment.append("\"app_type\":").append("\"").append(args[1]).append("\",");
			segment.append("\"mac_id\":").append("\"").append(args[2]).append("\",");
			segment.append("\"domain_url\":").append("\"").append(args[3]).append("\",");
			segment.append("\"os_version\":").append("\"").append(args[4]).append("\",");
			segment.append("\"email_id\":").append("\"").append(args[5]).append("\"");
			segment.append("}}}");
			break;
		}

		case 252:
		{
			segment.append("{\"ms_request\":{\"user\":{");
			segment.append("\"email\":").append("\"").append(args[0]).append("\"");
			segment.append("}}}");
			break;
		}
		case 253: // change password
		case 288:
		{
			segment.append("{\"ms_request\":{\"user\":{");

			segment.append("\"api_key\":").append("\"").append(args[0]).append("\"").append(",");
			// Both the old and new passwords go through escapeQuotes, while api_key is inserted as
			// given.
			segment.append("\"old_password\":").append("\"").append(escapeQuotes(args[1])).append("\"").append(",");
			segment.append("\"new_password\":").append("\"").append(escapeQuotes(args[2])).append("\"");
			segment.append("}}}");
			break;
		}
		case 254:
		{
			segment.append("{\"ms_request\":{");

			segment.append("\"api_key\":").append("\"").append(args[0]).append("\"").append(",");

			segment.append("\"email\":").append("\"").append(args[1]).append("\"").append(",");

			segment.append("\"client_id\":").append("\"").append(args[2]).append("\"").append(",");

			segment.append("\"name\":").append("\"").append(args[3]).append("\"").append(",");

			segment.append("\"oc_domain_url\":").append("\"").append(args[4]).append("\"");

			segment.append("}}");
			break;

		}
		case 257: // Start chat
		{
			segment.append("{\"ms_request\":{\"chat\":{");

			// Only args[1] is read; it becomes user_id inside chat.
			segment.append("\"user_id\":").append("\"").append(args[1]).append("\"");
			segment.append("}}}");
			break;

		}
		
		case 261: // Add User to Conversation and Invite User to conversation
		{
			segment.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");

			// Member ids and invite emails use the default split, and invite_msg and name go
			// through encodeTags.
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[0])).append(",");

			segment.append("\"member_email_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[1])).append(",");

			segment.append("\"invite_msg\":");
			segment.append("\"" + Utility.encodeTags(args[2]) + "\"").append(",");
			
			segment.append("\"msg_attachment_id\":").append("\"").append(args[3]).append("\"").append(",")
				.append("\"name\":");
			segment.append("\"" + Utility.encodeTags(args[4]) + "\"").append(",");
			
			// conv_image_id repeats args[3], the same value sent as msg_attachment_id, and
			// ack_type comes from args[6].
			segment.append("\"conv_image_url\":").append("\"").append(args[5]).append("\"").append(",")
			.append("\"conv_image_id\":").append("\"").append(args[3]).append("\"").append(",")
			.append("\"ack_type\":").append("\"").append(args[6]).append("\"");			
					
			segment.append("}}}");
			break;
			
		}
		
		case 262:
		{
			segment.append("{\"ms_request\":{\"group\":{\"name\":").append("\"").append((Utility.encodeTags(args[0]))).append("\",");
			segment.append("\"convId\":");
			segment.append("\"").append(args[1]).append("\"");
			segment.append("}}}");
			break;
		}
		
		case 266:
		{
			segment.append("{\"ms_request\":{\"user\":{\"name\":");
			// The name's backslashes are doubled first. In replaceAll, the replacement text, whose
			// characters are two backslashes and a quote, writes one literal backslash and then
			// the quote. Example: a"b becomes a\"b.
			segment.append("\"" + args[0].replace("\\", "\\\\").replaceAll("\"", "\\\\\"") + "\", ");
			segment.append("\"work\":{\"mobile\":").append("\"").append(args[1]).append("\"}, \"about_me\":");			
			// Backslashes and quotes in about_me are escaped before escapeJsonString runs, so the
			// newline and tab escapes it adds are not doubled.
			segment.append("\"" + escapeJsonString(args[4].replace("\\", "\\\\").replaceAll("\"", "\\\\\"")) + "\"");
			segment.append("}}}");
			break;
		}
		
		case 267: // Send Invite to User
		{
			segment.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[0])).append(",");
			segment.append("\"member_email_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[1]));
			segment.append("}}}");
			break;			
		}
		
		case 271:
		{
			segment.append("{\"ms_request\":{\"conversation\":{\"other_member_invite\":").append("\"").append(args[0])
			.append("\"");
			segment.append("}}}");
			break;
		}
		
		case 273: // Remove user from conversation
		{
			segment.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");

			// The add and email lists are sent as [] from blank input, and only remove_member_ids
			// is decoded from args[0].
			segment.append(JsonEncoder.getRequiredArrayStringValues("")).append(",");

			segment.append("\"member_email_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues("")).append(",");

			segment.append("\"remove_member_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[0]));
			segment.append("}}}");
			break;
			
		}

		case 279:
		{
			segment.append("{\"ms_request\":{");
			// conversation_msg_id is inserted without quotes, so args[0] must be a number or other
			// bare JSON value.
			segment.append("\"conversation_msg_id\":").append(args[0]).append(",");
			segment.append("\"initials\":").append("\"").append(args[1]).append("\", ");
			segment.append("\"is_https\":").append("\"").append(args[2]).append("\", ");
			segment.append("\"conversation_id\":").append("\"").append(args[3]).append("\"");
			segment.append("}}");
			break;
		}
		
		case 285:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"conversation\":{");
			
			segment.append("\"msg_id\":");
			segment.append("\"").append(args[0]).append("\"");
			
			segment.append("}}}");
			break;
		}

		case 286: // Mute/Unmute/Change Mute Time
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"conversation\":{");
			
			segment.append("\"mute_start_time\":");
			// The mute start, end and time zone offset are quoted as given.
			segment.append("\"").append(args[0]).append("\",");
			
			segment.append("\"mute_end_time\":");
			segment.append("\"").append(args[1]).append("\",");

			segment.append("\"time_zone_offset\":");
			segment.append("\"").append(args[2]).append("\"");
			
			segment.append("}}}");
			break;
		}

		case 299:
		{
			segment.append("{\"ms_request\":{");

			segment.append("\"userid\":").append("\"").append(args[0]).append("\",");
			segment.append("\"otheruserid\":").append("\"").append(args[1]).append("\",");
			segment.append("\"sessionid\":").append("\"").append(args[2]).append("\",");
			segment.append("\"messageid\":").append("\"").append(args[3]).append("\"");
			segment.append("}}");

			break;
		}

		case 303:
		{
			segment.append("{\"ms_request\":{\"user\":{");
			// Registration body like case 10, plus current_version and is_active. Here is_active
			// is sent on every Android version.
			segment.append("\"api_key\":").append("\"").append(args[0]).append("\"").append(",");
			segment.append("\"current_version\":").append("\"").append(args[1]).append("\"").append(",");
			segment.append("\"device_id\":").append("\"").append(args[2]).append("\"").append(",");
			segment.append("\"device_token\":").append("\"").append(args[3]).append("\"").append(",");
			segment.append("\"client_id\":").append("\"").append(args[4]).append("\"").append(",");
			segment.append("\"is_active\":").append("\"").append(args[5]).append("\"").append(",");
			segment.append("\"app_id\":").append("\"").append(args[6]).append("\"");
			segment.append("}}}");

			break;
		}
		
		case 323: // Reply for comment
		{
			segment.append("{\"ms_request\":{\"comment\":{\"attachments\":");

			// Unlike case 8, args[4] is read only behind a length check, so a four-entry array
			// escapes the body and omits msg_content_type.
			segment.append(args[0]).append(",").append("\"parent_id\":").append("\"").append(args[2])
			.append("\"").append(",").append("\"body\":");
			if(args.length > 4 && !args[4].isEmpty())
			segment.append("\"").append(args[4].equals("RICH")?args[1]:escapeJsonString(args[1])).append("\"");
			else
			segment.append("\"").append(escapeJsonString(args[1])).append("\"");

			segment.append(",\"gif_url\":").append("\"").append(args[3]).append("\"");
			
			if(args.length > 4 && !args[4].isEmpty())
				segment.append(",\"msg_content_type\":").append("\"").append(args[4]).append("\"");

			segment.append("}}}");
			break;

		}

		case 329:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"api_key\":").append("\"").append(args[0]).append("\",");
			segment.append("\"email\":").append("\"").append(args[1]).append("\"");
			segment.append("}}");
			break;
		}

		case 331: // Create poll
		{
			// Poll creation. args[10] is read unconditionally, so the array needs at least eleven
			// entries, and only the message is escaped.
			segment.append("{\"ms_request\":{\"feed\":{");
			segment.append("\"message\":").append("\"").append(escapeJsonString(args[0])).append("\"").append(",");
			segment.append("\"project_id\":").append("\"").append(args[1]).append("\"").append(",");
			segment.append("\"feed_type\":").append("\"").append(args[2]).append("\"").append(",");
			segment.append("\"visibility\":").append("\"").append(args[3]).append("\"").append(",");
			segment.append("\"allow_multiple_vote\":").append("\"").append(args[4]).append("\"").append(",");
			segment.append("\"close_poll_time\":").append("\"").append(args[5]).append("\"").append(",");
			segment.append("\"custom_labels\":").append("\"").append(args[6]).append("\"").append(",");
			segment.append("\"is_custom_label\":").append("\"").append(args[7]).append("\"").append(",");
			segment.append("\"allow_comment\":").append("\"").append(args[8]).append("\"").append(",");
			// notify_all carries its own trailing comma, so attachments can follow whether or not
			// it is present.
			if (!args[10].isEmpty()) {
				segment.append("\"notify_all\":").append("\"").append(args[10]).append("\"").append(",");
			}
			segment.append("\"attachments\":");
			segment.append(args[9]);
			// Ext tag
			if (args.length == 12 && !args[11].isEmpty()) {
				// ext_tags is appended only when args has exactly twelve entries and args[11] is
				// non-empty.
				segment.append(",");
				segment.append("\"ext_tags\":");
				segment.append(args[11]);
			}

			segment.append("}}}");
			break;
		}

		case 332:
		{
			segment.append("{\"ms_request\":{\"feed\":{");
			segment.append("\"allow_comment\":").append("\"").append(args[0]).append("\"").append(",");
			segment.append("\"message\":").append("\"").append(Utility.encodeTags(args[1])).append("\"");
			segment.append(",");
			segment.append("\"close_poll_time\":");
			segment.append("\"").append(args[2]).append("\"");
			// notify is added only when args has exactly four entries and args[3] is non-null and
			// non-empty.
			if (args.length == 4 && args[3] != null && !args[3].isEmpty())
				segment.append(",").append("\"notify\":").append("\"").append(args[3]).append("\"");
			segment.append("}}}");
			break;
		}

		case 335:
		{
			// Same body as case 261 with group_ids inserted, so every later index moves up by one.
			segment.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[0])).append(",");

			segment.append("\"member_email_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[1])).append(",");

			segment.append("\"group_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[2])).append(",");

			segment.append("\"invite_msg\":");
			segment.append("\"" + Utility.encodeTags(args[3]) + "\"").append(",");

			segment.append("\"msg_attachment_id\":").append("\"").append(args[4]).append("\"").append(",")
				.append("\"name\":");
			segment.append("\"" + Utility.encodeTags(args[5]) + "\"").append(",");

			// conv_image_id repeats args[4], the value sent as msg_attachment_id.
			segment.append("\"conv_image_url\":").append("\"").append(args[6]).append("\"").append(",")
			.append("\"conv_image_id\":").append("\"").append(args[4]).append("\"").append(",")
			.append("\"ack_type\":").append("\"").append(args[7]).append("\"");

			segment.append("}}}");
			break;
		}

		case 336: {
			segment.append("{\"ms_request\":{");
			segment.append("\"user\":{"); 
			segment.append("\"user_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[0])); 
			segment.append(",");
			segment.append("\"personal_note\":"); 
			segment.append("\"").append(args[1]).append("\""); 
			segment.append("}}}");
			break; 
		}

		case 340:
		{
			// Post creation. The title goes through escapeQuotes and the description through
			// escapeJsonString; the first ten entries are required and copied as given.
			segment.append("{\"ms_request\":{\"post\":{");
			segment.append("\"attachments\":");
			segment.append(args[0]);
			segment.append(",");
			segment.append("\"title\":");
			segment.append("\"").append(escapeQuotes(args[1])).append("\"").append(",");
			segment.append("\"description\":").append("\"").append(escapeJsonString(args[2])).append("\"").append(",");
			segment.append("\"conversation_id\":").append("\"").append(args[3]).append("\"").append(",");
			segment.append("\"comments_enabled\":").append("\"").append(args[4]).append("\"").append(",");
			segment.append("\"must_read\":").append("\"").append(args[5]).append("\"").append(",");
			segment.append("\"must_read_ack_option\":").append("\"").append(args[6]).append("\"").append(",");
			segment.append("\"is_announcement\":").append("\"").append(args[7]).append("\"").append(",");
			segment.append("\"expire_option\":").append("\"").append(args[8]).append("\"").append(",");
			segment.append("\"expire_on\":").append("\"").append(args[9]).append("\"");
			// Each field after expire_on is read only when the array reaches its index. cc_id is
			// added even when empty, while the next fields require non-empty values.
			if (args.length > 10)
				segment.append(",").append("\"cc_id\":").append("\"").append(args[10]).append("\"");
			if (args.length > 11 && !args[11].isEmpty())
				segment.append(",\"post_content_type\":").append("\"").append(args[11]).append("\"");
			if (args.length > 12 && !args[12].isEmpty())
				segment.append(",\"voice_enabled\":").append("\"").append(args[12]).append("\"");
			if (args.length > 13 && !args[13].isEmpty())
				segment.append(",\"status\":").append("\"").append(args[13]).append("\"");
			if (args.length > 14 && !args[14].isEmpty())
				segment.append(",\"schedule_date\":").append("\"").append(args[14]).append("\"");
			if (args.length > 15 && !args[15].isEmpty())
				segment.append(",\"schedule_time\":").append("\"").append(args[15]).append("\"");
			if (args.length > 16 && !args[16].isEmpty())
				segment.append(",\"archive_option\":").append("\"").append(args[16]).append("\"");
			if (args.length > 17 && !args[17].isEmpty())
				segment.append(",\"archived_on\":").append("\"").append(args[17]).append("\"");
			// category_ids is added whenever args[18] is non-null, including an empty string.
			if (args.length > 18 && args[18] != null)
				segment.append(",\"category_ids\":").append("\"").append(args[18]).append("\"");
			// created_from is always the fixed value M; the spaces around the colon are JSON
			// whitespace.
			segment.append(",\"created_from\" : \"M\"");
			segment.append("}}}");
			break;
		}

		case 347: // Like
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"likeable_id\":").append("\"").append(args[0]).append("\",");

			segment.append("\"likeable_type\":").append("\"").append(args[1]).append("\"");
			segment.append("}}");
			break;
		}

		case 352:
		{
			// A four-entry array selects the first form, with notify 0; any other length falls to
			// the second form below.
			if (args.length == 4) {
				segment.append("{\"ms_request\":{");
				// args[0] equal to N sends folder_type N instead of a folder id.
				if (args[0].equals("N")) {
					segment.append("\"from_mobile\":").append("\"true\",").append("\"folder_type\":").append("\"N\"");
				} else if (args[0].startsWith("C:")) {
					// For args[0] of the form C:42, the text after the first colon, here 42,
					// becomes the quoted conversation_id.
					segment.append("\"from_mobile\":").append("\"true\",").append("\"folder_type\":").append("\"C\",");
					segment.append("\"conversation_id\":").append("\"")
					.append(args[0].substring(args[0].indexOf(":") + 1)).append("\"");
				} else {
					// Any other args[0] is inserted raw as folder_id, so it must be a number or
					// other bare JSON value.
					segment.append("\"folder_id\":");
					segment.append(args[0]);
				}
				segment.append(",").append("\"file_ids\":").append("\"").append(args[1]).append("\"").append(",");
				// At most one of the two fields is sent: the raw dimentions JSON wins when args[2]
				// is non-empty, otherwise the raw comment if args[3] is non-empty. Each carries
				// its own trailing comma before notify.
				if (!args[2].isEmpty()) {
					segment.append("\"dimentions\":");
					segment.append(args[2]);
					segment.append(",");
				} else if (!args[3].isEmpty()) {
					segment.append("\"comment\":");
					segment.append(args[3]);
					segment.append(",");
				}
				segment.append("\"notify\":");
				segment.append(0);
				segment.append("}}");
				break;
			}
			// In the second form, args[2] fills the description of a dimentions object with an
			// empty tag, args[3] becomes a quoted comment, and notify is 1.
			segment.append("{\"ms_request\":{");
			segment.append("\"folder_id\":");
			segment.append(args[0]);
			segment.append(",");
			segment.append("\"file_ids\":");
			segment.append("\"").append(args[1]).append("\"").append(",");
			segment.append("\"dimentions\":{\"description\":\"");
			segment.append(args[2]).append("\",\"tag\":\"\"},").append("\"comment\":\"");
			segment.append(args[3]);
			segment.append("\",");
			segment.append("\"notify\":");
			segment.append(1);
			segment.append("}}");
			break;
		}

		case 353:
		{
			segment.append("{\"ms_request\":{\"conversation\":{\"msg_id\":");
			// The message ids are split on commas and trimmed into an array of quoted strings.
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[0], ","));

			segment.append("}}}");
			break;
		}

		case 367:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"feed\":{");
			
			segment.append("\"id\":");
			segment.append("\"").append(args[0]).append("\"").append(",");

			segment.append("\"type\":").append("\"").append(args[1]).append("\"").append(",");
			
			segment.append("\"message\":").append("\"").append(args[2]).append("\"");
			
			segment.append("}}}");
			break;
		}

		case 369:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"files\":{");
			
			segment.append("\"source\":");
			// The source ids become an array of quoted strings, and the destination is quoted as
			// given; case 373 builds the same shape under folders.
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[0]));
			segment.append(",");
			
			segment.append("\"destination\":").append("\"").append(args[1]).append("\"");
			
			segment.append("}}}");
			break;
		}

		case 371: // Rename file
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"file\":{");
			
			segment.append("\"name\":");
			// Only the new name is sent, passed through encodeTags.
			segment.append("\"" + Utility.encodeTags(args[0]) + "\"");
			
			segment.append("}}}");
			break;
		}

		case 372: // Create new folder
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"folder\":{");
			
			// The folder name and parent id are quoted as given, without escaping.
			segment.append("\"name\":").append("\"").append(args[0]).append("\",");
			segment.append("\"parent\":").append("\"").append(args[1]).append("\"");
			
			segment.append("}}}");
			break;
		}

		case 373:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"folders\":{");
			
			segment.append("\"source\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[0]));
			segment.append(",");
			
			segment.append("\"destination\":").append("\"").append(args[1]).append("\"");
			
			segment.append("}}}");
			break;
		}

		case 376: // Rename folder
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"folder\":{");
			
			segment.append("\"name\":");
			segment.append("\"" + Utility.encodeTags(args[0]) + "\"");
			
			segment.append("}}}");
			break;
		}

		case 386:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"id\":\"").append(args[0]).append("\",");
			// Only the title is escaped, through escapeQuotes.
			segment.append("\"title\":\"").append(escapeQuotes(args[1])).append("\"");

			segment.append("}}");
			break;
		}

		case 392:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"wiki_id\":\"").append(args[0]).append("\",");
			segment.append("\"parent_id\":\"").append(args[1]).append("\",");
			segment.append("\"project_id\":\"").append(args[2]).append("\"");
			segment.append("}}");
			break;
		}

		case 393: {
			segment.append("{\"ms_request\":{");
			segment.append("\"wiki_id\":\"").append(args[0]).append("\"");
			segment.append("}}");
			break;
		}

		case 396:
		case 399:
		{
			segment.append("{\"ms_request\":{");
			// args[0] names the key inside data, args[1] is its raw JSON value, and args[2] is a
			// raw literal for isEnd. Example: rows, [1,2] and false give
			// {"ms_request":{"data":{"rows":[1,2]},"isEnd":false}}.
			segment.append("\"data\":").append("{");
			segment.append("\"").append(args[0]).append("\":");
			segment.append(args[1]);
			segment.append("},");
			segment.append("\"isEnd\":").append(args[2]);
			segment.append("}");
			segment.append("}");
			break;
		}

		case 408:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"user\":{");
			segment.append("\"domain_id\":");
			segment.append("\"").append(args[0]).append("\",");
			
			segment.append("\"email_id\":");
			segment.append("\"").append(args[1]).append("\"");
			
			segment.append("}}}");

			break;
		}

		case 416:// Reminder setting
		{
			segment.append("{\"ms_request\":{\"reminder_setting\":{");
			// Only args[1] is read, as is_notification_on_mobile.
			segment.append("\"is_notification_on_mobile\":").append("\"").append(args[1]).append("\"");
			segment.append("}}}");
			break;
		}

		case 418: // Update Notification Setting
		{

			segment.append("{\"ms_request\":{\"notification\":{");

			segment.append("\"device_token\":").append("\"").append(args[0]).append("\"").append(",");

			segment.append("\"app_id\":").append("\"").append(args[1]).append("\"").append(",");

			segment.append("\"client_id\":").append("\"").append("android").append("\"").append(",");

			segment.append("\"device_id\":").append("\"").append(args[2]).append("\"").append(",");

			segment.append("\"settings\":{");

			segment.append("\"notify_on_mobile\":").append("\"").append(args[3]).append("\"").append(",");

			// From here on the empty-string appends add nothing, so args[4] to args[6] go out
			// unquoted and must be JSON literals such as true or false, while notify_on_mobile is
			// quoted.
			segment.append("\"reminder_notify_on_mobile\":").append("").append(args[4]).append("").append(",");

			segment.append("\"send_private_chats\":").append("").append(args[5]).append("").append(",");

			segment.append("\"send_team_chats\":").append("").append(args[6]).append("");

			segment.append("}}}}");
			break;
		}

		case 419:// IM Permission
		{
			segment.append("{\"ms_request\":{\"conversation\":{\"im_permission\":").append("\"").append(args[0])
			.append("\"}}}");
			break;
		}

		case 421:
		{
			segment.append("{\"ms_request\":{\"message\":").append("\"").append((Utility.encodeTags(args[0]))).append("\"");
			segment.append("}}");
			break;
		}

		case 422:
		{
			// TextUtils.join writes every entry of args unquoted, separated by commas; for
			// example, 3 and 7 give {"ms_request":{"user_ids":[3,7]}}, and an empty args gives [].
			segment.append("{\"ms_request\":{\"user_ids\":").append("[").append(TextUtils.join(",", args)).append("]");
			segment.append("}}");
			break;
		}

		case 425:
		{
			segment.append("{\"ms_request\":{\"user_locale\":").append("\"").append(args[0]).append("\"");
			segment.append("}}");
			break;
		}

		case 427:
		{
		// Team admin action for the user in args[0] with user_type G; case 431 builds the same
		// body with B.
		segment.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");
		segment.append("\" \",");
		segment.append("\"member_email_ids\":");
		segment.append(JsonEncoder.getRequiredArrayStringValues("") + ",");
		segment.append("\"remove_member_ids\":");
		segment.append(JsonEncoder.getRequiredArrayStringValues("") + ",");
		segment.append("\"team_admin_action\":{\"user_id\":").append("\"").append(args[0]).append("\",");
		segment.append("\"user_type\":").append("\"G\"");
		segment.append("}}}}");
		break;
		}
		
		case 431:
		{
			segment.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");
			segment.append("\" \",");
			segment.append("\"member_email_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues("") + ",");
			segment.append("\"remove_member_ids\":");
			segment.append(JsonEncoder.getRequiredArrayStringValues("") + ",");
			segment.append("\"team_admin_action\":{\"user_id\":").append("\"").append(args[0]).append("\",");
			segment.append("\"user_type\":").append("\"B\"");
			segment.append("}}}}");
			break;
		}

		case 433:
		{
			// args[0] names the object under ms_request. The name and description go through
			// encodeTags, and the dates and other fields are quoted as given.
			segment.append("{\"ms_request\":{\"").append(args[0]).append("\":{");
			segment.append("\"name\":\"").append(Utility.encodeTags(args[1])).append("\",");
			segment.append("\"description\":\"" + Utility.encodeTags(args[2]) + "\",");
			segment.append("\"conv_image_url\":\"").append(args[3]).append("\",");
			segment.append("\"privacy_type\":\"").append(args[4]).append("\",");
			segment.append("\"default_member_role\":\"").append(args[5]).append("\",");
			segment.append("\"start_date\":\"").append(args[6]).append("\",");
			segment.append("\"completion_date\":\"").append(args[7]).append("\"");
			segment.append("}}}");

			break;
		}

		case 435:
		{
			// Same join as case 422, placed under module.
			segment.append("{\"ms_request\":{\"module\":").append("[").append(TextUtils.join(",", args)).append("]");
			segment.append("}}");
			break;
		}

		case 436:
		{
			// No ms_request envelope here: args[0] is placed raw inside brackets, so it must be
			// one or more comma-separated JSON values.
			segment.append("[");
			segment.append(args[0]);
			segment.append("]");
			
			break;
		}

		case 438:
		{
			segment.append("{\"ms_request\" : {\"full_profile\" : {\"").append(args[0]).append("\":");

			// With fewer than three entries, args[1] is wrapped in braces and must be key-value
			// pairs. With three or more it is wrapped in brackets as array elements, so args[2]
			// only selects the form.
			if (args.length < 3) {

				segment.append("{").append(args[1]).append("}").append("}}}");

			} else {

				segment.append("[").append(args[1]).append("]").append("}}}");

			}
			break;
		}

		case 439:
		{
			segment.append("{\"ms_request\":{\"feed\":{");
			segment.append("\"enable_news_feed_filter\":");
			// The result of equals is appended, giving bare true only for the exact text true, and
			// false for anything else, including TRUE.
			segment.append(args[0].equals("true"));
			// More than two entries adds the custom settings, which read up to args[6], so seven
			// entries are needed.
			if (args.length > 2) {
				segment.append(",").append("\"custom_feed_setting\":{");
				segment.append("\"my_primary_feeds\":\"").append(args[1]).append("\",");
				segment.append("\"my_secondary_feeds\":\"").append(args[2]).append("\",");
				segment.append("\"primary_only\":\"").append(args[3]).append("\",");
				segment.append("\"secondary_only\":\"").append(args[4]).append("\",");
				segment.append("\"mentions\":\"").append(args[5]).append("\",");
				segment.append("\"pinned\":\"").append(args[6]).append("\"");
				segment.append("}");
			}
			segment.append("}}}");
			break;
		}

		case 441:
		{
			segment.append("{\"ms_request\":{\"conversation\":{\"can_view_member\":").append("\"").append(args[0])
			.append("\"}}}");
			break;
		}

		case 442:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"email\":").append("\"").append(args[0]).append("\",");
			segment.append("\"is_domain_url\":\"true\"");
			segment.append("}}");
			break;
		}

		case 443: //TOS Policy Acceptance
		{
			// args[0] is inserted raw; for example, true gives {"ms_request" : {"user" :
			// {"tos_accepted": true}}}.
			segment.append("{\"ms_request\" : {\"user\" : {\"tos_accepted\": ").append(args[0]).append("}}}");
			break;
		}

		case 444:
		{
			segment.append("{\"ms_request\":{\"conversation\":{\"important_msg_sender\":").append("\"").append(args[0])
			.append("\"}}}");
			break;
		}

		case 449:// create todo section
		{
			segment.append("{\"ms_request\" :{ \"todo_section\":{");
			segment.append("\"priority_name\":").append("\"").append(args[0]).append("\"").append(",");

			segment.append("\"description\":").append("\"").append(args[1]).append("\"").append(",");

			segment.append("\"color\":").append("\"").append(args[2]).append("\"").append(",");

			segment.append("\"share_with\":").append("\"").append(args[3]).append("\"").append(",");

			segment.append("\"is_enable\":").append("\"").append(args[4]).append("\"").append(",");

			segment.append("\"share_users\":").append("\"").append(args[5]).append("\"");
			segment.append("}}}");
			break;
		}

		case 450:// edit todo section
		{
			// Same body as case 449, with the section id from args[6] placed first.
			segment.append("{\"ms_request\" :{ \"todo_section\":{\"id\":").append("\"").append(args[6]).append("\"")
			.append(",");
			segment.append("\"priority_name\":").append("\"").append(args[0]).append("\"").append(",");

			segment.append("\"description\":").append("\"").append(args[1]).append("\"").append(",");

			segment.append("\"color\":").append("\"").append(args[2]).append("\"").append(",");

			segment.append("\"share_with\":").append("\"").append(args[3]).append("\"").append(",");

			segment.append("\"is_enable\":").append("\"").append(args[4]).append("\"").append(",");

			segment.append("\"share_users\":").append("\"").append(args[5]).append("\"");
			segment.append("}}}");
			break;
		}

		case 451:
		{
			segment.append("{\"ms_request\":{\"todo_section\":{\"indexes\":{");
			// args[0] becomes the raw contents of the indexes object, so it must be key-value
			// pairs without the surrounding braces.
			segment.append(args[0]);
			segment.append("}}}}");
			break;
		}
		
		case 455: // Set notification on team
		{
		// The leading space is JSON whitespace and does not change the parsed request.
		segment.append(" {\"ms_request\":{\"team\":{\"notify_on_mobile\":\"").append(args[0]).append("\"}}}");
		break;
		}

		case 457:
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"conversation\":{");
			segment.append("\"is_accept\":");
			segment.append("\"").append(args[0]).append("\",");
			segment.append("\"user_queue_id\":").append("\"").append(args[1]).append("\",");
			segment.append("\"notification_id\":").append("\"").append(args[2]).append("\",");
			segment.append("\"generate_feed\":").append("\"").append(args[3]).append("\",");
			segment.append("\"user_id\":").append("\"").append(args[4]).append("\"");
			segment.append("}}}");
			break;
		}

		case 473:
		{
			segment.append("{");
			segment.append("\"ms_request\":");
			segment.append("{");
			// recognition_id is inserted as a bare value. The message is the last member of award,
			// and category sits beside award under ms_request.
			segment.append("\"award\":{").append("\"for\":").append("\"").append(args[0]).append("\",");
			segment.append("\"recognition_id\": ").append(args[1]).append(",");
			segment.append("\"conversation_id\":").append("\"").append(args[2]).append("\",");
			segment.append("\"colleagues\":").append("\"").append(args[3]).append("\",");
			// args[6] and args[7] are read unconditionally, so the array needs eight entries. Each
			// optional field carries its own trailing comma, so message can follow.
			if (args[6] != null && !args[6].isEmpty())
				segment.append("\"tags\":").append("\"").append(args[6]).append("\",");
			if (args[7] != null && !args[7].isEmpty())
				segment.append("\"notify_followers\":").append("\"").append(args[7]).append("\",");
			// ext_tags is added only when args has exactly nine entries and args[8] is non-empty.
			if (args.length == 9 && !args[8].isEmpty()) {
				segment.append("\"ext_tags\":");
				segment.append(args[8]);
				segment.append(",");
			}
			segment.append("\"message\":").append("\"").append(Utility.encodeTags(args[4])).append("\"},");
			segment.append("\"category\":").append("\"").append(args[5]).append("\"");
			segment.append("}}");
			break;
		}

		case 478: //Privacy Policy Acceptance
		{
			segment.append("{\"ms_request\" : {\"user\" : {\"privacy_policy_flag\": ").append(args[0]).append("}}}");
			break;
		}

		case 514:
		{
			// greeting_id comes from args[1], while custom and attachment_url are fixed empty
			// strings.
			segment.append("{\"ms_request\":{\"greeting\":{\"greeting_id\":\"");
			segment.append(args[1]);
			segment.append("\", \"custom\":\"\", \"attachment_url\":\"\", \"for\":\"");
			segment.append(args[0]);
			segment.append("\", \"conversation_id\":\"");
			segment.append(args[2]);
			segment.append("\", \"colleagues\":\"");
			segment.append(args[3]);
			segment.append("\", \"message\":\"");
			segment.append(Utility.encodeTags(args[4]));
			segment.append("\"");
			// Ext tag
			if (args.length == 7 && !args[6].isEmpty()) {
				segment.append(",");
				segment.append("\"ext_tags\":");
				segment.append(args[6]);
			}
			segment.append("},\"category\":");
			// category in args[5] is inserted raw, unlike the quoted category in the award cases.
			segment.append(args[5]);
			segment.append("}}");
			break;
		}

		case 523: {
			segment.append("{");
			segment.append("\"ms_request\":");
			segment.append("{");
			// Same award body as case 473 without ext_tags.
			segment.append("\"award\":{").append("\"for\":").append("\"").append(args[0]).append("\",");
			segment.append("\"recognition_id\": ").append(args[1]).append(",");
			segment.append("\"conversation_id\":").append("\"").append(args[2]).append("\",");
			segment.append("\"colleagues\":").append("\"").append(args[3]).append("\",");
			if (args[6] != null && !args[6].isEmpty())
				segment.append("\"tags\":").append("\"").append(args[6]).append("\",");
			if (args[7] != null && !args[7].isEmpty())
				segment.append("\"notify_followers\":").append("\"").append(args[7]).append("\",");

			segment.append("\"message\":").append("\"").append(Utility.encodeTags(args[4])).append("\"},");

			// The category value is opened here and closed by the quote that starts the next
			// append.
			segment.append("\"category\":").append("\"" + args[5]);
			segment.append("\"}}");
			break;
		}
		case 524: {
			segment.append("{");
			segment.append("\"ms_request\":");
			segment.append("{");
			// The award object and category are wrapped in form_json, and args[8] is read, so the
			// array needs nine entries.
			segment.append("\"form_json\":").append("{");

			segment.append("\"award\":{").append("\"for\":").append("\"").append(args[0]).append("\",");
			segment.append("\"recognition_id\": ").append(args[1]).append(",");
			segment.append("\"conversation_id\":").append("\"").append(args[2]).append("\",");
			segment.append("\"colleagues\":").append("\"").append(args[3]).append("\",");
			if (args[6] != null && !args[6].isEmpty())
				segment.append("\"tags\":").append("\"").append(args[6]).append("\",");
			if (args[7] != null && !args[7].isEmpty())
				segment.append("\"notify_followers\":").append("\"").append(args[7]).append("\",");

			segment.append("\"message\":").append("\"").append(Utility.encodeTags(args[4])).append("\",");
			// reward_points closes the award object, and category follows as its sibling inside
			// form_json.
			segment.append("\"reward_points\":").append("\"").append(args[8]).append("\"},");
			segment.append("\"category\":").append("\"").append(args[5]);
			segment.append("\"}");

			segment.append("}}");
			break;
		}

		case 526:
		{
			segment.append("{\"ms_request\":{\"message\":");
			segment.append("\"").append(escapeJsonString(args[0])).append("\"");
			
			segment.append("}}");
			break;
		}
		
		case 527:
		{
			segment.append("{\"ms_request\":{\"message\":");
			segment.append("\"").append(escapeJsonString(args[0])).append("\"");
			
			segment.append("}}");
			break;
		}

		case 535:
		{
			segment.append("{\"ms_request\":{");
			// userid comes from args[0], ackbasedrequest is fixed to false, and args[1] fills the
			// conversation_id attribute of a fixed ackMessage template.
			segment.append("\"userid\":").append("\"").append(args[0]).append("\",");
			segment.append("\"ackbasedrequest\":").append("\"false\",");

			segment.append("\"xml\":").append("\"<ackMessage toUserId=\"0\" id=\"\"");
			segment.append(" conversation_id=").append("\"").append(args[1]).append("\"");
			segment.append(" message_id=\"\" type=\"F\" uniqueId=\"\"><mstag jid=\"\"/></ackMessage>\"");
			segment.append("}}");
			break;
		}

		case 536: // Create/Edit Campaign
		{
			segment.append("{\"ms_request\":{");
			segment.append("\"campaign\":{");

			segment.append("\"title\":");
			// Only the title is escaped, through escapeQuotes; the description and conversation id
			// are quoted as given.
			segment.append("\"").append(escapeQuotes(args[0])).append("\",");

			segment.append("\"description\":");
			segment.append("\"").append(args[1]).append("\",");

			segment.append("\"conversation_id\":");
			segment.append("\"").append(args[2]).append("\",");

			segment.append("\"attachments\":");
			// Empty attachments are sent as an empty string ""; otherwise args[3] is inserted as
			// raw JSON.
			if(args[3].isEmpty()){
				segment.append("\"\"");
			}else{
			
				segment.append(args[3]);
			}
			segment.append("}}}");
			break;
		}
				
		case 537: // Add/Edit Wiki
		{
			segment.append("{\"ms_request\":{\"wiki\":{");

			segment.append("\"title\":").append("\"").append(escapeQuotes(args[0])).append("\"").append(",");
			segment.append("\"description\":").append("\"").append(args[1]).append("\"").append(",");
			segment.append("\"conversation_id\":").append("\"").append(args[2]).append("\"").append(",");

			// status is included only when args has more than four entries and args[4] is
			// non-empty, with a trailing comma before attachments.
			if(args.length > 4 && !args[4].isEmpty())
				segment.append("\"status\":").append("\"").append(args[4]).append("\",");
			
			segment.append("\"attachments\":");
			// Empty attachments are sent as [] here, unlike case 536, which sends "".
			if(args[3].isEmpty()){
				segment.append("[]");
			}else{
			
				segment.append(args[3]);
			}
			segment.append("}}}");
			break;
		}

		case 538:
		case 542:
		case 543:
		{
			// The three transaction types share a body holding only the title, escaped through
			// escapeQuotes.
			segment.append("{\"ms_request\":{\"note\":{\"title\":\"").append(escapeQuotes(args[0])).append("\"}}}");
			break;
		}

		case 547:
		{
			segment.append("{\"ms_request\":{\"note\":{\"flag\":\"");
			segment.append(args[0]);
			segment.append("\"}}}");
			break;
		}

		case 548:
		{
			segment.append("{\"ms_request\":{\"note\":{\"message\":\"");
			segment.append(Utility.encodeTags(args[0]));
			segment.append("\", \"user_ids\": ");
			// The user ids are split on commas into quoted strings, the message goes through
			// encodeTags, and role and subject are quoted as given.
			segment.append(JsonEncoder.getRequiredArrayStringValues(args[1], ","));
			segment.append(", \"role\": \"");
			segment.append(args[2]);
			segment.append("\", \"subject\": \"");
			segment.append(args[3]);
			segment.append("\"}}}");
			break;
		}

		case 560:
		{
			segment.append("{\"ms_request\":{\"note\":{\"user_id\": \"");
			segment.append(args[0]);
			segment.append("\", \"role_id\": \"");
			segment.append(args[1]);
			segment.append("\"}}}");
			break;
		}

		case 561:
		{
			segment.append("{\"ms_request\":{\"note\":{ \"shareable_type\": \"");
			segment.append(args[0]);
			segment.append("\"}}}");
			break;
		}

		case 572:
		{
			segment.append("{ \"ms_request\": {\"feed_id\": \"").append(args[0])
			.append("\", \"message\": \"").append(Utility.encodeTags(args[1])).append("\", \"gif_url\": \"")
			.append(args[2]).append("\", \"attachment_id\":\"").append(args[3]).append("\"}}");
			break;
		}

		case 573:
		{
			segment.append("{ \"ms_request\": {\"feed_id\": \"").append(args[0]).append("\"}}");
			break;
		}

		case 581:
		{
			// clear_after, do_not_disturb and auto_respond come from args[3], args[2] and args[4]
			// as bare literals, and is_default is fixed to true. The newline in the literal is
			// JSON whitespace.
			segment.append("{ \"ms_request\":{\n\"clear_after\": ").append(args[3])
			.append(",\"status_message\": \"").append(args[1]).append("\",\"do_not_disturb\": ").append(args[2])
			.append(",\"auto_respond\": ").append(args[4]).append(",\"is_default\": true,  \"emoji\":\"")
			.append(args[0]).append("\"}}");
			break;
		}

		case 584:
		{
			// Both feed lists are split on commas and trimmed into arrays of quoted strings.
			segment.append(" {\"ms_request\": {\"feed\": {\"primary_feed_settings\": ")
			.append(JsonEncoder.getRequiredArrayStringValues(args[0], ",")).append(", \"secondary_feed_settings\":")
			.append(JsonEncoder.getRequiredArrayStringValues(args[1], ",")).append(" }}}");
			break;
		}

		case 585:
		{
			segment.append("{  \"ms_request\": {\"feed\":   {    \"tab_type\": \"")
			.append(args[0]).append("\",    \"my_feeds_label\": \"").append(args[1])
			.append("\",    \"primary_news_feed_label\": \"").append(args[2])
			.append("\",    \"secondary_news_feed_label\": \"").append(args[3]).append("\"    }  }}");
			break;
		}

		case 586: // Comments order
		{
			segment.append("{  \"ms_request\": {");
			segment.append("\"feed\":   {");
			
			segment.append("    \"comments_order\": \"").append(args[0]).append("\"");
			
			
			segment.append("    }  }}");
			break;
		}

		case 587: // Save feed setting
		{
			segment.append("{  \"ms_request\": {");
			segment.append("\"feed\":   {");
			
			// unread_feed_appearence
			segment.append("    \"unread_feed_appearence\": \"").append(args[0]).append("\"");
			
			
			segment.append("    }  }}");
			break;
		}

		case 588:
		{
			// Seven tab flags come from args[0] to args[6], and feeds_tab_order from args[7]. Here
			// enable_news_feed_filter is a quoted string, unlike the bare boolean in case 439.
			segment.append("{\"ms_request\":{\"feed\":{\"feed_tab_config\":{\"my_feeds\":\"")
			.append(args[0]).append("\",\"primary\":\"").append(args[1]).append("\",\"secondary\":\"")
			.append(args[2]).append("\",\"unread\":\"").append(args[3]).append("\",\"mentions\":\"")
			.append(args[4]).append("\",\"pinned\":\"").append(args[5]).append("\",\"activities\":\"")
			.append(args[6]).append("\"},\"feeds_tab_order\":\"").append(args[7])
			.append("\",\"enable_news_feed_filter\":\"").append(args[8]).append("\"}}\n}");
			break;
		}

		case 602:
		{
			segment.append("{\"ms_request\":{\"course_id\":\"");
			segment.append(args[0]);
			segment.append("\"}}");
			break;
		}

		case 604:
		{
			segment.append("{\"ms_request\": {\"message_comment\": \"");
			segment.append(Utility.encodeTags(args[0]));
			segment.append("\"}}");
			break;
		}

		case 605:
		{
			segment.append("{\"ms_request\": {\"question_id\": \"");
			segment.append(args[0]);
			segment.append("\",\"message_comment\": \"");
			segment.append(Utility.encodeTags(args[1]));
			segment.append("\"}}");
			break;
		}

		case 606:
		{
			segment.append("{\"ms_request\": {\"selected_rating\": \"");
			segment.append(args[0]);
			segment.append("\",\"comment\": \"");
			segment.append(args[1]);
			segment.append("\",\"anonymous_review\": \"");
			segment.append(args[2]);
			segment.append("\"}}");
			break;
		}

		case 626:
		case 627:
		{
			segment.append("{\"ms_request\":{\"review_id\":\"");
			segment.append(args[0]);
			segment.append("\",\"vote\": \"");
			segment.append(args[1]);
			segment.append("\"}}");
			break;
		}

		case 630:
		case 640:
		{
			segment.append("{\"ms_request\":{\"reason_type\":\"");
			segment.append(args[0]);
			segment.append("\",\"comment\":\"");
			segment.append(Utility.encodeTags(args[1]));
			segment.append("\"}}");
			break;
		}

		case 633:
		case 643:
		{
			segment.append("{\"ms_request\":");
			segment.append("{\"message_comment\": \"");
			segment.append(Utility.encodeTags(args[0]));
			segment.append("\"}}");
			break;
		}

		case 635:
		case 636:
		{
			segment.append("{\"ms_request\":{\"course_answer_id\":\"");
			segment.append(args[0]);
			segment.append("\",\"vote\":\"");
			segment.append(args[1]);
			segment.append("\"}}");
			break;
		}

		case 657:
		{
			segment.append("{\"ms_request\":{\"user\":{\"api_key\":\"");
			segment.append(args[0]);
			segment.append("\",\"os_version\":\"");
			segment.append(args[1]);
			segment.append("\",\"os_name\":\"");
			segment.append(args[2]);
			segment.append("\",\"current_version\":\"");
			segment.append(args[3]);
			segment.append("\",\"client_id\":\"");
			segment.append(args[4]);
			segment.append("\",\"device_id\":\"");
			segment.append(args[5]);
			segment.append("\"}}}");
			break;
		}

		// An unlisted transaction type appends nothing, so encode returns an empty string.
		default:
			break;
		}
		// segment is converted once here, and the result is returned even when no case appended
		// anything.
		String encodedString = segment.toString();

		// The request body may carry passwords and API keys, so only the transaction type is logged
		Log.d("JsonEncoder", "encode() :: Request JSON built for transaction " + transType);

		return encodedString;
	}

	public static String getRequiredArrayStringValues(String decodeString, String decodeText) {
		
		StringBuffer requestBuffer= new StringBuffer();

		if(decodeString!=null && decodeString.trim().length()>0)
		{
			Vector tempVec = Utility.decodeString(decodeString, decodeText);
	
			Log.d("JsonEncoder", "tempVector " + tempVec);
			int tmpCount = tempVec.size();
			if (tmpCount == 0) {
				Log.d("JsonEncoder", "tempVector is blank....");
				return "";
			}
	
			
			requestBuffer.append("[");
	
			for (int r = 0; r < tmpCount; r++) {
				// Trimming happens per element, so spaces after a delimiter do not end up inside
				// the quoted value.
				requestBuffer.append("\"").append(((String) tempVec.elementAt(r)).trim()).append("\",");
			}
	
			String encodedString = requestBuffer.substring(0,
					requestBuffer.lastIndexOf(","));
			
			encodedString += "]";
			
			return encodedString;
		}else{
			
			requestBuffer.append("[]");
			return requestBuffer.toString();
		}
		
	
	}
}
