/*
 * On the main thread the toast is shown directly. From any other thread the same call is posted to
 * a Handler on the main looper, because a toast made on a thread without a looper fails.
 */
package com.tencent.aisee.proguard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast, from any thread.
 */
public class ToastUtils {
    public static void show(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }
}
