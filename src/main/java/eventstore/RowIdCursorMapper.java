/*
 * Maps a query cursor to a TimeWindow built from the long in column 0 of the first row and the
 * timestamp fixed at construction.
 */
package eventstore;

import android.database.Cursor;

import metrics.TimeWindow;

public final class RowIdCursorMapper implements MessageStore.MessageCallback {
  public final long timestamp;

  public RowIdCursorMapper(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public final Object apply(Object obj) {
    final Cursor cursor = (Cursor) obj;
    cursor.moveToNext();
    final long value = cursor.getLong(0);
    return new TimeWindow(value, timestamp);
  }
}
