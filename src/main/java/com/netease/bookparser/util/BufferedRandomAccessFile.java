/*
 * Adds a 64 KiB read window to RandomAccessFile for byte-at-a-time access. seek moves a logical
 * position and, when that position leaves the window, refills the window from an aligned offset.
 * readByteAt serves bytes from the window, while read copies from it when the requested span fits
 * and otherwise reads the underlying file directly.
 */
package com.netease.bookparser.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile extends RandomAccessFile {
	protected long bufferEnd;
	protected long bufferStart;
	protected int bufferSize;
	protected long bufferMask;
	protected long fileLength;
	protected long lastIndex;
	protected byte[] buffer;
	protected long position;
	private File file;

	public BufferedRandomAccessFile(File file, String mode) throws IOException {
		super(file, mode);
		this.file = file;
		initState();
	}

	private void initState() throws IOException {
		position = super.getFilePointer();
		fileLength = super.length();
		lastIndex = fileLength - 1;
		bufferSize = 65536;
		buffer = new byte[bufferSize];
		// Clears the low 16 bits, which aligns windows to 64 KiB: position 70000 maps to a window
		// running from 65536 to 131071.
		bufferMask = ~(bufferSize - 1L);
		bufferStart = -1;
		bufferEnd = -1;
	}

	private int fillBuffer() {
		int bytes = 0;
		FileInputStream stream = null;
		try {
			// Refills through a separate stream skipped to bufferStart, which leaves the
			// RandomAccessFile's own pointer untouched.
			stream = new FileInputStream(file);
			stream.skip(bufferStart);
			bytes = stream.read(buffer);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	public byte readByteAt(long pos) throws IOException {
		if (pos < bufferStart || pos > bufferEnd) {
			seek(pos);
			// seek only refills for positions inside the file, so a position past the end stays
			// outside the window and is rejected.
			if (pos < bufferStart || pos > bufferEnd) {
				throw new IOException();
			}
		}
		position = pos;
		return buffer[(int) (pos - bufferStart)];
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int rlen = len;
		long pos = position + len - 1;
		if (pos <= bufferEnd && pos <= lastIndex) {
			System.arraycopy(buffer, (int) (position - bufferStart), b, off,
					rlen);
		} else {
			// Clips the request near the end of the file, then falls back to a direct read from
			// the current logical position.
			if (pos > lastIndex) {
				rlen = (int) (length() - position + 1);
			}
			super.seek(position);
			rlen = super.read(b, off, rlen);
			if (rlen < 0) {
				return -1;
			}
			pos = position + rlen - 1;
		}
		seek(pos + 1);
		return rlen;
	}

	@Override
	public void seek(long pos) throws IOException {
		if (pos < bufferStart || pos > bufferEnd) {
			if (pos >= 0 && pos <= lastIndex && lastIndex >= 0L) {
				bufferStart = bufferMask & pos;
				fillBuffer();
			} else if (pos == 0 && lastIndex == 0 || pos == (lastIndex + 1)) {
				bufferStart = pos;
			}
			bufferEnd = bufferStart + bufferSize - 1;
		}
		position = pos;
	}
	
	@Override
	public long length() {
		return max(lastIndex + 1, fileLength);
	}
	
	@Override
	public long getFilePointer() {
		return position;
	}
	private long max(long a, long b) {
		if (a > b)
			return a;
		return b;
	}

	@Override
	public void close() throws IOException {
		super.close();
	}
}
