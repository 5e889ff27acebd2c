/*
 * Stand-in for com.pddstudio EncryptedPreferences (the "encrypted-preferences" library, not served
 * by any Maven repository). Only the members the InApp prefs call: string values are kept in
 * Android's SharedPreferences, AES-encrypted (javax.crypto) with a key made from the password.
 */
package com.pddstudio.preferences.encrypted;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPreferences {

    private static final String PREFS_NAME = "encrypted_preferences";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private final SharedPreferences preferences;
    private final SecretKeySpec key;

    private EncryptedPreferences(Context context, String password) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(hash, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public EncryptedPreferencesEditor edit() {
        return new EncryptedPreferencesEditor();
    }

    /**
     * The stored value decrypted, or defValue when nothing is stored or it can't be decrypted.
     */
    public String getString(String key, String defValue) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return defValue;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(Arrays.copyOf(data, 16)));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return defValue;
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = Arrays.copyOf(iv, 16 + encrypted.length);
            System.arraycopy(encrypted, 0, data, 16, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public class EncryptedPreferencesEditor {

        private final SharedPreferences.Editor editor = preferences.edit();

        public EncryptedPreferencesEditor putString(String key, String value) {
            editor.putString(key, encrypt(value));
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }

    public static class Builder {

        private final Context context;
        private String password;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withEncryptionPassword(String password) {
            this.password = password;
            return this;
        }

        public EncryptedPreferences build() {
            return new EncryptedPreferences(context, password);
        }
    }
}
