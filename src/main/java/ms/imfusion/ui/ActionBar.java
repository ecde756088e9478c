/*
 * Horizontal bar of buttons, built on the first layout pass from per-state background resource
 * lists, icons and labels given to the long constructor. Each button's id is its index, and the
 * bar marks the chosen button by keeping it in the pressed state. A touch-down on a button moves
 * that mark, updates currentSelection and passes the view to the click listener; refresh,
 * resetSelection and setCurrentSelection reapply or move the mark from outside. Buttons exist only
 * after onLayout has run, so selection calls made earlier do nothing.
 */
package ms.imfusion.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ActionBar extends LinearLayout implements View.OnTouchListener
{
    
    /**
     * Placement codes for the icon given as drawablePosition; any other value leaves the buttons
     * without an icon.
     */
    public static final int LEFT = 0;
    public static final int TOP = 2;
    public static final int RIGHT = 3;
    public static final int BOTTOM = 4;
    
    /**
     * Optional icon per button index; when non-empty it needs an entry, which may be null, for
     * every button index.
     */
    private ArrayList drawables;
    /**
     * Button labels by index; needs an entry for every button created.
     */
    private ArrayList texts;
    /**
     * -1 keeps the default text style.
     */
    private int textAppearance = -1;
    /**
     * Index of the child shown pressed; stays -1 only with the one-argument constructor.
     */
    private int currentSelection = -1;
    /**
     * Maps a state attribute such as android.R.attr.state_pressed to a list of drawable resource
     * ids, one per button index.
     */
    private HashMap stateDrawables;
    private OnClickListener clickListener;
    private int drawablePosition = LEFT;

    /**
     * Leaves every content field null, so onLayout adds no buttons.
     */
    public ActionBar(Context context)
    {
        super(context);
    }

    public int getCurrentSelection()
    {
        return currentSelection;
    }

    /**
     * Children are added in the first layout pass, not in the constructor; the child count check
     * makes later passes skip creation, so buttons are built once.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        
        if (this.getChildCount() == 0)
        {            
            
            Log.d("ActionBar", "addComponents() :BEGIN");
            Log.d("ActionBar", "addComponents() : view size " + this.getChildCount());
            
            Set keys = null;
            if (stateDrawables != null)
            {
                keys = stateDrawables.keySet();
            }
            
            if (keys != null && keys.toArray() != null && keys.toArray().length != 0)
            {
                // The button count comes from whichever state the key set yields first, and
                // HashMap order is unspecified, so every state list and texts need at least that
                // many entries; for example pressed and active lists of three ids each give three
                // buttons.
                int drawableArraySize = ((ArrayList) stateDrawables.get(keys.toArray()[0])).size() ;
                for (int i = 0; i < drawableArraySize; i++)
                {
                    // creation du button
                    Button buttonUI = new Button(getContext());
                    
                    StateListDrawable buttonBgListSelector = new StateListDrawable();
                 
                    // Width wraps content, but weight 1 shares spare horizontal space equally
                    // among the buttons; height fills the bar.
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT,1);
                    lp.setMargins(0, 0, 0 , 0);
                    buttonUI.setLayoutParams(lp);                    
                    
                    Drawable activeDrawable = null;
                    // Reads the i-th resource from each state's list; only the active and pressed
                    // states change the background.
                    for (Iterator iter = keys.iterator(); iter.hasNext();)
                    {
                        Integer state =(Integer) iter.next();
                        
                        // StateListDrawable uses the first entry that matches, and the empty state
                        // set matches everything. The active entry is therefore added after this
                        // loop, so the pressed entry always comes first. Focused and other states
                        // add nothing.
                        if(state == android.R.attr.state_active){
                            
                            // Kept aside so it can be added as the fallback after the pressed
                            // entry.
                            activeDrawable =
                                    getContext().getResources().getDrawable(
                                            (Integer) ((ArrayList) stateDrawables
                                                    .get(state)).get(i));
                            
                        } else if (state == android.R.attr.state_focused){
                            
                            
                        }else if (state == android.R.attr.state_pressed){
                            buttonBgListSelector.addState(new int[] { state },
                                    getContext().getResources().getDrawable(
                                            (Integer) ((ArrayList) stateDrawables
                                                    .get(state)).get(i)));
                        } else {
                            continue;
                        }
                        
                        
                    }
                    
                    // The empty state set makes this the background whenever the button is not
                    // pressed; with no active list the button has only a pressed background.
                    if (activeDrawable != null)
                        buttonBgListSelector.addState(new int[]{}, activeDrawable);
                    buttonUI.setBackgroundDrawable(buttonBgListSelector);  
                            
                    // Bounds start at x=1 and end at the intrinsic width, so a 32-pixel-wide icon
                    // is drawn 31 pixels wide; setCompoundDrawables uses these bounds as given.
                    if (drawables != null && drawables.size() > 0 && drawables.get(i) != null)
                    {
                        ((Drawable) drawables.get(i)).setBounds(1, 0, ((Drawable) drawables.get(i)).getIntrinsicWidth(),
                                ((Drawable) drawables.get(i)).getIntrinsicHeight());
                        Drawable d = (Drawable) drawables.get(i);
                        // An unmatched drawablePosition skips placement but still sets the padding
                        // below.
                        switch (drawablePosition)
                        {
                        case LEFT:
                            buttonUI.setCompoundDrawables(d, null, null, null);
                            break;
                        case TOP:
                            buttonUI.setCompoundDrawables(null, d, null, null);
                            break;
                        case RIGHT:
                            buttonUI.setCompoundDrawables(null, null, d, null);
                            break;
                        case BOTTOM:
                            buttonUI.setCompoundDrawables(null, null, null, d);
                            break;
                        }
                        
                        // Number of pixels of the padding
                        buttonUI.setCompoundDrawablePadding(0);
                    }
                    
                    // Throws if texts is null or shorter than the button count.
                    buttonUI.setText((CharSequence) texts.get(i));
                    if (textAppearance != -1)
                        buttonUI.setTextAppearance(getContext(), textAppearance);
                    buttonUI.setOnTouchListener(this);
                    buttonUI.setOnClickListener(clickListener);
                    // Only TOP gets 8 pixels of padding above and below; other positions keep
                    // their existing padding.
                    if (drawablePosition == TOP) {
                        buttonUI.setPadding(0, 8, 0, 8);
                    }
                    // The id equals the index, which onTouch compares to find the touched child.
                    buttonUI.setId(i);
                    addView(buttonUI);
                }
                // The first button starts pressed, matching currentSelection 0.
                getChildAt(0).setPressed(true);
                currentSelection = 0;
            }

            Log.d("ActionBar", "addComponents() :END");
        }
    }
    
    
    /**
     * Stores the settings only; buttons are created later in onLayout. The bar fills its parent's
     * width and wraps its height.
     */
    public ActionBar(Context context, Drawable background, HashMap stateDrawables, ArrayList drawables, int drawablePosition,
            ArrayList  texts, OnClickListener clickListener, int textAppearance)
    {
        super(context);
        final WeakReference proxy = new WeakReference(this);
        setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      
        setLayoutParams(params);
        this.stateDrawables = stateDrawables;
        this.clickListener = clickListener;
        this.drawables = drawables;
        this.texts = texts;
        this.textAppearance = textAppearance;
        this.drawablePosition = drawablePosition; 
        this.currentSelection = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * On ACTION_DOWN every child is unpressed, and the one whose id matches v is pressed and
     * becomes currentSelection; touching id 2 of four leaves only child 2 pressed. Returning true
     * for every action consumes the events, so the button's own touch handling never runs, the
     * pressed mark stays after ACTION_UP, and the listener is called here on touch-down rather
     * than through a normal click.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            Log.d("ActionBar", " v.getId() :: " + v.getId());
            // reinitialise toutes les images...
            for (int i = 0; i < this.getChildCount(); i++)
            {
                this.getChildAt(i).setPressed(false);
                Log.d("ActionBar", " (this.getChildAt(i).getId() :: " + this.getChildAt(i).getId());
                if (this.getChildAt(i).getId() == v.getId())
                {
                    this.getChildAt(i).setPressed(true);
                    currentSelection = i;
                }
            }
            
            Log.d("ActionBar", " listener :: " + this.clickListener);
            
            if (this.clickListener != null) {
                this.clickListener.onClick(v);
            }
            
        }
        return true;
    }
    
    /**
     * Reapplies the pressed mark to currentSelection without unpressing the others.
     */
    public void refresh() {
        if (this.getChildCount() > 0)
            this.getChildAt(currentSelection).setPressed(true);
    }
    
    /**
     * Moves the mark back to the first button; does nothing before the buttons are built.
     */
    public void resetSelection() {
        if (this.getChildCount() > 0) {
            for (int i = 0; i < this.getChildCount(); i++)
                this.getChildAt(i).setPressed(false);
            this.getChildAt(0).setPressed(true);
            currentSelection = 0;
        }
    }

    public void setClickListener(OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
    
    /**
     * selection must be a child index from 0 to getChildCount()-1, or getChildAt returns null and
     * setPressed throws; before the buttons exist the call changes nothing, not even
     * currentSelection.
     */
    public void setCurrentSelection(int selection)
    {
        Log.d("ActionBar", "setCurrentSelection() - getChildCount " + this.getChildCount());
        if (this.getChildCount() > 0) {
            for (int i = 0; i < this.getChildCount(); i++)
                this.getChildAt(i).setPressed(false);
            this.getChildAt(selection).setPressed(true);
            currentSelection = selection;
        }
    }

}
