/*
 * IOException carrying a directoryCreated flag, which only the one-argument constructor sets; it
 * is false otherwise.
 */
package com.netease.file;

import java.io.IOException;

public class FileCreateException extends IOException {

	private static final long serialVersionUID = 226859461189549805L;

	boolean directoryCreated;
	
	public FileCreateException() {
		super();
		
	}

	public FileCreateException(boolean directoryCreated) {
		this.directoryCreated=directoryCreated;
	}
	
}
