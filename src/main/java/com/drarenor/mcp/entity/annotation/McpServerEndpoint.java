/*
 * Marks a class as an MCP server on the given SSE endpoint path. The name and version are optional
 * and default to empty strings. The @Component meta-annotation lets Spring component scanning pick
 * the class up, as with ToolComponent on /mcp.
 */
package com.drarenor.mcp.entity.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Component
@Documented
public @interface McpServerEndpoint {
    /**
     * MCP服务器的SSE端点
     *
     * @return SSE端点
     */
    String value();

    /**
     * mcp server名称
     * @return
     */
    String name() default "";

    /**
     * mcp server版本
     * @return
     */
    String version() default "";
}
