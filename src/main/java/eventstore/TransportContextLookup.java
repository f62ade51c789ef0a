/*
 * Serves two roles chosen by the int given at construction: as a callback, type 0 queries the
 * database for contexts that have events and any other value reads a single long from a cursor; as
 * a completion listener it stores that same int as a preference.
 */
package eventstore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.DataStore;

import tasks.CompletionListener;
import tasks.FailureHolder;

public final class TransportContextLookup implements MessageStore.MessageCallback, CompletionListener {

  public final int type;

  public TransportContextLookup(int realType) {
    type = realType;
  }

  @Override
  public Object apply(Object obj) {

    switch(type) {
      case 0:
        return MessageStore.withCursor(
                (
                        (SQLiteDatabase) obj
                )
                        .rawQuery(
                                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                                new String[0]
                        ),
                new TransportContextsMapper()
        );
      default:
        final Cursor cursor = (Cursor) obj;
        // Returns null when the cursor has no row, otherwise the long in column 0 of that row.
        return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
    }
  }

  @Override
  public void saveWorkoutCount(FailureHolder task) {
    DataStore.getInstance().editor.putInt("KEY_WORKOUT_COUNT_FROM_RATE_PROMPT", type).commit();
  }
}
