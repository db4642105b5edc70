/*
 * Base class for map screens, offering the same helper set as a plain activity: info alerts, long
 * toasts, one progress dialog field, and main-thread updates to a shared title label and progress
 * bar. Each showProgressDialog or show call replaces the dialog field with a fresh instance, and
 * dismiss acts on whatever the field holds at that moment. setTitle and enableProgress dereference
 * the static title_text and progress, so a subclass must set both first. It also tells the map
 * framework that no route is shown.
 */
package com.lorvinia.irecommend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;

public class BaseMapActivity extends MapActivity {

	private ProgressDialog progressDialog;

	public static TextView title_text;
	public static ProgressBar progress;
	
	private String header = "";
	private String message = "";

	private static final int DIALOG_YES_NO_LONG_MESSAGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Cargando...");
	}

	public void showAlertDialog(String header, String message) {
		new AlertDialog.Builder(this)
				.setTitle(header)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(message)
				.setNeutralButton("Aceptar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Overrides the Activity hook even without the annotation; the showDialog(id) path calls it
	 * once per id and reuses the result, so dialog 2 keeps the header and message it was first
	 * built with.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		switch (id) {
		case DIALOG_YES_NO_LONG_MESSAGE:
			alertDialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_menu_info_details).setTitle(header)
					.setMessage(message).setPositiveButton("Volver",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

			return alertDialog;
		}
		return null;
	}

	public void doAction(Runnable r) {
		// runOnUiThread runs r at once when already on the UI thread, otherwise posts it to that
		// thread's queue.
		runOnUiThread(r);
	}

	public void showToast(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showProgressDialog(CharSequence message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void show() {
		try {
			// Spinner-style dialog with its own message; any failure while building or showing it
			// is ignored.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		} catch (Exception ex) {
		
		}
	}

	public void dismiss() {

		try {
			progressDialog.dismiss();
		} catch (Exception ex) {
		}

	}
	
	/**
	 * The String parameter makes this an overload rather than an override of Activity.setTitle;
	 * the text goes to the shared label, not the window title.
	 */
	public void setTitle(final String title){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				title_text.setText(title);
			}
		});
	}
	
	public void enableProgress(final boolean enable){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (enable)
					progress.setVisibility(ProgressBar.VISIBLE);
				else
					progress.setVisibility(ProgressBar.INVISIBLE);
					
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getApplicationContext());
			progressDialog.setMessage("Cargando...");
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
}
