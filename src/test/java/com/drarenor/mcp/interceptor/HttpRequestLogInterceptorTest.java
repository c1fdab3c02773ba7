/*
 * Posts "ping" through a RestTemplate carrying HttpRequestLogInterceptor to a MockWebServer. The
 * test checks that the caller still receives the body and that the log shows path, method, request
 * body, status and response body.
 */
package com.drarenor.mcp.interceptor;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@ExtendWith(OutputCaptureExtension.class)
class HttpRequestLogInterceptorTest {

    @Test
    void logsRequestAndResponseAndKeepsTheBody(CapturedOutput output) throws IOException {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("pong"));
            // The buffering factory keeps the response body in memory, so the interceptor can read
            // it for the log and the caller can still read "pong".
            RestTemplate restTemplate = new RestTemplate(new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory()));
            restTemplate.setInterceptors(List.of(new HttpRequestLogInterceptor()));

            assertThat(restTemplate.postForObject(server.url("/ping").uri(), "ping", String.class)).isEqualTo("pong");
            assertThat(output).contains("/ping,Method:POST", "Request Body:ping", "Status Code:200 OK,Response Body:pong");
        }
    }
}
