package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.loader.content.CursorLoader;

/**
 * A loader whose cursor holds no row, for lists that have nothing to query yet.
 */
public final class EmptyCursorLoader extends CursorLoader {

    public EmptyCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return new MatrixCursor(new String[]{"_id"});
    }
}
