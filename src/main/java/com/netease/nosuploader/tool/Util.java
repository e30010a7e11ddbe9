/*
 * Parses the token service's JSON reply into a TokenInfo and decrypts the token with an RSA
 * private key. Both helpers are static and keep no state. NosUploader calls parseTokenInfo first
 * and then rsaDecrypt on the token it returned.
 */
package com.netease.nosuploader.tool;

import android.util.Base64;

import com.netease.nosuploader.data.TokenInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * RSA私钥解密
     */
    public static String rsaDecrypt(String data, String priKey) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        // A null ciphertext or null key returns the data unchanged, so decryption is skipped
        // instead of failing.
        if (data == null || priKey == null) return data;
        // The key must be a base64 PKCS#8 private key; any other form makes generatePrivate throw
        // InvalidKeySpecException.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(priKey.getBytes(), Base64.DEFAULT));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        // Uses PKCS#1 v1.5 padding with no block mode. One cipher serves every block, since each
        // doFinal resets it to its initialized state.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Ciphertext length after base64 decoding; the loop below decodes the data again for every
        // block.
        int inputLen = Base64.decode(data, Base64.DEFAULT).length;

        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        try {
            // Decrypts in 128-byte blocks, the ciphertext size for a 1024-bit key, with a shorter
            // final block. The offset is recomputed from the block count, so 300 bytes are read as
            // 0–128, 128–256 and 256–300.
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > 128) {
                    cache = cipher.doFinal(Base64.decode(data, Base64.DEFAULT), offSet, 128);
                } else {
                    cache = cipher.doFinal(Base64.decode(data, Base64.DEFAULT), offSet,
                            inputLen - offSet);
                }
                bos.write(cache, 0, cache.length);
                i++;
                offSet = i * 128;
            }

            byte[] decryptedData = bos.toByteArray();
            // The plaintext bytes are turned into text with the platform default charset.
            return decryptedData == null ? null : new String(decryptedData);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing resCode throws JSONException. With resCode 0, data must contain token, bucket and
     * key strings or JSONException is thrown, and a missing expires becomes 0. Any other resCode
     * returns null without reading data.
     */
    public static TokenInfo parseTokenInfo(String data) throws JSONException {

        JSONObject json = new JSONObject(data);

        TokenInfo tokenInfo = null;

        int resCode = json.getInt("resCode");
        if (resCode == 0) {
            JSONObject jsonData = json.getJSONObject("data");
            String token = jsonData.getString("token");
            String bucket = jsonData.getString("bucket");
            String key = jsonData.getString("key");
            long expired = jsonData.optLong("expires");

            tokenInfo = new TokenInfo();
            tokenInfo.setBucket(bucket);
            tokenInfo.setKey(key);
            tokenInfo.setToken(token);
            tokenInfo.setExpires(expired);
        }
        return tokenInfo;

    }
}
