// Stand-in for the sign-in SDK's background task base (an AsyncTask).
package com.netease.loginapi.util;

import android.os.AsyncTask;

public abstract class BackgroundTask<P, G, R> extends AsyncTask<P, G, R> {
}
