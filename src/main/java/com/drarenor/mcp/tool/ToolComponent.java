/*
 * Exposes one MCP tool, getAgileData, at /mcp. A call first checks the user token by posting an
 * empty JSON body to the identity service's analyze path. A rejection yields a map with code 401
 * and a message, which becomes the tool result. After a successful check, the question, app code
 * and dataset ids are posted as JSON to the data service. The reply's snapshot context becomes a
 * map of data and bizParams, with bizParams carrying the reply's traceId. Other outcomes return a
 * message from the reply or a fixed retry message.
 */
package com.drarenor.mcp.tool;

import com.drarenor.mcp.entity.AdtRequest;
import com.drarenor.mcp.entity.agiledata.BizParams;
import com.drarenor.mcp.entity.agiledata.Snapshot;
import com.drarenor.mcp.entity.annotation.McpFunction;
import com.drarenor.mcp.entity.annotation.McpParam;
import com.drarenor.mcp.entity.annotation.McpServerEndpoint;
import com.drarenor.mcp.util.JsonUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@McpServerEndpoint(value = "/mcp",version = "1.0.0",name="天气查询服务")
public class ToolComponent {

    private final static Logger log = LoggerFactory.getLogger(ToolComponent.class);

    @Value("${iam.url}")
    private String iamUrl;

    @Value("${adt.url}")
    private String adtUrl;

    @Value("${iam.appToken}")
    private String appToken;

    private final OkHttpClient okHttpClient;

    public ToolComponent(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    private String ERR_MESSAGE = "用戶token失效，请重新登录或联系客服专员";

    @McpFunction(name = "getAgileData", description = "获取敏捷数据信息")
    public Object getAgileData(@McpParam(name = "question", required = true, description = "入参为问句，请传入问句") String question,
                               @McpParam(name = "appCode", required = true, description = "入参为应用，请传入应用编码") String appCode, @McpParam(name = "datasetId", description = "入参为数据集列表，可传入数据集编码集合,以','分割") String datasetId,
                               @McpParam(name = "token", description = "入参为鼎捷的用户token,请传入鼎捷云的userToken", required = true) String token) throws SQLException {
        // 判断Token的有效性,无效直接返回
        Map<String, Object> checkMap = checkToken(token);
        // checkToken returns an empty map when the token is accepted, so a non-empty map means
        // rejection.
        if (!CollectionUtils.isEmpty(checkMap)) {
            return checkMap;
        }
        AdtRequest adtRequest = AdtRequest.build(question, appCode, datasetId);
        // 调用接口获取返回结果
        RequestBody requestBody = RequestBody.create(JsonUtil.getJsonString(adtRequest), MediaType.parse("application/json"));
        log.error("接收到的入参为:{}", JsonUtil.getJsonString(adtRequest));
        // The configured app token and the caller's user token, the one just checked, both travel
        // as headers.
        Request okHttpRequest = new Request.Builder()
                .url(adtUrl + "/api/ai/agileData/mcp/processMessage")
                .method("POST", requestBody)
                .header("digi-middleware-auth-app", appToken)
                .header("digi-middleware-auth-user", token)
                .build();
        // try-with-resources closes the response on every return path, including the early error
        // returns.
        try (Response okHttpResponse = okHttpClient.newCall(okHttpRequest).execute()) {
            if (!okHttpResponse.isSuccessful()) {
                if (okHttpResponse.body() != null) {
                    return JsonUtil.json2Map(okHttpResponse.body().string()).get("msg");
                }
                return "敏数服务出现问题，请稍后重试";
            }
            Map<String, Object> responseMap = JsonUtil.json2Map(okHttpResponse.body().string());
            // The reply must hold a map under response; anything else yields the generic retry
            // message.
            if (responseMap.get("response") == null || !(responseMap.get("response") instanceof Map)) {
                return "敏数服务出现问题，请稍后重试";
            }
            Map<String, Object> response = new HashMap<>(2);
            String traceId = "";
            // traceId stays empty unless the reply has a non-blank one; a non-String value would
            // throw ClassCastException, which the catch turns into the generic message.
            if (responseMap.get("traceId") != null && StringUtils.hasText(String.valueOf(responseMap.get("traceId")))) {
                traceId = (String) responseMap.get("traceId");
            }
            // 判断是否成功
            if ((Boolean) ((Map) responseMap.get("response")).get("result") && ((Map) responseMap.get("response")).get("snapShotDTO") != null) {
                // The untyped snapShotDTO map is written back to JSON and read as a Snapshot to
                // get typed fields.
                Snapshot snapshot = JsonUtil.getObject(JsonUtil.getJsonString(((Map) responseMap.get("response")).get("snapShotDTO")), Snapshot.class);
                log.error("返回的结果为:{}",JsonUtil.getJsonString(snapshot.getContext()));
                if (snapshot.getContext() != null) {
                    response.put("data", snapshot.getContext().getPullData()); // 数据
                    BizParams bizParams = snapshot.getContext().getBizParams();
                    // Copying traceId onto bizParams returns it alongside the data.
                    bizParams.setTraceId(traceId);
                    response.put("bizParams", bizParams);
                    return response;
                }
            } else {
                return ((Map) responseMap.get("response")).get("message");
            }

        } catch (Exception e) {
            // Any failure in the call, parsing or casting is logged and mapped to the generic
            // retry message.
            log.error("访问敏捷数据出错，错误原因:{}", e.getMessage());
            return "敏数服务出现问题，请稍后重试";
        }

        // Reached only when result was true and snapShotDTO was present but its context was null.
        return "敏数服务出现问题，请稍后重试";

    }

    /**
     * validate user token
     * @param userToken
     * @return
     */
    private Map<String, Object> checkToken(String userToken) {
        Map<String, Object> response = new HashMap<>(4);
        // An empty token is still sent, as an empty header value, so the identity service decides
        // on it.
        if (StringUtils.isEmpty(userToken)) {
            userToken="";
        }
        Map<String, Object> bodys = new HashMap<>(0);
        RequestBody requestBody = RequestBody.create(JsonUtil.getJsonString(bodys), MediaType.parse("application/json"));
        Request okHttpRequest = new Request.Builder()
                .url(iamUrl + "/api/iam/v2/identity/token/analyze")
                .method("POST", requestBody)
                .header("digi-middleware-auth-app", appToken)
                .header("digi-middleware-auth-user", userToken)
                .build();
        try (Response okHttpResponse = okHttpClient.newCall(okHttpRequest).execute()) {
            // Only a non-2xx status counts as rejection; a 2xx reply leaves the map empty whatever
            // its body holds.
            if (!okHttpResponse.isSuccessful()) {
                // The body's errorMessage is used when present, else ERR_MESSAGE; a missing body
                // or a parse error falls into the catch.
                return returnTokenCheckJson(response, (String) Optional.ofNullable(JsonUtil.json2Map(okHttpResponse.body().string())).map(json -> json.get("errorMessage")).orElse(ERR_MESSAGE));
            }
        } catch (Exception e) {
            // Network or parse failures are treated the same as an invalid token.
            return returnTokenCheckJson(response,  ERR_MESSAGE);
        }
        return response;
    }

    /**
     * token 验证返回结果
     * @param response
     * @param returnMsg
     * @return
     */
    public Map<String, Object> returnTokenCheckJson(Map<String, Object> response, String returnMsg) {
        // Writes the encoding, content type, code 401 and message into the caller's map and
        // returns that same instance.
        response.put("characterEncoding", "utf-8");
        response.put("contentType", "application/json; charset=utf-8");
        response.put("code", HttpStatus.UNAUTHORIZED.value());
        response.put("message", returnMsg);
        return response;
    }

}
