/*
 * Settings screen with a single switch for whether quotes are displayed. onCreateView inflates a
 * generic settings row and seeds the switch from the "display_quotes_enabled" preference, true by
 * default. Changes go to QuotesSwitchListener, which saves the preference and refreshes the On/Off
 * subtitle through the statusText and quotesSwitch fields set here. label() supplies the screen
 * name for tracking.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.AppTracker;
import app.core.Settings2;
import app.ui.SettingContainerClickListener;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.briterix.tsp.R;
import com.briterix.tsp.widget.TSPActionBar;

public class QuotesDisplayFragment extends Fragment implements AppTracker.LabelSource {
    public static final int defaultValue = 0;
    public SwitchMaterial quotesSwitch;
    public TextView statusText;

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_quotes_display_setting, viewGroup, false);
        TSPActionBar tSPActionBar = (TSPActionBar) inflate.findViewById(R.id.action_bar);
        tSPActionBar.setTitle(getString(R.string.ac_quotes_setting_title));
        tSPActionBar.showBackButton();
        // Both fields must be assigned before any change can fire, because QuotesSwitchListener
        // reads them.
        this.statusText = (TextView) inflate.findViewById(R.id.row_settings_subtitle);
        this.quotesSwitch = (SwitchMaterial) inflate.findViewById(R.id.row_settings_switch);
        View findViewById = inflate.findViewById(R.id.ac_list_settings_header_text_view);
        findViewById.setOnClickListener(new ButtonClickHandler(1, this));
        this.quotesSwitch.setVisibility(View.VISIBLE);
        // The switch is seeded before its listener is attached on the next line, so this initial
        // state is not written back to preferences.
        this.quotesSwitch.setChecked(Settings2.getInstance().prefs.getBoolean("display_quotes_enabled", true));
        this.quotesSwitch.setOnCheckedChangeListener(new QuotesSwitchListener(this));
        ((TextView) inflate.findViewById(R.id.row_settings_title)).setText(getString(R.string.settings_display_quotes));
        ((ImageView) inflate.findViewById(R.id.row_settings_icon)).setImageResource(R.drawable.icon_quotes);
        View findViewById2 = inflate.findViewById(R.id.setting_container);
        findViewById2.setOnClickListener(new SettingContainerClickListener(1, this));
        findViewById2.setBackground(null);
        // Sets the subtitle once for the initial state; later updates come from
        // QuotesSwitchListener.
        this.statusText.setText(getString(this.quotesSwitch.isChecked() ? R.string.On : R.string.Off));
        AppTracker.getInstance().getClass();
        return inflate;
    }

    @Override // app.core.AppTracker.LabelSource
    public final String label() {
        return "Quotes display setting screen";
    }
}
