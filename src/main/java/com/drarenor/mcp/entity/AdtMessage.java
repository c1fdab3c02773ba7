/*
 * Serializable holder, with Lombok-made accessors and constructors, pairing question text with its
 * extension data.
 */
package com.drarenor.mcp.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Desc Agile Data Retrieval Request 消息
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AdtMessage implements Serializable {

    private static final long serialVersionUID = -4306273316155296517L;

    /**
     * 提问内容
     */
    private String content;

    /**
     * 扩展信息
     */
    private AdtExtData extData;

}
