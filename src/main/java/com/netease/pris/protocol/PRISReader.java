/*
 * Handles the tag callbacks from PRISOPDSReader for a PRIS response: it picks the class for each
 * root tag, gathers entries, errors and oks into a PRISDocument, and reports to an
 * IPRISDocumentListener at document start, on each top-level entry, at document end, or on an
 * error root. The document is made lazily at the first root start and reused for any later root
 * read by the same reader.
 */
package com.netease.pris.protocol;

import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMError;
import com.netease.pris.atom.ATOMFeedMetadata;
import com.netease.pris.atom.PRISATOMError;
import com.netease.pris.atom.PRISATOMOK;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.atom.userinfo.UserSummary;
import com.netease.xml.XMLTag;

public class PRISReader implements IDocumentReader {

	/**
	 * Null until onTopTagStart; onTopTagEnd and onChildTagEnd rely on it having been created.
	 */
	PRISDocument document;

	IPRISDocumentListener listener;

	public PRISReader(IPRISDocumentListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public boolean onTopTagStart(XMLTag topElement) {
		if (document == null) {
			document = new PRISDocument();
		}
		if (topElement != null
				&& topElement instanceof ATOMFeedMetadata) {
			document.feedMetadata = (ATOMFeedMetadata) topElement;
		}

		if (listener != null) {
			listener.onDocumentStart(document);
		}

		return false;
	}

	@Override
	public XMLTag createTag(XMLTag parent,
			String identifier, int stackDepth) {

		// Only the root is chosen by name here; deeper tags come from parent.addChild, so the
		// parent class decides the child type.
		if (stackDepth == 0) {
			if (identifier.equals("feed")) {
				return new ATOMFeedMetadata();
			} else if (identifier.equals("entry")) {
				return new ATOMEntry();
			} else if (identifier.equals("usrsubsummary")) {
				return new UserSummary();
			} else if (identifier.equals("error")) {
				return new ATOMError();
			} else if (identifier.equals("userinfo")) {
				return new UserInfo();
			} else {
				// Unknown root names still get a plain XMLTag and so still reach onDocumentEnd.
				return new XMLTag(identifier);
			}
		} else {
			// A root that got no tag makes its whole subtree null, as each null parent yields null
			// children.
			if (parent == null)
				return null;
			return parent.addChild(identifier);
		}
	}

	@Override
	public boolean onTopTagEnd(XMLTag child) {

		if (listener != null) {
			// An error root goes only to onAtomError; onDocumentEnd is not called for it.
			if (child instanceof ATOMError) {
				listener.onAtomError((ATOMError) child);
			} else {
				// Summary entries replace the list only when present; setDate ignores a
				// non-positive time.
				if (child instanceof UserSummary) {
					UserSummary summary = (UserSummary) child;
					document.setUserInfo(summary.getUserInfo());
					document.setDate(summary.getTime());
					if (summary.getEntries() != null)
						document.entries = summary.getEntries();
				} else if (child instanceof ATOMEntry) {
					document.entries.add((ATOMEntry) child);
					listener.onEntry((ATOMEntry) child);
				} else if (child instanceof ATOMFeedMetadata) {
					document.feedMetadata = (ATOMFeedMetadata) child;
				} else if (child instanceof UserInfo) {
					document.setUserInfo((UserInfo) child);
				}

				listener.onDocumentEnd(document);

			}
		}

		return false;
	}

	@Override
	public boolean onChildTagStart(XMLTag parent, XMLTag child,
			int stackDepth) {

		return false;
	}

	@Override
	public boolean onChildTagEnd(XMLTag parent, XMLTag child,
			int stackDepth) {

		// Without a listener nothing is collected into the document.
		if (listener != null && child != null) {
			if (child instanceof ATOMEntry) {
				// Depth 1 means a direct child of the root, such as an entry inside a feed; deeper
				// entries are not collected here, while errors and oks are collected at any depth.
				if (stackDepth == 1) {
					document.entries.add((ATOMEntry) child);
					listener.onEntry((ATOMEntry) child);
				}
			} else if (child instanceof PRISATOMError) {
				document.errors.add((PRISATOMError) child);
			} else if (child instanceof PRISATOMOK) {
				document.oks.add((PRISATOMOK) child);
			}
		}

		return false;
	}

}
