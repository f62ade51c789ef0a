/*
 * Serves the media store's audio files, playlists and playlist members from an in-memory SQLite
 * database registered under MediaStore.AUTHORITY, so the app's ContentResolver calls reach it.
 * install() registers the provider, which runs onCreate to make the tables, and it must come
 * before addSong or addPlaylist. Those two helpers fill the store through the same resolver.
 * query, insert and delete each choose their table from the code URIS matches on the uri.
 */
package com.briterix.tsp.music;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's media store for the tests, under MediaStore's authority: the audio files with their
 * paths, the playlists and their members, answered by the URIs and column names of
 * android.provider.MediaStore (members carry their audio file's title, artist and album, as on a
 * device).
 */
public class DeviceMediaStore extends ContentProvider {

    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match codes returned by URIS; an unmatched uri falls to the default branches, which throw.
     */
    private static final int AUDIO = 1, AUDIO_ID = 2, PLAYLISTS = 3, MEMBERS = 4;

    static {
        URIS.addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO);
        URIS.addURI(MediaStore.AUTHORITY, "external/audio/media/#", AUDIO_ID);
        URIS.addURI(MediaStore.AUTHORITY, "external/audio/playlists", PLAYLISTS);
        // # matches one numeric segment, so the playlist id is path segment 3 of
        // external/audio/playlists/<id>/members.
        URIS.addURI(MediaStore.AUTHORITY, "external/audio/playlists/#/members", MEMBERS);
    }

    /**
     * Made in onCreate with no path, so it lives in memory and only as long as this provider
     * instance.
     */
    private SQLiteDatabase db;

    /**
     * Installs the media store on the device of this test.
     */
    public static DeviceMediaStore install() {
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        // The view joins each member row to its audio row, so member queries return the song's
        // title, artist, album and path. Because it is an inner join, a member whose audio row is
        // deleted drops out.
        db.execSQL("CREATE VIEW playlist_members AS SELECT members._id AS _id, playlist_id, audio_id, play_order, title, artist,"
                + " album, _data FROM members JOIN audio ON audio._id = audio_id");
        return true;
    }

    /**
     * A song file as the device scanned it; returns its content uri.
     */
    public static Uri addSong(String path, String title, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        // Goes through the resolver to insert() below, whose AUDIO branch returns the media uri
        // with the new row id appended.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * A playlist holding the given songs in that order; returns its id.
     */
    public static long addPlaylist(String name, Uri... songs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // parseId reads the new playlist's row id from the uri that insert() returned.
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        for (int i = 0; i < songs.length; i++) {
            values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ContentUris.parseId(songs[i]));
            // play_order counts from 0 in the order the songs were passed, and member queries sort
            // on it.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), values);
        }
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URIS.match(uri)) {
            case AUDIO:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case AUDIO_ID:
                // The id comes from the last path segment; the caller's selection and sort order
                // are not used.
                return db.query("audio", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
            case PLAYLISTS:
                return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
            case MEMBERS:
                // Returns only the members of the playlist in segment 3, always sorted by
                // play_order; the given selection and sort order are not used.
                return db.query("playlist_members", projection, "playlist_id=?", new String[]{uri.getPathSegments().get(3)},
                        null, null, "play_order");
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (URIS.match(uri)) {
            case AUDIO:
                return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
            case PLAYLISTS:
                return ContentUris.withAppendedId(uri, db.insert("playlists", null, values));
            case MEMBERS:
                // The playlist id is taken from the uri, so callers pass only the audio id and
                // play order.
                values.put("playlist_id", uri.getPathSegments().get(3));
                return ContentUris.withAppendedId(uri, db.insert("members", null, values));
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /**
     * A song file that is deleted from the device.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only a single audio row, chosen by id, can be deleted; playlists and members have no
        // delete.
        if (URIS.match(uri) != AUDIO_ID) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return db.delete("audio", "_id=?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any uri.
        return null;
    }
}
