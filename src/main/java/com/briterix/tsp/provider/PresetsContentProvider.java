/*
 * Exposes the Presets table of DatabaseHelper's database through two content URI forms: presets
 * for the table and presets/<id> for one row. Each operation first matches the URI and throws
 * IllegalArgumentException for anything else. Single-row URIs narrow the query or selection to
 * that _id, and insert accepts only the table form. Writes call notifyChange on the request URI
 * and query cursors are registered on it, so observers of that URI are told to reload.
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
 * Presets Content provider
 */
public class PresetsContentProvider extends ContentProvider {

    /**
     * This URI with "/1" appended, the single-row form for _id 1.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.briterix.tsp.presets.contentprovider/presets");
    public static final Uri PRESET_ITEM_URI = Uri.withAppendedPath(CONTENT_URI, String.valueOf(1));

    /**
     * Codes the matcher returns for the two URI forms; only their being distinct matters.
     */
    private static final int CATCH_ALL = 10;
    private static final int SINGLE_ROW = 20;
    public static final UriMatcher URI_MATCHER;

    // prepare the UriMatcher
    static {
        URI_MATCHER =  new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.briterix.tsp.presets.contentprovider","presets", CATCH_ALL);
        // The # wildcard matches only digits, so the last path segment placed in the _id filters
        // is numeric.
        URI_MATCHER.addURI("com.briterix.tsp.presets.contentprovider","presets/#", SINGLE_ROW);
    }

    public DatabaseHelper dbHelper;

    @Override
    public final boolean onCreate() {
        // Constructing the helper does not open the database; each operation opens it through
        // getWritableDatabase.
        dbHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("Presets");

        switch (URI_MATCHER.match(uri)){
            case CATCH_ALL:
                break;
            case SINGLE_ROW:
                String rowNumber = uri.getLastPathSegment();
                // The builder ANDs this with the caller's selection, e.g. presets/4 with "name=?"
                // queries (_id=4) AND (name=?).
                qb.appendWhere("_id" + "=" + rowNumber);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: "+ uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = qb.query(db,projection,selection,selectionArgs,null,null,sortOrder);

        // Registers the cursor on the request URI so notifyChange from insert, update and delete
        // signals its observers.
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

        // A single-row URI such as presets/3 is rejected, since the database assigns the new row's
        // id.
        switch (URI_MATCHER.match(uri)){
            case CATCH_ALL:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: "+ uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        id = db.insert("Presets",null,values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Built from the rowid that db.insert returns, e.g. presets/12; db.insert returns -1 on
        // error, which gives presets/-1.
        return Uri.parse("presets/" + id);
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
                // With no caller selection, the row id alone filters and selectionArgs are
                // dropped. Otherwise the id is placed in front: row 5 with "name=?" becomes "_id=5
                // and (name=?)" and keeps the caller's args.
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
        // Under the table URI the caller's selection is used as is, and a null selection deletes
        // every row.
        count = db.delete("Presets",selection,selectionArgs);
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
                // Same narrowing as delete: the id alone when the selection is empty, otherwise
                // _id=<row> and (selection) with the caller's args kept.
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
        // Returns the number of rows changed; notification is sent even when that count is 0.
        count = db.update("Presets",values,selection,selectionArgs);
        getContext().getContentResolver().notifyChange(uri,null);
        return count;
    }
}
