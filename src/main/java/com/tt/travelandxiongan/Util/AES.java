/*
 * Encrypts byte arrays with AES in ECB mode with PKCS5 padding under a fixed key, and returns the
 * ciphertext as single-line Base64 text. The constructor builds the key once per instance, and
 * encrypt creates a fresh Cipher on every call, so one instance can be reused for many fields.
 */
package com.tt.travelandxiongan.Util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the login fields: AES/ECB/PKCS5Padding with the shared key, Base64 text.
 */
public class AES {

    private static final String KEY = "ttxa0123456789ab";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final SecretKeySpec keySpec;

    public AES() {
        byte[] key;
        try {
            // The 16 key characters become 16 bytes, which makes this an AES-128 key.
            key = KEY.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            key = KEY.getBytes();
        }
        keySpec = new SecretKeySpec(key, "AES");
    }

    /**
     * 加密，返回 Base64 字符串（无换行）
     */
    public String encrypt(byte[] data) throws UnsupportedEncodingException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(data);
            // With PKCS5 padding, a 5-byte input becomes one 16-byte block, which is 24 Base64
            // characters.
            return new String(Base64.encode(encrypted, Base64.NO_WRAP), "US-ASCII");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }
}
