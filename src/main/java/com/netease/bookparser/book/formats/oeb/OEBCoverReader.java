/*
 * Finds a cover image for a book in the guide section of its OPF document and stores it with
 * book.setCover. During parsing, a cover reference records its href, and an image reference is
 * decoded at once. After parsing, loadCover decodes the cover href directly when its extension is
 * gif, jpg, jpeg or png; otherwise it parses that file as markup with XHTMLImageFinder, which
 * decodes the first img or SVG image it meets. The bitmap passes through the shared coverImage
 * field, which the inner finder also writes.
 */
package com.netease.bookparser.book.formats.oeb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.core.xml.NEXMLReaderAdapter;
import com.netease.bookparser.book.formats.util.MiscUtil;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.natives.NEFile;

import java.io.InputStream;

class OEBCoverReader extends NEXMLReaderAdapter {
	private String basePath;
	private String coverHref, htmlBasePath;
	private boolean inGuide;
	private Book book;
	private Bitmap coverImage;
	
	public OEBCoverReader(Book book) {
		this.book = book;
	}
	/**
	 * Returns true whenever the OPF document is read, even if no image was decoded, in which case
	 * setCover receives null. After a successful read, the only false result comes when the cover
	 * markup file cannot be parsed, and then setCover is not called.
	 */
	public boolean loadCover(NEFile opfFile) {
		boolean isBookCoverLoaded = false;
		InputStream in = null;
		// Each field is reset so that nothing from an earlier call carries into this one.
		basePath = MiscUtil.getDirectoryPath(opfFile);
		inGuide = false;
		coverImage = null;
		coverHref = null;		
		final boolean existed = readDocument(opfFile);
		if (existed) {
			if (coverHref != null) {
				final NEFile file = NEFile.createFileByPath(coverHref);
				if (file != null) {
					final String extension = file.getExtension(); 
					// Only these extensions, in any case, are decoded directly; any other file is
					// parsed as markup to find its first image.
					if ("gif".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)
							|| "png".equalsIgnoreCase(extension)) {
						try {
							in = file.getInputStream();
							coverImage = BitmapFactory.decodeStream(in);									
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
					} else {
						// Set before the finder runs, because its handler resolves image paths
						// against this directory.
						htmlBasePath = MiscUtil.getDirectoryPath(file);
						XHTMLImageFinder imageFinder = new XHTMLImageFinder();
						if (!imageFinder.readDocument(file)) 
							return isBookCoverLoaded;
					}
				}			
			}
			// coverImage may come from the image reference decoded during parsing or from the
			// branches above.
			book.setCover(coverImage);
			isBookCoverLoaded = true;
		}
		
		return isBookCoverLoaded;
	}

	
	
	@Override
	public boolean startElementHandler(String tag, NEStringMap attributes) {
		tag = tag.toLowerCase().intern();
		
		if ("guide" == tag) {
			inGuide = true;
		} else if (inGuide && "reference" == tag) {
			String type = attributes.getValue("type");
			if ("cover" == type) {
				String href = attributes.getValue("href");
				if (href != null) {
					// Stored already joined with the OPF directory, so loadCover can open it
					// directly.
					coverHref = basePath + MiscUtil.urlDecode(href);
					return true;
				}				
			} else if ("other.ms-coverimage-standard" == type) {
				String href = attributes.getValue("href");
				if (href != null) {
					InputStream in = null;
					try {
						in = NEFile.createFileByPath(basePath + MiscUtil.urlDecode(href)).getInputStream();
						coverImage = BitmapFactory.decodeStream(in);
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
					// True is returned once an href is handled, even if decoding failed.
					return true;
				}				
			}
		}
		return false;
	}
	
	@Override
	public boolean endElementHandler(String tag) {
		tag = tag.toLowerCase();
		
		if ("guide".equals(tag)) {
			inGuide = false;
			// Unlike the start handler, the closing guide tag returns true.
			return true;
		}
		return false;		
	}	

	/**
	 * Non-static, so its handler can read htmlBasePath and write the outer coverImage.
	 */
	private class XHTMLImageFinder extends NEXMLReaderAdapter {
		@Override
		public boolean processNamespaces() {
			return true;
		}
		
		@Override
		public boolean startElementHandler(String tag, NEStringMap attributes) {
			tag = tag.toLowerCase();
			boolean finish = false;
			String fileName = null;
			if ("img".equals(tag)) {
				fileName = attributes.getValue("src");
			} else if ("image".equals(tag)) {
				// An SVG image element names its file in the XLink href attribute.
				fileName = getAttributeValue(attributes, "http://www.w3.org/1999/xlink", "href");
			}
			if (fileName != null) {
				InputStream in = null;
				try {
					in = NEFile.createFileByPath(htmlBasePath + MiscUtil.urlDecode(fileName)).getInputStream();
					coverImage = BitmapFactory.decodeStream(in);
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
				// Set after the first image reference whether or not decoding succeeded.
				finish = true;
			}
			return finish;
		}
	};	
}
