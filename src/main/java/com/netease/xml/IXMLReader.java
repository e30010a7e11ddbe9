/*
 * Callback contract for streamed XML events. XMLHandler feeds it SAX events with each element's
 * namespace prefix already resolved from its URI.
 */
package com.netease.xml;

import java.util.Map;

import org.xml.sax.Attributes;

public abstract interface IXMLReader
{

	void onPrefixMap(Map<String, String> prefixByUri);

	boolean onStartElement(String uri, String prefix, String localName,
			Attributes attributes);

	void onCharacters(char[] ch, int start, int length);

	boolean onEndElement(String uri, String prefix, String localName);

	void onStartDocument();

	void onEndDocument();

}
