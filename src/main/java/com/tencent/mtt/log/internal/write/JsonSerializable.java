/*
 * A contract for objects that render themselves as JSON text.
 */
package com.tencent.mtt.log.internal.write;

public interface JsonSerializable {
  String toJson();
}
