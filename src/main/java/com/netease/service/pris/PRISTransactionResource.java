/*
 * Fetches one remote resource, with the type code passed at construction choosing how the request
 * is built and how the downloaded cache entry is turned into a result. The static factories fix
 * that type and its flags. execute() builds a THttpRequest, stores it in the request field and
 * sends it. The ResourceNotifyTransaction created for the reply then reads the cached file under
 * that request's signature in stringifyPayload(), so execute() must run first. Each failure in
 * stringifyPayload() ends with setModeAndCode(1, 0), and listener callbacks forward results keyed
 * by url.
 */
package com.netease.service.pris;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.file.StoreFile;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.framework.task.TransactionListener;
import com.netease.http.cache.CacheManagerEx;
import com.netease.http.cache.CacheResultEx;
import com.netease.image.ImageLocalCache;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.PRISMBlogReq;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerSubcribe;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.template.TemplateCenter;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.ImageUtil;
import com.netease.zip.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Also acts as its own TransactionListener: results arriving through onTransactionSuccess or
 * onTransactionError are re-keyed to this url before they reach the listener.
 */
public class PRISTransactionResource extends PRISBaseTransaction implements TransactionListener {
	
	/**
	 * Builds the listener payload from what the HTTP layer left in the cache. It reads the outer
	 * transaction's request, url, localCache, cacheType and cacheKey, so it is only meaningful for
	 * the transaction whose request was sent.
	 */
	class ResourceNotifyTransaction extends NotifyTransaction{

		/**
		 * Snapshots of the transaction's decodeBitmap and isCacheOnly(), taken when the
		 * notification is constructed.
		 */
		boolean decodeImage;
		boolean cacheOnly;
		
		public ResourceNotifyTransaction(AsyncTransaction nt, Object p, int m, int c) {
			super(nt, p, m, c);
			
			if ( nt instanceof PRISTransactionResource ) {
				decodeImage = ((PRISTransactionResource)nt).decodeBitmap;
				cacheOnly = ((PRISTransactionResource)nt).isCacheOnly();
			}
		}
		
		/**
		 * Group form: each flag ends up true if any non-null PRISTransactionResource member has it
		 * set; other members are skipped.
		 */
		public ResourceNotifyTransaction(Vector<AsyncTransaction> nts, Object p, int m, int c) {
			super(nts, p, m, c);

			for ( AsyncTransaction t : nts ) {
				if ( t != null && t instanceof PRISTransactionResource ) {
					// Acts as a logical OR: members with decodeBitmap false, true, false leave
					// decodeImage true, and a later false cannot clear it.
					decodeImage = decodeImage ? decodeImage : ((PRISTransactionResource)t).decodeBitmap;
					cacheOnly = cacheOnly ? cacheOnly : ((PRISTransactionResource)t).isCacheOnly();
				}
			}
		}
		
        @Override
        public void stringifyPayload() {
        	// Non-direct notifications are left untouched. The branch is chosen by the outer
        	// transaction's type, not by the members of a group.
        	if ( isDirect() ) {
        		PRISCacheResult result = new PRISCacheResult();
        		switch(PRISTransactionResource.this.getType()) {
        		// Type 1001 keeps whatever payload the base transaction already set.
        		case 1001:
        			return;
        		case 1003: {
        			// Template: the cached archive is unzipped into the template directory under
        			// the cached file's name. The result counts only if TemplateCenter can then
        			// return a template for the url.
        			StoreFile file = CacheManagerEx.getCachedFile(request.getSignature(), false);
        			String templateFileName = null;
        			if ( file != null ) {
        				File f = new File(file.getPath());
        				templateFileName = ZipUtil.unzipStoreFile(file, CacheManagerEx.getTemplateDir()+f.getName());
        			}
        			if ( templateFileName != null ) {
        				result.key = url;
        				result.file = file;
        				
        				TemplateCenter.loadSingleTemplate(templateFileName);
        				if ( TemplateCenter.getTemplate(url) != null ) {
        					setPayload(result);
        				} else {
        					setPayload(null);
        					// The same mode and code are set by every failure branch in this
        					// method, here together with a null payload.
        					setModeAndCode(1, 0);
        				}
        			} else {
        				setPayload(null);
        				setModeAndCode(1, 0);
        			}
        			break; }
        		case 1007:{
        			// Type 1007 copies the cached download into the public Pictures directory and
        			// delivers the saved path string, not a PRISCacheResult. A cached file named
        			// abc becomes Pictures/abc.jpg.
        			StoreFile file = CacheManagerEx.getCachedFile(request.getSignature(), false);
					if (file == null){
						setModeAndCode(1, 0);
						break;
					}
					if (file.exists()){
						File dirPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						// The directory must exist before copyTo can create the destination file.
						if (!dirPictures.exists()){
							dirPictures.mkdirs();
						}
						String savePath = dirPictures.getPath() + File.separator + file.getName() + ".jpg";
						File dest = new File(savePath);
						boolean copySuccess = file.copyTo(dest);
						if (copySuccess) {
							long dateTaken = System.currentTimeMillis();
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
							values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
							// The bucket id is derived from the saved path's hash, so every file
							// copied here gets its own bucket.
							values.put(MediaStore.Images.ImageColumns.BUCKET_ID, savePath.hashCode());
							values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName());
							values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
							values.put(MediaStore.Images.ImageColumns.DESCRIPTION, file.getName());
							values.put(MediaStore.Images.ImageColumns.DATA, savePath);
							ContextUtil.getContext().getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							// This break skips the shared failure below. A missing file or a
							// failed copy falls through to it.
							setPayload(savePath);
							break;
						}
					}
					setModeAndCode(1, 0);
        			break;
        		}
        		case 1629: {
                    // Type 1629 reads the full cache result rather than just the file, because the
                    // stored content encoding decides whether the body must be gunzipped first.
                    String key = request.getSignature();
                    CacheResultEx cacheResult = CacheManagerEx.getCacheResult(key);
                    if (cacheResult != null && cacheResult.getStoreFile() != null) {
                        StoreFile file = null;
                        if ("gzip".equals(cacheResult.getContentEncoding())) {
                            file = cacheResult.getStoreFile();
                            if (file != null) {
                                InputStream in = null;
                                OutputStream os = null;
                                try {
                                    File srcFile = new File(file.getPath());
                                    // The file is decompressed into a sibling "_tmp" file. The
                                    // original is then deleted and the temp file renamed into its
                                    // name, so the same StoreFile path ends up holding plain
                                    // bytes.
                                    File destFile = new File(srcFile.getParent(), srcFile.getName() + "_tmp");
                                    in = new GZIPInputStream(file.openInputStream());
                                    os = new FileOutputStream(destFile);
                                    
                                    // 转换后的文件
                                    byte[] buffer = new byte[1024];
                                    int count = 0;
                                    // Streams the decompressed bytes in 1 KB chunks until read
                                    // returns -1.
                                    while ((count = in.read(buffer)) != -1) {
                                        os.write(buffer, 0, count);
                                    }
                                    os.flush();
                                    
                                    // 删除旧文件， 同名文件重命名
                                    if (!srcFile.delete()) {
                                        // Delete and rename failures are only logged, and the
                                        // payload is still set below with the same StoreFile.
                                        NTLog.error("PRISTransactionImage", "delete file fail in doBeforeTransact of ResourceNotifyTransaction");
                                    }
                                    if (!destFile.renameTo(srcFile)) {
                                        NTLog.error("PRISTransactionImage", "rename file fail in doBeforeTransact of ResourceNotifyTransaction");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A read or write error fails the notification and returns
                                    // before any payload is set. The finally block still closes
                                    // both streams.
                                    setModeAndCode(1, 0);
                                    return;
                                } finally {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (IOException ignore) {
                                        }
                                    }
                                    if (os != null) {
                                        try {
                                            os.close();
                                        } catch (IOException ignore) {
                                        }
                                    }
                                }
                            }
                        } else {
                            // Bodies that are not gzip-encoded are looked up again through
                            // getCachedFile; a missing file fails the notification.
                            file = CacheManagerEx.getCachedFile(key, false);
                            if (file == null) {
                                setModeAndCode(1, 0);
                                return;
                            }
                        }
                        PRISCacheResult cacheResult2 = new PRISCacheResult();
                        cacheResult2.key = url;
                        cacheResult2.file = file;
                        setPayload(cacheResult2);
                    } else {
                        setModeAndCode(1, 0);
                    }
                    break;
        		}
        		case 1614:
        		case 1618:
        		case 1620:{
					// Protocol types deliver the cached file keyed by url; size and bitmap stay
					// unset.
					StoreFile file = CacheManagerEx.getCachedFile(request.getSignature(), false);
					if (file == null) {
						setModeAndCode(1, 0);
						return;
					}
					PRISCacheResult cacheResult = new PRISCacheResult();
					cacheResult.key = url;
					cacheResult.file = file;
					setPayload(cacheResult);
					break;
				}
        		case 1008: {
        			// Type 1008 calls FileUtils.copyFile with the video-cache file named by the
        			// encrypted url and with the cached file's path, then falls through. The
        			// default branch rebuilds the same result and sets the payload again.
        			StoreFile file = CacheManagerEx.getCachedFile(request.getSignature(), false);
        			if ( file != null ) {
        				FileUtils.copyFile(new File(CacheManagerEx.getVideoCacheDir()+EnctryUtil.encrypt(url)), new File(file.getPath()));
        				result.key = url;
        				result.file = file;
        				setPayload(result);
        			}
        			// continues with the generic handling below
        		}
        		default: {
        			result.key = url;
        			// size carries cacheType: the byte given to create(), or -1 for every other
        			// factory.
        			result.size = cacheType;
        			String signature = request.getSignature();
        			StoreFile file = CacheManagerEx.getCachedFile(signature, false);
        			if ( file == null ) {
        				setModeAndCode(1, 0);
        			} else {
        				// The cache-result cross-check applies only to network loads; local-cache
        				// loads trust the file found by signature.
        				if ( !localCache ) {
        					CacheResultEx cr = CacheManagerEx.getCacheResult(signature);
        					if ( cr != null && !file.equals(cr.getStoreFile()) ) {
        						//some error happen, the storefile don't pair with cacheresult in a specific time
        						//so we should remove the file from cache system and retrieve the new file from the cache result
        						file.delete();
        						file = cr.getStoreFile();
        					}
        				}
        				result.file = file;
        				// Only local-cache loads are decoded here, since cacheOnly is always
        				// false. For network loads result.bitmap stays null, so no fitting
        				// happens.
        				if ( decodeImage ) {
        					if ( localCache && !cacheOnly ) {
        						InputStream inputStream = null;
	    						try {
									inputStream = file.openInputStream();
								} catch (IOException e) {
									e.printStackTrace();
								}
	    						if ( inputStream == null ) {
	    							// The break leaves the switch with no payload set, only the
	    							// failure mode.
	    							setModeAndCode(1, 0);
	    							break;
	    						}
	    						try {
	    							try {
										result.bitmap = BitmapFactory.decodeStream(inputStream);
									} catch (OutOfMemoryError e) {
										e.printStackTrace();
	    								if ( result.bitmap != null ) {
	    									result.bitmap.recycle();
	    									result.bitmap = null;
	    								}
	    								System.gc();
	    								setModeAndCode(1, 0);
										break;
									}
	    						} finally {
	    							if ( inputStream != null ) {
	    								try {
											inputStream.close();
										} catch (IOException e) {
										}
	    								inputStream = null;
	    							}
	    						}
        					}
        					if ( result.bitmap != null ) {
        						// fitBitmap may replace result.bitmap with a scaled copy and may
        						// rewrite the file.
        						fitBitmap(result.bitmap, result);
        					}
        				}
        				
        				if (localCache && result.file != null && result.file.exists()) {
							// Local files that still exist are registered in ImageLocalCache under
							// their path, the request signature and cacheKey.
							ImageLocalCache.put(result.file.getPath(), signature, cacheKey);
						}
        				
        				setPayload(result);
        			}        			
        		}
        		}
        	}
        }
	}
	
	static Pattern sizeSpecPattern = Pattern.compile("(\\d+)\\w(\\d+)"); 
	
	/**
	 * Decode target in pixels; a value of zero or less means that axis is not fitted.
	 */
	int targetWidth;
	int targetHeight;
	String extra;
	ATOMEntry entry;
	Subscribe subscribe;
	String cacheKey;
	int failCode;
	boolean keepAlive;
	boolean cancelled;
	boolean ignoreCache;
	boolean noCache;
	boolean noStore = false;
	boolean noRedirect = false;
	boolean noGzip = false;
	/**
	 * Defaults to -1 and is returned to the listener as PRISCacheResult.size.
	 */
	byte cacheType = -1;
	String url;
	/**
	 * Controls background requests, in-place bitmap decoding and ImageLocalCache registration.
	 */
	boolean localCache;
	boolean decodeBitmap;
	boolean persistent;
	
	/**
	 * persistent is stored but not read by any shown method.
	 */
	protected PRISTransactionResource(String u, boolean local, boolean isBitmap, boolean persistence, int type) {
		super(type);
		url = u;
		localCache = local;
		decodeBitmap = isBitmap;
		persistent = persistence;
		
	}
	
	/**
	 * Type 1000: a plain URL fetch with caller-chosen flags and no decode size.
	 */
	public static PRISTransactionResource createCustom(String u, boolean local, boolean isBitmap, boolean persistence) {
		return new PRISTransactionResource(u, local, isBitmap, persistence, 1000);
	}
	
	/**
	 * An image load: type (the loader's request type and option bits) comes back as the result's
	 * size, and a decoded bitmap is fitted to the decode size.
	 */
	public static PRISTransactionResource create(String u, boolean local, boolean isBitmap, int type,
			int decodeWidth, int decodeHeight) {
		PRISTransactionResource res = new PRISTransactionResource(u, local, isBitmap, false, 1000);
		res.cacheType = (byte) type;
		res.targetWidth = decodeWidth;
		res.targetHeight = decodeHeight;
		return res;
	}

	/**
	 * Type 1007 with local caching on: the reply is copied into the Pictures directory (see
	 * stringifyPayload).
	 */
	public static PRISTransactionResource applyConfigJson(String u) {
		return new PRISTransactionResource(u, true, false, false, 1007);
	}
	
	/**
	 * Type 1614, sent through PRISProtocolAPI.createEpubRequest.
	 */
	public static PRISTransactionResource createProtocol(String u){
		return new PRISTransactionResource(u, false, false, false, 1614);
	}
	
	/**
	 * Type 1618: extra is passed to PRISProtocolAPI.createWenkuRequest.
	 */
	public static PRISTransactionResource createWithExtra(String u, String extra_){
		PRISTransactionResource res = new PRISTransactionResource(u, false, false, false, 1618);
		res.setExtra(extra_);
		return res ;
	}
	
	/**
	 * Type 1620, sent through PRISProtocolAPI.createZipRequest.
	 */
	public static PRISTransactionResource createListProtocol(String u){
		return new PRISTransactionResource(u, false, false, false, 1620);
	}
	
	/**
	 * Type 1008: execute() skips the download when the video cache already holds a file named by
	 * the encrypted url.
	 */
	public static PRISTransactionResource createFileCache(String u, boolean ignoreCache_){
		PRISTransactionResource res = new PRISTransactionResource(u, false, true, false, 1008);
		res.ignoreCache = ignoreCache_;
		return res;
	}
	
	public void setExtra(String extra_){
		extra = extra_;
	}
	
    /**
     * Notifications built here pick up this transaction's decode flags through the constructor.
     */
    @Override
    public NotifyTransaction createNotify(Object p, int m, int c) {
        return new ResourceNotifyTransaction(this, p, m, c);
    }
    
    @Override
    public NotifyTransaction createGroupNotify(Vector<AsyncTransaction> nts, Object p, int m, int c) {
        return new ResourceNotifyTransaction(nts, p, m, c);
    }
	
    
	
	/**
	 * Scales a decoded bitmap toward the target size. With both targets set, a bitmap within 10 px
	 * on each axis is kept; otherwise it is scaled and cropped to the exact target and written
	 * back to result.file, so later loads read the resized image. With one target, the other side
	 * keeps the aspect ratio: 400x300 with targetWidth 200 gives 200 x (300*200/400 = 150).
	 * Single-axis scaling uses a 3 px tolerance and does not rewrite the file.
	 */
	private void fitBitmap(Bitmap b, PRISCacheResult result) {
		if ( b == null || result == null || result.file == null ) {
			return;
		}
		if ( targetWidth > 0 && targetHeight > 0 ) {
			int w0 = b.getWidth();
			int h0 = b.getHeight();
			
			if ( Math.abs(w0-targetWidth) < 10 && Math.abs(h0-targetHeight) < 10 ) {
				result.bitmap = b;
			} else {
				Bitmap bb = ImageUtil.scaleAndCropBitmap(b, targetWidth, targetHeight);
				// If scaleAndCropBitmap returns null or the bitmap already held, nothing is
				// replaced or saved.
				if ( bb != null && result.bitmap != bb ) {
					ImageUtil.saveBitmap(bb, 75, result.file);
					result.bitmap.recycle();
					result.bitmap = null;
					result.bitmap = bb;
				}
			}
		} else if ( targetWidth > 0 ) {
			int w0 = b.getWidth();
			if ( Math.abs(w0-targetWidth) >= 3 ) {
				// the scaled bitmap replaces the decoded one
				Bitmap bb = ImageUtil.scaleAndCropBitmap(b, targetWidth, Math.max(1, b.getHeight() * targetWidth / w0));
				if ( bb != null && bb != b ) {
					b.recycle();
					result.bitmap = bb;
				}
			}
		} else if ( targetHeight > 0 ) {
			int h0 = b.getHeight();
			if ( Math.abs(h0-targetHeight) >= 3 ) {
				// the scaled bitmap replaces the decoded one
				Bitmap bb = ImageUtil.scaleAndCropBitmap(b, Math.max(1, b.getWidth() * targetHeight / h0), targetHeight);
				if ( bb != null && bb != b ) {
					b.recycle();
					result.bitmap = bb;
				}
			}
		}
	}
	
	/**
	 * Always returns false, so cacheOnly is false and a local-cache resource that wants a bitmap
	 * is decoded in place for notifications built here.
	 */
	private boolean isCacheOnly() {
		return false;
	}
	
	/**
	 * Protocol and source types report cancellation through the base event path; all others send
	 * ERROR_CANCELED with the url. The transaction is released in both cases.
	 */
	@Override
	public void cancel() {
		super.cancel();
		switch(getType()) {
		case 1001:
		case 1614:
		case 1618:
		case 1620:
		case 1629:
			super.onEvent(ERROR_CANCELED, null);
			break;
		default:
			notifyError(ERROR_CANCELED, url);
		}
		release();
	}
	
	@Override
	public void release() {
		super.release();
	}
	
	THttpRequest request;
	
	/**
	 * Builds the request for this type. Types 1003 and 1008 can finish early from local files,
	 * reporting code 0 with the url and releasing without any network call.
	 */
	@Override
	public void execute() {
		
    	THttpRequest r = null;
    	String pathSegment = url;
    	switch(getType()) {
    	case 1003: {
    		// Templates live in the template directory under the encrypted url. A file there that
    		// TemplateCenter can load is reused instead of downloaded.
    		String singleName = EnctryUtil.encrypt(url);
    		File f = new File(CacheManagerEx.getTemplateDir(), singleName);
    		if ( f.exists() ) {
    			if ( TemplateCenter.getTemplate(singleName) == null ) {
    				TemplateCenter.loadSingleTemplate(f.getPath());
    			}
    			if ( TemplateCenter.getTemplate(singleName) != null ) {
    				//template exists and right, we don't download the template file again
    				notifyListener(0, url);
    				release();
    				return;
    			}
    		}
    		//download new template
    		r = new THttpRequest(url);
			r.setBackground(true);
			r.setCompressed(true);
			break; }
    	case 1007: {
    		r = new THttpRequest(url);
    		r.setBackground(true);
    		break; }
    	case 1008: {
    		String singleName = EnctryUtil.encrypt(url);
    		File f = new File(CacheManagerEx.getVideoCacheDir(), singleName);
    		if ( f.exists() ) {
				notifyListener(0, url);
				release();
				return;
    		}

    		//download the file
    		r = new THttpRequest(url);
			r.setBackground(true);
			break; }
    	// A source request is built from entry if set, else from subscribe. Mblog customization
    	// types also need an mblog request, and failing to build one reports error 501. With
    	// neither set, r stays null and the shared error path below reports it.
    	case 1001: {
    		PRISMBlogReq req = null;
    		if ( entry != null ) {
    			CustomizationType ct = entry.getCustomizationType();
    			if ( isMblogType(ct) ) {
    				req = createMblogReq(ct);
    				if ( req == null ) {
    					notifyError(501, null);
    					release();
    					return;
    				}
    			}
    			r = PRISProtocolAPI.createSourceRequest(new Subscribe(entry), url, req,
    					PRISService.getInstance().getAccountId(),
    					PRISService.getInstance().getToken());
    		} else if ( subscribe != null ) {
    			CustomizationType ct = subscribe.getCustomizationType();
    			if ( isMblogType(ct) ) {
    				req = createMblogReq(ct);
    				if ( req == null ) {
    					notifyError(501, null);
    					release();
    					return;
    				}
    			}
    			r = PRISProtocolAPI.createSourceRequest(subscribe, url, req,
    					PRISService.getInstance().getAccountId(),
    					PRISService.getInstance().getToken());
    		}
    		break; }
    	case 1618:
    	case 1614:
    	case 1620:{
    		String _url = url;
    		// Each of the three protocol types uses its own PRISProtocolAPI builder with the
    		// account id and token. All share the verbose, redirect and salt settings below the if
    		// chain.
    		if(getType() == 1614){
    			r = PRISProtocolAPI.createEpubRequest(_url, 
    			PRISService.getInstance().getAccountId(),
    			PRISService.getInstance().getToken());
    			r.setBackground(true);
    		}else if(getType() == 1618){
    			r = PRISProtocolAPI.createWenkuRequest(_url, extra, 
    			PRISService.getInstance().getAccountId(),
    			PRISService.getInstance().getToken());
    			r.setKeepAlive(true);
    			r.setBackground(true);
    		}else if(getType() == 1620){
    			r = PRISProtocolAPI.createZipRequest(_url, 
    			PRISService.getInstance().getAccountId(),
    			PRISService.getInstance().getToken());
    			
    		}
    		r.setVerbose(true);
    		r.setRedirectable(true);
    		r.setSalt(PRISService.getInstance().getAccountId());
    		break;
    	}
    	case 1629: {
			// Replaces the default User-Agent with a browser-style one and asks for HTML.
			r = new PrisHttpRequest(url);
    		r.removeHeader("User-Agent");
    		r.addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.2.1; zh-cn; M045 Build/JOP40D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
    		r.addHeader("Accept", "text/html");
    		break;
    	}
    	case 1000:{
    		//just URL
    		if ( !TextUtils.isEmpty(pathSegment) ) {
    			r = new THttpRequest(pathSegment);
    			r.setQuery(url.substring(pathSegment.length()));
    			r.setCompressed(true);
    		}
    		break;
    	}
    	}
    	
    	// No request, or a cancelled flag, reports error 0 with the url and releases instead of
    	// sending.
    	if ( r == null || cancelled ) {
    		notifyError(0, url);
    		release();
    		return;
    	}
    	
    	// Kept so the notification can find the cached reply by the request's signature.
    	request = r;
    	
		r.setVerbose(true);
		r.setSigned(true);
    	
    	if ( localCache ) {
    		r.setBackground(true);
    	}
    	
    	// The request is run synchronously.
    	r.setSync(true);
    	r.setNotify(keepAlive);
    	r.setCacheable(ignoreCache);
    	r.setVerbose(!noCache);
    	r.setLogged(noRedirect);
    	r.setSecure(noGzip);
    	r.setSigned(!noStore);
    	r.setSilent(true);
    	
    	r.setConnectTimeout(getType());
    	r.setRetryLimit(getGroup());
    	
		sendResult(r);
    }
    
    /**
     * Protocol and source types use the base event handling; for every other type the event code
     * and url go to notifyError.
     */
    @Override
    public void onEvent(int event, Object result) {
		switch(getType()) {
		case 1001:
		case 1614:
		case 1618:
		case 1620:
		case 1629:
			super.onEvent(event, result);
			break;
		default:
			notifyError(event, url);
		}
    }
    
    /**
     * For type 1001 the source's refresh time is recorded before the base completion runs. An
     * entry is persisted through ManagerSubcribe and has bit2 cleared. A subscribe gets the
     * current time, is marked as not needing an update and is saved through ManagerTmpSubscribe.
     */
    @Override
    protected void onComplete(int event, Object p) {
        if (getType() == 1001){
        	Context ctx = ContextUtil.getContext();
        	if (entry != null){
        		ManagerSubcribe.refreshSubscribeTime(ctx, entry);
        		entry.setBit2(false);
        	}else if (subscribe != null){
        		subscribe.setRefreshTime(System.currentTimeMillis());
        		subscribe.setNeedUpdate(false);
        		ManagerTmpSubscribe.refreshSubscribe(ctx, subscribe);
        	}
        	super.onComplete(event, p);
        }else
            notifyListener(failCode, p);
    }
    
    /**
     * Re-keys a PRISCacheResult to this transaction's url before forwarding it; any other or null
     * result is reported as error 0.
     */
    @Override
    public void onTransactionSuccess(int event, int what, int arg1, Object result) {
    	if ( result != null && result instanceof PRISCacheResult ) {
    		((PRISCacheResult)result).key = url;
    		notifyListener(event, result);
    	} else {
    		notifyError(0, url);
    	}
    }
    
    /**
     * Forwards the event code as an error tagged with this url.
     */
    @Override
    public void onTransactionError(int event, int what, int arg1, Object result) {
    	notifyError(event, url);
    }
    
}
