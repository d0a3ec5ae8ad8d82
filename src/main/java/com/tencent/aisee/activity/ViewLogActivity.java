/*
 * Reads the whole log file named by the intent as UTF-8 into a text view. When a feedback id comes
 * along, it also offers a button that uploads the file as an attachment of that feedback, tells
 * the host's SendLogActionListener and closes the screen.
 */
package com.tencent.aisee.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.aisee.AiSee;
import com.tencent.aisee.R;
import com.tencent.aisee.callback.SendLogActionListener;
import com.tencent.aisee.proguard.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows the log file of the extra "LogFilePath". With a feedback id in "fid" it can also send the
 * file as an attachment of that feedback.
 */
public class ViewLogActivity extends BaseAbstractActivity {
    public String logFilePath;
    public String fid;

    @Override
    public int getContentViewId() {
        return R.layout.com_tencent_aisee_view_log;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // initData reads logFilePath, so these extras have to be set here before it runs.
        logFilePath = getIntent().getStringExtra("LogFilePath");
        fid = getIntent().getStringExtra("fid");
        View send = findViewById(R.id.btn_send_log);
        // Without a feedback id there is nothing to attach the log to, so the button stays hidden
        // and its branch in onClick is never reached.
        send.setVisibility(TextUtils.isEmpty(fid) ? View.GONE : View.VISIBLE);
        send.setOnClickListener(this);
    }

    @Override
    public void initData() {
        TextView log = findViewById(R.id.tv_log);
        try {
            log.setText(new String(Files.readAllBytes(new File(logFilePath).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            log.setText("无法读取日志: " + logFilePath);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_log) {
            AiSee.uploadAttach(this, logFilePath, fid);
            SendLogActionListener listener = AiSee.getInstance().getSendLogActionListener();
            if (listener != null) {
                listener.onSendLog(fid);
            }
            ToastUtils.show(this, "日志已发送");
            finish();
        }
    }

    @Override
    public void setTitle() {
        setTitle("日志");
    }
}
