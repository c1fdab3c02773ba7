/*
 * Holds identity-service settings injected from the iam.url, iam.appToken and iam.filterUrls
 * properties. It also holds a per-thread header map, an error message and an OkHttpClient passed
 * in through the constructor.
 */
package com.drarenor.mcp.interceptor;

import java.util.Map;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class UserLoginInterceptor {


    private final static Logger log = LoggerFactory.getLogger(UserLoginInterceptor.class);

    @Value("${iam.url}")
    private String iamUrl;

    @Value("${iam.appToken}")
    private String appToken;

    @Value("${iam.filterUrls}")
    private String filterUrls;


    /**
     * ThreadLocal gives each thread its own header map.
     */
    private static final ThreadLocal<Map<String, String>> HEADER_HOLDER = new ThreadLocal<>();

    private String ERR_MESSAGE = "用戶token失效，请重新登录或联系客服专员";

    private final OkHttpClient okHttpClient;

    public UserLoginInterceptor(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
}
