/*
 * Android service that keeps the push connection alive and relays what it receives to bound
 * clients. onStartCommand and the binder methods start or stop a PushService instance and GCM on
 * background threads. Results from the PushService listener and from GCM fan out to every
 * IPushCallBack registered in a RemoteCallbackList. A static instance, set in onCreate and cleared
 * in onDestroy, tells other classes whether the service runs. pushService and workerThread are
 * guarded by the service's own monitor.
 */
package com.netease.pris.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.task.TransactionListener;
import com.netease.library.util.NotificationHelper;
import com.netease.pris.msgcenter.MsgCenterLaunchWatcher;
import com.netease.pris.push.gcm.GCMService;
import com.netease.pris.push.gcm.IResult;
import com.netease.pris.push.im.PushService;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;

public class PushManagerService extends Service {
	/**
	 * Created lazily in startServiceWatch, which runs from onCreate, so it posts to the main
	 * thread's looper.
	 */
	private Handler handler;

	/**
	 * Re-runs onStartCommand with no intent. Only startServiceWatch posts it, and only on API 9 and 10.
	 */
	private Runnable restartRunnable = new Runnable() {

        @Override
        public void run() {
            // Passing a null intent means this run can only cancel alarms when push is off; it
            // never schedules the repeating alarm.
            onStartCommand(null, 0, 0);
        }
     };
	
	/**
	 * Adds no members, so it behaves exactly like PushManagerService when started as its own
	 * component.
	 */
	public static class ServiceHD extends PushManagerService{
		
	}
	    
    /**
     * Binder entry points run on binder threads and only delegate to the service's own methods;
     * the synchronized ones serialise with onStartCommand's worker.
     */
    private IPushService.Stub mBinder = new IPushService.Stub() {
        @Override
        public void start() throws RemoteException {
        	startPush();
        }
        
        @Override
		public void stop() throws RemoteException {
        	stopPush();
		}

		@Override
		public void setInterval(long interval) throws RemoteException {
			applyInterval(interval);
		}

		@Override
		public void setProperty(String type, String value)
				throws RemoteException {
			applyProperty(type, value);
		}
		
		@Override
		public void resetFeature() throws RemoteException {
			PushManagerService.this.resetFeature();
		}

        @Override
        public void registerCallback(IPushCallBack cb) throws RemoteException {
             // A null callback is ignored rather than registered.
             if (cb != null)
                 callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(IPushCallBack cb) throws RemoteException {
             if (cb != null)
                 callbacks.unregister(cb);
        }
    };

    /**
     * Receives PushService results and forwards each one to every registered client. body is cast
     * to String, so a body of any other type throws ClassCastException here.
     */
    private TransactionListener transactionListener = new TransactionListener() {
        @Override
        public void onTransactionSuccess(int channelType, int serviceType,
				int messageType, Object body) {
			int N;
	        // RemoteCallbackList allows only one broadcast at a time, and beginBroadcast throws if
	        // another is in progress, so both listener methods and the GCM result lock on the list
	        // first.
	        synchronized(callbacks) {
	            N = callbacks.beginBroadcast();
	            for (int i=0; i<N; i++) {
	            	IPushCallBack callback = callbacks.getBroadcastItem(i);
	            	// A RemoteException from one client, for example a dead process, is swallowed
	            	// so the loop still reaches the remaining clients.
	            	try {
	            		callback.onMessage(channelType, serviceType, messageType, (String)body);
	                } catch (RemoteException e) {
	                }
	            }
	            // Must follow every beginBroadcast, or the next broadcast fails.
	            callbacks.finishBroadcast();
	        }
		}

		@Override
		public void onTransactionError(int channelType, int serviceType, int messageType,
				Object body) {
			PushLog.error("PushManagerService", "onTransactionError");
			int N;
	        synchronized(callbacks) {
	            N = callbacks.beginBroadcast();
	            for (int i=0; i<N; i++) {
	            	IPushCallBack callback = callbacks.getBroadcastItem(i);
	            	try {
	            		callback.onError(channelType, serviceType, messageType, (String)body);
	                } catch (RemoteException e) {
	               }
	            }
	            callbacks.finishBroadcast();
	        }
        }
     };
     
     /**
      * Only onMessage is forwarded, always as channel 1, service 1 and message type 3 with the raw
      * GCM message. Registration and error events are ignored.
      */
     private IResult mGCMResult = new IResult() {

		@Override
		public void onMessage(final Context context, final String message) {
			PushLog.error("mGCMResult", "onMessage");
			int N;
	        synchronized(callbacks) {
	            N = callbacks.beginBroadcast();
	            for (int i=0; i<N; i++) {
	            	IPushCallBack callback = callbacks.getBroadcastItem(i);
	            	try {
	            		callback.onMessage(1, 1, 3, message);
	                } catch (RemoteException e) {
	               }
	            }
	            callbacks.finishBroadcast();
	        }
			
		}

		@Override
		public void onUnregistered(final Context context, final String registrationId) {
		}

		@Override
		public void onError(final Context context, final String errMsg) {
		}

		@Override
		public void onRegistered(final Context context, final String registrationId) {
		}};

    /**
     * Non-null only between onCreate and onDestroy. PushSetting.isPushServiceRunning and
     * PushServiceWatcher treat null as "not running", and getInstance only logs in that case.
     */
    private static PushManagerService instance = null;

    public static final synchronized PushManagerService getInstance() {
    	if (instance == null) {
    		PushLog.error("PushManagerService", "PushManagerService not run!!!");
    	}
		return instance;
	}

	private RemoteCallbackList<IPushCallBack> callbacks = new RemoteCallbackList<IPushCallBack>();

    /**
     * For a package named a.b this gives "a.b.ACTION". onStartCommand schedules the repeating
     * alarm only for intents carrying this action.
     */
    public String getAction() {
        return getPackageName() + ".ACTION";
    }
    
    /**
     * On API 9 or 10 it posts restartRunnable 30 * 1000 ms, or 30 seconds, after onCreate. Each
     * onStartCommand worker removes it first, so it fires only when no start command arrives
     * within that window.
     */
    private void startServiceWatch() {
        PushLog.error("PushManagerService", "startServiceWatch: sdk level = " + sdkLevel);
    	if (sdkLevel == 9 || sdkLevel == 10) {
     	    // On API 9 and 10, call onStartCommand again after a delay
     		if (handler == null) {
     			handler = new Handler();
     		}
 			handler.postDelayed(restartRunnable, 30 * 1000);
     	}
     	
     }
          
     private void stopServiceWatch() {
     	if (handler != null) {
     		handler.removeCallbacks(restartRunnable);
     	}
     }
       
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Schedules the one-shot alarm, about 15 seconds ahead, so PushServiceWatcher can check
		// whether the service survived the task removal.
		PushServiceWatcher.scheduleInstantAlarm(this);
		NTLog.info("PushManagerService", "onTaskRemoved is startIntentAlarm");
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // Called before instance is set, so the service enters the foreground as early as it can
        // on API 26+.
        promoteToForeground();
        instance = this;
        PushLog.error("PushManagerService", "service onCreate");
        startServiceWatch();
	}

	private void promoteToForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // millis % 100 gives 0..99. startForeground rejects id 0, so 0 becomes 1: a time
            // ending in 00 gives id 1, and one ending in 37 gives 37.
            int id = (int) (System.currentTimeMillis() % 100);
            if(id == 0) {
                id = 1;
            }
			NotificationHelper helper = NotificationHelper.create((NotificationManager) ContextUtil.getContext()
					.getSystemService(NOTIFICATION_SERVICE));
			helper.createDefaultChannel();
			Notification notification = new Notification.Builder(this, NotificationHelper.getDefaultChannelId()).build();
            startForeground(id, notification);
        }
    }

	@Override
	public IBinder onBind(Intent arg0) {
        PushLog.error("PushManagerService", "onBind");
        // Binding also moves the service to the foreground, here with the fixed id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, NotificationHelper.getDefaultChannelId()).build();
            startForeground(1, notification);
        }
		return mBinder;
	}

	@Override
	public int onStartCommand(final Intent intent, int i, int j) {
		PushLog.error("PushManagerService", "onStartCommand");
		promoteToForeground();
		new Thread(new Runnable() {

			@Override
			public void run() {
				stopServiceWatch();
				PushLog.error("PushManagerService", "onStart");
				if (!PushSetting.isPushEnabled()) {
					// With push disabled the service stops itself after tearing down the
					// connection.
					stopPush();
					stopSelf();
				} else {
					startPush();
				}
			}
		}).start();

		// Push disabled cancels both alarms. Push enabled schedules the repeating alarm only for
		// the ACTION intent, so a null intent or another action leaves alarms unchanged.
		if (!PushSetting.isPushEnabled()) {
            PushServiceWatcher.cancelAllAlarms(this);
		} else if (intent != null && getAction().equals(intent.getAction())) {
            PushServiceWatcher.scheduleRepeatingAlarm(this);
		}
		// Asks the system to restart the service after a kill and redeliver the last intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		PushLog.error("PushManagerService", "onDestroy");
		super.onDestroy();

		NTLog.info("PushManagerService", "onDestroy onDestroy onDestroy");

		// stopPush does blocking work, so it runs on a separate thread, while instance is cleared
		// at once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				stopPush();
			}
		}).start();
		instance = null;
	}
	
	/**
	 * volatile because resetFeature reads it without holding the monitor.
	 */
	private volatile PushService pushService;
	
	/**
	 * Non-null while a start is in flight. startPush ignores further calls until the worker clears
	 * it.
	 */
	private Thread workerThread;
	
	private synchronized void startPush() {
		if (workerThread == null) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						PushService service;
						// Fetches the PushService singleton under the monitor, but calls
						// setListener and start outside it, so synchronized methods such as
						// stopPush are not held up while the connection starts.
						synchronized (PushManagerService.this) {
							if (pushService == null) {
								pushService = PushService.getInstance();
							}
							service = pushService;
						}
						service.setListener(transactionListener);
						service.start();
						PushLog.error("PushManagerService", "start");
						// GCM starts only when the ROM is flagged neither GCM-unsupported nor
						// GCM-disabled.
						if (!AndroidUtil.isGcmUnsupportedRom() && !AndroidUtil.isGcmDisabledRom()) {
							GCMService.getInstance(PushManagerService.this).setCallback(
	            					mGCMResult);
							GCMService.getInstance(PushManagerService.this).start(PushManagerService.this);
						}						
					} catch (Exception e) {
						e.printStackTrace();
					}
					synchronized (PushManagerService.this) {
						workerThread = null;
					}
				}
			};
			workerThread = new Thread(r);
			try {
				workerThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void stopPush() {
		PushLog.error("PushManagerService", "stop");
		// Dropping the reference makes the next startPush fetch PushService.getInstance() again.
		// The GCM stop runs on its own thread.
		if (pushService != null) {
			pushService.stop();
			pushService = null;
		}
		new Thread() {
			@Override
			public void run() {
				GCMService.getInstance(PushManagerService.this).stop(PushManagerService.this);
			}
		}.start();
	}
	
	/**
	 * An instance field initialiser, so it is set when the service object is constructed, before
	 * onCreate reads it in startServiceWatch.
	 */
	private final int sdkLevel = VersionUtils.getSdkVersion();
	
	/**
	 * Does nothing until a PushService exists; the interval is not stored for later.
	 */
	private synchronized void applyInterval(long interval) {
		if (pushService != null) {
			pushService.sendPolling(interval);
		}
	}
	
	private synchronized void applyProperty(String propertyType, String value) {
		if (pushService != null) {
			pushService.sendClientSetting(propertyType, value);
		}
	}

	/**
	 * On a background thread it chooses one of three paths. No subscribe types and push disabled
	 * cancels alarms and the message-centre watcher. A running PushService receives the types as
	 * the "feature" setting, for example "message,bu,", and GCM is restarted. Otherwise it starts
	 * push.
	 */
	private void resetFeature() {
        PushLog.error("PushManagerService", "--resetClientFeature---");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String subScribeTypes = PushSetting.getSubscribeTypes();
				// Reads the volatile field once into a local, so a concurrent stopPush cannot null
				// it between the check and the use.
				PushService service = pushService;
				if (Util.isNullOrEmpty(subScribeTypes)
						&& !PushSetting.isPushEnabled()) {
                    PushServiceWatcher.cancelAllAlarms(PushManagerService.this);
                    MsgCenterLaunchWatcher.stopWatcher(PushManagerService.this);
				} else if (service != null) {
					service.sendClientSetting("feature",
							subScribeTypes);
					if (!AndroidUtil.isGcmUnsupportedRom() && !AndroidUtil.isGcmDisabledRom()) {
						GCMService.getInstance(PushManagerService.this).setCallback(
        						mGCMResult);
						GCMService.getInstance(PushManagerService.this).start(PushManagerService.this);
					}
				} else {
					startPush();
				}
				
			}
		}).start();

    }
}
