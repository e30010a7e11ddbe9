/*
 * In-memory XML element tree that reuses the inherited name and value as the tag name and its own
 * text. A tag with an empty name acts as a text node. Attributes and children live in lists
 * created on first add and locked while they are iterated or changed. Lookup helpers return the
 * first match by name or a caller default. copy deep-copies the tree. writeTo and toString both
 * emit the open tag with attributes, the escaped own text, each child recursively and then the
 * closing tag.
 */
package com.netease.xml;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class XMLTag extends XMLAttribute implements Cloneable
{

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which builds new objects instead of using Object.clone, so this never
        // throws.
        return copy();
    }

    /**
     * These are per-instance fields rather than static constants. The constructor overwrites type
     * from the name.
     */
    int TYPE_TEXT = 1;
	int TYPE_TAG = 2;
	int type = TYPE_TAG;
	List<XMLAttribute> attributes;
	List<XMLTag> children;

	public XMLTag copy() {
		XMLTag mXMLTag = new XMLTag(getName(), getValue());
		if (children != null) {
			for (XMLTag mChild : children) {
				XMLTag copy = mChild.copy();
				mXMLTag.addChild(copy);
			}
		}
		if (attributes != null) {
			for (XMLAttribute mAttribute : attributes) {
				// Each attribute is recreated as a new XMLAttribute, so editing the copy's
				// attributes leaves the source untouched.
				mXMLTag.addAttribute(mAttribute.getName(), mAttribute.getValue());
			}
		}
		return mXMLTag;

	}

	public void parseAttributes(Attributes atts, Map<String, String> prefixByUri) {
		if (atts != null) {

			// Without any prefix mappings, attributes keep their bare local names.
			if (prefixByUri == null || prefixByUri.size() <= 0) {
				for (int i = 0; i < atts.getLength(); i++) {
					addAttribute(atts.getLocalName(i), atts.getValue(i));
				}
				return;
			}

			for (int i = 0; i < atts.getLength(); i++) {
				String uri = atts.getURI(i);
				String prefix = null;
				// Only namespaced attributes get a prefix. For example, local name id under a URI
				// mapped to x becomes x:id, while an attribute with no URI stays id.
				if (uri != null && uri.length() > 0) {
					prefix = prefixByUri.get(uri);
				}
				String qName = atts.getLocalName(i);
				if (prefix != null) {
					qName = prefix + ":" + qName;
				}
				String value = atts.getValue(i);
				addAttribute(qName, value);
			}
		}
	}

	public XMLTag(String name) {
		this(name, null);
	}

	public boolean isText() {
		return type == TYPE_TEXT;
	}

	/**
	 * Add Attribute
	 */
	public void addAttribute(String name, String value) {
		XMLAttribute mAttribute = new XMLAttribute(name, value);
		addAttribute(mAttribute);
	}

	/**
	 * add Attribute
	 */
	public void addAttribute(XMLAttribute mAttribute) {
		if (attributes == null) {
			// The list appears only on the first add, so getAttributes returns null for a tag that
			// never had one.
			attributes = new LinkedList<>();
		}
		synchronized (attributes) {
			attributes.add(mAttribute);
		}
	}

	/**
	 * get XMLAttribute List
	 */
	public List<XMLAttribute> getAttributes() {
		// Returns the internal list itself, so changes made through it affect this tag.
		return attributes;
	}

	/**
	 * get child list
	 */
	public List<XMLTag> getChildren() {
		return children;
	}

	public String getAttributeValue(String name) {
		return getAttributeValue(name, null);
	}

	public String getAttributeValue(String name, String defaultValue) {
		if (attributes == null || name == null) {
			return defaultValue;
		}
		XMLAttribute mAttribute = findAttribute(name);
		if (mAttribute != null) {
			defaultValue = mAttribute.getValue();
		}
		return defaultValue;
	}

	/**
	 * Find Attribute with name
	 */
	public XMLAttribute findAttribute(String name) {
		if (attributes == null || name == null) {
			return null;
		}
		synchronized (attributes) {
			for (XMLAttribute attribute : attributes) {
				// Names match exactly and case-sensitively, and the first match in insertion order
				// wins.
				if (attribute.getName().equals(name)) {
					return attribute;
				}
			}
		}
		return null;
	}

	/**
	 * Try to get int attribute value
	 */
	public int getAttributeInt(String name, int defaultValue) {
		if (attributes == null || name == null) {
			return defaultValue;
		}
		XMLAttribute attribute = findAttribute(name);
		if (attribute != null) {
			try {
				// A null or unparsable value throws inside the try, and the default is kept.
				defaultValue = Integer.parseInt(attribute.getValue());
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	/**
	 * Try to get long attribute value
	 */
	public long getAttributeLong(String name, long defaultValue) {
		if (attributes == null || name == null) {
			return defaultValue;
		}
		XMLAttribute attribute = findAttribute(name);
		try {
			if (attribute != null) {
				// Same fallback as getAttributeInt. A value such as "1.5" leaves the default.
				defaultValue = Long.parseLong(attribute.getValue());
			}
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * Try to get float attribute
	 */
	public float getAttributeFloat(String name, float defaultValue) {
		if (attributes == null || name == null) {
			return defaultValue;
		}
		XMLAttribute attribute = findAttribute(name);
		if (attribute != null) {
			try {
				defaultValue = Float.parseFloat(attribute.getValue());
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	/**
	 * get Double attribute
	 */
	public double getAttributeDouble(String name, double defaultValue) {
		if (attributes == null || name == null) {
			return defaultValue;
		}
		XMLAttribute attribute = findAttribute(name);
		if (attribute != null) {
			try {
				defaultValue = Double.parseDouble(attribute.getValue());
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public String getText() {
		return getValue();
	}

	public int getTextAsInt(int defaultValue) {
		try {
			// Uses getValue, so text children count, and surrounding spaces are trimmed. " 42 "
			// gives 42. Null text throws inside the try and returns the default.
			return Integer.parseInt(getValue().trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public void setText(String text) {
		setValue(text);
	}

	public XMLTag addTextChild(String name, String text) {
		return addChild(name, text);
	}

	public XMLTag getChild(String name) {
		return findChild(name);
	}

	public String getAttribute(String name) {
		return getAttributeValue(name, null);
	}

	public String getAttributeOrDefault(String name, String defaultValue) {
		return getAttributeValue(name, defaultValue);
	}

	public String getString(String name, String defaultValue) {
		return getAttributeValue(name, defaultValue);
	}

	public int getInt(String name, int defaultValue) {
		return getAttributeInt(name, defaultValue);
	}

	public float getFloat(String name, float defaultValue) {
		return getAttributeFloat(name, defaultValue);
	}

	/**
	 * Replaces the value of the first attribute of that name, or adds one.
	 */
	public void setAttribute(String name, String value) {
		// Only the first attribute with that name is updated. Duplicates added through
		// addAttribute keep their old values.
		XMLAttribute attribute = findAttribute(name);
		if (attribute != null) {
			attribute.setValue(value);
		} else {
			addAttribute(name, value);
		}
	}

	/**
	 * find Child with name
	 */
	public XMLTag findChild(String name) {
		if (children == null || name == null) {
			return null;
		}
		synchronized (children) {
			for (XMLTag XMLTag : children) {
				// Calling equals on the search name tolerates children whose name is null.
				if (name.equals(XMLTag.getName())) {
					return XMLTag;
				}
			}
		}
		return null;
	}

	/**
	 * find Child List with name
	 */
	public List<XMLTag> findChildren(String name) {
		if (children == null) {
			return null;
		}
		List<XMLTag> findArray = new LinkedList<>();
		synchronized (children) {
			// A null search name selects unnamed children, that is, the text nodes.
			if (name == null) {
				for (XMLTag XMLTag : children) {
					if (XMLTag.getName() == null || XMLTag.getName().length() == 0) {
						findArray.add(XMLTag);
					}
				}
			} else {
				for (XMLTag XMLTag : children) {
					if (name.equals(XMLTag.getName())) {
						findArray.add(XMLTag);
					}
				}
			}
		}
		// An empty result is returned as null rather than as an empty list, so callers must check
		// for null.
		if (findArray.size() > 0) {
			return findArray;
		}
		return null;
	}

	/**
	 * Empty by default. Subclasses may override it.
	 */
	public void onParsed() {
	}

	/**
	 * writeStart
	 */
	private void writeStart(OutputStream outputStream) throws IOException {
		if (!isText()) {
			XMLTagConstant.writeString(outputStream, "<");
			// The tag name is written unescaped, using the platform default charset.
			outputStream.write(name.getBytes());
			if (attributes != null) {
				synchronized (attributes) {
					for (XMLAttribute attribute : attributes) {
						attribute.writeAttribute(outputStream);
					}
				}
			}
			XMLTagConstant.writeString(outputStream, ">");
			// The tag's own text is written before any children, so it comes ahead of text
			// children in the output.
			if (!TextUtils.isEmpty(value)) {
				outputStream.write(escape(value).getBytes());
			}
			if (children != null) {
				synchronized (children) {
					for (XMLTag tag : children) {
						// Each child writes its open part and then its close part, so nesting
						// follows the tree recursively.
						tag.writeStart(outputStream);
						tag.writeEnd(outputStream);
					}
				}
			}
		} else {
			outputStream.write(escape(value).getBytes());
		}
	}

	/**
	 * writeEnd
	 */
	private void writeEnd(OutputStream outputStream) throws IOException {
		// Text nodes have no closing tag. Their content was fully written by writeStart.
		if (!isText()) {
			XMLTagConstant.writeString(outputStream, "</");
			outputStream.write(name.getBytes());
			XMLTagConstant.writeString(outputStream, ">");
		}
	}

	/**
	 * add Child
	 */
	public XMLTag addChild(String name, String value) {
		XMLTag tag = new XMLTag(name, value);
		return addChild(tag);
	}

	/**
	 * add Child
	 */
	public XMLTag addChild(String name) {
		return addChild(name, null);
	}

	/**
	 * add Child
	 */
	public XMLTag addChild(XMLTag XMLTag) {
		if (XMLTag != null) {
			if (children == null) {
				children = new LinkedList<>();
			}
			synchronized (children) {
				children.add(XMLTag);
			}
		}
		return XMLTag;
	}

	/**
	 * Transform to byte stream
	 */
	public boolean writeTo(OutputStream bos) {
		// Returns false when the stream throws. Bytes written before the failure remain in the
		// stream.
		boolean success = false;
		try {
			writeStart(bos);
			writeEnd(bos);
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	public XMLTag(String name, String value) {
		super(name, value);
		// A null or empty name makes the tag a text node, which serializes as its escaped value
		// only.
		if (TextUtils.isEmpty(name)) {
			type = TYPE_TEXT;
		} else {
			type = TYPE_TAG;
		}
	}

	@Override
	public String getValue() {
		// When children exist, the result joins the text children's values in order, then the
		// tag's own value. For children "a" and "b" with own value "c", the result is "abc". Text
		// inside nested named children is not included. A tag with no children returns its own
		// value, possibly null.
		String temValue = value;
		if (children != null) {
			StringBuffer sb = new StringBuffer();
			for (XMLTag tag : children) {
				if (tag.isText() && tag.getValue() != null) {
					sb.append(tag.getValue());
				}
			}
			if (value != null) {
				sb.append(value);
			}
			temValue = sb.toString();
		}
		return temValue;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Builds the same layout as writeStart and writeEnd as a string. Attributes use
		// XMLAttribute.toString, which prints null values as the text null instead of skipping
		// them.
		if (!isText()) {
			result.append("<");
			result.append(name);
			if (attributes != null) {
				synchronized (attributes) {
					for (XMLAttribute attribute : attributes) {
						result.append(attribute.toString());
					}
				}
			}
			result.append(">");
			if (!TextUtils.isEmpty(value)) {
				result.append(escape(value));
			}
			if (children != null) {
				synchronized (children) {
					for (XMLTag tag : children) {
						result.append(tag.toString());
					}
				}
			}
		} else {
			// Unlike writeStart, an empty text node appends nothing here rather than escaping its
			// value.
			if (!TextUtils.isEmpty(value)) {
				result.append(escape(value));
			}
		}
		if (!isText()) {
			result.append("</");
			result.append(name);
			result.append(">");
		}
		return result.toString();
	}
}
