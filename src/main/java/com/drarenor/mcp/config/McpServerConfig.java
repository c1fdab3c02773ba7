/*
 * Turns every Spring bean annotated with @McpServerEndpoint into its own synchronous MCP server.
 * For each bean, an SSE transport is built for the endpoint path, a server carrying the bean's
 * tools is built on that transport, and the transport is registered as an async servlet. Tool
 * specs are made once at startup from the @McpFunction methods and their @McpParam parameters. At
 * call time, each spec reflects into its method, filling parameters from the call's arguments or
 * from request headers that extractHeaders saved in the transport context.
 */
package com.drarenor.mcp.config;

import com.drarenor.mcp.entity.annotation.McpFunction;
import com.drarenor.mcp.entity.annotation.McpHeaderParam;
import com.drarenor.mcp.entity.annotation.McpParam;
import com.drarenor.mcp.entity.annotation.McpServerEndpoint;
import com.drarenor.mcp.util.JsonUtil;

import io.modelcontextprotocol.common.McpTransportContext;
import io.modelcontextprotocol.json.McpJsonDefaults;
import io.modelcontextprotocol.json.McpJsonMapper;
import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpServerFeatures.SyncToolSpecification;
import io.modelcontextprotocol.server.McpSyncServerExchange;
import io.modelcontextprotocol.server.transport.HttpServletSseServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema.CallToolRequest;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;
import io.modelcontextprotocol.spec.McpSchema.JsonSchema;
import io.modelcontextprotocol.spec.McpSchema.ServerCapabilities;
import io.modelcontextprotocol.spec.McpSchema.Tool;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletRegistration;
import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;

/**
 * @Description MCP服务配置类: 每个@McpServerEndpoint bean以SSE提供一个MCP服务, 其@McpFunction方法为工具.
 * 作为ServletContextInitializer, java -jar 启动与部署到外部Servlet容器时都会注册.
 */
@Configuration
public class McpServerConfig implements ServletContextInitializer {

    /**
     * Shared default MCP JSON mapper, used here only to turn raw argument and header values into
     * parameter types.
     */
    private static final McpJsonMapper JSON_MAPPER = McpJsonDefaults.getMapper();

    private final ApplicationContext applicationContext;

    public McpServerConfig(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void onStartup(ServletContext servletContext) {
        // Each annotated bean gets its own transport, server and servlet, so several endpoints can
        // coexist, as the tests' /mcp and /header-mcp do.
        for (String beanName : applicationContext.getBeanNamesForAnnotation(McpServerEndpoint.class)) {
            McpServerEndpoint endpoint = applicationContext.findAnnotationOnBean(beanName, McpServerEndpoint.class);
            HttpServletSseServerTransportProvider transport = HttpServletSseServerTransportProvider.builder()
                    .sseEndpoint(endpoint.value())
                    .messageEndpoint(endpoint.value() + "/message")
                    .contextExtractor(McpServerConfig::extractHeaders)
                    .build();
            McpServer.sync(transport)
                    .serverInfo(endpoint.name(), endpoint.version())
                    .capabilities(ServerCapabilities.builder().tools(false).build())
                    .tools(tools(applicationContext.getBean(beanName)))
                    .build();
            ServletRegistration.Dynamic registration = servletContext.addServlet("mcpServer:" + endpoint.value(), transport);
            registration.addMapping(endpoint.value() + "/*");
            // Needed because the SSE transport keeps responses open through the servlet async API,
            // which a servlet without async support rejects.
            registration.setAsyncSupported(true);
        }
    }

    /**
     * 请求头按小写名称放入传输上下文, 供@McpHeaderParam取值
     */
    private static McpTransportContext extractHeaders(HttpServletRequest request) {
        Map<String, Object> headers = new HashMap<>();
        for (String name : Collections.list(request.getHeaderNames())) {
            // HTTP header names are case-insensitive; call lowercases the @McpHeaderParam name the
            // same way, so "X-User-Token" finds a header sent as "x-user-token". Only the first
            // value of a repeated header is kept.
            headers.put(name.toLowerCase(), request.getHeader(name));
        }
        return McpTransportContext.create(headers);
    }

    /**
     * 每个@McpFunction方法一个工具, 入参schema取自@McpParam
     */
    private List<SyncToolSpecification> tools(Object bean) {
        List<SyncToolSpecification> tools = new ArrayList<>();
        for (Method method : bean.getClass().getMethods()) {
            McpFunction function = method.getAnnotation(McpFunction.class);
            if (function == null) {
                continue;
            }
            Map<String, Object> properties = new LinkedHashMap<>();
            List<String> required = new ArrayList<>();
            for (Parameter parameter : method.getParameters()) {
                McpParam param = parameter.getAnnotation(McpParam.class);
                // Parameters without @McpParam, such as header parameters, stay out of the schema,
                // so clients never see them as arguments.
                if (param == null) {
                    continue;
                }
                Map<String, Object> property = new LinkedHashMap<>();
                // Only String parameters get a type; parameters of any other type are described
                // without one.
                if (parameter.getType() == String.class) {
                    property.put("type", "string");
                }
                property.put("description", param.description());
                if (param.enums().length > 0) {
                    property.put("enum", List.of(param.enums()));
                }
                // Keyed by the annotation's name, not the Java name; the LinkedHashMap keeps
                // declaration order, and a repeated name replaces the earlier property.
                properties.put(param.name(), property);
                if (param.required()) {
                    required.add(param.name());
                }
            }
            Tool tool = Tool.builder().name(function.name()).description(function.description())
                    .inputSchema(new JsonSchema("object", properties, required, null, null, null)).build();
            // The handler captures bean and method, so every call reflects into the same method
            // without a new lookup.
            tools.add(new SyncToolSpecification(tool, (exchange, request) -> call(bean, method, exchange, request)));
        }
        return tools;
    }

    /**
     * 按@McpParam名称取参数(缺省为null), @McpHeaderParam取同名请求头; 返回值字符串原样, 其他转JSON
     */
    private CallToolResult call(Object bean, Method method, McpSyncServerExchange exchange, CallToolRequest request) {
        // Absent arguments count as empty, which leaves each @McpParam parameter null.
        Map<String, Object> arguments = request.arguments() == null ? Map.of() : request.arguments();
        Parameter[] parameters = method.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            McpParam param = parameters[i].getAnnotation(McpParam.class);
            McpHeaderParam header = parameters[i].getAnnotation(McpHeaderParam.class);
            // @McpParam wins when a parameter has both annotations; a parameter with neither gets
            // null.
            Object value = param != null ? arguments.get(param.name())
                    : header != null ? exchange.transportContext().get(header.name().toLowerCase()) : null;
            // Converts the raw value (string, number, list or map) into the declared type, e.g. a
            // map argument into a bean parameter; null stays null.
            args[i] = JSON_MAPPER.convertValue(value, parameters[i].getType());
        }
        try {
            Object result = method.invoke(bean, args);
            return CallToolResult.builder()
                    .addTextContent(result instanceof String ? (String) result : JsonUtil.getJsonString(result))
                    .build();
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is unwrapped so the failure carries the method's own
            // exception; errors without a cause are passed on as they are.
            throw new IllegalStateException("调用工具" + method.getName() + "失败", e.getCause() != null ? e.getCause() : e);
        }
    }
}
