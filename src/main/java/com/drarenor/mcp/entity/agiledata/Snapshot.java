/*
 * Wraps a Context as the snapshot input. Chained accessors make the setter return this, so
 * setContext can be called fluently on a new Snapshot.
 */
package com.drarenor.mcp.entity.agiledata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * @Description ADT 入参： snapshot 上下文信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class Snapshot implements Serializable {

  private static final long serialVersionUID = -197515265439699097L;

  private Context context;

}
