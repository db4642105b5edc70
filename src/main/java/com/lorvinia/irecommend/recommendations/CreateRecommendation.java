/*
 * Collects a recommendation for a place whose id, name, address and coordinates arrive as intent
 * extras, optionally as an answer to a question. The user writes a detail text, watches a counter
 * that counts down from 100, adds tags as removable views and may attach a camera or gallery
 * image. Picking an image replaces the shared nvps list with one holding a base64 JPEG under
 * "media". Pressing create then appends the text, user, place, tag and question fields to that
 * same list on a background thread and posts it to "addrecommendation", so an image must be chosen
 * before create. A 200 status sets RESULT_OK and finishes the activity.
 */
package com.lorvinia.irecommend.recommendations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.R;
import com.lorvinia.irecommend.api.ApiGAE;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.utils.Base64Coder;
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

public class CreateRecommendation extends BaseActivity {
	
	Button create;		
	LinearLayout take_picture, tags;
	ImageView image, add;
	TextView value;
	EditText new_tag;
	EditText 				detail;
	String place_id = "", place_name = "", place_address = "";
	double place_lng = 0.0, place_lat = 0.0;
	/**
	 * Character budget shown in the counter; the counter shows this minus the detail length and
	 * never goes below zero, but typing past it is not blocked.
	 */
	private int 			VALUE = 100;
	/**
	 * Request parameters shared between image selection, which replaces the list, and the create
	 * handler, which sends a copy of it with the recommendation's fields added.
	 */
	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	
	//preguntes
	boolean is_question = false;
	/**
	 * Filled from extras only when is_question is true, and sent only in that case.
	 */
	String question_id = "", question_username = "";
	
	//Return views
	int views = 0;
	
	// Camera
	private static final int	REQUEST_CAMERA = 0;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell
	 * camera results from gallery results.
	 */
	private static final int	REQUEST_SELECT_PHOTO = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_recommendation);
		
		// The launching intent must carry extras; a missing is_question boolean reads as false.
		Bundle b = getIntent().getExtras();
		place_id = b.getString("place_id");
		place_name = b.getString("place_name");
		place_address = b.getString("place_address");
		place_lat = b.getDouble("place_lat");
		place_lng = b.getDouble("place_lng");
		is_question = b.getBoolean("is_question");
		
		Utils.Log(is_question+"");
		if (is_question){
			question_id = b.getString("question_id");
			question_username = b.getString("question_username"); 
		}
		
		create = (Button)findViewById(R.id.create);
		take_picture = (LinearLayout)findViewById(R.id.take_picture);
		image = (ImageView)findViewById(R.id.image);
		value = (TextView)findViewById(R.id.value);
		value.setText(VALUE+"");
		detail = (EditText)findViewById(R.id.detail);
		
		TextView location = (TextView)findViewById(R.id.location);
		location.setText("@ "+place_name);
		
		new_tag = (EditText)findViewById(R.id.new_tag);
		tags = (LinearLayout)findViewById(R.id.tags);
		add = (ImageView)findViewById(R.id.add);
		
		Drawable addimage = getResources().getDrawable(android.R.drawable.ic_menu_add);
		add.setImageDrawable(addimage);
		
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty tag is refused with an error message instead of adding a blank tag
				// view.
				if (new_tag.getText().toString().length() == 0){
					new_tag.setError(getResources().getString(R.string.no_empty));
					views--;
				}
				else{
					// Each tag is an inflated tag layout whose tag TextView holds the text; the
					// tags container's children are the tag list read when the recommendation is
					// sent.
					final View viewTag = inflater.inflate(R.layout.tag, null);
					final TextView text_tag = (TextView)viewTag.findViewById(R.id.tag);
					text_tag.setText(new_tag.getText().toString());
					
					tags.addView(viewTag);
					// Tapping a tag's text removes the whole inflated view, and with it that tag
					// from the list sent on create.
					text_tag.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							tags.removeView(viewTag);
						}
					});
					new_tag.setText("");
					viewTag.requestFocus();
					views++;
				}
			}
		});
	
		//Building Alert dialog
		final CharSequence[] items = { getResources().getString(R.string.camera), 
				getResources().getString(R.string.gallery)};
		
		// The dialog is built once here and the same instance is shown on every tap of the picture
		// row.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_image));

		//Alert dialog actions
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Item indexes follow the order of items: 0 opens the camera, 1 opens the gallery
				// picker.
				if (item == 0) {
					Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
					startActivityForResult(captureIntent, REQUEST_CAMERA);
				} else if (item == 1) {
					Intent pickIntent = new Intent(Intent.ACTION_PICK);
					pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
					startActivityForResult(pickIntent, REQUEST_SELECT_PHOTO);
				}
			}
		});

		final AlertDialog alert = builder.create();

		take_picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Start dialog
				alert.show();
			}
		});
		
		detail.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				// The counter update is posted back with runOnUiThread because views may only be
				// changed on the UI thread.
				Thread charcountThread = new Thread() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								// For example, with 30 characters typed the counter shows 70, and
								// with 120 it shows 0.
								int rest = (VALUE - s.length());
								if (rest < 0) rest = 0;
								value.setText(String.valueOf(rest));
								value.refreshDrawableState();
							}
						});
					}
				};
				charcountThread.start();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}
		});
		
		create.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//Errors
				if (detail.getText().toString().length() == 0){
					detail.setError(getString(R.string.no_empty));
					detail.requestFocus();
				}
				else if (tags == null || tags.getChildCount() == 0){
					new_tag.setError(getString(R.string.add_tag));
					new_tag.requestFocus();
				}
				else{
					// show() is paired with dismiss() at the end of the worker, which is reached
					// after both a success and a caught JSONException.
					show();
					new Thread(new Runnable() {
						public void run() {
							final List<NameValuePair> nvps = new ArrayList<NameValuePair>(CreateRecommendation.this.nvps);
							nvps.add(new BasicNameValuePair("detail",detail.getText().toString()));
							nvps.add(new BasicNameValuePair("user_name", UserInfoSingleton.getUserInfo().getName()));
							nvps.add(new BasicNameValuePair("user_surname", UserInfoSingleton.getUserInfo().getSurname()));
							nvps.add(new BasicNameValuePair("user_avatar_url", UserInfoSingleton.getUserInfo().getAvatar()));
							nvps.add(new BasicNameValuePair("user_username", UserInfoSingleton.getUserInfo().getUser_id()));
							nvps.add(new BasicNameValuePair("place_name", place_name));
							nvps.add(new BasicNameValuePair("place_address", place_address));
							nvps.add(new BasicNameValuePair("place_lat", place_lat+""));
							nvps.add(new BasicNameValuePair("place_lng", place_lng+""));
							nvps.add(new BasicNameValuePair("place_id", place_id));
							
							String request_tags = "";
				    		try{
				    			// Tags are joined with a trailing comma each, e.g. "food" and
				    			// "cheap" give "food,cheap," before the last comma is cut to
				    			// "food,cheap".
				    			for (int i=0; i<tags.getChildCount(); i++)
					    		{
					    			try {
					    				
					    				View children = tags.getChildAt(i);
					    				TextView text = (TextView)children.findViewById(R.id.tag);	
					    				request_tags += text.getText().toString();
					    				request_tags += ",";
					    			} catch(Exception e){Utils.Log(e.getMessage());}
					    		}
				    			//get rid of the last comma
				    			request_tags = request_tags.substring(0, request_tags.length() - 1);
					    		nvps.add(new BasicNameValuePair("tags", request_tags));
				    		}
				    		catch(Exception e){
				    			new_tag.setError(getString(R.string.add_tag));
								new_tag.requestFocus();
							}
				    		if (is_question){
				    			nvps.add(new BasicNameValuePair("is_question", "true"));
				    			nvps.add(new BasicNameValuePair("question_id", question_id));
				    			nvps.add(new BasicNameValuePair("question_username", question_username));
				    		}
				    		else{
				    			nvps.add(new BasicNameValuePair("is_question", "false"));
				    		}
							try {
								final String json = ApiGAE.getHttpPostST("addrecommendation", nvps);
								// ApiGAE.status_code is read after the call; on any status other
								// than 200 the returned text is shown as a toast instead.
								if (ApiGAE.status_code==200){
									setResult(RESULT_OK);
									finish();
					    			showToast(getString(R.string.recommendation_published));
					    		}
					    		else showToast(json);
							} catch (JSONException e) {
								Utils.Log(e.getMessage());
							}
							dismiss();
						}
					}).start();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
		switch (requestCode) {
			case REQUEST_CAMERA:
				// A camera result supplies a thumbnail bitmap in the "data" extra. It is shown,
				// inserted into the media store, encoded as JPEG then base64 for upload, and also
				// written as a PNG file.
				if (resultCode != RESULT_CANCELED){
					//Get thumbnail
					Bundle extras = imageReturnedIntent.getExtras();
					Bitmap thumbnail = (Bitmap) extras.get("data");
	
					if (thumbnail != null){
	
						image.setImageBitmap(thumbnail);
	
						// Retrieve data
						Bundle bundle = imageReturnedIntent.getExtras();
	
						if (bundle != null && bundle.containsKey(MediaStore.EXTRA_OUTPUT)) {
							MediaStore.Images.Media.insertImage(getContentResolver(), thumbnail,null, null);
								} else {
							MediaStore.Images.Media.insertImage(getContentResolver(), thumbnail,null, null);
						}
	
						// Convert image to bytes
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						final byte[] imageBytes = baos.toByteArray();
						final char[] imagechar_b64 = Base64Coder.encode(imageBytes);
						final String image_base64 = new String(imagechar_b64);
	
						// A fresh list means only the most recently chosen image is sent.
						nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("media", image_base64));
						
						Date today = new Date();
						FileOutputStream out;
						
						try {
							// The file is named by the current time in milliseconds, so each
							// capture gets its own PNG name.
							String path="sdcard/DCIM/Camera/"+today.getTime()+".png";
							out = new FileOutputStream(path);
							thumbnail.compress(Bitmap.CompressFormat.PNG, 90, out);
							out.close();
							showToast(getString(R.string.image_saved));
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				break;
			case REQUEST_SELECT_PHOTO:
				if (resultCode!=RESULT_CANCELED){
					// A gallery result gives a content URI, which is queried to find the image's
					// file path.
					final Uri selectedImage = imageReturnedIntent.getData();

					// Get the cursor
					final Cursor cursor = managedQuery(selectedImage, null, null, null, null);

					if (cursor.moveToFirst()) {
						// The second column of the first row is read as the file path the bitmap
						// is decoded from.
						final String media_path = cursor.getString(1);
						Bitmap bitmap = null;
						try {
							FileInputStream is = new FileInputStream(media_path);
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (bitmap != null) {
							// The preview is always a 50x50 copy. The upload copy is rescaled to a
							// fixed 640x480 only when a side exceeds 600, so 1024x768 and 500x700
							// both become 640x480, while 600x600 is kept.
							image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 50, 50, false));
							if (bitmap.getHeight() > 600 || bitmap.getWidth() > 600) {
								bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, false);
							}
							// Convert image to bytes
							try {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								final byte[] imageBytes = baos.toByteArray();
								final char[] imagechar_b64 = Base64Coder.encode(imageBytes);
								final String image_base64 = new String(imagechar_b64);
								imagechar_b64.toString();
								
								nvps = new ArrayList<NameValuePair>();
								nvps.add(new BasicNameValuePair("media", image_base64));
												
							} catch (OutOfMemoryError om) {}
						}
					}
				}
				break;
		}
	}
}
