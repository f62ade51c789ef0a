/*
 * Turns a settings row tap into one of three actions, chosen by the mode fixed at construction;
 * any mode other than 0 or 1 runs the voice-options branch. The checked value is never read, and
 * the item is used only for its title in that branch. Confirming the ads dialog passes control to
 * ConsentResetClickListener.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;

import androidx.fragment.app.FragmentActivity;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.VoiceAssistOptionsActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.Settings2;
import voice.AlertRule;
import voice.AlertRuleRegistry;
import workout.ListItem;

/**
 * Mode 0 opens the upgrade screen, mode 1 offers to reset the ads consent and mode 2 opens the
 * voice options picker, whose result comes back to the activity under request code 52.
 */
public final class SettingsActionListener implements ListItem.CheckChangeListener {

    public final SettingsFragment fragment;
    public final int mode;

    public SettingsActionListener(SettingsFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean checked) {
        // Resolved once before the switch; requireActivity throws if the fragment is detached.
        FragmentActivity activity = fragment.requireActivity();
        switch (mode) {
            case 0:
                fragment.launchUpgrade();
                break;
            case 1: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.settings_app_ads_dialog_title);
                builder.setMessage(R.string.settings_app_ads_dialog_message);
                builder.setPositiveButton(R.string.dialog_exit_postive_button, new ConsentResetClickListener(fragment));
                // A null listener means Cancel only dismisses the dialog.
                builder.setNegativeButton(R.string.Cancel, null);
                builder.show();
                break;
            }
            default: {
                // Picker rows follow the registry order; the rules switched on now start checked.
                List<AlertRule> rules = AlertRuleRegistry.getAll();
                ArrayList<AlertRule> selected = Settings2.getInstance().getVoiceAssistOptions();
                String[] names = new String[rules.size()];
                ArrayList<Integer> positions = new ArrayList<>();
                for (int i = 0; i < rules.size(); i++) {
                    names[i] = activity.getString(rules.get(i).labelRes);
                    // Membership goes by the rules' equals, so a saved rule matches the registry
                    // entry at the same index.
                    if (selected.contains(rules.get(i))) {
                        positions.add(i);
                    }
                }
                // The boxed positions are copied into an int array for the intent extra; five
                // rules with indexes 1 and 3 selected give five names and checked items {1, 3}.
                int[] checkedItems = new int[positions.size()];
                for (int i = 0; i < checkedItems.length; i++) {
                    checkedItems[i] = positions.get(i);
                }
                Intent intent = new Intent(activity, VoiceAssistOptionsActivity.class);
                intent.putExtra("EXTRA_CHOICE_MODE", AbsListView.CHOICE_MODE_MULTIPLE);
                intent.putExtra("EXTRA_ITEMS_NAMES", names);
                intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", checkedItems);
                intent.putExtra("EXTRA_TITLE", item.title);
                intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", "Voice assist what to say picker");
                // Started from the activity, not the fragment, so the result goes to the
                // activity's onActivityResult.
                activity.startActivityForResult(intent, 52);
                break;
            }
        }
    }
}
