/*
 * Connects the book-parsing library to this app and picks a parser for a given book. init passes
 * the Android context to BookParser and installs a CacheHelp, so the library's cache and file
 * queries are answered by CacheManagerEx. findParser asks the library's eight parsers, in a fixed
 * order, whether they can handle the given MIME type, sub-type and file path.
 */
package com.netease.pris.bookparser;

import android.content.Context;

import com.netease.bookparser.BookParser;
import com.netease.bookparser.ICacheHelp;
import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.MimeType;
import com.netease.http.cache.CacheManagerEx;

import java.io.File;

public class ManagerBookParser{

    public static void init(Context context){
        // The context goes to BookParser first, and then the cache helper is registered on it.
        BookParser.init(context);
        BookParser.setCacheHelp(new CacheHelp());
    }
    
    // Tries each parser in turn and returns the first one that accepts the book, or null
    public static IParser findParser(MimeType mimeType, MimeType subMimeType, String bookFile){
        // The order of these checks sets the priority. If two parsers both accept a book, the one
        // earlier in this sequence is returned and the later one is never asked.
        IParser parser = BookParser.getFirstParser();
        if(parser.canParse(mimeType, subMimeType, bookFile)){
            return parser;
        }
        
        parser = BookParser.getSecondParser();
        if(parser.canParse(mimeType, subMimeType, bookFile)){
            return parser;
        }
        
        parser = BookParser.getThirdParser();
        if(parser.canParse(mimeType, subMimeType, bookFile)){
            return parser;
        }
        
        parser = BookParser.getFourthParser();
        if(parser.canParse(mimeType, subMimeType, bookFile)){
            return parser;
        }
        
        parser = BookParser.getFifthParser();
        if(parser.canParse(mimeType, subMimeType, bookFile)){
            return parser;
        }
        
        parser = BookParser.getSixthParser();
        if(parser.canParse(mimeType, subMimeType, bookFile)){
            return parser;
        }
        
        parser = BookParser.getSeventhParser();
        if(parser.canParse(mimeType, subMimeType, bookFile)){
            return parser;
        }
        
        parser = BookParser.getEighthParser();
        if(parser.canParse(mimeType, subMimeType, bookFile)){
            return parser;
        }

        // This is reached only when all eight parsers refuse the book, so callers must handle a
        // null parser.
        return null;
    }
    
    /**
     * A stateless adapter: each ICacheHelp method forwards its arguments unchanged to the
     * CacheManagerEx static method of the same name and returns that result.
     */
    private static class CacheHelp implements ICacheHelp {
        
        @Override
        public String getExternalRoot() {
            return CacheManagerEx.getExternalRoot();
        }

        @Override
        public String resolveBookFile(String bookType, String subDir) {
            return CacheManagerEx.resolveBookFile(bookType, subDir);
        }

        @Override
        public File getCssFile(String referencePath) {
            return CacheManagerEx.getCssFile(referencePath);
        }
        @Override
        public File[] getPhoneCssFiles() {
            return CacheManagerEx.getPhoneCssFiles();
        }
    };
}
