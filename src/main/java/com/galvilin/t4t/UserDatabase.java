/*
 * Wraps the t4t.db tables behind DatabaseOpenHelper; user holds followed users with a NULL token
 * and the signed-in user with a token, and their tweets sit in message. Methods without a
 * SQLiteDatabase parameter open and close their own connection, while methods that take one leave
 * opening and closing to the caller, who must also close returned cursors. Deletes from user turn
 * on foreign keys first, so the cascade removes that user's messages.
 */
package com.galvilin.t4t;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class UserDatabase {

	private static final String TAG = UserDatabase.class.getSimpleName();

	/**
	 * Projections for one-column queries; findFirstMessageId reads min(status_id).
	 */
	private static final String[] MAX_CREATED_AT_PROJECTION = new String[] { "max(created_at)" };
	private static final String[] MIN_STATUS_ID_PROJECTION = new String[] { "min(status_id)" };
	private static final String[] MESSAGE_TEXT_PROJECTION = new String[] { "message_text" };
	
	final DatabaseOpenHelper helper;
	
	public UserDatabase (Context context) {
		helper = new DatabaseOpenHelper(this, context);
	}
	
	public void close() {
		this.helper.close();
	}
	
	/**
	 * Uses CONFLICT_IGNORE, so when user_name already exists the new row is dropped and the stored
	 * row is kept, not replaced.
	 */
	public void insertOrReplace(SQLiteDatabase db, String table, ContentValues value) {
		db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Opens its own writable connection and closes it even when the insert fails.
	 */
	public void addUser(String userName, int displayOrder) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			insertUser(db, userName, displayOrder);
		} finally {
			db.close();
		}
	}
	
	public void insertUser(SQLiteDatabase db, String userName, int displayOrder) {
		try {
			String sql = "INSERT INTO user (user_name, display_order) VALUES (?,";
			// A display order of 0 means append: the subquery takes the highest stored order plus
			// one, so 4 gives 5. On an empty table MAX is NULL and IFNULL makes it 0, so the first
			// user gets 1. The name is bound as a parameter, and the int order adds only digits.
			if (displayOrder == 0) {
				sql += "(SELECT IFNULL(MAX(display_order),0) FROM user)+1";
			} else {
				sql += displayOrder;
			}
			sql += ");";
			db.execSQL(sql, new Object[] { String.valueOf(userName) });
		} catch (Exception e) {
			// e.g. the user name already exists
		}
	}
	
	/**
	 * Removes the signed-in user and, through the cascade, that user's messages.
	 */
	public void clearAuthenticatedUsers() {
		SQLiteDatabase db = helper.getWritableDatabase();
		deleteAuthenticatedUsers(db);
		db.close();
	}

	/**
	 * Only one authenticated user is kept: every row with a token, and a followed user's row of the
	 * same name (which would make the insert be ignored), is deleted before the new one is
	 * inserted. Returns false if any step throws.
	 */
	public boolean saveUserToken(String userName, String token, String tokenSecret) {
		SQLiteDatabase db = helper.getWritableDatabase();
		
		try {
			deleteAuthenticatedUsers(db);
			db.delete("user", "user_name=? AND token IS NULL", new String[] { String.valueOf(userName) });

			ContentValues cv = new ContentValues();
			cv.put("user_name", userName);
			cv.put("token", token);
			cv.put("token_secret", tokenSecret);
			// display_order is not set, so the signed-in user's row has a NULL order.
			this.insertOrReplace(db, "user", cv);
		} catch (Exception e) {
			return false;	// indicates error
		}
		finally {
			db.close();
		}
		return true;
	}
	
	// returns <token>, <tokenSecret>
	public String[] getUserTokens(String userName) {
		// Both slots stay null if no row has a token. Each authenticated row overwrites buf, so
		// when there are several the last one in display_order wins; saveUserToken leaves only
		// one.
		String[] buf = new String[2];
		
		SQLiteDatabase db = this.openReadableDatabase();
		Cursor cursor = queryAuthenticatedUsers(db);
		
		if (cursor != null) {
			int tokenCol = cursor.getColumnIndex("token");
			int tokenSecretCol = cursor.getColumnIndex("token_secret");

			for (boolean hasRecord = cursor.moveToFirst(); hasRecord; hasRecord = cursor.moveToNext()) {
				String token = cursor.getString(tokenCol);
				String tokenSecret = cursor.getString(tokenSecretCol);
				buf[0] = new String(token);
				buf[1] = new String(tokenSecret);
			}

			cursor.close();
			db.close();
			return buf;
		}
		
		return null;
	}
	
	public void deleteUnauthenticatedUser(String userName) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		try {
			// With foreign keys on, ON DELETE CASCADE also removes this user's messages. The token
			// condition limits the delete to followed users, never the signed-in row.
			db.execSQL("PRAGMA foreign_keys=ON;");
			String whereClause = "user_name=? AND token IS NULL";
			db.delete("user", whereClause, new String[] { String.valueOf(userName) });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	public void deleteUnauthenticatedUsers() {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		try {
			db.execSQL("PRAGMA foreign_keys=ON;");
			// Removes every followed user and keeps the signed-in one.
			String whereClause = "token IS NULL";
			db.delete("user", whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	public void deleteMentionUsers(SQLiteDatabase db) {
		try {
			db.delete("mention_user", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws on failure instead of catching, and saveUserToken's try turns that into false.
	 */
	private void deleteAuthenticatedUsers(SQLiteDatabase db) {
		db.execSQL("PRAGMA foreign_keys=ON;");
		String whereClause = "token IS NOT NULL";
		db.delete("user", whereClause, null);
	}
	
	public void deleteMentionMessages(SQLiteDatabase db) {
		try {
			db.delete("mention_message", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * userId is a long, so concatenating it into the clause adds only digits.
	 */
	public void deleteMessagesForUser(SQLiteDatabase db, long userId) {
		try {
			String whereClause = "user_id = " + userId;
			db.delete("message", whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SQLiteDatabase openReadableDatabase() {
		return this.helper.getReadableDatabase();
	}
	
	public SQLiteDatabase openWritableDatabase() {
		return this.helper.getWritableDatabase();
	}
	
	public Cursor queryUsersWithLatestStatus(SQLiteDatabase db) {
		// The LEFT OUTER JOIN keeps users with no messages, whose status_id comes back NULL. The
		// query returns one row per user with that user's newest status id.
		String sql = "SELECT user._id, user_name, MAX(status_id) AS status_id"
				+ " FROM user"
				+ " LEFT OUTER JOIN message ON user._id = message.user_id "
				+ " GROUP BY user._id";

		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	public Cursor queryMentionUsers(SQLiteDatabase db) {
		return db.query("mention_user", null, null, null, null, null, "display_order");
	}
	
	public Cursor queryUsersWithoutToken(SQLiteDatabase db) {
		// Returns followed users only, ordered by newest status id ascending. Users with no
		// messages have NULL there, which SQLite sorts before any number, so those users come
		// first.
		String sql = "SELECT user.*"
				+ " FROM user"
				+ " LEFT OUTER JOIN message ON user._id = message.user_id"
				+ " WHERE token IS NULL"
				+ " GROUP BY user._id"
				+ " ORDER BY MAX(status_id)";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	public Cursor queryUsersByLatestStatusDesc(SQLiteDatabase db) {
		// The INNER JOIN drops users with no messages, and the rest come back most recently active
		// first.
		String sql = "SELECT user.*, MAX(status_id) AS status_id"
				+ " FROM user"
				+ " INNER JOIN message ON user._id = message.user_id"
				+ " WHERE token IS NULL"
				+ " GROUP BY user_id"
				+ " ORDER BY MAX(status_id) DESC";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	public Cursor queryMentionUsersWithMentions(SQLiteDatabase db) {
		// Returns only mention users that have at least one mention message, in display order.
		return db.query("mention_user", null,
				"_id IN (SELECT DISTINCT user_id FROM mention_message)",
				null, null, null, "display_order");
	}
	
	public Cursor queryUsersWithoutMessages(SQLiteDatabase db) {
		// Returns NULL as status_id so the cursor has the same three columns as
		// queryUsersWithLatestStatus.
		String sql = "SELECT _id, user_name, NULL AS status_id"
				+ " FROM user"
				+ " WHERE _id NOT IN (SELECT DISTINCT user_id FROM message)";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	public Cursor queryMessagesForUser(SQLiteDatabase db, long userId, Integer limit) {
		// Returns all of this user's messages, newest first by created_at.
		String sql = "SELECT * FROM message"
				+ " WHERE user_id=" + userId
				+ " ORDER BY created_at DESC";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	public Cursor queryAuthenticatedUsers(SQLiteDatabase db) {
		return db.query("user", null,
				"token IS NOT NULL",
				null, null, null, "display_order");
	}
	
	public Cursor queryMentionMessagesForUser(SQLiteDatabase db, long userId) {
		Cursor cursor = db.query("mention_message", null, "user_id=" + userId, null, null, null, "created_at DESC");
		return cursor;
	}
	
	public Cursor queryAuthenticatedUsersWithStatus(SQLiteDatabase db) {
		// Same shape as queryUsersWithLatestStatus, but for the signed-in user only; a user with
		// no messages still gets a row with a NULL status_id.
		String sql = "SELECT user._id, user_name, MAX(status_id) AS status_id"
				+ " FROM user"
				+ " LEFT OUTER JOIN message ON user._id = message.user_id"
				+ " WHERE token IS NOT NULL"
				+ " GROUP BY user_id";

		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	public String getUserName() {
		// Returns null when no row has a token; when there are several, the last in display_order
		// wins, as in getUserTokens.
		String userName = null;
		SQLiteDatabase db = this.openReadableDatabase();
		Cursor cursor = this.queryAuthenticatedUsers(db);
		if (cursor != null) {
			int userNameIndex = cursor.getColumnIndex("user_name");
			for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
				userName = cursor.getString(userNameIndex);
			}
			cursor.close();
			db.close();
		}
		return userName;
	}
	
	public void loadUserNamesWithoutToken(ArrayList<String> userNames) {
		// Empties the list first, then fills it in queryUsersWithoutToken's order: users with no
		// messages, then the least recently active.
		userNames.clear();
		SQLiteDatabase db = this.helper.getReadableDatabase();
		try {
			Cursor cursor = queryUsersWithoutToken(db);
			int userNameIndex = cursor.getColumnIndex("user_name");
			try {
				for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
					userNames.add(cursor.getString(userNameIndex));
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	// replaces the unauthenticated users with the given list
	public void insertUsers(ArrayList<String> users) {
		// A null list changes nothing. Otherwise every followed user is deleted first, then each
		// name is appended at max order plus one. For example, ['a','b','a'] gives a=1 and b=2,
		// because the token row's NULL order is ignored by MAX, and the second 'a' hits the unique
		// name and is skipped.
		if (users == null) return;
		deleteUnauthenticatedUsers();
		SQLiteDatabase db = this.openWritableDatabase();
		try {
			for (String userName : users) {
				insertUser(db, userName, 0);
			}
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}
	
	public long findFirstMessageId(SQLiteDatabase db, long userId) {
		// Returns 0 when the query throws, since exceptions are swallowed.
		long firstId = 0;
		try {
			Cursor cursor = db.query("message", MIN_STATUS_ID_PROJECTION, "user_id=" + userId, null, null, null, null);
			try {
				if (cursor.moveToNext()) {
					firstId = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return firstId;
	}
	
	public int countMessagesForUser(SQLiteDatabase db, long userId) {
		int count = 0;
		try {
			String sql = "SELECT COUNT(*) FROM message WHERE user_id=" + userId;
			Cursor cursor = db.rawQuery(sql, null);
			try {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return count;
	}

	public long findUserIdByName(SQLiteDatabase db, String userName) {
		// 0 means not found: AUTOINCREMENT ids start at 1, so no stored user has id 0. Swallowed
		// errors also give 0.
		long userId = 0;
		try {
			String[] columns = new String[] { "_id" };
			String whereClause = "user_name=?";
			Cursor cursor = db.query("user", columns, whereClause, new String[] { String.valueOf(userName) }, null, null, null);
			try {
				if (cursor.moveToNext()) {
					userId = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return userId;
	}
	
	public int countUsers() {
		// Counts followed and signed-in users alike, using its own connection.
		int totalCount = 0;
		
		SQLiteDatabase db = this.openReadableDatabase();
		try {
			String sql = "SELECT COUNT(*) FROM user";
			Cursor cursor = db.rawQuery(sql, null);
			try {
				if (cursor.moveToFirst()) {
					totalCount = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return totalCount;
	}
	
	public int countAuthenticatedUsers() {
		int totalCount = 0;
		
		SQLiteDatabase db = this.openReadableDatabase();
		try {
			String sql = "SELECT COUNT(*) FROM user WHERE token IS NOT NULL";
			Cursor cursor = db.rawQuery(sql, null);
			try {
				if (cursor.moveToFirst()) {
					totalCount = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return totalCount;
	}
	
	public int countUnauthenticatedUsers() {
		// Counts followed users; both login tasks import friends only when this count is 0.
		int totalCount = 0;
		
		SQLiteDatabase db = this.openReadableDatabase();
		try {
			String sql = "SELECT COUNT(*) FROM user WHERE token IS NULL";
			Cursor cursor = db.rawQuery(sql, null);
			try {
				if (cursor.moveToFirst()) {
					totalCount = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return totalCount;
	}
}
