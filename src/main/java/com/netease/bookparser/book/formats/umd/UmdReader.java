/*
 * Parses a UMD e-book from a random-access file into a Umd model and serves chapter text and
 * images on demand. The constructor checks the fixed header and the length-stamped trailer.
 * parseBook scans the file into function modules with their data-block records, then dispatches
 * each module by type to set metadata, cover, table of contents and spine. Text lives in deflated
 * data blocks attached to module 0x84, each assumed to hold 32768 bytes of text. While titles are
 * read, long chapters are cut into roughly 10 KB segments whose text offsets go into
 * chapterStarts, and getChapter later uses those offsets to inflate and slice the text.
 */
package com.netease.bookparser.book.formats.umd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.log.NTLog;
import com.netease.bookparser.util.BufferedRandomAccessFile;
import com.netease.bookparser.util.Util;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UmdReader {

	private Umd book;
	private BufferedRandomAccessFile file;
	/**
	 * Function modules in order of first appearance. Once an 0x84 module exists, modules of type
	 * 0x0A or 0xF1 get no entry of their own; their data blocks are appended to the 0x84 module
	 * instead.
	 */
	private List<UmdBlockFunc> blocks;
	private boolean parseImages;
	/**
	 * Absolute byte offset shared by checkHeader and parseBlocks; parsing resumes at 4, where a
	 * successful header check leaves it.
	 */
	private int position;
	/**
	 * Text offset of each chapter, read from module 0x83. It stays empty until that module is
	 * processed and is set to null once titles are read.
	 */
	private int[] chapterOffsets;
	/**
	 * Text offset where each spine segment begins. A segment's spine index is its position in this
	 * list, and that index is what np.location carries into getChapter.
	 */
	private ArrayList<Integer> chapterStarts;
	private String fileName;
	
	public UmdReader(File file, boolean parseImages)
	{
		book = new Umd();
		blocks = new ArrayList<UmdBlockFunc>();
		position = 0;
		chapterOffsets = new int[0];
		chapterStarts = new ArrayList<Integer>();
		fileName = "";
		
		if(file==null)
		{
			NTLog.error("UmdReader","Umd file is NULL!");
			return;
		}
		
		try
		{
			this.parseImages = parseImages;
			fileName = file.getPath();
			this.file = new BufferedRandomAccessFile(file, "r");
			
			if (!checkHeader())
			{
				NTLog.error("UmdReader","Umd file does not start correctly: FileName="
						+ fileName);
				return;
			}
			if (!checkTrailer())
			{
				NTLog.error("UmdReader","Umd file does not end correctly: FileName="
						+ fileName);
				return;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			NTLog.error("UmdReader","FileName=" + file.getPath());
			NTLog.error("UmdReader","Exception : " + e.getMessage());
		}
	}
	
	/**
	 * 
	 * @return Umd 文件的内容，包括封面和css
	 */
	public Umd parseBook()
	{
		try
		{
			parseBlocks();
			if (blocks.isEmpty())
				NTLog.error("UmdReader","An empty UMD file: " + fileName);
			
			// Blocks are processed in the order they were first met. The 0x83 offset table
			// therefore reaches the title reader only if 0x83 comes before 0x84 in the file;
			// otherwise no spine segments are recorded.
			Iterator<UmdBlockFunc> it = blocks.iterator();
			while (it.hasNext())
			{
				processBlock(it.next());
			}
			
			return book;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			NTLog.error("UmdReader","FileName=" + fileName);
			NTLog.error("UmdReader","Exception : " + e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * A module is 0x23, a type byte, two skipped bytes, a length byte that counts the whole 5-byte
	 * header, then its content. It may be followed by data blocks, each made of 0x24, a 4-byte
	 * address, a 4-byte size that counts its 9-byte header, then content. Data blocks are recorded
	 * only as offset and length, and bytes between structures are skipped one at a time.
	 */
	private void parseBlocks() throws IOException
	{
		while (position < file.length())
		{
			byte id = readByte(position);
			if (id == 35)						//功能模块起始标记(0x23)
			{
				int type = UmdUtil.bytesToInt(readByte(++position));	//读取模块类型
				position += 2;
				// Example: a module whose 0x23 sits at offset 4 has its type at 5, its length at 8
				// and content from 9. A length byte of 7 means 2 content bytes at 9–10, so
				// position ends at 11.
				int blockContentLength = UmdUtil.bytesToInt(readByte(++position)) - 5;//内容长度，去掉5字节的模块头
				byte[] block = readBytes(++position, blockContentLength);	//读取模块内容
				
				UmdBlockFunc ubf = null;
				// When a 0x0A/0xF1 module is merged, its own content is discarded. If no 0x84
				// module exists yet, it becomes a module of its own.
				if (type == 0xA || type == 0xF1)
					ubf = findBlock(0x84);	//0x0A/0xF1 的数据块追加到已有的0x84模块
				if (ubf == null)
					ubf = new UmdBlockFunc(type, block);		//Create a new function block
				
				position += blockContentLength;
				
				while (position < file.length() && readByte(position) == 36)	//数据块标记(0x24)
				{
					byte[] tmp = readBytes(++position, 4);
					position += 3;
					int addr = UmdUtil.bytesToInt(tmp);
					tmp = readBytes(++position, 4);
					position += 3;
					// The size counts the marker, address and size fields; for example, a stored
					// 1033 leaves 1024 content bytes starting at position + 1.
					int size = UmdUtil.bytesToInt(tmp) - 9;
					if (size < 0 || size > file.length() - (position + 1L))
						throw new IOException("Invalid data block size " + size + " at " + position);
					ubf.addBlock(new UmdBlockData(addr, ++position, size));
					position += size;
					seekTo(position);
				}
				
				// An 0x84 module reused for merging is already in the list and must not be added
				// twice.
				if (!blocks.contains(ubf))
				{
					blocks.add(ubf);
				}
			}
			else
				position++;
		}
	}
	
	private byte readByte(int address) throws IOException
	{
		return file.readByteAt(address);
	}
	
	private int readInto(byte[] buffer) throws IOException
	{
		return file.read(buffer);
	}
	
	/**
	 * The range is checked against the file length before allocating. A corrupt length field
	 * therefore throws IOException instead of reading past the end or allocating a huge array.
	 */
	private byte[] readBytes(int position, int length) throws IOException
	{
		if (position < 0 || length < 0 || length > file.length() - position)
			throw new IOException("Invalid read: position=" + position + ", length=" + length);
		seekTo(position);
		byte[] buffer = new byte[length];
		readInto(buffer);
		return buffer;
	}
	
	private void seekTo(int position) throws IOException
	{
		file.seek(position);
	}
	
	/**
	 * 按类型查找已读取的功能模块
	 */
	private UmdBlockFunc findBlock(int id)
	{
		if (blocks != null)
		{
			for (int i = 0; i < blocks.size(); i++)
			{
				if(blocks.get(i).getType() == id)
					return blocks.get(i);
			}
		}

		return null;
	}
	
	/**
	 * 辨别模块类型，并进行读取
	 */
	private void processBlock(UmdBlockFunc block) throws IOException
	{
		// Types not listed here, including unmerged 0x0A and 0xF1 modules, are ignored. The cover
		// is decoded only when parseImages was requested.
		switch (block.getType())
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 0xB:
			case 0xC:
				processMetaBlock(block);
				break;
			case 0x82:
				if (parseImages)
					loadCover(block);
				break;
			case 0x83:
				readChapterOffsets(block);
				break;
			case 0x84:
				readChapterTitles(block);
				break;
			case 0xE:
				loadImageIndex(block);
				break;
		}
	}
	
	private void processMetaBlock(UmdBlockFunc block)
	{
		// Types 1, 11 and 12 hold numbers: the first content byte is the book type, and
		// little-endian ints give the content length and file size. All other types are decoded as
		// UTF-16LE text, and only title (2), author (3) and subject (8) are kept.
		byte data[] = block.getContent();
		int type = block.getType();
		if (1 == type)
		{
	    	book.setBookType(block.getContent()[0]);
	    }
	    else if (11 == type)
	    {
	    	book.setContentLength(UmdUtil.bytesToInt(data));
		}
	    else if (12 == type)
	    {
	    	book.setFileSize(UmdUtil.bytesToInt(data));
		}
	    else 
	    {
	    	String value = UmdUtil.decodeUtf16(data);
	    	switch (type)
	    	{
	    	case 2:
	    		book.getBook().setTitle(value);
	    		break;
	    	case 8:
	    		book.getBook().setSubject(value);
	      	    break;
	    	case 3:
	    		book.getBook().addAuthor(value);
	    		break;
	    	case 4:
	    		break;
	    	case 5:
	    		break;
	    	case 6:
	    		break;
	    	case 7:
	    		break;
	    	case 9:
	    		break;
	        }
		}
	}
	
	private void readChapterOffsets(UmdBlockFunc block) throws IOException
	{
		// The first data block of 0x83 holds one little-endian int per chapter; bytes left over
		// past a multiple of 4 are dropped.
		UmdBlockData headerSection = block.getBlock(0);
		chapterOffsets = UmdUtil.bytesToIntArray(readBytes(headerSection.getOffset(), headerSection.getLength()));
	}
	
	/**
	 * 读取章节标题，并把各章节（及拆分后各段）的起始位置保存到chapterStarts中
	 */
	private void readChapterTitles(UmdBlockFunc block) throws IOException
	{
	    // The first data block of 0x84 holds the titles back to back, each a length byte followed
	    // by that many UTF-16LE bytes; for example, 04 61 00 62 00 is the title "ab". The later
	    // data blocks hold the compressed text.
	    UmdBlockData headerSection = block.getBlock(0);
	    byte[] header = readBytes(headerSection.getOffset(), headerSection.getLength());
	    int id = 0;
	    int off = 0;
	    int len = 0;
	    
	    while (len < header.length)
	    {
	    	int layer2 = UmdUtil.bytesToInt(header[len]);
	    	if (layer2 > header.length - (len + 1))
	    		throw new IOException("Invalid chapter title length " + layer2);
	    	byte[] title = new byte[layer2];
	    	System.arraycopy(header, ++len, title, 0, layer2);
	    	// The table-of-contents entry points at off, the spine index that this chapter's first
	    	// segment takes, because splitLongChapter appends that start next.
	    	addNavPoint(id, off, UmdUtil.decodeUtf16(title));
	    	splitLongChapter(id);
	    	// Chapters past the end of the offset table add no segments, so their entries share
	    	// the next free spine index.
	    	off = chapterStarts.size();
	    	len += layer2;
	    	id++;
	    }
	    
	    chapterOffsets = null;
	}
	
	/**
	 * Records the start of chapterId. When the chapter is longer than 10240 bytes, it inflates the
	 * chapter's text blocks and adds further starts about every 10 KB, each moved just past the
	 * next paragraph separator. In the loop, start holds the chapter bytes not yet assigned to a
	 * segment, and readStart holds the offset within the current 32768-byte block.
	 */
	private void splitLongChapter(int chapterId)
	{
	    if (chapterId >= chapterOffsets.length)
	    	return;           //章节序号超出偏移表,返回
	    
	    int chapterStart = chapterOffsets[chapterId];
	    addChapterStart(chapterStart);
	    
	    int chapterLength;
	    
	    if (chapterId == chapterOffsets.length - 1)
	    	chapterLength = book.getContentLength() - chapterStart;
	    else
	    	chapterLength = chapterOffsets[(chapterId + 1)] - chapterStart;
	
	    if (chapterLength <= 10240)
	    	return;  //章节不超过10K,不需要拆分
	    
	    UmdBlockFunc cacheBlock = findBlock(0x84);
	    // Data block k+1 of 0x84 holds text from 32768k on, because block 0 holds the titles. The
	    // loop pre-increments this id, so the first block read is the one that contains
	    // chapterStart.
	    int cacheBlockId = chapterStart / 32768;  //章节起始位置所在的32K区块
	    try
	    {
	    	int start = chapterLength;
	    	UmdBlockData headerSection;
	    	byte[] header = null;
	    	
	    	int readStart = 0;
			boolean needNewData = true;
			boolean isFirstRead = true;
			int dataLength = 0;
	    	do
	    	{
	    		if (needNewData)
	    		{
	    			++cacheBlockId;
	    			if (cacheBlockId >= cacheBlock.getBlockCount())
	    				break;
	    			
	    			headerSection = cacheBlock.getBlock(cacheBlockId);
	    			header = UmdUtil.inflate(readBytes(headerSection.getOffset(), headerSection.getLength()));
	    			
	    			// Example: a chapter starting at 40000 reads data block 2 from readStart 7232,
	    			// with 25536 bytes left in that block.
	    			if (isFirstRead)
	    			{
	    		        readStart = chapterStart % 32768;
	    		        dataLength = 32768 - readStart;
	    				isFirstRead = false;
	    			}
	    			else
	    			{  //如果不是第一次读取，则从区块开头读取
	    		        readStart = 0;
	    		        dataLength = 32768;
	    			}
	    			
	    			needNewData = false;
	    		}
	
	    		if (dataLength > 10240)
	    		{
		    		//从当前位置之后10K处开始查找段落分隔符
	    			int segmentLength = findSeparator(header, readStart + 10240) + 10240;
		    		
		    		// Each segment is 10240 bytes plus the distance to the end of the next
		    		// separator, or exactly 10240 when none is found. For example, a separator 100
		    		// bytes past the 10 KB point gives 10342.
		    		readStart += segmentLength;
		    		chapterStart += segmentLength;
		    		dataLength -= segmentLength;
		    		start -= segmentLength;
		    		addChapterStart(chapterStart);
		    		needNewData = false; //查找同块中的区段
				}
				else
				{
					// With less than 10 KB left in this block, the rest of the block joins the
					// current segment and the next block is inflated.
					start -= dataLength;
					chapterStart += dataLength;
					needNewData = true; //读取下一个区块
		    	}
	    		
	    		//剩余部分不足10K时，记录其结束位置
	    		if (start > 0 && start <= 10240)
	    		{
		        	int lastParagraphStart = chapterStart + start;
		        	addChapterStart(lastParagraphStart);
	    		}
	    	}while(start > 10240);
	    }
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    	NTLog.error("UmdReader","FileName=" + fileName);
	    	NTLog.error("UmdReader","getChapter IOException:" + e.getMessage());
	    }
	}
	
	private void addNavPoint(int id, int offset, String title)
	{
		NavPoint np = new NavPoint(id, 0);
		np.id=(id+"");
		np.title=(title);
		np.location=(offset+"");
		book.getBook().addNavPoint(np);
	}
	
	/**
	 * Appends a text start and a matching spine point whose id and location are its index in
	 * chapterStarts.
	 */
	private void addChapterStart(int startOffset)
	{
		chapterStarts.add(Integer.valueOf(startOffset));
		int id = chapterStarts.size() - 1;
		NavPoint np = new NavPoint(id, 0);
		np.id = (id + "");
		np.location=(id+"");        
		book.getBook().addSpinePoint(np);
	}
	
	/**
	 * 返回从offset到下一个段落分隔符之后的长度，找不到分隔符时返回0。
	 */
	private int findSeparator(byte[] data, int offset)
	{
	    // Example: a separator at offset + 5 returns 7. Every byte position is tested, and an
	    // offset at or past the end of data returns 0.
	    int length = 0;
	    int result = 0;
	    for (int i = offset; i + 1 < data.length; i++)
	    {
	        if ((data[i] != paragraphSeparator[0]) || (data[(i + 1)] != paragraphSeparator[1]))
	        	length++;
	        else
	        {
	        	result = length + 2;
	        	break;
	        }
	    }

	    return result;
	}
	
	/**
	 * Replaces the spine with one entry per image data block of module 0xE, located by image
	 * index. A module with no data blocks leaves the spine untouched.
	 */
	private void loadImageIndex(UmdBlockFunc block)
	{
		Book info = book.getBook();
		int count = block.getBlockCount();
		if(info.getSpine() != null && count>0)	//有图片时先清空原有列表
			info.getSpine().clear();
		for(int index=0; index<count; index++)	//以图片序号作为id
		{
			NavPoint np = new NavPoint(index, 0);
			np.order=(index);
			np.id=(index + "");
			np.location=(index + "");
			info.addSpinePoint(np);
		}
	}
	
	/**
	 * 得到章节具体内容
	 */
	public PrisTextChapter getChapter(NavPoint np)
	{
		// For text books, np.location must be a spine index within chapterStarts. The chapter
		// title is just that index as text.
		int chapterId = Util.parseInt(np.location);
	    PrisTextChapter result = new PrisTextChapter();
	    result.setIndex(chapterId);
	    result.setTitle(String.valueOf(chapterId));

	    if (book.getBookType() == 1)
	    {
	    	UmdBlockFunc cacheBlock = findBlock(0x84);
			if (cacheBlock == null)
			{
			NTLog.error("UmdReader", "getChapter:" + "UmdBlockFunc.ID_CHAP_TITLE is Null!");
			result = null;
			}
			else
			{
				int chapterStartLocate = chapterStarts.get(chapterId); //对应章节起始位置
				int chapterLength;  //章节占用大小
				if ((chapterId + 1) >= chapterStarts.size()) //最后一段用内容总长度计算
				{
				chapterLength = book.getContentLength() - chapterStartLocate;
				}
				else
				{
				chapterLength = chapterStarts.get(chapterId + 1) - chapterStartLocate;
				}
				if (chapterStartLocate < 0 || chapterLength < 0)
				{
					NTLog.error("UmdReader", "getChapter: invalid chapter range, FileName=" + fileName);
					return null;
				}
			byte[] buffer = new byte[chapterLength];
			try
			{
				// Example: start 40000 and length 30000 copy 25536 bytes of data block 2 from
				// offset 7232, then 4464 bytes of block 3, assuming full 32768-byte blocks.
				int chapterBlockId = 1 + chapterStartLocate / 32768;
				for (int i = chapterBlockId; i < cacheBlock.getBlockCount(); i++)
				{
					UmdBlockData headerSection = cacheBlock.getBlock(i);
					byte[] header = UmdUtil.inflate(readBytes(headerSection.getOffset(), headerSection.getLength()));
					if (header == null)
					{
						break;
					}
					int startPos;
					int dataLength;
					if (i == chapterBlockId)
					{ //第一块从章节起始位置开始复制
					startPos = chapterStartLocate % 32768;
					dataLength = header.length - startPos;
					}
					else { //后续分块从开头复制
					startPos = 0;
					dataLength = header.length;
					}
					if (dataLength < 0)
					{
						break;
					}
					if (dataLength > chapterLength)
					{
						dataLength = chapterLength;
					}
	
					// buffer.length - chapterLength is the count already copied, so each block
					// continues where the previous one stopped.
					System.arraycopy(header, startPos, buffer, buffer.length - chapterLength, dataLength);
					chapterLength -= dataLength;
					if (chapterLength <= 0)
					{
						break;
					}
				}
			}
			catch (IOException e)
			{
				  e.printStackTrace();  
	    		  NTLog.error("UmdReader","FileName=" + fileName);  
	    		  NTLog.error("UmdReader","getChapter IOException:" + e.getMessage());  
	    		  return null;

			}
			splitParagraphs(result, buffer); //取得需要的结果，进行分段处理

			}
			}
			else if (book.getBookType() == 2)
			{
			// Image books carry no text: the chapter is one kind-0xA paragraph whose prefix is the
			// image index, which getImage and getScaledImage accept as id. Any other book type
			// gets an empty chapter.
			PrisTextParagraph pr=new PrisTextParagraph(null);
		    pr.setKind((byte) 0xA);
		    pr.setPrefix(String.valueOf(chapterId)); //段落内容为图片序号
		    
		    result.addParagraph(pr);
		}
	
	    return result;
	}
	
	/**
	 * Cuts UTF-16LE text at separator pairs found at even byte offsets, and the separators
	 * themselves are dropped. Adjacent separators give empty paragraphs, and a trailing separator
	 * adds no final paragraph.
	 */
	private void splitParagraphs(PrisTextChapter result, byte[] buffer)
	{
	    int startPos = 0;
	    for (int pos = 0; pos + 1 < buffer.length; pos += 2)
	    {
	        if ((buffer[pos] != paragraphSeparator[0]) || (buffer[(pos + 1)] != paragraphSeparator[1]))
	        {
	          continue;
	        }
	        byte[] classBuffer = new byte[pos - startPos];
	        System.arraycopy(buffer, startPos, classBuffer, 0, pos - startPos);
	        result.addParagraph(new PrisTextParagraph(UmdUtil.decodeUtf16(classBuffer)));
	        startPos = pos + 2;
	      }
	    if (startPos < buffer.length)
	    {
	        byte[] classBuffer = new byte[buffer.length - startPos];
	        System.arraycopy(buffer, startPos, classBuffer, 0, buffer.length - startPos);
	        result.addParagraph(new PrisTextParagraph(UmdUtil.decodeUtf16(classBuffer)));
	    }
	}
	
	public Bitmap getScaledImage(String id, float width, float height, BitmapFactory.Options options)
	{
	    UmdBlockFunc cacheBlock = findBlock(0xE);
	    if (cacheBlock == null)
	    {
	    	NTLog.error("UmdReader", "getImage:" + "UmdBlockFunc.ID_IAMGE is Null!");
	    	return null;
	    }
	    else
	    {
	    	// id is an image index into the data blocks of 0xE; a non-numeric id throws
	    	// NumberFormatException from parseInt.
	    	int imageIndex = Integer.parseInt(id);
	    	if (imageIndex < cacheBlock.getBlockCount())
	    		return decodeScaledBitmap(cacheBlock.getBlock(imageIndex),width,height,options);
	    	else
	    		return null;
	    }     
	}
	
	public Bitmap getImage(String id)
	{
		UmdBlockFunc cacheBlock = findBlock(0xE);
    	if (cacheBlock == null)
    	{
    		NTLog.error("UmdReader", "getImage:" + "UmdBlockFunc.ID_IAMGE is Null!");
    		return null;
		}
		else
		{
			int imageIndex = Integer.parseInt(id);
			if (imageIndex < cacheBlock.getBlockCount())
				return decodeBitmap(cacheBlock.getBlock(imageIndex));
			else
				return null;
		}    
	}
	
	private void loadCover(UmdBlockFunc block) throws IOException
	{
		// Maximum sizes of -1 make the computed inSampleSize zero or negative, which BitmapFactory
		// treats as 1, so the cover is decoded at full size.
		Bitmap cover = decodeScaledBitmap(block.getBlock(0), -1, -1, new BitmapFactory.Options());
		book.getBook().setCover(cover);
	}
	
	/**
	 * Makes up to three attempts. An OutOfMemoryError frees any bitmap, cancels the decode, runs
	 * GC and waits 100 ms before retrying, while any other exception ends the attempts.
	 */
	private Bitmap decodeScaledBitmap(UmdBlockData blockData, float maxWidth, float maxHeight, BitmapFactory.Options options)
	{
		Bitmap image = null;
		int tried = 0;
		while(tried < 3)
		{
			tried ++;
			try
			{
				byte[] array = readBytes(blockData.getOffset(), blockData.getLength());
				
				if(options.inJustDecodeBounds)
				{
					image = BitmapFactory.decodeByteArray(array, 0, array.length, options);
				}
				else
				{
					options.inJustDecodeBounds = true;
					image = BitmapFactory.decodeByteArray(array, 0, array.length, options);
					options.inSampleSize = 1;
					
					float rawWidth = options.outWidth;
					float rawHeight = options.outHeight;
					
					// The shorter side sets the factor: a 2000×1000 image with 500×500 limits gets
					// round(1000/500) = 2.
					if (rawHeight > maxHeight || rawWidth > maxWidth)
					{
						if(rawWidth > rawHeight)
							options.inSampleSize = Math.round(rawHeight / maxHeight);
						else
							options.inSampleSize = Math.round(rawWidth / maxWidth);	
					}
					
					options.inJustDecodeBounds = false;
					image =  BitmapFactory.decodeByteArray(array, 0, array.length, options);
				}
				
				if(image != null)
					break;
			}
			catch(OutOfMemoryError e)
			{
				NTLog.error("UmdReader", "loadBitmap load bitmap error = " + e.getMessage());
				if(image != null)
				{
					image.recycle();
					image = null;
				}
				options.requestCancelDecode();
				// requestCancelDecode sets this flag, and clearing it lets the next attempt
				// decode.
				options.mCancel = false;
				System.gc();
				try
				{
					Thread.sleep(100);
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
				}
			}
			catch(Exception e)
			{
				NTLog.error("UmdReader", "loadBitmap load bitmap error = " + e.getMessage());
				if(image != null)
				{
					image.recycle();
					image = null;
				}
				break;
			}
		}
		
		return image;
	}
	
	private Bitmap decodeBitmap(UmdBlockData blockData)
	{
		Bitmap image = null;
		int tried = 0;
		
		while(tried < 3)
		{
			tried ++;
			try
			{
				byte[] array = readBytes(blockData.getOffset(), blockData.getLength());
				image =  BitmapFactory.decodeByteArray(array, 0, array.length, null);
				
				if(image != null)
					break;
			}
			catch(OutOfMemoryError e)
			{
				NTLog.error("UmdReader", "get bitmap error = " + e.getMessage());
				if(image != null)
				{
					image.recycle();
					image = null;
				}
				System.gc();
				try
				{
					Thread.sleep(100);
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
				}
			}
			catch(Exception e)
			{
				NTLog.error("UmdReader", "get bitmap error = " + e.getMessage());
				if(image != null)
				{
					image.recycle();
					image = null;
				}
				break;
			}
		}
		
		return image;
	}
	
	private boolean checkHeader() throws IOException
	{
		position = 0;
		while (position < 4)
		{
			if(readByte(position) != Umd.HEADER[position])
				return false;
			position++;
		}
		return true;
	}
	
	/**
	 * Compares the last nine bytes with Umd.TRAILER followed by the file length as a little-endian
	 * int. For example, a 1000-byte file must end with E8 03 00 00 after the trailer bytes.
	 */
	private boolean checkTrailer() throws IOException
	{
	    byte[] trailer = new byte[9];
	    System.arraycopy(Umd.TRAILER, 0, trailer, 0, Umd.TRAILER.length);
	    int length = (int)file.length();
	    System.arraycopy(UmdUtil.intToBytes(length), 0, trailer, Umd.TRAILER.length, 4);
	    
	    int begin = length - 9;
	    int end = length;
	    int index = 0;
	    
	    while (begin < end)
	    {
	    	if (readByte(begin++) != trailer[index++])
	    		return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Matched as a byte pair that forms one UTF-16LE code unit, so it splits paragraphs and never
	 * appears in the decoded text.
	 */
	private static final byte[] paragraphSeparator = { 0x29, 0x20};//paragraph separator
}
