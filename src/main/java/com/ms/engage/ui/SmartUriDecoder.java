/*
 * Turns an image-loader request into a bitmap, choosing the source from the MIME type guessed from
 * the key's file extension. Image types go to the wrapped base decoder. Videos get a frame
 * thumbnail, audio gets a fixed icon, and other files get an icon chosen by extension. Every
 * non-image result is scaled to fit the requested size.
 */
package com.ms.engage.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import java.io.IOException;

public class SmartUriDecoder implements ImageDecoder {

    private final BaseImageDecoder baseDecoder;
    private Context context;

    public SmartUriDecoder(Context context, ContentResolver contentResolver, BaseImageDecoder imageDecoder) {
        if (imageDecoder == null) throw new NullPointerException("Image decoder can't be null");
        this.context = context;
        this.baseDecoder = imageDecoder;
    }

    /**
     * Both sides are scaled by the smaller of the two ratios, so the result fits inside width by
     * height and keeps its aspect. For example, 400x200 into 100x100 gives ratios 0.25 and 0.5;
     * using 0.25 yields 100x50. The int cast truncates any fraction.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        final float densityMultiplier = Math.min((float) width / (float) bitmap.getWidth(),
                (float) height / (float) bitmap.getHeight());

        int w = (int) (bitmap.getWidth() * densityMultiplier);
        int h = (int) (bitmap.getHeight() * densityMultiplier);

        return Bitmap.createScaledBitmap(bitmap, w, h, false);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        Bitmap result = null;

        // An empty key yields null, and nothing is decoded.
        if (TextUtils.isEmpty(imageDecodingInfo.getImageKey())) {
            return null;
        }
        // Strips a trailing "_WIDTHxHEIGHT" suffix, so "clip.mp4_120x80" becomes "clip.mp4".
        String mediaFile = imageDecodingInfo.getImageKey().replaceFirst("_\\d+x\\d+$", "");
        String lookupName = mediaFile;
        // Spaces are removed only from the lookup copy, and the path used for reading keeps them.
        if (lookupName.contains(" "))
            lookupName = lookupName.replace(" ", "");
        String mediaFileName =  mediaFile;
        Uri.parse(mediaFileName);
        String extension = MimeTypeMap.getFileExtensionFromUrl(lookupName);
        // When the URL-based guess finds no extension, FileUtility parses the name instead.
        if(extension.isEmpty())
            extension = FileUtility.getExtentionOfFile(mediaFileName);

        // Drops any dots, since MimeTypeMap expects an extension without a leading dot.
        if(extension.contains(".")){
            extension = extension.replace(".", "");
        }

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Lowercased, so "MP4" and "mp4" map to the same type.
        String type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        if (mediaFileName.contains("file://")) {
            mediaFileName = mediaFileName.substring(7);
        }
        if (type != null && type.startsWith("video/")) {
            int reqWidth = imageDecodingInfo.getTargetSize().getWidth();
            int reqHeight = imageDecodingInfo.getTargetSize().getHeight();
            if (mediaFileName != null) {
                Bitmap source = ThumbnailUtils.createVideoThumbnail(mediaFileName,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                // If no video frame can be extracted, the icon for the file's extension is used
                // instead.
                if (source == null) {
                    result = scaleBitmap(((BitmapDrawable) context.getResources().getDrawable(FileUtility.getImageForExtension(mediaFileName))).getBitmap(), reqWidth, reqHeight);
                } else {
                    result = scaleBitmap(source, reqWidth, reqHeight);
                    source.recycle();
                }
            }
        } else if (type != null && (type.startsWith("audio/") || type.startsWith("application/ogg")
                || type.startsWith("application/oda"))) {
            int reqWidth = imageDecodingInfo.getTargetSize().getWidth();
            int reqHeight = imageDecodingInfo.getTargetSize().getHeight();
            if (mediaFileName != null) {
                result = scaleBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.doc_mp3)).getBitmap(), reqWidth, reqHeight);
            }
        } else {
            if (type != null && type.startsWith("image/")) {

                // Only image types reach the base decoder, which reads the image itself from
                // imageDecodingInfo.
                result = baseDecoder.decode(imageDecodingInfo);
            } else {
                // Unknown types, including a null MIME type, fall through to the per-extension
                // icon.
                int reqWidth = imageDecodingInfo.getTargetSize().getWidth();
                int reqHeight = imageDecodingInfo.getTargetSize().getHeight();
                if (mediaFileName != null) {
                    result = scaleBitmap(((BitmapDrawable) context.getResources().getDrawable(FileUtility.getImageForExtension(mediaFileName))).getBitmap(), reqWidth, reqHeight);
                }
            }
        }

        return result;
    }
}
