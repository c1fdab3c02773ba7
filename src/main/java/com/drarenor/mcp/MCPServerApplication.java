/*
 * Starts the Spring application either from main as a standalone process or, through the servlet
 * initializer override, when deployed into an external servlet container, with asynchronous method
 * execution enabled on the context. After startup returns, main writes a fixed multi-line banner
 * to the log.
 */
package com.drarenor.mcp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * MCP Server 启动类
 */
@SpringBootApplication
@EnableAsync
public class MCPServerApplication extends SpringBootServletInitializer {

    /**
     * Used only by main, to log the banner.
     */
    private static final Logger log = LoggerFactory.getLogger(MCPServerApplication.class);

    /**
     * @param args 启动参数
     */
    public static void main(String[] args) {
        SpringApplication.run(MCPServerApplication.class, args);
        // The banner is logged only after run returns, so only once the context has started; if
        // startup fails, run throws and the banner is skipped.
        String banner = "\n\u30fd\uff40\u3001\u30fd\uff40\u3001\u30fd\uff40\u30fd\uff40\u30fd \uff40\u30fd \u3001\u30fd\uff40\uff40\u30fd \u3001\u30fd\uff40\u3001\u30fd\uff40\n\ud83c\udf19\uff40\u30fd\u30fd\uff40\u30fd\u3001\u30fd\uff40\u30fd\uff40\u3001\u30fd\u30fd \u3001\uff40\uff40\u3001\uff40\u30fd \u3001\u30fd\uff40\u3001\u30fd\n \uff40\u3001\u30fd\uff40 \u3001\uff40 \u30fd\uff40\u30fd\u3001\u30fd \uff40\u3001\u30fd\u3001\u30fd\uff40\u3001\uff40\u3001\u30fd\uff40\u30fd\n\uff40\u3001 \u3001\u30fd\u30fd\uff40\u3001\uff40\u3001\u3001\u30fd\u30fd\u3001\u3001 \u3001 \u30fd\u3001\u30fd\uff40\uff40\u3001\u30fd\uff40\u30fd\n\uff40\u3001\u3001\u30fd \uff40\u30fd \u3001\u30fd\uff40\uff40\u30fd\u3001\u30fd\uff40\u3001\u3001\u30fd \u3001\u30fd\uff40\ud83d\udeb6\uff40\u30fd\uff40\u3001";
        log.info(banner);
    }

    /**
     * Called only in servlet container deployments; main does not use it. It registers this class
     * as the source, so the same scanning and configuration apply as in a standalone start.
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        return builder.sources(MCPServerApplication.class);
    }
}
