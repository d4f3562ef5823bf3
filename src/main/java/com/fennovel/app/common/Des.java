/*
 * Encrypts text with DES under a key built from a string and returns Base64.
 */
package com.fennovel.app.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Des {
    private final SecretKey mKey;

    public Des(String key) throws Exception {
        // DESKeySpec takes the first 8 bytes of the UTF-8 key and rejects a shorter key.
        mKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        // PKCS5 pads to whole 8-byte blocks, e.g. 3 bytes of text give one block, encoded as 12
        // Base64 characters.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
