/*
 * Returns the argument as it is, or throws a NullPointerException with no message when the
 * argument is null.
 */
package com.tencent.mtt.log.utils;

public class Preconditions {

  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
