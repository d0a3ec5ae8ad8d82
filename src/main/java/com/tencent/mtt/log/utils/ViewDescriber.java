package com.tencent.mtt.log.utils;

import android.view.View;
import android.widget.TextView;

public class ViewDescriber {

  /** The prefix, the view's id name (when it has one) and its text (for a TextView). */
  public static String describe(View view, String prefix) {
    StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
    sb.append(view.getClass().getSimpleName());
    if (view.getId() != View.NO_ID) {
      try {
        sb.append('#').append(view.getResources().getResourceEntryName(view.getId()));
      } catch (Exception e) {
        sb.append('#').append(view.getId());
      }
    }
    if (view instanceof TextView) {
      sb.append(" \"").append(((TextView) view).getText()).append('"');
    }
    return sb.toString();
  }
}
