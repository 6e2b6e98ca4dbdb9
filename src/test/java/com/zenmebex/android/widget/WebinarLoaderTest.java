/*
 * Checks that WebinarLoader sends a GET with version, JSON and HMAC-SHA256 authorization headers
 * and hands the response to the caller's callback. The test blocks on a future the callback
 * completes, then rebuilds the signature from the header's timestamp.
 */
package com.zenmebex.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebinarLoaderTest {

    @Test
    public void sendsSignedJsonRequestAndHandsOnTheResponse() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("[]"));
        // Completed from OkHttp's callback thread; a failure surfaces from get as an exception.
        CompletableFuture<String> body = new CompletableFuture<>();

        WebinarLoader.getInstance(RuntimeEnvironment.getApplication())
                .asyncRequest(server.url("/v1/webinars?page=2").toString(), "secret", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        body.completeExceptionally(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        body.complete(response.body().string());
                    }
                });

        assertEquals("[]", body.get(10, TimeUnit.SECONDS));
        RecordedRequest request = server.takeRequest();
        server.shutdown();
        assertEquals("v1.0", request.getHeader("Accept-Version"));
        assertEquals("application/json", request.getHeader("Accept"));
        assertEquals("application/json", request.getHeader("Content-Type"));
        // Splitting on either marker yields three parts: the scheme with its trailing space, the
        // hex signature, and the timestamp.
        String[] parts = request.getHeader("Authorization").split("Signature=|, Timestamp=");
        assertEquals("HMAC-SHA256 ", parts[0]);
        // The timestamp must be in the UTC second-precision server layout ending in Z.
        assertTrue(parts[2].matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(), "HmacSHA256"));
        // Signed text is the method, the path without its ?page=2 query, the timestamp, then two
        // newlines, keyed by the secret passed to asyncRequest.
        byte[] expected = mac.doFinal(("GET /v1/webinars " + parts[2] + "\n\n").getBytes());
        // The expected value is 64 lowercase hex digits, zero-padded.
        assertEquals(String.format("%064x", new BigInteger(1, expected)), parts[1]);
    }
}
