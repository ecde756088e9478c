/*
 * Supplies grid cells from a Vector of BaseGridModel objects, inflating the given layout for each
 * new cell and reusing recycled ones. The context is held weakly, and clear drops both the list
 * and that reference, after which the grid sees zero items.
 */
package ms.imfusion.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.model.BaseGridModel;

/**
 * Grid adapter showing an icon and, optionally, a title for each grid model.
 */
public class MSGridAdapter extends BaseAdapter {
    private Vector items;
    private WeakReference context;
    private int layoutId;
    /**
     * Index 0 is the icon ImageView id; an optional index 1 is the title TextView id.
     */
    private int[] viewIds;

    public MSGridAdapter(Context context, int itemLayout, int itemTitleId,
            Vector items, int layoutId,int itemInfoId[]) {
        this.context = new WeakReference(context);
        this.items = items;
        this.layoutId = layoutId;
        this.viewIds = itemInfoId;
        
    }
    
    /**
     * Also empties the Vector the caller passed in, since the adapter holds that same object.
     */
    public void clear(){
        items.clear();
        items = null;
        context.clear();
        context = null;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int position) {
        return 0l;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        // Recycled cells already hold the inflated layout, so only a null convertView is inflated,
        // with attachToRoot false so the grid attaches it itself.
        if (convertView == null)
        {
                convertView = ((LayoutInflater) ((Context) context.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        ((Context) context.get()).getResources().getLayout(
                                layoutId), viewGroup, false);
            
        }

        ImageView icon = (ImageView) convertView.findViewById(viewIds[0]);
        // showUpdateIcon picks updateIconResourceId over iconResourceId.
        if(((BaseGridModel)items.get(position)).showUpdateIcon){
            icon.setImageDrawable(((Context) context.get()).getResources().getDrawable(((BaseGridModel)items.get(position)).updateIconResourceId));
        }else{
            icon.setImageDrawable(((Context) context.get()).getResources().getDrawable(((BaseGridModel)items.get(position)).iconResourceId));    
        }
        
        
        // A one-element id array gives icon-only cells.
        if(viewIds.length > 1)
        {
            TextView title = (TextView) convertView.findViewById(viewIds[1]);
            // Keeps the title on one unwrapped line and marks it selected, which lets long names
            // scroll if the layout sets marquee ellipsizing.
            title.setHorizontallyScrolling(true);
            title.setSelected(true);
            title.setText(((BaseGridModel)items.get(position)).displayName);
        }
        return convertView;
    }
}
