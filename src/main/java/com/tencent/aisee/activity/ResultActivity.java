package com.tencent.aisee.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.aisee.R;

/**
 * Tells the user the feedback went out, with the id in the extra "fid"; an empty id means it was
 * kept to be sent once the network is back.
 */
public class ResultActivity extends BaseAbstractActivity {

    @Override
    public int getContentViewId() {
        return R.layout.com_tencent_aisee_result;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        String fid = getIntent().getStringExtra("fid");
        ((TextView) findViewById(R.id.tv_result)).setText(TextUtils.isEmpty(fid)
                ? "当前无网络，反馈已保存，联网后自动提交"
                : "反馈提交成功，反馈编号：" + fid);
    }

    @Override
    public void setTitle() {
        setTitle(getString(R.string.question_feedback));
    }
}
