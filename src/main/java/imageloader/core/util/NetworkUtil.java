package imageloader.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * Determines whether the network is available
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean bIsNetWorkAvailable = false;
		try {
			// With no active network, the null info throws inside the try, so the result stays
			// false.
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			bIsNetWorkAvailable = info.isAvailable();
		} catch (Exception e) {
		}
		return bIsNetWorkAvailable;
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean bIsNetWorkConnected = false;
		// Checked first so a missing active network short-circuits to false. Network type 0
		// and Wi-Fi are then checked, and CONNECTING counts as connected.
		if(isNetworkAvailable(ctx)){
			if (connectivity.getNetworkInfo(0) != null) {
				NetworkInfo.State mobile = connectivity.getNetworkInfo(0).getState();
				if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
					bIsNetWorkConnected = true;
				}
			}
			if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
				NetworkInfo.State wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
					bIsNetWorkConnected = true;
				}
			}
		}
		return bIsNetWorkConnected;
	}
}
