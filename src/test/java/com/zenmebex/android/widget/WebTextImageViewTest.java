/*
 * Runs WebTextImageView against a local mock HTTP server under Robolectric. Each test sets image
 * URLs and pumps the main looper through idle until the load-finished counter reaches a target. It
 * then checks the left compound drawable's bounds and shape, the counter and the logged errors.
 */
package com.zenmebex.android.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTextImageViewTest {
    private final MockWebServer server = new MockWebServer();
    private WebTextImageView view;
    private int finished;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new WebTextImageView(activity);
        activity.setContentView(view);
        view.setOnLoadFinished(() -> finished++);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Encodes a blank bitmap as PNG so decoded sizes are known: png(20, 10) yields a 20 by 10
     * image.
     */
    private static Buffer png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Buffer().write(out.toByteArray());
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Runs queued main-looper tasks every 10 ms, letting network threads progress between passes,
     * until finished reaches untilFinished or millis elapse; a timeout returns silently and the
     * assertions then fail.
     */
    private void idle(long millis, int untilFinished) throws InterruptedException {
        for(long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && finished < untilFinished; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private RoundedBitmapDrawable left() {
        // Index 0 of the compound drawables is the left one.
        return (RoundedBitmapDrawable) view.getCompoundDrawables()[0];
    }

    @Test
    public void showsImageAtOwnOrGivenSize() throws Exception {
        server.enqueue(new MockResponse().setBody(png(20, 10)));
        server.enqueue(new MockResponse().setBody(png(20, 10)));

        view.setImageURL(url("/a.png"), true);
        idle(10000, 1);
        // No size given: bounds match the PNG's own 20 by 10, and true makes it circular.
        assertEquals(new Rect(0, 0, 20, 10), left().getBounds());
        assertTrue(left().isCircular());

        view.setImageURL(url("/b.png"), 30, 40);
        idle(10000, 2);
        // Arguments 30, 40 give bounds 40 wide and 30 high.
        assertEquals(new Rect(0, 0, 40, 30), left().getBounds());
    }

    @Test
    public void failedLoadIsLoggedAndLeavesTheDrawable() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        view.setImageURL(url("/a.png"));
        idle(10000, 1);
        // A 404 still fires the finished callback but sets no drawable.
        assertEquals(1, finished);
        assertNull(left());
        assertEquals("Unexpected response 404", ShadowLog.getLogsForTag(WebTextImageView.LOG_TAG).get(0).msg);
        // With the server down, the next load fails to connect, and that failure must be counted
        // too.
        server.shutdown();
        view.setImageURL(url("/b.png"));
        idle(10000, 2);
        assertEquals(2, finished);
    }

    @Test
    public void onlyTheLatestUrlIsShown() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Width tells which response was shown: 20 for /first, 30 otherwise, each delayed
                // by its delay parameter.
                return new MockResponse().setBody(png(request.getPath().startsWith("/first") ? 20 : 30, 10))
                        .setBodyDelay(Long.parseLong(request.getRequestUrl().queryParameter("delay")), TimeUnit.MILLISECONDS);
            }
        });
        // Both arrival orders are tried, so the later-set URL must win either way.
        for(String[] delays : new String[][] {{"500", "0"}, {"0", "500"}}) {
            finished = 0;
            view.setImageURL(url("/first?delay=" + delays[0]));
            view.setImageURL(url("/second?delay=" + delays[1]));
            idle(10000, 1);
            // Another second, past the 500 ms delay, lets a superseded response arrive; it must
            // not fire finished.
            idle(1000, 2);
            assertEquals(1, finished);
            assertEquals(30, left().getBounds().width());
        }
    }

    @Test
    public void detachingCancelsTheRequest() throws Exception {
        server.enqueue(new MockResponse().setBody(png(20, 10)).setHeadersDelay(500, TimeUnit.MILLISECONDS));
        view.setImageURL(url("/a.png"));
        // Blocks until the request reaches the server, so removal happens during the 500 ms header
        // delay.
        server.takeRequest();
        ((ViewGroup) view.getParent()).removeView(view);
        // Idling 1.5 s outlasts that delay, so a late response would show here.
        idle(1500, 1);
        assertEquals(0, finished);
        assertNull(left());
    }
}
