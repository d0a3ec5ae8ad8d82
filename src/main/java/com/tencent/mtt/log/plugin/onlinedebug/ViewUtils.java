/*
 * Renders the topmost view of a hierarchy into a bitmap cut to a quarter of its width and height.
 * captureView climbs to the root with findRootView, draws it into a full-size RGB_565 bitmap, then
 * scales that bitmap down.
 */
package com.tencent.mtt.log.plugin.onlinedebug;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewParent;

import com.tencent.mtt.log.internal.logging.InternalLogger;

public class ViewUtils {

    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }

        View rootView = findRootView(view);
        if (rootView == null) {
            return null;
        }

        Bitmap bitmap = null;

        try {
            int width = rootView.getMeasuredWidth();
            int height = rootView.getMeasuredHeight();
            // Any failure here, such as a zero measured size, is logged and leaves the result
            // null. For example, a 1080x1920 root gives a 270x480 bitmap.
            Bitmap capture = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(capture);

            rootView.draw(canvas);
            bitmap = Bitmap.createScaledBitmap(capture, width / 4, height / 4, false);
            capture.recycle();

        } catch (Throwable t) {
            InternalLogger.error("LOGSDK_ViewUtils", t);

        }

        return bitmap;
    }

    //向上查找到最顶层的View即是根
    public static View findRootView(View childView) {
        if (childView == null) {
            return null;
        }

        // A view without a parent is not attached, so null is returned. A parent that is not a
        // View means childView is already the root.
        ViewParent parent = childView.getParent();
        if (parent == null) {
            return null;
        }

        if (!(parent instanceof View)) {
            return childView;
        }

        // Stops at the last ancestor whose own parent is not a View, and that ancestor is returned
        // as the root.
        while (parent instanceof View) {
            ViewParent parentParent = parent.getParent();
            if (!(parentParent instanceof View)) {
                break;
            } else {
                parent = parentParent;
            }
        }

        return (View) parent;
    }
}
