/*
 * Binds ListItem entries to two row layouts: entries of type 1 become subheaders with a bold title
 * and a progress bar shown while the entry, a ToggleItem, is highlighted, and all others become
 * rows with a title, optional subtitle, icon, switch and extra button. Each view keeps a
 * ViewHolder in its tag, so a recycled view skips the findViewById lookups. Switch changes and row
 * taps reach the entry's listener as onCheckedChanged, with the new state or with null for a plain
 * tap, and the extra button calls the entry's clickListener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import ui.fonts.AppTypefaces;
import workout.ListItem;
import workout.ToggleItem;

import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<ListItem> {
    /**
     * View type ids from getItemViewType; ListView needs them to lie in 0 to getViewTypeCount() -
     * 1.
     */
    private static final int TYPE_SUBHEADER = 0;

    private static final int TYPE_ROW = 1;

    public DeviceListAdapter(Context context,
                           List<ListItem> entries) {
        super(context, 0, entries);
    }

    @Override
    public int getItemViewType(int position) {
        ListItem entry = getItem(position);
        // Only type 1 makes a subheader; any other value, such as 0 or 2, gets the full row
        // layout.
        return entry.type == 1 ? TYPE_SUBHEADER : TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItem settingsEntry = getItem(position);

        final int type = getItemViewType(position);

        ViewHolder vh;

        // ListView hands back only a view of the same view type, so a non-null convertView already
        // has this type's layout and a holder in its tag.
        if (convertView == null) {
            int layoutRes = 0;

            switch (type) {
                case TYPE_SUBHEADER:
                    layoutRes = R.layout.row_settings_subheader;
                    break;
                case TYPE_ROW:
                    layoutRes = R.layout.row_settings_title_and_subtitle;
                    break;
            }
            convertView = LayoutInflater.from(getContext())
                    .inflate(layoutRes, null);
            vh = new ViewHolder();

            vh.iconImageView = (ImageView) convertView.findViewById(R.id.row_settings_icon);
            vh.titleTextView = (TextView) convertView.findViewById(R.id.row_settings_title);
            vh.progressBar = (ProgressBar)
                    convertView.findViewById(R.id.row_settings_progress_bar);
            vh.subtitleTextView = (TextView) convertView.findViewById(R.id.row_settings_subtitle);
            // The subheader layout may have no subtitle view, hence the check; the light typeface
            // is set once at inflation, not on every bind.
            if (vh.subtitleTextView != null) {
                vh.subtitleTextView.setTypeface(AppTypefaces.getInstance(getContext()).robotoLight);
            }
            vh.switchView = (SwitchMaterial) convertView.findViewById(R.id.row_settings_switch);
            vh.additionalButton = (ImageView) convertView.findViewById(R.id.row_settings_additional_button);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.titleTextView.setText(settingsEntry.title);
        // Type 1 entries get the bold face, the same test that picks the subheader layout.
        vh.titleTextView.setTypeface(
                settingsEntry.type == 1 ?
                        AppTypefaces.getInstance(getContext()).robotoBold :
                        AppTypefaces.getInstance(getContext()).robotoRegular);
        switch (type) {
            case TYPE_ROW:
                if (settingsEntry.subtitle != null) {
                    vh.subtitleTextView.setVisibility(View.VISIBLE);
                } else {
                    vh.subtitleTextView.setVisibility(View.GONE);
                }
                if (settingsEntry.checked != null) {
                    vh.switchView.setVisibility(View.VISIBLE);
                    // Detach the listener of a recycled row before changing the checked state.
                    vh.switchView.setOnCheckedChangeListener(null);
                    vh.switchView.setChecked(settingsEntry.checked);
                    // The listener captures this position's entry, so it is replaced on every
                    // bind; a recycled switch would otherwise report to the entry it showed
                    // before.
                    vh.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (settingsEntry.listener != null) {
                                settingsEntry.checked = isChecked;
                                settingsEntry.listener
                                        .onCheckedChanged(settingsEntry, isChecked);
                            }
                        }
                    });
                    convertView.setOnClickListener(null);
                } else {
                    vh.switchView.setVisibility(View.GONE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (settingsEntry.listener != null) {
                                settingsEntry.listener
                                        .onCheckedChanged(settingsEntry, null);
                            }
                        }
                    });
                }
                // This block runs after the switch block and sets the row's click listener again,
                // so its choice is the one the row keeps: none while the extra button shows, else
                // the tap handler below.
                if (settingsEntry.expanded) {
                    vh.additionalButton.setVisibility(View.VISIBLE);
                    // The entry's position field is passed as the button's drawable resource id.
                    vh.additionalButton.setImageResource(settingsEntry.position);
                    vh.additionalButton.setOnClickListener(settingsEntry.clickListener);
                    convertView.setOnClickListener(null);
                } else {
                    vh.additionalButton.setVisibility(View.GONE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On a switch row a tap toggles the switch, whose listener reports.
                            if (settingsEntry.checked != null) {
                                vh.switchView.toggle();
                            } else if (settingsEntry.listener != null) {
                                settingsEntry.listener
                                        .onCheckedChanged(settingsEntry, null);
                            }
                        }
                    });
                }
                vh.subtitleTextView.setText(settingsEntry.subtitle);

                // An iconRes of 0 means the entry has no icon.
                if (settingsEntry.iconRes == 0) {
                    vh.iconImageView.setVisibility(View.GONE);
                } else {
                    vh.iconImageView.setVisibility(View.VISIBLE);
                    vh.iconImageView.setImageResource(settingsEntry.iconRes);
                }
                break;
            case TYPE_SUBHEADER:
                convertView.setOnClickListener(null);
                // Subheader entries must be ToggleItem instances, or this cast throws.
                ToggleItem subheaderEntry = (ToggleItem) settingsEntry;
                vh.progressBar.setVisibility(
                        subheaderEntry.highlighted ? View.VISIBLE : View.GONE);
                break;
        }

        // The tag is set on every bind, so a newly inflated view carries its holder when ListView
        // recycles it.
        convertView.setTag(vh);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants, or ListView could hand a subheader view to a
        // full row.
        return 2;
    }

    /**
     * Holds the child views found at inflation; a field whose view the layout lacks stays null, so
     * the subheader case uses only the title and the progress bar.
     */
    private static class ViewHolder {
        public TextView titleTextView;
        public ImageView iconImageView;
        public TextView subtitleTextView;
        public ProgressBar progressBar;
        public SwitchMaterial switchView;
        public ImageView additionalButton;
    }

}
