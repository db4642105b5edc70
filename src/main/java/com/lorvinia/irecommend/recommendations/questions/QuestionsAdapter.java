/*
 * List adapter that draws each QuestionElement of a list owned by the caller as a QuestionView,
 * and can drop one row at a time.
 */
package com.lorvinia.irecommend.recommendations.questions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvinia.irecommend.views.QuestionView;

import java.util.ArrayList;

public class QuestionsAdapter extends BaseAdapter {

	Context context;
	ArrayList<QuestionElement> questions;

	public QuestionsAdapter(Context context, ArrayList<QuestionElement> questions) {
		this.context = context;
		// The list is kept by reference, not copied.
		this.questions = questions;
	}

	public void removeElement(int position) {
		// Also removes the item from the caller's list and shifts later rows down by one; a
		// position outside 0..size-1 throws IndexOutOfBoundsException.
		questions.remove(position);
		notifyDataSetChanged();
	}

	public int getCount() {
		return questions.size();
	}

	public Object getItem(int position) {
		return questions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionView view = convertView instanceof QuestionView ? (QuestionView) convertView : new QuestionView(context);
		view.setQuestion(questions.get(position));
		return view;
	}
}
