/*
 * Carries a Parcelable between the push components as a broadcast limited to this app's own
 * package, under the "unity_push_data" extra, and reads it back on the receiving side. A
 * BadParcelableException during sending is printed and the broadcast is skipped.
 */
package com.netease.push.core.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcelable;

import com.netease.push.core.entity.UnityPushMsg;

public class TransmitDataManager {

    public static void sendData(Context context, String action, Parcelable parcel) {
        try {
            Intent intent = new Intent(action);
            intent.putExtra("unity_push_data", parcel);
            // Setting the package keeps the broadcast from reaching receivers in other apps.
            intent.setPackage(context.getApplicationContext().getPackageName());

            /**
             * 指定Extras的类加载器
             */
            intent.setExtrasClassLoader(UnityPushMsg.class.getClassLoader());
            context.sendBroadcast(intent);
        } catch (BadParcelableException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller chooses T, and no type check happens here, so a wrong T only fails when the
     * caller uses the result.
     */
    public static <T extends Parcelable> T extractData(Intent intent) {
        return intent.getParcelableExtra("unity_push_data");
    }

}
