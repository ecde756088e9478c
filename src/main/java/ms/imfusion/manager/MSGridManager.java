/*
 * Attaches an MSGridAdapter, built from the given models and layout settings, to a GridView.
 * Registers itself as the grid's click, long-click and context-menu listener and passes each event
 * to an MSIGridItemClickListener. The Context is held only weakly. setAdapter rebuilds a fresh
 * adapter from the stored settings. clear drops every reference and empties the models, so it must
 * be the last call made on the manager.
 */
package ms.imfusion.manager;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.listener.MSIGridItemClickListener;
import ms.imfusion.ui.MSGridAdapter;

public class MSGridManager implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener, AdapterView.OnItemLongClickListener{

	private GridView gridView;
	private MSGridAdapter adapter;
	private MSIGridItemClickListener clickListener;
	private int columnCount = 0;
	private int rowCount = 0;
	private int activityType = 0;
	private int layOutFlags = 0;
	private int[] gensisPositions;
	public final static int VIEW_TYPE_ICON = 0;
	public final static int VIEW_TYPE_ICON_WITH_LABEL = 1;
	private Vector models;
	/**
	 * Held weakly so the manager does not keep the context alive; setAdapter may pass null to the
	 * adapter once the context has been collected.
	 */
	private WeakReference contextRef;
	
	/**
	 * The adapter is built even when gridView is null; the listeners are registered only when
	 * there is a grid.
	 */
	public MSGridManager(Context context, GridView gridView, MSIGridItemClickListener listener, int columnCount, int rowCount, Vector models, int layOutFlags, int[] gensisPositions) {
		this.gridView = gridView;
		this.contextRef = new WeakReference(context);
		this.columnCount = columnCount;
		this.rowCount = rowCount;
		this.models = models;
		this.layOutFlags = layOutFlags;
		this.gensisPositions = gensisPositions;
		this.adapter = new MSGridAdapter(context, columnCount, rowCount, models, layOutFlags,gensisPositions);
		if(this.gridView != null) {
			this.gridView.setAdapter(this.adapter);
			this.gridView.setOnItemClickListener(this);
			this.gridView.setOnCreateContextMenuListener(this);
			this.gridView.setOnItemLongClickListener(this);
		}
		// Events that arrive before this assignment are dropped by the null checks in the
		// callbacks.
		this.clickListener = listener;
	}

	/**
	 * viewType is kept in activityType for setAdapter; the adapter arguments are the same whatever
	 * its value.
	 */
	public MSGridManager(Context context, GridView gridView, MSIGridItemClickListener listener, int columnCount, int rowCount, Vector models, int viewType, int layOutFlags, int[] gensisPositions) {
		this.gridView = gridView;
		this.contextRef = new WeakReference(context);
		this.columnCount = columnCount;
		this.rowCount = rowCount;
		this.models = models;
		this.activityType = viewType;
		this.layOutFlags = layOutFlags;
		this.gensisPositions = gensisPositions;
		if(viewType == VIEW_TYPE_ICON_WITH_LABEL) {
			this.adapter = new MSGridAdapter(context, columnCount, rowCount, models, layOutFlags,gensisPositions);
		}else {
			this.adapter = new MSGridAdapter(context, columnCount, rowCount, models, layOutFlags,gensisPositions);
		}
		if(this.gridView != null) {
			this.gridView.setAdapter(this.adapter);
			this.gridView.setOnItemClickListener(this);
			this.gridView.setOnCreateContextMenuListener(this);
			this.gridView.setOnItemLongClickListener(this);
		}
		this.clickListener = listener;
	}
	
	/**
	 * A second call throws NullPointerException on the nulled adapter. models is the same Vector
	 * the caller passed in, so that Vector is emptied too.
	 */
	public void clear() {
		this.adapter.clear();
		this.adapter = null;
		this.gridView = null;
		this.contextRef.clear();
		this.contextRef = null;
		this.clickListener = null;
		this.models.clear();
		this.models = null;
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if(clickListener != null) {
			clickListener.onGridCreateContextMenu(menu, v, menuInfo);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(clickListener != null) {
			clickListener.onGridItemClick(parent, view, position, id);
		}
	}
	
	/**
	 * Returning false leaves the long press unconsumed, so the framework can go on to show the
	 * context menu requested through onCreateContextMenu.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if(clickListener != null) {
			clickListener.onGridItemLongClick(parent, view, position, id);
		}
		return false;
	}

	/**
	 * Sets a newly built adapter on the grid; the adapter field still refers to the one made in
	 * the constructor, so clear() clears that older one.
	 */
	public void setAdapter() {
		if(gridView != null && models != null) {
			if(activityType == VIEW_TYPE_ICON_WITH_LABEL) {
				gridView.setAdapter(new MSGridAdapter((Context)contextRef.get(), columnCount, rowCount, models,layOutFlags,gensisPositions));
			}else {
				gridView.setAdapter(new MSGridAdapter((Context)contextRef.get(),columnCount, rowCount,models,layOutFlags,gensisPositions));
			}
		}
	}
	
}
