/*
 * Runs XMLParse over a stream for a reader. The parse is wrapped in the reader's start- and
 * end-document callbacks, then the parser is released.
 */
package com.netease.xml;

import java.io.IOException;
import java.io.InputStream;

public class XMLProcessor {

	public static boolean parse(IXMLReader reader,InputStream inputStream, int bufferSize)
			throws XMLParseException, IOException {
		XMLParse parse = new XMLParse(reader,inputStream, bufferSize);
		reader.onStartDocument();
		parse.parse();
		reader.onEndDocument();
		if(parse!=null) {
			parse.release();
		}
		return true;
	}
}
