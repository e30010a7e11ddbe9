/*
 * RSA helpers with PKCS#1 v1.5 padding that handle text longer than one RSA block. Input is cut
 * into fixed-size chunks, each chunk goes through its own doFinal, and the outputs are joined.
 * Keys and ciphertext travel as Base64 without line breaks.
 */
package com.netease.pms.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {

    /**
     * Expects the Base64 of an X.509 SubjectPublicKeyInfo encoding; a malformed string or key
     * fails with an exception.
     */
    public static PublicKey parsePublicKey(String publicKey) throws Exception {
        byte[] decoded = Base64.decode(publicKey, Base64.NO_WRAP);
        X509EncodedKeySpec rsaPubKeySpec = new X509EncodedKeySpec(decoded);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(rsaPubKeySpec);
    }

    public static String encrypt(String plainText, Key publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // getBytes here and new String in decrypt both use the platform default charset.
        byte[] data = plainText.getBytes();
        // Each RSA output block is as long as the key modulus, so every chunk of up to 117 bytes
        // becomes one modulus-sized block; e.g. 300 bytes are split into chunks of 117, 117 and
        // 66.
        int maxEncryptBytes = 117;

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > maxEncryptBytes) {
                cache = cipher.doFinal(data, offSet, maxEncryptBytes);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * maxEncryptBytes;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return new String(Base64.encode(encryptedData, Base64.NO_WRAP));
    }

    public static String decrypt(String cipherText, Key privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
        // Input is split into 128-byte ciphertext blocks, which matches encrypt's output only when
        // the key modulus is 128 bytes.
        int maxDecryptedBytes = 128;
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > maxDecryptedBytes) {
                cache = cipher.doFinal(data, offSet, maxDecryptedBytes);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * maxDecryptedBytes;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();

        return new String(decryptedData);
    }

}
