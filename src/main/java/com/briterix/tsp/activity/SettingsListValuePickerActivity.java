/*
 * Generic list picker for settings. It reads the title, choice mode, item names, checked positions
 * and dot colour from the launching intent and passes them as arguments to a ValuePickerFragment.
 * When it finishes, it returns the fragment's checked positions with RESULT_OK. Subclasses react
 * to each tap by overriding onSelected; the fragment calls it because this activity sets itself as
 * the fragment's listener.
 */
package com.briterix.tsp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.briterix.tsp.R;
import com.briterix.tsp.widget.TSPActionBar;

import app.activity.ThemedActivity;
import app.core.AppTracker;
import valuepicker.ValuePickerFragment;

public class SettingsListValuePickerActivity extends ThemedActivity implements ValuePickerFragment.SelectionListener {

    /**
     * Carries the result back to the caller; finish fills it each time it runs.
     */
    public final Intent resultIntent = new Intent();
    public ValuePickerFragment pickerFragment;

    /**
     * Does nothing here; subclasses override it to act on each tap.
     */
    @Override
    public void onSelected(int position) {

    }

    @Override
    public void finish() {
        // The fragment's checks at finish time become the result. They use the same key that
        // passed the initial checks in, so a caller can feed the result straight into the next
        // launch.
        resultIntent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS",
                pickerFragment.getCheckedItems());
        setResult(RESULT_OK, resultIntent);
        super.finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_picker_list_settings);


        // The title and back button appear only when a title extra is given.
        if (this.getIntent().hasExtra("EXTRA_TITLE")) {

            String title = this.getIntent().getStringExtra("EXTRA_TITLE");

            TSPActionBar actionBar = ((TSPActionBar) findViewById(R.id.action_bar));
            actionBar.setTitle(title);
            actionBar.showBackButton();
        }

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Mode 0 is the default; it stays when the extra is missing or holds single choice.
            args.putInt("ARG_MODE", 0);

            Intent intent = getIntent();
            // Multiple choice switches the picker to its second mode
            if (intent.hasExtra("EXTRA_CHOICE_MODE")
                    && getIntent().getIntExtra("EXTRA_CHOICE_MODE", ListView.CHOICE_MODE_SINGLE) ==
                    ListView.CHOICE_MODE_MULTIPLE) {
                args.putInt("ARG_MODE", 1);
            }

            if (intent.hasExtra("EXTRA_ITEMS_NAMES")) {
                args.putStringArray("ARG_VALUES", getIntent().getStringArrayExtra("EXTRA_ITEMS_NAMES"));
            }

            if (intent.hasExtra("EXTRA_CHECKED_ITEMS_POSITIONS")) {
                args.putIntArray("ARG_CHECKED_ITEMS", getIntent().getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS"));
            }

            if(intent.hasExtra("EXTRA_SELECTION_DOT_COLOR_REF")){
                // -1 is used when the extra holds no int.
                args.putInt("ARG_ELEMENTS_COLOR_REF",
                        getIntent().getIntExtra("EXTRA_SELECTION_DOT_COLOR_REF",
                                -1));
            }

            pickerFragment = new ValuePickerFragment();
            // Arguments are set before the add so the fragment has them when it is created.
            pickerFragment.setArguments(args);

            FragmentManager fm = getSupportFragmentManager();

            fm.beginTransaction().add(R.id.fragment_container, pickerFragment, "core_fragment").commit();

        } else {
            FragmentManager fm = getSupportFragmentManager();

            // After recreation the restored fragment is found by tag instead of being created
            // again.
            pickerFragment = (ValuePickerFragment) fm.findFragmentByTag("core_fragment");
        }

        // Set on both paths, because a recreated activity is a new instance that the restored
        // fragment does not yet point to.
        pickerFragment.listener = this;

        if (getIntent().hasExtra("EXTRA_TRACKING_LABEL_VIEW")) {
            getIntent().getStringExtra("EXTRA_TRACKING_LABEL_VIEW");
            AppTracker.getInstance();
        }
    }
}
