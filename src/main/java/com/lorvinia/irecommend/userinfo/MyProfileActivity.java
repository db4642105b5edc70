/*
 * Shows the signed-in user's profile screen. It has three tabs, each hosting a child activity (the
 * user's recommendations, the ranking, and friends), plus the avatar, full name, the user's latest
 * recommendation and a pending-questions counter. onCreate builds the tabs and reopens the tab
 * index that onPause saved under PREF_STICKY_TAB. It then styles the tab strip and starts two
 * worker threads, loadQuestionsCount and updateUserInfo, which post their view updates back
 * through doAction. Every piece of user data is read from UserInfoSingleton.getUserInfo(). The
 * close-session menu item clears the local database, logs in again on a worker thread, stores the
 * new user and finishes with RESULT_OK.
 */
package com.lorvinia.irecommend.userinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvinia.irecommend.BaseTabActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.followers.Follower;
import com.lorvinia.irecommend.followers.FollowersListActivity;
import com.lorvinia.irecommend.recommendations.SimpleRecommendationsListActivity;
import com.lorvinia.irecommend.recommendations.questions.QuestionsListActivity;
import com.lorvinia.irecommend.userinfo.ranking.RankingListActivity;
import com.lorvinia.irecommend.utils.ImageStore;
import com.lorvinia.irecommend.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseTabActivity{

	/**
	 * Request code used when opening QuestionsListActivity; onActivityResult matches on it.
	 */
	private static final int CREATE_RECOMMENDATION = 0;


	/**
	 * Tags for newTabSpec that do not describe the tabs: TAG_SCHEDULED goes to the recommendations
	 * tab, TAG_OPTIONS to ranking and TAG_CREATE to friends.
	 */
	private static final String TAG_OPTIONS = "Options";
	private static final String TAG_SCHEDULED = "Scheduled";
	private static final String TAG_CREATE = "Create";
	/**
	 * Private TabWidget fields reached by reflection in onCreate to replace the strip drawn under
	 * the tabs.
	 */
	Field mBottomLeftStrip;
	Field mBottomRightStrip;
	/**
	 * Preference key holding the last selected tab index; written in onPause and read in onCreate.
	 */
	private static final String PREF_STICKY_TAB = "stickyTab";
	/**
	 * Pending avatar download, kept so it can be cancelled before a new one replaces it.
	 */
	protected ImageStore.Task mTask;
	TextView name;
	TextView place_name;
	LinearLayout question_count;
	TextView question_value;
	TextView recommends;
	TabHost mTabHost;
	TabWidget tabWidget;
	/**
	 * Set to true in onActivityResult once the questions screen has returned.
	 */
	boolean set_result = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        
        question_count = (LinearLayout) findViewById(R.id.question_counts);
        
        question_value = (TextView) findViewById(R.id.question_value);
        // Opened for a result so onActivityResult can refresh or hide the counter when the
        // questions list closes.
        question_count.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), QuestionsListActivity.class);
		        startActivityForResult(intent, CREATE_RECOMMENDATION);
			}
        });
        
        mTabHost = getTabHost();
        tabWidget = mTabHost.getTabWidget();
        // Indicator size in layout-param pixels; on API level 4 or lower (the SDK string parsed as
        // an int) the height drops from 45 to 30.
        int height = 45;
        int width = 45;
        if(Integer.parseInt(Build.VERSION.SDK)<=4){
        	height = 30;
        }
        // Adding in this order fixes the indices at 0 recommendations, 1 ranking, 2 friends, and
        // the saved sticky index refers to this order.
        addTab1();
        
    	addTab2();
    	addTab3();
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved value the default 0 opens the recommendations tab.
        int position = prefs.getInt(PREF_STICKY_TAB, 0);
        mTabHost.setCurrentTab(position);

		final ImageView avatar = (ImageView) findViewById(R.id.avatar);
    	if (mTask!= null) mTask.cancel();
    	mTask = null;
    	// Without an avatar no download starts and the layout's own image stays.
    	if (UserInfoSingleton.getUserInfo().getAvatar()!= null){
    		mTask  = ImageStore.getInstance().getFromUrl("http://a.imagehost.example/128/" + UserInfoSingleton.getUserInfo().getAvatar(), new ImageStore.Runnable() {
        		@Override
        		public void run(Bitmap bm) {
        			avatar.setImageBitmap(bm);
            	}
        	});
    	}
    	
    	// Styles each tab indicator: text colour list, fixed size, strip drawable and background.
    	for(int i=0;i<tabWidget.getChildCount();i++){
    	      TextView tv = (TextView)tabWidget.getChildAt(i).findViewById(android.R.id.title);
    	      tv.setTextColor(getResources().getColorStateList( R.drawable.text_tab_indicator));
    	       
    	        tabWidget.getChildAt(i).getLayoutParams().height = height;
    	        tabWidget.getChildAt(i).getLayoutParams().width = width;
    	        // If this TabWidget has no field with these names, getDeclaredField throws, the
    	        // exception is printed, and the loop still sets the tab background below.
    	        try {
					mBottomLeftStrip = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
					mBottomRightStrip = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
					if (!mBottomLeftStrip.isAccessible()) {
						mBottomLeftStrip.setAccessible(true);
					}
					if (!mBottomRightStrip.isAccessible()) {
						mBottomRightStrip.setAccessible(true);
					}
					mBottomLeftStrip.set(tabWidget, getResources().getDrawable(R.drawable.tabs_one));
					mBottomRightStrip.set(tabWidget, getResources().getDrawable(R.drawable.tabs_one));
				} catch (Exception e) {					
					e.printStackTrace();
				}				
				
				View tabView = tabWidget.getChildAt(i);
				tabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_one_indicator));
    	    }
    	
    	// Both calls return at once; their results reach the views later on the UI thread.
    	loadQuestionsCount();
    	updateUserInfo();
    }
   

    
    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate so a name changed in EditProfileActivity shows on
        // return.
        name = (TextView) findViewById(R.id.name);
        name.setText(UserInfoSingleton.getUserInfo().getName() + " " + UserInfoSingleton.getUserInfo().getSurname());
        
        
    }
    
 
    
   

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are the cases handled in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.close_session)).setIcon(android.R.drawable.ic_lock_power_off);
        menu.add(Menu.NONE, 2, Menu.NONE, getResources().getString(R.string.my_profile)).setIcon(android.R.drawable.ic_menu_preferences);
        return true;
    }
    
   
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean b = false;
        switch (item.getItemId()) {
        	
            // Deletes the locally stored account data before logging in again in the background.
            case 1:
            	DbUtil dbUtil =  new DbUtil(getApplicationContext()); 
            	dbUtil.open();
    			dbUtil.delete();
    			dbUtil.close();
    			loadAnonimousUser();
            	b = true;
            	break;
            case 2:
            	Intent edit = new Intent(getApplicationContext(), EditProfileActivity.class);
            	startActivity(edit);
            	b = true;
            	break;
            
            default:
                break;
        }
        
        
        // False for unknown ids lets the framework handle them.
        return b;
    }
    
    /** RUNNABLE METHODS **/
    private void loadAnonimousUser(){
    	// dismiss runs after doActionLoadAnonimousUser returns, including when the status was not
    	// 200 or the JSON could not be parsed.
    	show();
    	new Thread(new Runnable(){
			@Override
			public void run() {
				doActionLoadAnonimousUser();
				dismiss();
			}
    	}).start();
    }
    
    private void doActionLoadAnonimousUser(){
	    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("login", ""));
	    nvps.add(new BasicNameValuePair("password", ""));
	    
	    try {
			String json = Api.getHttpPost("account/login", nvps, getApplicationContext());   
			// Api.status_code is static state left by the call just made; only a 200 response is
			// parsed, stored in the singleton and database, and ends the activity, otherwise
			// nothing changes and the screen stays open.
			if(Api.status_code == 200){
				Utils.Log(json);
				UserInfo userInfo = Parser.getUserInfo(json);    			
	    		UserInfoSingleton.setUserInfo(userInfo);
	    		
	    		
	    		DbUtil dbUtil =  new DbUtil(getApplicationContext());
    			dbUtil.open();
    			// Stores the credentials this login used together with the parsed user info.
    			dbUtil.insertCredentials("", "");
    			dbUtil.insertUserInfo(userInfo);
    			dbUtil.close();

    			setResult(RESULT_OK);
    			finish();
			} 
		} catch (JSONException e) {			
			e.printStackTrace();
		}
    	
    	
    }
    

    
    
   //======= ONCREATE METHODS =========//
    
    private void addTab1(){
    	Intent intent = new Intent(this, SimpleRecommendationsListActivity.class);
    	// The current user's id goes in the "id" extra alongside "mapping".
    	intent.putExtra("mapping", "user");
    	intent.putExtra("id", UserInfoSingleton.getUserInfo().getUser_id());
    	TabHost.TabSpec spec1 = mTabHost.newTabSpec(TAG_SCHEDULED);
    	
    	spec1.setIndicator(getResources().getString(R.string.my_recommendations));
        spec1.setContent(intent);
        mTabHost.addTab(spec1);
    }
    
    
    private void addTab2(){
    	Intent intent = new Intent(this, RankingListActivity.class);
    	TabHost.TabSpec spec1 = mTabHost.newTabSpec(TAG_OPTIONS);        
    	spec1.setIndicator(getResources().getString(R.string.ranking));
        spec1.setContent(intent);
        mTabHost.addTab(spec1);
    }
    
    private void addTab3(){
    	Intent intent = new Intent(this, FollowersListActivity.class);
    	// The "username" extra carries the user id, not the name.
    	intent.putExtra("username", UserInfoSingleton.getUserInfo().getUser_id());
    	TabHost.TabSpec spec1 = mTabHost.newTabSpec(TAG_CREATE);        
    	spec1.setIndicator(getResources().getString(R.string.friends));
        spec1.setContent(intent);
        mTabHost.addTab(spec1);
    }
   
    
    /**
     * Queries getuser with the current user id as both follower and username. On 200 the response
     * is parsed into a Follower, whose recommendation name and place are set on the UI thread. Any
     * other status toasts the raw response.
     */
    public void updateUserInfo(){
    	recommends = (TextView) findViewById(R.id.recommends);
    	place_name = (TextView) findViewById(R.id.place_name);
		new Thread( new Runnable(){
    		public void run() {
    			try
    	    	{
    				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    				nvps.add(new BasicNameValuePair("follower", UserInfoSingleton.getUserInfo().getUser_id()));
    				nvps.add(new BasicNameValuePair("username", UserInfoSingleton.getUserInfo().getUser_id()));
    		    	String json = ApiGAE.getHttpGet("getuser", nvps);
    		    	if (ApiGAE.status_code == 200)
    				{
    		    		final Follower follower = Parser.getFollower(json);
    					doAction(new Runnable() {
    						public void run() {
    							// With no recommendation the two text views keep whatever the
    							// layout gave them.
    							if (follower.getRecommends() != null){
    								recommends.setText(follower.getRecommends().getName() );
    								place_name.setText(follower.getRecommends().getPlace().getName());
    							}
    						}
    					});
    					
    				}
    				else
    				{
    					showToast(json);
    				}
    				// Skipped when Parser throws JSONException, because the catch sits outside
    				// this block.
    				dismiss();
    			}
    	    	catch (JSONException e)
    	    	{
    	    		e.printStackTrace();
    	    	}
    		}
    	}).start();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved on every pause so the next onCreate reopens the same tab.
        int position = mTabHost.getCurrentTab();
        editor.putInt(PREF_STICKY_TAB, position);
        editor.commit();
    }
   
   
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every return from the questions list sets result 1 for this activity's caller. RESULT_OK
        // reloads the count and code 1 hides the counter. Any other code, such as RESULT_CANCELED,
        // leaves the counter as it was.
        if (requestCode == CREATE_RECOMMENDATION){
        	setResult(1);
        	set_result = true;
        	if (resultCode == RESULT_OK){
        		loadQuestionsCount();
        	}else{
        		if(resultCode == 1){
        			question_count.setVisibility(View.GONE);
        		}
        	}        	
        }
    }
    
  //-------------------------------------Async---------------------------------
    
    public void loadQuestionsCount(){
    	// Reads "count" from getquestionscount without checking the status code; a body that is
    	// not JSON throws JSONException and leaves the counter unchanged. Example: count 3 shows
    	// the counter with 3 after the prefix, while 0 or less hides it.
    	new Thread(new Runnable(){
			@Override
			public void run() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("username", UserInfoSingleton.getUserInfo().getUser_id()));
				try {
					String json = ApiGAE.getHttpGet("getquestionscount", nvps);
					JSONObject obj = new JSONObject(json);
					final int count = obj.getInt("count");
					if (count > 0){
						doAction(new Runnable() {
							public void run() {
								question_count.setVisibility(View.VISIBLE);
								question_value.setText("¿?" +count);
							}
						});
					}else{
						doAction(new Runnable() {
							public void run() {
								question_count.setVisibility(View.GONE);
							}
						});
					}
				} catch (JSONException e) {				
					e.printStackTrace();
				}				
			}
    	}).start();
    }
   
   
  }
