package cc.seltavik.com.chefchili.dbConnection;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cc.seltavik.com.chefchili.database.AppDatabase;

import java.io.File;

/**
 * Plain SQLite connections to the app's own database (the file Room keeps, AppDatabase), for the
 * one job done on it outside Room: clearing the signed-out account's reviews. A read-only and a
 * read-write connection are opened on first use and kept. Before the recipe database is replaced
 * DbExtractionTask closes them all and then drops the instance, so the next getInstance starts
 * afresh.
 */
public class DatabaseHelper2 {

	public static DatabaseHelper2 instance = null;
	private final String path;
	private SQLiteDatabase readable;
	private SQLiteDatabase writable;

	private DatabaseHelper2(Context context) {
		path = context.getDatabasePath(AppDatabase.NAME).getPath();
	}

	public static synchronized DatabaseHelper2 getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper2(context.getApplicationContext());
		}
		return instance;
	}

	private synchronized SQLiteDatabase getReadable() {
		if (readable == null || !readable.isOpen()) {
			readable = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		}
		return readable;
	}

	private synchronized SQLiteDatabase getWritable() {
		if (writable == null || !writable.isOpen()) {
			writable = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		}
		return writable;
	}

	/** Closes both connections. */
	public synchronized void closeConnection() {
		closeReadable();
		closeWritable();
	}

	public synchronized void closeReadable() {
		if (readable != null && readable.isOpen()) {
			readable.close();
		}
		readable = null;
	}

	public synchronized void closeWritable() {
		if (writable != null && writable.isOpen()) {
			writable.close();
		}
		writable = null;
	}

	/**
	 * On sign-out: the reviews kept on this device are the signed-out account's, so all go. The
	 * write connection is opened only when there is a review to delete, and nothing is opened when
	 * the database was never made.
	 */
	public void deleteUserReviews() {
		if (new File(path).exists() && DatabaseUtils.queryNumEntries(getReadable(), "review") > 0) {
			getWritable().delete("review", null, null);
		}
	}
}
