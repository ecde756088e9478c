/*
 * Appends an EditText's hint to a caller's builder.
 */
package com.ms.engage.ui;

import android.widget.EditText;

public final class EditTextHintReader {

    /**
     * Changes the builder passed in and returns all of its text. A null hint appends the text
     * "null".
     */
    public static String appendHint(EditText editText, StringBuilder updatedPublicExp) {
        CharSequence text = editText.getHint();
        updatedPublicExp.append((Object) text);
        return updatedPublicExp.toString();
    }
}
