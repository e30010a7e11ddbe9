package com.netease.ad.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.netease.ad.AdManager;
import com.netease.ad.tool.DeviceInfo;

/**
 * Asks the MSA device-id SDK for the OAID, VAID and AAID, keeps them in DeviceInfo and hands them
 * to the listener. Nothing comes back on a device the SDK does not support.
 */
public class MiitHelper implements IIdentifierListener {

    private final AdManager.FactoryDeviceIdListener listener;

    public MiitHelper(AdManager.FactoryDeviceIdListener listener) {
        this.listener = listener;
    }

    public void getDeviceIds(Context context) {
        MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean supported, IdSupplier supplier) {
        if (!supported || supplier == null) {
            return;
        }
        DeviceInfo.setOaid(supplier.getOAID());
        DeviceInfo.setVaid(supplier.getVAID());
        DeviceInfo.setAaid(supplier.getAAID());
        if (listener != null) {
            listener.onGetOAID(supplier.getOAID());
            listener.onGetVAID(supplier.getVAID());
            listener.onGetAAID(supplier.getAAID());
        }
    }
}
