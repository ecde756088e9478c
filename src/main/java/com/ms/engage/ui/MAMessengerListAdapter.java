/*
 * Shows each conversation, group or one-to-one, as a list row with its name, a preview of the last
 * message, a delivery mark, the time, unread and mute marks, an avatar and a presence dot, and
 * filters the rows by name. Two vectors hold the data: allConversations is what the filter
 * searches and conversations is what is shown. The constructor and setData point both fields at
 * one copy, and publishResults later swaps only the shown one. getView reads each row through
 * getItem and then calls processView, which uses findOtherUser and updatePresenceIcon to pick the
 * avatar and the dot.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Vector;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;

public class MAMessengerListAdapter extends BaseAdapter implements
		Filterable {
	
	/**
	 * Source list for MessageFilter. After the constructor or setData it is the same Vector object
	 * as conversations.
	 */
	private Vector allConversations;
	/**
	 * List the rows are drawn from. getCount and getItem read it, and publishResults replaces it
	 * with a hit list or with allConversations.
	 */
	private Vector conversations;
    /**
     * The context is held softly. Every resource, preference and inflater lookup in this adapter
     * goes through contextRef.get().
     */
    private SoftReference<Context> contextRef;
    /**
     * Caches a row's child views. It is stored as the row's tag so that a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        SimpleDraweeView profileImage;
        ImageView ackImage;
        TextView nameText;
        TextView messageText;
        ImageView pushImage;
        TextView messageTimeText;
        ImageView presenceImage, muteImage;
    }
    
    public MAMessengerListAdapter(Context context, Vector conversations) {
        contextRef = new SoftReference<>(context);
        this.conversations = new Vector();
        // The argument must not be null. Its elements are copied, so later changes to the caller's
        // Vector do not reach the adapter.
        this.conversations.addAll(conversations);
        this.allConversations = new Vector();
        // From here both fields refer to one Vector, so the filter searches exactly what is shown
        // until a filter result replaces conversations.
        this.allConversations = this.conversations;
    }

    // clear up everything
    public void clear() {
        // Afterwards getCount returns 0 and getItem returns null. Because messageFilter is null,
        // the next getFilter call builds a new filter.
        contextRef.clear();
        contextRef = null;
        conversations = null; 
        messageFilter = null;
        allConversations = null;
    }
    
    /**
     * Updates the status presence icon as per the input. If the current user
     * is offline then all other users would be offline irrespective of their
     * actual presence. Otherwise, the presence of the other users is checked
     * and the presence icon for that particular status is displayed.
     * 
     * @param user
     *            User object whose presence status needs to be checked
     * @param iv
     *            Presence icon on the list row
     */
    private void updatePresenceIcon(EngageUser user, ImageView iv) {
        // A missing preference reads as "Offline", so without a stored self status every dot shows
        // offline.
        String selfStatus = PulsePreferencesUtility.INSTANCE.get(contextRef.get()).getString("self_presence", "Offline");

        String status = user.presenceStr;
        iv.setVisibility(View.VISIBLE);

        if (!selfStatus.equalsIgnoreCase("Offline")) { // if logged in user is
                                                       // not offline
            iv.setImageResource(UiUtility.getPresenceStatusIcon(user));

            // status must not be null. A mobile status overrides the icon chosen above and also
            // writes presence 3 into the passed user object.
            if ((status.length() != 0 && status.equalsIgnoreCase("On mobile"))
                    || status.equalsIgnoreCase("Online on mobile")) {
                iv.setImageResource(R.drawable.onmobile_bullet);
                user.presence = 3;
            }
        } else {
            // While the own status is offline, the user's real presence is never checked.
            iv.setImageResource(R.drawable.offline_bullet);
        }

    }

    /**
     * A null value passes through. Other text is HTML-encoded so that characters such as < or & in
     * a name or message stay literal when concatenated into the markup given to fromHtml.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    @Override
    public int getCount() { // return size of the list

        // Returns 0 after clear().
        return conversations != null ? conversations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        
        // A position at or past the end returns null instead of throwing. getView handles a null
        // item by blanking the row.
        return conversations != null && position < conversations.size() ? conversations
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever the list is filtered or replaced.
        // An out-of-range position gives 0.
        return conversations != null && position < conversations.size() ? position : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	
    	 ViewHolder holder;

         // A row is inflated only when the list gives no recycled view. Otherwise its ViewHolder
         // comes back from the tag.
         if (view == null) {
        	 
        	 LayoutInflater inflater = (LayoutInflater) contextRef.get()
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	 
        	 holder = new ViewHolder();
        	 
        	 // Inflating with the parent but attach set to false lets the parent's layout
        	 // parameters apply without adding the row twice.
        	 view = inflater.inflate(contextRef.get().getResources()
                     .getLayout(R.layout.messenger_list_item), parent, false);
        	 
        	 holder.nameText = view.findViewById(R.id.name_txt);
        	 holder.messageText = view.findViewById(R.id.msg_txt);
        	 holder.profileImage = view.findViewById(R.id.profile_img);
        	 holder.messageTimeText = view.findViewById(R.id.msg_time_txt);
        	 holder.ackImage = view.findViewById(R.id.ack_img);
        	 holder.presenceImage = view.findViewById(R.id.presence_bottom_imageview);
        	 holder.muteImage = view.findViewById(R.id.mute_img);
        	 holder.pushImage = view.findViewById(R.id.push_img);

        	 view.setTag(holder);
         } else {

             holder = (ViewHolder) view.getTag();
         }

         // Each view below is set in both branches of every check, because a recycled row still
         // carries the previous conversation's values.
         MConversation conversation = (MConversation) getItem(position);
         
         if (conversation != null) {
        	 
        	 holder.nameText.setText(conversation.name);
         } else {
        	 
        	 holder.nameText.setText("");
         }  

         if (conversation != null && conversation.lastMessage != null) {
        	 
        	 holder.messageText.setVisibility(View.VISIBLE);
        	 // When the decoded text is empty, an attachment's file name can stand in as the
        	 // preview. This path casts lastMessage to EngageMMessage.
        	 String msgAfterAppendingEmojies =  Utility.decodeTags(conversation.lastMessage.toString());
        	 if(msgAfterAppendingEmojies == null || msgAfterAppendingEmojies.trim().length() == 0) {
        		 MMessage message = conversation.lastMessage;
        		 if(((EngageMMessage)message).mfile != null) {
        			 // The file name is shown when the message needs no acknowledgement (type 0)
        			 // or has already been acknowledged. For example, with ack type 1 and
        			 // haveIAcked false, the text is decoded again instead.
        			 if(message.messageAckType != 0 && message.haveIAcked == true) {
        				 msgAfterAppendingEmojies = ((EngageMMessage)message).mfile.name;
        			 }else if(message.messageAckType == 0) {
        				 msgAfterAppendingEmojies = ((EngageMMessage)message).mfile.name;
        			 }else{
            			 msgAfterAppendingEmojies =  Utility.decodeTags(message.toString());
            		 }
        		 }
        	 }
        	 
      		if (conversation.isGroup) {
        		// The sender name is decoded. A null result or the literal text "null" becomes "",
        		// and then no name prefix is shown.
        		String sender = Utility.decodeTags(conversation.lastMessage.fromUserName) == null || Utility.decodeTags(conversation.lastMessage.fromUserName).equals("null") ? "" : Utility.decodeTags(conversation.lastMessage.fromUserName); 
        		
        		if (sender.length() != 0) {
        			
        			// Only the first word is kept. For example, "Ann Smith" gives "Ann" and "Ann"
        			// stays "Ann".
        			String firstName = sender.indexOf(" ")!= -1?sender.substring(0, sender.indexOf(" ")):sender;
        			// Builds "<b>Ann</b>: " followed by the grey preview. Both parts go through
        			// escapeHtml, so only the tags added here act as markup.
        			holder.messageText.setText(KUtility.INSTANCE.fromHtml("<b>" + escapeHtml(firstName) + "</b>" + ":" + " " + "<font color='" + contextRef.get().getResources().getColor(R.color.grey) + "'>" + escapeHtml(msgAfterAppendingEmojies) + "</font>"));
        		} else {
        			holder.messageText.setText(KUtility.INSTANCE.fromHtml("<font color='" + contextRef.get().getResources().getColor(R.color.grey) + "'>" + escapeHtml(msgAfterAppendingEmojies) + "</font>"));
        		}
        	} else {
        		holder.messageText.setText(KUtility.INSTANCE.fromHtml("<font color='" + contextRef.get().getResources().getColor(R.color.grey) + "'>" + escapeHtml(msgAfterAppendingEmojies) + "</font>"));
        	}
        	// Delivery marks appear only on one-to-one rows that have a preview.
        	if(msgAfterAppendingEmojies == null || msgAfterAppendingEmojies.trim().length() == 0  || conversation.isGroup) {
        	 
        		holder.ackImage.setVisibility(View.GONE);
        	} else if (conversation.lastMessage.sender != null && conversation.lastMessage.sender.equals(Engage.felixId)) {

        		// A message of type 1 gets no mark.
        		if(conversation.lastMessage.type == 1) {
        			
        			holder.ackImage.setVisibility(View.GONE);
        		} else {
        			
        			EngageMMessage myMessage = (EngageMMessage)conversation.lastMessage;
        			holder.ackImage.setVisibility(View.VISIBLE);
        			// ackStatus 3 maps to delivered, 2 to sent and 1 to failure. Any other value,
        			// 0 included, shows the sending icon.
        			if (myMessage.ackStatus == 3) {
        				
        				Drawable drawable = contextRef.get().getResources().getDrawable(R.drawable.delivered);
        				holder.ackImage.setImageDrawable(drawable);
        				
        			} else if(myMessage.ackStatus == 2) {
        				
        				Drawable drawable = contextRef.get().getResources().getDrawable(R.drawable.sent);
        				holder.ackImage.setImageDrawable(drawable);
        				
        			} else if(myMessage.ackStatus == 1) {
        				
        				Drawable drawable = contextRef.get().getResources().getDrawable(R.drawable.failure);
        				holder.ackImage.setImageDrawable(drawable);
        				
        			} else {
        				
        				Drawable drawable = contextRef.get().getResources().getDrawable(R.drawable.sending);
        				holder.ackImage.setImageDrawable(drawable);
        			}
        		}
        	} else {
        		
        		holder.ackImage.setVisibility(View.GONE);
        	}
         } else {
        	 
        	holder.messageText.setVisibility(View.GONE);
        	holder.ackImage.setVisibility(View.GONE);
         }

         if (conversation != null) {
        	 // A time of 0 is treated as no activity, and the time text is hidden.
        	 if(conversation.getTimeOfLastActivity() != 0) {
        		 holder.messageTimeText.setVisibility(View.VISIBLE);
        		 holder.messageTimeText.setText(TimeUtility.formatActiveAtTime(conversation.getTimeOfLastActivity(), true));
        	 }else {
        		 holder.messageTimeText.setVisibility(View.GONE);
        	 }
        	 
        	 if(conversation.isUnread) {
        		 holder.pushImage.setVisibility(View.VISIBLE);
        	 }else {
        		 // INVISIBLE keeps the unread mark's space, so the row layout does not shift. The
        		 // mute icon uses GONE and collapses.
        		 holder.pushImage.setVisibility(View.INVISIBLE);
        	 }
        	 
        	 if(conversation.isMute) {
        		 holder.muteImage.setVisibility(View.VISIBLE);
        	 }else {
        		 holder.muteImage.setVisibility(View.GONE);
        	 }
        	 
         }else {
        	 holder.messageTimeText.setVisibility(View.GONE);
        	 holder.pushImage.setVisibility(View.INVISIBLE);
        	 holder.muteImage.setVisibility(View.GONE);
         }
        
         // Runs even for a null item. Any exception inside processView is caught there.
         processView(holder.profileImage, conversation, holder.presenceImage);

         return view;
    }

    /*
     * Once objects are modified, notify them
     */
    public void notifyData() {
        // Lets callers refresh the list after changing the data, for example after setData.
        notifyDataSetChanged();
    }

    // Inner class
    public class MessageFilter extends Filter {

        /**
         * Runs on the Filter's worker thread and reads allConversations from there. The query is
         * lowercased and trimmed, and the names are lowercased, so matching ignores case. For
         * example, name "Ann Smith" and query "Smi" give the word "smith", which starts with
         * "smi", so it is a hit.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
        	
        	//convert the result toString
        	String filterString = constraint == null ? "" : constraint.toString().toLowerCase().trim();
        	
        	
        	FilterResults results = new FilterResults();
            //if filtered string is not null & not empty then execute the search functionality
        	if(!TextUtils.isEmpty(filterString.trim())){
        		
            	//declare the temp array to hold search result type
        		Vector hitConversations = new Vector();
        		
        		//search content in lists
                
        		Vector source = allConversations;
        		// Each conversation's name must not be null, or split fails on it.
        		int count =  source.size();
        		for (int i=0; i<count; i++){
        			
        			MConversation searchResult = (MConversation) source.get(i);
        			String obj = searchResult.name;
        			String strList[] = obj.toLowerCase().split(" ");
        			
        			for (int j=0; j < strList.length; j++) {
        				// A query of several words, such as "ann smith", matches the words from j on.
        				if(strList[j].startsWith(filterString) || strList[j].equalsIgnoreCase(filterString)
        						|| TextUtils.join(" ", Arrays.copyOfRange(strList, j, strList.length)).startsWith(filterString)) {
        					// The break adds each conversation at most once, even when several of
        					// its words match.
        					hitConversations.add(searchResult);
        					break;
        				}
        			}
        		}
	        
        		//set the values with search result
        		results.values = hitConversations;
	        } else {
	        	
	        	//user does not type anything, set the values with the original list
	        	results.values = allConversations;
	        }     
        	return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
        	// Runs on the UI thread. A null result keeps the current list. For an empty query the
        	// shown list becomes the allConversations object again.
        	if(results.values != null)
        		conversations = (Vector) results.values;
        	notifyData();
        }

    }
    
    /**
     * A null argument is ignored. Otherwise a new list holding the data replaces the list
     * currently shown, including a filter's hit list if one is showing. Both fields then point at it.
     * The caller must still call notifyData().
     */
    public void setData(Vector data) {
        if (data != null) {
        	if(conversations == null) {
        		conversations = new Vector();
        	}
        	// The new Vector copies the caller's elements, so later changes to data do not show
        	// until setData is called again.
        	conversations = new Vector(data);
        	allConversations = conversations;
        }
    }
    
    /**
     * Created lazily by getFilter and reused, so calls to filter share one Filter instance.
     */
    private MessageFilter messageFilter;
    /*
     * Initialize the filter variable 
     */
	@Override
	public MessageFilter getFilter() {
		
    	if(messageFilter == null) {
    		
    		messageFilter = new MessageFilter();
    	}
    	
    	return messageFilter;
	}
	
	 public void processView(SimpleDraweeView img, MConversation conversation, ImageView presenceImageView) {
	        img.setVisibility(View.VISIBLE);
	        GenericDraweeHierarchy hierarchy;
	        // Shape 2 turns the avatar into a circle, but only when the hierarchy already has
	        // rounding parameters to change.
	        if (Utility.getPhotoShape(contextRef.get()) == 2) {
	            hierarchy = img.getHierarchy();    
	            RoundingParams roundingParams = hierarchy.getRoundingParams();
	            if(roundingParams != null){
	                roundingParams.setRoundAsCircle(true);
	                img.getHierarchy().setRoundingParams(roundingParams);
	            }
	        }

            EngageUser otherUser = null;
            Project project = null;
	        try {
	            // A project has no presence dot. Its placeholder comes from the conversation name,
	            // and its URL loads unless the project is marked as having the default photo. For
	            // example, "my pic.png" loads as "my%20pic.png". Uri.EMPTY leaves only the
	            // placeholder visible.
	            if (conversation instanceof Project) {
	                project = (Project) conversation;
	                
	                String url = project.profileImageUrl;
	                presenceImageView.setVisibility(View.GONE);
	                hierarchy = img.getHierarchy();
	                hierarchy.setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), project));
	                if (!conversation.hasDefaultPhoto) {
	                    if (project.profileImageUrl != null) {
	                        img.setImageURI(Uri.parse(url.replaceAll(" ","%20")));
	                    } else {
	                        img.setImageURI(Uri.EMPTY);
	                    }
	                } else {
	                    img.setImageURI(Uri.EMPTY);
	                }
	            } else {
	            	// Any conversation that is not a Project is cast here. A different type
	            	// throws, and the catch below handles it.
	            	SingleUserConversation singleUserConversation = (SingleUserConversation) conversation;
	            	otherUser = findOtherUser(conversation);
	                if (!singleUserConversation.hasDefaultPhoto) {
	                    String url = singleUserConversation.profileImageUrl;

	                    // With a URL, the other member's own default-photo flag decides whether
	                    // the URL loads, and the placeholder is drawn from that user's name.
	                    if (url != null) {
	                        if (otherUser != null && !otherUser.id.equals(Engage.felixId)) {
	                        	hierarchy = img.getHierarchy();
	        	                hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), otherUser));
	                            if (!otherUser.hasDefaultPhoto) {
	                                if (url != null) {
	                                    img.setImageURI(Uri.parse(url.replaceAll(" ","%20")));
	                                } else {
	                                    img.setImageURI(Uri.EMPTY);
	                                }
	                            } else {
	                                img.setImageURI(Uri.EMPTY);
	                            }
	                        }else if(otherUser == null) {
	                        	url = singleUserConversation.profileImageUrl;
	                        	hierarchy = img.getHierarchy();
	        	                hierarchy.setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), singleUserConversation));
	        	                if (url != null) {
	                                img.setImageURI(Uri.parse(url.replaceAll(" ","%20")));
	                            } else {
	                                img.setImageURI(Uri.EMPTY);
	                            }
	        	            } else {
	                            img.setImageURI(Uri.EMPTY);
	                        }
	                    }else {
	                    	// The conversation has no URL. The members decide the placeholder: the
	                    	// other user's name when one is found, otherwise the conversation
	                    	// name.
	                    	Vector users = conversation.members;
	    		         	if (users == null || users.isEmpty()) {
	    		         		
	    		         		// No members and no URL returns early, showing the conversation
	    		         		// placeholder with no image and no presence dot.
	    		         		hierarchy = img.getHierarchy();
	    		         		hierarchy.setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), singleUserConversation));
	    		         		img.setImageURI(Uri.EMPTY);
	    		         		presenceImageView.setVisibility(View.GONE);
	    		         		return;
	    		         	}
	    		         	
	    		         	if(otherUser != null && !otherUser.id.equals(Engage.felixId)) {
	    		         		hierarchy = img.getHierarchy();
	    		                hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), otherUser));
	    		                if (!otherUser.hasDefaultPhoto) {
	    		                	url = singleUserConversation.profileImageUrl;
	    	                        if (url != null) {
	    	                            img.setImageURI(Uri.parse(url.replaceAll(" ","%20")));
	    	                        } else {
	    	                            img.setImageURI(Uri.EMPTY);
	    	                        }
	    	                    } else {
	    	                        img.setImageURI(Uri.EMPTY);
	    	                    }
    		         		}else {
    		         			url = singleUserConversation.profileImageUrl;
    		         			hierarchy = img.getHierarchy(); 
    		                 	hierarchy.setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), singleUserConversation));
    		                 	if (url != null) {
	                                img.setImageURI(Uri.parse(url.replaceAll(" ","%20")));
	                            } else {
	                                img.setImageURI(Uri.EMPTY);
	                            }
    		         		}
	                    }
	                }
	                else {
                		if (otherUser != null) {
                			
                			hierarchy = img.getHierarchy();
        	                hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), otherUser));
        	                img.setImageURI(Uri.EMPTY);
                    	}else {
                    		hierarchy = img.getHierarchy();
        	                hierarchy.setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), singleUserConversation));
        	                img.setImageURI(Uri.EMPTY);
                    	}
	                }
	                // The presence dot is updated only when another member was found. Otherwise it
	                // is hidden.
	                if (otherUser != null) {
	                    updatePresenceIcon((otherUser), presenceImageView);
	                } else {
	                    presenceImageView.setVisibility(View.GONE);
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            if (otherUser != null) {
	            	hierarchy = img.getHierarchy();
	                hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), otherUser));
	                img.setImageURI(Uri.EMPTY);
	            } else if (project != null) {
	            	hierarchy = img.getHierarchy();
	                hierarchy.setPlaceholderImage(Cache.getInstance().getDefaultDrawableFromConvName(contextRef.get(), project));
	                img.setImageURI(Uri.EMPTY);
	            }
	        }

	    }
	 
	 /**
	  * Walks the members in order and takes the first one whose user id is not Engage.felixId.
	  * That user is then fetched again from MAColleaguesCache by id, so the result is whatever the
	  * cache returns for that id. It returns null when there are no members or no member
	  * qualifies.
	  */
	 private EngageUser findOtherUser(MConversation mConversation) {
		  Vector members = mConversation.members;
		  EngageUser user=null;
          if (members == null || members.isEmpty()) {
               return user;
          }
          int isUserPresent = 0;
          for (int index = 0; index < mConversation.members.size(); index++) {
              MMember member = (MMember)mConversation.members.get(index);
              if(member != null && member.user != null && !member.user.id.equals(Engage.felixId)) {
                   user = (EngageUser) member.user;
                   isUserPresent = 1;
                   break;
              }
          }
          if(user != null) {
              user = MAColleaguesCache.getInstance().getColleague(user.id);
          }
          if(user == null && isUserPresent == 2){
              user = Engage.myUser;
          }
          return user;
		
	}
	
}
