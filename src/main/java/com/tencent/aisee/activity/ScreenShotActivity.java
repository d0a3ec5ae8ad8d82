/*
 * Draws the decor view of the app activity last resumed into a full-size ARGB bitmap, saves it as
 * a PNG in this activity's cache dir, and passes the file path to the host's ScreenShotListener
 * or, when none is registered, to the feedback form. Every path ends in finish(), so the activity
 * never stays on screen, and a failed capture only raises a toast.
 */
package com.tencent.aisee.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.tencent.aisee.AiSee;
import com.tencent.aisee.callback.ScreenShotListener;
import com.tencent.aisee.global.Foreground;
import com.tencent.aisee.proguard.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a picture of the app's screen in front (the activity last resumed) into the cache dir,
 * then hands it to the registered ScreenShotListener, or else opens the feedback form with it.
 * Shows nothing itself.
 */
public class ScreenShotActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = capture();
        if (path == null) {
            ToastUtils.show(this, "截图失败");
        } else {
            ScreenShotListener listener = AiSee.getInstance().getScreenShotListener();
            if (listener != null) {
                listener.onScreenShot(path);
            } else {
                AiSee.enterSendFeedbackActivity(this, path);
            }
        }
        finish();
    }

    private String capture() {
        // This runs from onCreate, before this activity's own onResume, so Foreground still points
        // at the activity underneath. The result is null when Foreground was never initialised.
        Activity shown = Foreground.get() == null ? null : Foreground.get().getCurrentActivity();
        if (shown == null || shown == this) {
            return null;
        }
        View root = shown.getWindow().getDecorView();
        // A view that has not been laid out yet has zero size, and createBitmap rejects a zero
        // width or height.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(getCacheDir(), "aisee_screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
