/*
 * Each test queues backend replies in call order, IAM token check first and then ADT. It calls the
 * tool with a fixed question, appCode and dataset list, turns the tool's text back into JSON, and
 * then reads the recorded requests to check paths, auth headers and the ADT body.
 */
package com.drarenor.mcp.tool;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.mcp.util.JsonUtil;

import io.modelcontextprotocol.client.McpClient;
import io.modelcontextprotocol.client.McpSyncClient;
import io.modelcontextprotocol.client.transport.HttpClientSseClientTransport;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * getAgileData called through the MCP endpoint, with IAM and ADT played by one MockWebServer.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "server.shutdown=immediate")
class ToolComponentTest {

    /**
     * Static and shared by the whole class, because its URL is needed while the Spring context is
     * being set up, before any test instance exists.
     */
    static final MockWebServer SERVICES = new MockWebServer();

    @LocalServerPort
    int port;

    @DynamicPropertySource
    static void services(DynamicPropertyRegistry registry) {
        // url("") ends with "/", which is stripped so both base URLs are bare scheme, host and
        // port.
        String url = SERVICES.url("").toString().replaceAll("/$", "");
        registry.add("iam.url", () -> url);
        // Both services point at one server, so replies are consumed strictly in request order,
        // whichever service asks.
        registry.add("adt.url", () -> url);
    }

    @AfterAll
    static void stop() throws Exception {
        SERVICES.shutdown();
    }

    /**
     * Each call opens a fresh client and closes it, so tests share no MCP session.
     */
    String getAgileData(String token, MockResponse... replies) {
        for (MockResponse reply : replies) {
            SERVICES.enqueue(reply);
        }
        try (McpSyncClient client = McpClient.sync(HttpClientSseClientTransport.builder("http://localhost:" + port).sseEndpoint("/mcp").build()).build()) {
            client.initialize();
            McpSchema.CallToolResult result = client.callTool(new McpSchema.CallToolRequest("getAgileData",
                    Map.of("question", "销量", "appCode", "sales", "datasetId", "orders,customers", "token", token)));
            return ((McpSchema.TextContent) result.content().get(0)).text();
        }
    }

    static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    /**
     * Waits up to one second for the next backend request, whichever service it went to. Every
     * such request must carry the app token header and, as user token, the tool's token argument
     * "tok".
     */
    RecordedRequest take(String path) throws InterruptedException {
        RecordedRequest request = SERVICES.takeRequest(1, TimeUnit.SECONDS);
        assertThat(request.getPath()).isEqualTo(path);
        assertThat(request.getHeader("digi-middleware-auth-app")).isEqualTo("mcp-server-app-token");
        assertThat(request.getHeader("digi-middleware-auth-user")).isEqualTo("tok");
        return request;
    }

    @Test
    void returnsDataAndBizParamsWithTraceId() throws Exception {
        // The first reply, an empty 200, passes the IAM check; the second is ADT's reply, with
        // traceId at the top level beside response.
        String text = getAgileData("tok", json(200, "{}"), json(200, "{\"traceId\":\"t-1\",\"response\":{\"result\":true,\"snapShotDTO\":{\"context\":"
                + "{\"bizParams\":{\"question\":\"销量\"},\"pullData\":[{\"data\":[{\"amount\":1200}],\"summarizeData\":\"1 row\"}]}}}}"));

        Map<String, Object> result = JsonUtil.json2Map(text);
        // The tool's data is ADT's pullData list unchanged.
        assertThat((List<Map<String, Object>>) result.get("data")).singleElement()
                .satisfies(pullData -> assertThat(pullData).containsEntry("data", List.of(Map.of("amount", 1200))).containsEntry("summarizeData", "1 row"));
        // bizParams from the snapshot context gains ADT's top-level traceId "t-1".
        assertThat((Map<String, Object>) result.get("bizParams")).containsEntry("question", "销量").containsEntry("traceId", "t-1");
        take("/api/iam/v2/identity/token/analyze");
        // The tool maps appCode "sales" to assistantId and asaCode, the question to content and
        // msg, and "orders,customers" to a two-item datasetIdList.
        assertThat(JsonUtil.json2Map(take("/api/ai/agileData/mcp/processMessage").getBody().readUtf8())).isEqualTo(Map.of(
                "assistantId", "sales", "message", Map.of("content", "销量",
                        "extData", Map.of("msg", "销量", "asaCode", "sales", "datasetIdList", List.of("orders", "customers")))));
    }

    @Test
    void rejectedTokenGives401WithoutCallingAdt() throws Exception {
        String text = getAgileData("tok", json(401, "{\"errorMessage\":\"token expired\"}"));

        // An IAM 401 becomes JSON carrying that status as code and IAM's errorMessage as message.
        assertThat(JsonUtil.json2Map(text)).containsEntry("code", 401).containsEntry("message", "token expired");
        take("/api/iam/v2/identity/token/analyze");
        // No further request within 300 ms shows ADT was never called.
        assertThat(SERVICES.takeRequest(300, TimeUnit.MILLISECONDS)).isNull();
    }

    @Test
    void resultFalseGivesItsMessage() throws Exception {
        // With result false, the tool's text is ADT's message as it stands, not JSON.
        assertThat(getAgileData("tok", json(200, "{}"), json(200, "{\"response\":{\"result\":false,\"message\":\"no dataset x\"}}")))
                .isEqualTo("no dataset x");
        take("/api/iam/v2/identity/token/analyze");
        take("/api/ai/agileData/mcp/processMessage");
    }

    @Test
    void adtErrorGivesItsMsg() throws Exception {
        // A non-2xx ADT reply yields the body's msg as plain text.
        assertThat(getAgileData("tok", json(200, "{}"), json(404, "{\"msg\":\"unknown application\"}"))).isEqualTo("unknown application");
        take("/api/iam/v2/identity/token/analyze");
        take("/api/ai/agileData/mcp/processMessage");
    }
}
