/*
 * Runs the real main method with port 0, so Tomcat takes a free port. The test then checks the
 * captured output for Tomcat's start line, Spring Boot's started line and a non-ASCII banner
 * character.
 */
package com.drarenor.mcp;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class MCPServerApplicationTest {

    @Test
    void mainStartsWithShippedSettingsAndLogsBanner(CapturedOutput output) {
        MCPServerApplication.main(new String[]{"--server.port=0"});
        assertThat(output).contains("Tomcat started on port", "Started MCPServerApplication", "\ud83c\udf19");
    }
}
