/*
 * Wraps an input stream and counts the bytes read through it, per instance and in static totals
 * shared by every instance of this class. After each read that returns data, the byte count goes
 * to this instance's listener with tag 5 and to the static global listener with tag 7.
 */
package com.netease.nio;

import java.io.IOException;
import java.io.InputStream;

public class NioInputStream extends InputStream{


	/**
	 * Static monitor that guards the shared totals across all instances.
	 */
	private static Object[] lock = new Object[0];
	private static int globalCount = 0;
	private static int globalBytes = 0;
	private static long globalTotal = 0;
	private static NioListener globalListener;

	private long startTime;
	private int byteCount;
	private int readCount;
	private NioListener listener;
    protected InputStream stream;

    public NioInputStream(InputStream in) {
        if(in == null)
            throw new IllegalArgumentException("in is null");
        stream =  in;
        startTime = System.currentTimeMillis();
    }
    
    public void setListener(NioListener listener){
    	this.listener = listener;
    }

    @Override
    public int read() throws IOException {
    	int res = stream.read();
    	// A single-byte read counts 1 unless it hit end of stream.
    	if(res>-1){
    		recordBytes(1);
    	}
        return res;
    }

    @Override
   	public int available() throws IOException {
   		return stream.available();
   	}

   	@Override
   	public int read(byte[] b) throws IOException {
    	return read(b, 0, b.length);
    }
    
    @Override
       public int read(byte[] b, int off, int len) throws IOException {
    	int res = stream.read(b, off, len);
        // recordBytes ignores -1 and 0, so end of stream adds nothing.
        recordBytes(res);
        return res;
    }

    @Override
    public void close() {
        // An IOException from closing is swallowed, and nulling the stream makes a second close do
        // nothing.
        if(stream != null) {
			try {
				stream.close();
			    super.close();
			} catch (IOException ignored) { }
			stream = null;
        }
    }
    
    private void recordBytes(int delta){
		if(delta > 0){
			// Instance counters are guarded by this object and the totals by the static lock; the
			// listeners are called outside both locks.
			synchronized(this){
				byteCount += delta;
				readCount += delta;
			}
			
			synchronized(lock){
				globalTotal += delta;
				globalBytes += delta;
			}
			
			if(listener != null){
	   			listener.onTransfer((byte)5, delta);
	   		}
	   		
	   		if(globalListener != null){
	   			globalListener.onTransfer((byte)7, delta);
	   		}
		}
    }

}
