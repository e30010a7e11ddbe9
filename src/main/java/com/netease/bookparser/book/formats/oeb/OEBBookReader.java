/*
 * Parses an OPF package document through element callbacks and turns it into a book's spine,
 * table-of-contents path, navigation points and, optionally, cover bitmap. Both loadBook and
 * findTocPath clear every collection and reset the state before readDocument, so one instance can
 * be reused. The start and end handlers then fill manifestHrefs, spineIds, siteRefs, guideRefs and
 * tocHref as tags arrive. The state field records which section (manifest, spine, guide or tour)
 * is open, and child elements are read only inside their own section. Spine entries and the toc id
 * are looked up in manifestHrefs as they are met, so the manifest has to come before the spine in
 * the document.
 */
package com.netease.bookparser.book.formats.oeb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bookparser.book.core.filesystem.NEArchiveEntryFile;
import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.core.xml.NEXMLReaderAdapter;
import com.netease.bookparser.book.formats.util.MiscUtil;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.book.natives.NEFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OEBBookReader extends NEXMLReaderAdapter {
	/**
	 * Maps a manifest item id to its URL-decoded href, which is relative to basePath; items
	 * missing either attribute are never stored.
	 */
	private final HashMap<String,String> manifestHrefs = new HashMap<String,String>();
	/**
	 * Item ids in spine order; duplicates are kept.
	 */
	private final ArrayList<String> spineIds = new ArrayList<String>();
	/**
	 * Title and href pairs from tour sites, the first fallback when the NCX gives no navigation.
	 */
	private final ArrayList<Reference> siteRefs = new ArrayList<Reference>();
	/**
	 * Titled guide references, used for navigation only when there are no tour sites.
	 */
	private final ArrayList<Reference> guideRefs = new ArrayList<Reference>();
	/**
	 * basePath is the OPF file's directory and is prefixed to every manifest href; opfPrefix is
	 * the prefix bound to the OPF namespace plus a colon, or null.
	 */
	private String basePath, opfPrefix;
	private String tocHref;
	/**
	 * 0 outside any section, 1 manifest, 2 spine, 3 guide, 4 tour; set back to 0 when a section
	 * closes.
	 */
	private int state;

	private Book book;

	OEBBookReader(Book book) {
		this.book = book;
	}
	
	/**
	 * Returns whether the OPF document could be read; with a null book it only parses. Each spine
	 * id becomes a NavPoint numbered from 0, so a spine of a, b gives point (0,0) for a and (1,0)
	 * for b. The cover is decoded only when loadCover is set and the book's non-empty cover id
	 * maps to a manifest href; any exception or OutOfMemoryError there is printed and setCover is
	 * not reached.
	 */
	boolean loadBook(NEFile opfFile, boolean loadCover) {
		boolean isBookLoaded = true;		
		basePath = MiscUtil.getDirectoryPath(opfFile);
		manifestHrefs.clear();
		spineIds.clear();
		tocHref = null;
		siteRefs.clear();
		guideRefs.clear();
		state = 0;
		// The handlers fill the collections during this call, which is why they are all cleared
		// first.
		final boolean existed = readDocument(opfFile);
		if (existed) {
			if (book != null) {
				if (tocHref != null) {
					book.setTocPath(NEArchiveEntryFile.normalizeEntryName(basePath + tocHref));
				}
				book.setBasePath(basePath);
				int index = 0;
				// Every id here was checked against manifestHrefs when it was added, so each href
				// looked up below is non-null.
				for (String itemId : spineIds) {
					NavPoint navPoint = new NavPoint(index, 0);
					navPoint.itemId = itemId;
					navPoint.href = manifestHrefs.get(itemId);
					book.addSpinePoint(navPoint);
					++index;
				}
				buildNavigation();
				if (loadCover) {
					if (book.getCoverId() != null) {
						if (book.getCoverId().length() > 0) {
							final String coverName = manifestHrefs.get(book.getCoverId());
							if (coverName != null) {
								InputStream in = null;
								try {
									in = NEFile.createFileByPath(basePath + coverName).getInputStream();
									Bitmap bitmap = BitmapFactory.decodeStream(in);
									book.setCover(bitmap);
								}catch(OutOfMemoryError e){
								    e.printStackTrace();
								}catch(Exception e){
								    e.printStackTrace();
								}finally {
									if (in != null)
										try {
											in.close();
										} catch (Exception e) { }
								}
							}
						}
					}
				}
			}
		}
		isBookLoaded = existed;
		
		return isBookLoaded;
	}
	
	/**
	 * Runs the same parse as loadBook without touching a book. It returns the joined and
	 * normalized toc path, or null if the document can't be read or the spine names no known toc
	 * item.
	 */
	public String findTocPath(NEFile opfFile) {
		basePath = MiscUtil.getDirectoryPath(opfFile);
		manifestHrefs.clear();
		spineIds.clear();
		tocHref = null;
		siteRefs.clear();
		guideRefs.clear();
		state = 0;
		return readDocument(opfFile) && tocHref != null ? NEArchiveEntryFile.normalizeEntryName(basePath + tocHref) : null;
	}
	
	/**
	 * The NCX is tried first, and if it loads, its content path and hide-chapter flag are set on
	 * the book even when it yields no nav points. Example: an NCX with no points, two tour sites
	 * and three guide references gives nav points 0 and 1 from the sites, and the guide is
	 * ignored.
	 */
	private void buildNavigation() {		
		if (tocHref != null) {
			NCXReader tocReader = new NCXReader();
			if (tocReader.load(basePath + tocHref)) {
				book.setTocBasePath(tocReader.getContent());
				book.setHideChapter(tocReader.isHideChapter());
				List<NavPoint> navigationMapPoints = tocReader.getNavPoints();
				if (!navigationMapPoints.isEmpty()) {
					book.setNavPoints(navigationMapPoints);
					return;
				}
			}
		}
		// without a usable NCX, fall back to the tour, else to the guide
		if (!siteRefs.isEmpty() || !guideRefs.isEmpty()) {
			int guidePointIndex = 0;
			List<Reference> refs = siteRefs.isEmpty() ? guideRefs : siteRefs;
			for (Reference ref : refs) {
				NavPoint point = new NavPoint(guidePointIndex, 0);
				point.title = ref.title;
				point.href = ref.href;
				book.addNavPoint(point);
				++guidePointIndex;
			}
			book.setTocBasePath(basePath);
		}
	}
	@Override
	public boolean startElementHandler(String tag, NEStringMap attributes) {
		// Example: with opfPrefix "opf:", the tag "OPF:Manifest" becomes "opf:manifest" and then
		// "manifest". Interning lets the == comparisons against string literals below hold.
		tag = tag.toLowerCase();
		if (opfPrefix != null && tag.startsWith(opfPrefix)) {
			tag = tag.substring(opfPrefix.length());
		}
		tag = tag.intern();
		
		if ("manifest" == tag) {
			state = 1;
		} else if ("spine" == tag) {
			// Resolves the spine's toc id through the manifest read so far; an absent attribute or
			// an unknown id leaves tocHref null.
			tocHref = manifestHrefs.get(attributes.getValue("toc"));
			state = 2;
		} else if ("guide" == tag) {
			state = 3;
		} else if ("tour" == tag) {
			state = 4;
		} else if (state == 1) { // manifest
			if ("item" == tag) {
				String id = attributes.getValue("id");
				String href = attributes.getValue("href");
				if (id != null && href != null) {
					href = MiscUtil.urlDecode(href);
					manifestHrefs.put(id, href);					
				}
			}
		} else if (state == 2) { // spine
			if ("itemref" == tag) {
				String ref = attributes.getValue("idref");
				// Itemrefs that name no manifest item are dropped.
				if (ref != null && manifestHrefs.get(ref) != null) {
					spineIds.add(ref);
				}
			}
		} else if (state == 3) {
			// guide
			if ("reference" == tag) {
				String refType = attributes.getValue("type");
				String refTitle = attributes.getValue("title");
				String refHref  = attributes.getValue("href");
				if (refHref != null) {
					refHref = MiscUtil.urlDecode(refHref);
					// A guide reference without a title is dropped even though it has an href.
					if (refTitle != null) {
						guideRefs.add(new Reference(refTitle, refHref));
					}		
					if (refType != null && "other.ms-coverimage-standard".equals(refType)) {
						// cover image references are not handled here
					}
				}
			}
		} else if (state == 4) { 
			// tour
			if ("site" == tag) {
				String title = attributes.getValue("title");
				String href = attributes.getValue("href");
				if (title != null && href != null) {
					href = MiscUtil.urlDecode(href);
					siteRefs.add(new Reference(title, href));
				}
			}
		}
		
		// Always false here, while the cover reader returns true once it has its target.
		return false;
	}
	
	@Override
	public boolean endElementHandler(String tag) {
		tag = tag.toLowerCase();
		if (opfPrefix != null && tag.startsWith(opfPrefix)) {
			tag = tag.substring(opfPrefix.length());
		}
		tag = tag.intern();
		
		// Any closing section tag ends collection; child elements after it are ignored until
		// another section opens.
		if ("manifest" == tag || "spine" == tag || "guide" == tag || "tour" == tag) {
			state = 0;
		}
		return false;
		
	}	

	@Override
	public boolean processNamespaces() {
		return true;
	}

	@Override
	public void namespaceMapChangedHandler(Map<String,String> prefixes) {
		// Recomputed on each change. A prefix bound to the OPF namespace URI is used, and if none
		// is bound no prefix is stripped.
		opfPrefix = null;
		for (Map.Entry<String,String> entry : prefixes.entrySet()) {
			if ("http://www.idpf.org/2007/opf".equals(entry.getValue())) {
				opfPrefix = entry.getKey() + ":";
				break;
			}
		}
	}
	
	static {
		ellipsis = new char[] { '.', '.', '.' };
	}
	private static final char[] ellipsis;
	@Override
	public boolean keepAttributeValues() {
		return true; 
	}
}
