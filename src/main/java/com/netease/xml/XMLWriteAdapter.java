package com.netease.xml;

import java.io.IOException;
import java.io.OutputStream;

/**
 * IXMLWriter over an OutputStream: flush() writes the XML declaration and the pending root once.
 */
public class XMLWriteAdapter implements IXMLWriter {

	OutputStream stream;
	XMLTag root;

	public XMLWriteAdapter(OutputStream stream) {
		this.stream = stream;
	}

	@Override
	public XMLTag createRootTag(String name, String value) {
		root = new XMLTag(name, value);
		return root;
	}

	@Override
	public void setRoot(XMLTag root) {
		this.root = root;
	}

	@Override
	public void write(XMLTag root) {
		setRoot(root);
		flush();
	}

	@Override
	public void flush() {
		if (root == null || stream == null) {
			return;
		}
		try {
			XMLTagConstant.writeString(stream, XMLTagConstant.XML_HEAD);
			root.writeTo(stream);
			stream.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		root = null;
	}

	@Override
	public void finish() {
		flush();
	}
}
