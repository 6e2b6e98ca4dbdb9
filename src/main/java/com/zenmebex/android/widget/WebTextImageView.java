/*
 * Shows an image fetched over HTTP as the left compound drawable of a text view. Every setImageURL
 * overload passes into the four-argument one, which tags the view with the URL, starts an
 * asynchronous request through ImageLoader and keeps the returned Call so that detaching the view
 * cancels it. The network callbacks decode the body on a background thread, then post to the main
 * looper. There the tag is checked against the URL so that a late answer for an earlier URL is
 * dropped. onImageLoadFinished sizes and installs the drawable, then runs the optional
 * onLoadFinished hook.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WebTextImageView extends AppCompatTextView {
    static final String LOG_TAG = "com.example.app.meetingsandevents.WebTextImageView";
    /**
     * Run on the main thread when a load ends, with or without a bitmap, but only if the view's
     * tag still matches that load's URL.
     */
    private Runnable onLoadFinished;
    /**
     * Holds only the latest request; setting a new URL overwrites it, so detaching cancels just
     * that one.
     */
    private Call call;

    public WebTextImageView(Context context) {
        super(context);
    }

    public WebTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebTextImageView(Context context, Drawable drawable) {
        super(context);
        // The drawable must already have bounds, because setCompoundDrawables uses them as given.
        setCompoundDrawables(drawable, null, null, null);
    }

    public void setOnLoadFinished(Runnable r) {
        onLoadFinished = r;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(call!=null) {
            ImageLoader.getInstance(getContext()).cancelRequest(call);
        }
    }

    public void setImageURL(String imageURL) {
        // A height and width of zero mean the bitmap's own size is used.
        setImageURL(imageURL, 0, 0, false);
    }

    public void setImageURL(String imageURL, boolean circular) {
        setImageURL(imageURL, 0, 0, circular);
    }

    public void setImageURL(String imageURL, int height, int width) {
        setImageURL(imageURL, height, width, false);
    }

    public void setImageURL(final String url, final int height, final int width, final boolean circular) {
        // The tag records the newest URL; both callbacks compare against it before touching the
        // view.
        setTag(url);
        call = ImageLoader.getInstance(getContext()).asyncRequest(url,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(LOG_TAG, "Unexpected response " + e.getMessage());
                        // A canceled call, for example one canceled on detach, produces no update
                        // on the view.
                        if(!call.isCanceled())
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (url.equals(getTag()))
                                    onImageLoadFinished(null, height, width, circular);
                            });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!response.isSuccessful()) {
                            Log.e(LOG_TAG, "Unexpected response " + response.code());
                        }
                        // Reading and decoding happen here, off the main thread, so only the
                        // finished bitmap is posted across.
                        InputStream inputStream = response.body().byteStream();
                        final Bitmap bitmap = UI.decodeStream(inputStream, null);
                        if(inputStream!=null)
                            inputStream.close();
                        Runnable runnable = () -> {
                            if (getTag() == null || !getTag().toString().equals(url))
                                return;

                            onImageLoadFinished(bitmap, height, width, circular);
                        };
                        // View changes must happen on the main thread, because OkHttp calls this
                        // method on one of its own threads.
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }
                }
        );
    }

    private void onImageLoadFinished(Bitmap bitmap, int height, int width, boolean circular) {
        if (bitmap != null) {
            // Example: a 120x80 bitmap with height and width 0 gets bounds 0,0,120,80.
            if (height <= 0)
                height = bitmap.getHeight();

            if (width <= 0)
                width = bitmap.getWidth();

            RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            d.setBounds(0, 0, width, height);
            d.setCircular(circular);
            // When the bitmap is null, this step is skipped and any earlier drawable stays.
            setCompoundDrawables(d, null, null, null);
        }
        if(onLoadFinished != null)
            onLoadFinished.run();
    }
}
