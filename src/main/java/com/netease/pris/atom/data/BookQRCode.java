/*
 * Serializable holder for a book's QR code string, read from data.qrCode; a null object or a
 * missing data object leaves it null.
 */
package com.netease.pris.atom.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BookQRCode implements Serializable{
    private String qrCode;

    public BookQRCode(final JSONObject jsonObject){
        if(jsonObject != null){
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if(dataObject != null){
                qrCode = dataObject.optString("qrCode");
            }
        }
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

}
