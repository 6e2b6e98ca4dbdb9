/*
 * Sends signed GET requests to a JSON API through one shared OkHttpClient with a 10-second connect
 * timeout and a 30-second read timeout. asyncRequest signs the URL with authorizationHeader, sets
 * the version, content and Authorization headers, and queues the call. The callback then runs on
 * an OkHttp thread, and the returned Call can be used to cancel the request. The signature is an
 * HMAC-SHA256 over the text "GET", then the URL path and a timestamp, then two newlines, computed
 * with the caller's key.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.net.Uri;

import com.zenmebex.android.util.CryptoUtils;
import com.zenmebex.android.util.DateFormats;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WebinarLoader {

    public static final String LOG_TAG = "com.example.app.meetingsandevents.WebinarLoader";

    /**
     * Created on the first getInstance call; later calls return it and ignore their Context.
     */
    private static WebinarLoader instance = null;
    private OkHttpClient client;

    public WebinarLoader(Context ignored) {
        client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static WebinarLoader getInstance(Context context) {

        if(instance == null) {
            instance = new WebinarLoader(context);
        }
        return instance;
    }

    public Call asyncRequest(String url, String key, Callback callback) {

        String authorization = authorizationHeader(url, key);

        Request request = new Request.Builder()
                .header("Accept-Version", "v1.0")
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", authorization)
                .url(url)
                .build();

        Call call = client.newCall(request);
        // Returns at once; the result arrives later through the callback.
        call.enqueue(callback);

        return call;
    }

    String authorizationHeader(String url, String key) {

        Uri uri = Uri.parse(url);
        String resource = uri.getPath();
        String timeStampHeader = DateFormats.getServerFormat().format(new Date());

        // The same timestamp string goes into both the signed text and the header, so the receiver
        // can rebuild the signed text.
        String signatureData = String.format("GET %s %s\n\n", resource, timeStampHeader);
        String signatureString = "";
        try {
            signatureString = CryptoUtils.hmacSha256(signatureData, key);
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch(InvalidKeyException e) {
            e.printStackTrace();
        }
        return String.format("HMAC-SHA256 Signature=%s, Timestamp=%s", signatureString, timeStampHeader);
    }

}
