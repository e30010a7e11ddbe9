// Stand-in for the sign-in SDK's encryption error.
package com.netease.loginapi.library.exception;

public class CryptoException extends Exception {

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
