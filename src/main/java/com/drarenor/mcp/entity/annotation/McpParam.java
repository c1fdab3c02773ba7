/*
 * Describes a tool input parameter: its name, a description, optional allowed values and a
 * required flag. ToolComponent.getAgileData puts it on each of its four arguments.
 */
package com.drarenor.mcp.entity.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * mcp工具注解 入参内容
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface McpParam {
    String name();

    String description();

    String[] enums() default {};

    boolean required() default false;
}
