/*
 * Holds a batch of statistics records either as in-memory strings or as a file of length-prefixed
 * encrypted records, and reads both through hasNext and next. In file mode, hasNext must be called
 * before next, because it is what opens the stream. save writes a memory batch into the .db_sf2
 * cache folder. It appends to the newest numeric file while that file is under 32768 bytes,
 * otherwise it starts a file named after the current milliseconds. When more than 12 names are
 * listed, the oldest file is deleted. deleteFile closes the reader and removes the file.
 */
package com.netease.stat.files;

import android.content.Context;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.util.PhoneUtil;
import com.netease.util.PDEEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

public class StatFile {
	String path;
	private Collection<String> entries;
	private DataInputStream inputStream;
	private Iterator<String> iterator;
	private boolean fileMode;
	public StatFile(File file){
		fileMode = true;
		path = file.getPath();
	}

	/**
	 * The collection is kept as given and iterated directly.
	 */
	public StatFile(Collection<String> entries){
		this.entries = entries;
	}
	public boolean isFileMode(){
		return fileMode;
	}

	/**
	 * Closes the reader before deleting. In memory mode this does nothing.
	 */
	public void deleteFile(){
		if(isFileMode()){
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if(!TextUtils.isEmpty(path)){
				File file = new File(path);
				if(!file.delete()){
					NTLog.error("StatFile", "delete file fail in delete");
				}
			}
		}
	}

	public boolean hasNext(){
		if(entries != null){
			// The iterator is created on the first call, so next returns null until hasNext has
			// run.
			if(iterator == null){
				iterator = entries.iterator();
			}
			return iterator.hasNext();
		}
		if(path != null){
			if(inputStream == null){
				try {
					inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(path), 8192));
				} catch (Exception e) {
				}
			}
			if(inputStream != null){
				try {
					// Any unread bytes count as a further record. Once none remain, the stream is
					// closed, but the field keeps the closed stream.
					if(inputStream.available() > 0){
						return true;
					}
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	public String next(){
		if(iterator != null){
			return iterator.next();
		}
		if(inputStream != null){
			String text = null;
			try{
				// each record is a length prefix followed by the encrypted bytes
				int length = inputStream.readInt();

				// Records of 0 or negative length read nothing. Records of 32768 bytes or more are
				// skipped, so a 40000-byte record returns null. Readers therefore meet null
				// entries and continue.
				if(length > 0 && length < 32 * 1024){
					byte[] data = new byte[length];
					int pos = 0;
					for(;;){
						int result = inputStream.read(data, pos, length - pos);
						// At end of stream the loop stops, and the unread tail of the array stays
						// zero.
						if(result < 0 || (pos += result) == length){
							break;
						}
					}
					// Decrypted with the application context and decoded with the platform default
					// charset. Any exception makes this return null.
					text = new String(PDEEngine.PDecrypt(ContextUtil.getContext(), data));
				} else if(length > 0){
					inputStream.skipBytes(length);
				}
			}
			catch(Exception e){
			}
			return text;
		}
		return null;
	}

	public void save(){
		if(!isFileMode()){
			// File-mode batches are already stored, so only memory batches are written.
			writeEntries(entries);
		}
	}

	public void writeEntries(Collection<String> entries){
		if(entries != null && entries.size() > 0){
			OutputStream out = openNextOutputStream();
			if(out != null){
				DataOutputStream stream = new DataOutputStream(out);
				Context context = ContextUtil.getContext();
				for(String entry : entries){
					if(entry != null){
						byte[] entryData = entry.getBytes();
						byte[] encrypted = PDEEngine.PEncrypt(context, entryData);
						if(encrypted != null){
	                		try{
	                			// Writes a 4-byte length and then the encrypted bytes, the layout
	                			// that next reads back. Null or unencryptable entries are skipped.
	                			stream.writeInt(encrypted.length);
	                			stream.write(encrypted);
	                		}
	                		catch(IOException e){
	                		}
						}
					}
				}
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private OutputStream openNextOutputStream(){
		OutputStream stream = null;
    	// Returns null when external storage is not mounted or opening fails, and writeEntries
    	// then writes nothing.
    	if(PhoneUtil.isExternalStorageMounted()){
    		File dir = new File(CacheManagerEx.getCacheRoot(), ".db_sf2");
    		if(!dir.exists()){
    			dir.mkdirs();
    		}
    		String[] names = dir.list();
    		long largestFilename = -1;
    		if(names != null){
    			long smallestFilename = Long.MAX_VALUE;
    			for(String name : names){
    				if(name.startsWith(".")){	//File is hidden
    					continue;
    				}
    				// Names that do not parse as a number followed by the suffix are deleted, for
    				// example "abc.stfile".
    				if(name.length() > ".stfile".length()){
    					try{
    						long value = Long.parseLong(name.substring(0, name.length() - ".stfile".length()));
    						if(value > largestFilename){
    							largestFilename = value;
    						}
    						if(value < smallestFilename){
    							smallestFilename = value;
    						}
    					}
    					catch(NumberFormatException e){
    						File file = new File(dir, name);
    						if(!file.delete()){
    							NTLog.error("StatFile", "delete file1 fail in getNextAvailiableOutputStream");
    						}
    					}
    				}
    				else{
						File file = new File(dir, name);
						if(!file.delete()){
							NTLog.error("StatFile", "delete file2 fail in getNextAvailiableOutputStream");
						}
    				}
    			}
    			// too many files: drop the oldest one
    			if(names.length > 12){
    				if(smallestFilename < Long.MAX_VALUE){
    					File file = new File(dir, smallestFilename + ".stfile");
    					if(!file.delete()){
    						NTLog.error("StatFile", "delete file3 fail in getNextAvailiableOutputStream");
    					}
    				}
    			}
    		}
    		try{
				// If the newest file is 500.stfile with 20000 bytes, records are appended to it.
				// At 32768 bytes or more, a new file is opened instead.
				if(largestFilename > 0){
					File file = new File(dir, largestFilename + ".stfile");
					if(file.exists() && file.length() < 32768L){
						stream = new BufferedOutputStream(new FileOutputStream(file, true));
					}
				}
				if(stream == null){
		    		long now = System.currentTimeMillis();
					File file = new File(dir, now + ".stfile");
					stream = new BufferedOutputStream(new FileOutputStream(file, true));
				}
			}
    		catch(Exception e){
			}
    	}
    	return stream;
	}
}
