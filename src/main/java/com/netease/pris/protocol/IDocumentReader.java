package com.netease.pris.protocol;

import com.netease.xml.XMLTag;

/**
 * Receives the tags that PRISOPDSReader opens and closes; a true result asks the parse to stop.
 */
public interface IDocumentReader {

	XMLTag createTag(XMLTag parent, String name, int stackDepth);

	boolean onTopTagStart(XMLTag top);

	boolean onTopTagEnd(XMLTag top);

	boolean onChildTagStart(XMLTag parent, XMLTag child, int stackDepth);

	boolean onChildTagEnd(XMLTag parent, XMLTag child, int stackDepth);
}
