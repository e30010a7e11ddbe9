package com.netease.xml;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Markup written around tags and attributes.
 */
public class XMLTagConstant {

	public static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	static void writeString(OutputStream stream, String text) throws IOException {
		stream.write(text.getBytes());
	}
}
