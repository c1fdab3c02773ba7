/*
 * Three server-error HTTP statuses, each exposing its code as a string.
 */
package com.drarenor.mcp.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * @Desc HTTP 响应状态码
 **/
@Getter
@AllArgsConstructor
public enum ResponseStatus {

    HTTP_STATUS_500("500"),

    HTTP_STATUS_502("502"),

    HTTP_STATUS_503("503");

    /**
     * 状态码
     */
    private final String responseCode;
}
