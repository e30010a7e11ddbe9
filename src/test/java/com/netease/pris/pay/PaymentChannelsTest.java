package com.netease.pris.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.easy.pay.base.PaymentError;
import com.netease.pris.util.EnctryUtil;
import com.netease.service.mblog.base.MBlogToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Core app job 44: a recharge page's pay request ("web:dopayfor...?data=" + the order, DES-encrypted, Base64 and
 * URL-encoded) goes through PayHelper to its channel, which hands the decrypted order back for submitting; the
 * submitted order reaches the payment SDK stand-in, which answers unpaid, and the failure comes back with the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest {
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    private final OnPaymentCallback callback = new OnPaymentCallback() {
        @Override
        public void onPrepared(int type) {
            results.add(type + " prepared");
        }

        @Override
        public void onSubmitted(int type, String order) {
            results.add(type + " submitted " + order);
            PayHelper.submitOrder(type, order); // as the recharge page does
        }

        @Override
        public void onSucceeded(int type) {
            results.add(type + " paid");
        }

        @Override
        public void onFailed(int type, int source, PaymentError error) {
            results.add(type + " failed " + source + " " + error.extraToString);
        }
    };

    @After
    public void tearDown() {
        PayHelper.destroy();
    }

    @Test
    public void alipayAndWechatOrdersAreSubmittedAndStayUnpaid() throws Exception {
        PayHelper.pay(page, 1, callback, "web:dopayforalipay?data=" + encrypted("order=A-1001&total=6.00"));
        PayHelper.pay(page, 2, callback, "web:dopayforweixin?data=" + encrypted("prepayid=W-2002"));
        PayHelper.pay(page, 2, callback, "web:dopayforweixin?other=1"); // no order data: nothing starts

        assertEquals(java.util.Arrays.asList(
                "1 submitted order=A-1001&total=6.00", "1 failed 1 order=A-1001&total=6.00",
                "2 submitted prepayid=W-2002", "2 failed 1 prepayid=W-2002"), results);
        assertTrue(PayHelper.submitOrder(1, "order=A-1002")); // the channel stays ready for the page's retry
    }

    private static String encrypted(String order) throws Exception {
        byte[] des = EnctryUtil.encryptDes(order, "UTF-8", MBlogToken.getDesEncryptKey());
        return URLEncoder.encode(Base64.encodeToString(des, Base64.NO_WRAP), "UTF-8");
    }
}
