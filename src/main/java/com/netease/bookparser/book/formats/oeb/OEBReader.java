/*
 * Locates the OPF file inside a book file and runs the OEB readers over it. readBook fills a new
 * Book through the metadata, annotation and content readers in that order. It then runs the cover
 * reader only if covers were requested and content loading left no cover. The static readTocPath
 * and readOpfPath open the file with createFileByPathNotByCache and only look up paths, while
 * readBook marks its file cached and can first clear an earlier cached entry.
 */
package com.netease.bookparser.book.formats.oeb;

import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.bookparser.log.NTLog;

/**
 * OEBReader, 用书籍路径进行创建并且获取Book对象
 */
public class OEBReader {

    public static String readTocPath(String filePath, String password) {
        OEBReader reader = new OEBReader();
        String tocPath = null;
        NEFile pluginFile = NEFile.createFileByPathNotByCache(filePath);
        pluginFile.setPassWord(password);
        final NEFile opfFile = reader.findOpfFile(pluginFile);
        if (opfFile != null) {
            // A null book makes the content reader parse the OPF without filling any book.
            tocPath = new OEBBookReader(null).findTocPath(opfFile);
        }
        return tocPath;
    }

    public static String readOpfPath(String filePath, String password) {
        OEBReader reader = new OEBReader();
        String opfPath = null;
        NEFile pluginFile = NEFile.createFileByPathNotByCache(filePath);
        pluginFile.setPassWord(password);
        final NEFile opfFile = reader.findOpfFile(pluginFile);
        if (opfFile != null) {
            opfPath = opfFile.getPath();
        }
        return opfPath;
    }

    /**
     * Only a file reported as cached is switched off; any other path is left alone.
     */
    public static void clearCache(String filePath) {
        if (NEFile.isCached(filePath)) {
            NEFile cachedFile = NEFile.createFileByPath(filePath);
            cachedFile.setCached(false);
        }
    }



    /**
     * Shared by the private reader helpers; each readBook call replaces it with a new Book.
     */
    private Book book;
    /**
     * Returns a Book even when no OPF file is found; then none of the readers run and setFilePath
     * is not called. The booleans returned by the private readers are ignored.
     */
    public Book readBook(String filePath, String password, boolean cleanCache, boolean loadCover) {
        if (cleanCache) {
            clearCache(filePath);
        }
        book = new Book();
        NEFile pluginFile = NEFile.createFileByPath(filePath);
        pluginFile.setCached(true);
        pluginFile.setPassWord(password);

        final NEFile opfFile = findOpfFile(pluginFile);
        NTLog.debug("OEBReader", "opfFile == null:" + (opfFile == null));
        if (opfFile != null) {
            book.setFilePath(opfFile.getPath());
        	readMetaInfo(opfFile);
        	readAnnotations(opfFile);
        	readBookContent(opfFile, loadCover);
        	// The cover reader is a fallback after the content reader's manifest-based cover
        	// attempt.
        	if (book.getCover() == null && loadCover) {
        		readCover(opfFile);
        	}
        }
        return book;
    }
    
    /**
     * A file whose extension is exactly "opf" is used as it is. Otherwise the first child with
     * that extension is returned, or null if none has it. The comparison is case-sensitive.
     */
    private NEFile findOpfFile(NEFile pluginFile) {
		if (!"opf".equals(pluginFile.getExtension())) {
			for (NEFile f : pluginFile.children()) {
				if (f.getExtension().equals("opf")) {
					return f;
				}
			}
			return null;
		}
		return pluginFile;
	}
    
    private boolean readMetaInfo(NEFile opfFile) {
		return opfFile != null && new OEBMetaInfoReader(book).readMetaInfo(opfFile);
	}
    
	private boolean readBookContent(NEFile opfFile, boolean searchForCoverImage) {
		return opfFile != null && new OEBBookReader(book).loadBook(opfFile, searchForCoverImage);
    }
	
	private boolean readCover(NEFile opfFile) {
		return opfFile != null && new OEBCoverReader(book).loadCover(opfFile);
	}
	
	private boolean readAnnotations(NEFile opfFile) {
		return opfFile != null && new OEBAnnotationReader(book).readAnnotation(opfFile);
	}
}
