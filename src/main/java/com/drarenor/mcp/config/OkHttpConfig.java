/*
 * Builds the application's shared OkHttp client from ok.http.* properties. The client applies
 * connect, read and write timeouts in seconds, and wraps each call in a retry interceptor given a
 * count and a delay in milliseconds.
 */
package com.drarenor.mcp.config;

import com.drarenor.mcp.interceptor.OkHttpRetryInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @Description OkHttp配置类
 */
@Configuration
public class OkHttpConfig {

    @Value("${ok.http.connect-timeout}")
    private Integer connectTimeout = 30;

    @Value("${ok.http.read-timeout}")
    private Integer readTimeout = 30;

    @Value("${ok.http.write-timeout}")
    private Integer writeTimeout = 30;

    @Value("${ok.http.max-idle-connections}")
    private Integer maxIdleConnections = 200;

    @Value("${ok.http.keep-alive-duration}")
    private Integer keepAliveDuration = 300;

    @Value("${ok.http.retry.count}")
    private Integer retryCount = 3;

    @Value("${ok.http.retry-delay-mills}")
    private Integer retryDelayMills = 100;

    /**
     * 定义带超时与重试拦截器的okHttpClient
     */
    @Bean
    public OkHttpClient myOkHttpClient() {
        // addInterceptor registers an application interceptor, which runs once per call, outside
        // OkHttp's internal handling, including the connection-failure retries enabled here.
        return new OkHttpClient().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new OkHttpRetryInterceptor(retryCount, retryDelayMills))
                .build();
    }
}
