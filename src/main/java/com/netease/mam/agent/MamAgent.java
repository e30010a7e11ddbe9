/*
 * MamAgent is the single entry point of a monitoring agent. The static get and setProductKey
 * methods create one shared instance, and the chained with… setters write options into its
 * AgentConfig. start(Context) reads the stored product config on a background thread and then runs
 * realStart. realStart starts, in order, the data handler, optional startup reporting, the network
 * monitor, DataCollector, NetDiagnoManager and an activity listener; stop() tears these down and
 * clears the started flag. Every diagnosis call (netDiagno, nsInfo, ping, traceRoute), static or
 * deprecated, ends in diagno, which shares NetDiagnoManager with realStart.
 */
package com.netease.mam.agent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.netease.mam.agent.report.StartupReporter;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.tracing.ActivityStateListener;
import com.netease.mam.agent.config.ProductConfigManager;
import com.netease.mam.agent.config.model.ProductConfig;
import com.netease.mam.agent.collector.DataCollector;
import com.netease.mam.agent.collector.processor.RequestSnapshot.ApmRequestSnapshot;
import com.netease.mam.agent.performance.tracker.PerformanceTracker;
import com.netease.mam.agent.db.DbManager;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.handler.DefaultDataHandler;
import com.netease.mam.agent.handler.EventReporter;
import com.netease.mam.agent.httpdns.Dns;
import com.netease.mam.agent.httpdns.HttpDns;
import com.netease.mam.agent.netdiagno.NetDiagnoCallbackAdapter;
import com.netease.mam.agent.netdiagno.NetDiagnoManager;
import com.netease.mam.agent.netdiagno.NetDiagnoManager.NetDiagnoType;
import com.netease.mam.agent.netdiagno.NetDiagnoseConfig;
import com.netease.mam.agent.netdiagno.OnNetDiagnoListener;
import com.netease.mam.agent.tracer.DnsMarker;
import com.netease.mam.agent.tracer.TransactionState;
import com.netease.mam.agent.util.AgentLog;
import com.netease.mam.agent.util.AppInfoUtil;
import com.netease.mam.agent.util.DeviceInfoUtil2;
import com.netease.mam.agent.util.NetworkMonitor;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MamAgent {

	/**
	 * get() uses this as the product key when no key was given, so start's null check passes even
	 * if setProductKey was never called; a later setProductKey overwrites it on the same instance.
	 */
	private static final String EMPTY_KEY = "-1";
	private static final String TAG = MamAgent.class.getSimpleName();

	/**
	 * The one shared instance, created lazily under the class lock by get or setProductKey; the
	 * constructor is private, so no other instance can exist.
	 */
	private static MamAgent agent;
	private AgentConfig config;
	private NetworkMonitor monitor;
	private Context context;
	/**
	 * Set by realStart and cleared by stop, so startToRequestUserId runs once per start/stop cycle
	 * and not on every realStart.
	 */
	private boolean isStart = false;
	
	/**
	 * Static so that a repeated realStart can unregister the listener it added before, and stop
	 * can unregister it, keeping at most one listener registered.
	 */
	private static ActivityStateListener listener;

	private MamAgent(String productKey) {
		this.config = new AgentConfig();
		this.monitor = new NetworkMonitor();
		config.setProductKey(productKey);
	}
	
	/**
	 * When the agent has not started, NetDiagnoManager is first given a default NetDiagnoseConfig,
	 * so diagnosis works before start; after realStart, the manager set up there with debug and
	 * queue size is used instead. The listener is wrapped in an adapter, and the deprecated
	 * overloads pass a null listener or the instance context, which stays null until start.
	 */
	private static void diagno(final String host, final String target, final OnNetDiagnoListener listener, Context context, NetDiagnoType type){
		int version = DeviceInfoUtil2.getVersion(context);
		if(!AgentConfig.isStarted()){
			NetDiagnoManager.init(new NetDiagnoseConfig());
		}
		NetDiagnoManager.getInstance().diagnose(host, target, type, new NetDiagnoCallbackAdapter(listener), version);;
		
	}

	/**
	 * 获取MamAgent单例
	 */
	public synchronized static MamAgent get() {
		// Returns the existing instance unchanged if one exists, so a key set earlier through
		// setProductKey is kept.
		if (agent == null) {
			agent = new MamAgent(EMPTY_KEY);
		}
		return agent;
	}
	
	
	
	/**
	 * Treats a VM version starting with "2" as ART, e.g. "2.1.0" gives true and "1.6.0" false; a
	 * null or empty property gives false.
	 */
	private boolean getIsArtInUse() {
		String vmVersion = System.getProperty("java.vm.version");
		return !TextUtils.isEmpty(vmVersion) && vmVersion.startsWith("2");
	}
	
	/**
	 * Runs on the background thread that start creates, after any stored product config has been
	 * placed in config.
	 */
	private void realStart() {
		// A handler set through withDataHandler before this point is kept; otherwise a
		// DefaultDataHandler built from the same config is installed.
		if(config.getDataHandler() == null){
			config.setDataHandler(new DefaultDataHandler(config));
		}
		// Startup reporting and the performance tracker run only when the configured performance
		// type equals 101.
		if (config.getPerformanceType() == 101) {
			reportStart();
			PerformanceTracker pt = PerformanceTracker.getInstance();
			pt.start();
		}
		AgentConfig.setStarted(true);

		if (AgentConfig.isStarted()) {
			monitor.start(context);
			DataCollector.init(config).start();
			// This diagnosis config replaces the default one that diagno may have installed before
			// start, carrying over the debug flag and queue size from the agent config.
			NetDiagnoseConfig diagConfig = new NetDiagnoseConfig();
			diagConfig.setDebug(config.isDebug());
			diagConfig.setQueueSize(config.getQueueSize());
			NetDiagnoManager.init(diagConfig);
			
			if(config.isTracingEnable()){
				// Removing the previous listener first keeps a second realStart from leaving two
				// listeners registered with ApplicationStateMonitor.
				if(listener != null){
					ApplicationStateMonitor.getInstance().removeApplicationStateListener(listener);
				}
				listener = new ActivityStateListener();
				ApplicationStateMonitor.getInstance().addApplicationStateListener(listener);
			}

			AgentLog.info("MAM agent started");
		} else {
			AgentLog.info("MAM agent switch is off");
		}
		AgentLog.debug("APM config is : "+config.toString());
		// The user-id request runs only on the first realStart after construction or stop, while
		// tryInitUserConfig below runs on every call.
		if(!isStart){
			isStart = true;
			config.startToRequestUserId();
		}
		config.tryInitUserConfig();
	}

	private void reportStart() {
		// A fresh single-thread executor per call; shutdown() below still lets the submitted
		// report finish and then lets the thread end.
		ExecutorService ss = Executors.newSingleThreadExecutor();
		ss.submit(new Runnable() {
			
			@Override
			public void run() {
				StartupReporter.reportStart();
				
			}
		});
		ss.shutdown();
	}

	/**
	 * 使用productKey初始化监控sdk
	 * @param productKey 
	 */
	public synchronized static MamAgent setProductKey(String productKey) {
		// Reuses the existing instance, only replacing its key, so options already set through
		// with… calls survive a later key change.
		if (agent == null) {
			agent = new MamAgent(productKey);
		} else {
			agent.getConfig().setProductKey(productKey);
		}
		return agent;
	}
	
	public AgentConfig getConfig() {
		// The constructor always sets config, so this branch only runs if the field is null; the
		// second check under the instance lock keeps two threads from both creating one.
		if (config == null) {
			synchronized (this) {
				if (config == null) {
					config = new AgentConfig();
				}
			}
		}
		return config;
	}

	public Queue<ApmRequestSnapshot> getRequestSnapshotQueue() {
		// DataCollector exists only after realStart has run, so before that callers get null and
		// must handle it.
		if(DataCollector.getInstance() == null){
			AgentLog.error("DataCollector is null, can not getRequestSnapshotQueue !");
			return null;
		}
		return DataCollector.getInstance().getRequestSnapshotQueue();
	}
	
	/**
	 * 网络诊断 
	 * @deprecated 使用 {@link #netDiagno(String, String, OnNetDiagnoListener)} 代替
	 */
	@Deprecated
	public void netDiagno(String appKey, String host) {
		// Uses the context stored by start; before start this is null.
		diagno(appKey, host, null, context, NetDiagnoType.NETDIAGNO);
	}
	
	public static void netDiagno(String appKey, String host, OnNetDiagnoListener listener, Context context) {
		diagno(appKey, host, listener, context, NetDiagnoType.NETDIAGNO);
	}
	/**
	 * @deprecated 使用 {@link #netDiagno(String, String, OnNetDiagnoListener, Context)} 代替
	 */
	@Deprecated
	public void netDiagno(String appKey, String host, OnNetDiagnoListener listener) {
		diagno(appKey, host, listener, context, NetDiagnoType.NETDIAGNO);
	}

	/**
	 * nslookup
	 * @param host 需要解析域名，可以是域名或者ip
	 * @deprecated 使用 {@link #nsInfo(String, OnNetDiagnoListener)} 代替
	 */
	@Deprecated
	public void nsInfo(String host) {
		diagno(null, host, null, context, NetDiagnoType.NSINFO);
	}
	
	public static void nsInfo(String host, OnNetDiagnoListener listener,  Context context) {
		diagno(null, host, listener, context, NetDiagnoType.NSINFO);
	}
	
	/**
	 * @deprecated 使用 {@link #nsInfo(String, OnNetDiagnoListener, Context)} 代替
	 */
	@Deprecated
	public void nsInfo(String host, OnNetDiagnoListener listener) {
		diagno(null, host, listener, context, NetDiagnoType.NSINFO);
	}

	/**
	 * ping
	 *
	 * @param host 需要ping的域名或者ip地址
	 * @deprecated 使用 {@link #ping(String, String, OnNetDiagnoListener)} 代替
	 */
	@Deprecated
	public void ping(String appKey, String host) {
		diagno(appKey, host, null, context, NetDiagnoType.PING);
	}

	public static void ping(String appKey, String host,  OnNetDiagnoListener listener, Context context) {
		diagno(appKey, host, listener, context, NetDiagnoType.PING);
	}
	
	/**
	 * @param host 需要ping的域名或者ip地址
	 * @param listener
	 * @deprecated 使用 {@link #ping(String, String, OnNetDiagnoListener, Context)} 代替
	 */
	@Deprecated
	public void ping(String appKey, String host, OnNetDiagnoListener listener) {
		diagno(appKey, host, listener, context, NetDiagnoType.PING);
	}

	/**
	 * 初始化MamAgent
	 * @param context Application context
	 */
	public void start(Context context) {
		// Missing key or context raise exceptions that the catch below only logs, so start never
		// throws to the caller, and it returns before setup has finished on the background thread.
		try {
			if (config.getProductKey() == null) {
				throw new IllegalStateException("product key required");
			}
			if (context == null) {
				throw new IllegalStateException("context is null");
			}
			this.context = context;
			// The setup runs off the calling thread on its own executor, and shutdown() below
			// still lets that one task complete.
			ExecutorService ss = Executors.newSingleThreadExecutor();
			ss.submit(new Runnable() {
				
				@Override
				public void run() {

					DbManager dbManager = new DbManager(MamAgent.this.context);
					// The DbManager is stored in config before anything else, so closeDB in stop
					// can close it once this task has run.
					config.setDbManager(dbManager);
					String configJson = dbManager.getConfigJson(config.getProductKey());
					// An empty stored config or one that fails to parse both start the agent with
					// defaults; only a parsed config marked offline stops the start.
					if(TextUtils.isEmpty(configJson)){
						AgentLog.debug("[" + TAG + "] product configJson is empty, start apm");
						MamAgent.this.realStart();
					}else{
						ProductConfig productConfig = ProductConfigManager.getInstance().parseConfig(configJson);
						if(productConfig == null){
							
							AgentLog.debug("[" + TAG + "] productConfig is empty, start apm");
							MamAgent.this.realStart();
							
						}else{
							// 产品已下线时不启动
							if(productConfig.isPdtOffline()){
								// Returning here leaves AgentConfig's started flag and isStart
								// unchanged, so nothing is collected for an offline product.
								return;
							}
							AgentLog.debug("[" + TAG + "] is not PdtOffline, start apm :" + productConfig.toString());
							// Only this branch stores a product config in config before realStart;
							// the two default branches start without one.
							config.setProductConfig(productConfig);
							MamAgent.this.realStart();
						}
						
					}
					
				}
			});
			ss.shutdown();
			
			
		} catch (Throwable e) {
			AgentLog.info("MAM agent init failed: " + e.getMessage());
		}
	}
	
	

	/**
	 * 卸载agent
	 */
	public void stop() {
		// Teardown goes in this order: listener, network monitor, diagnosis manager, collector,
		// database, started flag, DNS marks. Each null check skips parts that never started.
		try {
			if(listener != null){
				ApplicationStateMonitor.getInstance().removeApplicationStateListener(listener);
			}
			
			monitor.stop();
			if (NetDiagnoManager.getInstance() != null) {
				NetDiagnoManager.getInstance().stop();
			}
			if(DataCollector.getInstance() != null){
				DataCollector.getInstance().stop();
			}
			closeDB();
			AgentConfig.setStarted(false);
			DnsMarker.getInstance().clear();
		} catch (Exception e) {
		}
		isStart = false;
		AgentLog.info("MAM agent stopped");
	}
	
	

	/**
	 * traceRoute
	 * @param host ip或者域名
	 * @deprecated 使用 {@link #traceRoute(String,String, OnNetDiagnoListener)} 代替
	 */
	 @Deprecated
	 public void traceRoute(String appKey, String host) {
		 diagno(appKey, host, null, context, NetDiagnoType.TRACEROUTE);
	 }

	 public static void traceRoute(String appKey, String host, OnNetDiagnoListener diagnoListener,  Context context) {
		 diagno(appKey, host, diagnoListener, context, NetDiagnoType.TRACEROUTE);
	 }
	 
	 /**
	  * @deprecated 使用 {@link #traceRoute(String,String,OnNetDiagnoListener, Context)} 代替
	  */
	 @Deprecated
	 public void traceRoute(String appKey, String host, OnNetDiagnoListener diagnoListener) {
		 diagno(appKey, host, diagnoListener, context, NetDiagnoType.TRACEROUTE);
	 }
	 
	 
	 

	/**
	 * 开启或关闭debug模式
	 */
	public MamAgent withDebugMode(boolean isDebug) {
		// Debug logging switches at once through AgentLog, while the diagnosis manager picks up
		// the config flag only at the next realStart.
		config.setDebug(isDebug);
		AgentLog.setDebug(isDebug);
		return this;
	}

	/**
	 * 设置secret
	 * @param secret
	 */
	public MamAgent withSecret(String secret) {
		// Unlike the other setters, this one rejects null or empty input by throwing instead of
		// storing it.
		if (TextUtils.isEmpty(secret)) {
			throw new RuntimeException("secret should not be null or empty!");
		}
		config.setSecret(secret);
		// Returns the singleton field, which is this same object because instances are only
		// created through get and setProductKey.
		return agent;
	}

	/**
	 * App业务用户id, string型
	 * @param aid
	 */
	public MamAgent withUserId(String aid) {
		config.setAppUserId(aid);
		return this;
	}

	/**
	 * App业务用户id, long型
	 * @param aid
	 */
	public MamAgent withUserId(long aid) {
		config.setAppUserId(aid);
		return this;
	}
	
	private void closeDB() {
		// The DbManager is present only after start's background task has run, so calling stop
		// before that skips closing.
		if (config.getDbManager() != null) {
			config.getDbManager().closeDB();
		}
	}


	/**
	 * @deprecated 该方法已经废弃，不起任何作用
	 */
	@Deprecated
	public void addNetworkData(TransactionState ts) {
		// Only logs a warning; the transaction state is ignored.
		Log.w(TAG, "addNetworkData method is Deprecated.");
	}

	/**
	 * 返回初始化MamAgent使用的context
	 * @return Application context
	 */
	public Context getAgentContext() {
		// Null until start has been called with a non-null context.
		return context;
	}


	/**
	 * @deprecated 该方法已经被废弃，返回空字符串
	 */
	@Deprecated
	@Nullable
	public String getClientIpv4() {
		// Always logs a warning and returns an empty string, never null.
		Log.w(TAG, "getClientIpv4 method is Deprecated, return empty.");
		return "";
	}

	/**
	 * @deprecated 该方法已经被废弃，返回空字符串
	 */
	@Deprecated
	@Nullable
	public String getClientIpv6() {
		Log.w(TAG, "getClientIpv6 method is Deprecated, return empty.");
		return "";
	}

	public NetworkMonitor getMonitor() {
		return monitor;
	}

	public boolean isStart() {
		return this.isStart;
	}

	/**
	 * 把CDN的Debug信息上报到apm后台
	 * @param cdnDebugInfo
	 */
	public void reportCDNErrorMsg(String cdnDebugInfo) {
		// Hands the text to EventReporter under the event type "C", with no check that the agent
		// has started.
		EventReporter.getInstance().report("C", cdnDebugInfo);
	}

	/**
	 *  设置用户app版本
	 * @param version
	 */
	public MamAgent withAppVersion(String version) {
		// Stored in the static AppInfoUtil and not in config, so the value applies process-wide.
		AppInfoUtil.setAppVersion(version);
		return this;
	}
	
	/**
	 * channel 如：huawei,xiaomi...
	 */
	public MamAgent withChannel(String channel){
		config.setChannel(channel);
		return this;
	}

	/**
	 * 传输时数据是否压缩
	 * @deprecated
	 */
	@Deprecated
	public MamAgent withCompressed(boolean compress) {
		// Although deprecated, the flag is still written into config.
		config.setCompressed(compress);
		return this;
	}

	/**
	 * 是否开启okhttp事件监听
	 * @param isOpen
	 */
	public MamAgent withHookEventListener(boolean isOpen) {
		config.setHookEventListener(isOpen);
		return this;
	}

    /**
     * 设置数据处理器
     * @param dataHandler
     * @return MamAgent
     */
	public MamAgent withDataHandler(DataHandler dataHandler) {
		config.setDataHandler(dataHandler);
		return this;
	}

	/**
	 * 设置deviceid
	 * @param deviceId
	 * @return MamAgent
	 */
	public MamAgent withDeviceId(String deviceId) {
		config.setProductDeviceId(deviceId);
		return this;
	}

	/**
	 * 异常数据采样率，该方法已废弃，不起任何作用
	 *
	 * @param rate
	 * @return MamAgent
	 * @deprecated
	 */
	@Deprecated
	public MamAgent withErrorSamplingRate(int rate) {
		Log.w(TAG, "withErrorSamplingRate method is Deprecated.");
		return this;
	}

	/**
	 * Error Stack采样比例
	 *
	 * @param rate
	 * @return MamAgent
	 */
	public MamAgent withErrorStackSamplingRate(int rate) {
		config.setErrorStackSampleRate(rate);
		return this;
	}

	/**
	 * @param url
	 * @return MamAgent
	 * @deprecated 该方法已经被废弃，不起任何作用
	 */
	@Deprecated
	public MamAgent withGetClientIpv4Url(String url) {
		Log.w(TAG, "withGetClientIpv4Url method is Deprecated.");
		return this;
	}

	/**
	 * @param url
	 * @return MamAgent
	 * @deprecated 该方法已经被废弃，不起任何作用
	 */
	@Deprecated
	public MamAgent withGetClientIpv6Url(String url) {
		Log.w(TAG, "withGetClientIpv6Url method is Deprecated.");
		return this;
	}

	/**
	 *添加自己的httpDns
	 * @param httpDns
	 * @return MamAgent
	 */
	public MamAgent withHttpDns(HttpDns httpDns) {
		config.setHttpDns(httpDns);
		return this;
	}
	
	/**
	 *添加自己的dns
	 * @param dns
	 * @return MamAgent
	 */
	public MamAgent withDns(Dns dns){
		config.setDns(dns);
		return this;
	}

	/**
	 * 是否标记dns
	 * @param markDns
	 * @return MamAgent
	 */
	public MamAgent withMarkDns(boolean markDns) {
		this.config.setMarkDns(markDns);
		return this;
	}

	/**
	 * 性能分析器版本设置，该方法已废弃，不起任何作用
	 * @param version
	 * @return MamAgent
	 * @deprecated
	 */
	@Deprecated
	public MamAgent withPerformanceAnalyze(int version) {
		Log.w(TAG, "withPerformanceAnalyze method is Deprecated.");
		return this;
	}

	/**
	 * 原始数据聚合周期
	 * @param time
	 */
	public MamAgent withPolymerizationInterval(int time) {
		// The interval is passed through unchanged to config's primitive polymerize cycle.
		config.setPrimitivePolymerizeCycle(time);
		return this;
	}

	/**
	 * 是否收集请求的http header数据
	 *
	 * @param header	true 或 false
	 * @return MamAgent
	 */
	public MamAgent withHeader(boolean header) {
		config.setWithHeader(header);
		return this;
	}

	/**
	 * 设置需要采集的header
	 *
	 * @param headers
	 * @param isFilter
	 * @param ids
	 * @return MamAgent
	 */
	public MamAgent withHeaders(String[] headers, boolean isFilter, String[] ids) {
		// All three arguments go to config unchanged; how the filter flag and ids are applied is
		// decided inside AgentConfig.
		config.withHeaders(headers, isFilter, ids);
		return this;
	}

	/**
	 * 用户自定义网络请求
	 * @param userHttpClient HttpClient implement interface
	 * @return MamAgent
	 */
	public MamAgent withUserHttpClient(UserHttpClient userHttpClient) {
		config.setUserHttpClient(userHttpClient);
		return this;
	}

	/**
	 * ShouldFilterHeaders
	 * @param headers
	 */
	public MamAgent withShouldFilterHeaders(List<String> headers){
		this.config.setShouldFilterHeaderList(headers);
		return this;
	}

	/**
	 * 跟踪，该方法已废弃，不起任何作用
	 * @param tracingEnable
	 * @return MamAgent
	 * @deprecated
	 *
	 */
	@Deprecated
	public MamAgent withTracingEnable(boolean tracingEnable) {
		Log.w(TAG, "withTracingEnable method is Deprecated.");
		return this;
	}

	/**
	 * 批量上传数据大小
	 *
	 * @param size
	 */
	public MamAgent withUploadBatchSize(int size) {
		// The size is passed unchanged to config's upload maximum count.
		config.setUploadMaxNum(size);
		return this;
	}

	/**
	 * 数据上传的网络类型
	 *
	 * @param network
	 */
	public MamAgent withUploadingNetwork(int network) {
		config.setUploadNetwork(network);
		return this;
	}

	/**
	 * 是否定位
	 * @param isLocation
	 * @return MamAgent
	 */
	public MamAgent withLocationEnable(boolean isLocation) {
		config.setLocationEnable(isLocation);
		return this;
	}

	/**
	 * 数据上传URL
	 *
	 * @param url
	 */
	public MamAgent withUploadDataUrl(String url) {
		config.setUploadDataUrl(url);
		return this;
	}

	/**
	 * 数据上传间隔时间
	 * @param time
	 * @return MamAgent
	 */
	public MamAgent withUploadInterval(int time) {
		config.setUploadCycle(time);
		return this;
	}
	/**
	 * 选择了监控okhttp，使用这个方法传入okhttp版本（如3.7.0）
	 * @param version 版本
	 * @return MamAgent
	 */
	public MamAgent withOkHttpVersion(String version) {
		config.setOkHttpVersion(version);
		return this;
	}

	/**
	 * 设置用户名
	 * @param name
	 */
	public MamAgent withUserName(String name) {
		this.config.setUserName(name);
		return this;
	}

	/**
	 * 转发数据采样率，该方法已废弃，不起任何作用
	 * @param samplingRate
	 * @param appKeys
	 * @deprecated
	 */
	@Deprecated
	public MamAgent withSamplingRate(Map<String, Integer> appKeys, int samplingRate) {
		Log.w(TAG, "withSamplingRate method is Deprecated.");
		return this;
	}

	/**
	 * 设置Web 详单采样率，该方法已废弃，不起任何作用
	 * @param appKeys
	 * @param samplingRate
	 * @return MamAgent
	 * @deprecated
	 */
	@Deprecated
	public MamAgent withWebSamplingRate(Map<String, Integer> appKeys, int samplingRate) {
		Log.w(TAG, "withWebSamplingRate method is Deprecated.");
		return this;
	}

	/**
	 * 设置异常数据采样率，该方法已废弃，不起任何作用
	 * @param rate
	 * @return MamAgent
	 * @deprecated
	 */
	@Deprecated
	public MamAgent withWebErrorSamplingRate(int rate) {
		Log.w(TAG, "withWebErrorSamplingRate method is Deprecated.");
		return this;
	}
	/**
	 * 设置白名单用户列表
	 * @param whiteList
	 * @return MamAgent
	 */
	public MamAgent withWhiteList(List<String> whiteList){
		config.setWhiteUserList(whiteList);
		return this;
	}

	/**
	 * 设置采集网络请求快照数据队列长度
	 * @param len
	 * @return MamAgent
	 */
	public MamAgent withRequestSnapshotQueueSize(int len){
		config.setRequestSnapshotQueueSize(len);
		return this;
	}
}
