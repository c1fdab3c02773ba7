/*
 * Serializable bean for the extra data on a retrieval message: the question text, the application
 * code, and the dataset ids the query is limited to.
 */
package com.drarenor.mcp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Desc Ext Data
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AdtExtData implements Serializable {

    private static final long serialVersionUID = 2447865464652020674L;

    /**
     * 提问内容
     */
    private String msg;

    /**
     * 指定应用
     */
    private String asaCode;

    /**
     * 指定数据集id 列表
     */
    private List<String> datasetIdList = new ArrayList<>(1);

}
