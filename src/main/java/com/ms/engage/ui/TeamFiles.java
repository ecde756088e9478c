/*
 * A documents list screen that can run inside a ProjectDetailsView parent and keeps
 * isActivityPerformed in step with it. A back press marks both this screen and the parent as
 * performed, while onPause derives the flag from whether the parent is pausing too.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class TeamFiles extends DocsListActivity {

    public boolean isKeyPressed = false;
    
    /**
     * make activity as performed
     */
    @Override
    protected void makeActivityPerfromed() {
        // isKeyPressed tells onPause to keep the flag set here instead of recomputing it; onResume
        // clears it.
        this.isKeyPressed = true;
        this.isActivityPerformed = true;
        if (getParent() != null)
            ((ProjectDetailsView) getParent()).isActivityPerformed = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // showHeader keeps its inherited value unless the intent supplies it.
            if (bundle.containsKey("showHeader")) {
                showHeader = bundle.getBoolean("showHeader");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                makeActivityPerfromed();
                // Project data is cleaned only when a parent hosts this screen; the key is still
                // passed to super afterwards.
                if (getParent() != null)
                     Utility.cleanProjectData(getProject());
                   break;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
    	if (!this.isKeyPressed)
    	{
    		if(getParent()!=null)
                {
	    		// The flag is cleared when the parent has also started pausing; otherwise only
	    		// this screen is pausing and the flag is set.
	    		if(((ProjectDetailsView)getParent()).isParentOnPauseCalled())
	    			this.isActivityPerformed = false;
	    		else
	    			this.isActivityPerformed = true;      			
                }
    	}
    	super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        this.isKeyPressed = false;
        super.onResume();
    }
    
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
    }    
}
