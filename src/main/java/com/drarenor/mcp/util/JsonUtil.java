/*
 * Static JSON conversions over one shared default Jackson ObjectMapper: object to text, text to a
 * generic map, and text to a given class.
 */
package com.drarenor.mcp.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description JSON工具类, 转换失败时记录日志并返回null
 */
public class JsonUtil {

    private final static Logger log = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * ObjectMapper is thread-safe once configured, so one static instance serves all callers.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private JsonUtil() {
    }

    /**
     * 对象转JSON字符串
     */
    public static String getJsonString(Object object) {
        try {
            // A null object is written as the text "null" rather than failing.
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            // Only the exception message is logged, not its stack trace.
            log.error("对象转JSON出错，原因:{}", e.getMessage());
            return null;
        }
    }

    /**
     * JSON字符串转Map
     */
    public static Map<String, Object> json2Map(String json) {
        try {
            // The TypeReference keeps the generic map type; nested objects come back as maps, and
            // small whole numbers as Integer (1200 stays Integer 1200). Null input throws inside
            // readValue and so also yields null.
            return OBJECT_MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            log.error("JSON转Map出错，原因:{}", e.getMessage());
            return null;
        }
    }

    /**
     * JSON字符串转对象
     */
    public static <T> T getObject(String json, Class<T> clazz) {
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            log.error("JSON转对象出错，原因:{}", e.getMessage());
            return null;
        }
    }
}
