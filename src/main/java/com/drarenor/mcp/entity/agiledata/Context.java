/*
 * Pairs one BizParams with the list of PullData records fetched for it. Both fields start
 * non-null, a fresh BizParams and an empty list, so an instance from the no-arg constructor can be
 * filled in directly.
 */
package com.drarenor.mcp.entity.agiledata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 上下文 context 元素
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Context implements Serializable {

  private static final Logger LOGGER = LoggerFactory.getLogger(Context.class);

  private static final long serialVersionUID = -1219247079381816172L;

  // 业务参数bizParams
  private BizParams bizParams = new BizParams();

  // 拉取到的实际数据
  private List<PullData> pullData = new ArrayList<>(1);

}
