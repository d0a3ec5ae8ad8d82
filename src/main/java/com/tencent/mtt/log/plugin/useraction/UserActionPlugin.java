/*
 * Registers as the application's lifecycle callback the first time a watcher or result handler is
 * added. On each resume, it walks the activity's view tree and attaches one FieldWatcher to each
 * EditText it hasn't seen before. Each text event is forwarded to every text watcher. After the
 * text changes, a UserAction is built and sent to every result handler. Fields added to an
 * activity after it resumes are only picked up at its next resume.
 */
package com.tencent.mtt.log.plugin.useraction;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.internal.LogContext;
import com.tencent.mtt.log.utils.ViewDescriber;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the text fields of every resumed activity: hands each change to the text watchers, and
 * reports it to the result handlers as result 1 (activity title, UserAction, the field).
 */
public enum UserActionPlugin implements Application.ActivityLifecycleCallbacks {
  INSTANCE;

  /**
   * Copy-on-write, so a watcher added during a text event doesn't disturb the loop already
   * running.
   */
  public final List<TextWatcher> textWatchers = new CopyOnWriteArrayList<>();
  public final List<LogInterfaces.IPluginResultHandler> resultHandlers = new CopyOnWriteArrayList<>();
  /**
   * Guarded by register's lock. Once set, it stays true.
   */
  public volatile boolean registered;
  /**
   * Weak keys let fields of dropped activities be collected. add returns false for a field already
   * watched, so repeated resumes don't stack listeners.
   */
  public final Set<View> watched = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<View, Boolean>()));

  public void requestWatchTextChange(TextWatcher watcher) {
    if (watcher != null && !textWatchers.contains(watcher)) {
      textWatchers.add(watcher);
    }
    // Runs even when the watcher is null or a duplicate, so each call retries a registration that
    // hasn't happened yet.
    register();
  }

  public void addResultHandler(LogInterfaces.IPluginResultHandler handler) {
    if (handler != null && !resultHandlers.contains(handler)) {
      resultHandlers.add(handler);
    }
    register();
  }

  private synchronized void register() {
    // When the context isn't an Application, nothing registers and the flag stays false, so a
    // later call tries again.
    if (!registered && LogContext.getContext() instanceof Application) {
      ((Application) LogContext.getContext()).registerActivityLifecycleCallbacks(this);
      registered = true;
    }
  }

  /**
   * Depth-first over the view tree. The recursion stops at EditText, so views nested inside a
   * field aren't searched.
   */
  void watch(final Activity activity, View view) {
    if (view instanceof EditText) {
      if (watched.add(view)) {
        ((EditText) view).addTextChangedListener(new FieldWatcher(activity, (EditText) view));
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        watch(activity, group.getChildAt(i));
      }
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // The decor view is the window's root, so the walk covers the whole window.
    watch(activity, activity.getWindow().getDecorView());
  }

  /**
   * Only resume matters here. The other lifecycle callbacks do nothing.
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityDestroyed(Activity activity) {}

  /** Added once per field (remembered in watched). */
  class FieldWatcher implements TextWatcher {
    /**
     * Kept for the activity's title, which is read when each result is sent.
     */
    final Activity activity;
    final EditText field;

    FieldWatcher(Activity activity, EditText field) {
      this.activity = activity;
      this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      for (TextWatcher watcher : textWatchers) {
        watcher.beforeTextChanged(s, start, count, after);
      }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      for (TextWatcher watcher : textWatchers) {
        watcher.onTextChanged(s, start, before, count);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
      // The text watchers run before the result is built and sent.
      for (TextWatcher watcher : textWatchers) {
        watcher.afterTextChanged(s);
      }
      UserAction action = new UserAction();
      action.actionType = "textChange";
      action.viewClassName = field.getClass().getName();
      // For example, an EditText with id name "search" holding "abc" gives EditText#search "abc".
      action.viewDescription = ViewDescriber.describe(field, "");
      for (LogInterfaces.IPluginResultHandler handler : resultHandlers) {
        // Result code 1. A null title becomes "null" through String.valueOf.
        handler.onPluginResult(1, String.valueOf(activity.getTitle()), action, field);
      }
    }
  }
}
