/*
 * Turns an XML response into one HashMap of results, reading it once with Android's pull parser.
 * decode collects attributes and element text into per-tag maps and lists. On each closing tag it
 * files them under keys such as FEED_LIST, COLLEAGUE_LIST, CONVERSATION_LIST, DOCS_LIST or
 * TASK_LIST. The private helpers turn one finished map into a model object: addFeed builds feed
 * and message items, createColleague builds or updates users against the colleague cache,
 * addConversation builds conversations, and addDocument builds folders and files against the
 * document cache. Parser state lives in local variables shared across loop iterations, so the list
 * or map a child tag writes to is whichever container of that kind opened most recently.
 */
package com.ms.engage.communication;

import android.util.Log;
import android.util.Xml;

import com.ms.engage.Cache.Address;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EmailAddress;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Fax;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Phone;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MUser;
import ms.imfusion.protocol.MXmlPullDecoder;

import org.xmlpull.v1.XmlPullParser;

/**
 * The class has no fields and every decode call builds fresh lists and maps. The only state that
 * outlives a call is what the helpers write into the static caches and the Engage globals.
 */
public class ResponseDecoder extends MXmlPullDecoder {

    /**
     * Reads one colleague node: the NU attributes plus the contact lists attached at the closing
     * FI, XI, AS and EM tags. With intHTType 51 it only patches presence on the cached colleague
     * and the signed-in user, and adds nothing to feedList. Any other type appends a new
     * EngageUser. Any exception, such as a failed cast or number parse, is printed and the node is
     * not appended.
     */
    private void createColleague(HashMap<String, Object> innernode,ArrayList<Object> feedList,int intHTType) {

        try {


            String ID = "";
            if(innernode.get("ME")!=null)
                ID = ((String) innernode.get("ME")).trim();
            // FD is the id used for every cache lookup and self-check below. When it is missing it
            // is null, and String.equalsIgnoreCase(null) on the Engage ids then returns false.
            String felisbleID = (String) innernode.get("FD");
            String imgUrl = (String) innernode.get("UU");



            // Only a non-blank URL is converted to its HD form. A whitespace-only URL is kept as
            // is and still counts as non-empty for the photo check later.
            if (null != imgUrl && imgUrl.trim().length() != 0) {
                imgUrl = Utility.convertToHDImage(imgUrl);
            }
            // Presence text defaults to "2" when ZV is absent. ZV is turned into text by
            // concatenation, so a null value becomes the string "null".
            String strPresensceValue = "2";


            if(innernode.containsKey("ZV")) {
                strPresensceValue = "" + innernode.get("ZV");
            }

            long activeAt = 0;

            // active_at is parsed as a long from its text. A non-numeric value throws, and the
            // outer catch then abandons the whole node.
            if(innernode.containsKey("active_at"))
                activeAt = Long.parseLong(""+innernode.get("active_at"));



            // A ZT that is present, non-null and not the text "null" is used verbatim as the
            // label. Otherwise the label comes from the numeric value, with 1 as the fallback when
            // it is not an integer: ZV "abc" and no ZT gives the label for 1. strPresensceValue is
            // never null at this point, because it starts as "2" and ZV is concatenated onto a
            // string.
            int intPresenceValue = 1;
            String strPresenceString = "Offline";
            if(innernode.containsKey("ZT") && innernode.get("ZT")!=null && !(""+innernode.get("ZT")).equalsIgnoreCase("null"))
            {
                strPresenceString = ""+innernode.get("ZT");
            }
            else if(strPresensceValue != null) {
                try {
                    intPresenceValue = Integer.parseInt(strPresensceValue);
                } catch (NumberFormatException nfe) {
                    intPresenceValue = 1;
                }
                strPresenceString = Utility.getPresenceStringFromValue(intPresenceValue);
            }


            // Type 51 only sets presence, active time, user type and admin flag on objects already
            // in memory. It builds no new user.
            if(intHTType == 51)
            {
                MAColleaguesCache.getInstance();
                MUser user = MAColleaguesCache.getColleague(felisbleID);
                if(user!=null) {
                    user.setPresence(Byte.parseByte(strPresensceValue));
                    user.setPresenceString(strPresenceString);
                    user.setActiveAt(activeAt);
                }



                // For the signed-in user, matched by Engage.felixId, the label is recomputed from
                // the stored presence byte with the self-specific mapping. This replaces the ZT or
                // generic label set just above.
                if(user != null && Engage.felixId.equalsIgnoreCase(felisbleID))
                {
                    user.setPresence(Byte.parseByte(strPresensceValue));
                    user.setPresenceString(Utility.getMyPresenceStringFromValue(user.presence));
                }


                // Engage.myUser is handled separately from the cached colleague. It copies
                // presence from the cached user when one exists, and otherwise parses ZV itself. A
                // UT of "S" in either case sets Engage.isAdmin to true, and nothing here sets it
                // back to false.
                if(null!=Engage.myUser)
                {
                    if(Engage.myUser.id.equalsIgnoreCase(felisbleID))
                    {
                        Log.d("ResponseDecoder", "createColleague() "+strPresenceString+" -- "+strPresensceValue);
                        if(user != null) {
                            Engage.myUser.presence = user.presence;
                            Engage.myUser.presenceStr = user.presenceStr;
                        } else {
                            Engage.myUser.setPresence(Byte.parseByte(strPresensceValue));
                            Engage.myUser.setPresenceString(Utility.getMyPresenceStringFromValue(Engage.myUser.presence));
                        }


                        if(innernode.containsKey("UT"))
                        {
                            String str = (String) innernode.get("UT");
                            Engage.myUser.userType = str;

                            if(str.equalsIgnoreCase("S"))
                                Engage.isAdmin = true;
                        }
                    }
                }
            }
            else
            {
                // Every other type builds a complete user. Optional attributes default to empty
                // strings and optional lists to null, and the loops below skip null lists.
                String platform = "";
                if(innernode.containsKey("PF")) {
                    platform = (String) innernode
                            .get("PF");
                }

                String aka="";
                if(innernode.containsKey("NM")) {
                    aka = (String)innernode.get(("NM"));
                }

                String followerCount = "";
                if(innernode.containsKey("FH")) {
                    followerCount = (String) innernode.get("FH");
                }


                String followingCount = "";
                if(innernode.containsKey("FK")) {
                    followingCount = (String) innernode.get("FK");
                }

                // Each contact list holds one attribute map per FO, XO, DD or EE child, as
                // collected by decode.
                ArrayList<HashMap<String, String>> phoneNumberList = null;
                if (innernode.containsKey("PHONE_LIST")) {
                    phoneNumberList = (ArrayList<HashMap<String, String>>) innernode.get("PHONE_LIST");

                }


                ArrayList<HashMap<String, String>> faxNumberList = null;
                if (innernode.containsKey("FAX_LIST")) {
                    faxNumberList = (ArrayList<HashMap<String, String>>) innernode.get("FAX_LIST");

                }

                ArrayList<HashMap<String, String>> addressList = null;
                if (innernode.containsKey("ADDRESS_LIST")) {
                    addressList = (ArrayList<HashMap<String, String>>) innernode.get("ADDRESS_LIST");

                }

                ArrayList<HashMap<String, String>> emailAddressList = null;
                if (innernode.containsKey("EM")) {
                    emailAddressList = (ArrayList<HashMap<String, String>>) innernode.get("EM");

                }

                String networkDomain = "";
                if (innernode.containsKey("ND")) {
                    networkDomain = (String) innernode.get("ND");
                }

                String exchangeId = "";
                if (innernode.containsKey("EI")) {
                    exchangeId = (String) innernode.get("EI");
                }



                String strBioAbout = "";
                if(innernode.containsKey("BM"))
                    strBioAbout= Utility.decodeTags((String) innernode.get("BM"));


                // JT is kept only when it has non-whitespace text, and it is stored untrimmed.
                String strJobTitle = "";
                if(innernode.containsKey("JT"))
                    if(((String) innernode.get("JT")).trim().length() > 0)
                        strJobTitle = (String) innernode.get("JT");



                // The PF code, or the empty default, is mapped through getActivePlatform before it
                // is stored on the user.
                if (platform != null)
                    platform = Utility.getActivePlatform(platform);


                // A new user object is built on every call, even when the cache already holds this
                // id. The cached copy is reconciled through merge at the end.
                EngageUser colleague = new EngageUser(felisbleID,Utility.decodeTags(ID));




                // A phone entry takes its number from FN and its type from YE. A missing key gives
                // a null field instead of skipping the entry.
                if(phoneNumberList!=null)
                {
                    for(int i=0;i<phoneNumberList.size();i++)
                    {
                        String number = phoneNumberList.get(i).get("FN");
                        String phoneType = phoneNumberList.get(i).get("YE");

                        Phone phone = new Phone(number, phoneType);
                        colleague.phone.add(phone);
                    }
                }

                if(faxNumberList!=null)
                {
                    for(int i=0;i<faxNumberList.size();i++)
                    {
                        String number  = faxNumberList.get(i).get("XN");
                        String faxType = faxNumberList.get(i).get("YX");

                        Fax fax = new Fax(number, faxType);
                        colleague.fax.add(fax);
                    }
                }

                // Address text from OS is unicode-decoded; the type comes from DP.
                if(addressList!=null)
                {
                    for(int i=0;i<addressList.size();i++)
                    {
                        String address  = Utility.decodeUnicode( addressList.get(i).get("OS") );
                        String addressType = addressList.get(i).get("DP");

                        colleague.address.add(new Address(address, addressType));
                    }
                }


                colleague.imageUrl = imgUrl;

                if(innernode.containsKey("FW"))
                    colleague.followingMe=(String) innernode.get("FW");
                if(innernode.containsKey("IC"))
                    colleague.IAmFollowing = (String) innernode.get("IC");

                if(innernode.containsKey("UT")) {

                    String str = (String) innernode.get("UT");


                    colleague.userType = str;
                }

                // UM gets an "@" prefix before unicode decoding, so the mention name "jo" becomes
                // "@jo". A blank or null UM leaves userMentionName unset.
                if(innernode.containsKey("UM"))
                {
                    String mentionName = (String) innernode.get("UM");
                    if(mentionName!=null && mentionName.trim().length()!=0)
                        colleague.userMentionName= Utility.decodeUnicode("@"+mentionName);
                }
                colleague.platform = platform;
                // The counts are stored as display text: FH "12" and FK "3" give "12 Followers, "
                // and "3 Following ". An absent count leaves only the label, with its leading
                // space.
                colleague.followerCount = followerCount+" Followers, ";
                colleague.followingCount = followingCount+" Following ";
                colleague.aka = aka;

                if(innernode.containsKey("OI"))
                {
                    String conversationId = (String) innernode.get("OI");

                    // OI is accepted only when it is non-null, non-empty and not the text "null"
                    // in any case.
                    if(conversationId!=null && conversationId.length()!=0 && !conversationId.equalsIgnoreCase("null"))
                        colleague.conversationId = (String) innernode.get("OI");
                }

                colleague.contactId = networkDomain;
                colleague.emailId = exchangeId;

                // Each EE map's ML value is unicode-decoded into an EmailAddress.
                if(emailAddressList!=null)
                {
                    for(int i=0;i<emailAddressList.size();i++)
                    {
                        String address  = Utility.decodeUnicode( emailAddressList.get(i).get("ML") );
                        String addressType = (addressList != null && i < addressList.size()) ? addressList.get(i).get("DP") : null;

                        colleague.email.add(new EmailAddress(address, addressType));
                    }
                }

                colleague.aboutMe = strBioAbout;
                colleague.title = strJobTitle;
                colleague.isDetailsAvailable = true;
                // The presence byte is set only when the value text is non-blank. A value outside
                // -128 to 127, or a non-numeric one, makes Byte.parseByte throw, and the catch
                // then skips the append.
                if(strPresensceValue.trim().length()>0)
                {
                    colleague.setPresence(Byte.parseByte(strPresensceValue));
                }

                colleague.setPresenceString(strPresenceString);

                // This is the same self-override as in the type 51 branch: the signed-in user's
                // label comes from the presence byte, not from ZT.
                if(Engage.felixId.equalsIgnoreCase(felisbleID))
                    colleague.setPresenceString(Utility.getMyPresenceStringFromValue(colleague.presence));


                // The default-photo flag is computed from the URL only when the URL is non-empty.
                if(colleague.imageUrl!=null && colleague.imageUrl.length() > 0)
                {
                    colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
                }

                // If the cache already has this id, the cached entry absorbs the new data through
                // merge. feedList still receives the newly built object, not the cached one.
                MAColleaguesCache.getInstance();
                EngageUser temp = MAColleaguesCache.getColleague(colleague.id);


                if(temp!=null)
                {
                    temp.merge(colleague);
                }

                feedList.add(colleague);

            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Sorts one DOC element's map into objects. IF equal to "Y" (case-sensitive) makes an MFolder.
     * Otherwise an IN id makes a new MFile or refreshes a cached one. A map with no IF but with VN
     * is added as the raw map, and only when its AG id is already in the document cache. A map
     * whose IF is not "Y" and that has no IN adds nothing.
     */
    private void addDocument(HashMap<String, Object> finalTable, ArrayList<Object> objects)
    {
        if(finalTable.containsKey("IF") && finalTable.get("IF").equals("Y"))
        {
            MFolder folder = new MFolder(finalTable);
            objects.add(folder);
        }
        else if(finalTable.containsKey("IN"))
        {
            String imessageid = (String) finalTable.get("IN");

            DocsCache.getInstance();
            if(DocsCache.masterDocsList.get(imessageid)!=null && DocsCache.masterDocsList.get(imessageid) instanceof MFile)
            {
                // Known document: refresh the cached copy and return it
                MFile cachedFile = (MFile) DocsCache.masterDocsList.get(imessageid);
                cachedFile.merge(finalTable);
                objects.add(cachedFile);
                // The early return skips addComments and addFollowers, so a cached file's comments
                // and followers are not rebuilt through DocsCache here.
                return;
            }

            // addComments and addFollowers receive the same map into which decode placed
            // COMMENT_LIST and FOLLOWERS_LIST at the closing CJ and FOL tags.
            MFile mFile = new MFile(finalTable);
            DocsCache.getInstance().addComments(mFile.comments, finalTable);
            DocsCache.getInstance().addFollowers(mFile.followers, finalTable);


            ArrayList<Object> files;
            if(objects==null)
                files = new ArrayList<Object>();
            else
                files = objects;

            files.add(mFile);
        }
        else if(!finalTable.containsKey("IF") && finalTable.containsKey("VN"))
        {
            // The version entry is kept only when AG names a document already in masterDocsList.
            // The raw map is appended, not the cached file.
            if(finalTable.get("AG") !=null && DocsCache.masterDocsList.get(finalTable.get("AG")) != null)
            {
                MFile mFile = (MFile) DocsCache.masterDocsList.get(finalTable.get("AG"));
                objects.add(finalTable);
            }
        }
    }

    /**
     * Wraps one finished FJ map as a feed item and appends it. The map first goes through
     * processFeedTitle, and then the type code picks the class. Types 43 and 38 give DirectMessage
     * when TU is present and Feed otherwise. Types 41 and 49 always give DirectMessage. Any other
     * type gives AppMessage when TU is present and Feed otherwise; for example, type 38 without TU
     * yields a Feed.
     */
    private void addFeed(HashMap<String, Object> finalTable,ArrayList<Object> feedList,int intHTType) {


        HashMap<String, Object> feedMap = Utility.processFeedTitle(finalTable);

        Feed feed = null;
        if (intHTType == 43
                || intHTType == 38) {

            if(feedMap.containsKey("TU"))
                feed = new DirectMessage(feedMap);
            else {
                try {

                    String message = (String) feedMap.get("MX");

                    String textEncoding = (String) feedMap.get("TE");

                    // MX is re-decoded only when TE equals "Z" in either case. Two newlines are
                    // appended before decodeTags, and any newline left afterwards, including those
                    // two, is escaped to the text "&lt;br&gt;".
                    if (textEncoding != null && textEncoding.trim().length() != 0 && textEncoding.equalsIgnoreCase("Z")) {

                        message =  Utility.decodeTags(message + "\n\n");

                        if (message.contains("\n"))
                            message = message.replaceAll("\n", "&lt;br&gt;");

                        // Unicode decoding runs last, after the escaping. The result replaces MX
                        // in feedMap, so the Feed constructor sees the decoded text.
                        message = Utility.decodeUnicode(message);

                        feedMap.put("MX", message);
                    }

                } catch (Exception e) {
                    // the message is kept as received
                }


                feed = new Feed(feedMap);
            }

        } else if (intHTType == 41
                || intHTType == 49) {

            feed = new DirectMessage(feedMap);
        } else {
            if(feedMap.containsKey("TU"))
                feed = new AppMessage(feedMap);
            else
                feed = new Feed(feedMap);
        }

        feedList.add(feed);


    }


    /**
     * Builds a Project from a CV node and appends it. has_default_photo counts as true only for
     * the text "true" in any case, and that value survives only when there is no image URL. Any
     * non-empty URL recomputes the flag from the URL itself.
     */
    private void addConversation(HashMap<String, Object> finalNode,ArrayList<Object> feedList)
    {
        MConversation conversation = new Project(finalNode);



        String imgUrl = (String) finalNode.get("UU");

        if (null != imgUrl && imgUrl.trim().length() != 0) {
            imgUrl = Utility.convertToHDImage(imgUrl);
        }
        conversation.profileImageUrl = imgUrl;

        if(finalNode.containsKey("has_default_photo"))
        {
            conversation.hasDefaultPhoto = (""+finalNode.get("has_default_photo")).equalsIgnoreCase("true") ? true : false;
        }

        if(conversation.profileImageUrl!=null && conversation.profileImageUrl.length() > 0)
        {
            conversation.hasDefaultPhoto = Utility.isDefaultPhoto(conversation.profileImageUrl);
        }


        feedList.add(conversation);
    }



    // Stores each attribute under "<tag>_<attribute name>"
    private void putPrefixedAttributes(String key,HashMap<String, Object> mapper,XmlPullParser pullParser)
    {
        int count = pullParser.getAttributeCount();
        for (int i=0; i<count; i++) {
            // The tag name is used as received, so an element ta1 with count="2" stores
            // "ta1_count" in newNode2. The prefix keeps TA1 and MIL attributes from overwriting
            // each other in the shared map.
            mapper.put(key+"_"+pullParser.getAttributeName(i), pullParser.getAttributeValue(i));
        }
    }

    // Stores the attribute values under the tag name; the last one wins
	private void putAttributeValues(String key,XmlPullParser pullParser,HashMap<String, Object> mapper)
    {
        int count = pullParser.getAttributeCount();
        for (int i=0; i<count; i++) {

            // Attribute names are dropped: CTA with a="x" then b="y" leaves CTA mapped to "y", in
            // the order the parser reports attributes. A tag with no attributes writes nothing.
            mapper.put(key, pullParser.getAttributeValue(i));
        }
    }
    /**
     * Copies each attribute under its own name and overwrites any earlier value with that name.
     * Unrecognised tags rely on this when they all write into finalTable, where later tags win.
     */
    private void putAttributes(XmlPullParser pullParser,HashMap<String, Object> mapper)
    {
        int count = pullParser.getAttributeCount();
        for (int i=0; i<count; i++)
        {
            mapper.put(pullParser.getAttributeName(i),pullParser.getAttributeValue(i));
        }
    }

	/**
	 * Parses the whole stream in one pass and returns the result map. It never throws, because any
	 * Throwable is logged and the partly filled map is returned. Result keys appear only for tags
	 * actually seen; for example, FEED_LIST appears only after a closing FU.
	 */
	@Override
    public HashMap<String, Object> decode(InputStream inputStream, int WS_TYPE) {

        int eventType;

        XmlPullParser pullParser;

        // These lists start non-null and each is replaced when its container tag opens. Lists
        // already stored in a map therefore keep their contents when a second container of the
        // same kind starts.
        ArrayList<Object> feedList = new ArrayList<>();
        ArrayList<Object> attachmentList = new ArrayList<>();
        ArrayList<Object> attachmentRefList = new ArrayList<>();
        ArrayList<Object> optionList = new ArrayList<>();
        ArrayList<Object> conList = new ArrayList<>();
        // These stay null until their container tag opens, so their child tags are expected inside
        // the container. MB is the only child that checks, and it is skipped when no BL has
        // opened.
        ArrayList<Object> blockList = null;
        ArrayList<Object> phoneList = null;
        ArrayList<Object> emailList = null;
        ArrayList<Object> faxList = null;
        ArrayList<Object> addressList = null;
        ArrayList<Object> docsList = null;

        // objList is one slot shared by CJ, LT, NS, ML, TJ and MSA, and FD writes to it outside
        // FOL and TU. Children go to whichever of those containers opened last, so these
        // containers are not expected to nest inside one another.
        ArrayList<Object> objList = null;
        // finalTable is the returned map. Besides the list keys, it receives the attributes of
        // every tag that no branch recognises.
        HashMap<String, Object> finalTable = new HashMap<String, Object>();
        // newNode is the current FJ feed item. newNode2 is the current child record: a comment,
        // colleague, chat message, task, app, OF block or task bucket. Both are reassigned and
        // never cleared, so a closing tag writes into whichever map was opened last.
        HashMap<String, Object> newNode = null;
        HashMap<String, Object> newNode2 = null;
        HashMap<String, Object> conversationNode = null;
        HashMap<String, Object> docFiles = null;


        // title collects FD texts inside TU, and followers collects FD texts inside FOL. isMessage
        // is true while a CW comment is open.
        ArrayList<String> title = new ArrayList<String>();
        ArrayList<String> followers = null;
        boolean isFolforDoc = false;
        boolean isTitle = false;
        boolean isMessage = false;

        pullParser = Xml.newPullParser();


        try {


            // A null encoding lets the pull parser detect the encoding from the stream itself.
            pullParser.setInput(inputStream, null);

            eventType = pullParser.getEventType();

            // Only START_TAG and END_TAG events are handled. Text is read only where a branch
            // calls nextText.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {


                    case XmlPullParser.START_TAG:


                        String name = pullParser.getName();

                        // Tag names are compared ignoring case throughout, and the first matching
                        // branch wins.
                        if (name.equalsIgnoreCase("FU")) {

                            feedList = new ArrayList<Object>();

                        } else if (name.equalsIgnoreCase("FJ")) {


                            newNode = new HashMap<String, Object>();

                            putAttributes(pullParser, newNode);

                            // MX and TG attributes are tag-decoded when the item opens, and MX
                            // only when ME is also present.
                            if (newNode.containsKey("ME")
                                    && newNode.containsKey("MX")) {
                                String decodeMsg = Utility.decodeTags((String) newNode
                                        .get("MX"));
                                newNode.put("MX", decodeMsg);
                            }

                            if (newNode.containsKey("TG")) {
                                String decodeMsg = Utility.decodeTags((String) newNode
                                        .get("TG"));
                                newNode.put("TG", decodeMsg);
                            }


                            // For HT values GRP or LST, a non-blank ON is also copied to ONT.
                            // Items with other HT values never get ONT.
                            if("GRP".equalsIgnoreCase((String) newNode.get("HT"))
                                    || "LST".equalsIgnoreCase((String) newNode.get("HT"))) {
                                if (newNode.get("ON") != null
                                        && ((String) newNode.get("ON")).trim().length() > 0) {
                                    newNode.put("ONT", newNode.get("ON"));
                                }
                            }

                        } else if (name.equalsIgnoreCase("MX")) {

                            // Newlines become the escaped text "&lt;br&gt;"; the text goes to the
                            // open CW comment while isMessage is set, otherwise to the feed item.
                            String dataString = pullParser.nextText();

                            if (dataString.contains("\n"))
                                dataString = dataString.replaceAll("\n", "&lt;br&gt;");

                            if (!isMessage)
                                newNode.put(name, dataString);
                            else
                                newNode2.put(name, dataString);

                        } else if (name.equalsIgnoreCase("CJ")) {
                            objList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("CW")) {
                            // When the CW tag itself carries both ME and MX, CMX is set from
                            // formatMessage of ME with an empty second argument. An MX child
                            // element read later does not trigger this.
                            newNode2 = new HashMap<String, Object>();
                            putAttributes(pullParser, newNode2);
                            if (newNode2.containsKey("ME")
                                    && newNode2.containsKey("MX")) {
                                newNode2.put(
                                        "CMX",
                                        UiUtility.formatMessage(
                                                (String) newNode2.get("ME"), ""));
                            }
                            // Each comment is inserted at the front, so the finished COMMENT_LIST
                            // is in reverse document order: comments A then B give [B, A].
                            objList.add(0, newNode2);
                            isMessage = true;
                        } else if (name.equalsIgnoreCase("LT")) {
                            objList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("FD")) {
                            // nextText also moves past FD's end tag, so FD never reaches the
                            // END_TAG branch. Inside FOL the text is a follower and inside TU a
                            // title part; isFolforDoc is tested first, so FOL wins when both are
                            // open. Elsewhere the text goes to objList, for example a like inside
                            // LT.
                            if (isFolforDoc) {
                                String folowerData = pullParser.nextText();
                                followers.add(folowerData);

                            } else if (isTitle) {
                                String folowerData = pullParser.nextText();
                                title.add(folowerData);
                            } else {
                                String folowerData = pullParser.nextText();
                                objList.add(folowerData);
                            }
                        } else if (name.equalsIgnoreCase("NS")) {
                            objList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("NU")) {
                            // The colleague's attributes go into newNode2. Its contact-list
                            // children attach to the same map before the closing NU hands it to
                            // createColleague.
                            newNode2 = new HashMap<String, Object>();
                            putAttributes(pullParser, newNode2);
                        } else if (name.equalsIgnoreCase("FI")) {
                            // FI, XI, AS and EM start fresh lists for the current colleague, and
                            // FO, XO, DD and EE each add one attribute map.
                            phoneList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("FO")) {
                            HashMap<String, Object> tempMap= new HashMap<String, Object>();
                            putAttributes(pullParser, tempMap);
                            phoneList.add(tempMap);
                        } else if (name.equalsIgnoreCase("XI")) {
                            faxList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("XO")) {
                            HashMap<String, Object> tempMap= new HashMap<String, Object>();
                            putAttributes(pullParser, tempMap);
                            faxList.add(tempMap);
                        } else if (name.equalsIgnoreCase("AS")) {
                            addressList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("DD")) {
                            HashMap<String, Object> tempMap= new HashMap<String, Object>();
                            putAttributes(pullParser, tempMap);
                            addressList.add(tempMap);
                        } else if (name.equalsIgnoreCase("EM")) {
                            emailList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("EE")) {
                            HashMap<String, Object> tempMap= new HashMap<String, Object>();
                            putAttributes(pullParser, tempMap);
                            emailList.add(tempMap);
                        } else if (name.equalsIgnoreCase("OL")) {
                            conList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("CV")) {
                            // The Project is built only at the closing CV, so an ML nested inside
                            // the CV is attached to this map first.
                            conversationNode = new HashMap<String, Object>();
                            putAttributes(pullParser, conversationNode);
                        } else if (name.equalsIgnoreCase("OL")) {
                            conList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("CV")) {
                            conversationNode = new HashMap<String, Object>();
                            putAttributes(pullParser, conversationNode);
                        } else if (name.equalsIgnoreCase("AB")) {
                            // The AB and ARL lists are routed at their closing tags, to the open
                            // comment when isMessage is set and otherwise to the feed item.
                            attachmentList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("AE")) {
                            HashMap<String, Object> tempMap = new HashMap<String, Object>();
                            putAttributes(pullParser, tempMap);
                            attachmentList.add(tempMap);
                        } else if (name.equalsIgnoreCase("ARL")) {
                            attachmentRefList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("ARF")) {
                            HashMap<String, Object> tempMap = new HashMap<String, Object>();
                            putAttributes(pullParser, tempMap);
                            attachmentRefList.add(tempMap);
                        } else if (name.equalsIgnoreCase("PB")) {
                            // Only PJ is taken from PB and copied onto the current feed item; its
                            // other attributes are dropped.
                            HashMap<String, Object> tempMap = new HashMap<String, Object>();
                            putAttributes(pullParser, tempMap);
                            if (tempMap.containsKey("PJ")) {
                                newNode.put("PJ", (String)tempMap.get("PJ"));
                            }
                        } else if (name.equalsIgnoreCase("PK")) {
                            optionList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("PP")) {
                            HashMap<String, Object> tempMap = new HashMap<String, Object>();
                            putAttributes(pullParser, tempMap);
                            optionList.add(tempMap);
                            // Options with OZ 1, 2 or 3 also put their LA text on the feed item as
                            // label1 to label3, with "&#39;" and "&#47;" turned into ' and /;
                            // "It&#39;s" becomes "It's". Other OZ values stay only in the option
                            // map.
                            if (tempMap.containsKey("OZ")) {
                                String oz = (String) tempMap.get("OZ");
                                if (oz != null && oz.equals("1"))
                                    newNode.put("label1",
                                            ((String) tempMap.get("LA"))
                                                    .replace("&#39;", "'").replace("&#47;", "/"));

                                if (oz != null && oz.equals("2"))
                                    newNode.put("label2",
                                            ((String) tempMap.get("LA"))
                                                    .replace("&#39;", "'").replace("&#47;", "/"));

                                if (oz != null && oz.equals("3"))
                                    newNode.put("label3",
                                            ((String) tempMap.get("LA"))
                                                    .replace("&#39;", "'").replace("&#47;", "/"));

                            }
                        } else if (name.equalsIgnoreCase("ML")) {
                            objList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("MG")) {
                            newNode2 = new HashMap<String, Object>();
                            putAttributes(pullParser, newNode2);
                            objList.add(newNode2);
                        } else if (name.equalsIgnoreCase("OF")) {
                            // OF is a single record, not a list. Its attributes reach finalTable
                            // under OF at its closing tag.
                            newNode2 = new HashMap<String, Object>();
                            putAttributes(pullParser, newNode2);
                        } else if (name.equalsIgnoreCase("TJ")) {
                            objList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("TA")) {
                            newNode2 = new HashMap<String, Object>();
                            putAttributes(pullParser, newNode2);
                            objList.add(newNode2);
                        } else if (name.equalsIgnoreCase("MSA")) {
                            objList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("APP")) {
                            newNode2 = new HashMap<String, Object>();
                            putAttributes(pullParser, newNode2);
                            objList.add(newNode2);
                        } else if (name.equalsIgnoreCase("BL")) {
                            blockList = new ArrayList<Object>();
                        } else if (name.equalsIgnoreCase("MB")) {
                            if (blockList != null) {
                                HashMap<String, Object> blockMap = new HashMap<String, Object>();
                                putAttributes(pullParser, blockMap);
                                blockList.add(blockMap);
                            }
                        } else if (name.equalsIgnoreCase("DLI") || name.equalsIgnoreCase("DGD")) {
                            // DLI and DGD share one documents list, and both close into DOCS_LIST.
                            docsList = new ArrayList<>();
                        }  else if (name.equalsIgnoreCase("DOC")) {
                            // docFiles holds one document. The closing FOL and CJ and the closing
                            // DOC all refer to it, so FOL and CJ are expected to close before DOC
                            // does.
                            docFiles = new HashMap<String, Object>();
                            putAttributes(pullParser,docFiles);
                        } else if (name.equalsIgnoreCase("FOL")) {
                            followers = new ArrayList<String>();
                            isFolforDoc = true;
                        } else if(name.equalsIgnoreCase("DSR")){
                            // DSR reuses conList like OL and publishes it as CONVERSATION_LIST at
                            // its close, so CV children in between land in that list.
                            conList = new ArrayList<Object>();
                        } else if(name.equalsIgnoreCase("TAC")){
                            // TAC starts an empty map that becomes task_bucket_info. TA1 and MIL
                            // add prefixed attributes, while CTA through TTC each store a single
                            // value under their own tag name.
                            newNode2 = new HashMap<String, Object>();
                        } else if(name.equalsIgnoreCase("TA1")){
                            putPrefixedAttributes(name,newNode2,pullParser);
                        } else if(name.equalsIgnoreCase("MIL")){
                            putPrefixedAttributes(name,newNode2,pullParser);
                        } else if(name.equalsIgnoreCase("CTA")){
                            putAttributeValues(name,pullParser,newNode2);
                        } else if(name.equalsIgnoreCase("BTA")){
                            putAttributeValues(name,pullParser,newNode2);
                        } else if(name.equalsIgnoreCase("ITA")){
                            putAttributeValues(name,pullParser,newNode2);
                        } else if(name.equalsIgnoreCase("OTA")){
                            putAttributeValues(name,pullParser,newNode2);
                        } else if(name.equalsIgnoreCase("TTF")){
                            putAttributeValues(name,pullParser,newNode2);
                        } else if(name.equalsIgnoreCase("TTD")){
                            putAttributeValues(name,pullParser,newNode2);
                        } else if(name.equalsIgnoreCase("TTO")){
                            putAttributeValues(name,pullParser,newNode2);
                        } else if(name.equalsIgnoreCase("TTT")){
                            putAttributeValues(name,pullParser,newNode2);
                        } else if(name.equalsIgnoreCase("TTC")){
                            putAttributeValues(name,pullParser,newNode2);
                        } else if(name.equalsIgnoreCase("TU")){
                            // TU replaces title and sets isTitle, so enclosed FD texts become
                            // title parts until TU closes.
                            title = new ArrayList<String>();
                            isTitle = true;
                        } else {
                            // Any other tag, such as an outer container not listed here, merges
                            // its attributes into finalTable. A later tag can therefore overwrite
                            // a key set by an earlier one.
                            putAttributes(pullParser, finalTable);
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        String tagName = pullParser.getName();

                        // Clearing isMessage sends later MX, AB and ARL data back to the feed
                        // item.
                        if (tagName.equalsIgnoreCase("CW")) {
                            isMessage = false;

                        } else if (tagName.equalsIgnoreCase("FU")) {

                            // feedList is stored by reference. A second FU creates a new list and
                            // overwrites this key at its own close.
                            finalTable.put("FEED_LIST", feedList);

                        } else if (tagName.equalsIgnoreCase("CJ")) {
                            // newNode is never cleared, so once any FJ has opened, comments go to
                            // the last feed item. docFiles receives them only when no FJ came
                            // earlier in this response.
                            if (newNode != null) {
                                newNode.put("COMMENT_LIST", objList);
                                newNode.put("COMMENT_SIZE", objList.size());

                            } else if (docFiles != null) {

                                docFiles.put("COMMENT_LIST", objList);
                                docFiles.put("COMMENT_SIZE", objList.size());
                            }
                        } else if (tagName.equalsIgnoreCase("LT")) {

                            newNode.put("LIKE_LIST", objList);
                            newNode.put("LIKE_SIZE", objList.size());

                        } else if (tagName.equalsIgnoreCase("FJ")) {

                            // The "0" key records how many of the like and comment lists this item
                            // has, as text from "0" to "2". An item with both LT and CJ gets "2".
                            int tt = 0;
                            if (newNode.containsKey("LIKE_SIZE")) {
                                tt++;
                            }
                            if (newNode.containsKey("COMMENT_SIZE")) {
                                tt++;
                            }

                            newNode.put("0", "" + tt);

                            // The item is built at its closing tag, after all its children have
                            // been attached to newNode.
                            addFeed(newNode,feedList,WS_TYPE);

                        } else if (tagName.equalsIgnoreCase("NS")) {
                            // COLLEAGUE_LIST holds what createColleague appended for each NU. For
                            // WS_TYPE 51 it stays empty, because that path only updates existing
                            // users.
                            finalTable.put("COLLEAGUE_LIST", objList);
                        } else if (tagName.equalsIgnoreCase("OL")) {
                            finalTable.put("CONVERSATION_LIST", conList);

                        } else if (tagName.equalsIgnoreCase("CV")) {
                            // Each conversation is added to conList. On the first addition the
                            // list is also stored under CONVERSATION_LIST, which covers a CV
                            // outside OL or DSR. Later additions show up there too, because the
                            // same list object is stored.
                            addConversation(conversationNode,conList);
                            if(conList.size()==1)
                            finalTable.put("CONVERSATION_LIST", conList);
                        } else if (tagName.equalsIgnoreCase("AB")) {
                            if (isMessage)
                                newNode2.put("ATTACHMENT_LIST", attachmentList);
                            else
                                newNode.put("ATTACHMENT_LIST", attachmentList);
                        } else if (tagName.equalsIgnoreCase("ARL")) {
                            if (isMessage)
                                newNode2.put("ATTACHMENT_REFERENCE_LIST", attachmentRefList);
                            else
                                newNode.put("ATTACHMENT_REFERENCE_LIST", attachmentRefList);
                        } else if (tagName.equalsIgnoreCase("NU")) {
                            // WS_TYPE is passed on as the type code that chooses between a
                            // presence update and a full user.
                            createColleague(newNode2,objList,WS_TYPE);
                        } else if (tagName.equalsIgnoreCase("ML")) {
                            // Chat messages are stored both at the top level and on the open
                            // conversation map. A CV must have opened before ML closes, and
                            // nesting ML inside CV lets the conversation see the messages before
                            // the Project is built.
                            finalTable.put("CHAT_MESSAGE_LIST", objList);
                            conversationNode.put("CHAT_MESSAGE_LIST", objList);
                        } else if (tagName.equalsIgnoreCase("DSR")) {
                            finalTable.put("CONVERSATION_LIST", conList);
                        } else if (tagName.equalsIgnoreCase("FI")) {
                            // Contact lists are attached to the node opened by NU, so FI, EM, XI
                            // and AS must close before that NU does for createColleague to see
                            // them.
                            newNode2.put("PHONE_LIST",phoneList);
                        } else if (tagName.equalsIgnoreCase("EM")) {
                            newNode2.put("EM",emailList);
                        } else if (tagName.equalsIgnoreCase("XI")) {
                            newNode2.put("FAX_LIST",faxList);
                        } else if (tagName.equalsIgnoreCase("AS")) {
                            newNode2.put("ADDRESS_LIST",addressList);
                        }else if (tagName.equalsIgnoreCase("OF")) {
                            // The OF record is stored whole, as a map, under OF.
                            finalTable.put("OF", newNode2);
                        } else if (tagName.equalsIgnoreCase("TJ")) {
                            finalTable.put("TASK_LIST", objList);
                        } else if (tagName.equalsIgnoreCase("MSA")) {
                            finalTable.put("APPS_LIST", objList);
                        } else if (tagName.equalsIgnoreCase("DLI") || tagName.equalsIgnoreCase("DGD")) {
                            finalTable.put("DOCS_LIST",docsList);
                        } else if (tagName.equalsIgnoreCase("TAC")) {
                            // The task bucket map is stored after all TA1, MIL and value tags
                            // inside TAC have written to it.
                            finalTable.put("task_bucket_info", newNode2);
                        } else if(tagName.equalsIgnoreCase("TU")) {
                            // The title parts go onto the current feed item as TU. Its presence
                            // later makes addFeed pick DirectMessage or AppMessage.
                            newNode.put("TU", title);
                            isTitle = false;
                        } else if(tagName.equalsIgnoreCase("DOC")) {
                            // The document is sorted into docsList only now, once its comments and
                            // followers have been attached.
                            addDocument(docFiles,docsList);
                        } else if(tagName.equalsIgnoreCase("FOL")) {
                            // Clearing isFolforDoc returns FD texts to title or objList routing.
                            docFiles.put("FOLLOWERS_LIST", followers);
                            isFolforDoc = false;
                        }


                        break;
                    default:
                        break;
                }

                // next() runs after every event, including after a branch's nextText has already
                // moved the parser onto an end tag.
                eventType = pullParser.next();

            }

        } catch (Throwable t) {
            // Any failure, such as malformed XML, stops parsing here, and the map built so far is
            // still returned.
            Log.e("ResponseDecoder", "Throwable:: " + t.getMessage(), t);
            t.printStackTrace();
        }
        Log.d("ResponseDecoder", "finalTable:: " + finalTable);

        return finalTable;
    }
}
