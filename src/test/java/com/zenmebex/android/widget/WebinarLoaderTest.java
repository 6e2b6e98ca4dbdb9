package com.zenmebex.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        server.enqueue(new MockResponse().setBody("{\"webinars\":[]}"));
        server.start();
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

        assertEquals("{\"webinars\":[]}", body.get(10, TimeUnit.SECONDS));
        RecordedRequest request = server.takeRequest();
        server.shutdown();
        assertEquals("GET", request.getMethod());
        assertEquals("v1.0", request.getHeader("Accept-Version"));
        assertEquals("application/json", request.getHeader("Accept"));
        assertEquals("application/json", request.getHeader("Content-Type"));
        Matcher m = Pattern.compile("HMAC-SHA256 Signature=([0-9a-f]{64}), Timestamp=(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ)")
                .matcher(request.getHeader("Authorization"));
        assertTrue(request.getHeader("Authorization"), m.matches());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = mac.doFinal(("GET /v1/webinars " + m.group(2) + "\n\n").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : expected) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), m.group(1));
    }
}
