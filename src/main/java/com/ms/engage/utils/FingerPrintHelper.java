/*
 * Prepares an AES key in the Android Keystore and a cipher bound to it, so that a BiometricPrompt
 * can authenticate the user through a CryptoObject. initializedFigurePrint drives the setup: when
 * Utility.checkForTouchIDPermission allows it, initKeyStore generates a key under the app's
 * package name, initCipher loads that key into an AES/CBC/PKCS7 cipher for encryption, and the
 * cipher is wrapped in the cryptoObject field. authenticateUser and cancelAuthentication only
 * forward to a BiometricHandler, and authenticateUser passes that CryptoObject, so it stays null
 * until initializedFigurePrint has returned true.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.ms.engage.widget.BiometricHandler;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/** A simple wrapper around the android fingerprint api and Android Keystore API for setups this app needs */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerPrintHelper {

    private Context context;
    private Cipher cipher;
    /**
     * Static, so every instance shares the alias last set by initKeyStore; initCipher looks the
     * key up by it.
     */
    private static String keyAlias;
    private KeyGenerator keyGenerator;
    private KeyStore keyStore;
    /**
     * Set only when initCipher succeeds; authenticateUser passes it as is, so it is null before a
     * successful initializedFigurePrint.
     */
    private BiometricPrompt.CryptoObject cryptoObject;

    public FingerPrintHelper(Context context) {
        this.context = context;
    }

    // Generate a new AES key in the Android KeyStore under the package name alias
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initKeyStore() throws Exception {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The alias is the application's package name, so each setup of this app uses the
                // same Keystore entry.
                keyAlias = context.getApplicationContext().getPackageName();
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyGenerator = KeyGenerator.getInstance(android.security.keystore.KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // An AndroidKeyStore instance must be loaded before use; it takes no stream or
                // password.
                keyStore.load(null);
                // The key may only encrypt and decrypt in CBC mode with PKCS7 padding, matching
                // the transformation in initCipher. It also requires user authentication before it
                // can be used, which is why the cipher is handed to the biometric prompt.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        keyAlias, android.security.keystore.KeyProperties.PURPOSE_ENCRYPT | android.security.keystore.KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                android.security.keystore.KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();
                keyGenerator.init(spec);
                keyGenerator.generateKey();
            } catch (KeyStoreException | NoSuchAlgorithmException |
                     NoSuchProviderException | InvalidAlgorithmParameterException
                     | CertificateException | IOException exc) {
                exc.printStackTrace();
                // Any of these failures is rethrown wrapped in a plain Exception;
                // initializedFigurePrint logs it and still tries initCipher.
                throw new Exception(exc);
            }
        }
    }
    /**
     * Initialize the Cipher instance
     * @return {@code true} if initialization is successful, {@code false} if the key has been
     * permanently invalidated or the cipher could not be initialized.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean initCipher() {
        try {
            // Built from the same algorithm, block mode and padding that the key spec allows.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            Log.e("FingerPrintHelper", "Failed to get Cipher");
        }

        try {
            // Reloads the store kept from initKeyStore and fetches the key by the shared alias;
            // Keystore keys take no password.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyAlias, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            Log.e("FingerPrintHelper", "Failed to init Cipher");
        }
        return false;
    }
    public boolean authenticateUser(@NonNull BiometricHandler handler){
        return handler.authenticateUser(cryptoObject);
    }
    public void cancelAuthentication(@NonNull BiometricHandler handler){
        handler.cancelAuthentication();
    }

    public boolean initializedFigurePrint(){
        boolean isTouchIdEnabled =  SettingPreferencesUtility.INSTANCE.get(context).getBoolean("isTouchIDSet", false);

        BiometricManager biometricManager = BiometricManager.from(context);
        // Setup runs only when Utility.checkForTouchIDPermission returns true; otherwise the
        // result is false and cryptoObject keeps its earlier value.
        if(Utility.checkForTouchIDPermission(context)){
            try {
                // A failure here is only logged; initCipher then runs against whatever key the
                // store holds under the alias.
                initKeyStore();
            }catch(Exception e){
                e.printStackTrace();
            }
            // The CryptoObject wraps this initialized cipher, so the biometric prompt unlocks
            // exactly this cipher.
            if (initCipher()) {
                cryptoObject = new BiometricPrompt.CryptoObject(cipher);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }
}
