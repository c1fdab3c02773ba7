/*
 * One fetched data block within a context. The raw data, its metadata and its dimension and
 * measure tags are untyped Object fields, next to a text summary of the data.
 */
package com.drarenor.mcp.entity.agiledata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 上下文 pull_data 元素
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PullData implements Serializable {

  private static final long serialVersionUID = 4229641069754311106L;

  // 拉取的数据
  private Object data;

  // 拉取的数据元数据
  private Object metadata;

  // 维度和度量标签信息
  private Object dataTag;

  // 拉取的数据的文字描述
  private String summarizeData;
}
