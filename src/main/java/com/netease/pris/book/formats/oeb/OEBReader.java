/*
 * Builds a Book from an OEB source by locating its OPF file and running readers over it in turn:
 * metadata, annotations, content, and the cover when needed. The readers all write into the shared
 * m_Book field, so each read call replaces it with a fresh Book.
 */
package com.netease.pris.book.formats.oeb;

import com.netease.bookparser.book.formats.oeb.OEBCoverReader;
import com.netease.bookparser.book.formats.oeb.OEBBookReader;
import com.netease.Log.NTLog;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.natives.NEFile;

import java.util.Iterator;

public class OEBReader {

	private Book m_Book;

	/**
	 * Only flips the cached flag when the path is already cached, so clearing twice does no harm.
	 */
	public static void clearCache(String cachePath) {
		boolean isCached = NEFile.isCached(cachePath);
		if (isCached) {
			NEFile file = NEFile.createFileByPath(cachePath);
			file.setCached(false);
		}
	}

	/**
	 * Always returns a non-null Book. If no OPF file is found, the Book is left empty. Caching and
	 * the password are set on the source before any child lookup.
	 */
	public Book read(String filePath, String password, boolean clearCache , boolean fullParse) {
		//clean cache  first
		if (clearCache) {
			clearCache(filePath);
		}
		m_Book = new Book();
		NEFile sourceFile = NEFile.createFileByPath(filePath);
		sourceFile.setCached(true);
		sourceFile.setPassWord(password);
		
		NEFile opfFile = findOpfFile(sourceFile);
		NTLog.info("OEBReader", "opfFile == null:" + (opfFile == null));
		if (opfFile != null) {
			m_Book.setOpfPath(opfFile.getPath());
			try {
				// Metadata errors are caught so that content and annotations are still read.
				readMetaInfo(opfFile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			readAnnotations(opfFile);
			readBookContent(opfFile , fullParse);

			// The cover is read only in full-parse mode and only when content reading did not
			// already set one.
			if (m_Book.getCover() == null && fullParse) {
				// read <cover> meta and cover file
				readCover(opfFile);
			}
		}
		
		return m_Book;
	}

	/**
	 * Takes the source itself if its extension is "opf", otherwise the first direct child with
	 * that extension. Deeper levels are not searched.
	 */
	private NEFile findOpfFile(NEFile sourceFile) {
		if ("opf".equals(sourceFile.getExtension())) {
			return sourceFile;
		}
		Iterator<NEFile> itr = sourceFile.children().iterator();
		while (itr.hasNext()) {
			NEFile childFile = itr.next();
			if (childFile.getExtension().equals("opf")) {
				return childFile;
			}
		}
		return null;
	}

	private boolean readMetaInfo(NEFile opfFile) {
        if(opfFile!=null){
            OEBMetaInfoReader opfInfoReader = new OEBMetaInfoReader(m_Book);
            return opfInfoReader.read(opfFile);
        }
        return false;
	}

	private boolean readBookContent(NEFile opfFile , boolean fullParse) {

        if(opfFile!=null) {
            OEBBookReader booksReader = new OEBBookReader(m_Book);
            return booksReader.read(opfFile, fullParse);
        }
        return false;
	}


	private boolean readCover(NEFile opfFile) {

        if(opfFile!=null) {
            OEBCoverReader coverReader = new OEBCoverReader(m_Book);
            return coverReader.read(opfFile);
        }
        return false;
	}

    private boolean readAnnotations(NEFile opfFile){
        if(opfFile!=null) {
            OEBAnnotationReader annotationReader = new OEBAnnotationReader(m_Book);
            return annotationReader.parseDescription(opfFile);
        }
        return false;

    }

}
