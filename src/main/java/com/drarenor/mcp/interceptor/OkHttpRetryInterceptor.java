/*
 * Reissues an OkHttp request when the reply status is in RETRY_HTTP_CODE, or when no reply
 * arrives, waiting retryDelayMills between attempts. intercept starts a recursive retry at attempt
 * 0. Each level either returns a response, recurses with the attempt number plus one, or rethrows.
 * An interrupt during a wait stops retrying and surfaces as an InterruptedIOException. The limit
 * and the delay come from the two-argument constructor.
 */
package com.drarenor.mcp.interceptor;

import com.drarenor.mcp.entity.ResponseStatus;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OkHttpRetryInterceptor implements Interceptor {

    private final static Logger log = LoggerFactory.getLogger(OkHttpRetryInterceptor.class);


    /**
     * 重试次数
     */
    private Integer retryCount;

    /**
     * 请求间隔
     */
    private Integer retryDelayMills;

    /**
     * 需要重试的状态码
     */
    public static final List<String> RETRY_HTTP_CODE = Collections.unmodifiableList(Arrays.asList(ResponseStatus.HTTP_STATUS_500.getResponseCode(), ResponseStatus.HTTP_STATUS_502.getResponseCode(), ResponseStatus.HTTP_STATUS_503.getResponseCode()));

    @Override
    public Response intercept(Chain chain) throws IOException {
        return retry(chain, 0);
    }

    /**
     * 重发请求
     *
     * @param chain
     * @param retryNums
     * @return
     */
    private Response retry(Chain chain, int retryNums) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            log.info("OkHttp第{}次调用接口{}，详细请求:{}", retryNums, request.url(), request.toString());
            response = chain.proceed(request);
            // 判断状态码是否需要重发,需要重发并且未超过重发次数，等待指定时间后重试
            if (RETRY_HTTP_CODE.contains(String.valueOf(response.code())) && retryCount > retryNums) {
                // 重发前关闭本次响应, 否则下一次请求无法发出
                response.close();
                // With retryCount 2 and a status that keeps failing, attempts 0, 1 and 2 run; at
                // attempt 2 the check 2 > 2 fails, so the third response is returned as is.
                TimeUnit.MILLISECONDS.sleep(retryDelayMills);
                return retry(chain, (retryNums + 1));
            } else {
                return response;
            }
        } catch (InterruptedException e) {
            // 等待时被中断: 恢复中断标记, 不再重试
            Thread.currentThread().interrupt();
            // Wrapping the interrupt in InterruptedIOException keeps within the IOException that
            // intercept declares.
            throw new InterruptedIOException(e.getMessage());
        } catch (Exception e) {
            // 本次调用失败(未拿到响应)，且未超过重试次数，直接重试; 否则抛出原因
            // (response 非空时异常来自后面的重试, 已重试过)
            if (response == null && retryNums < retryCount) {
                try {
                    TimeUnit.MILLISECONDS.sleep(retryDelayMills);
                } catch (InterruptedException ex) {
                    log.error("请求接口{}失败，原因{}", request.url(), ex.getMessage());
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException(ex.getMessage());
                }
                return retry(chain, (retryNums + 1));
            } else {
                throw e;
            }
        }

    }

    public OkHttpRetryInterceptor() {
    }

    /**
     * retryCount is the number of extra attempts after the first, so a call is tried at most
     * retryCount + 1 times; retryDelayMills is the pause in milliseconds before each retry.
     */
    public OkHttpRetryInterceptor(final Integer retryCount, final Integer retryDelayMills) {
        this.retryCount = retryCount;
        this.retryDelayMills = retryDelayMills;
    }

}
