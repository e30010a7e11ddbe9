/*
 * Chooses the protocol helper for a book from its perfect flag, format, mode and featureId.
 * createHelper tests the is* predicates in a fixed order and builds the helper for the first one
 * that holds, so that order settles any overlap between predicates. It returns null when none
 * match. Every predicate is a static, stateless test that callers can also use on its own.
 */
package com.netease.service.book;

import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.parser.BookExtType;

public class BookProtocolHelpFactory {
    public static IBookProtocolHelp createHelper(String bookId,
            String bookPath, boolean perfect, MimeType format, MimeType mode,
            String featureId) {
        // Order matters: isEpub runs first and takes PERFECT_BOOK with EPUB mode when perfect is
        // false, so only the perfect case reaches isPerfectEpub.
        if (isEpub(perfect, format, mode, featureId)) {
            return new NewEpubProtocolHelp(bookId, bookPath, format, mode,
                    featureId);
        } else if (isPerfectEpub(perfect, format, mode, featureId)) {
            return new NewPerfectEpubProtocolHelp(bookId, bookPath, format,
                    mode, featureId);
        } else if (isTxt(perfect, format, mode, featureId)) {
            return new NewTxtProtocolHelp(bookId, bookPath, format, mode,
                    featureId);
        } else if (isUmd(perfect, format, mode, featureId)) {
            // UMD, DOC, HTML or XHTML, and other text books all get the same helper class; only
            // the predicate that led here differs.
            return new NewUmdAndDocAndHtmlProtocolHelp(bookId,
                    bookPath, format, mode, featureId);
        } else if (isDoc(perfect, format, mode, featureId)) {
        	return new NewUmdAndDocAndHtmlProtocolHelp(bookId,
                    bookPath, format, mode, featureId);
        } else if (isHtml(perfect, format, mode, featureId)) {
        	return new NewUmdAndDocAndHtmlProtocolHelp(bookId,
                    bookPath, format, mode, featureId);
        } else if (isOtherTextFormat(perfect, format, mode, featureId)) {
        	return new NewUmdAndDocAndHtmlProtocolHelp(bookId,
                    bookPath, format, mode, featureId);
        } else if (isPdf(perfect, format, mode, featureId)) {
            return new PdfProtocolHelp(bookId,
                    bookPath, format, mode, featureId);
        } else if (isBooklive(perfect, format, mode, featureId)) {
            return new BookliveProtocolHelp(bookId, bookPath, format, mode,
                    featureId);
        } else if (isCartoon(perfect, format, mode, featureId)) {
            return new CartoonProtocolHelp(bookId, bookPath, format, mode,
                    featureId);
        } else {
            // Reached for any unmatched combination, for example a BOOK with EPUB mode whose
            // featureId is not EPUB: isEpub rejects it and no later test accepts EPUB mode under
            // BOOK, so callers must handle null.
            return null;
        }
    }

    /**
     * Holds only when perfect is false and one of four format and mode pairs matches, each also
     * needing featureId equal to EPUB ignoring case: BOOK with EPUB or EPUB_ZIP, PERFECT_BOOK with
     * EPUB, HTML_BOOK with XHTML, or EPUB_BOOK with EPUB. format is dereferenced first, and
     * featureId only after format and mode match, so a null featureId throws only in that case.
     */
    public static boolean isEpub(boolean perfect, MimeType format,
            MimeType mode, String featureId) {
        if (!perfect) {
            if (format.equals(MimeType.BOOK)
                    && (mode.equals(MimeType.EPUB) || mode.equals(MimeType.EPUB_ZIP))
                    && featureId.equalsIgnoreCase(BookExtType.EPUB)) {
                return true;
            }

            if (format.equals(MimeType.PERFECT_BOOK)
                    && mode.equals(MimeType.EPUB)
                    && featureId.equalsIgnoreCase(BookExtType.EPUB)) {
                return true;
            }
            
            if (format.equals(MimeType.HTML_BOOK)
                    && mode.equals(MimeType.XHTML)
                    && featureId.equalsIgnoreCase(BookExtType.EPUB)) {
                return true;
            }
            if (format.equals(MimeType.EPUB_BOOK)
                    && mode.equals(MimeType.EPUB)
                    && featureId.equalsIgnoreCase(BookExtType.EPUB)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPerfectEpub(boolean perfect, MimeType format,
            MimeType mode, String featureId) {
        // The perfect counterpart of the PERFECT_BOOK branch in isEpub: it uses the same format,
        // mode and featureId test, but perfect must be true.
        if (perfect && format.equals(MimeType.PERFECT_BOOK)
                && mode.equals(MimeType.EPUB)
                && featureId.equalsIgnoreCase(BookExtType.EPUB)) {
            return true;
        }

        return false;
    }

    public static boolean isTxt(boolean perfect, MimeType format,
            MimeType mode, String featureId) {
        // featureId is not consulted here or by any of the predicates below.
        if (!perfect && format.equals(MimeType.BOOK)
                && mode.equals(MimeType.TXT)) {
            return true;
        }
        return false;
    }

    public static boolean isUmd(boolean perfect, MimeType format,
            MimeType mode, String featureId) {
        if (!perfect && format.equals(MimeType.BOOK)
                && mode.equals(MimeType.UMD)) {
            return true;
        }
        return false;
    }

    public static boolean isDoc(boolean perfect, MimeType format,
            MimeType mode, String featureId) {
        if (!perfect && format.equals(MimeType.BOOK)
                && mode.equals(MimeType.DOC)) {
            return true;
        }
        return false;
    }

    public static boolean isHtml(boolean perfect, MimeType format,
            MimeType mode, String featureId) {
        // An XHTML mode under BOOK lands here, while XHTML under HTML_BOOK with an EPUB featureId
        // was already taken by isEpub.
        if (!perfect
                && format.equals(MimeType.BOOK)
                && (mode.equals(MimeType.HTML) || mode
                        .equals(MimeType.XHTML))) {
            return true;
        }

        return false;
    }

    public static boolean isOtherTextFormat(boolean perfect,
            MimeType format, MimeType mode, String featureId) {
        if (!perfect && format.equals(MimeType.BOOK)
                && mode.equals(MimeType.OTHER_TEXT)) {
            return true;
        }
        return false;
    }

    public static boolean isPdf(boolean perfect, MimeType format,
            MimeType mode, String featureId) {
        // Unlike the other BOOK tests, PERFECT_BOOK is accepted too, yet perfect must still be
        // false.
        if (!perfect && (format.equals(MimeType.BOOK)||format.equals(MimeType.PERFECT_BOOK)) && mode.equals(MimeType.PDF)) {
            return true;
        }
        return false;
    }

    public static boolean isBooklive(boolean perfect, MimeType format,
            MimeType mode, String featureId) {
        // Only the format is tested; mode and featureId are ignored.
        return (!perfect && format.equals(MimeType.BOOKLIVE));
    }
    
    public static boolean isCartoon(boolean perfect, MimeType format, MimeType mode, String featureId) {
        // A CARTOON book matches only with EPUB mode.
        return (!perfect && format.equals(MimeType.CARTOON) && mode
                .equals(MimeType.EPUB));
    }
}
