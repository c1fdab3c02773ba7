/*
 * Marks a method as an MCP tool with a name and description; runtime retention keeps both readable
 * through reflection.
 */
package com.drarenor.mcp.entity.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * mcp工具注解
 * @ClassName: McpFunction
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface McpFunction {
    String name();

    String description();
}
