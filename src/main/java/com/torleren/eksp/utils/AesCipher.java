/*
 * Encrypts UTF-8 text with AES/CBC/PKCS5Padding using the key and IV strings of one shared
 * instance, and returns the ciphertext as Base64 with the newlines stripped.
 */
package com.torleren.eksp.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private String key = "PLACEHOLDER_KEY_";
    private String iv = "PLACEHOLDER_IV__";

    private static AesCipher instance = null;

    private AesCipher() {

    }

    public static AesCipher getInstance()
    {
        if (instance == null) {
            instance = new AesCipher();
        }

        return instance;
    }

    public String encrypt (String data) throws Exception {
        // 算法/模式/补码方式
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // The key and IV bytes come from the platform default charset, and init throws unless the
        // key is 16, 24 or 32 bytes long and the IV is 16 bytes.
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(data.getBytes("utf-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT).replaceAll("\n", "");
    }

}
