package com.ms.engage.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import id.zelory.compressor.Compressor;
import ms.imfusion.model.MModel;

/**
 * File helpers: extensions and types, icons, bitmaps, local folders, upload URLs and the
 * answers of the upload servlets, and the encrypted store of downloaded files.
 */
public class FileUtility {

	private static final String TAG = "FileUtility";

	/** Default upload limit in MB for {@link #checkForFileSize(String)}. */
	public static final int MAX_UPLOAD_SIZE_MB = 100;
	/** Profile photos above this size (bytes) or side (px) are compressed before upload. */
	public static final long MAX_PROFILE_IMAGE_BYTES = 1024 * 1024;
	public static final int MAX_PROFILE_IMAGE_SIDE = 1024;

	private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"};
	private static final String[] VIDEO_EXT = {"mp4", "3gp", "3gpp", "mov", "m4v", "mkv", "avi", "wmv", "webm", "flv", "mpeg", "mpg"};
	private static final String[] AUDIO_EXT = {"mp3", "m4a", "aac", "wav", "amr", "ogg", "wma", "flac", "3ga", "opus"};
	private static final String[] PROFILE_EXT = {"jpg", "jpeg", "png", "gif", "bmp"};

	// ---------------------------------------------------------------- names and types

	/** The extension after the last dot, lower case and without the dot; "" when there is none. */
	public static String getExtentionOfFile(String fileName) {
		if (fileName == null)
			return "";
		String name = fileName;
		int q = name.indexOf('?');
		if (q >= 0)
			name = name.substring(0, q);
		int slash = name.lastIndexOf('/');
		if (slash >= 0)
			name = name.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1)
			return "";
		return name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}

	/** The extension with its dot (".pdf"); "" when there is none. */
	public static String getFileExtention(String fileName) {
		String ext = getExtentionOfFile(fileName);
		return ext.isEmpty() ? "" : "." + ext;
	}

	/** Accepts an extension ("mp3", ".mp3") or a whole name ("song.mp3"). */
	private static String extOf(String nameOrExt) {
		if (nameOrExt == null)
			return "";
		String s = nameOrExt.trim();
		if (s.indexOf('.') >= 0)
			return getExtentionOfFile(s);
		return s.toLowerCase(Locale.ENGLISH);
	}

	private static boolean in(String ext, String[] list) {
		for (String e : list) {
			if (e.equals(ext))
				return true;
		}
		return false;
	}

	public static boolean isImage(String extension) {
		return in(extOf(extension), IMAGE_EXT);
	}

	public static boolean isVideo(String extension) {
		return in(extOf(extension), VIDEO_EXT);
	}

	public static boolean isAudio(String nameOrExtension) {
		return in(extOf(nameOrExtension), AUDIO_EXT);
	}

	public static boolean isImageExtension(String fileName) {
		return in(getExtentionOfFile(fileName), IMAGE_EXT);
	}

	public static boolean isImageExt(String filePath) {
		return isImageExtension(filePath);
	}

	public static boolean isVideoFile(MFile file) {
		if (file == null)
			return false;
		if (file.contentType != null && file.contentType.startsWith("video"))
			return true;
		return isVideo(getExtentionOfFile(file.name));
	}

	public static boolean isVideoAttachment(Attachment attachment) {
		if (attachment == null)
			return false;
		if (attachment.contentType != null && attachment.contentType.startsWith("video"))
			return true;
		return isVideo(getExtentionOfFile(attachment.name));
	}

	/** MIME type from the name's extension; "application/octet-stream" when unknown. */
	public static String getMimeType(String fileName) {
		String ext = getExtentionOfFile(fileName);
		String mime = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mime == null) {
			if (in(ext, IMAGE_EXT))
				mime = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
			else if (in(ext, VIDEO_EXT))
				mime = "video/" + ext;
			else if (in(ext, AUDIO_EXT))
				mime = "audio/" + ext;
			else if (ext.equals("pdf"))
				mime = "application/pdf";
			else if (ext.equals("txt"))
				mime = "text/plain";
			else
				mime = "application/octet-stream";
		}
		return mime;
	}

	/** Names may not be empty or hold characters that file systems or the server refuse. */
	public static boolean isFilenameValid(String fileName) {
		if (fileName == null || fileName.trim().isEmpty())
			return false;
		return !fileName.matches(".*[\\\\/:*?\"<>|].*");
	}

	/** Profile photos must be images of a common type. */
	public static boolean isFileSupportedToUploadForProfile(String path) {
		return in(getExtentionOfFile(path), PROFILE_EXT);
	}

	/** Icon for a file's type, by name or extension. */
	public static int getImageForExtension(String fileName) {
		String ext = extOf(fileName);
		if (in(ext, IMAGE_EXT))
			return R.drawable.d_image;
		if (in(ext, VIDEO_EXT))
			return R.drawable.d_video;
		if (in(ext, AUDIO_EXT))
			return R.drawable.d_audio;
		switch (ext) {
			case "pdf":
				return R.drawable.d_pdf;
			case "doc":
			case "docx":
			case "rtf":
			case "odt":
				return R.drawable.d_doc;
			case "xls":
			case "xlsx":
			case "csv":
			case "ods":
				return R.drawable.d_xls;
			case "ppt":
			case "pptx":
			case "pps":
			case "odp":
				return R.drawable.d_ppt;
			case "zip":
			case "rar":
			case "7z":
			case "gz":
			case "tar":
				return R.drawable.d_zip;
			case "txt":
			case "log":
				return R.drawable.d_txt;
			default:
				return R.drawable.d_file;
		}
	}

	/** Icon shown in a chat bubble for an attachment. */
	public static int getChatImageFromExtension(String fileName) {
		return getImageForExtension(fileName);
	}

	/** Human-readable size of a byte count ("1.5 MB"); "" for an empty or non-numeric value. */
	public static String getFileSize(String sizeInBytes) {
		if (sizeInBytes == null || sizeInBytes.trim().isEmpty())
			return "";
		double size;
		try {
			size = Double.parseDouble(sizeInBytes.trim());
		} catch (NumberFormatException e) {
			return "";
		}
		if (size < 1024)
			return ((long) size) + " B";
		String[] units = {"KB", "MB", "GB", "TB"};
		int unit = -1;
		do {
			size /= 1024;
			unit++;
		} while (size >= 1024 && unit < units.length - 1);
		return String.format(Locale.ENGLISH, "%.1f %s", size, units[unit]);
	}

	public static String getFileSize(long sizeInBytes) {
		return getFileSize(String.valueOf(sizeInBytes));
	}

	/** Whether a size in bytes exceeds the default upload limit. */
	public static boolean checkForFileSize(String sizeInBytes) {
		return checkForFileSize(sizeInBytes, MAX_UPLOAD_SIZE_MB);
	}

	/** Whether a size in bytes exceeds limitInMB megabytes; an unreadable size does not. */
	public static boolean checkForFileSize(String sizeInBytes, int limitInMB) {
		if (sizeInBytes == null || sizeInBytes.trim().isEmpty())
			return false;
		try {
			return Double.parseDouble(sizeInBytes.trim()) > (double) limitInMB * 1024 * 1024;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Whether a profile photo is big enough to be compressed before upload. */
	public static boolean checkForProfileFileUploadSize(String sizeInBytes, int width, int height) {
		boolean tooBig = false;
		try {
			tooBig = sizeInBytes != null && Double.parseDouble(sizeInBytes.trim()) > MAX_PROFILE_IMAGE_BYTES;
		} catch (NumberFormatException ignored) {
		}
		return tooBig || width > MAX_PROFILE_IMAGE_SIDE || height > MAX_PROFILE_IMAGE_SIDE;
	}

	/** Lower-case hex MD5 of a text, used to name cached files. */
	public static String md5(String s) {
		if (s == null)
			s = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			return Integer.toHexString(s.hashCode());
		}
	}

	// ---------------------------------------------------------------- folders and files

	private static File baseDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		return dir;
	}

	/** Folder for temporary copies (captures, decrypted files, crops), created when missing. */
	public static File getTempDocsFolder(Activity activity) {
		return getTempDocsFolder((Context) activity);
	}

	private static File getTempDocsFolder(Context context) {
		File dir = new File(baseDir(context), "temp");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * File name for a new capture: 1 an image, 2 a video, 3 an audio recording, anything else a
	 * plain file; named after the current time.
	 */
	public static String getAttachmentFileName(int type) {
		long now = System.currentTimeMillis();
		switch (type) {
			case 1:
				return "IMG_" + now + ".jpg";
			case 2:
				return "VID_" + now + ".mp4";
			case 3:
				return "AUD_" + now + ".m4a";
			default:
				return "FILE_" + now;
		}
	}

	/** A new capture file in the temp folder, named by {@link #getAttachmentFileName(int)}. */
	public static File getCameraDocsFolder(Activity activity, int type) {
		return new File(getTempDocsFolder(activity), getAttachmentFileName(type));
	}

	/** The file name in the folder path, creating the folder. */
	public static File getFile(Context context, String folderPath, String fileName) {
		return getFile(context, folderPath, fileName, false);
	}

	/** As {@link #getFile(Context, String, String)}; with create, also an empty file. */
	public static File getFile(Context context, String folderPath, String fileName, boolean create) {
		File dir = new File(folderPath == null ? "" : folderPath);
		if (!dir.isAbsolute() && context != null)
			dir = new File(baseDir(context), folderPath == null ? "" : folderPath);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, fileName == null ? "" : new File(fileName).getName());
		if (create && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "getFile() " + e.getMessage());
			}
		}
		return file;
	}

	/** Path of a shareable file of the given name in the app's files folder (e.g. the vCard). */
	public static String getFilePath(String name) {
		Context context = EngageApp.baseAppIntsance != null ? (Context) EngageApp.baseAppIntsance.get() : null;
		File dir = context != null ? new File(baseDir(context), "share") : new File(System.getProperty("java.io.tmpdir"));
		if (!dir.exists())
			dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}

	/** Whether a downloaded copy of the file exists. */
	public static boolean isFileExistsLocally(Context context, String fileName) {
		if (context == null || fileName == null || fileName.isEmpty())
			return false;
		File file = new File(new File(baseDir(context), "downloaded"), new File(fileName).getName());
		return file.exists() && file.length() > 0;
	}

	/** Local path an upload item is shown from until the server answers. */
	public static String getSdcardPathForAtt(CustomGalleryItem item) {
		return item != null && item.sdcardPath != null ? item.sdcardPath : "";
	}

	public static void deleteFile(Context context, String path) {
		if (path == null)
			return;
		File file = new File(path);
		if (file.exists() && !file.delete())
			Log.w(TAG, "deleteFile() could not delete " + path);
	}

	/** Removes a document that was copied into the app's folders from another app. */
	public static void deleteImportedDocFromAppSandbox(String path, Context context) {
		if (path == null || context == null)
			return;
		File file = new File(path);
		String sandbox = baseDir(context).getAbsolutePath();
		String internal = context.getFilesDir().getAbsolutePath();
		String cache = context.getCacheDir().getAbsolutePath();
		String p = file.getAbsolutePath();
		if ((p.startsWith(sandbox) || p.startsWith(internal) || p.startsWith(cache)) && file.exists())
			file.delete();
	}

	/** Empties the temp folder. */
	public static void deleteTempFiles(Context context) {
		if (context == null)
			return;
		File dir = new File(baseDir(context), "temp");
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			deleteTempFolderRecursive(f);
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteTempFolderRecursive(File file) {
		if (file == null || !file.exists())
			return;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					deleteTempFolderRecursive(child);
			}
		}
		file.delete();
	}

	/** Removes the newest picture from the gallery: the camera's copy of a just-taken photo. */
	public static void deleteLastCapturedImage(Activity activity) {
		if (activity == null)
			return;
		ContentResolver resolver = activity.getContentResolver();
		String[] projection = {MediaStore.Images.Media._ID};
		try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC")) {
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				resolver.delete(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id), null, null);
			}
		} catch (Exception e) {
			Log.e(TAG, "deleteLastCapturedImage() " + e.getMessage());
		}
	}

	/** Path of the newest video in the gallery, or null. */
	public static String getLastCapturedVideoPath(Activity activity) {
		if (activity == null)
			return null;
		String[] projection = {MediaStore.Video.Media.DATA};
		try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception e) {
			Log.e(TAG, "getLastCapturedVideoPath() " + e.getMessage());
		}
		return null;
	}

	/** Writes a bitmap as JPEG into the folder under the name of path; returns the new path. */
	public static String storeFileToSD(Context context, String folderPath, String path, Bitmap bitmap) {
		if (bitmap == null)
			return null;
		File file = getFile(context, folderPath, md5(path));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "storeFileToSD() " + e.getMessage());
			return null;
		}
	}

	/** A compressed copy of an image in the temp folder; the original path when that fails. */
	public static String compressImage(Context context, String imagePath) {
		if (context == null || imagePath == null)
			return imagePath;
		try {
			File out = new Compressor(context)
					.setQuality(80)
					.setDestinationDirectoryPath(getTempDocsFolder(context).getAbsolutePath())
					.compressToFile(new File(imagePath));
			return out.getAbsolutePath();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "compressImage() " + e.getMessage());
			return imagePath;
		}
	}

	// ---------------------------------------------------------------- encrypted store

	/** The AES key of this user's stored files, derived from the user id as the readers do. */
	private static SecretKeySpec fileKey(Context context) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = Utility.getSecureRandomObject();
		sr.setSeed(Utility.getFelixID(context).getBytes());
		kgen.init(128, sr);
		return new SecretKeySpec(kgen.generateKey().getEncoded(), "AES");
	}

	/** Encrypts the downloaded temp file into its store place, then deletes the temp file. */
	public static void storeEncryptedFile(File tempFile, File destination, Context context) {
		if (tempFile == null || destination == null || !tempFile.exists())
			return;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, fileKey(context));
			File parent = destination.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			try (InputStream in = new FileInputStream(tempFile);
				 OutputStream out = new CipherOutputStream(new FileOutputStream(destination), cipher)) {
				copy(in, out);
			}
			tempFile.delete();
		} catch (Exception e) {
			Log.e(TAG, "storeEncryptedFile() " + e.getMessage());
			destination.delete();
		}
	}

	/** Decrypts a stored file into the temp folder; returns the decrypted copy's path, or null when it fails. */
	public static String dycripFile(File file, Context context) {
		File out = new File(getTempDocsFolder(context), file.getName());
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, fileKey(context));
			try (InputStream in = new CipherInputStream(new FileInputStream(file), cipher);
				 OutputStream os = new FileOutputStream(out)) {
				copy(in, os);
			}
		} catch (Exception e) {
			Log.e(TAG, "dycripFile() " + e.getMessage());
			out.delete();
			return null;
		}
		return out.getAbsolutePath();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[2048];
		int len;
		while ((len = in.read(buffer)) >= 0)
			out.write(buffer, 0, len);
	}

	// ---------------------------------------------------------------- opening files

	/** Opens a local file in another app by MIME type (or extension). */
	public static void openAttachmentWithFileFormat(String path, String typeOrExtension, Context context, Handler handler) {
		openAttachmentWithFileFormat(path, typeOrExtension, context, 0, handler, null);
	}

	/**
	 * Opens a local file in another app. The content type wins when given, else the extension
	 * (or a MIME type) picks the type. With no app for it, the handler gets message what -1
	 * (arg1 requestType).
	 */
	public static void openAttachmentWithFileFormat(String path, String extension, Context context, int requestType,
													Handler handler, String contentType) {
		if (path == null || context == null)
			return;
		String type = contentType;
		if (type == null || type.isEmpty()) {
			if (extension != null && extension.contains("/"))
				type = extension;
			else
				type = getMimeType("f." + (extension == null ? getExtentionOfFile(path) : extOf(extension)));
		}
		File file = new File(path);
		Uri uri;
		try {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
		} catch (RuntimeException e) {
			// no FileProvider declared for this path
			uri = Uri.fromFile(file);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(-1, requestType, 0, context.getString(R.string.no_app_to_open_file)));
		}
	}

	/** Opens the downloaded copy of a stored attachment, decrypting it first. */
	public static void openAttachmentFromStore(String attachmentId, String fileName, String url, Context context,
											   Handler handler, String contentType) {
		if (context == null || fileName == null)
			return;
		File stored = new File(new File(baseDir(context), "downloaded"), new File(fileName).getName());
		if (!stored.exists()) {
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(-1, 0, 0, context.getString(R.string.no_app_to_open_file)));
			return;
		}
		String path = dycripFile(stored, context);
		openAttachmentWithFileFormat(path, getExtentionOfFile(fileName), context, 0, handler, contentType);
	}

	// ---------------------------------------------------------------- upload servlets

	/** Document upload servlet URL for the signed-in user. */
	public static String getUploadUrl() {
		String name = Engage.myFullName == null ? "" : Engage.myFullName;
		try {
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException ignored) {
		}
		return "https://" + Engage.domain + "." + Engage.url + "/dfu?attachment_type=FA&get_response=Y&user_name="
				+ name + "&felix_id=" + Engage.felixId;
	}

	/** Upload URL for files into a folder; callers append the folder parameters. */
	public static String getFileUploadUrl() {
		return getUploadUrl() + "&upload_type=UFO";
	}

	private static JSONObject parse(String json) {
		if (json == null)
			return null;
		try {
			return new JSONObject(json.trim());
		} catch (JSONException e) {
			return null;
		}
	}

	/** The "status" of an upload servlet's JSON answer; "" when there is none. */
	public static String getStatus(String json) {
		JSONObject obj = parse(json);
		if (obj == null)
			return "";
		Object status = obj.opt("status");
		if (status == null)
			status = obj.opt("code");
		return status == null ? "" : String.valueOf(status);
	}

	/** A top-level value of a JSON answer as text; "" when missing. */
	public static String getJSONValue(String json, String key) {
		JSONObject obj = parse(json);
		if (obj == null || key == null)
			return "";
		Object value = obj.opt(key);
		if (value == null || value == JSONObject.NULL)
			return "";
		if (value instanceof JSONArray && ((JSONArray) value).length() > 0) {
			Object first = ((JSONArray) value).opt(0);
			if (first instanceof JSONObject) {
				Object msg = ((JSONObject) first).opt("message");
				if (msg != null)
					return String.valueOf(msg);
			}
			return String.valueOf(first);
		}
		return String.valueOf(value);
	}

	/**
	 * The upload answer as a map: top-level keys, with the fields of the first "info" entry
	 * (id, fileName, mlink...) lifted to the top when info is a list.
	 */
	public static HashMap getAttachmentJSONMap(String json) {
		HashMap<String, Object> map = new HashMap<>();
		JSONObject obj = parse(json);
		if (obj == null)
			return map;
		putAll(map, obj);
		Object info = obj.opt("info");
		if (info instanceof JSONArray && ((JSONArray) info).length() > 0 && ((JSONArray) info).opt(0) instanceof JSONObject)
			putAll(map, (JSONObject) ((JSONArray) info).opt(0));
		else if (info instanceof JSONObject)
			putAll(map, (JSONObject) info);
		if (!map.containsKey("id") && map.containsKey("CONTENT_ID"))
			map.put("id", map.get("CONTENT_ID"));
		return map;
	}

	private static void putAll(HashMap<String, Object> map, JSONObject obj) {
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			Object v = obj.opt(k);
			map.put(k, v == JSONObject.NULL ? null : v);
		}
	}

	/**
	 * The document the user just uploaded, from the upload answer: id, name, size, links and
	 * whether it was shared (sharedCount is what the screen counted; the list shows no count).
	 */
	public static MFile formFileUploadedByMe(String json, String isShared, String sharedCount, String fileName,
											  String description, String tags, String extension) {
		HashMap map = getAttachmentJSONMap(json);
		String id = map.get("id") != null ? "" + map.get("id") : "" + System.currentTimeMillis();
		String name = fileName != null && !fileName.isEmpty() ? fileName
				: map.get("fileName") != null ? "" + map.get("fileName")
				: map.get("name") != null ? "" + map.get("name") : "";
		String size = map.get("size") != null ? "" + map.get("size") : map.get("SZ") != null ? "" + map.get("SZ") : "0";
		String url = map.get("mlink") != null ? "" + map.get("mlink") : map.get("IMG_URL") != null ? "" + map.get("IMG_URL") : "";
		String preview = map.get("previewURL2") != null ? "" + map.get("previewURL2") : "";
		String contentType = map.get("contentType") != null ? "" + map.get("contentType") : getMimeType(name);
		String now = "" + System.currentTimeMillis();
		MFile file = new MFile(id, name, "", url, preview, now, size, "0", Engage.felixId, "", "", contentType,
				Engage.myFullName, "", "1", "", Engage.myFullName, "N", "N", "Y",
				description == null ? "" : description, extension == null ? "" : extension);
		file.tags = tags == null ? "" : tags;
		file.isPublicShareEnabled = "Y".equalsIgnoreCase(isShared);
		return file;
	}

	// ---------------------------------------------------------------- bitmaps

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0)
			return 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
				inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** Decodes a file, sampled down to about the given size; null when it is no image. */
	public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/** Scales a bitmap down to fit within maxWidth x maxHeight, keeping its aspect ratio. */
	public static Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= maxWidth && h <= maxHeight || w == 0 || h == 0)
			return bitmap;
		float ratio = Math.min((float) maxWidth / w, (float) maxHeight / h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
	}

	/**
	 * The image at path, turned upright by its EXIF orientation, as a one-item list; empty when
	 * it cannot be read.
	 */
	public static ArrayList<Bitmap> getRotatedBitamp(String path) {
		ArrayList<Bitmap> list = new ArrayList<>();
		if (path == null)
			return list;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return list;
		int degrees = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				degrees = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				degrees = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				degrees = 270;
		} catch (IOException e) {
			Log.w(TAG, "getRotatedBitamp() " + e.getMessage());
		}
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		list.add(bitmap);
		return list;
	}

	/** Draws a (chip) text view into a bitmap drawable of its measured size. */
	public static Object extractBitmapFromTextView(Resources resources, TextView view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		view.setDrawingCacheEnabled(false);
		BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}
}
