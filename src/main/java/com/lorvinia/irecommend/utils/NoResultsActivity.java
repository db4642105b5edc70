/*
 * Activity that, once created, only shows the no_result layout and does nothing else.
 */
package com.lorvinia.irecommend.utils;

import android.os.Bundle;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;

public class NoResultsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_result);
    }
}
