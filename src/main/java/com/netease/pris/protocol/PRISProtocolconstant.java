/*
 * Holds the server and web page addresses the protocol code builds on, each picked once at class
 * load between test and production forms by Util.isDebugSwitchOne(). The fields are mutable
 * statics: setServerUrl later swaps both base servers, while derived aliases keep the values they
 * copied at load.
 */
package com.netease.pris.protocol;

import com.netease.pris.util.Util;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;

public class PRISProtocolconstant {

    public static final ProtocolVersion protocolHttp10 = HttpVersion.HTTP_1_0;

    public static final ProtocolVersion protocolHttp11 = HttpVersion.HTTP_1_1;

    /**
     * In debug builds the test address goes through Util.testServerUrl, while production uses the
     * fixed address.
     */
    public static String easyreadUrl = Util.isDebugSwitchOne() ? Util.testServerUrl("http://test.api.example")
            : "http://api.example";

    public static String easyreadSecureUrl = Util.isDebugSwitchOne() ? Util.testServerUrl("http://test.api.example")
            : "https://api.example";

    /**
     * The same two servers under the names other callers use; setServerUrl keeps them in step.
     */
    public static String SERVER_URL = easyreadUrl;

    public static String SECURE_BASE_URL = easyreadSecureUrl;

    public static final ProtocolVersion HTTP_VERSION = protocolHttp11;

    /**
     * A base address sent by the server (getServiceUrl.atom) replaces both servers; the secure one
     * is its https form.
     */
    public static void setServerUrl(String url) {
        easyreadUrl = SERVER_URL = url;
        easyreadSecureUrl = SECURE_BASE_URL = url.replace("http://", "https://");
    }

    public static String yueduUrl = Util.isDebugSwitchOne() ? "http://test4.site.example"
            : "http://site.example";

    /**
     * In debug the test host goes through testServerUrl before the path and query are added.
     */
    public static String dailySignUrl = Util.isDebugSwitchOne() ? Util.testServerUrl("http://testm.site.example") + "/dailysign.do?platform=1&internal=true"
            : "https://m.site.example/dailysign.do?platform=1&internal=true";

    public static String feedbackUrl  = Util.isDebugSwitchOne() ? "http://testm.site.example/feedback.do?internal=true"
            : "https://m.site.example/feedback.do?internal=true";

    public static String hongbaoUrl = Util.isDebugSwitchOne() ? "http://testm.site.example/grant/hongbao.do?internal=true&platform=1"
            : "https://m.site.example/grant/hongbao.do?internal=true&platform=1";

    public static String exchangeUrl = Util.isDebugSwitchOne() ? "http://testm.site.example/grant/exchange.do?internal=true&platform=1"
            : "https://m.site.example/grant/exchange.do?internal=true&platform=1";

    /**
     * %1$s is the format slot buildShareUrl fills with the source id.
     */
    public static String shareSourceUrl = Util.isDebugSwitchOne() ? "http://testm.site.example/together/share/source/%1$s.do?type=1&utm_campaign=sharepresent&utm_source=sns&utm_medium=o"
            : "https://m.site.example/together/share/source/%1$s.do?type=1&utm_campaign=sharepresent&utm_source=sns&utm_medium=o";

    /**
     * Ends in "/" so buildSourceUrl can append an id directly.
     */
    public static String sourceUrl = Util.isDebugSwitchOne() ? "http://testm.site.example/source/"
            : "http://site.example/source/";

    /**
     * These aliases copy the value at class load; reassigning dailySignUrl, hongbaoUrl or
     * exchangeUrl later does not change them.
     */
    public static String PRIS_YUEDU_GO_CHECKIN = dailySignUrl;

    public static String PRIS_YUEDU_RED_PACKET = hongbaoUrl;

    public static String PRIS_YUEDU_RED_PACKET_EXCHANGE = exchangeUrl;
}
