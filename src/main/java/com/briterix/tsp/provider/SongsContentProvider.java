/*
 * Serves the Songs table of DatabaseHelper's database through content URIs: songs for the table
 * and songs/<id> for one row. Every operation matches the URI first and throws
 * IllegalArgumentException for unknown forms, and insert takes only the table form. Single-row
 * URIs restrict reads and writes to that _id. Each write calls notifyChange on the request URI,
 * which query cursors watch.
 */
package com.briterix.tsp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.briterix.tsp.db.DatabaseHelper;

/**
 * Songs content provider
 */
public class SongsContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.briterix.tsp.songs.contentprovider/songs");

    /**
     * Match codes for the two URI forms; the values only need to differ.
     */
    private static final int CATCH_ALL = 10;
    private static final int SINGLE_ROW = 20;
    public static final UriMatcher URI_MATCHER;

    // prepare the UriMatcher
    static {
        URI_MATCHER =  new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.briterix.tsp.songs.contentprovider", "songs", CATCH_ALL);
        // Because # matches digits only, the rowNumber used in the filters below is numeric.
        URI_MATCHER.addURI("com.briterix.tsp.songs.contentprovider","songs/#", SINGLE_ROW);
    }

    public DatabaseHelper dbHelper;

    @Override
    public final boolean onCreate() {
        // Creating the helper does not open the database; each operation opens it through
        // getWritableDatabase.
        dbHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("Songs  ");

        switch (URI_MATCHER.match(uri)){
            case CATCH_ALL:
                break;
            case SINGLE_ROW:
                String rowNumber = uri.getLastPathSegment();
                // The builder ANDs this with the caller's selection, so songs/7 with "title=?"
                // yields (_id=7) AND (title=?).
                qb.appendWhere("_id" + "=" + rowNumber);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: "+ uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = qb.query(db,projection,selection,selectionArgs,null,null,sortOrder);

        // Ties the cursor to the request URI so notifyChange from the write methods tells its
        // observers to reload.
        c.setNotificationUri(getContext().getContentResolver(),uri);
        return c;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {

        long id;

        // Only the table URI is accepted; songs/5 throws because the database assigns the id.
        switch (URI_MATCHER.match(uri)){
            case CATCH_ALL:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: "+ uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        id = db.insert("Songs  ",null,values);
        getContext().getContentResolver().notifyChange(uri, null);
        // A relative URI built from the new rowid, e.g. songs/8; a failed insert returns -1 and so
        // yields songs/-1.
        return Uri.parse("songs/" + id);
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        String rowNumber;

        switch (URI_MATCHER.match(uri)){
            case CATCH_ALL:
                break;
            case SINGLE_ROW:
                rowNumber = uri.getLastPathSegment();
                // Without a caller selection, only "_id=<row>" filters and any args are discarded.
                // With one, e.g. row 3 and "title=?", the result is "_id=3 and (title=?)".
                if(TextUtils.isEmpty(selection)){
                    selection = "_id" + "=" + rowNumber;
                    selectionArgs = null;
                } else {
                    selection = "_id" + "=" + rowNumber + " and (" + selection + ")";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: "+ uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With the table URI the selection passes through unchanged, and null removes every song
        // row.
        count = db.delete("Songs  ",selection,selectionArgs);
        getContext().getContentResolver().notifyChange(uri,null);
        return count;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        String rowNumber;

        switch (URI_MATCHER.match(uri)){
            case CATCH_ALL:
                break;
            case SINGLE_ROW:
                rowNumber = uri.getLastPathSegment();
                // Mirrors delete: an empty selection becomes _id=<row> with the args dropped, and
                // row 2 with "artist=?" becomes _id=2 and (artist=?).
                if(TextUtils.isEmpty(selection)){
                    selection = "_id" + "=" + rowNumber;
                    selectionArgs = null;
                } else {
                    selection = "_id" + "=" + rowNumber + " and (" + selection + ")";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: "+ uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        count = db.update("Songs  ",values,selection,selectionArgs);
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri,null);
        return count;
    }
}
