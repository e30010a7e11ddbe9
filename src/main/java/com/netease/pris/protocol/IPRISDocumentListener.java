package com.netease.pris.protocol;

import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMError;

/**
 * Told of a PRIS document as PRISReader builds it.
 */
public interface IPRISDocumentListener {

	void onDocumentStart(PRISDocument document);

	void onDocumentEnd(PRISDocument document);

	void onEntry(ATOMEntry entry);

	void onAtomError(ATOMError error);
}
