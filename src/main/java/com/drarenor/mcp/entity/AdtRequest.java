/*
 * Request body for a data-retrieval call, addressed to an assistant by code and carrying one
 * message. build assembles it from a question, an application code and an optional comma-separated
 * dataset list.
 */
package com.drarenor.mcp.entity;

import java.io.Serializable;
import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.util.StringUtils;

/**
 * @Desc Agile Data Retrieval Request
 **/
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdtRequest implements Serializable {

    private static final long serialVersionUID = 3168649668979576733L;

    /**
     * 助手/应用编码
     */
    private String assistantId;

    /**
     * 消息
     */
    private AdtMessage message;

    /**
     * message Builder
     *
     * @param question  提问内容
     * @param appCode   应用编码
     * @param datasetId 指定数据集id，多个用逗号分隔，可空，默认空
     */
    public static AdtRequest build(String question, String appCode, String datasetId) {
        // build stores the question both as message content and as extData.msg, and stores appCode
        // both as assistantId and as extData.asaCode, so each pair holds the same value.
        final AdtRequest adtRequest = new AdtRequest();

        // 指定应用
        adtRequest.setAssistantId(appCode);

        AdtMessage message = new AdtMessage();
        message.setContent(question);

        AdtExtData extData = new AdtExtData();
        extData.setMsg(question);
        extData.setAsaCode(appCode);
        // A null or blank datasetId keeps the default empty list. "a,b" gives ["a","b"], but split
        // does not trim, so "a, b" gives "a" and " b". The list from Arrays.asList is fixed-size.
        if (StringUtils.hasText(datasetId)) {
            // 指定数据集
            extData.setDatasetIdList(Arrays.asList(datasetId.split(",")));
        }
        message.setExtData(extData);

        adtRequest.setMessage(message);

        return adtRequest;
    }
}
