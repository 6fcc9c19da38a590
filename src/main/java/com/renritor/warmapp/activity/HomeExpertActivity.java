/*
 * Deprecated activity whose click handler has an empty body, so clicks do nothing.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.view.View;

/**
 * 专家主页
 */
@Deprecated
public class HomeExpertActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

}
