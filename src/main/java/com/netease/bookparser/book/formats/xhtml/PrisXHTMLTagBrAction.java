/*
 * Handles br by turning any pending text into its own paragraph and then adding a kind 41
 * paragraph. It computes no style entry, so the reader pushes null for it.
 */
package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

public class PrisXHTMLTagBrAction extends PrisXHTMLTagAction {
	@Override
	protected void handleStartTag(PrisXHTMLReader reader,
			NEStringMap attributes, String tag) {
		if (!reader.hidden && reader.textBuffer.length() > 0) {
			if (reader.paragraph == null) {
				reader.paragraph = new PrisTextParagraph(null);
				reader.paragraph.setKind((byte) 0);
			}
			final TagStyleEntry styleEntry = reader.peekStyle();
			// Newlines and tabs are stripped. The paragraph is added only if it gained units, and
			// the buffer and paragraph are reset either way, so later text starts a new paragraph.
			reader.paragraph.appendText(reader.textBuffer.toString()
					.replaceAll("(\n|\t)", ""), styleEntry != null ? styleEntry.getBlockStyle()
					: null, styleEntry != null ? styleEntry.getInlineStyle() : null);

			if (reader.paragraph.getUnitTotal() > 0) {
				reader.chapter.addParagraph(reader.paragraph);
			}

			reader.textBuffer.setLength(0);
			reader.paragraph = null;
		}

		PrisTextParagraph breakTag = new PrisTextParagraph(null);
		breakTag.setKind((byte) 41);
		reader.chapter.addParagraph(breakTag);
	}

	@Override
	protected void handleEndTag(PrisXHTMLReader reader) {
		
	}
}
