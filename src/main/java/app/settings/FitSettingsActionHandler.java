package app.settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.briterix.tsp.activity.GoogleFitSettingsActivity;

import app.core.Utils;

import eventstore.MessageStore;

import events.MessageEvent;

import logging.Logger;

import workout.ListItem;

/**
 * One class covers two roles. kind picks the settings action, while apply treats target as a
 * MessageStore.
 */
public final class FitSettingsActionHandler implements ListItem.CheckChangeListener, MessageStore.MessageCallback {
    public final int kind;
    public final Object target;

    public FitSettingsActionHandler(int kind, Object arg) {
        this.kind = kind;
        target = arg;
    }

    @Override
    public final Object apply(Object arg) {
        MessageStore messageStore = (MessageStore) target;
        Cursor cursor = (Cursor) arg;
        Logger logger = MessageStore.logger;
        // Column 0 must hold the integer id and column 1 the label. Every row is recorded as
        // MESSAGE_TOO_OLD.
        while (cursor.moveToNext()) {
            int messageId = cursor.getInt(0);
            String messageLabel = cursor.getString(1);
            messageStore.addMessage(messageId, MessageEvent.MessageType.MESSAGE_TOO_OLD, messageLabel);
        }
        // Always returns null. The cursor is read to its end but is not closed here.
        return null;
    }

    @Override
    public final void onCheckedChanged(ListItem listItem, Boolean aBoolean) {
        switch (kind) {
            // Any kind other than 0 opens the Google Fit settings screen.
            case 1:
            default: {
                SettingsFragment settingsFragment = (SettingsFragment) target;
                int defaultValue = SettingsFragment.DEFAULT_VALUE;
                Context context = settingsFragment.I();
                int flag = GoogleFitSettingsActivity.defaultValue;
                context.startActivity(new Intent(context, GoogleFitSettingsActivity.class));
                return;
            }
            // Opens the app store entry through Utils.
            case 0: {
                SettingsFragment settingsFragment2 = (SettingsFragment) target;
                int defaultValue = SettingsFragment.DEFAULT_VALUE;
                Utils.openAppStore(settingsFragment2.G());
                return;
            }
        }
    }
}
