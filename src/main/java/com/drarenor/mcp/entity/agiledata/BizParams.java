/*
 * The biz_params element of a retrieval context, mapped by Jackson. Any incoming bmdMetaList
 * property is ignored because it has no field here. The Object and List-of-Map fields keep
 * whatever nested structure arrives, without a fixed schema.
 */
package com.drarenor.mcp.entity.agiledata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 上下文biz_params元素
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties("bmdMetaList")
public class BizParams implements Serializable {

  private static final long serialVersionUID = 1061209660661169269L;

  // 提问内容
  private String question;

  // 展示定义信息
  private Object showDefine;

  // 数据标记加工量化信息
  private Object dataTagParam;

  // 指标信息
  private List<Map<String, Object>> metricList;

  // 数据集信息
  private List<Map<String, Object>> datasetList;

  // GPT解析语句解释
  private String explain4Gpt;

  //traceId
  private String traceId;

}
