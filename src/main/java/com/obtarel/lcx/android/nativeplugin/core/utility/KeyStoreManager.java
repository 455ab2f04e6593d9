package com.obtarel.lcx.android.nativeplugin.core.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * Keeps small secrets (the store type, the sign-in session token) in SharedPreferences, encrypted
 * with an RSA key pair that lives in the device's AndroidKeyStore. createKeyPair must have run
 * once (LCXSDK.init does it) before anything is encrypted.
 */
public class KeyStoreManager {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "LCXNativePluginKey";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PREFERENCES_NAME = "LCXKeyStore";
    /** Bytes of PKCS#1 v1.5 padding in each RSA block. */
    private static final int PKCS1_PADDING_LENGTH = 11;

    private static KeyStoreManager keyStoreManager;

    private final Context context;

    private KeyStoreManager(Context context) {
        // Keeps the application context, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized KeyStoreManager getInstance(Context context) {
        if (keyStoreManager == null) {
            keyStoreManager = new KeyStoreManager(context);
        }
        return keyStoreManager;
    }

    /**
     * Generates the RSA key pair in AndroidKeyStore unless it already exists there.
     */
    public synchronized void createKeyPair() throws GeneralSecurityException, IOException {
        // Leaves an existing pair in place; a new pair could not decrypt the values already
        // stored.
        if (loadKeyStore().getCertificate(KEY_ALIAS) != null) {
            return;
        }
        // AndroidKeyStore allows only the paddings listed here, so this must match TRANSFORMATION.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
        keyPairGenerator.initialize(spec);
        keyPairGenerator.generateKeyPair();
    }

    /**
     * Encrypts the data with the public key and stores it as Base64 under the key, replacing any
     * earlier value. Data longer than one RSA block is encrypted block by block.
     */
    public synchronized void encrypt(byte[] data, String key) throws GeneralSecurityException, IOException {
        Certificate certificate = loadKeyStore().getCertificate(KEY_ALIAS);
        if (certificate == null) {
            throw new GeneralSecurityException("The key pair has not been created.");
        }
        PublicKey publicKey = certificate.getPublicKey();
        int blockSize = getBlockSize(publicKey);
        // For a 2048-bit key, a block is 256 bytes and carries 245 bytes of data. 500 bytes take 3
        // blocks and give 768 bytes.
        int chunkSize = blockSize - PKCS1_PADDING_LENGTH;

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        int offset = 0;
        // A do-while, so empty data still yields one block and decrypts back to empty.
        do {
            int length = Math.min(chunkSize, data.length - offset);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encrypted.write(cipher.doFinal(data, offset, length));
            offset += length;
        } while (offset < data.length);

        // commit writes synchronously, so the value is on disk when encrypt returns.
        getPreferences().edit()
                .putString(key, Base64.encodeToString(encrypted.toByteArray(), Base64.NO_WRAP))
                .commit();
    }

    /**
     * @return the decrypted value stored under the key, or null when nothing is stored there
     */
    public synchronized byte[] decrypt(String key) throws GeneralSecurityException, IOException {
        String stored = getPreferences().getString(key, null);
        if (stored == null) {
            return null;
        }
        KeyStore keyStore = loadKeyStore();
        Certificate certificate = keyStore.getCertificate(KEY_ALIAS);
        // AndroidKeyStore keys have no password.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEY_ALIAS, null);
        if (certificate == null || privateKey == null) {
            throw new GeneralSecurityException("The key pair has not been created.");
        }
        int blockSize = getBlockSize(certificate.getPublicKey());

        byte[] encrypted = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        // Every RSA output is exactly one modulus long, so the stored bytes split evenly into
        // blocks.
        for (int offset = 0; offset < encrypted.length; offset += blockSize) {
            int length = Math.min(blockSize, encrypted.length - offset);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            decrypted.write(cipher.doFinal(encrypted, offset, length));
        }
        return decrypted.toByteArray();
    }

    private KeyStore loadKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // AndroidKeyStore must be loaded with null before it can be read.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * @return the size in bytes of one RSA block (the modulus) of the key pair
     */
    private static int getBlockSize(PublicKey publicKey) {
        // Rounds the bit length up to whole bytes: 2048 bits give 256, and so do 2047.
        return (((RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
