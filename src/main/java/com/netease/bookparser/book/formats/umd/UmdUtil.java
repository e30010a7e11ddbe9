/*
 * Byte helpers for the UMD reader: little-endian UTF-16 decoding, little-endian conversion between
 * ints and bytes, and zlib inflation of compressed data blocks.
 */
package com.netease.bookparser.book.formats.umd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;

public class UmdUtil {

	public static String decodeUtf16(byte[] buffer)
	{
		StringBuilder sb = new StringBuilder();
		int length = buffer.length / 2;
		for(int i=0; i<length; i++)
		{
			char c = (char)0;
			// Low byte first, masked so its sign isn't extended; for example, 0x61 0x00 gives 'a'.
			// A trailing odd byte is ignored.
			c |= (char)buffer[2*i] & 0x00FF;
			c |= ((char)buffer[2*i+1] << 8);
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Little-endian over one to four bytes; for example, E8 03 gives 1000. Bytes after the fourth
	 * are ignored, and a fourth byte with its top bit set gives a negative result.
	 */
	public static int bytesToInt(byte ... buffer)
	{
		int array = buffer[0] & 0xFF;
		if(buffer.length > 1)
			array |= ((buffer[1] << 8) & 0xFFFF);
		if(buffer.length > 2)
			array |= ((buffer[2] << 16) & 0xFFFFFF); 
	    if(buffer.length > 3)
	    	array |= (buffer[3] << 24);
	    
		return array;
	}
	
	public static int[] bytesToIntArray(byte ... buffer)
	{
		// Bytes beyond the last full group of four are dropped.
		int[] offset = new int[buffer.length / 4];
		
		for(int i=0; i<offset.length; i++)
		{
			byte[] temp = new byte[4];
			for(int j=0; j<4; j++)
			{
				temp[j] = buffer[i*4 + j];
			}
			offset[i] = bytesToInt(temp);
		}
		
		return offset;
	}

	public static byte[] intToBytes(int value)
	{
		byte buffer[] = new byte[4];
		 
	    buffer[0] = (byte)(value & 0xFF);  
	    buffer[1] = (byte)((value >>> 8) & 0xFF);    
	    buffer[2] = (byte)((value >>> 16) & 0xFF);    
	    buffer[3] = (byte)((value >>> 24) & 0xFF);  
	    return buffer;
	}
	
	/**
	 * Returns everything inflated, or null when inflation throws. It stops early with the output
	 * so far if the input runs out or a preset dictionary is needed.
	 */
	public static byte[] inflate(byte[] data)
	{
		Inflater deflater = null;
		ByteArrayOutputStream bos = null;
		byte[] content = null;
		
		try
		{
			deflater = new Inflater();
			deflater.setInput(data);
			bos = new ByteArrayOutputStream(data.length);
			
			byte[] tmp = new byte[8192];
			
			while (!deflater.finished())
			{
				int length = deflater.inflate(tmp);
				if (length == 0 && (deflater.needsInput() || deflater.needsDictionary()))
					break;
				bos.write(tmp, 0, length);
			}
			bos.flush();
			content = bos.toByteArray();
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			if(deflater != null)
			{
				deflater.end();
			}
			if(bos != null)
			{
				try
				{
					bos.close();
				}
				catch(IOException e)
				{
					
				}
			}
		}
		
		return content;
	}
}
