/*
 * Describes one pending upload: the object it belongs to, its ids, the gallery items to send, the
 * items removed from it, and a status that moves through the WAITING to CANCEL constants.
 * Attachment lists can be replaced, merged or trimmed, and items are matched by CustomGalleryItem
 * id except in the single-item overloads.
 */
package com.ms.engage.upload;

import com.ms.engage.Cache.CustomGalleryItem;

import java.util.ArrayList;
import java.util.Collection;

public class MAUploadModel {
	public static final int WAITING = -1;
	public static final int PICKED_UP = 0;
	public static final int PROCESSING = 1;
	public static final int SUCCESS = 2;
	public static final int FAILURE = 3;
	public static final int CANCEL = 4;

	/**
	 * Shared counter for ids; each new model takes the current value and then increments it, so
	 * the first model gets 0.
	 */
	public static int autoIncreament;

	public Object modelObj;
	public ArrayList galleryList =	new ArrayList();//CustomGalleryItem... Attachments to be send
	public ArrayList removedList =	new ArrayList();//CustomGalleryItem... Removed through removeAttachment
	public String modelId;
	public String modelType = "";
	public boolean isSendClicked = false;
	public String colleagueIds = "";
	public String feedId;

	public int status = WAITING;
	/**
	 * Set by a field initializer, so both constructors assign it; MAUploadModelQ uses it to tell
	 * models apart.
	 */
	public int id = autoIncreament++;

	public MAUploadModel(Object modelObj, Collection galleryList, String modelId, String modelType, String feedId){

		this.modelObj = modelObj;
		this.galleryList.clear();
		this.galleryList.addAll(galleryList);
		this.modelId = modelId;
		this.modelType = modelType;
		this.feedId = feedId;

	}

	public void removeAttachment(Collection galleryList){
		ArrayList tempAttachment = new ArrayList();
		tempAttachment.addAll(galleryList);
		for (int i = 0; i < tempAttachment.size(); i++) {		
			for(int j=0; j<this.galleryList.size(); j++){
				// A match by id moves the incoming item into removedList and removes it from
				// galleryList through remove(Object), which compares by equals rather than by id.
				if(((CustomGalleryItem)tempAttachment.get(i)).id.equals(((CustomGalleryItem)this.galleryList.get(j)).id)){
					this.removedList.add(((CustomGalleryItem)tempAttachment.get(i)));
					this.galleryList.remove(tempAttachment.get(i));
				}
			}
		}

	}

	/**
	 * Compares by equals, not by id, and does not record the item in removedList.
	 */
	public void removeAttachment(CustomGalleryItem item){
		if(this.galleryList.contains(item)){
			this.galleryList.remove(item);
		}

	}
	public void updateModelAttachmentList(Collection galleryList){
		// When the list already has items, only incoming items whose id is absent are appended;
		// for example ids {a, b} merged with {b, c} give {a, b, c}. An empty list is replaced by a
		// copy of the incoming items.
		if(this.galleryList.size()>0){
			ArrayList tempAttachment = new ArrayList();
			ArrayList addItem  = new ArrayList();
			tempAttachment.addAll(galleryList);
			for (int i = 0; i < tempAttachment.size(); i++) {		
				boolean itemAvailable = false;
				for(int j=0; j<this.galleryList.size(); j++){
					if(((CustomGalleryItem)tempAttachment.get(i)).id.equals(((CustomGalleryItem)this.galleryList.get(j)).id)){
						itemAvailable = true;
						break;
					}
				}
				if(!itemAvailable){
					addItem.add((CustomGalleryItem)tempAttachment.get(i));
				}
			}
			this.galleryList.addAll(addItem);
			tempAttachment.clear();
			addItem.clear();
		}else{
			this.galleryList.clear();
			this.galleryList.addAll(galleryList);
		}

	}
	public void updateModelAttachmentList(CustomGalleryItem item){
		this.galleryList.add(item);
	}
	public MAUploadModel(Object modelObj, CustomGalleryItem galleryList, String modelId, String modelType, String feedId){
		this.modelObj = modelObj;
		this.galleryList.add(galleryList);
		this.modelId = modelId;
		this.modelType = modelType;
		this.feedId = feedId;
	}

}
