/*
 * Lets the signed-in user edit their profile. onCreate fills the form from the shared UserInfo
 * record and the locally stored email, and locks most fields when the user type is "fb". Tapping
 * the avatar opens a camera-or-gallery chooser, and onActivityResult turns the chosen picture into
 * Base64 JPEG text, replacing the shared nvps list with a single "avatar" pair. saveUserInfo
 * copies nvps on a background thread, adds the form fields, checks password and email, and posts
 * them to "account/configure". On status 200 it updates the singleton and local database, reloads
 * "people/me" and finishes; show() runs before the thread and dismiss() is its last step.
 */
package com.lorvinia.irecommend.userinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.Api;
import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.utils.Base64Coder;
import com.lorvinia.irecommend.utils.ImageStore;
import com.lorvinia.irecommend.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class EditProfileActivity extends BaseActivity {
	
	// The request code used to launch the select photo activity
    private static final int REQUEST_SELECT_PHOTO = 1;
    
    // The request code used to launch the camera
    private static final int REQUEST_CAMERA = 0;

    Menu menu;
    LayoutInflater inflater;
    RadioGroup rg;
    RadioButton male;
    RadioButton female;
    RadioButton unknown;
    
    EditText firstname;
    EditText surname;
    EditText password_1;
    EditText password_2;
    EditText mail;
    
    TextView password_1_text;
    TextView password_2_text;
    
    Button send;
    Button delete_account;
    
    DatePicker date;
    /**
     * Birthdate parsed in onCreate; the month is zero-based to match DatePicker.
     */
    int date_day;
    int date_month;
    int date_year;
    
    Dialog delete_account_dialog;
    
    DbUtil dbUtil;
    
    /**
     * Handle for the pending avatar download, so it can be cancelled before a new one starts.
     */
    protected ImageStore.Task mTask;
    
    /**
     * 64x64 preview of the last picked photo, shown in the avatar view.
     */
    Bitmap new_avatar;
    ImageView avatar;
    /**
     * Base64 text of the last picked photo; if it is non-empty after a successful save, the
     * record's avatar id may be updated.
     */
    String string_avatar;
    
    /**
     * Base request parameters for the save: empty until a photo is picked, then exactly one
     * "avatar" pair. Each pick replaces the list rather than appending, so only the latest photo
     * is sent.
     */
    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        
        dbUtil = new DbUtil(getApplicationContext());
        
        avatar = (ImageView) findViewById(R.id.avatar);
        delete_account = (Button) findViewById(R.id.delete_account);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        unknown = (RadioButton) findViewById(R.id.unknown);

        firstname = (EditText) findViewById(R.id.firstname);
		// The form starts from the shared UserInfo record; email alone comes from the local
		// database.
		firstname.setText(UserInfoSingleton.getUserInfo().getName());

		surname = (EditText) findViewById(R.id.surname);
		surname.setText(UserInfoSingleton.getUserInfo().getSurname());
		
		password_1 = (EditText) findViewById(R.id.password_1);
		// Only hints are set and the fields stay empty, so an untouched password field means
		// saveUserInfo sends no "password" pair.
		password_1.setHint("********");
		password_2 = (EditText) findViewById(R.id.password_2);
		password_2.setHint("********");
		
		mail = (EditText) findViewById(R.id.mail);
		// Each database read is bracketed by open() and close().
		dbUtil.open();
		mail.setText(dbUtil.getEmail());
		dbUtil.close();
		
		password_1_text = (TextView) findViewById(R.id.password_1_text);
		password_2_text = (TextView) findViewById(R.id.password_2_text);
		
		send = (Button) findViewById(R.id.send);
		
		date = (DatePicker) findViewById(R.id.date);
		String login_bd = UserInfoSingleton.getUserInfo().getDate();
		// Expects "yyyy-MM-dd": for "1990-07-15" this gives year 1990, month 7-1=6 (DatePicker
		// months are zero-based) and day 15. An empty string leaves the picker at its default
		// date.
		if (login_bd.length() > 0){
			date_year = Integer.parseInt(login_bd.substring(0, 4));
			date_month = Integer.parseInt(login_bd.substring(5, 7)) - 1;
			date_day = Integer.parseInt(login_bd.substring(8, 10));
			date.updateDate(date_year, date_month, date_day);
		}
        
        rg = (RadioGroup) findViewById(R.id.radio_group);
        // Matches "f" or "m" in any case; any other value selects unknown, which saveUserInfo
        // sends as an empty gender.
        if (UserInfoSingleton.getUserInfo().getGender().equalsIgnoreCase("f")){
        	rg.check(R.id.female);
        }
        else if (UserInfoSingleton.getUserInfo().getGender().equalsIgnoreCase("m")){
        	rg.check(R.id.male);
        }
        else {
        	rg.check(R.id.unknown);
        }
        
        // For user type "fb", names, birthdate, gender and passwords are disabled or hidden,
        // leaving email and avatar editable. Disabling the RadioGroup does not disable its
        // children, so the buttons are disabled one by one.
        if (UserInfoSingleton.getUserInfo().getUser_type().equalsIgnoreCase("fb")){
        	rg.setEnabled(false);
        	rg.setSelected(false);
    		date.setEnabled(false);
    		date.setSelected(false);
    		date.setClickable(false);
        	password_1.setVisibility(View.GONE);
    		password_2.setVisibility(View.GONE);
    		surname.setEnabled(false);
    		surname.setSelected(false);
    		surname.setClickable(false);
    		firstname.setEnabled(false);
    		firstname.setSelected(false);
    		firstname.setClickable(false);
    		password_1_text.setVisibility(View.GONE);
    		password_2_text.setVisibility(View.GONE);
        	male.setEnabled(false);
        	female.setEnabled(false);
        	mail.requestFocus();
        }

		// Cancels any earlier download before a new one is started.
		if (mTask != null){
			mTask.cancel();
		}
        mTask = null;
        
        // The avatar stays hidden until the download callback delivers a bitmap, which is then
        // given rounded corners of radius 8 and shown.
        avatar.setVisibility(View.INVISIBLE);
		if (UserInfoSingleton.getUserInfo().getAvatar() != null){
			mTask = ImageStore.getInstance().getFromUrl("http://a.images.example/128/"
					+ UserInfoSingleton.getUserInfo().getAvatar(),
					new ImageStore.Runnable() {
				public void run(Bitmap bm) {
					avatar.setImageBitmap(Utils.getRoundedCornerBitmap(bm, 8.0f));
					avatar.setVisibility(View.VISIBLE);
				}
			});
		}
		

		// The order of the items matters: index 0 is the camera and index 1 is the gallery,
		// matching the branches in onClick.
		CharSequence[] items = {getResources().getString(R.string.camera), getResources().getString(R.string.gallery)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Editar Foto");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	if (item == 0){
		    		// No output URI is given, so the camera returns only a small bitmap in the
		    		// "data" extra, which onActivityResult reads.
		    		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		    		startActivityForResult(i, REQUEST_CAMERA);
		    	}
		    	else if (item == 1) {
		    		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				    i.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"vnd.android.cursor.dir/image");
				    startActivityForResult(i, REQUEST_SELECT_PHOTO);
		    	}
		    }
		});
		// The dialog is built once and shown again on every tap.
		final AlertDialog alert = builder.create();
		avatar.setClickable(true);
		avatar.setFocusable(true);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.show();
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveUserInfo();
			}
		});
	}

	

    /**
     * Runs the save on a worker thread, so every UI change (errors, toast) goes through post().
     * The upload starts only when the password and email checks pass.
     */
    public void saveUserInfo(){
    	show();
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Works on a copy so the added fields don't pile up in the field across repeated
				// saves; the copy holds at most the avatar pair.
				final List<NameValuePair> nvps = new ArrayList<NameValuePair>(EditProfileActivity.this.nvps);
				boolean continue_account = false;
				String gender = "";
				
				if (rg.getCheckedRadioButtonId() == R.id.female){
					gender = "f";
				}
				else if (rg.getCheckedRadioButtonId() == R.id.male){
					gender = "m";
				}
				nvps.add(new BasicNameValuePair("gender", gender));
				
				// Zero-pads to match the format onCreate parses: DatePicker month 2 becomes 3,
				// then "03"; day 5 becomes "05", giving for example "1990-03-05".
				int month = date.getMonth() + 1;
				String month_txt = month + "";
				if (month_txt.length() == 1){
					month_txt = "0" + month_txt;
				}
				
				String date_txt = date.getDayOfMonth() + "";
				if (date_txt.length() == 1){
					date_txt = "0" + date_txt;
				}
				
				String birth = date.getYear() + "-" + month_txt + "-" + date_txt; 
				nvps.add(new BasicNameValuePair("birthdate", birth));
				
				// Empty names are left out of the request, and the record keeps its old values.
				if (firstname.length() > 0){
					nvps.add(new BasicNameValuePair("name", firstname.getText().toString()));
				}
				
				if (surname.length() > 0){
					nvps.add(new BasicNameValuePair("surname", surname.getText().toString()));
				}
				
				// continue_account becomes true only when the password is empty, or is at least 6
				// characters and matches the second field. For example, "abc12" (5 characters)
				// posts an error and nothing is sent.
				if (password_1.getText().length() > 0){
					if (password_1.getText().length() < 6){
						password_1.post(new Runnable() {
							
							@Override
							public void run() {
								password_1.setError(getResources().getString(R.string.error_password));
								password_1.requestFocus();
								password_2.setError(getResources().getString(R.string.error_password));
							}
						});
					}
					else if (!password_1.getText().toString().equals(password_2.getText().toString())){
						password_1.post(new Runnable() {
							
							@Override
							public void run() {
								password_1.setError(getResources().getString(R.string.error_password_2));
								password_1.requestFocus();
								password_2.setError(getResources().getString(R.string.error_password_2));
							}
						});
					}
					else{
						continue_account = true;
						nvps.add(new BasicNameValuePair("password", password_1.getText().toString()));
					}
				}
				else{
					continue_account = true;
				}
				
				// Email is sent only when it differs from the stored one. An invalid address
				// clears continue_account even after a valid password; an empty field skips the
				// check.
				if (mail.length() > 0){
					dbUtil.open();
					if (!dbUtil.getEmail().equals(mail.getText().toString())){
						if (!Utils.validateEmail(mail.getText().toString())){
							mail.post(new Runnable() {
								
								@Override
								public void run() {
									mail.requestFocus();
									mail.setError(getResources().getString(R.string.error_mail));
								}
							});
							continue_account = false;
						}
						else{
							nvps.add(new BasicNameValuePair("mail", mail.getText().toString()));
						}
					}
					dbUtil.close();
				}
				
				if (continue_account){
					try {

						final String jSon = Api.getHttpPost("account/configure", nvps, getApplicationContext());
						
						// Success is judged by Api.status_code, read right after the post.
						if (Api.status_code == 200) {
							
							// The record is first updated from the form values, then replaced by
							// the server's copy below.
							UserInfoSingleton.getUserInfo().setDate(birth);
	    		        	UserInfoSingleton.getUserInfo().setGender(gender);
	    		        	if (firstname.length() > 0){
	    		        		UserInfoSingleton.getUserInfo().setName(firstname.getText().toString());
	    					}
	    		        	if (surname.length() > 0){
	    		        		UserInfoSingleton.getUserInfo().setSurname(surname.getText().toString());
	    		        	}
	    		        	// The new password is stored under the current stored email. This runs
	    		        	// before the email step, so getPassword there returns the new
	    		        	// password.
	    		        	if (password_1.getText().length() > 0){
	    		        		dbUtil.open();
	    		        		dbUtil.insertCredentials(dbUtil.getEmail(), password_1.getText().toString());
	    		        		dbUtil.close();
	    		        	}
	    		        	// If a photo was sent and the record's avatar is "0", the avatar is
	    		        	// set to the user id.
	    		        	if (string_avatar != null && string_avatar.length() > 0 && UserInfoSingleton.getUserInfo().getAvatar().equals("0")){
	    		        		UserInfoSingleton.getUserInfo().setAvatar(UserInfoSingleton.getUserInfo().getUser_id());
	    		        	}
	    		        	if (mail.length() > 0){
	    		        		// The email text is stored through setMobile and saved with the
	    		        		// stored password as the new credentials.
	    		        		UserInfoSingleton.getUserInfo().setMobile(mail.getText().toString());
	    		        		dbUtil.open();
	    		        		dbUtil.insertCredentials(mail.getText().toString(), dbUtil.getPassword());
	    		        		dbUtil.close();
	    					}
	    		        	
	    		        	dbUtil.open();
		    		        String userinfo = Api.getHttpGet("people/me", null, getApplicationContext());
		    				Utils.Log("USERINFO " + userinfo);
		    				// Parser.getPeopleMe builds a new record that replaces the singleton,
		    				// so the old token is copied over first or it would be lost.
		    				String token = UserInfoSingleton.getUserInfo().getToken();
		    				UserInfo aux = Parser.getPeopleMe(userinfo);
		    				aux.setToken(token);
		    				UserInfoSingleton.setUserInfo(aux);
		    				dbUtil.insertUserInfo(UserInfoSingleton.getUserInfo());
		    				dbUtil.close();
		    		        
							// finish() closes the screen after the refreshed record is saved;
							// dismiss() still runs afterwards.
							finish();
						}
						else{
							// On a non-200 status, the raw response body is shown as a toast on
							// the UI thread.
							send.post(new Runnable() {
							    @Override
							    public void run() {
							    	Toast.makeText(getApplicationContext(), jSon, Toast.LENGTH_LONG).show();
							    }
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached after failed checks too, so dismiss() ends the save whether or not a
				// request was made.
				dismiss();
			}
		}).start();
    }
    

    /**
     * Handles both chooser results; other request codes are ignored, and a cancelled result
     * changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CAMERA:
			if (resultCode != RESULT_CANCELED) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				if (bitmap != null){
					// The preview is scaled to 64x64 without filtering, while the full camera
					// bitmap is what gets encoded.
					new_avatar = Bitmap.createScaledBitmap(bitmap, 64, 64, false);
					avatar.setImageBitmap(new_avatar);
				}
				if (bitmap != null){
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// JPEG at quality 100, Base64-encoded. nvps is replaced, so the photo is
					// uploaded only when the user next presses send.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				    byte[] b = baos.toByteArray();
				    char[] image = Base64Coder.encode( b );
				    string_avatar = new String(image);
				    image.toString();
				    nvps = new ArrayList<NameValuePair>();
				    nvps.add(new BasicNameValuePair("avatar", string_avatar));
					// Also keep a copy of the photo in the camera folder
					Date today = new Date();
					try{
						// The copy is named by the current time in milliseconds. For PNG, the
						// quality value 90 is ignored because the format is lossless, and an
						// IOException is only printed.
						String path = "sdcard/DCIM/Camera/" + today.getTime() + ".png";
						FileOutputStream out = new FileOutputStream(path);
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			    }
			 break;
		case REQUEST_SELECT_PHOTO:
			if (resultCode != RESULT_CANCELED) {
				// Queries the returned content URI and reads column 1 of the first row as the
				// image file path.
				Cursor c = managedQuery(data.getData(), null, null, null, null);
				if (c.moveToFirst()) {
					String media_path = c.getString(1);
			        try {
						FileInputStream is = new FileInputStream(media_path);
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();
						if (bitmap != null){
							new_avatar = Bitmap.createScaledBitmap(bitmap, 64, 64, false);
							avatar.setImageBitmap(new_avatar);
							// If either side exceeds 600, the image is scaled to exactly 640x480
							// whatever its shape: 1200x900 becomes 640x480, and so does a portrait
							// 800x1200. The preview above is made from the original.
							if (bitmap.getHeight() > 600 || bitmap.getWidth() > 600){
								bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, false);
							}
							try{
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							    byte[] b = baos.toByteArray();
							    char[] image = Base64Coder.encode( b );
							    string_avatar = new String(image);
							    image.toString();
							    nvps = new ArrayList<NameValuePair>();
							    nvps.add(new BasicNameValuePair("avatar", string_avatar));
							}
							catch(OutOfMemoryError E){
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
			    }
			}
			break;
		}
	}



	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one save item whose id is Menu.NONE, which is 0.
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getResources().getString(R.string.save)).setIcon(android.R.drawable.ic_menu_save);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The save item (id Menu.NONE) only breaks out of the switch and returns true; any other
		// id returns false. Saving is done by the send button.
		switch (item.getItemId()){
		case Menu.NONE:
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

}
