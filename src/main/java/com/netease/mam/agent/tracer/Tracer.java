/*
 * Static hooks called from instrumented HTTP code record one request's timings, addresses, headers
 * and outcome into the current thread's builder. The fetchStart hook opens a request, the
 * connection, request and response hooks fill the builder, and readEnd or exception builds the
 * state and hands it to the data collector. The redirectReadEnd hook builds a redirect hop and
 * parks it in the thread's redirect list, and the next finished request folds those hops into one
 * group state. Nearly every hook does nothing when no builder is open.
 */
package com.netease.mam.agent.tracer;

import android.text.TextUtils;

import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.collector.DataCollector;
import com.netease.mam.agent.util.ProxyUtil;

public class Tracer {

    public static void addDnsServer(String dnsServerIp) {

        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().getDnsServerIps().add(dnsServerIp);
    }

    /**
     * Each hop is built and parked rather than collected. Removing the builder means the next hop
     * must call fetchStart again.
     */
    private static void addRedirectState() {
        if (ThreadLocalVar.state() != null) {
            TransactionState transactionState = ThreadLocalVar.state().build();
            if (MamAgent.get() != null) {
                ThreadLocalVar.redirectStates().add(transactionState);
            }
        }
        ThreadLocalVar.remove();
    }

    public static void addState(TransactionState transactionState) {
        if (DataCollector.getInstance() != null && transactionState != null) {
            // Earlier hops come first and the final state is appended last. The list is then
            // cleared and its thread-local dropped, so the next request starts with no hops.
            if (!ThreadLocalVar.redirectStates().isEmpty()) {
                TransactionStateList statesList = new TransactionStateList(ThreadLocalVar.redirectStates());
                ThreadLocalVar.redirectStates().clear();

                statesList.addState(transactionState);
                transactionState = statesList.buildRedirectGroupState();
                ThreadLocalVar.removeRedirect();
            }
            DataCollector.getInstance().collect(transactionState);
        }
    }

    public static void bytesReceived(long count) {
        if (checkNullState()) {
            return;
        }

        // Counts add up across calls; for example, 100 and then 50 gives 150.
        long byteReceived = ThreadLocalVar.state().getReceivedBytes();
        ThreadLocalVar.state().receivedBytes(byteReceived + count);
    }

    public static void bytesSend(long count) {
        if (checkNullState()) {
            return;
        }

        long byteSend = ThreadLocalVar.state().getSendBytes();
        ThreadLocalVar.state().sendBytes(byteSend + count);
    }

    public static boolean connectEnded() { // 判断TCP是否连接结束
        if (checkNullState()) {
            return false;
        }

        // Returns true as soon as a TCP connect has started, even if it has not finished.
        return (ThreadLocalVar.state().getTimeRecord()
                .getTcpConnectEndTime() > 0)
                || (ThreadLocalVar.state().getTimeRecord()
                .getTcpConnectStartTime() > 0);
    }

    public static void connected(boolean connected) {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().setConnected(connected);
    }

    public static void connectedIp(String ip) {}

    public static void ip(String ip) {
        Tracer.tcpServerIp(ip);
    }

    public static void connectionReuse() {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().setConnectionReuse(true);
    }

    public static void dnsServer(String dnsServerIp) {

        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().dnsServer(dnsServerIp);
    }

    public static void dnsTime(long time) {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().pilingDnsEndTime();
        // The start time is worked out backwards from now; for example, an end of 1000 ms with a
        // time of 30 gives a start of 970.
        ThreadLocalVar.state().pilingDnsStartTime(ThreadLocalVar.state().getDnsEndTime() - time);

    }

    public static void exception(Exception e) {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().pilingResponseReadEndTime();
        // A failed request is still built and collected, with its read end marked at the point of
        // failure.
        ThreadLocalVar.state().exception(e, null);

        mayAddState();
    }

    public static boolean fetchStart(int hashCode, String library) {
        if (!checkNullState()) {
            // A matching hash means this request is already being traced, so it is not restarted
            // and false is returned.
            if (ThreadLocalVar.state().getHashCode() == hashCode) {
                return false;
            } else if (ThreadLocalVar.state().getResponseEndTime() > 0) {
                // 避免以前的状态带到现在，将其发出
                mayAddState();
            }
        }

        // Any other open builder that has no response end is discarded by this reset. One that had
        // a response end was flushed just above.
        ThreadLocalVar.resetState();
        ThreadLocalVar.state().hashCode(hashCode);
        ThreadLocalVar.state().pilingFetchStartTime();
        ThreadLocalVar.state().setHttpLibrary(library);

        return true;
    }

    public static boolean hasPackageArrived() {
        if (checkNullState()) {
            return false;
        }

        return (ThreadLocalVar.state().getFirstPackageTime() > 0);
    }

    public static boolean hasSSLHandShakeBegin() {
        if (checkNullState()) {
            return false;
        }

        return (ThreadLocalVar.state().getSslHandShakeBegin() > 0);
    }

    public static boolean hasSSLHandShakeEnd() {
        if (checkNullState()) {
            return false;
        }

        return (ThreadLocalVar.state().getSslHandShakeEnd() > 0);
    }

    public static boolean hasTcpServerIp() {

        if (Tracer.checkNullState()) {
            return false;
        }

        // An empty or null server IP counts as not set.
        if (TextUtils.isEmpty(ThreadLocalVar.state().getServerIP())) {
            return false;
        }
        return true;
    }

    // 标记 responseHeaders 已完成
    public static void headersFinished() {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().pilingResponseHeaderEndTime();
    }

    // 标记是否使用 HTTPDNS
    public static void httpDns(boolean isHttp) {
        if (checkNullState()) return;
        ThreadLocalVar.state().httpDns(isHttp);
    }

    private static void mayAddState() {
        if (ThreadLocalVar.state() != null) {
            // The state goes through addState so that pending redirect hops are merged before
            // collection. The builder is always removed, even when it was already null.
            Tracer.addState(ThreadLocalVar.state().build());
        }

        ThreadLocalVar.remove();
    }

    public static void mayTcpConnectEnd(int tempConnectFd) {
        if (checkNullState()) {
            return;
        }

        // Only the socket whose connect started the timer can end it, and only if no end has been
        // recorded after the latest start.
        if ((ThreadLocalVar.state().getConnectFd() == tempConnectFd) && (ThreadLocalVar.state()
                .getTimeRecord().getTcpConnectEndTime() < ThreadLocalVar
                .state().getTimeRecord().getTcpConnectStartTime())) {
            Tracer.tcpConnectEnd();
        }
    }

    public static boolean needAddIp() {
        if (checkNullState()) {
            return false;
        }

        // Returns true only while no IP has been recorded for the request.
        if (ThreadLocalVar.state().getIps().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public static void packageArrived() {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().pilingResponseHeaderStartTime();
    }

    public static void protocolVersion(String protocolVersion) {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().protocolVersion(protocolVersion);
    }

    public static void proxy(boolean proxy) {
        if (checkNullState()) {
            return;
        }

        // ProxyUtil turns the proxy flag into a Wi-Fi proxy value before it is stored.
        ThreadLocalVar.state().wifiProxy(ProxyUtil.getWifiProxy(proxy));
    }

    public static void readEnd() {
        if (checkNullState()) {
            return;
        }
        // A zero response end means nothing is flushed yet and the builder stays open.
        if (ThreadLocalVar.state().getResponseEndTime() == 0) {
            return;
        }

        ThreadLocalVar.state().pilingResponseReadEndTime();

        mayAddState();
    }

    public static void redirect(String redirectUrl) {
        if (checkNullState()) {
            return;
        }
        ThreadLocalVar.state().getRedirectUrls().add(redirectUrl);
    }

    public static void redirectReadEnd() {
        if (checkNullState()) {
            return;
        }

        // This is the same guard as in readEnd. A completed hop goes to the redirect list instead
        // of to the collector.
        if (ThreadLocalVar.state().getResponseEndTime() == 0) {
            return;
        }

        ThreadLocalVar.state().pilingResponseReadEndTime();

        addRedirectState();
    }

    public static void requestEnd() {
        if (checkNullState()) {
            return;
        }

        // This runs only before a response end exists: the header-start value is reset to zero and
        // the request body end is marked now.
        if (ThreadLocalVar.state().getResponseEndTime() == 0) {
            ThreadLocalVar.state().pilingResponseHeaderStartTime(0L);
            ThreadLocalVar.state().pilingRequestBodyEndTime();
        }
    }

    public static void requestHeader(String name, String value) {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().getRequestHeaders().put(name, value);
    }

    public static void requestStart() {
        if (checkNullState()) {
            return;
        }

        // The first start is kept, and later calls on the same request are ignored.
        if (ThreadLocalVar.state().getRequestStartTime() > 0) {
            return;
        }

        ThreadLocalVar.state().pilingRequestHeaderStartTime();
    }

    public static void responseEnd() {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().pilingResponseBodyEndTime();

        ThreadLocalVar.state().pilingResponseReadEndTime();
    }

    public static void responseHeader(String name, String value) {
        if (checkNullState()) {
            return;
        }

        // Headers are stored only when the agent instance exists.
        if (MamAgent.get() == null) {
            return;
        }

        ThreadLocalVar.state().getResponseHeaders().put(name, value);
    }

    public static void responseStart() {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().pilingResponseHeaderStartTime();
    }

    public static void sslHandShakeBegin() {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().pilingSecureConnectStartTime();
    }

    public static void sslHandShakeEnd() {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().pilingSecureConnectEndTime();

        // As after a TCP connect, the request-header start is reset to zero once the handshake
        // ends.
        ThreadLocalVar.state().pilingRequestHeaderStartTime(0L);
    }

    public static void status(int status) {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().statusCode(status);
    }

    public static void tcpConnectEnd() {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().pilingTcpConnectEndTime();
        ThreadLocalVar.state().pilingRequestHeaderStartTime(0L);
    }

    public static void tcpConnectStart(int tempConnectFd) {
        if (checkNullState()) {
            return;
        }

        // Marks the connection as not yet established and keeps the socket id so that
        // mayTcpConnectEnd can match it.
        connected(false);
        ThreadLocalVar.state().pilingTcpConnectStartTime();
        ThreadLocalVar.state().connectFd(tempConnectFd);
    }

    public static void tcpIp(String ip) {
        if (checkNullState()) {
            return;
        }

        // An IP already recorded for this request is skipped, so each IP appears once. The ip
        // argument must not be null.
        for (String record : ThreadLocalVar.state().getIps()) {
            if (ip.equals(record)) {
                return;
            }
        }

        ThreadLocalVar.state().ip(ip);
    }

    public static void tcpServerIp(String ip) {

        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().serverIP(ip);
    }

    public static void url(String url) {
        if (checkNullState()) {
            return;
        }

        ThreadLocalVar.state().url(url);
    }

    /**
     * This shared guard is true when the thread has no open request, either before fetchStart or
     * after the builder was removed.
     */
    public static boolean checkNullState() {

        return ThreadLocalVar.state() == null;
    }
}
