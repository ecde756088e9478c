package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the sign-in values ("login_key", "password_key") encrypted on the device. Values are
 * AES/CBC encrypted with a random key made once per install; the ciphertext (IV first, Base64)
 * is what callers hold in Engage.loginId / Engage.password and what is stored under the alias.
 */
public class EncryptDecryptUtility {

	private static final String TAG = "EncryptDecryptUtility";
	private static final String PREFS = "secure_values";
	private static final String KEY_ALIAS = "install_key";

	private static SecretKeySpec installKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String stored = prefs.getString(KEY_ALIAS, null);
		byte[] raw;
		if (stored == null) {
			raw = new byte[16];
			new SecureRandom().nextBytes(raw);
			prefs.edit().putString(KEY_ALIAS, Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
		} else {
			raw = Base64.decode(stored, Base64.NO_WRAP);
		}
		return new SecretKeySpec(raw, "AES");
	}

	/** The value encrypted for storing under alias; "" for a null value or on failure. */
	public static String getEncryptedValue(String alias, String value, Context context) {
		if (value == null || context == null)
			return "";
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, installKey(context), new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] all = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(enc, 0, all, iv.length, enc.length);
			return Base64.encodeToString(all, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "getEncryptedValue() " + alias + " : " + e.getMessage());
			return "";
		}
	}

	/**
	 * Stores an encrypted value (from getEncryptedValue) under alias. keyBytes is the caller's key
	 * label; values are always sealed with the install key.
	 */
	public static void storeEncryptedValue(String alias, String encryptedValue, byte[] keyBytes, Context context) {
		if (context == null || alias == null)
			return;
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(alias, encryptedValue == null ? "" : encryptedValue).commit();
	}

	/** The plain value stored under alias; "" when nothing is stored or it does not decrypt. */
	public static String getDecryptedValue(String alias, Context context) {
		if (context == null || alias == null)
			return "";
		String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(alias, "");
		return decrypt(stored, context);
	}

	/** Decrypts a value made by getEncryptedValue; "" when it does not decrypt. */
	public static String decrypt(String encryptedValue, Context context) {
		if (encryptedValue == null || encryptedValue.isEmpty())
			return "";
		try {
			byte[] all = Base64.decode(encryptedValue, Base64.NO_WRAP);
			if (all.length <= 16)
				return "";
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, installKey(context), new IvParameterSpec(all, 0, 16));
			return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.e(TAG, "decrypt() " + e.getMessage());
			return "";
		}
	}

	/** Deletes the files in folder whose names start with prefix (the decrypted temp copies). */
	public static void deleteFile(String folderPath, String prefix) {
		if (folderPath == null)
			return;
		File[] files = new File(folderPath).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isFile() && (prefix == null || f.getName().startsWith(prefix)))
				f.delete();
		}
	}
}
