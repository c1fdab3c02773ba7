/*
 * Logs outgoing calls made through a Spring HTTP client. intercept logs the URI, method, headers
 * and body, passes the request to the execution chain, then logs the status code and body text. It
 * returns the same response object it received. As a @Component it is available as a bean for
 * registration on a client.
 */
package com.drarenor.mcp.interceptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;

@Component
public class HttpRequestLogInterceptor implements ClientHttpRequestInterceptor {

    private static final Logger log = LoggerFactory.getLogger(HttpRequestLogInterceptor.class);

    @NotNull
    @Override
    public ClientHttpResponse intercept(@NotNull HttpRequest request, @NotNull byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // 请求输出
        requestLog(request, body);
        // 执行request
        ClientHttpResponse response = execution.execute(request, body);
        // 响应结果输出
        responseLog(response);
        return response;
    }

    /**
     * request请求打印日志
     *
     * @param request HttpRequest
     * @param body    body
     */
    private void requestLog(HttpRequest request, byte[] body) {
        // The raw body bytes are decoded as UTF-8 only for the log line; an empty body logs as an
        // empty string.
        log.info("Uri:{},Method:{},Headers:{},Request Body:{}", request.getURI(), request.getMethod(), request.getHeaders(), new String(body, StandardCharsets.UTF_8));

    }

    /**
     * response结束打印日志
     *
     * @param response
     */
    private void responseLog(ClientHttpResponse response) throws IOException {
        // The whole response body stream is read into one UTF-8 string for the log.
        log.info("Status Code:{},Response Body:{}", response.getStatusCode(), IOUtils.toString(response.getBody(), StandardCharsets.UTF_8));
    }
}
