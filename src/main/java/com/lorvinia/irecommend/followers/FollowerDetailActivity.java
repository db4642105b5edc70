/*
 * Shows one user's profile with two tabs, the user's recommendations and their friends, both keyed
 * by the "id" extra. A background thread calls getuser and, on status 200, parses a Follower and
 * hands updateFollowerInfo to doAction. That method fills the views, loads the avatar and, unless
 * the viewer is of type "an" or is this user, wires the follow button. The button posts the
 * opposite of the current follow state and flips the local flag and label only after a 200 reply.
 * The follower field is shared between these threads and stays null until the first fetch
 * succeeds.
 */
package com.lorvinia.irecommend.followers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvinia.irecommend.BaseTabActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.recommendations.SimpleRecommendationsListActivity;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.ImageStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class FollowerDetailActivity extends BaseTabActivity {

	ImageView avatar;
	TextView name;
	TextView recommends;
	TextView place_name;
	Button follow;
	Follower follower;
	String id = "";
	TabHost mTabHost;
	TabWidget tabWidget;
	Field mBottomLeftStrip;
    Field mBottomRightStrip;
    protected ImageStore.Task mTask;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follower_profile);
		// Must be read before addTab1 and addTab2, which put it into the tab intents.
		id = getIntent().getExtras().getString("id");
		follow=(Button)findViewById(R.id.follow);
		mTabHost = getTabHost();
		tabWidget = mTabHost.getTabWidget();
		int width = 45;
		int height = 45;
		// Build.VERSION.SDK is a string, so it is parsed, and API levels 4 and below get 30-pixel
		// tabs instead of 45.
		if (Integer.parseInt(Build.VERSION.SDK) <= 4) {
			height = 30;
		}

		addTab1();
		addTab2();
		avatar=(ImageView)findViewById(R.id.avatar);
		name=(TextView)findViewById(R.id.name);
		recommends=(TextView)findViewById(R.id.recommends);
		place_name=(TextView)findViewById(R.id.place_name);
		show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("follower", id));
					nvps.add(new BasicNameValuePair("username", UserInfoSingleton.getUserInfo().getUser_id()));
					String json = ApiGAE.getHttpGet("getuser", nvps);
					// The static status_code belongs to ApiGAE, so the check depends on no other
					// request finishing between this call and the read.
					if (ApiGAE.status_code == 200) {
						follower=Parser.getFollower(json);
						// updateFollowerInfo sets views, so it is passed to doAction rather than
						// called from this background thread.
						doAction(new Runnable() {
							public void run() {
								updateFollowerInfo();
							}
						});
					}else{
						showToast(json);		
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs on success and on failure; on success updateFollowerInfo also calls
				// dismiss.
				dismiss();
			}
		}).start();
		
		
		
		// Styles each tab's title colour, size and background.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
					 android.R.id.title);
			 tv.setTextColor(this.getResources().getColorStateList(
					R.drawable.text_tab_indicator));

			tabWidget.getChildAt(i).getLayoutParams().height = height;
			tabWidget.getChildAt(i).getLayoutParams().width = width;
			
			// The strip drawables live in private TabWidget fields reached through reflection; if
			// they cannot be found or set, the exception is printed and the loop still sets the
			// tab background.
			try {
				mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
						"mBottomLeftStrip");
				mBottomRightStrip = tabWidget.getClass().getDeclaredField(
						"mBottomRightStrip");

				if (!mBottomLeftStrip.isAccessible()) {
					mBottomLeftStrip.setAccessible(true);
				}
				if (!mBottomRightStrip.isAccessible()) {
					mBottomRightStrip.setAccessible(true);
				}

				mBottomLeftStrip.set(tabWidget, this.getResources()
						.getDrawable(R.drawable.tabs_one));
				mBottomRightStrip.set(tabWidget, this.getResources()
						.getDrawable(R.drawable.tabs_one));
			} catch (Exception e) {
				e.printStackTrace();
			}
			View tabView = tabWidget.getChildAt(i);
			tabView.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.tab_one_indicator));
		}
	}
	
	/**
	 * Dereferences follower without a null check, so it may only run after a successful parse.
	 */
	void updateFollowerInfo(){
		name.setText(follower.getUser().getName()+" "+follower.getUser().getSurname());
		if(follower.getRecommends()!=null){
			recommends.setText(follower.getRecommends().getName());
			place_name.setText(follower.getRecommends().getPlace().getName());
		}
		dismiss();
		// Cancelling the previous image task keeps a late download from overwriting the avatar of
		// a newer load.
		if (mTask != null) {
            mTask.cancel();
        }
		
		 mTask = null;
		if(follower.getUser().getAvatar_url()!=null){
			mTask = ImageStore.getInstance().getFromUrl(
					"http://a.images.example/128/"+follower.getUser().getAvatar_url(), new ImageStore.Runnable() {
						public void run(Bitmap bm) {
							avatar.setImageBitmap(bm);
						}
					});
		}
		// For a viewer whose user type is "an", or for the viewer's own profile, the follow button
		// gets no label, listener or visibility change.
		if(UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("an") 
				||follower.getUser().getUser_id().equals(UserInfoSingleton.getUserInfo().getUser_id())){
			
		}else {
			if(follower.is_Follower()){
				follow.setText(this.getResources().getString(R.string.unfollow));
				follow.setBackgroundResource(R.drawable.selector_button_unfollow);
			}else{
				follow.setText(this.getResources().getString(R.string.follow));
				follow.setBackgroundResource(R.drawable.selector_button);
			}
			follow.setVisibility(View.VISIBLE);
			follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(follower.is_Follower()){
						
					}
					show();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("username",UserInfoSingleton.getUserInfo().getUser_id()));
							nvps.add(new BasicNameValuePair("user_id", follower.getUser().getUser_id()));
							// The request asks for the opposite of the current state; for example,
							// an already-followed user is sent follow=false.
							if(follower.is_Follower()){
								nvps.add(new BasicNameValuePair("follow", "false"));
							}else{
								nvps.add(new BasicNameValuePair("follow", "true"));
							}
							try {
								String json=ApiGAE.getHttpPostST("follow", nvps);
								if (ApiGAE.status_code == 200) {
									doAction(new Runnable() {
										public void run() {
											// The flag and button are toggled only after a 200
											// reply, so the label always matches what the server
											// accepted.
											if(follower.is_Follower()){
												follower.setIs_follower(!follower.is_Follower());
												follow.setText(FollowerDetailActivity.this.getResources().getString(R.string.follow));
												follow.setBackgroundResource(R.drawable.selector_button);
											}else{
												follower.setIs_follower(!follower.is_Follower());
												follow.setText(FollowerDetailActivity.this.getResources().getString(R.string.unfollow));
												follow.setBackgroundResource(R.drawable.selector_button_unfollow);
											}
										}
									});
								}else{
									showToast(json);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dismiss();
						}
					}).start();
				}
			});
		}
	}
	
	/**
	 * The tab tag "Scheduled" is only an identifier, and the "mapping" extra "user" tells the list
	 * which user's recommendations to show.
	 */
	private void addTab1() {
		 String appName = "Scheduled";
		Intent intent = new Intent(this, SimpleRecommendationsListActivity.class);
		intent.putExtra("mapping","user");
		intent.putExtra("id", id);
		TabHost.TabSpec spec1 = mTabHost.newTabSpec(appName);
		spec1.setIndicator(this.getResources().getString(R.string.recommends));
		spec1.setContent(intent);
		mTabHost.addTab(spec1);
	}

	/**
	 * Passes the profile id as "username", which FollowersListActivity uses for its getfollowers
	 * request.
	 */
	private void addTab2() {
		String appName2 = "Options";
		Intent intent = new Intent(this, FollowersListActivity.class);
		intent.putExtra("username", id);
		TabHost.TabSpec spec1 = mTabHost.newTabSpec(appName2);
		spec1.setIndicator(this.getResources().getString(R.string.friends));
		spec1.setContent(intent);
		mTabHost.addTab(spec1);
	}

	private static final String PREF_STICKY_TAB = "stickyTab";
	private static final String TAG_SCHEDULED = "Scheduled";
	private static final String TAG_OPTIONS = "Options";
	private static final String TAG_CREATE = "Create";
}
