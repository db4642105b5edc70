/*
 * Keeps the signed-in user's email and password and profile fields in a local SQLite database,
 * with one table for each. Each insert method first deletes every row of its table, so these
 * methods keep at most one row per table. Callers must construct the class, call open() before any
 * other method because db is only assigned there, and call close() when done. The getters and the
 * is-checks read the first row by _id, and the nested helper creates both tables and rebuilds
 * user_info when the version changes.
 */
package com.lorvinia.irecommend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvinia.irecommend.userinfo.UserInfo;

public class DbUtil {
	static final String KEY_ID = "_id";
	static final String KEY_EMAIL = "email";
	static final String KEY_PASSWORD = "password";
	static final String KEY_TOKEN = "token";
	static final String KEY_USER_ID = "user_id";
	static final String KEY_NAME = "name";
	static final String KEY_SURNAME = "surname";
	static final String KEY_AVATAR = "avatar";
	static final String KEY_USER_TYPE = "user_type";
	static final String KEY_DATE = "date";
	static final String KEY_SEX = "sex";
	static final String KEY_LAT = "lat";
	static final String KEY_LNG = "lng";
	private static final String DB_NAME = "irecommend";
	private static final String TABLE_CREDENTIALS = "credentials";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
	 * is opened.
	 */
	private static final int DATABASE_VERSION = 15;
	private static final String CREATE_CREDENTIALS = "create table IF NOT EXISTS credentials (_id integer primary key autoincrement ,"
			+ "email varchar not null,"
			+ "password varchar not null);";
	private static final String TABLE_USER_INFO = "user_info";
	/**
	 * Every column is not null and stored as text, including lat and lng, which insertUserInfo
	 * writes as strings and getUserInfo parses back to doubles.
	 */
	private static final String CREATE_USER_INFO = "create table IF NOT EXISTS user_info (_id integer primary key autoincrement ,"
			+ "token varchar not null,"
			+ "user_id varchar not null,"
			+ "name varchar not null,"
			+ "surname varchar not null,"
			+ "avatar varchar not null,"
			+ "user_type varchar not null,"
			+ "date varchar not null,"
			+ "sex varchar not null,"
			+ "lat varchar not null,"
			+ "lng varchar not null"
			+ ");";
	/**
	 * Stays null until open() runs, and every query and insert method uses it directly.
	 */
	private SQLiteDatabase db;
	private Context context;
	private DatabaseHelper dbHelper;

	public DbUtil(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(this.context);
	}

	/**
	 * getWritableDatabase creates the file through onCreate on first use, or runs onUpgrade if the
	 * stored version is lower.
	 */
	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Empties both tables, after which isCredentials and isUserInfo return false and getEmail and
	 * getPassword return "".
	 */
	public void delete() {
		db.execSQL("DELETE  FROM  credentials");
		db.execSQL("DELETE  FROM user_info");
	}

	public void insertCredentials(String email, String password) {

		// Clearing first keeps a single credentials row, so getEmail and getPassword read the most
		// recently stored pair.
		db.execSQL("DELETE FROM credentials");
		// createCredentials
		ContentValues values = new ContentValues();
		values.clear();
		values.put(KEY_EMAIL, email);
		values.put(KEY_PASSWORD, password);
		
		db.insert(TABLE_CREDENTIALS, null, values);

	}

	public void insertUserInfo(UserInfo userInfo) {
		// As with credentials, the old row is removed so that getUserInfo's first row is the
		// latest profile.
		db.execSQL("DELETE FROM user_info");
		// createUserInfo
		ContentValues values = new ContentValues();
		values.clear();
		values.put(KEY_TOKEN, userInfo.getToken());
		values.put(KEY_USER_ID, userInfo.getUser_id());
		values.put(KEY_NAME, userInfo.getName());
		values.put(KEY_SURNAME, userInfo.getSurname());
		values.put(KEY_AVATAR, userInfo.getAvatar());
		values.put(KEY_USER_TYPE, userInfo.getUser_type());
		values.put(KEY_DATE, userInfo.getDate());
		values.put(KEY_SEX, userInfo.getGender());
		// String concatenation turns the coordinate into text such as "41.5", which must survive
		// Double.parseDouble in getUserInfo.
		values.put(KEY_LAT, ""+userInfo.getLat());
		values.put(KEY_LNG, ""+userInfo.getLng());
		
		db.insert(TABLE_USER_INFO, null, values);

	}
	/**
	 * Copies the first row into a new UserInfo; on an empty table it returns that UserInfo without
	 * calling any setter on it.
	 */
	public UserInfo getUserInfo() {
		UserInfo response = new UserInfo();
		Cursor c = db.rawQuery("SELECT * FROM user_info ORDER BY _id ASC",
				null);
		if (c.moveToFirst()) {
			response.setToken(c.getString(c.getColumnIndex(KEY_TOKEN)));
			response.setUser_id(c.getString(c.getColumnIndex(KEY_USER_ID)));
			response.setName(c.getString(c.getColumnIndex(KEY_NAME)));
			response.setSurname(c.getString(c.getColumnIndex(KEY_SURNAME)));
			response.setAvatar(c.getString(c.getColumnIndex(KEY_AVATAR)));
			response.setUser_type(c.getString(c.getColumnIndex(KEY_USER_TYPE)));
			response.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
			response.setGender(c.getString(c.getColumnIndex(KEY_SEX)));
			// If the stored text is not a valid number, Double.parseDouble throws a
			// NumberFormatException and the cursor is left open.
			response.setLat(Double.parseDouble(c.getString(c.getColumnIndex(KEY_LAT))));
			response.setLng(Double.parseDouble(c.getString(c.getColumnIndex(KEY_LNG))));
        }
        c.close();
        return response;
	}

	public boolean isUserInfo() {
		Cursor c = db.rawQuery("SELECT * FROM user_info ORDER BY _id ASC",
				null);
		boolean userinfo = c.moveToFirst();
		c.close();
		return userinfo;
	}

	public boolean isCredentials() {
		boolean credentials = false;
		Cursor c = db.rawQuery("SELECT * FROM credentials ORDER BY _id ASC",
				null);
		if (c.moveToFirst()) {
			credentials = true;
		}
		c.close();
		return credentials;
	}

	public String getPassword() {
		String password = "";
		Cursor c = db.rawQuery("SELECT * FROM credentials ORDER BY _id ASC",
				null);
		if (c.moveToFirst()) {
			password = c.getString(c.getColumnIndex(KEY_PASSWORD));
		}
		c.close();
		return password;
	}

	public String getEmail() {
		String email = "";
		Cursor c = db.rawQuery("SELECT * FROM credentials ORDER BY _id ASC",
				null);
		if (c.moveToFirst()) {
			email = c.getString(c.getColumnIndex(KEY_EMAIL));
		}
		c.close();
		return email;
	}

	/**
	 * Unlike the other reads, the cursor is returned open and sorted by email, so the caller must
	 * close it.
	 */
	public Cursor fetchAllData() {
		return db.rawQuery("SELECT * FROM " + TABLE_CREDENTIALS
				+ " ORDER BY " + KEY_EMAIL + " ASC", null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_CREDENTIALS);
			db.execSQL(CREATE_USER_INFO);
		}

		/**
		 * Only user_info is dropped, so credentials survive upgrades, and onCreate's IF NOT EXISTS
		 * leaves the kept table as it is while re-creating user_info empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v("DBUTIL", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS user_info");
			onCreate(db);
		}
	}

}
