/*
 * Home screen that lists recommendations fetched from the server a page at a time, with a search
 * box, a menu for the recent, nearby and followed feeds, and buttons to log in or add a
 * recommendation. onCreate restores the user from the local database, or logs in on a background
 * thread with stored credentials, and then loads the first page. Each loader sends its request
 * from a worker thread and hands view updates to doAction. The loaders share offset,
 * load_followers, response, ra and the footer row. offset grows by 10 per page, and the footer
 * appears when a page returns 10 or more items, so tapping it loads the next page. Child
 * activities report back through request codes that reload the feed or update the buttons.
 */
package com.lorvinia.irecommend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.login.LoginActivity;
import com.lorvinia.irecommend.places.PlaceListActivity;
import com.lorvinia.irecommend.recommendations.DetailRecommendationActivity;
import com.lorvinia.irecommend.recommendations.Recommendations;
import com.lorvinia.irecommend.recommendations.RecommendationsAdapter;
import com.lorvinia.irecommend.recommendations.questions.QuestionActivity;
import com.lorvinia.irecommend.userinfo.MyProfileActivity;
import com.lorvinia.irecommend.userinfo.UserInfo;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.ImageStore;
import com.lorvinia.irecommend.utils.LocationHandler;
import com.lorvinia.irecommend.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class MainActivity extends BaseActivity {
	EditText search;
	ListView list;
	Button login, add_recommendations;
	LocationHandler locationHandler;
	/**
	 * dont_ask is set by either dialog button so the location prompt is not shown again.
	 * load_anonimous_user is set when neither user info nor credentials are stored, so the next
	 * load first calls loginAnonimousUser.
	 */
	private boolean dont_ask = false, load_anonimous_user = false;
	TextView title;
	/**
	 * Request codes for startActivityForResult. CLOSE_SESSION is also compared against a result
	 * code in onActivityResult.
	 */
	private final static int GET_CODE = 0, CLOSE_SESSION = 1, RELOAD = 2;
	
	/**
	 * Holds the items currently listed. Its list index equals the list position minus one, because
	 * of the header row.
	 */
	Recommendations response;
	
	RecommendationsAdapter ra = null;
	
	View header, footer;
	
	/**
	 * offset is the page offset sent with the next request and grows by 10 per loaded page.
	 * shown_offset and shown_followers save the previous state before switching to the followed
	 * feed, so it can be restored if that feed comes back empty.
	 */
	int offset = 0;
	boolean load_followers = false;
	int shown_offset = 0;
	boolean shown_followers = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		search = (EditText) findViewById(R.id.search);
				
		// The image cache is set up before any load can need it.
		ImageStore.initialize(getCacheDir());
		
		list = (ListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.title); 
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header occupies list position 0 and shifts every item by one. The footer is only
		// inflated here; the loaders add or remove it.
		header = inflater.inflate(R.layout.ask_those_know, null);
		footer = inflater.inflate(R.layout.new_load, null);
		list.addHeaderView(header);
		
		add_recommendations = (Button) findViewById(R.id.add_recommendations);
		
		// Users whose type equals "an", ignoring case, start with the add button disabled; later
		// branches and callbacks re-enable it.
		if (UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("an"))
			add_recommendations.setEnabled(false);
		add_recommendations.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PlaceListActivity.class);
				intent.putExtra("is_question", false);
				// RELOAD makes a RESULT_OK from the place list refresh the recent feed in
				// onActivityResult.
				startActivityForResult(intent, RELOAD);
			}});
		
		locationHandler = new LocationHandler(getApplicationContext());
		locationHandler.startLocation();
		final TextView mylocation = (TextView) findViewById(R.id.mylocation);
		// Each location update writes the address from the shared user info into the location
		// label.
		locationHandler.setRunnable(new Runnable(){

			@Override
			public void run() {
				mylocation.setText(UserInfoSingleton.getUserInfo().getAddress());
			}});
		
		login = (Button) findViewById(R.id.login);
		DbUtil dbUtil = new DbUtil(getApplicationContext());
		dbUtil.open();
		// Three start states are possible: stored user info is used at once, stored credentials
		// trigger a background login, and otherwise the anonymous login is deferred to the first
		// load.
		if(dbUtil.isUserInfo()){
			UserInfoSingleton.setUserInfo(dbUtil.getUserInfo());
			if(!UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("an")){
				login.setText(getResources().getString(R.string.myprofile));
				showToast(getResources().getString(R.string.hello) + UserInfoSingleton.getUserInfo().getName() + " " + UserInfoSingleton.getUserInfo().getSurname());
				add_recommendations.setEnabled(true);
			}
		}else if (dbUtil.isCredentials()){
			// The login request runs off the main thread. It opens its own DbUtil because the
			// outer one is closed below, before this thread may run.
			new Thread(new Runnable() {
				@Override
				public void run() {					
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			    	
					DbUtil dbutil = new DbUtil(getApplicationContext());
					dbutil.open();
					
					nvps.add(new BasicNameValuePair("login", dbutil.getEmail()));
					nvps.add(new BasicNameValuePair("password", dbutil.getPassword()));
					
					dbutil.close();
					
			    	try {
						String json = Api.getHttpPost("account/login", nvps, getApplicationContext());
						// Api.status_code is read after the call. On any other status nothing is
						// stored and the buttons stay as they are.
						if(Api.status_code == 200){
							Utils.Log(json);
			    			final UserInfo userInfo = Parser.getUserInfo(json);
							UserInfoSingleton.setUserInfo(userInfo);
							DbUtil dbUtil = new DbUtil(getApplicationContext());
							dbUtil.open();
							dbUtil.insertUserInfo(userInfo);
							dbUtil.close(); 
							// Button changes must happen through doAction because this code runs
							// on the worker thread.
							doAction(new Runnable(){
								@Override
								public void run() {
									updateButtonFuncionality();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			}).start();
			
		}else{
			load_anonimous_user = true;
		}
		dbUtil.close();
		
		// The user type is read at click time, so the button follows logins and logouts that
		// happen after onCreate.
		login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("an")){
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivityForResult(intent, GET_CODE);
				}
				else{
					Intent intent = new Intent(getApplicationContext(), MyProfileActivity.class);
					startActivityForResult(intent, CLOSE_SESSION);
				}
			}});
		
		Gallery g = (Gallery) inflater.inflate(R.layout.gallery_1, null).findViewById(R.id.gallery);
		g.setAdapter(new ImageAdapter(this));
						
		// A null query loads the unfiltered feed from offset 0.
		loadRecentInfo(null);
		
		list.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int pos, long id) {
						// Positions map as follows: 0 is the header and items sit at 1..n. With a
						// footer, n+1 is the footer. For example, with 10 items, position 11 loads
						// more and position 4 opens item index 3. Only the no-footer branch opens
						// details for a result.
						if(list.getFooterViewsCount() > 0){
							Utils.Log("POSICION " + pos);
							if(pos == 0){
								if (UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("an"))
									showToast("you must login");
								else{
									Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
									startActivity(intent);
								}
							}
							else if (pos == response.getRecommendations_list().size() + 1){
								// The current search text is passed on so the next page keeps the
								// same query.
								if(search.getText().toString().length() == 0)
									loadMore(null);
								else
									loadMore(search.getText().toString());
							}
							else {
								Intent intent = new Intent(getApplicationContext(), DetailRecommendationActivity.class);
								intent.putExtra("id", response.getRecommendations_list().get(pos -1).getRecommendation_id());
								intent.putExtra("user_id", response.getRecommendations_list().get(pos -1).getUser().getUser_id());
								startActivity(intent);
							}
						}else{ //No hay footer
							if(pos != 0){
								Intent intent = new Intent(getApplicationContext(), DetailRecommendationActivity.class);
								intent.putExtra("id", response.getRecommendations_list().get(pos-1).getRecommendation_id());
								intent.putExtra("user_id", response.getRecommendations_list().get(pos-1).getUser().getUser_id());
								startActivityForResult(intent, RELOAD);
							}else if (pos == 0){
								if (UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("an"))
									showToast("you must login");
								else{
									Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
									startActivity(intent);
								}
							}
						}
					}
				});
		
		search.setOnKeyListener(new Button.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Utils.Log("KEY ACTION" + event.getAction() + ", KEYCODE" + keyCode);
				// Matching only ACTION_DOWN handles Enter once rather than on both down and up.
				// Returning true consumes Enter even when the field is empty.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if(search.getText().toString().length() == 0){
						search.setError(getResources().getString(R.string.no_empty));
						search.requestFocus();
 					} else {
						// A new search restarts from the first page of the general, not followed,
						// feed.
						offset = 0;
						load_followers = false;
						loadRecentInfo(search.getText().toString());
					}
					return true;
				}
				return false;
			}
		});
		
		final Drawable remove_search = getResources().getDrawable(R.drawable.balloon_overlay_close);
		final Drawable search_drawable = getResources().getDrawable(android.R.drawable.ic_menu_search);
		remove_search.setBounds(0, 0, remove_search.getIntrinsicWidth(), remove_search.getIntrinsicHeight());
		// The search icon is drawn 20 pixels narrower and shorter than its natural size.
		search_drawable.setBounds(0, 0, search_drawable.getIntrinsicWidth() - 20, search_drawable.getIntrinsicHeight() - 20);
		search.setCompoundDrawables(search_drawable, null, null, null);
		search.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown on the right only while the text is non-empty.
				doAction(new Runnable(){
					@Override
					public void run() {
						Utils.Log(search.getCompoundDrawables().length + " compounds");
						search.setCompoundDrawables(search_drawable, null, s.length() > 0 ? remove_search : null, null);
					}});
			}});
		
		search.setOnTouchListener(new EditText.OnTouchListener() {
		    @Override
		     public boolean onTouch(View v, MotionEvent event) {
		        // A touch to the right of width minus right padding minus half the clear icon's
		        // minimum width counts as a tap on that icon. For example, width 480, padding 10
		        // and icon width 40 give x > 450. Such touches are consumed even when the text is
		        // empty; others return false so the field still handles them.
		        if(event.getX() > search.getMeasuredWidth() - search.getPaddingRight() - remove_search.getMinimumWidth()/2) {
		        	if(search.getText().toString().length() != 0){
		        		search.setText("");
		        		search.setCompoundDrawables(search_drawable, null, null, null);
		        		load_followers = false;
		        		offset = 0;
		        		loadRecentInfo(null);
		        	}
		            // Clearing the text also resets paging and reloads the unfiltered recent feed.
		            return true;
		        }else
		            return false;
		     }
		});
	}
    
    /**
     * Re-applies the button state after the background login in onCreate, and installs a login
     * listener identical to the one set there.
     */
    private void updateButtonFuncionality(){
    	if(UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("an"))
			add_recommendations.setEnabled(false);
		else {
			login.setText(getResources().getString(R.string.myprofile));
			add_recommendations.setEnabled(true);
		}
    	
		login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("an")){
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivityForResult(intent, GET_CODE);
				}
				else{
					Intent intent = new Intent(getApplicationContext(), MyProfileActivity.class);
					startActivityForResult(intent, CLOSE_SESSION);
				}
			}});
    }
    
    /**
     * Appends the next page to the current list. offset and load_followers are read on the worker
     * thread when the request is built.
     */
    private void loadMore(final String search){
    	show();
    	new Thread(new Runnable(){
    		@Override
    		public void run() {
    			// Any pending anonymous login completes before the feed request, on the same
    			// worker thread.
    			if(load_anonimous_user)
    				loginAnonimousUser();
    			try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// The query is sent only when searching, and searches go by POST while plain
					// feed pages go by GET.
					if(search != null)
						nvps.add(new BasicNameValuePair("query", search));

					nvps.add(new BasicNameValuePair("offset", offset + ""));
					nvps.add(new BasicNameValuePair("followers", load_followers + ""));
					
					final String json;

					if(search == null)
						json = ApiGAE.getHttpGet("recommendations", nvps);
					else
						json = ApiGAE.getHttpPost("recommendations", nvps);
					if(ApiGAE.status_code == 200){
						final Recommendations new_response = Parser.getRecommendations(json);
    					doAction(new Runnable(){
    						@Override
    						public void run() {
    							// ra is null only if no page has been shown yet. Otherwise the new
    							// items are appended to the existing adapter.
    							if(ra == null){
    								ra = new RecommendationsAdapter(getApplicationContext(), new_response.getRecommendations_list());
    								list.setAdapter(ra);
    							}else {
    								ra.addtContent(new_response.getRecommendations_list());
    							}   
    							if(response == null)
    								response = new_response;
    							else {
    								// response is extended along with the adapter, so click
    								// positions keep mapping to the right item.
    								response.getRecommendations_list().addAll(new_response.getRecommendations_list());
    							}   							
    							list.setItemsCanFocus(true);
      							list.requestFocus();
      							// offset advances by 10 whatever the page size. A full page of 10
      							// adds or keeps the footer, while a page of 7 removes it, which
      							// ends paging.
      							offset += 10;
      							if(list.getFooterViewsCount() == 0 && (new_response.getRecommendations_list().size() >= 10))
      								list.addFooterView(footer);
      							else if(list.getFooterViewsCount() > 0 && (new_response.getRecommendations_list().size() < 10))
      								list.removeFooterView(footer);	      			    							  							
    						}}); 
    				}else
    					showToast(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    	    	// dismiss runs after success, a non-200 status, or a JSONException alike.
    	    	dismiss();
    		}
		}).start();
    }
    
    /**
     * Replaces the list contents. It serves the first load, searches, the recent menu entry and
     * the followed feed, and callers reset offset and load_followers first.
     */
    private void loadRecentInfo(final String search){
    	title.setText(getString(R.string.irec_recent));
    	show();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				if(load_anonimous_user)
    				loginAnonimousUser();
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					
					if(search != null)
						nvps.add(new BasicNameValuePair("query", search));

					nvps.add(new BasicNameValuePair("offset", offset + ""));
					nvps.add(new BasicNameValuePair("followers", load_followers + ""));

					final String json;
					
					if(search == null)
						json = ApiGAE.getHttpGet("recommendations", nvps);
					else
						json = ApiGAE.getHttpPost("recommendations", nvps);

					if(ApiGAE.status_code == 200){
						final Recommendations aux = Parser.getRecommendations(json);
						doAction(new Runnable(){
		    				@Override
		    				public void run() {
		    					// There are three outcomes. An empty search result on the first
		    					// page only shows a toast and keeps the old list. An empty
		    					// followed feed restores the saved offset and flag. Anything else
		    					// replaces the list.
		    					if (search != null && offset == 0 && aux.getRecommendations_list().size() == 0){
		    						showToast(getResources().getString(R.string.no_results));
		    					}else if (load_followers){
		    						if(aux.getRecommendations_list().size() == 0){
		    							showToast(getString(R.string.dont_follow));
		    							offset = shown_offset;
		    							load_followers = shown_followers;
		    						}else{	
		    							response = aux;
		    							if(ra == null)
			    							ra = new RecommendationsAdapter(getApplicationContext(), response.getRecommendations_list());
			    						else
			    							ra.setContent(response.getRecommendations_list());	      
			    						// Setting the adapter again redraws the list from the top
			    						// with the new content.
			    						list.setAdapter(ra);
			    						list.setItemsCanFocus(true);
			      						list.requestFocus();
			      						offset += 10;
			      						// The footer decision uses the adapter's item count
			      						// against 10, the page size used for offset.
			      						if(list.getFooterViewsCount() == 0 && (ra.getCount() >= 10))
			      							list.addFooterView(footer);
			      						else if(list.getFooterViewsCount() > 0 && (ra.getCount() < 10))
			      							list.removeFooterView(footer);		      				
		    						}
		    					}else{
		    						response = aux;
		    						if(ra == null)
		    							ra = new RecommendationsAdapter(getApplicationContext(), response.getRecommendations_list());
		    						else
		    							ra.setContent(response.getRecommendations_list());	      
		    						list.setAdapter(ra);
		    						list.setItemsCanFocus(true);
		      						list.requestFocus();
		      						offset += 10;
		      						if(list.getFooterViewsCount() == 0 && (ra.getCount() >= 10))
		      							list.addFooterView(footer);
		      						else if(list.getFooterViewsCount() > 0 && (ra.getCount() < 10))
		      							list.removeFooterView(footer);
		    					}				    			    							  							
		    				}
		    			});
					}else
    					showToast(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismiss();
			}
		}).start();
    }
    
    /**
     * Loads recommendations with geomodel set to true and no offset or query. The footer is
     * removed, so this view has no paging, and offset is left unchanged.
     */
    public void loadNearbyInfo(){
    	title.setText(getString(R.string.irec_nearby));
    	show();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				if(load_anonimous_user)
    				loginAnonimousUser();
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("geomodel", "true"));
					
					String json = ApiGAE.getHttpGet("recommendations", nvps);

					if(ApiGAE.status_code == 200){
						final Recommendations nearby = Parser.getRecommendations(json);
						doAction(new Runnable(){
		    				@Override
		    				public void run() {
		    					// An empty nearby result keeps the previous list and only shows a
		    					// toast.
		    					if (nearby.getRecommendations_list().size() == 0)
		    						showToast(getResources().getString(R.string.no_results));
		    					else{
		    						response = nearby;
			    					if(ra == null){
		    							ra = new RecommendationsAdapter(getApplicationContext(), response.getRecommendations_list());
		    						}else {
		    							ra.setContent(response.getRecommendations_list());
		    						}	    							
		    							    						
		    						list.setAdapter(ra);
		    						list.setItemsCanFocus(true);
		      						list.requestFocus();	    							
		      						if(list.getFooterViewsCount() > 0)
		      							list.removeFooterView(footer);
		    					}			    			    							  							
		    				}
		    			});
					}else
    					showToast(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismiss();
			}
		}).start();
    }

    /**
     * Runs loginAnonimousUser on a worker thread between show and dismiss.
     */
    private void loadAnonimousUser() {
    	show();
    	new Thread(new Runnable(){
			@Override
			public void run() {
				loginAnonimousUser();
				dismiss();
			}}).start();
    }
    
    /**
     * Logs in with the stored email and password on the calling thread. On status 200 it stores
     * credentials and the parsed user info, clears load_anonimous_user so later loads skip this
     * step, and sets RESULT_OK. On failure the flag stays set, so the next load tries again.
     */
    private void loginAnonimousUser(){
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		DbUtil dbutil = new DbUtil(getApplicationContext());
		dbutil.open();
		
		nvps.add(new BasicNameValuePair("login", dbutil.getEmail()));
		nvps.add(new BasicNameValuePair("password", dbutil.getPassword()));
		
		dbutil.close();
		
    	try {
			final String json = Api.getHttpPost("account/login", nvps, getApplicationContext());
			if(Api.status_code == 200){
				Utils.Log(json);
				UserInfo userInfo = Parser.getUserInfo(json);
				UserInfoSingleton.setUserInfo(userInfo);
				DbUtil dbUtil = new DbUtil(getApplicationContext());
				dbUtil.open();
				dbUtil.insertCredentials("", "");
				dbUtil.insertUserInfo(userInfo);
				dbUtil.close();
				load_anonimous_user = false;
				setResult(RESULT_OK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
		// The prompt appears on each resume while LocationHandler reports no provider, until
		// either button sets dont_ask. Dismissing it with back leaves dont_ask false, so it shows
		// again.
		if(LocationHandler.getProvider() == null && !dont_ask){
    		new AlertDialog.Builder(MainActivity.this)
	        .setTitle(getResources().getString(R.string.app_name) + " desea usar su ubicación actual")
	        .setIcon(android.R.drawable.ic_menu_mylocation)
	        .setMessage("Para utilizar tu ubicación actual primero debes activar una fuente de " +
	        		"ubicación en \"Ajustes\" " +
	        		"¿Quieres dirigirte a \"Ajustes\" y activar ahora?")
	        .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dont_ask = true;
	    			Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    			// NEW_TASK with RESET_TASK_IF_NEEDED opens the system location settings as a
	    			// separate task.
	    			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    			startActivity(settingsIntent);
	            }
	        })
	        .setCancelable(true)
	        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dont_ask = true;
	            }
	        })
	        .show();
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the location updates started in onCreate.
    	locationHandler.stopLocationReceiving();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // GET_CODE with RESULT_OK means a login succeeded. CLOSE_SESSION with RESULT_OK switches
        // the buttons to the logged-out state, while a result code equal to CLOSE_SESSION (1,
        // distinct from RESULT_OK and RESULT_CANCELED) reloads the recent feed. RELOAD with
        // RESULT_OK also reloads it.
        if (requestCode == GET_CODE){
            if (resultCode == RESULT_OK){      
            	login.setText(getResources().getString(R.string.myprofile));
            	add_recommendations.setEnabled(true);
            }
        }else if (requestCode == CLOSE_SESSION){
        	if(resultCode == RESULT_OK){
        		login.setText(getResources().getString(R.string.login));
        		add_recommendations.setEnabled(false);
        	}else if(resultCode == CLOSE_SESSION){
        		load_followers = false;
        		offset = 0;
        		loadRecentInfo(null);
        	}
        } else if (requestCode == RELOAD){
        	if(resultCode == RESULT_OK){
        		load_followers = false;
        		offset = 0;
        		loadRecentInfo(null);
        	}
        }
    }
	

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// The item ids 1, 2 and 3 are the values matched in onOptionsItemSelected.
    	menu.add(0, 1, 0, getResources().getString(R.string.recent)).setIcon(android.R.drawable.ic_menu_recent_history);
    	menu.add(0, 2, 0, getResources().getString(R.string.nearby)).setIcon(android.R.drawable.ic_menu_directions);
    	menu.add(0, 3, 0, getResources().getString(R.string.friends)).setIcon(android.R.drawable.ic_menu_agenda);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 1:
            	offset = 0;
            	load_followers = false;
            	loadRecentInfo(null);
                return true;

            case 2:
            	// The nearby request does not read load_followers, so clearing it after the call
            	// only affects later loads.
            	loadNearbyInfo();
            	load_followers = false;
                return true;

            case 3:
            	// Saves the current paging state so an empty followed feed can restore it.
            	shown_offset = offset;
            	shown_followers = load_followers;
            	offset = 0;
            	load_followers = true;
            	loadRecentInfo(null);

            	// This case breaks and returns false, while the other two return true.
            	break;

        }
        return false;
    }

    /**
     * Gallery adapter over a fixed array of eight drawables. getView builds a new 136 by 88 pixel
     * ImageView for every call without reusing convertView, and getItem and getItemId both return
     * the position.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;
        
        private Integer[] mImageIds = {
                R.drawable.gallery_photo_1,
                R.drawable.gallery_photo_2,
                R.drawable.gallery_photo_3,
                R.drawable.gallery_photo_4,
                R.drawable.gallery_photo_5,
                R.drawable.gallery_photo_6,
                R.drawable.gallery_photo_7,
                R.drawable.gallery_photo_8
        };

        public ImageAdapter(Context c) {
            mContext = c;
            // The background comes from the first attribute of the Gallery1 styleable, read
            // through the enclosing activity's theme, with 0 as the default. The TypedArray must
            // be recycled after reading.
            TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery1);
            mGalleryItemBackground = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        public int getCount() {
            return mImageIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);

            imageView.setImageResource(mImageIds[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(136, 88));
            imageView.setBackgroundResource(mGalleryItemBackground);

            return imageView;
        }
    }
}
