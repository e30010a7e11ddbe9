/*
 * Holds one UMD function module, marked 0x23, with its type and content. It also keeps the
 * data-block records the parser attaches to it, in the order they are appended.
 */
package com.netease.bookparser.book.formats.umd;

import java.util.ArrayList;
import java.util.List;

public class UmdBlockFunc extends UmdBlockBase{
	private List<UmdBlockData> blocks;
	
	public UmdBlockFunc()
	{
		blockMark = 0x23;
	}
	
	public UmdBlockFunc(int type, byte[] text)
	{
		blockMark = 0x23;
		blockType = type;
		// The stored length includes the 5-byte module header, so 10 content bytes give 15.
		blockLength = text.length + 5;
		blockContent = text;
	}
	
	@Override
	public int getType()
	{
		return blockType;
	}
	
	public void addBlock(UmdBlockData block)
	{
		if (blocks == null)
			blocks = new ArrayList<UmdBlockData>();
		blocks.add(block);
	}
	
	public UmdBlockData getBlock(int pos)
	{
		if (pos + 1 > blocks.size())
			throw new ArrayIndexOutOfBoundsException(pos);
		return blocks.get(pos);
	}
	
	public int getBlockCount()
	{
		return blocks == null ? 0 : blocks.size();
	}
}
