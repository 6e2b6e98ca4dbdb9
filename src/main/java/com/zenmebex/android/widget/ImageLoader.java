/*
 * Starts asynchronous HTTP GETs through one shared OkHttp client held by a lazily created single
 * instance; callers keep the returned Call to cancel it later.
 */
package com.zenmebex.android.widget;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ImageLoader {

    private static ImageLoader instance = null;
    private OkHttpClient client = new OkHttpClient();

    /**
     * The context argument is not read.
     */
    public static ImageLoader getInstance(Context ignored) {

        if(instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public Call asyncRequest(String url, Callback callback) {

        Call call = client.newCall(new Request.Builder().url(url).build());
        // The callback runs on an OkHttp background thread.
        call.enqueue(callback);
        return call;
    }

    public void cancelRequest(Call call) {
        call.cancel();
    }
}
