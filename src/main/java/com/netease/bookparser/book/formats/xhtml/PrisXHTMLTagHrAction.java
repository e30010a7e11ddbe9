/*
 * Handles hr by adding a kind 39 paragraph that carries the tag's computed block and inline
 * styles; the end tag does nothing.
 */
package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

public class PrisXHTMLTagHrAction extends PrisXHTMLTagAction{
  @Override
  protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
    // Computing the entry here also sets what the reader pushes onto its style stack right after
    // this call.
    TagStyleEntry styleEntry = this.computeStyleEntry(reader, attributes, tag);
    PrisTextParagraph hrTag = new PrisTextParagraph(null);
    hrTag.setKind((byte) 39);
    if (styleEntry != null) {
      hrTag.setContentStyles(styleEntry.getBlockStyle(), styleEntry.getInlineStyle());
    }
    reader.chapter.addParagraph(hrTag);
  }

  @Override
  protected void handleEndTag(PrisXHTMLReader reader) {
  }
}
