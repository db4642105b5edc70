/*
 * Shows the R.layout.tab layout and does nothing else.
 */
package com.lorvinia.irecommend.userinfo;

import android.os.Bundle;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;

public class Tab1Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.tab);

	}
	

}
