/*
 * Holds the metadata of one cached HTTP response (validators, content headers, expiry) together
 * with the StoreFile that holds its body. copy() and clone() make a shallow duplicate that shares
 * the same StoreFile, so release() or deleteBodyFile() on one affects every copy. release() only
 * drops the reference, while deleteBodyFile() removes the file from storage.
 */
package com.netease.http.cache;

import com.netease.file.StoreFile;

public class CacheResultEx {
	private boolean complete;
	private long lastModified;	
	private StoreFile storeFile;	
	private long contentLength;	
	private String etag;	
	private String contentType;	
	private String contentEncoding;	
	private String charset;
	/**
	 * Starts at -1 and stays there until setExpireTime is called; copy() carries it over
	 * unchanged.
	 */
	private long expireTime = -1;
	private String expiresHeader;
	private String lastModifiedHeader;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Never throws despite its signature: it returns copy() without calling Object.clone.
        return copy();
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public CacheResultEx copy() {
		// Field-by-field copy. The strings are immutable, so sharing them is harmless, but
		// storeFile ends up as the same object, not a new file.
		CacheResultEx copy = new CacheResultEx();
		copy.lastModified = lastModified;
		copy.contentLength = contentLength;
		copy.etag = etag;
		copy.storeFile = storeFile;
		copy.contentType = contentType;
		copy.contentEncoding = contentEncoding;
		copy.charset = charset;
		copy.complete = complete;
		copy.expiresHeader = expiresHeader;
		copy.lastModifiedHeader = lastModifiedHeader;
		copy.expireTime = expireTime;
		return copy;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
	public StoreFile getStoreFile() {
		return storeFile;
	}

	public void setStoreFile(StoreFile storeFile) {
		this.storeFile = storeFile;
	}

	public long getContentLength() {
		return contentLength;
	}

	public String getEtag() {
		return etag;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public String getCharset() {
		return charset;
	}

	public boolean release(){
		// Releases the StoreFile and nulls the field, so a second call does nothing; the result is
		// always true.
		if(storeFile != null){
			storeFile.release();
			storeFile = null;
		}
		return true;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void reset() {
		// lastModified, contentLength, expireTime, the two header strings and storeFile are left
		// as they are.
		etag = null; 
		contentType = null; 
		contentEncoding = null; 
		charset = null;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setEtag(String etag) {
		this.etag =  etag;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** The response's Expires header as sent. */
	public String getExpiresHeader() {
		return expiresHeader;
	}

	public void setExpiresHeader(String expiresHeader) {
		this.expiresHeader = expiresHeader;
	}

	/** The response's Last-Modified header as sent. */
	public String getLastModifiedHeader() {
		return lastModifiedHeader;
	}

	public void setLastModifiedHeader(String lastModifiedHeader) {
		this.lastModifiedHeader = lastModifiedHeader;
	}

	/** Deletes the body file; true when there is none left. */
	public boolean deleteBodyFile() {
		// delete() is tried first, and exists() is checked only when delete() reports false, so a
		// file that is already gone still counts as success.
		return storeFile == null || storeFile.delete() || !storeFile.exists();
	}
}
