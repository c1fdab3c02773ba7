/*
 * Hooks into Spring MVC setup as the place to register request interceptors, though none are
 * registered. @EnableWebMvc replaces Spring Boot's MVC auto-configuration with this explicit
 * setup.
 */
package com.drarenor.mcp.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * @Description Servlet容器相关配置类
 */
@EnableWebMvc
@Configuration
public class WebConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // springboot拦截器配置放到此处
    }
}
