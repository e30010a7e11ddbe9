/*
 * Wraps an output stream and counts the bytes written through it, per instance and in static
 * totals shared by every instance of this class. Each count goes to this instance's listener with
 * tag 6 and to the static global listener with tag 8.
 */
package com.netease.nio;

import java.io.IOException;
import java.io.OutputStream;

public class NioOutputStream extends OutputStream{
	private static Object[] lock = new Object[0];
	private static int globalCount = 0;
	private static int globalBytes = 0;
	private static long globalTotal = 0;
	private static NioListener globalListener;

	private long startTime;
	private int byteCount;
	private int writeCount;
	private NioListener listener;
	
	OutputStream stream;

    public NioOutputStream(OutputStream os) {
        if(os == null)
            throw new IllegalArgumentException("out is null");
        stream =  os;
        startTime = System.currentTimeMillis();
    }
    
	@Override
	public void write(int b) throws IOException {
		stream.write(b);
		// The byte is counted only after the underlying write returns, so a write that throws
		// records nothing.
		recordBytes(1);
	}
    
    public void setListener(NioListener listener){
    	this.listener = listener;
    }

    @Override
	public void write(byte[] b) throws IOException {
		// Goes through the three-argument write so bytes are counted once.
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
    	stream.write(b, off, len);
    	// len is counted as written, and a len of 0 records nothing.
    	recordBytes(len);
	}

    @Override
    public void close() throws IOException {
        // IOException on close is passed on; nulling the stream makes a second close a no-op.
        if(stream != null) {
			try {
				stream.close();
			    super.close();
			} finally {
				stream = null;
			}
        }
    }
    
	private void recordBytes(int delta){
		if(delta > 0){
			// Instance counters use this object's monitor and the totals use the static lock; the
			// listeners are called outside both locks.
			synchronized(this){
				writeCount += delta;
				byteCount += delta;
			}
			
			synchronized(lock){
				globalTotal += delta;
				globalBytes += delta;
			}
			
			if(listener != null){
	   			listener.onTransfer((byte)6, delta);
	   		}
	   		
	   		if(globalListener != null){
	   			globalListener.onTransfer((byte)8, delta);
	   		}
		}
    }

}
