/*
 * Turns SAX-style callbacks into a tree of XMLTag objects, using a stack of open tags and leaving
 * tag creation and start/end handling to an IDocumentReader. Character data gathers in a buffer
 * and is taken at every start and end, so text before a child tag goes to the parent as an unnamed
 * child and text before a closing tag becomes that tag's value. Each handler returns the document
 * reader's stop request.
 */
package com.netease.pris.protocol;

import com.netease.xml.XMLReaderAdapter;
import com.netease.xml.XMLTag;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

public class PRISOPDSReader extends XMLReaderAdapter {

	/**
	 * Open tags, innermost on top; its size is the depth handed to the document reader.
	 */
	private Stack<XMLTag> tagStack;
	private Map<String, String> namespaces;

	protected IDocumentReader documentReader;

	protected StringBuffer textBuffer = new StringBuffer();

	public PRISOPDSReader(IDocumentReader reader) {
		super();
		this.tagStack = new Stack<XMLTag>();
		this.documentReader = reader;
	}

	@Override
	public void onPrefixMap(Map<String, String> map) {
		
		this.namespaces = map;

	}

	@Override
	public boolean onEndElement(String uri, String localName, String name) {
		String text = takeText();
		return endTag(localName, name, text);
	}

	@Override
	public boolean onStartElement(String uri, String localName, String name,
			Attributes attributes) {

		// A non-empty localName is joined to the name with a colon, e.g. localName "a" and name
		// "b" give "a:b"; a null or empty localName leaves just the name.
		String fullname = localName;
		if (localName != null && localName.length() > 0) {
			fullname = localName + ":" + name;
		} else {
			fullname = name;
		}
		// Text taken here precedes this element, so it belongs to the parent, not to the new tag.
		return startTag(localName, fullname, attributes, takeText());

	}

	public boolean endTag(String localName, String name, String text) {

		Stack<XMLTag> stack = tagStack;
		// Start and end calls must balance, or pop on an empty stack throws; current may be null
		// when createTag returned null for it.
		XMLTag current = stack.pop();
		boolean isStop = false;
		if (current != null) {
			if (text != null && text.length() > 0) {
				current.setValue(text);
			}
			current.onParsed();
		}

		if (stack.isEmpty()) {
			// the end of the top tag never stops parsing
			documentReader.onTopTagEnd(current);
			isStop = false;
		} else {
			// The depth passed is the count of still-open ancestors, so a direct child of the root
			// gets 1.
			isStop = documentReader.onChildTagEnd(stack.peek(),
					current, stack.size());
		}

		return isStop;
	}

	private boolean startTag(String localName, String name,
			Attributes attributes, String text) {
		XMLTag current = null;
		Stack<XMLTag> stack = tagStack;
		XMLTag parent = null;
		if (!stack.isEmpty()) {
			parent = stack.peek();
		}

		// Mixed content: text seen before this child goes into the parent under a null name.
		if (parent != null && text !=null && text.length()>0){
			parent.addChild(null,text);
		}
		
		// Depth is the stack size before pushing, so the root is created at 0.
		current = documentReader.createTag(parent,
				name, stack.size());
		if (current != null)
			current.parseAttributes(attributes,namespaces);
		boolean isStop = false;
		if (stack.isEmpty()){
			isStop = documentReader.onTopTagStart(current);
		}else{
			isStop = documentReader.onChildTagStart(parent, current, stack.size());
		}
		
		// Pushed even when null, so the matching endTag pops the right entry.
		stack.push(current);
		return isStop;
	}

	@Override
	public void onCharacters(char[] ch, int start, int length) {
		textBuffer.append(ch, start, length);
	}

	private final String takeText() {
		// Trims and empties the buffer; whitespace-only text comes back as null rather than an
		// empty string.
		String text = textBuffer.toString().trim();
		char[] characters = text.toCharArray();
		textBuffer.delete(0, textBuffer.length());
		if (characters.length == 0)
			return null;

		return new String(characters);
	}
}
