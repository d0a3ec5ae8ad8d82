/*
 * Keeps a list of listeners and hands each dispatched event to every one of them, in the order
 * they were added.
 */
package com.tencent.mtt.log.action;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each dispatched event to every listener, in the order they were added.
 */
public class ActionHub {

  /**
   * Copy-on-write, so a listener can be added or removed while a dispatch walks its own snapshot.
   */
  public final List<ActionListener> listeners = new CopyOnWriteArrayList<>();

  public void addListener(ActionListener listener) {
    // Null listeners and listeners already in the list are skipped.
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeListener(ActionListener listener) {
    listeners.remove(listener);
  }

  public void dispatchEvent(Object event) {
    for (ActionListener listener : listeners) {
      listener.onEvent(event);
    }
  }

  public interface ActionListener {
    void onEvent(Object event);
  }
}
