package com.netease.xml;

/**
 * Writes one XML document, built from a root tag, to a stream.
 */
public interface IXMLWriter {

	XMLTag createRootTag(String name, String value);

	void setRoot(XMLTag root);

	void write(XMLTag root);

	void flush();

	void finish();
}
