// Stand-in for the two outside services that ToolComponent calls, which cannot be had here:
// the IAM service (user token check) and the agile-data (ADT) service, both on one port of this
// machine. Not the real services: IAM accepts the user tokens given at start, ADT answers from a
// small in-memory table of two applications and their datasets.
// Start (JDK only): java stubs/IamAdtStub.java [port, default 8091] [accepted user tokens...]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the two handlers on a JDK HttpServer bound to localhost, and answers in JSON built by
 * toJson. The token handler looks up the digi-middleware-auth-user header in the set of tokens
 * given on the command line and answers 200 or 401. The dataset handler reads assistantId, content
 * and datasetIdList from the body with regexes, not a JSON parser, and answers 404 for an unknown
 * application. When the list is empty or absent, it uses all of that application's datasets in
 * sorted order. It stops at the first unknown dataset with result false, and otherwise wraps the
 * rows and a summary in snapShotDTO, under a random traceId.
 */
public class IamAdtStub {

    /** application code -> dataset id -> rows */
    static final Map<String, Map<String, List<Map<String, Object>>>> APPS = Map.of(
            "sales", Map.of(
                    "orders", List.of(row("month", "2026-10", "amount", 1200), row("month", "2026-11", "amount", 1350)),
                    "customers", List.of(row("region", "north", "count", 42), row("region", "south", "count", 37))),
            "stock", Map.of(
                    "inventory", List.of(row("item", "bolt", "quantity", 5000), row("item", "nut", "quantity", 7200)),
                    "warehouses", List.of(row("name", "east", "capacity", 10000))));

    /** A JSON string literal; group 1 is its escaped content. */
    static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        Set<String> tokens = Set.of(Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/iam/v2/identity/token/analyze", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("digi-middleware-auth-user");
            if (token != null && tokens.contains(token)) {
                send(exchange, 200, Map.of("token", token, "valid", true));
            } else {
                send(exchange, 401, Map.of("errorMessage", token == null || token.isEmpty() ? "no user token" : "user token " + token + " is not valid"));
            }
        });
        server.createContext("/api/ai/agileData/mcp/processMessage", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String appCode = field(body, "assistantId");
            Map<String, List<Map<String, Object>>> datasets = APPS.get(appCode);
            if (datasets == null) {
                send(exchange, 404, Map.of("msg", "unknown application " + appCode));
                return;
            }
            List<String> ids = new ArrayList<>();
            Matcher list = Pattern.compile("\"datasetIdList\"\\s*:\\s*\\[([^\\]]*)]").matcher(body);
            Matcher id = STRING.matcher(list.find() ? list.group(1) : "");
            while (id.find()) {
                ids.add(unescape(id.group(1)));
            }
            if (ids.isEmpty()) {
                ids.addAll(new TreeSet<>(datasets.keySet()));
            }
            Map<String, Object> response = new LinkedHashMap<>();
            List<Map<String, Object>> datasetList = new ArrayList<>();
            List<Map<String, Object>> pullData = new ArrayList<>();
            for (String datasetId : ids) {
                List<Map<String, Object>> rows = datasets.get(datasetId);
                if (rows == null) {
                    response.put("result", false);
                    response.put("message", "dataset " + datasetId + " not found in application " + appCode);
                    break;
                }
                datasetList.add(Map.of("datasetId", datasetId, "appCode", appCode));
                pullData.add(Map.of("data", rows, "summarizeData", datasetId + ": " + rows.size() + " rows, columns " + rows.get(0).keySet()));
            }
            if (response.isEmpty()) {
                response.put("result", true);
                response.put("message", "ok");
                Map<String, Object> bizParams = Map.of("question", String.valueOf(field(body, "content")), "datasetList", datasetList);
                response.put("snapShotDTO", Map.of("context", Map.of("bizParams", bizParams, "pullData", pullData)));
            }
            send(exchange, 200, Map.of("traceId", UUID.randomUUID().toString(), "response", response));
        });
        server.start();
        System.out.println("IAM/ADT stand-in on http://localhost:" + port + ", accepted user tokens: " + tokens);
    }

    static Map<String, Object> row(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(k1, v1);
        row.put(k2, v2);
        return row;
    }

    /** The first string value of the named field, unescaped; null when absent. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*" + STRING.pattern()).matcher(json);
        return m.find() ? unescape(m.group(1)) : null;
    }

    static String unescape(String s) {
        return s.replace("\\\"", "\"").replace("\\n", "\n").replace("\\\\", "\\");
    }

    static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String toJson(Object value) {
        if (value instanceof Map<?, ?> map) {
            List<String> fields = new ArrayList<>();
            map.forEach((k, v) -> fields.add(toJson(String.valueOf(k)) + ":" + toJson(v)));
            return "{" + String.join(",", fields) + "}";
        }
        if (value instanceof List<?> list) {
            List<String> items = new ArrayList<>();
            list.forEach(v -> items.add(toJson(v)));
            return "[" + String.join(",", items) + "]";
        }
        if (value instanceof String s) {
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
        return String.valueOf(value);
    }
}
