package com.tencent.mtt.log.plugin.useraction;

/**
 * One thing the user did: its type, and the view's class and description.
 */
public class UserAction {
  public String actionType;
  public String viewClassName;
  public String viewDescription;
}
