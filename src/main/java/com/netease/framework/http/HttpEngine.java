/*
 * Runs HTTP requests on a pool of worker threads that take them from a shared priority queue.
 * Silent requests with the same URL plus query are merged: the first one taken runs, later ones
 * join its group, and the result is dispatched once to the first request's callback for the whole
 * group. Each run gets at most two attempts and maps exceptions to numeric failure codes. Requests
 * whose priority low byte is 4 may start one extra short-lived thread when every worker is busy. A
 * request marked persistent is treated as cancelled.
 */
package com.netease.framework.http;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.file.FileCreateException;
import com.netease.http.cache.SpaceAlarmException;
import com.netease.library.net.config.RequestConfig;
import com.netease.net.NoWifiNetException;
import com.netease.pal.Http;
import com.netease.pal.IHttp;
import com.netease.pris.app.DebugFlag;
import com.netease.pris.notification.eventbus.DealSpaceAlarmExceptionEvent;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.PhoneUtil.TWirelessNetType;
import com.netease.pris.util.Util;
import com.netease.util.PriorityAlternative;
import com.netease.util.PriorityBlockingQueue;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import okhttp3.apache.OkApacheClient;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;

public class HttpEngine {

	/**
	 * Takes a single request, processes it, and then removes itself from the thread list, freeing
	 * the extra slot counted by spawnEmergencyThread.
	 */
	class EmergencyHttpThread extends HttpThread {

		@Override
		public void run() {
			PriorityAlternative request = requestQueue.take();
			if (!shutdown && !stopRequested && request != null) {
				processRequest((THttpRequest) request);
			}

			synchronized (threads) {
				threads.remove(this);
			}
		}
	}

	class HttpThread extends Thread {

		protected boolean stopRequested = false;
		/**
		 * Per-thread connection for the current attempt, closed by releaseHttp after every
		 * doHttpRequest.
		 */
		private IHttp http;
		private boolean aborted;
		/**
		 * Read by hasIdleThread to decide whether an emergency thread is needed.
		 */
		private boolean busy;
		private THttpRequest currentRequest;

		protected boolean isBusy() {
			return this.busy;
		}

		protected void releaseHttp() {
			if (http != null) {
				try {
					http.close();
				} catch (Exception e) {
					logException(e);
				}
				http = null;
			}
		}

		@Override
		public void run() {
			while (!shutdown && !stopRequested) {
				THttpRequest request = requestQueue.take();
				if (request != null) {
					processRequest(request);
				}
			}
		}

		protected void processRequest(THttpRequest request) {
			if (request != null) {
				if (httpClient == null) {
					httpClient = createHttpClient();
				}
				busy = true;
				aborted = false;
				currentRequest = request;
				// Merges silent requests by URL plus query. A duplicate is added to the running
				// request's group and returns at once, with no callback of its own; it is reported
				// through the leader's dispatch.
				if (request.isSilent()) {
					synchronized (requestGroups) {
						Vector<THttpRequest> group = requestGroups.get(request.getFullUrl()
								+ request.getQuery());
						if (group != null) {
							group.add(request);
							busy = false;
							currentRequest = null;
							return;
						}
						group = new Vector<THttpRequest>();
						group.add(request);
						requestGroups.put(request.getFullUrl() + request.getQuery(),
								group);
					}
				}

				int result = -1;
				int i = 0;
				try {
					// -1 means retry. A non-notify request gets one attempt because i advances by
					// 2. For example, a non-notify request whose first try returns -1 ends with i
					// = 2 and fails with 10003. A notify request gets two tries. A persistent
					// request never runs.
					for (; !shutdown && i < 2 && !request.isPersistent(); i++) {
						result = this.doHttpRequest(request);
						if (result != -1) {
							break;
						}

						if (!request.isNotify()) {
							i++;
						}
					}
					busy = false;

					// -3 puts the whole group back in the queue with no callback.
					if (result == -3) {
						Vector<THttpRequest> group = takeRequestGroup(request);
						resubmitGroup(group);
						currentRequest = null;
						return;
					}
					currentRequest = null;
					// A request cancelled after its attempt ends as 10005. Otherwise a positive or
					// -2 result was already dispatched inside doHttpRequest, and only exhausted
					// retries report 10003.
					if (shouldAbort(request)) {
						dispatchFailure(request, 10005, null);
						return;
					} else if (i >= 2) {
						dispatchFailure(request, 10003, null);
					}
				} catch (Exception e) {
					busy = false;
					logException(e);
					// An exception escaping the attempt is reported as 10007, or as 10005 if the
					// request was cancelled.
					if (request != null) {
						if (!request.isPersistent()) {
							dispatchFailure(request, 10007, null);
						} else {
							dispatchFailure(request, 10005, null);
						}
					}
				}
			}
		}

		private IHttp executeRequest(THttpRequest request) throws Exception {
			HttpClient client = httpClient;
			if (client == null) {
				client = createHttpClient();
				httpClient = client;
			}
			http = Http.create(client, request);
			// Sets a 30-second timeout and records when this attempt began. spawnEmergencyThread
			// measures the gap since the latest attempt from this time.
			http.setTimeout(30000);
			lastEmergencyTime = System.currentTimeMillis();
			try {
				http.execute();
			} catch (FileCreateException e) {

				int redirect = request.getRedirectCount();
				boolean autoRedir = (redirect & 1) != 0;
				if (autoRedir) {
					throw e;
				}
			} catch (SpaceAlarmException e) {
				postSpaceAlarmEvent();
				int redirect = request.getRedirectCount();
				boolean autoRedir = (redirect & 1) != 0;
				if (autoRedir) {
					throw e;
				}
			} catch (Exception e) {
				logException(e);
				if (http != null) {
					http.close();
				}
				http = null;
				if (request.isPersistent() == false) {
					closeClient();
				}
				throw e;
			}
			return http;
		}

		/**
		 * Returns the response code, -1 to retry, -2 when the failure was already
		 * dispatched, -3 to put the request group back into the queue.
		 */
		private int doHttpRequest(THttpRequest request) {
			int responseCode;
			try {
				System.currentTimeMillis();
				try {
					http = executeRequest(request);
				} catch (NullPointerException e) {
					Thread.sleep(300);
					http = executeRequest(request);
				}
				responseCode = http.getStatusCode();
				if (DebugFlag.DEBUG) {
					NTLog.e("HTTPEngine", "doHttpRequest  responseCode  is:"
							+ responseCode);
				}
				if (shouldAbort(request)) {
					// aborted: nothing is dispatched here, the response code is returned as is
				} else if (responseCode == 200 || responseCode == 201 || responseCode == 206) {

					Object resp = null;

					String contentType = http.getContentType();

					// A keep-alive request that receives HTML fails with 855 and returns -2, so it
					// is not retried. A WML content type instead returns -1 to force a retry.
					if (request.isKeepAlive() && contentType != null
							&& contentType.indexOf("text/htm") >= 0) {
						responseCode = -2;
						dispatchFailure(request, 855, resp);
					}

					else if (contentType != null && contentType.indexOf("vnd.wap.wml") >= 0) {
						responseCode = -1;
					}

					else {
						long contentLen = http.getContentLength();
						if (!shouldAbort(request)) {
							// The body is fetched only for async requests with a nonzero length;
							// an unknown length (-1) still reads it. The cache is stored after the
							// callback runs. An unexecuted connection reports code 0.
							if (contentLen != 0) {
								if (!request.isSync()) {
									resp = http.getContent();
								}
							}

							if (http.isExecuted()) {
								dispatchSuccess(request, responseCode, resp);
								http.storeCache();
							} else {
								dispatchSuccess(request, 0, resp);
								http.storeCache();
							}
						}
					}

				} else if (responseCode == -1) {
					dispatchFailure(request, responseCode, null);
					responseCode = -2;
				} else {
					Object resp;
					resp = http.getContent();
					dispatchFailure(request, responseCode, resp);
				}
			} catch (FileCreateException e) {
				NTLog.e("HttpE", " dHR FileCreate is:" + e.toString() + " "
						+ request.getFullUrl());
				responseCode = -2;
				dispatchFailure(request, 10014, null);
			} catch (WithoutNetException e) {
				NTLog.e("HttpE", " dHR WithoutNet is:" + e.toString() + " "
						+ request.getFullUrl());
				responseCode = -2;
				dispatchFailure(request, 10002, null);
			} catch (NoWifiNetException e) {
				NTLog.e("HttpE", " dHR NoWifiNet is:" + e.toString() + " "
						+ request.getFullUrl());
				responseCode = -2;
				dispatchFailure(request, 10013, null);
			} catch (SpaceAlarmException e) {
				NTLog.e("HttpE", " dHR SpaceAlarm is:" + e.toString() + " "
						+ request.getFullUrl());
				responseCode = -2;
				dispatchFailure(request, 10011, null);
			} catch (IOException e) {
				NTLog.e("HttpE", " dHR ioexception is:" + e.toString() + " "
						+ request.getFullUrl());

				if (aborted) {
					responseCode = -3;
				} else {
					responseCode = -1;
				}
			} catch (IllegalStateException e) {
				// Closes the shared client before reporting 10009.
				closeClient();
				NTLog.e("HttpE", " dHR IllegalStateException is:" + e.toString()
						+ " " + request.getFullUrl());
				if (aborted) {
					responseCode = -3;
				} else {
					responseCode = -2;
					dispatchFailure(request, 10009, null);
				}
			} catch (Exception e) {
				NTLog.e("HttpE", " dHR exception is:" + e.toString() + " "
						+ request.getFullUrl());
				if (aborted) {
					responseCode = -3;
				} else {
					responseCode = -2;
					dispatchFailure(request, 10009, null);
				}
			} finally {
				releaseHttp();
			}
			return responseCode;
		}

		private void dispatchSuccess(THttpRequest request, int code, Object resp) {
			// After shutdown nothing is delivered. Otherwise a group of two or more gets one group
			// callback through the leader request's callback.
			currentRequest = null;
			if (shutdown) {
				return;
			}
			Vector<THttpRequest> group = takeRequestGroup(request);
			if (group != null && group.size() > 1) {
				if (request.getCallBack() != null) {
					request.getCallBack().onRequestSucceeded(group, code, resp);
				}
			} else {
				if (request.getCallBack() != null) {
					request.getCallBack().onRequestSucceeded(request, code, resp);
				}
			}
		}

		private void dispatchFailure(THttpRequest request, int code, Object resp) {
			currentRequest = null;
			if (shutdown) {
				return;
			}
			// A cancelled leader is removed from its group, the remaining members are re-queued,
			// and only the leader is told. For other codes a silent request's whole group,
			// including the leader, receives the failure.
			if (10005 == code) {
				Vector<THttpRequest> group = takeRequestGroup(request);
				if (group != null) {
					group.remove(request);
					resubmitGroup(group);
				}
				if (request.getCallBack() != null) {
					request.getCallBack().onRequestFailed(request, code, resp);
				}
			} else {
				Vector<THttpRequest> group = takeRequestGroup(request);
				if (request.getCallBack() != null) {
					if (request.isSilent() && group != null && group.size() > 0) {
						request.getCallBack().onRequestFailed(group, code, resp);
					} else {
						request.getCallBack().onRequestFailed(request, code, resp);
					}
				}
			}
		}
	}

	public HttpEngine(int threadNum, int threadPriority) {
		// The threadCount of 4 is replaced by threadNum at once; each worker starts immediately
		// with the given priority.
		this.threadCount = 4;
		this.shutdown = false;
		
		this.threadCount = threadNum;
		this.threadPriority = threadPriority;
		requestQueue = new PriorityBlockingQueue<THttpRequest>();
		requestGroups = new HashMap<String, Vector<THttpRequest>>();
		threads = new LinkedList<HttpThread>();

		for (int i = 0; i < threadCount; i++) {
			HttpThread thread = new HttpThread();
			thread.setPriority(threadPriority);
			threads.add(thread);
			thread.start();
		}
	}

	public HttpEngine() {
		this(4, 3);
	}

	public HttpEngine(int n) {
		this(n, 3);
	}

	/**
	 * Every client built here comes from RequestConfig.buildAuthClient wrapped in OkApacheClient;
	 * a single instance is shared by all threads until closeClient drops it.
	 */
	private HttpClient createHttpClient() {
		return new OkApacheClient(RequestConfig.buildAuthClient());
	}

	public Vector<THttpRequest> takeRequestGroup(THttpRequest source) {
		Vector<THttpRequest> group = null;
		// Only silent requests have groups; the group is removed from the map, so a second call
		// returns null.
		if (source != null && source.isSilent()) {
			synchronized (requestGroups) {
				String key = source.getFullUrl() + source.getQuery();
				group = requestGroups.remove(key);
			}
		}
		return group;
	}

	protected void resubmitGroup(Vector<THttpRequest> group) {
		if (group != null && group.size() > 0) {
			for (Iterator<THttpRequest> i = group.iterator(); i.hasNext();) {
				THttpRequest request = i.next();
				// The read timeout serves as the queue priority; HttpDataChannel fills it with the
				// low byte of the original priority.
				requestQueue.put(request, request.getReadTimeout());
			}
		}
	}

	private boolean hasIdleThread() {
		boolean idle = false;
		synchronized (threads) {
			for (HttpThread t : threads) {
				if (!t.isBusy()) {
					idle = true;
					break;
				}
			}
		}
		return idle;
	}

	private void spawnEmergencyThread() {
		// With extraThreadCount 1, this triggers only when exactly threadCount threads exist and
		// none is idle. The gap since the last attempt must be at least 8000 ms on the NET or WAP
		// network types and at least 2000 ms otherwise.
		boolean should = threads.size() >= threadCount
				&& threads.size() < threadCount + extraThreadCount
				&& !hasIdleThread();

		if (should) {
			TWirelessNetType netType = PhoneUtil.getNetType(ContextUtil.getContext());
			long delta = System.currentTimeMillis() - lastEmergencyTime;
			if (netType != TWirelessNetType.EWirelessNET && netType != TWirelessNetType.EWirelessWAP) {
				should = (delta >= 2000);
			} else {
				should = (delta >= 8000);
			}
		}

		if (should) {
			HttpThread t = new EmergencyHttpThread();
			synchronized (threads) {
				threads.add(t);
			}
			t.start();
		}
	}

	public void cancelRequestsOf(Class clazz) {
		// Queued requests are not removed, only marked persistent. When taken, each one skips the
		// attempt loop and fails with 10005.
		Vector<THttpRequest> v = requestQueue.getItemsOf(clazz);
		if (v != null && v.size() > 0) {
			Iterator<THttpRequest> i = v.iterator();
			while (i.hasNext()) {
				THttpRequest request = i.next();
				request.setPersistent();
			}
		}
	}

	public void submit(THttpRequest request, int priority) {
		requestQueue.put(request, priority);
		// Only a priority whose low byte is 4 may start an emergency thread.
		if ((priority & 0xff) == 4) {
			spawnEmergencyThread();
		}
	}

	private void logException(Exception e) {
		if (Util.isDebugSwitchOne()) {
			// Prints only when the debug switch is on, and skips IllegalArgumentException with
			// message "cancel".
			if (!(e instanceof IllegalArgumentException) || !"cancel".equals(e.getMessage())) {
				e.printStackTrace();
			}
		}
	}

	public void closeClient() {
		HttpClient client = this.httpClient;
		// The field is cleared before shutting down the old client, so later requests create a new
		// one.
		this.httpClient = null;
		if (client != null) {
			try {
				ClientConnectionManager manager = client.getConnectionManager();
				manager.shutdown();
			} catch (Exception e) {
				logException(e);
			}
		}
	}

	public void shutdown2() {
		// Once set, the flag stops worker loops and attempt loops, and makes both dispatch methods
		// return without callbacks.
		shutdown = true;
		try {
			closeClient();
			synchronized (threads) {
			for (HttpThread t : threads) {
				try {
					t.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			threads.clear();
			}
			requestGroups.clear();
			requestQueue.clear();
			requestQueue.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void postSpaceAlarmEvent() {
		EventBus.getDefault().post(new DealSpaceAlarmExceptionEvent());
	}

	private boolean shouldAbort(THttpRequest request) {
		// Persistent marks a request as cancelled, for example through cancelRequestsOf or
		// HttpDataChannel.cancelTransaction.
		return shutdown || request.isPersistent();
	}

	private int threadCount = 4;
	PriorityBlockingQueue<THttpRequest> requestQueue;
	LinkedList<HttpThread> threads;
	HashMap<String, Vector<THttpRequest>> requestGroups;
	private int threadPriority;
	long lastEmergencyTime;
	/**
	 * Number of emergency threads allowed beyond threadCount.
	 */
	private static int extraThreadCount = 1;
	HttpClient httpClient;
	boolean shutdown = false;
	static int sInstanceCount = 0;
}
