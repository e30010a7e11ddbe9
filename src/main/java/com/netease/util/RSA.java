package com.netease.util;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA of the push IM channel: in the handshake the server sends its session key encrypted with
 * its private key; the public key (exponent and modulus as hex strings) opens it.
 */
public class RSA {

    private static Cipher cipher;

    private static PublicKey publicKey;

    public static synchronized void init() throws GeneralSecurityException {
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    }

    public static synchronized void release() {
        cipher = null;
        publicKey = null;
    }

    public static synchronized void setPublicKey(String exp, String mod) throws GeneralSecurityException {
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(mod, 16), new BigInteger(exp, 16));
        publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    public static synchronized byte[] decrypt(byte[] data) throws GeneralSecurityException {
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
