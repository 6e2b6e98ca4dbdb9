package com.zenmebex.android.widget;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ImageLoader {

    private static ImageLoader instance = null;
    private OkHttpClient client;

    public ImageLoader(Context ignored) {
        client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Lazily creates one shared instance; the context passed on later calls is not used.
     */
    public static ImageLoader getInstance(Context context) {

        if(instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public Call asyncRequest(String url, Callback callback) {

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = client.newCall(request);
        // Returns at once; the callback runs on an OkHttp worker thread.
        call.enqueue(callback);

        return call;
    }

    public void cancelRequest(Call call) {
        call.cancel();
    }
}
