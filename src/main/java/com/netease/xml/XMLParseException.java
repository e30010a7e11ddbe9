package com.netease.xml;

/**
 * Thrown when an XML stream cannot be parsed.
 */
public class XMLParseException extends Exception {

	public XMLParseException(String message) {
		super(message);
	}

	public XMLParseException(Throwable cause) {
		super(cause);
	}
}
