package com.netease.loginapi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtils;
import com.netease.loginapi.util.SdkUtils;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Singleton: the constructor is private, so use INSTANCE.
 */
public class DeviceInfoUploader {

    public static final String TAG = "LH_DeviceInfo";

    public static DeviceInfoUploader INSTANCE = new DeviceInfoUploader();

    private DeviceInfoUploader() {}

    /**
     * 上传设备信息（异步流程）
     */
    public void upload(final Context c, final String rtid) {
        // Nothing happens without a context, a valid stored id, and an rtid of exactly 32
        // characters.
        if (c != null && SdkUtils.validateId(NEConfig.getId())) {
            if (!TextUtils.isEmpty(rtid) && rtid.length() == 32) {
                Info info = new Info(c, rtid);
                // Upload starts only from this callback. If the context or device JSON is missing,
                // request never calls back and nothing is sent.
                info.request(new Info.InfoCallback() {
                    @Override
                    public void onComplete(Info info) {
                        // Sent as a GET with info as the parameter object. The body is read as a
                        // string and only logged, as are errors.
                        Trace.p(DeviceInfoUploader.class, "提交的设备信息：%s", info);

                        URSHttp.async(
                                new AsyncHttpComms.AsyncCommsCallback() {
                                    @Override
                                    public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int tag, Object arg) {
                                        Trace.p(DeviceInfoUploader.class, "Error:%s", e);
                                    }

                                    @Override
                                    public void onSuccess(Object response, URSHttp.AsyncCommsBuilder builder, int tag, Object arg) {
                                        Trace.p(DeviceInfoUploader.class, "Response:%s", response);
                                    }

                                }).setResponseReader(new BodyStringReader())
                                .parallel()
                                .want(String.class)
                                .request(HttpMethod.GET, "https://fl.reg.login.example/urs/__utm.gif", info);
                    }
                });

                // Runs as soon as request returns. With location permission, the upload happens
                // later, from the location callback.
                Trace.p(getClass(), "Do DeviceInfo Upload:%s", rtid);
            }
        }
    }

    /**
     * Reads the body as UTF-8 text. findBizError always returns null, so any body that reads
     * without error reaches onSuccess.
     */
    static class BodyStringReader implements ResponseReader {

        private BodyStringReader() {}

        @Override
        public Object findBizError(HttpResponse resp) throws URSException {
            return null;
        }

        @Override
        public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse resp) throws URSException {
            try {
                return resp.getResponseAsString("utf-8");
            } catch (IOException e)  {
                // An IO failure while reading is rethrown wrapped as URSException.
                throw URSException.from(e);
            }
        }
    }

    /**
     * Holds the request parameters plus the transient device JSON and context used to build them.
     */
    static class Info implements Reserved, Parameterizable {

        private String utid;
        private String rtid;
        private String time;
        // 字段名即请求参数名
        private String di;
        private String src = "SDK";

        private transient JSONObject mDeviceInfoJson;
        private transient Context c;

        public Info(Context c, String rtid) {
            mDeviceInfoJson = new JSONObject();
            this.c = c;
            // Without a context or stored id, only src is set and the JSON stays empty.
            if (this.c != null && !TextUtils.isEmpty(NEConfig.getId())) {
                utid = NEConfig.getId();
                this.rtid = rtid;
                // Wall-clock milliseconds as a decimal string.
                time = "" + System.currentTimeMillis();
                mDeviceInfoJson = initDeviceInfo(c);
            }
        }

        /**
         * Returns an empty string when the package lookup fails.
         */
        private String getProductVersionName(final Context c) {
            String mVersionName = "";
            try {
                mVersionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return mVersionName;
        }

        /**
         * Any exception while gathering returns null, which makes request do nothing.
         */
        private JSONObject initDeviceInfo(final Context c) {
            JSONObject deviceJSON = new JSONObject();
            try {
                deviceJSON.put("sn", "android");
                deviceJSON.put("sv", android.os.Build.VERSION.SDK_INT);
                deviceJSON.put("dn", DeviceUtils.getDeviceName(c));
                deviceJSON.put("md", android.os.Build.MODEL);
                deviceJSON.put("rs", DeviceUtils.getResolution(c));
                deviceJSON.put("ca", DeviceUtils.getCarrier(c));
                deviceJSON.put("nw", DeviceUtils.getNetworkType(c));
                deviceJSON.put("im", DeviceUtils.getImei(c));
                // Start empty; request overwrites them with coordinates only when a location fix
                // arrives.
                deviceJSON.put("la", "");
                deviceJSON.put("lo", "");
                deviceJSON.put("mac", DeviceUtils.getMacAddress(c));
                deviceJSON.put("is", DeviceUtils.isRooted());
                deviceJSON.put("uid", DeviceUtils.getUniqueId(c));
                deviceJSON.put("idcf",DeviceUtils.getUniqueId(c));
                deviceJSON.put("aid", DeviceUtils.getAndroidId(c));
                deviceJSON.put("pdt", NEConfig.getProduct());
                deviceJSON.put("pv", getProductVersionName(c));
                deviceJSON.put("yv", NEConfig.SDK_VERSION);
            } catch (Exception e) {
                deviceJSON = null;
                return deviceJSON;
            }
            return deviceJSON;
        }

        /**
         * Strips the JSON with delHiddenStr, URL-encodes it as UTF-8 into di, then hands this
         * object to the callback.
         */
        private void onLocationStateComplete(InfoCallback callback) {
            try {
                // Java always supports UTF-8. If the catch ever ran, di would stay unset and the
                // callback would still run.
                di = URLEncoder.encode(Commons.delHiddenStr(mDeviceInfoJson.toString()), "utf-8");
            } catch (UnsupportedEncodingException e) {

            }
            callback.onComplete(this);
        }

        @Override
        public boolean addNullValue() {
            return true;
        }

        /**
         * With permission, asks for one network-provider fix and completes on a fix or when the
         * provider is disabled. Without permission, it completes at once.
         */
        @SuppressLint("MissingPermission")
        public void request(final InfoCallback aCallback) {
            if (c != null && mDeviceInfoJson != null) {
                if (DeviceUtils.hasPermissions(c, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                    try {
                        final LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
                        if (locationManager != null) {
                            // A null looper delivers the callbacks on the calling thread's Looper.
                            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    Trace.p(DeviceInfoUploader.class, "onLocationChanged");
                                    // A null fix still completes, leaving la and lo as empty
                                    // strings.
                                    if (location != null) {
                                        try {
                                            mDeviceInfoJson.put("la", location.getLatitude());
                                            mDeviceInfoJson.put("lo", location.getLongitude());
                                        } catch (Exception e) {

                                        }
                                    }

                                    onLocationStateComplete(aCallback);
                                }

                                @Override
                                public void onProviderDisabled(String provider) {
                                    Trace.p(DeviceInfoUploader.class, "onProviderDisabled");
                                    onLocationStateComplete(aCallback);
                                }

                                // Enable and status changes only log; completion waits for a fix
                                // or a disable.
                                @Override
                                public void onProviderEnabled(String provider) {
                                    Trace.p(DeviceInfoUploader.class, "onProviderEnabled");
                                }

                                @Override
                                public void onStatusChanged(String provider, int status, Bundle extras) {
                                    Trace.p(DeviceInfoUploader.class, "onStatusChanged:%s", status);
                                }
                            }, null);
                        }
                    } catch (Exception e) {
                        // Any setup failure still completes without location, so the upload goes
                        // ahead.
                        Trace.p(DeviceInfoUploader.class, "Error:%s", e);
                        onLocationStateComplete(aCallback);
                    }

                } else {
                    onLocationStateComplete(aCallback);
                }
            }
        }

        @Override
        public String toString() {
            return mDeviceInfoJson.toString();
        }

        public interface InfoCallback {
            void onComplete(Info info);
        }
    }
}
