/*
 * Describes one track both as a row of a song table and as a Parcelable: readFromCursor fills it
 * from named columns, the parcel methods carry the same six values in a fixed order, and equality
 * and hashing depend on the uri alone.
 */
package workout;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class Song implements Parcelable
{
    /**
     * Matches the names readFromCursor looks up one by one, so a cursor must include all six, in
     * any column order.
     */
    public final static String[] COLUMNS = {
            "_id",
            "uri",
            "title",
            "artist",
            "album",
            "user_order",
    };

    public Song()
    {
    }

    /**
     * songId and userOrder stay 0 here until readFromCursor or a parcel sets them.
     */
    public Song(Uri uri, String title, String artist, String album)
    {
        this.uri = uri;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public Song(Parcel in)
    {
        this.songId = in.readInt();
        // The uri travels as its string form and is parsed back.
        this.uri = Uri.parse(in.readString());
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.userOrder = in.readInt();
    }

    public void readFromCursor(Cursor c)
    {
        this.songId = c.getInt(c.getColumnIndex("_id"));
        this.uri = Uri.parse(c.getString(c.getColumnIndex("uri")));
        this.title = c.getString(c.getColumnIndex("title"));
        this.artist = c.getString(c.getColumnIndex("artist"));
        this.album = c.getString(c.getColumnIndex("album"));
        this.userOrder = c.getInt(c.getColumnIndex("user_order"));
    }

    public int songId;
    public Uri uri;
    public String title;
    public String artist;
    public String album;
    public int userOrder;

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(songId);
        out.writeString(uri.toString());
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        out.writeInt(userOrder);
    }

    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>()
    {
        public Song createFromParcel(Parcel in)
        {
            return new Song(in);
        }

        public Song[] newArray(int size)
        {
            return new Song[size];
        }
    };

    /**
     * Two songs with the same uri are equal even when their ids or titles differ, which keeps
     * equals in line with hashCode.
     */
    public final boolean equals(Object o)
    {
        if (!(o instanceof Song))
            return false;
        return ((Song) o).uri.equals(uri);
    }

    public final int hashCode()
    {
        return uri.hashCode();
    }

    public final String toString()
    {
        return "Song: " + artist + ", " + title + ", " + album;
    }
}
