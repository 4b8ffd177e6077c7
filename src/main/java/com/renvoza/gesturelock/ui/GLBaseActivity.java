/*
 * Template for the gesture screens. onCreate sets the subclass's layout, then calls initData, then
 * initView. The order matters: views exist for findViewById only after setContentView, and data
 * loaded in initData is ready before initView sets the title.
 */
package com.renvoza.gesturelock.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;

import com.renvoza.gesturelock.R;

abstract class GLBaseActivity extends AppCompatActivity {

    protected AppCompatImageButton mBtnBack;
    protected AppCompatTextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        initData();
        initView();
    }

    protected void initView() {
        mBtnBack = findViewById(R.id.btn_back);
        // The back button goes through onBackPressed, so a subclass's override also controls this
        // button.
        mBtnBack.setOnClickListener(v -> onBackPressed());
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(getCustomTitle());
    }

    protected abstract void initData();

    protected abstract CharSequence getCustomTitle();

    @LayoutRes
    protected abstract int getLayoutRes();

}
