package app.ui;

import android.view.View;

import app.settings.QuotesDisplayFragment;

/**
 * A tap anywhere on the quotes setting row toggles its switch, whose own listener stores the value.
 */
public final class SettingContainerClickListener implements View.OnClickListener {

    public final int mode;
    public final QuotesDisplayFragment fragment;

    public SettingContainerClickListener(int mode, QuotesDisplayFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.quotesSwitch.toggle();
    }
}
