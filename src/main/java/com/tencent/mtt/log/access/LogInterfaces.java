/*
 * Groups, as nested interfaces, the provider and callback contracts the log SDK works with: host
 * state, extra properties, toasts, network checks, the guid, plugin results, plugins and settings.
 * The class holds no state and no code, so each contract gets its behavior only from the
 * implementation supplied for it.
 */
package com.tencent.mtt.log.access;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the host may supply to the SDK, and the SDK's plugin and settings contracts.
 */
public class LogInterfaces {

  /**
   * Besides receiving state changes, an implementation also keeps the child listeners that are
   * added and removed through the other two methods.
   */
  public interface IHostStateListener {
    void onHostStateChange(int state);

    void addChildListener(IHostStateListener listener);

    void removeChildListener(IHostStateListener listener);
  }

  public interface IExternalInfoPrinter {
    Map<String, String> printProperties();
  }

  public interface IToaster {
    void showToast(Context context, String msg, int duration);
  }

  public interface LogSDKNetworkMonitor {
    int getPingNetworkRetCode();
  }

  public interface GuidProvider {
    String getGuid();
  }

  public interface IRemoteConfigProvider {
  }

  public interface IPluginResultHandler {
    boolean onPluginResult(int resultCode, Object... args);
  }

  /**
   * A plugin with start and stop, an in-use flag, parameters, result handlers and a generic action
   * entry point; PluginDispatchVisitor calls onAction with the arguments being dispatched.
   */
  public interface ITeslyPlugin {
    void start(Context context);

    void stop();

    boolean isInUse();

    void setInUse(boolean inUse);

    void setParams(List params);

    void addResultHandler(IPluginResultHandler handler);

    void onAction(Object... args);
  }

  /**
   * Typed reads and writes of settings by key, with one get and set pair for each value type.
   */
  public interface ISharedPreference {
    boolean getSettingBoolean(String key, boolean defValue);

    int getSettingInt(String key, int defValue);

    long getSettingLong(String key, long defValue);

    String getSettingString(String key, String defValue);

    /**
     * The return type is a raw Set, while the default value is typed as a set of strings.
     */
    Set getSettingStringSet(String key, Set<String> defValue);

    void setSettingBoolean(String key, boolean value);

    void setSettingInt(String key, int value);

    void setSettingLong(String key, long value);

    void setSettingString(String key, String value);

    void setSettingStringSet(String key, Set<String> values);
  }
}
