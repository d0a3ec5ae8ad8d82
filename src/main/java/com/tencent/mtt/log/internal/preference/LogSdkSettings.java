/*
 * Static access point for SDK-wide settings: an in-memory enabled flag and profile, plus values
 * persisted through two preference stores. The saved upload command list goes to the per-process
 * multi-process store, while the tag white list goes to the shared SdkPreference store. Reads
 * return null when a key is absent or the store is not ready.
 */
package com.tencent.mtt.log.internal.preference;

import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.access.LogSdkProfile;
import com.tencent.mtt.log.utils.Preconditions;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogSdkSettings {

  /**
   * Starts false. Being atomic, the flag can be toggled and read from any thread without locking.
   */
  public static final AtomicBoolean enabled = new AtomicBoolean(false);
  public static LogSdkProfile profile = LogSdkProfile.DEFAULT;

  public static void setProfile(LogSdkProfile profile) {

    // The profile starts as DEFAULT; this replaces it with whatever checkNotNull returns for the
    // argument.
    LogSdkSettings.profile = Preconditions.checkNotNull(profile);
  }

  public static void saveUploadCommandList(String commandList) {
    LogSdkSettings.getMultiProcessPreference()
        .setSettingString("key_logsdk_Saved_Upload_Command_List", commandList);
  }

  public static void setTagWhiteList(Set<String> tagSet) {
    LogSdkSettings.getPreference()
        .setSettingStringSet("key_logsdk_log_tag_filter_white_list_set", tagSet);
  }

  public static void setEnabled(boolean flag) {
    LogSdkSettings.enabled.set(flag);
  }

  public static LogInterfaces.ISharedPreference getPreference() {

    return SdkPreference.getInstance();
  }

  public static LogInterfaces.ISharedPreference getMultiProcessPreference() {

    return MultiProcessSdkPreference.getInstance();
  }

  public static LogSdkProfile getProfile() {

    return profile;
  }

  public static Set<String> getTagWhiteList() {
    return (Set<String>)
        LogSdkSettings.getPreference()
            .getSettingStringSet("key_logsdk_log_tag_filter_white_list_set", null);
  }

  public static boolean isEnabled() {
    return LogSdkSettings.enabled.get();
  }

  public static String getSavedUploadCommandList() {
    return LogSdkSettings.getMultiProcessPreference()
        .getSettingString("key_logsdk_Saved_Upload_Command_List", null);
  }
}
