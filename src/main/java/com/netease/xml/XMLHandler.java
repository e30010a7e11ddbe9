/*
 * Adapts SAX parsing events to an IXMLReader. Each callback runs the DefaultHandler behaviour
 * first, then forwards the event, attaching the prefix recorded for the element's namespace URI.
 */
package com.netease.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {

	IXMLReader reader;
	/**
	 * Filled by startPrefixMapping and never cleared, so a mapping stays visible after its scope
	 * ends and across documents parsed with the same handler.
	 */
	Map<String,String> prefixByUri = new HashMap<String, String>();

	public XMLHandler(IXMLReader reader) {
		this.reader = reader;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		reader.onCharacters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		reader.onEndDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Gives null when the URI was never mapped, for example on elements outside any namespace.
		String prefix = prefixByUri.get(uri);
		reader.onEndElement(uri,prefix,localName);
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		super.endPrefixMapping(prefix);
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
		try
		{
			super.startPrefixMapping(prefix, uri);
		} catch (SAXException e)
		{
			e.printStackTrace();
		}
		// A later mapping for the same URI overwrites the earlier prefix. The reader receives the
		// whole live map each time.
		prefixByUri.put(uri, prefix);
		reader.onPrefixMap(prefixByUri);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		reader.onStartDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, localName, attributes);
		String prefix = prefixByUri.get(uri);
		reader.onStartElement(uri,prefix,localName,attributes);
	}

}
