package com.belvilor.android.vertical_streetdance.ui;

import android.support.v4.app.FragmentActivity;

import com.belvilor.android.vertical_streetdance.ui.extendviews.BaseTitleBar;

public class BaseActivity extends FragmentActivity {
    public BaseTitleBar mTitleBar;

    public String getRefer() {
        return "";
    }
}
