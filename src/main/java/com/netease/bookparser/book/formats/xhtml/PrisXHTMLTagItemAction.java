package com.netease.bookparser.book.formats.xhtml;

/** li: a list item is a paragraph of its own, opened and closed like p. */
class PrisXHTMLTagItemAction extends PrisXHTMLTagParagraphAction {
}
