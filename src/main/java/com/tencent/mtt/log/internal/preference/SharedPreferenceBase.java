/*
 * Provides typed get and set access over an Android SharedPreferences file that subclasses open
 * lazily in isReady. Each call first checks isReady; when it returns false, getters return the
 * caller's default and setters return without writing. Setters put the value into the shared
 * editor and commit it immediately unless deferCommit is set.
 */
package com.tencent.mtt.log.internal.preference;

import android.content.SharedPreferences;

import com.tencent.mtt.log.access.LogInterfaces;

import java.util.Set;

public abstract class SharedPreferenceBase implements LogInterfaces.ISharedPreference {

  /**
   * Both fields are assigned by the subclass's isReady and are volatile, so other threads see them
   * once that setup has run.
   */
  public volatile SharedPreferences preferences;
  public volatile SharedPreferences.Editor editor;

  /**
   * When true, values are only staged in the editor, and nothing in this class commits them later.
   */
  public boolean deferCommit = false;

  /**
   * Must set preferences and editor before returning true, since every getter and setter relies on
   * them after this check.
   */
  public abstract boolean isReady();

  @Override
  public boolean getSettingBoolean(String key, boolean defValue) {
    if (isReady()) {
      return preferences.getBoolean(key, defValue);
    } else {
      return defValue;
    }
  }

  @Override
  public int getSettingInt(String key, int defValue) {
    if (isReady()) {
      return preferences.getInt(key, defValue);
    } else {
      return defValue;
    }
  }

  @Override
  public long getSettingLong(String key, long defValue) {
    if (isReady()) {
      return preferences.getLong(key, defValue);
    } else {
      return defValue;
    }
  }

  @Override
  public String getSettingString(String key, String defValue) {
    if (isReady()) {
      return preferences.getString(key, defValue);
    } else {
      return defValue;
    }
  }

  @Override
  public Set getSettingStringSet(String key, Set<String> defValue) {
    if (isReady()) {
      // Even when the store is ready, a missing key yields defValue, so passing null as the
      // default gives null back.
      return preferences.getStringSet(key, defValue);
    }
    return defValue;
  }

  @Override
  public final void setSettingBoolean(String key, boolean value) {
    if (isReady() == false) {
      return;
    }
    // The block runs once: break leaves after a successful write. An exception from put or commit
    // is printed and dropped, so callers never learn that a write failed.
    do {
      try {
        editor.putBoolean(key, value);
        if (deferCommit == false) {
          editor.commit();
        }
        break;
      } catch (Exception e) {
        e.printStackTrace();
      }

    } while (false);
  }

  @Override
  public void setSettingInt(String key, int value) {
    if (isReady() == false) {
      return;
    }
    do {
      try {
        editor.putInt(key, value);
        if (deferCommit == false) {
          editor.commit();
        }
        break;
      } catch (Exception e) {
        e.printStackTrace();
      }

    } while (false);
  }

  @Override
  public void setSettingLong(String key, long value) {
    if (isReady() == false) {
      return;
    }
    do {
      try {
        editor.putLong(key, value);
        if (deferCommit == false) {
          editor.commit();
        }
        break;
      } catch (Exception e) {
        e.printStackTrace();
      }

    } while (false);
  }

  @Override
  public void setSettingString(String key, String value) {
    if (isReady() == false) {
      return;
    }
    do {
      try {
        editor.putString(key, value);
        if (deferCommit == false) {
          editor.commit();
        }
        break;
      } catch (Exception e) {
        e.printStackTrace();
      }

    } while (false);
  }

  @Override
  public void setSettingStringSet(String key, Set<String> values) {
    if (isReady() == false) {
      return;
    }
    do {
      try {
        editor.putStringSet(key, values);
        if (deferCommit == false) {
          editor.commit();
        }
        break;
      } catch (Exception e) {
        e.printStackTrace();
      }

    } while (false);
  }
}
