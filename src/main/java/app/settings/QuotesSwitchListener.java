/*
 * Saves the quotes switch state and refreshes the owning fragment's On/Off subtitle each time the
 * switch changes.
 */
package app.settings;

import android.widget.CompoundButton;

import app.core.Settings2;
import com.briterix.tsp.R;

public final class QuotesSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final QuotesDisplayFragment owner;

    public QuotesSwitchListener(QuotesDisplayFragment quotesDisplayFragment) {
        this.owner = quotesDisplayFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = QuotesDisplayFragment.defaultValue;
        QuotesDisplayFragment quotesDisplayFragment = this.owner;
        quotesDisplayFragment.getClass();
        // commit() writes synchronously on the calling thread, so the new value is stored before
        // the subtitle changes.
        Settings2.getInstance().prefs.edit().putBoolean("display_quotes_enabled", z).commit();
        // Reads the switch's current state rather than z; inside this callback both hold the same
        // value.
        quotesDisplayFragment.statusText.setText(quotesDisplayFragment.getString(quotesDisplayFragment.quotesSwitch.isChecked() ? R.string.On : R.string.Off));
    }
}
