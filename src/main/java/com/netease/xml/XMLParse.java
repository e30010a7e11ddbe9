package com.netease.xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Namespace-aware SAX parse of one stream, with events handed to an IXMLReader through XMLHandler.
 */
public class XMLParse {

	IXMLReader reader;
	InputStream inputStream;
	int bufferSize;

	public XMLParse(IXMLReader reader, InputStream inputStream, int bufferSize) {
		this.reader = reader;
		this.inputStream = inputStream;
		this.bufferSize = bufferSize;
	}

	public void parse() throws XMLParseException, IOException {
		if (reader == null || inputStream == null) {
			throw new XMLParseException("nothing to parse");
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			xmlReader.setContentHandler(new XMLHandler(reader));
			InputStream in = bufferSize > 0 ? new BufferedInputStream(inputStream, bufferSize) : inputStream;
			xmlReader.parse(new InputSource(in));
		} catch (SAXException e) {
			throw new XMLParseException(e);
		} catch (ParserConfigurationException e) {
			throw new XMLParseException(e);
		}
	}

	public void release() {
		reader = null;
		inputStream = null;
	}
}
