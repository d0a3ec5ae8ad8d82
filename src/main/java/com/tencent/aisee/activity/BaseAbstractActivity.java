package com.tencent.aisee.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's screens: sets the layout, then runs initViews, initData and setTitle in
 * that order.
 */
public abstract class BaseAbstractActivity extends AppCompatActivity implements View.OnClickListener {

    public Context mContext;

    public abstract int getContentViewId();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract void initData();

    public abstract void setTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getContentViewId());
        initViews(savedInstanceState);
        initData();
        setTitle();
    }

    @Override
    public void onClick(View v) {
    }
}
