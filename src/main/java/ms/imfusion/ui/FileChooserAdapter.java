/*
 * List adapter over MSFile entries that stores a context, a layout id and view ids for image, name
 * and info. The count and items come straight from the list, and each item's position serves as
 * its id.
 */
package ms.imfusion.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ms.imfusion.model.MSFile;

public class FileChooserAdapter extends BaseAdapter 
{
	protected int id;
	protected List items;
	protected Context c;
	
	protected int name;
	protected int info;
	protected int image;

	public FileChooserAdapter
		(
			Context c,
			int id,
			int image, 
			int name, 
			int info, 
			List items
		) 
	{
		this.c = c;
		this.id = id;
		this.items = items;
		
		this.name = name;
		this.info = info;
		this.image = image;
	}
	
	public int getCount() 
	{
		return items.size();
	}

	/**
	 * Casts each entry, so the list must hold only MSFile objects.
	 */
	public MSFile getItem(int position) 
	{
		return (MSFile)items.get(position);
	}
	
	/**
	 * Replaces only the list reference; the adapter still has to be notified before the view shows
	 * the new entries.
	 */
	public void setUpdatedItems(List items) 
	{
	    this.items = items;
	}
	
	public long getItemId(int position) 
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return null;
	}
}
