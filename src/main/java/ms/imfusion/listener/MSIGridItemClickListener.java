/*
 * Declares the callbacks that MSGridManager forwards when a grid item is tapped, long-pressed or
 * asked for a context menu.
 */
package ms.imfusion.listener;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

public interface MSIGridItemClickListener {
	public void onGridItemClick(AdapterView<?> parent, View view, int position,long id);
	public void onGridCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo);
	public void onGridItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
