// Stand-in for the Easy Pay SDK's payment error (channel code, message, extra data).
package com.easy.pay.base;

public class PaymentError {

    public int code;
    public String msg;
    public String extraToString;

    public PaymentError(int code, String msg, String extraToString) {
        this.code = code;
        this.msg = msg;
        this.extraToString = extraToString;
    }
}
