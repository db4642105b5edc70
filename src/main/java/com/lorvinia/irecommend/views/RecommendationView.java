/*
 * Renders one recommendation as a row: a fixed-size avatar on the left and, stacked to its right,
 * the recommendation name, its tags, the recommending user's full name and the place name.
 * initializeView builds the widgets once, from the constructor. setRecommendation binds a
 * RecommendSimpleElement: it cancels any avatar fetch left from a previous binding and starts a
 * new one through the shared ImageStore, whose callback sets the bitmap and shows it.
 */
package com.lorvinia.irecommend.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.recommendations.RecommendSimpleElement;
import com.lorvinia.irecommend.utils.ImageStore;

public class RecommendationView extends LinearLayout {
	protected ImageView mAvatarView;

	protected TextView mNameView;
	protected TextView mUserView;
	protected TextView mPlaceNameView;
	protected TextView mTag;

	protected ImageStore.Task mTask;
	protected RecommendSimpleElement mRecommendation;

	public RecommendationView(Context context) {
		super(context);
		initializeView(context);
	}

	protected void initializeView(Context context) {
		this.setOrientation(HORIZONTAL);
		// widgets
		mAvatarView = new ImageView(context);
		final float scale = getContext().getResources().getDisplayMetrics().density;
		int padding = (int) (5 * scale);
		mAvatarView.setPadding(padding, padding, padding, padding);
		// At density 2.0 the avatar is a 120 px square with 10 px padding; FIT_CENTER scales the
		// bitmap to fit inside that square and keeps its aspect ratio.
		int size = (int) (60 * scale);
		mAvatarView.setLayoutParams(new LayoutParams(size, size));
		mAvatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.addView(mAvatarView, 0);

		// TextView
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		LinearLayout layoutTV = new LinearLayout(context);
		layoutTV.setLayoutParams(lp);
		layoutTV.setOrientation(VERTICAL);
		this.addView(layoutTV, 1);

		mNameView = new TextView(context);
		mNameView.setLayoutParams(lp);
		mNameView.setTextAppearance(context,
				android.R.style.TextAppearance_Large);
		mNameView.setTypeface(Typeface.DEFAULT_BOLD);
		mNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mNameView.setTextColor(getResources().getColor(R.color.black));
		layoutTV.addView(mNameView);

		mTag = new TextView(context);
		mTag.setLayoutParams(lp);
		mTag.setTextAppearance(context, android.R.style.TextAppearance_Large);
		mTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		mTag.setTextColor(getResources().getColor(R.color.black));
		// Tags are kept to a single line, so a long tag list cannot grow the row's height.
		mTag.setSingleLine(true);
		layoutTV.addView(mTag);

		mUserView = new TextView(context);
		RelativeLayout.LayoutParams timeLayout = new RelativeLayout.LayoutParams(
				lp);
		timeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mUserView.setLayoutParams(timeLayout);
		mUserView.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		mUserView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		layoutTV.addView(mUserView);

		mPlaceNameView = new TextView(context);
		// Reuses the user line's params object, which copied its width and height from lp.
		mPlaceNameView.setLayoutParams(timeLayout);
		mPlaceNameView.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		mPlaceNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mPlaceNameView.setTextColor(getResources().getColor(R.color.blue_1));
		mPlaceNameView.setSingleLine(true);
		layoutTV.addView(mPlaceNameView);
	}

	public RecommendSimpleElement getRecommendation() {
		return mRecommendation;
	}

	public void setRecommendation(RecommendSimpleElement r) {
		mRecommendation = r;
		if (mTask != null)
			mTask.cancel();
		mTask = null;
		mAvatarView.setVisibility(View.INVISIBLE);

		// The avatar address is the user's avatar_url appended to a fixed prefix; when avatar_url
		// is null, no fetch starts and the avatar stays invisible.
		if (r.getUser().getAvatar_url() != null) {
			final String url = "http://avatars.example/128/"
					+ r.getUser().getAvatar_url();
			mTask = ImageStore.getInstance().getFromUrl(url, new ImageStore.Runnable() {
				@Override
				public void run(Bitmap bitmap) {
					mAvatarView.setImageBitmap(bitmap);
					mAvatarView.setVisibility(View.VISIBLE);
				}
			});
		}
		// Rerecommendations get an RR prefix: a name of Pizza is shown as RR Pizza.
		if (mRecommendation.isRerecomendation())
			mNameView.setText("RR " + mRecommendation.getName());
		else
			mNameView.setText(mRecommendation.getName());
		mUserView.setText(r.getUser().getName() + " "
				+ r.getUser().getSurname());
		// The place name is shown with an @ prefix: Cafe becomes @Cafe.
		mPlaceNameView.setText("@" + r.getPlace().getName());
		mTag.setText(r.getTags());

	}
}
