/*
 * Starts the whole application on a random port and talks to it through a real MCP SSE client. One
 * test checks the schema built for the application's own /mcp endpoint; the other checks header
 * injection through a test-only endpoint.
 */
package com.drarenor.mcp.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.mcp.entity.annotation.McpFunction;
import com.drarenor.mcp.entity.annotation.McpHeaderParam;
import com.drarenor.mcp.entity.annotation.McpServerEndpoint;

import io.modelcontextprotocol.client.McpClient;
import io.modelcontextprotocol.client.McpSyncClient;
import io.modelcontextprotocol.client.transport.HttpClientSseClientTransport;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.annotation.Import;

/**
 * Immediate shutdown lets the context close without waiting for open SSE streams to end.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "server.shutdown=immediate")
@Import(McpServerConfigTest.HeaderTool.class)
class McpServerConfigTest {

    /**
     * Imported as a bean, so McpServerConfig finds it by annotation and serves it beside the
     * application's own endpoint.
     */
    @McpServerEndpoint(value = "/header-mcp", name = "header", version = "1")
    static class HeaderTool {
        @McpFunction(name = "echoHeader", description = "echo")
        public String echoHeader(@McpHeaderParam(name = "X-User-Token", description = "token") String token) {
            return "token=" + token;
        }
    }

    @LocalServerPort
    int port;

    McpSyncClient client(String endpoint) {
        McpSyncClient client = McpClient.sync(HttpClientSseClientTransport.builder("http://localhost:" + port)
                .sseEndpoint(endpoint).customizeRequest(b -> b.header("x-user-token", "abc")).build()).build();
        // The MCP handshake must finish before server info or tools can be read.
        client.initialize();
        return client;
    }

    @Test
    void servesToolComponentWithItsToolSchema() {
        try (McpSyncClient client = client("/mcp")) {
            assertThat(client.getServerInfo().name()).isEqualTo("天气查询服务");
            assertThat(client.getServerInfo().version()).isEqualTo("1.0.0");
            McpSchema.Tool tool = client.listTools().tools().get(0);
            assertThat(tool.name()).isEqualTo("getAgileData");
            assertThat(tool.description()).isEqualTo("获取敏捷数据信息");
            // token appears among the properties, so in that tool it is an @McpParam, not a header
            // parameter.
            assertThat(tool.inputSchema().properties()).containsOnlyKeys("question", "appCode", "datasetId", "token");
            // Exact equality proves a String parameter with no enums gets only type and
            // description.
            assertThat(tool.inputSchema().properties().get("datasetId")).isEqualTo(Map.of("type", "string", "description", "入参为数据集列表，可传入数据集编码集合,以','分割"));
            // datasetId is the one optional argument.
            assertThat(tool.inputSchema().required()).containsExactlyInAnyOrder("question", "appCode", "token");
        }
    }

    @Test
    void headerParamTakesTheRequestHeader() {
        try (McpSyncClient client = client("/header-mcp")) {
            // No arguments are sent, so the value can only come from the transport context.
            McpSchema.CallToolResult result = client.callTool(new McpSchema.CallToolRequest("echoHeader", Map.of()));
            assertThat(((McpSchema.TextContent) result.content().get(0)).text()).isEqualTo("token=abc");
        }
    }
}
