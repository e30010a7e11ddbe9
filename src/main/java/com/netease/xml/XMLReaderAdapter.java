/*
 * Reader base class that parses a stream through XMLProcessor with a fixed buffer size. It gives
 * empty prefix-map and document callbacks, leaving element and character events to subclasses.
 */
package com.netease.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public abstract class XMLReaderAdapter implements IXMLReader
{

	public boolean parse(InputStream inputStream) throws XMLParseException,
			IOException
	{
		return XMLProcessor.parse(this, inputStream, 0x10000);
	}



	public void onPrefixMap(Map<String, String> prefixByUri) {
	}

	public void onStartDocument() {
	}

	public void onEndDocument() {
	}

}
