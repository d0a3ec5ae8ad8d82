/*
 * Builds a floating debug panel and shows it as a system overlay window, and reports what happens
 * to it as DebugEvent objects sent through dispatchEvent. The panel has a title bar with MOVE and
 * CLOSE, a status line and a stop-debug button. Code 1000 means the panel was added, 1001 means it
 * was removed or never added, and 2000 carries an action string for a button click. The
 * WindowManager.LayoutParams are created lazily, the first time the panel is added or moved, at
 * half the screen width and a quarter of its height. Call show first, and call close only after
 * show has added the panel, because close removes rootLayout from the WindowManager.
 */
package com.tencent.mtt.log.plugin.hook.debugwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.log.action.ActionHub;
import com.tencent.mtt.log.internal.LogContext;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.utils.DeviceUtils;

/**
 * DebugWindow
 *
 * 调试中的标记浮窗
 */
public class DebugWindow extends ActionHub implements View.OnClickListener, View.OnTouchListener {
    /**
     * The WindowManager adds, moves and removes rootLayout, the only view this class attaches to a
     * window.
     */
    public final WindowManager windowManager;
    public final LinearLayout rootLayout;

    /**
     * Stays null until initWindowParams runs from addToWindow or moveWindow; after that the same
     * object holds the window's current position.
     */
    public WindowManager.LayoutParams layoutParams = null;

    public TextView statusView;

    /**
     * These hold raw screen coordinates of the last touch sample on MOVE, so each ACTION_MOVE is
     * measured against the previous sample rather than the first touch.
     */
    public int lastRawX;
    public int lastRawY;

    /**
     * Views are built on the application context, so the panel does not keep the passed Context,
     * which may be an Activity, alive.
     */
    public DebugWindow(Context context, WindowManager windowManager) {
        this.windowManager = windowManager;
        Context appContext = context.getApplicationContext();
        this.rootLayout = new LinearLayout(appContext);
        initViews(appContext);
    }

    /**
     * Shifts the window by the given delta and applies the new params. It only works once
     * rootLayout has been added, because updateViewLayout needs a view that is already attached.
     */
    private void moveWindow(int deltaX, int deltaY) {
        InternalLogger.debug("LOGSDK_DebugWindow", "moveWindow, deltaX: " + deltaX + ", deltaY: " + deltaY);
        if (layoutParams == null) {
            initWindowParams();
        }
        layoutParams.x += deltaX;
        layoutParams.y += deltaY;
        windowManager.updateViewLayout(rootLayout, layoutParams);
    }
    
    /**
     * Raw coordinates are used because they are screen-relative; view-relative values would shift
     * as the window moves under the finger. For example, DOWN at (100,200) then MOVE at (130,190)
     * gives a delta of (30,-10), so x rises by 30 and y falls by 10.
     */
    private void handleMove(final MotionEvent event) {
        if (event == null) {
            InternalLogger.error("LOGSDK_DebugWindow", "handleMove, event is null");
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int deltaX = (int) (event.getRawX() - lastRawX);
                int deltaY = (int) (event.getRawY() - lastRawY);
                moveWindow(deltaX, deltaY);

                // The last sample is reset after every move, so the next delta is measured from
                // here and steps do not add up twice.
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The window is placed back at (0,0) on every add. The 1000 event is what makes the manager
     * fill in the status text.
     */
    private void addToWindow() {
        InternalLogger.debug("LOGSDK_DebugWindow", "addToWindow");
        if (layoutParams == null) {
            initWindowParams();
        }
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(rootLayout, layoutParams);
        // 1000: 浮窗已添加
        dispatchEvent(new DebugEvent(1000, ""));
    }

    /**
     * The ids 74560, 74562 and 74564 are the values onTouch and onClick switch on. MOVE gets a
     * touch listener and the other two buttons get click listeners.
     */
    private void initViews(Context context) {
        rootLayout.setBackgroundColor(Color.DKGRAY);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // titleBar line layout
        LinearLayout line1LinearLayout = new LinearLayout(context);
        line1LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        line1LinearLayout.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(line1LinearLayout, barLayoutParams);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // move button
        TextView moveButton = new TextView(context);
        moveButton.setId(74560);
        moveButton.setText("MOVE");
        moveButton.setTextColor(Color.WHITE);
        moveButton.setTextSize(15f);
        moveButton.setTypeface(Typeface.DEFAULT_BOLD);
        moveButton.setGravity(Gravity.CENTER);
        moveButton.setPadding(24, 24, 24, 24);
        moveButton.setOnTouchListener(this);
        line1LinearLayout.addView(moveButton, textLayoutParams);

        // close button
        TextView closeButton = new TextView(context);
        closeButton.setId(74562);
        closeButton.setText("CLOSE");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(15f);
        closeButton.setTypeface(Typeface.DEFAULT_BOLD);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setPadding(24, 24, 24, 24);
        closeButton.setOnClickListener(this);
        line1LinearLayout.addView(closeButton, textLayoutParams);

        // line
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        rootLayout.addView(line, lineLayoutParams);

        // status linear layout
        LinearLayout line2LinearLayout = new LinearLayout(context);
        line2LinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams line2LayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(line2LinearLayout, line2LayoutParams);

        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // status view
        statusView = new TextView(context);
        statusView.setText("");
        statusView.setTextColor(Color.WHITE);
        statusView.setTextSize(15f);
        statusView.setGravity(Gravity.LEFT);
        statusView.setPadding(24, 24, 24, 24);
        line2LinearLayout.addView(statusView, statusParams);

        // stop debug button
        TextView startMarkButton = new TextView(context);
        startMarkButton.setId(74564);
        startMarkButton.setText("点我结束调试");
        startMarkButton.setTextColor(Color.WHITE);
        startMarkButton.setTextSize(15f);
        startMarkButton.setGravity(Gravity.CENTER);
        startMarkButton.setPadding(24, 24, 24, 24);
        startMarkButton.setOnClickListener(this);
        line2LinearLayout.addView(startMarkButton, statusParams);
    }

    /**
     * TYPE_APPLICATION_OVERLAY is used from Android O because apps cannot use TYPE_SYSTEM_ALERT
     * there. FLAG_NOT_FOCUSABLE leaves key input to the app underneath, and FLAG_LAYOUT_NO_LIMITS
     * lets the panel be dragged past the screen edges. Example: a 1080x1920 screen gives a 540x480
     * window.
     */
    private void initWindowParams() {
        InternalLogger.debug("LOGSDK_DebugWindow", "initWindowParams");
        Context context = LogContext.getContext();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 设置flag  FLAG_NOT_TOUCH_MODAL 点击其他区域不自动退出此窗口
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // get screen width and height
        int screenWidth = DeviceUtils.getScreenWidth(context);
        int screenHeight = DeviceUtils.getScreenHeight(context);
        layoutParams.width = (int) (0.5 * screenWidth);
        layoutParams.height = (int) (0.25 * screenHeight);
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    /**
     * Sends 1001 after removal so the manager drops its reference and a later show builds a new
     * panel.
     */
    public void close() {
        windowManager.removeView(rootLayout);
        // 1001: 浮窗已移除
        dispatchEvent(new DebugEvent(1001, ""));
    }

    /**
     * From Android M the overlay permission is checked first. If it is missing, the settings
     * screen is opened with request code 0, but only when the context is an Activity. The panel is
     * not added in that case, so the caller must call show again once permission is granted. Below
     * M the panel is added directly.
     */
    public void show(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                if (context instanceof Activity) {
                    InternalLogger.debug("LOGSDK_DebugWindow", "show, canDrawOverlays: no");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    ((Activity) context).startActivityForResult(intent, 0);
                } else {
                    InternalLogger.error("LOGSDK_DebugWindow", "show, context is not an activity!");
                }
                // 1001: not added, so the manager drops this window and a later call shows a new one
                dispatchEvent(new DebugEvent(1001, ""));
                return;
            }
            InternalLogger.debug("LOGSDK_DebugWindow", "show, canDrawOverlays: yes");
        }
        addToWindow();
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    /**
     * CLOSE removes the window before it dispatches the action, so the manager receives 1001 and
     * clears its window reference, then receives 2000 and ends the session. The stop button only
     * dispatches its action, so the panel stays open with an empty status.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            InternalLogger.error("LOGSDK_DebugWindow", "onClick, view is null");
            return;
        }
        int id = view.getId();
        switch (id) {
            // close button
            case 74562: {
                close();
                dispatchEvent(new DebugEvent(2000, "action_close_window"));
                break;
            }
            // stop debug button
            case 74564: {
                dispatchEvent(new DebugEvent(2000, "action_stop_debug"));
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Only MOVE consumes touches. It must return true on ACTION_DOWN, otherwise Android stops
     * sending it the ACTION_MOVE events that drag the panel.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == null) {
            InternalLogger.error("LOGSDK_DebugWindow", "onTouch, view is null");
            return false;
        }
        boolean res = false;
        switch (view.getId()) {
            // move button
            case 74560: {
                handleMove(event);
                res = true;
                break;
            }
            default:
                break;
        }
        return res;
    }
}
