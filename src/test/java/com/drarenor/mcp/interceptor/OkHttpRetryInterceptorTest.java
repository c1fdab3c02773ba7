/*
 * Checks the retries of the client that OkHttpConfig builds, against a MockWebServer answering
 * queued status codes in order. A 503 or 500 is retried, a 404 is returned at once, and when no
 * connection succeeds the network exception itself is thrown.
 */
package com.drarenor.mcp.interceptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.drarenor.mcp.config.OkHttpConfig;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OkHttpRetryInterceptorTest {

    private final MockWebServer server = new MockWebServer();

    // retryCount 3, retryDelayMills 100: OkHttpConfig's own values
    private final OkHttpClient client = new OkHttpConfig().myOkHttpClient();

    @AfterEach
    void stop() throws IOException {
        server.shutdown();
    }

    /**
     * Queues one reply per code; the result is the code finally handed to the caller, while
     * getRequestCount shows how many tries were made.
     */
    private int call(int... codes) throws IOException {
        for (int code : codes) {
            server.enqueue(new MockResponse().setResponseCode(code));
        }
        try (Response response = client.newCall(new Request.Builder().url(server.url("/")).build()).execute()) {
            return response.code();
        }
    }

    @Test
    void retriesUnavailableUntilSuccess() throws IOException {
        // 503, then a retry that gets 200: two requests.
        assertThat(call(503, 200)).isEqualTo(200);
        assertThat(server.getRequestCount()).isEqualTo(2);
    }

    @Test
    void givesUpAfterRetryCountRetries() throws IOException {
        // One first try plus three retries makes four requests, all answered 500; the queued 200
        // is never served, so 500 comes back.
        assertThat(call(500, 500, 500, 500, 200)).isEqualTo(500);
        assertThat(server.getRequestCount()).isEqualTo(4);
    }

    @Test
    void doesNotRetryClientError() throws IOException {
        // A single request proves a 4xx is not retried.
        assertThat(call(404, 200)).isEqualTo(404);
        assertThat(server.getRequestCount()).isEqualTo(1);
    }

    @Test
    void throwsTheCauseWhenEveryTryFails() throws IOException {
        HttpUrl url = server.url("/");
        // The URL is taken before shutdown, so every try hits a closed port and is refused.
        server.shutdown();
        assertThatThrownBy(() -> client.newCall(new Request.Builder().url(url).build()).execute())
                .isInstanceOf(ConnectException.class);
    }
}
