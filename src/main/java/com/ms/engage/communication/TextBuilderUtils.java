/*
 * Helpers that append a string resource or an EditText hint to the caller's StringBuilder and
 * return the builder's whole text. A third helper sets a menu item's title from a resource,
 * together with its code. The builder is changed in place, so repeated calls keep adding to the
 * same text.
 */
package com.ms.engage.communication;

import android.content.Context;
import android.widget.EditText;

import com.ms.engage.model.MAMenuItem;
import com.ms.engage.ui.DocsBaseActivity;

public final class TextBuilderUtils 
{
	public static String appendResourceString(Context context, int resID, StringBuilder title)
	{
		title.append(context.getString(resID));
		return title.toString();
	}

	public static String appendHint(EditText et, StringBuilder title) 
	{
		title.append(et.getHint());
		return title.toString();
	}
	public static void setMenuItemTitleAndCode(DocsBaseActivity docsBaseActivity, int titleResId,
											   MAMenuItem item, int code) 
	{
		item.setTittle(docsBaseActivity.getString(titleResId)).setCode(code);
	}
}
