/*
 * Renders PDF pages into bitmaps, caches them on disk, runs a native reflow on each cached image
 * and reports the outcome to a Handler, all through one shared instance. Every public request is
 * wrapped in a Runnable and queued on a single CommandThread, which runs tasks one at a time in
 * arrival order, so render, page-delete and cache-wipe tasks never overlap. The setters store
 * state that tasks read only when they run. pdfCore, book path, reflow size, reflow object and
 * handler must therefore be set before renderPage, and a later change affects tasks already
 * queued. Handler codes are 0 for a reflow result, 1 for a wiped cache, 2 for a storage or
 * missing-file failure, and 3 and 4 for bitmap creation failures.
 */
package com.netease.k2pdfopt;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.netease.Log.NTLog;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.PhoneUtil;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class PdfReflowService {

	/**
	 * Created by the first getInstance call, whose constructor starts the worker thread; later
	 * calls reuse the same instance and thread.
	 */
	private static PdfReflowService instance;
	private CommandThread commandThread;
	private PDFCore pdfCore;
	private String bookPath;
	
	//回流在native上的处理
	private TestReflowOnNative reflowOnNative;
	
	//书的回流尺寸
	private int reflowWidth;
	/**
	 * Passed to the native reflow and copied into the result Bundle.
	 */
	private int reflowHeight;
        
	//书的id
	private String bookId;
	/**
	 * Turned into a magnification by getScale when a page is rendered.
	 */
	private int zoomLevel;
 
    private Handler handler;
	
	private PdfReflowService() {
		commandThread = new CommandThread();
		commandThread.start();
	}
	
	public static PdfReflowService getInstance() {
		if (instance == null) {
			instance = new PdfReflowService();
		} 
		return instance;
	}
	
	public void setPdfCore(PDFCore pdfCore){
		this.pdfCore = pdfCore;
	}
	
	public void setReflowOnNative(TestReflowOnNative reflowOnNative) {
		this.reflowOnNative = reflowOnNative;
	}
	
        public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}
        
        public void setBookId(String bookId) {
		this.bookId = bookId;
	}
        
        public void setReflowSize(int reflowWidth, int reflowHeight) {
        	this.reflowWidth = reflowWidth;
        	this.reflowHeight = reflowHeight;
        }
        
        public void setHandler(Handler handler) {
        	this.handler = handler;
        }
        
        public void setZoomLevel(int level) {
        	this.zoomLevel = level;
        }
        
	private void submit(Runnable r) {
		commandThread.enqueue(r);
	}
	
	/**
	 * Queued behind any pending work, so a delete submitted after renderPage runs only once that
	 * render has finished.
	 */
	public void deletePage(int index) {
		submit(new DeletePageTask(index));
	}
	
	public void deleteCache() {
		submit(new DeleteTask(false));
	}
	
	public void deleteCacheAndNotify() {
		submit(new DeleteTask(true));
	}
        
	public void renderPage(int index) {
		submit(new Command(index));
	}
        
        /**
         * Returns the page of the Command the worker most recently took, or -1 if that task is not
         * a Command, was cancelled, or no task has been taken.
         */
        public int getCurrentIndex() {
            return this.commandThread.getCurrentPageIndex();
        }
        
        /**
         * Flags the running Command and drops the queued Commands; queued delete tasks are kept
         * and still run.
         */
        public void cancelAll() {
            this.commandThread.cancelCommands();
        }
        
        /**
         * Like cancelAll, but the running Command is left to finish.
         */
        public void cancelQueued(){
            this.commandThread.removeCommands();
        }
	
	class Command implements Runnable {
		int pageIndex;
		/**
		 * Checked between the steps of run, so a cancellation takes effect at the next check and
		 * never interrupts drawPage, the save or the native reflow while one of them is running.
		 */
		boolean cancelled = false;
                
		public Command(int pageIndex){
			this.pageIndex = pageIndex;
		}
                
                public int getPageIndex(){
                    return this.pageIndex;
                }
		
		public void run(){
                	NTLog.info("PdfReflowService", "command start index:" + pageIndex);
			if (pdfCore == null) {
				return;
			}
			
			//先创建一个原始图片
			PointF size = pdfCore.getPageSize(pageIndex);

            // A zero dimension would make the scale below infinite, so such a page ends the
            // command without sending any message.
            if(size.x == 0 || size.y == 0){
            	return;
            }
			
			//计算输出bitmap的尺寸
            float rowScale = K2Settings.rowCount / size.x;
            float columnScale = K2Settings.columnCount / size.y;
			float scale = Math.min(rowScale, columnScale);
            float mag = getScale();

            // The int cast truncates, so a very small page or a low magnification can give 0,
            // which makes createBitmap throw and take the code-4 path.
            int dstWidth = (int)(size.x * scale * mag);
            int dstHeight = (int)(size.y * scale * mag);
            
            if (cancelled) {
                return;
            }
            Bitmap bitmap = null;
            try{
                //这个有可能出现OOM
                bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            }catch(OutOfMemoryError err){
            	NTLog.info("PdfReflowService", "pdf reflow create bitmap out of memory");
            	if (handler != null) {
            		handler.sendEmptyMessage(3);
            	}
                return;
            }catch(Exception e){
            	NTLog.info("PdfReflowService", "pdf reflow create bitmap error:" + e.toString());
            	if (handler != null) {
            		handler.sendEmptyMessage(4);
            	}
            	return;
            } 
            // pdfCore is read again because setPdfCore can replace it while this task is running.
            if (cancelled || pdfCore == null) {
            	return; 
            }
			
			//将pdf内容输出到图片
			pdfCore.drawPage(pageIndex, bitmap, dstWidth, dstHeight, 0,	0, dstWidth, dstHeight);
                        NTLog.debug("PdfReflowService", "drawPage " + pageIndex + " finished");
			//保存图片数据
            if (cancelled) {
                return;
            }
            // Only an IOException whose message is "compress" stops the command. If less than 10
            // MiB (10485760 bytes) is free in the temp directory, all render work is cancelled and
            // code 2 is sent. Other IOExceptions fall through, and the raw-file check below
            // decides what happens next.
            try{
            	CacheSave.saveBitmap(bitmap, bookPath, pageIndex);
            }catch (IOException e) {
            	if(e.getMessage().equals("compress")){
            		if(PhoneUtil.getAvailableBytes(K2Settings.getTempDirectory())<10*1024*1024){
            			cancelAll();
            			if (handler != null) {
            				handler.sendEmptyMessage(2);
            			}
            		}
                    return;
            	}
            }
			
			//设置回流输出路径为输出图片
			String fileNameNeedReflow = K2Settings.getTempDirectory() + "/" + bookPath + "/" + pageIndex;
			File fileParent = new File(fileNameNeedReflow);
			if(!fileParent.exists()){
				fileParent.mkdirs();
			}

			//开始回流这个保存好的图片
			String fileToReflow = CacheHelper.getRawBitmapPath(bookPath, pageIndex);
                        NTLog.debug("PdfReflowService", " needReflowedBmpFile= " + fileToReflow);
            if (cancelled) {
                return;
            }
            // If the cached raw bitmap is absent, for example because its save failed, every
            // render is cancelled and code 2 is sent.
            if (!new File(fileToReflow).exists()){
                cancelAll();
                if (handler != null) {
                	handler.sendEmptyMessage(2);
                }
                return;
            }
            if(cancelled) {
            	return;
            }
            // Without a native reflow object the command ends after caching the raw bitmap and
            // sends nothing.
            if (reflowOnNative != null) {
    			reflowOnNative.doVoidPdfReflow(fileToReflow, K2Settings.getOutputBitmapPath(), fileNameNeedReflow,0, reflowWidth, reflowHeight, K2Settings.pageLimit, false);
            } else {
            	return;
            }
            
			//回流结束后需要得到所有的回流得到的页面
            if (cancelled) {
            	return;
            }
            if (reflowOnNative == null) {
            	return;
            }
			// The total count of reflowed pages is read after doVoidPdfReflow returns. The result
			// reaches the handler only as message 0; with no handler it is dropped, although the
			// files stay on disk.
			int pageCount = reflowOnNative.getTotalPageNumber();
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
            //页面id
			bundle.putInt("index", pageIndex);
            //回流得到的总页数
			bundle.putInt("totalCount", pageCount);
			bundle.putString("bookId", bookId);
			bundle.putInt("reflowWidth", reflowWidth);
			bundle.putInt("reflowHeight", reflowHeight);

			msg.setData(bundle);
            if (handler != null) {
            	handler.sendMessage(msg);
            }
                        NTLog.info("PdfReflowService", "command finish");
		}

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
        
        
    }
	
	/**
	 * Single worker thread; queue also serves as the lock for enqueue, take, cancellation and the
	 * current-page query.
	 */
	class CommandThread extends Thread {
		Vector <Runnable> queue = new Vector<Runnable>();
		boolean running = true;
		/**
		 * Assigned by run without holding the lock. It keeps pointing at the last task taken until
		 * the next take returns, so it stays set while the worker waits.
		 */
		Runnable current;
		
		public CommandThread(){
			
		}
		
		/**
		 * notifyAll wakes the worker if it is blocked in take.
		 */
		public void enqueue(Runnable r){
			synchronized (queue) {
				queue.add(r);
				queue.notifyAll();
			}
		}
		
		/**
		 * Waits only once. After an interrupt, or a wake-up whose entry cancelCommands already
		 * removed, it returns null, and run skips that null.
		 */
		public Runnable take(){
			synchronized (queue) {
				Runnable r = null;
				if(queue.size() == 0){
					try {
						queue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
				if(queue.size() > 0){
					r = queue.remove(0);
				}
				return r;
			}
		}
		
		public void run(){
			NTLog.info("TAG", "CommandThread run");
			while(running){
                current = take();
				if(current != null){
    					current.run();
				}
				try {
					// The 200 ms pause after every task, and after every empty take, keeps
					// consecutive tasks at least that far apart.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		}

        public void cancelCommands() {
        	synchronized (queue) {
                if (current != null && current instanceof Command) {
                    ((Command)current).setCancelled(true);
                }
                // Walking backward keeps the indexes of unvisited entries valid while entries are
                // removed. Removed Commands are also flagged, so any other reference to them sees
                // them as cancelled.
                for (int i = queue.size() - 1; i >= 0; i--) {
                    Runnable r = queue.get(i);
                    if (r instanceof Command) {
                        ((Command)r).setCancelled(true);
                        queue.remove(i);
                    }
                }
            }
        }
        
        public void removeCommands(){
        	synchronized (queue) {
                for (int i = queue.size() - 1; i >= 0; i--) {
                    Runnable r = queue.get(i);
                    if (r instanceof Command) {
                        ((Command)r).setCancelled(true);
                        queue.remove(i);
                    }
                }
            }
        	
        }
        
        public int getCurrentPageIndex() {
            synchronized (queue) {
                if (this.current != null && this.current instanceof Command) {
                    try {
                        Command cmd = (Command) this.current;
                        if (cmd.cancelled) {
                            return -1;
                        }
                        return cmd.getPageIndex();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return -1;
            }
        }
		
	}

	
	/**
	 * Deletes the cached files of one page.
	 */
	class DeletePageTask implements Runnable {
		int pageIndex;
		
		public DeletePageTask(int idx){
			pageIndex = idx;
		}
		
		/**
		 * bookPath is read when the task runs, not when it was queued.
		 */
		public void run(){
			//delete the raw bitmap
			File file = new File(CacheHelper.getRawBitmapPath(bookPath, pageIndex));
			deleteFile(file);
			
			//delete the reflowed bitmap.
			file = new File(CacheHelper.getReflowedBitmapPath(bookPath, pageIndex));
			deleteFile(file);
		}
	}
	
	class DeleteTask implements Runnable {
		boolean notifyOnFinish = true;
		
		public DeleteTask(boolean notify) {
			this.notifyOnFinish = notify;
		}
		
		public void run() {

			// Wipes the whole temp directory, which holds every per-page folder that Command
			// creates, not only those of the current book.
			File file = new File(K2Settings.getTempDirectory());
			deleteFile(file);
			if(notifyOnFinish == true && handler != null){
				handler.sendEmptyMessage(1);
			}
		}
	}

    /**
     * Renames the target to its absolute path with the current millisecond time appended and no
     * separator, then passes the renamed path to FileUtils.renameAndDelete. A failed rename is
     * only logged, and the renamed path is still passed even though nothing was moved there.
     */
    public void deleteFile(File file) {
        File deleted = new File(file.getAbsolutePath() + System.currentTimeMillis());
        boolean rename = file.renameTo(deleted);
        if(rename == false){
        	NTLog.info("PdfReflowService", "file rename fail in deleteSDFile");
        }
        FileUtils.renameAndDelete(deleted);
    }
    
    /**
     * Levels -4 to 7 follow 1.6 - 0.2 * zoomLevel, so -2 gives 2.0 and 5 gives 0.6. Level 3 and
     * every level outside that range use the default 1.0.
     */
    public float getScale(){
        float scale = 1.0f;
        switch(zoomLevel){
        	case -4:
        		scale = 2.4f;
        		break;
        	case -3:
        		scale = 2.2f;
        		break;
        	case -2:
        		scale = 2.0f;
        		break;
        	case -1:
        		scale = 1.8f;
        		break;
        	case 0:
        		scale = 1.6f;
        		break;
        	case 1:
        		scale = 1.4f;
        		break;
        	case 2:
        		scale = 1.2f;
        		break;
        	case 4:
        		scale = 0.8f;
        		break;
        	case 5:
        		scale = 0.6f;
        		break;
        	case 6:
        		scale = 0.4f;
        		break;
        	case 7:
        		scale = 0.2f;
        		break;
        }
        
        return scale;
    }

}
