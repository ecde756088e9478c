/*
 * Lets the keyboard commit rich content into the chat field. onCreateInputConnection advertises
 * the accepted image types and wraps the connection, so committed content is opened and streamed
 * into a new cache file by copyToCache, and that file goes to the listener. The callback returns
 * true only when the copy produced a file, which tells the keyboard the content was consumed.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The chat message field. It accepts images and GIFs that the keyboard inserts: each is copied to a
 * file in the cache and handed to the OnRichContentInsertedListener.
 */
public class ChatCustomEditText extends AppCompatEditText {

    public interface OnRichContentInsertedListener {
        void onRichContentInserted(File file);
    }

    /**
     * Advertised to the keyboard through EditorInfoCompat; the commit callback itself does not
     * check the type.
     */
    private static final String[] MIME_TYPES = {"image/png", "image/gif", "image/jpeg", "image/webp"};
    private OnRichContentInsertedListener richContentListener;

    public ChatCustomEditText(Context context) {
        super(context);
    }

    public ChatCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatCustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRichContentInstertedListener(OnRichContentInsertedListener listener) {
        richContentListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        // With no underlying connection there is nothing to wrap, and no types are advertised.
        if (ic == null)
            return null;
        EditorInfoCompat.setContentMimeTypes(editorInfo, MIME_TYPES);
        return InputConnectionCompat.createWrapper(ic, editorInfo, (info, flags, opts) -> {
            // When the keyboard grants temporary read access, the permission must be requested
            // before the URI is opened; if that throws, the content is refused.
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    info.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }
            File file = copyToCache(info);
            // Released right after the copy, whether or not it worked, since the cache file no
            // longer needs the URI.
            info.releasePermission();
            if (file == null)
                return false;
            if (richContentListener != null)
                richContentListener.onRichContentInserted(file);
            return true;
        });
    }

    private File copyToCache(InputContentInfoCompat info) {
        Uri uri = info.getContentUri();
        // Falls back to image/png when the description lists no type. The extension is the
        // subtype, so image/jpeg gives keyboard_<millis>.jpeg.
        String type = info.getDescription().getMimeTypeCount() > 0 ? info.getDescription().getMimeType(0) : "image/png";
        String ext = type.substring(type.indexOf('/') + 1);
        File file = new File(getContext().getCacheDir(), "keyboard_" + System.currentTimeMillis() + "." + ext);
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null)
                return null;
            byte[] buffer = new byte[8192];
            int n;
            // Stops on a read of zero or -1. Any exception while opening or copying returns null,
            // and the callback then refuses the content.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
