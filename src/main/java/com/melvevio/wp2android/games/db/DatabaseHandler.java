/*
 * SQLiteOpenHelper over one table, rate, keyed by post_id with an integer rating. addRating
 * inserts or replaces through the primary key, getRating reads the single rating column into a
 * Rate, and removeRating deletes the row. Each call opens the database through getWritableDatabase
 * or getReadableDatabase as it needs.
 */
package com.melvevio.wp2android.games.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the user's ratings, one row per post.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ratings";
    /**
     * Raising this makes onUpgrade drop the table, which discards every stored rating.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_RATE = "rate";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // post_id as INTEGER PRIMARY KEY becomes the rowid, so each post has at most one row.
        db.execSQL("CREATE TABLE " + TABLE_RATE + " (post_id INTEGER PRIMARY KEY, rating INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RATE);
        onCreate(db);
    }

    /**
     * Replaces an earlier rating of the same post.
     */
    public void addRating(int postId, int rating) {
        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        values.put("rating", rating);
        // With CONFLICT_REPLACE, rating a post twice keeps only the second value: addRating(7, 5)
        // then addRating(7, 0) makes getRating(7).rating 0.
        getWritableDatabase().insertWithOnConflict(TABLE_RATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when the post has no rating.
     */
    public Rate getRating(int postId) {
        Cursor cursor = getReadableDatabase().query(TABLE_RATE, new String[]{"rating"}, "post_id = ?",
                new String[]{String.valueOf(postId)}, null, null, null);
        Rate rate = null;
        // moveToFirst is false when no row matches, so rate stays null.
        if (cursor.moveToFirst()) {
            rate = new Rate();
            rate.rating = cursor.getInt(0);
        }
        cursor.close();
        return rate;
    }

    public void removeRating(int postId) {
        // Deleting a post that has no row changes nothing and raises no error.
        getWritableDatabase().delete(TABLE_RATE, "post_id = ?", new String[]{String.valueOf(postId)});
    }
}
