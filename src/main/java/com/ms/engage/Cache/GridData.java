/*
 * Holds the app grid in process-wide static state: gridItems is a vector of screens, and each
 * screen is a vector of BaseGridModel items. init must run first, because it creates the two
 * screens that update and the screen-filtered getApps reach by index 0 and 1. The add, insert and
 * set calls check the screen index against the screen count and throw MSException when it is too
 * large, while the lookup methods scan every screen in order. update rebuilds both screens from
 * the current items plus the server lists, then stores each screen from a background thread.
 */
package com.ms.engage.Cache;

import android.content.Context;

import com.ms.engage.utils.Utility;

import java.util.Vector;

import ms.imfusion.exception.MSException;
import ms.imfusion.model.BaseGridModel;

public class GridData
{
	
	public static int defaultScreen = 1;
	
	/**
	 * Grid items, held as one vector of apps per screen.
	 * init() creates two screens.
	 */
	public static Vector gridItems = new Vector();
	
	public static void init()
	{
		gridItems = new Vector();
		gridItems.add(new Vector());
		gridItems.add(new Vector());
	}

	/**
	 * Add a new entry to grid
	 * This method first check for valid screen position. if not specified screen exist it will throw an exception
	 * @param item object that need to be added
	 * @param position screen position, for ex: 1st screen have value 0
	 * @throws MSException exception in case of indexOutOfBound
	 */
	public static void addGridItem( BaseGridModel item,  int position) throws MSException
	{
		// Only the upper bound is checked. With two screens, position 2 throws MSException with "2
		// > 2", while a negative position reaches Vector.get and throws
		// ArrayIndexOutOfBoundsException.
		if( position < gridItems.size() )
		{
			item.screenNumber = position;
			( (Vector) gridItems.get(position) ).add( item );
		}
		else
			throw new MSException("Given screen position is greater than defined screen size "+position+" > "+gridItems.size());
	}
	public static void addGridItemAt( BaseGridModel item,  int screenNo,int pos) throws MSException
	{
		if( screenNo < gridItems.size() )
		{
			// pos must name an existing slot, so this inserts before that item and shifts the rest
			// right but cannot append. On a screen of 3 items, pos 0 to 2 works and pos 3 throws.
			if(((Vector) gridItems.get(screenNo) ).size() > pos)
			{
				item.screenNumber = screenNo;
				( (Vector) gridItems.get(screenNo) ).insertElementAt(item, pos);
			}
			else
				throw new MSException("Given position is greater than defined grid size "+pos+" > "+((Vector) gridItems.get(screenNo) ).size());
		}
		else
			throw new MSException("Given screen position is greater than defined screen size "+screenNo+" > "+gridItems.size());
	}
	
	public static void setGridItem( BaseGridModel item,  int screenNumber, int position) throws MSException{
		// Only the screen is checked. position goes to setElementAt, which replaces the item in
		// place without shifting and throws ArrayIndexOutOfBoundsException outside 0 to size-1.
		if( screenNumber < gridItems.size() )
		{
			item.screenNumber = screenNumber;		
			( (Vector) gridItems.get(screenNumber) ).setElementAt(item, position);
		}
		else
			throw new MSException("Given screen position is greater than defined screen size "+screenNumber+" > "+gridItems.size());
	}

	public static int getAllSize(){
		int client = 0 ;
		int size = gridItems.size();
		for( int i = 0 ; i < size ; i++ ){
			Vector v = (Vector) gridItems.get( i ) ;
			client = client + v.size();
		}
		return client ;
	}
	/**
	 * Removes the first app with the same name as the given one.
	 */
	public static void removeApp(BaseGridModel baseGridModel){
		int size = gridItems.size();
		for( int i = 0 ; i < size ; i++ ){
			Vector v = (Vector) gridItems.get( i ) ;
			for( int j = 0 ; j < v.size() ; j++){
				// The comparison is called on each stored item's name, so a stored item with a
				// null name throws NullPointerException. The return stops the scan after a single
				// removal.
				if( ((BaseGridModel) v.elementAt(j)).name.equalsIgnoreCase( baseGridModel.name) ){
					v.remove(j) ;
					return ;
				}
			}
		}
	}
	public static Vector getAllApps(int level)
	{
		Vector allApps = new Vector();
		int size = gridItems.size();
		for( int i = 0 ; i < size ; i++ )
		{
			Vector v = (Vector) gridItems.get( i ) ;
			for( int j = 0 ; j < v.size() ; j++)
			{
				BaseGridModel b = (BaseGridModel) v.elementAt(j);
				if(b.level == level)
				{
					allApps.add(b);
				}
			}
		}
		return allApps;
	}
	public static BaseGridModel getTaskModel(){
		int size = gridItems.size();
		for( int i = 0 ; i < size ; i++ ){
			Vector v = (Vector) gridItems.get( i ) ;
			for( int j = 0 ; j < v.size() ; j++){
				BaseGridModel b = (BaseGridModel)v.elementAt(j);
				// Scans from screen 0, so the first match on the lowest screen wins; returns null
				// when nothing matches.
				if(b.name.equalsIgnoreCase("MangoTasks")){
					return b;
				}
			}
		}
		return null;
	}
	
	
	public static void update(Vector serverGridData1,Vector serverGridData2,final Context context)
	{
		int size = gridItems.size();
		Vector level1 = new Vector();
		Vector level2 = new Vector();
		BaseGridModel reorder = null;

		// Level 1 items are kept for screen 0. Other items whose display name is Home or Unread,
		// in any case, are kept for screen 1. A Reorder item is held aside, the last one found
		// winning, and any other item is not carried over.
		for(int i = 0 ; i < size ; i++ ){
			Vector v = (Vector) gridItems.get( i ) ;
			for( int j = 0 ; j < v.size() ; j++){
				BaseGridModel b = (BaseGridModel)v.elementAt(j);
				if(b.level == 1){
					level1.add(b);
				}else if(!b.displayName.equalsIgnoreCase("Home") && !b.displayName.equalsIgnoreCase("Unread")){
					if(b.displayName.equalsIgnoreCase("Reorder")){
						reorder = b;
					}
				}else{
					level2.add(b);
				}
			}
		}
		// Reorder is appended to the caller's serverGridData2, so that vector changes and Reorder
		// lands after the server items. E.g. items A (level 1), Home, Reorder and X give screen 0
		// = A then serverGridData1, and screen 1 = Home then serverGridData2 then Reorder; X is
		// gone.
		if(reorder != null)
			serverGridData2.add(reorder);
		
		// Clearing must follow the partition loop, which reads the items being cleared.
		for (int j = 0; j < gridItems.size(); j++) {
			( (Vector) gridItems.get(j) ).clear();
		}
		
		( (Vector) gridItems.get( 0 ) ).addAll(level1);
		( (Vector) gridItems.get( 0 ) ).addAll(serverGridData1);
		( (Vector) gridItems.get( 1 ) ).addAll(level2);
		( (Vector) gridItems.get( 1 ) ).addAll(serverGridData2);
		
		// Storing runs off the calling thread and reads gridItems only when it runs, so changes
		// made after update returns may be the ones stored.
		new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < gridItems.size(); i++) {
                    Vector vector = (Vector) gridItems.get(i);
                    Utility.storeAppsInDB(vector, context);
                }
                
            }
        }).start();
	}
	public static void getAllChildApps(Vector allApps,BaseGridModel parent,String folderID)
	{
		int size = allApps.size();
		for( int j = 0 ; j < size ; j++)
		{
			BaseGridModel b = (BaseGridModel) allApps.elementAt(j);
			// Every match is appended with no duplicate check, so a second call for the same
			// folder adds the children again. A null modelParentID throws NullPointerException.
			if(b.modelParentID.equals(folderID))
			{
				parent.childGridModels.add(b);
			}
		}
	}
	public static Vector getAllApps()
	{
		int size = gridItems.size();
		Vector allApps = new Vector();
		for( int i = 0 ; i < size ; i++ ){
			Vector v = (Vector) gridItems.get( i ) ;
			for( int j = 0 ; j < v.size() ; j++)
			{
				BaseGridModel b = (BaseGridModel)v.elementAt(j);
				allApps.add(b);
			}
		}
		return allApps;
	}
	public static Vector getApps(int screenNumber, int type, int level)
	{
		int size = ((Vector) gridItems.get( screenNumber )).size();
		Vector allApps = new Vector();
		for( int i = 0 ; i < size ; i++)
		{
			BaseGridModel b = (BaseGridModel)( (Vector) gridItems.get( screenNumber ) ).elementAt(i);
			if(!b.displayName.equalsIgnoreCase("Home") && !b.displayName.equalsIgnoreCase("Reorder"))
			{
				// At level 0 the type is ignored and any level-0 item counts; at other levels both
				// type and level must match. Home and Reorder never count.
				if((b.type == type && b.level == level) || (level==0 && b.level == level))
				{
					allApps.add(b);
				}
			}
		}
		// moves one app from the second screen when the first screen has fewer than nine apps
		if(level == 0 && screenNumber == 0 && allApps.size() < 9)
		{
			// The item is appended to screen 0 and removed from screen 1, so gridItems itself
			// changes. Each call moves at most one item, the first on screen 1 that is not Home or
			// Reorder.
			for(int j = 0; j < ((Vector) gridItems.get( 1 )).size(); j++)
			{
				if(!((BaseGridModel)((Vector) gridItems.get( 1 )).get(j)).displayName.equalsIgnoreCase("Home") 
						  && !((BaseGridModel)((Vector) gridItems.get( 1 )).get(j)).displayName.equalsIgnoreCase("Reorder"))
				{
					((Vector) gridItems.get( 0 )).add((BaseGridModel)((Vector) gridItems.get( 1 )).get(j));
					allApps.add(((Vector) gridItems.get( 1 )).remove(j));
					break;
				}
			}
		}
		return allApps;
	}
	public static Vector getApps(int level, int type) {
		int size = gridItems.size();
		Vector allApps = new Vector();
		for( int i = 0 ; i < size ; i++)
		{
			Vector v = (Vector) gridItems.get( i ) ;
			for( int j = 0 ; j < v.size() ; j++)
			{
				BaseGridModel b = (BaseGridModel) v.elementAt(j);
				// Keeps items from every screen that have an actionClass, or that have children
				// with at least one loaded, in order with screen 0 first.
				if(b.actionClass != null || (b.hasChild && !b.childGridModels.isEmpty()))
				{
					allApps.add(b);
				}
			}
		}
		return allApps;
	}
}
