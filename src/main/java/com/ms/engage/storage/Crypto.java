package com.ms.engage.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts message bodies before they are written to the database: AES/CBC with a random key made
 * once per install and kept in the app's private preferences. The stored text is Base64 of the
 * IV followed by the cipher text.
 */
public class Crypto {
	private static final String PREF_NAME = "db_crypto_pref";
	private static final String KEY_NAME = "db_key";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec key;

	public Crypto(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String stored = prefs.getString(KEY_NAME, null);
		byte[] raw;
		if (stored == null) {
			raw = new byte[16];
			new SecureRandom().nextBytes(raw);
			prefs.edit().putString(KEY_NAME, Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
		} else {
			raw = Base64.decode(stored, Base64.NO_WRAP);
		}
		key = new SecretKeySpec(raw, "AES");
	}

	public String dbEncrypt(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * Throws (IllegalArgumentException, BadPaddingException, ...) for text that dbEncrypt did not
	 * make, so callers can fall back to the stored plain text.
	 */
	public String dbDecrypt(String stored) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] in = Base64.decode(stored, Base64.NO_WRAP);
		if (in.length <= IV_LENGTH)
			throw new IllegalBlockSizeException("too short");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH));
	}
}
