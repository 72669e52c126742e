package com.example.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites table: the category and URL of each stored image. Reads and writes go through the
 * database that DatabaseManager holds open.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String TABLE = "favorites";

	public DatabaseHandler(Context context) {
		super(context, "favorites.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an INTEGER PRIMARY KEY, so SQLite fills it on each insert. Nothing makes image_url
		// unique, so adding the same image twice stores two rows.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, category TEXT, image_url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addFavorite(Model model) {
		ContentValues values = new ContentValues();
		values.put("category", model.category);
		values.put("image_url", model.imageUrl);
		// This writes through the manager's database, not through this helper.
		// DatabaseManager.init must have run and that database must still be open.
		DatabaseManager.INSTANCE.database.insert(TABLE, null, values);
	}

	/**
	 * Matches on the URL alone, whatever the category, and may return several rows. An unknown URL
	 * gives an empty list, not null.
	 */
	public List<Model> getFavoriteRow(String imageUrl) {
		List<Model> rows = new ArrayList<>();
		Cursor cursor = DatabaseManager.INSTANCE.database.query(TABLE, new String[] {"category", "image_url"},
				"image_url = ?", new String[] {imageUrl}, null, null, null);
		while (cursor.moveToNext()) {
			rows.add(new Model(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		return rows;
	}

	public void removeFavorite(Model model) {
		// Only the URL is matched, so a model built without a category works, and every row with
		// that URL is deleted.
		DatabaseManager.INSTANCE.database.delete(TABLE, "image_url = ?", new String[] {model.imageUrl});
	}

	/**
	 * Holds the one open favorites database; the slide view opens it while shown and closes it when
	 * it leaves the foreground.
	 */
	public enum DatabaseManager {
		INSTANCE;

		private SQLiteDatabase database;

		public void init(Context context) {
			database = new DatabaseHandler(context).getWritableDatabase();
		}

		public boolean isDatabaseClosed() {
			// This is also true before init has ever run.
			return database == null || !database.isOpen();
		}

		public void closeDatabase() {
			database.close();
		}
	}
}
