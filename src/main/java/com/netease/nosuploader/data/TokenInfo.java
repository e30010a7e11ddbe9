/*
 * Holds one upload credential parsed from the token service's JSON: bucket, token, file key and
 * expiry. Util.parseTokenInfo fills it. NosUploader then swaps the token for its decrypted form
 * and reads the bucket and key for the upload and for the result URL. The expiry is 0 when the
 * response omits it.
 */
package com.netease.nosuploader.data;

public class TokenInfo {

    /**
     * NOS bucket name
     */
    private String bucket;
    /**
     * NOS auth token
     */
    private String token;
    /**
     * key of uploading file
     */
    private String key;

    /**
     * token expiry time
     */
    private long expires;


    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public String getBucket() {
        return bucket;
    }

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "TokenInfo{" +
                "bucket='" + bucket + '\'' +
                ", token='" + token + '\'' +
                ", key='" + key + '\'' +
                ", expires='" + expires + '\'' +
                '}';
    }
}
