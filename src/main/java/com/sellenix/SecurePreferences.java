/*
 * A SharedPreferences file whose values are kept AES-encrypted with a key derived from the given
 * secure key; with encryptKeys true the stored keys are encrypted too, always to the same text so
 * that they can be looked up again.
 */
package com.sellenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences {
    private static final int IV_SIZE = 16;
    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
            secretKey = new SecretKeySpec(hash, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, String value) {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        preferences.edit().putString(storedKey(key), encrypt(value, iv)).apply();
    }

    /**
     * Returns null for a key never stored.
     */
    public String getString(String key) {
        String stored = preferences.getString(storedKey(key), null);
        if (stored == null) {
            return null;
        }
        byte[] data = Base64.decode(stored, Base64.NO_WRAP);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_SIZE),
                Arrays.copyOfRange(data, IV_SIZE, data.length));
        return new String(plain, StandardCharsets.UTF_8);
    }

    private String storedKey(String key) {
        return encryptKeys ? encrypt(key, new byte[IV_SIZE]) : key;
    }

    /**
     * Base64 of the IV followed by the cipher text.
     */
    private String encrypt(String value, byte[] iv) {
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv, value.getBytes(StandardCharsets.UTF_8));
        byte[] data = Arrays.copyOf(iv, IV_SIZE + sealed.length);
        System.arraycopy(sealed, 0, data, IV_SIZE, sealed.length);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private byte[] cipher(int mode, byte[] iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secretKey, new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
