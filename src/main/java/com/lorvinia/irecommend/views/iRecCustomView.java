/*
 * A View subclass with only a context constructor; initializeView gets the system LayoutInflater
 * service and inflates the row_recommendation layout without a parent view.
 */
package com.lorvinia.irecommend.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvinia.irecommend.R;

public class iRecCustomView extends View {

	public iRecCustomView(Context context) {
		super(context);
	}

	protected void initializeView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.row_recommendation, null);
	}
}
