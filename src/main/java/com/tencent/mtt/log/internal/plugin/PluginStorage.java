package com.tencent.mtt.log.internal.plugin;

/**
 * A place a plugin's files are copied to or from.
 */
public interface PluginStorage {
}
