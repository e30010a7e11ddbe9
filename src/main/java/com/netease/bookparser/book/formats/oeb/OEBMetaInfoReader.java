/*
 * Collects a book's title, authors, subject, publisher, language, cover id, series and display
 * flags from an OPF metadata block into the Book passed to the constructor. readMetaInfo runs the
 * XML processor over this reader. startElementHandler picks an m_State code from each element
 * inside the metadata block, characterDataHandler buffers text while that code is 1 to 6, and
 * endElementHandler stores the trimmed text according to the code. Author names are written to the
 * Book only after parsing finishes, once it is known whether any creator carried role "aut".
 */
package com.netease.bookparser.book.formats.oeb;

import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.core.xml.NEXMLProcessor;
import com.netease.bookparser.book.core.xml.NEXMLReaderAdapter;
import com.netease.bookparser.book.natives.NEFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class OEBMetaInfoReader extends NEXMLReaderAdapter {
	
	private final Book m_Book;
	/**
	 * Lower-cased qName of the outermost metadata element opened; its closing tag makes
	 * endElementHandler return true.
	 */
	private String m_RootTag;
	private String m_DCMetadataTag = "dc-metadata";
	private String m_MetadataTag = "metadata";
	private String m_OPFMetadataTag = "metadata";
	private String m_TitleTag;
	private String m_CreatorTag;
	private String m_SubjectTag;
	private String m_PublisherTag;
	private String m_LanguageTag;
	private String m_MetaTag = "meta";
	private String m_XMetadataTag = "x-metadata";
	private String m_Series = "";
	private float m_SeriesIndex = 0;
	
	private final ArrayList<String> m_Authors = new ArrayList<String>();
	private final ArrayList<String> m_OtherCreators = new ArrayList<String>();
	private final StringBuilder m_TextBuffer = new StringBuilder();
	
	private boolean m_InMetadata;
	/**
	 * 0 means nothing is collected, 1 aut creator, 2 creator with no role, 3 title, 4 subject, 5
	 * publisher, 6 language, 7 inside x-metadata.
	 */
	private int m_State;
	
	
	/**
	 * Title and language are cleared up front, so they stay null unless this file supplies
	 * non-empty text for them.
	 */
	OEBMetaInfoReader(Book book) {
		m_Book = book;
		m_Book.setTitle(null);
		m_Book.setLanguage(null);
	}

	boolean readMetaInfo(NEFile file) {
		m_InMetadata = false;
		m_State = 0;
		
		// On failure the method returns before adding any author.
		if (!NEXMLProcessor.read(this, file, 512)) {
			return false;
		}
		// Creators with role "aut" win; creators with no role are used only when no "aut" creator
		// was found. Creators with any other role are never collected.
		Iterator<String> itr = m_Authors.isEmpty() ?  
			m_OtherCreators.iterator() :
			m_Authors.iterator();
			
		while (itr.hasNext()) {
			String string = itr.next();
			// "Last, First" becomes "First Last"
			int index = string.indexOf(',');
			// For example "Doe, Jane" becomes "Jane Doe"; only the first comma splits.
			if (index >= 0) {
				string =
					string.substring(index + 1).trim() +
					" " +
					string.substring(0, index).trim();
			} else {
				string = string.trim();
			}
			m_Book.addAuthor(string);
		}
		return true;
	}
	
	@Override
	public boolean processNamespaces() {
		return true;
	}
	
	@Override
	public void namespaceMapChangedHandler(Map<String,String> namespaces) {
		// Tag names are rebuilt on every namespace change. Without a Dublin Core prefix they stay
		// null, and no interned qName can be identical to null, so no title or author is
		// collected.
		m_TitleTag = null; 
		m_CreatorTag = null; 
		m_SubjectTag = null;
		m_PublisherTag = null; 
		m_LanguageTag = null;
		m_OPFMetadataTag = "metadata";
		
		for (Map.Entry<String,String> entry : namespaces.entrySet()) {
			String uri = entry.getValue();
			if (uri.startsWith("http://purl.org/dc/elements") ||
					uri.startsWith("http://purl.org/metadata/dublin_core")) {
				String key = entry.getKey();
				// Interning makes the == comparisons in startElementHandler valid; prefix "dc"
				// gives "dc:title".
				m_TitleTag = (key + ":title").intern();
				m_CreatorTag = (key + ":creator").intern();
				m_SubjectTag = (key + ":subject").intern();
				m_PublisherTag = (key + ":publisher").intern();
				m_LanguageTag = (key + ":language").intern();
			} else if (uri.equals("http://www.idpf.org/2007/opf")) {
				String key = entry.getKey();
				m_OPFMetadataTag = (key + ":metadata").intern();
			}
		}
	}
	
	@Override
	public boolean startElementHandler(String qName, NEStringMap attributes) {
		// Lower-casing and interning let qName be compared by identity with the interned tags and
		// string literals.
		qName = qName.toLowerCase().intern();
		if (qName == m_MetadataTag || qName == m_DCMetadataTag || qName == m_OPFMetadataTag) {
			// Only the outermost metadata element is recorded, so a nested dc-metadata block does
			// not end the scan early.
			if (!m_InMetadata) {
				m_RootTag = qName;
			}
			m_InMetadata = true;
		} else if (m_InMetadata) {
			if (qName == m_TitleTag) {
				m_State = 3;
			} else if (qName == m_CreatorTag) {
				String role = attributes.getValue("role");
				if (role == null) {
					m_State = 2;
				} else if (role.equals("aut")) {
					m_State = 1;
				}
			} else if (qName == m_SubjectTag) {
				m_State = 4;
			} else if (qName == m_PublisherTag) {
				m_State = 5;
			} else if (qName == m_LanguageTag) {
				m_State = 6;
			} else if (qName == m_XMetadataTag) {
				m_State = 7;
			} else if (qName == m_MetaTag) {
				String name = attributes.getValue("name");
				if (name != null) {
					// Flags are read only while inside x-metadata. A content value that is missing
					// or not an integer is skipped.
					if (m_State == 7) {	
						if (name.equals("orientation_supported")) {
							String value = attributes.getValue("content");
							try {
								m_Book.setOrientationSupported(Integer.parseInt(value));
							} catch (NumberFormatException e) {
							}
						} else if (name.equals("orientation_default")) {
							String value = attributes.getValue("content");
							try {
								m_Book.setOrientationDefault(Integer.parseInt(value));
							} catch (NumberFormatException e) {
							}
						}else  if (name.equals("combine_on_rotate")) {
							String value = attributes.getValue("content");
							try {
								m_Book.setCombineOnRotate(Integer.parseInt(value));
							} catch (NumberFormatException e) {
							}
						}
						else if(name.equalsIgnoreCase("PRIS_BOOK")) {
							String value = attributes.getValue("content");
							try {
								m_Book.setPrisBook(Integer.parseInt(value));
							} catch (NumberFormatException e) {
							}
						}
					} else {
						if (name.equals("calibre:series")) {
							m_Series = attributes.getValue("content");
						} else if (name.equals("calibre:series_index")) {
							String value = attributes.getValue("content");
							try {
								m_SeriesIndex = Float.parseFloat(value);
							} catch (NumberFormatException e) {
							}
						} else if (name.equals("cover")) {
							m_Book.setCoverId(attributes.getValue("content"));
						}
					}
				}

			}
		}
		// The start handler always returns false.
		return false;
	}
	
	@Override
	public void characterDataHandler(char[] ch, int start, int length, boolean cdata) {
		// States 0 and 7 gather no text.
		switch (m_State) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				m_TextBuffer.append(ch, start, length);
		}
	}
	
	@Override
	public boolean endElementHandler(String qName) {
		qName = qName.toLowerCase();
		if (qName.equals(m_RootTag)) {
			return true;
		}
		// Whitespace-only text stores nothing, and the meta branch below is reached.
		String text = m_TextBuffer.toString().trim();
		if (text.length() != 0) {
			switch (m_State) {
				case 1:
					m_Authors.add(text);
					break;
				case 2:
					m_OtherCreators.add(text);
					break;
				case 3:
					m_Book.setTitle(text);
					break;
				case 4:
					m_Book.setSubject(text);
					break;
				case 5:
					m_Book.setPublisher(text);
					break;
				// "en_US" becomes "en" and "zh-Hans" becomes "zh"; "cz" is then rewritten to the
				// Czech code "cs".
				case 6: {
					// keep only the primary language subtag
						int index = text.indexOf('_');
						if (index >= 0) {
							text = text.substring(0, index);
						}
						index = text.indexOf('-');
						if (index >= 0) {
							text = text.substring(0, index);
						}
						if ("cz".equals(text)) {
							text = "cs";
						}
						m_Book.setLanguage(text);
					}
			}
		} else if (qName.equals(m_MetaTag)) {
			// Series "Saga" with index 2 is stored as "Saga2.0". This is re-checked at every
			// closing meta tag.
			if (!"".equals(m_Series) && m_SeriesIndex > 0) {
				m_Book.setSeries(m_Series+m_SeriesIndex);
			}	
			// Returning here keeps m_State, so state 7 survives from one meta element to the next.
			m_TextBuffer.delete(0, m_TextBuffer.length());
			return false;
		}
		// Each other closing tag clears the buffer and state, so text never leaks into the next
		// field.
		m_TextBuffer.delete(0, m_TextBuffer.length());
		m_State = 0;
		return false;
	}
}
