/*
 * Creates the SQLite schema in t4t.db at version 1. The user and message tables hold followed
 * users (token NULL) or the signed-in user (token set) along with their tweets. The mention_user
 * and mention_message tables mirror that pair for mentions.
 */
package com.galvilin.t4t;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseOpenHelper extends SQLiteOpenHelper {
	final UserDatabase database;

	public DatabaseOpenHelper(UserDatabase database, Context context) {
		super(context, "t4t.db", null, 1);
		this.database = database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_name TEXT NOT NULL,"
				+ " display_order INTEGER, token TEXT, token_secret TEXT, UNIQUE(user_name))");
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, status_id INTEGER,"
				+ " created_at INTEGER, user_id INTEGER NOT NULL REFERENCES USER ON DELETE CASCADE,"
				+ " message_text TEXT, retweet_user_name TEXT, reply_user_name TEXT)");
		
		// Mentions
		db.execSQL("CREATE TABLE mention_user (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_name TEXT NOT NULL,"
				+ " display_order INTEGER, UNIQUE(user_name));");
		db.execSQL("CREATE TABLE mention_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, status_id INTEGER,"
				+ " created_at INTEGER, user_id INTEGER NOT NULL REFERENCES mention_user ON DELETE CASCADE,"
				+ " message_text TEXT, retweet_user_name TEXT, reply_user_name TEXT);");
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table message");
		onCreate(db);
	}

}
