package app.core.component;

import android.content.Context;

/**
 * A part of the app that ComponentRegistry makes once, lazily, and starts with the application
 * context.
 */
public interface Component {
    void onCreate(Context context);
}
