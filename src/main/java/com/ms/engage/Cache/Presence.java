/*
 * Pairs a status text with an icon: exactly "Busy" gets the do-not-disturb drawable, any other
 * status the online one.
 */
package com.ms.engage.Cache;

import com.ms.engage.R;

public class Presence {

    public boolean checked;
    public String presenceText;
    public int presenceImage;

    public Presence(String status) {
        presenceText = status;
        if(status.equals("Busy"))
            presenceImage = R.drawable.dnd_icon;
        else
            presenceImage = R.drawable.online_icon;
    }
}
